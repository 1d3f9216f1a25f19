// Stand-in for the support library's v7 ActionBar (obfuscated name a_2): hands on to the
// framework android.app.ActionBar, and does nothing when the activity has no action bar.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;

public class a_2 {

    private final ActionBar real;
    private final Activity activity;

    a_2(ActionBar real, Activity activity) {
        this.real = real;
        this.activity = activity;
    }

    /** setDisplayHomeAsUpEnabled(boolean). */
    public void a(boolean showHomeAsUp) {
        if (real != null) {
            real.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    /** setNavigationMode(int). */
    @SuppressWarnings("deprecation")
    public void a(int mode) {
        if (real != null) {
            real.setNavigationMode(mode);
        }
    }

    /** setDisplayShowTitleEnabled(boolean). */
    public void b(boolean showTitle) {
        if (real != null) {
            real.setDisplayShowTitleEnabled(showTitle);
        }
    }

    /** setHomeButtonEnabled(boolean). */
    public void c(boolean enabled) {
        if (real != null) {
            real.setHomeButtonEnabled(enabled);
        }
    }

    /** getThemedContext(); the activity when there is no action bar. */
    public Context c() {
        if (real != null) {
            Context themed = real.getThemedContext();
            if (themed != null) {
                return themed;
            }
        }
        return activity;
    }
}
