// Stand-in for Play services' ConnectionResult (com.google.android.gms.common).
package com.google.android.gms.common;

public final class ConnectionResult {
    /**
     * Never set here, so always 0.
     */
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
