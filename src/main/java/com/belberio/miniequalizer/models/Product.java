package com.belberio.miniequalizer.models;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Product</b> represents an In-App Product.
 */
public class Product {

    /** Custom Preset product id. */
    public static final String PRODUCT_ID_PRESET = "productIdPreset";

    /** Bass boost product id. */
    public static final String PRODUCT_ID_BASSBOOST = "productIdBassboost";

    /** Edit Template product id. */
    public static final String PRODUCT_ID_TEMPLATE = "productIdTemplate";

    /** No Ad product id. */
    public static final String PRODUCT_ID_NO_AD = "productIdNoAd";

    /**
     * Gson stores products under the field names mId and mIsUnlocked, since they carry no
     * SerializedName; renaming them breaks reading stored products.
     */
    private final String mId;
    private boolean mIsUnlocked = false;

    /**
     * Constructs the {@link Product}
     * @param id       product id.
     * @param unlocked Is the product unlocked.
     */
    public Product(String id, boolean unlocked) {
        mId = id;
        mIsUnlocked = unlocked;
    }

    /**
     * Get default products list.
     * @return default products list.
     */
    public static List<Product> getDefaultProducts() {
        // Every default product starts locked; these ids are the keys ProductManager looks up, so
        // a product left out here is reported as locked.
        List<Product> products = new ArrayList<>(4);
        products.add(new Product(PRODUCT_ID_PRESET, false));
        products.add(new Product(PRODUCT_ID_BASSBOOST, false));
        products.add(new Product(PRODUCT_ID_TEMPLATE, false));
        products.add(new Product(PRODUCT_ID_NO_AD, false));
        return products;
    }

    /**
     * Get Product id.
     * @return Product id.
     */
    public String getId() {
        return mId;
    }

    /**
     * Is Product is unlocked.
     * @return Product is unlocked.
     */
    public boolean isUnlocked() {
        return mIsUnlocked;
    }

    /**
     * Set if Product is unlocked.
     * @param unlocked Product is unlocked.
     */
    public void setUnlocked(boolean unlocked) {
        mIsUnlocked = unlocked;
    }
}
