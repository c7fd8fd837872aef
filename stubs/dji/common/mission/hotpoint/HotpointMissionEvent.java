// Stand-in for the aircraft SDK: an update from the hotpoint operator.
package dji.common.mission.hotpoint;

import dji.common.error.DJIError;

public class HotpointMissionEvent {
    private final HotpointMissionState previousState;
    private final HotpointMissionState currentState;
    private final float radius;
    private final DJIError error;

    public HotpointMissionEvent(HotpointMissionState previousState, HotpointMissionState currentState, float radius, DJIError error) {
        this.previousState = previousState;
        this.currentState = currentState;
        this.radius = radius;
        this.error = error;
    }

    public HotpointMissionState getPreviousState() {
        return previousState;
    }

    public HotpointMissionState getCurrentState() {
        return currentState;
    }

    public float getRadius() {
        return radius;
    }

    public DJIError getError() {
        return error;
    }
}
