package com.google.android.gms.location;

/**
 * Stand-in for Play Services' LocationCallback: receives the updates a
 * FusedLocationProviderClient delivers. Subclasses override what they need.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
