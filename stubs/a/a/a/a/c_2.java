// Stand-in for Fabric (io.fabric.sdk.android.Fabric, obfuscated as a.a.a.a.c_2): crash reporting is not set up.
package a.a.a.a;

import android.content.Context;

public final class c_2 {

    private c_2() {
    }

    /** Fabric.with(context, kits...): does nothing. */
    public static void a(Context context, Object... kits) {
    }
}
