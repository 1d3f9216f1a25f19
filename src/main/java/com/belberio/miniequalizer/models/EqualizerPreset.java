package com.belberio.miniequalizer.models;

import com.belberio.apps.eq.free.R;
import com.google.gson.annotations.SerializedName;

/**
 * <b>EqualizerPreset</b> describes a preset used to customize equalizer.
 */
public class EqualizerPreset {
    @SerializedName(value = "values")
    private float[] mValues;

    @SerializedName(value = "id")
    private final long mId;

    /**
     * Transient, so Gson neither writes nor reads the icon; presets restored from JSON need their
     * icon set again.
     */
    private transient int mIconId;

    @SerializedName(value = "name")
    private String mName;

    /**
     * Builds a {@link EqualizerPreset}
     *
     * @param id      id of the {@link EqualizerPreset}.
     * @param bands   values of the {@link EqualizerPreset}.
     * @param iconId  icon resource id.
     * @param name    name of the {@link EqualizerPreset}.
     */
    public EqualizerPreset(long id, float[] bands, int iconId, String name) {
        mId = id;
        // The array is kept, not copied, so later writes to the caller's array change this preset;
        // only the copy constructor copies.
        mValues = bands;
        mIconId = iconId;
        mName = name;
    }

    /**
     * Copy constructor.
     * @param preset instance to copy.
     */
    public EqualizerPreset(EqualizerPreset preset) {
        mId = preset.getId();
        // Copies each band value so edits to the copy leave the source preset unchanged.
        mValues = new float[preset.getValues().length];
        for (int i = 0; i < preset.getValues().length; ++i)
            mValues[i] = preset.getValues()[i];
        mIconId = preset.getIconId();
        mName = preset.getName();
    }

    /**
     * Builds a {@link EqualizerPreset}
     *
     * @param values values of the {@link EqualizerPreset}.
     * @param iconId icon resource id.
     * @param name   name of the {@link EqualizerPreset}.
     */
    public EqualizerPreset(float[] values, int iconId, String name) {
        mId = System.nanoTime();
        mValues = values;
        mIconId = iconId;
        mName = name;
    }

    /**
     * Builds a {@link EqualizerPreset}
     *
     * @param values values of the {@link EqualizerPreset}.
     * @param name   name of the {@link EqualizerPreset}.
     */
    public EqualizerPreset(float[] values, String name) {
        mId = System.nanoTime();
        mValues = values;
        mIconId = R.drawable.ic_album;
        mName = name;
    }

    /**
     * Gets the Icon Id of Equalizer Preset.
     *
     * @return icon id.
     */
    public int getIconId() {
        return mIconId;
    }

    /**
     * Gets the id of Equalizer Preset.
     *
     * @return id.
     */
    public long getId() {
        return mId;
    }

    /**
     * Gets the name of Equalizer Preset.
     *
     * @return name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets values of Equalizer.
     *
     * @return values.
     */
    public float[] getValues() {
        // Returns the live array; writing into it changes the preset without going through
        // setValue.
        return mValues;
    }

    /**
     * Sets icon id of Equalizer Preset.
     *
     * @param iconId new icon id.
     */
    public void setIconId(int iconId) {
        mIconId = iconId;
    }

    /**
     * Sets name of Equalizer Preset.
     *
     * @param name new name.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Sets the value for a given band.
     *
     * @param band  band to set.
     * @param value value of band.
     */
    public void setValue(short band, float value) {
        // Valid bands are 0 to length - 1, e.g. 0 to 4 for five values; anything else throws
        // instead of writing out of range.
        if (band < 0 || band >= mValues.length) {
            throw new IllegalArgumentException("band not supported, found " + band);
        }
        mValues[band] = value;
    }

    /**
     * Set the Equalizer values.
     * @param values the new values.
     */
    public void setValues(float[] values) {
        mValues = values;
    }
}
