package com.google.android.gms.maps.model;

/**
 * Stand-in for Play Services' PointOfInterest: a named place the user tapped on the map.
 */
public final class PointOfInterest {

    public final LatLng latLng;
    public final String placeId;
    public final String name;

    public PointOfInterest(LatLng latLng, String placeId, String name) {
        this.latLng = latLng;
        this.placeId = placeId;
        this.name = name;
    }
}
