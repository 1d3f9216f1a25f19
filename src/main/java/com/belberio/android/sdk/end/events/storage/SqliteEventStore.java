/*
 * Persists events in SQLite through EventDatabaseHelper, with one table per event type, and pages
 * them back out as a single list. Every public method locks on helper, opens the writable
 * database, does its work and closes the helper again, so the database field only has meaning
 * inside that block. Writes first pass an in-memory rate limiter kept per instance, then go by
 * type to the matching table's insert. Reads walk the tables in a fixed order and turn one global
 * offset and limit into queries for each table. Deletes group events by type and pass each group
 * to its table.
 */
package com.belberio.android.sdk.end.events.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belberio.android.sdk.end.events.model.AdvertisementEvent;
import com.belberio.android.sdk.end.events.model.BasicEvent;
import com.belberio.android.sdk.end.events.model.DurationEvent;
import com.belberio.android.sdk.end.events.model.Event;
import com.belberio.android.sdk.end.events.model.PushEvent;
import com.belberio.android.sdk.end.events.model.SessionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Store events into an SQLite database.
 */
public class SqliteEventStore implements EventStore {

    /**
     * Also serves as the lock for every public method, so counting, reading, writing and deleting
     * never overlap within one store instance.
     */
    private final EventDatabaseHelper helper;
    /**
     * Reassigned by openDatabase on each public call, and each use checks it for null.
     */
    private SQLiteDatabase database;

    /**
     * Start time of the current one-minute rate window. It is -1 until the first event with a
     * positive timestamp arrives, and it lives only in memory, so each new store starts over.
     */
    private long windowStart = -1;
    /**
     * Number of events counted in the current window, compared against 70 in isRateLimited.
     */
    private long eventCount = 0;

    public SqliteEventStore(Context context) {
        this.helper = new EventDatabaseHelper(context);
    }

    /**
     * Get database for SQLite database.
     */
    private void openDatabase() {
        // Fetched again on every public call, because each call ends with closeDatabase.
        database = helper.getWritableDatabase();
    }

    /**
     * Insert one event into database.
     *
     * @param event the event to insert
     * @return true if insert is done.
     */
    private boolean storeEvent(Event event) {
        boolean insert = false;
        // isRateLimited runs before the null check, so the window counter advances even when the
        // database is null or the event type is unknown and nothing is written.
        if (!isRateLimited(event) && null != database) {
            // The four other event classes are final and unrelated to PushEvent, so at most one
            // branch matches. An event of any other class is refused with false.
            if (event instanceof AdvertisementEvent) {
                AdEventTable.insert(database, (AdvertisementEvent) event);
            } else if (event instanceof BasicEvent) {
                BasicEventTable.insert(database, (BasicEvent) event);
            } else if (event instanceof DurationEvent) {
                DurationEventTable.insert(database, (DurationEvent) event);
            } else if (event instanceof SessionEvent) {
                SessionTable.insertSession(database, (SessionEvent) event);
            } else if (event instanceof PushEvent) {
                PushTable.insertPush(database, (PushEvent) event);
            } else {
                return false;
            }

            insert = true;
        }
        return insert;
    }

    /**
     * Close database for SQLite database.
     */
    private void closeDatabase() {
        // The database field is not cleared here. The next openDatabase replaces it.
        helper.close();
    }

    /**
     * Once more than 70 events fall within one minute of the window start, further events
     * of that minute are rejected.
     */
    private boolean isRateLimited(Event event) {
        final long time = event.getTimestamp();

        // A missing or non-positive timestamp is counted but never refused, and it never moves the
        // window.
        if (time <= 0) {
            eventCount += 1;
        } else {
            // Rate control

            if (windowStart <= 0) {
                // The first positive timestamp opens the window.
                eventCount += 1;
                windowStart = time;
            } else if (time < windowStart){
                // Be cautious
                eventCount += 1;
            }  else if (time < windowStart + 60000) {
                // With windowStart at 1000, the first event sets eventCount to 1, and each later
                // event before 61000 adds one until the count reaches 71. That makes 71 accepted
                // events, and the 72nd in the window is refused because 71 > 70.
                if (eventCount > 70) {
                    return true;
                } else {
                    eventCount += 1;
                }
            } else {
                // A timestamp at or past windowStart + 60000 opens a new window at that time and
                // resets the count to 0. This event is accepted without being counted.
                eventCount = 0;
                windowStart = time;
            }
        }

        return false;
    }

