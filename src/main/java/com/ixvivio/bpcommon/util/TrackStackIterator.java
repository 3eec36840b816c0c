/*
 * Walks a TrackStack from front to back by counting down the tracks left, reading the owner's
 * elements, count and modCount directly. Any structural change not made through this iterator
 * makes next and remove throw ConcurrentModificationException.
 */
package com.ixvivio.bpcommon.util;

import com.ixvivio.bpcommon.media.Identifiable;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

final class TrackStackIterator implements Iterator<Identifiable> {
    final TrackStack owner;
    private int remaining;
    private int lastIndex;
    private int expectedModCount;

    TrackStackIterator(TrackStack v) {
      this.owner = v;
      this.remaining = owner.count;
      this.lastIndex = -1;
      this.expectedModCount = owner.modCount;
    }

	@Override
    public Identifiable next() {
      TrackStack alist = this.owner;
      int rem = this.remaining;
      if (alist.modCount != expectedModCount) {
        throw new ConcurrentModificationException();
      }
      if (rem == 0) {
        throw new NoSuchElementException();
      }
      this.remaining = rem - 1;
      // Index is count minus remaining: with count 5 and remaining 5, the first call reads slot 0
      // and the next reads slot 1.
      return alist.elements[lastIndex = alist.count - rem];
    }

	@Override
	public boolean hasNext() {
		return remaining != 0;
    }

	@Override
    public void remove() {
		Identifiable[] a = owner.elements;
      int lastReturned = this.lastIndex;
      if (owner.modCount != expectedModCount) {
        throw new ConcurrentModificationException();
      }
      if (lastReturned < 0) {
        throw new IllegalStateException();
      }
      // Shifts the remaining tracks over the removed slot so count - remaining still points at the
      // next one; resyncing expectedModCount keeps this iterator valid, and lastIndex -1 blocks a
      // second remove.
      System.arraycopy(a, lastReturned + 1, a, lastReturned, this.remaining);
      a[--owner.count] = null;
      this.lastIndex = -1;
      this.expectedModCount = ++owner.modCount;
    }
  }
