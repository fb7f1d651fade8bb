// Stand-in for Google Play services' "installed but needs repair" error.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
