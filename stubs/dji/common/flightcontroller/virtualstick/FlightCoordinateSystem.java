// Stand-in for the aircraft SDK: frame of virtual-stick roll and pitch.
package dji.common.flightcontroller.virtualstick;

public enum FlightCoordinateSystem {
    GROUND, BODY
}
