/*
 * Exposes Java methods to page JavaScript and supplies the bridge script that calls them. Once
 * loaded, the script reaches these methods through a global object. It sends button states and
 * typed messages to the host through the RpcSender, and pulls queued native-to-page messages from
 * the shared PendingMessageQueue as JSON. Calls from JavaScript arrive off the thread that built
 * this object, so the one-time ready signal is posted through a Handler to reach the Delegate on
 * that thread's looper.
 */
package com.dradavex.secondscreen.client.controls.web;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.dradavex.secondscreen.client.channel.RpcSender;
import com.dradavex.secondscreen.client.model.Invoke;
import com.dradavex.secondscreen.client.session.MessageToJs;

import java.lang.ref.WeakReference;

class ExposedJsInterface {

	private static final String TAG = "ExposedJsInterface";

	private static final int BRIDGE_READY = 1;

	interface Delegate {
		void onBridgeReady();
	}

	/**
	 * Holds the delegate weakly so a pending message doesn't keep it alive; once it is collected,
	 * messages are dropped.
	 */
	private static class InternalHandler extends Handler {

		private final WeakReference<Delegate> mReference;

		private InternalHandler( Delegate delegate ) {
			mReference = new WeakReference<Delegate>( delegate );
		}

		@Override
		public void handleMessage( Message msg ) {
			final Delegate delegate = mReference.get();
			if( delegate == null ) return;
			if( BRIDGE_READY == msg.what ) {
				delegate.onBridgeReady();
			}
		}
	}

	private final RpcSender mSender;
	private final PendingMessageQueue mMessages;
	private final InternalHandler mHandler;
	private final JsonFactory mJsonFactory;

	/**
	 * Set on the first onBridgeReady so only that call reaches the delegate; later calls do
	 * nothing.
	 */
	private boolean mReady = false;

	ExposedJsInterface( RpcSender sender, PendingMessageQueue messages, Delegate delegate ) {
		mSender = sender;
		mMessages = messages;
		mHandler = new InternalHandler( delegate );
		mJsonFactory = new JsonFactory();
	}

	@JavascriptInterface
	public void sendButton( String button, String state ) {
			// Calls with a missing button or state are dropped without sending anything.
			if(button == null || state == null) {
				return;
			}
			mSender.sendInvoke(button, state);
	}

	@JavascriptInterface
	public void onBridgeReady() {
		if( !mReady ) {
			mReady = true;
			mHandler.sendEmptyMessage( BRIDGE_READY );
		}
	}

	@JavascriptInterface
	public String pollMessages( boolean isNetworkEvent ) {
		return mMessages.popEncodedMessages( isNetworkEvent );
	}

	@JavascriptInterface
	public void testLatency() {
		// Queues an empty latencyReply for the page; the script measures the time from its call
		// here to the reply's delivery.
		mMessages.addMessage( new MessageToJs("latencyReply", new Object[] {}) );
	}

	/**
	 * Decodes the JSON encoded parameter array and forwards the message to the host.
	 */
	@JavascriptInterface
	public void sendToHost( String messageName, int paramCount, String params ) {
		// With no parameters the JSON is never read, so params may hold anything.
		if( paramCount == 0 ) {
			mSender.sendInvoke( "messageFromJs", new Invoke(messageName, new Object[]{}) );
			return;
		}
		try {
			final Object[] oparams = new Object[paramCount];
			// params is the JSON array built by the script, e.g. ["fire",3,0.5,true,null] with
			// paramCount 5 decodes to {"fire",3,0.5f,true,""}.
			final JsonParser parser = mJsonFactory.createParser( params );
			// skip array start token
			parser.nextToken();
			// paramCount drives the loop, not the array length: if it exceeds the elements,
			// END_ARRAY reaches the default branch and the message is dropped; if it is smaller,
			// the trailing elements are ignored.
			for( int i = 0; i < paramCount; ++i ) {
				final JsonToken token = parser.nextToken();
				// The script sends objects and arrays already stringified, so they arrive as
				// VALUE_STRING; a nested START_ARRAY or START_OBJECT falls to the default branch.
				switch( token )	{
					case VALUE_STRING:
						oparams[i] = parser.getText();
						break;
					case VALUE_NUMBER_INT:
						// An integer beyond int range makes getIntValue throw, which the catch
						// below logs, and the message is dropped.
						oparams[i] = parser.getIntValue();
						break;
					case VALUE_NUMBER_FLOAT:
						oparams[i] = parser.getFloatValue();
						break;
					case VALUE_TRUE:
						oparams[i] = true;
						break;
					case VALUE_FALSE:
						oparams[i] = false;
						break;
					case VALUE_NULL:
						// JSON null becomes the empty string, the same value the script sends for
						// a null argument, so the host sees both forms alike.
						oparams[i] = "";
						break;
					// An unsupported token drops the whole message, so nothing is sent.
					default:
						Log.e( TAG, "sendToHost: unhandled parameter type " + parser.getCurrentToken() + " in " + params );
						return;
				}
			}
			parser.close();
			mSender.sendInvoke( "messageFromJs", new Invoke(messageName, oparams) );
		} catch( Exception e ) {
			Log.e( TAG, "error parsing json", e );
		}
	}

