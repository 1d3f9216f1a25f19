package com.belberio.miniequalizer.config;

import android.content.Context;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.EnhancedColor;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's build settings: the default theme colours and the billing key.
 * <p/>
 * Id 7 is the default theme colour and id 2 is free to use (see ColorManager.isColorEditable).
 */
public final class ThemeColors {

    /**
     * Placeholder: the real base64 public key of the app's billing account is not part of the
     * sources.
     */
    private static final String PUBLIC_KEY = "PLACEHOLDER_BASE64_BILLING_PUBLIC_KEY";

    private static final int ACCENT = android.graphics.Color.WHITE;
    private static final int CAPTION = android.graphics.Color.parseColor("#33000000");
    private static final int GRID = android.graphics.Color.parseColor("#2d000000");

    public static List<Color> getThemeColors(Context context) {
        List<Color> colors = new ArrayList<>(7);
        colors.add(color(1, R.string.theme_color_red, R.string.theme_color_red_abbreviation, "#E53935"));
        colors.add(color(2, R.string.theme_color_orange, R.string.theme_color_orange_abbreviation, "#F57C00"));
        colors.add(color(3, R.string.theme_color_green, R.string.theme_color_green_abbreviation, "#43A047"));
        colors.add(color(4, R.string.theme_color_purple, R.string.theme_color_purple_abbreviation, "#8E24AA"));
        colors.add(color(5, R.string.theme_color_pink, R.string.theme_color_pink_abbreviation, "#D81B60"));
        colors.add(color(6, R.string.theme_color_grey, R.string.theme_color_grey_abbreviation, "#546E7A"));
        colors.add(color(7, R.string.theme_color_blue, R.string.theme_color_blue_abbreviation, "#1E88E5"));
        return colors;
    }

    private static Color color(long id, int name, int abbreviation, String value) {
        return new EnhancedColor(id, name, abbreviation, android.graphics.Color.parseColor(value), ACCENT, CAPTION, GRID);
    }

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }
}
