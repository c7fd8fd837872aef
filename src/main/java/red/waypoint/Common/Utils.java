package red.waypoint.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import red.waypoint.RedWaypoint.GlobalVarsClass;

/**
 * Static helpers shared by the screens: coordinate and angle checks, text field parsing, marker
 * icons and camera geometry. No instances should be created.
 */
public class Utils {

    /**
     * True for a real position: latitude within [-90, 90], longitude within [-180, 180], and not
     * (0,0), which the app uses for "no position". NaN fails the range test.
     */
    public static boolean checkGpsCoordinates(double latitude, double longitude) {
        if (!(latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180)) return false;
        return !(latitude == 0 && longitude == 0);
    }

    /**
     * The view's text as a float; 0 when it is empty or not a number.
     */
    public static float get_float_from_textview(TextView textView) {
        try {
            return Float.parseFloat(textView.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The view's text as an int; 0 when it is empty or not an integer.
     */
    public static int get_int_from_textview(TextView textView) {
        try {
            return Integer.parseInt(textView.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the token when it is an integer, else "0", so Integer.parseInt never fails on it. The
     * mission loader reads a null token at the end of the file.
     */
    public static String nulltoIntegerDefault(String token) {
        if (token == null) return "0";
        try {
            Integer.parseInt(token);
            return token;
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /**
     * Draws the label (such as "H" or a waypoint number) centred on the mutable bitmap and returns
     * it.
     */
    public static Bitmap draw_text_on_canvas(Context context, String text, Bitmap mutableBitmap) {
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(mutableBitmap.getHeight() * 0.4f);
        float x = mutableBitmap.getWidth() / 2f;
        float y = mutableBitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // A dark outline keeps the white label readable on every marker colour.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mutableBitmap.getHeight() * 0.06f);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);
        return mutableBitmap;
    }

    private static int dp_to_pixels(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Waypoint, POI, home and orbit markers: 32 dp, e.g. 96 px at density 3.
     */
    public static int get_markers_pixel_size(Context context) {
        return dp_to_pixels(context, 32);
    }

    public static int get_android_icon_pixel_size(Context context) {
        return dp_to_pixels(context, 24);
    }

    public static int get_aircraft_icon_pixel_size(Context context) {
        return dp_to_pixels(context, 40);
    }

    /**
     * Gimbal pitch in degrees, positive looking down, to see a point heightAbovePoi metres below
     * and horizontalDistance metres away: 10 m below at 10 m gives 45.
     */
    public static double POIgimbalAngle(double heightAbovePoi, double horizontalDistance) {
        return Math.toDegrees(Math.atan2(heightAbovePoi, horizontalDistance));
    }

    /**
     * The same angle within -180 to under 180 degrees.
     */
    public static float setangle_180to180(float angle) {
        angle = angle % 360;
        if (angle >= 180) angle -= 360;
        else if (angle < -180) angle += 360;
        return angle;
    }

    /**
     * The same angle within 0 to under 360 degrees.
     */
    public static float setangle0to360(float angle) {
        angle = angle % 360;
        if (angle < 0) angle += 360;
        if (angle >= 360) angle -= 360;
        return angle;
    }

    /**
     * Ground point the camera looks at, camHeight metres below the drone, seen at gimbalPitch
     * degrees down along heading. The drone position comes from GlobalVarsClass; the pitch must be
     * above 0.
     */
    public static LatLng calculate_poi_from_cam_alt(float camHeight, float gimbalPitch, double heading) {
        double distance = camHeight / Math.tan(Math.toRadians(gimbalPitch));
        return SphericalUtil.computeOffset(new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng), distance, heading);
    }

    /**
     * The point distance metres from the drone along the camera's line of sight: gimbalPitch degrees
     * down along heading. Its altitude is below droneAltitude by distance·sin(pitch), above it for
     * a negative pitch.
     */
    public static PoiClass calculate_poi_from_cam_dist(float droneAltitude, float gimbalPitch, double heading, float distance) {
        double pitch = Math.toRadians(gimbalPitch);
        PoiClass poi = new PoiClass();
        poi.pointofinterest = SphericalUtil.computeOffset(new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng), distance * Math.cos(pitch), heading);
        poi.poialtitude = droneAltitude - (float) (distance * Math.sin(pitch));
        return poi;
    }

    public static double calcManhattanDistance(float x1, float y1, float x2, float y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    /**
     * Appends "name: value" to the buffer.
     */
    public static void addFirstLineToSB(StringBuffer sb, String name, Object value) {
        sb.append(name).append(": ").append(value);
    }

}
