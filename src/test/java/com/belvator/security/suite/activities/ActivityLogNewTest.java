/*
 * Checks the activity-log screen against the log the app itself writes. Three entries are saved
 * through ActivityLogUtils and read back through ActivityLogController, and the list view's rows
 * are compared with them in order. Deleting the middle row is then checked against the list count,
 * the ids the controller still returns and the confirmation toast.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.entities.ActivityLogItem;
import com.belvator.security.suite.entities.VirusItem;
import com.engine.droid.scanner.utils.ActivityLogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogNewTest {

    @Test
    public void theLogListsWhatTheAppLoggedAndARowCanBeDeleted() throws Exception {
        // The returned context is used below to build the expected, localized descriptions.
        Context context = Fixtures.signInWithPermissions();
        // A scanner result with 12 and 1; the expected description below formats the same two
        // numbers into activity_log_scanner_result.
        ActivityLogUtils.saveScannerResultLog(12, 1);
        VirusItem threat = new VirusItem();
        threat.set_virus_name("eicar.com");
        ActivityLogUtils.saveActionOnItemLog(threat, R.string.log_deleted_file);
        ActivityLogUtils.saveSwitchOptionLog(R.string.actlog_scansch, true);
        // Read back after all three saves, so the expected order is whatever order the controller
        // returns, not the order of the saves.
        List<ActivityLogItem> logged = ActivityLogController.getInstance().getAllActivityLogs();

        ActivityLogNew activity = Robolectric.buildActivity(ActivityLogNew.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_activity_log);

        // every entry, in the controller's order: the scan, the action on a threat, the switch
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so its text comes
            // from position i alone.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(logged.get(i).get_activityLogTitle(), text(row, R.id.txv_activityLogName));
            shown.add(text(row, R.id.txv_activityLogDescription));
        }
        assertEquals(3, shown.size());
        // Rows must match the controller's descriptions position by position; containsAll below
        // then checks their wording whatever the order.
        assertEquals(descriptions(logged), shown);
        // The threat's name is joined to the action string with a space, and the switch entry ends
        // in opt_on because the switch was saved as true.
        assertTrue(shown.containsAll(Arrays.asList(context.getString(R.string.activity_log_scanner_result, 12, 1),
                "eicar.com " + context.getString(R.string.log_deleted_file),
                context.getString(R.string.actlog_scansch) + " " + context.getString(R.string.opt_on))));

        // Position 1 is the middle entry, so the survivors must be entries 0 and 2 in that order;
        // deleting removes only that row and keeps the others' order.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.imgView_deleteActivityLogItem).performClick();
        assertEquals(2, list.getCount());
        List<ActivityLogItem> left = ActivityLogController.getInstance().getAllActivityLogs();
        assertEquals(Arrays.asList(logged.get(0).get_id(), logged.get(2).get_id()),
                Arrays.asList(left.get(0).get_id(), left.get(1).get_id()));
        assertEquals(context.getString(R.string.activity_log_item_deleted), ShadowToast.getTextOfLatestToast());
    }

    private static List<String> descriptions(List<ActivityLogItem> log) {
        List<String> descriptions = new ArrayList<>();
        for (ActivityLogItem item : log) {
            descriptions.add(item.get_description());
        }
        return descriptions;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
