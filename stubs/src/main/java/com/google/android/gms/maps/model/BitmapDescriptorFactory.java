package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Play Services' BitmapDescriptorFactory: wraps a bitmap as a marker image.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
