// Stand-in for the in-app billing sample's Inventory: always empty, nothing is owned.
package com.android.vending.billing.util;

public final class Inventory {

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return false;
    }
}
