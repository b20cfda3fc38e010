/*
 * Stand-in for the analytics service's Tracker (an outside service that is not rebuilt here):
 * it logs each screen view it is sent instead of sending it anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String in_screenName) {
        mScreenName = in_screenName;
    }

    public void send(Map<String, String> in_hit) {
        Log.i("Tracker", "Screen view: " + mScreenName + " " + in_hit);
    }
}
