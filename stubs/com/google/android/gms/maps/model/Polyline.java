// Stand-in for the map library's Polyline (play-services-maps is not served): a line on the map, kept as set.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final Runnable changed;
    private List<LatLng> points;
    private final float width;
    private final int color;
    private boolean clickable;

    /** Made by the map's addPolyline; map is its list of lines, changed is told of every change. */
    public Polyline(PolylineOptions options, List<Polyline> map, Runnable changed) {
        this.map = map;
        this.changed = changed;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    /** A copy: changing it changes nothing until it is given to setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed.run();
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Takes the line off the map; harmless when it is already off (also after the map's clear()). */
    public void remove() {
        if (map.remove(this)) changed.run();
    }
}
