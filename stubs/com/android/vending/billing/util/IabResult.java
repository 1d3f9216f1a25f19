// Stand-in for the in-app billing sample's IabResult: "ok", or a purchase that ended unpaid.
package com.android.vending.billing.util;

public final class IabResult {

    /** Billing response code for "ok". */
    static final int OK = 0;
    /** Billing response code for a purchase the user left without paying ("user canceled"). */
    static final int UNPAID = 1;

    private final int response;

    private IabResult(int response) {
        this.response = response;
    }

    static IabResult ok() {
        return new IabResult(OK);
    }

    static IabResult unpaid() {
        return new IabResult(UNPAID);
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
