/*
 * Records start, fill and load timestamps for each ad id in three maps and turns them into elapsed
 * milliseconds. TimedAd calls markStart when loading begins, then recordFill and recordLoad as
 * each stage finishes. Each of those returns the time since the start, or -1 if no start is
 * stored. clearTiming drops all three entries for an id. Every map access holds the lock on
 * startTimes, so the three maps change together under one lock.
 */
package com.belberio.android.sdk.end.djitads;

import java.util.HashMap;
import java.util.Map;

class AdTimingStore {
    //The key: the ad id

    private final Map<String, Long> startTimes = new HashMap<String, Long>();
    private final Map<String, Long> fillTimes = new HashMap<String, Long>();
    private final Map<String, Long> loadTimes = new HashMap<String, Long>();

    private AdTimingStore(){}

    /**
     * Synchronized so that concurrent first calls still create only one store.
     */
    public static synchronized AdTimingStore getInstance() {
        if (null == instance) {
            instance = new AdTimingStore();
        }
        return instance;
    }

    /**
     * After this, a fill or load recorded without a fresh markStart returns -1.
     */
    void clearTiming(TimedAd ad) {
        synchronized(startTimes) {
            String id = ad.getId();
            startTimes.remove(id);
            fillTimes.remove(id);
            loadTimes.remove(id);
        }
    }

    /**
     * Overwrites any earlier start for the id, so durations after a second start are measured from
     * the newer one.
     */
    void markStart(TimedAd ad) {
        synchronized(startTimes) {
            startTimes.put(ad.getId(), System.currentTimeMillis());
        }
    }

    /**
     * Example: start 1000 and fill 1750 give 750; with no start recorded it returns -1.
     */
    long recordFill(TimedAd ad) {
        synchronized(startTimes) {
            fillTimes.put(ad.getId(), System.currentTimeMillis());
            return fillDuration(ad);
        }
    }

    /**
     * Example: start 1000 and load 2400 give 1400. The load time is stored even when no start
     * exists, and the result is then -1.
     */
    long recordLoad(TimedAd ad) {
        synchronized(startTimes) {
            loadTimes.put(ad.getId(), System.currentTimeMillis());
            return loadDuration(ad);
        }
    }

    /**
     * The lock is reentrant, so taking it again inside recordFill is fine.
     */
    private long fillDuration(TimedAd ad) {
        synchronized(startTimes) {
            String id = ad.getId();
            long duration = -1;
            if (startTimes.containsKey(id) && fillTimes.containsKey(id)) {
                duration = fillTimes.get(id) - startTimes.get(id);
            }
            return duration;
        }
    }

    /**
     * Same rule as fillDuration, using the load timestamp.
     */
    private long loadDuration(TimedAd ad) {
        synchronized(startTimes) {
            String id = ad.getId();
            long duration = -1;
            if (startTimes.containsKey(id) && loadTimes.containsKey(id)) {
                duration = loadTimes.get(id) - startTimes.get(id);
            }
            return duration;
        }
    }

    private static AdTimingStore instance;
}
