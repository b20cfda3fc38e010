/*
 * Shows a portrait-locked screen that hosts the image grid fragment in its frame and reports a
 * screen view to the analytics tracker on every resume. onCreate must run before onResume, since
 * onResume uses the tracker that onCreate sets.
 */
package org.elvoza.android.glitchit.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.elvoza.android.glitchit.R;
import org.elvoza.android.glitchit.utils.AnalyticsApplication;

/**
 * Hosts the grid of images the user can pick a photo from.
 */
public class ImageGridViewActivity extends Activity {

    private Tracker mTracker;

    // Logging
    private String TAG = "ImageGridView";

    // Fragment for this view
    private final ImageGridViewActivityFragment mGridViewFrag = new ImageGridViewActivityFragment();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_grid_view);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Add Fragment
        if (getFragmentManager().findFragmentByTag(TAG) == null) {
            // Reached only when no fragment with this tag is attached, so a grid restored after
            // recreation is not stacked with a second one.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.grid_view_frame, mGridViewFrag, TAG);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        // The screen name is set before send so the hit carries it.
        mTracker.setScreenName("GLITCHIT-LOADIMAGE");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
