// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (play-services-base),
// which needs Google's services app on the device. Only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
