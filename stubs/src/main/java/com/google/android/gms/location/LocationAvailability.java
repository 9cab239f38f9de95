package com.google.android.gms.location;

/**
 * Stand-in for Play Services' LocationAvailability: whether a location can be had at the moment.
 */
public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
