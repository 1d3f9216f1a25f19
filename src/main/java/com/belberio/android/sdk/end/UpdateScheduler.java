package com.belberio.android.sdk.end;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

class UpdateScheduler {
    /**
     * Computed in int: 1000*60*60*24*7 = 604,800,000, which is below Integer.MAX_VALUE, so the
     * (int) casts below keep the value. Six days is 518,400,000.
     */
    private static final long WEEK_IN_MILLIS = 1000 * 60 * 60 * 24 * 7;
    private static final long SIX_DAYS_IN_MILLIS = 1000 * 60 * 60 * 24 * 6;
    /**
     * The same id is used to cancel and to schedule, so rescheduling replaces the earlier job.
     */
    private static final int JOB_ID = 14;
    private static UpdateScheduler instance;
    protected final Context context;
    private boolean scheduled = false;

    protected UpdateScheduler() {
        Context c = EndConfig.getInstance().getContext();
        NullChecks.requireNonNull(c, "Initialize EndManager first.");
        context = c.getApplicationContext();
    }


    /**
     * EndConfig's context must be set first, otherwise the constructor throws
     * NullPointerException.
     */
    public static UpdateScheduler getInstance() {
        if (instance == null) {
            instance = new UpdateScheduler();
        }
        return instance;
    }

    /**
     * @param state must be an explicit string
     * @return true if something has been logged
     */
    private boolean logUpdateState(String state) {
        boolean result = false;
        if (EndConfig.getInstance().isLogEnabled()) {
            // -123 marks "never saved". It must match the sentinel in isIntervalElapsed.
            long lastUpdate = PreferenceStore.getInstance(context).getLong("com.belberio.android.sdk.end.UpdateSchedulerManager.KEY_TO_SAVE_THE_LAST_FORCED_UPDATE_TIMESTAMP", -123l);
            if (lastUpdate == -123l) {
                result = true;
                Log.d("UpdateSchedulerManager", "_Install " + state + ". [" + (isJobSchedulerSupported() ? "J" : "A") + "] Try time left = Never forcedUpdated.");
            } else {
                long tryTime = (System.currentTimeMillis() - lastUpdate) / 1000;
                result = true;
                Log.d("UpdateSchedulerManager", "_Install " + state + ". [" + (isJobSchedulerSupported() ? "J" : "A") + "] The time since the last \"tryToUpdate\" succeeded is " + tryTime + "s. " +
                        "The time to wait is " + (SIX_DAYS_IN_MILLIS / 1000 - tryTime) + "s.");
            }
        }
        return result;
    }

    private void saveForcedUpdateTime() {
        PreferenceStore.getInstance(context).putLong("com.belberio.android.sdk.end.UpdateSchedulerManager.KEY_TO_SAVE_THE_LAST_FORCED_UPDATE_TIMESTAMP", System.currentTimeMillis());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJob() {
        // Any existing job and alarm are cancelled first, so only one mechanism drives wakeups.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Cancel any existing Job.
        jobScheduler.cancel(JOB_ID);

        // Runs every seven days and only when some network is available.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, UpdateWakeupJobSchedulerService.class))
                .setPeriodic(WEEK_IN_MILLIS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();

        // Cancel the Alarm if supposedly already running.
        cancelAlarm();

        try {
            int resultCode = jobScheduler.schedule(job);
            // A non-positive result or an IllegalArgumentException falls back to the alarm.
            if (resultCode <= 0) {
                Log.e("UpdateSchedulerManager", "JobScheduler : invalid parameter was supplied. Run-time for your job is" +
                        "too short, or perhaps the system can't resolve the requisite JobService in" +
                        "your package. ");
                scheduleAlarm();
            }
        } catch (IllegalArgumentException e) {
            Log.e("UpdateSchedulerManager", e.getMessage());
            scheduleAlarm();
        }
    }

    private void scheduleAlarm() {
        Calendar nextSchedule = Calendar.getInstance();
        nextSchedule.setTimeInMillis(System.currentTimeMillis());
        // The first alarm fires one week from now and then repeats roughly weekly. Inexact
        // repeating lets the system batch it.
        nextSchedule.add(Calendar.MILLISECOND, (int) WEEK_IN_MILLIS);


        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancelAlarm builds an equal PendingIntent (same request code 0 and intent), which is
        // what lets it match this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, UpdateWakeupReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextSchedule.getTimeInMillis(), WEEK_IN_MILLIS, pi);
    }

    private void cancelAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, UpdateWakeupReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
    }

    private boolean isJobSchedulerSupported() {
        // JobScheduler needs API 21 (Lollipop) or later.
        return android.os.Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT;
    }

    /**
     * Internal force update.
     * Attempts a forced update if the interval since the last forced update has elapsed, and logs the outcome.
     *
     * @param waitTime interval between updates
     * @return true if the update API was called and successfully ran, false if no sync was requested or an error occured.
     */
    protected boolean tryToUpdate(int waitTime) {
        boolean result = false;
        if (isIntervalElapsed(waitTime)) {
            // The timestamp is saved before the update runs, so a failed update still restarts the
            // wait.
            saveForcedUpdateTime();
            logUpdateState("tryToUpdateInstallationInternal succeeded");
            result = forceEndUpdate();
        } else {
            logUpdateState("tryToUpdateInstallationInternal failed");
        }
        return result;
    }

    /**
     * Notify the scheduler to start the wakeup events.
     *
     * @return true if the scheduler was just scheduled.
     */
    boolean scheduleWakeups() {
        boolean result = false;
        // scheduled lives only in memory, so each new process schedules again on its first call.
        if (!scheduled) {
            scheduled = true;
            result = true;
            if (isJobSchedulerSupported()) {
                scheduleJob();
            } else {
                scheduleAlarm();
            }
        }
        return result;
    }

    /**
     * Whether the interval since the last successful update is more than {@code waitTime}
     *
     * @param waitTime interval between updates
     * @return true if the interval has elapsed or there has not been an update yet
     */
    protected boolean isIntervalElapsed(int waitTime) {
        long lastUpdate = PreferenceStore.getInstance(context).getLong("com.belberio.android.sdk.end.UpdateSchedulerManager.KEY_TO_SAVE_THE_LAST_FORCED_UPDATE_TIMESTAMP", -123l);
        long now = System.currentTimeMillis();
        // The interval must be strictly exceeded. An equal gap counts as not elapsed.
        return lastUpdate == -123l ||
                now - lastUpdate > waitTime;
    }

    /**
     * Handles a wakeup from the timer.
     */
    boolean onTimerWakeUp() {
        boolean result = updateIfDue();
        logUpdateState("onTimerWakeUp succeeded == " + result);
        return result;
    }

    /**
     * Handles a wakeup from a push.
     */
    boolean onPushWakeUp() {
        boolean result = updateIfDue();
        logUpdateState("onPushWakeUp succeeded == " + result);
        return result;
    }

    /**
     * Handles a wakeup after a reboot and schedules the wakeups again.
     **/
    boolean onRebootWakeUp() {
        boolean result = updateIfDue();
        logUpdateState("onRebootWakeUp succeeded == " + result);
        // Alarms do not survive a reboot, so wakeups are scheduled again here.
        scheduleWakeups();
        return result;
    }

    /**
     * Tries to update if six days have passed since the last forced update.
     */
    boolean updateIfDue() {
        return tryToUpdate((int) SIX_DAYS_IN_MILLIS);
    }

    protected boolean forceEndUpdate() {
        boolean result = EndApiManager.getInstance().runSync(1);
        logUpdateState("forceEndUpdate succeeded = " + result);
        return result;
    }
}
