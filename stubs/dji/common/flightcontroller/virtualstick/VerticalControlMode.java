// Stand-in for the aircraft SDK: meaning of virtual-stick throttle.
package dji.common.flightcontroller.virtualstick;

public enum VerticalControlMode {
    VELOCITY, POSITION
}
