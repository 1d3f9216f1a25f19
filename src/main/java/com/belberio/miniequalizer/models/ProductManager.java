package com.belberio.miniequalizer.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>ProductManager</code> manages {@link Product}.
 *
 */
public final class ProductManager {

    /**
     * Generic types are erased at runtime, so Gson needs this token to build Product elements
     * rather than maps.
     */
    private static final Type PRODUCT_LIST_TYPE = new TypeToken<List<Product>>() {}.getType();
    private static final String KEY_PRODUCTS = "ProductManager.Keys.KEY_PRODUCTS";
    private final Context context;
    private static ProductManager instance = null;
    private final Gson gson;
    private Map<String, Product> products = null;
    private List<ProductListener> listeners;

    /**
     * Constructs the {@link ProductManager} manager.
     * @param context the context.
     */
    private ProductManager(Context context) {
        this.context = context.getApplicationContext();
        this.gson = new Gson();
        this.products = new HashMap<>();
        loadProducts();
        listeners = new ArrayList<>();
    }

    /**
     * Gets the instance of {@link ProductManager}.
     * @param context context of {@link ProductManager}.
     * @return the instance of {@link ProductManager}.
     */
    public static ProductManager getInstance(Context context) {
        if (instance == null)
            instance = new ProductManager(context);
        return instance;
    }

    /**
     * Loads the Products.
     */
    private void loadProducts() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String sProducts = sharedPreferences.getString(KEY_PRODUCTS, null);
        final List<Product> productList;
        // With nothing stored, all defaults start locked and nothing is written until lockAll or
        // unlockAll saves.
        if (sProducts == null) {
            productList = Product.getDefaultProducts();
        } else {
            productList = gson.fromJson(sProducts, PRODUCT_LIST_TYPE);
        }

        // Keyed by product id; if the stored list repeats an id, the later entry wins.
        for (Product product : productList) {
            this.products.put(product.getId(), product);
        }
    }

    /**
     * Saves the Products.
     * @return true if success.
     */
    private boolean saveProducts() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Values are written as a JSON list in HashMap order, which is unspecified; loading
        // rebuilds the map by id, so order does not matter.
        editor.putString(KEY_PRODUCTS, gson.toJson(products.values()));
        // commit writes synchronously and reports whether the write succeeded.
        return editor.commit();
    }

    /**
     * Notifies all {@link ProductListener}.
     */
    private void notifyListeners() {
        for(ProductListener listener : listeners) {
            listener.onProductsChanged();
        }
    }

    /**
     * Unlocks all {@link Product}.
     */
    public void unlockAll() {
        for (Product product : products.values()) {
            product.setUnlocked(true);
        }
        // Flags change in memory even if saving fails; listeners hear only about changes that were
        // saved.
        if (saveProducts()) {
            notifyListeners();
        }
    }

    /**
     * Add a Listener to Manager.
     * @param listener Listener to add.
     */
    public void addListener(ProductListener listener) {
        listeners.add(listener);
    }

    /**
     * Is a {@link Product} is unlocked.
     * @param productId product id to check.
     * @return true if {@link Product} is unlocked.
     */
    public boolean isProductUnlocked(final String productId) {
        // An unknown id, or an empty map, reads as locked.
        return products != null
                && !products.isEmpty()
                && products.containsKey(productId)
                && products.get(productId).isUnlocked();
    }

    /**
     * Locks all {@link Product}.
     */
    public void lockAll() {
        for (Product product : products.values()) {
            product.setUnlocked(false);
        }
        if (saveProducts()) {
            notifyListeners();
        }
    }

    /**
     * Removes a Listener to Manager.
     * @param listener Listener to remove.
     */
    public void removeListener(ProductListener listener) {
        listeners.remove(listener);
    }

    /**
     * Are all {@link Product} are unlocked.
     * @return true all {@link Product} are unlocked.
     */
    public boolean areAllUnlocked() {
        // Returns true when no products are loaded.
        for (Product product : products.values()) {
            if (!product.isUnlocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Listener to listen to changes on {@link Product}.
     */
    public interface ProductListener {
        void onProductsChanged();
    }
}
