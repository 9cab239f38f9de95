package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Play Services' Circle: a circle on the stand-in GoogleMap, holding what it was
 * created with and what the app changes later.
 */
public final class Circle {

    private final GoogleMap map;
    private LatLng center;
    private double radius;
    /**
     * Fixed at creation: this stub has no setters for stroke colour, fill colour or width, unlike
     * Play Services' Circle.
     */
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private boolean visible = true;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng latLng) {
        center = latLng;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double metres) {
        radius = metres;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
