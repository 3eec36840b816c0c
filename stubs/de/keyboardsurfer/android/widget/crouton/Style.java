// Stands in for de.keyboardsurfer.android.widget.crouton.Style (a patched Crouton build with the QUICK*
// styles): the colour of a Crouton and how long it stays.
package de.keyboardsurfer.android.widget.crouton;

public final class Style {
	public static final Style ALERT = new Style(0xffcc0000, 3000);
	public static final Style INFO = new Style(0xff0099cc, 3000);
	public static final Style QUICKADD = new Style(0xff669900, 1500);
	public static final Style QUICKREMOVE = new Style(0xffff8800, 1500);
	public static final Style QUICKQUEUE = new Style(0xff33b5e5, 1500);

	final int backgroundColor;
	final int durationMillis;

	private Style(int backgroundColor, int durationMillis) {
		this.backgroundColor = backgroundColor;
		this.durationMillis = durationMillis;
	}
}
