/*
 * Builds a JavaScript-enabled WebView for a web control page and wires it to the host. Page calls
 * go out through the RpcSender via the exposed interface, session messages for the page go into
 * the PendingMessageQueue, and the bridge's ready signal is passed on to the delegate. Callers
 * load a URL, place getView in their layout, and call cleanUp when done.
 */
package com.dradavex.secondscreen.client.controls.web;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradavex.secondscreen.client.channel.RpcSender;
import com.dradavex.secondscreen.client.session.InternalSession;
import com.dradavex.secondscreen.client.session.MessageToJs;
import com.dradavex.secondscreen.client.session.MessageToJsListener;

public class WebControls implements MessageToJsListener, ExposedJsInterface.Delegate {

	private final WebView mWebView;
	private final PendingMessageQueue mMessageQueue;
	private final WeakWebControlsDelegate mDelegate;

	public WebControls( Context context, RpcSender sender, WebControlsDelegate delegate ) {
		mWebView = new WebView( context );
		mMessageQueue = new PendingMessageQueue( mWebView );
		mDelegate = new WeakWebControlsDelegate( delegate );
		mWebView.setWebViewClient( buildClient(mDelegate, sender) );
		mWebView.setWebChromeClient( new WebControlsChrome(mDelegate) );
		// The name bmnative must match env.bmnative in the injected script.
		mWebView.addJavascriptInterface( new ExposedJsInterface(sender, mMessageQueue, this), "bmnative");
		final WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled( true );
	}

	public void cleanUp() {
		mDelegate.clear();
		mWebView.setWebViewClient( null );
		mWebView.setWebChromeClient( null );
		mWebView.stopLoading();
		mWebView.destroy();

	}

	private static WebViewClient buildClient( WebControlsDelegate delegate, RpcSender sender ) {
		// API 11 and newer get the subclass that serves the bridge script locally.
		if( Build.VERSION.SDK_INT >= 11 ) {
			return new WebControlsClientHoneycomb( delegate, sender );
		}
		else {
			return new WebControlsClient( delegate, sender );
		}
	}

	public void load( String url ) {
		mWebView.loadUrl( url );
	}

	public WebView getView() {
		return mWebView;
	}

	@Override
	public void onMessageToJs( InternalSession session ) {
		// Each message is queued and then the session's list is cleared, so the messages move
		// rather than being shared.
		for( MessageToJs message : session.getMessagesToJs() ) {
			mMessageQueue.addMessage( message );
		}
		session.clearMessagesToJs();
	}

	@Override
	public void onBridgeReady() {
		mDelegate.onWebControlsReady();
	}

}
