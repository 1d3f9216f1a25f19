/*
 * Derives audience tags from the store's current product. It returns an empty set when there is no
 * product; otherwise it returns three tags, the last carrying the discount, so a discount of 50
 * gives "has-bought-full-pack-50".
 */
package com.belberio.miniequalizer.helpers;

import android.content.Context;

import com.belberio.miniequalizer.store.StoreManager;
import com.belberio.miniequalizer.store.StoreProduct;

import java.util.HashSet;
import java.util.Set;

public final class PurchaseTags {
	public static Set<String> collectPurchaseTags(Context context){
		Set<String> tags = new HashSet<String>();
		
		StoreProduct product = StoreManager.getInstance(context).getCurrentProduct();
		if (product != null) {
			tags.add("has-full-pack");
			tags.add("has-bought-full-pack");
			tags.add("has-bought-full-pack-" + product.getDiscount());
		}
		return tags;
	}
}
