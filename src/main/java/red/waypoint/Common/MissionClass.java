package red.waypoint.Common;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The mission being planned or flown: waypoints and POIs in order, and the drone's home, which is
 * (0,0) until one is known.
 */
public class MissionClass {

    public List<WpClass> waypointList = new ArrayList<>();
    public List<PoiClass> pointofinterestList = new ArrayList<>();
    public LatLng drone_home_location = new LatLng(0, 0);

}
