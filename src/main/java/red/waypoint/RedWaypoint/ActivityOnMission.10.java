package red.waypoint.RedWaypoint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import dji.common.battery.BatteryState;
import dji.common.battery.ConnectionState;
import dji.common.error.DJIError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.GimbalState;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamMinMaxCapability;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import dji.sdk.products.Aircraft;
import java.util.Map;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

/**
 * Mission screen. It binds battery and gimbal state to the UI, draws the drone on the map, and
 * starts or stops missions that run through virtual stick control.
 */
public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {

    //universal buttons
    private Button gimbal_but;

    //universal button icons
    private ImageView virtualheading_img, virtualheadingflecha_img;

    //universal gimbal seekbar
    private SeekBar gimbal_seekbar;

    private CustomizedFlightModeWidget flight_mode_widget;
    private ImageView batteryIconmap;
    private ImageView batteryIconcam;
    private TextView batteryValuemap;
    private TextView batteryValuecam;
    private Battery mBattery;
    /**
     * Last battery percentage shown. It is 0 when the link is abnormal or the aircraft is
     * disconnected.
     */
    private int batpercent = 0;
    private GimbalClass gimbalclass = new GimbalClass(this);
    private boolean dji_is_connected = false;
    /**
     * Stick inputs for waypoint movement, zeroed by force_stop_wp_mission.
     */
    private float movePitch = 0, moveRoll = 0, moveThrottle = 0;
    private VirtualHeadingClass virtualheadingclass = new VirtualHeadingClass();
    private TripodClass tripodclass = new TripodClass(this);
    private CinematicClass cinematicclass = new CinematicClass(this);
    private TerrainClass terrainclass = new TerrainClass(this);
    private FollowMeClass followmeclass = new FollowMeClass(this);
    private boolean mission_rwp_on = false;
    private boolean vstick_mode_on = false;
    private boolean wp_thread_running = false;
    /**
     * When true, marker updates also move the camera to the drone.
     */
    private boolean constantmapupdate = false;

    //callbacks for missions
    private TripodCallback tripodcallback;
    private TerrainCallback terraincallback;
    private CinematicCallback cinematiccallback;
    private FollowMeCallback followmecallback;
    private OrbitCallback orbitcallback;

    //----------------------------------------- INIT DJI BATTERIES ------------------------------------------------------//

    private void initBattery() {
        BaseProduct product = MApplication.getProductInstance();

        if (product != null && product.isConnected()) {
            if (product instanceof Aircraft) {
                mBattery = product.getBattery();
                if (mBattery != null) {
                    mBattery.setStateCallback(new BatteryState.Callback() {
                        @Override
                        public void onUpdate(BatteryState batteryState) {
                            ConnectionState connectionstate;
                            int bateriaicon = R.drawable.battery_error;
                            connectionstate = batteryState.getConnectionState();
                            if (connectionstate != null) {
                                // A level is only shown when the battery link is NORMAL and the
                                // aircraft is flagged connected. Otherwise the error icon and 0%
                                // are shown.
                                if (connectionstate.equals(ConnectionState.NORMAL) && dji_is_connected) {
                                    batpercent = batteryState.getChargeRemainingInPercent();
                                    // Thresholds are checked from low to high. Below 20 gives
                                    // bat5, 20–39 bat4, 40–59 bat3, 60–79 bat2, and 80 or more
                                    // bat1. Example: 55 gives bat3.
                                    bateriaicon = batpercent < 20 ? R.drawable.bat5 :
                                            batpercent < 40 ? R.drawable.bat4 :
                                                    batpercent < 60 ? R.drawable.bat3 :
                                                            batpercent < 80 ? R.drawable.bat2 :
                                                                    R.drawable.bat1;
                                }
                                else {
                                    batpercent = 0;
                                }
                            }
                            else {
                                batpercent = 0;
                            }

                            // A final copy is needed for capture by the runnable. The percentage
                            // text reads the field when the runnable runs, not when the update
                            // arrived.
                            final int batteryIconRes = bateriaicon;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    batteryIconmap.setImageResource(batteryIconRes);
                                    batteryIconcam.setImageResource(batteryIconRes);
                                    String batpercentstring = batpercent + getString(R.string.units_percent);
                                    batteryValuemap.setText(batpercentstring);
                                    batteryValuecam.setText(batpercentstring);
                                }
                            });
                        }
                    });
                } else {
                    setResultToToast(getString(R.string.error_battery),true);
                }
            }
        }
        else {
            // Without a connected product, the icons show disconnection and the battery reference
            // is dropped.
            update_disconect_icons();
            mBattery = null;
        }
    }

    //----------------------------------------- destroy DJI Batteries ----------------------------------------//

    private void uninitBattery() {
        // The battery reference is cleared only while the product is still connected. When it is
        // disconnected, only the icons are refreshed.
        BaseProduct product = MApplication.getProductInstance();
        if (product != null && product.isConnected()) {
            mBattery = null;
        } else {
            update_disconect_icons();
        }
    }

    //----------------------------------------- INIT DJI GIMBAL ---------------------------------------------------//

    private void initGimbal() {
        DJIParamMinMaxCapability mypitch;
        BaseProduct product = MApplication.getProductInstance();
        if (product != null && product.isConnected()) {
            if (product instanceof Aircraft) {
                gimbalclass.mGimbal = product.getGimbal();
                if (gimbalclass.mGimbal != null) {

                    //get pitch capabilities
                    Map pitch = gimbalclass.mGimbal.getCapabilities();
                    if (pitch != null) {
                        // When the ADJUST_PITCH key is absent, the angles and the seekbar max keep
                        // whatever values they had before.
                        if (pitch.containsKey(CapabilityKey.ADJUST_PITCH)) {
                            mypitch = (DJIParamMinMaxCapability) pitch.get(CapabilityKey.ADJUST_PITCH);
                            if (mypitch != null) {
                                if (mypitch.isSupported()) {
                                    // The SDK reports pitch limits with the opposite sign, so they
                                    // are negated and swapped. The (int) cast truncates before
                                    // negation. Example: min -90.5 and max 30 give
                                    // gimbal_max_angle 90, gimbal_min_angle -30 and a seekbar max
                                    // of 120.
                                    GlobalVarsClass.gimbal_max_angle = -(int) mypitch.getMin().floatValue();
                                    GlobalVarsClass.gimbal_min_angle = -(int) mypitch.getMax().floatValue();
                                    gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
                                } else {
                                    setResultToToast(getString(R.string.error_pitch_gimbal), true);
                                    // Fallback range when pitch adjustment is unsupported: 0 to
                                    // 85, so the seekbar max is 85.
                                    GlobalVarsClass.gimbal_max_angle = 85;
                                    GlobalVarsClass.gimbal_min_angle = 0;
                                    gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
                                }
                            }
                            else {
                                setResultToToast(getString(R.string.error_pitch_gimbal), true);
                                GlobalVarsClass.gimbal_max_angle = 85;
                                GlobalVarsClass.gimbal_min_angle = 0;
                                gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
                            }
                        }
                    }
                    else {
                        setResultToToast(getString(R.string.error_pitch_gimbal), true);
                        GlobalVarsClass.gimbal_max_angle = 85;
                        GlobalVarsClass.gimbal_min_angle = 0;
                        gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
                    }

                    //set state callback
                    gimbalclass.mGimbal.setStateCallback(new GimbalState.Callback() {
                        @Override
                        public void onUpdate(@NonNull GimbalState djiGimbalState) {
                            Attitude gimbalAttitude = djiGimbalState.getAttitudeInDegrees();
                            if (gimbalAttitude != null) {
                                // The pitch is negated to match the flipped limits. Seekbar
                                // progress is pitch minus gimbal_min_angle. Example: a reported
                                // pitch of -45 with gimbal_min_angle -30 gives progress 75.
                                GlobalVarsClass.gimbalpitch = -gimbalAttitude.getPitch();
                                // Progress is only pushed when it differs from the current value
                                // and the user is not holding the seekbar, so SDK updates don't
                                // fight a drag in progress.
                                if ((int) GlobalVarsClass.gimbalpitch != (gimbal_seekbar.getProgress() + GlobalVarsClass.gimbal_min_angle) && !gimbalclass.seekbargimbalpressed) {
                                    gimbal_seekbar.setProgress((int) GlobalVarsClass.gimbalpitch - GlobalVarsClass.gimbal_min_angle);
                                }
                            }
                        }
                    });
                }
                else {
                    setResultToToast(getString(R.string.error_gimbal), true);
                }
            }
            else {
                setResultToToast(getString(R.string.error_gimbal), true);
            }
        }
        else {
            // With no connected product, the gimbal reference is cleared without a toast.
            gimbalclass.mGimbal = null;
        }
    }
    private void uninitGimbal() {
        BaseProduct product = MApplication.getProductInstance();
        if (product != null && product.isConnected()) {
            gimbalclass.mGimbal = null;
        }
        else {
            update_disconect_icons();
        }
    }

    //----------------------------------------- GIMBAL MODE ----------------------------------- //

    @Override
    protected void set_gimbal_mode_auto(boolean isauto) {
        if (isauto) {
            GlobalVarsClass.mGimbalMode = Definitions.GimbalPitchMode.AUTO_FIX;
            // In AUTO_FIX mode the seekbar is disabled so manual pitch input is not accepted.
            gimbal_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gimbal_seekbar.setEnabled(false);
                }
            });
        } else {
            GlobalVarsClass.mGimbalMode = Definitions.GimbalPitchMode.MANUAL;
            gimbal_but.setBackgroundColor(Color.BLACK);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gimbal_seekbar.setEnabled(true);
                }
            });
        }
    }

    //----------------------------------------- GRABS CAMERA MOVEMENT IN DEGREES ---------------------------------//

    @Override
    public void onCameraMove() {
        //get the actual bearing of camera
        if (MapVars.gMap != null) {
            // The bearing is stored so the drone marker and heading images can compensate for map
            // rotation.
            GlobalVarsClass.mapbearing = MapVars.gMap.getCameraPosition().bearing;
        }

        //update drone marker in map
        updateDroneMapLocation();

        if (virtualheadingclass.is_vh_on) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Counter-rotates the heading images against the map. Example: a bearing of 90
                    // gives a rotation of 270.
                    virtualheading_img.setRotation(360 - GlobalVarsClass.mapbearing);
                    virtualheadingflecha_img.setRotation(360 - GlobalVarsClass.mapbearing);
                }
            });
        }
    } //END ONCAMERAMOOVE

    //----------------------------------------- setcamerapos ---------------------------------//

    private boolean constantcameraUpdate() {
        // Returns true only when the camera actually moved. It returns false for NaN or
        // out-of-range coordinates, or when the map is not loaded.
        if (!Double.isNaN(GlobalVarsClass.droneLocationLat) && !Double.isNaN(GlobalVarsClass.droneLocationLng)) {
            if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                CameraUpdate locationdrone = CameraUpdateFactory.newLatLng(new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng));
                if (MapVars.gMap != null) {
                    MapVars.gMap.moveCamera(locationdrone);
                    return true;
                }
            }
        }
        return false;
    }

    //set home location

    @Override
    void set_home_location(LatLng posmarker) {
        if (GlobalVarsClass.mFlightController != null) {
            LocationCoordinate2D homeloc = new LocationCoordinate2D(posmarker.latitude, posmarker.longitude);
            GlobalVarsClass.mFlightController.setHomeLocation(homeloc, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    // The home marker moves only after the flight controller confirms the new home
                    // location.
                    if (djiError == null) {
                        MapVars.updateHomeMarkerPos(myContext);
                    }
                    else {
                        setResultToToast(getString(R.string.error_home_set) + djiError.getDescription(), true);
                    }
                }
            });
        }
    } //END set_home_location

    //----------------------------- REMOVE DRONE ICON ---------------------------------------------//
    private void removeDroneMapLocation() {

        // Coordinates are zeroed, not set to NaN, before the marker is removed.
        GlobalVarsClass.droneLocationLat = 0.0;
        GlobalVarsClass.droneLocationLng = 0.0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapVars.remove_drone_Marker();
            }
        });
    }

    //----------------------------- UPDATE DRONE ICON ---------------------------------------------//

    private void updateDroneMapLocation() {

        if (!Double.isNaN(GlobalVarsClass.droneLocationLat) && !Double.isNaN(GlobalVarsClass.droneLocationLng)) {
            if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                final LatLng aircraftpos = new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng);
                // Marker rotation is relative to the screen, so the map bearing is subtracted to
                // keep the icon on the true heading. Example: heading 90 with bearing 30 gives 60.
                final float rotationaircraft = (float) GlobalVarsClass.droneHeading - GlobalVarsClass.mapbearing;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MapVars.droneMarker != null) { //drone allready present in map
                            MapVars.droneMarker.setPosition(aircraftpos);
                            MapVars.droneMarker.setRotation(rotationaircraft);

                            // The camera follows the drone only in follow mode, and only on
                            // updates of an existing marker.
                            if (constantmapupdate) { constantcameraUpdate(); }
                        }
                        else if (MapVars.gMap != null) { //drone not present in Map & map is loaded
                            final int mysize = Utils.get_aircraft_icon_pixel_size(myContext);
                            Bitmap aircraft_icon_transf = BitmapFactory.decodeResource(getResources(), R.drawable.aircraft_icon);
                            // The icon is scaled to a device-dependent pixel size, then copied
                            // into a mutable ARGB_8888 bitmap.
                            aircraft_icon_transf = Bitmap.createScaledBitmap(aircraft_icon_transf, mysize, mysize, true).copy(Bitmap.Config.ARGB_8888, true);

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.rotation(rotationaircraft);
                            markerOptions.position(aircraftpos);
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(aircraft_icon_transf));
                            // A centred anchor makes rotation turn the icon about its middle
                            // instead of a corner.
                            markerOptions.anchor(0.5f, 0.5f);
                            markerOptions.zIndex(4);
                            MapVars.droneMarker = MapVars.gMap.addMarker(markerOptions);
                            // The camera is centred on the drone once, when the marker is first
                            // created.
                            GlobalFunctions.cameraUpdateDronePos(myContext);
                        }
                    }
                });
            }
        } else {
            // Only NaN coordinates remove the marker. Coordinates that fail the GPS check leave
            // the existing marker in place.
            removeDroneMapLocation();
        }
    }

    //---------------------------------------------- VIRTUAL HEADING ---------------------------------------------------//

    @Override
    protected void vh_off() {
        runOnUiThread(new Runnable()
        {
            // is_vh_on changes on the UI thread, so onCameraMove can still see the old value until
            // this runs.
            public void run()
            {
                virtualheadinglayout.setVisibility(View.GONE);
                virtualheadingclass.is_vh_on = false;
            }
        });
    }

    @Override
    protected void vh_on() {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                virtualheadinglayout.setVisibility(View.VISIBLE);
                virtualheadingclass.is_vh_on = true;
            }
        });
    }

    //----------------------------------------- VIRTUAL STICK CONTROLS -------------------------------------------------//

    //used by missions
    private void start_virtualstick() {

        //check if flight controller is ready
        if (GlobalVarsClass.mFlightController != null) {
            // Advanced mode is requested without waiting for its completion, before virtual stick
            // mode is enabled.
            GlobalVarsClass.mFlightController.setVirtualStickAdvancedModeEnabled(true);
            GlobalVarsClass.mFlightController.setVirtualStickModeEnabled(true, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    // On failure, both mission kinds are stopped and the flag is cleared.
                    // vstick_mode_on becomes true only here, once the SDK confirms.
                    if (djiError != null) {
                        setResultToToast(getString(R.string.error_start_commands) + djiError.getDescription(), true);
                        stopWPMission();
                        stopVstickMission();
                        vstick_mode_on = false;
                    } else {
                        vstick_mode_on = true;
                        start_virtualstick_task();
                    }
                }
            });
        }
    }

    //used by missions
    private void stop_virtualstick() {

        //stop task thread
        stop_virtualstick_task();

        if (GlobalVarsClass.mFlightController != null) {
            // The disable command is sent only if enabling had already been confirmed. A stop
            // before that callback sends nothing.
            if (vstick_mode_on) {
                GlobalVarsClass.mFlightController.setVirtualStickModeEnabled(false, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        // A "Not Support" error description is not reported to the user.
                        if (djiError != null && !djiError.getDescription().equals("Not Support")) {
                            setResultToToast(getString(R.string.error_disabling_virtualstick) + djiError.getDescription(), true);
                        }
                    }
                });
            }
        }
        // The flag is cleared at once, whatever the outcome of the disable call.
        vstick_mode_on = false;
    }

    /**
     * Stops every timer and mission kind, whichever one is running.
     */
    private void Stop_All_Missions() {
        stop_pause_timer_task();
        stop_delay_timer_task();
        stop_auto_missions();
        stop_manual_missions();
        stop_update_mission_GUI();
    }

    //----------------------------------------- RED WAYPOINT MISSION ---------------------------------------------------//

    private void start_mission(){
        // Any flight mode other than AUTO is dispatched by the manual mode. A mode with no match
        // starts nothing.
        if (GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO)) {
            if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1)) {
                startRedWaypointMission();
            } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.FOLLOWME)) {
                followmeclass.startFollowMeMission(followmecallback);
            } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI)) {
                orbitclass.startOrbitMission(orbitcallback);
            } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY)) {
                startVstickMission();
            }
        } else {
            if (GlobalVarsClass.mManualMode.equals(Definitions.MissionMANUALMode.TRIPOD)) {
                tripodclass.start_tripod_mode(tripodcallback);
            } else if (GlobalVarsClass.mManualMode.equals(Definitions.MissionMANUALMode.CINEMATIC)) {
                cinematicclass.startCinematicMission(cinematiccallback);
            } else if (GlobalVarsClass.mManualMode.equals(Definitions.MissionMANUALMode.TERRAIN)) {
                terrainclass.start_terrain_mode(terraincallback);
            }
        }
    }

    /**
     * Preconditions, in order: at least one waypoint, a flight controller, a valid drone position
     * and a valid home position. Every failure resets the mission GUI. Only an empty list and a
     * bad drone position show a toast.
     */
    private void startRedWaypointMission() {

        //check if there is some waypoint
        if (GlobalVarsClass.mission.waypointList.size() > 0) {

            //check if flight controller is ready
            if (GlobalVarsClass.mFlightController != null) {
                if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                    if(Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude)) {
                        // Virtual stick and the gimbal task are started before the toggle check.
                        // On a second call with the mission on, they are stopped again in the else
                        // branch.
                        start_virtualstick();
                        gimbalclass.start_gimbal_task();

                        MapVars.disable_wp_markers_drag(myContext);
                        // Works as a toggle: the first call starts the mission, a call while it
                        // runs stops it.
                        if (!mission_rwp_on) {
                            mission_rwp_on = true;
                            flight_mode_widget.set_Vstick_mission_mode(true);
                            setResultToToast(getString(R.string.toast_start_mision), false);

                            // If a movement thread is still running, the mission flag is reverted
                            // so a second thread is not started.
                            if (!wp_thread_running) {
                                wpvirstualstickmovement();
                            }
                            else {
                                mission_rwp_on = false;
                                stop_update_mission_GUI();
                            }
                        }
                        else { //mission on - stop all
                            stop_virtualstick();
                            gimbalclass.stop_gimbal_task();
                            stop_update_mission_GUI();
                        }
                    }
                    else {
                        stop_update_mission_GUI();
                    }
                }
                else {
                    setResultToToast(getString(R.string.error_no_location), true);
                    stop_update_mission_GUI();
                }
            }
            else {
                stop_update_mission_GUI();
            }
        }
        else {
            setResultToToast(getString(R.string.error_no_wp_set), true);
            stop_update_mission_GUI();
        }
    } //end waypointmission

    @Override
    protected void stopWPMission() {
        // The toast shows only if a mission was running, but the cleanup below always runs.
        if (mission_rwp_on) {
            setResultToToast(getString(R.string.toast_stop_mision), false);
        }
        // The waypoint index is reset so the next start begins at the first waypoint.
        GlobalVarsClass.mission_next_waypoint_number = 0;
        force_stop_wp_mission();

        MapVars.enable_wp_markers_drag(myContext);
        MapVars.update_all_wp_colors(myContext);
    }

    /**
     * Stick inputs are zeroed together with the mission flag. Unlike stopWPMission, this keeps the
     * waypoint index and marker state.
     */
    private void force_stop_wp_mission() {
        mission_rwp_on = false;
        moveThrottle = 0;
        movePitch = 0;
        moveRoll = 0;
        stop_virtualstick();
        gimbalclass.stop_gimbal_task();
    }

} //end main activity
