/*
 * Hosts two pages, equalizer and bass boost, and toggles between them with one button, passing
 * show, hide and back presses only to the visible page. It also sets up the navigation drawer and
 * its theme colour list, keeps the drawer background in step with the selected colour, and listens
 * for product changes and colour deletions. It manages interstitial ads and may open a rating
 * dialog. The product listener and colour receiver registered in onCreate are removed in
 * onDestroy.
 */
package com.belberio.miniequalizer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.adapters.ColorAdapter;
import com.belberio.miniequalizer.fragments.ColorDeletionFragment;
import com.belberio.miniequalizer.fragments.NavigationDrawerFragment;
import com.belberio.miniequalizer.fragments.RatingFragment;
import com.belberio.miniequalizer.helpers.NavigationDrawerHelper;
import com.belberio.miniequalizer.helpers.SdkBootstrap;
import com.belberio.miniequalizer.helpers.UserTags;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.Product;
import com.belberio.miniequalizer.models.ProductManager;
import com.belberio.miniequalizer.models.StoreLauncher;
import com.belberio.miniequalizer.pages.Page;
import com.belberio.miniequalizer.permissions.PermissionManager;
import com.belberio.miniequalizer.prompts.IntrusiveEventStrategy;
import com.belberio.miniequalizer.receivers.ColorEventReceiver;
import com.belberio.miniequalizer.services.EffectService;
import com.belberio.miniequalizer.views.touch.ItemClickListener;

/**
 * Launcher screen: the equalizer and bass boost pages, one shown at a time, under the toolbar, with
 * the navigation drawer.
 */
public class MainActivity extends android.support.v7.app.ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ProductManager.ProductListener {

    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment drawerFragment;
    private Page[] pages;
    /**
     * Index into pages; it starts at 0, so the equalizer page is the first one shown.
     */
    private int currentPage;
    private InterstitialAdsManager interstitialAdsManager;
    private ColorEventReceiver colorReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pages = new Page[]{(Page) findViewById(R.id.activity_main_page_equalizer),
                (Page) findViewById(R.id.activity_main_page_bassboost)};
        findViewById(R.id.activity_main_btn_switch_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 - currentPage flips between the two pages: 0 gives 1 and 1 gives 0.
                showPage(1 - currentPage);
            }
        });

        drawerLayout = findViewById(R.id.activity_main_drawer_layout);
        // Paints the background with the stored selection at start, so it matches the highlighted
        // row of the colour list below.
        drawerLayout.setBackgroundColor(ColorManager.getInstance(this).getSelectedColor().getValue());
        Toolbar toolbar = findViewById(R.id.activity_main_tool_bar);
        // The drawer reads the action bar while it is set up.
        setSupportActionBar(toolbar);
        drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.activity_main_navigation_drawer);
        drawerFragment.setUp(R.id.activity_main_navigation_drawer, drawerLayout, toolbar);
        // Registers this activity for onProductsChanged; removeListener in onDestroy ends the
        // registration.
        ProductManager.getInstance(this).addListener(this);

        // The theme colour list in the drawer: a locked colour opens the store.
        final ColorManager colorManager = ColorManager.getInstance(this);
        // The adapter's starting highlight is the index of the selected colour within the full
        // colour list.
        final ColorAdapter colorAdapter = new ColorAdapter(this, colorManager.getAllColors(),
                colorManager.getAllColors().indexOf(colorManager.getSelectedColor()));
        RecyclerView colorList = findViewById(R.id.fragment_navigation_drawer_colors);
        colorList.setAdapter(colorAdapter);
        colorList.addOnItemTouchListener(new ItemClickListener(this, (child, position) -> {
            Color color = colorAdapter.getColor(position);
            if (!colorManager.isColorEditable(color)) {
                StoreLauncher.openStoreForLockedEffect(this, Product.PRODUCT_ID_TEMPLATE);
            } else if (colorAdapter.setSelectedPosition(position)) {
                colorManager.selectColor(color);
                drawerLayout.setBackgroundColor(color.getValue());
            } else if (colorManager.isCustomColor(color)) {
                // A tap on the selected custom colour offers to delete it.
                ColorDeletionFragment.newInstance(color).show(getSupportFragmentManager(), null);
            }
        }));
        // After a custom colour is deleted, the adapter highlight and the drawer background follow
        // whatever ColorManager now reports as selected.
        colorReceiver = new ColorEventReceiver(this) {
            @Override
            public void onColorDeleted(Color color) {
                Color selected = colorManager.getSelectedColor();
                colorAdapter.selectColor(selected);
                colorAdapter.notifyDataSetChanged();
                drawerLayout.setBackgroundColor(selected.getValue());
            }
        };
        // Paired with the unregister call in onDestroy.
        ColorEventReceiver.register(colorReceiver);

        interstitialAdsManager = new InterstitialAdsManager(this);
        interstitialAdsManager.initialize();
        UserTags.pushTags(this);
        IntrusiveEventStrategy ratingStrategy = new IntrusiveEventStrategy(this);
        // The || stops at the first prompt that is due. The second prompt is tried only when the
        // first is not due, so the rating dialog opens at most once per onCreate.
        if (ratingStrategy.tryFirstPrompt() || ratingStrategy.trySecondPrompt()) {
            RatingFragment.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    private void showPage(int index) {
        // The old page is hidden and notified before currentPage changes, because the old index is
        // lost afterwards.
        pages[currentPage].onHide();
        pages[currentPage].getView().setVisibility(View.GONE);
        currentPage = index;
        pages[currentPage].getView().setVisibility(View.VISIBLE);
        pages[currentPage].onShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen comes back: the pages bind to the service without creating it, and
        // a push opened meanwhile is handled.
        startService(new Intent(this, EffectService.class));
        SdkBootstrap.registerPushHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onHide in onPause, so the visible page is told again each time the screen
        // comes back to the front.
        pages[currentPage].onShow();
        interstitialAdsManager.showInterstitial();
        // Buying "no ad" stops the interstitials.
        if (!ProductManager.getInstance(this).isProductUnlocked(Product.PRODUCT_ID_NO_AD)) {
            interstitialAdsManager.releaseInterstitial();
        }
    }

    @Override
    protected void onPause() {
        // The page is hidden before super.onPause runs.
        pages[currentPage].onHide();
        interstitialAdsManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ProductManager.getInstance(this).removeListener(this);
        ColorEventReceiver.unregister(colorReceiver);
        interstitialAdsManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise the visible page may consume the press, and
        // only a press it does not use reaches the default handling.
        if (drawerFragment.isDrawerOpen()) {
            drawerLayout.closeDrawer(findViewById(R.id.activity_main_navigation_drawer));
        } else if (!pages[currentPage].onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        NavigationDrawerHelper.onItemClicked(this, position);
    }

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onProductsChanged() {
        // Rebuilds the drawer entries whenever ProductManager reports a product change.
        drawerFragment.reloadItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result; PermissionManager ignores those whose request code is not its
        // own.
        PermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
