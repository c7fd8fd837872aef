// Stand-in for the aircraft SDK: an update from the active-track operator.
package dji.common.mission.activetrack;

import dji.common.error.DJIError;

public class ActiveTrackMissionEvent {
    private final ActiveTrackState previousState;
    private final ActiveTrackState currentState;
    private final ActiveTrackTrackingState trackingState;
    private final DJIError error;

    public ActiveTrackMissionEvent(ActiveTrackState previousState, ActiveTrackState currentState,
                                   ActiveTrackTrackingState trackingState, DJIError error) {
        this.previousState = previousState;
        this.currentState = currentState;
        this.trackingState = trackingState;
        this.error = error;
    }

    public ActiveTrackState getPreviousState() {
        return previousState;
    }

    public ActiveTrackState getCurrentState() {
        return currentState;
    }

    public ActiveTrackTrackingState getTrackingState() {
        return trackingState;
    }

    public DJIError getError() {
        return error;
    }
}
