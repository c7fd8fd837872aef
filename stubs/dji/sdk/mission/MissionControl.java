// Stand-in for the aircraft SDK: holds the mission operators of the simulated aircraft.
package dji.sdk.mission;

import dji.sdk.mission.activetrack.ActiveTrackOperator;
import dji.sdk.mission.followme.FollowMeMissionOperator;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;

/**
 * Only hotpoint, follow-me and active-track operators exist here; the SDK's MissionControl also
 * offers others, such as the waypoint operator.
 */
public class MissionControl {
    private static final MissionControl INSTANCE = new MissionControl();

    private final HotpointMissionOperator hotpointMissionOperator = new HotpointMissionOperator();
    private final FollowMeMissionOperator followMeMissionOperator = new FollowMeMissionOperator();
    private final ActiveTrackOperator activeTrackOperator = new ActiveTrackOperator();

    private MissionControl() {
    }

    public static MissionControl getInstance() {
        return INSTANCE;
    }

    public HotpointMissionOperator getHotpointMissionOperator() {
        return hotpointMissionOperator;
    }

    public FollowMeMissionOperator getFollowMeMissionOperator() {
        return followMeMissionOperator;
    }

    public ActiveTrackOperator getActiveTrackOperator() {
        return activeTrackOperator;
    }
}
