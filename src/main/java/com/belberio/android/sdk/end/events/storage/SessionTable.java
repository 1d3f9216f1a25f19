package com.belberio.android.sdk.end.events.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belberio.android.sdk.end.events.model.Event;
import com.belberio.android.sdk.end.events.model.SessionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper to manipulate Session table.
 */
class SessionTable {

    /**
     * Get count of session saved to database
     *
     * @param database Database containing session.
     * @param blackListIds The id that is banned.
     * @return count the number of session events corresponding to the criteria
     */
    static int countSession(SQLiteDatabase database, List<Long> blackListIds) {
        // The table name must match the one used by querySession and insertSession.
        return EventDatabaseHelper.countRows("session",
                database, blackListIds);
    }

    /**
     * Request some session from  database.
     *
     * @param database Database containing session events
     * @param offset   offset
     * @param limit    limit
     * @param blackListIds The id that is banned.
     * @return A list of all session corresponding to the criteria
     */
    public static List<SessionEvent> querySession(SQLiteDatabase database, int offset,
                                                  int limit, List<Long> blackListIds) {

        // blackListIds must not be null because its size is read directly. An empty list gives an
        // empty selection, so every row is eligible.
        final int blackListSize = blackListIds.size();
        final String[] blackListArgs = new String[blackListSize];
        final StringBuilder selection = new StringBuilder();
        for (int i = 0; i < blackListSize; i++) {
            blackListArgs[i] = String.valueOf(blackListIds.get(i));
            // "<>" has the same meaning as "!=" in SQLite. For example, ids [3, 7] give "id <> ?
            // AND id <> ?" with args {"3", "7"}.
            selection.append("id <> ?");
            if (i < blackListSize - 1) {
                selection.append(" AND ");
            }
        }

        // ID|TIMESTAMP|SESSIONID|STATUSID|VIEWID|STATUSDURATION|VIEWDURATION|STATUS|VIEWNAME|PROPERTIES
        final List<SessionEvent> events = new ArrayList<>();
        // Ordering by timestamp keeps pages in time order, so consecutive offsets continue where
        // the last page ended. For example, offset 20 with limit 10 gives "20,10".
        final Cursor cursor = database.query("session",
                null, selection.toString(), blackListArgs, null, null, "timestamp ASC", offset + "," + limit);
        while (cursor.moveToNext()) {
            // The projection is null (all columns), so these indexes rely on the table's ten
            // columns staying in the order listed above.
            final long id = cursor.getLong(0);
            final long timestamp = cursor.getLong(1);
            final String sessionId = cursor.getString(2);
            final long statusId = cursor.getLong(3);
            final long viewId = cursor.getLong(4);
            final long statusDuration = cursor.getLong(5);
            final long viewDuration = cursor.getLong(6);
            final String status = cursor.getString(7);
            final String viewName = cursor.getString(8);
            final String properties = cursor.getString(9);
            final SessionEvent event = new SessionEvent(
                    id,
                    sessionId,
                    statusId,
                    viewId,
                    statusDuration,
                    viewDuration,
                    status,
                    viewName,
                    properties,
                    timestamp
            );
            events.add(event);
        }
        cursor.close();

        return events;
    }

    /**
     * Insert a session event into database.
     *
     * @param database the database to insert data.
     * @param event    the event to insert.
     */
    public static void insertSession(SQLiteDatabase database, SessionEvent event) {
        // No id is put here, so the table assigns it. The rest of the event's fields map one to
        // one onto named columns.
        final ContentValues values = new ContentValues();
        values.put("timestamp", event.getTimestamp());
        values.put("session_id", event.getSessionId());
        values.put("status_id", event.getStatusId());
        values.put("view_id", event.getViewId());
        values.put("status_duration", event.getStatusDuration());
        values.put("view_duration", event.getViewDuration());
        values.put("status", event.getStatus());
        values.put("view_name", event.getViewName());
        values.put("properties", event.getProperties());
        database.insert("session", null, values);
    }

    /**
     * Delete a list of session events, in chunks.
     *
     * @param database the database to delete from.
     * @param events   the events to delete.
     */
    static void deleteEvents(SQLiteDatabase database, List<Event> events) {
        EventDatabaseHelper.deleteInChunks("session", database, events);
    }
}
