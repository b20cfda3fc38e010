/*
 * Stand-in for the analytics service's hit builders: a screen view is an empty hit that the
 * Tracker stand-in logs under its current screen name.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
