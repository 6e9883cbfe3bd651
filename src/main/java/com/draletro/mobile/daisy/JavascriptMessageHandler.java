package com.draletro.mobile.daisy;

import android.os.Handler;
import android.os.Message;

/**
 * Loads the javascript URL posted in a message
 * into the glue's web view
 */
final class JavascriptMessageHandler extends Handler
{
	final TextReaderGlue glue;

	JavascriptMessageHandler(TextReaderGlue glue)
	{
		this.glue = glue;
	}

	@Override
    public final void handleMessage(final Message message)
    {
		// Expects the URL under the "javascript" key; it is passed to loadUrl as is.
		String uri = message.getData().getString("javascript");
		
		glue.webView.loadUrl(uri);
    }	
}
