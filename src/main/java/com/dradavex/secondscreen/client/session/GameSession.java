/*
 * Client side of a session with one host device. Touch, accelerometer, gyro and orientation
 * sessions plus d-pad and slider senders are built over one PacketSender. Packets from the host
 * are routed through a ChannelSorter to message, byte and SDK message channels. RPCs on the
 * message channel reach RpcHandler, which calls back here to toggle sensors, set intervals, queue
 * messages for JavaScript or load a controls URL. start reports sensor capabilities to the host.
 * end disables the four sensor sessions and detaches the controls view.
 */
package com.dradavex.secondscreen.client.session;

import android.content.Context;

import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.SecondScreenView;
import com.dradavex.secondscreen.client.channel.ByteChannel;
import com.dradavex.secondscreen.client.channel.ChannelSorter;
import com.dradavex.secondscreen.client.channel.ChannelType;
import com.dradavex.secondscreen.client.channel.DpadHandler;
import com.dradavex.secondscreen.client.channel.MessageChannel;
import com.dradavex.secondscreen.client.channel.MessageSender;
import com.dradavex.secondscreen.client.channel.RpcSender;
import com.dradavex.secondscreen.client.channel.SdkMessageChannel;
import com.dradavex.secondscreen.client.channel.SliderHandler;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.PacketHandler;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.Reliability;

import java.util.ArrayList;

public class GameSession implements InternalSession, PacketHandler {

	private final SessionAbortHandler mAbortHandler;
	private ControlsUrlListener mControlsUrlListener;
	private SecondScreenView mControlsView;
	private MessageToJsListener mMessageToJsListener;

	/**
	 * The host device filters incoming packets and supplies the hostname for controls URLs.
	 */
	private final Device mLocalDevice, mHostDevice;

	private final TouchSession mTouchSession;
	private final SensorSession mAccelSession;
	private final SensorSession mGyroSession;
	private final SensorSession mOrientationSession;

	private final DpadSender mDpadSender;
	private final SliderSender mSliderSender;

	/**
	 * Grows with each queued message until clearMessagesToJs empties it.
	 */
	private final ArrayList<MessageToJs> mMessagesToJs;

	private final MessageSender mRpcSender;
	private final MessageSender mSdkRpcSender;

	private final SdkMessageChannel mSdkMessageChannel;

	private final ByteChannel mByteChannel;
	private final ChannelSorter mChannelSorter;

	public GameSession(Device localDevice, Device hostDevice, PacketSender sender, SessionAbortHandler abortHandler, Context context) {

		SessionBuilder builder = new SessionBuilder(sender, context);

		mLocalDevice = localDevice;
		mHostDevice = hostDevice;
		mAbortHandler = abortHandler;

		mAccelSession = builder.buildAccelerationSession();
		mTouchSession = builder.buildTouchSession();
		mGyroSession = builder.buildGyroSession();
		mOrientationSession = builder.buildOrientationSession();

		mDpadSender = new DpadSender(sender);
		mSliderSender = new SliderSender(sender);

		mMessagesToJs = new ArrayList<MessageToJs>();

		mRpcSender = new MessageSender(sender);
		// The SDK sender is bound to the SDK_MESSAGE channel, separate from the plain RPC sender.
		mSdkRpcSender = new MessageSender(sender, ChannelType.SDK_MESSAGE);
		mSdkMessageChannel = new SdkMessageChannel();
		
		// RpcHandler only stores this reference in its constructor, so passing a partly built
		// session is harmless.
		RpcHandler rpcHandler = new RpcHandler(this, context);
		MessageChannel messageChannel = new MessageChannel(rpcHandler);

		mByteChannel = new ByteChannel();

		// Only MESSAGE, BYTES and SDK_MESSAGE channels are registered for incoming packets.
		mChannelSorter = new ChannelSorter();
		mChannelSorter.addChannel(ChannelType.MESSAGE, messageChannel);
		mChannelSorter.addChannel(ChannelType.BYTES, mByteChannel);
		mChannelSorter.addChannel(ChannelType.SDK_MESSAGE, mSdkMessageChannel);
	}

	public void start() {
		mRpcSender.sendInvoke("setCapabilities", getCapabilities());
	}

	public void end() {
		enableTouch(false);
		enableAccelerometer(false);
		enableGyro(false);
		enableOrientation(false);

		// Passing null resets and releases the current controls view.
		setControlsView(null);
	}

	/**
	 * One reliability setting covers accelerometer, gyro and orientation; touch has its own.
	 */
	public void setAccelerationReliability(Reliability reliability) {
		mAccelSession.setReliability(reliability);
		mGyroSession.setReliability(reliability);
		mOrientationSession.setReliability(reliability);
	}

