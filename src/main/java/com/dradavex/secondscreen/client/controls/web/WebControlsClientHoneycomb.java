/*
 * On API 11 and newer, answers requests for the bridge script from bytes held in InjectedBridge
 * instead of fetching them.
 */
package com.dradavex.secondscreen.client.controls.web;

import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dradavex.secondscreen.client.channel.RpcSender;

import java.io.ByteArrayInputStream;

class WebControlsClientHoneycomb extends WebControlsClient {

	private static final String TAG = "WebControlsClientHoneycomb";

	WebControlsClientHoneycomb( WebControlsDelegate delegate, RpcSender sender ) {
		super( delegate, sender );
	}

	/**
	 * Serves the javascript bridge for any request ending in bm-inject.js.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest( WebView view, String url ) {
		// Matches by suffix on any host or path; a query string after the name stops the match.
		if( url.endsWith( "bm-inject.js" ) ) {
			Log.d( TAG, "injecting javascript bridge" );
			// A new stream for each request, since a stream is used up once read.
			final ByteArrayInputStream stream = new ByteArrayInputStream( InjectedBridge.SOURCE_BYTES );
			return new WebResourceResponse( "text/javascript", "UTF-8", stream );
		}
		return super.shouldInterceptRequest( view, url );
	}

}
