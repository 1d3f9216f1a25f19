// Stand-in for Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

/**
 * Carries no error code, unlike the Play services class, whose constructor takes one.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    private static final long serialVersionUID = 1L;

    public GooglePlayServicesNotAvailableException() {
    }
}
