package com.belberio.miniequalizer.models;

/**
 * <b>EnhancedColor</b> is a color used by GUI
 */
public class EnhancedColor extends Color {
    /**
     * Unlike the base class, which returns fixed values, the accent, caption and grid colors here
     * come from the constructor.
     */
    private final int mAbbreviationResourceId;
    private final int mAccentColor;
    private final int mCaptionColor;
    private final int mGridColor;
    private final int mNameResourceId;

    /**
     * Builds a {@link EnhancedColor}.
     *
     * @param id                     id of the {@link EnhancedColor}.
     * @param nameResourceId         name resource id.
     * @param abbreviationResourceId abbreviation resource id.
     * @param value                  color value.
     * @param accentColor            accent color value.
     * @param captionColor           caption color value.
     * @param gridColor              grid value.
     */
    public EnhancedColor(long id, int nameResourceId, int abbreviationResourceId, int value, int accentColor, int captionColor, int gridColor) {
        // The id is given explicitly rather than taken from the clock, so it stays the same
        // between runs and can be looked up by number.
        super(id, value);
        mNameResourceId = nameResourceId;
        mAbbreviationResourceId = abbreviationResourceId;
        mAccentColor = accentColor;
        mCaptionColor = captionColor;
        mGridColor = gridColor;
    }

    /**
     * Gets the abbreviation String Resource Id of the {@link EnhancedColor}.
     *
     * @return abbreviation resource id.
     */
    public int getAbbreviationResourceId() {
        return mAbbreviationResourceId;
    }

    /**
     * Gets the accentuated value of the {@link EnhancedColor}.
     *
     * @return accentuated value.
     */
    @Override
    public int getAccentuatedValue() {
        return mAccentColor;
    }

    /**
     * Gets the caption value of the {@link EnhancedColor}.
     *
     * @return caption value.
     */
    @Override
    public int getCaptionValue() {
        return mCaptionColor;
    }

    /**
     * Gets the grid value of the {@link EnhancedColor}.
     *
     * @return grid value.
     */
    @Override
    public int getGridValue() {
        return mGridColor;
    }

    /**
     * Gets the name String Resource Id of the {@link EnhancedColor}.
     *
     * @return name resource id.
     */
    public int getNameResourceId() {
        return mNameResourceId;
    }

    /**
     * Gets the selector shadow value of the {@link EnhancedColor}.
     *
     * @return selector shadow value.
     */
    @Override
    public int getSelectorShadowValue() {
        // Accent color at half opacity: alpha is replaced by 128 and only the red, green and blue
        // of the accent are kept, e.g. 0xFFFF0000 gives 0x80FF0000.
        return android.graphics.Color.argb(128, android.graphics.Color.red(mAccentColor), android.graphics.Color.green(mAccentColor), android.graphics.Color.blue(mAccentColor));
    }
}
