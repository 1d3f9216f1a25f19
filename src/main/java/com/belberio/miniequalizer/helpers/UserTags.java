/*
 * Builds the tag set for this install by merging purchase tags with a fixed free-version tag and
 * tags for hardware features. The set goes to EndConfig either at SDK start-up through
 * SdkBootstrap or later through pushTags. Duplicate tags collapse because a set is used.
 */
package com.belberio.miniequalizer.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belberio.android.sdk.end.EndConfig;

import java.util.HashSet;
import java.util.Set;

public final class UserTags {
	public static Set<String> collectTags(Context context) {
		Set<String> tags = new HashSet<String>();
		tags.addAll(PurchaseTags.collectPurchaseTags(context));
		tags.add("has-v-free");

		// Check if BLE exists
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// FEATURE_BLUETOOTH_LE exists only from API 18, which is why this query is guarded by
			// the version check.
			if (context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				tags.add("supports-bluetooth-le");
			}
		}

		// Check if wifi-display is available
		if (WifiDisplayChecker.isWifiDisplayAvailable(context)) {
			tags.add("supports-dual-screen-wireless");
		}

		return tags;
	}

	public static void pushTags(Context context) {
		// Recomputes the tags from the current state, so the SDK's copy reflects purchases or
		// changes made since start-up.
		EndConfig.getInstance().setTags(collectTags(context));
	}
}
