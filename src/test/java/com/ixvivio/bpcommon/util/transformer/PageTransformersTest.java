/*
 * Pins down the view properties that each transformer sets in transformPage at chosen positions.
 * Position 0 is the page in view, and -1 and 1 are its neighbours at rest. One 800 x 400 view is
 * reused for every call, so each check relies on the transformer setting every property it asserts
 * on each call.
 */
package com.ixvivio.bpcommon.util.transformer;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where each scroll effect puts a page at a few scroll positions (page 800 x 400 px). */
@RunWith(RobolectricTestRunner.class)
public class PageTransformersTest {
	private static final float E = 0.001f;
	private View page;

	@Before
	public void setUp() {
		page = new View(RuntimeEnvironment.getApplication());
		// Laying out the view gives it its width and height. The expected pivots and translations
		// below are built from those sizes.
		page.layout(0, 0, 800, 400);
	}

	private View at(ViewPager.PageTransformer transformer, float position) {
		transformer.transformPage(page, position);
		return page;
	}

	@Test
	public void cardsKeepsTheNextCardInPlaceUnderneath() {
		CardsPageTransformer t = new CardsPageTransformer();
		View p = at(t, 0.5f);
		assertEquals(0.5f, p.getAlpha(), E);
		// -400 is -0.5 × 800, which cancels the page's slide so that it stays in place.
		assertEquals(-400f, p.getTranslationX(), E);
		assertEquals(0.875f, p.getScaleX(), E);
		p = at(t, -0.5f);
		assertEquals(1f, p.getAlpha(), E);
		assertEquals(0f, p.getTranslationX(), E);
		assertEquals(1f, p.getScaleY(), E);
		// Past one page away on either side, the card is fully transparent.
		assertEquals(0f, at(t, 1.5f).getAlpha(), E);
		assertEquals(0f, at(t, -1.5f).getAlpha(), E);
	}

	@Test
	public void cubeTurnsAboutTheSharedEdge() {
		CubePageTransformer t = new CubePageTransformer();
		View p = at(t, -0.5f);
		// At -0.5 the pivot is the right edge (800) at mid-height (200), and the turn is -22.5,
		// which is -0.5 × 45.
		assertEquals(800f, p.getPivotX(), E);
		assertEquals(200f, p.getPivotY(), E);
		assertEquals(-22.5f, p.getRotationY(), E);
		p = at(t, 0.5f);
		assertEquals(0f, p.getPivotX(), E);
		assertEquals(22.5f, p.getRotationY(), E);
		assertEquals(0f, at(t, 0f).getRotationY(), E);
	}

	@Test
	public void fadeHoldsThePageAndFadesIt() {
		FadePageTransformer t = new FadePageTransformer();
		View p = at(t, 0.25f);
		// The translation is -position × width (0.25 gives -200), and the alpha is 1 - |position|
		// on both sides.
		assertEquals(-200f, p.getTranslationX(), E);
		assertEquals(0.75f, p.getAlpha(), E);
		p = at(t, -0.25f);
		assertEquals(200f, p.getTranslationX(), E);
		assertEquals(0.75f, p.getAlpha(), E);
		assertEquals(0f, at(t, -1.5f).getAlpha(), E);
		// The neighbours at rest stay off screen, so no faded-out page lies over the current one.
		assertEquals(0f, at(t, -1f).getTranslationX(), E);
		assertEquals(0f, at(t, 1f).getTranslationX(), E);
	}

	@Test
	public void fadingCubeTurnsAFullQuarterAndFades() {
		FadingCubePageTransformer t = new FadingCubePageTransformer();
		View p = at(t, 0.5f);
		assertEquals(0f, p.getPivotX(), E);
		// The turn here is position × 90, so 0.5 gives 45 and -1 gives a full -90 with alpha 0.
		assertEquals(45f, p.getRotationY(), E);
		assertEquals(0.5f, p.getAlpha(), E);
		p = at(t, -1f);
		assertEquals(800f, p.getPivotX(), E);
		assertEquals(-90f, p.getRotationY(), E);
		assertEquals(0f, p.getAlpha(), E);
	}

	@Test
	public void morphSqueezesTowardsTheSharedEdge() {
		MorphPageTransformer t = new MorphPageTransformer();
		View p = at(t, -0.25f);
		assertEquals(800f, p.getPivotX(), E);
		// The scale along X is 1 - |position| (-0.25 gives 0.75), pivoting on the edge shared with
		// the neighbour. Height is untouched.
		assertEquals(0.75f, p.getScaleX(), E);
		assertEquals(1f, p.getScaleY(), E);
		p = at(t, 0.75f);
		assertEquals(0f, p.getPivotX(), E);
		assertEquals(0.25f, p.getScaleX(), E);
		assertEquals(0f, at(t, 1.5f).getScaleX(), E);
	}

