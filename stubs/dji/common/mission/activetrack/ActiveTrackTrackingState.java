// Stand-in for the aircraft SDK: where the tracked target is and how well it is held.
package dji.common.mission.activetrack;

import android.graphics.RectF;

public class ActiveTrackTrackingState {
    private final RectF targetRect;
    private final ActiveTrackTargetState state;
    private final ActiveTrackCannotConfirmReason reason;

    public ActiveTrackTrackingState(RectF targetRect, ActiveTrackTargetState state, ActiveTrackCannotConfirmReason reason) {
        this.targetRect = targetRect;
        this.state = state;
        this.reason = reason;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    public ActiveTrackTargetState getState() {
        return state;
    }

    public ActiveTrackCannotConfirmReason getReason() {
        return reason;
    }
}
