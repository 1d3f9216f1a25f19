/*
 * Application entry point that starts the SDK, sends an install broadcast on the first launch and
 * then starts crash reporting. First-run state is a boolean in the default shared preferences. It
 * defaults to true and is switched to false on the first read, so later launches skip the
 * broadcast.
 */
package com.belberio.miniequalizer;


import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.belberio.miniequalizer.helpers.SdkBootstrap;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class EqApplication extends MultiDexApplication {

    private void initTracking() {
        Fabric.with(this, new Crashlytics());

    }

    /**
     * Reading the flag also clears it: the first call returns true and writes false, and every
     * later call returns false. Calling this method anywhere other than onCreate would use up the
     * first-run state.
     */
    public boolean isFirstRun() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstRun = preferences.getBoolean(Keys.KEY_FIRST_RUN, true);

        if (isFirstRun) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(Keys.KEY_FIRST_RUN, false);
            edit.apply();
        }

        return isFirstRun;
    }

    public void sendInstallBroadcast() {
        Intent installBroadcast = new Intent();
        installBroadcast.setAction("com.belberio.sdk.libappli.action.BROADCAST_INSTALL");
        Bundle data = new Bundle();
        data.putString("packageName", getPackageName());
        // The package name sits inside a nested Bundle under the "bundle" extra, not directly on
        // the intent, so receivers must unwrap that bundle first.
        installBroadcast.putExtra("bundle", data);
        sendBroadcast(installBroadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SdkBootstrap.initSdk(this);

        // The SDK is initialised before the install broadcast is sent, and crash reporting is
        // started last.
        if (isFirstRun()) {
            sendInstallBroadcast();
        }

        initTracking();
    }

    private class Keys {

        private static final String KEY_FIRST_RUN = "EqApplication.Keys.KEY_1";
    }
}
