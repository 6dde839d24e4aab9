package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' ConnectionResult (play-services-basement, not on Maven
 * Central): the outcome handed to GoogleApiClient.OnConnectionFailedListener. The stand-in client
 * never fails to connect, so only tests build one.
 */
public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
