/*
 * Checks that the three seek bars in settings are stored in shared preferences when settings is
 * paused. It also checks that the editor uses them as the tops of the dial's ranges and reads new
 * values again on resume. SetLimits sets the bars through a settings screen, and TurnToLimit
 * selects a glitch type and spins the dial well past its range. RuntimeEnvironmentPreferences
 * opens the same preferences file by the name in the string resource.
 */
package org.elvoza.android.glitchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.elvoza.android.glitchit.ui.PictureViewerActivity;
import org.elvoza.android.glitchit.ui.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsLimitsTest {

    /** Opens settings, moves the three bars and leaves; checks that the bars start at startAt. */
    static void SetLimits(int startAt, int burn, int push, int pull) {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        int[] ids = {R.id.burnseekbar, R.id.pushseekbar, R.id.pullseekbar};
        int[] values = {burn, push, pull};
        for (int i = 0; i < ids.length; i++) {
            SeekBar bar = (SeekBar) controller.get().findViewById(ids[i]);
            // On fresh preferences, as in both tests, every bar starts at 50.
            assertEquals(startAt, bar.getProgress());
            bar.setProgress(values[i]);
        }
        // The values are expected to be written by this pause; the test reads the preferences
        // straight after.
        controller.pause();
    }

    /** Selects a glitch type, turns the dial six turns on and drags it; returns the amount shown. */
    static String TurnToLimit(PictureViewerActivity editor, int typeButton, int amountText) {
        editor.findViewById(typeButton).performClick();
        View dial = editor.findViewById(R.id.glitchbuttonui);
        // Adds six full turns (6 × 360 = 2160 degrees) before the drag, so the amount ends at the
        // top of its range.
        dial.setRotation(dial.getRotation() + 2160);
        PictureViewerActivityTest.DragDial(dial);
        return PictureViewerActivityTest.Text(editor, amountText);
    }

    @Test
    public void limitsAreKeptAndSetTheDialsRange() {
        SetLimits(50, 0, 100, 20);
        SharedPreferences settings = RuntimeEnvironmentPreferences();
        // The default of -1 shows a missing key rather than a stored value.
        assertEquals(0, settings.getInt("BurnProgress", -1));
        assertEquals(100, settings.getInt("PushProgress", -1));
        assertEquals(20, settings.getInt("PullProgress", -1));

        PictureViewerActivity editor = Robolectric.setupActivity(PictureViewerActivity.class);
        // Each expected top fits limit × 1.85 + 15, shown divided by 100: burn 0 gives 15, so
        // 0.15; push 100 gives 200, so 2.00; pull 20 gives 52, so 0.52.
        assertEquals("0.15", TurnToLimit(editor, R.id.ACBurnButton, R.id.burnTextView));
        assertEquals("2.00", TurnToLimit(editor, R.id.ACPushButton, R.id.pushTextView));
        assertEquals("0.52", TurnToLimit(editor, R.id.ACPullButton, R.id.pullTextView));
    }

    @Test
    public void movingALimitWhileTheEditorIsPausedRerandomizesItsAmounts() {
        ActivityController<PictureViewerActivity> editor = Robolectric.buildActivity(PictureViewerActivity.class).setup();
        ImageView pushProgress = (ImageView) editor.get().findViewById(R.id.pushProgress);
        Drawable drawn = pushProgress.getDrawable();
        // Pausing and resuming with no change keeps the same drawable object.
        editor.pause().resume();
        assertSame(drawn, pushProgress.getDrawable());

        editor.pause();
        // The limits change while the editor is paused, as they would when the user leaves for
        // settings.
        SetLimits(50, 50, 90, 50);
        editor.resume();
        assertNotSame(drawn, pushProgress.getDrawable());
        // Push now runs to 90 * 1.85 + 15 = 181, and the new random amount lies below it.
        float push = Float.parseFloat(PictureViewerActivityTest.Text(editor.get(), R.id.pushTextView));
        assertEquals(true, push < 1.81f);
    }

    static SharedPreferences RuntimeEnvironmentPreferences() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.GLOABL_APP_SHARED_PREFERENCES), Context.MODE_PRIVATE);
    }
}
