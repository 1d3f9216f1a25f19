/*
 * Throws NullPointerException for a null argument, either with a fixed message or with the
 * caller's message.
 */
package com.belberio.android.sdk.end;

public final class NullChecks {

    public static void requireNonNull(Object obj) {
        if (obj == null)
            throw new NullPointerException("Object can not be null.");
    }

    public static void requireNonNull(Object obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
    }
}
