/*
 * Sets the shared online-mode flag to false before the base mission screen is built, then hides or
 * blanks the telemetry, battery, takeoff, return-home and mission-control views. The locate button
 * centres the map on the recorded home point when its coordinates pass the GPS check. Otherwise it
 * centres on the phone's own GPS position, or requests location permission if that is not yet
 * granted. Most hooks inherited from the base activity are left empty here, so shared code that
 * calls them has no effect. Only the home location, map bearing and gimbal mode are still written
 * to the shared global state.
 */
package red.waypoint.RedWaypoint;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;

import dji.ux.widget.RemainingFlightTimeWidget;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

public class ActivityOffMission extends ActivityBaseMission {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already reads false while the base class's
        // onCreate runs.
        GlobalVarsClass.activity_mode_online = false;

        super.onCreate(savedInstanceState);

        // initUI looks every view up by id, so it must run after super.onCreate; an earlier lookup
        // would return null and the calls made on it would throw.
        initUI();
    }

    private void initUI() {
        ImageButton locate = findViewById(R.id.locate_button);
        // Replaces the button's layout parameters with new ones that copy only its width and
        // height and have zero margins, so any margins, gravity or weight from the layout file are
        // dropped.
        LinearLayout.LayoutParams NegParams = new LinearLayout.LayoutParams(locate.getLayoutParams().width, locate.getLayoutParams().height);
        NegParams.setMargins(0, 0, 0, 0);
        locate.setLayoutParams(NegParams);
        // This activity is the listener, so clicks on this button arrive in onClick below.
        locate.setOnClickListener(this);

        ToggleButton simulator_button = findViewById(R.id.simulator_button);
        simulator_button.setVisibility(View.GONE);

        ImageButton invisible_button2 = findViewById(R.id.invisible_button2);
        invisible_button2.setVisibility(View.GONE);

        ImageButton invisible_button3 = findViewById(R.id.invisible_button3);
        invisible_button3.setVisibility(View.GONE);

        // The status widgets keep their text on the dark translucent background but lose their
        // icons.
        CustomizedFlightModeWidget flightModeMap = findViewById(R.id.custom_flight_mode);
        flightModeMap.set_icon_invisible();
        flightModeMap.set_black_background();

        CustomizedGPSSignalWidget GPSSignalMap = findViewById(R.id.custom_gps_signal);
        GPSSignalMap.set_icon_invisible();
        GPSSignalMap.set_black_background();

        CustomizedRemoteControlWidget RCSignalMap = findViewById(R.id.custom_remote_control);
        RCSignalMap.set_icon_invisible();
        RCSignalMap.set_black_background();

        // INVISIBLE rather than GONE keeps the space these views take up, so the views next to
        // them do not shift.
        ImageView custom_video_icon =findViewById(R.id.custom_video_icon);
        custom_video_icon.setVisibility(View.INVISIBLE);

        ImageView custom_videosignal_icon =findViewById(R.id.custom_videosignal_icon);
        custom_videosignal_icon.setVisibility(View.INVISIBLE);

        CustomizedWifiWidget WFSignalMap = findViewById(R.id.custom_wifi_signal);
        WFSignalMap.set_icon_invisible();
        WFSignalMap.set_black_background();

        TextView battery_percent_value_map = findViewById(R.id.battery_percent_value_map);
        battery_percent_value_map.setVisibility(View.INVISIBLE);

        ImageView custom_battery_icon_map = findViewById(R.id.custom_battery_icon_map);
        custom_battery_icon_map.setVisibility(View.INVISIBLE);

        ImageView battery_background_image_map = findViewById(R.id.battery_background_image_map);
        // The battery background stays in place but is drawn transparent instead of being hidden.
        battery_background_image_map.setBackgroundColor(getResources().getColor(R.color.transparentw));

        RelativeLayout layout = findViewById(R.id.layout_drone_state_info);
        layout.setVisibility(View.GONE);

        RelativeLayout telemetrylayout= findViewById(R.id.telemetrylayout);
        telemetrylayout.setVisibility(View.GONE);

        LinearLayout startstopmission = findViewById(R.id.startstopmission_layout);
        startstopmission.setVisibility(View.GONE);

        LinearLayout leftbuttons = findViewById(R.id.layout_left_buttons_global);
        leftbuttons.setVisibility(View.GONE);

        CustomizedTakeoffWidget to_button = findViewById(R.id.to_button);
        to_button.setVisibility(View.GONE);

        CustomizedHomeWidget rh_button = findViewById(R.id.rh_button);
        rh_button.setVisibility(View.GONE);

        RemainingFlightTimeWidget remaining_flight_time_wdgt = findViewById(R.id.remaining_flight_time_wdgt);
        remaining_flight_time_wdgt.setVisibility(View.GONE);

        // wp_mode_layout sits in a RelativeLayout and is centred in its parent.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) wp_mode_layout.getLayoutParams();
        // addRule changes the existing params object, and passing it back through setLayoutParams
        // makes the view lay out again so the rule takes effect.
        params1.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        wp_mode_layout.setLayoutParams(params1);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; this switch adds behaviour only for the
        // locate button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.locate_button:
            {
                // Both a missing home point and one that fails the coordinate check take the same
                // fallback: the phone's GPS if permission is on, otherwise a permission request.
                if (GlobalVarsClass.mission.drone_home_location != null) {
                    if (Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude)) {
                        // The marker is moved before the camera so the map shows it at the current
                        // home position when the view arrives.
                        MapVars.updateHomeMarkerPos(myContext);
                        GlobalFunctions.cameraUpdateHomeGPS(myContext);
                    } else {
                        if (Definitions.gps_permission_on) {
                            GlobalFunctions.cameraUpdateAndroidGPS(myContext,true);
                        } else {
                            checkandrequestGPSPermissions();
                        }
                    }
                } else {
                    if (Definitions.gps_permission_on) {
                        GlobalFunctions.cameraUpdateAndroidGPS(myContext,true);
                    } else {
                        checkandrequestGPSPermissions();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void update_telemetry_layout() {
        //do nothing
    }

    @Override
    public void onCameraMove() {
        // Only the bearing is stored, and only once the map object exists.
        if (MapVars.gMap != null) {
            GlobalVarsClass.mapbearing = MapVars.gMap.getCameraPosition().bearing;
        }
    }

    @Override
    protected void set_map_layout() {
        //do_nothing
    }

    @Override
    void set_home_location(LatLng home_location_par) {
        // The new home point is stored and the marker moved at once, with no coordinate check
        // here.
        GlobalVarsClass.mission.drone_home_location = home_location_par;
        MapVars.updateHomeMarkerPos(myContext);
    }

    @Override
    protected void stopWPMission() {
        //do nothing
    }

    @Override
    protected void stopVstickMission() {
        //do nothing
    }

    @Override
    protected void stopOrbitMission() {
        //do nothing
    }

    @Override
    protected void stopFollowMeMission() {
        //do nothing
    }

    @Override
    protected void stop_update_mission_GUI() {
        //do nothing
    }

    @Override
    protected void Vstick_on() {
        //do nothing
    }

    @Override
    protected void Vstick_off() {
        //do nothing
    }

    @Override
    protected void vh_on() {
        //do nothing
    }

    @Override
    protected void vh_off() {
        //do nothing
    }

    @Override
    protected void set_gimbal_mode_auto(boolean set_on) {
        // true stores AUTO_FIX and false stores MANUAL; only the global value changes, and no
        // command is sent to a gimbal here.
        if (set_on) {
            GlobalVarsClass.mGimbalMode = Definitions.GimbalPitchMode.AUTO_FIX;
        } else {
            GlobalVarsClass.mGimbalMode = Definitions.GimbalPitchMode.MANUAL;
        }
    }

    @Override
    protected void stop_cinematic_mission() {
        //do nothing
    }

    @Override
    protected void stop_terrain_mission() {
        //do nothing
    }

    @Override
    protected void stop_tripod_mission() {
        //do nothing
    }



}
