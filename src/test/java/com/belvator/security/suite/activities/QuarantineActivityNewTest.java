/*
 * Robolectric tests for the quarantine screen. Each test signs in with permissions and puts EICAR
 * test files into the private "quarantine" directory with a QuarantineItem each, then opens
 * QuarantineActivityNew and waits for the list. tap presses a row button and returns the question
 * dialog. After confirming, the test checks the original file, the quarantine copy, the
 * controller's items and the activity log entry found by logged. The second test covers a restore
 * whose target folder is gone and a copy of a file onto its own path.
 */
package com.belvator.security.suite.activities;

import static com.belvator.security.suite.Await.until;
import static com.belvator.security.suite.ScanFixture.EICAR;
import static com.belvator.security.suite.ScanFixture.onStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.controller.QuarantineController;
import com.belvator.security.suite.entities.ActivityLogItem;
import com.belvator.security.suite.entities.QuarantineItem;
import com.belvator.security.suite.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuarantineActivityNewTest {

    @Test
    public void restoreMovesAFileBackAndDeleteRemovesItEachAfterAsking() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        // With dates 1000 and 2000, the question for row 0 names first, so the item with the
        // earlier date is expected at the top.
        File first = quarantine(context, onStorage("Download/first.com", EICAR), 1000);
        File second = quarantine(context, onStorage("second.com", EICAR), 2000);
        QuarantineActivityNew activity = Robolectric.buildActivity(QuarantineActivityNew.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_quarantine);
        // The adapter is null until loading ends, so both conditions are checked.
        until(() -> list.getAdapter() != null && list.getCount() == 2);

        Dialog question = tap(list, 0, R.id.imgbtn_restoreFile);
        assertEquals(context.getString(R.string.restore_item, first.getPath()), text(question));
        // btn_uninstall_item is the confirm button in both the restore and the remove questions.
        question.findViewById(R.id.btn_uninstall_item).performClick();
        until(() -> list.getCount() == 1);
        assertTrue(first.exists());
        assertFalse(new File(context.getDir("quarantine", Context.MODE_PRIVATE), "first.com").exists());
        assertTrue(logged(context, "first.com " + context.getString(R.string.log_quarantine_restored_app)));

        question = tap(list, 0, R.id.imgbtn_removeFile);
        assertEquals(context.getString(R.string.remove_item, second.getPath()), text(question));
        question.findViewById(R.id.btn_uninstall_item).performClick();
        // Removing the last item shows the empty-list text.
        until(() -> activity.findViewById(R.id.txv_noItems).getVisibility() == View.VISIBLE);
        // Remove deletes the file at its original path as well as the quarantine copy.
        assertFalse(second.exists());
        assertFalse(new File(context.getDir("quarantine", Context.MODE_PRIVATE), "second.com").exists());
        assertEquals(0, QuarantineController.getInstance().getAllQuarantineItems().size());
        assertTrue(logged(context, "second.com " + context.getString(R.string.log_uninstalled_app)));
    }

    @Test
    public void aRestoreThatCannotCopyKeepsTheItemAndAMoveOntoItselfKeepsTheFile() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        File file = quarantine(context, onStorage("Gone/third.com", EICAR), 1000);
        File quarantined = new File(context.getDir("quarantine", Context.MODE_PRIVATE), "third.com");
        // File.delete fails on a non-empty directory, so this also requires that quarantine() left
        // Gone empty; with the folder gone, the restore has nowhere to write.
        assertTrue(file.getParentFile().delete());
        QuarantineActivityNew activity = Robolectric.buildActivity(QuarantineActivityNew.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_quarantine);
        until(() -> list.getAdapter() != null && list.getCount() == 1);

        tap(list, 0, R.id.imgbtn_restoreFile).findViewById(R.id.btn_uninstall_item).performClick();
        // The row count does not change here, so the test waits on the progress dialog closing
        // instead.
        until(() -> !activity.progressDialog.isShowing());
        // A failed restore keeps both the item and its quarantined copy.
        assertEquals(1, QuarantineController.getInstance().getAllQuarantineItems().size());
        assertTrue(quarantined.exists());

        // Copying a file onto an equal path must report success and leave the file in place.
        assertTrue(StaticUtils.copyFile(quarantined, new File(quarantined.getPath())));
        assertTrue(quarantined.exists());
    }

    /** Moves a threat file into quarantine as the scan results screen does. */
    private static File quarantine(Context context, File file, long date) {
        // Copies the file under its bare name into the quarantine directory, as the restore and
        // remove checks expect.
        StaticUtils.copyFile(file, new File(context.getDir("quarantine", Context.MODE_PRIVATE), file.getName()));
        QuarantineItem item = new QuarantineItem();
        item.set_fileName(file.getPath());
        item.set_originalFilePath(file.getPath());
        // The bare file name stored here starts the log descriptions checked later, for example
        // "first.com" followed by the restored text.
        item.set_packageName(file.getName());
        item.set_description(context.getString(R.string.threat_moved_quarantine));
        item.set_date(date);
        QuarantineController.getInstance().addQuarantineItem(item);
        return file;
    }

    /** Taps a row's button and returns the question it raises. */
    private static Dialog tap(ListView list, int row, int button) {
        // A null convertView builds a fresh row bound to the item at that position, so its button
        // acts on that item even though the view is not a list child.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog question) {
        return ((TextView) question.findViewById(R.id.text_view_remove_item_question)).getText().toString();
    }

    /**
     * Matches only entries whose title is the quarantine title and whose description is equal in
     * full.
     */
    private static boolean logged(Context context, String description) {
        List<ActivityLogItem> log = ActivityLogController.getInstance().getAllActivityLogs();
        for (ActivityLogItem item : log) {
            if (item.get_activityLogTitle().equals(context.getString(R.string.actlog_quarantine))
                    && item.get_description().equals(description)) {
                return true;
            }
        }
        return false;
    }
}
