/*
 * Persists the app's settings in the default SharedPreferences. Flags and numbers are stored as
 * primitives, presets and colors as Gson JSON, and the last preset and theme color as ids that are
 * looked up again through EqualizerPresetManager and ColorManager. Each setter opens its own
 * editor and calls commit(), so the write is synchronous and the returned boolean says whether it
 * reached storage. A setter and its getter must use the same key string; if one side is renamed,
 * the getter returns its default.
 */
package com.belberio.miniequalizer.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class AppPreferences {
	/**
	 * Shared Gson instance used for every JSON value written and read in this class, so stored
	 * JSON is parsed with the same default configuration that wrote it.
	 */
	public static final Gson gson = new Gson();

	/**
	 * Captures the full generic type List<EqualizerPreset>. Passing List.class instead would lose
	 * the element type to erasure, and Gson would decode the elements as generic maps rather than
	 * EqualizerPreset objects.
	 */
	public static final Type presetListType = new TypeToken<List<EqualizerPreset>>() {
	}.getType();

	/**
	 * Same role as presetListType, for the stored list of user colors.
	 */
	public static final Type colorListType = new TypeToken<List<Color>>() {
	}.getType();

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean setShouldShowRating(Context context,
			boolean shouldShowRating) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("Preferences.Key.KEY_SHOULD_SHOW_RATING_FRAGMENT",
				shouldShowRating);
		return editor.commit();
	}

	/**
	 * Stores only the preset id. getLastPreset looks that id up in EqualizerPresetManager later,
	 * so the preset must still be known there to be restored.
	 */
	public static boolean setLastPreset(Context context, EqualizerPreset preset) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putLong("Preferences.Key.LAST_EQUALIZER_PRESET_ID",
				preset.getId());
		return editor.commit();
	}

	public static boolean setCustomPreset(Context context,
			EqualizerPreset equalizerValue) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("Preferences.Key.CUSTOM_EQUALIZER_VALUE",
				gson.toJson(equalizerValue));
		return editor.commit();
	}

	/**
	 * Returns null when no custom preset was ever saved, because Gson's fromJson gives null for a
	 * null string.
	 */
	public static EqualizerPreset getCustomPreset(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String json = prefs.getString(
				"Preferences.Key.CUSTOM_EQUALIZER_VALUE", null);
		return gson.fromJson(json, EqualizerPreset.class);
	}

	public static boolean setUserPresets(Context context, List<EqualizerPreset> presets) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("Preferences.Key.USER_EQUALIZER_PRESETS", gson.toJson(presets));
		return editor.commit();
	}

	/**
	 * A missing key yields an empty list instead of null, so callers can iterate the result
	 * directly; a stored empty list is saved as "[]" and also decodes to an empty list.
	 */
	public static List<EqualizerPreset> getUserPresets(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String json = prefs.getString(
				"Preferences.Key.USER_EQUALIZER_PRESETS", null);

		if (json == null) {
			return new ArrayList<EqualizerPreset>(0);
		} else {
			return gson.fromJson(json, presetListType);
		}
	}

	public static EqualizerPreset getLastPreset(Context context) {
		SharedPreferences prefs = getPreferences(context);
		// -1 is the value used when no preset has been saved; what getPresetById returns for it is
		// decided by EqualizerPresetManager.
		long id = prefs.getLong(
				"Preferences.Key.LAST_EQUALIZER_PRESET_ID", -1);
		return EqualizerPresetManager.getInstance(context).getPresetById(id);
	}

	public static boolean setBassBoostEnabled(Context context, boolean enabled) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("Preferences.Key.LAST_BASSBOOST_STATE", enabled);
		return editor.commit();
	}

	public static boolean setBassBoostValue(Context context, float value) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putFloat("Preferences.Key.LAST_BASSBOOST_VALUE", value);
		return editor.commit();
	}

	/**
	 * Returns 0.75 until setBassBoostValue has been called; bass boost itself defaults to off (see
	 * isBassBoostEnabled).
	 */
	public static float getBassBoostValue(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return prefs.getFloat("Preferences.Key.LAST_BASSBOOST_VALUE",
				0.75f);
	}

	public static boolean isBassBoostEnabled(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return prefs
				.getBoolean("Preferences.Key.LAST_BASSBOOST_STATE", false);
	}

	public static boolean setUserColors(Context context, List<Color> colors) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("Preferences.Key.USER_COLORS", gson.toJson(colors));
		return editor.commit();
	}

	public static Color getThemeColor(Context context) {
		SharedPreferences prefs = getPreferences(context);
		// Falls back to color id 7 when no theme color has been stored.
		long id = prefs.getLong("Preferences.Key.THEME_COLOR", 7);
		return ColorManager.getInstance(context).getColorById(id);
	}

	public static List<Color> getUserColors(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String json = prefs.getString("Preferences.Key.USER_COLORS", null);

		if (json == null) {
			return new ArrayList<Color>(0);
		} else {
			return gson.fromJson(json, colorListType);
		}
	}

	public static boolean setThemeColor(Context context, Color color) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putLong("Preferences.Key.THEME_COLOR", color.getId());
		return editor.commit();
	}

	/**
	 * Defaults to true, so the rating prompt counts as due until setShouldShowRating(context,
	 * false) has been committed.
	 */
	public static boolean shouldShowRating(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return prefs.getBoolean(
				"Preferences.Key.KEY_SHOULD_SHOW_RATING_FRAGMENT", true);
	}
}
