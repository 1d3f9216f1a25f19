/*
 * Robolectric tests of the store screen: what a purchase does, how prices and the discount badge
 * are shown, and how a push message leads to the store when the app starts or returns. Each test
 * begins and ends with Models.reset, so unlocks and inserted products never carry into the next
 * test. Purchases are driven by clicking the OK button, and one test swaps the activity's
 * billingHelper for PaidBilling so the purchase completes within the click. Push tests broadcast a
 * receive intent and drain the main looper before AppHost starts or resumes the app.
 */
package com.belberio.miniequalizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.AppHost;
import com.belberio.miniequalizer.models.Models;
import com.belberio.miniequalizer.models.ProductManager;
import com.belberio.miniequalizer.store.StoreManager;
import com.belberio.miniequalizer.store.StoreProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so the singletons this class changes are rebuilt for
     * the next test, even in another class.
     */
    @Before
    @After
    public void resetModels() throws Exception {
        Models.reset();
    }

    /**
     * Calls a declared one-argument constructor, even a non-public one, through setAccessible; for
     * example create(IabResult.class, int.class, 0) runs IabResult(int) with 0. Reflection
     * failures propagate to the caller as checked exceptions.
     */
    private static <T> T create(Class<T> type, Class<?> parameter, Object argument) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor(parameter);
        constructor.setAccessible(true);
        return constructor.newInstance(argument);
    }

    /** A billing helper that is paid: the test's own, the app's stand-in never pays. */
    private static class PaidBilling extends IabHelper {
        PaidBilling(Context context) {
            super(context, "key");
        }

        /**
         * Answers on the calling thread with result code 0 and a Purchase built from the requested
         * sku, so the listener has run by the time performClick returns and the test can assert
         * straight after.
         */
        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
            try {
                listener.onIabPurchaseFinished(create(IabResult.class, int.class, 0), create(Purchase.class, String.class, sku));
            } catch (Exception e) {
                // AssertionError is unchecked, so a reflection failure passes out through
                // performClick and fails the test.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void buyRunsTheUnpaidPurchaseAndNothingUnlocks() {
        // startFromApp puts the store intent on the application's started-activity queue;
        // getNextStartedActivity removes it there and it is used to build the real activity.
        StoreActivity.startFromApp(app, "test");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("€2.99", ((TextView) store.findViewById(R.id.activity_store_price)).getText().toString());
        // The click uses the billing helper the activity set up itself.
        store.findViewById(R.id.activity_store_btn_ok).performClick();

        // The activity stays open, nothing is unlocked and no current product is recorded, so the
        // purchase never completed.
        assertFalse(store.isFinishing());
        assertFalse(ProductManager.getInstance(app).areAllUnlocked());
        assertEquals(null, StoreManager.getInstance(app).getCurrentProduct());
    }

    @Test
    public void aPaidPurchaseUnlocksEverything() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().get();
        // Set only after setup(), so it overwrites whatever the activity assigned while being
        // created and is the helper the click reaches.
        store.billingHelper = new PaidBilling(app);

        store.findViewById(R.id.activity_store_btn_ok).performClick();

        // With no extra in the intent the requested sku is "full_version", which PaidBilling
        // echoes back as the purchase.
        assertTrue(store.isFinishing());
        assertTrue(ProductManager.getInstance(app).areAllUnlocked());
        assertEquals("full_version", StoreManager.getInstance(app).getCurrentProduct().getSku());
    }

    /** Robolectric records the activities an application context starts together only on older SDKs. */
    @Implements(Instrumentation.class)
    public static class RecordingInstrumentation extends ShadowInstrumentation {
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder thread, IBinder token, Activity target,
                                                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, thread, token, target, intents, options);
            return 0;
        }
    }

    private void receivePush() {
        // Addressed to the app's own package, with a sender and a JSON payload "p" whose id "42"
        // the tests later read back as the pushId extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "sender").putExtra("p", "{\"k\":0,\"id\":\"42\",\"alert\":\"Hi\",\"title\":\"News\"}"));
        // Runs the main looper's queued work so the receiver has handled the broadcast before the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = RecordingInstrumentation.class)
    public void aPushOpensTheStoreOverTheMainScreen() throws Exception {
        receivePush();

        new AppHost().launch();

        // The started-activity queue holds the store intent first and the main screen second,
        // which is the order the assertions read them in.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("42", store.getStringExtra("pushId"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Builds the store from the push intent to check that it starts with the pushId extra.
        Robolectric.buildActivity(StoreActivity.class, store).setup();
    }

    @Test
    @Config(shadows = RecordingInstrumentation.class)
    public void aPushTappedWhileTheAppIsLeftOpensTheStoreOnReturn() throws Exception {
        AppHost host = new AppHost();
        // The push arrives only after the app has been launched and left, so the store must be
        // started by comeBack.
        host.launch();
        host.leave();
        receivePush();

        host.comeBack();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("42", store.getStringExtra("pushId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onlyADiscountShowsBothPricesAndTheBadge() throws Exception {
        StoreActivity plain = Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().get();
        // Without a discounted product the crossed-out price and the corner badge are both GONE.
        assertEquals(View.GONE, plain.findViewById(R.id.activity_store_price_crossed_out).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.activity_store_corner_text_view).getVisibility());

        // Appends a product to StoreManager's private products list on the fresh singleton; its 50
        // is expected to show as "-50%" and its price as €1.49.
        Field products = StoreManager.class.getDeclaredField("products");
        products.setAccessible(true);
        ((List<StoreProduct>) products.get(StoreManager.getInstance(app))).add(new StoreProduct("full_version_promo", "€1.49", 50));
        // The inAppIdToPurchase extra picks the inserted product instead of the default one.
        StoreActivity discounted = Robolectric.buildActivity(StoreActivity.class,
                new Intent(app, StoreActivity.class).putExtra("inAppIdToPurchase", "full_version_promo")).setup().get();

        // The crossed-out field shows the full price of €2.99, the badge the discount, and the
        // main price field the discounted price.
        assertEquals("€2.99", ((TextView) discounted.findViewById(R.id.activity_store_price_crossed_out)).getText().toString());
        assertEquals("-50%", ((TextView) discounted.findViewById(R.id.activity_store_corner_text_view)).getText().toString());
        assertEquals("€1.49", ((TextView) discounted.findViewById(R.id.activity_store_price)).getText().toString());
        assertEquals(View.VISIBLE, discounted.findViewById(R.id.activity_store_corner_text_view).getVisibility());
    }
}
