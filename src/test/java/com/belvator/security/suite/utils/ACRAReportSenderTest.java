/*
 * Checks that an exception handed to ACRA's error reporter while signed in is posted to the crash
 * report endpoint with the account's email.
 */
package com.belvator.security.suite.utils;

import static org.junit.Assert.assertEquals;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACRAReportSenderTest {

    @Test
    public void aCrashTheReporterCatchesIsSentToTheCrashReportEndpoint() throws Exception {
        Fixtures.signIn();
        // handleSilentException reports without crashing the test; its message is the text
        // Await.form waits for.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("the scan list broke"));

        JSONObject report = Await.form("/customer/send_crash_report", "the scan list broke");
        assertEquals("owner@example.com", report.getString("email"));
    }
}