    /**
     * Delete events from database.
     *
     * @param events the events to delete
     * @return true if events were deleted and all of them are of a known kind
     */
    private boolean deleteEvents(List<Event> events) {
        // Returns false for an empty list or a null database. Otherwise it returns true only when
        // at least one event has a known type and none has an unknown type. For a basic event and
        // a push event, both are handed to their tables and the result is true. For a basic event
        // plus a plain Event, the basic event is still deleted but the result is false.
        boolean deleteComplete = false;
        if (!events.isEmpty() && null != database) {
            final List<Event> adEvents = new ArrayList<>();
            final List<Event> basicEvents = new ArrayList<>();
            final List<Event> durationEvents = new ArrayList<>();
            final List<Event> sessionEvents = new ArrayList<>();
            final List<Event> pushEvents = new ArrayList<>();
            boolean allKnown = true;

            for (Event event : events) {
                if (event instanceof AdvertisementEvent) {
                    adEvents.add(event);
                } else if (event instanceof BasicEvent) {
                    basicEvents.add(event);
                } else if (event instanceof DurationEvent) {
                    durationEvents.add(event);
                } else if (event instanceof SessionEvent) {
                    sessionEvents.add(event);
                } else if (event instanceof PushEvent) {
                    pushEvents.add(event);
                } else {
                    allKnown = false;
                }
            }

            // If no event has a known kind, nothing is deleted and the result stays false.
            if (!adEvents.isEmpty() || !basicEvents.isEmpty() || !durationEvents.isEmpty()
                    || !sessionEvents.isEmpty() || !pushEvents.isEmpty()) {
                // Each table is touched only when its group is non-empty, in the order ad, basic,
                // duration, session, push.
                if (!adEvents.isEmpty()) {
                    AdEventTable.deleteEvents(database, adEvents);
                }
                if (!basicEvents.isEmpty()) {
                    BasicEventTable.deleteEvents(database, basicEvents);
                }
                if (!durationEvents.isEmpty()) {
                    DurationEventTable.deleteEvents(database, durationEvents);
                }
                if (!sessionEvents.isEmpty()) {
                    SessionTable.deleteEvents(database, sessionEvents);
                }
                if (!pushEvents.isEmpty()) {
                    PushTable.deleteEvents(database, pushEvents);
                }

                deleteComplete = allKnown;
            }
        }
        return deleteComplete;
    }

    /**
     * Calculate events stored in database
     *
     * @return count of events in database
     */
    private int countEvents() {
        // Returns 0 when no database handle was obtained.
        if (null == database) {
            return 0;
        }
        int eventCount = 0;
        // Sums the rows of all five tables, passing null where getEvents passes a blacklist.
        eventCount += AdEventTable.countRows(database, null);
        eventCount += BasicEventTable.countRows(database, null);
        eventCount += DurationEventTable.countRows(database, null);
        eventCount += SessionTable.countSession(database, null);
        eventCount += PushTable.countPush(database, null);
        return eventCount;
    }

    @Override
    public int count() {
        synchronized (helper) {
            openDatabase();
            int count = countEvents();
            closeDatabase();
            return count;
        }
    }

