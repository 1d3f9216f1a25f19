// Stand-in for the in-app billing sample's IabHelper. Billing sets up, but the inventory owns
// nothing and every purchase flow ends unpaid, so nothing can ever be bought or found owned.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper {

    private static final String TAG = "IabHelper";

    private boolean debugLogging;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Reports success at once. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        log("startSetup: ok");
        if (listener != null) {
            listener.onIabSetupFinished(IabResult.ok());
        }
    }

    /** Reports an inventory that owns nothing. */
    public void queryInventoryAsync(List<String> skus, QueryInventoryFinishedListener listener) {
        log("queryInventoryAsync: nothing owned");
        if (listener != null) {
            listener.onQueryInventoryFinished(IabResult.ok(), new Inventory());
        }
    }

    /** Reports an unpaid purchase, with no Purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        log("launchPurchaseFlow(" + sku + "): unpaid");
        if (listener != null) {
            listener.onIabPurchaseFinished(IabResult.unpaid(), null);
        }
    }

    /** No purchase flow is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
