package com.belberio.android.sdk.end.events.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belberio.android.sdk.end.events.model.Event;
import com.belberio.android.sdk.end.events.model.PushEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper to manipulate push table.
 */
final class PushTable {

    /**
     * Get count of push saved to database
     *
     * @param database Database containing push events.
     * @param blackListIds The id that is banned.
     * @return count the number of push events corresponding to the criteria
     */
    static int countPush(SQLiteDatabase database, List<Long> blackListIds) {
        // The table name must match the one used by queryPush and insertPush.
        return EventDatabaseHelper.countRows("push",
                database, blackListIds);
    }

    /**
     * Request some push from  database.
     *
     * @param database Database containing push events
     * @param offset   offset
     * @param limit    limit
     * @param blackListIds The id that is banned.
     * @return A list of all Push corresponding to the criteria
     */
    public static List<Event> queryPush(SQLiteDatabase database, int offset,
                                        int limit, List<Long> blackListIds) {


        // blackListIds must not be null because its size is read directly. An empty list gives an
        // empty selection, which the platform query treats as no WHERE clause.
        final int blackListSize = blackListIds.size();
        final String[] blackListArgs = new String[blackListSize];
        final StringBuilder selection = new StringBuilder();
        for (int i = 0; i < blackListSize; i++) {
            blackListArgs[i] = String.valueOf(blackListIds.get(i));
            // Each banned id adds one bound placeholder. For example, ids [3, 7] give "id != ? AND
            // id != ?" with args {"3", "7"}.
            selection.append("id != ?");
            if (i < blackListSize - 1) {
                selection.append(" AND ");
            }
        }

        // ID|TIMESTAMP|PUSH_JSON|ACTION|PROPERTIES
        final List<Event> events = new ArrayList<>();
        // "offset,limit" is SQLite's LIMIT offset,count form; offset 20 with limit 10 gives
        // "20,10". No order is given, so pages follow SQLite's default row order.
        final Cursor cursor = database.query("push",
                null, selection.toString() , blackListArgs, null, null, null, offset + "," + limit);
        while (cursor.moveToNext()) {
            // The projection is null (all columns), so these indexes depend on the table's column
            // order: id, timestamp, push_json, action, properties.
            final long id = cursor.getLong(0);
            final long timestamp = cursor.getLong(1);
            final String push = cursor.getString(2);
            final String action = cursor.getString(3);
            final String properties = cursor.getString(4);
            final PushEvent event = new PushEvent(
                    id,
                    push,
                    action,
                    properties,
                    timestamp
            );
            events.add(event);
        }
        cursor.close();

        return events;
    }

    /**
     * Insert a Push event into database.
     *
     * @param database the database to insert data.
     * @param event    the event to insert.
     */
    public static void insertPush(SQLiteDatabase database, PushEvent event) {
        // No id is put here, so the table assigns it.
        final ContentValues values = new ContentValues();
        values.put("timestamp", event.getTimestamp());
        values.put("push_json", event.getPush());
        values.put("action", event.getAction());
        values.put("properties", event.getProperties());
        database.insert("push", null, values);
    }

    /**
     * Delete a list of Push events, in chunks.
     *
     * @param database the database to delete from.
     * @param events   the events to delete.
     */
    static void deleteEvents(SQLiteDatabase database, List<Event> events) {
        EventDatabaseHelper.deleteInChunks("push", database, events);
    }
}
