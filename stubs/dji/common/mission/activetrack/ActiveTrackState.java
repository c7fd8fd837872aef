// Stand-in for the aircraft SDK: states of the active-track operator.
package dji.common.mission.activetrack;

public enum ActiveTrackState {
    IDLE, CANNOT_START, DETECTING_HUMAN, WAITING_FOR_CONFIRMATION, CANNOT_CONFIRM, AIRCRAFT_FOLLOWING, ONLY_CAMERA_FOLLOWING, FINDING_TRACKED_TARGET, PERFORMING_QUICK_SHOT, DISCONNECTED, RECOVERING
}
