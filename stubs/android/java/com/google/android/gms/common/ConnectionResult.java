// Stand-in for Google Play services' ConnectionResult (not served for this build); the stand-in client never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
