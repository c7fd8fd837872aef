/*
 * Turns the flight controller's cinematic mode on and off and tracks whether it is on. Starting
 * needs a flight controller and a flying aircraft; on the ground it shows a message and tells the
 * caller through the callback to reset its display. In flight it sends the brake sensitivity, yaw
 * speed and enable requests back to back without waiting for one another. The on flag becomes true
 * only when the enable request reports success. Stopping sends a disable request only while that
 * flag is set, and clears the flag at once whatever the reply.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class CinematicClass {

    private Context myContext;
    private boolean mission_cinematic_on = false;
    private CinematicCallback callback;

    CinematicClass(Context context) {
        myContext=context;
    }

    void stop_cinematic_mission () {
        if ((GlobalVarsClass.mFlightController != null)) {
            if (mission_cinematic_on) {
                GlobalVarsClass.mFlightController.setCinematicModeEnabled(false, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        // An error whose description is exactly "Not Support" is not shown; any
                        // other error is shown as a toast.
                        if (djiError != null && !djiError.getDescription().equals("Not Support")) {
                            GlobalFunctions.setResultToToastGlobal(myContext,myContext.getResources().getString(R.string.error_disabling_cinematic) + djiError.getDescription(),true);
                        }
                    }
                });
            }
        }
        // Cleared at once, even with no controller or before the disable reply arrives, so a later
        // stop sends no second request.
        mission_cinematic_on = false;
    }

    void startCinematicMission(CinematicCallback cinematiccallback) {
        if ((GlobalVarsClass.mFlightController != null)) {
            if (!GlobalVarsClass.drone_state_flying) {
                // The callback is stored only here, when start is refused because the aircraft is
                // not flying.
                callback = cinematiccallback;
                GlobalFunctions.setResultToToastGlobal(myContext,myContext.getResources().getString(R.string.error_need_takeoff),true);
                callback.stop_update_mission_GUI_Callback();
                mission_cinematic_on = false;
            } else {
                // The three requests are sent without waiting for each other's replies, so an
                // error in the first two does not stop cinematic mode from being enabled.
                GlobalVarsClass.mFlightController.setCinematicBrakeSensitivity(GlobalVarsClass.default_cinematic_brake, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_cinematicbrake) + djiError.getDescription(), true);
                        }
                    }
                });

                GlobalVarsClass.mFlightController.setCinematicYawSpeed(GlobalVarsClass.default_cinematic_yaw, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_cinematic_yaw) + djiError.getDescription(), true);
                        }
                    }
                });

                GlobalVarsClass.mFlightController.setCinematicModeEnabled(true, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_start_cinematic) + djiError.getDescription(), true);
                            mission_cinematic_on = false;
                        } else {
                            // Set from the SDK reply, so the flag stays false until the controller
                            // confirms the mode is on.
                            mission_cinematic_on = true;
                        }
                    }
                });
            }
        }
    }
}
