/*
 * Holds one installed app's details as strings for Gson serialization. Both timestamps are
 * formatted once, at construction, with the caller's date format.
 */
package com.belberio.android.sdk.end;

import java.text.SimpleDateFormat;

class InstalledAppInfo {

    @com.google.gson.annotations.SerializedName("kind_installation")
    private final String kindInstallation;

    @com.google.gson.annotations.SerializedName("package")
    private final String packageName;

    @com.google.gson.annotations.SerializedName("installed_at")
    private final String installedAt;

    @com.google.gson.annotations.SerializedName("updated_at")
    private final String updatedAt;

    @com.google.gson.annotations.SerializedName("installer_package_name")
    private final String installerPackageName;

    /**
     * installedAt and updatedAt are epoch milliseconds; DateFormat.format accepts a Number, which
     * it reads as a date.
     */
    public InstalledAppInfo(String kindInstallation, String packageName,
                            SimpleDateFormat simpleDateFormat, long installedAt, long updatedAt,
                            String installerPackageName) {
        this.kindInstallation = kindInstallation;
        this.packageName = packageName;
        this.installedAt = simpleDateFormat.format(installedAt);
        this.updatedAt = simpleDateFormat.format(updatedAt);
        this.installerPackageName = installerPackageName;
    }

    @Override
    public String toString() {
        // The labels here differ from the JSON keys, so this text does not match the serialized
        // form.
        return "AppInstalled{" +
                "mKindInstallation='" + kindInstallation + '\'' +
                ", mPackage='" + packageName + '\'' +
                ", mInstalledAt='" + installedAt + '\'' +
                ", mUpdatedAt='" + updatedAt + '\'' +
                ", mInstallerPackageName='" + installerPackageName + '\'' +
                '}';
    }
}
