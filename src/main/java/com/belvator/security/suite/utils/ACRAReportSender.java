/*
 * Bridges ACRA to the app's gateway: the report is turned into JSON text and sent with the Android
 * release string, and any failure comes back to ACRA as a ReportSenderException, so the report
 * counts as not sent.
 */
package com.belvator.security.suite.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.belvator.security.suite.gateway.Gateway;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Sends each crash report the reporter collects to the server's crash report endpoint.
 */
public class ACRAReportSender implements ReportSender {
    private final Application application;

    public ACRAReportSender(Application application) {
        this.application = application;
    }

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        try {
            Gateway.sendCrashReports(application, report.toJSON().toString(), Build.VERSION.RELEASE);
        } catch (Exception e) {
            // Catching Exception wraps runtime failures from the JSON conversion or the gateway
            // call as well as checked ones.
            throw new ReportSenderException("crash report not sent", e);
        }
    }
}
