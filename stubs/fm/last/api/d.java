// Stands in for fm.last.api.d, an image of the obfuscated last.fm web-service client: one URL of an album's
// or artist's image at one size (last.fm size names: small, medium, large, extralarge, mega).
package fm.last.api;

import java.net.MalformedURLException;
import java.net.URL;

public class d {
	/** The image URL. */
	public final String a;
	/** The size name. */
	public final String b;

	public d(String url, String sizeName) {
		this.a = url;
		this.b = sizeName;
	}

	/** Whether any image has a URL. */
	static boolean hasUrl(d[] images) {
		for (d image : images) {
			if (image.a != null && image.a.length() > 0) {
				return true;
			}
		}
		return false;
	}

	/** The URL of the image with that size name, or null. */
	static String urlFor(d[] images, String sizeName) {
		for (d image : images) {
			if (sizeName.equals(image.b) && image.a != null && image.a.length() > 0) {
				return image.a;
			}
		}
		return null;
	}

	/**
	 * The URL of the size that suits the screen density: large up to 160 dpi, extralarge up to 240 dpi,
	 * mega above; the largest image there is when that size is missing; null without images.
	 */
	static String urlFor(d[] images, int densityDpi) {
		String url = urlFor(images, densityDpi <= 160 ? "large" : densityDpi <= 240 ? "extralarge" : "mega");
		for (int i = images.length - 1; url == null && i >= 0; i--) {
			if (images[i].a != null && images[i].a.length() > 0) {
				url = images[i].a;
			}
		}
		return url;
	}

	/** The URL as a java.net.URL, or null when there is none or it is malformed. */
	static URL toUrl(String url) {
		try {
			return url == null ? null : new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
