// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * Unlike the Play services class, no errorCode field is kept.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
