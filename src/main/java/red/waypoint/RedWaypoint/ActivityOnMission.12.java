package red.waypoint.RedWaypoint;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackCannotConfirmReason;
import dji.common.mission.activetrack.ActiveTrackMissionEvent;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.activetrack.ActiveTrackTargetState;
import dji.common.mission.activetrack.ActiveTrackTrackingState;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import dji.sdk.mission.activetrack.ActiveTrackOperator;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

/**
 * Mission screen. It drives the virtual-stick manual mission and the ActiveTrack mode, and passes
 * stop requests for the other mission kinds to their helper objects. It receives ActiveTrack
 * events as the operator listener while track mode is on.
 */
public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
                                                            TextureView.SurfaceTextureListener, View.OnLongClickListener,
                                                            SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener
{


    /*************************     Top button layout ************************************/

    private ToggleButton startpausemission_but;
    private ImageButton stop_but;

    /*****************************  UI WIDGETS ************************************/

    private Button track_but;
    private SeekBar track_seekbar,manualturn,manualelevate,manualspeed;

    private ImageView mTrackingImage;        // Placeholder imagen targeted tracking


//////////////////  CONTROL MODES CLASS  /////
private  ControlModesClass controlmodeclass = new ControlModesClass();


///////////////////// flight mode widget /////////////////

    private CustomizedFlightModeWidget flight_mode_widget;
////////// MOVEMENT VALUES //////////////
    private float movePitch = 0, moveRoll = 0, moveYaw = 0, moveThrottle = 0;

//////////////// classes//////////
    private TripodClass tripodclass=new TripodClass(this);
    private CinematicClass cinematicclass=new CinematicClass(this);
    private FollowMeClass followmeclass=new FollowMeClass(this);
    private TrackingClass trackingclass =new TrackingClass(this);
//////////////////// VIRTUAL STICK /////////////////////

    private boolean mission_vstick_on=false;
    /**
     * Direction in degrees. The movement thread turns it into pitch with the sine and roll with
     * the cosine.
     */
    private double manualcontrol_direction=0.0;
    private float manualcontrol_rotation=0,manualcontrol_elevation=0, manualcontrol_speed=0;
    /**
     * Set before the movement thread starts and cleared only as that thread's last step, so a
     * second start does not spawn another loop.
     */
    private boolean manual_thread_running=false;
    /**
     * Seekbar maxima. The neutral position is half of each, 100 for turn and 40 for elevation.
     */
    private int MAX_TURN_Seekbar=200,MAX_ELEV_Seekbar=80;
    private boolean vstick_minimized=false;
    private LinearLayout expand_vstick_layout;





///////					FUNCIONES VIRTUAL STICK MISSIONS       ////////////////////

    private void startVstickMission()
    {
        // Works as a toggle. The first call starts the mission and its movement thread; a call
        // while the mission is on stops the virtual stick and the GUI updates.
        start_virtualstick();

        if(!mission_vstick_on)
        {
            mission_vstick_on=true;
            flight_mode_widget.set_Vstick_mission_mode(false);
            setResultToToast(getString(R.string.toast_start_mision),false);
            if(!manual_thread_running)
            {

                manualvirstualstickmovement();

            }else
            {
                // The previous movement thread has not finished yet, so the mission drops back to
                // off instead of starting a second loop.
                mission_vstick_on=false;
                stop_update_mission_GUI();
            }
        }else
        {
            stop_virtualstick();
            stop_update_mission_GUI();
        }

    }// funcion

    /**
     * Stop differs from pause only in recentring the seekbars, so the next start begins from
     * neutral sticks.
     */
    @Override
    protected void stopVstickMission()
    {
        if(mission_vstick_on)
        {
            setResultToToast(getString(R.string.toast_stop_mision), false);
            mission_vstick_on = false;
        }

        Vstick_reset_values();
        pauseVstickMission();

    }// funcion


    private void pauseVstickMission()
    {
        if(mission_vstick_on)
        {
            setResultToToast(getString(R.string.toast_pause_mision), false);
        }

        // Cleared even when already off. Clearing it ends the movement thread's loop.
        mission_vstick_on=false;

        // Yaw is not zeroed here. While the loop runs, it is copied from the rotation value on
        // every pass.
        moveThrottle = 0;
        movePitch = 0;
        moveRoll = 0;

        stop_virtualstick();
    }// function

    private void Vstick_reset_values()
    {
        manualturn.setProgress(MAX_TURN_Seekbar/2);
        manualelevate.setProgress(MAX_ELEV_Seekbar/2);
        manualspeed.setProgress(0);
    }// function


    @Override
    protected void Vstick_off()
    {
        // View changes are posted to the UI thread. runOnUiThread runs at once when the caller is
        // already on it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                vstickcontrollayout.setVisibility(View.GONE);
                expand_vstick_layout.setVisibility(View.GONE);
                vstick_minimized=false;

            }// function
        });
    }// function

    @Override
    protected void Vstick_on()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // Keeps the minimized state, so a minimized panel comes back as the small expand
                // bar, not as the full controls.
                if(vstick_minimized)
                {
                    vstickcontrollayout.setVisibility(View.GONE);
                    expand_vstick_layout.setVisibility(View.VISIBLE);
                }else
                {
                    vstickcontrollayout.setVisibility(View.VISIBLE);
                    expand_vstick_layout.setVisibility(View.GONE);
                }

            }// function
        });
    }// function

