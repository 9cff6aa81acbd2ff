/*
 * Picks the best last known location across all location providers and hands it to a fresh
 * GpsLocationCheckerThread, which sends it from its own thread. Both sendCurrentLocation overloads
 * follow the same path. Each reads the "geoLocation" setting, builds a GPSService and asks it for
 * location updates, scans every provider of its LocationManager, then starts the checker with the
 * winning fix. The setting is stored as the string "1" or "0", and any other value, including a
 * missing one, counts as off. Both overloads are static synchronized, so they share the class lock
 * and never scan at the same time, but the network send runs on the checker thread outside that
 * lock.
 */
package com.belvator.security.suite.antitheft;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

import java.util.List;

public class GPSUtils {
    /**
     * Stores the flag as "1" for true and "0" for false, the two values getGeoLocation tells
     * apart.
     */
    private static void setGeoLocation(Context context, boolean isEnabled) {
        String setting = isEnabled ? "1" : "0";
        ApplicationSettings.getInstance().put(context, "geoLocation", setting);
    }

    private static boolean getGeoLocation(Context context) {
        String setting = ApplicationSettings.getInstance().get(context, "geoLocation");

        // A missing or empty value counts as off, unlike GpsLocationCheckerThread, which treats a
        // null value as on.
        return !TextUtils.isEmpty(setting) && setting.equals("1");
    }

    public static synchronized void sendCurrentLocation(final Context context, boolean isForced, boolean forceGPS) {
        boolean isCurrentLocationEnabled = GPSUtils.getGeoLocation(context);
        if (!isCurrentLocationEnabled) {
            return;
        }

        // The service is built with forceGPS and asked for updates before the scan, and the
        // providers read below come from its LocationManager.
        GPSService gpsService = new GPSService(context, forceGPS);
        gpsService.setLocationUpdates();
        LocationManager locationManager = gpsService.getLocationManagerInstance();

        List<String> providers;
        try {
            Location bestLocation = null;
            // The scan starts from the worst possible accuracy and the earliest possible time, so
            // the first usable fix passes one of the two tests.
            float accuracy = Float.MAX_VALUE;
            long time = Long.MIN_VALUE;
            providers = locationManager.getAllProviders();
            if (providers == null) {
                return;
            }
            //iterates over all location providers and keeps the most accurate last known location that has a time, else the newest
            for (String provider : providers) {
                Location l = null;

                // Without fine or coarse location permission the method returns and sends nothing,
                // since getLastKnownLocation would otherwise throw a SecurityException.
                if (ActivityCompat.checkSelfPermission(BelvatorApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(BelvatorApp.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("GPSUtils", "no permissions for GPS location");
                    return;
                }

                l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }

                float thisAccuracy = l.getAccuracy();
                long thisTime = l.getTime();

                // Example: a gps fix with accuracy 20 at time 1000 is taken first. A network fix
                // with accuracy 50 at time 2000 then loses, because 50 is not below 20 and
                // accuracy is no longer Float.MAX_VALUE. A fix with time 0 can win only through
                // the else branch, and only while accuracy is still Float.MAX_VALUE.
                if (thisTime > 0 && thisAccuracy < accuracy) {
                    bestLocation = l;
                    accuracy = thisAccuracy;
                    time = thisTime;
                } else if (accuracy == Float.MAX_VALUE && thisTime > time) {
                    bestLocation = l;
                    time = thisTime;
                }
            }

            if (bestLocation != null) {
                try {
                    // getInstance builds a new thread on each call, so start is never called twice
                    // on the same Thread object.
                    GpsLocationCheckerThread checker = GpsLocationCheckerThread.getInstance();
                    checker.setGPSLocation(bestLocation);
                    checker.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same selection as the three-argument overload, except that the permission check
     * uses the given context instead of the application context.
     */
    static synchronized void sendCurrentLocation(final Context context, boolean isTimerConnectionCheck, boolean forceGPS, boolean isRemoteLocationCheck) {
        boolean useCurrentLocation = GPSUtils.getGeoLocation(context);
        if (!useCurrentLocation) {
            return;
        }

        GPSService gpsService = new GPSService(context, forceGPS);
        gpsService.setLocationUpdates();
        LocationManager locationManager = gpsService.getLocationManagerInstance();

        List<String> providers;
        try {
            Location bestLocation = null;
            float accuracy = Float.MAX_VALUE;
            long time = Long.MIN_VALUE;
            providers = locationManager.getAllProviders();
            if (providers == null) {
                return;
            }
            for (String provider : providers) {
                Location l = null;

                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }

                float thisAccuracy = l.getAccuracy();
                long thisTime = l.getTime();

                if (thisTime > 0 && thisAccuracy < accuracy) {
                    bestLocation = l;
                    accuracy = thisAccuracy;
                    time = thisTime;
                } else if (accuracy == Float.MAX_VALUE && thisTime > time) {
                    bestLocation = l;
                    time = thisTime;
                }
            }

            if (bestLocation != null) {
                try {
                    GpsLocationCheckerThread checker = GpsLocationCheckerThread.getInstance();
                    checker.setGPSLocation(bestLocation);
                    checker.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
