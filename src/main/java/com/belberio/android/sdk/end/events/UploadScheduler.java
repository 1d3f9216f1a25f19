package com.belberio.android.sdk.end.events;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.belberio.android.sdk.end.EndConfig;

import java.util.concurrent.TimeUnit;

/**
 * Decides when data should be uploaded.
 */
class UploadScheduler {

    /**
     * Last upload time preferences key.
     */
    private static final String PREFS_KEY_LAST_UPLOAD_TIME =
            "EventWakeupManager.Keys.PREFS_KEY_LAST_UPLOAD_TIME";

    /**
     * Default interval for upload.
     */
    private static final long DEFAULT_INTERVAL = TimeUnit.SECONDS.toMillis(70L);

    /**
     * Minimal interval for upload, used on wifi.
     */
    private static final long MIN_INTERVAL = TimeUnit.SECONDS.toMillis(10L);

    /**
     * Array of intervals between uploads.
     */
    private static final long[] INTERVALS = {
            // 15s, 30s, 70s, 4min, 10min, 30min
            TimeUnit.SECONDS.toMillis(15L),
            TimeUnit.SECONDS.toMillis(30L), TimeUnit.SECONDS.toMillis(70L),
            TimeUnit.MINUTES.toMillis(4L), TimeUnit.MINUTES.toMillis(10L),
            TimeUnit.MINUTES.toMillis(30L)
    };

    /**
     * Preferences key for the current interval index.
     */
    private static final String PREFS_KEY_INDEX_INTERVAL_REQUESTS =
            "EventWakeupManager.Keys.PREFS_KEY_INDEX_INTERVAL_REQUESTS";

    /**
     * Activity more recent than this duration resets the interval.
     */
    private static final long RECENT_WINDOW = TimeUnit.SECONDS.toMillis(15L);

    /**
     * Null when the SDK has no context or application. Nothing is persisted then, and the last
     * upload time always reads as missing.
     */
    private final SharedPreferences prefs;
    /**
     * -1 means the index is not yet loaded from preferences. advanceInterval loads it lazily, and
     * getCurrentInterval clamps -1 to index 0.
     */
    private int intervalIndex = -1;

    UploadScheduler() {
        final EndConfig sdk = EndConfig.getInstance();
        final Context context = sdk.getContext();
        final Application application = sdk.getApplication();
        if (context == null || application == null) {
            prefs = null;
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    private long getCurrentInterval() {
        long interval;
        // Level 14 is where activity lifecycle tracking exists, so older devices get a fixed 70 s
        // interval.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // fixed interval below ICS.
            interval = DEFAULT_INTERVAL;
        } else {
            final long lastActivityTime = ActivityLifecycleTracker.getInstance().getLastActivityTime();
            if (lastActivityTime <= 0L) {
                // no activity recorded yet, use the longest interval.
                interval = INTERVALS[INTERVALS.length - 1];
            } else {
                final long currentTime = System.currentTimeMillis();
                // With activity at 100000 ms and a 15000 ms window, any time before 115000 resets
                // the index to 0.
                if (lastActivityTime + RECENT_WINDOW > currentTime) {
                    // recent activity resets the interval.
                    resetInterval();
                }
                // The index is clamped to 0..5, so -1 gives 15 s and 9 gives 30 min.
                interval = INTERVALS[Math.max(0, Math.min(intervalIndex, INTERVALS.length - 1))];
            }
        }
        return interval;
    }

    private long getLastUploadTime(long base) {
        return prefs != null ? prefs.getLong(PREFS_KEY_LAST_UPLOAD_TIME, base) : base;
    }

    /**
     * Returns false once the last index (30 min) is reached. That interval then stays until a
     * reset.
     */
    private boolean advanceInterval() {
        if (intervalIndex < 0) {
            loadIntervalIndex();
        }
        boolean result = false;
        if (intervalIndex < INTERVALS.length - 1) {
            intervalIndex++;
            saveIntervalIndex();
            result = true;
        }
        return result;
    }

    private void resetInterval() {
        intervalIndex = 0;
        saveIntervalIndex();
    }

    /**
     * Without preferences, start at the longest interval. A stored index defaults to 0.
     */
    private void loadIntervalIndex() {
        if (prefs == null) {
            intervalIndex = INTERVALS.length - 1;
        } else {
            intervalIndex = prefs.getInt(PREFS_KEY_INDEX_INTERVAL_REQUESTS, 0);
        }
    }

    private boolean saveIntervalIndex() {
        if (prefs == null) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_KEY_INDEX_INTERVAL_REQUESTS, intervalIndex);
        // commit writes synchronously and returns false if the write fails.
        return editor.commit();
    }

    /**
     * Determine if events should be sent.
     *
     * @param events the number of events to send.
     * @param onWifi <code>true</code> when device is connected to internet using wifi.
     * @return <code>true</code> if data should be uploaded now to the server.
     */
    boolean shouldSendData(int events, boolean onWifi) {
        long currentInterval;
        if (onWifi) {
            // shorter interval on wifi.
            currentInterval = MIN_INTERVAL;
        } else {
            // This is computed before the event check, so it can reset the stored index even when
            // nothing is sent.
            currentInterval = getCurrentInterval();
        }
        if (events <= 0) {
            // no events to send.
            return false;
        }
        // -1 means no upload time has been stored. Without preferences this holds on every call,
        // so any call with events returns true.
        long lastUpload = getLastUploadTime(-1L);
        if (lastUpload == -1L) {
            // nothing has been sent yet.
            // we save this and the interval is advanced.
            saveLastUploadTime(System.currentTimeMillis());
            advanceInterval();
            return true;
        } else if (lastUpload <= 0L) {
            // invalid stored upload time, do not send.
            return false;
        }
        final long currentTime = System.currentTimeMillis();
        // With the last upload at 1000000 and an interval of 30000, nothing is sent before
        // 1030000.
        if (currentTime < lastUpload + currentInterval) {
            if (EndConfig.getInstance().isLogEnabled()) {
                final long delta = (lastUpload + currentInterval) - currentTime;
                // A delta of 95000 ms logs "1 minutes". A delta of 42000 ms logs "0 minutes 42
                // seconds".
                final long deltaMinutes = delta / 60000L;
                final StringBuilder sb = new StringBuilder();
                sb.append("shouldSendData false: ");
                sb.append("next update in ").append(deltaMinutes).append(" minutes ");
                sb.append(deltaMinutes == 0 ? (delta / 1000L) + " seconds" : "");
                EventLogger.log(sb.toString());
            }
            return false;
        }
        // we advance to next interval.
        advanceInterval();
        // Unlike the first-upload branch, no time is saved here. It is written when a send starts,
        // through onSendStarted.
        return true;
    }

    /**
     * Save last upload time.
     *
     * @param lastUploadTime the timestamp (millis elapsed since 1970).
     * @return <code>true</code> if operation succeeded, <code>false</code> otherwise.
     */
    boolean saveLastUploadTime(final long lastUploadTime) {
        if (prefs == null) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_KEY_LAST_UPLOAD_TIME, lastUploadTime);
        return editor.commit();
    }
}
