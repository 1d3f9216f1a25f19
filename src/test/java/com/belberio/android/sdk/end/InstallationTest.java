/*
 * Exercises the SDK's installation registration against a local SdkServer by starting the app as a
 * new process. StartedApp clears the SDK singletons, starts the server and points the SDK at it
 * through the sdk.server.url system property before the real application start runs. Tests wait
 * for the registering POST. Some then simulate a restart by clearing the singletons again and
 * calling SdkBootstrap.initSdk, so the preferences stored by the first start decide what the
 * following PUT carries. A listener records, as text, every installation id the SDK reports.
 */
package com.belberio.android.sdk.end;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belberio.android.sdk.end.admediation.MediationManager;
import com.belberio.android.sdk.end.networkstatus.NetworkStatusManager;
import com.belberio.miniequalizer.EqApplication;
import com.belberio.miniequalizer.helpers.SdkBootstrap;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstallationTest.StartedApp.class)
public class InstallationTest {

    /**
     * Registration POSTs to this path, and updates PUT to it followed by "/" and the installation
     * id.
     */
    private static final String INSTALLATIONS = "/apps/YOUR_APP_ID_1/installations";

    private static SdkServer server;

    /**
     * Synchronized so that the installation listener and the polling test thread can touch it from
     * different threads.
     */
    private static final List<String> accepted = Collections.synchronizedList(new ArrayList<String>());

