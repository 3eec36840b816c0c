/*
 * Checks AppUtils helpers directly: quote escaping, run against a real in-memory SQLite table,
 * dp-to-pixel conversion under two screen densities set through Robolectric qualifiers, and byte
 * counts formatted in 1024-based units.
 */
package com.ixvivio.bpcommon.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules AppUtils adds that searches, layouts and the cleaner rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void sqlEscapeKeepsQuotedTextInsideLikeClause() {
		// sqlEscapeTrimmed trims surrounding spaces and then doubles each single quote. sqlEscape
		// only doubles, so two quotes become four.
		assertEquals("Guns N'' Roses", AppUtils.sqlEscapeTrimmed("  Guns N' Roses "));
		assertEquals("''''", AppUtils.sqlEscape("''"));

		// The escaped text is pasted into LIKE ('%...%') by the search tasks: it must match, not break the SQL.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t (title TEXT)");
		db.execSQL("INSERT INTO t VALUES ('Don''t Stop')");
		db.execSQL("INSERT INTO t VALUES ('Dont Stop')");
		// SQLite's LIKE ignores ASCII case, so " don't " (escaped to "don''t") matches "Don't
		// Stop" but not "Dont Stop", giving exactly one row.
		Cursor c = db.rawQuery("SELECT title FROM t WHERE title LIKE ('%" + AppUtils.sqlEscapeTrimmed(" don't ") + "%')", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Don't Stop", c.getString(0));
		c.close();
		db.close();
	}

	@Test
	public void dpToPixelsFollowsScreenDensity() {
		// hdpi is 240 dpi, a scale of 1.5: 24 dp gives 36 px, 3 dp gives 4.5 and is rounded up to
		// 5, and 8f gives 12f unrounded.
		RuntimeEnvironment.setQualifiers("hdpi");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(36, AppUtils.dpToPixels(24, context));
		assertEquals(5, AppUtils.dpToPixels(3, context)); // 4.5 rounds up
		assertEquals(12f, AppUtils.dpToPixelsFloat(8f, context), 0.001f);
		assertEquals(240, AppUtils.getDensityDpi(context));

		// xxhdpi is a scale of 3: 24 dp gives 72 px, and negative sizes keep their sign, so -12
		// gives -36.
		RuntimeEnvironment.setQualifiers("xxhdpi");
		context = RuntimeEnvironment.getApplication();
		assertEquals(72, AppUtils.dpToPixels(24, context));
		assertEquals(-36, AppUtils.dpToPixels(-12, context));
	}

	@Test
	public void formatByteCountUsesBinaryUnits() {
		assertEquals("0 B", AppUtils.formatByteCount(0));
		assertEquals("1023 B", AppUtils.formatByteCount(1023));
		// At 1024 bytes the unit switches to KB with one decimal: 1536 / 1024 = 1.5 KB. Below
		// that, plain bytes are shown with no decimal.
		assertEquals("1.0 KB", AppUtils.formatByteCount(1024));
		assertEquals("1.5 KB", AppUtils.formatByteCount(1536));
		assertEquals("5.0 MB", AppUtils.formatByteCount(5L * 1024 * 1024));
		assertEquals("3.0 GB", AppUtils.formatByteCount(3L << 30));
	}
}
