// Stand-in for the support library's TaskStackBuilder: hands on to
// android.app.TaskStackBuilder.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

/**
 * Passes each call on to the framework TaskStackBuilder; unlike the support class, it has no
 * getPendingIntent.
 */
public final class TaskStackBuilder {

    private final android.app.TaskStackBuilder real;

    private TaskStackBuilder(android.app.TaskStackBuilder real) {
        this.real = real;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(android.app.TaskStackBuilder.create(context));
    }

    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        real.addParentStack(sourceActivityClass);
        return this;
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        real.addNextIntent(nextIntent);
        return this;
    }

    public void startActivities() {
        real.startActivities();
    }
}
