/*
 * Detects WiFi display support by calling DisplayManager's hidden getWifiDisplayStatus through
 * reflection, writing the returned status to a Parcel and reading its first int. Below API 17 it
 * returns false without trying, and each caught reflection failure is logged and reported as
 * unavailable.
 */
package com.belberio.miniequalizer.helpers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class WifiDisplayChecker {

	private static final String TAG = "WifiDisplayChecker";

	/** Check if the device can do streaming to WiFi Display device. */
	public static boolean isWifiDisplayAvailable(Context context) {
		// Stays false unless the status is parceled successfully and its first int is non-zero.
		boolean available = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayManager manager = (DisplayManager) context
					.getSystemService(Context.DISPLAY_SERVICE);
			Method method;
			// Obtained before the try so that the finally block can return it to the pool with
			// recycle().
			Parcel parcel = Parcel.obtain();

			try {
				// A null array of parameter types looks up the method that takes no arguments.
				method = manager.getClass().getDeclaredMethod(
						"getWifiDisplayStatus", (Class<?>[]) null);
				((Parcelable) method.invoke(manager)).writeToParcel(parcel, 0);

				// The first int of the parceled status is non-zero when
				// WiFi display is available
				parcel.setDataPosition(0);
				if (parcel.readInt() != 0) {
					available = true;
				}
			} catch (InvocationTargetException e) {
				// Each caught reflection exception is logged under TAG and leaves available false.
				Log.e(TAG,
						"isWiFiDisplayFeatureAvailable "
								+ "InvocationTargetException", e);
			} catch (NoSuchMethodException e) {
				Log.e(TAG,
						"isWiFiDisplayFeatureAvailable "
								+ "NoSuchMethodException", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG,
						"isWiFiDisplayFeatureAvailable "
								+ "IllegalAccessException", e);
			} finally {
				parcel.recycle();
			}
		}

		return available;
	}
}
