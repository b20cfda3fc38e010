package org.elvoza.android.glitchit.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.vending.billing.InAppBillingStore;

import java.util.List;

import org.elvoza.android.glitchit.R;

/**
 * Asks the store which items are owned and buys the full version. Owned items are kept in the
 * app's preferences as "hideAds" and "BlenderContent", where the screens read them.
 */
public class PurchaseUtils {

    public static final String ITEM_FULL_VERSION = "glitchit_full_version";
    public static final String ITEM_BLENDER_CONTENT = "glitchit_blender_content";

    private final Context mContext;
    private OnPurchaseListener mListener;

    public PurchaseUtils(final Context in_context) {
        mContext = in_context;
    }

    public void CreateCallback(final OnPurchaseListener in_listener) {
        mListener = in_listener;
    }

    public void checkForPuchases() {
        StorePurchases(InAppBillingStore.getPurchases());
    }

    public void PurchaseFullVersion() {
        StorePurchases(InAppBillingStore.buy(ITEM_FULL_VERSION));
    }

    ////////////////////////////////////////////////////////////
    private void StorePurchases(final List<String> in_ownedItems) {
        if (in_ownedItems.isEmpty()) {
            mListener.OnPurchaseFail();
            return;
        }
        // Any owned item hides the ads; the blender item also unlocks its content.
        SharedPreferences.Editor edit = mContext.getSharedPreferences(
                mContext.getString(R.string.GLOABL_APP_SHARED_PREFERENCES), Context.MODE_PRIVATE).edit();
        edit.putBoolean("hideAds", true);
        if (in_ownedItems.contains(ITEM_BLENDER_CONTENT)) {
            edit.putBoolean("BlenderContent", true);
        }
        edit.commit();
        mListener.OnPurchaseSuccess();
    }

    public interface OnPurchaseListener {
        void OnPurchaseSuccess();
        void OnPurchaseFail();
    }
}
