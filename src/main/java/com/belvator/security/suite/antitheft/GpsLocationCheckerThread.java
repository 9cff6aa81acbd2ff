/*
 * Sends one location fix to the server through GeoLocationHandler on a background thread. A caller
 * gets a fresh instance, sets the location and then starts it. run checks the geoLocation setting
 * and the network connection again, and it needs a stored login and reg_password before it sends
 * anything.
 */
package com.belvator.security.suite.antitheft;

import android.location.Location;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.gateway.GeoLocationHandler;
import com.belvator.security.suite.utils.StaticUtils;

public class GpsLocationCheckerThread extends Thread implements Runnable {
    private static GpsLocationCheckerThread instance;

    private Location m_location;

    private GpsLocationCheckerThread() {

    }

    /**
     * Replaces the static instance with a new object on every call, so each started thread is a
     * separate object that is started once.
     */
    public static GpsLocationCheckerThread getInstance() {
        instance = new GpsLocationCheckerThread();

        return instance;
    }

    void setGPSLocation(Location location) {
        m_location = location;
    }

    @Override
    public void run() {
        if (!getGeoLocation()) {
            return;
        }

        if (!StaticUtils.isPhoneConnected(BelvatorApp.getAppContext())) {
            return;
        }

        try {
            String imeiCode = StaticUtils.getDeviceID(BelvatorApp.getAppContext());
            String login = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "login");
            String regPassword = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "reg_password");

            // Without stored credentials nothing is sent, though an empty string still passes this
            // check.
            if (login == null || regPassword == null) {
                return;
            }

            // If no location was set, the fix is sent with the coordinates "0" and "0".
            String latitude = "0";
            String longitude = "0";
            if (m_location != null) {
                latitude = String.valueOf(m_location.getLatitude());
                longitude = String.valueOf(m_location.getLongitude());
            }

            GeoLocationHandler.getInstance().perform(login, regPassword, imeiCode, latitude, longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region geolocation

    private boolean getGeoLocation() {
        String setting = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "geoLocation");
        // A null setting is written back as "1", so an unset flag turns sharing on here and keeps
        // it on afterwards.
        if (setting == null) {
            ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(), "geoLocation", "1");
            setting = "1";
        }

        return setting.equals("1");
    }

    //endregion
}
