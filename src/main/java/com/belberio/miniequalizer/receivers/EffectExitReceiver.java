package com.belberio.miniequalizer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belberio.miniequalizer.services.EffectService;

/**
 * Stops the effect service when the user dismisses the "effect running" notification.
 */
public class EffectExitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, EffectService.class));
    }
}
