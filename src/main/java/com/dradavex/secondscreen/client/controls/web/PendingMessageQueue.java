/*
 * Holds messages bound for the page until the page pulls them, and prompts the pull by toggling
 * the WebView's network-available flag, which gives the page an online or offline event. Adding a
 * message posts a toggle to the handler's thread. The page's event handler then calls
 * popEncodedMessages with isNetworkEvent true, which flips the tracked state and returns every
 * queued message as one JSON array, emptying the queue.
 */
package com.dradavex.secondscreen.client.controls.web;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.dradavex.secondscreen.client.session.MessageToJs;
import com.dradavex.secondscreen.client.util.floatconversion.FloatJsonFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class PendingMessageQueue {

	private static final String TAG = "PendingMessageQueue";

	private static final int TOGGLE_ONLINE = 1;

	private final WebView mWebView;
	private final ArrayList<MessageToJs> mMessages = new ArrayList<MessageToJs>();
	private final Handler mHandler;
	private final JsonFactory mJsonFactory;

	/**
	 * The value the next toggle writes, kept opposite the WebView's flag so each toggle is a real
	 * change: it starts false with the flag true, the toggle writes false, and the page's offline
	 * poll flips this to true.
	 */
	private boolean online = false;

	PendingMessageQueue( WebView webView ) {
		mWebView = webView;
		mHandler = new InternalHandler( this );
		mJsonFactory = new FloatJsonFactory();
		mWebView.setNetworkAvailable( true );
	}

	void addMessage( MessageToJs message ) {
		synchronized( this ) {
			mMessages.add( message );
			mHandler.sendEmptyMessage( TOGGLE_ONLINE );
		}
	}

	private void notifyOnline() {
		// Skips the toggle when the queue is already empty, e.g. when an earlier event's poll took
		// every message.
		if( !mMessages.isEmpty() ) {
			mWebView.setNetworkAvailable( online );
		}
	}

	/**
	 * Any other type is logged and writes nothing, leaving that message's parameter array one
	 * element short.
	 */
	private void outputParam( Object param, JsonGenerator generator ) throws IOException {
		if( param instanceof String ) {
			generator.writeString( (String)param );
		}
		else if( param instanceof Integer ) {
			generator.writeNumber( (Integer)param );
		}
		else if( param instanceof Boolean ) {
			generator.writeBoolean( (Boolean)param );
		}
		else if( param instanceof Float ) {
			generator.writeNumber( (Float)param );
		}
		else if( param instanceof Double ) {
			generator.writeNumber( (Double)param );
		}
		else if( param instanceof Short ) {
			generator.writeNumber( (Short)param );
		}
		else if( param instanceof Long ) {
			generator.writeNumber( (Long)param );
		}
		else {
			Log.w( TAG, "unknown parameter type: " + param );
		}
	}

	private void outputMessage( MessageToJs message, JsonGenerator generator ) throws IOException {
		// Each message becomes [name, [params...]], which the script reads as message[0] and
		// message[1].
		generator.writeStartArray();
		generator.writeString( message.getMessageName() );
		generator.writeStartArray();
		for( Object param : message.getParams() ) {
			outputParam( param, generator );
		}
		generator.writeEndArray();
		generator.writeEndArray();
	}

	String popEncodedMessages( boolean isNetworkEvent ) {
		synchronized( this ) {
			if( isNetworkEvent ) {
				online = !online;
			}
			if( !mMessages.isEmpty() ) {
				final StringWriter writer = new StringWriter();
				try {
					final JsonGenerator generator = mJsonFactory.createGenerator( writer );
					generator.writeStartArray();
					for( MessageToJs message : mMessages ) {
						outputMessage( message, generator );
					}
					generator.writeEndArray();
					generator.flush();
					generator.close();
					return writer.getBuffer().toString();
				} catch( Exception e ) {
					Log.w( TAG, "Error encoding messages", e );
					return null;
				} finally {
					// Clearing in finally drops the messages even when encoding fails, so they are
					// not retried.
					mMessages.clear();
				}
			}
			return null;
		}
	}

	private static class InternalHandler extends Handler {

		private final WeakReference<PendingMessageQueue> mReference;

		private InternalHandler( PendingMessageQueue queue ) {
			mReference = new WeakReference<PendingMessageQueue>( queue );
		}

		@Override
		public void handleMessage( Message msg ) {
			final PendingMessageQueue queue = mReference.get();
			if( queue == null ) return;
			if( TOGGLE_ONLINE == msg.what ) {
				queue.notifyOnline();
			}
		}
	}

}
