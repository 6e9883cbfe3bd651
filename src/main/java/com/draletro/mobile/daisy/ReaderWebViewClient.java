/*
 * Web view client that only logs page-load errors; all other loading behaviour is the base
 * class's.
 */
package com.draletro.mobile.daisy;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Handles logging for when the webview encounters an error
 */
final class ReaderWebViewClient extends WebViewClient
{
	final TextReaderActivity activity;

    ReaderWebViewClient(TextReaderActivity activt)
    {
    	activity = activt;
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
    {
        // Only the error code and description are logged; the failing URL is not.
        Log.d("WebView", "WebView Error! " + String.valueOf(errorCode) + ", " + description);
    }
}
