package com.belberio.miniequalizer.models;

import android.content.Context;

import com.belberio.miniequalizer.config.ThemeColors;
import com.belberio.miniequalizer.helpers.AppPreferences;
import com.belberio.miniequalizer.receivers.ColorEventReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>ColorManager</code> allows management of color used by GUI. It keeps the user generated
 * colors synchronized with preferences.
 */
public final class ColorManager {
    private static ColorManager instance;
    private final Context context;
    private List<Color> customColors;
    private List<Color> defaultColors;
    private List<Color> allColors;

    /**
     * Builds the ColorManager.
     *
     * @param context context builds the ColorManager.
     */
    private ColorManager(Context context) {
        // Keeps only the application context, since the instance is held in a static field for the
        // life of the process.
        this.context = context.getApplicationContext();

        loadColors();
    }

    /**
     * Gets the ColorManager.
     *
     * @param c context builds the ColorManager.
     * @return ColorManager.
     */
    public static ColorManager getInstance(Context c) {
        // Created once on first call; later calls ignore their context.
        if (instance == null) {
            instance = new ColorManager(c.getApplicationContext());
        }
        return instance;
    }

    /**
     * Load default colors and user defined colors.
     */
    private void loadColors() {
        int neededSize = 0;

        defaultColors = ThemeColors.getThemeColors(context);
        neededSize += defaultColors.size();

        customColors = AppPreferences.getUserColors(context);
        neededSize += customColors.size();

        // Defaults come first and custom colors after, so getColorById returns the default when a
        // custom color shares its id.
        allColors = new ArrayList<>(neededSize);
        allColors.addAll(defaultColors);
        allColors.addAll(customColors);
    }

    /**
     * Gets the color which is identified by a given id.
     *
     * @param id id of searched color.
     * @return color if found.
     * @throws IllegalArgumentException if no color has the given id.
     */
    public Color getColorById(long id) {
        for (Color color : allColors) {
            if (id == color.getId()) {
                return color;
            }
        }

        throw new IllegalArgumentException("Unknown color id : " + id);
    }

    /**
     * Gets all colors available.
     *
     * @return all Colors.
     */
    public List<Color> getAllColors() {
        return allColors;
    }

    /**
     * Updates color in memory and in app preferences.
     * This method can edit only customized colors (default colors are not editable)
     *
     * @param color color to edit. Should be a custom color.
     * @return true if success.
     */
    public boolean updateColor(final Color color) {
        boolean success = false;

        // Color does not override equals, so only the same object held in the list is accepted;
        // the list is saved as it is, so changes must already be made on that object.
        if (customColors.contains(color)) {
            success = AppPreferences.setUserColors(context, customColors);

            // Reference comparison: the change is broadcast only when the preferences return this
            // same object.
            if (color == getSelectedColor()) {
                ColorEventReceiver.sendColorChanged(context, color);
            }
        }
        return success;
    }

    /**
     * Gets the selected color used by user.
     *
     * @return selected color.
     */
    public Color getSelectedColor() {
        return AppPreferences.getThemeColor(context);
    }

    /**
     * Add a custom color into preferences and memory.
     *
     * @param color custom color to add.
     * @return true if success.
     */
    public boolean addCustomColor(Color color) {
        // Memory is updated before saving, so on a failed save the color stays listed and only the
        // false return shows it.
        customColors.add(color);
        allColors.add(color);

        return AppPreferences.setUserColors(context, customColors);
    }

    /**
     * Select the default color used by user.
     *
     * @return true if success.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean selectDefaultColor() {
        // Id 7 must be among the loaded colors, otherwise getColorById throws
        // IllegalArgumentException.
        Color color = getColorById(7);

        boolean success = false;

        if (AppPreferences.setThemeColor(context, color)) {
            ColorEventReceiver.sendColorChanged(context, getColorById(7));
            success = true;
        }

        return success;
    }

    /**
     * Removes a custom color.
     *
     * @param color custom color to remove.
     * @return true if success.
     */
    public boolean removeCustomColor(Color color) {
        boolean success = false;

        if (customColors.contains(color)) {
            boolean selected = color.getId() == getSelectedColor().getId();
            customColors.remove(color);
            allColors.remove(color);

            if (AppPreferences.setUserColors(context, customColors)) {
                // The selection must not point at the removed color: it falls back to the default.
                if (selected) {
                    selectDefaultColor();
                }
                // The deletion event is sent only after the shortened list is saved.
                ColorEventReceiver.sendColorDeleted(context, color);
                success = true;
            }
        }

        return success;
    }

    /**
     * Selects the Color used by user.
     *
     * @param color color used.
     * @return true if success.
     */
    public boolean selectColor(final Color color) {
        boolean success = false;

        if (AppPreferences.setThemeColor(context, color)) {
            ColorEventReceiver.sendColorChanged(context, color);
            success = true;
        }

        return success;
    }

    /**
     * Is the given Color a custom Color.
     *
     * @param color the Color to check.
     * @return true if the Color is custom Color, false otherwise.
     */
    public boolean isCustomColor(final Color color) {
        return customColors.contains(color);
    }

    /**
     * Is the given Color editable.
     *
     * @param color the Color to check.
     * @return true if the Color is editable, false otherwise.
     */
    public boolean isColorEditable(final Color color) {
        // Ids 7 and 2 stay editable even while the template product is locked.
        return ProductManager.getInstance(context).isProductUnlocked(Product.PRODUCT_ID_TEMPLATE)
                || color.getId() == 7
                || color.getId() == 2;
    }
}
