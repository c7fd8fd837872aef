// Stand-in for the aircraft SDK: an active-track request (target rectangle in 0..1 of the view).
package dji.common.mission.activetrack;

import android.graphics.RectF;

public class ActiveTrackMission {
    public final RectF targetRect;
    public final ActiveTrackMode mode;
    public QuickShotMode quickShotMode;

    public ActiveTrackMission(RectF targetRect, ActiveTrackMode mode) {
        this.targetRect = targetRect;
        this.mode = mode;
    }

    public void setQuickShotMode(QuickShotMode quickShotMode) {
        this.quickShotMode = quickShotMode;
    }
}
