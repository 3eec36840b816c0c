// Stands in for fm.last.api.b, an album of the obfuscated last.fm web-service client (album.getinfo and
// album.search results): artist, title and the cover image at each size.
package fm.last.api;

import java.net.URL;

public class b {
	/** The artist name. */
	public final String a;
	/** The album title. */
	public final String b;
	/** The cover image at each size, smallest first. */
	public final d[] d;

	public b(String artist, String title, d[] images) {
		this.a = artist;
		this.b = title;
		this.d = images;
	}

	/** Whether the album has a cover image. */
	public boolean a() {
		return fm.last.api.d.hasUrl(this.d);
	}

	/** The cover URL for the screen density, or null. */
	public URL a(int densityDpi) {
		return fm.last.api.d.toUrl(fm.last.api.d.urlFor(this.d, densityDpi));
	}

	/** The cover URL at the size with that name (e.g. "mega"), or null. */
	public URL a(String sizeName) {
		return fm.last.api.d.toUrl(fm.last.api.d.urlFor(this.d, sizeName));
	}
}
