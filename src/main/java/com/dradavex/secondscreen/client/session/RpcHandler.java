/*
 * Target for RPCs arriving on the session's message channel. Each method forwards to GameSession,
 * converting intervals given in seconds to whole milliseconds and reliability codes through
 * Reliability.fromInt.
 */
package com.dradavex.secondscreen.client.session;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.dradavex.secondscreen.client.RpcMethod;
import com.dradavex.secondscreen.client.RpcTarget;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.TaggedArray;

class RpcHandler implements RpcTarget {
	private static final String TAG = "RPCHandler";

	private final GameSession mSession;
	private final Context mContext;

	public RpcHandler(GameSession session, Context context) {
		mSession = session;
		mContext = context;
	}

	/**
	 * Vibrates for 1000 ms.
	 */
	@RpcMethod
	public void vibrate() {
		((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
	}

	@RpcMethod
	public void enableAccelerometer(boolean enable) {
		Log.d(TAG, "enableAccelerometer: " + enable);

		mSession.enableAccelerometer(enable);
	}

	@RpcMethod
	public void enableAccelerometer(boolean enable, float interval) {
		Log.d(TAG, "enableAccelerometer: " + enable + " interval: " + interval);

		// The cast truncates: 0.05 s gives 50 ms and 0.0005 s gives 0. The interval is set before
		// the enable state.
		mSession.setAccelerometerInterval((int) (interval * 1000));
		mSession.enableAccelerometer(enable);
	}

	@RpcMethod
	public void setAccelerometerInterval(float interval) {
		Log.d(TAG, "setTouchInterval: " + interval);

		mSession.setAccelerometerInterval((int) (interval * 1000));
	}

	@RpcMethod
	public void setReliabilityForTouch(int touchReliability, int accelReliability) {
		Log.d(TAG, "setReliabilityForTouch - touch: " + touchReliability + " accel: " + accelReliability);

		mSession.setAccelerationReliability(Reliability.fromInt(accelReliability));
		mSession.setTouchReliability(Reliability.fromInt(touchReliability));
	}

	@RpcMethod
	public void enableTouch(boolean enable) {
		Log.d(TAG, "enableTouch: " + enable);

		mSession.enableTouch(enable);
	}

	@RpcMethod
	public void setTouchInterval(float interval) {
		Log.d(TAG, "setTouchInterval: " + interval);

		mSession.setTouchInterval((int) (interval * 1000));
	}

	@RpcMethod
	public void enableGyro(boolean enable) {
		Log.d(TAG, "enableGyro: " + enable);

		mSession.enableGyro(enable);
	}

	@RpcMethod
	public void setGyroInterval(float interval) {
		Log.d(TAG, "setGyroInterval: " + interval);

		mSession.setGyroInterval((int) (interval * 1000));
	}

	@RpcMethod
	public void enableOrientation(boolean enable) {
		Log.d(TAG, "enableOrientation: " + enable);

		mSession.enableOrientation(enable);
	}

	@RpcMethod
	public void setOrientationInterval(float interval) {
		Log.d(TAG, "setOrientationInterval: " + interval);

		mSession.setOrientationInterval((int) (interval * 1000));
	}

	@RpcMethod
	public void loadControlsUrl(String url) {
		mSession.loadControlsUrl(url);
	}

	@RpcMethod
	public void messageToJs(String type, TaggedArray params) {
		// The tagged array's values become the message parameters as they are.
		mSession.addMessageToJs(new MessageToJs(type, params.values));
	}
}
