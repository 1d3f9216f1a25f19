/*
 * Shared setup for the ads tests. start launches a local SdkServer on a free port, points the SDK
 * at it through the sdk.server.url property and nulls every listed singleton by reflection. It
 * then initializes EndConfig, mediation and the interstitial manager, and blocks until the
 * installation id and the stored mediation config exist. stop clears the property and stops the
 * server. waitFor polls while running the main looper, and adEventActions reads the recorded ad
 * events from the events database.
 */
package com.belberio.android.sdk.end.djitads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.admediation.MediationManager;
import com.belberio.apps.eq.free.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

/**
 * A new process for each ads test: the stand-in server, fresh SDK singletons and the SDK start
 * of SdkBootstrap.initSdk, waiting for the installation id.
 */
public final class AdsTestSupport {

    /**
     * Prefix joined to the relative names below; the last entry is a class of the app's own
     * package instead.
     */
    private static final String SDK = "com.belberio.android.sdk.end.";

    /** Classes whose singleton ("instance", or "sharedInstance") a new process builds again. */
    private static final String[] SINGLETONS = {
            SDK + "EndConfig", SDK + "EndApiManager", SDK + "InstallDifferentialManager", SDK + "IdSenderManager",
            SDK + "UpdateScheduler", SDK + "PreferenceStore", SDK + "InstallReferrerManager",
            SDK + "networkstatus.NetworkStatusManager", SDK + "events.EventDispatcher", SDK + "events.EventRecorder",
            SDK + "events.EventBlockList", SDK + "events.EventWakeupManager", SDK + "admediation.MediationManager",
            SDK + "djitads.InterstitialAdManager", SDK + "djitads.AdRegistry", SDK + "djitads.AdTimingStore",
            SDK + "djitads.FillManager", SDK + "djitads.AdLoader", SDK + "djitads.AdManager",
            SDK + "djitads.AdActivityLauncher", SDK + "djitads.AdMediaCache", "com.belberio.miniequalizer.ads.AdManager",
    };

    private AdsTestSupport() {
    }

    public static SdkServer start() throws Exception {
        SdkServer server = SdkServer.start(0);
        System.setProperty("sdk.server.url", server.url());
        // Fields with other names are left alone; Class.forName throws if a listed class cannot be
        // found, which fails setup.
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (field.getName().equals("instance") || field.getName().equals("sharedInstance")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Must run after the singletons are cleared, so the EndConfig initialized here is the new
        // instance every later getInstance call returns.
        EndConfig.getInstance().initialize(app, false, "YOUR_SENDER_ID", app.getString(R.string.app_name),
                "YOUR_APP_ID_1", "YOUR_APP_ID_2", "YOUR_APP_ID_3", "YOUR_APP_ID_4", null, null);
        MediationManager.getInstance().initialize();
        // Called only so the interstitial manager's instance is built now, while the SDK starts.
        InterstitialAdManager.getInstance();
        waitFor(() -> EndConfig.getInstance().getInstallationId() != null);
        // The mediation config arrives after the installation id.
        waitFor(() -> app.getSharedPreferences("AdMediationStorageImpl.SharedPreferences", 0)
                .contains("AdMediationStorageImpl.Keys.KEY_LIST_AD_MEDIATION"));
        return server;
    }

    public static void stop(SdkServer server) {
        System.clearProperty("sdk.server.url");
        server.stop();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, roughly five seconds. Each round first runs the tasks queued
        // on Robolectric's main looper, then the final assert fails the test on timeout.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The actions of the ad events recorded so far, oldest first. */
    public static List<String> adEventActions() {
        List<String> actions = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // Flags 0 open the database read-write; ordering by id gives the order in which the events
        // were recorded.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("events.db").getPath(), null, 0);
             Cursor cursor = db.rawQuery("SELECT action FROM ad ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                actions.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // No event yet.
        }
        return actions;
    }
}
