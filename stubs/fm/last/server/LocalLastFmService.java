// Stands in for the last.fm web service (ws.audioscrobbler.com/2.0/) on this machine, for runs and tests on
// the JVM host (com.sun.net.httpserver). It answers the calls of fm.last.api.a.e (album.getinfo, album.search,
// artist.getinfo, in last.fm's JSON form, see that file) from a catalogue file, and serves the catalogue's
// images under /images/. The catalogue:
//   {"albums":[{"artist":..,"title":..,"image":"x.png"},..],"artists":[{"name":..,"image":"y.png","bio":..},..]}
// with image files beside it. getinfo finds names ignoring case; search finds albums whose title or artist
// contains the text.
package fm.last.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LocalLastFmService {
	private static final String[] SIZES = { "small", "medium", "large", "extralarge", "mega" };

	private final File directory;
	private final JSONArray albums;
	private final JSONArray artists;
	private HttpServer server;

	/** Reads the catalogue; its images are looked up in its directory. */
	public LocalLastFmService(File catalogue) throws IOException {
		directory = catalogue.getParentFile();
		try {
			JSONObject json = new JSONObject(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
			albums = json.optJSONArray("albums") != null ? json.getJSONArray("albums") : new JSONArray();
			artists = json.optJSONArray("artists") != null ? json.getJSONArray("artists") : new JSONArray();
		} catch (JSONException ex) {
			throw new IOException("Bad catalogue " + catalogue, ex);
		}
	}

	/** Starts answering on 127.0.0.1 at port (0: a free one) and returns the base URL for the client. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/2.0/", this::answerCall);
		server.createContext("/images/", this::serveImage);
		server.start();
		return getBaseUrl();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/2.0/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answerCall(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String method = String.valueOf(query.get("method")).toLowerCase(Locale.ROOT);
		JSONObject answer;
		try {
			if (method.equals("album.getinfo")) {
				JSONObject album = find(albums, "title", query.get("album"), "artist", query.get("artist"));
				answer = album == null ? error(6, "Album not found") : new JSONObject().put("album", albumJson(album));
			} else if (method.equals("album.search")) {
				answer = search(query.get("album"));
			} else if (method.equals("artist.getinfo")) {
				JSONObject artist = find(artists, "name", query.get("artist"), null, null);
				answer = artist == null ? error(6, "The artist you supplied could not be found")
						: new JSONObject().put("artist", artistJson(artist));
			} else {
				answer = error(3, "Invalid Method - No method with that name in this package");
			}
		} catch (JSONException ex) {
			answer = new JSONObject();
		}
		send(exchange, answer.has("error") ? 400 : 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The entry whose key (and key2, when given) equals the value ignoring case, or null. */
	private static JSONObject find(JSONArray list, String key, String value, String key2, String value2) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.getJSONObject(i);
			if (entry.optString(key).equalsIgnoreCase(value)
					&& (key2 == null || entry.optString(key2).equalsIgnoreCase(value2))) {
				return entry;
			}
		}
		return null;
	}

	private JSONObject search(String text) throws JSONException {
		if (text == null) {
			return error(6, "album parameter missing");
		}
		String wanted = text.toLowerCase(Locale.ROOT);
		JSONArray found = new JSONArray();
		for (int i = 0; i < albums.length(); i++) {
			JSONObject album = albums.getJSONObject(i);
			if (album.optString("title").toLowerCase(Locale.ROOT).contains(wanted)
					|| album.optString("artist").toLowerCase(Locale.ROOT).contains(wanted)) {
				found.put(albumJson(album));
			}
		}
		return new JSONObject().put("results", new JSONObject().put("albummatches", new JSONObject().put("album", found)));
	}

	private JSONObject albumJson(JSONObject album) throws JSONException {
		return new JSONObject().put("name", album.optString("title")).put("artist", album.optString("artist"))
				.put("image", images(album.optString("image")));
	}

	private JSONObject artistJson(JSONObject artist) throws JSONException {
		String bio = artist.optString("bio");
		return new JSONObject().put("name", artist.optString("name")).put("image", images(artist.optString("image")))
				.put("bio", new JSONObject().put("summary", bio).put("content", bio));
	}

	/** The image file at every size name (one file serves them all); an empty list without a file. */
	private JSONArray images(String file) throws JSONException {
		JSONArray images = new JSONArray();
		for (int i = 0; file.length() > 0 && i < SIZES.length; i++) {
			images.put(new JSONObject().put("#text", "http://127.0.0.1:" + server.getAddress().getPort() + "/images/"
					+ URLEncoder.encode(file, StandardCharsets.UTF_8).replace("+", "%20")).put("size", SIZES[i]));
		}
		return images;
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error", code).put("message", message);
	}

	/** Serves an image file that the catalogue names; 404 otherwise. */
	private void serveImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		boolean listed = false;
		for (JSONArray list : new JSONArray[] { albums, artists }) {
			for (int i = 0; i < list.length(); i++) {
				listed |= name.equals(list.optJSONObject(i).optString("image"));
			}
		}
		File file = new File(directory, name);
		if (listed && file.isFile()) {
			send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