	@Test
	public void optimusCoversTheCurrentPage() {
		OptimusPageTransformer t = new OptimusPageTransformer();
		View p = at(t, -0.5f);
		assertEquals(0.5f, p.getAlpha(), E);
		// The page on the left moves right by 0.5 × 800 = 400, fades to half and shrinks to 0.9.
		// The page on the right stays untouched.
		assertEquals(400f, p.getTranslationX(), E);
		assertEquals(0.9f, p.getScaleX(), E);
		p = at(t, 0.5f);
		assertEquals(1f, p.getAlpha(), E);
		assertEquals(0f, p.getTranslationX(), E);
		assertEquals(1f, p.getScaleX(), E);
		assertEquals(0f, at(t, 1.5f).getAlpha(), E);
		assertEquals("the page to the left at rest stays off screen", 0f, at(t, -1f).getTranslationX(), E);
	}

	@Test
	public void sammySwingsAboutTheBottomCentre() {
		SammyPageTransformer t = new SammyPageTransformer();
		View p = at(t, 0.5f);
		// The pivot is the bottom centre: half the width (400) and the full height (400). The
		// rotation is 15 × position.
		assertEquals(400f, p.getPivotX(), E);
		assertEquals(400f, p.getPivotY(), E);
		assertEquals(7.5f, p.getRotation(), E);
		assertEquals(-15f, at(t, -1f).getRotation(), E);
	}

	@Test
	public void smallScaleShrinksALittle() {
		SmallScalePageTransformer t = new SmallScalePageTransformer();
		assertEquals(1f, at(t, 0f).getScaleX(), E);
		assertEquals(0.95f, at(t, 0.5f).getScaleY(), E);
		assertEquals(0.95f, at(t, -0.5f).getScaleX(), E);
		// The scale falls by 0.1 per page, so 0.5 gives 0.95, but at three pages away it stays at
		// 0.9.
		assertEquals(0.9f, at(t, 3f).getScaleX(), E);
	}

	@Test
	public void spinTurnsAndShrinksAboutTheCentre() {
		SpinPageTransformer t = new SpinPageTransformer();
		View p = at(t, 0.5f);
		// At 0.5 the page turns 90 degrees and halves in size about its centre (400, 200). At 0 it
		// is unchanged.
		assertEquals(90f, p.getRotation(), E);
		assertEquals(0.5f, p.getScaleX(), E);
		assertEquals(400f, p.getPivotX(), E);
		assertEquals(200f, p.getPivotY(), E);
		p = at(t, 0f);
		assertEquals(0f, p.getRotation(), E);
		assertEquals(1f, p.getScaleY(), E);
	}

	@Test
	public void tabletTiltsTowardsTheMiddle() {
		TabletPageTransformer t = new TabletPageTransformer();
		assertEquals(-15f, at(t, 0.5f).getRotationY(), E);
		assertEquals(15f, at(t, -0.5f).getRotationY(), E);
		// At 2 the tilt is -30, the same as a full page gives at this rate, so it does not keep
		// growing.
		assertEquals(-30f, at(t, 2f).getRotationY(), E);
		assertEquals(0f, at(t, 0f).getRotationY(), E);
	}

	@Test
	public void zoomOutShrinksFadesAndPullsPagesTogether() {
		ZoomOutPageTransformer t = new ZoomOutPageTransformer();
		View p = at(t, 0f);
		assertEquals(1f, p.getScaleX(), E);
		assertEquals(1f, p.getAlpha(), E);
		assertEquals(0f, p.getTranslationX(), E);
		p = at(t, 0.5f);
		assertEquals(0.85f, p.getScaleX(), E);
		assertEquals(0.5f, p.getAlpha(), E);
		// The expected numbers fit a scale of 0.85 with a shift of -800 × 0.15 / 2 + 400 × 0.15 /
		// 4 = -60 + 15 = -45. At -0.1, a scale of 0.9 gives 40 - 10 = 30.
		assertEquals(-45f, p.getTranslationX(), E);
		p = at(t, -0.1f);
		assertEquals(0.9f, p.getScaleY(), E);
		assertEquals(2f / 3f, p.getAlpha(), E);
		assertEquals(30f, p.getTranslationX(), E);
		assertEquals(0f, at(t, 2f).getAlpha(), E);
	}
}
