package com.belberio.android.sdk.end;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the weekly update alarm; after a reboot it starts the reboot wakeup, which also
 * schedules the wakeups again.
 */
public class UpdateWakeupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            UpdateScheduleWakeupService.dispatchAction(context, UpdateScheduleWakeupService.ACTION_WAKEUP_FROM_REBOOT);
        } else {
            UpdateScheduleWakeupService.dispatchAction(context, UpdateScheduleWakeupService.ACTION_WAKEUP_FROM_TIMER);
        }
    }
}
