/*
 * Wraps the DJI ActiveTrack operator: starting normal or auto-sensing tracking of
 * mActiveTrackMission, stopping, confirming or rejecting a target, switching gesture mode and
 * setting circular speed. Every operation asks DJISDKManager for the current operator and reports
 * its asynchronous result through GlobalFunctions.setResultToToastGlobal. The package-visible
 * fields hold mode, selection and state values for other code in the package to read and set.
 * setcallback must be called before stopTrackMission, RejectTracking or any failed start, since
 * each of them calls the TrackingCallback.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackCannotConfirmReason;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.activetrack.ActiveTrackTargetState;
import dji.common.mission.activetrack.QuickShotMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.mission.activetrack.ActiveTrackOperator;
import dji.sdk.sdkmanager.DJISDKManager;

class TrackingClass{

    /**
     * Must be built and assigned by the caller before either start method; both pass it straight
     * to the operator.
     */
    ActiveTrackMission mActiveTrackMission;
    boolean mission_track_on = false;
    ActiveTrackCannotConfirmReason previous_cannot_confirm_reason = ActiveTrackCannotConfirmReason.UNKNOWN;
    /**
     * Reset to "NONE" whenever a start succeeds.
     */
    String prev_track_error = "NONE";
    ActiveTrackMode currentActiveTrackMode = ActiveTrackMode.TRACE;
    ActiveTrackMode selectedActiveTrackMode = currentActiveTrackMode;
    QuickShotMode currentQuickShotMode = QuickShotMode.DRONIE;
    QuickShotMode selectedQuickshottype = QuickShotMode.DRONIE;
    ActiveTrackTargetState current_targetState = ActiveTrackTargetState.UNKNOWN;
    boolean recommended_setclicked = false;
    boolean selected_track_mode_enabled = false;
    boolean selected_retreat_enabled = false;
    boolean is_retreat_enabled = false;
    boolean selected_gesture_mode = false;
    boolean is_gesture_mode = false;
    boolean auto_sensing_supported = false;
    /**
     * update_track_speed subtracts 5 from this value, so the default of 5 sends a circular speed
     * of 0.
     */
    int track_speed_progress = 5;

    private TrackingCallback callback = null;
    private Context myContext;

    TrackingClass(Context context) {
        myContext = context;
    }

    void setcallback(TrackingCallback _callback){
        callback = _callback;
    }

    /**
     * Fetched fresh on every call, so each method uses whatever operator the SDK manager returns
     * at that moment.
     */
    ActiveTrackOperator getActiveTrackOperator() {
        return DJISDKManager.getInstance().getMissionControl().getActiveTrackOperator();
    }

    /**
     * Sends a stop if the current state allows it, then calls both callbacks at once without
     * waiting for the stop result.
     */
    void stopTrackMission(){
        Stop_Tracking();
        callback.stop_update_mission_GUI_Callback();
        callback.enable_gimbal_but();
    }

    /**
     * Starts standard tracking. On failure the error is reported and enable_gimbal_but is called;
     * on success prev_track_error is cleared.
     */
    void Start_Active_Tracking() {
        getActiveTrackOperator().startTracking(mActiveTrackMission, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_tracking_start) + ": " + djiError.getDescription(), true);
                    callback.enable_gimbal_but();
                } else {
                    prev_track_error = "NONE";
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_tracking_start), false);
                }
            }
        });
    }

    /**
     * Same flow as Start_Active_Tracking, but through startAutoSensingMission.
     */
    void Start_AutoSense_Tracking() {
        getActiveTrackOperator().startAutoSensingMission(mActiveTrackMission, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_tracking_start) + ": " + djiError.getDescription(), true);
                    callback.enable_gimbal_but();
                } else {
                    prev_track_error = "NONE";
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_tracking_start), false);
                }
            }
        });
    }

    private void Stop_Tracking() {
        ActiveTrackState currentState = getActiveTrackOperator().getCurrentState();

        // A stop is sent only in these five states; from any other state, IDLE included, the
        // method does nothing and reports nothing.
        if(currentState.equals(ActiveTrackState.WAITING_FOR_CONFIRMATION) ||
            currentState.equals(ActiveTrackState.CANNOT_CONFIRM)  ||
            currentState.equals(ActiveTrackState.AIRCRAFT_FOLLOWING) ||
            currentState.equals(ActiveTrackState.ONLY_CAMERA_FOLLOWING)  ||
            currentState.equals(ActiveTrackState.FINDING_TRACKED_TARGET) )
        getActiveTrackOperator().stopTracking(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_tracking_stop), false);
                } else {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_tracking_stop) + djiError.getDescription(), true);
                }
            }
        });
    }

    /**
     * Accepts the target the operator is waiting to confirm; the outcome is only reported.
     */
    void ConfirmTracking() {
        getActiveTrackOperator().acceptConfirmation(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_confirmation_ok), false);
                } else {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_confirmation) + djiError.getDescription(), true);
                }
            }
        });
    }
    void RejectTracking() {
        getActiveTrackOperator().rejectConfirmation(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_tracking_stop), false);
                } else {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_rejection) + djiError.getDescription(), true);
                }
            }
        });
        // Runs right after the request is sent, not in the result handler, so it happens even if
        // the rejection later fails.
        callback.enable_gimbal_but();
    }

    /**
     * Each edge is offset by getX or getY and divided by the parent's width or height as floats.
     * The parent must be a View or the cast throws, and a zero-size parent gives infinity or NaN.
     */
    RectF getActiveTrackRect(View view) {
        View parent = (View) view.getParent();
        // return proportional value [0, 1]
        return new RectF((view.getLeft() + view.getX()) / parent.getWidth(), (view.getTop() + view.getY()) / parent.getHeight(), (view.getRight() + view.getX()) / parent.getWidth(), (view.getBottom() + view.getY()) / parent.getHeight());
    }

    void Disable_gesture_mode() {
        // The SDK is asked only when gesture mode is currently on; errors are reported with
        // djiError.toString() rather than its description.
        if (getActiveTrackOperator().isGestureModeEnabled()){
            getActiveTrackOperator().setGestureModeEnabled(false, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_disabling_gesture_mode) + djiError.toString(), true);
                    }
                }
            });
        }
    }

    void Enable_gesture_mode() {
        ActiveTrackState currentState = getActiveTrackOperator().getCurrentState();
        // Gesture mode is requested only from IDLE or CANNOT_START. DETECTING_HUMAN is passed over
        // silently, and any other state is reported by name without a request.
        if (currentState.equals(ActiveTrackState.IDLE) || currentState.equals(ActiveTrackState.CANNOT_START)) {
            getActiveTrackOperator().setGestureModeEnabled(true, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_enabling_gesture_mode) + djiError.toString(), true);
                    }
                }
            });
        }
        else if (!currentState.equals(ActiveTrackState.DETECTING_HUMAN)) {
             GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_activetrack_state) + currentState.toString(), true);
        }
    }

    void update_track_speed(){
        // The speed sent is track_speed_progress minus 5 as a float, e.g. 8 gives 3.0 and 2 gives
        // -3.0; failures are reported, success is silent.
        getActiveTrackOperator().setCircularSpeed(track_speed_progress - 5f, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getString(R.string.error_track_speed) + " " + djiError.toString(), true);
                }
            }
        });
    }
}
