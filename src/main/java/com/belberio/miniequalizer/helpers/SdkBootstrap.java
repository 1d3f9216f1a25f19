/*
 * Sets up the SDK configuration with the app name and the tags from UserTags, then starts ad
 * mediation. It also registers a push-open listener that sends each kind of push either to a URL
 * view or to the store screen. MediationManager is initialized only after EndConfig has been set
 * up.
 */
package com.belberio.miniequalizer.helpers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.admediation.MediationManager;
import com.belberio.android.sdk.end.push.PushHandler;
import com.belberio.android.sdk.end.push.PushListener;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.activities.StoreActivity;

public final class SdkBootstrap {
	public static void initSdk(Application app) {
		EndConfig
				.getInstance()
				.initialize(app, false, "YOUR_SENDER_ID",
						app.getString(R.string.app_name),
						"YOUR_APP_ID_1",
						"YOUR_APP_ID_2",
						"YOUR_APP_ID_3",
						"YOUR_APP_ID_4", UserTags.collectTags(app), null);

		MediationManager.getInstance().initialize();
	}

	public static boolean registerPushHandler(Context context) {
		// The listener keeps only the application context, so it holds no reference to the
		// caller's activity.
		final Context appContext = context.getApplicationContext();
		return PushHandler.getInstance().handleOpen(appContext,
				new PushListener() {
					private void openUrl(String url) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						// NEW_TASK is needed because the application context is not an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
					}

					@Override
					public void onLinkOpen(String pushId, String splashId,
							String deeplink, String ref, String url) {
						openUrl(url);
					}

					@Override
					public void onStoreOpen(String pushId, String splashId,
							String ref, String url, String packageName,
							String storePath) {
						// When the push gives no store path, the package name is appended to a
						// default store details prefix.
						if (storePath == null) {
							storePath = "https://play.google.com/store/apps/details?id=";
						}
						openUrl(storePath + packageName);
					}

					@Override
					public void onAppOpen(String pushId, String splashId,
							String className, String url, String ref) {
						// className and url are ignored: every app-open push leads to
						// StoreActivity with its push id and ref.
						StoreActivity.startFromPush(appContext, pushId, ref);
					}
				});
	}
}
