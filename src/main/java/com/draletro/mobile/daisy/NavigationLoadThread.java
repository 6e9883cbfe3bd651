package com.draletro.mobile.daisy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draletro.mobile.daisy.book.BookException;

import java.io.IOException;

/**
 * Thread used to load the navigation of the NavigationActivity.
 */
final class NavigationLoadThread extends Thread {
	final NavigationActivity navigationActivity;

	Handler handler;

	NavigationLoadThread(NavigationActivity activity, Handler handler) {
		super();
		navigationActivity = activity;
		this.handler = handler;
	}

	/**
	 * Loads the navigation of the <code>NavigationActivity</code> and sends
	 * the handler status code 0 on success or 1 on failure.
	 */
	@Override
	public void run() {
		Bundle resultBundle = new Bundle();
		// The message comes from handler, so it is delivered on that handler's thread.
		Message status = handler.obtainMessage();
		int statusCode = 0;
		try {
			navigationActivity.navigation.load();
		}
		catch (IOException e) {
			statusCode = 1;
		}
		catch (BookException e) {
			statusCode = 1;
		}
		// Only IOException and BookException give 1. Any other exception ends the thread before a
		// message is sent.
		resultBundle.putInt("status_code", statusCode);
		status.setData(resultBundle);
		handler.sendMessage(status);
	}
}
