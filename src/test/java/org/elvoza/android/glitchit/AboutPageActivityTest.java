/*
 * Robolectric test that the About page finishes when its back button is clicked, after checking
 * that the app runs under AnalyticsApplication.
 */
package org.elvoza.android.glitchit;

import static org.junit.Assert.assertTrue;

import org.elvoza.android.glitchit.ui.AboutPageActivity;
import org.elvoza.android.glitchit.utils.AnalyticsApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutPageActivityTest {

    @Test
    public void backButtonClosesThePage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);
        // setupActivity drives the page through create, start and resume before the click.
        AboutPageActivity about = Robolectric.setupActivity(AboutPageActivity.class);
        about.findViewById(R.id.context_back_btn).performClick();
        assertTrue(about.isFinishing());
    }
}
