package com.belberio.android.sdk.end.admediation;

/**
 * The "user" object of the mediation config, handed on to the listeners as it is.
 */
public final class AdRequest {
}
