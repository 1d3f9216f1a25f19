package com.belberio.miniequalizer.receivers;

import android.content.Context;

import com.belberio.miniequalizer.models.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme colour events inside the app process. Subclasses override the callbacks they need and are
 * registered with {@link #register}; the send methods call every registered receiver on the
 * caller's thread.
 */
public class ColorEventReceiver {
    private static final List<ColorEventReceiver> receivers = new ArrayList<>();

    protected final Context context;

    public ColorEventReceiver(Context context) {
        this.context = context;
    }

    public static void register(ColorEventReceiver receiver) {
        receivers.add(receiver);
    }

    public static void unregister(ColorEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void sendColorChanged(Context context, Color color) {
        for (ColorEventReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onColorChanged(color);
        }
    }

    public static void sendColorDeleted(Context context, Color color) {
        for (ColorEventReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onColorDeleted(color);
        }
    }

    public void onColorChanged(Color color) {
    }

    public void onColorDeleted(Color color) {
    }
}
