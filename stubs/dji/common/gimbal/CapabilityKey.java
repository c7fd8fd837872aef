// Stand-in for the aircraft SDK: gimbal capabilities.
package dji.common.gimbal;

public enum CapabilityKey {
    ADJUST_PITCH
}
