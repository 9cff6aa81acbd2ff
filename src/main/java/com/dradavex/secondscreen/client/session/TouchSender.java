/*
 * Turns MotionEvents into a TouchSet and sends that set over the touch channel. onTransformedTouch
 * maps pointer positions through the given matrix and updates touches by pointer id: a down adds a
 * touch, an up marks it ended, a cancel cancels all, and any other action moves every known
 * pointer. sendData then sends the set, drops completed touches and marks the rest stationary, so
 * updates must come before the send that reports them. The set and a scratch point array are
 * reused across calls without locking.
 */
package com.dradavex.secondscreen.client.session;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import com.dradavex.secondscreen.client.channel.CachedSender;
import com.dradavex.secondscreen.client.channel.ChannelType;
import com.dradavex.secondscreen.client.io.PacketSender;
import com.dradavex.secondscreen.client.io.Reliability;
import com.dradavex.secondscreen.client.model.Touch;
import com.dradavex.secondscreen.client.model.TouchPhase;
import com.dradavex.secondscreen.client.model.TouchSet;

class TouchSender implements OnTransformedTouchListener {

    private final CachedSender<TouchSet> sender;
    private final TouchSet touchSet;
    /**
     * Reused for every mapping. transformPoint returns this same array, so each result must be
     * read before the next call.
     */
    private final float[] tempPoint = new float[2];

    public TouchSender(PacketSender sender) {
        this.sender = new CachedSender<>(sender, ChannelType.TOUCH);
        touchSet = new TouchSet();
    }

    private float[] transformPoint(Matrix matrix, MotionEvent event, int index) {
        tempPoint[0] = event.getX(index);
        tempPoint[1] = event.getY(index);
        matrix.mapPoints(tempPoint);
        return tempPoint;
    }

    @Override
    public void onTransformedTouch(MotionEvent event, Matrix matrix, Point bounds) {
        final int count = event.getPointerCount();

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The pointer index is packed into the action bits and is used only for the down and up
        // cases. The default branch walks every pointer instead.
        final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        switch( action ) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // An up for a pointer with no stored touch is ignored, for example one that went
                // down before reset.
                Touch touch = touchSet.getTouch(event.getPointerId(index));
                if (touch != null)
                    touch.setPhase(TouchPhase.ENDED);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                float[] point = transformPoint(matrix, event, index);
                final int identifier = event.getPointerId(index);
                touch = new Touch(identifier, point[0], point[1], bounds.x, bounds.y);
                touchSet.setTouch(touch, identifier);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchSet.cancelAllTouches();
                break;
            default:
                // Moves and any other actions update every active pointer, since one event carries
                // positions for all of them.
                for (int i = 0; i < count; i++) {
                    point = transformPoint(matrix, event, i);
                    touch = touchSet.getTouch(event.getPointerId(i));
                    if (touch != null)
                        touch.moveTo(point[0], point[1]);
                }
                break;
        }
    }

    public void sendData() {
        // Nothing is sent while the set reports no touches, so idle periods produce no packets.
        if( touchSet.hasTouches() ) {
            sender.send(touchSet);
            touchSet.clearCompletedTouches();
            touchSet.markStationaryTouches();
        }
    }

    public void reset() {
        touchSet.clear();
    }

    public void setReliability(Reliability reliability) {
        sender.setReliability(reliability);
    }

    public Reliability getReliability() {
        return sender.getReliability();
    }

}
