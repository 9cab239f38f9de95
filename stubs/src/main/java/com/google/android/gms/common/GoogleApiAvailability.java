package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play Services' GoogleApiAvailability. The stand-in services (maps, location,
 * places) live inside the app itself, so they are present on every device.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
