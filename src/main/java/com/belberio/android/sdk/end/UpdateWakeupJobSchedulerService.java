/*
 * Hands each job start to UpdateScheduleWakeupService as a timer wakeup.
 */
package com.belberio.android.sdk.end;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Target of the weekly update job.
 */
public class UpdateWakeupJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        UpdateScheduleWakeupService.dispatchAction(this, UpdateScheduleWakeupService.ACTION_WAKEUP_FROM_TIMER);
        // false: the job ends once the action is dispatched, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped job is not rescheduled.
        return false;
    }
}
