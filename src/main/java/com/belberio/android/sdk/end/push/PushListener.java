package com.belberio.android.sdk.end.push;

/**
 * The app's push callback: each opened push becomes a link, a store page or an app screen to
 * open. pushId is the message id and splashId the raw message.
 */
public abstract class PushListener implements PushHandler.PushCallback {

    public abstract void onLinkOpen(String pushId, String splashId, String deeplink, String ref, String url);

    public abstract void onStoreOpen(String pushId, String splashId, String ref, String url, String packageName, String storePath);

    public abstract void onAppOpen(String pushId, String splashId, String className, String url, String ref);

    /**
     * Category 0: the app itself.
     */
    @Override
    public void onOpened(String pushID, String sentServerID, String title, String message) {
        onAppOpen(pushID, sentServerID, null, null, null);
    }

    /**
     * Category 1: an app screen ("p") with its URL ("u").
     */
    @Override
    public void onOpenedWithActions(String pushID, String sentServerID, String title, String message, String contentString, String contentUrl) {
        onAppOpen(pushID, sentServerID, contentString, contentUrl, null);
    }

    /**
     * Category 4: a link ("u").
     */
    @Override
    public void onOpenedWithAction(String pushID, String sentServerID, String title, String message, String action) {
        onLinkOpen(pushID, sentServerID, null, null, action);
    }

    /**
     * Category 2: a store page, the package ("s") with an optional store path ("d").
     */
    @Override
    public void onButtonOpenedWithAction(String pushID, String sentServerID, String title, String message, String buttonAction, String action) {
        onStoreOpen(pushID, sentServerID, null, null, buttonAction, action);
    }

    /**
     * Category 3: a link to an image ("i").
     */
    @Override
    public void onButtonOpened(String pushID, String sentServerID, String title, String message, String buttonAction) {
        onLinkOpen(pushID, sentServerID, null, null, buttonAction);
    }
}
