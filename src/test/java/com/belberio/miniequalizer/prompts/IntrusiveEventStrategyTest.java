/*
 * Robolectric tests of when the rating prompt appears on app starts. Elapsed time is simulated by
 * moving the saved time under "IntrusiveEventStrategy.Keys.KEY_1" back, and startAfter launches
 * the app through one shared AppHost and answers a prompt if one appeared. Neutral (later) brings
 * the prompt back an hour later; positive (now) opens the market page and ends the prompts;
 * shouldShowRating switches between these cases.
 */
package com.belberio.miniequalizer.prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belberio.miniequalizer.AppHost;
import com.belberio.miniequalizer.helpers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntrusiveEventStrategyTest {
    /**
     * One minute in milliseconds; 60 * MINUTE is 3,600,000 ms.
     */
    private static final long MINUTE = 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The wall clock cannot be moved here: the prompt's last recorded time moves back instead. */
    private void pass(long millis) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // -1 means no time has been saved yet, and then nothing is moved, so passing time before
        // the first start has no effect.
        long last = prefs.getLong("IntrusiveEventStrategy.Keys.KEY_1", -1);
        if (last != -1) {
            // commit writes synchronously, so the next read already sees the earlier time.
            prefs.edit().putLong("IntrusiveEventStrategy.Keys.KEY_1", last - millis).commit();
        }
    }

    /** Starts the app after the given time and answers the rating prompt it shows, if any. */
    private int startAfter(long millis, int button) throws Exception {
        pass(millis);
        // Counts dialogs shown before the launch, so only this start's prompt is counted and the
        // result is 0 or 1; with no prompt, button is unused.
        int shown = ShadowDialog.getShownDialogs().size();
        host.launch();
        if (ShadowDialog.getShownDialogs().size() > shown) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getShownDialogs().size() - shown;
    }

    @Test
    public void thePromptShowsWhenItsTimeHasComeLaterBringsItBackNowOpensTheMarket() throws Exception {
        // The first start shows nothing and saves the time that later calls to pass move back.
        assertEquals(0, startAfter(0, 0));
        assertEquals(1, startAfter(60 * MINUTE, AlertDialog.BUTTON_NEUTRAL));
        assertEquals(1, startAfter(60 * MINUTE, AlertDialog.BUTTON_POSITIVE));

        // Rating now starts a market URI for the app's package; after it no further prompt is
        // shown.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(0, startAfter(60 * MINUTE, 0));
    }

    @Test
    public void promptsWaitAnHourAndNeverEndsThem() {
        IntrusiveEventStrategy prompts = new IntrusiveEventStrategy(app);
        // The first call only starts the clock; 59 minutes later both prompts still refuse, and
        // one more minute makes the first prompt pass.
        assertFalse(prompts.tryFirstPrompt());
        pass(59 * MINUTE);
        assertFalse(prompts.tryFirstPrompt() || prompts.trySecondPrompt());
        pass(MINUTE);
        assertTrue(prompts.tryFirstPrompt());
        // A passed prompt saves a new time, so an immediate retry refuses again.
        assertFalse(prompts.tryFirstPrompt() || prompts.trySecondPrompt());

        // "Later"
        AppPreferences.setShouldShowRating(app, true);
        pass(60 * MINUTE);
        assertTrue(prompts.trySecondPrompt());

        // "Never"
        AppPreferences.setShouldShowRating(app, false);
        pass(60 * MINUTE);
        assertFalse(prompts.tryFirstPrompt() || prompts.trySecondPrompt());
    }

    @Test
    public void anHourSinceAStartBeforeTheDeviceRestartedBringsThePrompt() {
        // The time a start recorded an hour ago, before the device restarted.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("IntrusiveEventStrategy.Keys.KEY_1", System.currentTimeMillis() - 60 * MINUTE).commit();

        // The saved time is compared with the wall clock, so a value written from
        // System.currentTimeMillis an hour back is enough for the first prompt.
        assertTrue(new IntrusiveEventStrategy(app).tryFirstPrompt());
    }

    @Test
    public void rateNowWithoutAnAppStoreEndsThePrompts() throws Exception {
        // No app on this device opens market: links.
        shadowOf(app).checkActivities(true);
        // Robolectric now refuses starts that no activity resolves, so rating now cannot open the
        // market, yet the next hour still shows no prompt.
        assertEquals(0, startAfter(0, 0));

        assertEquals(1, startAfter(60 * MINUTE, AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, startAfter(60 * MINUTE, 0));
    }
}
