// Stands in for the artist biography of the obfuscated last.fm web-service client (field b of fm.last.api.c).
package fm.last.api;

public class f {
	/** The biography text (HTML). */
	public final String a;

	public f(String text) {
		this.a = text;
	}
}
