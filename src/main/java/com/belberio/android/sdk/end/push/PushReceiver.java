package com.belberio.android.sdk.end.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Receives push messages (sender in "from", payload in "p") and posts the notification the
 * handler builds; tapping it opens the app, whose handleOpen then acts on the message.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 0x5054;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        PushHandler handler = PushHandler.getInstance();
        if (extras == null || handler.processMessage(context, intent.getStringExtra("from"), extras) != 0) {
            return;
        }

        NotificationCompat.Builder builder = handler.getNotificationBuilder();
        builder.setSmallIcon(PushResources.getLargeIconResource(context));
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
