// Stand-in for the connection to Google Play services: a handle that the stand-in services take.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
