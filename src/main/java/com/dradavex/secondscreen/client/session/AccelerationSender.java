/*
 * Turns accelerometer readings into units of gravity with the sign flipped and swaps the x and y
 * axes to match screen rotation 0 to 3. It then sends one reused Acceleration object through a
 * CachedSender on the acceleration channel.
 */
package com.dradavex.secondscreen.client.session;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.dradavex.secondscreen.client.channel.CachedSender;
import com.dradavex.secondscreen.client.channel.ChannelType;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.Acceleration;

class AccelerationSender implements SensorSender {
	private final CachedSender<Acceleration> sender;
	private final int rotation;

	/**
	 * A single instance is mutated and resent on every event.
	 */
	private final Acceleration accel;

	public AccelerationSender(PacketSender sender, int rotation) {
		this.sender = new CachedSender<Acceleration>(sender, ChannelType.ACCELERATION);
		this.rotation = rotation;

		this.accel = new Acceleration();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Dividing by negative gravity turns a reading of 9.81 into about -1.0.
		float x = event.values[0] / -SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / -SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / -SensorManager.GRAVITY_EARTH;

		// Rotation 1 maps (x, y) to (-y, x). Rotation 3 is its inverse. A rotation outside 0 to 3
		// leaves the previous values in place, and they are still sent.
		if (0 == rotation) {
			accel.update(x, y, z);
			
		} else if (1 == rotation) {
			accel.update(-y, x, z);
			
		} else if (2 == rotation) {
			accel.update(-x, -y, z);
			
		} else if (3 == rotation) {
			accel.update(y, -x, z);
		}

		sender.send(accel);
	}
	
	@Override
	public void setReliability(Reliability reliability) {
		sender.setReliability(reliability);
	}
}
