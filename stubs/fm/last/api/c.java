// Stands in for fm.last.api.c, an artist of the obfuscated last.fm web-service client (artist.getinfo
// result): the artist image at each size and the biography.
package fm.last.api;

import java.net.URL;

public class c {
	/** The artist image at each size, smallest first. */
	public final d[] a;
	/** The biography. */
	public final f b;

	public c(d[] images, f bio) {
		this.a = images;
		this.b = bio;
	}

	/** Whether the artist has an image. */
	public boolean a() {
		return d.hasUrl(this.a);
	}

	/** The image URL for the screen density, or null. */
	public URL a(int densityDpi) {
		return d.toUrl(b(densityDpi));
	}

	/** The image URL for the screen density as text, or null. */
	public String b(int densityDpi) {
		return d.urlFor(this.a, densityDpi);
	}
}
