/*
 * Sends rotation readings as a quaternion (x, y, z, w), working out w when the event carries only
 * three values. It swaps x and y to match screen rotation 0 to 3 and sends one reused Orientation
 * object through a CachedSender on the orientation channel.
 */
package com.dradavex.secondscreen.client.session;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.FloatMath;

import com.dradavex.secondscreen.client.channel.CachedSender;
import com.dradavex.secondscreen.client.channel.ChannelType;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.Orientation;

class OrientationSender implements SensorSender {
	private final CachedSender<Orientation> sender;
	private final int rotation;
	
	private final Orientation orientation;
	
	public OrientationSender(PacketSender sender, int rotation) {
		this.sender = new CachedSender<Orientation>(sender, ChannelType.ORIENTATION);
		this.rotation = rotation;
		
		this.orientation = new Orientation();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float w;
		
        // Four values mean the scalar part is supplied directly.
        if (event.values.length == 4) {
            w = event.values[3];
        }
        else {
            // derive the scalar part of the unit quaternion
            w = 1.0f - x*x - y*y - z*z;
            // Rounding can push the sum past 1. Clamping to 0 keeps the square root from giving
            // NaN.
            w = w > 0 ? FloatMath.sqrt(w) : 0;
        }
        
		// Only x and y are remapped; z and w pass through unchanged.
		if (0 == rotation) {
			orientation.update(x, y, z, w);
			
		} else if (1 == rotation) {
			orientation.update(-y, x, z, w);
			
		} else if (2 == rotation) {
			orientation.update(-x, -y, z, w);
			
		} else if (3 == rotation) {
			orientation.update(y, -x, z, w);
		}

		sender.send(orientation);
	}
	
	@Override
	public void setReliability(Reliability reliability) {
		sender.setReliability(reliability);
	}
}
