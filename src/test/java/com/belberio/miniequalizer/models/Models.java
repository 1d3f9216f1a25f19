package com.belberio.miniequalizer.models;

import com.belberio.miniequalizer.receivers.ColorEventReceiver;
import com.belberio.miniequalizer.store.StoreManager;
import com.belberio.miniequalizer.receivers.PresetEventReceiver;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A new process for the app's models: the singletons are built again from the test's preferences,
 * and the receivers of earlier tests' screens are gone.
 */
public final class Models {

    private Models() {
    }

    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{EqualizerPresetManager.class, ProductManager.class, ColorManager.class,
                StoreManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (Class<?> type : new Class<?>[]{PresetEventReceiver.class, ColorEventReceiver.class}) {
            Field receivers = type.getDeclaredField("receivers");
            receivers.setAccessible(true);
            ((List<?>) receivers.get(null)).clear();
        }
    }
}
