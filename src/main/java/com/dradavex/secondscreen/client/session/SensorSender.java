/*
 * Sensor listener whose outgoing packets can be switched to another reliability mode.
 */
package com.dradavex.secondscreen.client.session;

import android.hardware.SensorEventListener;

import com.dradavex.secondscreen.client.io.Reliability;

interface SensorSender extends SensorEventListener {

	void setReliability(Reliability reliability);

}
