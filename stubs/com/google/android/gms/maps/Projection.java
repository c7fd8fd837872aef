// Stand-in for the map library's Projection (play-services-maps is not served): screen pixels to and from LatLng, Web-Mercator.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Taken from the camera and view size when asked for; it does not follow later camera moves. */
public final class Projection {
    /** Side in dp of the whole world at zoom 0. */
    static final double TILE_DP = 256;
    static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final double worldPx;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        worldPx = worldPx(camera.zoom, density);
        centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    static double worldPx(float zoom, float density) {
        return TILE_DP * density * Math.pow(2, zoom);
    }

    /** x in [0,1) from west to east at the antimeridian. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** y in (0,1) from north to south, 0.5 at the equator. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = (mercatorX(location.longitude) - mercatorX(camera.target.longitude)) * worldPx;
        dx -= Math.floor(dx / worldPx + 0.5) * worldPx; // the nearer way round the world
        double dy = (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * worldPx;
        double b = Math.toRadians(camera.bearing);
        double sx = dx * Math.cos(b) + dy * Math.sin(b);
        double sy = -dx * Math.sin(b) + dy * Math.cos(b);
        return new Point((int) Math.round(centerX + sx), (int) Math.round(centerY + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - centerX;
        double sy = point.y - centerY;
        double b = Math.toRadians(camera.bearing);
        double dx = sx * Math.cos(b) - sy * Math.sin(b);
        double dy = sx * Math.sin(b) + sy * Math.cos(b);
        return latLng(mercatorX(camera.target.longitude) + dx / worldPx, mercatorY(camera.target.latitude) + dy / worldPx);
    }

    /** The point at Mercator x, y (as mercatorX, mercatorY give them). */
    static LatLng latLng(double x, double y) {
        double longitude = (x - Math.floor(x)) * 360 - 180;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), longitude);
    }
}