//////////////////////////


    private void manualvirstualstickmovement()
    {

        // Manual control is refused on the ground, and the mission is stopped again right away.
        if(!GlobalVarsClass.drone_state_flying)
        {
            setResultToToast(getString(R.string.error_need_takeoff), true);
            stopVstickMission();
            stop_update_mission_GUI();

        }else
        {
            // The control mode is switched before the loop starts. The loop's exit restores the
            // old mode.
            controlmodeclass.setManualControlMode();
            manual_thread_running=true;
            new Thread() {

                @Override
                public void run()
                {
                    // tStart holds the time of the previous pass, so each pass measures only its
                    // own interval.
                    Long tStart = System.nanoTime(),tEnd;
                    while(mission_vstick_on)
                    {
                        if(Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat,GlobalVarsClass.droneLocationLng))
                        {

                            // Throttle and yaw follow the controls directly. Only pitch and roll
                            // are rate-limited below.
                            moveThrottle=manualcontrol_elevation;
                            moveYaw=manualcontrol_rotation;


                            // Example: speed 4 at direction 90 gives pitch 4 and roll about 0. At
                            // direction 0 it gives roll 4 and pitch 0.
                            float movePitch_obj = manualcontrol_speed*(float)Math.sin(Math.toRadians(manualcontrol_direction));
                            float moveRoll_obj = manualcontrol_speed*(float)Math.cos(Math.toRadians(manualcontrol_direction));

                            ////////////////////  FILTRADO DE LOS VALORES  ///////////////////////////

                            tEnd=System.nanoTime();
                            float tdiff=(tEnd-tStart)/(1000000000f);
                            // Largest change allowed in this pass, 10% above the configured
                            // acceleration. Example: a filter of 2 and a pass of 0.05 s allow
                            // 0.11.
                            float maxchangespeed=(1.1f)*(GlobalVarsClass.speed_acceleration_filter)*tdiff;

                            float pichanges=(movePitch_obj-movePitch);
                            // Steps toward the target by at most maxchangespeed. Once within that
                            // distance it takes the target value, so it never overshoots.
                            if(Math.abs(pichanges)>maxchangespeed)
                            {

                                if(pichanges>0)
                                {
                                    movePitch=movePitch+maxchangespeed;

                                }else
                                {
                                    movePitch=movePitch-maxchangespeed;
                                }

                            }else
                            {
                                movePitch=movePitch_obj;
                            }

                            float rollchanges=(moveRoll_obj-moveRoll);
                            if(Math.abs(rollchanges)>maxchangespeed)
                            {

                                if(rollchanges>0)
                                {
                                    moveRoll=moveRoll+maxchangespeed;

                                }else
                                {
                                    moveRoll=moveRoll-maxchangespeed;
                                }


                            }else
                            {
                                moveRoll=moveRoll_obj;
                            }


                            tStart=tEnd;


                            ////////////////////  FIN FILTRADO DE LOS VALORES  ///////////////////////////

                        }else
                        {
                            // Without a valid position fix the loop ends and sends no more stick
                            // input.
                            mission_vstick_on=false;
                            setResultToToast(getString(R.string.error_no_location), true);
                        }

                    }

                    // Cleanup order: stop the GUI, zero the sticks and stop the virtual stick,
                    // restore the control mode, and only then allow a new thread.
                    stop_update_mission_GUI();
                    pauseVstickMission();
                    controlmodeclass.restoreOldControlMode();
                    manual_thread_running=false;
                }

            }.start();
        }
    }// function



