/*
 * Inflates every file in the app's layout source folder, found by name among R.layout's fields,
 * under Theme_Transparent into a detached FrameLayout, failing at the first layout that throws.
 */
package com.music.app.free.player;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates with its custom views under the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		activity.setTheme(R.style.Theme_Transparent);
		LayoutInflater inflater = LayoutInflater.from(activity);
		FrameLayout parent = new FrameLayout(activity);
		for (String file : new File("src/main/res/layout").list()) {
			String name = file.replace(".xml", "");
			try {
				// The parent supplies layout params for each root while attachToRoot false keeps
				// it detached, so one parent serves every layout.
				assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + name, e);
			}
		}
	}
}
