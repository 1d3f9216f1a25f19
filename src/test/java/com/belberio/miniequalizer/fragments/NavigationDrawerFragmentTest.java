/*
 * Robolectric tests of the navigation drawer's menu: the toolbar opens it, each item starts its
 * screen or link, the support item opens SupportActivity with its categories, and the menu shrinks
 * once everything is unlocked. click performs an item click and takes the intent the activity
 * started, and uri parses a string resource so it can be compared with an intent's data.
 * Models.reset runs before and after each test so unlocks do not leak.
 */
package com.belberio.miniequalizer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toolbar;

import com.belberio.android.sdk.support.SupportActivity;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.AppHost;
import com.belberio.miniequalizer.models.Models;
import com.belberio.miniequalizer.activities.StoreActivity;
import com.belberio.miniequalizer.models.DrawerItem;
import com.belberio.miniequalizer.models.ProductManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetModels() throws Exception {
        Models.reset();
    }

    private static ListView menu(Activity activity) {
        return activity.findViewById(R.id.fragment_navigation_drawer_list);
    }

    private static Intent click(Activity activity, int position) {
        // Passes the position as both position and id with no row view; taking the intent from the
        // activity's queue pairs each click with the intent it started.
        menu(activity).performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private Uri uri(int id) {
        return Uri.parse(app.getString(id));
    }

    @Test
    public void theToolbarOpensTheDrawerWhoseItemsRunTheirActions() throws Exception {
        Activity activity = new AppHost().launch();
        View drawer = activity.findViewById(R.id.activity_main_navigation_drawer);
        Toolbar toolbar = activity.findViewById(R.id.activity_main_tool_bar);
        // The first start leaves the drawer open; back closes it, so the toolbar click below must
        // reopen it.
        activity.onBackPressed();
        assertEquals(View.GONE, drawer.getVisibility());

        assertNotNull(toolbar.getNavigationIcon());
        // The navigation icon is rendered as an ImageButton child of the toolbar, so every such
        // child is clicked.
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            if (toolbar.getChildAt(index) instanceof ImageButton) {
                toolbar.getChildAt(index).performClick();
            }
        }
        assertEquals(View.VISIBLE, drawer.getVisibility());

        // Before unlocking, items 0 to 2 open the store, the more-apps link and the terms link.
        assertEquals(StoreActivity.class.getName(), click(activity, 0).getComponent().getClassName());
        assertEquals(uri(R.string.fragment_navigation_drawer_more_apps_uri), click(activity, 1).getData());
        assertEquals(uri(R.string.fragment_navigation_drawer_terms_and_conditions_uri), click(activity, 2).getData());
    }

    @Test
    public void theSupportItemOpensTheSupportScreenWithItsCategories() throws Exception {
        Activity activity = new AppHost().launch();

        // Item 3's intent is used to build SupportActivity, whose spinner must hold one entry per
        // string in support_default_categories.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, click(activity, 3)).setup().get();

        Spinner categories = support.findViewById(R.id.activity_support_spinner);
        assertEquals(app.getResources().getStringArray(R.array.support_default_categories).length,
                categories.getAdapter().getCount());
    }

    @Test
    public void onceAllIsUnlockedTheProMenuRunsItsOwnActions() throws Exception {
        Activity activity = new AppHost().launch();
        assertEquals(4, menu(activity).getAdapter().getCount());
        assertEquals(R.string.fragment_navigation_drawer_title_store, ((DrawerItem) menu(activity).getAdapter().getItem(0)).getTitle());

        // Unlocking while the screen is open updates the menu without a relaunch: the store item
        // goes, from four items to three, and the other items move up one position.
        ProductManager.getInstance(app).unlockAll();

        assertEquals(3, menu(activity).getAdapter().getCount());
        assertEquals(uri(R.string.fragment_navigation_drawer_more_apps_uri), click(activity, 0).getData());
        assertEquals(uri(R.string.fragment_navigation_drawer_terms_and_conditions_uri), click(activity, 1).getData());
        assertEquals(SupportActivity.class.getName(), click(activity, 2).getComponent().getClassName());
    }
}
