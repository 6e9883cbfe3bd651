package com.draletro.mobile.daisy;

/**
 * Object that represents a file entry containing a label and icon.
 */
final class FileEntry {
	/**
	 * Label and icon resource id for one explorer row.
	 */
	final FileExplorerActivity explorerActivity;

	public String label;
	public int iconResId;

	/**
	 * Creates a FileEntry.
	 * 
	 * @param activity
	 *            the activity using this file entry
	 * @param text
	 *            the label of the file entry
	 * @param iconRes
	 *            the icon of the file entry
	 */
	public FileEntry(FileExplorerActivity activity, String text, Integer iconRes) {
		explorerActivity = activity;
		this.label = text;
		this.iconResId = iconRes;
	}

	/**
	 * ArrayAdapter shows toString(), so the label is the row text.
	 */
	@Override
	public String toString() {
		return label;
	}
}
