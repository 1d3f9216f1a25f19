// Stand-in for Play services' GooglePlayServicesRepairableException.
package com.google.android.gms.common;

/**
 * Carries no status code or recovery intent, unlike the Play services class.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private static final long serialVersionUID = 1L;

    public GooglePlayServicesRepairableException() {
    }
}
