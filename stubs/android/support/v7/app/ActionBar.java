// Stand-in for the support library's v7 ActionBar: hands on to the
// framework android.app.ActionBar, and does nothing when the activity has no action bar.
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;

public class ActionBar {

    private final android.app.ActionBar real;
    private final Activity activity;

    ActionBar(android.app.ActionBar real, Activity activity) {
        this.real = real;
        this.activity = activity;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (real != null) {
            real.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    @SuppressWarnings("deprecation")
    public void setNavigationMode(int mode) {
        if (real != null) {
            real.setNavigationMode(mode);
        }
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        if (real != null) {
            real.setDisplayShowTitleEnabled(showTitle);
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (real != null) {
            real.setHomeButtonEnabled(enabled);
        }
    }

    /** The activity when there is no action bar. */
    public Context getThemedContext() {
        if (real != null) {
            Context themed = real.getThemedContext();
            if (themed != null) {
                return themed;
            }
        }
        return activity;
    }
}
