/*
 * Reads, writes, counts and deletes advertisement events in the ad table. query builds a WHERE
 * clause that excludes blocked ids and maps each row back to an AdvertisementEvent by column
 * position. insert writes every field except id, which SQLite assigns. Counting and deleting go
 * through EventDatabaseHelper.
 */
package com.belberio.android.sdk.end.events.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belberio.android.sdk.end.events.model.AdvertisementEvent;
import com.belberio.android.sdk.end.events.model.Event;

import java.util.ArrayList;
import java.util.List;

final class AdEventTable {
    static int countRows(SQLiteDatabase db, List<Long> adIds) {
        return EventDatabaseHelper.countRows("ad", db, adIds);
    }

    public static List<Event> query(SQLiteDatabase db, int offset, int limit, List<Long> blockedIds) {
        // Each blocked id becomes one "id <> ?" term joined by AND, with the id bound as a string;
        // ids [4, 9] give "id <> ? AND id <> ?" with args {"4", "9"}. With no blocked ids the
        // selection is empty and the query has no WHERE clause, so all rows qualify.
        final int idCount = blockedIds.size();
        String[] selectionArgs = new String[idCount];
        StringBuilder queryBuilder = new StringBuilder();
        for (int i = 0; i < idCount; i++) {
            selectionArgs[i] = String.valueOf(blockedIds.get(i));
            queryBuilder.append("id <> ?");
            if (i < idCount - 1) {
                queryBuilder.append(" AND ");
            }
        }
        List<Event> events = new ArrayList<>();
        // SQLite reads the limit "offset,limit" as offset,count, so offset is a row offset. For
        // example, "40,20" skips 40 rows and returns up to 20.
        Cursor cursor = db.query("ad", null, queryBuilder.toString(), 
        selectionArgs, null, null, null, offset + "," + limit);

        // A null projection returns columns in the order of the ad create table statement in
        // EventDatabaseHelper, so indexes 0 to 9 below depend on that order.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            long timestamp = cursor.getLong(1);
            String action = cursor.getString(2);
            String adNetwork = cursor.getString(3);
            String placementName = cursor.getString(4);
            String advertiserPlacement = cursor.getString(5);
            String advertiserId = cursor.getString(6);
            String errorCode = cursor.getString(7);
            String errorMessage = cursor.getString(8);
            String properties = cursor.getString(9);

            // The constructor takes its arguments in a different order from the columns: action
            // comes after the two placement values.
            Event event = new AdvertisementEvent(id, adNetwork, placementName,
                    advertiserPlacement, action, advertiserId, errorCode, errorMessage,
                    properties, timestamp);

            events.add(event);
        }

        cursor.close();
        return events;
    }

    /**
     * action, ad_network, placement and ad_placement are not null columns; a null in any of them
     * makes the insert fail, and SQLiteDatabase.insert reports that by returning -1 instead of
     * throwing.
     */
    public static void insert(SQLiteDatabase db, AdvertisementEvent adEvent) {
        ContentValues values = new ContentValues();
        values.put("timestamp", adEvent.getTimestamp());
        values.put("action", adEvent.getAction());
        values.put("ad_network", adEvent.getAdNetwork());
        values.put("placement", adEvent.getPlacement());
        values.put("ad_placement", adEvent.getAdvertiserPlacement());
        values.put("advertiser_id", adEvent.getAdvertisementId());
        values.put("error_code", adEvent.getErrorCode());
        values.put("error_message", adEvent.getErrorMessage());
        values.put("properties", adEvent.getProperties());

        db.insert("ad", null, values);
    }

    static void deleteEvents(SQLiteDatabase db, List<Event> events) {
        EventDatabaseHelper.deleteInChunks("ad", db, events);
    }
}
