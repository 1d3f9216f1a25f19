/*
 * Owns the events.db schema at version 3, with one table per event kind (basic, duration, ad, push
 * and session), each keyed by an autoincrement integer id. The per-table classes call its static
 * helpers. countRows counts rows whose id is not in a skip list. deleteInChunks splits a list of
 * events into groups of 30 and deletes each group with one OR-joined statement. Any upgrade drops
 * all five tables and recreates them, so stored events are discarded.
 */
package com.belberio.android.sdk.end.events.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belberio.android.sdk.end.events.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper class for creating and upgrading the underlying
 * SQLite database of the event storage.
 */
class EventDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Copies consecutive slices of at most partitionSize items, and the last slice holds the
     * remainder: 65 items with size 30 give 30, 30 and 5, and an empty list gives no slices.
     * partitionSize must be positive, or i never advances.
     */
    private static <T> List<List<T>> partition(final List<T> list, final int partitionSize) {
        List<List<T>> partitioned = new ArrayList<>();
        final int size = list.size();
        for (int i = 0; i < size; i += partitionSize) {
            partitioned.add(new ArrayList<>(list.subList(i, Math.min(size, i + partitionSize))));
        }
        return partitioned;
    }

    static void deleteInChunks(String tableName, SQLiteDatabase db, List<Event> events) {
        // An empty events list produces no chunks, so no delete runs; each delete statement binds
        // at most 30 arguments.
        for (List<Event> chunk : partition(events, 30)) {
            deleteBatch(tableName, db, chunk);
        }
    }
    public static int countRows(String tableName, SQLiteDatabase db, List<Long> skipIds) {
        StringBuilder queryBuilder = new StringBuilder();
        String[] selectionArgs = null;
        // A null skip list leaves selectionArgs null and the selection empty, so every row is
        // counted; ids [3] give "id <> ?" with {"3"}.
        if (skipIds != null) {
            final int skipIdCount = skipIds.size();
            selectionArgs = new String[skipIdCount];
            for (int i = 0; i < skipIdCount; i++) {
                selectionArgs[i] = String.valueOf(skipIds.get(i));
                queryBuilder.append("id <> ?");
                if (i < skipIdCount - 1) {
                    queryBuilder.append(" AND ");
                }
            }
        }
        Cursor cursor = db.query(tableName, null, queryBuilder.toString(), selectionArgs, null, null, null);
        // The count is the size of a cursor over all columns of the matching rows, not a COUNT
        // query.
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    EventDatabaseHelper(Context context) {
        // Raising the version above 3 makes SQLiteOpenHelper call onUpgrade on an existing
        // database.
        super(context, "events.db", null, 3);
    }

    private static void deleteBatch(String tableName, SQLiteDatabase db, List<Event> events) {
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();

        final int size = events.size();
        for (int i = 0; i < size; i++) {
            Event event = events.get(i);
            final long id = event.getId();
            // Events without an id are matched by their timestamp
            if (id == -1) {
                whereClause
                        .append("timestamp").append(" = ?");
                whereArgs.add(String.valueOf(event.getTimestamp()));
            } else {
                whereClause
                        .append("id").append(" = ?");
                whereArgs.add(String.valueOf(id));
            }
            // Terms are joined by OR, so events with ids 4 and 9 give "id = ? OR id = ?" with
            // {"4", "9"}.
            if (i < size - 1) {
                whereClause.append(" OR ");
            }
        }

        db.delete(tableName, whereClause.toString(),
                whereArgs.toArray(new String[whereArgs.size()]));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table basic(id integer primary key autoincrement default 1, timestamp integer, category text not null, action text not null, label text, value text, properties text);");
        db.execSQL("create table duration(id integer primary key autoincrement default 1, timestamp integer, category text not null, action text not null, label text, duration integer, properties text);");
        db.execSQL("create table ad(id integer primary key autoincrement default 1, timestamp integer, action text not null, ad_network text not null, placement text not null, ad_placement text not null, advertiser_id text, error_code text, error_message text, properties text);");
        db.execSQL("create table push(id integer primary key autoincrement default 1, timestamp integer, push_json text not null, action text not null, properties text);");
        db.execSQL("create table session(id integer primary key autoincrement default 1, timestamp integer, session_id text not null, status_id integer, view_id integer, status_duration integer, view_duration integer, status text not null, view_name text not null, properties text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped whatever oldVersion is, and onCreate then rebuilds the schema
        // empty.
        db.execSQL("DROP TABLE IF EXISTS basic");
        db.execSQL("DROP TABLE IF EXISTS duration");
        db.execSQL("DROP TABLE IF EXISTS ad");
        db.execSQL("DROP TABLE IF EXISTS push");
        db.execSQL("DROP TABLE IF EXISTS session");
        onCreate(db);
    }
}
