/*
 * Reads the current network operator's name and numeric code from the telephony service, which is
 * fetched once at construction; both getters return null when that service is missing.
 */
package com.belberio.android.sdk.end.data.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the network operator sent in the operator section.
 */
public class OperatorInfo {

    private final TelephonyManager telephonyManager;

    public OperatorInfo(Context context) {
        // The application context is used, so no activity is held.
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getOperatorName() {
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }

    public String getOperatorCode() {
        // The numeric code joins the MCC and MNC digits.
        return telephonyManager == null ? null : telephonyManager.getNetworkOperator();
    }
}
