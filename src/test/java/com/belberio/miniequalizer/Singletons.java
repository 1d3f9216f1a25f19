package com.belberio.miniequalizer;

import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.ProductManager;
import com.belberio.miniequalizer.store.StoreManager;

import java.lang.reflect.Field;

/**
 * The app's model singletons outlive a test in one JVM, while the preferences they read do not:
 * tests that depend on or change their state drop them, so the next use reads the preferences again.
 */
public final class Singletons {
    private Singletons() {
    }

    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{ProductManager.class, StoreManager.class, ColorManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
