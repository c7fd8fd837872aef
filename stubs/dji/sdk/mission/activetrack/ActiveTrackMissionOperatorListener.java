// Stand-in for the aircraft SDK: hears the active-track operator.
package dji.sdk.mission.activetrack;

import dji.common.mission.activetrack.ActiveTrackMissionEvent;

public interface ActiveTrackMissionOperatorListener {
    void onUpdate(ActiveTrackMissionEvent event);
}
