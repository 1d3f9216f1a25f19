package com.belberio.android.sdk.end.events.storage;

import com.belberio.android.sdk.end.events.model.Event;

import java.util.List;

/**
 * Storage of recorded events; {@link SqliteEventStore} is the implementation.
 */
public interface EventStore {

    int count();

    /**
     * Loads up to limit events from offset, in table order ad, basic, duration, push, session,
     * leaving out the ids on the given block lists.
     */
    List<Event> getEvents(int offset, int limit, List<Long> blackListAdEvent,
                          List<Long> blackListBasicEvent, List<Long> blackListDuration,
                          List<Long> blackListPush, List<Long> blackListSession);

    boolean addEvent(Event event);

    boolean addEvents(List<Event> events);

    /**
     * Deletes the given events from the store.
     */
    boolean removeEvents(List<Event> events);
}