    /** The app as it starts in a new process, with the stand-in server running. */
    public static class StartedApp extends EqApplication {
        @Override
        public void onCreate() {
            try {
                newProcess();
                // Port 0 lets the system pick a free port; server.url() gives the real address,
                // which must be in the property before super.onCreate starts the SDK.
                server = SdkServer.start(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            System.setProperty("sdk.server.url", server.url());
            accepted.clear();
            // Added before super.onCreate, so the id reported during the app's own start is
            // captured; a null id is recorded as the text "null".
            EndConfig.getInstance().addInstallationListener(id -> accepted.add(String.valueOf(id)));
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.server.url");
        server.stop();
    }

    /** Drops the SDK's singletons, as a new process would; stored preferences stay. */
    private static void newProcess() throws Exception {
        // Each listed class must declare a field named instance, or getDeclaredField throws
        // NoSuchFieldException and the test fails; set(null, null) works because the field is
        // static.
        for (Class<?> c : new Class<?>[] {EndConfig.class, EndApiManager.class, InstallDifferentialManager.class,
                IdSenderManager.class, UpdateScheduler.class, PreferenceStore.class, InstallReferrerManager.class,
                NetworkStatusManager.class, MediationManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 rounds of 20 ms, about five seconds. Each round runs the tasks queued on
        // Robolectric's main looper, which would otherwise not run. The final assert fails the
        // test on timeout.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the registration of the app's start; returns its request. */
    private static SdkServer.Received registered() throws InterruptedException {
        SdkServer.Received post = server.await("POST", INSTALLATIONS, 1, 5000);
        assertNotNull(post);
        // The id is taken from the server's answer, and the wait lasts until the SDK has both
        // stored that id and reported it to the listener.
        String id = JsonParser.parseString(post.answer).getAsJsonObject().get("installation_id").getAsString();
        waitFor(() -> id.equals(EndConfig.getInstance().getInstallationId()) && accepted.contains(id));
        return post;
    }

    @Test
    public void startRegistersTheInstallation() throws Exception {
        String body = registered().body;
        assertTrue(body.contains("\"app_key\":\"YOUR_APP_ID_1\""));
        assertTrue(body.contains("\"apps_installed\":[{"));
        assertTrue(body.contains("\"permissions\":[\""));
        assertTrue(EndConfig.getInstance().isReady());
    }

    @Test
    public void laterStartWithNothingChangedSendsAnEmptyUpdate() throws Exception {
        registered();
        String id = EndConfig.getInstance().getInstallationId();
        // Second start with the stored state unchanged since registration, so the expected PUT
        // body is an empty installation object and the server replies 200.
        newProcess();
        SdkBootstrap.initSdk(RuntimeEnvironment.getApplication());
        SdkServer.Received put = server.await("PUT", INSTALLATIONS + "/" + id, 1, 5000);
        assertNotNull(put);
        assertEquals(200, put.status);
        assertEquals("{\"installation\":{}}", put.body);
    }

    @Test
    public void setTagsAndASubmittedIdGoOutInOneUpdate() throws Exception {
        registered();
        // Both changes are made before the main looper is advanced by ten seconds, so the SDK's
        // delayed update runs once and carries the channel tag and the pending id together.
        EndConfig.getInstance().setTags(Collections.singleton("rock"));
        IdSenderManager.getInstance(RuntimeEnvironment.getApplication()).submitId(1, "sender-user-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SdkServer.Received put = server.await("PUT", INSTALLATIONS + "/" + EndConfig.getInstance().getInstallationId(), 1, 5000);
        assertNotNull(put);
        assertTrue(put.body.contains("\"channels\":[\"rock\"]"));
        assertTrue(put.body.contains("\"pending_ids\":[{\"k\":1,\"v\":[\"sender-user-1\"]}]"));
    }

    @Test
    public void referrerWithAStrayPercentIsSaved() throws Exception {
        // Has no assertion: the test passes as long as saving a referrer with a percent sign not
        // followed by two hex digits throws nothing.
        InstallReferrerManager.getInstance().saveReferrer(RuntimeEnvironment.getApplication(), "utm_source=ads&utm_content=50%");
    }

    @Test
    public void backgroundStartSendsTheAppsTags() throws Exception {
        // The registration of the app's own start must already carry the tag the app sets.
        assertTrue(registered().body.contains("\"channels\":[\"has-v-free\"]"));
    }

    @Test
    public void startAfterATagsUpdateSendsUnchangedSectionsAsHashesOnly() throws Exception {
        registered();
        String id = EndConfig.getInstance().getInstallationId();
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Section hashes stored after registration; waiting for them to change shows that the tags
        // update was sent and recorded before the restart.
        String hashes = store.getString("InstallDifferentialManager.SHARED_PREFERENCES_CHUNKS_HASHES");
        EndConfig.getInstance().setTags(Collections.singleton("rock"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> !hashes.equals(store.getString("InstallDifferentialManager.SHARED_PREFERENCES_CHUNKS_HASHES")));
        newProcess();
        SdkBootstrap.initSdk(RuntimeEnvironment.getApplication());
        // Waits for a second PUT, the first having carried the tags; sections unchanged since
        // then, such as installed apps, permissions and sdk version, must be absent.
        SdkServer.Received put = server.await("PUT", INSTALLATIONS + "/" + id, 2, 5000);
        assertNotNull(put);
        assertFalse(put.body.contains("\"apps_installed\""));
        assertFalse(put.body.contains("\"permissions\""));
        assertFalse(put.body.contains("\"sdk_version\""));
    }

    @Test
    @Config(application = Application.class)
    public void failedRegistrationIsToldAsNoInstallation() throws Exception {
        // Runs with a plain Application, so StartedApp's start is skipped and the server and SDK
        // are set up by hand. The "missing/" suffix sends the SDK's requests under a path the test
        // server does not serve. The listener must then hear null, and no id is stored.
        server = SdkServer.start(0);
        System.setProperty("sdk.server.url", server.url() + "missing/");
        newProcess();
        accepted.clear();
        EndConfig.getInstance().addInstallationListener(id -> accepted.add(String.valueOf(id)));
        SdkBootstrap.initSdk(RuntimeEnvironment.getApplication());
        waitFor(() -> accepted.contains("null"));
        assertNull(EndConfig.getInstance().getInstallationId());
    }
}
