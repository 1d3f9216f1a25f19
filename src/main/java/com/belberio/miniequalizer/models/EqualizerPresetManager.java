package com.belberio.miniequalizer.models;

import android.content.Context;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.helpers.AppPreferences;
import com.belberio.miniequalizer.receivers.PresetEventReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>EqualizerPresetManager</b> manages equalizer presets in whole app.
 */
public final class EqualizerPresetManager {
    private static EqualizerPresetManager instance;
    private final Context context;
    private EqualizerPreset customPreset;
    private List<EqualizerPreset> defaultPresets;
    private List<EqualizerPreset> userPresets;
    private List<EqualizerPreset> allPresets;

    /**
     * Constructs the {@link EqualizerPresetManager}.
     *
     * @param context context.
     */
    private EqualizerPresetManager(Context context) {
        this.context = context.getApplicationContext();

        loadPresets();
    }

    /**
     * Gets the instance of {@link EqualizerPresetManager}.
     *
     * @param c context.
     * @return the instance of {@link EqualizerPresetManager}.
     */
    public static EqualizerPresetManager getInstance(Context c) {
        if (instance == null) {
            // Created once on first call; later calls ignore their context.
            instance = new EqualizerPresetManager(c);
        }

        return instance;
    }

    /**
     * Loads presets.
     */
    private void loadPresets() {
        int count = 0;

        // The counts only size the list; allPresets holds the custom preset first, then defaults,
        // then user presets, whatever the load order.
        count += loadDefaultPresets();
        count += loadUserPresets();
        count += loadCustomPreset();

        allPresets = new ArrayList<>(count);
        allPresets.add(customPreset);
        allPresets.addAll(defaultPresets);
        allPresets.addAll(userPresets);
    }

    /**
     * Loads custom preset.
     * @return number of custom presets.
     */
    private int loadCustomPreset() {
        customPreset = AppPreferences.getCustomPreset(context);

        // Without a stored custom preset, a flat one is built with id -1 and 0.5 on all five
        // bands, the same values as the Flat default.
        if (customPreset == null) {
            customPreset = new EqualizerPreset(
                    -1,
                    new float[] {0.5f, 0.5f, 0.5f, 0.5f, 0.5f},
                    R.drawable.icon_custom,
                    context.getString(R.string.equalizer_preset_title_custom));
        }
        // Name and icon are always reset: the icon is not stored, and the name follows the current
        // string resource rather than the stored one.
        customPreset.setName(context.getString(R.string.equalizer_preset_title_custom));
        customPreset.setIconId(R.drawable.icon_custom);

        return 1;
    }

    /**
     * Loads default presets.
     * @return number of default presets.
     */
    private int loadDefaultPresets() {
        defaultPresets = new ArrayList<>(10);

        // Default ids 100 to 109 are fixed and each array holds five band values; isPresetEditable
        // relies on 102, and getPresetById returns the first match in allPresets, so a user preset
        // reusing one of these ids is never found by id.
        defaultPresets.add(new EqualizerPreset(100,
                new float[] {0.7f, 0.61f, 0.56f, 0.64f, 0.59f},
                R.drawable.icon_acoustic,
                context.getString(R.string.equalizer_preset_title_acoustic)));
        defaultPresets.add(new EqualizerPreset(101,
                new float[] {0.64f, 0.59f, 0.43f, 0.46f, 0.62f},
                R.drawable.icon_classical,
                context.getString(R.string.equalizer_preset_title_classical)));
        defaultPresets.add(new EqualizerPreset(102,
                new float[] {0.69f, 0.59f, 0.59f, 0.68f, 0.56f},
                R.drawable.icon_dance,
                context.getString(R.string.equalizer_preset_title_dance)));
        defaultPresets.add(new EqualizerPreset(103,
                new float[] {0.64f, 0.51f, 0.48f, 0.54f, 0.66f},
                R.drawable.icon_electro,
                context.getString(R.string.equalizer_preset_title_electro)));
        defaultPresets.add(new EqualizerPreset(104,
                new float[] {0.5f, 0.5f, 0.5f, 0.5f, 0.5f},
                R.drawable.icon_flat,
                context.getString(R.string.equalizer_preset_title_flat)));
        defaultPresets.add(new EqualizerPreset(105,
                new float[] {0.66f, 0.58f, 0.44f, 0.5f, 0.58f},
                R.drawable.icon_hip_hop,
                context.getString(R.string.equalizer_preset_title_hiphop)));
        defaultPresets.add(new EqualizerPreset(106,
                new float[] {0.64f, 0.56f, 0.43f, 0.51f, 0.62f},
                R.drawable.icon_jazz,
                context.getString(R.string.equalizer_preset_title_jazz)));
        defaultPresets.add(new EqualizerPreset(107,
                new float[] {0.44f, 0.53f, 0.63f, 0.52f, 0.43f},
                R.drawable.icon_pop,
                context.getString(R.string.equalizer_preset_title_pop)));
        defaultPresets.add(new EqualizerPreset(108,
                new float[] {0.66f, 0.63f, 0.41f, 0.57f, 0.6f},
                R.drawable.icon_rnb,
                context.getString(R.string.equalizer_preset_title_r_and_b)));
        defaultPresets.add(new EqualizerPreset(109,
                new float[] {0.68f, 0.57f, 0.44f, 0.54f, 0.65f},
                R.drawable.icon_rock,
                context.getString(R.string.equalizer_preset_title_rock)));

        return defaultPresets.size();
    }

