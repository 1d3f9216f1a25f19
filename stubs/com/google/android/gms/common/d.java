// Stand-in for GooglePlayServicesRepairableException (obfuscated as com.google.android.gms.common.d).
package com.google.android.gms.common;

public class d extends Exception {
    private static final long serialVersionUID = 1L;

    public d() {
    }
}
