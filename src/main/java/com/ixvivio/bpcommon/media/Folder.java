/*
 * Treats a folder as a Track with only a title set and media type 4.
 */
package com.ixvivio.bpcommon.media;

public final class Folder extends Track
{
    public Folder() {
    }

    public Folder(String name)
    {
        this.title = name;
    }

    @Override
    public final int getMediaType()
    {
        return 4;
    }
}
