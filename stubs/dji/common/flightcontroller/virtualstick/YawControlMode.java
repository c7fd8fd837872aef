// Stand-in for the aircraft SDK: meaning of virtual-stick yaw.
package dji.common.flightcontroller.virtualstick;

public enum YawControlMode {
    ANGLE, ANGULAR_VELOCITY
}
