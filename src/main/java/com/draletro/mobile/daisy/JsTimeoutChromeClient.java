/*
 * Chrome client whose only override answers every JavaScript timeout with false.
 */
package com.draletro.mobile.daisy;

import android.webkit.WebChromeClient;

final class JsTimeoutChromeClient extends WebChromeClient
{
	final TextReaderActivity  activity;
	
	JsTimeoutChromeClient(TextReaderActivity actt)
	{
		activity = actt;
	}
	
	@Override
	public final boolean onJsTimeout()
	{
		// The base class returns true to let the script run on; false asks the web view to
		// interrupt it.
		return false;
	}
}
