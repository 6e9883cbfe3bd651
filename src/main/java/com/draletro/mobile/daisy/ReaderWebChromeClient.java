/*
 * Chrome client that sends page console output and JavaScript alerts to the debug log under the
 * "WebView" tag.
 */
package com.draletro.mobile.daisy;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ReaderWebChromeClient extends WebChromeClient
{
	final TextReaderActivity activity;
	
	ReaderWebChromeClient(TextReaderActivity actt)
	{
		activity = actt;
	}

	@Override
	public final void onConsoleMessage(final String message,final int lineNumber,final String sourceID)
	{
		// sourceID is dropped; only the line number and message text are logged.
		Log.d("WebView","Console message: " + String.valueOf(lineNumber) + ", " + message);
	}

	@Override
	public final boolean onJsAlert(final WebView view,final String url,final String message, final JsResult result)
	{
		Log.d("WebView", "alert message: " + message);
		// False reports the alert as not handled here, so the web view falls back to its default
		// alert handling.
		return false;
	}
}
