package com.belberio.miniequalizer.prompts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belberio.miniequalizer.helpers.AppPreferences;

/**
 * Class used to handle intrusive prompt to ask for rating.
 */
public class IntrusiveEventStrategy {
    /**
     * Both keys live in the default shared preferences, so the stored time and count persist
     * across launches.
     */
    private static class Keys {
        // Time of the last recorded event
        private static final String KEY_LAST_EVENT_TIME = "IntrusiveEventStrategy.Keys.KEY_1";

        // Last recorded event value
        private static final String KEY_LAST_EVENT_COUNT = "IntrusiveEventStrategy.Keys.KEY_2";
    }

    // App context.
    protected Context context;

    // Interval in milliseconds.
    protected long intervalMillis;

    /**
     * Default constructor.
     */
    public IntrusiveEventStrategy(Context context) {
        this.context = context.getApplicationContext();
        // 60 * 60 * 1000 = 3,600,000 ms, one hour between prompts.
        this.intervalMillis = 60 * 60 * 1000;
    }

    /**
     * Record the event value and the current time.
     */
    protected void recordEvent(int numberOfEvents) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Keys.KEY_LAST_EVENT_COUNT, numberOfEvents);
        // Wall-clock milliseconds, which keep counting across reboots. shouldShow() reads the
        // same clock, so both sides must use this unit.
        editor.putLong(Keys.KEY_LAST_EVENT_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Check if it is appropriate to show an intrusive event.
     */
    protected boolean shouldShow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastEventTime = prefs.getLong(Keys.KEY_LAST_EVENT_TIME, -1);
        long currentTime = System.currentTimeMillis();

        // initialization
        if (lastEventTime == -1) {
            // The first call only stores a baseline, with count -1, and returns false. The
            // interval is measured from this moment.
            recordEvent(-1);
        }

        // enough time has passed?
        return lastEventTime != -1 && intervalMillis <= (currentTime - lastEventTime);
    }

    /**
     * Get the stored value of {@link Keys#KEY_LAST_EVENT_COUNT}
     */
    protected int getStoredCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(Keys.KEY_LAST_EVENT_COUNT, -1);
    }

    /**
     * Try the first prompt.
     *
     * @return true if it is appropriate to show the first prompt, false if nothing is shown.
     */
    public boolean tryFirstPrompt() {
        boolean prompted = false;

        // enough time has passed?
        // && rating may still be shown
        // && first prompt not already recorded
        if (shouldShow() && AppPreferences.shouldShowRating(context) && getStoredCount() != 10) {
            // Storing 10 also restarts the interval. While the count stays 10, this method returns
            // false.
            recordEvent(10);
            prompted = true;
        }

        return prompted;
    }

    /**
     * Try the second prompt.
     *
     * @return true if it is appropriate to show the second prompt, false if nothing is shown.
     */
    public boolean trySecondPrompt() {
        // enough time has passed?
        if (shouldShow()) {
            int count = getStoredCount();
            if (AppPreferences.shouldShowRating(context) && count != 20) {
                recordEvent(20);
                return true;
            }
        }

        return false;
    }

}
