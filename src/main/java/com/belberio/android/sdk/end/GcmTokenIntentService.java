package com.belberio.android.sdk.end;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Each start request is handled on one IntentService worker thread, and the service stops itself
 * once its queue is empty.
 */
public class GcmTokenIntentService extends IntentService {

    /**
     * Public constructor
     */
    public GcmTokenIntentService() {
        super("GcmTokenIntentService");
    }

    /**
     * Static method that gets the stored GCM token
     *
     * @param context application context
     * @return the stored token, or null if none has been saved
     */
    static String getStoredToken(Context context) {
        // Must use the same key as storeToken, or a saved token is never found.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("SharedPreferences.Key.KEY_GCM_TOKEN", null);
    }

    /**
     * Static method that uses the stored token, or starts this service to fetch one
     *
     * @param context  application context.
     * @param senderId id of the sender
     */
    static void requestToken(Context context, String senderId) {
        NullChecks.requireNonNull(context);
        NullChecks.requireNonNull(senderId);
        String retrievedToken = getStoredToken(context);
        // A stored non-empty token is reused without contacting Google Play services. Only a null
        // or empty value starts the service to fetch one.
        if (!TextUtils.isEmpty(retrievedToken)) {
            EndConfig.getInstance().setStoredUserId(retrievedToken);
        } else {
            Intent intent = new Intent(context, GcmTokenIntentService.class);
            // This extra key must match the one read in onHandleIntent.
            intent.putExtra("KEY_START_SERVICE_GCM_SENDER_ID", senderId);
            context.startService(intent);
        }
    }

    /**
     * Method used to get Token from GooglePlayService
     *
     * @param senderId id of the sender
     */
    private void fetchTokenFromGcm(String senderId) {
        try {
            // This is a blocking call, which is allowed here because onHandleIntent runs off the
            // main thread.
            final String token = com.google.android.gms.iid.InstanceID.getInstance(this).getToken(senderId, "GCM", null);
            // A null token and any exception both end at clearState below. Only a non-null token
            // is stored and published.
            if (token != null) {
                GcmTokenIntentService.storeToken(this, token);
                EndConfig.getInstance().setStoredUserId(token);
                return;
            }
        } catch (Exception e) {
            // ignored, the state is cleared below
        }
        EndConfig.getInstance().clearState();
    }

    /**
     * Method used to save token in SharedPreferences
     *
     * @param context application context
     * @param token   token received from GooglePlayService
     * @return true if the token is successfully saved, false otherwise
     */
    static boolean storeToken(Context context, String token) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("SharedPreferences.Key.KEY_GCM_TOKEN", token);
        // commit writes synchronously and reports success. fetchTokenFromGcm ignores the result.
        return editor.commit();
    }

    /**
     * This method is called on a worker thread when the {@link #startService(Intent)} is called.
     * It fetches the token from google and saves it. Without an intent, or if fetching fails,
     * EndConfig.getInstance().clearState() is called.
     *
     * @param intent the intent carrying the sender id
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String senderId = intent.getStringExtra("KEY_START_SERVICE_GCM_SENDER_ID");
            fetchTokenFromGcm(senderId);
        } else {
            EndConfig.getInstance().clearState();
        }
    }

}
