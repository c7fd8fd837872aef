/*
 * Keeps a DJI follow-me mission aimed at the phone's own GPS position. startFollowMeMission builds
 * the mission from GlobalVarsClass.mylocation. Once the SDK accepts it, a timer runs FollowTask,
 * which pushes the latest phone position to the mission operator every 3 seconds.
 * stopFollowMeMission and pauseFollowMeMission both send stopMission while the operator is
 * executing, and both cancel that timer. The operator is fetched lazily and cached, and one shared
 * listener turns mission events and state changes into toasts, while start failures go to the
 * FollowMeCallback so the caller can reset its GUI.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.mission.followme.FollowMeHeading;
import dji.common.mission.followme.FollowMeMission;
import dji.common.mission.followme.FollowMeMissionEvent;
import dji.common.mission.followme.FollowMeMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.sdk.mission.followme.FollowMeMissionOperator;
import dji.sdk.mission.followme.FollowMeMissionOperatorListener;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Timer;
import java.util.TimerTask;

import red.waypoint.Common.Definitions;

class FollowMeClass {

    private Context myContext;
    private FollowMeCallback callback;
    /**
     * Set true only after startMission has succeeded and the update timer is running; cleared
     * every time the timer is stopped.
     */
    boolean mission_follow_on = false;
    /**
     * True from the moment stopFollowMeMission sends stopMission until the SDK answers, and
     * cleared whether or not that answer is an error.
     */
    boolean stopping_follow_mission = false;

    private Timer mFollowTimer;
    private FollowTask mFollowTask;

    /**
     * Runs on the Timer's background thread, not the UI thread. Each tick reads the phone's GPS
     * fix and sends it as the new target, but only while the operator reports EXECUTING. A tick
     * with no fix, or with the operator in any other state, does nothing.
     */
    class FollowTask extends TimerTask {
        @Override
        public void run() {
            double android_lat;
            double android_lon;
            boolean noGps = true;
            if (GlobalVarsClass.mylocation.android_gps_location) {
                android_lat = GlobalVarsClass.mylocation.android_lat;
                android_lon = GlobalVarsClass.mylocation.android_lon;
                noGps = false;
            } else {
                android_lat = 0;
                android_lon = 0;
            }
            // A latitude or longitude of exactly 0 is treated the same as having no fix, so a
            // position on the equator or the prime meridian is never sent as a target.
            if (!noGps && android_lat != 0 && android_lon != 0) {
                LocationCoordinate2D followingTarget = new LocationCoordinate2D(android_lat, android_lon);
                if (getFollowMeOperator().getCurrentState().equals(FollowMeMissionState.EXECUTING)) {
                    getFollowMeOperator().updateFollowingTarget(followingTarget, new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError djiError) {
                            // Timeout errors are dropped, so a slow acknowledgement on one
                            // 3-second tick raises no toast; any other error is shown with its
                            // description.
                            if (djiError != null && !djiError.equals(DJIError.COMMON_TIMEOUT)) {
                                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_follow) + djiError.getDescription(), true);
                            }
                        }
                    });
                }
            }
        }
    }

    FollowMeClass(Context context) {
        this.myContext = context;
    }

    /**
     * If a timer already exists, only the flag is set and no second timer is created. The first
     * update fires after 800 ms, then every 3000 ms.
     */
    private void start_follow_task(){
        mission_follow_on=true;
        if (mFollowTimer == null) {
            mFollowTimer = new Timer();
            mFollowTask = new FollowTask();
            mFollowTimer.schedule(mFollowTask, 800, 3000);
        }
    }

    private void stop_follow_task(){
        mission_follow_on=false;
        if(mFollowTimer!=null) {
            mFollowTimer.cancel();
            // A cancelled java.util.Timer cannot schedule tasks again, so it is dropped here and
            // the next start_follow_task builds a fresh one.
            mFollowTimer = null;
        }
    }

    private FollowMeMission followmemission;

    private FollowMeMissionOperator followmeinstance;
    /**
     * Returns null while DJISDKManager has no MissionControl. Once the operator is found it is
     * cached, and every later call returns that same instance.
     */
    private FollowMeMissionOperator getFollowMeOperator() {
        if (followmeinstance == null) {
            if (DJISDKManager.getInstance().getMissionControl() != null) {
                followmeinstance = DJISDKManager.getInstance().getMissionControl().getFollowMeMissionOperator();
            }
        }
        return followmeinstance;
    }

    void startFollowMeMission(FollowMeCallback delegate) {
        FollowMeHeading heading;
        // Only MANUAL leaves the aircraft's heading to the remote controller; every other heading
        // mode makes it face the follow position.
        if (GlobalVarsClass.mFollowheading.equals(Definitions.FollowMissionHeadingMode.MANUAL)) {
            heading = FollowMeHeading.CONTROLLED_BY_REMOTE_CONTROLLER;
        } else {
            heading = FollowMeHeading.TOWARD_FOLLOW_POSITION;
        }
        double android_lat;
        double android_lon;
        boolean noGps = true;
        if (GlobalVarsClass.mylocation.android_gps_location) {
            android_lat = GlobalVarsClass.mylocation.android_lat;
            android_lon = GlobalVarsClass.mylocation.android_lon;
            noGps = false;
        } else {
            android_lat = 0;
            android_lon = 0;
        }
        // Stored before any check, because the failure paths below call it to reset the GUI.
        callback=delegate;
        // There are three outcomes. With a fix and an operator, the mission is sent. With a fix
        // but no operator, or with no fix at all, the mission is torn down and the GUI reset at
        // once. The zero-coordinate rule matches FollowTask.
        if (!noGps && android_lat != 0 && android_lon != 0 && getFollowMeOperator() != null) {
            followmemission = new FollowMeMission(heading, android_lat, android_lon, GlobalVarsClass.desiredfollow_altitude);
            getFollowMeOperator().startMission(followmemission, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_follow) + djiError.getDescription(), true);
                        // The mission and timer are stopped before the GUI callback runs, so no
                        // update task outlives a rejected start.
                        stopFollowMeMission();
                        callback.stop_update_mission_GUI_Callback();
                    } else {
                        // The update timer starts only here, after the SDK has accepted the
                        // mission.
                        start_follow_task();
                    }
                }
            });
        } else if (!noGps && android_lat != 0 && android_lon != 0) {
            // A GPS fix, but no mission operator to start it with yet.
            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_follow), true);
            stopFollowMeMission();
            callback.stop_update_mission_GUI_Callback();
        } else {
            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_no_android_gps), true);
            stopFollowMeMission();
            callback.stop_update_mission_GUI_Callback();
        }
    }

    /**
     * Sends stopMission only while the operator is EXECUTING, but always cancels the update timer,
     * which is why the failed-start paths can also call it for cleanup.
     */
    void stopFollowMeMission() {
        if (getFollowMeOperator() != null) {
            if (getFollowMeOperator().getCurrentState().equals(FollowMeMissionState.EXECUTING)) {
                stopping_follow_mission=true;
                getFollowMeOperator().stopMission(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_follow) + djiError.getDescription(), true);
                        }
                        stopping_follow_mission=false;
                    }
                });
            }
        }
        stop_follow_task();
    }

    /**
     * Issues the same stopMission call as stopFollowMeMission, so nothing is kept for resuming.
     * The only difference is that stopping_follow_mission is left untouched.
     */
    void pauseFollowMeMission() {
        if (getFollowMeOperator() != null) {
            if (getFollowMeOperator().getCurrentState().equals(FollowMeMissionState.EXECUTING)) {
                getFollowMeOperator().stopMission(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_follow) + djiError.getDescription(), true);
                        }
                    }
                });
            }
        }
        stop_follow_task();
    }

    /**
     * Add and remove pass the same listener field, so removal detaches exactly what was added;
     * both do nothing while no operator is available.
     */
    void addFollowMeListener() {
        if (getFollowMeOperator() != null) {
            getFollowMeOperator().addListener(eventFollowMeNotificationListener);
        }
    }

    void removeFollowMeListener() {
        if (getFollowMeOperator() != null) {
            getFollowMeOperator().removeListener(eventFollowMeNotificationListener);
        }
    }

    private FollowMeMissionOperatorListener eventFollowMeNotificationListener = new FollowMeMissionOperatorListener() {
        @Override
        public void onExecutionUpdate(@NonNull FollowMeMissionEvent followMeMissionEvent) {
            DJIError error = followMeMissionEvent.getError();
            if (error != null) {
                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_follow) + error.getDescription(), true);
            }
            FollowMeMissionState currentState = followMeMissionEvent.getCurrentState();
            // Toasts only on a state transition; events repeating the previous state show only the
            // error toast above, if any. Error-like states pass true as the last argument, while
            // EXECUTING and READY_TO_EXECUTE pass false.
            if (!currentState.equals(followMeMissionEvent.getPreviousState())) {
                if (FollowMeMissionState.DISCONNECTED.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_disconnected), true);
                } else if (FollowMeMissionState.EXECUTING.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_executing), false);
                } else if (FollowMeMissionState.GOT_STUCK.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_gotstuck), true);
                } else if (FollowMeMissionState.NOT_READY.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_noready), true);
                } else if (FollowMeMissionState.NOT_SUPPORTED.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_notsupport), true);
                } else if (FollowMeMissionState.READY_TO_EXECUTE.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_ready), false);
                } else if (FollowMeMissionState.RECOVERING.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_recovering), true);
                } else if (FollowMeMissionState.UNKNOWN.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_unknown), true);
                }
            }
        }

        @Override
        public void onExecutionStart() {
            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_start), false);
        }

        @Override
        public void onExecutionFinish(@Nullable DJIError error) {
            // The error argument is not inspected, so the same finish toast appears however the
            // mission ended.
            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_follow_finish), false);
        }
    };
}
