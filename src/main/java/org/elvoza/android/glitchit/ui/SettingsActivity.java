/*
 * Shows a portrait-locked settings screen that restores three seek bar positions from the app's
 * private shared preferences and writes them back on every pause. Two text rows end the screen
 * with RESULT_OK and a "SettingsResult" extra holding a different integer for each row, so the
 * starting activity can tell which row was tapped. The purchase row only gets that click action
 * while the stored "hideAds" flag is false; otherwise it just says the full version is unlocked.
 * Each resume sends a screen view to the analytics tracker.
 */
package org.elvoza.android.glitchit.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.elvoza.android.glitchit.R;
import org.elvoza.android.glitchit.utils.AnalyticsApplication;

/**
 * Settings and about.
 */
public class SettingsActivity extends Activity {

    // Analytics Tracker
    private Tracker mTracker;

    /**
     * Loaded from the "hideAds" preference in onCreate; it decides whether the purchase row is
     * clickable.
     */
    protected boolean mHideAds = false;
    protected boolean mBlenderContentAvailable = false;

    // Some references to all the interface objects
    private SeekBar mBurnSeekBar;
    private SeekBar mPushSeekBar;
    private SeekBar mPullSeekBar;
    private TextView mCheckPurhase;
    private TextView mStartTut;

    // Settings for saved preferences.
    private SharedPreferences mSettings;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mBurnSeekBar = (SeekBar) findViewById(R.id.burnseekbar);
        mPushSeekBar = (SeekBar) findViewById(R.id.pushseekbar);
        mPullSeekBar = (SeekBar) findViewById(R.id.pullseekbar);
        mCheckPurhase = (TextView) findViewById(R.id.checkpurchaseTview);
        mStartTut = (TextView) findViewById(R.id.startTutorialTView);

        // get the references
        mSettings = getSharedPreferences(getString(R.string.GLOABL_APP_SHARED_PREFERENCES), Activity.MODE_PRIVATE);
        // Each value falls back to 50 when its key is missing, for example on a first run before
        // onPause has ever saved.
        int burnprogress = mSettings.getInt("BurnProgress", 50);
        int pullprogress = mSettings.getInt("PullProgress", 50);
        int pushprogress = mSettings.getInt("PushProgress", 50);

        mHideAds = mSettings.getBoolean("hideAds", false);
        mBlenderContentAvailable = mSettings.getBoolean("BlenderContent", false);

        if (!mHideAds) {
            mCheckPurhase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent data = new Intent();
                    data.putExtra("SettingsResult", 552142);

                    // When this activity is hosted inside a parent activity, the result is set on
                    // the parent instead of on this one.
                    if (getParent() == null) {
                        setResult(Activity.RESULT_OK, data);
                    } else {
                        getParent().setResult(Activity.RESULT_OK, data);
                    }
                    // Finishing still runs onPause, so the seek bar positions are saved on this
                    // path too.
                    finish();
                }
            });
        } else {
            mCheckPurhase.setText("Full Version Unlocked!");
        }

        mStartTut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent data = new Intent();
                // Uses a different code from the purchase row so the starter can tell the two
                // actions apart.
                data.putExtra("SettingsResult", 785421);

                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, data);
                } else {
                    getParent().setResult(Activity.RESULT_OK, data);
                }
                finish();
            }
        });

        // Progress is applied before the listeners are attached; the listeners below have empty
        // bodies anyway.
        mBurnSeekBar.setProgress(burnprogress);
        mPushSeekBar.setProgress(pushprogress);
        mPullSeekBar.setProgress(pullprogress);

        // All three listeners are empty, so moving a bar changes nothing until onPause reads the
        // current positions and stores them.
        mBurnSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar i_seekBar, final int i_progress, final boolean i_fromUser) {

            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        });
        mPullSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar i_seekBar, final int i_progress, final boolean i_fromUser) {

            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        });
        mPushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar i_seekBar, final int i_progress, final boolean i_fromUser) {

            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        });


    }

    @Override
    protected void onPause() {
        // save Data
        SharedPreferences.Editor edit = mSettings.edit();
        // Keys match those read in onCreate; a mismatch would make the screen reopen at the
        // default of 50.
        edit.putInt("BurnProgress", mBurnSeekBar.getProgress());
        edit.putInt("PullProgress", mPullSeekBar.getProgress());
        edit.putInt("PushProgress", mPushSeekBar.getProgress());
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        edit.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on each resume, so returning to this screen counts as a new screen view.
        mTracker.setScreenName("GLITCHIT-SETTINGS");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
