package com.belberio.player.library.logic.listener;

import com.belberio.player.library.logic.model.Player;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ListenerRegistry instance = null;

    private List<PlayerListener> listeners = new ArrayList<>();

    private ListenerRegistry() {
        // Do nothing
    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * Add a listener for player events
     */
    public void addListener(PlayerListener listener) {
        // There is no duplicate or null check. A listener added twice is notified twice, and
        // callers skip null entries.
        listeners.add(listener);
    }

    public List<PlayerListener> getListeners() {
        // Returns the live list, so adding a listener from inside a notification loop throws
        // ConcurrentModificationException.
        return listeners;
    }

    /**
     * Listener for player events
     */
    public interface PlayerListener {
        /**
         * Player has changed - e.g. track and/or not playing
         */
        public void onPlayerChanged(Player player);

        /**
         * Player has changed state - e.g. is playing or not
         */
        public void onPlayerStateChanged(int sessionId, String packageName, boolean playing);
    }
}
