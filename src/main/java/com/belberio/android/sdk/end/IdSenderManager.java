/*
 * Tracks user ids submitted per sender in two lists of SenderEntry: pending ids that have not yet
 * been confirmed, and sent ids. Each list is stored as JSON in PreferenceStore under its own key.
 * submitId puts a new id in pending, saves it and asks EndApiManager to run a sync. Each
 * onStatusWithFlag callback then flushes pending into sent. Changes to either list happen while
 * holding the sentIds monitor.
 */
package com.belberio.android.sdk.end;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class IdSenderManager implements EndApiManager.EndApiListener {
    /**
     * Gson needs this TypeToken to rebuild a List<SenderEntry> with its element type, since a
     * plain List.class would lose it.
     */
    private static final Type listType = new com.google.gson.reflect.TypeToken<List<SenderEntry>>() {
    }.getType();
    private static IdSenderManager instance;
    private final Context context;
    private final List<SenderEntry> pendingIds = new ArrayList<>();
    private final List<SenderEntry> sentIds = new ArrayList<>();
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Keeps the application context because the instance is held in a static field. It registers
     * as an EndApiManager listener, then restores the sent and pending lists from storage.
     */
    private IdSenderManager(Context context) {
        this.context = context.getApplicationContext();
        EndApiManager.getInstance().addListener(this);
        loadSent();
        loadPending();
    }

    private SenderEntry findById(int senderId, List<SenderEntry> entries) {
        for (SenderEntry entry : entries) {
            if (entry.senderId == senderId) return entry;
        }
        return null;
    }

    static IdSenderManager getInstance(Context context) {
        if (instance == null) {
            instance = new IdSenderManager(context);
        }
        return instance;
    }

    /**
     * Only the first entry with a matching senderId is checked; with no such entry the result is
     * false.
     */
    private boolean containsId(int senderId, String id, List<SenderEntry> entries) {
        for (SenderEntry entry : entries) {
            if (entry.senderId == senderId) return entry.ids.contains(id);
        }
        return false;
    }

    /**
     * Returns true only when the id is new to both lists. For sender 7 and "abc": if sent already
     * holds it, the result is false; if a pending entry for 7 exists, Set.add decides; if there is
     * none, a new entry is created.
     */
    private boolean addPending(int senderId, String id) {
        synchronized (sentIds) {
            if (containsId(senderId, id, sentIds)) return false;
            // added id may already be in the pending list
            for (SenderEntry entry : pendingIds) {
                if (entry.senderId == senderId) {
                    return entry.addId(id);
                }
            }
            pendingIds.add(new SenderEntry(senderId, id));
            return true;
        }
    }

    /**
     * Must run under the sentIds lock, as flush does. A pending entry for a sender not yet in sent
     * is moved as the same object; otherwise its ids are joined into the existing sent set.
     */
    private void mergePendingIntoSent() {
        SenderEntry senderEntry;
        for (SenderEntry pendingEntry : pendingIds) {
            senderEntry = findById(pendingEntry.senderId, sentIds);
            if (senderEntry == null) {
                sentIds.add(pendingEntry);
            } else {
                for (String id : pendingEntry.ids) {
                    senderEntry.addId(id);
                }
            }
        }
    }

    private boolean saveSent() {
        synchronized (sentIds) {
            PreferenceStore.getInstance(context).putString("IdSenderManager.SHARED_PREFERENCES_ID_SENT", gson.toJson(sentIds));
            return true;
        }
    }

    /**
     * With nothing stored the list keeps its current content; stored data replaces it entirely.
     */
    private boolean loadSent() {
        String data = PreferenceStore.getInstance(context).getString("IdSenderManager.SHARED_PREFERENCES_ID_SENT");
        if (data != null) {
            List<SenderEntry> list = gson.fromJson(data, listType);
            synchronized (sentIds) {
                sentIds.clear();
                sentIds.addAll(list);
            }
        }
        return true;
    }

    private boolean savePending() {
        synchronized (sentIds) {
            PreferenceStore.getInstance(context).putString("IdSenderManager.SHARED_PREFERENCES_ID_PENDING", gson.toJson(pendingIds));
            return true;
        }
    }

    private boolean loadPending() {
        String data = PreferenceStore.getInstance(context).getString("IdSenderManager.SHARED_PREFERENCES_ID_PENDING");
        if (data != null) {
            List<SenderEntry> list = gson.fromJson(data, listType);
            synchronized (sentIds) {
                pendingIds.clear();
                pendingIds.addAll(list);
            }
        }
        return true;
    }

    /**
     * Sent is saved with the merged ids before pending is cleared and saved, so storage does not
     * lose an id between the two writes.
     */
    void flush() {
        synchronized (sentIds) {
            mergePendingIntoSent();
            saveSent();
            pendingIds.clear();
            savePending();
        }
    }

    /**
     * A null or empty id is rejected. An id already pending or sent returns false without a sync;
     * otherwise the result is the runSync result.
     */
    boolean submitId(int senderId, String senderUserId) {
        if (TextUtils.isEmpty(senderUserId)) return false;
        if (addPending(senderId, senderUserId)) {
            savePending();
            // send pending ids
            return EndApiManager.getInstance().runSync(3);
        } else {
            return false;
        }
    }

    /**
     * Ignores this callback and returns false; only the flagged variant flushes.
     */
    @Override
    public boolean onStatus(int command, String installationId, String userId) {
        return false;
    }

    /**
     * Runs on every status callback, whatever command holds, and moves all pending ids
     * to sent.
     */
    @Override
    public boolean onStatusWithFlag(int command, String installationId, String userId, boolean ready) {
        // merge pending into sent and save both
        flush();
        return false;
    }

    /**
     * Returns null instead of an empty list, and otherwise a copy, so callers cannot change
     * pendingIds.
     */
    List<SenderEntry> getPendingIds() {
        return pendingIds.isEmpty() ? null : new ArrayList<>(pendingIds);
    }

    /**
     * Serialized with the short JSON keys "k" and "v"; ids is a set, so a sender never stores the
     * same id twice.
     */
    static class SenderEntry {
        @com.google.gson.annotations.SerializedName("k")
        private int senderId;
        @com.google.gson.annotations.SerializedName("v")
        private Set<String> ids;

        SenderEntry(int senderId, String id) {
            this.senderId = senderId;
            this.ids = new HashSet<>();
            this.ids.add(id);
        }

        private boolean addId(String id) {
            return ids.add(id);
        }
    }
}
