/*
 * Robolectric tests of the camera screen, started through the manifest's launch intent: the
 * preview and shutter showing and the camera being released on pause and reopened on resume, a
 * shutter tap saving a picture and opening the editor, a long press moving to the second camera,
 * and the screen finishing when no camera opens. Touches are sent straight to the shutter view,
 * and the main looper is idled so timed handling has run before the checks.
 */
package org.elvoza.android.glitchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.elvoza.android.glitchit.camera.CameraPreview;
import org.elvoza.android.glitchit.camera.CameraUtils;
import org.elvoza.android.glitchit.ui.CameraActivity;
import org.elvoza.android.glitchit.ui.ForceCloseActivity;
import org.elvoza.android.glitchit.ui.PictureViewerActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** Starts the launcher that the manifest names, as the home screen would. */
    static ActivityController<CameraActivity> StartLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails the test if the manifest's launcher is not CameraActivity.
        assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and making it visible, so the
        // fragments are attached before any view is looked up.
        return Robolectric.buildActivity(CameraActivity.class, launch).setup();
    }

    static void Touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One-pointer event at (10, 10) with no meta state; down and event times are both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private static CameraPreview Preview(CameraActivity activity) {
        return (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview_view)).getChildAt(0);
    }

    @After
    public void releaseCamera() {
        // Releases the camera after every test, including those that never pause the activity.
        CameraUtils.GetInstance().Release();
    }

    @Test
    public void launcherShowsPreviewAndShutterAndReleasesCameraWhenPaused() {
        ActivityController<CameraActivity> controller = StartLauncher();
        CameraActivity camera = controller.get();
        PrintViews(camera.getWindow().getDecorView(), "");
        assertTrue(camera.findViewById(R.id.button_capture).isShown());
        assertTrue(camera.findViewById(R.id.button_ring_capture).isShown());
        CameraPreview preview = Preview(camera);

        // Takes the camera CameraUtils has open so its released state can be checked after the
        // pause.
        Camera open = CameraUtils.GetInstance().getCameraInstance(0, camera);
        controller.pause();
        assertTrue(shadowOf(open).isReleased());
        controller.resume();
        assertFalse(shadowOf(CameraUtils.GetInstance().getCameraInstance(0, camera)).isReleased());
        // onResume builds a fresh CameraPreview, and the old one is removed so the frame holds
        // exactly one child.
        assertNotSame(preview, Preview(camera));
        assertEquals(1, ((ViewGroup) camera.findViewById(R.id.camera_preview_view)).getChildCount());
    }

    @Test
    public void shutterTapSavesThePictureAndOpensTheEditor() {
        CameraActivity camera = StartLauncher().get();
        View shutter = camera.findViewById(R.id.button_capture);
        Touch(shutter, MotionEvent.ACTION_DOWN);
        Touch(shutter, MotionEvent.ACTION_UP);
        // Advances the main looper just past the double-tap timeout; the editor is expected to
        // have been started only after this wait.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 10, TimeUnit.MILLISECONDS);

        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), editor.getComponent().getClassName());
        // 0 is the first camera; -1 as the default makes a missing extra fail.
        assertEquals(0, editor.getIntExtra("CameraID", -1));
        File picture = (File) editor.getSerializableExtra("ImageFileLocation");
        assertTrue(picture.exists());
        // Checks the last two folders of the saved file's path.
        assertEquals("DCIM/Camera", picture.getParentFile().getParentFile().getName() + "/" + picture.getParentFile().getName());
        Bundle purchase = editor.getBundleExtra("PurchaseArguments");
        // Default true, so a missing key fails as well as a true value.
        assertFalse(purchase.getBoolean("ImageLoading", true));
        assertTrue(purchase.containsKey("hideAds") && purchase.containsKey("BlenderContent"));
    }

    @Test
    public void longPressSwitchesToTheOtherCamera() {
        // Two registered cameras make Camera.getNumberOfCameras() return 2, so the long press
        // moves id 0 to (0 + 1) % 2 = 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraActivity camera = StartLauncher().get();
        View shutter = camera.findViewById(R.id.button_capture);
        Touch(shutter, MotionEvent.ACTION_DOWN);
        // Holds the finger down past the long-press timeout before lifting it.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        Touch(shutter, MotionEvent.ACTION_UP);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, ((ViewGroup) camera.findViewById(R.id.camera_preview_view)).getChildCount());
    }

    @Implements(Camera.class)
    public static class ShadowNoCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open fails, so getCameraInstance gets no camera and OpenCamera takes the
            // ForceCloseActivity path.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowNoCamera.class)
    public void withNoCameraTheAppCannotGoOn() {
        CameraActivity camera = StartLauncher().get();
        assertTrue(camera.isFinishing());
        assertEquals(ForceCloseActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // Only one start is recorded: once the activity is finishing, onResume skips OpenCamera.
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    /** Prints the shown views, as the README's start command shows them. */
    static void PrintViews(View view, String indent) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Views without an id print only their class name.
        String id = (view.getId() > 0) ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PrintViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
