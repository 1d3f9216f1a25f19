package com.belberio.android.sdk.end.events;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

/**
 * Runs the periodic job scheduled by {@link EventWakeupManager} and requests a timer wakeup.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class EventWakeupJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        EventWakeupService.requestTimerWakeup(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
