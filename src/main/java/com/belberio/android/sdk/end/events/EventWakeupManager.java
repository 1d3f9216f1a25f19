/*
 * Schedules a once-a-day wakeup and passes wakeups to the listener held by BaseWakeupManager,
 * using a fixed argument for each kind. start schedules only once per instance. On API 21 and
 * later it registers periodic job 13 with JobScheduler and cancels any alarm; if the job is
 * rejected it falls back to an inexact daily AlarmManager alarm, and on older versions it goes
 * straight to the alarm. cancelAlarm and scheduleAlarm build the same broadcast PendingIntent for
 * EventWakeupReceiver, so a cancel matches the alarm that was set. Without a context nothing is
 * scheduled.
 */
package com.belberio.android.sdk.end.events;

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

import com.belberio.android.sdk.end.EndConfig;

import java.util.Calendar;

/**
 * Used to schedule periodic wakeups.
 */
class EventWakeupManager extends BaseWakeupManager {
	/**
	 * One process-wide instance, shared by the dispatcher (its listener) and EventWakeupService.
	 */
	private static EventWakeupManager instance;

	private final Context context;
	/**
	 * Set on the first start call and never cleared, so later calls return at once, even when no
	 * context was available to schedule with.
	 */
	private boolean scheduled = false;

	EventWakeupManager() {
		super();
		final EndConfig endConfig = EndConfig.getInstance();
		context = endConfig.getContext();
	}

	static synchronized EventWakeupManager getInstance() {
		if (instance == null) {
			instance = new EventWakeupManager();
		}
		return instance;
	}

	@Override
	void notifyTimerWakeup() {
		if (listener != null) {
			listener.onTimerWakeup(3);
		}
	}

	@Override
	void notifyWifiWakeup() {
		if (listener != null) {
			listener.onWifiWakeup(6);
		}
	}

	@Override
	void start() {
		if(scheduled) {
			return;
		}
		scheduled = true;
		// JobScheduler exists from API 21 (LOLLIPOP); earlier devices use AlarmManager.
		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
			scheduleJobService();
		} else {
			scheduleAlarm();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void scheduleJobService() {
		if(context != null) {
			JobScheduler jobScheduler =
					(JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			// Removes any job already registered with id 13, so the new periodic job replaces it.
			jobScheduler.cancel(13);

			// One day, the same period the alarm path uses.
			JobInfo jobInfo = new JobInfo.Builder(13,
					new ComponentName(context, EventWakeupJobSchedulerService.class))
					.setPeriodic(AlarmManager.INTERVAL_DAY)
					.build();
			// Cancels the alarm before scheduling so that the job and the alarm do not both fire;
			// the failure branches below set the alarm again.
			cancelAlarm();
		try {
			final int code = jobScheduler.schedule(jobInfo);
			// schedule returns 1 on success and 0 on failure, so any value up to 0 means the job
			// was rejected.
			if (code <= 0) {
				Log.e("EventWakeupManager", "JobScheduler : invalid parameter was supplied. "
						+ "Run-time for your job is"
						+ "too short, or perhaps the system can't resolve the requisite "
						+ "JobService in"
						+ "your package. ");
				// Fallback to alarm scheduling
				scheduleAlarm();
			}
		} catch (IllegalArgumentException e) {
			Log.e("EventWakeupManager", e.getMessage());
			scheduleAlarm();
		}
		}
	}

	private void cancelAlarm() {
		if (context != null) {
			// Unschedule any old alarm
			final Intent intent = new Intent(context, EventWakeupReceiver.class);
			AlarmManager alarmManager = (AlarmManager)
					context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(
					PendingIntent.getBroadcast(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	private void scheduleAlarm() {
		if (context != null) {
			// Enqueue the wakeup request for every 24 hours
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The first alarm fires 20 seconds from now and later ones a day apart, with inexact
			// timing that the system may shift to batch deliveries.
			calendar.add(Calendar.SECOND, 20);

			final AlarmManager alarmManager =
					(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			final PendingIntent pendingIntent = createWakeupIntent();
			// Cancel any running existing alarm
			alarmManager.cancel(pendingIntent);
			alarmManager.setInexactRepeating(
					AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY,
					pendingIntent);
		}
	}

	/**
	 * Request code 0, the same target component and FLAG_UPDATE_CURRENT yield a PendingIntent
	 * equal to the one cancelAlarm builds, which lets cancel find it.
	 */
	private PendingIntent createWakeupIntent() {
        return PendingIntent.getBroadcast(
				context,
				0,
				new Intent(context, EventWakeupReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
