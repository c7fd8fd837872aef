// Stand-in for the map library's Marker (play-services-maps is not served): a marker on the map, kept as set.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final Runnable changed;
    private LatLng position;
    private boolean visible;
    private final float zIndex;
    private boolean draggable;
    private float rotation;

    /** Made by the map's addMarker; map is its list of markers, changed is told of every change. */
    public Marker(MarkerOptions options, List<Marker> map, Runnable changed) {
        if (options.position == null) throw new IllegalArgumentException("no position");
        this.map = map;
        this.changed = changed;
        position = options.position;
        visible = options.visible;
        zIndex = options.zIndex;
        draggable = options.draggable;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("no position");
        this.position = position;
        changed.run();
    }

    /** The plain map draws every marker as a dot: the icon is not kept. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed.run();
    }

    public float getZIndex() {
        return zIndex;
    }

    /** Takes the marker off the map; harmless when it is already off (also after the map's clear()). */
    public void remove() {
        if (map.remove(this)) changed.run();
    }
}
