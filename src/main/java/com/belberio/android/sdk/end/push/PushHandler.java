package com.belberio.android.sdk.end.push;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Base class of the push-notification management.
 */
public abstract class PushHandler {
    private static PushHandler instance;

    /**
     * Used to build Android notifications
     * @param context a context
     * @param tag the push-notification(sdk net) tag
     * @param extras push-notification's extras (key-value bungle)
     * @return 0 if a notification was built, -1 if an error occurred or the category is not supported, -2 if this message must not be built
     */
    abstract int processMessage(Context context, String tag, Bundle extras);

    /**
     * @return the builder of the last built notification
     */
    public abstract NotificationCompat.Builder getNotificationBuilder();

    /**
     * Handle notification onOpen event
     * @param context a context
     * @param callback the callback notified of the opened push-notification
     * @return whether a pending push-notification was handled
     */
    public abstract boolean handleOpen(Context context, PushCallback callback);

    /**
     * Created lazily on first call; every caller then shares the same DefaultPushHandler and its
     * stored message state.
     */
    public static PushHandler getInstance() {
        if (instance == null) {
            instance = new DefaultPushHandler();
        }

        return instance;
    }
    /**
     * DefaultPushHandler calls one method per category: 0 onOpened, 1 onOpenedWithActions, 2
     * onButtonOpenedWithAction, 3 onButtonOpened, 4 onOpenedWithAction. pushID gets the message
     * "id" value and sentServerID the raw "p" extra.
     */
    public interface PushCallback {
        void onOpened(String pushID, String sentServerID, String title, String message);
        void onOpenedWithActions(String pushID, String sentServerID, String title, String message, String contentString, String contentUrl);
        void onOpenedWithAction(String pushID, String sentServerID, String title, String message, String action);
        void onButtonOpenedWithAction(String pushID, String sentServerID, String title, String message, String buttonAction, String action);
        void onButtonOpened(String pushID, String sentServerID, String title, String message, String buttonAction);
    }
}
