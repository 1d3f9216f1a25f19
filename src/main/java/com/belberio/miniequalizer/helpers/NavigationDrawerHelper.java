/*
 * Builds the navigation drawer entries and handles taps on them. It picks one of two layouts from
 * ProductManager.areAllUnlocked(): the locked layout starts with a store entry and the unlocked
 * one leaves it out. getMenuItems and onItemClicked make the same check, so the position of a tap
 * indexes the list that was shown; if the unlock state changes between showing the list and the
 * tap, the positions shift by one. Each click handler returns false for any position it has no
 * case for.
 */
package com.belberio.miniequalizer.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belberio.android.sdk.support.SupportEmail;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.activities.StoreActivity;
import com.belberio.miniequalizer.models.DrawerItem;
import com.belberio.miniequalizer.models.ProductManager;

import java.util.ArrayList;
import java.util.List;

public final class NavigationDrawerHelper {
	/**
	 * This order sets the positions that handleFreeClick handles: store 0, more apps 1, about 2,
	 * support 3.
	 */
	private static List<DrawerItem> freeMenuItems() {
		List<DrawerItem> drawerItems = new ArrayList<DrawerItem>(3);
		drawerItems.add(new DrawerItem(R.drawable.ic_store,
				R.string.fragment_navigation_drawer_title_store));
		drawerItems.add(new DrawerItem(R.drawable.ic_moreapps,
				R.string.fragment_navigation_drawer_title_more_apps));
		drawerItems.add(new DrawerItem(R.drawable.ic_about,
				R.string.fragment_navigation_drawer_title_about));
		drawerItems.add(new DrawerItem(R.drawable.ic_help,
				R.string.fragment_navigation_drawer_title_support));

		return drawerItems;
	}

	/**
	 * Same entries without the store, so each remaining entry sits one position lower than in the
	 * free list.
	 */
	private static List<DrawerItem> proMenuItems() {
		List<DrawerItem> drawerItems = new ArrayList<DrawerItem>(3);
		drawerItems.add(new DrawerItem(R.drawable.ic_moreapps,
				R.string.fragment_navigation_drawer_title_more_apps));
		drawerItems.add(new DrawerItem(R.drawable.ic_about,
				R.string.fragment_navigation_drawer_title_about));
		drawerItems.add(new DrawerItem(R.drawable.ic_help,
				R.string.fragment_navigation_drawer_title_support));

		return drawerItems;
	}

	public static List<DrawerItem> getMenuItems(Context context) {
		ProductManager productManager = ProductManager.getInstance(context);
		List<DrawerItem> drawerItems;

		if (productManager.areAllUnlocked()) {
			drawerItems = proMenuItems();
		} else {
			drawerItems = freeMenuItems();
		}

		return drawerItems;
	}

	/**
	 * The cases must follow the order of freeMenuItems. Here position 1 opens the more-apps URI,
	 * while handleProClick does that at position 0.
	 */
	private static boolean handleFreeClick(Context context, int position) {
		boolean handled = true;
		switch (position) {
		case 0:
			StoreActivity.startFromApp(context, "openStoreClickLeftMenu");
			break;
		case 1:
			Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
			moreAppsIntent.setData(Uri.parse(context
					.getString(R.string.fragment_navigation_drawer_more_apps_uri)));
			context.startActivity(moreAppsIntent);
			break;
		case 2:
			// The about entry opens the terms-and-conditions URI from resources with a VIEW
			// intent.
			Intent aboutIntent = new Intent(Intent.ACTION_VIEW);
			aboutIntent
					.setData(Uri
							.parse(context
									.getString(R.string.fragment_navigation_drawer_terms_and_conditions_uri)));
			context.startActivity(aboutIntent);
			break;
		case 3:
			// Starts a support email to the address taken from resources, with the SDK's default
			// categories.
			SupportEmail.forEmail(context.getString(R.string.activity_support_email)).withDefaultCategories(context)
					.send(context);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	private static boolean handleProClick(Context context, int position) {
		boolean handled = true;
		switch (position) {
		case 0:
			Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
			moreAppsIntent.setData(Uri.parse(context
					.getString(R.string.fragment_navigation_drawer_more_apps_uri)));
			context.startActivity(moreAppsIntent);
			break;
		case 1:
			Intent aboutIntent = new Intent(Intent.ACTION_VIEW);
			aboutIntent
					.setData(Uri
							.parse(context
									.getString(R.string.fragment_navigation_drawer_terms_and_conditions_uri)));
			context.startActivity(aboutIntent);
			break;
		case 2:
			SupportEmail.forEmail(context.getString(R.string.activity_support_email)).withDefaultCategories(context)
					.send(context);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * Returns true when the position matches an entry of the current layout. For example, position
	 * 3 is handled only in the locked layout and returns false in the unlocked one.
	 */
	public static boolean onItemClicked(Context context, int position) {
		ProductManager productManager = ProductManager.getInstance(context);
		boolean handled;

		if (productManager.areAllUnlocked()) {
			handled = handleProClick(context, position);
		} else {
			handled = handleFreeClick(context, position);
		}

		return handled;
	}
}
