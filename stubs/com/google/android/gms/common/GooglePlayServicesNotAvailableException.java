// Stand-in for Google Play services' "not installed on this device" error.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException() {
        super("Google Play services are not available on this device");
    }
}
