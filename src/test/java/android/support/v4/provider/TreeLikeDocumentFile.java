package android.support.v4.provider;

import java.io.File;
import java.io.IOException;

/**
 * A folder on disk that creates files as a documents tree does: a name that is taken gets " (1)"
 * before its extension. A full folder creates nothing.
 */
public final class TreeLikeDocumentFile extends RawDocumentFile {
	private final File folder;
	private final boolean full;

	public TreeLikeDocumentFile(File folder, boolean full) {
		super(null, folder);
		this.folder = folder;
		this.full = full;
	}

	/** The document of a file in this folder. */
	public DocumentFile child(String name) {
		return new RawDocumentFile(this, new File(folder, name));
	}

	@Override
	public DocumentFile createFile(String mimeType, String displayName) {
		if (full) {
			return null;
		}
		int dot = displayName.lastIndexOf('.');
		File target = new File(folder, displayName);
		for (int i = 1; target.exists(); i++) {
			target = new File(folder, displayName.substring(0, dot) + " (" + i + ")" + displayName.substring(dot));
		}
		try {
			target.createNewFile();
		} catch (IOException e) {
			return null;
		}
		return new RawDocumentFile(this, target);
	}
}
