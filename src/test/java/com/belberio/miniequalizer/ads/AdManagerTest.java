/*
 * Robolectric tests of AdManager driven by the ad SDK's mediation of the "EqFreeInterstitial"
 * placement. Before each test AdsTestSupport starts an SdkServer, and it stops that server after
 * the test. mediate initializes the placement, registers a listener that passes each selected
 * advertiser's placement to AdManager.loadAd, and starts mediation. Because loading is
 * asynchronous, tests poll with waitFor for a started activity or the recorded ad event actions.
 * showAd carries a test up to a built InterstitialAdActivity, on which the tests check caching,
 * display, skipping and tapping.
 */
package com.belberio.miniequalizer.ads;

import static com.belberio.android.sdk.end.djitads.AdsTestSupport.adEventActions;
import static com.belberio.android.sdk.end.djitads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belberio.android.sdk.end.admediation.AdRequest;
import com.belberio.android.sdk.end.admediation.AdSlot;
import com.belberio.android.sdk.end.admediation.Advertiser;
import com.belberio.android.sdk.end.admediation.MediationManager;
import com.belberio.android.sdk.end.djitads.AdsTestSupport;
import com.belberio.android.sdk.end.djitads.InterstitialAdActivity;
import com.belberio.android.sdk.end.djitads.InterstitialAdManager;
import com.belberio.apps.eq.free.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Started in setUp and stopped in tearDown; one test stops it early so that no ad can be
     * filled.
     */
    private SdkServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AdsTestSupport.start();
    }

    @After
    public void tearDown() {
        AdsTestSupport.stop(server);
    }

    /** Mediates "EqFreeInterstitial" as the app's InterstitialAdsManager does. */
    private void mediate(Runnable onReady) {
        // The placement must be initialized before startPlacement names it.
        InterstitialAdManager.getInstance().initialize(Collections.singleton("EqFreeInterstitial"));
        MediationManager.getInstance().addListener(new MediationManager.MediationListener() {
            @Override
            public void onAdvertiserSelected(AdRequest request, AdSlot slot, Advertiser advertiser, boolean retry) {
                AdManager.getInstance(app).loadAd("EqFreeInterstitial", advertiser.getAdvertiserPlacement());
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onReady() {
                onReady.run();
            }
        });
        MediationManager.getInstance().startPlacement("EqFreeInterstitial");
    }

    /** Mediates up to the ad screen. */
    private Activity showAd() throws Exception {
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // after the wait can take it.
        mediate(() -> { });
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        // The ad activity is built from the started intent so its views can be inspected and
        // clicked.
        return Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().get();
    }

    @Test
    public void loadAdFillsDownloadsAndCachesTheImageAd() throws Exception {
        showAd();
        File cached = new File(app.getFilesDir(), "ad/interstitial/EqFreeInterstitialDjit/EqFreeInterstitialDjit-portrait");
        // File.length is 0 for a missing file, so a positive length shows the downloaded image was
        // written to the cache.
        assertTrue(cached.length() > 0);
    }

    @Test
    public void theImageAdShowsInTheAdScreen() throws Exception {
        Activity activity = showAd();
        ImageView picture = activity.findViewById(R.id.ad_picture_iv);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void skipDismissesTheAdAndMediationRecordsItsEvents() throws Exception {
        Activity activity = showAd();
        activity.findViewById(R.id.cross_iv).performClick();
        assertTrue(activity.isFinishing());
        // Events are recorded asynchronously, so the test waits for all four before comparing
        // their order.
        waitFor(() -> adEventActions().size() == 4);
        assertEquals(Arrays.asList("requested", "filled", "displayed", "dismissed"), adEventActions());
    }

    @Test
    public void tapRunsTheClickAction() throws Exception {
        Activity activity = showAd();
        // The first child of the ad root is the ad view; a DOWN and an UP at (100, 300) inside it
        // count as a tap.
        View ad = ((FrameLayout) activity.findViewById(R.id.activity_interstitial_ad_root)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
        assertTrue(activity.isFinishing());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The tap finishes the ad screen and starts an ACTION_VIEW intent for the ad's click
        // target.
        assertEquals("https://www.example.com/", open.getDataString());
    }

    @Test
    public void anAdThatCannotBeFilledHandsTheMediationOn() throws Exception {
        // With the server stopped before mediation, the load cannot be filled.
        server.stop();
        // An array, because the lambda can only capture an effectively final variable yet must set
        // the flag.
        boolean[] ready = {false};
        mediate(() -> ready[0] = true);
        // Waits for both onReady and two events, so the assertion sees mediation carry on to ready
        // after the failed fill.
        waitFor(() -> ready[0] && adEventActions().size() == 2);
        assertEquals(Arrays.asList("requested", "failed"), adEventActions());
    }
}
