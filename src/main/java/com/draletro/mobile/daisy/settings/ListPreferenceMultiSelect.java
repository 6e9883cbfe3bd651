package com.draletro.mobile.daisy.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListView;

import com.draletro.mobile.daisy.StyleableAttrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A multi selection version of ListPreference.
 */
public class ListPreferenceMultiSelect extends ListPreference {

	private String separator;

	boolean[] checked;
	String defaultValue = null;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttrs.styleableTextAttrs);

		// Attribute 0 is the default value and attribute 1 is the separator. The separator falls
		// back to "~~".
		defaultValue = a.getString(0);
		String s = a.getString(1);
		if (s != null) {
			separator = s;
		} else {
			separator = "~~";
		}
		a.recycle();
		// checked must stay as long as the entries, because every loop indexes it in step with
		// them. setEntries reallocates it.
		if (getEntries() != null){
			checked = new boolean[getEntries().length];
		}
	}

	/**
	 * Sets the human-readable entries to be shown in the list. This will be
	 * shown in subsequent dialogs.
	 * <p>
	 * Each entry must have a corresponding index in
	 * {@link #setEntryValues(CharSequence[])}.
	 * 
	 * @param entries
	 *            The entries.
	 * @see #setEntryValues(CharSequence[])
	 */
	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		// Allocating a new array clears every check mark. entries must not be null.
		checked = new boolean[entries.length];
	}

	public ListPreferenceMultiSelect(Context context) {
		this(context, null);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();

		// The lengths must match, because checked and both arrays share the same index.
		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and "
							+ "an entryValues array which are both the same length");
		}
		restoreChecked();
		builder.setMultiChoiceItems(entries, checked, 
				new MultiChoiceListener(this));

	}

	/**
	 * Check whether the entry value at the given index is the default value.
	 */
	static boolean isDefaultValue(ListPreferenceMultiSelect select, int index) {
		// index must be a valid position in entryValues.
		CharSequence[] entryValues = select.getEntryValues();
		return select.defaultValue != null ? entryValues[index]
				.equals(select.defaultValue) : false;
	}

	/**
	 * Check or uncheck every item of the dialog's list.
	 */
	static void setAllChecked(ListPreferenceMultiSelect select,
			DialogInterface dialog, boolean isChecked) {
		ListView listView = ((AlertDialog) dialog).getListView();
		int count = listView.getCount();
		// Relies on checked being at least as long as the dialog's list.
		for (int i = 0; i < count; i++) {
			listView.setItemChecked(i, isChecked);
			select.checked[i] = isChecked;
		}
	}

	private void restoreChecked() {
		CharSequence[] entryValues = getEntryValues();
		// Marks left from a cancelled dialog are cleared, so only the stored values show.
		Arrays.fill(checked, false);

		if (getValue() != null) {
			String[] vals;
			String val = getValue();

			// An empty stored value means no item is checked.
			if ("".equals(val))
				vals = null;
			else
				vals = val.split(separator);
			if (vals != null) {
				List<String> values = Arrays.asList(vals);
				for (int i = 0; i < entryValues.length; i++) {
					CharSequence entry = entryValues[i];
					// contains calls entry.equals on each String, so only String entry values can
					// match.
					if (values.contains(entry)) {
						// set checkbox as checked
						checked[i] = true;
					}
				}
			}
		}
	}

	/**
	 * This method will generate the string by joining elements of Iterable using
	 * delim delimiter between them;
	 * @param values - list of elements to join
	 * @param delim - delimiter
	 * @return string with joined elements.
	 */
	private static String join(Iterable values,String delim){
		if (values != null){
			Iterator i = values.iterator();
			if (i.hasNext()){
				// ["a", "b"] joined with "~~" gives "a~~b". A null or empty iterable gives "".
				StringBuilder res = new StringBuilder(String.valueOf(i.next()));
				// join the rest of elements
				while (i.hasNext()){
					res.append(delim).append(i.next());
				}
				return res.toString();
			}
		}
		// return empty string instead of null
		return "";

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		ArrayList<String> values = new ArrayList<String>();

		CharSequence[] entryValues = getEntryValues();

		if (positiveResult && entryValues != null) {
			for (int i = 0; i < entryValues.length; i++) {
				if (checked[i]) {
					// The cast requires the entry values to be Strings.
					String val = (String) entryValues[i];
					// skip the default value
					if (defaultValue == null || !val.equals(defaultValue)) {
						values.add(val);
					} 
				}
			}
			String value = join(values, separator);
			// The value is saved only if the change listener accepts it.
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}
}