    /**
     * Loads user presets.
     * @return number of user presets.
     */
    private int loadUserPresets() {
        userPresets = AppPreferences.getUserPresets(context);

        for (EqualizerPreset userPreset : userPresets) {
            // Icons are transient, so every user preset gets the same album icon after loading.
            userPreset.setIconId(R.drawable.ic_album);
        }

        return userPresets.size();
    }

    /**
     * Gets the preset which is identified by a given id.
     *
     * @param id id of preset to search.
     * @return preset if found ; else null.
     */
    public EqualizerPreset getPresetById(long id) {
        // Returns null when no preset has the id, unlike ColorManager.getColorById, which throws.
        EqualizerPreset presetFound = null;

        for (EqualizerPreset preset : allPresets) {
            if (preset.getId() == id) {
                presetFound = preset;
                break;
            }
        }

        return presetFound;
    }

    /**
     * Gets the custom {@link EqualizerPreset}.
     *
     * @return custom {@link EqualizerPreset}.
     */
    public EqualizerPreset getCustomPreset() {
        return customPreset;
    }

    /**
     * Gets all {@link EqualizerPreset}.
     *
     * @return all {@link EqualizerPreset}.
     */
    public List<EqualizerPreset> getAllPresets() {
        return allPresets;
    }

    /**
     * Is the given preset is a user preset.
     *
     * @param preset the {@link EqualizerPreset} to check.
     * @return true the given {@link EqualizerPreset} is a user preset, false otherwise.
     */
    public boolean isUserPreset(EqualizerPreset preset) {
        // EqualizerPreset does not override equals, so this matches the same object only, not a
        // preset with an equal id or values.
        return userPresets.contains(preset);
    }

    /**
     * Saves the custom {@link EqualizerPreset}.
     */
    public void saveCustomPreset() {
        AppPreferences.setCustomPreset(context, customPreset);
    }

    /**
     * Adds a user {@link EqualizerPreset}.
     *
     * @param preset preset to add.
     */
    public void addUserPreset(final EqualizerPreset preset) {
        userPresets.add(preset);
        allPresets.add(preset);

        AppPreferences.setUserPresets(context, userPresets);
    }

    /**
     * Updates a user {@link EqualizerPreset}.
     *
     * @param preset the new preset.
     */
    public void updateUserPreset(final EqualizerPreset preset) {
        // Only user presets are saved and announced here; the custom preset is saved by
        // saveCustomPreset and default presets are never written.
        if (isUserPreset(preset)) {
            AppPreferences.setUserPresets(context, userPresets);

            PresetEventReceiver.sendPresetEdited(context, preset);
        }
    }

    /**
     * Removes a user {@link EqualizerPreset}.
     *
     * @param preset preset to remove.
     */
    public void removeUserPreset(EqualizerPreset preset) {
        if (isUserPreset(preset)) {
            // Removed from both lists before saving so memory and the stored list agree; the
            // deleted event carries the removed object.
            allPresets.remove(preset);
            userPresets.remove(preset);

            AppPreferences.setUserPresets(context, userPresets);

            PresetEventReceiver.sendPresetDeleted(context, preset);
        }
    }

    /**
     * Is preset edit able.
     * <p/>
     * Unless the preset product is unlocked, only the Custom Preset and the Dance default preset are editable.
     *
     * @param preset preset to check.
     * @return true if preset is edit able.
     */
    public boolean isPresetEditable(EqualizerPreset preset) {
        // Id -1 is the custom preset and 102 the Dance default; both stay editable while the
        // preset product is locked.
        return ProductManager.getInstance(context).isProductUnlocked(Product.PRODUCT_ID_PRESET)
                || preset.getId() == -1
                || preset.getId() == 102;
    }
}
