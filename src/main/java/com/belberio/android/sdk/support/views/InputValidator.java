package com.belberio.android.sdk.support.views;

/**
 * Argument checks for the support screen.
 */
public final class InputValidator {

    private InputValidator() {
    }

    /**
     * Throws NullPointerException when the reference is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();

        return reference;
    }
}
