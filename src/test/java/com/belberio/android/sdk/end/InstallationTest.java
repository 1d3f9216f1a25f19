package com.belberio.android.sdk.end;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belberio.android.sdk.end.networkstatus.NetworkStatusManager;
import com.belberio.apps.eq.free.R;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InstallationTest {

    private static final String INSTALLATIONS = "/apps/YOUR_APP_ID_1/installations";

    private SdkServer server;

    private final List<String> accepted = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        System.setProperty("sdk.server.url", server.url());
        newProcess();
        EndConfig.getInstance().addEventFilter(id -> accepted.add(String.valueOf(id)));
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.server.url");
        server.stop();
    }

    /** Drops the SDK's singletons, as a new process would; stored preferences stay. */
    private static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {EndConfig.class, EndApiManager.class, InstallDifferentialManager.class,
                IdSenderManager.class, UpdateScheduler.class, PreferenceStore.class, InstallReferrerManager.class,
                NetworkStatusManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The SDK start of SdkBootstrap.initSdk (EqApplication is not in the build yet). */
    private static void startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        EndConfig.getInstance().initialize(app, false, "YOUR_SENDER_ID", app.getString(R.string.app_name),
                "YOUR_APP_ID_1", "YOUR_APP_ID_2", "YOUR_APP_ID_3", "YOUR_APP_ID_4", null, null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String register() throws InterruptedException {
        startSdk();
        SdkServer.Received post = server.await("POST", INSTALLATIONS, 1, 5000);
        assertNotNull(post);
        String id = JsonParser.parseString(post.answer).getAsJsonObject().get("installation_id").getAsString();
        waitFor(() -> id.equals(EndConfig.getInstance().getApiKey()) && accepted.contains(id));
        return id;
    }

    @Test
    public void startRegistersTheInstallation() throws Exception {
        register();
        String body = server.received().get(0).body;
        assertTrue(body.contains("\"app_key\":\"YOUR_APP_ID_1\""));
        assertTrue(body.contains("\"apps_installed\":[{"));
        assertTrue(body.contains("\"permissions\":[\"android.permission.INTERNET\""));
        assertTrue(EndConfig.getInstance().isReady());
    }

    @Test
    public void laterStartUpdatesWithUnchangedSectionsAsHashesOnly() throws Exception {
        String id = register();
        newProcess();
        startSdk();
        SdkServer.Received put = server.await("PUT", INSTALLATIONS + "/" + id, 1, 5000);
        assertNotNull(put);
        assertEquals(200, put.status);
        assertTrue(put.body.contains("\"app_key\""));
        assertTrue(put.body.contains("\"device_profile_hash\""));
        assertFalse(put.body.contains("\"manufacturer\""));
        assertFalse(put.body.contains("\"apps_installed\""));
    }

    @Test
    public void setTagsSendsTheChannels() throws Exception {
        String id = register();
        EndConfig.getInstance().setTags(Collections.singleton("rock"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SdkServer.Received put = server.await("PUT", INSTALLATIONS + "/" + id, 1, 5000);
        assertNotNull(put);
        assertTrue(put.body.contains("\"channels\":[\"rock\"]"));
    }

    @Test
    public void failedRegistrationIsToldAsNoInstallation() throws Exception {
        System.setProperty("sdk.server.url", server.url() + "missing/");
        startSdk();
        waitFor(() -> accepted.contains("null"));
        assertNull(EndConfig.getInstance().getApiKey());
    }
}
