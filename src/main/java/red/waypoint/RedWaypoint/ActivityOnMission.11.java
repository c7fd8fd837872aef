package red.waypoint.RedWaypoint;
import android.view.TextureView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;
import red.waypoint.Common.WpClass;

/**
 * Mission screen that flies waypoint missions itself by streaming virtual stick targets from a
 * background thread, instead of uploading the mission to the aircraft.
 */
public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener,View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener
{
    // Control mode handling
    private ControlModesClass controlmodeclass = new ControlModesClass();

    // Variables for virtual sticks control
    private float initial_heading = 0;
    private float movePitch = 0;
    private float moveRoll = 0;
    private float moveYaw = 0;
    private float moveThrottle = 0;

    // Variables for gimbal control
    private GimbalClass gimbalclass = new GimbalClass(this);

    // Variables for heading control
    private VirtualHeadingClass virtualheadingclass = new VirtualHeadingClass();

    // Variables for autoshot control
    private AutoShotClass autoshotclass = new AutoShotClass(this);

    // Variables for waypoint mission
    private boolean mission_rwp_on = false;
    /**
     * True from the moment the mission thread is requested until its cleanup has fully finished.
     */
    private boolean wp_thread_running = false;
    private boolean heigh_ok = false;
    private boolean heading_ok = false;
    private boolean moved_gimbal = false;
    /**
     * Distance at which a waypoint counts as reached. It is recomputed from the braking distance
     * on every check, so this starting value is only used before the first check.
     */
    private double waypoint_margin = 2.0;

    // Variables for pause actions
    private int pause_count_down = 0;
    /**
     * The pause action blocks the mission thread until this becomes true.
     */
    private boolean paused_interrupted = false;


    /**
     * Functions for virtual sticks control
     */
    // Function to send virtual sticks movements for missions
    private void wpvirstualstickmovement() {
        // Mission needs the aircraft to be flying
        if (!GlobalVarsClass.drone_state_flying) {
            // A mission cannot start on the ground: report it, stop the mission and its GUI
            // updates, and leave the markers fixed.
            setResultToToast(getString(R.string.error_need_takeoff), true);
            stopWPMission();
            stop_update_mission_GUI();
            MapVars.disable_wp_markers_drag(myContext);
        } else {
            // Switch to waypoint control mode
            controlmodeclass.setWPControlMode();
            // Save initial heading for initial direction heading mode
            initial_heading = (float) GlobalVarsClass.droneHeading;
            // Change flag for running thread and create runnable thread for mission
            wp_thread_running = true;
            // One pass of the loop computes targets for the next waypoint. Virtual sticks hold
            // only while mission_rwp_on stays true.
            Thread wpmissionthread = new Thread() {
                @Override
                public void run() {
                    //Save initial aircraft data
                    moved_gimbal = false;
                    float initial_altitude;
                    int movement_update = 0;
                    int reduced_speed = 0;
                    int updated_altitud = 0;
                    float margin_altitude = 0.5f;
                    float margin_heading = 0.5f;
                    // Yaw output starts at the current heading, so the first rate-limited yaw step
                    // does not jump.
                    moveYaw = Utils.setangle_180to180((float) GlobalVarsClass.droneHeading);
                    // Reference altitude taken once per mission run. The 3 m extra climb or
                    // descent below only applies while the drone is still on the far side of this
                    // value.
                    initial_altitude = GlobalVarsClass.droneLocationAlt;
                    long start, end;
                    start = System.nanoTime();
                    // Mavic Mini uses wider altitude and heading tolerances before a waypoint is
                    // treated as ready.
                    if(Definitions.mavic_mini){
                        //Different values for mavic mini
                        margin_altitude = 1.0f;
                        margin_heading = 1.0f;
                    }
                    // Check flag for thread to be stopped
                    while (mission_rwp_on) {
                        // Calculate best moves based on location and mission status
                        // Check if we have a good location
                        if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                            LatLng drone_pos = new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng);
                            // Check if mission is loaded, if not, stop everything
                            if (GlobalVarsClass.mission.waypointList != null) {

                                // Check if we have not passed the last waypoint, if so, finish mission
                                if (GlobalVarsClass.mission_next_waypoint_number < GlobalVarsClass.mission.waypointList.size()) {

                                    //Declare waypoint for next mission
                                    Waypoint redwp, redwp_old;

                                    // mission_next_waypoint_number is the index of the waypoint
                                    // being flown to. It is advanced only when that waypoint is
                                    // reached.
                                    WpClass mywp = GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission_next_waypoint_number);

                                    redwp = mywp.redwp;
                                    LatLng target_pos = new LatLng(redwp.coordinate.getLatitude(), redwp.coordinate.getLongitude());

                                    // Compare with previous waypoint to keep aircraft in line with mission
                                    if(GlobalVarsClass.mission_next_waypoint_number>0) {
                                        WpClass mywp_old = GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission_next_waypoint_number - 1);
                                        redwp_old = mywp_old.redwp;
                                    }else{
                                        // For waypoint 0 the segment start is the waypoint itself,
                                        // so the segment length is zero. Nothing below divides by
                                        // it in that case. The ramp branch runs only for a nonzero
                                        // altitude difference, and heading and gimbal have
                                        // separate branches for waypoint 0.
                                        redwp_old = mywp.redwp;
                                    }
                                    LatLng old_drone_pos = new LatLng(redwp_old.coordinate.getLatitude(), redwp_old.coordinate.getLongitude());
                                    //find total distance for the segment and actual distance traveled till now
                                    double mission_section_total_distance = SphericalUtil.computeDistanceBetween(old_drone_pos, target_pos);
                                    // Straight-line distance from the previous waypoint, not
                                    // progress projected onto the segment. Lateral drift also
                                    // increases it.
                                    double mission_section_traveled_distance = SphericalUtil.computeDistanceBetween(old_drone_pos, drone_pos);
                                    float new_desired_drone_altitude = mywp.redwp.altitude;

                                    //check if mission is transitional with point by point with no action, or just normal
                                    if (GlobalVarsClass.mAltitudeTransition.equals(Definitions.TransitionMode.TRANS_RAMP)) {
                                        // Positive when climbing toward this waypoint, negative
                                        // when descending.
                                        float altitude_difference = mywp.redwp.altitude - redwp_old.altitude;
                                        if (altitude_difference != 0) {
                                            //there is transition from one altitude to another, so altitude must change according with distance
                                            new_desired_drone_altitude = redwp_old.altitude + (float) (altitude_difference * mission_section_traveled_distance / mission_section_total_distance);
                                            if (altitude_difference > 0) {
                                                // The 1 m lead keeps the target ahead of the
                                                // aircraft in the direction of travel, so the
                                                // commanded vertical motion never reverses.
                                                new_desired_drone_altitude = new_desired_drone_altitude + 1f; //this to be sure that new altitude target is higher so vertical speed does not get negative
                                            } else {
                                                new_desired_drone_altitude = new_desired_drone_altitude - 1f; //this to be sure that new altitude target is lower so vertical speed does not get positive

                                            }

                                            if (GlobalVarsClass.relative_altitude_enabled) {
                                                // With relative altitude, the absolute target is
                                                // relative_altitude plus the waypoint value. The
                                                // ramp uses a fixed 2 m tolerance, not
                                                // margin_altitude.
                                                if (Math.abs(GlobalVarsClass.relative_altitude + new_desired_drone_altitude - GlobalVarsClass.droneLocationAlt) < 2.0) {
                                                    heigh_ok = true;
                                                    updated_altitud = 1;
                                                } else {
                                                    heigh_ok = false;
                                                    // The first time the aircraft falls behind the ramp,
                                                    // the warning also suggests reducing speed. After
                                                    // that, the plain warning is shown only when it
                                                    // falls behind again after having caught up.
                                                    if (reduced_speed == 0) {
                                                        setResultToToast(getString(R.string.warning_vertical_speed) + getString(R.string.warning_reduce_speed), true);
                                                        reduced_speed = 1;
                                                    } else {
                                                        if (updated_altitud == 1) {
                                                            setResultToToast(getString(R.string.warning_vertical_speed), true);
                                                        }
                                                    }
                                                    // Marks "behind the ramp", so the next catch-up
                                                    // followed by a miss warns again.
                                                    updated_altitud = 0;
                                                }
                                            } else {
                                                if (Math.abs(new_desired_drone_altitude - GlobalVarsClass.droneLocationAlt) < 2.0) {
                                                    heigh_ok = true;
                                                    updated_altitud = 1;
                                                } else {
                                                    heigh_ok = false;
                                                    if (reduced_speed == 0) {
                                                        setResultToToast(getString(R.string.warning_vertical_speed) + getString(R.string.warning_reduce_speed), true);
                                                        reduced_speed = 1;
                                                    } else {
                                                        if (updated_altitud == 1) {
                                                            setResultToToast(getString(R.string.warning_vertical_speed), true);
                                                        }
                                                    }
                                                    updated_altitud = 0;
                                                }
                                            }
                                        } else {
                                            //no change in altitude so we just keep altitude at desired level
                                            if (GlobalVarsClass.relative_altitude_enabled) {
                                                // Flat segment in ramp mode: hold the waypoint
                                                // altitude within margin_altitude.
                                                if (Math.abs(mywp.redwp.altitude + GlobalVarsClass.relative_altitude - GlobalVarsClass.droneLocationAlt) < margin_altitude) {
                                                    //drone altitude is already desired altitude, so only necessary to keep altitude
                                                    heigh_ok = true;
                                                } else {
                                                    if (mywp.redwp.altitude + GlobalVarsClass.relative_altitude - GlobalVarsClass.droneLocationAlt > 0) {
                                                        // Adds 3 m to the climb target only while the drone
                                                        // has not yet risen above its starting altitude. The
                                                        // descent case mirrors this.
                                                        if (GlobalVarsClass.droneLocationAlt <= initial_altitude) {
                                                            //drone need more aggressive change in altitude
                                                            new_desired_drone_altitude = new_desired_drone_altitude + 3.0f; //set new altitude to ensure climbing
                                                        }
                                                    }
                                                    else {
                                                        if (GlobalVarsClass.droneLocationAlt >= initial_altitude) {
                                                            //drone need more aggressive change in altitude
                                                            new_desired_drone_altitude = new_desired_drone_altitude - 3.0f; //set new altitude to ensure descending
                                                        }

                                                    }
                                                }
                                            } else {
                                                if (Math.abs(mywp.redwp.altitude - GlobalVarsClass.droneLocationAlt) < margin_altitude) {
                                                    heigh_ok = true;
                                                } else {
                                                    if (mywp.redwp.altitude - GlobalVarsClass.droneLocationAlt > 0) {
                                                        if (GlobalVarsClass.droneLocationAlt <= initial_altitude) {
                                                            //drone need more aggressive change in altitude
                                                            new_desired_drone_altitude = new_desired_drone_altitude + 3.0f; //set new altitude to ensure climbing
                                                        }
                                                    } else {
                                                        if (GlobalVarsClass.droneLocationAlt >= initial_altitude) {
                                                            //drone need more aggressive change in altitude
                                                            new_desired_drone_altitude = new_desired_drone_altitude - 3.0f; //set new altitude to ensure descending
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        //non transitional mission, we just keep aircraft at waypoint altitude
                                        if (GlobalVarsClass.relative_altitude_enabled) {
                                            if (Math.abs(mywp.redwp.altitude + GlobalVarsClass.relative_altitude - GlobalVarsClass.droneLocationAlt) < margin_altitude) {
                                                heigh_ok = true;
                                            } else {
                                                if (mywp.redwp.altitude + GlobalVarsClass.relative_altitude - GlobalVarsClass.droneLocationAlt > 0) {
                                                    if (GlobalVarsClass.droneLocationAlt <= initial_altitude) {
                                                        //drone need more aggressive change in altitude
                                                        new_desired_drone_altitude = new_desired_drone_altitude + 3.0f; //set new altitude to ensure climbing
                                                    }
                                                } else {
                                                    if (GlobalVarsClass.droneLocationAlt >= initial_altitude) {
                                                        //drone need more aggressive change in altitude
                                                        new_desired_drone_altitude = new_desired_drone_altitude - 3.0f; //set new altitude to ensure descending
                                                    }

                                                }
                                            }
                                        }
                                        else {
                                            if (Math.abs(mywp.redwp.altitude - GlobalVarsClass.droneLocationAlt) < margin_altitude) {
                                                heigh_ok = true;
                                            } else {
                                                if (mywp.redwp.altitude - GlobalVarsClass.droneLocationAlt > 0) {
                                                    if (GlobalVarsClass.droneLocationAlt <= initial_altitude) {
                                                        //drone need more aggressive change in altitude
                                                        new_desired_drone_altitude = new_desired_drone_altitude + 3.0f; //set new altitude to ensure climbing
                                                    }
                                                } else {
                                                    if (GlobalVarsClass.droneLocationAlt >= initial_altitude) {
                                                        //drone need more aggressive change in altitude
                                                        new_desired_drone_altitude = new_desired_drone_altitude - 3.0f; //set new altitude to ensure descending
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    //To check drone orientation we compare the bearing to the target with the heading requested by the mission
                                    float bearing_to_target = (float) SphericalUtil.computeHeading(drone_pos, target_pos);
                                    // By default the aircraft faces the bearing to the target. The
                                    // modes below may replace this.
                                    float drone_desired_heading = bearing_to_target;
                                    //Need check if using mission heading, different for Auto mode
                                    if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.AUTO) {
                                        // AUTO only flags heading_ok once the aircraft already
                                        // faces the target. Like heigh_ok, the flag stays true
                                        // until the waypoint is reached and both are reset.
                                        if (Math.abs((float) GlobalVarsClass.droneHeading - drone_desired_heading) < margin_heading) {
                                            heading_ok = true;
                                        }
                                    } else if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.USING_INITIAL_DIRECTION) {
                                        drone_desired_heading = initial_heading;
                                        // Heading never needs to converge here, so horizontal
                                        // motion is not held back.
                                        heading_ok = true; //due to fixed heading no need to change actual heading of the aircraft
                                    } else if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST) {
                                        // poi_associated of -1 means no POI. A missing or
                                        // out-of-range POI falls back to AUTO behaviour.
                                        if ((mywp.poi_associated != -1) && (!GlobalVarsClass.mission.pointofinterestList.isEmpty())) {
                                            if (mywp.poi_associated < GlobalVarsClass.mission.pointofinterestList.size()) {
                                                heading_ok = true; //due to changing heading we ensure always we have the right heading
                                                drone_desired_heading = (float) SphericalUtil.computeHeading(drone_pos, GlobalVarsClass.mission.pointofinterestList.get(mywp.poi_associated).pointofinterest);
                                            } else {
                                                //no POI defined, we calculated as auto
                                                if (Math.abs((float) GlobalVarsClass.droneHeading - drone_desired_heading) < margin_heading) {
                                                    heading_ok = true;
                                                }
                                            }
                                        } else {
                                            //no POI defined, we calculated as auto
                                            if (Math.abs((float) GlobalVarsClass.droneHeading - drone_desired_heading) < margin_heading) {
                                                heading_ok = true;
                                            }
                                        }
                                    }else if(GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.USING_WAYPOINT_HEADING) {
                                        heading_ok = true;
                                        if(GlobalVarsClass.mission_next_waypoint_number==0){
                                            // The first waypoint has no previous one to
                                            // interpolate from, so its own heading is used
                                            // directly.
                                            drone_desired_heading = Utils.setangle_180to180(mywp.redwp.heading);
                                        }else
                                        {
                                            // Heading interpolated along the segment. The (int)
                                            // cast truncates the offset. Example: 10° to 90°,
                                            // halfway gives 40 + 10 = 50°. The difference is not
                                            // wrapped, so 350° to 10° interpolates through 180°.
                                            drone_desired_heading = Utils.setangle_180to180((int) ((redwp.heading - redwp_old.heading) * mission_section_traveled_distance / mission_section_total_distance) + redwp_old.heading);
                                        }
                                    } else if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER) {
                                        heading_ok = true;
                                        // The remote controller steers the heading through the
                                        // virtual heading value.
                                        drone_desired_heading = virtualheadingclass.virtual_heading;
                                    }
                                    else {
                                        //unknown mode, heading set to 0
                                        heading_ok = true;
                                        // Any other mode points the aircraft to heading 0.
                                        drone_desired_heading = 0;
                                    }

                                    //Drone heading already done, now set gimbal pitch for waypoint and POI
                                    if (GlobalVarsClass.mGimbalMode != Definitions.GimbalPitchMode.MANUAL) {
                                        if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST) {
                                            if ((mywp.poi_associated != -1) && (!GlobalVarsClass.mission.pointofinterestList.isEmpty())) {
                                                if (mywp.poi_associated < GlobalVarsClass.mission.pointofinterestList.size()) {
                                                    double distance_to = SphericalUtil.computeDistanceBetween(drone_pos, GlobalVarsClass.mission.pointofinterestList.get(mywp.poi_associated).pointofinterest);
                                                    // Pitch from the height above the POI and the ground
                                                    // distance to it, clamped to the gimbal's allowed
                                                    // range.
                                                    float calculated_gimbal_pitch = (float) Utils.POIgimbalAngle(GlobalVarsClass.droneLocationAlt - GlobalVarsClass.mission.pointofinterestList.get(mywp.poi_associated).poialtitude, distance_to);
                                                    if(calculated_gimbal_pitch > GlobalVarsClass.gimbal_max_angle){
                                                        GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_max_angle;
                                                    }else if(calculated_gimbal_pitch < GlobalVarsClass.gimbal_min_angle){
                                                        GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_min_angle;
                                                    }else{
                                                        GlobalVarsClass.desiredgimbalangle = calculated_gimbal_pitch;
                                                    }
                                                } else {
                                                    // Pitch 0 whenever there is no usable POI.
                                                    GlobalVarsClass.desiredgimbalangle = 0; //no pitch for gimbal at no POI
                                                }
                                            } else {
                                                GlobalVarsClass.desiredgimbalangle = 0; //no pitch for gimbal at no POI
                                            }
                                        } else if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.USING_WAYPOINT_HEADING) {
                                            if (GlobalVarsClass.mission_next_waypoint_number == 0) {
                                                // Applied only once per first waypoint, not re-sent
                                                // on every pass.
                                                if (!moved_gimbal) {
                                                    GlobalVarsClass.desiredgimbalangle = mywp.redwp.gimbalPitch;
                                                    moved_gimbal = true;
                                                }
                                            }else
                                            {
                                                // Pitch interpolated by distance travelled, with the
                                                // offset truncated to whole degrees. Example: −10°
                                                // to −50°, 25% of the way gives −10 + (−10) = −20°,
                                                // then clamped to the gimbal limits.
                                                float calculated_gimbal_pitch = redwp_old.gimbalPitch + (int) ((redwp.gimbalPitch - redwp_old.gimbalPitch) * mission_section_traveled_distance / mission_section_total_distance);
                                                if(calculated_gimbal_pitch > GlobalVarsClass.gimbal_max_angle){
                                                    GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_max_angle;
                                                }else if(calculated_gimbal_pitch < GlobalVarsClass.gimbal_min_angle){
                                                    GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_min_angle;
                                                }else{
                                                    GlobalVarsClass.desiredgimbalangle = calculated_gimbal_pitch;
                                                }
                                            }
                                        }
                                    }
                                    // Direction factors for the horizontal speed
                                    float pitch_speed_factor;
                                    // Components of the unit direction to the target. Both are
                                    // zero whenever the aircraft should hold position.
                                    float roll_speed_factor;
                                    //everything ready, checking if waypoint is reached
                                    if ((heigh_ok) && (heading_ok)) {
                                        double distance_to = SphericalUtil.computeDistanceBetween(drone_pos, target_pos);

                                        // Margin from braking distance
                                        waypoint_margin = (GlobalVarsClass.droneSpeedXY*GlobalVarsClass.droneSpeedXY)/(2*GlobalVarsClass.speed_acceleration_filter);
                                        if(waypoint_margin<1){
                                            waypoint_margin = 1;
                                        }
                                        if (Math.abs(distance_to) > waypoint_margin) {
                                            //just move towards waypoint
                                            //calculate factors
                                            pitch_speed_factor = (float) Math.sin(Math.toRadians(bearing_to_target));
                                            roll_speed_factor = (float) Math.cos(Math.toRadians(bearing_to_target));

                                        } else {
                                            //Means reached
                                            if (autoshotclass.autoshot_wp_enabled && mAutoshootMode.equals(Definitions.AutoShootMode.WAYPOINT_SHOT)) {
                                                autoshotclass.take_single_picture_autoshot();
                                            }
                                            // Executed actions (if any)
                                            for (int i = 0; i < mywp.actionList.size(); i++) {
                                                if (mywp.actionList.get(i).type.equals(Definitions.WPActions.PAUSE)) {
                                                    // Ramps the commanded speeds down at the
                                                    // acceleration limit before pausing.
                                                    while ((movePitch != 0) && (moveRoll != 0)) {
                                                        //If pause, better to stop faster
                                                        end = System.nanoTime();
                                                        float dt = (end - start) / 1000000000.0f;
                                                        start = end;
                                                        // Allowed speed change this step. The 1.1 factor
                                                        // makes it 10% above the filter rate. Example: 2
                                                        // m/s², 0.05 s gives 0.11 m/s.
                                                        float max_speed_change = GlobalVarsClass.speed_acceleration_filter * 1.1f * dt; //by safety
                                                        //moveRoll smooth transition
                                                        float delta_moveRoll = 0 - moveRoll;
                                                        if (Math.abs(delta_moveRoll) > max_speed_change) {
                                                            //delta greater than max delta in dt, so adjust change to max in dt
                                                            if (delta_moveRoll > 0) {
                                                                moveRoll = moveRoll + max_speed_change;

                                                            } else {
                                                                moveRoll = moveRoll - max_speed_change;
                                                            }
                                                        } else {
                                                            //total change below max in dt so we just use desired change
                                                            moveRoll = 0;
                                                        }
                                                        //movePitch smooth transition
                                                        float delta_movePitch = 0 - movePitch;
                                                        if (Math.abs(delta_movePitch) > max_speed_change) {
                                                            //delta greater than max delta in dt, so adjust change to max in dt
                                                            if (delta_movePitch > 0) {
                                                                movePitch = movePitch + max_speed_change;
                                                            } else {
                                                                movePitch = movePitch - max_speed_change;
                                                            }
                                                        } else {
                                                            //total change below max in dt so we just use desired change
                                                            movePitch = 0;
                                                        }
                                                    }
                                                    // The action's time is handed to the pause timer.
                                                    // The loop then polls once per second until
                                                    // paused_interrupted is set.
                                                    pause_count_down = mywp.actionList.get(i).time;
                                                    start_pause_timer_task();
                                                    while (!paused_interrupted) {
                                                        try {
                                                            Thread.sleep(1000);
                                                            // Resets the timing base after each sleep, so the
                                                            // next dt does not include the pause and allow one
                                                            // large speed jump.
                                                            start = System.nanoTime();
                                                        } catch (InterruptedException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.SPEED)) {
                                                    GlobalVarsClass.desiredspeed_km_h = mywp.actionList.get(i).speed;
                                                    // Converts km/h to m/s. Example: 36 km/h gives 10
                                                    // m/s.
                                                    GlobalVarsClass.desiredspeed_m_s = GlobalVarsClass.desiredspeed_km_h/3.6f;
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.GIMBAL)) {
                                                    gimbalclass.movegimbalmanualattime(mywp.actionList.get(i).gimbal_angle, mywp.actionList.get(i).gimbal_time);
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.SHOT_IMAGE)) {
                                                    take_single_picture();
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.START_REC)) {
                                                    start_recording();
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.STOP_REC)) {
                                                    stop_recording();
                                                }
                                            }
                                            // Next waypoint point to next element in mission list
                                            GlobalVarsClass.mission_next_waypoint_number++;
                                            // The next waypoint must again reach altitude and
                                            // heading before any horizontal motion.
                                            heigh_ok = false;
                                            heading_ok = false;
                                            moved_gimbal = false;
                                            // Check if last waypoint reached, in case, to act according with finish mission setting
                                            if (GlobalVarsClass.mission_next_waypoint_number < GlobalVarsClass.mission.waypointList.size()) {
                                                // Update Map GUI colors
                                                MapVars.update_wp_Marker_color(myContext, GlobalVarsClass.mission_next_waypoint_number - 1);

                                            } else {
                                                // Ending mission, ending action
                                                GlobalVarsClass.mission_next_waypoint_number = 0;
                                                if (GlobalVarsClass.mFinishedAction == WaypointMissionFinishedAction.GO_FIRST_WAYPOINT) {
                                                    // Return to first point in mission
                                                    // Update Map GUI colors
                                                    MapVars.update_all_wp_colors(myContext);
                                                } else {
                                                    // Any other finish action ends the loop. The
                                                    // aircraft is slowed first, then movement_update is
                                                    // set to 1 so the finish action runs after cleanup.
                                                    mission_rwp_on = false;
                                                    //If Autogohome or Autoland, better stop drone with no delay
                                                    while ((movePitch != 0) && (moveRoll != 0)) {
                                                        end = System.nanoTime();
                                                        float dt = (end - start) / 1000000000.0f;
                                                        start = end;
                                                        float max_speed_change = GlobalVarsClass.speed_acceleration_filter * 1.1f * dt; //by safety
                                                        //moveRoll smooth transition
                                                        float delta_moveRoll = 0 - moveRoll;
                                                        if (Math.abs(delta_moveRoll) > max_speed_change) {
                                                            //delta greater than max delta in dt, so adjust change to max in dt
                                                            if (delta_moveRoll > 0) {
                                                                moveRoll = moveRoll + max_speed_change;

                                                            } else {
                                                                moveRoll = moveRoll - max_speed_change;
                                                            }
                                                        } else {
                                                            //total change below max in dt so we just use desired change
                                                            moveRoll = 0;
                                                        }
                                                        //movePitch smooth transition
                                                        float delta_movePitch = 0 - movePitch;
                                                        if (Math.abs(delta_movePitch) > max_speed_change) {
                                                            //delta greater than max delta in dt, so adjust change to max in dt
                                                            if (delta_movePitch > 0) {
                                                                movePitch = movePitch + max_speed_change;
                                                            } else {
                                                                movePitch = movePitch - max_speed_change;
                                                            }
                                                        } else {
                                                            //total change below max in dt so we just use desired change
                                                            movePitch = 0;
                                                        }
                                                    }
                                                    // Only normal mission completion sets this. Error
                                                    // exits leave it at 0 and skip the finish action and
                                                    // marker re-enable.
                                                    movement_update = 1;
                                                }
                                            }
                                            // The arrival pass commands no horizontal speed, so
                                            // the aircraft stops at the waypoint while the next
                                            // one is loaded.
                                            pitch_speed_factor = 0;
                                            roll_speed_factor = 0;
                                        }
                                    }else{
                                        //not ready yet, no horizontal movement
                                        pitch_speed_factor = 0;
                                        roll_speed_factor = 0;
                                    }
                                    // Altitude target for virtual sticks
                                    if (GlobalVarsClass.relative_altitude_enabled) {
                                        // Throttle carries an absolute altitude target, not a
                                        // vertical speed. This is why it is offset by
                                        // relative_altitude here.
                                        moveThrottle = new_desired_drone_altitude + GlobalVarsClass.relative_altitude;
                                    } else {
                                        moveThrottle = new_desired_drone_altitude;
                                    }

                                    // Target velocity components at the current mission speed. The
                                    // rate limit below approaches them gradually.
                                    float pitch_desired_speed = GlobalVarsClass.desiredspeed_m_s * pitch_speed_factor;
                                    float roll_desired_speed = GlobalVarsClass.desiredspeed_m_s * roll_speed_factor;

                                    //Smooth transition for acceleration
                                    end = System.nanoTime();
                                    // Seconds since the previous pass, from nanoTime.
                                    float dt = (end - start) / 1000000000.0f;
                                    start = end;
                                    float max_speed_change = GlobalVarsClass.speed_acceleration_filter*1.1f*dt;
                                    // Largest heading change this step. Example: 30 °/s and 0.1 s
                                    // give 3°.
                                    float max_angular_rotation = GlobalVarsClass.angular_rotation_filter*dt;

                                    float current_heading = moveYaw;
                                    float target_heading_360 = Utils.setangle0to360(drone_desired_heading);
                                    float current_heading_360 = Utils.setangle0to360(current_heading);
                                    // Picks the shorter way round. Example: current 350°, target
                                    // 10° gives 340°, which becomes −20° and turns clockwise.
                                    // Current 10°, target 350° turns anticlockwise by 20°.
                                    float angle_difference_to_target = Math.abs(current_heading_360 - target_heading_360);
                                    boolean use_positive_angle_to_target = true;
                                    if(current_heading_360 < target_heading_360){
                                        if(angle_difference_to_target < 180){
                                            //ok we go clockwise
                                            use_positive_angle_to_target = true;
                                        }else
                                        {
                                            //we should go anticlockwise but it is better to jump
                                            angle_difference_to_target = angle_difference_to_target - 360.0f;
                                            use_positive_angle_to_target = false;
                                        }

                                    }else{
                                        //current_heading_360 >= target_heading_360
                                        if(angle_difference_to_target < 180){
                                            //ok we go anticlockwise
                                            use_positive_angle_to_target = false;
                                        }else
                                        {
                                            //we should go clockwise but it is better to jump
                                            angle_difference_to_target = angle_difference_to_target - 360.0f;
                                            use_positive_angle_to_target = true;
                                        }
                                    }
                                    //from here, we have in angle_difference_to_target the real difference and we have the way we have to turn
                                    //we have to use as next heading, angle relative -180 to 180
                                    if (Math.abs(angle_difference_to_target) > max_angular_rotation) {
                                        //delta greater than max delta in dt, so adjust change to max in dt
                                        if (use_positive_angle_to_target) {
                                            // The step is taken from the 0–360 heading and the
                                            // result is normalized back to −180..180.
                                            moveYaw = Utils.setangle_180to180(current_heading_360 + max_angular_rotation);
                                        } else {
                                            moveYaw = Utils.setangle_180to180(current_heading_360 - max_angular_rotation);

                                        }
                                    } else {
                                        //total change below max in dt so we just use desired change
                                        moveYaw = drone_desired_heading;
                                    }

                                    //movePitch smooth transition
                                    float delta_movePitch = pitch_desired_speed - movePitch;

                                    // Speed moves toward its target by at most max_speed_change
                                    // per pass. Without this, the command would jump to full
                                    // speed.
                                    if(Math.abs(delta_movePitch)>max_speed_change){
                                        //delta greater than max delta in dt, so adjust change to max in dt
                                        if(delta_movePitch>0) {
                                            movePitch = movePitch + max_speed_change;
                                        }else
                                        {
                                            movePitch = movePitch - max_speed_change;
                                        }
                                    }else{
                                        //total change below max in dt so we just use desired change
                                        movePitch = pitch_desired_speed;
                                    }
                                    //moveRoll smooth transition
                                    float delta_moveRoll = roll_desired_speed - moveRoll;

                                    if(Math.abs(delta_moveRoll)>max_speed_change){
                                        //delta greater than max delta in dt, so adjust change to max in dt
                                        if(delta_moveRoll>0) {
                                            moveRoll = moveRoll + max_speed_change;
                                        }else
                                        {
                                            moveRoll = moveRoll - max_speed_change;
                                        }
                                    }else{
                                        //total change below max in dt so we just use desired change
                                        moveRoll = roll_desired_speed;
                                    }


                                } else{
                                    // Ending mission, ending action
                                    GlobalVarsClass.mission_next_waypoint_number = 0;
                                    // Reached when the index is already past the list at the start
                                    // of a pass. This follows the same finish rules as arrival at
                                    // the last waypoint.
                                    if (GlobalVarsClass.mFinishedAction == WaypointMissionFinishedAction.GO_FIRST_WAYPOINT) {
                                        // Return to first point in mission
                                        // Update Map GUI colors
                                        MapVars.update_all_wp_colors(myContext);
                                    } else {
                                        mission_rwp_on = false;
                                        //If Autogohome or Autoland, better stop drone with no delay
                                        while ((movePitch != 0) && (moveRoll != 0)) {
                                            end = System.nanoTime();
                                            float dt = (end - start) / 1000000000.0f;
                                            start = end;
                                            float max_speed_change = GlobalVarsClass.speed_acceleration_filter * 1.1f * dt; //by safety
                                            //moveRoll smooth transition
                                            float delta_moveRoll = 0 - moveRoll;
                                            if (Math.abs(delta_moveRoll) > max_speed_change) {
                                                //delta greater than max delta in dt, so adjust change to max in dt
                                                if (delta_moveRoll > 0) {
                                                    moveRoll = moveRoll + max_speed_change;

                                                } else {
                                                    moveRoll = moveRoll - max_speed_change;
                                                }
                                            } else {
                                                //total change below max in dt so we just use desired change
                                                moveRoll = 0;
                                            }
                                            //movePitch smooth transition
                                            float delta_movePitch = 0 - movePitch;
                                            if (Math.abs(delta_movePitch) > max_speed_change) {
                                                //delta greater than max delta in dt, so adjust change to max in dt
                                                if (delta_movePitch > 0) {
                                                    movePitch = movePitch + max_speed_change;
                                                } else {
                                                    movePitch = movePitch - max_speed_change;
                                                }
                                            } else {
                                                //total change below max in dt so we just use desired change
                                                movePitch = 0;
                                            }
                                        }
                                        movement_update = 1;
                                    }
                                }
                            } else {
                                // Loading mission error, stop mission
                                mission_rwp_on = false;
                                // A null waypoint list ends the mission with no finish action.
                                setResultToToast("ERROR: NO MISSION", true);
                                movement_update = 0;
                            }
                        } else {
                            // We don't have good location, we have to stop the mission
                            mission_rwp_on = false;
                            setResultToToast(getString(R.string.error_no_location), true);
                            movement_update = 0;
                        }
                    }
                    //Mission finished
                    stop_update_mission_GUI();
                    force_stop_wp_mission();
                    controlmodeclass.restoreOldControlMode();
                    // Finish action and marker re-enable run only after a normal mission end,
                    // never after a location or mission-loading error.
                    if(movement_update == 1) {
                        // Ending mission, ending action
                        switch (GlobalVarsClass.mFinishedAction) {
                            case GO_HOME:
                                autogohome();
                                break;
                            case AUTO_LAND:
                                autoland();
                                break;
                            case NO_ACTION:
                                setResultToToast(getString(R.string.toast_finish_mision), false);
                                break;
                            default:
                                break;
                        }
                        MapVars.enable_wp_markers_drag(myContext);
                        MapVars.update_all_wp_colors(myContext);
                    }

                    // Thread finished
                    wp_thread_running = false;
                }
            };
            //Setting max priority to thread
            wpmissionthread.setPriority(Thread.MAX_PRIORITY);
            // Starting thread wpmissionthread
            wpmissionthread.start();
        }
    }

}
