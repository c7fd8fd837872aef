// Stand-in for the aircraft SDK: meaning of virtual-stick roll and pitch.
package dji.common.flightcontroller.virtualstick;

public enum RollPitchControlMode {
    VELOCITY
}
