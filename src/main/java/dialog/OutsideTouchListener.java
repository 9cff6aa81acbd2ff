/*
 * Forwards touches that land outside a dialog's content, offset by a boundary rectangle, to
 * Dialog.onTouchEvent as a copied event. Touches inside the content are returned unconsumed so the
 * view handles them normally.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect boundary) {
        this.dialog = dialog;
        this.left = boundary.left;
        this.top = boundary.top;
        // The window touch slop is cached so that, on older platforms, forwarded events can be
        // placed just beyond it.
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        View content = view.findViewById(android.R.id.content);


        // Content bounds are shifted by the boundary's left and top. For example, boundary left
        // 20, content left 10 and width 300 give x from 30 to 330.
        int startX = left + content.getLeft();
        int endX = startX + content.getWidth();
        int startY = top + content.getTop();
        int endY = startY + content.getHeight();

        RectF rect = new RectF(startX, startY, endX, endY);
        if (rect.contains(motionEvent.getX(), motionEvent.getY())) {

            return false;
        } else {

            MotionEvent event = MotionEvent.obtain(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                event.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            // Below Android P the copy becomes a DOWN event placed more than the touch slop
            // outside the window. For example, a slop of 16 gives -17,-17. This replaces any
            // OUTSIDE action set just above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                event.setAction(MotionEvent.ACTION_DOWN);
                event.setLocation(-touchSlop - 1, -touchSlop - 1);
            }

            view.performClick();
            return dialog.onTouchEvent(event);
        }
    }
}
