package org.elvoza.android.glitchit.utils;

import android.view.MotionEvent;

/**
 * Tracks the angle between two fingers. Angles are in degrees, counterclockwise positive, and
 * measured from the line between the fingers when the second one went down.
 */
public class RotationGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private final OnRotationGestureListener mListener;
    private int mPointerID1 = INVALID_POINTER_ID, mPointerID2 = INVALID_POINTER_ID;
    private double mStartAngle;
    private float mAngle;

    public RotationGestureDetector(final OnRotationGestureListener in_listener) {
        mListener = in_listener;
    }

    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPointerID1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mPointerID1 != INVALID_POINTER_ID && mPointerID2 == INVALID_POINTER_ID) {
                    mPointerID2 = event.getPointerId(event.getActionIndex());
                    mStartAngle = LineAngle(event);
                    mAngle = 0.0f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPointerID2 != INVALID_POINTER_ID) {
                    // Turned since the second finger went down, folded into -180..180.
                    float angle = (float) (((mStartAngle - LineAngle(event)) % 360 + 540) % 360 - 180);
                    mListener.OnDetectGestureRotate(angle > mAngle);
                    mAngle = angle;
                    mListener.OnRotation(mAngle);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (mPointerID2 != INVALID_POINTER_ID) {
                    // The photo ends on the nearest quarter turn, e.g. 80 gives 90 and 40 gives 0.
                    mListener.OnEndRotation(mAngle, Math.round(mAngle / 90.0f) * 90.0f);
                }
                if (event.getPointerId(event.getActionIndex()) == mPointerID1) {
                    mPointerID1 = mPointerID2;
                }
                mPointerID2 = INVALID_POINTER_ID;
                if (MotionEvent.ACTION_UP == event.getActionMasked()) {
                    mPointerID1 = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPointerID1 = INVALID_POINTER_ID;
                mPointerID2 = INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    /**
     * Angle of the line from the first finger to the second, in degrees. Screen y grows downward,
     * so the angle grows clockwise.
     */
    private double LineAngle(final MotionEvent event) {
        int index1 = event.findPointerIndex(mPointerID1);
        int index2 = event.findPointerIndex(mPointerID2);
        return Math.toDegrees(Math.atan2(event.getY(index2) - event.getY(index1), event.getX(index2) - event.getX(index1)));
    }

    public interface OnRotationGestureListener {
        void OnRotation(float degree);
        void OnEndRotation(float delta, float goal);
        void OnDetectGestureRotate(boolean positive);
    }
}
