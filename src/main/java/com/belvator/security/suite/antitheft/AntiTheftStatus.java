package com.belvator.security.suite.antitheft;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import com.belvator.security.suite.utils.StaticUtils;

import java.util.List;

/**
 * The anti-theft geolocation option (the "geoLocation" setting that GPSUtils reads) and the
 * device's latest known position.
 */
public class AntiTheftStatus {

    public static void setEnabled(Context context, boolean enabled) {
        StaticUtils.setGeoLocation(context, enabled);
    }

    public static boolean isEnabled(Context context) {
        return StaticUtils.getGeoLocation(context);
    }

    /**
     * The newest last-known fix of the enabled providers as (latitude, longitude), or null when
     * there is none or location may not be read.
     */
    public static Pair<String, String> getLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                bestLocation = location;
            }
        }
        if (bestLocation == null) {
            return null;
        }
        return new Pair<>(String.valueOf(bestLocation.getLatitude()), String.valueOf(bestLocation.getLongitude()));
    }
}
