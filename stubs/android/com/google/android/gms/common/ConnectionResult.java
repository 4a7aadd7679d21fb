// Stand-in for Google Play services (not served without Google's servers and the Play services
// app): only the constant that the app reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
