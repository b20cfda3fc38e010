/*
 * Tests two-finger rotation, both through the editor's window and on RotationGestureDetector
 * alone. Fingers builds a multi-pointer event from x, y pairs, and Twisted places the second
 * finger on a circle of radius 80 round the first. The POINTER_1 constants put pointer index 1
 * into an action code, so a second finger can go down or up. The detector test records each
 * callback as a string with rounded angles and checks their exact order.
 */
package org.elvoza.android.glitchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.elvoza.android.glitchit.ui.PictureViewerActivity;
import org.elvoza.android.glitchit.utils.RotationGestureDetector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotationGestureTest {

    /** Fingers at the given x, y pairs; the pointer ids are 0, 1, ... */
    static MotionEvent Fingers(int action, float... xy) {
        // An odd trailing value in xy is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after coords are meta state 0, button state 0, x and y precision 1, device
        // id 0, edge flags 0, a touchscreen source and flags 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Second finger's place when it has turned by degrees clockwise round the first, at radius 80. */
    static float[] Twisted(float cx, float cy, double degrees) {
        double rad = Math.toRadians(degrees);
        // Screen y grows downward, so positive degrees turn clockwise on screen; at 90 degrees the
        // finger sits at (cx, cy + 80), straight below the first.
        return new float[]{cx, cy, cx + (float) (80 * Math.cos(rad)), cy + (float) (80 * Math.sin(rad))};
    }

    /**
     * The pointer index sits in the bits above ACTION_POINTER_INDEX_SHIFT, so this is a
     * pointer-down for index 1, the second finger.
     */
    static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void twoFingerTwistTurnsThePhotoByAQuarter() throws Exception {
        File jpeg = PictureViewerActivityTest.MakeJpeg("capture.jpg");
        PictureViewerActivity editor = PictureViewerActivityTest.StartEditor(jpeg, false).get();
        ImageView image = (ImageView) editor.findViewById(R.id.tempImageView);
        Bitmap glitched = PictureViewerActivityTest.WaitForGlitched(editor, jpeg);

        // Through the window, as a screen touch arrives.
        editor.dispatchTouchEvent(Fingers(MotionEvent.ACTION_DOWN, 120, 200));
        // At 0 degrees the second finger is 80 px to the right of the first.
        editor.dispatchTouchEvent(Fingers(POINTER_1_DOWN, Twisted(120, 200, 0)));
        editor.dispatchTouchEvent(Fingers(MotionEvent.ACTION_MOVE, Twisted(120, 200, 40)));
        Bitmap turning = PictureViewerActivityTest.WaitForNewBitmap(image, glitched);
        // The glitched photo is 160 wide, so the frame shown mid-turn must be wider than 160 / 4 +
        // 1 = 41 px.
        assertTrue(turning.getWidth() > glitched.getWidth() / 4 + 1);
        editor.dispatchTouchEvent(Fingers(MotionEvent.ACTION_MOVE, Twisted(120, 200, 80)));
        editor.dispatchTouchEvent(Fingers(POINTER_1_UP, Twisted(120, 200, 80)));
        editor.dispatchTouchEvent(Fingers(MotionEvent.ACTION_UP, 120, 200));

        Bitmap turned = turning;
        // Skips the frames shown during the turn until one is as wide as the glitched photo is
        // tall: 240 for the 160x240 photo. A frame that never arrives fails inside
        // WaitForNewBitmap.
        while (turned.getWidth() != glitched.getHeight()) {
            turned = PictureViewerActivityTest.WaitForNewBitmap(image, turned);
        }
        // A height of 160 equals the old width, so a full quarter turn was applied even though the
        // fingers stopped at 80 degrees.
        assertEquals(glitched.getWidth(), turned.getHeight());
        assertNotSame(glitched, turned);
    }

    @Test
    public void detectorReportsOnlyTwoFingersAndEndsOnTheNearestQuarter() {
        final List<String> calls = new ArrayList<String>();
        RotationGestureDetector detector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            public void OnRotation(float degree) { calls.add("turn " + Math.round(degree)); }
            public void OnEndRotation(float delta, float goal) { calls.add("end " + Math.round(delta) + " " + Math.round(goal)); }
            public void OnDetectGestureRotate(boolean positive) { calls.add("positive " + positive); }
        });
        detector.onTouchEvent(Fingers(MotionEvent.ACTION_DOWN, 0, 0));
        detector.onTouchEvent(Fingers(MotionEvent.ACTION_MOVE, 50, 50));
        detector.onTouchEvent(Fingers(MotionEvent.ACTION_UP, 50, 50));
        // One finger never produces a callback.
        assertTrue(calls.isEmpty());

        // Counterclockwise on screen is positive: 40 degrees ends on 0, 50 on 90.
        detector.onTouchEvent(Fingers(MotionEvent.ACTION_DOWN, 0, 0));
        detector.onTouchEvent(Fingers(POINTER_1_DOWN, Twisted(0, 0, 0)));
        detector.onTouchEvent(Fingers(MotionEvent.ACTION_MOVE, Twisted(0, 0, -40)));
        // Lifting the second finger ends the gesture with 40 degrees turned and a goal of 0, the
        // nearest quarter.
        detector.onTouchEvent(Fingers(POINTER_1_UP, Twisted(0, 0, -40)));
        // Putting the second finger down again starts a new gesture measured from 0.
        detector.onTouchEvent(Fingers(POINTER_1_DOWN, Twisted(0, 0, 0)));
        detector.onTouchEvent(Fingers(MotionEvent.ACTION_MOVE, Twisted(0, 0, -60)));
        // Moving back from 60 to 50 reports positive false, a turn against the gesture's
        // direction, while the turn value stays the total from the start. Since 50 is nearer 90
        // than 0, the goal is 90.
        detector.onTouchEvent(Fingers(MotionEvent.ACTION_MOVE, Twisted(0, 0, -50)));
        detector.onTouchEvent(Fingers(POINTER_1_UP, Twisted(0, 0, -50)));
        assertEquals("[positive true, turn 40, end 40 0, positive true, turn 60, positive false, turn 50, end 50 90]",
                calls.toString());
    }
}
