// Stand-in for the map library's BitmapDescriptor (play-services-maps is not served): the image of a marker.
package com.google.android.gms.maps.model;

/** The plain map draws every marker as a dot, so the image itself is not kept. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
