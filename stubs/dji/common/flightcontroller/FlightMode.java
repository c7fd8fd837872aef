// Stand-in for the aircraft SDK: the flight controller's modes.
package dji.common.flightcontroller;

public enum FlightMode {
    ATTI, GPS_ATTI, AUTO_TAKEOFF, AUTO_LANDING, GO_HOME, JOYSTICK, GPS_HOT_POINT, GPS_FOLLOW_ME, ACTIVE_TRACK, UNKNOWN
}
