// Stand-in for the map library's Polygon (play-services-maps is not served): a filled area on the map, kept as set.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    private final Runnable changed;
    private List<LatLng> points;
    private final int strokeColor;
    private int fillColor;
    private final boolean clickable;

    /** Made by the map's addPolygon; map is its list of polygons, changed is told of every change. */
    public Polygon(PolygonOptions options, List<Polygon> map, Runnable changed) {
        this.map = map;
        this.changed = changed;
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        clickable = options.clickable;
    }

    /** A copy of the outline as a closed ring: the first point comes again at the end. */
    public List<LatLng> getPoints() {
        List<LatLng> ring = new ArrayList<>(points);
        if (!ring.isEmpty() && !ring.get(0).equals(ring.get(ring.size() - 1))) ring.add(ring.get(0));
        return ring;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed.run();
    }

    public void setFillColor(int color) {
        fillColor = color;
        changed.run();
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isClickable() {
        return clickable;
    }

    /** Takes the polygon off the map; harmless when it is already off (also after the map's clear()). */
    public void remove() {
        if (map.remove(this)) changed.run();
    }
}
