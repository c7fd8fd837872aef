package red.waypoint.Common;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of interest: position, altitude above the take-off point (m) and selection flag.
 */
public class PoiClass {

    public LatLng pointofinterest;
    public float poialtitude;
    public boolean selected = false;

}
