// Stand-in for the aircraft SDK: hears the hotpoint operator.
package dji.sdk.mission.hotpoint;

import dji.common.error.DJIError;
import dji.common.mission.hotpoint.HotpointMissionEvent;

public interface HotpointMissionOperatorListener {
    void onExecutionUpdate(HotpointMissionEvent event);

    void onExecutionStart();

    void onExecutionFinish(DJIError error);
}
