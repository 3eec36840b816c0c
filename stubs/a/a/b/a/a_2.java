// Stands in for a.a.b.a.a_2, an obfuscated growable list of primitive ints.
package a.a.b.a;

import java.util.Arrays;

public class a_2 {
	private int[] values;
	private int size;

	public a_2(int capacity) {
		values = new int[capacity];
	}

	/** Appends value. */
	public void a(int value) {
		if (size == values.length)
			values = Arrays.copyOf(values, Math.max(4, size * 2));
		values[size++] = value;
	}

	/** Returns the number of values. */
	public int a() {
		return size;
	}

	/** Returns the value at index. */
	public int b(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		return values[index];
	}

	/** Returns whether the list is empty. */
	public boolean b() {
		return size == 0;
	}

	/** Returns whether value is in the list. */
	public boolean c(int value) {
		for (int n = 0; n < size; n++) {
			if (values[n] == value)
				return true;
		}
		return false;
	}

	/** Sorts the values in ascending order. */
	public void c() {
		Arrays.sort(values, 0, size);
	}
}
