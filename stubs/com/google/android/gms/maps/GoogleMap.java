// Stand-in for the map library's GoogleMap (play-services-maps is not served): a plain map that keeps what the app adds and calls its listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map has no tiles and no gestures of its own. A user's touch is simulated by performClick and
 * performLongPress, which hit-test what is on the map the way a map does and call the listeners set.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    /** How near, in dp, a touch must come to a marker's point or to a line to hit it. */
    private static final float TOUCH_DP = 24;
    /** Surface colour by map type, NONE to HYBRID. */
    private static final int[] SURFACE = {0xffe0e0e0, 0xfff2efe9, 0xff2f4f2f, 0xffd8e6c0, 0xff3b4252};

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** true when the click is consumed; otherwise the map centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final SupportMapFragment fragment;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Runnable changed = new Runnable() {
        @Override
        public void run() {
            View view = fragment.getView();
            if (view != null) view.postInvalidate();
        }
    };
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
    private boolean cameraMovePosted;
    private int mapType = MAP_TYPE_NORMAL;

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnPolylineClickListener polylineClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, changed);
        markers.add(marker);
        changed.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, changed);
        polylines.add(polyline);
        changed.run();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons, changed);
        polygons.add(polygon);
        changed.run();
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, changed);
        circles.add(circle);
        changed.run();
        return circle;
    }

    /** Takes everything added off the map; remove() on those objects afterwards does nothing. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        changed.run();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        changed.run();
    }

    /** Pixels kept free at each side; the camera target sits in the middle of the rest. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        changed.run();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), padding, density());
    }

    /** Moves at once; the camera-move listener is told later on the main thread, and only if the camera changed. */
    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target;
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double west = Projection.mercatorX(b.southwest.longitude);
            double east = Projection.mercatorX(b.northeast.longitude);
            double north = Projection.mercatorY(b.northeast.latitude);
            double south = Projection.mercatorY(b.southwest.latitude);
            double world = Projection.worldPx(0, density());
            double zoomX = log2(Math.max(1, update.width - 2 * update.padding) / ((east - west) * world));
            double zoomY = log2(Math.max(1, update.height - 2 * update.padding) / ((south - north) * world));
            zoom = (float) Math.min(zoomX, zoomY);
            target = Projection.latLng((west + east) / 2, (north + south) / 2);
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        double latitude = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, target.latitude));
        if (latitude != target.latitude) target = new LatLng(latitude, target.longitude);
        CameraPosition next = new CameraPosition(target, zoom, camera.bearing);
        if (next.equals(camera)) return;
        camera = next;
        changed.run();
        if (!cameraMovePosted) {
            cameraMovePosted = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    cameraMovePosted = false;
                    if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                }
            });
        }
    }

    /** Delivers a picture of the map, as the view draws it, later on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                int w = width(), h = height();
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap), w, h);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    /**
     * Simulates a user's tap at point: the topmost visible marker within reach gets a marker click
     * (centring the map on it unless the listener consumes it), else the topmost clickable line
     * within reach, else the topmost clickable polygon holding the point, else the map gets the click.
     */
    public void performClick(LatLng point) {
        Projection projection = getProjection();
        Point at = projection.toScreenLocation(point);
        Marker marker = markerAt(projection, at, false);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline line = polylines.get(i);
            if (line.isClickable() && near(projection, at, line.getPoints(), touchPx())) {
                if (polylineClickListener != null) polylineClickListener.onPolylineClick(line);
                return;
            }
        }
        for (int i = polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = polygons.get(i);
            if (polygon.isClickable() && inside(projection, at, polygon.getPoints())) {
                if (polygonClickListener != null) polygonClickListener.onPolygonClick(polygon);
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /**
     * Simulates a user's long press at point, then the finger moving through moveTo and lifting. On a
     * visible draggable marker that is a drag: drag start, the marker set to each moveTo point with a
     * drag call, then drag end. Elsewhere it is a long click on the map at point (the map does not pan).
     */
    public void performLongPress(LatLng point, LatLng... moveTo) {
        Projection projection = getProjection();
        Marker marker = markerAt(projection, projection.toScreenLocation(point), true);
        if (marker == null) {
            if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(point);
            return;
        }
        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
        for (LatLng next : moveTo) {
            marker.setPosition(next);
            if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
        }
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }

    /** The visible marker nearest the top (highest z-index, then the latest added) within reach of at. */
    private Marker markerAt(Projection projection, Point at, boolean draggable) {
        Marker found = null;
        for (Marker marker : markers) {
            if (!marker.isVisible() || (draggable && !marker.isDraggable())) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(p.x - at.x, p.y - at.y) <= touchPx()
                    && (found == null || marker.getZIndex() >= found.getZIndex())) {
                found = marker;
            }
        }
        return found;
    }

    private static boolean near(Projection projection, Point at, List<LatLng> points, float reach) {
        for (int i = 1; i < points.size(); i++) {
            Point a = projection.toScreenLocation(points.get(i - 1));
            Point b = projection.toScreenLocation(points.get(i));
            double dx = b.x - a.x, dy = b.y - a.y;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((at.x - a.x) * dx + (at.y - a.y) * dy) / len2));
            if (Math.hypot(a.x + t * dx - at.x, a.y + t * dy - at.y) <= reach) return true;
        }
        return false;
    }

    /** Even-odd test of at against the ring's outline on screen. */
    private static boolean inside(Projection projection, Point at, List<LatLng> ring) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            Point a = projection.toScreenLocation(ring.get(i));
            Point b = projection.toScreenLocation(ring.get(j));
            if ((a.y > at.y) != (b.y > at.y) && at.x < (double) (b.x - a.x) * (at.y - a.y) / (b.y - a.y) + a.x) {
                in = !in;
            }
        }
        return in;
    }

    /** Draws the map plainly: its type's colour, polygons, circles, lines, and each visible marker as a dot. */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(SURFACE[mapType >= 0 && mapType < SURFACE.length ? mapType : 0]);
        Projection projection = new Projection(camera, width, height, padding, density());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polygon polygon : polygons) {
            Path path = new Path();
            for (LatLng p : polygon.getPoints()) {
                Point s = projection.toScreenLocation(p);
                if (path.isEmpty()) path.moveTo(s.x, s.y);
                else path.lineTo(s.x, s.y);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density());
        for (Circle circle : circles) {
            if (!circle.isVisible()) continue;
            LatLng center = circle.getCenter();
            Point c = projection.toScreenLocation(center);
            Point edge = projection.toScreenLocation(new LatLng(
                    center.latitude + Math.toDegrees(circle.getRadius() / 6371009.0), center.longitude));
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c.x, c.y, (float) Math.hypot(edge.x - c.x, edge.y - c.y), paint);
        }
        for (Polyline line : polylines) {
            List<LatLng> points = line.getPoints();
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            for (int i = 1; i < points.size(); i++) {
                Point a = projection.toScreenLocation(points.get(i - 1));
                Point b = projection.toScreenLocation(points.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        float r = 6 * density();
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffd32f2f);
            canvas.drawCircle(p.x, p.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density());
            paint.setColor(0xffffffff);
            canvas.drawCircle(p.x, p.y, r, paint);
        }
    }

    private float touchPx() {
        return TOUCH_DP * density();
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private DisplayMetrics metrics() {
        Context context = fragment.getContext();
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    private float density() {
        return metrics().density;
    }

    /** The view's size once laid out, the screen's before. */
    private int width() {
        View view = fragment.getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        View view = fragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }
}
