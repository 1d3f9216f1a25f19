package com.belberio.miniequalizer.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.ProductManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>StoreManager</b> knows the products the store sells and the one the user owns. The owned
 * product comes from a purchase or from the billing inventory, and is kept in preferences.
 */
public final class StoreManager {
    private static final String KEY_CURRENT_PRODUCT = "StoreManager.Keys.KEY_CURRENT_PRODUCT";
    private static StoreManager instance;

    private final Context context;
    private final List<StoreProduct> products = new ArrayList<>();
    private final List<StoreListener> listeners = new ArrayList<>();

    private StoreManager(Context context) {
        this.context = context.getApplicationContext();
        // The full version, at the price shown until the billing service tells another.
        products.add(new StoreProduct("full_version", context.getString(R.string.store_full_version_price), 0));
    }

    public static StoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new StoreManager(context);
        }
        return instance;
    }

    public void addListener(StoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StoreListener listener) {
        listeners.remove(listener);
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>(products.size());
        for (StoreProduct product : products) {
            skus.add(product.getSku());
        }
        return skus;
    }

    public StoreProduct findProduct(String sku) {
        for (StoreProduct product : products) {
            if (product.getSku().equals(sku)) {
                return product;
            }
        }
        return null;
    }

    public StoreProduct getFullVersionProduct() {
        return products.get(0);
    }

    /**
     * @return the full version product on which a discount runs, or null.
     */
    public StoreProduct getDiscountedFullVersion() {
        for (StoreProduct product : products) {
            if (product.getDiscount() != 0) {
                return product;
            }
        }
        return null;
    }

    /**
     * @return the product the user owns, or null.
     */
    public StoreProduct getCurrentProduct() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return findProduct(preferences.getString(KEY_CURRENT_PRODUCT, null));
    }

    public void onPurchase(Purchase purchase) {
        setCurrentProduct(purchase.getSku());
    }

    /**
     * Discounts have no source other than the products themselves, so there is nothing to fetch:
     * listeners are told to read them again.
     */
    public void refreshDiscountsIfStale() {
        for (StoreListener listener : new ArrayList<>(listeners)) {
            listener.onDiscountsUpdated();
        }
    }

    /**
     * Restores an owned product found in the billing inventory, which unlocks every effect.
     */
    public IabHelper.QueryInventoryFinishedListener getInventoryListener() {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    return;
                }
                for (StoreProduct product : products) {
                    if (inventory.hasPurchase(product.getSku())) {
                        ProductManager.getInstance(context).unlockAll();
                        setCurrentProduct(product.getSku());
                        return;
                    }
                }
            }
        };
    }

    private void setCurrentProduct(String sku) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_CURRENT_PRODUCT, sku).apply();
        for (StoreListener listener : new ArrayList<>(listeners)) {
            listener.onProductsChanged(products);
        }
    }

    public interface StoreListener {
        void onProductsChanged(List<StoreProduct> products);

        void onDiscountsUpdated();
    }
}
