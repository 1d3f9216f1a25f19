/*
 * Drives the interstitial ad screen under Robolectric. showVideo moves a video ad through every
 * state up to loaded and asks AdActivityLauncher to show it. It then builds the activity from the
 * intent the launcher started and runs it through setup. One test fires the video view's prepared
 * callback and presses skip. The other adds an accelerometer and checks that the screen's sensor
 * listeners exist while it is shown and are gone after destroy.
 */
package com.belberio.android.sdk.end.djitads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import com.belberio.apps.eq.free.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdActivityTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = AdsTestSupport.start();
    }

    @After
    public void tearDown() {
        AdsTestSupport.stop(server);
    }

    /** Shows a loaded video ad: the ad screen for it. */
    private ActivityController<InterstitialAdActivity> showVideo(InterstitialAd ad) {
        ad.markFilling();
        // The metadata marks the ad skippable, which the skip test relies on.
        ad.setMetaData(new Gson().fromJson("{\"uuid\":\"v\",\"url\":\"http://127.0.0.1/v.mp4\",\"type\":\"video\","
                + "\"mime_type\":\"video/mp4\",\"bg_color\":\"#000000\",\"is_skippable\":true}", InterstitialAdMetaData.class), null);
        ad.markFilled();
        ad.markLoading();
        ad.markLoaded();
        AdActivityLauncher.getInstance().show(ad.getId(), Configuration.ORIENTATION_PORTRAIT);
        // getNextStartedActivity returns the intent started by show, so show must run first; setup
        // then takes the activity through create, start and resume.
        return Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    @Test
    public void aVideoAdPlaysInTheAdScreenAndItsSkipDismissesIt() {
        InterstitialAd ad = AdRegistry.getInstance().getOrCreateAd("video");
        Activity activity = showVideo(ad).get();

        DisplayTransientVideoView video = activity.findViewById(R.id.transient_video_view);
        // The prepared callback is called directly with a new MediaPlayer, after which the ad must
        // count as displayed.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(ad.isDisplayed());
        activity.findViewById(R.id.view_ad_view_skip_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdScreenStopsWatchingTheMotionSensorWhenItGoesAway() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer on the shadow manager there is no sensor for the screen to
        // listen to, and the first check would fail.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<InterstitialAdActivity> screen = showVideo(AdRegistry.getInstance().getOrCreateAd("video"));
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        screen.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
