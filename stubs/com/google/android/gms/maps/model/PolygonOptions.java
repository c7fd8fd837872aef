// Stand-in for the map library's PolygonOptions (play-services-maps is not served): how a polygon is to be added.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Polygons are drawn in the order they were added: the z-index is taken and not kept. */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int strokeColor = 0xff000000;
    int fillColor;
    boolean clickable;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        return this;
    }
}
