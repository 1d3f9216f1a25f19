// Stand-in for GooglePlayServicesNotAvailableException (obfuscated as com.google.android.gms.common.c_2).
package com.google.android.gms.common;

public class c_2 extends Exception {
    private static final long serialVersionUID = 1L;

    public c_2() {
    }
}
