/*
 * Checks TrackStack's ordering and identity rules using anonymous Identifiable items whose matches
 * compares ids only, so separate objects with equal ids count as the same track.
 */
package com.ixvivio.bpcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvivio.bpcommon.media.Identifiable;
import java.util.Arrays;
import org.junit.Test;

/** The play queue's order rules: inserts, bulk inserts and removal by identity. */
public class TrackStackTest {

	private static Identifiable item(final int id) {
		return new Identifiable() {
			public String getName() { return "t" + id; }
			public int getId() { return id; }
			public boolean matches(Identifiable other) { return other != null && other.getId() == id; }
		};
	}

	private static String ids(TrackStack stack) {
		StringBuilder sb = new StringBuilder();
		for (Identifiable i : stack) sb.append(i.getId()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void insertsKeepQueueOrderAcrossGrowth() {
		TrackStack stack = new TrackStack();
		// Iteration follows push order. insert(1) places 99 after 1, and addAll(3) places 50 and
		// 51 before 3. pop and peek work from the last pushed end, giving 13 and then 12.
		for (int i = 1; i <= 13; i++) stack.push(item(i));
		stack.insert(1, item(99));
		stack.addAll(3, Arrays.asList(item(50), item(51)));
		assertEquals("1 99 2 50 51 3 4 5 6 7 8 9 10 11 12 13", ids(stack));
		assertEquals(13, stack.pop().getId());
		assertEquals(12, stack.peek().getId());
	}

	@Test
	public void removeAndContainsMatchById() {
		TrackStack stack = new TrackStack();
		stack.addAll(Arrays.asList(item(1), item(2), item(3), item(2)));
		assertTrue(stack.contains(item(2)));
		// Only the first of the two id-2 items is removed. That leaves "1 3 2" and moves 3 to
		// index 1.
		assertTrue(stack.remove(item(2)));
		assertEquals("1 3 2", ids(stack));
		assertEquals(1, stack.indexOf(item(3)));
		assertFalse(stack.remove(item(7)));
	}
}
