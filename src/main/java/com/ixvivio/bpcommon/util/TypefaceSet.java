package com.ixvivio.bpcommon.util;

/**
 * Asset paths of one selectable font family, one per weight. A set flagged systemDefault stands
 * for the platform font and has empty paths.
 */
final class TypefaceSet {
	final String regularPath;
	final String boldPath;
	final String lightPath;
	final boolean systemDefault;

	TypefaceSet(String regularPath, String boldPath, String lightPath) {
		this(regularPath, boldPath, lightPath, false);
	}

	TypefaceSet(String regularPath, String boldPath, String lightPath, boolean systemDefault) {
		this.regularPath = regularPath;
		this.boldPath = boldPath;
		this.lightPath = lightPath;
		this.systemDefault = systemDefault;
	}
}
