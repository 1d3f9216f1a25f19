/*
 * Keeps an ad's timings in the shared AdTimingStore under its id. load() marks the start, the
 * record methods cache elapsed milliseconds, and resetTimes returns everything to -1.
 */
package com.belberio.android.sdk.end.djitads;

public abstract class TimedAd implements Ad {

    private final AdTimingStore timingStore = AdTimingStore.getInstance();

    protected long fillDuration = -1;
    protected long loadDuration = -1;

    TimedAd() {
    }

    /**
     * Records only the start time and always returns false.
     */
    public boolean load() {
        timingStore.markStart(this);
        return false;
    }

    void resetTimes() {
        timingStore.clearTiming(this);
        fillDuration = -1;
        loadDuration = -1;
    }

    /**
     * Milliseconds since load(), or -1 without a start.
     */
    void recordFillTime() {
        this.fillDuration = timingStore.recordFill(this);
    }

    void recordLoadTime() {
        this.loadDuration = timingStore.recordLoad(this);
    }
}
