/*
 * Wraps the app context and reads device facts on each call: build constants, display metrics,
 * storage and memory totals, CPU ABIs and system features. Nothing is cached, so display values
 * follow the current configuration, and the string getters return values ready for the install
 * event.
 */
package com.belberio.android.sdk.end.data.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Arrays;

/**
 * Reads the device information sent in the install sections (device profile, mandatory vcv) and
 * the screen size used by the ads.
 */
public class DeviceProfile {

    private final Context context;

    public DeviceProfile(Context context) {
        // Keeps the application context, so holding this object does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private boolean hasFeature(String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /**
     * The platform's version code (API level).
     */
    public int getVcv() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The device's ANDROID_ID, whose MD5 digests go in the device profile.
     */
    public String getAndroidId() {
        // Null when the device has no ANDROID_ID.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getProduct() {
        return Build.PRODUCT;
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    public int getScreenWidth() {
        // Read from the current display metrics, so width and height follow the current
        // orientation.
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Return the same values as getScreenWidth and getScreenHeight.
     */
    public int getDeviceWidth() {
        return getScreenWidth();
    }

    public int getDeviceHeight() {
        return getScreenHeight();
    }

    public float getDensity() {
        return metrics().density;
    }

    public float getXdpi() {
        return metrics().xdpi;
    }

    public float getYdpi() {
        return metrics().ydpi;
    }

    @SuppressWarnings("deprecation")
    public float getScaledDensity() {
        // Density times the user's font scale: a density of 2.0 with a font scale of 1.3 gives
        // 2.6.
        return metrics().scaledDensity;
    }

    /**
     * Total bytes of the data partition.
     */
    public String getStorageInfo() {
        // getTotalBytes needs API level 18; it counts the whole data partition, not its free
        // space.
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    /**
     * Total bytes of memory.
     */
    public String getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // totalMem is the memory the kernel can use, in bytes, returned as a decimal string.
        return String.valueOf(info.totalMem);
    }

    /**
     * Supported ABIs and processor count.
     */
    public String getCpuInfo() {
        // For example "[arm64-v8a, armeabi-v7a] x8" for two ABIs and eight processors;
        // SUPPORTED_ABIS needs API level 21.
        return Arrays.toString(Build.SUPPORTED_ABIS) + " x" + Runtime.getRuntime().availableProcessors();
    }

    public boolean isAudioLowLatency() {
        // Each feature check asks the PackageManager again rather than caching the answer.
        return hasFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }

    public boolean isMidiSupported() {
        return hasFeature(PackageManager.FEATURE_MIDI);
    }

    public boolean isBluetooth() {
        return hasFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public boolean isBluetoothLe() {
        return hasFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isUsbAccessory() {
        return hasFeature(PackageManager.FEATURE_USB_ACCESSORY);
    }

    public boolean isUsbHost() {
        return hasFeature(PackageManager.FEATURE_USB_HOST);
    }

    public boolean isAudioPro() {
        return hasFeature(PackageManager.FEATURE_AUDIO_PRO);
    }
}
