/*
 * Declares the process-wide installation manager. It holds a lazily created single instance, the
 * listener contract for status callbacks, and the operations for start-up, tag changes, sync
 * commands and reading the stored installation id.
 */
package com.belberio.android.sdk.end;

import java.util.List;
import java.util.Set;

abstract class EndApiManager {

    interface EndApiListener {

        boolean onStatusWithFlag(int command, String installationId, String userId, boolean ready);

        boolean onStatus(int command, String installationId, String userId);
    }

    private static EndApiManager instance;

    /**
     * Creates the implementation on the first call, and that constructor needs EndConfig to be set
     * up already.
     */
    static EndApiManager getInstance() {
        if (instance == null) {
            instance = new EndApiManagerImpl();
        }
        return instance;
    }

    abstract void initialize(String userId, List<EndPayload> variadicData);

    abstract void setTags(Set<String> tags);

    abstract boolean runSync(int command);

    abstract boolean addListener(EndApiListener listener);

    abstract Set<String> getTags();

    abstract String getInstallationId();
}
