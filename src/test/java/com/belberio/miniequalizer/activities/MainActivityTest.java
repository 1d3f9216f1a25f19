/*
 * Launches the app through AppHost and checks the main screen. The tests cover the action bar and
 * the equalizer page shown first, the switch button swapping to the bass boost page, and the
 * switch button drawing its new background colour. They also cover the locked bass boost toggle
 * starting StoreActivity, and an interstitial ad activity being started when a local SdkServer
 * from AdsTestSupport is running.
 */
package com.belberio.miniequalizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.belberio.android.sdk.end.djitads.AdsTestSupport;
import com.belberio.android.sdk.end.djitads.InterstitialAdActivity;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.AppHost;
import com.belberio.miniequalizer.views.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own host and service map.
     */
    private final AppHost host = new AppHost();

    @Test
    public void startShowsToolbarAndEqualizer() throws Exception {
        Activity activity = host.launch();

        assertNotNull(activity.getActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_page_equalizer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_page_bassboost).getVisibility());
    }

    @Test
    public void switchControlShowsBassBoostPage() throws Exception {
        Activity activity = host.launch();

        activity.findViewById(R.id.activity_main_btn_switch_page).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_page_equalizer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_page_bassboost).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchControlDrawsInANewColourAndWithoutAnIcon() throws Exception {
        FloatingActionButton button = host.launch().findViewById(R.id.activity_main_btn_switch_page);
        // The bitmap matches the button's laid-out size. The first draw uses the initial colour,
        // and the draw after setBackgroundColor overwrites it.
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));

        button.setBackgroundColor(Color.RED);
        button.draw(new Canvas(bitmap));
        // Inside the circle, above the icon.
        assertEquals(Color.RED, bitmap.getPixel(button.getWidth() / 2, button.getHeight() / 6));

        // One made in code has no icon.
        FloatingActionButton plain = new FloatingActionButton(button.getContext());
        // Both measure specs are 0, that is UNSPECIFIED, so the button takes its own size. Drawing
        // it has no assertion and only has to complete.
        plain.measure(0, 0);
        plain.layout(0, 0, plain.getMeasuredWidth(), plain.getMeasuredHeight());
        plain.draw(new Canvas(bitmap));
    }

    @Test
    public void lockedBassBoostToggleOpensStore() throws Exception {
        Activity activity = host.launch();
        activity.findViewById(R.id.activity_main_btn_switch_page).performClick();

        activity.findViewById(R.id.page_bassboost_btn).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // Building the store from the started intent checks that the activity sets up without
        // throwing.
        Robolectric.buildActivity(StoreActivity.class, store).setup();
    }

    @Test
    public void showsTheStandInsInterstitial() throws Exception {
        SdkServer server = AdsTestSupport.start();
        try {
            host.launch();

            // Peeks so the intent stays queued for the assertion that consumes it.
            AdsTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals(InterstitialAdActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            AdsTestSupport.stop(server);
        }
    }
}
