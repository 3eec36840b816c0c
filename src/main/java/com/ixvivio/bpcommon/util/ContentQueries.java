/*
 * Wraps ContentResolver.query so that any exception from the query is swallowed and null is
 * returned in its place.
 */
package com.ixvivio.bpcommon.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.support.annotation.Nullable;

public final class ContentQueries {

	
	/** Queries the content resolver, returning {@code null} if the query fails. */
	@Nullable
	public final static Cursor queryContent(Context context, Uri contentUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Stays null unless query returns, so callers must check for null and close any cursor
		// they get back.
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// With no resolver there is nothing to query, and null is returned.
			if (resolver == null) {
				cursor = null;
			} else {
				cursor = resolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
			}
		} catch (UnsupportedOperationException e) {
		} catch (SQLiteDiskIOException e) {
		} catch (SQLException e) {
		} catch (Exception e) {
			// Catch All unknown exceptions
		}
		return cursor;
	}
	
	
	
	
}
