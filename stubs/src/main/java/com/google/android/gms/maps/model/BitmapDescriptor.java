package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Play Services' BitmapDescriptor: the image a marker is drawn with.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
