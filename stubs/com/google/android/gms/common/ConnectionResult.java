/*
 * Stand-in for Google Play services (play-services-gcm is not served here, and the push service
 * is Google's and is not rebuilt): just what lets the app's code run.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
