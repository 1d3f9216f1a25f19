// Stand-in for the in-app billing sample's Purchase. No purchase can be made, so none is ever created.
package com.android.vending.billing.util;

public final class Purchase {

    private Purchase() {
    }

    public String getSku() {
        return null;
    }
}
