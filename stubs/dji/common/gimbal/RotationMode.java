// Stand-in for the aircraft SDK: how a gimbal rotation is given.
package dji.common.gimbal;

public enum RotationMode {
    ABSOLUTE_ANGLE
}
