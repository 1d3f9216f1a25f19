package com.belberio.android.sdk.end.events;

import com.belberio.android.sdk.end.events.model.AdvertisementEvent;
import com.belberio.android.sdk.end.events.model.BasicEvent;
import com.belberio.android.sdk.end.events.model.DurationEvent;
import com.belberio.android.sdk.end.events.model.Event;
import com.belberio.android.sdk.end.events.model.PushEvent;
import com.belberio.android.sdk.end.events.model.SessionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Retains a collection of the events that should not be send to the server.
 *
 */
class EventBlockList {
    /**
     * Singleton instance
     */
    private static EventBlockList instance;

    /**
     * Ids are kept per event type because each type has its own table with its own autoincrement
     * id, so the same number can belong to events of two types.
     */
    private final List<Long> sessionIds = new ArrayList<>();
    private final List<Long> durationIds = new ArrayList<>();
    private final List<Long> basicIds   = new ArrayList<>();
    private final List<Long> pushIds    = new ArrayList<>();
    private final List<Long> adIds      = new ArrayList<>();
    /**
     * Holds the five lists in a fixed order (0 ad, 1 basic, 2 push, 3 duration, 4 session).
     * EventRecorder.loadEvents reads them by these indexes, so the order must not change.
     */
    private final List<List<Long>> idLists = new ArrayList<>();

    /**
     * Fills idLists under the same lock that block, unblock and checkNotBlocked take.
     */
    private EventBlockList(){
        synchronized (idLists) {
                idLists.add(0, adIds);
                idLists.add(1, basicIds);
                idLists.add(2, pushIds);
                idLists.add(3, durationIds);
                idLists.add(4, sessionIds);
        }
    }

    /**
     * Returns the singleton instance of class EventBlockList.
     *
     * @return The singleton instance of class EventBlockList.
     */
    static EventBlockList getInstance() {
        // Create instance if it is null
        if (instance == null)
            instance = new EventBlockList();

        return instance;
    }

    /**
     * Adds the ids of {@code events} to the internal list containing the ids of
     * the events not to be send to the server.
     *
     * @param events Events of which the ids should be added to the block list.
     */
    void block(List<Event> events) {
        // Events of any other type are ignored. An id blocked twice is stored twice and needs two
        // unblock calls before it is released.
        synchronized (idLists) {
            for (Event event : events) {
                if (event instanceof AdvertisementEvent)
                    adIds.add(event.getId());
                else if (event instanceof BasicEvent)
                    basicIds.add(event.getId());
                else if (event instanceof DurationEvent)
                    durationIds.add(event.getId());
                else if (event instanceof SessionEvent)
                    sessionIds.add(event.getId());
                else if (event instanceof PushEvent)
                    pushIds.add(event.getId());
            }
        }
    }

    /**
     * Returns the live lists, not copies, so later block and unblock calls show through to the
     * caller.
     */
    synchronized List<List<Long>> getIdLists() {
        return idLists;
    }
    /**
       * Releases the events from the internal list containing the ids of
       * the events not to be send to the server.
       *
       * @param events Events of which the ids should be removed from the block list.
       */
      void unblock(List<Event> events) {
          synchronized (idLists) {
              for (Event event : events) {
                  // Passing a Long makes ArrayList use remove(Object), which drops the first
                  // matching id; a primitive would pick remove(int) and treat the id as an index.
                  // An id that is not in the list is left alone.
                  if (event instanceof AdvertisementEvent)
                      adIds.remove(Long.valueOf(event.getId()));
                  else if (event instanceof BasicEvent)
                      basicIds.remove(Long.valueOf(event.getId()));
                  else if (event instanceof DurationEvent)
                      durationIds.remove(Long.valueOf(event.getId()));
                  else if (event instanceof SessionEvent)
                      sessionIds.remove(Long.valueOf(event.getId()));
                  else if (event instanceof PushEvent)
                      pushIds.remove(Long.valueOf(event.getId()));
              }
          }
      }

    /**
     * Checks if all events in {@code events} are not on the block list.
     *
     * @param events Events that will be checked against the block list.
     * @throws IllegalStateException Thrown when the list contains an event that is on the blocked list.
     */
    void checkNotBlocked(List<Event> events) {
        synchronized (idLists) {
                // Each event is checked against all five lists whatever its type, so an id blocked
                // under one type also rejects an event of another type with the same number. An
                // empty list never throws.
                for (Event event : events) {
                    for (Long id : adIds) {
                        if (event.getId() == id) {
                            /* This event should not have been sent to the server! */
                            throw new IllegalStateException("Do not send this event " + id);
                        }
                    }
                    for (Long id : basicIds) {
                        if (event.getId() == id) {
                            /* This event should not have been sent to the server! */
                            throw new IllegalStateException("Do not send this event " + id);
                        }
                    }
                    for (Long id : durationIds) {
                        if (event.getId() == id) {
                            /* This event should not have been sent to the server! */
                            throw new IllegalStateException("Do not send this event " + id);
                        }
                    }
                    for (Long id : sessionIds) {
                        if (event.getId() == id) {
                            /* This event should not have been sent to the server! */
                            throw new IllegalStateException("Do not send this event " + id);
                        }
                    }
                    for (Long id : pushIds) {
                        if (event.getId() == id) {
                            /* This event should not have been sent to the server! */
                            throw new IllegalStateException("Do not send this event " + id);
                        }
                    }
                }

            }
    }
}
