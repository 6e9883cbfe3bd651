package com.draletro.mobile.daisy.billing;

import android.content.DialogInterface;
import android.widget.TextView;

final class NameInputListener implements DialogInterface.OnClickListener {
	final Dungeons dungeons;
	private final TextView input;

	NameInputListener(final Dungeons dungeons, final TextView input) {
		this.dungeons = dungeons;
		this.input = input;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Reads the text when a button is pressed, whichever button it is.
		dungeons.inputText = input.getText().toString();
	}
}
