package com.belberio.android.sdk.end.djitads;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps are keyed by ad id. Every access to the three maps holds the startTimes lock.
 */
class AdTimingStore {
    //The key: the ad id

    private final Map<String, Long> startTimes = new HashMap<String, Long>();
    private final Map<String, Long> firstTimes = new HashMap<String, Long>();
    private final Map<String, Long> secondTimes = new HashMap<String, Long>();

    private AdTimingStore(){}

    public static synchronized AdTimingStore getInstance() {
        if (null == instance) {
            instance = new AdTimingStore();
        }
        return instance;
    }

    /**
     * Removes all three entries, so durations read -1 until markStart runs again.
     */
    void clearTiming(TimedAd ad) {
        synchronized(startTimes) {
            String id = ad.getId();
            startTimes.remove(id);
            firstTimes.remove(id);
            secondTimes.remove(id);
        }
    }

    void markStart(TimedAd ad) {
        synchronized(startTimes) {
            startTimes.put(ad.getId(), System.currentTimeMillis());
        }
    }

    /**
     * Example: start 1000 and first 1750 give 750; with no start recorded it returns -1.
     */
    long recordFirst(TimedAd ad) {
        synchronized(startTimes) {
            firstTimes.put(ad.getId(), System.currentTimeMillis());
            return firstDuration(ad);
        }
    }

    long recordSecond(TimedAd ad) {
        synchronized(startTimes) {
            secondTimes.put(ad.getId(), System.currentTimeMillis());
            return secondDuration(ad);
        }
    }

    /**
     * The lock is reentrant, so taking it again inside recordFirst is fine.
     */
    private long firstDuration(TimedAd ad) {
        synchronized(startTimes) {
            String id = ad.getId();
            long duration = -1;
            if (startTimes.containsKey(id) && firstTimes.containsKey(id)) {
                duration = firstTimes.get(id) - startTimes.get(id);
            }
            return duration;
        }
    }

    /**
     * Same rule as firstDuration, using the second timestamp.
     */
    private long secondDuration(TimedAd ad) {
        synchronized(startTimes) {
            String id = ad.getId();
            long duration = -1;
            if (startTimes.containsKey(id) && secondTimes.containsKey(id)) {
                duration = secondTimes.get(id) - startTimes.get(id);
            }
            return duration;
        }
    }

    private static AdTimingStore instance;
}
