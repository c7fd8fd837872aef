/*
 * Turns the flight controller's terrain-follow mode on and off and keeps in mission_terrain_on
 * whether it was last enabled. Starting is refused before takeoff, and the TerrainCallback is then
 * told to stop mission GUI updates. Stopping only calls the SDK when the flag says the mode is on.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class TerrainClass {

    private boolean mission_terrain_on = false;
    private TerrainCallback callback = null;
    private Context myContext;

    TerrainClass(Context context) {
        myContext = context;
    }

    void stop_terrain_mission(){
        // An SDK error whose description is exactly "Not Support" is not reported, both here and
        // when starting.
        if (GlobalVarsClass.mFlightController != null && mission_terrain_on) {
            GlobalVarsClass.mFlightController.setTerrainFollowModeEnabled(false, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if(djiError != null && !djiError.getDescription().equals("Not Support"))
                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_stop_terrain) + djiError.getDescription(), true);
                }
            });
        }
        // The flag drops at once, before the SDK confirms, so a repeated stop sends nothing.
        mission_terrain_on = false;
    }

    void start_terrain_mode(TerrainCallback _callback) {
        if (GlobalVarsClass.mFlightController != null) {
            if(!GlobalVarsClass.drone_state_flying) {
                // callback is stored only on this refused path, the one place it is used.
                callback = _callback;

                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_need_takeoff), true);
                callback.stop_update_mission_GUI_Callback();
                mission_terrain_on = false;
            }
            else {
                GlobalVarsClass.mFlightController.setTerrainFollowModeEnabled(true, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            if(!djiError.getDescription().equals("Not Support"))
                                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_start_terrain) + djiError.getDescription(), true);
                            // The flag turns true only after the SDK reports success, so it lags
                            // the request.
                            mission_terrain_on = false;
                        } else {
                            mission_terrain_on = true;
                        }
                    }
                });
            }
        }
    }
}
