// Stand-in for the in-app billing sample's Purchase: the product bought. No purchase can be made,
// so the stand-in never creates one.
package com.android.vending.billing.util;

public final class Purchase {

    private final String sku;

    private Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
