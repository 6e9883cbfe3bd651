package com.draletro.mobile.daisy.settings;

import android.content.DialogInterface;

/**
 * Records each check of a <code>ListPreferenceMultiSelect</code> dialog. Checking the default
 * entry checks or unchecks every entry.
 */
final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final ListPreferenceMultiSelect select;

	/**
	 * Creates a <code>MultiChoiceListener</code>.
	 * 
	 * @param preference
	 *            the preference whose checks are recorded
	 */
	MultiChoiceListener(ListPreferenceMultiSelect preference) {
		select = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (ListPreferenceMultiSelect.isDefaultValue(select, which)) {
			ListPreferenceMultiSelect.setAllChecked(select, dialog, isChecked);
		}
		select.checked[which] = isChecked;
	}
}
