/*
 * Throttles a sensor's event stream and forwards events to a SensorSender. setEnabled registers
 * this listener with a handler on a new HandlerThread, so callbacks run off the caller's thread;
 * disabling unregisters the listener and quits that thread. onSensorChanged passes an event on
 * only when at least mInterval ms have passed since the last slot, and it keeps the slots on a
 * fixed grid that starts at the enable time. The interval is volatile, so setInterval can change
 * it from another thread while events arrive.
 */
package com.dradavex.secondscreen.client.session;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.dradavex.secondscreen.client.io.Reliability;

class SensorSession implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private final SensorSender mSender;

    /**
     * Minimum gap in milliseconds between forwarded events. setInterval floors it at 10 ms.
     */
    private volatile long mInterval = 100;

    private boolean mEnabled = false;

    private HandlerThread mThread;
    private long mLastUpdate;

    SensorSession(SensorSender sender, Sensor sensor, SensorManager sensorManager) {
        mSender = sender;
        mSensorManager = sensorManager;
        mSensor = sensor;
    }

    void setReliability(Reliability reliability) {
        mSender.setReliability(reliability);
    }

    boolean hasSensor() {
        return mSensor != null;
    }

    void setEnabled(boolean enabled) {
        // Without a sensor the session stays disabled, so a later disable never reaches the null
        // thread.
        if (mSensor == null) return;

        if( mEnabled != enabled ) {
            mEnabled = enabled;
            if( enabled ) {
                mThread = new HandlerThread(mSensor.getName() + "Session");
                mThread.start();

                Handler handler = new Handler(mThread.getLooper());

                // Starts the throttle grid at the enable time, so the first event is forwarded
                // only after one interval.
                mLastUpdate = SystemClock.uptimeMillis();
                mSensorManager.registerListener(this, mSensor,
                        SensorManager.SENSOR_DELAY_GAME, handler);
            } else {
                mSensorManager.unregisterListener(this);
                mThread.quit();
                mThread = null;
            }
        }
    }

    void setInterval(int rate) {
        if( rate != mInterval ) {
            // No less than 10 ms
            mInterval = Math.max(10, rate);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        mSender.onAccuracyChanged(sensor, accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = SystemClock.uptimeMillis();
        long scheduled = mLastUpdate + mInterval;
        if (now >= scheduled) {
            if (scheduled > 0L)
                mLastUpdate = scheduled + (now - scheduled) / mInterval * mInterval;
            else
                mLastUpdate = now;

            mSender.onSensorChanged(event);
        }
    }

}
