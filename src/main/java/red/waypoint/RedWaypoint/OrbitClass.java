/*
 * Runs a DJI hotpoint (orbit) mission whose centre, radius, altitude, speed and heading come from
 * shared GlobalVarsClass fields. startOrbitMission either resumes a paused mission or builds a new
 * one around the selected point of interest or the phone's GPS fix. Once the operator confirms the
 * start, a Timer task pushes radius and angular-speed changes to the operator every 2 s. With the
 * heading toward the hot point and auto gimbal, the task also recomputes a clamped gimbal pitch
 * and sends it through the OrbitCallback. The listener turns operator state changes into toasts,
 * refreshes the maximum angular speed when the radius changes and, on finish, resets everything as
 * a stop does. The operator is fetched lazily and stays null when Definitions.mavic_mini is set,
 * so every operator call is then skipped.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionEvent;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.mission.hotpoint.HotpointStartPoint;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.mission.hotpoint.HotpointMissionOperatorListener;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Timer;
import java.util.TimerTask;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

class OrbitClass {
    private Context myContext;
    /**
     * Cached by getorbitOperator once Mission Control exists. check_max_angular_speed does nothing
     * while this is still null.
     */
    private HotpointMissionOperator orbitmissioninstance=null; //Our instance of the HotpointMissionOperator
    private OrbitTask mOrbitTask;
    private Timer mOrbitTimer;
    /**
     * True from start_orbit_task until stop_orbit_task. onExecutionFinish uses it to tell whether
     * this object still treats the mission as running.
     */
    boolean mission_orbit_on=false;
    /**
     * Set while a stop request waits for the operator's reply, and cleared in that reply whether
     * the stop failed or not.
     */
    boolean stopping_orbit_mission=false;
    /**
     * Last radius seen in an execution update. Starting at 0 means the first update with a
     * non-zero radius triggers a max-speed query.
     */
    private float prev_orbit_radius=0.0F;
    private HotpointMission orbitmission;
    /**
     * Set only by startOrbitMission. The timer task, the pause error path and the finish listener
     * all call it, so they rely on a start having run first.
     */
    private OrbitCallback callback;

    OrbitClass(Context c){
        myContext=c;
    }

    /**
     * Runs on the Timer's background thread every 2 s while the mission is marked on. It compares
     * desired values with the last applied ones and sends only what changed.
     */
    class OrbitTask extends TimerTask {
        @Override
        public void run() {
            if (getorbitOperator() != null) {
                // Changed radii are sent only while the mission is active (executing, paused or in
                // initial phase). prevorbitradius is updated only on success, so a failed set is
                // retried on the next tick.
                if (GlobalVarsClass.prevorbitradius != GlobalVarsClass.desiredorbit_radius) {
                    final HotpointMissionState currentState = getorbitOperator().getCurrentState();
                    if (currentState.equals(HotpointMissionState.EXECUTING) || currentState.equals(HotpointMissionState.EXECUTION_PAUSED) || currentState.equals(HotpointMissionState.INITIAL_PHASE)) {
                        getorbitOperator().setRadius(GlobalVarsClass.desiredorbit_radius, new CommonCallbacks.CompletionCallback() {    //We set the radius to GlobalVarsClass.desiredorbit_radius meters
                            @Override
                            public void onResult(DJIError error) {
                                if (error == null) {
                                    // Recording the applied radius here, and not before the call,
                                    // keeps a rejected value pending for the next run.
                                    GlobalVarsClass.prevorbitradius = GlobalVarsClass.desiredorbit_radius;
                                    //We check if we need to move gimbal of the drone because of a change in radius and orbitheading TOWARDS HOT POINT
                                    if (GlobalVarsClass.mOrbitheading.equals(HotpointHeading.TOWARDS_HOT_POINT) &&
                                            GlobalVarsClass.mGimbalMode.equals(Definitions.GimbalPitchMode.AUTO_FIX)) {

                                        //CALCULATE automatically the angle of the gimbal to Point of Interest (POI)
                                        double range = GlobalVarsClass.desiredorbit_radius;
                                        // The height passed to POIgimbalAngle is the live drone
                                        // altitude, taken relative to the POI when one is
                                        // selected. For example, a drone at 50 m over a POI at 10
                                        // m with a 30 m radius gives height 40 and range 30.
                                        double altitude = GlobalVarsClass.droneLocationAlt;
                                        // A value of -1 means no POI is selected and the orbit is
                                        // centred on the phone location, so the altitude is used
                                        // uncorrected.
                                        if (GlobalVarsClass.orbit_poinum_selected != -1) {    //poi ref altitude correction
                                            altitude = altitude - GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).poialtitude;
                                        }
                                        // The double result is narrowed to float to match
                                        // desiredgimbalangle before clamping.
                                        GlobalVarsClass.desiredgimbalangle = (float) Utils.POIgimbalAngle(altitude, range);
                                        //limit desiredgimbalangle to [gimbal_min_angle, gimbal_max_angle]
                                        if (GlobalVarsClass.desiredgimbalangle > GlobalVarsClass.gimbal_max_angle) {
                                            GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_max_angle;
                                        }else if (GlobalVarsClass.desiredgimbalangle < GlobalVarsClass.gimbal_min_angle) {
                                            GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_min_angle;
                                        }
                                        callback.movegimbalauto_Callback(GlobalVarsClass.desiredgimbalangle);
                                    }
                                }
                            }
                        });
                    }
                }
                // desiredorbit_angularspeed is rewritten by update_orbit_angular_speed whenever a
                // new maximum arrives. It is pushed here with the same success-only bookkeeping,
                // so failures are retried.
                if (GlobalVarsClass.prevorbitangularspeed != GlobalVarsClass.desiredorbit_angularspeed) {    //If the angular speed have changed based on the radius
                    final HotpointMissionState currentState = getorbitOperator().getCurrentState();
                    if (currentState.equals(HotpointMissionState.EXECUTING) || currentState.equals(HotpointMissionState.EXECUTION_PAUSED) || currentState.equals(HotpointMissionState.INITIAL_PHASE)) {
                        getorbitOperator().setAngularVelocity(GlobalVarsClass.desiredorbit_angularspeed, new CommonCallbacks.CompletionCallback() {    //We set the new angular velocity
                            @Override
                            public void onResult(DJIError error) {
                                if (error == null) {
                                    GlobalVarsClass.prevorbitangularspeed = GlobalVarsClass.desiredorbit_angularspeed;
                                }
                            }
                        });
                    }
                }
                //We check if we need to move gimbal of the drone because of a change in altitude and orbitheading TOWARDS HOT POINT
                if (GlobalVarsClass.desiredorbit_altitude != GlobalVarsClass.droneLocationAlt && GlobalVarsClass.mOrbitheading.equals(HotpointHeading.TOWARDS_HOT_POINT) &&
                        GlobalVarsClass.mGimbalMode.equals(Definitions.GimbalPitchMode.AUTO_FIX) && getorbitOperator().getCurrentState().equals(HotpointMissionState.EXECUTING)) {

                    // Copying the live altitude makes this block run once per altitude change
                    // instead of on every tick. A later new mission is built at this copied
                    // altitude.
                    GlobalVarsClass.desiredorbit_altitude = GlobalVarsClass.droneLocationAlt;    //We take the current drone altitude as the desired altitude

                    //CALCULATE automatically the angle of the gimbal to Point of Interest (POI)
                    double range = GlobalVarsClass.desiredorbit_radius;
                    // Uses the live altitude, whereas the start path uses the planned
                    // desiredorbit_altitude.
                    double altitude = GlobalVarsClass.droneLocationAlt;
                    if (GlobalVarsClass.orbit_poinum_selected != -1) {    //poi ref altitude correction
                        altitude = altitude - GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).poialtitude;
                    }
                    GlobalVarsClass.desiredgimbalangle = (float) Utils.POIgimbalAngle(altitude, range);
                    //limit desiredgimbalangle to [gimbal_min_angle, gimbal_max_angle]
                    if (GlobalVarsClass.desiredgimbalangle > GlobalVarsClass.gimbal_max_angle) {
                        GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_max_angle;
                    } else if (GlobalVarsClass.desiredgimbalangle < GlobalVarsClass.gimbal_min_angle) {
                        GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_min_angle;
                    }
                    callback.movegimbalauto_Callback(GlobalVarsClass.desiredgimbalangle);
                }
            }
        }
    }

    /**
     * The flags are set on every call, but a Timer is created only when none exists, so repeated
     * starts never run two tasks.
     */
    private void start_orbit_task() {
        mission_orbit_on=true;
        GlobalVarsClass.orbit_mision_executing=true;
        if (mOrbitTimer==null) {
            mOrbitTimer = new Timer();
            mOrbitTask = new OrbitTask();
            // The first run comes 0.5 s after the start, then every 2 s after that.
            mOrbitTimer.schedule(mOrbitTask, 500, 2000);    //0.5 s delay, then every 2 s
        }
    }

    /**
     * The Timer is cancelled and dropped because a cancelled java.util.Timer cannot schedule
     * again. The next start_orbit_task then builds a fresh one.
     */
    private void stop_orbit_task() {
        GlobalVarsClass.orbit_mision_executing=false;
        mission_orbit_on=false;
        if (mOrbitTimer!=null) {
            mOrbitTimer.cancel();
            mOrbitTimer=null;
        }
    }

    //Start Orbit mission
    void startOrbitMission(OrbitCallback callback) {
        // Stored before any operator call so that the asynchronous results below can report back
        // through it.
        this.callback = callback;
        if (getorbitOperator() != null) {
            final HotpointMissionState currentState = getorbitOperator().getCurrentState();
            // A paused mission is resumed rather than rebuilt. The timer is not restarted here
            // because pauseOrbitMission leaves it running. orbit_mision_executing becomes true
            // again only once the resume succeeds.
            if (currentState.equals(HotpointMissionState.EXECUTION_PAUSED)) {
                getorbitOperator().resume(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError displayError) {
                        if (displayError != null) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_orbit) + displayError.getDescription(), true);
                            stopOrbitMission();
                            OrbitClass.this.callback.stop_update_mission_GUI_Callback();    //Update mission gui buttons
                        } else {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_resumed), false);
                            GlobalVarsClass.orbit_mision_executing=true;
                        }
                    }
                });
            } else {    //if is not paused
                // Only READY_TO_EXECUTE builds a new mission. Any other state, including one
                // already executing, reaches the last else, which shows the not-supported message
                // and stops the mission.
                if (currentState.equals(HotpointMissionState.READY_TO_EXECUTE)) {
                    // With no orbit centre, the branch that finds none already stops and updates
                    // the GUI, so nothing is started.
                    boolean no_orbit_centre = true;
                    //If a POI is selected
                    if (GlobalVarsClass.orbit_poinum_selected != -1) {
                        // Centres on the selected POI's latitude and longitude. It starts from the
                        // nearest point on the circle and uses the desired altitude, radius,
                        // angular speed, direction and heading.
                        orbitmission = new HotpointMission(new LocationCoordinate2D(GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).pointofinterest.latitude, GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).pointofinterest.longitude),
                                GlobalVarsClass.desiredorbit_altitude, GlobalVarsClass.desiredorbit_radius, GlobalVarsClass.desiredorbit_angularspeed, GlobalVarsClass.orbit_clockwise, HotpointStartPoint.NEAREST, GlobalVarsClass.mOrbitheading);
                        no_orbit_centre = false;    //No error
                    } else if (GlobalVarsClass.mylocation.android_gps_location && GlobalVarsClass.mylocation.android_lat != 0 && GlobalVarsClass.mylocation.android_lon != 0) {    //If our location is available
                        orbitmission = new HotpointMission(new LocationCoordinate2D(GlobalVarsClass.mylocation.android_lat, GlobalVarsClass.mylocation.android_lon),
                                GlobalVarsClass.desiredorbit_altitude, GlobalVarsClass.desiredorbit_radius, GlobalVarsClass.desiredorbit_angularspeed, GlobalVarsClass.orbit_clockwise, HotpointStartPoint.NEAREST, GlobalVarsClass.mOrbitheading);
                        no_orbit_centre = false;    //No error
                    } else {
                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_no_location), true);
                        stopOrbitMission();
                        this.callback.stop_update_mission_GUI_Callback();    //Update mission gui buttons
                    }
                    // startMission is reached only when one of the two centre branches set
                    // orbitmission.
                    if (no_orbit_centre == false) {    //If no error we go
                        getorbitOperator().startMission(orbitmission, new CommonCallbacks.CompletionCallback() {    //Start the hotpoint mission
                            @Override
                            public void onResult(DJIError djiError) {
                                if (djiError != null) {
                                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_orbit) + djiError.getDescription(), true);
                                    stopOrbitMission();
                                    OrbitClass.this.callback.stop_update_mission_GUI_Callback();    //Update mission gui buttons
                                } else {
                                    // The update timer starts only after the operator accepts the
                                    // mission, so nothing is pushed to a mission that failed to
                                    // start.
                                    start_orbit_task();
                                    //We check if we need to move gimbal of the drone because of a change in radius and orbitheading TOWARDS HOT POINT
                                    if (GlobalVarsClass.mOrbitheading.equals(HotpointHeading.TOWARDS_HOT_POINT) &&
                                            GlobalVarsClass.mGimbalMode.equals(Definitions.GimbalPitchMode.AUTO_FIX)) {

                                        //CALCULATE automatically the angle of the gimbal to Point of Interest (POI)
                                        double range = GlobalVarsClass.desiredorbit_radius;
                                        // Uses the planned orbit altitude, not the live one, to
                                        // set the starting gimbal pitch.
                                        double altitude = GlobalVarsClass.desiredorbit_altitude;
                                        if (GlobalVarsClass.orbit_poinum_selected != -1) {    //poi ref altitude correction
                                            altitude = altitude - GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).poialtitude;
                                        }
                                        GlobalVarsClass.desiredgimbalangle = (float) Utils.POIgimbalAngle(altitude, range);
                                        //limit desiredgimbalangle to [gimbal_min_angle, gimbal_max_angle]
                                        if (GlobalVarsClass.desiredgimbalangle > GlobalVarsClass.gimbal_max_angle) {
                                            GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_max_angle;
                                        }else if (GlobalVarsClass.desiredgimbalangle < GlobalVarsClass.gimbal_min_angle) {
                                            GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_min_angle;
                                        }
                                        OrbitClass.this.callback.movegimbalauto_Callback(GlobalVarsClass.desiredgimbalangle);
                                    }
                                }
                            }
                        });
                    }
                } else if (currentState.equals(HotpointMissionState.NOT_SUPPORTED)) {    //unsupported mission
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_orbit_notsupported), true);
                    stopOrbitMission();
                    this.callback.stop_update_mission_GUI_Callback();    //Update mission gui buttons
                } else {    //unsupported mission
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_orbit_notsupported), true);    //String of reason no supported
                    stopOrbitMission();
                    this.callback.stop_update_mission_GUI_Callback();    //Update mission gui buttons
                }
            }
        }
    }
    //End of Start Orbit mission

    //Pause Orbit mission
    void pauseOrbitMission() {
        // A pause is sent only while the mission is executing or in initial phase. When already
        // paused, nothing is sent.
        if (getorbitOperator() != null) {
            final HotpointMissionState currentState = getorbitOperator().getCurrentState();
            if (currentState.equals(HotpointMissionState.EXECUTING) || currentState.equals(HotpointMissionState.INITIAL_PHASE)) {
                getorbitOperator().pause(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError displayError) {
                        if (displayError != null) {
                            // A failed pause is handled by stopping the whole mission and
                            // resetting the mission buttons.
                            stopOrbitMission();
                            callback.stop_update_mission_GUI_Callback();    //Update mission gui buttons
                        }
                    }
                });
            }
        }
        // The flag is cleared and the circle redrawn right away, even when no pause was sent and
        // before the pause result arrives. The update timer keeps running.
        GlobalVarsClass.orbit_mision_executing=false;
        MapVars.draw_circle_orbit(myContext);
    }
    //End of Pause Orbit mission

    //Stop Orbit mission
    void stopOrbitMission() {
        if (getorbitOperator() != null) {
            final HotpointMissionState currentState = getorbitOperator().getCurrentState();
            // A stop is sent only in active states. In any other state, only the local cleanup
            // below runs.
            if (currentState.equals(HotpointMissionState.EXECUTING) || currentState.equals(HotpointMissionState.EXECUTION_PAUSED) || currentState.equals(HotpointMissionState.INITIAL_PHASE)) {
                stopping_orbit_mission = true;
                getorbitOperator().stop(new CommonCallbacks.CompletionCallback() {    //Mission Stopped
                    @Override
                    public void onResult(DJIError error) {
                        if (error != null) {
                            // This operator error text is taken to mean the mission had already
                            // ended, so it is shown as a normal finish instead of an error.
                            if (error.getDescription().equals("Navigation is not open")) {    //Mission already finished
                                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_finished), false);    //String of finish
                            } else {
                                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_orbit) + error.getDescription(), true);
                            }
                        }
                        stopping_orbit_mission = false;
                    }
                });
            }
        }
        // Local cleanup runs at once, without waiting for the stop result. The timer and flags are
        // therefore reset even if the stop later fails.
        stop_orbit_task();
        MapVars.draw_circle_orbit(myContext);
    }
    //End of Stop Orbit mission

    private HotpointMissionOperator getorbitOperator() {
        // When mavic_mini is set, no operator is ever fetched and this returns null, so every
        // caller skips its operator work.
        if (!Definitions.mavic_mini) {
            if (orbitmissioninstance == null) {
                // Mission Control may be unavailable. The instance then stays null, and the next
                // call tries again.
                if (DJISDKManager.getInstance().getMissionControl() != null) {    //Check if Mission Control is null for the drone
                    orbitmissioninstance = DJISDKManager.getInstance().getMissionControl().getHotpointMissionOperator();
                    // The first time the operator is obtained, the maximum angular speed for the
                    // current desired radius is fetched.
                    check_max_angular_speed(GlobalVarsClass.desiredorbit_radius);
                }
            }
        }
        return orbitmissioninstance;
    }
    //End of Get Orbit operator

    //Orbit listener
    private HotpointMissionOperatorListener eventOrbitNotificationListener = new HotpointMissionOperatorListener() {
        @Override
        public void onExecutionUpdate(@NonNull HotpointMissionEvent hotpointMissionEvent) {    //And listen for event state
            // An error carried by an update is shown, but the update is still processed.
            DJIError error = hotpointMissionEvent.getError();
            if (error != null) {
                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_orbit) + error.getDescription(), true);
            }
            float orbit_radius = hotpointMissionEvent.getRadius();
            // A new radius changes the allowed maximum angular speed. The query rewrites
            // desiredorbit_angularspeed, which the timer task then pushes to the operator.
            if (orbit_radius != prev_orbit_radius) {
                prev_orbit_radius = orbit_radius;
                check_max_angular_speed(orbit_radius);
            }

            HotpointMissionState currentState = hotpointMissionEvent.getCurrentState();
            // Toasts are shown only on state transitions, so repeated updates in the same state
            // stay silent.
            if (!currentState.equals(hotpointMissionEvent.getPreviousState())) {
                if (HotpointMissionState.DISCONNECTED.equals(currentState)) {    //disconnected
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_disconnected), true);    //String of disconnected

                } else if (HotpointMissionState.EXECUTING.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_executing), false);    //String of executing

                } else if (HotpointMissionState.INITIAL_PHASE.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_initial), false);    //String of initial phase

                } else if (HotpointMissionState.EXECUTION_PAUSED.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_paused), false);    //String of paused

                } else if (HotpointMissionState.NOT_SUPPORTED.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_notsupport), true);    //String of not supported

                } else if (HotpointMissionState.READY_TO_EXECUTE.equals(currentState)) {    //IDLE
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_ready), false);    //String of ready to execute

                } else if (HotpointMissionState.RECOVERING.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_recovering), true);    //String of recovering

                } else if (HotpointMissionState.UNKNOWN.equals(currentState)) {
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_unknown), true);    //String of unknown
                }
            }
        }

        @Override
        public void onExecutionStart() {
            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_start), false);    //String of is started
        }

        @Override
        public void onExecutionFinish(@Nullable DJIError djiError) {
            // The finished toast appears on every finish, whether or not djiError is set.
            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_orbit_finished), false);    //String of finished
            // A mission that ended by itself or from the remote controller is still marked on:
            // its timer, flags and the mission GUI are reset as a stop does.
            if (mission_orbit_on) {
                // stopOrbitMission clears mission_orbit_on through stop_orbit_task, so a later
                // finish event skips this block.
                stopOrbitMission();
                callback.stop_update_mission_GUI_Callback();
            }
        }
    };
    //End of Orbit listener

    //Add Orbit mission Listener (event)
    void addOrbitListener(){
        // Attaching the listener also refreshes the maximum angular speed for the desired radius.
        if (getorbitOperator() != null) {
            getorbitOperator().addListener(eventOrbitNotificationListener);
            check_max_angular_speed(GlobalVarsClass.desiredorbit_radius);
        }
    }
    //End of Add Orbit mission Listener (event)

    //Remove Orbit mission Listener (event)
    void removeOrbitListener(){
        if (getorbitOperator() != null) {
            getorbitOperator().removeListener(eventOrbitNotificationListener);
        }
    }
    //End of Remove Orbit mission Listener (event)

    void update_orbit_angular_speed() {
        // Scales the operator's maximum by the setting out of 10. For example, a maximum of 30
        // with a setting of 5 gives 15, and a setting of 10 gives the full maximum.
        GlobalVarsClass.desiredorbit_angularspeed=GlobalVarsClass.orbit_max_angular_speed*(GlobalVarsClass.orbit_ang_speed_value/10.0f);
    }

    void check_max_angular_speed(float radius){
        // Guarded by the cached operator, although the query itself is static. Its answer arrives
        // asynchronously and then recomputes the desired speed.
        if (orbitmissioninstance!=null) {
            HotpointMissionOperator.getMaxAngularVelocityForRadius(radius, new CommonCallbacks.CompletionCallbackWith<Float>() {
                @Override
                public void onSuccess(Float maxlimitangularspeed) {
                    GlobalVarsClass.orbit_max_angular_speed=maxlimitangularspeed;
                    update_orbit_angular_speed();
                }

                @Override
                public void onFailure(DJIError djiError) {
                    // On failure, the previous maximum and desired speed are kept, and only an
                    // error toast is shown.
                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_missionOperator), true);
                }
            });
        }
    }
}
