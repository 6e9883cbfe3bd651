package com.draletro.mobile.daisy.settings;

/**
 * One row of the folder chooser: a name and an icon.
 */
final class FileEntry {
	final FolderSelectPreference preference;

	String name;
	int iconRes;

	/**
	 * Creates a <code>FileEntry</code>.
	 * 
	 * @param pref
	 *            the preference listing this entry
	 * @param text
	 *            the name of the entry
	 * @param icon
	 *            the icon of the entry
	 */
	FileEntry(FolderSelectPreference pref, String text, int icon) {
		preference = pref;
		name = text;
		iconRes = icon;
	}

	/**
	 * ArrayAdapter shows toString(), so the name is the row text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