//////////////// TRACKING MODE  ///////////////////////

    private void Enable_Trackmode()
    {

        // Other missions are stopped first, so track mode never runs alongside one of them.
        Stop_All_Missions();
        trackingclass.mission_track_on=true;

        startpausemission_but.setVisibility(View.GONE);
        stop_but.setVisibility(View.GONE);
        map_layout.setVisibility(View.GONE);

        // Hides the controls of the running auto mode. Disable_Trackmode shows the same ones
        // again.
        if(GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO))
        {

            if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY))
            {
                Vstick_off();
            }
            else if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI))
            {
                orbitspeedlayout.setVisibility(View.GONE);
            }
            else if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER))
            {
                vh_off();
            }

        }

        track_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
        setResultToToast(getString(R.string.Trackenabled),false);
        // The listener is added last, after the flag is on, so events arrive only while track mode
        // is set.
        addTrackListener();


    }// function

    private void Disable_Trackmode()
    {

        // stopTrackMission and the toast run only when track mode was on, so a second call skips
        // them.
        if(trackingclass.mission_track_on)
        {
            trackingclass.stopTrackMission();
            setResultToToast(getString(R.string.Trackdisabled),false);

        }

        trackingclass.mission_track_on=false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                map_layout.setVisibility(View.VISIBLE);


                if(GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO))
                {

                    if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY))
                    {
                        Vstick_on();

                    }else if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI))
                    {

                        orbitspeedlayout.setVisibility(View.VISIBLE);
                    }
                    else if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER))
                    {
                        vh_on();
                    }


                }

                track_but.setBackgroundColor(Color.BLACK);
                startpausemission_but.setVisibility(View.VISIBLE);
                stop_but.setVisibility(View.VISIBLE);
                trackspeedlayout.setVisibility(View.GONE);

            }// run
        });

        removeTrackListener();
    }// function



    private void addTrackListener() {
        trackingclass.getActiveTrackOperator().addListener(this);
    }// function

    private void removeTrackListener() {
        ActiveTrackOperator op = trackingclass.getActiveTrackOperator();
        // The operator can be null, and then removal is skipped. addTrackListener has no such
        // check.
        if (op != null) {
            op.removeListener(this);
        }
    }// function



    /**
     * Use this method to calculate the frame of activeTrackImageView and
     * calculate the tracking box for tracking missions.
     */
    private void updateActiveTrackRect(final ImageView iv, final ActiveTrackMissionEvent event) {

        if (iv == null || event == null) {
            return;
        }

        // Get the container
        View parent = (View) iv.getParent();

        if (event.getTrackingState() != null) {
            RectF rect = event.getTrackingState().getTargetRect();
            if (rect == null) {
                return;
            }
            // The target rect is in fractions of the parent view, so it is scaled by the parent
            // size. Example: centerX 0.5 and width 0.2 on a 1000 px parent give 400 to 600.
            final int startRecX = (int) ((rect.centerX() - rect.width() / 2) * parent.getWidth());
            final int startRecY = (int) ((rect.centerY() - rect.height() / 2) * parent.getHeight());
            final int endRecX = (int) ((rect.centerX() + rect.width() / 2) * parent.getWidth());
            final int endRecY = (int) ((rect.centerY() + rect.height() / 2) * parent.getHeight());

            // Pixel bounds are computed on the calling thread and captured. Only the view changes
            // are posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ActiveTrackTargetState state = event.getTrackingState().getState();


                    if (state != null) {

                        // States not listed keep the previous image, but the view is still moved
                        // and sized.
                        switch (state) {

                            case CANNOT_CONFIRM:
                            case UNKNOWN:
                                iv.setImageResource(R.drawable.visual_track_cannotconfirm);
                                break;
                            case WAITING_FOR_CONFIRMATION:
                                iv.setImageResource(R.drawable.visual_track_needconfirm);
                                break;
                            case TRACKING_WITH_LOW_CONFIDENCE:
                                iv.setImageResource(R.drawable.visual_track_lowconfidence);
                                break;
                            case TRACKING_WITH_HIGH_CONFIDENCE:
                                iv.setImageResource(R.drawable.visual_track_highconfidence);
                                break;
                        }

                        iv.setVisibility(View.VISIBLE);
                        iv.setX(startRecX);
                        iv.setY(startRecY);
                        iv.getLayoutParams().width = endRecX - startRecX;
                        iv.getLayoutParams().height = endRecY - startRecY;
                        iv.requestLayout();

                    }// null
                }

            });
        }
    }// function



    @Override
    public void onUpdate(final ActiveTrackMissionEvent event) {

        ActiveTrackState currentState = event.getCurrentState();
        ActiveTrackState previousState = event.getPreviousState();
        // Stays UNKNOWN when the event carries no tracking state, which hides the start button on
        // a state change.
        ActiveTrackTargetState downState= ActiveTrackTargetState.UNKNOWN;
        ActiveTrackTrackingState trackingState=event.getTrackingState();



        if(trackingState!=null)
        {
            downState=trackingState.getState();
                if(downState!=null)
                {

                    // A null state is stored as UNKNOWN, so current_targetState is never null
                    // after an event with a tracking state.
                    trackingclass.current_targetState= downState;
                }else
                {
                    trackingclass.current_targetState=ActiveTrackTargetState.UNKNOWN;
                }



            StringBuffer sb = new StringBuffer();


            //////////////////////////
            /////// TEST ERROR  ///////
            /////////////////////////

            String error_dji = (event.getError() == null ? "null" : event.getError().getDescription())+"\n";
            if(event.getError()!=null)
            {

                // An error is shown only when its text differs from the last one. prev_track_error
                // must not be null.
                if(!trackingclass.prev_track_error.equals(event.getError().getDescription()))
                {
                    Utils.addFirstLineToSB(sb, "Error", error_dji);
                    setResultToToast(sb.toString(), true);
                    trackingclass.prev_track_error=event.getError().getDescription();
                }
            }else
            {
                // "NONE" resets the memory, so the same error shows again when it comes back.
                trackingclass.prev_track_error="NONE";
            }

                ////////////////
                /////STATE /////


            if(trackingclass.current_targetState!=null)
            {

                if(trackingState.getTargetRect()!=null)
                {

                    //////////////////////////
                    /////// TEST CANNOT CONFIRM  ///////
                    /////////////////////////

                    // solo avisamos si cambia el Reason.

                    if (!trackingState.getReason().equals(ActiveTrackCannotConfirmReason.NONE))
                    {
                        // A reason is shown only when it changes. previous_trackingState must not
                        // be null.
                        if(!trackingclass.previous_trackingState.equals(trackingState.getReason()))
                        {
                            switch (trackingState.getReason())
                            {
                                case TARGET_TOO_FAR:
                                    setResultToToast(getString(R.string.target_far), true);
                                    break;
                                case TARGET_TOO_HIGH:
                                    setResultToToast(getString(R.string.target_high), true);
                                    break;
                                case TARGET_TOO_CLOSE:
                                    setResultToToast(getString(R.string.target_close), true);
                                    break;
                                case AIRCRAFT_TOO_HIGH:
                                    setResultToToast(getString(R.string.aircraft_high), true);
                                    break;
                                case AIRCRAFT_TOO_LOW:
                                    setResultToToast(getString(R.string.aircraft_low), true);
                                    break;
                                case BLOCKED_BY_OBSTACLE:
                                    setResultToToast(getString(R.string.blocked_obstacle), true);
                                    break;
                                case UNSTABLE_TARGET:
                                    setResultToToast(getString(R.string.unstable_target), true);
                                    break;
                                case GIMBAL_ATTITUDE_ERROR:
                                    setResultToToast(getString(R.string.gimbal_error), true);
                                    break;
                                case OBSTACLE_SENSOR_ERROR:
                                    setResultToToast(getString(R.string.obstacle_error), true);
                                    break;
                                case UNKNOWN:
                                    setResultToToast(getString(R.string.unknown_error), true);
                                    break;

                            }// case

                        }// REASON DIFFER


                    }// NONE
                    // Stored even when the reason is NONE, so a reason that returns after a clear
                    // event is shown again.
                    trackingclass.previous_trackingState=trackingState.getReason();

                }else
                {
                    // With no target rect the memory resets to UNKNOWN, so the next reason other
                    // than UNKNOWN is shown even if it repeats.
                    trackingclass.previous_trackingState= ActiveTrackCannotConfirmReason.UNKNOWN;


                }

            }else
            {
                trackingclass.previous_trackingState= ActiveTrackCannotConfirmReason.UNKNOWN;
            }


            updateActiveTrackRect(mTrackingImage, event);

        }else
        {

            downState=ActiveTrackTargetState.UNKNOWN;
        }



        // Buttons change only on a state transition. Repeated events in the same state leave them
        // as they are.
        if (currentState != null && previousState != null &&!previousState.equals(currentState)) {

            //si varia el status del target
            if (ActiveTrackTargetState.WAITING_FOR_CONFIRMATION.equals(downState)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startpausemission_but.setVisibility(View.VISIBLE);
                    }
                });

            } else if (ActiveTrackTargetState.UNKNOWN.equals(downState) || ActiveTrackTargetState.CANNOT_CONFIRM.equals(downState)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startpausemission_but.setVisibility(View.GONE);
                    }
                });

            }


            // update UI buttons
            if ( currentState == ActiveTrackState.FINDING_TRACKED_TARGET|| currentState == ActiveTrackState.AIRCRAFT_FOLLOWING ||
                    currentState ==  ActiveTrackState.ONLY_CAMERA_FOLLOWING || currentState ==  ActiveTrackState.CANNOT_CONFIRM||
                    currentState ==  ActiveTrackState.WAITING_FOR_CONFIRMATION||  currentState == ActiveTrackState.PERFORMING_QUICK_SHOT)

            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stop_but.setVisibility(View.VISIBLE);
                    }
                });


            }else if (currentState == ActiveTrackState.DISCONNECTED)
            {
                //disconected


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(trackingclass.mission_track_on)
                            {
                                stop_but.setVisibility(View.GONE);
                            }

                            mTrackingImage.setVisibility(View.GONE);
                            // Losing the connection leaves track mode fully and restores the
                            // mission controls. The runOnUiThread inside Disable_Trackmode runs at
                            // once here because this already runs on the UI thread.
                            Disable_Trackmode();

                        }//run
                    });



            }else if (currentState ==  ActiveTrackState.RECOVERING)
            {

                // target lost

                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {

                        if(trackingclass.mission_track_on)
                        {
                            stop_but.setVisibility(View.GONE);
                        }

                        mTrackingImage.setVisibility(View.GONE);
                        setResultToToast(getString(R.string.Status_Lost),true);

                    }//run

                });

            }
            else

            {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(trackingclass.mission_track_on)
                        {
                            stop_but.setVisibility(View.GONE);
                        }
                        mTrackingImage.setVisibility(View.GONE);
                    }
                });

            }


            ////////////////
            // circular

            if (currentState.equals(ActiveTrackState.AIRCRAFT_FOLLOWING)) {
                // Circular speed is requested only while the aircraft is following. The speed bar
                // is hidden in every other state and when the request fails.
                trackingclass.getActiveTrackOperator().getCircularSpeed(new CommonCallbacks.CompletionCallbackWith<Float>() {
                    @Override
                    public void onSuccess(final Float aFloat) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                trackspeedlayout.setVisibility(View.VISIBLE);

                                // Seekbar progress is the speed plus 5. intValue truncates toward
                                // zero, so -3.7 gives 2 and 0 gives 5.
                                int totalint=aFloat.intValue()+5;
                                track_seekbar.setProgress(totalint);
                            }
                        });
                    }

                    @Override
                    public void onFailure(DJIError djiError)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trackspeedlayout.setVisibility(View.GONE);
                            }
                        });

                    }//failure
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trackspeedlayout.setVisibility(View.GONE);
                    }
                });
            }
        }//current state




    }// function



//////////  ORBIT FUNCTIONS  ///////////////

    @Override
    protected void stopOrbitMission()
    {
        orbitclass.stopOrbitMission();
    }


    //////////  FOLLOWME  FUNCTIONS  ///////////////
    @Override
    protected void stopFollowMeMission(){
        followmeclass.stopFollowMeMission();
    }


//////////  TRIPOD  FUNCTIONS  ///////////////

    @Override
    protected void stop_tripod_mission()
    {
    tripodclass.stop_tripod_mission();
    }

    //////////  CINEMATIC  FUNCTIONS  ///////////////

    @Override
    protected void stop_cinematic_mission()
    {
        cinematicclass.stop_cinematic_mission();
    }

}// class
