package com.google.android.libraries.places.widget.model;

/**
 * Stand-in for the Places SDK's AutocompleteActivityMode: how the search screen is shown.
 * OVERLAY shows it as a dialog over the calling screen.
 */
public enum AutocompleteActivityMode {
    OVERLAY
}
