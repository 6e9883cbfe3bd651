/*
 * Shows the manual download layout and nothing more; its onClick handler has an empty body.
 */
package com.draletro.mobile.daisy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class ManualDownloadHelpActivity extends Activity implements View.OnClickListener {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.manual_download);
	}

	@Override
	public void onClick(View view) {
	}
}
