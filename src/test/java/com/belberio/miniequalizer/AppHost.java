package com.belberio.miniequalizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part of Android for the tests and the start command: the launcher activity is
 * started from its launcher intent, and the services the app starts are created and handed their
 * start intents, and binding to them reaches them; a stopped service is destroyed.
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<? extends Activity> controller;

    public Activity launch() throws Exception {
        // The animation library keeps the running animations of its thread in static lists, and
        // those an earlier test left behind would hold up the frames of this one.
        ValueAnimator.clearAllAnimations();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        controller.create().start();
        startServices();
        controller.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The user leaves the launched screen; once no binding is left, the services are unbound. */
    public void leave() {
        controller.pause().stop();
        if (shadowOf(app).getBoundServiceConnections().isEmpty()) {
            for (ServiceController<? extends Service> service : services.values()) {
                service.unbind();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back to the screen left before. */
    public void comeBack() throws Exception {
        controller.restart();
        startServices();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Destroys the services stopped so far, then hands each start intent sent so far to its
     * service, creating the service the first time.
     */
    public void startServices() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()).get());
    }
}
