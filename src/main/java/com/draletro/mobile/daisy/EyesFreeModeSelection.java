/*
 * Asks once whether to use eyes-free mode before a book opens. LibraryActivity.openBook starts it
 * with the book id under "BookID" and the reader activity class under "reader_class". Either
 * choice stores the mode and marks the question answered, so openBook later goes straight to the
 * reader. It then forwards the same book id to that reader class.
 */
package com.draletro.mobile.daisy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.draletro.mobile.daisy.settings.TextSettingsActivity;

public class EyesFreeModeSelection extends Activity implements android.view.View.OnClickListener{	
	private Class readerClass;
	private String bookId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.eyes_free_mode_selection);
		
		LinearLayout yesEyesFree = (LinearLayout)findViewById(ViewIds.eyes_free_yes);
		LinearLayout noEyesFree = (LinearLayout)findViewById(ViewIds.eyes_free_no);
		
		yesEyesFree.setBackgroundResource(android.R.drawable.list_selector_background);
		noEyesFree.setBackgroundResource(android.R.drawable.list_selector_background);
		
		noEyesFree.setClickable(true);
		yesEyesFree.setClickable(true);
		
		noEyesFree.setOnClickListener(this);
		yesEyesFree.setOnClickListener(this);
		
		// Both extras must be present, because the stored class is the activity started after a
		// choice and the id is passed on to it.
		Bundle inbundle = this.getIntent().getExtras();
		bookId = inbundle.getString("BookID");
		readerClass = (Class) inbundle.getSerializable("reader_class");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ViewIds.eyes_free_yes){
			TextSettingsActivity.setEyesFreeMode(this, true);
			
			TextSettingsActivity.markEyesFreeModeChosen(this);

			Intent reader = new Intent(this, readerClass);
			reader.putExtra("BookID", bookId);
			
			startActivity(reader);
			// Finishing takes this screen off the back stack, so leaving the reader returns to the
			// library rather than to the question.
			finish();
			
		} else if (v.getId() == ViewIds.eyes_free_no) {
			TextSettingsActivity.setEyesFreeMode(this, false);
			
			TextSettingsActivity.markEyesFreeModeChosen(this);
			
			Intent reader = new Intent(this, readerClass);
			reader.putExtra("BookID", bookId);
			
			startActivity(reader);
			finish();
		}
	}

}
