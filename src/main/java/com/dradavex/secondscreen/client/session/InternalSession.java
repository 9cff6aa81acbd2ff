/*
 * Operations the controls view uses on a session. These include switching touch and accelerometer
 * input, getting touch, d-pad and slider handlers, and draining queued messages for JavaScript.
 * Others register listeners, ask the host for a control scheme and report a failed controls load.
 */
package com.dradavex.secondscreen.client.session;

import com.dradavex.secondscreen.client.SecondScreenView;
import com.dradavex.secondscreen.client.channel.ByteChannel;
import com.dradavex.secondscreen.client.channel.DpadHandler;
import com.dradavex.secondscreen.client.channel.RpcSender;
import com.dradavex.secondscreen.client.channel.SliderHandler;

public interface InternalSession {

	void enableAccelerometer(boolean enable);

	void enableTouch(boolean enable);

	OnTransformedTouchListener getTouchListener();

	DpadHandler getDpadHandler();

	SliderHandler getSliderHandler();

	/**
	 * Queued messages remain until clearMessagesToJs is called.
	 */
	Iterable<MessageToJs> getMessagesToJs();

	void clearMessagesToJs();

	void setByteChannelDelegate(ByteChannel.Delegate delegate);

	void setMessageToJsListener(MessageToJsListener listener);

	void setControlsUrlListener(ControlsUrlListener listener);

	/**
	 * Asks the host for a control scheme sized to this screen.
	 */
	void requestControlScheme(int screenWidth, int screenHeight);

	void sendControlSchemeParsed();

	RpcSender getRpcSender();

	void setControlsView(SecondScreenView view);
	
	void onFailedToLoadControls();
	
}
