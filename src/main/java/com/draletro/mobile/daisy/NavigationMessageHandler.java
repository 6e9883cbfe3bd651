package com.draletro.mobile.daisy;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class NavigationMessageHandler extends Handler {
	final NavigationActivity navigationActivity;

	NavigationMessageHandler(NavigationActivity activity) {
		super();
		navigationActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A missing status_code reads as 0, the Bundle default.
		int status = msg.getData().getInt("status_code");
		// If it's still showing, close the loading dialog and show the tree
		if (navigationActivity.loadingDialog.isShowing()) {
			// No error; show the loaded tree
			if (status == 0) {
				NavigationActivity.populateMainNavigation(navigationActivity);
				NavigationActivity.populatePageNavigation(navigationActivity);
				NavigationActivity.navigationLoaded();
			}
			// Failed to load the tree, display an error
			else if (status == 1) {
				Toast.makeText(navigationActivity.getApplicationContext(),
						"Unable to recognize the navigation file.", Toast.LENGTH_SHORT).show();
			}
			// Every status, unknown codes included, dismisses the dialog. Once the dialog is gone,
			// later messages do nothing.
			navigationActivity.loadingDialog.dismiss();
		}
	}
}
