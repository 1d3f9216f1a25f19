/*
 * Fans preset events out to in-process listeners: subclasses override the protected callbacks they
 * need and are added to one static list with register. Each static send method walks a copy of
 * that list and calls the matching callback on the caller's thread. Each receiver also fetches the
 * EqualizerPresetManager singleton for its context when it is built, so subclasses can use
 * presetManager from their callbacks.
 */
package com.belberio.miniequalizer.receivers;

import android.content.Context;

import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Preset events inside the app process. Subclasses override the callbacks they need and are
 * registered with {@link #register}; the send methods call every registered receiver on the
 * caller's thread.
 */
public class PresetEventReceiver {
    /**
     * Shared by every subclass and never cleared here, so a receiver keeps getting events until
     * unregister is called with the same object; registering it twice makes it get each event
     * twice, and one unregister then removes only one entry.
     */
    private static final List<PresetEventReceiver> receivers = new ArrayList<>();

    protected final Context context;
    protected EqualizerPresetManager presetManager;

    public PresetEventReceiver(Context context) {
        this.context = context;
        this.presetManager = EqualizerPresetManager.getInstance(context);
    }

    public static void register(PresetEventReceiver receiver) {
        receivers.add(receiver);
    }

    public static void unregister(PresetEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Dispatch iterates this copy, so a callback that registers or unregisters a receiver does not
     * throw ConcurrentModificationException; such a change takes effect from the next send.
     */
    private static List<PresetEventReceiver> all() {
        return new ArrayList<>(receivers);
    }

    public static void sendSelectionStarted(Context context) {
        for (PresetEventReceiver receiver : all()) {
            receiver.onSelectionStarted();
        }
    }

    public static void sendSelectionFinished(Context context) {
        for (PresetEventReceiver receiver : all()) {
            receiver.onSelectionFinished();
        }
    }

    public static void sendPresetSelected(Context context, EqualizerPreset preset) {
        for (PresetEventReceiver receiver : all()) {
            receiver.onPresetSelected(preset);
        }
    }

    public static void sendSaveCompleted(Context context, EqualizerPreset preset) {
        for (PresetEventReceiver receiver : all()) {
            receiver.onPresetSaved(preset);
        }
    }

    public static void sendPresetEdited(Context context, EqualizerPreset preset) {
        for (PresetEventReceiver receiver : all()) {
            receiver.onPresetEdited(preset);
        }
    }

    /**
     * Receivers get only the id, read here from the preset, so preset must not be null.
     */
    public static void sendPresetDeleted(Context context, EqualizerPreset preset) {
        for (PresetEventReceiver receiver : all()) {
            receiver.onPresetDeleted(preset.getId());
        }
    }

    protected void onSelectionStarted() {
    }

    protected void onSelectionFinished() {
    }

    protected void onPresetSelected(EqualizerPreset preset) {
    }

    protected void onPresetSaved(EqualizerPreset preset) {
    }

    protected void onPresetEdited(EqualizerPreset preset) {
    }

    protected void onPresetDeleted(long presetId) {
    }
}
