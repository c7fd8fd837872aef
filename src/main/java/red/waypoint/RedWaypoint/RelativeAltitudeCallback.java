package red.waypoint.RedWaypoint;

/**
 * Single hook through which the mission telemetry layout is refreshed.
 */
interface RelativeAltitudeCallback {
    //mission telemmetry layout
    void update_telemetry_layout_callback();
    //End of Mission Telemmetry Layout
}
