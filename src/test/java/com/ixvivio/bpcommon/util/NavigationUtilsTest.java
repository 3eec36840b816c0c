/*
 * Checks that the "scroll_effect" string in the default shared preferences decides which page
 * transformer NavigationUtils puts on a pager. Each case writes or removes that preference,
 * applies it to one reused pager, and then reads the transformer back from ViewPager's private
 * mPageTransformer field by reflection.
 */
package com.ixvivio.bpcommon.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.ixvivio.bpcommon.util.transformer.CardsPageTransformer;
import com.ixvivio.bpcommon.util.transformer.CubePageTransformer;
import com.ixvivio.bpcommon.util.transformer.FadePageTransformer;
import com.ixvivio.bpcommon.util.transformer.SmallScalePageTransformer;
import com.ixvivio.bpcommon.util.transformer.ZoomOutPageTransformer;
import com.ixvivio.bpcommon.view.FixedViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The scroll effect setting picks the pagers' transformer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void setEffect(String value) {
		// commit() stores the change before it returns, so the NavigationUtils call that follows
		// reads the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scroll_effect", value).commit();
	}

	private static Object transformer(ViewPager pager) throws Exception {
		// The field is looked up on ViewPager.class rather than on the pager's own class, because
		// getDeclaredField only finds fields declared by that exact class, and FixedViewPager is
		// passed in as a ViewPager.
		Field f = ViewPager.class.getDeclaredField("mPageTransformer");
		f.setAccessible(true);
		return f.get(pager);
	}

	@Test
	public void scrollEffectPicksTheTransformer() throws Exception {
		FixedViewPager pager = new FixedViewPager(context);
		// A null effect removes the key, so this is the case with no stored setting, which is
		// expected to give a SmallScalePageTransformer.
		assertTrue(transformerFor(pager, null) instanceof SmallScalePageTransformer);
		assertTrue(transformerFor(pager, "Cube-ish") instanceof CubePageTransformer);
		assertTrue(transformerFor(pager, "Cards") instanceof CardsPageTransformer);
		assertTrue(transformerFor(pager, "Zoom-Out") instanceof ZoomOutPageTransformer);
		// Fade is checked through applyFixedPagerTransformer, not through applyPagerTransformer as
		// the other cases are.
		setEffect("Fade");
		NavigationUtils.applyFixedPagerTransformer(pager, context);
		assertTrue(transformer(pager) instanceof FadePageTransformer);
		// "None" is expected to leave the field null, so the transformer set by the previous call
		// must be replaced, not kept.
		assertNull(transformerFor(pager, "None"));
	}

	private Object transformerFor(ViewPager pager, String effect) throws Exception {
		if (effect == null)
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("scroll_effect").commit();
		else
			setEffect(effect);
		NavigationUtils.applyPagerTransformer(pager, context);
		return transformer(pager);
	}
}
