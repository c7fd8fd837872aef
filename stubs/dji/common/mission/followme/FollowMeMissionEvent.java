// Stand-in for the aircraft SDK: an update from the follow-me operator.
package dji.common.mission.followme;

import dji.common.error.DJIError;

public class FollowMeMissionEvent {
    private final FollowMeMissionState previousState;
    private final FollowMeMissionState currentState;
    private final DJIError error;

    public FollowMeMissionEvent(FollowMeMissionState previousState, FollowMeMissionState currentState, DJIError error) {
        this.previousState = previousState;
        this.currentState = currentState;
        this.error = error;
    }

    public FollowMeMissionState getPreviousState() {
        return previousState;
    }

    public FollowMeMissionState getCurrentState() {
        return currentState;
    }

    public DJIError getError() {
        return error;
    }
}
