/*
 * Checks OutsideTouchListener under Robolectric. The listener is given a dialog and the window's
 * inset as a Rect. It cancels the dialog on a touch outside the view with id android.R.id.content
 * and leaves the dialog open for a touch inside it. The test builds a FrameLayout holding such a
 * content view at a known place and feeds it ACTION_UP events in screen coordinates.
 */
package dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutsideTouchListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTouchOutsideTheInsetContentCancelsTheDialogAndOneInsideDoesNot() {
        Dialog dialog = new Dialog(context);
        // Without cancel-on-touch-outside, the outside event the listener produces would not close
        // the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Lays the dialog out: a touch up at (5,5) then falls within its window, so only the
        // listener's turn of it into ACTION_OUTSIDE can cancel the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // Content at (10,20)-(110,70) inside a window inset by (100,200): screen box (110,220)-(210,270).
        FrameLayout window = new FrameLayout(context);
        View content = new View(context);
        content.setId(android.R.id.content);
        window.addView(content);
        content.layout(10, 20, 110, 70);
        OutsideTouchListener listener = new OutsideTouchListener(dialog, new Rect(100, 200, 400, 600));

        // (150,240) falls inside the box (110,220)-(210,270), so onTouch returns false and the
        // dialog stays open.
        assertFalse(listener.onTouch(window, touchUp(150, 240)));
        assertTrue(dialog.isShowing());

        // (5,5) lies outside the box, so the listener reports the touch as handled and the dialog
        // is cancelled.
        assertTrue(listener.onTouch(window, touchUp(5, 5)));
        assertFalse(dialog.isShowing());
    }

    /**
     * Down time and event time are the same instant, and the final 0 is the meta state.
     */
    private static MotionEvent touchUp(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
    }
}
