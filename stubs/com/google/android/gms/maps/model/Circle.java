// Stand-in for the map library's Circle (play-services-maps is not served): a circle on the map, kept as set.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> map;
    private final Runnable changed;
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private boolean visible = true;

    /** Made by the map's addCircle; map is its list of circles, changed is told of every change. */
    public Circle(CircleOptions options, List<Circle> map, Runnable changed) {
        if (options.center == null) throw new IllegalArgumentException("no center");
        this.map = map;
        this.changed = changed;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed.run();
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        changed.run();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    /** The app sets no circle-click listener, so a circle's clickability is not kept. */
    public void setClickable(boolean clickable) {
    }

    /** Takes the circle off the map; harmless when it is already off (also after the map's clear()). */
    public void remove() {
        if (map.remove(this)) changed.run();
    }
}
