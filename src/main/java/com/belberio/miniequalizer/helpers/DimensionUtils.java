/*
 * Converts dp and sp sizes to pixels with TypedValue.applyDimension for the given DisplayMetrics.
 */
package com.belberio.miniequalizer.helpers;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DimensionUtils {
	/**
	 * The int cast truncates: at density 1.5, 3 dp gives 4.5 and returns 4, while spToPx keeps the
	 * fraction.
	 */
	public static int dpToPx(DisplayMetrics displayMetrics, float dpValue) {
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
	}
    
    public static float spToPx(DisplayMetrics displayMetrics, float spValue) {
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, displayMetrics);
    }
}