	/**
	 * See {@link InjectedBridge} for javascript equivalent.
	 */
	@JavascriptInterface
	public String injectMe() {
		// Returns the bridge script. It keeps callback lists per message name, and buffers
		// messages that arrive before a callback exists so they replay when one is added. It polls
		// pollMessages whenever the window fires online or offline. Before calling sendToHost it
		// rejects undefined and turns objects into JSON strings and null into ''. After a
		// zero-delay timeout it polls once and calls onBridgeReady.
		return "(function(env) {\n" +
			"console.log('I have been injected');\n" +
			"\n" +
			"var bmnative = env.bmnative,\n" +
			"    callbacks = {},\n" +
			"    unhandledMessages = {};\n" +
			"\n" +
			"\n" +
			"var addCallback = function(name, cb) {\n" +
			"  if(callbacks[name] === undefined) {\n" +
			"    callbacks[name] = [];\n" +
			"  }\n" +
			"\n" +
			"  callbacks[name].push(cb);\n" +
			"\n" +
			"  var messages = unhandledMessages[name];\n" +
			"  if(messages !== undefined) {\n" +
			"    for(var i = 0; i < messages.length; ++i) {\n" +
			"      cb.apply(null, messages[i]);\n" +
			"    }\n" +
			"    unhandledMessages[name] = undefined;\n" +
			"  }\n" +
			"};\n" +
			"\n" +
			"var handleMessageFromNative = function(name, args) {\n" +
			"  console.log(name, args);\n" +
			"  var cb = callbacks[name];\n" +
			"\n" +
			"  if(cb !== undefined) {\n" +
			"    for(var i = 0; i < cb.length; ++i) {\n" +
			"      try {\n" +
			"    \t  cb[i].apply(null, args);\n" +
			"      } catch(e) {\n" +
			"    \t  console.error('error running callback', e);\n" +
			"      }\n" +
			"    }\n" +
			"  } else {\n" +
			"    if(unhandledMessages[name] === undefined) {\n" +
			"      unhandledMessages[name] = [];\n" +
			"    }\n" +
			"    unhandledMessages[name].push(args);\n" +
			"  }\n" +
			"};\n" +
			"\n" +
			"function pollNativeMessages(fromOnline) {\n" +
			"\tconsole.log('polling for messages');\n" +
			"\tvar encoded = bmnative.pollMessages(fromOnline || false);\n" +
			"\tif(encoded) {\n" +
			"\t\tconsole.log(encoded);\n" +
			"\t\tvar messages = JSON.parse(encoded);\n" +
			"\t\tfor(var i = 0; i < messages.length; ++i) {\n" +
			"\t\t\tvar message = messages[i];\n" +
			"\t\t\thandleMessageFromNative(message[0], message[1]);\n" +
			"\t\t}\n" +
			"\t}\n" +
			"}\n" +
			"\n" +
			"function pollNativeMessagesFromOnline() {\n" +
			"\tpollNativeMessages(true);\n" +
			"}\n" +
			"\n" +
			"window.addEventListener('online', pollNativeMessagesFromOnline, false);\n" +
			"window.addEventListener('offline', pollNativeMessagesFromOnline, false);\n" +
			"\n" +
			"function encodeParameter(param) {\n" +
			"  if(typeof param === 'undefined') {\n" +
			"    throw 'undefined is not valid parameter';\n" +
			"  }\n" +
			"  else if(param instanceof Object) {\n" +
			"    // if non-scalar, use json encoded string\n" +
			"    return JSON.stringify(param);\n" +
			"  }\n" +
			"  else if(param === null) {\n" +
			"    // null is represented by the empty string\n" +
			"    return '';\n" +
			"  }\n" +
			"  else {\n" +
			"    return param;\n" +
			"  }\n" +
			"}\n" +
			"\n" +
			"function sendToHost(messageName) {\n" +
			"  // TODO: consider using params inline\n" +
			"  var params = Array.prototype.splice.call(arguments, 1);\n" +
			"  for(var i = 0; i < params.length; ++i) {\n" +
			"    params[i] = encodeParameter(params[i]);\n" +
			"  }\n" +
			"  bmnative.sendToHost(messageName, params.length, JSON.stringify(params));\n" +
			"}\n" +
			"\n" +
			"env.sendToHost = sendToHost;\n" +
			"env.addCallback = addCallback;\n" +
			"\n" +
			"env.sendButton = function(button, state) {\n" +
			"\tbmnative.sendButton(button, state);\n" +
			"};\n" +
			"\n" +
			"var startTime;\n" +
			"\n" +
			"addCallback('latencyReply', function() {\n" +
			"  var elapsed = new Date() - startTime;\n" +
			"  console.log(elapsed);\n" +
			"});\n" +
			"\n" +
			"env.testLatency = function() {\n" +
			"  startTime = new Date();\n" +
			"  bmnative.testLatency();\n" +
			"};\n" +
			"\n" +
			"/// TODO: is this the right timing?\n" +
			"env.setTimeout(pollNativeMessages, 0);\n" +
			"env.setTimeout(function(){bmnative.onBridgeReady()}, 0);\n" +
			"\n" +
		"})(window);";
	}

}
