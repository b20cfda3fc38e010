/*
 * Shows the force-close layout and does nothing else.
 */
package org.elvoza.android.glitchit.ui;

import android.app.Activity;
import android.os.Bundle;

import org.elvoza.android.glitchit.R;

public class ForceCloseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_close);


    }

}
