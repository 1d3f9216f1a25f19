// Stand-in for the support library's TaskStackBuilder (obfuscated name at): hands on to
// android.app.TaskStackBuilder.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

public final class at {

    private final android.app.TaskStackBuilder real;

    private at(android.app.TaskStackBuilder real) {
        this.real = real;
    }

    /** create(Context). */
    public static at a(Context context) {
        return new at(android.app.TaskStackBuilder.create(context));
    }

    /** addParentStack(Class). */
    public at a(Class<?> sourceActivityClass) {
        real.addParentStack(sourceActivityClass);
        return this;
    }

    /** addNextIntent(Intent). */
    public at a(Intent nextIntent) {
        real.addNextIntent(nextIntent);
        return this;
    }

    /** startActivities(). */
    public void a() {
        real.startActivities();
    }
}
