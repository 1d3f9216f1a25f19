// Stand-in for Fabric: crash reporting is not set up.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /** Does nothing. */
    public static void with(Context context, Object... kits) {
    }
}
