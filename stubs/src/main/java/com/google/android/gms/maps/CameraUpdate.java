package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play Services' CameraUpdate: a change of the camera's target and zoom, applied by
 * GoogleMap.moveCamera / animateCamera.
 */
public final class CameraUpdate {

    /** New target, or null to keep the current one. */
    private final LatLng target;
    /** New zoom level, or NaN to keep the current one. */
    private final float zoom;
    /** Added to the zoom level after the above. */
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition position) {
        LatLng newTarget = target != null ? target : position.target;
        float newZoom = (Float.isNaN(zoom) ? position.zoom : zoom) + zoomBy;
        return new CameraPosition(newTarget, newZoom);
    }
}
