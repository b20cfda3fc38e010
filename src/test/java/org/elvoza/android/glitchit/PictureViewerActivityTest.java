/*
 * Shared helpers and editor tests. MakeJpeg writes a reproducible JPEG into the folder FileIO uses
 * for captures, and StartEditor launches the editor with the extras the camera or gallery sends.
 * The WaitFor helpers alternate idling the main looper with real sleeps, so work done off the main
 * thread can post its bitmap. Touch and DragDial feed synthetic events to the dial. The tests
 * cover dial turns, double tap and long press on the dial, and GlitchEngine on its own, including
 * a pass that finishes after its ImageView has been collected.
 */
package org.elvoza.android.glitchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.elvoza.android.glitchit.glitchEngine.GlitchEngine;
import org.elvoza.android.glitchit.io.FileIO;
import org.elvoza.android.glitchit.ui.PictureViewerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureViewerActivityTest {

    /** A noisy 240x160 JPEG in the camera folder, as the camera screen saves one. */
    static File MakeJpeg(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        // Seeding with the name's hash gives the same pixels for the same name on every run.
        Random random = new Random(name.hashCode());
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 240; x++) {
                // Red follows x (0 to 239) and green follows y (0 to 159), both inside 0 to 255;
                // only blue is random.
                bitmap.setPixel(x, y, Color.rgb(x, y, random.nextInt(256)));
            }
        }
        // Only the folder of the path GetOutputMediaFile returns is used, so the photo lands where
        // captures go but under the given name.
        File file = new File(FileIO.GetOutputMediaFile(RuntimeEnvironment.getApplication()).getParentFile(), name);
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.close();
        return file;
    }

    /** Opens the editor with the extras the camera screen (fromGrid false) or the gallery sends. */
    static ActivityController<PictureViewerActivity> StartEditor(File jpeg, boolean fromGrid) {
        Bundle purchase = new Bundle();
        purchase.putBoolean("ImageLoading", fromGrid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewerActivity.class)
                .putExtra("CameraID", 0)
                .putExtra("ImageFileLocation", jpeg)
                .putExtra("PurchaseArguments", purchase);
        return Robolectric.buildActivity(PictureViewerActivity.class, intent).setup();
    }

    static Bitmap Shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Runs the main looper until the view shows a bitmap other than old. */
    static Bitmap WaitForNewBitmap(ImageView view, Bitmap old) throws InterruptedException {
        // At most 1000 rounds with 10 ms sleeps, roughly 10 seconds, before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Runs tasks posted to the main thread, which is how a result from a background thread
            // reaches the view; the sleep gives that thread real time to progress.
            ShadowLooper.idleMainLooper();
            Bitmap shown = Shown(view);
            // This is an identity check: a different object counts as new even if its pixels are
            // equal.
            if (shown != null && shown != old) {
                return shown;
            }
            Thread.sleep(10);
        }
        fail("no new bitmap was shown");
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

    /** Waits for the photo to load and for the first crush to show; returns the glitched bitmap. */
    static Bitmap WaitForGlitched(PictureViewerActivity editor, File jpeg) throws InterruptedException {
        ImageView image = (ImageView) editor.findViewById(R.id.tempImageView);
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Bitmap loaded = editor.GetImageFetcher().getImageFromCache(jpeg.getAbsolutePath());
            Bitmap shown = Shown(image);
            // The shown bitmap must not be the loaded photo itself and must match its width, so a
            // bitmap of another width does not count.
            if (loaded != null && shown != null && shown != loaded && shown.getWidth() == loaded.getWidth()) {
                return shown;
            }
            Thread.sleep(10);
        }
        fail("the glitched photo was not shown");
        return null;
    }

    static void Touch(View view, int action, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** Drags the dial from left of the screen's center to right of it, and lets go without a fling. */
    static void DragDial(View dial) {
        // The finger moves 200 px in 50 ms, then rests at the same point from 50 ms to 1000 ms, so
        // its speed at release (1010 ms) is near zero.
        Touch(dial, MotionEvent.ACTION_DOWN, 0, 60, 300);
        Touch(dial, MotionEvent.ACTION_MOVE, 50, 260, 300);
        Touch(dial, MotionEvent.ACTION_MOVE, 1000, 260, 300);
        Touch(dial, MotionEvent.ACTION_UP, 1010, 260, 300);
    }

    static String Text(PictureViewerActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void dialGlitchesTheLoadedPhoto() throws Exception {
        File jpeg = MakeJpeg("capture.jpg");
        PictureViewerActivity editor = StartEditor(jpeg, false).get();
        Bitmap glitched = WaitForGlitched(editor, jpeg);
        // Camera 0 captures are turned by 90 degrees before they are shown.
        Bitmap loaded = editor.GetImageFetcher().getImageFromCache(jpeg.getAbsolutePath());
        // The 240x160 photo comes back 160 wide and 240 tall.
        assertEquals(160, loaded.getWidth());
        assertEquals(240, loaded.getHeight());
        assertEquals(160, glitched.getWidth());
        assertEquals("0.30", Text(editor, R.id.degradeTextView));
        assertEquals("0.10", Text(editor, R.id.burnTextView));

        // After the intro has turned the dial, a 67 degree drag adds 67/2160 of the range to 10.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        DragDial(editor.findViewById(R.id.glitchbuttonui));
        assertEquals("0.13", Text(editor, R.id.burnTextView));
        // The changed amount starts a new pass whose bitmap replaces glitched.
        assertNotNull(WaitForNewBitmap((ImageView) editor.findViewById(R.id.tempImageView), glitched));
    }

    @Test
    public void doubleTapRandomizesAndLongPressOpensTheAdvancedControls() throws Exception {
        File jpeg = MakeJpeg("capture.jpg");
        PictureViewerActivity editor = StartEditor(jpeg, false).get();
        WaitForGlitched(editor, jpeg);
        View dial = editor.findViewById(R.id.glitchbuttonui);

        String before = Text(editor, R.id.degradeTextView) + Text(editor, R.id.burnTextView)
                + Text(editor, R.id.pushTextView) + Text(editor, R.id.pullTextView);
        // Two taps at the same point, with the second down 90 ms after the first up.
        Touch(dial, MotionEvent.ACTION_DOWN, 0, 160, 300);
        Touch(dial, MotionEvent.ACTION_UP, 10, 160, 300);
        Touch(dial, MotionEvent.ACTION_DOWN, 100, 160, 300);
        Touch(dial, MotionEvent.ACTION_UP, 110, 160, 300);
        // Compared as one string of all four amounts, so the test passes if any one of them
        // changed.
        assertNotEquals(before, Text(editor, R.id.degradeTextView) + Text(editor, R.id.burnTextView)
                + Text(editor, R.id.pushTextView) + Text(editor, R.id.pullTextView));

        View controls = editor.findViewById(R.id.AdvancedOptionsControlView);
        Touch(dial, MotionEvent.ACTION_DOWN, 1000, 160, 300);
        // Idling advances the looper's clock past the long-press timeout while the finger is still
        // down, so delayed long-press handling runs.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        Touch(dial, MotionEvent.ACTION_UP, 2000, 160, 300);
        // Gives the panel's slide a second to finish before its position is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(20f, controls.getTranslationY(), 1f);

        String burn = Text(editor, R.id.burnTextView);
        String degrade = Text(editor, R.id.degradeTextView);
        // After choosing degrade, the drag is expected to change the degrade amount and leave burn
        // as it was.
        editor.findViewById(R.id.ACDegradeButton).performClick();
        DragDial(dial);
        assertEquals(burn, Text(editor, R.id.burnTextView));
        assertNotEquals(degrade, Text(editor, R.id.degradeTextView));
    }

    @Test
    public void engineCrushesAtQuality0AndOutlivesItsView() throws Exception {
        // Decoded straight from the file, without the turn the editor applies, so it is 240x160.
        Bitmap photo = BitmapFactory.decodeFile(MakeJpeg("capture.jpg").getAbsolutePath());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        GlitchEngine engine = new GlitchEngine(photo, view);
        // Quality 0 on a fresh engine, while nothing is encoded yet.
        engine.CrushImage(0, 0, 0.03d, 0.25d);
        assertNotNull(WaitForNewBitmap(view, null));

        // The screen and its view are gone while the next pass runs.
        byte[] first = engine.GetGlitchedByteArray();
        WeakReference<ImageView> gone = new WeakReference<ImageView>(view);
        // Drops the test's own strong reference; the view can now be collected only if the engine
        // does not hold it strongly.
        view = null;
        engine.CrushImage(50, 10, 0.03d, 0.25d);
        // Calls the garbage collector for up to 300 rounds (about 3 seconds) until the view is
        // gone and the second pass has replaced the byte array.
        for (int i = 0; i < 300 && (gone.get() != null || engine.GetGlitchedByteArray() == first); i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(gone.get());
        // Its result arrives with no view left to show it in.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
