// Stand-in for the aircraft SDK: states of the hotpoint operator.
package dji.common.mission.hotpoint;

public enum HotpointMissionState {
    READY_TO_EXECUTE, INITIAL_PHASE, EXECUTING, EXECUTION_PAUSED, NOT_SUPPORTED, DISCONNECTED, RECOVERING, UNKNOWN
}