	public void setTouchReliability(Reliability reliability) {
		mTouchSession.setReliability(reliability);
	}

	@Override
	public void enableTouch(boolean enable) {
		mTouchSession.setEnabled(enable);
	}

	@Override
	public void enableAccelerometer(boolean enable) {
		mAccelSession.setEnabled(enable);
	}

	void enableGyro(boolean enable) {
		mGyroSession.setEnabled(enable);
	}

	void enableOrientation(boolean enable) {
		mOrientationSession.setEnabled(enable);
	}

	void setTouchInterval(int ms) {
		mTouchSession.setInterval(ms);
	}

	void setAccelerometerInterval(int ms) {
		mAccelSession.setInterval(ms);
	}

	void setGyroInterval(int ms) {
		mGyroSession.setInterval(ms);
	}

	void setOrientationInterval(int ms) {
		mOrientationSession.setInterval(ms);
	}

	@Override
	public OnTransformedTouchListener getTouchListener() {
		return mTouchSession;
	}

	/**
	 * Bit 0 marks a gyro and bit 1 an orientation sensor: both give 3, only orientation gives 2.
	 * The accelerometer is not reported.
	 */
	private int getCapabilities() {
		int capabilities = 0;

		if (mGyroSession.hasSensor()) {
			capabilities |= 1;
		}

		if (mOrientationSession.hasSensor()) {
			capabilities |= 2;
		}

		return capabilities;
	}

	public DpadHandler getDpadHandler() {
		return mDpadSender;
	}

	public SliderHandler getSliderHandler() {
		return mSliderSender;
	}

	/**
	 * The listener receives the session rather than the message and reads the queue through
	 * getMessagesToJs.
	 */
	void addMessageToJs(MessageToJs message) {
		mMessagesToJs.add(message);

		if (mMessageToJsListener != null) {
			mMessageToJsListener.onMessageToJs(this);
		}
	}

	@Override
	public Iterable<MessageToJs> getMessagesToJs() {
		return mMessagesToJs;
	}

	@Override
	public void clearMessagesToJs() {
		mMessagesToJs.clear();
	}

	@Override
	public void processPacket(Packet packet) {
		// Packets from any other device are dropped without notice.
		if (packet.getDeviceId().equals(mHostDevice.getDeviceId())) {
			mChannelSorter.processPacket(packet);
		}
	}
	
	public void setByteChannelDelegate(ByteChannel.Delegate delegate) {
		mByteChannel.setDelegate(delegate);
	}

	@Override
	public void setMessageToJsListener(MessageToJsListener listener) {
		this.mMessageToJsListener = listener;
	}

	void loadControlsUrl(String url) {
		String host = mHostDevice.getAddress().getHostname();

		url = url.replace("127.0.0.1", host).replace("localhost", host);

		if (mControlsUrlListener != null) {
			mControlsUrlListener.onControlsUrl(url);
		}
	}

	@Override
	public void requestControlScheme(int screenWidth, int screenHeight) {
		// Height is sent before width, the reverse of the parameter order.
		mRpcSender.sendInvoke("RequestXML", screenHeight, screenWidth, mLocalDevice.getDeviceId());
	}

	@Override
	public void sendControlSchemeParsed() {
		mRpcSender.sendInvoke("onControlSchemeParsed", mLocalDevice.getDeviceId());
	}

	@Override
	public RpcSender getRpcSender() {
		return mRpcSender;
	}

	@Override
	public void setControlsUrlListener(ControlsUrlListener listener) {
		this.mControlsUrlListener = listener;
	}

	@Override
	public void setControlsView(SecondScreenView view) {
		SecondScreenView oldView = this.mControlsView;

		// Setting the same view again does nothing, so it is not reset.
		if (oldView == view) {
			return;
		}

		// The field is cleared before the old view is reset, and set to the new view only
		// afterwards.
		this.mControlsView = null;

		if (oldView != null) {
			oldView.reset();
		}

		this.mControlsView = view;
	}

	@Override
	public void onFailedToLoadControls() {
		mAbortHandler.abortWithMessage("Failed to load controls from url. Disconnecting...");
	}
	
	/**
	 * Goes out on the SDK_MESSAGE channel with args as the argument array.
	 */
	public void sendSdkRpc(String method, Object[] args) {
		mSdkRpcSender.sendInvoke(method, args);
	}
	
	/**
	 * Incoming SDK_MESSAGE packets are dispatched to this target.
	 */
	public void setSdkRpcHandler(RpcTarget target) {
		mSdkMessageChannel.setTarget(target);
	}
}
