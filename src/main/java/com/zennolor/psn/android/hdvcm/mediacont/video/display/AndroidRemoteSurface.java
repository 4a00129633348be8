/*
 * Extends GLSurfaceView and calls its listener only after GLSurfaceView's own pause or resume has
 * run. When a touch listener is set, every touch event is consumed, and the down point, last
 * point, last finger span and a moved flag are shared across events. One finger moving past the
 * touch slop becomes a stream of move deltas. Two fingers give pinch scale steps. Lifting the
 * finger counts as a tap only if neither of those happened since ACTION_DOWN.
 */
package com.zennolor.psn.android.hdvcm.mediacont.video.display;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The remote video (video_surface). Tells its listener when the activity pauses or resumes it, and
 * turns touches into a tap, a one-finger move or a two-finger pinch.
 */
public class AndroidRemoteSurface extends GLSurfaceView {

    public interface ActivityStateChangeListener {
        void onActivityPaused();

        void onActivityResumed();
    }

    public interface TouchEventListener {
        void onTap(TouchPoint tapPoint);

        void onMove(TouchMove move);

        /**
         * The scale is incremental, the current span over the previous one: fingers going from 100
         * px apart to 110 px report 1.1, and the next step from 110 to 121 reports 1.1 again.
         */
        void onPinch(TouchPinch pinch, float scale);
    }

    public static class TouchPoint {
        public final float x;
        public final float y;

        TouchPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class TouchMove {
        public final float dx;
        public final float dy;

        TouchMove(float dx, float dy) {
            this.dx = dx;
            this.dy = dy;
        }
    }

    public static class TouchPinch {
        public final PointF middle;

        TouchPinch(PointF middle) {
            this.middle = middle;
        }
    }

    private ActivityStateChangeListener mStateListener;
    private TouchEventListener mTouchListener;
    /**
     * The platform's scaled touch slop in pixels. Movement up to this distance from the down point
     * still counts as a tap.
     */
    private final float mTouchSlop;
    /**
     * mDownX/mDownY stay at the first finger's down point for the whole gesture, while
     * mLastX/mLastY follow every move. mLastSpan is the previous distance between the first two
     * pointers.
     */
    private float mDownX, mDownY, mLastX, mLastY, mLastSpan;
    private boolean mMoved;

    public AndroidRemoteSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setActivityStateChangeListener(ActivityStateChangeListener listener) {
        mStateListener = listener;
    }

    public void setTouchEventListener(TouchEventListener listener) {
        mTouchListener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mStateListener != null) {
            mStateListener.onActivityPaused();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStateListener != null) {
            mStateListener.onActivityResumed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no touch listener the default handling runs. With one, the method returns true, so
        // the view keeps receiving the rest of the gesture.
        if (mTouchListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger marks the gesture as moved, so lifting the fingers later does
                // not report a tap.
                mMoved = true;
                mLastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    // Skips the first pinch step when the fingers touched down at the same spot
                    // (span 0), which avoids dividing by zero.
                    if (mLastSpan > 0) {
                        PointF middle = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        mTouchListener.onPinch(new TouchPinch(middle), span / mLastSpan);
                    }
                    mLastSpan = span;
                } else {
                    // Once the finger is more than the slop from the down point, the gesture stays
                    // moved. Deltas count from the last position, so the distance covered before
                    // that is not sent. With a 16 px slop, moves to x+10 then x+20 report nothing
                    // and then a dx of 10.
                    if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                        mMoved = true;
                    }
                    if (mMoved) {
                        mTouchListener.onMove(new TouchMove(event.getX() - mLastX, event.getY() - mLastY));
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Picks pointer 1 when pointer 0 lifted, otherwise pointer 0. This resets the last
                // position to the finger that stays, so the next one-finger move does not jump by
                // the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    mTouchListener.onTap(new TouchPoint(event.getX(), event.getY()));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        // The straight-line distance between pointers 0 and 1. Callers only use it while at least
        // two pointers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
