// Stands in for fm.last.api.a.e, the obfuscated last.fm web-service client. Each call is an HTTP GET of
//   <baseUrl>?method=<method>&<parameters>&api_key=<key>&format=json
// answered in last.fm's JSON form:
//   album.getinfo  (artist, album)  {"album":{"name":..,"artist":..,"image":[{"#text":url,"size":name},..]}}
//   album.search   (album)          {"results":{"albummatches":{"album":[<album as above>,..]}}}
//   artist.getinfo (artist)         {"artist":{"name":..,"image":[..],"bio":{"summary":..,"content":..}}}
// An error answer {"error":code,"message":text} (with any HTTP status) raises WSError; a failed connection
// or an answer that is not JSON raises IOException. These read calls need no signature, so the secret is
// not sent.
package fm.last.api.a;

import fm.last.api.WSError;
import fm.last.api.b;
import fm.last.api.c;
import fm.last.api.d;
import fm.last.api.f;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class e implements fm.last.api.e {
	private final String baseUrl;
	private final String apiKey;

	public e(String baseUrl, String apiKey, String apiSecret) {
		this.baseUrl = baseUrl;
		this.apiKey = apiKey;
	}

	@Override
	public b a(String artist, String album) throws IOException, WSError {
		JSONObject answer = call("album.getinfo", "artist", artist, "album", album);
		try {
			return toAlbum(answer.getJSONObject("album"));
		} catch (JSONException ex) {
			throw new IOException("Unexpected answer to album.getinfo", ex);
		}
	}

	@Override
	public b[] a(String album) throws IOException, WSError {
		JSONObject answer = call("album.search", "album", album);
		try {
			JSONArray list = answer.getJSONObject("results").getJSONObject("albummatches").optJSONArray("album");
			b[] albums = new b[list == null ? 0 : list.length()];
			for (int i = 0; i < albums.length; i++) {
				albums[i] = toAlbum(list.getJSONObject(i));
			}
			return albums;
		} catch (JSONException ex) {
			throw new IOException("Unexpected answer to album.search", ex);
		}
	}

	@Override
	public c b(String artist) throws IOException, WSError {
		JSONObject answer = call("artist.getinfo", "artist", artist);
		try {
			JSONObject info = answer.getJSONObject("artist");
			JSONObject bio = info.optJSONObject("bio");
			return new c(toImages(info.optJSONArray("image")), new f(bio == null ? null : bio.optString("content", null)));
		} catch (JSONException ex) {
			throw new IOException("Unexpected answer to artist.getinfo", ex);
		}
	}

	@Override
	public c getArtistInfo(String artist) throws IOException, WSError {
		return b(artist);
	}

	/** Calls method with the name/value parameters and returns the answer; see the header. */
	private JSONObject call(String method, String... parameters) throws IOException, WSError {
		StringBuilder query = new StringBuilder(baseUrl).append(baseUrl.indexOf('?') < 0 ? '?' : '&')
				.append("method=").append(method);
		for (int i = 0; i < parameters.length; i += 2) {
			query.append('&').append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], "UTF-8"));
		}
		query.append("&api_key=").append(URLEncoder.encode(apiKey, "UTF-8")).append("&format=json");
		HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
		try {
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + method);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			if (answer.has("error")) {
				throw new WSError(method, answer.optInt("error"), answer.optString("message"));
			}
			return answer;
		} catch (JSONException ex) {
			throw new IOException("Answer to " + method + " is not JSON", ex);
		} finally {
			connection.disconnect();
		}
	}

	private static b toAlbum(JSONObject album) throws JSONException {
		return new b(album.optString("artist", null), album.optString("name", null), toImages(album.optJSONArray("image")));
	}

	private static d[] toImages(JSONArray list) throws JSONException {
		d[] images = new d[list == null ? 0 : list.length()];
		for (int i = 0; i < images.length; i++) {
			JSONObject image = list.getJSONObject(i);
			images[i] = new d(image.optString("#text", null), image.optString("size", null));
		}
		return images;
	}
}
