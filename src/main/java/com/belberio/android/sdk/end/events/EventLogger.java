package com.belberio.android.sdk.end.events;

import android.util.Log;

/**
 * Debug log of the events package.
 */
class EventLogger {

    static void log(String message) {
        Log.d("EventLogger", message);
    }
}
