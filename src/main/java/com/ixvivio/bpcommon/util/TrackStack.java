/*
 * Implements a growable array-backed list of Identifiable tracks that also works as a stack, with
 * push, pop and peek acting on the end of the array. The live size is count and the backing store
 * is elements, whose free tail slots are nulled on removal. Every structural change bumps
 * modCount, so TrackStackIterator, which reads these fields directly, can detect changes made
 * behind its back. Lookups by object (contains, indexOf, remove) compare with
 * Identifiable.matches, while equals, hashCode and lastIndexOf use plain equals.
 */
package com.ixvivio.bpcommon.util;

import com.ixvivio.bpcommon.media.Identifiable;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public final class TrackStack extends AbstractList<Identifiable>
		implements Serializable, Cloneable, RandomAccess {

	/**
	 * The minimum amount by which the capacity of the stack will increase.
	 */
	private static final int MIN_CAPACITY_INCREMENT = 12;

	/**
	 * The number of elements in this stack.
	 */
	public int count;

	/**
	 * Structural change counter, package-visible so that TrackStackIterator can check it.
	 */
	transient int modCount;

	/**
	 * The elements of this stack.
	 */
	transient Identifiable[] elements;

	/**
	 * Shared zero-length array that every new instance starts with, so the first push always
	 * allocates.
	 */
	static final Identifiable[] EMPTY = new Identifiable[0];

	{
		elements = EMPTY;
	}

	@Override
	public void add(int index, Identifiable obj) {
		insert(index, obj);
	}

	@Override
	public boolean add(Identifiable obj) {
		return push(obj);
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public Identifiable get(int index) {
		return elementAt(index);
	}

	@Override
	public Identifiable remove(int index) {
		return removeAt(index);
	}

	@Override
	public Identifiable set(int index, Identifiable obj) {
		Identifiable[] elements = this.elements;
		if (index >= count) {
			// Replacing an element is not a structural change, so modCount is left alone and open
			// iterators keep working.
			throw indexError(index, count);
		}
		Identifiable old = elements[index];
		elements[index] = obj;
		return old;
	}

	/**
	 * Returns the tracks as an array.
	 */
	@Override
	public Object[] toArray() {
		Identifiable[] array = new Identifiable[count];
		System.arraycopy(elements, 0, array, 0, count);
		return array;
	}

	public boolean push(Identifiable obj) {

		// Local variable assignment for performance
		Identifiable[] elements = this.elements;
		int s = count;

		// When the array is full, it grows by MIN_CAPACITY_INCREMENT while the size is under 6,
		// otherwise by half the size. Starting from EMPTY, capacity goes 0, 12, 18, 27.
		if (s == elements.length) {
			Identifiable[] newElements =
					new Identifiable[(s < (MIN_CAPACITY_INCREMENT / 2) ?
							MIN_CAPACITY_INCREMENT : s >> 1) + s];
			System.arraycopy(elements, 0, newElements, 0, s);
			this.elements = elements = newElements;
		}

		elements[s] = obj;
		count = s + 1;
		modCount++;
		return true;
	}

	public void insert(int index, Identifiable obj) {

		// Local variable assignment for performance
		Identifiable[] elements = this.elements;
		int s = count;
		if (index > s || index < 0) {
			throw indexError(index, s);
		}

		// With spare room, the tail from index on is shifted right by one in place; otherwise the
		// old contents are copied into a larger array around a one-slot gap at index.
		if (s < elements.length) {
			System.arraycopy(elements, index, elements, index + 1, s - index);
		} else {
			Identifiable[] newElements =
					new Identifiable[capacityForInsert(s)];
			System.arraycopy(elements, 0, newElements, 0, index);
			System.arraycopy(elements, index, newElements, index + 1,
					s - index);
			this.elements = elements = newElements;
		}
		elements[index] = obj;
		count = s + 1;
		modCount++;
	}

	private static int capacityForInsert(int current) {
		return (current < (MIN_CAPACITY_INCREMENT / 2) ?
				MIN_CAPACITY_INCREMENT : current >> 1) + current;
	}

	@Override
	public boolean addAll(Collection<? extends Identifiable> collection) {
		@SuppressWarnings("unchecked") Identifiable[] newPart =
			(Identifiable[]) collection.toArray(new Identifiable[collection.size()]);
		int newPartSize = newPart.length;
		// Empty input returns false without touching modCount.
		if (newPartSize == 0) {
			return false;
		}

		// Local variable assignment for performance
		Identifiable[] elements = this.elements;
		int s = count;
		// Grows to capacityForInsert(s + n - 1), which is at least s + n; for example, s = 12 with
		// 5 new tracks gives 16 + 8 = 24 slots.
		if (s + newPartSize > elements.length) {
			Identifiable[] newElements =
					new Identifiable[capacityForInsert(s + newPartSize - 1)];
			System.arraycopy(elements, 0, newElements, 0, s);
			this.elements = elements = newElements;
		}

		System.arraycopy(newPart, 0, elements, s, newPartSize);
		count = s + newPartSize;
		modCount++;

		return true;
	}

	@Override
	public boolean addAll(int index,
			Collection<? extends Identifiable> collection) {
		// bounds check
		int s = count;
		if (index > s || index < 0) {
			throw indexError(index, s);
		}

		@SuppressWarnings("unchecked") Identifiable[] newPart =
			(Identifiable[]) collection.toArray(new Identifiable[collection.size()]);
		int newPartSize = newPart.length;
		if (newPartSize == 0) {
			return false;
		}

		// Local variable assignment for performance
		Identifiable[] elements = this.elements;
		// Either way, a gap of newPartSize slots is opened at index and then filled from newPart
		// below; the whole insert counts as a single modCount step.
		if (s + newPartSize > elements.length) {
			Identifiable[] newElements =
					new Identifiable[capacityForInsert(s + newPartSize - 1)];
			System.arraycopy(elements, 0, newElements, 0, index);
			System.arraycopy(elements, index, newElements, index + newPartSize,
					s - index);
			this.elements = elements = newElements;
		} else {
			System.arraycopy(elements, index, elements, index + newPartSize,
					s - index);
		}

		System.arraycopy(newPart, 0, elements, index, newPartSize);
		count = s + newPartSize;
		modCount++;
		return true;
	}

	/**
	 * Throws itself, so the throw at each call site never runs; the return type only lets callers
	 * write throw indexError(...).
	 */
	private static IndexOutOfBoundsException indexError(int index, int size) {
		throw new IndexOutOfBoundsException("Invalid index " + index
				+ ", size is " + size);
	}

	@Override
	public void clear() {
		if (count != 0) {
			// Nulls only the used slots and keeps the array, so capacity is retained for later
			// pushes; an already empty stack does not bump modCount.
			Arrays.fill(elements, 0, count, null);
			count = 0;
			modCount++;
		}
	}

	/**
	 * With count 0, the read of index -1 throws ArrayIndexOutOfBoundsException, a subclass of
	 * IndexOutOfBoundsException, which is turned into EmptyStackException.
	 */
	public synchronized Identifiable peek() {
		Identifiable[] e = elements;
		try {
			return e[count - 1];
		} catch (IndexOutOfBoundsException e1) {
			throw new EmptyStackException();
		}
	}
	
	
	public synchronized Identifiable pop() {
		if (count == 0) {
			throw new EmptyStackException();
		}
		modCount++;
		final int s = --count;
		Identifiable obj = elements[s];
		elements[s] = null; // Allow GC
		return obj;
	}

	public Identifiable pushAndReturn(Identifiable obj) {
		push(obj);
		return obj;
	}
	
	private TrackStack copy() {
		TrackStack result;
		try {
			// Object.clone copies count and modCount; the backing array is then cloned so later
			// adds and removes on either list do not affect the other, while the Identifiable
			// objects themselves stay shared.
			result = (TrackStack) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
		result.elements = elements.clone();
		return result;
	}

	public Identifiable elementAt(int index) {
		if (index >= count) {
			throw indexError(index, count);
		}
		return elements[index];
	}
	
	@Override
	public int size() {
		return count;
	}
	
	@Override
	public boolean isEmpty() {
		return count == 0;
	}
	
	@Override
	public boolean contains(Object object) {
		// Non-Identifiable and null arguments never match. The argument's matches method is called
		// with each stored track, so what counts as equal is decided by Identifiable.
		if (object == null || !(object instanceof Identifiable))
			return false;
		
		Identifiable[] elements = this.elements;
		int s = count;
		
		if (object != null) {
			Identifiable ident = (Identifiable) object;
			for (int i = 0; i < s; i++)
				if (ident.matches(elements[i]))
					return true;
		}
		return false;
	}
	
	@Override
	public int indexOf(Object object) {
		if (object == null || !(object instanceof Identifiable))
			return -1;
		
		Identifiable[] elements = this.elements;
		int s = count;
		
		if (object != null) {
			Identifiable ident = (Identifiable) object;
			for (int i = 0; i < s; i++)
				if (ident.matches(elements[i]))
					return i;
		}
		return -1;
	}
	
	@Override
	public int lastIndexOf(Object object) {
		Identifiable[] elements = this.elements;
		int pos;
		// Unlike indexOf, this uses equals on the argument and also accepts null, finding the last
		// null slot; when nothing is found, the loop ends with pos at -1.
		if (object != null) {
			for (pos = count - 1; pos >= 0; pos--)
				if (object.equals(elements[pos]))
					break;
		} else {
			for (pos = count - 1; pos >= 0; pos--)
				if (elements[pos] == null)
					break;
		}
		return pos;
	}
	
	public Identifiable removeAt(int index) {
		Identifiable[] elements = this.elements;
		int s = count;
		if (index >= s) {
			throw indexError(index, s);
		}
		Identifiable result = elements[index];
		--s;
		// Shifts everything after index left by one, then nulls the freed last slot. Example: size
		// 5, index 1 copies 3 elements (2..4) to 1..3 and clears slot 4.
		System.arraycopy(elements, index + 1, elements, index, s - index);
		elements[s] = null;
		count = s;
		modCount++;
		return result;
	}
	
	@Override
	public boolean remove(Object obj) {
		if (obj == null || !(obj instanceof Identifiable))
			return false;
		
		Identifiable ident = (Identifiable) obj;
		Identifiable[] elements = this.elements;
		int s = count;
		for (int i = 0; i < s; i++) { 
			if (ident.matches(elements[i])) {
				--s;
				System.arraycopy(elements, i + 1, elements, i, s - i);
				elements[s] = null;
				count = s;
				modCount++;
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void removeRange(int start, int end) {
		if (start == end) {
			return;
		}

		Identifiable[] elements = this.elements;
		int s = count;
		if (start >= s) {
			throw new IndexOutOfBoundsException("fromIndex " + start
					+ " >= size " + count);
		}
		if (end > s) {
			throw new IndexOutOfBoundsException("toIndex " + end + " > size "
					+ count);
		}
		if (start > end) {
			throw new IndexOutOfBoundsException("fromIndex " + start
					+ " > toIndex " + end);
		}
		// An empty range has already returned above, before any bounds check. Example: count 10,
		// range 2 to 5 copies elements 5..9 down to 2..6, nulls 7..9 and leaves count 7.
		System.arraycopy(elements, end, elements, start, s - end);
		Arrays.fill(elements, s - (end - start), s, null);
		count = s - (end - start);
		modCount++;
	}
	
	@Override
	public Object[] toArray(Object[] contents) {
		int s = count;
		// A too-small array is replaced by a new one of the same component type and exact size; a
		// larger one gets null right after the last track.
		if (contents.length < s) {
			@SuppressWarnings("unchecked") Object[] newArray =
					(Object[]) Array.newInstance(
							contents.getClass().getComponentType(), s);
			contents = newArray;
		}
		System.arraycopy(this.elements, 0, contents, 0, s);
		if (contents.length > s) {
			contents[s] = null;
		}
		return contents;
	}
	
	@Override
	public Iterator<Identifiable> iterator() {
	    return new TrackStackIterator(this);
	  }
	
	@Override
	public int hashCode() {
		Identifiable[] a = this.elements;
		int result = 1;
		for (int i = 0, s = count; i < s; i++) {
			result = 31 * result + (a[i] == null ? 0 : a[i].hashCode());
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof List)) {
			return false;
		}
		List<Identifiable> that = (List<Identifiable>) o;
		int s = count;
		if (that.size() != s) {
			return false;
		}
		Identifiable[] a = this.elements;
		// Random-access lists are compared by index, others through one iterator advanced in step;
		// sizes were already checked equal, so next stays within the other list.
		if (that instanceof RandomAccess) {
			for (int i = 0; i < s; i++) {
				if (a[i] == null ? that.get(i) != null : !a[i].equals(that
						.get(i))) {
					return false;
				}
			}
		} else {
			Iterator<Identifiable> it = that.iterator();
			for (int i = 0; i < s; i++) {
				if (a[i] == null ? it.next() != null : !a[i].equals(it.next())) {
					return false;
				}
			}
		}
		return true;
	}
}
