// Stand-in for an unidentified Play services class (com.google.android.gms.b.ag) used only for its log tag.
package com.google.android.gms.b;

public final class ag {

    public static final String a = "WifiDisplayChecker";

    private ag() {
    }
}
