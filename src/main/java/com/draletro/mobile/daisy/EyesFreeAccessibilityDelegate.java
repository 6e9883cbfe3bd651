package com.draletro.mobile.daisy;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * An AccessibilityDelegate that blocks the accessibility events its children
 * request to send.
 */
final class EyesFreeAccessibilityDelegate extends View.AccessibilityDelegate {
	final EyesFreeReaderView eyesFreeView;

	/**
	 * Creates an <code>EyesFreeAccessibilityDelegate</code> with the given
	 * <code>EyesFreeReaderView</code>.
	 * 
	 * @param view
	 *            the <code>EyesFreeReaderView</code> using this delegate
	 */
	EyesFreeAccessibilityDelegate(EyesFreeReaderView view) {
		super();
		eyesFreeView = view;
	}

	@Override
	public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
		// Returning false tells the host not to send the event, so events requested by its
		// children are dropped.
		return false;
	}
}
