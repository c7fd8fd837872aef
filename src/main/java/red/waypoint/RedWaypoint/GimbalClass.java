/*
 * Drives the aircraft gimbal's pitch in three ways. In automatic mode, a 50 ms timer keeps
 * re-sending GlobalVarsClass.desiredgimbalangle during waypoint missions. Two manual moves instead
 * fix either the duration or the speed of the turn. Each move first checks the requested angle
 * against gimbal_min_angle and gimbal_max_angle, ignores it when out of range, and sends the
 * negated angle as an absolute pitch. Rotations go out only once mGimbal has been assigned from
 * outside, and an unsupported-rotation error in automatic mode asks the owner, through
 * GimbalCallback, to stop all missions.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.gimbal.Gimbal;

import java.util.Timer;
import java.util.TimerTask;

import red.waypoint.Common.Definitions;

class GimbalClass {

    Gimbal mGimbal;
    private Context myContext;
    private Timer mGimbalTimer;
    private GimbalTask mGimbalTask=null;
    private GimbalCallback callback;
    /**
     * Copied from GlobalVarsClass.mGimbalMode when the object is built; later changes to the
     * global do not update it.
     */
    Definitions.GimbalPitchMode selected_mGimbalMode = GlobalVarsClass.mGimbalMode;
    boolean seekbargimbalpressed = false;

    Definitions.GimbalSpeedTimeMode mGimbalSpeedTimeMode = Definitions.GimbalSpeedTimeMode.TIME;
    Definitions.GimbalSpeedTimeMode selected_mGimbalSpeedTimeMode = mGimbalSpeedTimeMode;
    /**
     * Same value as the upper clamp applied by both manual moves.
     */
    float defaultgimbaltime=25.5F; //maximum time value
    float defaultgimbalspeed=1.0f*1200.0F; //starting value for speed mode

    int gimbalpitch_progressChanged = 0;

    /**
     * Skipped entirely while the global gimbal mode is MANUAL. With TOWARD_POINT_OF_INTEREST
     * heading, it moves only when the next waypoint has a POI (poi_associated not -1). With
     * USING_WAYPOINT_HEADING, it moves on every tick. Any other heading mode does nothing. Assumes
     * mission_next_waypoint_number is a valid index into waypointList.
     */
    class GimbalTask extends TimerTask {
        @Override
        public void run() {
            //check if it's in manual gimbal mode
            if (GlobalVarsClass.mGimbalMode != Definitions.GimbalPitchMode.MANUAL) {
                if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST) {
                    if (!(GlobalVarsClass.mission.waypointList.isEmpty()) && (GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission_next_waypoint_number).poi_associated != -1)) {
                        //only need to update the gimbal if a POI is associated with the next waypoint
                        movegimbalauto(GlobalVarsClass.desiredgimbalangle);
                    }
                } else if (GlobalVarsClass.mHeadingMode== WaypointMissionHeadingMode.USING_WAYPOINT_HEADING){
                    movegimbalauto(GlobalVarsClass.desiredgimbalangle);
                }
            }
        }
    }

    GimbalClass(Context context){
        this.myContext=context;
    }

    void setcallback(GimbalCallback delegate){
        callback=delegate;
    }

    /**
     * Fires immediately and then every 50 ms; a call while a timer already exists does nothing.
     */
    void start_gimbal_task(){
        if(mGimbalTimer==null){
            mGimbalTimer = new Timer();
            mGimbalTask = new GimbalTask();
            mGimbalTimer.schedule(mGimbalTask,0,50);
        }
    }

    void stop_gimbal_task(){
        if(mGimbalTimer!=null){
            mGimbalTimer.cancel();
            // Dropped after cancel because a cancelled Timer cannot be reused; the next start
            // creates a new one.
            mGimbalTimer=null;
        }
    }

    //1 level: gimbal automatic positioning along when in auto mode
    void movegimbalauto(float angle){
        if(!(angle<=GlobalVarsClass.gimbal_max_angle && angle>=GlobalVarsClass.gimbal_min_angle)){
            //no action if it's not in range
        }else {
            // Uses a fixed 0.3 s duration. The pitch is negated, and yaw and roll get
            // Float.MAX_VALUE rather than anything derived from the input.
            Rotation.Builder completeGimbalMove = new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE)
                    .pitch(-angle).yaw(Float.MAX_VALUE).roll(Float.MAX_VALUE).time(0.3);

            if (mGimbal != null) {
                mGimbal.rotate(completeGimbalMove.build(), new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            // Any error other than "Not Support" is shown as a toast. "Not
                            // Support" stops all missions, but only in the two heading modes the
                            // timer acts on and with a non-manual gimbal mode; setcallback must
                            // have been called first.
                            if (!djiError.getDescription().equals("Not Support")) {
                                GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_gimbal_rot) + djiError.getDescription(), true);
                            } else {
                                if ((GlobalVarsClass.mHeadingMode==WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST)&&(GlobalVarsClass.mGimbalMode!=Definitions.GimbalPitchMode.MANUAL)){
                                    callback.Stop_All_Missions_Callback();
                                }else if ((GlobalVarsClass.mHeadingMode==WaypointMissionHeadingMode.USING_WAYPOINT_HEADING)&&(GlobalVarsClass.mGimbalMode!=Definitions.GimbalPitchMode.MANUAL)){
                                    callback.Stop_All_Missions_Callback();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    //2 level of the gimbal movement is by fixing the time. Gimbal takes this or rounded time to finish the commanded movement
    void movegimbalmanualattime(float angle, double time){
        if(!(angle<=GlobalVarsClass.gimbal_max_angle && angle>=GlobalVarsClass.gimbal_min_angle)){
            //no action if it's not in range
        }else {
            Rotation.Builder completeGimbalMove = new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch(-angle);
            // Clamps the duration to 0.1–25.5 s. For example, 0.05 becomes 0.1, 30 becomes 25.5,
            // and 3 passes unchanged.
            if (time<0.1f) {
                time = 0.1f;
            } else if (time>25.5){
                time = 25.5d;
            }
            completeGimbalMove=completeGimbalMove.time(time);
            Rotation rotation = completeGimbalMove.build();
            if (mGimbal != null) {
                mGimbal.rotate(rotation, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_gimbal_rot) + djiError.getDescription(),true);
                        }
                    }
                });
            }
        }
    }

    //3rd level of gimbal movement by fixing its speed (deg/sec). The time is calculated from the angle difference
    //and clamped to the range accepted by the SDK
    void movegimbalmanualatspeed(float angle_commanded, float speed){
        if(!(angle_commanded<=GlobalVarsClass.gimbal_max_angle && angle_commanded>=GlobalVarsClass.gimbal_min_angle)){
            //no action if it's not in range
        }else {
            Rotation.Builder completeGimbalMove = new Rotation.Builder();
            completeGimbalMove.mode(RotationMode.ABSOLUTE_ANGLE);
            completeGimbalMove.pitch(-angle_commanded);
            // Example: commanded 30, current gimbalpitch 10, speed 5 gives 20/5 = 4 s. Moving from
            // 30 down to 10 gives -4, which is made positive. At the default speed of 1200, the
            // same move gives about 0.017 s and is raised to 0.1. A speed of 0 yields Infinity,
            // which is clamped to 25.5.
            float angle_request = angle_commanded - GlobalVarsClass.gimbalpitch;
            float time_final = angle_request/speed;
            if(time_final<0){
                time_final = -time_final;
            }
            if(time_final<0.1){
                time_final = 0.1f;
            }else if(time_final>25.5){
                time_final = 25.5f;
            }
            completeGimbalMove.time(time_final);
            if (mGimbal != null) {
                mGimbal.rotate(completeGimbalMove.build(), new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_gimbal_rot) + djiError.getDescription(),true);
                        }
                    }
                });
            }
        }
    }

    /**
     * True only for AUTO_FIX; every other mode returns false, not just MANUAL.
     */
    boolean get_gimbal_mode_auto(){
        boolean gimbal_mode_auto=false;
        if(GlobalVarsClass.mGimbalMode == Definitions.GimbalPitchMode.AUTO_FIX) {
            gimbal_mode_auto = true;
        }
        return gimbal_mode_auto;
    }

}
