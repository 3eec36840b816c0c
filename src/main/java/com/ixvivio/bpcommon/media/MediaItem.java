/*
 * Base for every media type, holding a public id and title. Natural ordering, toString and the
 * shared name comparators all work from title, while subclasses supply the type code, resource id,
 * type name and MIME type.
 */
package com.ixvivio.bpcommon.media;

import java.io.Serializable;
import java.util.Comparator;

public abstract class MediaItem implements Serializable, Cloneable, Comparable
{
    /** The id of this item */
    public int id;

    /** The title of this item */
    public String title;

    public int compareTo(Object o)
    {
        return compareByName((MediaItem) o);
    }

    public int compareByName(MediaItem o)
    {
        // A null title returns 1 even against another null title; the comparison is
        // case-sensitive.
        return title != null ? title.compareTo(o.title) : 1;
    }

    public String toString()
    {
        return title;
    }

    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public abstract int getMediaType();

    public abstract int getTitleResId();

    @Deprecated
    public abstract String getTypeName();

    public abstract String getMimeType();

    /**
     * Case-insensitive ascending title order with untitled items first.
     */
    public static final Comparator NAME_ORDER = new NameAscComparator();

    public static final Comparator NAME_DESC_ORDER = new NameDescComparator();

}
