/*
 * Shows and removes the notification for the running effect under one fixed id, 10. Because both
 * methods use that id, cancelEffectNotification removes exactly what showEffectNotification
 * posted, and a repeated show replaces the earlier notification. The notification is tinted with
 * ColorManager's selected color, opens MainActivity when tapped, and sends the exit broadcast when
 * dismissed.
 */
package com.belberio.miniequalizer.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.activities.MainActivity;
import com.belberio.miniequalizer.models.ColorManager;

public class EffectNotification {

	public static void cancelEffectNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(10);
	}

	public static void showEffectNotification(Context context) {

		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context);

		ColorManager colorManager = ColorManager.getInstance(context);

		// Used as the delete intent, so it fires when the user dismisses the notification.
		// setPackage keeps the broadcast inside this app, and FLAG_CANCEL_CURRENT drops any
		// earlier matching pending intent before the new one is created.
		final PendingIntent broadcastActionPendingIntent = PendingIntent
				.getBroadcast(
						context,
						0,
						new Intent("com.belberio.miniequalizer.utils.Intents.ACTION_EFFECT_RUNNING_EXIT")
								.setPackage(context.getPackageName()),
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// NEW_TASK is needed because the context passed in does not have to be an activity.
		final PendingIntent mainActivityPendingIntent = PendingIntent
				.getActivity(context, 0, new Intent(context,
						MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notificationBuilder
				.setContentTitle(context.getString(R.string.notification_effect_running_content_title))
				.setContentText(context.getString(R.string.notification_effect_running_content_text))
				.setColor(colorManager.getSelectedColor().getValue())
				.setDeleteIntent(broadcastActionPendingIntent)
				.setContentIntent(mainActivityPendingIntent)
				.setSmallIcon(R.drawable.ic_notification_equalizer);

		// This id must match the one in cancelEffectNotification.
		notificationManager.notify(10, notificationBuilder.build());
	}
}
