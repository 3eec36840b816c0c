// Stands in for fm.last.api.e, the interface of the obfuscated last.fm web-service client (made by
// com.ixvivio.bpcommon.util.LastFmClientProvider; implemented by fm.last.api.a.e).
package fm.last.api;

import java.io.IOException;

public interface e {
	/** album.getinfo: the album of that artist with that title. */
	b a(String artist, String album) throws IOException, WSError;

	/** album.search: the albums matching the text. */
	b[] a(String album) throws IOException, WSError;

	/** artist.getinfo: the artist with that name. */
	c b(String artist) throws IOException, WSError;

	/** artist.getinfo, as b(String). */
	c getArtistInfo(String artist) throws IOException, WSError;
}
