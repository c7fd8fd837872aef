package red.waypoint.RedWaypoint;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.google.android.gms.maps.model.LatLng;
import dji.common.bus.UXSDKEventBus;
import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackTargetState;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import dji.ux.internal.Events;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

/**
 * The in-flight mission screen. It routes taps, long presses, toggles and touches on the map,
 * camera and control overlays to mission, tracking, follow-me and simulator helpers.
 */
public class ActivityOnMission extends ActivityBaseMission
        implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {
    private LinearLayout wp_buttons;
    private CustomizedHomeWidget home_but;
    private Button helpcam_but;
    private RelativeLayout top_buttons_layout, telemetrylayout;
    private boolean full_camera_view = false;
    private RelativeLayout cam_hide_layout;
    private boolean cammenuvisible = true;
    private ImageButton locate_but;
    private boolean dji_is_connected = false;
    private LinearLayout startstoplayout, tolandlayout, expand_vstick_layout;
    private ImageView manualdirection, virtualheading_img;
    private VirtualHeadingClass virtualheadingclass = new VirtualHeadingClass();
    private int count_down = 0;
    private FollowMeClass followmeclass = new FollowMeClass(this);
    private TrackingClass trackingclass = new TrackingClass(this);
    private SimulatorClass simulator = new SimulatorClass(this);
    private boolean clicked_paused = true;
    private double manualcontrol_direction = 0.0;
    private double prev_manualcontrol_direction = 0.0;
    private boolean vstick_minimized = false;
    private boolean constantmapupdate = false;
    private CustomizedTakeoffWidget takeoff_but;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        switch (id) {
            case R.id.orange_button_cam:
                // NaN means no fix yet. It is checked before the coordinate check, and the same
                // guard and 1 m minimum altitude are repeated for the blue and flatland buttons.
                if ((!Double.isNaN(GlobalVarsClass.droneLocationLat)) && (!Double.isNaN(GlobalVarsClass.droneLocationLng)) && (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng))) {
                    if (GlobalVarsClass.droneLocationAlt >= 1.0F) {
                        showsetPOIDialog();
                    } else {
                        setResultToToast(getString(R.string.error_lowaltitude), true);
                    }

                }
                break;
            case R.id.stopmission_button:
                // While tracking, a target still awaiting confirmation is rejected rather than the
                // mission stopped. A null target state falls through to a plain stop.
                if (trackingclass.mission_track_on) {
                    if (trackingclass.current_targetState != null) {
                        if (trackingclass.current_targetState.equals(ActiveTrackTargetState.WAITING_FOR_CONFIRMATION)) {
                            trackingclass.RejectTracking();
                        } else {
                            trackingclass.stopTrackMission();
                        }
                    } else {
                        trackingclass.stopTrackMission();
                    }
                } else {
                    Stop_All_Missions();
                }
                break;
            case R.id.to_button:
                if (!GlobalVarsClass.drone_state_flying) {
                    ask_autotakeoff();
                } else {
                    // Tracking and missions are cancelled before any takeoff or landing request.
                    // The same button then toggles between asking to land and cancelling a landing
                    // already in progress.
                    Disable_Trackmode();
                    Stop_All_Missions();
                    if (!takeoff_but.islanding()) {
                        ask_autoland();
                    } else {
                        auto_cancel_land();
                    }
                }
                break;
            case R.id.rh_button:
                // Same ordering as take-off: missions stop first, and the button toggles between
                // asking to go home and cancelling it.
                Disable_Trackmode();
                Stop_All_Missions();
                if (!home_but.isgoinghome()) {
                    ask_gohome();
                } else {
                    auto_cancelgohome();
                }
                break;
            case R.id.blue_button_cam:
                if ((!Double.isNaN(GlobalVarsClass.droneLocationLat)) && (!Double.isNaN(GlobalVarsClass.droneLocationLng)) && (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng))) {

                    if (GlobalVarsClass.droneLocationAlt >= 1.0F) {
                        // The cast truncates toward zero and negative headings are shifted into
                        // 0..359, e.g. -90.7 becomes -90 and then 270.
                        int droneheading = (int) GlobalVarsClass.droneHeading;
                        if (droneheading < 0) {
                            droneheading = 360 + droneheading;
                        }
                        if (GlobalFunctions.insert_blue_waypoint(myContext, new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng), GlobalVarsClass.droneLocationAlt, droneheading, GlobalVarsClass.gimbalpitch)) {
                            setResultToToast(getString(R.string.toast_wp_set), false);
                        } else {
                            GlobalFunctions.print_max_wp_error(myContext);
                        }
                    } else {
                        setResultToToast(getString(R.string.error_lowaltitude), true);
                    }

                }
                break;
            case R.id.flatland_button_cam:
                if ((!Double.isNaN(GlobalVarsClass.droneLocationLat)) && (!Double.isNaN(GlobalVarsClass.droneLocationLng)) && (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng))) {
                    if (GlobalVarsClass.droneLocationAlt >= 1.0F) {
                        // Flatland also has an upper bound: it only opens when the altitude is
                        // between 1 and 25 inclusive.
                        if (GlobalVarsClass.droneLocationAlt <= 25) {
                            showsetFLATLANDDialog();
                        } else {
                            setResultToToast("Error: Aircraft Altitude is too High! MAX Starting altitude: 25", true);
                        }
                    } else {
                        setResultToToast(getString(R.string.error_lowaltitude), true);
                    }
                }
                break;
            case R.id.cam_continuous_button:
                SetCamMode();
                showAutoShootSettingDialog();
                break;
            case R.id.cam_detect_button:
                // In the free version, detection and tracking each need their own unlock.
                if (Definitions.free_version && !Definitions.has_unlocked_AI) {
                    setResultToToast(getString(R.string.free_not_available), true);
                } else {
                    if (dji_is_connected) {
                        showDetectDialog();
                    } else {
                        setResultToToast(getString(R.string.error_disconnected), true);
                    }

                }
                break;
            case R.id.cam_track_button:
                if (Definitions.free_version && !Definitions.has_unlocked_tracking) {
                    setResultToToast(getString(R.string.free_not_available), true);
                } else {
                    // All other missions stop before the track dialog opens. A running track is
                    // rejected or stopped first, except in the UNKNOWN state, which is left
                    // running.
                    Stop_All_Missions();
                    if (trackingclass.mission_track_on) {
                        if (trackingclass.current_targetState.equals(ActiveTrackTargetState.WAITING_FOR_CONFIRMATION)) {
                            trackingclass.RejectTracking();
                        } else {
                            if (!trackingclass.current_targetState.equals(ActiveTrackTargetState.UNKNOWN)) {
                                trackingclass.stopTrackMission();
                            }
                        }
                    }

                    if (dji_is_connected) {
                        showTrackDialog();
                    } else {
                        setResultToToast(getString(R.string.error_disconnected), true);
                    }
                }

                break;
            case R.id.gimbal_button:
                showGimbalSettingDialog();
                break;
            case R.id.cam_view_button:
                showCamViewDialog();
                break;

            case R.id.help_cam_button:
                helpcam_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
                new DialogHelpCam(myContext, this).ShowHelpCam(getString(R.string.Help_mapview_header), "", R.id.map, -1, helpcam_but);
                break;

            case R.id.video_previewer:
                // A tap on the video only switches to the camera layout while in map mode.
                if (GlobalFunctions.check_map_mode()) {
                    set_cam_layout();
                }
                break;

            case R.id.expandcontract_buttoncam:
                if (cammenuvisible) {
                    set_cammenu_invisible();
                } else {
                    set_cammenu_visible();
                }
                break;

            case R.id.contract_vstick:
                // vstick_minimized remembers that the user collapsed the virtual-stick panel, and
                // only the small expand control stays visible.
                vstick_minimized = true;
                vstickcontrollayout.setVisibility(View.GONE);
                expand_vstick_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.expand_vstick:
                vstick_minimized = false;
                vstickcontrollayout.setVisibility(View.VISIBLE);
                expand_vstick_layout.setVisibility(View.GONE);
                break;

            case R.id.locate_button:
                if (GlobalFunctions.check_map_mode()) {
                    // Centring falls back in order: drone position, then home if it holds valid
                    // coordinates, then the phone's GPS, asking for permission when it is not
                    // granted.
                    if (GlobalFunctions.cameraUpdateDronePos(myContext)) {


                    } else {
                        if (Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude)) {
                            MapVars.updateHomeMarkerPos(myContext);
                            GlobalFunctions.cameraUpdateHomeGPS(myContext);
                        } else {
                            // no drone or home position: fall back to the phone's GPS
                            if (Definitions.gps_permission_on) {
                                GlobalFunctions.cameraUpdateAndroidGPS(myContext, false);
                            } else {
                                checkandrequestGPSPermissions();
                            }
                        }
                    }

                } else {
                    set_map_layout();
                }
                break;
            case R.id.custom_pre_flight_status:
                if (GlobalFunctions.check_map_mode()) {
                    UXSDKEventBus.getInstance().post(new Events.PreFlightCheckListControlEvent());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Telemetry visibility serves as the flag for whether the overlay is
                            // shown. Mode-specific controls (virtual heading, orbit speed, virtual
                            // stick) are restored only in AUTO mode.
                            if (telemetrylayout.getVisibility() == View.GONE) {
                                if (GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO)) {
                                    if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER)) {
                                        vh_on();
                                    }
                                    if (GlobalVarsClass.mAutoMode == Definitions.MissionAUTOMode.HOTPOI) {
                                        orbitspeedlayout.setVisibility(View.VISIBLE);
                                    } else {
                                        if (GlobalVarsClass.mAutoMode == Definitions.MissionAUTOMode.SMARTFLY) {
                                            Vstick_on();
                                        }
                                    }
                                }

                                tolandlayout.setVisibility(View.VISIBLE);
                                startstoplayout.setVisibility(View.VISIBLE);
                                top_buttons_layout.setVisibility(View.VISIBLE);

                                telemetrylayout.setVisibility(View.VISIBLE);
                                wp_buttons.setVisibility(View.VISIBLE);
                                // Bringing the camera layout to the front when showing, and the
                                // map layout when hiding, keeps the right one on top of the
                                // overlay.
                                camera_layout.bringToFront();

                            } else {
                                tolandlayout.setVisibility(View.GONE);
                                startstoplayout.setVisibility(View.GONE);
                                wp_buttons.setVisibility(View.GONE);
                                top_buttons_layout.setVisibility(View.GONE);
                                orbitspeedlayout.setVisibility(View.GONE);
                                telemetrylayout.setVisibility(View.GONE);
                                Vstick_off();
                                virtualheadinglayout.setVisibility(View.GONE);
                                set_wp_mode_visibility(false);
                                wp_colors_layout.setVisibility(View.GONE);
                                map_layout.bringToFront();
                            }
                        }


                    });
                    // The maximum flight height is re-read on each tap. On failure
                    // Max_altitude_Flight keeps its previous value.
                    if (GlobalVarsClass.mFlightController != null) {
                        GlobalVarsClass.mFlightController.getMaxFlightHeight(new CommonCallbacks.CompletionCallbackWith<Integer>() {
                            @Override
                            public void onSuccess(Integer integer) {
                                GlobalVarsClass.Max_altitude_Flight = integer;
                            }

                            @Override
                            public void onFailure(DJIError djiError) {

                            }
                        });
                    }
                } else {
                    set_map_layout();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.simulator_button:
                if (GlobalFunctions.check_map_mode()) {
                    if (isChecked) {
                        showSimulatorDialog();
                    } else {
                        if (GlobalVarsClass.mFlightController != null) {
                            if (GlobalVarsClass.mFlightController.getSimulator().isSimulatorActive()) {
                                // Tracking and missions stop before the simulator does. The drone
                                // marker and home position are then reset so simulated positions
                                // do not stay on the map.
                                Disable_Trackmode();
                                Stop_All_Missions();
                                simulator.stop_simulator();
                                removeDroneMapLocation();
                                MapVars.resetHomeMapLocation(myContext);
                            }
                        }

                    }
                } else {
                    set_map_layout();
                }
                break;
            case R.id.startpausemission_button:

                // While tracking, checking the button confirms a target awaiting confirmation; any
                // other state only stops the mission GUI updates. Unchecking stops the track.
                if (trackingclass.mission_track_on) {
                    if (isChecked) {
                        if (trackingclass.current_targetState.equals(ActiveTrackTargetState.WAITING_FOR_CONFIRMATION)) {
                            trackingclass.ConfirmTracking();
                        } else {
                            stop_update_mission_GUI();
                        }
                    } else {
                        trackingclass.stopTrackMission();
                    }
                } else {
                    if (isChecked) { //START
                        // The countdown is loaded before the delay timer starts, since the timer
                        // counts it down.
                        count_down = GlobalVarsClass.mission_delay_timer;
                        start_delay_timer_task();
                    } else { // PAUSE
                        force_stop_wp_mission(); // PAUSE WP MISSION
                        // Pause and delay timers are cancelled here so a delayed start cannot fire
                        // after the user paused.
                        stop_pause_timer_task();
                        stop_delay_timer_task(); // CANCEL DELAYED MISSION START
                        pauseVstickMission(); // PAUSE VS MISSION
                        // A follow or orbit mission already being stopped is not paused again.
                        if (!followmeclass.stopping_follow_mission) {
                            followmeclass.pauseFollowMeMission(); // PAUSE FOLLOW MISSION
                        }
                        if (!orbitclass.stopping_orbit_mission) {
                            orbitclass.pauseOrbitMission(); // PAUSE ORBIT MISSION
                        }
                        // When clicked_paused is false this pause is silent, and the flag is reset
                        // so the next pause shows the toast.
                        if (!clicked_paused) { // TOAST
                            clicked_paused = true;
                        } else {
                            setResultToToast(getString(R.string.toast_pause_mision), false);
                        }
                        stop_manual_missions();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        super.onLongClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.locate_button:
                if (GlobalFunctions.check_map_mode()) {
                    // A long press toggles continuous map following, and the icon reflects its
                    // state.
                    if (constantmapupdate) {
                        constantmapupdate = false;
                        locate_but.setImageResource(R.drawable.locate_icon);
                    } else {
                        constantmapupdate = true;
                        locate_but.setImageResource(R.drawable.locate_icon_pressed);
                    }

                } else {
                    set_map_layout();
                }
                break;
            case R.id.video_previewer:
                // Hides everything but the video. Only the overlay for the current AUTO mode is
                // hidden, matching what the restore branch below shows again.
                if (!full_camera_view) {
                    cam_hide_layout.setVisibility(View.GONE);
                    startstoplayout.setVisibility(View.GONE);
                    telemetrylayout.setVisibility(View.GONE);
                    tolandlayout.setVisibility(View.GONE);
                    map_layout.setVisibility(View.GONE);
                    if (GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO)) {
                        if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER)) {
                            virtualheadinglayout.setVisibility(View.GONE);
                        } else {
                            if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI)) {
                                orbitspeedlayout.setVisibility(View.GONE);
                            } else {
                                if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY)) {
                                    Vstick_off();
                                }
                            }
                        }
                    }
                    full_camera_view = true;
                } else {
                    cam_hide_layout.setVisibility(View.VISIBLE);
                    startstoplayout.setVisibility(View.VISIBLE);
                    telemetrylayout.setVisibility(View.VISIBLE);
                    tolandlayout.setVisibility(View.VISIBLE);
                    map_layout.setVisibility(View.VISIBLE);
                    if (GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO)) {
                        if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER)) {
                            vh_on();
                        }
                        if (GlobalVarsClass.mAutoMode == Definitions.MissionAUTOMode.HOTPOI) {
                            orbitspeedlayout.setVisibility(View.VISIBLE);
                        } else {
                            if (GlobalVarsClass.mAutoMode == Definitions.MissionAUTOMode.SMARTFLY) {
                                Vstick_on();
                            }
                        }
                    }
                    full_camera_view = false;
                }

                break;
        }
        // Returning false leaves the long press unconsumed, so Android still delivers a click on
        // release. A long press on video_previewer is therefore followed by onClick for it.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // performClick runs for every event routed here, including each ACTION_MOVE, so a click
        // listener on v fires on all of them, not only on release.
        v.performClick();
        int id = v.getId();
        // Touches on the drawer are handled entirely by the base class.
        if (id == R.id.drawer_view) {
            return super.onTouch(v, motionEvent);
        } else {
            if (id == R.id.manualcontrol_direction_image) {
                float compassImagewidth = manualdirection.getWidth() / 2.0F;
                float compassImageheight = manualdirection.getHeight() / 2.0F;
                float currentX = motionEvent.getX();
                float currentY = motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // angle of the touch point around the image centre, clockwise from the top, in [0, 360)
                    manualcontrol_direction = Math.toDegrees(Math.atan2(currentX - compassImagewidth, compassImageheight - currentY));
                    if (manualcontrol_direction >= 360) {
                        manualcontrol_direction = manualcontrol_direction - 360.0;
                    } else {
                        // atan2 returns at most 180°, so only this negative branch can change the
                        // value here, e.g. -45 becomes 315.
                        if (manualcontrol_direction < 0) {
                            manualcontrol_direction = 360.0 + manualcontrol_direction;
                        }
                    }

                    // Animate from the previous angle before storing the new one; storing first
                    // would make every animation start and end at the same angle.
                    manualcontrol_direction_animate(prev_manualcontrol_direction, manualcontrol_direction);
                    prev_manualcontrol_direction = manualcontrol_direction;

                    return true;
                } else {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        prev_manualcontrol_direction = manualcontrol_direction;
                        return true;
                    }
                }
            } else {
                if (id == R.id.virtualheadingimg) {
                    float compassImagewidth = virtualheading_img.getWidth() / 2.0F;
                    float compassImageheight = virtualheading_img.getHeight() / 2.0F;
                    float currentX = motionEvent.getX();
                    float currentY = motionEvent.getY();
                    // Down, move and up are passed to the heading helper with the image centre.
                    // Any other action is not consumed.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        virtualheadingclass.action_down(currentX, currentY, compassImagewidth, compassImageheight);
                        return true;
                    } else {
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            virtualheadingclass.action_move(currentX, currentY, compassImagewidth, compassImageheight);
                            return true;
                        } else {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                virtualheadingclass.action_up();

                                return true;
                            }
                        }
                    }
                }
            }
            // Other actions, such as ACTION_CANCEL, and other views are not consumed, so the event
            // keeps propagating.
            return false;
        }
    }


}
