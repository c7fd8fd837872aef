// Stand-in for the aircraft SDK: how well a tracked target is held (the app switches on it).
package dji.common.mission.activetrack;

public enum ActiveTrackTargetState {
    CANNOT_CONFIRM, UNKNOWN, WAITING_FOR_CONFIRMATION, TRACKING_WITH_LOW_CONFIDENCE, TRACKING_WITH_HIGH_CONFIDENCE
}
