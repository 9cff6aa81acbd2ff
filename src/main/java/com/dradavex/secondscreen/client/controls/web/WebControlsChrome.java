/*
 * Sends page console output to the Android log at a matching level and reports page load progress
 * to the delegate.
 */
package com.dradavex.secondscreen.client.controls.web;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebControlsChrome extends WebChromeClient {

	private static final String TAG = "WebView";

	private final WebControlsDelegate mDelegate;

	WebControlsChrome( WebControlsDelegate delegate ) {
		mDelegate = delegate;
	}

	@Override
	public boolean onConsoleMessage( ConsoleMessage cm ) {
		// e.g. page.js:12 - polling for messages
		final String message = String.format( "%s:%d - %s", cm.sourceId(), cm.lineNumber(), cm.message() );
		switch( cm.messageLevel() ) {
			case DEBUG:
				Log.d( TAG, message );
				break;
			case ERROR:
				Log.e( TAG, message );
				break;
			case LOG:
			case TIP:
				Log.i( TAG, message );
				break;
			case WARNING:
				Log.w( TAG, message );
				break;
		}
		// Returning true marks the message handled, so the WebView does not log it again itself.
		return true;
	}

	@Override
	public void onProgressChanged( WebView view, int newProgress ) {
		Log.d( TAG, "WebView Loading Progress: " + newProgress );
		// newProgress runs from 0 to 100.
		mDelegate.onWebControlsProgress( newProgress );
	}

}
