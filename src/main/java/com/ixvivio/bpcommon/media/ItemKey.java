/*
 * Holds an unchangeable name and id pair for matching against other Identifiable items.
 */
package com.ixvivio.bpcommon.media;

/**
 * Identifies a media item with a name and an id.
 */
public final class ItemKey implements Identifiable {

	private final String name;

	private final int id;

	public ItemKey(String name, int id) {
		this.name = name;
		this.id = id;
	}

    @Override
	public final String getName() {
		return name;
	}

	@Override
	public final int getId() {
		return id;
	}

	@Override
	public final boolean matches(Identifiable identifiable) {
		// Ids are checked first; names then must match exactly, so case matters.
		if (id != identifiable.getId()) {
			return false;
		}
		return name.equals(identifiable.getName());
	}
}
