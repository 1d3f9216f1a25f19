/*
 * Store screen that sells the full version, or a product named by an extra, at a discounted price
 * when one applies. The static starters put source, push and product extras on the intent, and
 * onCreate reads them, styles the views and starts billing setup. When setup succeeds,
 * billingReady is set and inventory is queried through StoreManager. While the activity is
 * resumed, StoreManager callbacks rerun updatePrices, which picks the product to sell. The OK
 * button launches the purchase flow, whose result comes back through onActivityResult to the
 * billing helper; a successful purchase is tracked, unlocks all products, is passed to
 * StoreManager and closes the screen.
 */
package com.belberio.miniequalizer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.helpers.StoreEvents;
import com.belberio.miniequalizer.config.ThemeColors;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.ProductManager;
import com.belberio.miniequalizer.store.StoreManager;
import com.belberio.miniequalizer.store.StoreProduct;
import com.belberio.miniequalizer.views.CornerTextView;

import java.util.List;

public class StoreActivity extends android.support.v7.app.ActionBarActivity implements StoreManager.StoreListener {

    protected Toolbar toolbar;
    protected TextView priceView;
    protected TextView crossedOutPriceView;
    protected CornerTextView discountBadge;
    protected Toast toast;
    protected String pushId;
    protected String source;
    /**
     * Chosen by updatePrices and bought by purchase.
     */
    protected StoreProduct selectedProduct;
    protected String splashId;
    protected boolean hasToPurchaseDirectly;
    protected String inAppIdToPurchase;
    protected IabHelper billingHelper;
    /**
     * Stays false until billing setup succeeds; until then purchase does nothing.
     */
    protected boolean billingReady;

    /**
     * Start a simple full version purchase procedure.
     *
     * @param context Context
     * @param from The context from who the store has been opened.
     */
    public static void startFromApp(Context context, String from) {
        Intent intent = new Intent(context, StoreActivity.class);

        // Stored in the source field and later recorded with a successful purchase.
        intent.putExtra("source", "app");

        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(intent);

        StoreEvents.trackOpenStore(from);
    }

    /**
     * Open the StoreActivity from an user push notification.
     *
     * @param context         Context
     * @param pushId          The push id
     * @param rewardProductId The in-app product id to purchase
     */
    public static void startFromPush(final Context context, String pushId, String rewardProductId) {
        Intent launchIntent = new Intent(context, StoreActivity.class);
        // setFlags replaces any flags already on the intent rather than adding to them.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("pushId", pushId);
        launchIntent.putExtra("source", "push");
        launchIntent.putExtra("inAppIdToPurchase", rewardProductId);

        // The back stack is built from the parent activities declared for StoreActivity, so Back
        // from a push leads into the app rather than out of it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // add the parent stack of the store activity
        stackBuilder.addParentStack(StoreActivity.class);
        // add the store activity on top of it
        stackBuilder.addNextIntent(launchIntent);
        stackBuilder.startActivities();

        StoreEvents.trackOpenStore("openStorePushDist");
    }

    @Override
    public void onProductsChanged(List<StoreProduct> product) {
        updatePrices();
    }

