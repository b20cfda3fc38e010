/*
 * Shows the about screen locked to portrait, sends a Google Analytics screen view each time it
 * resumes, and closes itself when the back image is tapped.
 */
package org.elvoza.android.glitchit.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.elvoza.android.glitchit.R;
import org.elvoza.android.glitchit.utils.AnalyticsApplication;

public class AboutPageActivity extends Activity {

    private Tracker mTracker;
    private ImageView mBackButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_page);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This cast throws ClassCastException unless the application class is
        // AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mBackButton = (ImageView) findViewById(R.id.context_back_btn);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutPageActivity.this.NavUp();
            }
        });


    }

    @Override
    protected void onResume() {
        // The name is set before send because the screen view hit takes the tracker's current
        // screen name.
        mTracker.setScreenName("GLITCHIT-ABOUT");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();

    }

    private void NavUp(){
        // Finishing returns to the previous activity on the back stack.
        finish();
    }
}
