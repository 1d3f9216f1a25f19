// Stand-in for the in-app billing sample's IabResult. Only "billing unavailable" results exist.
package com.android.vending.billing.util;

public final class IabResult {

    /** Billing response code for "billing unavailable". */
    static final int BILLING_UNAVAILABLE = 3;

    private final int response;

    private IabResult(int response) {
        this.response = response;
    }

    /** The only result this stand-in hands out. */
    static IabResult billingUnavailable() {
        return new IabResult(BILLING_UNAVAILABLE);
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
