package com.ixvivio.bpcommon.util.listeners;

import android.database.ContentObserver;
import android.database.Cursor;

/** Watches a MediaStore cursor and tells the listener when the library behind it changes. */
public final class CursorObserver {

	public final Cursor cursor;
	public final ContentObserver contentObserver;
	/** Cleared by the owner when the cursor is closed; no more changes are reported then. */
	public boolean active = true;
	final LibraryListener listener;

	public CursorObserver(Cursor cursor, LibraryListener listener) {
		this.cursor = cursor;
		this.listener = listener;
		this.contentObserver = new LibraryContentObserver(this);
		cursor.registerContentObserver(contentObserver);
	}

	private static final class LibraryContentObserver extends ContentObserver {
		private final CursorObserver owner;

		LibraryContentObserver(CursorObserver owner) {
			super(null);
			this.owner = owner;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (owner.active) {
				owner.listener.onLibraryChanged();
			}
		}
	}
}
