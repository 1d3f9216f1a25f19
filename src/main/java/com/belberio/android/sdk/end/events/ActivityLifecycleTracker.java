/*
 * Records, through the application's activity lifecycle callbacks, the wall-clock time of the
 * latest create, start, resume, pause or stop of any activity. register installs the single shared
 * tracker on the application, and getLastActivityTime lets UploadScheduler read that time.
 */
package com.belberio.android.sdk.end.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the time of the last activity lifecycle change, read by {@link UploadScheduler}.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleTracker instance;

    /**
     * Zero until an activity has been seen.
     */
    private volatile long lastActivityTime;

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls still make
     * only one tracker.
     */
    static synchronized ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        return instance;
    }

    /**
     * Registers the tracker with the application once.
     */
    static synchronized void register(Application application) {
        if (instance == null) {
            application.registerActivityLifecycleCallbacks(getInstance());
        }
    }

    long getLastActivityTime() {
        return lastActivityTime;
    }

    /**
     * Stamps System.currentTimeMillis into a volatile field, so a reader on another thread sees
     * the newest stamp.
     */
    private void touch() {
        lastActivityTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        touch();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        touch();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        touch();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        touch();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        touch();
    }

    /**
     * Saving state and destruction are not counted as activity, so the stored time is left
     * unchanged.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
