// Stand-in for the aircraft SDK: states of the follow-me operator.
package dji.common.mission.followme;

public enum FollowMeMissionState {
    READY_TO_EXECUTE, EXECUTING, DISCONNECTED, GOT_STUCK, NOT_READY, NOT_SUPPORTED, RECOVERING, UNKNOWN
}
