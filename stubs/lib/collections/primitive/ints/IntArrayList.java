// Stands in for lib.collections.primitive.ints.IntArrayList, a growable list of primitive ints (the same
// list as a.a.b.a.a_2, under readable names).
package lib.collections.primitive.ints;

import a.a.b.a.a_2;

public class IntArrayList extends a_2 {
	public IntArrayList(int capacity) {
		super(capacity);
	}

	public void add(int value) {
		a(value);
	}

	public boolean contains(int value) {
		return c(value);
	}
}
