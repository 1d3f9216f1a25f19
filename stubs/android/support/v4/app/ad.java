// Stand-in for the support library's NotificationCompat under its obfuscated name ad:
// ad.d is the Builder with obfuscated setters, ad.c_2 is BigTextStyle. Both hand on to
// android.app.Notification.Builder / Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

public class ad {

    /** NotificationCompat.Builder under its obfuscated name. */
    public static class d extends NotificationCompat.Builder {

        public d(Context context) {
            super(context);
        }

        /** setContentTitle(CharSequence). */
        public d a(CharSequence title) {
            real.setContentTitle(title);
            return this;
        }

        /** setContentText(CharSequence). */
        public d b(CharSequence text) {
            real.setContentText(text);
            return this;
        }

        /** setLargeIcon(Bitmap). */
        public d a(Bitmap icon) {
            real.setLargeIcon(icon);
            return this;
        }

        /** setTicker(CharSequence). */
        public d c(CharSequence tickerText) {
            real.setTicker(tickerText);
            return this;
        }

        /** setDefaults(int); -1 is Notification.DEFAULT_ALL. */
        @SuppressWarnings("deprecation")
        public d b(int defaults) {
            real.setDefaults(defaults);
            return this;
        }

        /** setStyle(BigTextStyle). */
        public d a(c_2 style) {
            real.setStyle(style.real);
            return this;
        }

        /** setAutoCancel(boolean). */
        public d a(boolean autoCancel) {
            real.setAutoCancel(autoCancel);
            return this;
        }
    }

    /** NotificationCompat.BigTextStyle under its obfuscated name. */
    public static class c_2 {

        final Notification.BigTextStyle real = new Notification.BigTextStyle();

        /** bigText(CharSequence). */
        public c_2 a(CharSequence text) {
            real.bigText(text);
            return this;
        }
    }
}
