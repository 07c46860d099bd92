// Stand-in for Play services' ConnectionResult: what a failed connection hands its listener.
package com.google.android.gms.common;

public class ConnectionResult {
}
