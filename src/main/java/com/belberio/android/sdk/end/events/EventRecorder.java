package com.belberio.android.sdk.end.events;

import android.app.Application;
import android.content.Context;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.events.model.Event;
import com.belberio.android.sdk.end.events.storage.EventStore;
import com.belberio.android.sdk.end.events.storage.SqliteEventStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the {@link EventStore} to store events incrementally.
 */
class EventRecorder {
	/**
	 * Singleton instance
	 */
	private static EventRecorder instance;

	/**
	 * Listener of the EventRecorder
	 */
	private Listener listener;

	/**
	 * Store used for storing events (i.e. an SQLite
	 * database)
	 */
	private final EventStore store;

	/**
	 * Track number of recorded events
	 */
	private int eventCount;

	/**
	 * Consulted by loadEvents so that blocked rows are left out of each loaded page.
	 */
	private EventBlockList blockList;

	interface Listener {
		/**
		 * Called after an event is recorded.
		 *
		 * @param event Event that was recorded.
		 * @param success Indicates if recording the event was successful.
		 */
		void onEventRecorded(Event event, boolean success);

		/**
		 * Called after a batch of events was recorded.
		 *
		 * @param events Events that were recorded.
		 * @param success Indicates if recording the batch was successful.
		 */
		void onBatchRecorded(List<Event> events, boolean success);

		/**
		 * Called at various times, dependent on the number of recorded events, or
		 * on whether the recording of events was forced.
		 *
		 * @param forced Indicates if recording was forced.
		 */
		void onCheckpoint(boolean forced);
	}

	/**
	 * Creates an EventRecorder instance.
	 */
	private EventRecorder(EventBlockList blockList) {
		this.blockList = blockList;
		EndConfig endConfig = EndConfig.getInstance();
		final Context context = endConfig.getContext();
		final Application application = endConfig.getApplication();

		// Without a context or application the store stays null. Every record call then fails,
		// loads return an empty list and removals do nothing.
		if (context == null || application == null) {
			store = null;

			return;
		}
		store = new SqliteEventStore(context);
		// Starts from the rows already on disk, so the 8000 cap also counts events left from
		// earlier runs.
		eventCount = store.count();
	}

	/**
	 * Only the blockList of the first call is used; arguments to later calls are ignored.
	 */
	public static EventRecorder getInstance(EventBlockList blockList) {
	    if (instance == null) {
	        instance = new EventRecorder(blockList);
        }
        return instance;
    }

	private boolean storeEvent(Event event) {
		return store != null && store.addEvent(event);
	}

	private boolean storeAll(List<Event> events) {
		return store != null && store.addEvents(events);
	}

	int getEventCount() {
		return eventCount;
	}

	List<Event> loadEvents(int offset, int limit) {
		List<Event> events;
		if (store == null) {
			events = new ArrayList<>();
		} else {
			// Indexes follow the order fixed in the EventBlockList constructor: 0 ad, 1 basic, 2
			// push, 3 duration, 4 session.
			final List<List<Long>> idLists = blockList.getIdLists();
			final List<Long> adIds = idLists.get(0);
			final List<Long> basicIds = idLists.get(1);
			final List<Long> durationIds = idLists.get(3);
			final List<Long> pushIds = idLists.get(2);
			final List<Long> sessionIds = idLists.get(4);

			events = store.getEvents(offset, limit, adIds, basicIds,
					durationIds, pushIds, sessionIds);
		}
		return events;

	}

	void setListener(Listener listener) {
		this.listener = listener;
	}

	boolean recordEvent(Event event, boolean forced) {
		boolean success = false;
		// Once the count is above 8000, new events are refused and the listener is told of the
		// failure. A count of exactly 8000 still accepts one more event, which brings it to 8001.
		if (eventCount > 8000) {
			if (listener != null) {
				listener.onEventRecorded(event, false);
			}
			return false;
		}

		success = storeEvent(event);

		if (listener != null) {
			listener.onEventRecorded(event, success);
		}

		if (!success) {
			return false;
		}
		++eventCount;

		// A checkpoint fires on forced recording, or whenever the count reaches a multiple of 20
		// (20, 40, 60).
		if (forced || eventCount % 20 == 0) {
			if (listener != null) {
				listener.onCheckpoint(forced);
			}
		}
		return true;
	}

	boolean recordAll(List<Event> events) {
		boolean success = false;
		final int delta = events.size();
		// The whole batch is refused if it would take the count past 8000. For example, a count of
		// 7990 plus 11 events gives 8001, so nothing is stored.
		if (eventCount + delta > 8000) {
			if (listener != null) {
				listener.onBatchRecorded(events, false);
			}
			return false;
		}

		eventCount += delta;
		success = storeAll(events);

		if (listener != null) {
			listener.onBatchRecorded(events, success);
		}

		if (!success) {
			return false;
		}

		if ((eventCount - delta) / 20 != eventCount / 20) {
			if (listener != null) {
				listener.onCheckpoint(false);
			}
		}
		return true;
	}

	void removeEvents(List<Event> events) {
		if (store == null) {
			return;
		}
		store.removeEvents(events);

		// Update the number of stored events to match reality
		eventCount = store.count();
	}
}
