/*
 * Turns the flight controller's tripod mode on and off and records in mission_tripod_on whether it
 * is on. start_tripod_mode sends the enable request only while the drone is flying. Otherwise it
 * shows a toast and tells the caller to stop updating the mission GUI. stop_tripod_mission sends a
 * disable request only when the flag is set. Errors are shown as toasts, except those described as
 * "Not Support".
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class TripodClass {
    /**
     * Becomes true only when the enable request completes without error; stop_tripod_mission reads
     * it to decide whether a disable request is needed.
     */
    private boolean mission_tripod_on = false;
    private Context myContext;
    private TripodCallback callback;

    TripodClass(Context _context) {
        myContext = _context;
    }

    void stop_tripod_mission() {
        if (GlobalVarsClass.mFlightController != null && mission_tripod_on) {
            GlobalVarsClass.mFlightController.setTripodModeEnabled(false, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        if (!djiError.getDescription().equals("Not Support")) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_start_tripod) + djiError.toString(),true);
                        }
                    }
                    mission_tripod_on = false;
                }
            });
        }
        // Cleared at once rather than after the asynchronous result, so a second stop call sends
        // no further request.
        mission_tripod_on = false;
    }

    void start_tripod_mode(TripodCallback _callback) {
        if (GlobalVarsClass.mFlightController != null) {
            if (!GlobalVarsClass.drone_state_flying) {
                callback = _callback;
                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_need_takeoff),true);
                callback.stop_update_mission_GUI_Callback();
                mission_tripod_on = false;
            } else {
                GlobalVarsClass.mFlightController.setTripodModeEnabled(true, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError)
                    {
                        if (djiError != null) {
                            // A "Not Support" error shows no toast but still leaves the flag
                            // false.
                            if (!djiError.getDescription().equals("Not Support")) {
                                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_start_tripod) + djiError.toString(),true);
                            }
                            mission_tripod_on = false;
                        } else {
                            mission_tripod_on = true;
                        }
                    }
                });
            }
        }
    }
}