    /**
     * Show a toast with a message.
     *
     * @param messageId The message to display.
     */
    protected void showToast(int messageId) {
        // Any previous toast is cancelled first, so messages do not queue up behind it.
        dismissToast();
        toast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // The helper is null after onDestroy, so a result arriving then is ignored.
            if (null != billingHelper) {
                if (!result.isFailure()) {
                    String purchasedInAppId = purchase.getSku();

                    // Extras that were never set are tracked as empty strings.
                    String splash = splashId != null ? splashId : "";
                    String splashPush = pushId != null ? pushId : "";
                    String origin = source != null ? source : "";

                    StoreEvents.trackBoughtInApp(purchasedInAppId, splashPush, splash, origin);

                    // Unlock all the components.
                    ProductManager.getInstance(StoreActivity.this).unlockAll();

                    // Hand the purchase to the StoreManager.
                    StoreManager.getInstance(StoreActivity.this).onPurchase(purchase);

                    finish();
                }
            }
        }
    };

    protected void purchase() {
        if (null != selectedProduct) {
            if (billingReady) {
                try {
                    // The request code given here comes back to onActivityResult, which hands
                    // every result to the helper first.
                    billingHelper.launchPurchaseFlow(this, selectedProduct.getSku(), 10331, purchaseFinishedListener);
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the helper is shown as a failure toast instead
                    // of crashing the activity.
                    showToast(R.string.activity_store_purchase_fail);
                }
            }
        }
    }

    protected void dismissToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    protected void updatePrices() {
        // Candidates in order: the product named by the extra, then the discounted full version,
        // then the plain full version.
        final StoreProduct fullVersionProduct = StoreManager.getInstance(StoreActivity.this).getFullVersionProduct();
        StoreProduct priceCurrentProduct = null;
        selectedProduct = null;

        // If the activity has been started with an in-app id, retrieve that product.
        if (inAppIdToPurchase != null) {
            priceCurrentProduct = StoreManager.getInstance(StoreActivity.this).findProduct(inAppIdToPurchase);
        }

        // Null when no product id was given or StoreManager does not know that id.
        if (priceCurrentProduct == null) {
            // If not any product has been given, maybe some promotion is running.
            priceCurrentProduct = StoreManager.getInstance(StoreActivity.this).getDiscountedFullVersion();
        }

        // A candidate with a discount of 0 is not used, even when requested; the plain full
        // version is sold instead.
        if (priceCurrentProduct != null && priceCurrentProduct.getDiscount() != 0) {
            // If some product has been found and it has an associated discount :
            // -> display the full version price crossed out and the discount percentage
            selectedProduct = priceCurrentProduct;
            crossedOutPriceView.setVisibility(View.VISIBLE);
            crossedOutPriceView.setText(fullVersionProduct.getPrice());
            discountBadge.setVisibility(View.VISIBLE);
            // A discount of 30 shows "-30%"; "%%" prints a literal percent sign.
            discountBadge.setText(String.format("-%d%%", selectedProduct.getDiscount()));
        } else {
            selectedProduct = fullVersionProduct;
            // -> Hide discount info
            discountBadge.setVisibility(View.GONE);
            crossedOutPriceView.setVisibility(View.GONE);
        }

        // selectedProduct is set by both branches, so it holds the candidate or the full version
        // here.
        priceView.setText(selectedProduct.getPrice());
    }

    @Override
    public void onDiscountsUpdated() {
        updatePrices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != billingHelper) {
            // handleActivityResult returns false for results that do not belong to the billing
            // flow; those go to the default handling.
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        toolbar = findViewById(R.id.activity_store_tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (null != intent) {
            // Each extra is read only when present, so fields keep their defaults otherwise.
            if (intent.hasExtra("hasToPurchaseDirectly")) {
                hasToPurchaseDirectly = intent.getBooleanExtra("hasToPurchaseDirectly", false);
            }

            if (intent.hasExtra("inAppIdToPurchase")) {
                inAppIdToPurchase = intent.getStringExtra("inAppIdToPurchase");
            }

            if (intent.hasExtra("splashId")) {
                splashId = intent.getStringExtra("splashId");
            }

            if (intent.hasExtra("pushId")) {
                pushId = intent.getStringExtra("pushId");
            }

            if (intent.hasExtra("source")) {
                source = intent.getStringExtra("source");
            }
        }

        ColorManager colorManager = ColorManager.getInstance(this);
        Color selectedColor = colorManager.getSelectedColor();

        Button btnOk = findViewById(R.id.activity_store_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase();
            }
        });
        btnOk.getBackground().setColorFilter(selectedColor.getSolidDarkValue(), PorterDuff.Mode.SRC_ATOP);

        findViewById(R.id.activity_store_root).setBackgroundColor(selectedColor.getValue());

        discountBadge = findViewById(R.id.activity_store_corner_text_view);

        crossedOutPriceView = findViewById(R.id.activity_store_price_crossed_out);
        // OR-ing keeps the view's existing paint flags and adds strike-through.
        crossedOutPriceView.setPaintFlags(crossedOutPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        priceView = findViewById(R.id.activity_store_price);

        // The second message part is recoloured only when the layout is not portrait.
        if (!getResources().getBoolean(R.bool.is_portrait_mode)) {
            TextView part2 = findViewById(R.id.activity_store_message_part_2);
            part2.setTextColor(selectedColor.getValue());
        }

        // Reset before setup starts; the setup callback sets it to true on success.
        billingReady = false;

        billingHelper = new IabHelper(getApplicationContext(), ThemeColors.getPublicKey());
        billingHelper.enableDebugLogging(true);

        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // onDestroy may dispose the helper before setup completes, so it is checked for
                // null again here.
                if (result.isSuccess() && null != billingHelper) {
                    billingReady = true;

                    billingHelper.queryInventoryAsync(StoreManager.getInstance(StoreActivity.this).getSkus(),
                            StoreManager.getInstance(StoreActivity.this).getInventoryListener());
                }
            }
        });

        // Prices are filled from StoreManager's current data and redrawn when its listener
        // callbacks arrive after onResume.
        updatePrices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != billingHelper) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is attached only between onResume and onPause, so price updates reach the
        // views only while the screen is resumed.
        StoreManager.getInstance(StoreActivity.this).removeListener(this);
        dismissToast();
    }

    @Override
    protected void onResume() {
        super.onResume();

        StoreManager.getInstance(StoreActivity.this).addListener(this);
    }
}
