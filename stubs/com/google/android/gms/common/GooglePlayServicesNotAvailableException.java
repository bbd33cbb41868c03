// Stand-in for Play services' GooglePlayServicesNotAvailableException (com.google.android.gms.common).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Mutable and 0 unless set, unlike the library's final field.
     */
    public int errorCode;
}
