/*
 * Tests the SDK's event pipeline under Robolectric against a local SdkServer. Events tracked
 * through EventDispatcher land in the SQLite events store, a flush uploads them and deletes them
 * after a 2xx, a failed upload keeps them, and the block list hides rows from loads until
 * unblocked. setUp mimics a new process by nulling each listed SDK singleton's static instance
 * field, then initializes EndConfig and waits for it to be ready before opening its own store.
 * Because SDK work posted to the main thread only runs when the main looper is idled, every wait
 * goes through await, which idles it between polls.
 */
package com.belberio.android.sdk.end.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.events.model.BasicEvent;
import com.belberio.android.sdk.end.events.model.Event;
import com.belberio.android.sdk.end.events.model.PushEvent;
import com.belberio.android.sdk.end.events.storage.SqliteEventStore;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Events;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private SdkServer server;
    private Application app;
    private SqliteEventStore db;

    /** A new process: the SDK's singletons dropped, then the SDK started and registered. */
    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        // The server's URL reaches the SDK through this system property, which is set before
        // EndConfig is initialized and cleared again in tearDown.
        System.setProperty("sdk.server.url", server.url());
        // Names are relative to the com.belberio.android.sdk.end package. Each class must declare
        // a static field named instance, or getDeclaredField throws and setUp fails; set(null,
        // null) writes the static field, and setAccessible lets the write through the field's
        // declared access.
        for (String name : new String[] {"EndConfig", "EndApiManager", "InstallDifferentialManager",
                "IdSenderManager", "UpdateScheduler", "PreferenceStore", "InstallReferrerManager",
                "networkstatus.NetworkStatusManager", "events.EventDispatcher", "events.EventRecorder",
                "events.EventBlockList", "events.EventWakeupManager"}) {
            Field instance = Class.forName("com.belberio.android.sdk.end." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // The app id given here is the one the upload test later expects in the app_id field.
        EndConfig.getInstance().initialize(app, false, "APP-ID", "Equalizer", "KEY", "SECRET", "EUID",
                "STORE", null, null);
        await(() -> EndConfig.getInstance().isReady());
        db = new SqliteEventStore(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.server.url");
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times with a 20 ms sleep each, so it gives up after about 5 seconds.
        // Idling the main looper on each round lets posted SDK work run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks the condition once more, so one that turns true on the last round still passes
        // and one still false fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Tracks one map event per label, with the properties {"eventId": label}. It then waits for
     * the store count to equal the number of labels, so it only works when the store starts empty.
     */
    private void track(String... labels) throws InterruptedException {
        for (String label : labels) {
            EventDispatcher.getInstance().trackMapEvent("store", "openStore", label, null,
                    Collections.singletonMap("eventId", label));
        }
        await(() -> db.count() == labels.length);
    }

    @Test
    public void trackedEventsLandInEventsDb() throws Exception {
        track("src");
        List<Long> none = new ArrayList<>();
        // Reads at most 10 rows starting at 0, with all five id lists empty, and takes the first
        // row.
        BasicEvent event = (BasicEvent) db.getEvents(0, 10, none, none, none, none, none).get(0);
        assertEquals("store", event.getCategory());
        assertEquals("openStore", event.getAction());
        assertEquals("src", event.getLabel());
        // The properties map is stored as its JSON text.
        assertEquals("{\"eventId\":\"src\"}", event.getProperties());
        assertTrue(app.getDatabasePath("events.db").exists());
        // A store just opened, before any count, reads them too.
        assertEquals(1, new SqliteEventStore(app).getEvents(0, 10, none, none, none, none, none).size());
    }

    @Test
    public void aFlushUploadsTheTrackedEventsAndA2xxRemovesThem() throws Exception {
        track("a", "b");
        ((DefaultEventDispatcher) EventDispatcher.getInstance()).flushEvents(true);
        // The count only reaches 0 once the upload has been answered and the rows deleted.
        await(() -> db.count() == 0);
        // The first upload's envelope carries the app id passed to initialize and the installation
        // id that EndConfig holds.
        JsonObject upload = Events.uploads(server).get(0);
        assertEquals("APP-ID", upload.get("app_id").getAsString());
        assertEquals(EndConfig.getInstance().getInstallationId(), upload.get("installation_id").getAsString());
        List<JsonObject> events = Events.events(server);
        assertEquals(2, events.size());
        // Index 1 is expected to be b, the second label tracked.
        JsonObject b = events.get(1);
        assertEquals("basic", b.get("kind").getAsString());
        assertEquals("store", b.get("category").getAsString());
        assertEquals("openStore", b.get("action").getAsString());
        assertEquals("b", b.get("label").getAsString());
        assertEquals("{\"eventId\":\"b\"}", b.get("properties").getAsString());
        assertTrue(b.get("time").getAsLong() > 0);
    }

    @Test
    public void aFailedUploadKeepsTheEvents() throws Exception {
        track("a");
        server.stop();
        ((DefaultEventDispatcher) EventDispatcher.getInstance()).flushEvents(true);
        // The failed upload is seen through EndConfig no longer being ready. Only then is the
        // count checked, and the row must still be there.
        await(() -> !EndConfig.getInstance().isReady());
        assertEquals(1, db.count());
    }

    @Test
    public void oneFlushSendsEveryPendingRowInBatchesOf80() throws Exception {
        // 178 rows left by an earlier run; each timestamp opens a new rate window.
        List<Event> rows = new ArrayList<>();
        // Timestamps run one minute apart, from 60,000 to 10,680,000 ms.
        for (int i = 1; i <= 178; i++) {
            rows.add(new BasicEvent("store", "open", "l" + i, null, null, i * 60000L));
        }
        assertTrue(db.addEvents(rows));
        ((DefaultEventDispatcher) EventDispatcher.getInstance()).flushEvents(true);
        await(() -> db.count() == 0);
        List<Integer> sizes = new ArrayList<>();
        for (JsonObject upload : Events.uploads(server)) {
            sizes.add(upload.getAsJsonArray("stats").size());
        }
        Collections.sort(sizes);
        // The sizes 178 = 80 + 80 + 18 are the three batches. They are sorted because the order of
        // the uploads is not part of the check.
        assertEquals(List.of(18, 80, 80), sizes);
        Set<String> labels = new HashSet<>();
        for (JsonObject event : Events.events(server)) {
            labels.add(event.get("label").getAsString());
        }
        // 178 distinct labels show that no row was dropped.
        assertEquals(178, labels.size());
    }

    @Test
    public void aBatchThatTakesTheCountPast20IsUploaded() throws Exception {
        // Called only so the dispatcher exists before the rows are recorded. The test never
        // flushes, so the upload has to come from the recording itself.
        EventDispatcher.getInstance();
        List<Event> rows = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            rows.add(new BasicEvent("store", "open", "l" + i, null, null, i));
        }
        // 25 rows go in through the recorder in one call, which takes the count past 20.
        assertTrue(EventRecorder.getInstance(EventBlockList.getInstance()).recordAll(rows));
        await(() -> Events.events(server).size() == 25);
    }

    @Test
    public void blockedEventsAreLeftOutOfTheLoadsUntilUnblocked() {
        EventRecorder recorder = EventRecorder.getInstance(EventBlockList.getInstance());
        recorder.recordEvent(new BasicEvent("c", "a", null, null, null, 1L), false);
        recorder.recordEvent(new PushEvent("push-1", "received", null, 2L), false);
        // Both rows load: the basic event at time 1 and the push event at time 2.
        List<Event> loaded = recorder.loadEvents(0, 80);
        assertEquals(2, loaded.size());
        // Blocking every loaded row leaves nothing to load.
        EventBlockList.getInstance().block(loaded);
        assertTrue(recorder.loadEvents(0, 80).isEmpty());
        // Unblocks only the second loaded row, the push event, so it becomes the first row loaded
        // while the basic event stays hidden.
        EventBlockList.getInstance().unblock(loaded.subList(1, 2));
        assertEquals("push-1", ((PushEvent) recorder.loadEvents(0, 80).get(0)).getPush());
    }

    @Test
    public void theDailyJobWakesUpAnUploadOfTheStoredEvents() throws Exception {
        // Stored by an earlier run: nothing has built the dispatcher in this process yet.
        db.addEvent(new BasicEvent("store", "open", "a", null, null, 1L));
        // The job service is started directly with a null JobParameters. It is expected to start
        // the wakeup service, whose intent is then taken from the shadow application and handled
        // by hand.
        Robolectric.buildService(EventWakeupJobSchedulerService.class).create().get().onStartJob(null);
        Intent wakeup = shadowOf(app).getNextStartedService();
        Robolectric.buildService(EventWakeupService.class, wakeup).create().get().onHandleIntent(wakeup);
        // The single stored row reaching the server shows that the wakeup uploaded it.
        await(() -> Events.events(server).size() == 1);
        // After the run, a job with id 13 must still be pending for this app's own package.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(13);
        assertEquals(app.getPackageName(), job.getService().getPackageName());
    }
}
