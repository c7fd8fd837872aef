// Stand-in for the aircraft SDK: why a tracked target cannot be confirmed (the app switches on it).
package dji.common.mission.activetrack;

public enum ActiveTrackCannotConfirmReason {
    NONE, UNSTABLE_TARGET, TARGET_TOO_HIGH, BLOCKED_BY_OBSTACLE, GIMBAL_ATTITUDE_ERROR, TARGET_TOO_FAR, TARGET_TOO_CLOSE, AIRCRAFT_TOO_HIGH, AIRCRAFT_TOO_LOW, OBSTACLE_SENSOR_ERROR, UNKNOWN
}
