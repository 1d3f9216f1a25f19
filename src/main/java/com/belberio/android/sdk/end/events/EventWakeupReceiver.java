package com.belberio.android.sdk.end.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the periodic alarm set by {@link EventWakeupManager} and requests a timer wakeup.
 */
public class EventWakeupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventWakeupService.requestTimerWakeup(context);
    }
}
