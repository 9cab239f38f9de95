package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for the Places SDK entry point. The stand-in searches with Android's Geocoder, which
 * needs no key; initialize records that the SDK was set up, as the real one requires before an
 * autocomplete intent is built.
 */
public final class Places {

    private static volatile boolean initialized;

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
