/*
 * Covers the Utils geometry and parsing helpers and LocationClass's position check. The GPS checks
 * reject out-of-range values, NaN and the exact 0,0 point. The loader token helper turns anything
 * that is not an integer into a string that parses as 0. The angle helpers wrap values into
 * half-open ranges. The camera POI helpers are measured with SphericalUtil distances and headings
 * from the aircraft position the test writes into GlobalVarsClass.
 */
package red.waypoint.Common;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;

import red.waypoint.RedWaypoint.GlobalVarsClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    @Test
    public void gpsCheckAcceptsRealPositionsOnly() {
        assertTrue(Utils.checkGpsCoordinates(40.4168, -3.7038));
        assertTrue(Utils.checkGpsCoordinates(-90, 180));
        assertTrue(Utils.checkGpsCoordinates(0, 30));
        // Exactly 0,0 is rejected although it is in range, while a latitude of 0 on its own is
        // accepted.
        assertFalse(Utils.checkGpsCoordinates(0, 0));
        assertFalse(Utils.checkGpsCoordinates(90.5, 10));
        assertFalse(Utils.checkGpsCoordinates(10, -180.5));
        assertFalse(Utils.checkGpsCoordinates(Double.NaN, 10));

        LocationClass phone = new LocationClass();
        phone.android_lat = 40.4;
        phone.android_lon = -3.7;
        // Valid coordinates alone are not enough: the phone position counts only once
        // android_net_location is set, and 0,0 fails even then.
        assertFalse(phone.check_gps_position());
        phone.android_net_location = true;
        assertTrue(phone.check_gps_position());
        phone.android_lat = 0;
        phone.android_lon = 0;
        assertFalse(phone.check_gps_position());
    }

    @Test
    public void loaderTokensAlwaysParseAsIntegers() {
        assertEquals("-1", Utils.nulltoIntegerDefault("-1"));
        assertEquals("270", Utils.nulltoIntegerDefault("270"));
        assertEquals(0, Integer.parseInt(Utils.nulltoIntegerDefault(null)));
        // Non-numeric and decimal tokens both fall back to a value that parses to 0, so
        // Integer.parseInt on a loader token does not throw.
        assertEquals(0, Integer.parseInt(Utils.nulltoIntegerDefault("Actions:")));
        assertEquals(0, Integer.parseInt(Utils.nulltoIntegerDefault("12.5")));
    }

    @Test
    public void anglesWrapIntoTheirRanges() {
        assertEquals(-170f, Utils.setangle_180to180(190), 1e-4);
        // 180 maps to -180 and -550 maps to 170 (-550 + 720), so the range is [-180, 180); 0 to
        // 360 likewise sends 720 to 0.
        assertEquals(-180f, Utils.setangle_180to180(180), 1e-4);
        assertEquals(-180f, Utils.setangle_180to180(-180), 1e-4);
        assertEquals(170f, Utils.setangle_180to180(-550), 1e-4);
        assertEquals(350f, Utils.setangle0to360(-10), 1e-4);
        assertEquals(0f, Utils.setangle0to360(720), 1e-4);
        // Equal arguments give 45 degrees and a zero second argument gives 90; the Manhattan
        // distance is |12| + |-6| = 18.
        assertEquals(45, Utils.POIgimbalAngle(10, 10), 1e-9);
        assertEquals(90, Utils.POIgimbalAngle(10, 0), 1e-9);
        assertEquals(18, Utils.calcManhattanDistance(0, 0, 12, -6), 1e-9);
    }

    @Test
    public void cameraPoiLiesAlongTheLineOfSight() {
        // The expected distances and headings are measured from this position, which is written
        // into the globals before the helpers run.
        GlobalVarsClass.droneLocationLat = 40.0;
        GlobalVarsClass.droneLocationLng = -3.0;
        LatLng drone = new LatLng(40.0, -3.0);

        // 30 m above the ground point, looking 45 degrees down towards the east.
        LatLng ground = Utils.calculate_poi_from_cam_alt(30, 45, 90);
        assertEquals(30, SphericalUtil.computeDistanceBetween(drone, ground), 0.01);
        assertEquals(90, SphericalUtil.computeHeading(drone, ground), 0.01);

        // 20 m along a 30 degree line of sight: 17.3 m across, 10 m down.
        PoiClass poi = Utils.calculate_poi_from_cam_dist(50, 30, 0, 20);
        // 20 × cos 30° ≈ 17.32 m across and 20 × sin 30° = 10 m down, so from 50 m the POI sits at
        // 40 m.
        assertEquals(17.32, SphericalUtil.computeDistanceBetween(drone, poi.pointofinterest), 0.01);
        assertEquals(40, poi.poialtitude, 0.01);
    }

}
