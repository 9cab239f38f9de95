package com.torbevio.wefam.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torbevio.wefam.R;

/**
 * Map helpers: marker images, marker and circle options.
 */
public class BitmapUtil {

    /**
     * Marker image drawn from any drawable resource (bitmap, shape or vector) at its intrinsic
     * size.
     */
    public static BitmapDescriptor getBitmapDescriptor(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Marker image decoded from a bitmap image resource (png, jpg, webp).
     */
    public static BitmapDescriptor fromResource(Context context, int imageResId) {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), imageResId));
    }

    /**
     * A marker at the position with the image, anchored at the image's bottom centre.
     */
    public static MarkerOptions createMarkerOptions(LatLng position, BitmapDescriptor icon) {
        return new MarkerOptions().position(position).icon(icon).anchor(0.5f, 1f);
    }

    /**
     * A translucent area of the given radius in metres around the center.
     */
    public static CircleOptions createCircleOptions(Context context, LatLng center, double radius) {
        return new CircleOptions()
                .center(center)
                .radius(radius)
                .strokeColor(ContextCompat.getColor(context, R.color.map_circle_stroke))
                .strokeWidth(context.getResources().getDimension(R.dimen.map_circle_stroke_width))
                .fillColor(ContextCompat.getColor(context, R.color.map_circle_fill));
    }

    /**
     * Snapshot of a view that is not attached to a window, measured at its wanted size within the
     * screen.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
