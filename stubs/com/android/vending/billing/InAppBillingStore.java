/*
 * Stand-in for the app store's in-app billing service (an outside service that is not rebuilt
 * here). It answers unpaid: a purchase never goes through, and an item is owned only after a
 * test's own call to setOwnedForTest.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class InAppBillingStore {

    private static final Set<String> sOwnedItems = new LinkedHashSet<String>();

    /** The items the user owns. */
    public static synchronized List<String> getPurchases() {
        return new ArrayList<String>(sOwnedItems);
    }

    /** Asks to buy in_item. Nothing is paid here, so the owned items stay as they are. */
    public static List<String> buy(String in_item) {
        return getPurchases();
    }

    /** For tests only: marks in_item owned or not owned. */
    public static synchronized void setOwnedForTest(String in_item, boolean in_owned) {
        if (in_owned) {
            sOwnedItems.add(in_item);
        } else {
            sOwnedItems.remove(in_item);
        }
    }
}
