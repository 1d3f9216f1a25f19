/*
 * Turns an incoming push bundle into a notification builder, and later routes the tap on it to a
 * callback. processMessage parses the JSON in the "p" extra into a PushMessage and tracks received
 * and error events. On success it keeps the message, push id and tag in fields. handleOpen reads
 * those same fields, tracks an opened event and calls one PushCallback method chosen by category.
 * Most failures and every handled open clear the fields. Only the latest message is kept, since
 * each processMessage overwrites them.
 */
package com.belberio.android.sdk.end.push;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belberio.android.sdk.end.events.EventDispatcher;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class DefaultPushHandler extends PushHandler {

    /**
     * Survives clearState, so getNotificationBuilder returns the last built builder even after its
     * message state is gone. It is null until the first successful processMessage.
     */
    private NotificationCompat.Builder notificationBuilder;
    private PushMessage message;
    private String pushId;
    private String tag;

    /**
     * Wraps one error code in the map form trackMapPushEvent takes, under the key error_message.
     */
    private Map<String, String> createErrorMap(String errorMessage) {
        final Map<String, String> map = new HashMap<>();
        map.put("error_message", errorMessage);
        return map;
    }

    private void showNotification(Context context, String title, String message) {
        // Joins title and text, e.g. title Sale and text Ends today give the ticker "Sale: Ends
        // today".
        final String ticker = String.format(Locale.getDefault(), "%s: %s", title, message);

        // Only stores the builder; nothing is posted here, and callers fetch it through
        // getNotificationBuilder. DEFAULT_ALL requests default sound, vibration and lights, and
        // auto-cancel removes the notification once tapped.
        notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushResources.getLargeIconResource(context)))
                .setTicker(ticker)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
    }

    private void clearState() {
        message = null;
        pushId = null;
        tag = null;
    }

    @Override
    int processMessage(Context context, String tag, Bundle extras) {
        // The tag is stored before the id check. A bundle without a "p" extra leaves this tag set
        // but pushId null, which handleOpen treats as nothing pending.
        this.tag = tag;
        this.pushId = extras.getString("p");
        if (pushId == null) {
            return -1;
        }

        // The same "p" string is both the JSON body and the id passed to every tracked event.
        message = new Gson().fromJson(pushId, PushMessage.class);
        if (message == null) {
            EventDispatcher.getInstance().trackMapPushEvent(pushId, "error", createErrorMap("extraction_failed"), System.currentTimeMillis(), true);
            clearState();
            return -1;
        }

        final int category = message.getCategory();
        // -1 is PushMessage's initial category, so this catches JSON that has no "k" key.
        if (category == -1) {
            EventDispatcher.getInstance().trackMapPushEvent(pushId, "error", createErrorMap("no_category_set"), System.currentTimeMillis(), true);
            clearState();
            return -1;
        }

        // Category 7 returns -2 before the "received" event and clears the stored state.
        if (category == 7) {
            clearState();
            return -2;
        }

        // The received event needs a message id. It is tracked before the alert check, so a
        // message with an id but no alert counts as received yet returns -1 with no error event.
        if (message.getId() != null) {
            EventDispatcher.getInstance().trackPushEvent(pushId, "received", null, System.currentTimeMillis(), true);
        }

        final String alert = this.message.getAlert();
        if (alert == null) {
            clearState();
            return -1;
        }

        // based on category scheme we process messages differently
        switch (category) {
            // Only categories 0 to 4 build a notification; any other value, e.g. 5, clears the
            // state and returns -1.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            break;

            default: {
                clearState();
                return -1;
            }
        }

        String title = this.message.getTitle();
        // A null or empty title falls back to the default title resource.
        title = TextUtils.isEmpty(title) ? PushResources.getDefaultTitle(context) : title;

        showNotification(context, title, alert);

        return 0;
    }

    @Override
    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    @Override
    public boolean handleOpen(Context context, PushCallback callback) {
        // The registry gets the context and callback before the state check, so this happens even
        // when no message is pending.
        PushRegistry.initialize(context);
        PushRegistry.setCallback(callback);

        if (message == null || tag == null || pushId == null) {
            return false;
        }

        final String alert = this.message.getAlert();
        if (alert == null) {
            // This path returns without clearState, so the stored message stays in place.
            EventDispatcher.getInstance().trackMapPushEvent(pushId, "error", createErrorMap("empty_message"), System.currentTimeMillis(), true);
            return false;
        }

        // based on category scheme we process messages differently
        switch (this.message.getCategory()) {
            // Each handled category tracks opened, passes the message id then the push id to its
            // callback, clears state and returns true. Category 0 needs nothing beyond the alert.
            case 0:
                EventDispatcher.getInstance().trackPushEvent(pushId, "opened", null, System.currentTimeMillis(), true);
                callback.onOpened(this.message.getId(), pushId, this.message.getTitle(), alert);
                clearState();
                return true;

            case 1:
                final String content = this.message.getPayload();

                if (content != null) {
                    EventDispatcher.getInstance().trackPushEvent(pushId, "opened", null, System.currentTimeMillis(), true);

                    final String title = this.message.getTitle();

                    callback.onOpenedWithActions(this.message.getId(), pushId, title, alert, content, this.message.getUrl());
                    clearState();
                    return true;
                }
            break;


            case 2:
                final String action = this.message.getSecondaryUrl();

                if (action != null) {
                    EventDispatcher.getInstance().trackPushEvent(pushId, "opened", null, System.currentTimeMillis(), true);

                    final String title = this.message.getTitle();

                    callback.onButtonOpenedWithAction(this.message.getId(), pushId, title, alert, action, this.message.getExtraData());

                    clearState();
                    return true;
                }
            break;


            case 3:
                final String imageUrl = this.message.getImageUrl();

                if (imageUrl != null) {
                    EventDispatcher.getInstance().trackPushEvent(pushId, "opened", null, System.currentTimeMillis(), true);
                    final String title = this.message.getTitle();

                    callback.onButtonOpened(this.message.getId(), pushId, title, alert, imageUrl);
                    clearState();
                    return true;
                }
            break;


            case 4:
                final String url = this.message.getUrl();

                if (url != null) {
                    EventDispatcher.getInstance().trackPushEvent(pushId, "opened", null, System.currentTimeMillis(), true);

                    final String title = this.message.getTitle();

                    callback.onOpenedWithAction(this.message.getId(), pushId, title, alert, url);
                    clearState();
                    return true;
                }
            break;

            default:
            break;
        }

        // Reached when the field a category 1 to 4 needs is null, or the category is unknown; the
        // state is cleared after the error is tracked with its push id.
        EventDispatcher.getInstance().trackMapPushEvent(pushId, "error", createErrorMap("parsing_failed"), System.currentTimeMillis(), true);
        clearState();

        return false;
    }
}
