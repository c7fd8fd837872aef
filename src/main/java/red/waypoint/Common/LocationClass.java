package red.waypoint.Common;

/**
 * The phone's own position and the state of its gps and network providers.
 */
public class LocationClass {

    public double android_lat = 0.0;
    public double android_lon = 0.0;
    // A first fix of each kind has arrived
    public boolean android_gps_location = false;
    public boolean android_net_location = false;
    // The provider is delivering
    public boolean gps_acq = false;
    public boolean loc_acq = false;

    /**
     * True when a fix has arrived and its coordinates are a real position.
     */
    public boolean check_gps_position() {
        return (android_gps_location || android_net_location) && Utils.checkGpsCoordinates(android_lat, android_lon);
    }

}
