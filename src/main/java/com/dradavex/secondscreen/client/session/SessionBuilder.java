/*
 * Builds touch and sensor sessions that share one PacketSender and one SensorManager. The
 * constructor reads the display rotation once and reduces it to ROTATION_0 or ROTATION_270, and
 * all three sensor senders receive that same value. Each build call creates a new sender and a new
 * session. When the sensor is missing, the session gets a null sensor and hasSensor returns false.
 */
package com.dradavex.secondscreen.client.session;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.dradavex.secondscreen.client.io.PacketSender;

import java.util.List;

class SessionBuilder {

    private final PacketSender mSender;
    private final SensorManager mSensorManager;
    private final int mRotation;

    SessionBuilder(PacketSender sender, Context context) {
        mRotation = rotationFromPortrait(context);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSender = sender;
    }

    /**
     * A landscape configuration at rotation 0 or 180, or a portrait one at 90 or 270, means the
     * display's natural orientation is not portrait. That case yields ROTATION_270, and every
     * other case yields ROTATION_0.
     */
    private static int rotationFromPortrait(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        int config = context.getResources().getConfiguration().orientation;
        if ((config == Configuration.ORIENTATION_LANDSCAPE &&
                (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
                (config == Configuration.ORIENTATION_PORTRAIT &&
                        (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
            // This is not a portrait device
            return Surface.ROTATION_270;
        } else {
            // This is a portrait device
            return Surface.ROTATION_0;
        }
    }

    TouchSession buildTouchSession() {
        TouchSender sender = new TouchSender(mSender);

        return new TouchSession(sender);
    }

    SensorSession buildAccelerationSession() {
        AccelerationSender sender = new AccelerationSender(mSender, mRotation);

        return new SensorSession(sender, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), mSensorManager);
    }

    SensorSession buildGyroSession() {
        GyroSender sender = new GyroSender(mSender, mRotation);

        return new SensorSession(sender, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), mSensorManager);
    }

    SensorSession buildOrientationSession() {
        OrientationSender sender = new OrientationSender(mSender, mRotation);

        return new SensorSession(sender, findRotationVectorSensor(), mSensorManager);
    }

    /**
     * Returns null when there is no gyroscope, or when no rotation vector sensor has a vendor
     * string containing the fixed name and a version of at least 3. The first match in list order
     * wins. A null result leaves the orientation session without a sensor.
     */
    private Sensor findRotationVectorSensor() {
        // If there's no gyroscope, don't even bother.
        if( mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null ) return null;

        // Only accept a Google rotation vector of version 3 or later
        List<Sensor> vectors = mSensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
        for( Sensor sensor : vectors ) {
            if( sensor.getVendor().contains("Google Inc.") && sensor.getVersion() >= 3 ) {
                return sensor;
            }
        }

        return null;
    }
}
