package com.belberio.miniequalizer.store;

/**
 * <b>StoreProduct</b> is an in-app product sold by the store: its sku, its displayed price and its
 * discount in percent (0 when none).
 */
public class StoreProduct {
    private final String mSku;
    private final CharSequence mPrice;
    private final int mDiscount;

    public StoreProduct(String sku, CharSequence price, int discount) {
        mSku = sku;
        mPrice = price;
        mDiscount = discount;
    }

    public String getSku() {
        return mSku;
    }

    public CharSequence getPrice() {
        return mPrice;
    }

    public int getDiscount() {
        return mDiscount;
    }
}
