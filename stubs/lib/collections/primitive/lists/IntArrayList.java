// Stands in for lib.collections.primitive.lists.IntArrayList, a growable list of primitive ints that is
// an a.a.b.a.a_2.
package lib.collections.primitive.lists;

import a.a.b.a.a_2;

public class IntArrayList extends a_2 {
	public IntArrayList() {
		super(10);
	}
}
