package com.belberio.miniequalizer.models;

import com.google.gson.annotations.SerializedName;

/**
 * <b>Color</b> describes a color used by GUI
 */
public class Color {
    /**
     * Gson stores this field under "id" and the next under "value"; renaming the fields keeps
     * stored colors readable, but changing the annotation names does not.
     */
    @SerializedName("id")
    private final long mId;
    @SerializedName("value")
    private int mValue;

    /**
     * Builds a {@link Color}.
     *
     * @param value color value.
     */
    public Color(int value) {
        // The id comes from the clock, so it is unrelated to the value and two colors with the
        // same value still get different ids.
        mId = System.nanoTime();
        mValue = value;
    }

    /**
     * Builds a {@link Color}.
     *
     * @param id    id of color.
     * @param value color value.
     */
    public Color(long id, int value) {
        mId = id;
        mValue = value;
    }

    /**
     * Gets the accentuated value of Color.
     *
     * @return accentuated value.
     */
    public int getAccentuatedValue() {
        return android.graphics.Color.WHITE;
    }

    /**
     * Gets the caption value of Color.
     *
     * @return caption value.
     */
    public int getCaptionValue() {
        return android.graphics.Color.parseColor("#33000000");
    }

    /**
     * Gets the grid value of Color.
     *
     * @return grid value.
     */
    public int getGridValue() {
        return android.graphics.Color.parseColor("#2d000000");
    }

    /**
     * Gets the id of Color model.
     *
     * @return id of model.
     */
    public long getId() {
        return mId;
    }

    /**
     * Gets the selector shadow value of Color.
     *
     * @return selector shadow value.
     */
    public int getSelectorShadowValue() {
        return android.graphics.Color.parseColor("#88FFFFFF");
    }

    /**
     * Gets the solid dark value of Color.
     *
     * @return solid dark value.
     */
    public int getSolidDarkValue() {
        // Scales brightness by 0.683 and keeps hue and saturation, e.g. a brightness of 1.0
        // becomes 0.683; HSVToColor returns an opaque color, so the alpha of mValue is dropped.
        float[] hsv = new float[3];

        android.graphics.Color.colorToHSV(mValue, hsv);
        hsv[2] = Math.max(0, hsv[2] * 0.683f);
        return android.graphics.Color.HSVToColor(hsv);
    }

    /**
     * Gets the value of Color.
     *
     * @return value.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Set the value of Color.
     * <p/>
     * This method do not check if the color is editable or not.
     *
     * @param value the new value of Color.
     */
    public void setValue(int value) {
        mValue = value;
    }
}
