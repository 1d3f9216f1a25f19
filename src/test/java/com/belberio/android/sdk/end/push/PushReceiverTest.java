/*
 * Broadcasts a push receive intent to the app's own package, then checks two things. Exactly one
 * notification must be posted, titled from the payload. PushHandler.handleOpen must report the
 * open to the listener once and refuse a second call.
 */
package com.belberio.android.sdk.end.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Test
    public void pushIsPostedAndOpensTheAppOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers. The p extra is the JSON payload, and
        // its id 42 is what onAppOpen is expected to receive as pushId.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName())
                .putExtra("from", "sender")
                .putExtra("p", "{\"k\":0,\"id\":\"42\",\"alert\":\"Hi\",\"title\":\"News\"}"));
        // The broadcast is delivered on the main looper, so nothing is posted until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("News", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        final List<String> opened = new ArrayList<>();
        // Only onAppOpen records anything. A payload routed to a link or store open would leave
        // the list empty and fail the final check.
        PushListener listener = new PushListener() {
            @Override
            public void onLinkOpen(String pushId, String splashId, String deeplink, String ref, String url) {
            }

            @Override
            public void onStoreOpen(String pushId, String splashId, String ref, String url, String packageName, String storePath) {
            }

            @Override
            public void onAppOpen(String pushId, String splashId, String className, String url, String ref) {
                opened.add(pushId);
            }
        };
        // The first call handles the pending open and returns true. The second returns false and
        // adds no second entry.
        assertTrue(PushHandler.getInstance().handleOpen(context, listener));
        assertFalse(PushHandler.getInstance().handleOpen(context, listener));
        assertEquals(Collections.singletonList("42"), opened);
    }
}
