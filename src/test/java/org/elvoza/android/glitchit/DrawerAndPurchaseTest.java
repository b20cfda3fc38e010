/*
 * Robolectric tests that drive the editor's navigation drawer, the settings screen's tutorial and
 * purchase-check actions, and the dimming of the hamburger button. TapDrawerEntry opens the
 * drawer, taps a row and returns the intent that row started. SettingsAction builds the settings
 * screen from that intent, clicks one of its actions and hands the settings result back to the
 * editor through receiveResult, as the platform would on return. The owned flag in
 * InAppBillingStore is static state shared between tests, so resetStore clears it after each one.
 */
package org.elvoza.android.glitchit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStore;

import org.elvoza.android.glitchit.purchase.PurchaseUtils;
import org.elvoza.android.glitchit.ui.AboutPageActivity;
import org.elvoza.android.glitchit.ui.CameraActivity;
import org.elvoza.android.glitchit.ui.GlitchControlsFragment;
import org.elvoza.android.glitchit.ui.ImageGridViewActivity;
import org.elvoza.android.glitchit.ui.PictureViewerActivity;
import org.elvoza.android.glitchit.ui.SettingsActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndPurchaseTest {

    @After
    public void resetStore() {
        // Without this reset, a test that marks the full version owned would leave later tests
        // reading the unlocked text.
        InAppBillingStore.setOwnedForTest(PurchaseUtils.ITEM_FULL_VERSION, false);
    }

    /** Opens the drawer with the hamburger and taps an entry; returns what it started. */
    static Intent TapDrawerEntry(PictureViewerActivity editor, int position) {
        editor.findViewById(R.id.hamburgerMenuUI).performClick();
        ListView drawer = (ListView) editor.findViewById(R.id.drawer_list);
        // The hamburger click must show the list before a row can be tapped.
        assertEquals(View.VISIBLE, drawer.getVisibility());
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // Picking a row is expected to hide the list again, so each loop turn in
        // drawerEntriesStartTheirScreens starts from a closed drawer.
        assertEquals(View.GONE, drawer.getVisibility());
        // Pops the oldest intent the editor has started that has not yet been read, or null when
        // there is none.
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Opens settings from the drawer, taps one of its two actions and hands the result back. */
    static SettingsActivity SettingsAction(PictureViewerActivity editor, int id) {
        // Row 2 is settings, by the order drawerEntriesStartTheirScreens checks.
        Intent request = TapDrawerEntry(editor, 2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        settings.findViewById(id).performClick();
        // receiveResult matches the result to its request by the started intent, so this reaches
        // the editor's result handling only when the editor started settings for a result.
        shadowOf(editor).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        return settings;
    }

    static String PurchaseText() {
        // A new settings screen is built on each call, so the label reflects the owned flag at
        // that moment.
        return ((TextView) Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.checkpurchaseTview)).getText().toString();
    }

    @Test
    public void drawerEntriesStartTheirScreens() {
        PictureViewerActivity editor = Robolectric.setupActivity(PictureViewerActivity.class);
        assertEquals(View.GONE, editor.findViewById(R.id.drawer_list).getVisibility());
        // The array index equals the drawer row.
        Class<?>[] screens = {CameraActivity.class, ImageGridViewActivity.class, SettingsActivity.class, AboutPageActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), TapDrawerEntry(editor, i).getComponent().getClassName());
        }
    }

    @Test
    public void settingsResultsShowTheTutorialAndCheckThePurchase() {
        PictureViewerActivity editor = Robolectric.setupActivity(PictureViewerActivity.class);
        SettingsAction(editor, R.id.startTutorialTView);
        assertEquals(editor.getString(R.string.tutorial_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With nothing owned, the check still returns RESULT_OK, but the editor shows the failure
        // toast and the label keeps asking to check.
        SettingsActivity settings = SettingsAction(editor, R.id.checkpurchaseTview);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(editor.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(editor.getString(R.string.check_purchase), PurchaseText());

        InAppBillingStore.setOwnedForTest(PurchaseUtils.ITEM_FULL_VERSION, true);
        SettingsAction(editor, R.id.checkpurchaseTview);
        assertEquals("Full Version Unlocked!", PurchaseText());
    }

    @Test
    public void hamburgerMenuDimsAndComesBack() {
        PictureViewerActivity editor = Robolectric.setupActivity(PictureViewerActivity.class);
        GlitchControlsFragment controls = (GlitchControlsFragment) editor.getFragmentManager().findFragmentById(R.id.button_fargment_frame);
        View menu = editor.findViewById(R.id.hamburgerMenuUI);
        // Each call flips the state: the first dims the button to half, the second restores full
        // alpha. A tolerance of 0 requires exact values with no looper idling in between.
        controls.animateHamburgerMenu();
        assertEquals(0.5f, menu.getAlpha(), 0f);
        controls.animateHamburgerMenu();
        assertEquals(1.0f, menu.getAlpha(), 0f);
    }
}