    /**
     * Treats the tables as one list in the order ad, basic, duration, push, session, each filtered
     * by its own blacklist, and returns up to limit events starting at the global offset. Each
     * table's count uses the same blacklist as its query, so that the offset arithmetic below
     * lines up with the rows the query returns.
     */
    @Override
    public List<Event> getEvents(int offset, int limit, List<Long> blackListAdEvent,
                                 List<Long> blackListBasicEvent, List<Long> blackListDuration,
                                 List<Long> blackListPush, List<Long> blackListSession) {
        final List<Event> events = new ArrayList<>();

        synchronized (helper) {
            openDatabase();
            if (null != database) {

                final int adEventCount = AdEventTable.countRows(database, blackListAdEvent);
                // If the offset falls inside this table, rows are taken from it. Otherwise the
                // table's count is subtracted, so the offset becomes relative to the next table.
                // With 3 ad rows and offset 5, the basic table is entered with offset 2.
                if (offset < adEventCount && offset >= 0) {
                    // Query some advertisement events first
                    events.addAll(AdEventTable.query(database, offset, limit, blackListAdEvent));
                    // A short page means this table ran out, so the next table starts at its first
                    // row with the remaining limit. A full page sets -1, which fails every later
                    // offset >= 0 test and stays negative as counts are subtracted. With offset 1,
                    // limit 5 and 3 ad rows, 2 ads are read and the basic table is asked for 3
                    // rows from offset 0.
                    offset = (events.size() < limit) ? 0 : -1;
                } else {
                    offset -= adEventCount;
                }

                final int basicEventCount = BasicEventTable.countRows(database, blackListBasicEvent);
                if (offset < basicEventCount && offset >= 0) {
                    // Query some basic events after them
                    events.addAll(BasicEventTable.query(database, offset, limit - events.size(), blackListBasicEvent));
                    offset = (events.size() < limit) ? 0 : -1;
                } else {
                    offset -= basicEventCount;
                }

                final int durationEventCount = DurationEventTable.countRows(database, blackListDuration);
                if (offset < durationEventCount && offset >= 0) {
                    // Query some duration events after them
                    events.addAll(DurationEventTable.query(database, offset, limit - events.size(), blackListDuration));
                    offset = (events.size() < limit) ? 0 : -1;
                } else {
                    offset -= durationEventCount;
                }

                final int pushEventCount = PushTable.countPush(database, blackListPush);
                if (offset < pushEventCount && offset >= 0) {
                    // Query some push events after them
                    events.addAll(PushTable.queryPush(database, offset, limit - events.size(), blackListPush));
                    offset = (events.size() < limit) ? 0 : -1;
                } else {
                    offset -= pushEventCount;
                }

                final int sessionCount = SessionTable.countSession(database, blackListSession);
                // Session is the last table, so no offset update follows.
                if (offset < sessionCount && offset >= 0) {
                    events.addAll(SessionTable.querySession(database, offset, limit - events.size(), blackListSession));
                }

                closeDatabase();
            }
        }
        return events;
    }

    @Override
    public boolean addEvent(Event event) {
        // Returns false when the event is rate limited, is of an unknown type, or the database is
        // null.
        synchronized (helper) {
            openDatabase();
            boolean result = storeEvent(event);
            closeDatabase();
            return result;
        }
    }

    @Override
    public boolean addEvents(List<Event> events) {
        synchronized (helper) {
            openDatabase();
            // Stops at the first event that storeEvent refuses. Events before it stay inserted,
            // and none after it are tried. If the fourth of ten events is rate limited, three rows
            // are written and false is returned. An empty list writes nothing and returns true.
            for (Event event : events) {
                if (!storeEvent(event)) {
                    // Something is not right
                    closeDatabase();
                    return false;
                }
            }
            closeDatabase();
            return true;
        }
    }

    @Override
    public boolean removeEvents(List<Event> events) {
        synchronized (helper) {
            openDatabase();

            // Returns deleteEvents' own result, so a list that mixes known and unknown types still
            // reports false after the known ones are deleted.
            if (deleteEvents(events)) {
                closeDatabase();
                return true;
            } else {
                closeDatabase();
                return false;
            }
        }
    }
}
