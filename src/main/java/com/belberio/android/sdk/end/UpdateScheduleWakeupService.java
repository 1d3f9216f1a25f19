/*
 * An IntentService that turns wakeup actions into UpdateScheduler calls. dispatchAction starts the
 * service with an action. onHandleIntent then runs that action on the service's worker thread and
 * calls the scheduler method matching it.
 */
package com.belberio.android.sdk.end;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateScheduleWakeupService extends IntentService {
    static final String ACTION_WAKEUP_FROM_PUSH = "UpdateScheduleWakeupService.Actions.ACTION_WAKEUP_FROM_PUSH";
    static final String ACTION_WAKEUP_FROM_TIMER = "UpdateScheduleWakeupService.Actions.ACTION_WAKEUP_FROM_TIMER";
    static final String ACTION_WAKEUP_FROM_REBOOT = "UpdateScheduleWakeupService.Actions.ACTION_WAKEUP_FROM_REBOOT";

    public UpdateScheduleWakeupService() {
        super("UpdateScheduleWakeupService");
    }

    /**
     * Lets a subclass give its worker thread a different name.
     */
    public UpdateScheduleWakeupService(String name) {
        super(name);
    }

    /**
     * The intent targets this service explicitly, so only the action string selects the handler.
     */
    static void dispatchAction(Context c, String action) {
        NullChecks.requireNonNull(c);
        Intent i = new Intent(c, UpdateScheduleWakeupService.class);
        i.setAction(action);
        c.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // UpdateScheduler's constructor throws when EndConfig has no context, so the intent is
        // dropped before the scheduler is touched.
        if (EndConfig.getInstance().getContext() == null) {
            Log.e("UpdateScheduleWakeupSer","_Install UpdateScheduleWakeupService received broadcast before the Application#onCreate.");
            return;
        }

        if (intent != null) {
            // Each action runs updateIfDue, which does nothing until six days have passed since
            // the last forced update. A reboot also schedules the wakeups again. Unknown actions
            // are ignored.
            switch (intent.getAction()) {
                case ACTION_WAKEUP_FROM_PUSH:
                    UpdateScheduler.getInstance().onPushWakeUp();
                    break;
                case ACTION_WAKEUP_FROM_TIMER:
                    UpdateScheduler.getInstance().onTimerWakeUp();
                    break;
                case ACTION_WAKEUP_FROM_REBOOT:
                    UpdateScheduler.getInstance().onRebootWakeUp();
                    break;
                default:
                    break;
            }
        }
    }
}
