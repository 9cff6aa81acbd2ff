/*
 * Forwards raw gyroscope rates and swaps x and y to match screen rotation 0 to 3, the same way the
 * acceleration sender does. It then sends one reused Gyro object through a CachedSender on the
 * gyro channel.
 */
package com.dradavex.secondscreen.client.session;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.dradavex.secondscreen.client.channel.CachedSender;
import com.dradavex.secondscreen.client.channel.ChannelType;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.Gyro;

class GyroSender implements SensorSender {
	private final CachedSender<Gyro> sender;
	private final int rotation;
	
	/**
	 * Reused and mutated on each event.
	 */
	private final Gyro gyro;
	
	public GyroSender(PacketSender sender, int rotation) {
		this.sender = new CachedSender<Gyro>(sender, ChannelType.GYRO);
		this.rotation = rotation;
		
		this.gyro = new Gyro();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		// Rotation 2 negates both x and y. z is never changed. An out-of-range rotation resends
		// the previous values.
		if (0 == rotation) {
			gyro.update(x, y, z);
			
		} else if (1 == rotation) {
			gyro.update(-y, x, z);
			
		} else if (2 == rotation) {
			gyro.update(-x, -y, z);
			
		} else if (3 == rotation) {
			gyro.update(y, -x, z);
		}

		sender.send(gyro);
	}
	
	@Override
	public void setReliability(Reliability reliability) {
		sender.setReliability(reliability);
	}
}
