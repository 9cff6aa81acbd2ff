package com.belvator.security.suite.antitheft;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.belvator.security.suite.utils.Logger;

/**
 * Asks the location providers for one fresh fix, so that the last-known locations GPSUtils reads
 * are current. With forceGps only the GPS provider is asked.
 */
public class GPSService implements LocationListener {
    private final Logger logger = Logger.withTag("(MSS)" + GPSService.class.getSimpleName());

    private final Context context;
    private final boolean forceGps;
    private final LocationManager locationManager;

    public GPSService(Context context, boolean forceGps) {
        this.context = context;
        this.forceGps = forceGps;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationManager getLocationManagerInstance() {
        return locationManager;
    }

    /**
     * One single update per enabled provider. Nothing is asked without a location permission.
     */
    public void setLocationUpdates() {
        if (locationManager == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String[] providers = forceGps
                ? new String[]{LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.log("location update from " + location.getProvider());
    }

    // The three callbacks below are abstract before Android 11; a single update needs none of them.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
