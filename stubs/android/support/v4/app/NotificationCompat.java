// Stand-in for the support library's NotificationCompat: its Builder hands on to
// android.app.Notification.Builder and its BigTextStyle to Notification.BigTextStyle. From API 26 on, notifications are posted on a default
// channel that the builder creates when it is missing.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {

    /** Id of the channel used for every notification on API 26+. */
    static final String DEFAULT_CHANNEL_ID = "default";

    public static class Builder {

        final Notification.Builder real;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            // On API 26 and up, this creates a channel with the id default when none exists and
            // builds the notification on it. The support library's
            // NotificationCompat.Builder(Context) creates no channel and sets no channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                if (manager != null && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(
                            DEFAULT_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                }
                real = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
            } else {
                real = new Notification.Builder(context);
            }
        }

        public Builder setContentTitle(CharSequence title) {
            real.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            real.setContentText(text);
            return this;
        }

        public Builder setColor(int argb) {
            real.setColor(argb);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            real.setDeleteIntent(intent);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            real.setContentIntent(intent);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            real.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            real.setLargeIcon(icon);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            real.setTicker(tickerText);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) {
            real.setDefaults(defaults);
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            real.setStyle(style.real);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            real.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build() {
            return real.build();
        }
    }

    public static class BigTextStyle {

        final Notification.BigTextStyle real = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            real.bigText(text);
            return this;
        }
    }
}
