/*
 * Maps basic events to and from the basic table. query skips blocked ids and rebuilds BasicEvent
 * objects by column position, and insert leaves the id to SQLite's autoincrement. Counting and
 * deleting are delegated to EventDatabaseHelper.
 */
package com.belberio.android.sdk.end.events.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belberio.android.sdk.end.events.model.BasicEvent;
import com.belberio.android.sdk.end.events.model.Event;

import java.util.ArrayList;
import java.util.List;

final class BasicEventTable {
    static int countRows(SQLiteDatabase db, List<Long> ids) {
        return EventDatabaseHelper.countRows("basic", db, ids);
    }

    public static List<Event> query(SQLiteDatabase db, int offset, int limit, List<Long> blockedIds) {
        final int idCount = blockedIds.size();
        String[] selectionArgs = new String[idCount];
        StringBuilder queryBuilder = new StringBuilder();
        // Builds one "id <> ?" term per blocked id, joined by AND; ids [7] give "id <> ?" with
        // args {"7"}. An empty list leaves no WHERE clause, so every row is a candidate.
        for (int i = 0; i < idCount; i++) {
            selectionArgs[i] = String.valueOf(blockedIds.get(i));
            queryBuilder.append("id <> ?");
            if (i < idCount - 1) {
                queryBuilder.append(" AND ");
            }
        }
        List<Event> events = new ArrayList<>();
        // The limit "offset,limit" is offset,count, so offset is a row offset. For example, "0,20"
        // returns the first 20 rows.
        Cursor cursor = db.query("basic", null,
                queryBuilder.toString(), selectionArgs, null, null, null, offset + "," + limit);
        // Column indexes follow the basic create table order: id, timestamp, category, action,
        // label, value, properties.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            long timestamp = cursor.getLong(1);
            String category = cursor.getString(2);
            String action = cursor.getString(3);
            String label = cursor.getString(4);
            String value = cursor.getString(5);
            String properties = cursor.getString(6);

            Event event = new BasicEvent(id, category, action, label, value,
                    properties, timestamp);

            events.add(event);
        }

        cursor.close();
        return events;
    }

    /**
     * category and action are not null in the schema, so a null in either makes the insert fail
     * and return -1 without an exception.
     */
    public static void insert(SQLiteDatabase db, BasicEvent event) {
        ContentValues values = new ContentValues();
        values.put("timestamp", event.getTimestamp());
        values.put("category", event.getCategory());
        values.put("action", event.getAction());
        values.put("label", event.getLabel());
        // value is stored as text, which matches the column type and the string that query reads
        // back.
        values.put("value", event.getValue());
        values.put("properties", event.getProperties());
        db.insert("basic", null, values);
    }

    static void deleteEvents(SQLiteDatabase db, List<Event> events) {
        EventDatabaseHelper.deleteInChunks("basic", db, events);
    }
}
