/*
 * Base activity for the camera and editor screens that loads the purchase flags from the app's
 * shared preferences in onCreate, builds the navigation drawer and acts on the settings screen's
 * result. A subclass calls whoAmI before onCreateDrawer, since the drawer decides from it whether
 * to drop the camera entry. A settings result can start a full-version purchase through
 * PurchaseUtils, whose success and fail callbacks reread the flags or show a toast, and
 * mPurchaseAsked ties that request to its reply.
 */
package org.elvoza.android.glitchit.BaseClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.elvoza.android.glitchit.R;
import org.elvoza.android.glitchit.purchase.PurchaseUtils;
import org.elvoza.android.glitchit.ui.AboutPageActivity;
import org.elvoza.android.glitchit.ui.CameraActivity;
import org.elvoza.android.glitchit.ui.ImageGridViewActivity;
import org.elvoza.android.glitchit.ui.SettingsActivity;

/**
 * Base of the camera and editor screens: the purchase flags, the navigation drawer and the
 * settings screen's results.
 */
public class BaseActivity extends Activity implements PurchaseUtils.OnPurchaseListener {

    /**
     * The screens that extend this class.
     */
    public enum Children { CAMERA, IMAGEVIEWER }

    /**
     * Request code given to startActivityForResult for the settings screen and checked again in
     * onActivityResult.
     */
    private static final int SETTINGS_REQUEST = 1;

    /**
     * Filled from preferences in onCreate and again after a purchase succeeds; subclasses hand
     * these to their fragments.
     */
    protected boolean mHideAds = false;
    protected boolean mBlenderContentAvailable = false;
    protected PurchaseUtils mPurchaseUtils;

    private Children mWhoAmI;
    private ListView mDrawerList;
    /**
     * Set only when the purchase was started from the settings screen, so OnPurchaseFail shows its
     * toast just for that request; either callback clears it.
     */
    private boolean mPurchaseAsked = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPurchaseUtils = new PurchaseUtils(this);
        ReadPurchaseFlags();
    }

    /**
     * Must be called before onCreateDrawer; until then mWhoAmI is null and the drawer keeps every
     * entry.
     */
    protected void whoAmI(final Children in_child) {
        mWhoAmI = in_child;
    }

    private void ReadPurchaseFlags() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.GLOABL_APP_SHARED_PREFERENCES), MODE_PRIVATE);
        mHideAds = settings.getBoolean("hideAds", false);
        mBlenderContentAvailable = settings.getBoolean("BlenderContent", false);
    }

    ////////////////////////////////////////////////////////////
    protected void onCreateDrawer() {
        // Entry i of drawer_entries opens screen i. The camera entry is left out on the camera.
        final List<Class<?>> screens = Arrays.<Class<?>>asList(CameraActivity.class,
                ImageGridViewActivity.class, SettingsActivity.class, AboutPageActivity.class);
        final List<String> names = Arrays.asList(getResources().getStringArray(R.array.drawer_entries));
        // Offset between list position and screen index: on the camera the list starts at
        // drawer_entries[1], so position 0 maps to screens[1], the image grid.
        final int first = (Children.CAMERA == mWhoAmI) ? 1 : 0;

        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                names.subList(first, names.size())));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Adds back the offset, e.g. on the camera position 1 gives screens[2], the
                // settings screen.
                Class<?> screen = screens.get(position + first);
                // Only the settings screen is started for a result, so its reply reaches
                // onActivityResult.
                if (SettingsActivity.class == screen) {
                    startActivityForResult(new Intent(BaseActivity.this, screen), SETTINGS_REQUEST);
                } else {
                    startActivity(new Intent(BaseActivity.this, screen));
                }
                // The list can only be tapped while it is shown, so this toggle hides the drawer
                // after each choice.
                openDrawer();
            }
        });
    }

    /**
     * Brings the drawer in, or takes it away when it is shown.
     */
    protected void openDrawer() {
        mDrawerList.setVisibility((View.VISIBLE == mDrawerList.getVisibility()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests and a settings screen closed without RESULT_OK.
        if (SETTINGS_REQUEST != requestCode || RESULT_OK != resultCode) {
            return;
        }
        // A missing extra reads as 0 and falls to the default case, which does nothing.
        switch (data.getIntExtra("SettingsResult", 0)) {
            case 552142: // Check purchase
                mPurchaseAsked = true;
                mPurchaseUtils.PurchaseFullVersion();
                break;
            case 785421: // Start tutorial
                new AlertDialog.Builder(this)
                        .setTitle(R.string.tutorial_title)
                        .setMessage(R.string.tutorial_text)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnPurchaseSuccess() {
        // The store has just written the flags into preferences, so they are read again here.
        ReadPurchaseFlags();
        mPurchaseAsked = false;
    }

    @Override
    public void OnPurchaseFail() {
        if (mPurchaseAsked) {
            Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
        }
        mPurchaseAsked = false;
    }
}
