// Stand-in for the aircraft SDK: hears the follow-me operator.
package dji.sdk.mission.followme;

import dji.common.error.DJIError;
import dji.common.mission.followme.FollowMeMissionEvent;

public interface FollowMeMissionOperatorListener {
    void onExecutionUpdate(FollowMeMissionEvent event);

    void onExecutionStart();

    void onExecutionFinish(DJIError error);
}
