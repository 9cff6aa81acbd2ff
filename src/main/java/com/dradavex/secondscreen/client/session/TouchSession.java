/*
 * Paces touch updates so the TouchSender is flushed at a bounded rate. Touch events arrive on the
 * caller's thread, are copied, posted to a private HandlerThread and applied there. A send runs at
 * once if half an interval has passed since the last send; otherwise it is scheduled for that
 * moment. Under unreliable delivery each send schedules a repeat one interval later, up to
 * MAX_REPEATS, so the latest state is resent even without new input. setEnabled(true) creates the
 * thread and handler that onTransformedTouch posts to.
 */
package com.dradavex.secondscreen.client.session;

import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dradavex.secondscreen.client.io.Reliability;

class TouchSession implements Handler.Callback, OnTransformedTouchListener {

    private static final int UPDATE_TOUCH = 1;
    private static final int SEND_TOUCHES = 2;
    /** Make sure there's a full 3 tries to send unreliably after last update */
    private static final int MAX_REPEATS = 3;

    private final TouchSender mSender;

    /**
     * Milliseconds between unreliable repeats. Half of it is the minimum gap between the last send
     * and the next one.
     */
    private volatile long mInterval = 100;
    private boolean mEnabled = false;

    private HandlerThread mThread;
    private Handler mHandler;
    private long mLastUpdate;

    private volatile Matrix mLastMatrix;
    private volatile Point mLastBounds;

    TouchSession(TouchSender sender) {
        mSender = sender;
    }

    void setEnabled(boolean enabled) {
        if( mEnabled != enabled ) {
            mEnabled = enabled;
            if( enabled ) {
                // Clears leftover touches so a re-enabled session does not report stale pointers.
                mSender.reset();

                mThread = new HandlerThread("TouchSession");
                mThread.start();

                mHandler = new Handler(mThread.getLooper(), this);

                mLastUpdate = SystemClock.uptimeMillis();
            } else {
                mHandler.removeMessages(SEND_TOUCHES);
                mHandler.removeMessages(UPDATE_TOUCH);

                mThread.quit();
                mThread = null;
            }
        }
    }

    void setInterval(int rate) {
        final long interval = rate;
        if( interval != mInterval ) {
            mInterval = interval;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if( UPDATE_TOUCH == msg.what ) {
            // The event is the copy made in onTransformedTouch, and updateTouches recycles it once
            // applied.
            updateTouches((MotionEvent) msg.obj);
            return true;
        } else if( SEND_TOUCHES == msg.what ) {
            sendTouches(msg.arg1);
            return true;
        }
        return false;
    }

    private void updateTouches(MotionEvent event) {
        mSender.onTransformedTouch(event, mLastMatrix, mLastBounds);
        event.recycle();

        long now = SystemClock.uptimeMillis();
        // Send no sooner than half an interval after the last update
        long scheduled = mLastUpdate + mInterval / 2;
        if( now >= scheduled ) {
            // Cancel all pending ones and send now
            mHandler.removeMessages(SEND_TOUCHES);
            mHandler.sendEmptyMessage(SEND_TOUCHES);
        } else if( !mHandler.hasMessages(SEND_TOUCHES) ) {
            mHandler.sendEmptyMessageAtTime(SEND_TOUCHES, scheduled);
        }
    }

    private void sendTouches(int repeat) {
        mSender.sendData();

        // Recorded after sending, so the half-interval gap in updateTouches counts from the last
        // actual send.
        mLastUpdate = SystemClock.uptimeMillis();

        // Repeats stop once a send is already queued, so retries do not double up. arg1 counts
        // repeats and starts at 0 for the empty messages queued by updateTouches.
        if( repeat < MAX_REPEATS &&
                mSender.getReliability() == Reliability.UNRELIABLE &&
                !mHandler.hasMessages(SEND_TOUCHES) ) {
            // Schedule next retry since delivery is unreliable
            Message msg = mHandler.obtainMessage(SEND_TOUCHES, repeat + 1, 0);
            mHandler.sendMessageDelayed(msg, mInterval);
        }
    }

    @Override
    public void onTransformedTouch(MotionEvent event, Matrix matrix, Point bounds) {
        if( mEnabled ) {
            mLastMatrix = matrix;
            mLastBounds = bounds;

            Handler handler = mHandler;
            // The event is copied because the framework may reuse it after dispatch returns, while
            // the handler thread reads it later.
            handler.sendMessage(handler.obtainMessage(UPDATE_TOUCH, MotionEvent.obtain(event)));
        }
    }

    public void setReliability(Reliability reliability) {
        mSender.setReliability(reliability);
    }
}
