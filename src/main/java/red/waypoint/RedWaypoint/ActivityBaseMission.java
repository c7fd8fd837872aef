/*
 * Hosts the shared map screen for building and configuring drone missions, and leaves mission
 * start and stop, layout switching and telemetry to subclasses through the abstract hooks.
 * onCreate loads unit preferences and globals, wires the menu buttons in initCommonUI and requests
 * the map. onMapReady then stores the map in MapVars, registers this activity for every map event
 * and, when permission is known, starts phone location updates. Map taps, marker drags and the
 * finger-drawing overlay turn user input into waypoints and POIs in GlobalVarsClass.mission, while
 * MapVars keeps the matching map items. Mission settings are staged in GlobalVarsClass.selected_*
 * fields while their dialog is open, and become live and are saved only on Accept.
 */
package red.waypoint.RedWaypoint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import red.waypoint.Common.ActionClassFunctions;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.Definitions.FollowMissionHeadingMode;
import red.waypoint.Common.Definitions.MissionAUTOMode;
import red.waypoint.Common.Definitions.MissionMANUALMode;
import red.waypoint.Common.Definitions.MyFlightMode;
import red.waypoint.Common.PoiClass;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

/**
 * Implements every map, marker, touch, click, editor and location listener itself, so one instance
 * receives all these events. setUpMap attaches the map listeners and initCommonUI attaches the
 * view listeners.
 */
public abstract class ActivityBaseMission extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnPolygonClickListener, GoogleMap.OnPolylineClickListener, OnMapReadyCallback, LocationListener, GoogleMap.OnMarkerDragListener, TextView.OnEditorActionListener {
    /**
     * Tag matched in onRequestPermissionsResult, so only answers to checkandrequestGPSPermissions
     * are handled there.
     */
    private static final int REQUEST_GPS_PERMISSION_CODE = 12346;
    /**
     * Both location permissions are requested. android_gps_init carries on when either one is
     * held, but gps_permission_on is set true only once neither is missing.
     */
    private static final String[] REQUIRED_GPS_PERMISSION_LIST = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Permissions still not granted. It is rebuilt on each check and shrunk as grants arrive; an
     * empty list means every entry of REQUIRED_GPS_PERMISSION_LIST is held.
     */
    private List<String> missingGPSPermission = new ArrayList<>();
    /**
     * Alias of the activity used as the Context inside anonymous listeners, where this would name
     * the listener. It is also passed to the dialog and helper classes.
     */
    final Context myContext = this;
    /**
     * Stays null until android_gps_init runs, which is why onDestroy tests it before removing
     * updates.
     */
    private LocationManager mlocManager = null;
    /**
     * Screen metrics, filled once in onCreate.
     */
    DisplayMetrics metrics;
    /**
     * Overlay across the map, visible only in DRAW mode. Its touches go to onTouch, which turns
     * the finger path into waypoints.
     */
    private View mapDrawView;
    RelativeLayout map_layout;
    RelativeLayout camera_layout;
    /**
     * Whether the map menu is expanded. The expand/contract button flips it through
     * set_mapmenu_visibility.
     */
    private boolean mapmenuvisible = true;
    /**
     * Drag state written by onMarkerDragStart and read by onMarkerDrag and onMarkerDragEnd. The
     * start handler resets all five booleans and then sets at most one, so every later drag event
     * follows a single branch.
     */
    private boolean drag_blue_wp = false;
    /**
     * Index of the dragged waypoint, used by both single and selection drags. The same index
     * addresses mission.waypointList and MapVars.Waypoint_Markers_list, so the two lists must stay
     * in the same order.
     */
    private int drag_blue_wp_num = 0;
    /**
     * Index of the dragged POI in mission.pointofinterestList and MapVars.POI_Markers_list. It is
     * also compared with each waypoint's poi_associated to find the waypoints that face this POI.
     */
    private int drag_poi_wp_num = 0;
    private boolean drag_poi_wp = false;
    /**
     * Index of the dragged grid polygon vertex, passed to MapVars.modify_polygon.
     */
    private int drag_grid_wp_num = 0;
    private boolean drag_grid_wp = false;
    /**
     * Raised when a waypoint drag starts while the colour is SELECTION. onMarkerDrag then moves
     * every selected POI and waypoint along with it.
     */
    private boolean drag_sel_wp = false;
    /**
     * Raised when a POI drag starts in SELECTION colour. While it is set, the group-move branch of
     * onMarkerDrag is skipped.
     */
    private boolean drag_sel_poi = false;

    /**
     * Panel holding the map menu buttons. Its background turns transparent when the menu is
     * collapsed.
     */
    private LinearLayout menumaplayout;

    /**
     * Insertion-mode and colour panels. onClick keeps at most one of them visible.
     */
    LinearLayout wp_mode_layout;
    LinearLayout wp_colors_layout;
    /**
     * Decides what a long press on the clear button deletes: ALL asks before wiping the mission,
     * and LAST removes the last waypoint. Each short press swaps the mode and its icon.
     */
    private Definitions.DeleteWaypointsMode clear_wp_mode = Definitions.DeleteWaypointsMode.ALL;
    private Button file_but;
    private Button mission_but;
    private ImageButton selected_wp_but;
    private ImageButton edit_wp_but_image;
    private ImageButton expandcontract_mapmenu_but;
    private Button edit_wp_but;
    private ImageButton clear_but;
    private Button help_map_but;
    private Button info_but;
    private Button tool_but;
    /**
     * Raised by on_clear_wp_click. onLongClick returns false, so Android still delivers a click
     * when the finger lifts. This flag makes that click be swallowed instead of toggling
     * clear_wp_mode, and the click clears the flag again.
     */
    private boolean clear_long_click = false;

    /**
     * Last progress value of the orbit speed seek bar. It is committed to GlobalVarsClass only
     * when the touch ends.
     */
    private int orbit_progress;
    /**
     * Overlay layouts that this class and subclasses show and hide. All start GONE in
     * initCommonUI.
     */
    LinearLayout vstickcontrollayout;
    RelativeLayout orbitspeedlayout;
    RelativeLayout trackspeedlayout;
    RelativeLayout virtualheadinglayout;

    /**
     * Hooks the subclass supplies. The mission dialog calls them while the user is still browsing
     * choices, and stop_manual_missions and stop_auto_missions group the stop calls.
     */
    protected abstract void Vstick_off();
    protected abstract void Vstick_on();
    protected abstract void stopVstickMission();
    protected abstract void stopWPMission();
    protected abstract void stopFollowMeMission();
    protected abstract void stopOrbitMission();
    protected abstract void set_map_layout();
    protected abstract void vh_on();
    protected abstract void vh_off();
    /**
     * Redeclared as abstract so each subclass must handle camera moves. setUpMap registers this
     * activity as the camera move listener.
     */
    @Override
    public abstract void onCameraMove();
    protected abstract void update_telemetry_layout();
    protected abstract void stop_update_mission_GUI();
    protected abstract void stop_terrain_mission();
    protected abstract void stop_cinematic_mission();
    protected abstract void stop_tripod_mission();
    protected abstract void set_gimbal_mode_auto(boolean on);
    /**
     * Called for GREEN map taps, and by clear_all_wp to restore a valid drone home.
     */
    abstract void set_home_location(LatLng home);
    /**
     * Default auto-shoot mode for a new instance.
     */
    Definitions.AutoShootMode mAutoshootMode = Definitions.AutoShootMode.WAYPOINT_SHOT;
    /**
     * Ends the activity. It takes a View so that it has the shape of a click handler.
     */
    public void onReturn(View view){
        this.finish();
    }

    /**
     * When both location permissions are held, it sets Definitions.gps_permission_on directly.
     * Otherwise, on API 23 and above, it clears the flag and asks the user; the answer arrives in
     * onRequestPermissionsResult. Below API 23 nothing is requested and the flag keeps its value.
     */
    public void checkandrequestGPSPermissions() {
        //Checking and requesting GPS permissions
        missingGPSPermission = new ArrayList<String>();
        // The list is rebuilt from scratch on each call, so a permission granted since the last
        // call is no longer listed as missing.
        for (String eachPermission : REQUIRED_GPS_PERMISSION_LIST) {
            if (ContextCompat.checkSelfPermission(this, eachPermission) != PackageManager.PERMISSION_GRANTED) {
                missingGPSPermission.add(eachPermission);
            }
        }
        if(missingGPSPermission.isEmpty()){
            Definitions.gps_permission_on = true;
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Definitions.gps_permission_on = false;
                // Only the missing permissions are requested, so the permissions and grantResults
                // in the callback cover just these entries.
                ActivityCompat.requestPermissions(this,
                        missingGPSPermission.toArray(new String[missingGPSPermission.size()]),
                        REQUEST_GPS_PERMISSION_CODE);
            }
        }
    }

    /**
     * Drops each granted permission from missingGPSPermission. Example: the user grants both, so
     * the list empties, the flag goes true, the system location settings screen opens and updates
     * start. If only the coarse permission is granted, the fine one stays listed and the flag goes
     * false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check for granted permission and remove from missing list
        if (requestCode == REQUEST_GPS_PERMISSION_CODE) {
            // Entries are removed by value, so the backward walk and the order of the results do
            // not affect the outcome.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    missingGPSPermission.remove(permissions[i]);
                }
            }

            // All permissions granted: open location settings and start location updates
            if (missingGPSPermission.isEmpty()) {
                Definitions.gps_permission_on = true;
                // Opens the location source settings so the user can switch location on. If no
                // activity handles that intent, an error toast is shown, and updates are still
                // started on the next line.
                try { startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)); }
                catch (ActivityNotFoundException ex) { setResultToToast(getString(R.string.error_no_android_gps),true); }
                android_gps_init();
            }else{
                Definitions.gps_permission_on = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every dialog path in this class reads this flag before calling show(), so no dialog is
        // built while the activity is paused.
        GlobalVarsClass.activityIsRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVarsClass.activityIsRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the GPS and network callbacks so they no longer reach this destroyed activity.
        if (mlocManager != null) {
            mlocManager.removeUpdates(this);
        }

        // onMapReady adopts a map only while MapVars.gMap is null. Clearing the shared reference
        // here lets the next instance install its own map.
        MapVars.gMap = null;
    }

    /**
     * Steps run in this order: unit preferences are read, then init_global_vars runs and the
     * mission file object is created, then the default action is added and the map is requested.
     * initCommonUI runs before the map arrives, so handlers that use MapVars.gMap must tolerate
     * null, as onTouch does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mission);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initDefaultOptions();
        GlobalVarsClass.init_global_vars(myContext);
        GlobalVarsClass.f_mission = new SaveFile(this);
        // Appends one NONE action to GlobalVarsClass.default_action_class_list. It carries the
        // current desiredspeed_km_h, read after init_global_vars has run.
        ActionClassFunctions.add_action(GlobalVarsClass.default_action_class_list, Definitions.WPActions.NONE,0,GlobalVarsClass.desiredspeed_km_h,0.0f,0.1f);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map is delivered later, through onMapReady on this activity.
            mapFragment.getMapAsync(this);
        }
        initCommonUI();
    }

    /**
     * Finds the shared views, hides every overlay and registers this activity as the click
     * listener. Only the buttons that also have a long-press meaning get a long-click listener:
     * line, rectangle, circle, grid, blue, orange, the colour selector, the insertion-mode button
     * and clear.
     */
    private void initCommonUI(){
        map_layout = findViewById(R.id.layout_map);
        map_layout.setVisibility(View.VISIBLE);
        mapDrawView = findViewById(R.id.drawer_view);
        // The drawing overlay starts hidden. It covers the map and takes its touches, so only DRAW
        // mode shows it.
        mapDrawView.setVisibility(View.GONE);
        mapDrawView.setOnTouchListener(this);
        camera_layout = findViewById(R.id.layout_cam);
        camera_layout.setVisibility(View.GONE);
        virtualheadinglayout = findViewById(R.id.virtualheadinglayout); virtualheadinglayout.setVisibility(View.GONE);
        orbitspeedlayout = findViewById(R.id.orbit_speedlayout);orbitspeedlayout.setVisibility(View.GONE);
        trackspeedlayout = findViewById(R.id.track_speedlayout); trackspeedlayout.setVisibility(View.GONE);

        vstickcontrollayout = findViewById(R.id.vstick_controllayout); vstickcontrollayout.setVisibility(View.GONE);

        menumaplayout = findViewById(R.id.map_panel_buttons_layout);
        menumaplayout.setVisibility(View.VISIBLE);

        file_but = findViewById(R.id.file_button);
        file_but.setOnClickListener(this);

        mission_but = findViewById(R.id.config_mission_button);
        mission_but.setOnClickListener(this);

        selected_wp_but = findViewById(R.id.selected_wp_button);
        selected_wp_but.setOnLongClickListener(this);
        selected_wp_but.setOnClickListener(this);

        expandcontract_mapmenu_but = findViewById(R.id.expandcontract_buttonmap);
        expandcontract_mapmenu_but.setOnClickListener(this);

        edit_wp_but = findViewById(R.id.wp_mode_button_text);
        edit_wp_but.setOnLongClickListener(this);
        edit_wp_but.setOnClickListener(this);
        edit_wp_but_image = findViewById(R.id.wp_mode_button_image);
        edit_wp_but_image.setOnLongClickListener(this);
        edit_wp_but_image.setOnClickListener(this);

        help_map_but = findViewById(R.id.help_map_button);
        help_map_but.setOnClickListener(this);

        info_but = findViewById(R.id.info_mission_button);
        info_but.setOnClickListener(this);

        tool_but = findViewById(R.id.tools_button);
        tool_but.setOnClickListener(this);

        clear_but = findViewById(R.id.clear_wps_button);
        clear_but.setOnLongClickListener(this);
        clear_but.setOnClickListener(this);


        wp_mode_layout = findViewById(R.id.layout_wp_mode_buttons);
        // The insertion-mode panel starts closed, which also paints both parts of the mode button
        // black.
        set_wp_mode_visibility(false);

        ImageButton but = findViewById(R.id.point_button);
        but.setOnClickListener(this);

        but = findViewById(R.id.line_button);
        but.setOnLongClickListener(this);
        but.setOnClickListener(this);

        but = findViewById(R.id.rectangle_button);
        but.setOnLongClickListener(this);
        but.setOnClickListener(this);

        but = findViewById(R.id.circle_button);
        but.setOnLongClickListener(this);
        but.setOnClickListener(this);

        but = findViewById(R.id.grid_button);
        but.setOnLongClickListener(this);
        but.setOnClickListener(this);

        but = findViewById(R.id.draw_button);
        but.setOnClickListener(this);

        wp_colors_layout = findViewById(R.id.layout_wp_color_buttons);
        wp_colors_layout.setVisibility(View.GONE);

        but = findViewById(R.id.blue_button);
        but.setOnLongClickListener(this);
        but.setOnClickListener(this);

        but = findViewById(R.id.green_button);
        but.setOnClickListener(this);

        but = findViewById(R.id.orange_button);
        but.setOnLongClickListener(this);
        but.setOnClickListener(this);

        but = findViewById(R.id.grey_button);
        but.setOnClickListener(this);

        SeekBar orbit_ang_speed_seekbar = findViewById(R.id.orbit_angular_speed_seekbar);
        // Progress runs from 0 to 10 and starts at the saved
        // GlobalVarsClass.orbit_ang_speed_value.
        orbit_ang_speed_seekbar.setMax(10);
        orbit_ang_speed_seekbar.setProgress(GlobalVarsClass.orbit_ang_speed_value);
        orbit_ang_speed_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                orbit_progress = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (orbit_progress >= 0 && orbit_progress <= 10) {
                    GlobalVarsClass.orbit_ang_speed_value = orbit_progress;
                    orbitclass.update_orbit_angular_speed();
                }
            }
        });
    }
    /**
     * Opens or closes the insertion-mode panel. Both parts of the mode button are highlighted
     * while it is open and painted black when it is closed.
     */
    void set_wp_mode_visibility(boolean on){
        if(on) {
            edit_wp_but.setBackground(this.getResources().getDrawable(R.drawable.imagen_fondo));
            edit_wp_but_image.setBackground(this.getResources().getDrawable(R.drawable.imagen_fondo));
            wp_mode_layout.setVisibility(View.VISIBLE);
        }else{
            edit_wp_but.setBackgroundColor(Color.BLACK);
            edit_wp_but_image.setBackgroundColor(Color.BLACK);
            wp_mode_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Collapses or expands the map menu. Collapsing hides the file, mode, mission, info, tools and
     * help buttons and closes the insertion-mode panel. The expand button, the colour selector and
     * the clear button stay usable.
     */
    private void set_mapmenu_visibility(boolean onoff){
        if(onoff) {
            mapmenuvisible = true;
            file_but.setVisibility(View.VISIBLE);
            edit_wp_but_image.setVisibility(View.VISIBLE);
            edit_wp_but.setVisibility(View.VISIBLE);
            mission_but.setVisibility(View.VISIBLE);
            info_but.setVisibility(View.VISIBLE);
            tool_but.setVisibility(View.VISIBLE);
            help_map_but.setVisibility(View.VISIBLE);
            menumaplayout.setBackgroundColor(Color.BLACK);

            expandcontract_mapmenu_but.setImageDrawable(this.getResources().getDrawable(R.drawable.contract_icon));
        }else{
            mapmenuvisible = false;
            file_but.setVisibility(View.GONE);
            file_but.setBackgroundColor(Color.BLACK);
            edit_wp_but_image.setVisibility(View.GONE);
            edit_wp_but.setVisibility(View.GONE);
            mission_but.setVisibility(View.GONE);
            info_but.setVisibility(View.GONE);
            tool_but.setVisibility(View.GONE);
            help_map_but.setVisibility(View.GONE);
            set_wp_mode_visibility(false);

            menumaplayout.setBackgroundColor(Color.TRANSPARENT);

            expandcontract_mapmenu_but.setImageDrawable(this.getResources().getDrawable(R.drawable.expand_icon));
        }
    }

    /**
     * Every case except help first checks GlobalFunctions.check_map_mode(). When that check fails,
     * the tap only calls set_map_layout(), so the first tap made outside map mode brings the map
     * back instead of acting.
     */
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.help_map_button:
                // Help is the one button that works in any mode; the button is highlighted and
                // passed to DialogHelpMap with the texts to show.
                help_map_but.setBackground(context.getResources().getDrawable(R.drawable.imagen_fondo));
                new DialogHelpMap(myContext,this).ShowHelpMap(getString(R.string.Help_info_header),getString(R.string.Help_info),R.id.info_mission_button,0,help_map_but);
                break;

            // The colour buttons decide what a plain map tap does (see onMapClick): BLUE adds
            // waypoints, ORANGE adds POIs, GREEN sets home and GREY does nothing. The eye icon
            // shows the choice and the colour panel closes.
            case R.id.blue_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.wp_color = Definitions.WPColor.BLUE;
                    selected_wp_but.setImageDrawable(context.getResources().getDrawable(R.drawable.eyeblue));
                    wp_colors_layout.setVisibility(View.GONE);
                }else{
                    set_map_layout();
                }
                break;
            case R.id.green_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.wp_color = Definitions.WPColor.GREEN;
                    selected_wp_but.setImageDrawable(context.getResources().getDrawable(R.drawable.eyegreen));
                    wp_colors_layout.setVisibility(View.GONE);
                }else{
                    set_map_layout();
                }
                break;
            case R.id.orange_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.wp_color = Definitions.WPColor.ORANGE;
                    selected_wp_but.setImageDrawable(context.getResources().getDrawable(R.drawable.eyeorange));
                    wp_colors_layout.setVisibility(View.GONE);
                }else{
                    set_map_layout();
                }
                break;
            case R.id.grey_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.wp_color = Definitions.WPColor.GREY;
                    selected_wp_but.setImageDrawable(context.getResources().getDrawable(R.drawable.eyegrey));
                    wp_colors_layout.setVisibility(View.GONE);
                }else{
                    set_map_layout();
                }
                break;

            // The shape buttons set the insertion mode, hide the drawing overlay, close the panel
            // and remove any pending shape start marker, so a half-made line, circle, rectangle or
            // grid does not carry over.
            case R.id.point_button:
                if(GlobalFunctions.check_map_mode()) {
                    mapDrawView.setVisibility(View.GONE);
                    GlobalVarsClass.mWPMode = Definitions.WPMode.POINT;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.point));
                    set_wp_mode_visibility(false);
                    MapVars.remove_Geometric_Markers();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.circle_button:
                if(GlobalFunctions.check_map_mode()) {
                    mapDrawView.setVisibility(View.GONE);
                    GlobalVarsClass.mWPMode = Definitions.WPMode.CIRCLE;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.circle));
                    set_wp_mode_visibility(false);
                    MapVars.remove_Geometric_Markers();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.line_button:
                if(GlobalFunctions.check_map_mode()) {
                    mapDrawView.setVisibility(View.GONE);
                    GlobalVarsClass.mWPMode = Definitions.WPMode.LINE;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.line));
                    set_wp_mode_visibility(false);
                    MapVars.remove_Geometric_Markers();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.rectangle_button:
                if(GlobalFunctions.check_map_mode()) {
                    mapDrawView.setVisibility(View.GONE);
                    GlobalVarsClass.mWPMode = Definitions.WPMode.RECTANGLE;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.rectangle));
                    set_wp_mode_visibility(false);
                    MapVars.remove_Geometric_Markers();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.grid_button:
                if(GlobalFunctions.check_map_mode()) {
                    mapDrawView.setVisibility(View.GONE);
                    GlobalVarsClass.mWPMode = Definitions.WPMode.GRID;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.grid));
                    set_wp_mode_visibility(false);
                    MapVars.remove_Geometric_Markers();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.draw_button:
                if(GlobalFunctions.check_map_mode()) {
                    // DRAW is refused with a toast when the free build flag is set and its unlock
                    // flag is not. Otherwise the overlay is shown so finger strokes reach onTouch.
                    if(Definitions.free_version && !Definitions.has_unlocked_draw){
                        setResultToToast(getString(R.string.free_not_available),true);
                    }else{
                        mapDrawView.setVisibility(View.VISIBLE);
                        GlobalVarsClass.mWPMode = Definitions.WPMode.DRAW;
                        edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.draw));
                        set_wp_mode_visibility(false);
                        MapVars.remove_Geometric_Markers();
                    }
                }else{
                    set_map_layout();
                }
                break;

            case R.id.expandcontract_buttonmap:
                if(GlobalFunctions.check_map_mode()) {
                    if(mapmenuvisible)set_mapmenu_visibility(false);
                    else set_mapmenu_visibility(true);
                }else{
                    set_map_layout();
                }
                break;
            case R.id.config_mission_button:
                if(GlobalFunctions.check_map_mode()) {
                    //Open mission dialog
                    showMissionSettingDialog();
                }else{
                    set_map_layout();
                }
                break;

            case R.id.file_button:
                if(GlobalFunctions.check_map_mode()) {
                    // Running auto missions are stopped before the file dialog opens.
                    stop_auto_missions();
                    new DialogFilesMission(this.myContext).showListMissionDialog(file_but,this);
                }else{
                    set_map_layout();
                }
                break;

            case R.id.clear_wps_button:
                if(GlobalFunctions.check_map_mode()) {
                    // A click that comes right after a long press is the finger lift of that
                    // press. It only clears the flag, so the same gesture does not also flip the
                    // mode.
                    if (clear_long_click) {
                        clear_long_click = false;
                    } else {
                        // A short press alternates between ALL and LAST. The icon shows which one
                        // the next long press will use.
                        if (clear_wp_mode.equals(Definitions.DeleteWaypointsMode.ALL)) {
                            clear_wp_mode = Definitions.DeleteWaypointsMode.LAST;
                            clear_but.setImageDrawable(context.getResources().getDrawable(R.drawable.clearlast));
                        } else if (clear_wp_mode.equals(Definitions.DeleteWaypointsMode.LAST)) {
                            clear_wp_mode = Definitions.DeleteWaypointsMode.ALL;
                            clear_but.setImageDrawable(context.getResources().getDrawable(R.drawable.clear_icon));
                        }
                    }
                }else {
                    set_map_layout();
                }
                break;

            case R.id.wp_mode_button_text:
            case R.id.wp_mode_button_image:
                if(GlobalFunctions.check_map_mode()) {
                    // The mode panel and the colour panel exclude each other: opening one closes
                    // the other.
                    if (wp_mode_layout.getVisibility() == View.VISIBLE) {
                        set_wp_mode_visibility(false);
                    } else {
                        wp_colors_layout.setVisibility(View.GONE);
                        set_wp_mode_visibility(true);
                    }
                }else{
                    set_map_layout();
                }
                break;
            case R.id.selected_wp_button:
                if(GlobalFunctions.check_map_mode()) {
                    if (wp_colors_layout.getVisibility() == View.VISIBLE) {
                        wp_colors_layout.setVisibility(View.GONE);
                    } else {
                        set_wp_mode_visibility(false);
                        wp_colors_layout.setVisibility(View.VISIBLE);
                    }
                }else{
                    set_map_layout();
                }
                break;

            case R.id.info_mission_button:
                if(GlobalFunctions.check_map_mode()) {
                    new DialogMissionInfo(myContext).showMissionInfoDialog(info_but);
                }else{
                    set_map_layout();
                }
                break;
            case R.id.tools_button:
                if(GlobalFunctions.check_map_mode()) {
                    //Open TOOLS dialog
                    new DialogTools(myContext).showToolsDialog(tool_but);
                }else{
                    set_map_layout();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Long presses open the detail dialogs behind the map buttons. The method always returns
     * false, so Android still sends the click when the finger lifts. For the shape buttons, that
     * click then closes the panel and hides the overlay. For the clear button, clear_long_click
     * stops the click from toggling the mode.
     */
    @Override
    public boolean onLongClick(View v) {
        Context context = v.getContext();
        switch (v.getId()) {
            // A long press on blue or orange also selects that colour. It then opens the defaults
            // dialog for new waypoints or for new POIs.
            case R.id.blue_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.wp_color = Definitions.WPColor.BLUE;
                    selected_wp_but.setImageDrawable(context.getResources().getDrawable(R.drawable.eyeblue));
                    new DialogWaypointDefault(myContext).show_WP_Default_Config_Dialog();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.orange_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.wp_color = Definitions.WPColor.ORANGE;
                    selected_wp_but.setImageDrawable(context.getResources().getDrawable(R.drawable.eyeorange));
                    new DialogPOIDefault(myContext).showGeneralPOIDialog();
                }else {
                    set_map_layout();
                }
                break;
            // A long press on a shape sets the mode, drops any pending shape marker and opens
            // DialogInsertionMode, where the user chooses how points are laid out for that shape.
            case R.id.line_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.mWPMode = Definitions.WPMode.LINE;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.line));
                    MapVars.remove_Geometric_Markers();
                    new DialogInsertionMode(myContext).showWPModeDialog();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.rectangle_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.mWPMode = Definitions.WPMode.RECTANGLE;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.rectangle));
                    MapVars.remove_Geometric_Markers();
                    new DialogInsertionMode(myContext).showWPModeDialog();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.circle_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.mWPMode = Definitions.WPMode.CIRCLE;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.circle));
                    MapVars.remove_Geometric_Markers();
                    new DialogInsertionMode(myContext).showWPModeDialog();
                }else{
                    set_map_layout();
                }
                break;
            case R.id.grid_button:
                if(GlobalFunctions.check_map_mode()) {
                    GlobalVarsClass.mWPMode = Definitions.WPMode.GRID;
                    edit_wp_but_image.setImageDrawable(context.getResources().getDrawable(R.drawable.grid));
                    MapVars.remove_Geometric_Markers();
                    new DialogInsertionMode(myContext).showWPModeDialog();
                }else{
                    set_map_layout();
                }
                break;

            case R.id.wp_mode_button_text:
            case R.id.wp_mode_button_image:
                if(GlobalFunctions.check_map_mode()) {
                    // POINT and DRAW have no insertion settings, so the dialog opens only for the
                    // shape modes.
                    if ((GlobalVarsClass.mWPMode!=Definitions.WPMode.POINT) && (Definitions.WPMode.DRAW!=GlobalVarsClass.mWPMode)){
                        new DialogInsertionMode(myContext).showWPModeDialog();
                    }
                }else{
                    set_map_layout();
                }
                break;
            case R.id.selected_wp_button:
                if(GlobalFunctions.check_map_mode()) {
                    // Opens the defaults dialog of the current colour. GREEN, GREY and SELECTION
                    // have none, so the press does nothing for them.
                    if (GlobalVarsClass.wp_color == Definitions.WPColor.BLUE) {
                        new DialogWaypointDefault(myContext).show_WP_Default_Config_Dialog();
                    } else if (GlobalVarsClass.wp_color == Definitions.WPColor.ORANGE) {
                        new DialogPOIDefault(myContext).showGeneralPOIDialog();
                    }
                }else{
                    set_map_layout();
                }
                break;
            case R.id.clear_wps_button:
                if(GlobalFunctions.check_map_mode()) {
                    // Acts on clear_wp_mode: it either deletes the last waypoint or asks before
                    // wiping the mission.
                    on_clear_wp_click();
                }else{
                    set_map_layout();
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Checks the heading, altitude and gimbal fields of the shape dialogs when the user confirms
     * with Done, Next or Enter. The event is null for plain IME actions, so it is tested for null
     * first. An out-of-range value turns red and shows a toast, and a good value turns black;
     * values are only checked here, not stored. Returning true consumes the action, and other
     * actions or ids return false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm;
        switch (v.getId()) {
            case R.id.initial_heading:
            case R.id.final_heading:
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // The heading must lie in 0–360 inclusive, so values such as 361 or −1 are
                    // flagged.
                    int heading = Utils.get_int_from_textview(v);
                    if ((heading < 0) || (heading > 360)) {
                        v.setTextColor(getResources().getColor(R.color.red_color));
                        setResultToToast(getString(R.string.error_text),true);
                    } else {
                        v.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                    return true;
                }
                break;

            case R.id.initial_altitude_grid:
            case R.id.final_altitude_grid:
            case R.id.initial_altitude:
            case R.id.final_altitude:
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Altitude is compared in metres. With feet units, 10 ft becomes about 3.05 m
                    // and passes the 2 m floor, while 5 ft becomes about 1.52 m and is flagged.
                    // The upper limit is GlobalVarsClass.Max_altitude_Flight.
                    float altitude = Utils.get_float_from_textview(v);
                    if(!GlobalVarsClass.units_meters){
                        altitude = UnitsConversions.footToMeter(altitude);
                    }
                    if ((altitude < 2.0) || (altitude > GlobalVarsClass.Max_altitude_Flight)) {
                        v.setTextColor(getResources().getColor(R.color.red_color));
                        setResultToToast(getString(R.string.error_text),true);
                    } else{
                        v.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                    return true;
                }
                break;

            case R.id.initial_gimbal:
            case R.id.final_gimbal:
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    float gimbal_pitch = Utils.get_float_from_textview(v);
                    // The gimbal pitch must lie between the global minimum and maximum gimbal
                    // angles, inclusive.
                    if ((gimbal_pitch < GlobalVarsClass.gimbal_min_angle) || (gimbal_pitch > GlobalVarsClass.gimbal_max_angle)) {
                        v.setTextColor(getResources().getColor(R.color.red_color));
                        setResultToToast(getString(R.string.error_text),true);
                    } else {
                        v.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                    return true;
                }
                break;
        }
        return false;
    }
    /**
     * Turns a finger stroke on the drawing overlay into waypoints. Each event's pixel position is
     * mapped to a LatLng through the map projection. When the view is not the overlay, or there is
     * no map yet, it returns false and leaves the event to default handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Get the location of the event
        if((MapVars.gMap != null)&&(v.getId() == R.id.drawer_view)) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Point point = new Point();
            point.x = x;
            point.y = y;
            LatLng geo = MapVars.gMap.getProjection().fromScreenLocation(point);
            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN):

                    // Only in BLUE colour is the stroke claimed. Map scrolling is switched off so
                    // the finger draws instead of panning; in other colours the event is not
                    // consumed here.
                    if (Definitions.WPColor.BLUE == GlobalVarsClass.wp_color) {
                        MapVars.gMap.getUiSettings().setScrollGesturesEnabled(false);
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    // The lift point ends the stroke. Every map gesture is re-enabled, then the
                    // collected points become blue waypoints in order. Insertion stops at the
                    // first point that is refused and shows the max-waypoints message.
                    GlobalVarsClass.mLatlngs.add(geo);
                    MapVars.gMap.getUiSettings().setAllGesturesEnabled(true);
                    for (int i = 0; i < GlobalVarsClass.mLatlngs.size(); i++) {
                        if(!GlobalFunctions.insert_blue_waypoint(myContext,GlobalVarsClass.mLatlngs.get(i))){
                            GlobalFunctions.print_max_wp_error(myContext);
                            break;
                        }
                    }
                    // The temporary red polylines drawn during the stroke are removed and both
                    // lists are replaced, so the next stroke starts empty.
                    for (int i = 0; i < GlobalVarsClass.drawline.size(); i++) {
                        GlobalVarsClass.drawline.get(i).remove();
                    }
                    GlobalVarsClass.drawline = new ArrayList<>();
                    GlobalVarsClass.mLatlngs = new ArrayList<>();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Each move appends a point and adds a new polyline over the whole path so
                    // far. All of these polylines are kept in drawline so the lift can remove
                    // them.
                    GlobalVarsClass.mLatlngs.add(geo);
                    PolylineOptions options = new PolylineOptions();
                    options.color(Color.RED);
                    options.width(3);
                    options.addAll(GlobalVarsClass.mLatlngs);
                    Polyline polylineuser = MapVars.gMap.addPolyline(options);
                    GlobalVarsClass.drawline.add(polylineuser);
                    return false;
            }
        }else{
            return false;
        }
        // Actions not listed above, such as a cancel, are consumed without any effect.
        return true;
    }

    /**
     * In map mode, a tap acts according to the colour: BLUE goes through onMapClickWP, ORANGE adds
     * a POI at defaultpoialtitude, and GREEN moves home. GREY and SELECTION do nothing. Outside
     * map mode the tap only restores the map layout.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if(GlobalFunctions.check_map_mode()) {
            switch (GlobalVarsClass.wp_color) {
                case BLUE:
                    onMapClickWP(latLng);
                    break;
                case ORANGE:
                    if(!onMapClickPOI(latLng,GlobalVarsClass.defaultpoialtitude))
                        GlobalFunctions.print_max_wp_error(myContext);
                    break;
                case GREEN:
                    set_home_location(latLng);
                    break;
                default:
                    break;
            }
        }else{
            set_map_layout();
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press cycles the map type through MapVars.
        MapVars.change_map_type();
    }

    /**
     * Dispatches a BLUE tap according to the insertion mode. DRAW and any other mode fall to the
     * default case with result true, because strokes are handled in onTouch. A false result from
     * any helper shows the max-waypoints error.
     */
    private void onMapClickWP(LatLng latLng){
        boolean result = true;
        switch(GlobalVarsClass.mWPMode){
            case POINT:
                result = GlobalFunctions.insert_blue_waypoint(myContext, latLng);
                break;

            case LINE:
                result = onMapClickLine(latLng);
                break;

            case CIRCLE:
                result = onMapClickCircle(latLng);
                break;

            case RECTANGLE:
                result = onMapClickRectangle(latLng);
                break;

            case GRID:
                result = onMapClickGrid(latLng);
                break;

            default: break;
        }
        if(!result){
            GlobalFunctions.print_max_wp_error(myContext);
        }
    }

    /**
     * Builds a line from two taps. The first tap only places MapVars.linemarker. The second reads
     * its position as the start, removes the marker and adds start, inner and end waypoints. Start
     * and end use the custom initial and final altitude, heading and gimbal pitch; inner points
     * interpolate between them. It returns false as soon as an insertion is refused, and points
     * already added stay.
     */
    private boolean onMapClickLine(LatLng latLng){
        boolean result = true;
        if(!GlobalVarsClass.line_pressed){
            //Place the starting point of the line
            MapVars.add_Line_Marker(latLng);
            GlobalVarsClass.line_pressed = true;
        }else{
            //Place the end of the line
            LatLng inicial_point = new LatLng(MapVars.linemarker.getPosition().latitude,MapVars.linemarker.getPosition().longitude);
            MapVars.linemarker.remove();
            MapVars.linemarker = null;
            // The flag is reset before any insertion, so even a refused insertion leaves the next
            // tap starting a new line.
            GlobalVarsClass.line_pressed = false;
            result = GlobalFunctions.insert_blue_waypoint(myContext, inicial_point, GlobalVarsClass.custom_initaltitude, GlobalVarsClass.custom_initheading, GlobalVarsClass.custom_initgimbalpitch);
            if(result){
                if(GlobalVarsClass.default_line_ins_mode.equals(Definitions.LineInsertionMode.WAYPOINTS)) {
                    int i;
                    double incr_lat,incr_lng;
                    // WAYPOINTS mode: defaultwp_mode_num counts the start and end points, so two
                    // fewer inner points are made. With a count below 2 the loop is skipped and
                    // only start and end are added.
                    int mwp_num = GlobalVarsClass.defaultwp_mode_num-2;
                    if(mwp_num>=0){
                        for(i =0;(i< mwp_num)&&(i<Definitions.get_MAX_POINTS());i++){
                            // Inner point i sits at fraction (i+1)/(mwp_num+1) from the start,
                            // interpolated linearly on latitude and longitude. Example: a count of
                            // 5 gives 3 inner points at 0.25, 0.5 and 0.75; altitudes 20→40 give
                            // 25, 30 and 35.
                            incr_lat = ((double) (i+1) / (double) (mwp_num+1)) * latLng.latitude
                                    + ((double) (mwp_num - i) / (double) (mwp_num+1)) * inicial_point.latitude;
                            incr_lng = ((double) (i+1) / (double) (mwp_num+1)) * latLng.longitude
                                    + ((double) (mwp_num - i) / (double) (mwp_num+1)) * inicial_point.longitude;

                            LatLng extra_point = new LatLng(incr_lat, incr_lng);
                            float altitude =
                                    ((float) (i+1) / (float) (mwp_num+1)) * GlobalVarsClass.custom_finalaltitude
                                            + ((float) (mwp_num - i) / (float) (mwp_num+1)) * GlobalVarsClass.custom_initaltitude;
                            // The heading is interpolated in floats and then truncated. Example:
                            // 0→90 over 3 inner points gives 22, 45 and 67.
                            int heading = (int) (((float) (i+1) / (float) (mwp_num+1)) * GlobalVarsClass.custom_finalheading
                                    + ((float) (mwp_num - i) / (float) (mwp_num+1)) * GlobalVarsClass.custom_initheading);
                            float angle =
                                    ((float) (i+1) / (float) (mwp_num+1)) * GlobalVarsClass.custom_finalgimbalpitch
                                            + ((float) (mwp_num - i) / (float) (mwp_num+1)) * GlobalVarsClass.custom_initgimbalpitch;
                            result = GlobalFunctions.insert_blue_waypoint(myContext, extra_point, altitude, heading, angle);
                            if(!result)return false;
                        }
                    }
                }else if(GlobalVarsClass.default_line_ins_mode.equals(Definitions.LineInsertionMode.DISTANCE)){
                    // DISTANCE mode: inner points are placed every default_line_dist metres along
                    // the great-circle bearing from the start, using SphericalUtil.
                    double segment_heading = SphericalUtil.computeHeading(inicial_point, latLng);
                    LatLng extra_point; int i;
                    double distance = SphericalUtil.computeDistanceBetween(inicial_point, latLng);
                    // Number of steps, rounded up. Inner points are i = 1 … steps−1, so none lands
                    // on the end point. Example: 100 m at 25 m gives 4 steps and inner points at
                    // 25, 50 and 75 m. A 105 m line gives 5 steps, with inner points at 25, 50, 75
                    // and 100 m and the end at 105 m. A zero-length line gives 0 steps, so the
                    // loop and its division are never reached.
                    int mdistance_num = (int) Math.ceil(distance/ GlobalVarsClass.default_line_dist);
                    for(i=1;(i<(mdistance_num))&&(i<Definitions.get_MAX_POINTS());i++){
                        extra_point = SphericalUtil.computeOffset(inicial_point,(GlobalVarsClass.default_line_dist*i),segment_heading);
                        // Values are weighted by the fraction of the distance covered. Example: at
                        // 25 m of 100 m with altitudes 20→40, the point gets 25.
                        float altitude = (float) ((((GlobalVarsClass.default_line_dist*i) / distance) * GlobalVarsClass.custom_finalaltitude
                                + ((distance - GlobalVarsClass.default_line_dist*i) / distance) * GlobalVarsClass.custom_initaltitude));
                        int heading = (int) ((((GlobalVarsClass.default_line_dist*i) / distance) * GlobalVarsClass.custom_finalheading
                                + ((distance - GlobalVarsClass.default_line_dist*i) / distance) * GlobalVarsClass.custom_initheading));
                        float angle = (float) (((GlobalVarsClass.default_line_dist*i) / distance) * GlobalVarsClass.custom_finalgimbalpitch
                                + ((distance - GlobalVarsClass.default_line_dist*i) / distance) * GlobalVarsClass.custom_initgimbalpitch);
                        result = GlobalFunctions.insert_blue_waypoint(myContext, extra_point,altitude,heading,angle);
                        if(!result)return false;
                    }
                }
                // End point with the final values. It is reached only when every earlier insertion
                // succeeded.
                result = GlobalFunctions.insert_blue_waypoint(myContext, latLng, GlobalVarsClass.custom_finalaltitude, GlobalVarsClass.custom_finalheading, GlobalVarsClass.custom_finalgimbalpitch);
            }
        }
        return result;
    }

    /**
     * Builds a circle from two taps. The first tap places the centre marker. The second sets the
     * radius, as its distance from the centre, and the bearing of the first point. The method then
     * places defaultwp_mode_num points evenly round the circle, capped by
     * Definitions.get_MAX_POINTS(). The loop keeps going after a refused insertion, and result
     * holds the outcome of the last one.
     */
    private boolean onMapClickCircle(LatLng latLng){
        boolean result = true;
        if(!GlobalVarsClass.circle_pressed){
            //Place the starting point of the circle
            MapVars.add_Circle_Marker(latLng);
            GlobalVarsClass.circle_pressed = true;
        }else{
            //Generate Circle waypoints
            LatLng initial_point = new LatLng(MapVars.circlemarker.getPosition().latitude,MapVars.circlemarker.getPosition().longitude);
            MapVars.circlemarker.remove();
            MapVars.circlemarker = null;
            int i; double circle_heading,init_heading=0;
            double distance = SphericalUtil.computeDistanceBetween(initial_point, latLng);
            init_heading = SphericalUtil.computeHeading(initial_point, latLng);
            for(i=0;(i<GlobalVarsClass.defaultwp_mode_num)&&(i<Definitions.get_MAX_POINTS());i++){
                // The bearing step is 360/n, added for clockwise order and subtracted otherwise.
                // Example: n = 4 with a first bearing of 30° gives 30, 120, 210 and 300 clockwise,
                // or 30, −60, −150 and −240 otherwise.
                if(GlobalVarsClass.wp_orientation_clock)circle_heading = init_heading + (((double)(i*360)/(double)GlobalVarsClass.defaultwp_mode_num));
                else circle_heading = init_heading - (((double)(i*360)/(double)GlobalVarsClass.defaultwp_mode_num));
                LatLng extra_point = SphericalUtil.computeOffset(initial_point,distance,circle_heading);
                // The weight is i/n, so the last point gets (n−1)/n of the final value. Example: n
                // = 4 with altitudes 20→40 gives 20, 25, 30 and 35.
                float altitude =((((float)(i)/(float)GlobalVarsClass.defaultwp_mode_num)*GlobalVarsClass.custom_finalaltitude) + (((float)(GlobalVarsClass.defaultwp_mode_num-i)/(float)GlobalVarsClass.defaultwp_mode_num)*GlobalVarsClass.custom_initaltitude));
                int heading = (int) ((((float)(i)/(float)GlobalVarsClass.defaultwp_mode_num)*GlobalVarsClass.custom_finalheading) + (((float)(GlobalVarsClass.defaultwp_mode_num-i)/(float)GlobalVarsClass.defaultwp_mode_num)*GlobalVarsClass.custom_initheading));
                float angle = ((((float)(i)/(float)GlobalVarsClass.defaultwp_mode_num)*GlobalVarsClass.custom_finalgimbalpitch) + (((float)(GlobalVarsClass.defaultwp_mode_num-i)/(float)GlobalVarsClass.defaultwp_mode_num)*GlobalVarsClass.custom_initgimbalpitch));
                result = GlobalFunctions.insert_blue_waypoint(myContext, extra_point,altitude,heading,angle);
            }
            GlobalVarsClass.circle_pressed = false;
        }
        return result;
    }

    /**
     * Builds a rectangle from two taps. The first tap places a marker and the second supplies the
     * other point. GlobalFunctions.extractRectanglePoints derives four points in the chosen
     * direction; they are inserted in list order, stopping at the first refusal.
     */
    private boolean onMapClickRectangle(LatLng latLng){
        boolean result = true;
        if(!GlobalVarsClass.rectangle_pressed){
            //Place the starting point of the rectangle
            MapVars.add_Rectangle_Marker(latLng);
            GlobalVarsClass.rectangle_pressed = true;
        }else{
            //Generate rectangle waypoints
            LatLng inicial_point = new LatLng(MapVars.rectanglemarker.getPosition().latitude,MapVars.rectanglemarker.getPosition().longitude);
            MapVars.rectanglemarker.remove();
            MapVars.rectanglemarker = null;
            GlobalVarsClass.rectangle_pressed = false;
            List<LatLng> rectpoints = GlobalFunctions.extractRectanglePoints(inicial_point,latLng, GlobalVarsClass.wp_orientation_clock);
            result = GlobalFunctions.insert_blue_waypoint(myContext, rectpoints.get(0));
            if(result) result = GlobalFunctions.insert_blue_waypoint(myContext, rectpoints.get(1));
            if(result) result = GlobalFunctions.insert_blue_waypoint(myContext, rectpoints.get(2));
            if(result) result = GlobalFunctions.insert_blue_waypoint(myContext, rectpoints.get(3));
        }
        return result;
    }

    /**
     * Builds a grid from two taps. A first tap places the grid marker, but only while no grid is
     * pending and grid_on is false; with grid_on set, a tap without a pending marker does nothing
     * and returns true. The second tap builds a horizontal or vertical grid from the two points,
     * then the marker is removed.
     */
    private boolean onMapClickGrid(LatLng latLng){
        boolean result = true;
        if((!GlobalVarsClass.grid_pressed)&&(!GlobalVarsClass.grid_on)){
            //Place the starting point of the polygon
            MapVars.add_Grid_Marker(latLng);
            GlobalVarsClass.grid_pressed = true;
        }else if(GlobalVarsClass.grid_pressed){
            //Generate Grid waypoints
            LatLng inicial_point = new LatLng(MapVars.gridmarker.getPosition().latitude,MapVars.gridmarker.getPosition().longitude);
            if(!GlobalVarsClass.vertical_grid) result = GlobalFunctions.generate_horizontal_grid(myContext, inicial_point, latLng);
            else result = GlobalFunctions.generate_vertical_grid(myContext, inicial_point, latLng);
            if(GlobalVarsClass.grid_pressed){
                MapVars.gridmarker.remove();
                MapVars.gridmarker = null;
                GlobalVarsClass.grid_pressed = false;
            }
        }
        return result;
    }

    /**
     * Adds a POI while waypoints plus POIs are still below Definitions.get_MAX_POINTS(), a limit
     * shared by both kinds. Otherwise it returns false and changes nothing. The marker is created
     * with the new POI's list index, so MapVars.POI_Markers_list stays aligned with the mission
     * list. Polyline taps and load_mission_file also use it.
     */
    boolean onMapClickPOI(LatLng pointofinterest,float poialtitude) {
        if((GlobalVarsClass.mission.waypointList.size()+GlobalVarsClass.mission.pointofinterestList.size())<Definitions.get_MAX_POINTS()) {
            PoiClass futurepoi = new PoiClass();
            futurepoi.pointofinterest = pointofinterest;
            futurepoi.poialtitude = poialtitude;
            futurepoi.selected = false;
            GlobalVarsClass.mission.pointofinterestList.add(futurepoi);
            MapVars.add_POI_Marker(myContext,pointofinterest, (GlobalVarsClass.mission.pointofinterestList.size() - 1),futurepoi.selected);
            return true;
        }
        return false;
    }

    /**
     * Works out what is being dragged, in priority order: the orbit radius marker, a grid polygon
     * vertex, a POI, then a waypoint. Markers are matched by equality against the MapVars lists,
     * and the first match records its index and returns. Any other marker leaves every drag flag
     * false.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        LatLng position;
        drag_grid_wp = false;
        drag_poi_wp = false;
        drag_sel_poi = false;
        drag_blue_wp = false;
        drag_sel_wp = false;
        int i;
        if(marker.equals(MapVars.orbitmarker)){
            position = marker.getPosition();
            // The orbit radius follows the marker at once. The angular speed check waits for
            // onMarkerDragEnd.
            move_radius_orbit(position,false);
            return;
        }
        if(MapVars.Grid_Polygon_Markers_list.size()>0){
            for (i=0;i<MapVars.Grid_Polygon_Markers_list.size();i++) {
                if(marker.equals(MapVars.Grid_Polygon_Markers_list.get(i))){
                    drag_grid_wp = true;
                    drag_grid_wp_num = i;
                    return;
                }
            }
        }
        if(MapVars.POI_Markers_list.size()>0){
            for (i=0;i<MapVars.POI_Markers_list.size();i++){
                if(marker.equals(MapVars.POI_Markers_list.get(i))){
                    drag_poi_wp_num = i;
                    // In SELECTION colour a POI drag only raises drag_sel_poi. Otherwise it is a
                    // single POI move, and the orbit circle is redrawn.
                    if(GlobalVarsClass.wp_color.equals(Definitions.WPColor.SELECTION))
                        drag_sel_poi = true;
                    else {
                        drag_poi_wp = true;
                        MapVars.draw_circle_orbit(myContext);
                    }
                    return;
                }
            }
        }

        if(MapVars.Waypoint_Markers_list.size()>0){
            for (i=0;i<MapVars.Waypoint_Markers_list.size();i++) {
                if(marker.equals(MapVars.Waypoint_Markers_list.get(i))){
                    drag_blue_wp_num = i;
                    // In SELECTION colour the drag moves the whole selection; otherwise it moves
                    // just this waypoint.
                    if(GlobalVarsClass.wp_color.equals(Definitions.WPColor.SELECTION))
                        drag_sel_wp = true;
                    else drag_blue_wp = true;
                    return;
                }
            }
        }
    }

    /**
     * Runs for each drag step and updates the mission data and the dependent map items live,
     * following the flag set by onMarkerDragStart.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        LatLng position = marker.getPosition();
        int i;
        // Single waypoint: stores the coordinate and redraws its path lines and direction marker.
        // With AUTO heading, the previous waypoint's direction marker is reoriented too. When
        // waypoint 0 moves in a GO_FIRST_WAYPOINT mission, the last waypoint's marker, which loops
        // back to it, is reoriented as well.
        if(drag_blue_wp){
            GlobalVarsClass.mission.waypointList.get(drag_blue_wp_num).redwp.coordinate = new LocationCoordinate2D(position.latitude,position.longitude);
            MapVars.update_lines(drag_blue_wp_num);
            //Update heading when drag
            MapVars.update_Dir_marker_position(myContext,drag_blue_wp_num,position);
            MapVars.update_Dir_marker_orientation(myContext,drag_blue_wp_num);
            if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.AUTO)) {
                if (drag_blue_wp_num > 0) {
                    MapVars.update_Dir_marker_orientation(myContext, drag_blue_wp_num - 1);
                }
                if ((drag_blue_wp_num == 0) && (GlobalVarsClass.mFinishedAction.equals(WaypointMissionFinishedAction.GO_FIRST_WAYPOINT))) {
                    MapVars.update_Dir_marker_orientation(myContext, GlobalVarsClass.mission.waypointList.size()-1);
                }
            }
        }else if(drag_poi_wp){
            // POI: stores the new position and redraws the orbit circle. With
            // TOWARD_POINT_OF_INTEREST heading, every waypoint whose poi_associated equals this
            // index gets its direction marker reoriented.
            GlobalVarsClass.mission.pointofinterestList.get(drag_poi_wp_num).pointofinterest = position;
            MapVars.draw_circle_orbit(myContext);
            if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST)) {
                for (i=0;i<GlobalVarsClass.mission.waypointList.size();i++){
                    if(GlobalVarsClass.mission.waypointList.get(i).poi_associated==drag_poi_wp_num)
                        MapVars.update_Dir_marker_orientation(myContext,i);
                }
            }
        }else if(drag_grid_wp){
            // Grid vertex: the polygon shape follows the marker. Vertex order and convexity are
            // checked only at drag end.
            MapVars.modify_polygon(position,drag_grid_wp_num);
        }else if(marker.equals(MapVars.orbitmarker)){
            // Orbit marker: the radius follows without the angular speed check.
            move_radius_orbit(position,false);
        }else if(!drag_sel_poi && drag_sel_wp){
            // Group move. The step runs from the dragged waypoint's stored coordinate, which still
            // holds the previous event's position, to the marker's new position, so each event
            // applies only the increment. Example: the marker moved 3 m north since the last
            // event, so every selected item moves 3 m on bearing 0. Distance and bearing are
            // computed before the loop below overwrites the dragged waypoint.
            LatLng dragged_wp_coord = new LatLng(GlobalVarsClass.mission.waypointList.get(drag_blue_wp_num).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(drag_blue_wp_num).redwp.coordinate.getLongitude());
            double distance = SphericalUtil.computeDistanceBetween(dragged_wp_coord,position);
            double segment_heading = SphericalUtil.computeHeading(dragged_wp_coord,position);
            // Every selected POI is moved by this step with computeOffset. The orbit
            // circle is redrawn when that POI is the orbit centre.
            for(int x=0;x<GlobalVarsClass.mission.pointofinterestList.size();x++){
                // Selected POIs are moved before the waypoint loop reorients any direction
                // markers. Their markers are moved here by hand, because the map moves only the
                // marker under the finger.
                if(GlobalVarsClass.mission.pointofinterestList.get(x).selected){
                    LatLng newpos = SphericalUtil.computeOffset(GlobalVarsClass.mission.pointofinterestList.get(x).pointofinterest, distance, segment_heading);
                    GlobalVarsClass.mission.pointofinterestList.get(x).pointofinterest = newpos;
                    MapVars.POI_Markers_list.get(x).setPosition(newpos);
                    if((GlobalVarsClass.orbit_poinum_selected == x)){
                        MapVars.draw_circle_orbit(myContext);
                    }
                }
            }

            // Other selected waypoints move by the same step, with their lines and direction
            // markers. Unselected waypoints only get their direction marker reoriented, and only
            // under TOWARD_POINT_OF_INTEREST heading when poi_associated is not −1. The dragged
            // waypoint itself is updated in the same way as a single drag.
            for(i=0;i<GlobalVarsClass.mission.waypointList.size();i++){
                if(i != drag_blue_wp_num) {
                    if(GlobalVarsClass.mission.waypointList.get(i).selected){
                        LatLng newpos = SphericalUtil.computeOffset(new LatLng(GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLongitude()), distance, segment_heading);
                        GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate = new LocationCoordinate2D(newpos.latitude,newpos.longitude);
                        MapVars.Waypoint_Markers_list.get(i).setPosition(newpos);
                        MapVars.update_lines(i);
                        MapVars.update_Dir_marker_position(myContext,i,newpos);
                        MapVars.update_Dir_marker_orientation(myContext,i);
                        if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.AUTO)) {
                            if (drag_blue_wp_num > 0) {
                                MapVars.update_Dir_marker_orientation(myContext, drag_blue_wp_num - 1);
                            }
                            if ((drag_blue_wp_num == 0) && (GlobalVarsClass.mFinishedAction.equals(WaypointMissionFinishedAction.GO_FIRST_WAYPOINT))) {
                                MapVars.update_Dir_marker_orientation(myContext, GlobalVarsClass.mission.waypointList.size() - 1);
                            }
                        }
                    }else if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST)) {
                        if(GlobalVarsClass.mission.waypointList.get(i).poi_associated!=-1)
                            MapVars.update_Dir_marker_orientation(myContext, i);
                    }
                }else{
                    GlobalVarsClass.mission.waypointList.get(drag_blue_wp_num).redwp.coordinate = new LocationCoordinate2D(position.latitude,position.longitude);
                    MapVars.update_lines(drag_blue_wp_num);
                    //Update heading when drag
                    MapVars.update_Dir_marker_position(myContext,drag_blue_wp_num,position);
                    MapVars.update_Dir_marker_orientation(myContext,drag_blue_wp_num);
                    if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.AUTO)) {
                        if (drag_blue_wp_num > 0) {
                            MapVars.update_Dir_marker_orientation(myContext, drag_blue_wp_num - 1);
                        }
                        if ((drag_blue_wp_num == 0) && (GlobalVarsClass.mFinishedAction.equals(WaypointMissionFinishedAction.GO_FIRST_WAYPOINT))) {
                            MapVars.update_Dir_marker_orientation(myContext, GlobalVarsClass.mission.waypointList.size()-1);
                        }
                    }
                }
            }

        }
    }

    /**
     * Writes the final state of the drag. Single waypoint and POI drags repeat the last update and
     * clear their flags. A grid drag fixes the vertex order using the MapVars polygon checks. It
     * then paints the fill red with an error toast if the polygon is not convex, or transparent if
     * it is. The orbit marker updates the radius, this time with the angular speed check.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        LatLng position;
        int i;
        if(drag_blue_wp){
            position = marker.getPosition();
            GlobalVarsClass.mission.waypointList.get(drag_blue_wp_num).redwp.coordinate = new LocationCoordinate2D(position.latitude,position.longitude);
            MapVars.update_lines(drag_blue_wp_num);
            //Update heading when drag
            MapVars.update_Dir_marker_position(myContext,drag_blue_wp_num,position);
            MapVars.update_Dir_marker_orientation(myContext,drag_blue_wp_num);
            if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.AUTO)) {
                if (drag_blue_wp_num > 0) {
                    MapVars.update_Dir_marker_orientation(myContext, drag_blue_wp_num - 1);
                }
                if ((drag_blue_wp_num == 0) && (GlobalVarsClass.mFinishedAction.equals(WaypointMissionFinishedAction.GO_FIRST_WAYPOINT))) {
                    MapVars.update_Dir_marker_orientation(myContext, GlobalVarsClass.mission.waypointList.size()-1);
                }
            }
            drag_blue_wp = false;
        }else if(drag_poi_wp){
            position = marker.getPosition();
            GlobalVarsClass.mission.pointofinterestList.get(drag_poi_wp_num).pointofinterest = position;
            drag_poi_wp = false;
            MapVars.draw_circle_orbit(myContext);
            if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST)) {
                for (i=0;i<GlobalVarsClass.mission.waypointList.size();i++){
                    if(GlobalVarsClass.mission.waypointList.get(i).poi_associated==drag_poi_wp_num)
                        MapVars.update_Dir_marker_orientation(myContext,i);
                }
            }
        }else if(drag_grid_wp){
            MapVars.modify_polygon(marker.getPosition(), drag_grid_wp_num);
            List<LatLng> polygon_points_coord = MapVars.get_polygon_coord();
            if (MapVars.polygon_problem_a(polygon_points_coord)) {
                MapVars.modify_polygon_order_a();
            } else if (MapVars.polygon_problem_b(polygon_points_coord)) {
                MapVars.modify_polygon_order_b();
            }
            if(GlobalFunctions.check_convex_polygon(MapVars.get_polygon_coord())){
                MapVars.poly.setFillColor(getResources().getColor(R.color.transparentr));
            }else{
                MapVars.poly.setFillColor(getResources().getColor(R.color.red_color));
                setResultToToast("ERROR POLYGON NEEDS TO BE CONVEX",true);
            }
        }else if(marker.equals(MapVars.orbitmarker)){
            move_radius_orbit(marker.getPosition(),true);
        }
    }

    /**
     * Handles marker taps in map mode and returns true, which tells the map to skip its default
     * centring and info window. Outside map mode it restores the map layout and returns false.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        int i;
        if(GlobalFunctions.check_map_mode()) {
            LatLng position = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

            // POIs are found by exact position equality with the marker, not by marker identity.
            // In SELECTION colour the tap toggles that POI's selection; otherwise it opens
            // DialogPOI for that index.
            for (i = 0; i < GlobalVarsClass.mission.pointofinterestList.size(); i++) {
                if (GlobalVarsClass.mission.pointofinterestList.get(i).pointofinterest.equals(position)) {
                    if (GlobalVarsClass.wp_color.equals(Definitions.WPColor.SELECTION)) {
                        GlobalFunctions.change_selection_orange_waypoint(myContext, i);
                    } else new DialogPOI(myContext).showPOIDialog(i);
                    return true;
                }
            }

            for (i = 0; (i < MapVars.Grid_Polygon_Markers_list.size()); i++) {
                if (marker.equals(MapVars.Grid_Polygon_Markers_list.get(i))) {
                    return true;
                }
            }

            // Home marker: when offline and no main dialog is open, it asks whether to reset home.
            // main_dialog_opened is raised first and cleared on dismiss, or cleared at once when
            // the activity is not running and no dialog is shown.
            if (marker.equals(MapVars.homeMarker)) {
                if((!GlobalVarsClass.activity_mode_online)&&(!GlobalVarsClass.main_dialog_opened)){
                    GlobalVarsClass.main_dialog_opened = true;
                    if (GlobalVarsClass.activityIsRunning&&(!isFinishing())) {
                        AlertDialog alert = new AlertDialog.Builder(this)
                                .setMessage(R.string.sms_clear_home_wp)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MapVars.resetHomeMapLocation(myContext);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                        // Centres the message text. The builder has already shown the dialog, so
                        // its message view exists.
                        TextView textView = alert.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER);
                        alert.show();
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dial) {
                                GlobalVarsClass.main_dialog_opened = false;
                            }
                        });
                    } else GlobalVarsClass.main_dialog_opened = false;
                }
                return true;
            } else if (marker.equals(MapVars.orbitmarker)) {
                return true;
            } else if (marker.equals(MapVars.androidMarker)) {
                //Do nothing when clicking android marker
                return true;
            } else if (marker.equals(MapVars.droneMarker) || (marker.equals(MapVars.linemarker)) ||
                    (marker.equals(MapVars.rectanglemarker)) || (marker.equals(MapVars.circlemarker)) || (marker.equals(MapVars.gridmarker))) {
                //Do nothing when clicking artificial marker
            } else {
                // Any other marker is looked up as a waypoint.
                position = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                // Waypoints are found by exact equality of the stored latitude and longitude with
                // the marker position. In SELECTION colour the tap toggles the waypoint's
                // selection. Otherwise the index is stored in waypoint_id_clicked and
                // DialogWaypoint opens.
                for (i = 0; i < GlobalVarsClass.mission.waypointList.size(); i++) {
                    if ((GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLatitude() == position.latitude) && (GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLongitude() == position.longitude)) {
                        if (GlobalVarsClass.wp_color.equals(Definitions.WPColor.SELECTION)) {
                            GlobalFunctions.change_selection_blue_waypoint(myContext, i);
                        } else {
                            GlobalVarsClass.waypoint_id_clicked = i;
                            new DialogWaypoint(myContext).show_WP_Config_Dialog();
                        }
                        return true;
                    }
                }
            }
            // Drone and shape helper markers, and any unmatched marker, end here and are consumed
            // without action.
            return true;
        }else{
            set_map_layout();
            return false;
        }
    }

    /**
     * Tapping a line adds a point at its midpoint: half the great-circle distance from the first
     * point, along the initial bearing. Example: a 200 m segment gives a point 100 m from its
     * start. Only the first two points of the polyline are used. In BLUE colour only lines in
     * MapVars.pathList count, and the new waypoint goes in at that segment's index. In ORANGE
     * colour any polyline gets a POI.
     */
    @Override
    public void onPolylineClick(Polyline polyline) {
        int i;
        if(GlobalVarsClass.wp_color.equals(Definitions.WPColor.BLUE)) {
            for (i = 0; i < MapVars.pathList.size(); i++) {
                if (polyline.equals(MapVars.pathList.get(i))) {
                    List<LatLng> points = polyline.getPoints();
                    double distance = SphericalUtil.computeDistanceBetween(points.get(0), points.get(1));
                    double init_heading = SphericalUtil.computeHeading(points.get(0), points.get(1));
                    LatLng new_poi_coord = SphericalUtil.computeOffset(points.get(0), (distance / 2.0), init_heading);
                    if(!GlobalFunctions.insert_blue_waypoint_at_line(myContext, new_poi_coord, i)){
                        GlobalFunctions.print_max_wp_error(myContext);
                    }
                    break;
                }
            }
        }else if(GlobalVarsClass.wp_color.equals(Definitions.WPColor.ORANGE)) {
            List<LatLng> points = polyline.getPoints();
            double distance = SphericalUtil.computeDistanceBetween(points.get(0), points.get(1));
            double init_heading = SphericalUtil.computeHeading(points.get(0), points.get(1));
            LatLng new_poi_coord = SphericalUtil.computeOffset(points.get(0), (distance / 2.0), init_heading);
            if(!onMapClickPOI(new_poi_coord,GlobalVarsClass.defaultpoialtitude))
                GlobalFunctions.print_max_wp_error(myContext);
        }
    }

    /**
     * Tapping the grid polygon asks for confirmation. Accept builds the grid with
     * generate_horizontal_grid_advanced and removes the polygon; if the polygon is not convex, it
     * turns red with a toast and stays instead. Delete removes the polygon and Cancel does
     * nothing.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {
        // Captured so the anonymous listener can pass the activity as a Context.
        final Context context = this;
        if(GlobalFunctions.check_map_mode()) {
            if (!GlobalVarsClass.main_dialog_opened) {
                GlobalVarsClass.main_dialog_opened = true;
                if (GlobalVarsClass.activityIsRunning && (!isFinishing())) {
                    AlertDialog alert = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.confirm_grid))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    List<LatLng> polygon_points_coord = MapVars.get_polygon_coord();
                                    if (!GlobalFunctions.check_convex_polygon(polygon_points_coord)) {
                                        MapVars.poly.setFillColor(getResources().getColor(R.color.red_color));
                                        setResultToToast("ERROR POLYGON NEEDS TO BE CONVEX", true);
                                    } else {
                                        MapVars.poly.setFillColor(getResources().getColor(R.color.transparentr));
                                        GlobalFunctions.generate_horizontal_grid_advanced(context, polygon_points_coord);
                                        MapVars.remove_polygon();
                                    }
                                }
                            })
                            .setNeutralButton(getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MapVars.remove_polygon();
                                }
                            }) .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    alert.show();
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dial) {
                            GlobalVarsClass.main_dialog_opened = false;
                        }
                    });
                    TextView textView = alert.findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);

                }else GlobalVarsClass.main_dialog_opened = false;
            }
        }else{
            set_map_layout();
        }
    }

    /**
     * Adopts the map only while MapVars.gMap is null. It then sets the padding, listeners,
     * satellite view and first camera position. Padding is in pixels: 70 at the top, plus 15 on
     * the left on tablets.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (MapVars.gMap == null) {
            MapVars.gMap = googleMap;
            if (!getResources().getBoolean(R.bool.isTablet)) {
                MapVars.gMap.setPadding(0, 70, 0, 0);
            } else {
                MapVars.gMap.setPadding(15, 70, 0, 0);
            }

            setUpMap();
            MapVars.gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            double latitude = 0,longitude = 0;
            float zoom = 5.0f;
            // Offline, the camera centres on the stored phone position, at zoom 18 once a GPS or
            // network fix exists and at zoom 5 otherwise. Online, it starts at (0,0) with zoom 5;
            // a phone fix replaces that, and valid drone coordinates replace both. Example: online
            // with both phone and drone fixes, the camera goes to the drone at zoom 18.
            if(!GlobalVarsClass.activity_mode_online) {
                if (GlobalVarsClass.mylocation.android_gps_location || GlobalVarsClass.mylocation.android_net_location) {
                    zoom = 18;
                }
                latitude = GlobalVarsClass.mylocation.android_lat;
                longitude = GlobalVarsClass.mylocation.android_lon;
                LatLng position = new LatLng(latitude, longitude);
                MapVars.gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
            }else {
                if (GlobalVarsClass.mylocation.android_gps_location || GlobalVarsClass.mylocation.android_net_location) {
                    zoom = 18;
                    latitude = GlobalVarsClass.mylocation.android_lat;
                    longitude = GlobalVarsClass.mylocation.android_lon;
                }
                if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                    zoom = 18;
                    latitude = GlobalVarsClass.droneLocationLat;
                    longitude = GlobalVarsClass.droneLocationLng;
                }
                LatLng position = new LatLng(latitude, longitude);
                MapVars.gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
            }
            // Location updates start here only if permission was already known when the map
            // arrived. Otherwise onRequestPermissionsResult starts them.
            if (Definitions.gps_permission_on) {
                android_gps_init();
            }
        }
    }

    /**
     * Registers this activity for every map event it handles. Without this the map ignores taps,
     * drags and camera moves.
     */
    private void setUpMap() {
        if(null != MapVars.gMap) {
            MapVars.gMap.setOnMapClickListener(this);
            MapVars.gMap.setOnMapLongClickListener(this);
            MapVars.gMap.setOnMarkerClickListener(this);
            MapVars.gMap.setOnMarkerDragListener(this);
            MapVars.gMap.setOnPolylineClickListener(this);
            MapVars.gMap.setOnPolygonClickListener(this);
            MapVars.gMap.setOnCameraMoveListener(this);
        }
    }

    /**
     * Starts phone location updates from whichever of the GPS and network providers exist.
     * Thresholds of 0 ms and 0 m report every fix, and both providers feed onLocationChanged. It
     * returns early when neither location permission is held.
     */
    private void android_gps_init(){
        mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        providers = mlocManager.getAllProviders();
        if(providers.indexOf(LocationManager.GPS_PROVIDER) >=0)mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        if(providers.indexOf(LocationManager.NETWORK_PROVIDER) >=0)mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

    }

    /**
     * GPS fixes always update the shared phone position and marker. Network fixes are used only
     * while no GPS fix is held (gps_acq false), so GPS takes over once it is available. The first
     * fix from each provider moves the camera through cameraUpdateAndroidGPS and, when that
     * returns true, shows a toast.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
            GlobalVarsClass.mylocation.gps_acq = true;
            GlobalVarsClass.mylocation.android_lat = location.getLatitude();
            GlobalVarsClass.mylocation.android_lon = location.getLongitude();
            MapVars.updateAndroidMarkerPos(myContext);
            if(!GlobalVarsClass.mylocation.android_gps_location){
                GlobalVarsClass.mylocation.android_gps_location = true;
                if(!GlobalVarsClass.activity_mode_online){
                    if(GlobalFunctions.cameraUpdateAndroidGPS(this,true))setResultToToast(getString(R.string.toast_android_gps_on),false);
                }else{
                    if(Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)){
                        if(GlobalFunctions.cameraUpdateAndroidGPS(this,true))setResultToToast(getString(R.string.toast_android_gps_on),false);
                    }else{
                        if(GlobalFunctions.cameraUpdateAndroidGPS(this,true))setResultToToast(getString(R.string.toast_android_gps_on),false);
                    }
                }
            }
        }else{
            GlobalVarsClass.mylocation.loc_acq = true;
            if(!GlobalVarsClass.mylocation.gps_acq) {
                GlobalVarsClass.mylocation.android_lat = location.getLatitude();
                GlobalVarsClass.mylocation.android_lon = location.getLongitude();
                MapVars.updateAndroidMarkerPos(myContext);
                if(!GlobalVarsClass.mylocation.android_net_location){
                    GlobalVarsClass.mylocation.android_net_location = true;
                    if(!GlobalVarsClass.activity_mode_online){
                        if(GlobalFunctions.cameraUpdateAndroidGPS(this,true))setResultToToast(getString(R.string.toast_android_gps_on),false);
                    }else{
                        if(Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)){
                            if(GlobalFunctions.cameraUpdateAndroidGPS(this,true))setResultToToast(getString(R.string.toast_android_gps_on),false);
                        }else{
                            if(GlobalFunctions.cameraUpdateAndroidGPS(this,true))setResultToToast(getString(R.string.toast_android_gps_on),false);
                        }
                    }
                }
            }
        }
    }

    /**
     * When a provider reports out of service or temporarily unavailable, its acquisition flag is
     * cleared and the phone marker is reset. Clearing gps_acq lets network fixes update the
     * position again.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if(provider.equals(LocationManager.GPS_PROVIDER)){
            if ((status == LocationProvider.OUT_OF_SERVICE) || (status == LocationProvider.TEMPORARILY_UNAVAILABLE)) {
                GlobalVarsClass.mylocation.gps_acq = false;
                MapVars.resetAndroidMapLocation(myContext);
            }
        }else{
            if ((status == LocationProvider.OUT_OF_SERVICE) || (status == LocationProvider.TEMPORARILY_UNAVAILABLE)) {
                GlobalVarsClass.mylocation.loc_acq = false;
                MapVars.resetAndroidMapLocation(myContext);
            }
        }
    }

    /**
     * A provider that is enabled again is marked as acquired.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if(provider.equals(LocationManager.GPS_PROVIDER)){
            GlobalVarsClass.mylocation.gps_acq = true;
        }else{
            GlobalVarsClass.mylocation.loc_acq = true;
        }
    }

    /**
     * A disabled provider clears both of its flags. Because the first-fix flag is cleared too, its
     * next fix recentres the camera again.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if(provider.equals(LocationManager.GPS_PROVIDER)){
            GlobalVarsClass.mylocation.gps_acq = false;
            GlobalVarsClass.mylocation.android_gps_location = false;
            MapVars.resetAndroidMapLocation(myContext);
        }else{
            GlobalVarsClass.mylocation.loc_acq = false;
            GlobalVarsClass.mylocation.android_net_location = false;
            MapVars.resetAndroidMapLocation(myContext);
        }
    }

    /**
     * Builds the mission settings dialog. Live settings are copied into the
     * GlobalVarsClass.selected_* fields, and the spinners write only those. Accept copies them
     * back and saves them; Cancel leaves the live values untouched. Some selections still act at
     * once: they show or hide subclass overlays and stop running missions before any button is
     * pressed, and Cancel restores the overlays of the live mode. Nothing happens while another
     * main dialog is open.
     */
    private void showMissionSettingDialog() {
        LinearLayout wayPointSettings;
        //Init dialog config mission
        if(GlobalVarsClass.main_dialog_opened==false) {
            GlobalVarsClass.main_dialog_opened = true;
            mission_but.setBackground(this.getResources().getDrawable(R.drawable.imagen_fondo));
            ScrollView wpSettingView = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_missionconfig, null);

            // Staging copies that the listeners below and the Accept handler work on.
            GlobalVarsClass.selected_flightmode = GlobalVarsClass.mFlightMode;
            GlobalVarsClass.selected_mManualMode = GlobalVarsClass.mManualMode;
            GlobalVarsClass.selected_mAutoMode = GlobalVarsClass.mAutoMode;
            GlobalVarsClass.selected_altitudetransition = GlobalVarsClass.mAltitudeTransition;
            GlobalVarsClass.selected_mFinishedAction = GlobalVarsClass.mFinishedAction;
            GlobalVarsClass.selected_mHeadingMode = GlobalVarsClass.mHeadingMode;
            GlobalVarsClass.selected_orbit_poinum_selected = GlobalVarsClass.orbit_poinum_selected;
            GlobalVarsClass.selected_mOrbit_heading = GlobalVarsClass.mOrbitheading;
            GlobalVarsClass.selected_mOrbit_orientation = GlobalVarsClass.orbit_clockwise;
            GlobalVarsClass.selected_mFollow_heading = GlobalVarsClass.mFollowheading;

            final LinearLayout flight_mode_layout = wpSettingView.findViewById(R.id.flight_mode_layout);
            final Spinner flight_mode = wpSettingView.findViewById(R.id.flight_mode_sp);

            final LinearLayout manual_mode_layout = wpSettingView.findViewById(R.id.flightmanuallayout);
            final Spinner manual_mode = wpSettingView.findViewById(R.id.mission_mode_manual_sp);

            final LinearLayout cinematiclayout = wpSettingView.findViewById(R.id.cinematic_layout);
            final View Cinematic_Brake_View = wpSettingView.findViewById(R.id.CinematicBrakeView);
            // The widget callbacks are left empty. The typed values are read back from each
            // widget's value field on Accept.
            final SeekbarWidgetCallback cinematicsbwc = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ed) {
                    //To my no callback
                }
            };
            final CustomizedSeekbarWidget cinematic_brake_widget  = new CustomizedSeekbarWidget(Cinematic_Brake_View, this, cinematicsbwc);
            cinematic_brake_widget.set_name(getString(R.string.cinematic_brake_text));
            cinematic_brake_widget.set_value(String.format(Locale.US, "%d",GlobalVarsClass.default_cinematic_brake),true,true);
            // Cinematic brake range is 10–150, starting from the saved default.
            cinematic_brake_widget.set_max_min(150,10);
            cinematic_brake_widget.set_seekbar_max_min_factor_progress(150,10,1,GlobalVarsClass.default_cinematic_brake);
            cinematic_brake_widget.activate_listeners();

            final View Cinematic_Yaw_View = wpSettingView.findViewById(R.id.CinematicYawView);
            final SeekbarWidgetCallback cinematicyawsbwc = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ed) {
                    //To my no callback
                }
            };
            final CustomizedSeekbarWidget cinematic_yaw_widget  = new CustomizedSeekbarWidget(Cinematic_Yaw_View, this, cinematicyawsbwc);
            cinematic_yaw_widget.set_name(getString(R.string.cinematic_yaw_text));
            cinematic_yaw_widget.set_value(String.format(Locale.US, "%.1f",GlobalVarsClass.default_cinematic_yaw),false,true);
            cinematic_yaw_widget.set_max_min(250f,50f);
            cinematic_yaw_widget.set_seekbar_max_min_factor_progress(250f,50f,1,GlobalVarsClass.default_cinematic_yaw);
            cinematic_yaw_widget.activate_listeners();

            final LinearLayout auto_mode_layout = wpSettingView.findViewById(R.id.flightautolayout);
            final LinearLayout flight_auto_mode_layout = wpSettingView.findViewById(R.id.flightautomode);
            final Spinner auto_mode = wpSettingView.findViewById(R.id.mission_mode_auto_sp);
            final LinearLayout wayPoint_layout = wpSettingView.findViewById(R.id.Waypoint_config_layout);
            final View WP_speed_view = wpSettingView.findViewById(R.id.WPSpeedView);
            final SeekbarWidgetCallback sbwc = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ed) {
                    //To my no callback
                }
            };
            final CustomizedSeekbarWidget WP_speed_widget  = new CustomizedSeekbarWidget(WP_speed_view, this, sbwc);
            WP_speed_widget.set_name(getString(R.string.Text_Speed));
            // The speed text is shown in the user's unit, converted from the km/h value kept in
            // GlobalVarsClass, and set_speed_convert is called for the non-km/h units. The seek
            // bar is configured with 0–32 and the km/h value.
            switch (GlobalVarsClass.units_speed){
                case km_h:
                    WP_speed_widget.set_units(getString(R.string.units_km_h_space));
                    WP_speed_widget.set_value(String.format(Locale.US, "%.1f",GlobalVarsClass.desiredspeed_km_h),false,true);
                    break;
                case mph:
                    WP_speed_widget.set_units(getString(R.string.units_mph_space));
                    WP_speed_widget.set_value(String.format(Locale.US, "%.1f",UnitsConversions.kmphTOmph(GlobalVarsClass.desiredspeed_km_h)),false,true);
                    WP_speed_widget.set_speed_convert();
                    break;
                case m_s:
                    WP_speed_widget.set_units(getString(R.string.units_m_s_space));
                    WP_speed_widget.set_value(String.format(Locale.US, "%.1f",UnitsConversions.kmphTOmps(GlobalVarsClass.desiredspeed_km_h)),false,true);
                    WP_speed_widget.set_speed_convert();
                    break;
                default: break;
            }
            WP_speed_widget.set_max_min(32,0);
            WP_speed_widget.set_seekbar_max_min_factor_progress(32,0,1,(int) GlobalVarsClass.desiredspeed_km_h);
            WP_speed_widget.activate_listeners();

            final Spinner altitudetrans = wpSettingView.findViewById(R.id.altitudeTransitionsp);
            final Spinner actionAfterFinished = wpSettingView.findViewById(R.id.actionAfterFinishedsp);
            final Spinner headingMode = wpSettingView.findViewById(R.id.headingsp);

            wayPointSettings = wpSettingView.findViewById(R.id.filters_layout);
            final View WP_acc_view = wpSettingView.findViewById(R.id.WPAccelerationFilter);
            final SeekbarWidgetCallback accsbwc = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ed) {
                    //To my no callback
                }
            };
            final CustomizedSeekbarWidget WP_acc_widget  = new CustomizedSeekbarWidget(WP_acc_view, this, accsbwc);
            WP_acc_widget.set_name(getString(R.string.Text_Acceleration));
            // Acceleration is shown in m/s² for km/h and m/s units, and in mi/h/s for mph.
            switch (GlobalVarsClass.units_speed){
                case km_h:
                case m_s:
                    WP_acc_widget.set_units("m/s2");
                    WP_acc_widget.set_value(String.format(Locale.US, "%.1f",GlobalVarsClass.speed_acceleration_filter),false,true);
                    break;
                case mph:
                    WP_acc_widget.set_units("mi/h/s");
                    WP_acc_widget.set_value(String.format(Locale.US, "%.1f",UnitsConversions.ms2TOmihrs(GlobalVarsClass.speed_acceleration_filter)),false,true);
                    WP_acc_widget.set_speed_convert();
                    break;
                default: break;
            }
            // Range 0.5–2.5, the same bounds the Accept handler checks.
            WP_acc_widget.set_max_min(2.5f,0.5f);
            WP_acc_widget.set_seekbar_max_min_factor_progress(2.5f,0.5f,10,GlobalVarsClass.speed_acceleration_filter);
            WP_acc_widget.activate_listeners();

            final View WP_rot_view = wpSettingView.findViewById(R.id.WPRotationFilter);
            final SeekbarWidgetCallback rotsbwc = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ed) {
                    //To my no callback
                }
            };
            final CustomizedSeekbarWidget WP_rot_widget  = new CustomizedSeekbarWidget(WP_rot_view, this, rotsbwc);
            WP_rot_widget.set_name(getString(R.string.Text_Rotation));
            WP_rot_widget.set_units(getString(R.string.units_deg_s_space));
            WP_rot_widget.set_value(String.format(Locale.US, "%.1f",GlobalVarsClass.angular_rotation_filter),false,true);
            // Rotation range 5–180, the same bounds the Accept handler checks.
            WP_rot_widget.set_max_min(180,5);
            WP_rot_widget.set_seekbar_max_min_factor_progress(180,5,1,(int) GlobalVarsClass.angular_rotation_filter);
            WP_rot_widget.activate_listeners();

            final Button advanced_button = wpSettingView.findViewById(R.id.advanced_button);

            final LinearLayout orbit_layout = wpSettingView.findViewById(R.id.Orbit_config_layout);
            final View Orbit_altitude_view = wpSettingView.findViewById(R.id.OrbitAltitudeView);
            final SeekbarWidgetCallback orbit_altitude_sbwc = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ed) {
                    //To my no callback
                }
            };
            final CustomizedSeekbarWidget Orbit_altitude_widget  = new CustomizedSeekbarWidget(Orbit_altitude_view, this, orbit_altitude_sbwc);
            Orbit_altitude_widget.set_name(getString(R.string.Text_altitude));
            // Orbit altitude is shown in metres or feet. Its limits of 5 to Max_altitude_Flight
            // match the check on Accept.
            if(GlobalVarsClass.units_meters){
                Orbit_altitude_widget.set_units(getResources().getString(R.string.units_meters));
                Orbit_altitude_widget.set_value(String.format(Locale.US, "%.1f",GlobalVarsClass.desiredorbit_altitude),false,true);
            }else {
                Orbit_altitude_widget.set_units(getResources().getString(R.string.units_feet));
                Orbit_altitude_widget.set_value(String.format(Locale.US, "%.1f",UnitsConversions.meterToFoot((float) GlobalVarsClass.desiredorbit_altitude)),false,true);
                Orbit_altitude_widget.set_distance_convert();
            }
            Orbit_altitude_widget.set_max_min(GlobalVarsClass.Max_altitude_Flight,5);
            Orbit_altitude_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.Max_altitude_Flight,5,1,(int) GlobalVarsClass.desiredorbit_altitude);
            Orbit_altitude_widget.activate_listeners();

            final View Orbit_radius_view = wpSettingView.findViewById(R.id.OrbitRadiusView);
            final SeekbarWidgetCallback orbit_radius_sbwc = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ed) {
                    //To my no callback
                }
            };
            final CustomizedSeekbarWidget Orbit_radius_widget  = new CustomizedSeekbarWidget(Orbit_radius_view, this, orbit_radius_sbwc);
            Orbit_radius_widget.set_name(getString(R.string.info_text_radius));
            if(GlobalVarsClass.units_meters){
                Orbit_radius_widget.set_units(getResources().getString(R.string.units_meters));
                Orbit_radius_widget.set_value(String.format(Locale.US, "%.1f",GlobalVarsClass.desiredorbit_radius),false,true);
            }else {
                Orbit_radius_widget.set_units(getResources().getString(R.string.units_feet));
                Orbit_radius_widget.set_value(String.format(Locale.US, "%.1f",UnitsConversions.meterToFoot(GlobalVarsClass.desiredorbit_radius)),false,true);
                Orbit_radius_widget.set_distance_convert();
            }
            // Orbit radius limits of 5–500 m match the check on Accept and the drag bounds in
            // move_radius_orbit.
            Orbit_radius_widget.set_max_min(500,5);
            Orbit_radius_widget.set_seekbar_max_min_factor_progress(500,5,1,(int) GlobalVarsClass.desiredorbit_radius);
            Orbit_radius_widget.activate_listeners();

            // Orbit Heading
            final Spinner orbitheading = wpSettingView.findViewById(R.id.orbitheadingsp);
            final Spinner orbit_orientation_sp = wpSettingView.findViewById(R.id.orbit_orientation_sp);
            final Spinner poi_spinner = wpSettingView.findViewById(R.id.poi_spinner);


            final LinearLayout follow_layout = wpSettingView.findViewById(R.id.FollowMe_config_layout);
            final Spinner follow_heading = wpSettingView.findViewById(R.id.followmeheadingsp);
            /////////////////////////////////////////// FLIGHT MODE ////////////////////////////////
            List<String> mList1 = new ArrayList<String>();
            // Spinner positions are compared directly with enum ordinals, so the item order must
            // match the enum order: MANUAL, AUTO.
            mList1.add(getResources().getString(R.string.Text_Manual));
            mList1.add(getResources().getString(R.string.Text_Auto));
            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList1);
            dataAdapter1.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            flight_mode.setAdapter(dataAdapter1);
            flight_mode.setSelection(GlobalVarsClass.mFlightMode.ordinal(), false);
            switch (GlobalVarsClass.mFlightMode) {
                case MANUAL:
                    manual_mode_layout.setVisibility(View.VISIBLE);
                    auto_mode_layout.setVisibility(View.GONE);
                    break;

                case AUTO:
                    manual_mode_layout.setVisibility(View.GONE);
                    auto_mode_layout.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            flight_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    // Choosing MANUAL stops the auto missions at once, and choosing AUTO stops the
                    // manual ones, even if the dialog is later cancelled.
                    if (pos == MyFlightMode.MANUAL.ordinal()) {
                        GlobalVarsClass.selected_flightmode = MyFlightMode.MANUAL;
                        manual_mode_layout.setVisibility(View.VISIBLE);
                        auto_mode_layout.setVisibility(View.GONE);
                        stop_auto_missions();
                    } else if (pos == MyFlightMode.AUTO.ordinal()) {
                        GlobalVarsClass.selected_flightmode = MyFlightMode.AUTO;
                        manual_mode_layout.setVisibility(View.GONE);
                        auto_mode_layout.setVisibility(View.VISIBLE);
                        stop_manual_missions();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            /////////////////////////////////////////// MANUAL MODE ////////////////////////////////
            List<String> mList_manual = new ArrayList<String>();
            // Order must match the MissionMANUALMode ordinals: TRIPOD, TERRAIN, CINEMATIC.
            mList_manual.add(getResources().getString(R.string.TRIPOD));
            mList_manual.add(getResources().getString(R.string.TERRAIN));
            mList_manual.add(getResources().getString(R.string.CINEMATIC));
            ArrayAdapter<String> mManualAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList_manual);
            mManualAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            manual_mode.setAdapter(mManualAdapter);
            manual_mode.setSelection(GlobalVarsClass.mManualMode.ordinal(), false);
            switch (GlobalVarsClass.mManualMode) {
                case TRIPOD:
                case TERRAIN:
                    cinematiclayout.setVisibility(View.GONE);
                    break;
                case CINEMATIC:
                    cinematiclayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            manual_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    if (pos == MissionMANUALMode.TRIPOD.ordinal()) {
                        GlobalVarsClass.selected_mManualMode = MissionMANUALMode.TRIPOD;
                        cinematiclayout.setVisibility(View.GONE);
                        stop_terrain_mission();
                        stop_cinematic_mission();
                        stop_update_mission_GUI();
                    } else if (pos == MissionMANUALMode.TERRAIN.ordinal()) {
                        // A locked choice puts the spinner back on the staged mode and shows a
                        // toast. The other paid options below follow the same pattern.
                        if(Definitions.free_version&&!Definitions.has_unlocked_terrain) {
                            pos = GlobalVarsClass.selected_mManualMode.ordinal();
                            parent.setSelection(pos);
                            setResultToToast(getString(R.string.free_not_available),true);
                        }else {
                            GlobalVarsClass.selected_mManualMode = MissionMANUALMode.TERRAIN;
                            cinematiclayout.setVisibility(View.GONE);
                            stop_cinematic_mission();
                            stop_tripod_mission();
                            stop_update_mission_GUI();
                        }
                    } else if (pos == MissionMANUALMode.CINEMATIC.ordinal()) {
                        if(Definitions.free_version&&!Definitions.has_unlocked_cinematic) {
                            pos = GlobalVarsClass.selected_mManualMode.ordinal();
                            parent.setSelection(pos);
                            setResultToToast(getString(R.string.free_not_available),true);
                        }else {
                            GlobalVarsClass.selected_mManualMode = MissionMANUALMode.CINEMATIC;
                            cinematiclayout.setVisibility(View.VISIBLE);
                            stop_terrain_mission();
                            stop_tripod_mission();
                            stop_update_mission_GUI();
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            /////////////////////////////////////////// AUTO MODE ////////////////////////////////
            List<String> mList = new ArrayList<String>();
            // Order must match the MissionAUTOMode ordinals: WAYPOINT1, HOTPOI, FOLLOWME,
            // SMARTFLY.
            mList.add(getResources().getString(R.string.WP1));
            mList.add(getResources().getString(R.string.HOTPOI));
            mList.add(getResources().getString(R.string.FOLLOW));
            mList.add(getResources().getString(R.string.VStick));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            auto_mode.setAdapter(dataAdapter);
            auto_mode.setSelection(GlobalVarsClass.mAutoMode.ordinal(), false);
            // Shows the panels of the live auto mode. Virtual heading is switched on only for a
            // waypoint mission with CONTROL_BY_REMOTE_CONTROLLER heading in AUTO flight mode. The
            // virtual stick overlay is switched on only for SMARTFLY in AUTO.
            switch (GlobalVarsClass.mAutoMode) {
                case WAYPOINT1:
                    wayPoint_layout.setVisibility(View.VISIBLE);
                    wayPointSettings.setVisibility(View.VISIBLE);
                    if(GlobalVarsClass.selected_mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER)&&GlobalVarsClass.selected_flightmode == Definitions.MyFlightMode.AUTO)vh_on();
                    follow_layout.setVisibility(View.GONE); orbit_layout.setVisibility(View.GONE);
                    orbitspeedlayout.setVisibility(View.GONE);
                    Vstick_off();
                    break;
                case HOTPOI:
                    wayPoint_layout.setVisibility(View.GONE);
                    wayPointSettings.setVisibility(View.GONE); vh_off();
                    follow_layout.setVisibility(View.GONE);
                    orbit_layout.setVisibility(View.VISIBLE);
                    if(GlobalVarsClass.selected_flightmode == MyFlightMode.AUTO)orbitspeedlayout.setVisibility(View.VISIBLE);
                    Vstick_off();
                    break;
                case FOLLOWME:
                    wayPoint_layout.setVisibility(View.GONE);
                    wayPointSettings.setVisibility(View.GONE); vh_off();
                    follow_layout.setVisibility(View.VISIBLE);
                    orbit_layout.setVisibility(View.GONE);
                    orbitspeedlayout.setVisibility(View.GONE);
                    Vstick_off();
                    break;
                case SMARTFLY:
                    wayPoint_layout.setVisibility(View.GONE);
                    wayPointSettings.setVisibility(View.VISIBLE); vh_off();
                    follow_layout.setVisibility(View.GONE);
                    orbit_layout.setVisibility(View.GONE);
                    orbitspeedlayout.setVisibility(View.GONE);
                    if(GlobalVarsClass.selected_flightmode == MyFlightMode.AUTO)Vstick_on();
                    break;

                default:
                    break;
            }

            auto_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    // Choosing an auto mode shows its panels, switches the overlays and stops the
                    // other auto missions at once.
                    if (pos == MissionAUTOMode.WAYPOINT1.ordinal()) {
                        GlobalVarsClass.selected_mAutoMode = MissionAUTOMode.WAYPOINT1;
                        wayPoint_layout.setVisibility(View.VISIBLE);
                        wayPointSettings.setVisibility(View.VISIBLE);
                        if(GlobalVarsClass.selected_mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER))vh_on();
                        follow_layout.setVisibility(View.GONE); orbit_layout.setVisibility(View.GONE);
                        orbitspeedlayout.setVisibility(View.GONE);
                        Vstick_off();
                        stopFollowMeMission();
                        stopOrbitMission();
                        stopVstickMission();
                        stop_update_mission_GUI();
                        MapVars.remove_Orbit_Markers();
                    } else if (pos == MissionAUTOMode.HOTPOI.ordinal()) {
                        // When the device flag tested here is set, HOTPOI is refused and the
                        // spinner goes back to the live auto mode rather than the staged one.
                        if(Definitions.mavic_mini){
                            pos = GlobalVarsClass.mAutoMode.ordinal();
                            parent.setSelection(pos);
                            setResultToToast(getString(R.string.mavic_mini_not_supported),true);
                        }else {
                            GlobalVarsClass.selected_mAutoMode = MissionAUTOMode.HOTPOI;
                            wayPoint_layout.setVisibility(View.GONE);
                            wayPointSettings.setVisibility(View.GONE);
                            vh_off();
                            follow_layout.setVisibility(View.GONE);
                            orbit_layout.setVisibility(View.VISIBLE);
                            orbitspeedlayout.setVisibility(View.VISIBLE);
                            Vstick_off();
                            MapVars.draw_circle_orbit(myContext);
                            stopWPMission();
                            stopFollowMeMission();
                            stopVstickMission();
                            stop_update_mission_GUI();
                        }
                    } else if (pos == MissionAUTOMode.FOLLOWME.ordinal()) {
                        // FOLLOWME is refused under the same device flag or when it is locked in
                        // the free build. The toast says which of the two applies.
                        if((Definitions.free_version&&!Definitions.has_unlocked_followme)||Definitions.mavic_mini)
                        {
                            pos = GlobalVarsClass.mAutoMode.ordinal();
                            parent.setSelection(pos);
                            if(Definitions.mavic_mini) setResultToToast(getString(R.string.mavic_mini_not_supported),true);
                            else setResultToToast(getString(R.string.free_not_available),true);
                        }else {
                            GlobalVarsClass.selected_mAutoMode = MissionAUTOMode.FOLLOWME;
                            wayPoint_layout.setVisibility(View.GONE);
                            wayPointSettings.setVisibility(View.GONE);
                            vh_off();
                            follow_layout.setVisibility(View.VISIBLE);
                            orbit_layout.setVisibility(View.GONE);
                            orbitspeedlayout.setVisibility(View.GONE);
                            Vstick_off();
                            stopWPMission();
                            stopOrbitMission();
                            stopVstickMission();
                            stop_update_mission_GUI();
                            MapVars.remove_Orbit_Markers();
                        }
                    } else if (pos == MissionAUTOMode.SMARTFLY.ordinal()) {
                        // SMARTFLY is refused only when it is locked in the free build. The device
                        // flag here only picks the toast text.
                        if((Definitions.free_version&&!Definitions.has_unlocked_virtualstick)){
                            pos = GlobalVarsClass.mAutoMode.ordinal();
                            parent.setSelection(pos);
                            if(Definitions.mavic_mini) setResultToToast(getString(R.string.mavic_mini_not_supported),true);
                            else setResultToToast(getString(R.string.free_not_available),true);
                        }else {
                            GlobalVarsClass.selected_mAutoMode = MissionAUTOMode.SMARTFLY;
                            wayPoint_layout.setVisibility(View.GONE);
                            wayPointSettings.setVisibility(View.VISIBLE);
                            vh_off();
                            follow_layout.setVisibility(View.GONE);
                            orbit_layout.setVisibility(View.GONE);
                            orbitspeedlayout.setVisibility(View.GONE);
                            Vstick_on();
                            stopWPMission();
                            stopFollowMeMission();
                            stopOrbitMission();
                            stop_update_mission_GUI();
                            MapVars.remove_Orbit_Markers();
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            /////////////////////////////////////////// TRANSITION ALTITUD ////////////////////////////////
            List<String> mList2 = new ArrayList<String>();
            // Order must match the Definitions.TransitionMode ordinals: TRANS_STAIR, then
            // TRANS_RAMP.
            mList2.add(getResources().getString(R.string.stair_trans));
            mList2.add(getResources().getString(R.string.ramp_trans));
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList2);
            dataAdapter2.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            altitudetrans.setAdapter(dataAdapter2);
            altitudetrans.setSelection(GlobalVarsClass.mAltitudeTransition.ordinal(), false);
            altitudetrans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    if (pos == Definitions.TransitionMode.TRANS_STAIR.ordinal()) {
                        GlobalVarsClass.selected_altitudetransition = Definitions.TransitionMode.TRANS_STAIR;
                    } else if (pos == Definitions.TransitionMode.TRANS_RAMP.ordinal()) {
                        if(Definitions.free_version&&!Definitions.has_unlocked_ramp){
                            pos = GlobalVarsClass.selected_altitudetransition.ordinal();
                            parent.setSelection(pos);
                            setResultToToast(getString(R.string.free_not_available),true);
                        }else {
                            GlobalVarsClass.selected_altitudetransition = Definitions.TransitionMode.TRANS_RAMP;
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            /////////////////////////////////////////// ACTION WHEN FINISHED ///////////////////
            List<String> mList3 = new ArrayList<String>();
            // Order must match the WaypointMissionFinishedAction ordinals: NO_ACTION, GO_HOME,
            // AUTO_LAND, GO_FIRST_WAYPOINT.
            mList3.add(getResources().getString(R.string.None));
            mList3.add(getResources().getString(R.string.GoHome));
            mList3.add(getResources().getString(R.string.AutoLand));
            mList3.add(getResources().getString(R.string.BackTo1st));
            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList3);
            dataAdapter3.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            actionAfterFinished.setAdapter(dataAdapter3);
            actionAfterFinished.setSelection(GlobalVarsClass.mFinishedAction.ordinal(), false);
            actionAfterFinished.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    if (pos == WaypointMissionFinishedAction.NO_ACTION.ordinal())
                        GlobalVarsClass.selected_mFinishedAction = WaypointMissionFinishedAction.NO_ACTION;
                    else if (pos == WaypointMissionFinishedAction.GO_HOME.ordinal())
                        GlobalVarsClass.selected_mFinishedAction = WaypointMissionFinishedAction.GO_HOME;
                    else if (pos == WaypointMissionFinishedAction.AUTO_LAND.ordinal())
                        GlobalVarsClass.selected_mFinishedAction = WaypointMissionFinishedAction.AUTO_LAND;
                    else if (pos == WaypointMissionFinishedAction.GO_FIRST_WAYPOINT.ordinal()){
                        if(Definitions.free_version&&!Definitions.has_unlocked_loop)
                        {
                            pos = GlobalVarsClass.selected_mFinishedAction.ordinal();
                            parent.setSelection(pos);
                            setResultToToast(getString(R.string.free_not_available),true);
                        }else {
                            GlobalVarsClass.selected_mFinishedAction = WaypointMissionFinishedAction.GO_FIRST_WAYPOINT;
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            /////////////////////////////////////////// HEADING MODE ////////////////////////////////
            List<String> mList4 = new ArrayList<String>();
            // Order must match the WaypointMissionHeadingMode ordinals: AUTO,
            // USING_INITIAL_DIRECTION, CONTROL_BY_REMOTE_CONTROLLER, USING_WAYPOINT_HEADING,
            // TOWARD_POINT_OF_INTEREST.
            mList4.add(getResources().getString(R.string.Text_Auto));
            mList4.add(getResources().getString(R.string.Initial));
            mList4.add(getResources().getString(R.string.RCControl));
            mList4.add(getResources().getString(R.string.use_waypoint));
            mList4.add(getResources().getString(R.string.use_poi));
            ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList4);
            dataAdapter4.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            headingMode.setAdapter(dataAdapter4);
            headingMode.setSelection(GlobalVarsClass.mHeadingMode.ordinal(), false);
            // The virtual heading layout is shown only for remote-controller heading during an
            // AUTO waypoint mission.
            switch (GlobalVarsClass.mHeadingMode) {
                case AUTO:
                case USING_INITIAL_DIRECTION:
                case USING_WAYPOINT_HEADING:
                case TOWARD_POINT_OF_INTEREST:
                    vh_off();
                    break;
                case CONTROL_BY_REMOTE_CONTROLLER:
                    if(GlobalVarsClass.mFlightMode.equals(MyFlightMode.AUTO)&&GlobalVarsClass.mAutoMode.equals(MissionAUTOMode.WAYPOINT1))vh_on();
                    break;
                default:
                    break;
            }

            headingMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    if (pos == WaypointMissionHeadingMode.AUTO.ordinal()) {
                        GlobalVarsClass.selected_mHeadingMode = WaypointMissionHeadingMode.AUTO;
                        vh_off();
                    } else if (pos == WaypointMissionHeadingMode.USING_INITIAL_DIRECTION.ordinal()) {
                        GlobalVarsClass.selected_mHeadingMode = WaypointMissionHeadingMode.USING_INITIAL_DIRECTION;
                        vh_off();
                    } else if (pos == WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER.ordinal()) {
                        if(Definitions.free_version&&!Definitions.has_unlocked_heading)
                        {
                            pos = GlobalVarsClass.selected_mHeadingMode.ordinal();
                            parent.setSelection(pos);
                            setResultToToast(getString(R.string.free_not_available),true);
                        }else {
                            GlobalVarsClass.selected_mHeadingMode = WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER;
                            vh_on();
                        }
                    } else if (pos == WaypointMissionHeadingMode.USING_WAYPOINT_HEADING.ordinal()) {
                        if(Definitions.free_version&&!Definitions.has_unlocked_heading)
                        {
                            pos = GlobalVarsClass.selected_mHeadingMode.ordinal();
                            parent.setSelection(pos);
                            setResultToToast(getString(R.string.free_not_available),true);
                        }else {
                            GlobalVarsClass.selected_mHeadingMode = WaypointMissionHeadingMode.USING_WAYPOINT_HEADING;
                            vh_off();
                        }
                    } else if (pos == WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST.ordinal()) {
                            GlobalVarsClass.selected_mHeadingMode = WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST;
                        vh_off();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Lets DialogAdvanced refresh the subclass telemetry layout.
            RelativeAltitudeCallback rel_altitude_Callback = new RelativeAltitudeCallback() {
                @Override
                public void update_telemetry_layout_callback() {
                    update_telemetry_layout();
                }
            };

            advanced_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        new DialogAdvanced(myContext).showAdvancedDialog(rel_altitude_Callback);
                }
            });
            // In the free build without the matching unlock, the button is disabled and
            // relabelled.
            if(Definitions.free_version&&!Definitions.has_unlocked_advanced_conf)
            {
                advanced_button.setEnabled(false); advanced_button.setText(getString(R.string.Text_Advanced_configuration_getPRO));
            }

            /////////////////////////////////////////// Orbit Heading ////////////////////////////////
            List<String> mList5 = new ArrayList<String>();
            // Order must match the HotpointHeading ordinals tested in the listener below.
            mList5.add(getResources().getString(R.string.fw));
            mList5.add(getResources().getString(R.string.bw));
            mList5.add(getResources().getString(R.string.IN));
            mList5.add(getResources().getString(R.string.OUT));
            mList5.add(getResources().getString(R.string.RCControl));
            mList5.add(getResources().getString(R.string.Initial));
            ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList5);
            dataAdapter5.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            orbitheading.setAdapter(dataAdapter5);
            orbitheading.setSelection(GlobalVarsClass.mOrbitheading.ordinal(), false);
            orbitheading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    if (pos == HotpointHeading.ALONG_CIRCLE_LOOKING_FORWARDS.ordinal()) {
                        GlobalVarsClass.selected_mOrbit_heading = HotpointHeading.ALONG_CIRCLE_LOOKING_FORWARDS;
                    } else if (pos == HotpointHeading.ALONG_CIRCLE_LOOKING_BACKWARDS.ordinal()) {
                        GlobalVarsClass.selected_mOrbit_heading = HotpointHeading.ALONG_CIRCLE_LOOKING_BACKWARDS;
                    } else if (pos == HotpointHeading.TOWARDS_HOT_POINT.ordinal()) {
                        GlobalVarsClass.selected_mOrbit_heading = HotpointHeading.TOWARDS_HOT_POINT;
                    } else if (pos == HotpointHeading.AWAY_FROM_HOT_POINT.ordinal()) {
                        GlobalVarsClass.selected_mOrbit_heading = HotpointHeading.AWAY_FROM_HOT_POINT;
                    } else if (pos == HotpointHeading.CONTROLLED_BY_REMOTE_CONTROLLER.ordinal()) {
                        GlobalVarsClass.selected_mOrbit_heading = HotpointHeading.CONTROLLED_BY_REMOTE_CONTROLLER;
                    } else if (pos == HotpointHeading.USING_INITIAL_HEADING.ordinal()) {
                        GlobalVarsClass.selected_mOrbit_heading = HotpointHeading.USING_INITIAL_HEADING;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            /////////////////////////////////////////// ORBIT ORIENTATION /////////////////////////////////////////
            List<String> mList6 = new ArrayList<String>();
            mList6.add(getResources().getString(R.string.Horario));
            mList6.add(getResources().getString(R.string.Antihorario));
            ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList6);
            dataAdapter6.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            orbit_orientation_sp.setAdapter(dataAdapter6);
            // Position 0 means clockwise and position 1 counter-clockwise.
            if(GlobalVarsClass.orbit_clockwise) orbit_orientation_sp.setSelection(0, false);
            else orbit_orientation_sp.setSelection(1, false);
            orbit_orientation_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    if (pos == 0) {
                        GlobalVarsClass.selected_mOrbit_orientation = true;
                    } else if (pos == 1) {
                        GlobalVarsClass.selected_mOrbit_orientation = false;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            /////////////////////////////////////////// POI SELECTED ////////////////////////////////

                List<String> mList7 = new ArrayList<String>();
                // Position 0 is the phone position and position k is POI k−1, so the stored index
                // is the position minus one. Example: −1 maps to position 0, and POI index 2 maps
                // to position 3.
                mList7.add(getString(R.string.Text_AndroidGPS));
                for (int i = 0; i < GlobalVarsClass.mission.pointofinterestList.size(); i++) {
                    mList7.add(getString(R.string.Text_POI_space) + (i + 1));
                }

                ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList7);
                dataAdapter7.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
                poi_spinner.setAdapter(dataAdapter7);
                poi_spinner.setSelection(GlobalVarsClass.selected_orbit_poinum_selected + 1, false);
                poi_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    GlobalVarsClass.selected_orbit_poinum_selected = pos-1;
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            /////////////////////////////////////////// Follow Heading ////////////////////////////////
            List<String> mList8 = new ArrayList<String>();
            // Order must match the FollowMissionHeadingMode ordinals: MANUAL, AUTO.
            mList8.add(getResources().getString(R.string.Text_Manual));
            mList8.add(getResources().getString(R.string.Text_Auto));
            ArrayAdapter<String> dataAdapter8 = new ArrayAdapter<String>(this, R.layout.spinner_item_style, mList8);
            dataAdapter8.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            follow_heading.setAdapter(dataAdapter8);
            follow_heading.setSelection(GlobalVarsClass.mFollowheading.ordinal(), false);
            follow_heading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                    if (pos == FollowMissionHeadingMode.MANUAL.ordinal()) {
                        GlobalVarsClass.selected_mFollow_heading = FollowMissionHeadingMode.MANUAL;
                    } else if (pos == FollowMissionHeadingMode.AUTO.ordinal()) {
                        GlobalVarsClass.selected_mFollow_heading = FollowMissionHeadingMode.AUTO;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Online, the flight mode selector is shown, and the manual or auto panel follows the
            // staged flight mode.
            if (GlobalVarsClass.activity_mode_online) {
                flight_mode_layout.setVisibility(View.VISIBLE);
                flight_auto_mode_layout.setVisibility(View.VISIBLE);
                if (GlobalVarsClass.selected_flightmode.equals(MyFlightMode.MANUAL)) {
                    auto_mode_layout.setVisibility(View.GONE);
                    manual_mode_layout.setVisibility(View.VISIBLE);
                }else {
                    auto_mode_layout.setVisibility(View.VISIBLE);
                    manual_mode_layout.setVisibility(View.GONE);
                }
            }

            // The dialog is built only while the activity runs. Otherwise the dialog flag is
            // dropped so that later dialogs can still open.
            if (GlobalVarsClass.activityIsRunning&&(!isFinishing())) {
                AlertDialog waypointcontrolDialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(wpSettingView)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            // Accept commits the staged values and checks the typed ones.
                            // Everything is saved to preferences with one apply at the end, and
                            // map items and overlays are updated for the new mode.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                GlobalVarsClass.mFlightMode = GlobalVarsClass.selected_flightmode;
                                GlobalVarsClass.mManualMode = GlobalVarsClass.selected_mManualMode;
                                GlobalVarsClass.mAutoMode = GlobalVarsClass.selected_mAutoMode;
                                // Settings go to the "preferences" file that init_global_vars
                                // reads. They are saved with a single apply at the end.
                                SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE); SharedPreferences.Editor editor = settings.edit();

                                // Cinematic brake and yaw are taken as typed, with no range check
                                // here, and saved.
                                GlobalVarsClass.default_cinematic_brake = Utils.get_int_from_textview(cinematic_brake_widget.value);
                                editor.putInt("default_cinematic_brake",GlobalVarsClass.default_cinematic_brake);
                                GlobalVarsClass.default_cinematic_yaw = Utils.get_float_from_textview(cinematic_yaw_widget.value);
                                editor.putFloat("default_cinematic_yaw",GlobalVarsClass.default_cinematic_yaw);

                                GlobalVarsClass.mAltitudeTransition = GlobalVarsClass.selected_altitudetransition;
                                editor.putInt("default_altitude_transition", GlobalVarsClass.mAltitudeTransition.ordinal());

                                // The change checks run before the live values are overwritten. A
                                // new heading mode reorients every direction marker. Otherwise, a
                                // new finished action reorients only the last waypoint's marker.
                                boolean recalculate = false;
                                boolean finishedActionChange = false;
                                if (GlobalVarsClass.mHeadingMode != GlobalVarsClass.selected_mHeadingMode) {
                                    recalculate = true;
                                }
                                if (GlobalVarsClass.mFinishedAction != GlobalVarsClass.selected_mFinishedAction) {
                                    finishedActionChange = true;
                                }

                                GlobalVarsClass.mFinishedAction = GlobalVarsClass.selected_mFinishedAction;
                                editor.putInt("default_finished_action", GlobalVarsClass.mFinishedAction.ordinal());

                                GlobalVarsClass.mHeadingMode = GlobalVarsClass.selected_mHeadingMode;
                                editor.putInt("default_heading_mode", GlobalVarsClass.mHeadingMode.ordinal());

                                if (recalculate) {
                                    //Recalculate all waypoint orientations
                                    MapVars.update_all_Dir_markers_orientation(myContext);
                                } else if (!GlobalVarsClass.mission.waypointList.isEmpty()) {
                                    if (finishedActionChange) {
                                        //Recalculate last waypoint orientation
                                        MapVars.update_Dir_marker_orientation(myContext, GlobalVarsClass.mission.waypointList.size() - 1);
                                    }
                                }
                                // Speed typed in the user's unit is converted to km/h and kept
                                // only if it lies in 0–32; m/s is derived from it. Example: 8 m/s
                                // becomes 28.8 km/h and is kept, 9 m/s becomes 32.4 km/h and is
                                // ignored, and 19 mph becomes about 30.6 km/h and is kept. An
                                // ignored value leaves the previous speed in place.
                                float entered_value = Utils.get_float_from_textview(WP_speed_widget.value);
                                if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph)) {
                                    entered_value = UnitsConversions.mphTOkmph(entered_value);
                                } else if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.m_s)) {
                                    entered_value = UnitsConversions.mpsTOkmph(entered_value);
                                }
                                if ((entered_value >= 0) && (entered_value <= 32)) {
                                    GlobalVarsClass.desiredspeed_km_h = entered_value;
                                    GlobalVarsClass.desiredspeed_m_s = GlobalVarsClass.desiredspeed_km_h/3.6f;
                                    editor.putFloat("default_desired_speed", GlobalVarsClass.desiredspeed_km_h);
                                }
                                // Acceleration is converted only for mph units and is kept only
                                // within 0.5–2.5.
                                entered_value = Utils.get_float_from_textview(WP_acc_widget.value);
                                if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph)) {
                                    entered_value = UnitsConversions.mphTOkmph(entered_value);
                                }
                                if ((entered_value >= 0.5f) && (entered_value <= 2.5f)) {
                                    GlobalVarsClass.speed_acceleration_filter = entered_value;
                                    editor.putFloat("default_speed_acceleration_filter", GlobalVarsClass.speed_acceleration_filter);
                                }

                                // Rotation is kept only within 5–180.
                                entered_value = Utils.get_float_from_textview(WP_rot_widget.value);
                                if ((entered_value >= 5) && (entered_value <= 180f)) {
                                    GlobalVarsClass.angular_rotation_filter = entered_value;
                                    editor.putFloat("default_angular_rotation_filter", GlobalVarsClass.angular_rotation_filter);
                                }
                                // The orbit choices become live. They are held in globals only; no
                                // preference key is written for them here.
                                GlobalVarsClass.orbit_poinum_selected = GlobalVarsClass.selected_orbit_poinum_selected;
                                GlobalVarsClass.mOrbitheading = GlobalVarsClass.selected_mOrbit_heading;
                                GlobalVarsClass.orbit_clockwise = GlobalVarsClass.selected_mOrbit_orientation;
                                // Orbit altitude and radius are converted from feet when needed.
                                // The altitude is taken only within 5 to Max_altitude_Flight.
                                float orbit_altitude = Utils.get_float_from_textview(Orbit_altitude_widget.value);
                                float orbit_radius = Utils.get_float_from_textview(Orbit_radius_widget.value);

                                if (!GlobalVarsClass.units_meters) {
                                    orbit_altitude = UnitsConversions.footToMeter(orbit_altitude);
                                    orbit_radius = UnitsConversions.footToMeter(orbit_radius);
                                }
                                if ((orbit_altitude >= 5.0) && (orbit_altitude <= GlobalVarsClass.Max_altitude_Flight)) {
                                    GlobalVarsClass.desiredorbit_altitude = orbit_altitude;
                                }
                                // The radius is taken only when the live auto mode is HOTPOI and
                                // the value lies within 5–500 m. A changed radius first goes
                                // through orbitclass.check_max_angular_speed.
                                if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI)) {
                                    if ((orbit_radius >= 5.0) && (orbit_radius <= 500.0)) {
                                        if (GlobalVarsClass.desiredorbit_radius != orbit_radius)
                                            orbitclass.check_max_angular_speed(orbit_radius);
                                        GlobalVarsClass.desiredorbit_radius = orbit_radius;
                                    }
                                }
                                GlobalVarsClass.mFollowheading = GlobalVarsClass.selected_mFollow_heading;

                                //Update UI
                                if (GlobalVarsClass.mFlightMode.equals(MyFlightMode.MANUAL)) {
                                    // Manual flight turns gimbal auto off and clears the orbit,
                                    // virtual heading and virtual stick overlays.
                                    set_gimbal_mode_auto(false);
                                    MapVars.remove_Orbit_Markers();
                                    orbitspeedlayout.setVisibility(View.GONE);
                                    vh_off();
                                    Vstick_off();
                                } else {
                                    // In AUTO flight, waypoint missions enable gimbal auto only
                                    // with waypoint or POI heading. HOTPOI always enables it and
                                    // redraws the orbit, and the other auto modes remove the orbit
                                    // markers.
                                    if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1)) {
                                        if(!GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING)&&(!GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST))){
                                            //Gimbal auto mode only with waypoint or POI heading
                                            set_gimbal_mode_auto(false);
                                        }else {
                                            set_gimbal_mode_auto(true);
                                        }
                                    }
                                    if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI)) {
                                        set_gimbal_mode_auto(true);
                                        MapVars.draw_circle_orbit(myContext);
                                    }else{
                                        MapVars.remove_Orbit_Markers();
                                    }
                                }
                                // apply writes the preferences file asynchronously.
                                editor.apply();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            // Cancel keeps the live settings but restores the overlays for the
                            // live mode, since browsing the spinners may have switched them.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (GlobalVarsClass.mFlightMode.equals(MyFlightMode.AUTO)) {
                                    if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1)) {
                                        MapVars.remove_Orbit_Markers();
                                        orbitspeedlayout.setVisibility(View.GONE);
                                        Vstick_off();
                                    } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.FOLLOWME)) {
                                        MapVars.remove_Orbit_Markers();
                                        orbitspeedlayout.setVisibility(View.GONE);
                                        Vstick_off();
                                    } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI)) {
                                        MapVars.draw_circle_orbit(myContext);
                                        orbitspeedlayout.setVisibility(View.VISIBLE);
                                        Vstick_off();
                                    } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY)) {
                                        MapVars.remove_Orbit_Markers();
                                        orbitspeedlayout.setVisibility(View.GONE);
                                        Vstick_on();
                                    }
                                    if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER) && GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1))vh_on();
                                        else vh_off();
                                }else{
                                    MapVars.remove_Orbit_Markers();
                                    orbitspeedlayout.setVisibility(View.GONE); vh_off(); Vstick_off();
                                }
                                dialog.cancel();
                            }
                        }).create();
                waypointcontrolDialog.show();
                // Dismissing the dialog by any route restores the mission button and frees the
                // dialog slot.
                waypointcontrolDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dial) {
                        mission_but.setBackgroundColor(Color.BLACK);
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
                // The dialog width is set to 70% of the screen width after show(). Example: a 1080
                // px wide screen gives a 756 px dialog.
                DisplayMetrics metrics = new DisplayMetrics();
                Activity activity=(Activity) myContext;
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(waypointcontrolDialog.getWindow().getAttributes());
                layoutParams.width = (int) (width*0.7f);
                waypointcontrolDialog.getWindow().setAttributes(layoutParams);
            }
            else GlobalVarsClass.main_dialog_opened = false;
        }
    }

    /**
     * Runs on a long press of the clear button. It raises clear_long_click first, so the click
     * that follows does not toggle the mode.
     */
    private void on_clear_wp_click(){
        clear_long_click = true;
        switch(clear_wp_mode){
            case LAST:
                GlobalFunctions.delete_last_waypoint(myContext);
                break;

            case ALL:
                //Open dialog to clear all the info
                if(GlobalVarsClass.main_dialog_opened==false){
                    GlobalVarsClass.main_dialog_opened = true;
                    if(GlobalVarsClass.activityIsRunning&&(!isFinishing())) {
                        // The waypoint mission is stopped before the question is asked, so it
                        // stops even if the user answers no.
                        stopWPMission();
                        AlertDialog alert = new AlertDialog.Builder(this)
                                .setMessage(R.string.sms_clear_all_wp)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        clear_all_wp();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                        TextView textView = alert.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER);
                        alert.show();
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dial) {
                                GlobalVarsClass.main_dialog_opened = false;
                            }
                        });
                    }else GlobalVarsClass.main_dialog_opened = false;
                }
                break;

            default: break;
        }
    }
    /**
     * Wipes every waypoint and POI together with their map items. The data is reset on the calling
     * thread. The map clearing runs in a runOnUiThread block, which runs immediately when called
     * from the UI thread and is posted otherwise. Offline, home is set back to (0,0).
     */
    private void clear_all_wp() {
        final Context context = this;
        if(!GlobalVarsClass.mission.waypointList.isEmpty()){
            for (int i = GlobalVarsClass.mission.waypointList.size()-1; i>=0; i--){
                GlobalVarsClass.mission.waypointList.remove(i);
            }
            GlobalVarsClass.mission.waypointList.clear();
            GlobalVarsClass.mission.waypointList = new ArrayList<>();
            // Numbering of new waypoints restarts at 0.
            GlobalVarsClass.mission_next_waypoint_number = 0;
        }

        if(!GlobalVarsClass.mission.pointofinterestList.isEmpty()) {
            for (int i = GlobalVarsClass.mission.pointofinterestList.size()-1; i>=0; i--){
                GlobalVarsClass.mission.pointofinterestList.remove(i);
            }
            GlobalVarsClass.mission.pointofinterestList.clear();
            GlobalVarsClass.mission.pointofinterestList = new ArrayList<>();
        }

        // −1 means that no POI is chosen, either for the orbit or for waypoint defaults.
        GlobalVarsClass.orbit_poinum_selected = -1;
        GlobalVarsClass.defaultwp2poinum_selected = -1;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears every object drawn on the map, then drops the references that MapVars
                // holds.
                if (MapVars.gMap != null) MapVars.gMap.clear();
                MapVars.remove_all_WP_markers();
                MapVars.remove_all_POI_markers();
                MapVars.remove_all_Polylines();
                MapVars.remove_Geometric_Markers();
                MapVars.remove_Orbit_Markers();
                MapVars.remove_polygon();
                if(!GlobalVarsClass.activity_mode_online)GlobalVarsClass.mission.drone_home_location = new LatLng(0,0);
                MapVars.remove_Home_Marker(context);
                MapVars.remove_Android_Marker(context);
                MapVars.remove_drone_Marker();
                // Home is restored only when it is valid and neither coordinate is 0. Offline it
                // was just set to (0,0), so only an online drone home is kept.
                if (Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude) && (!(GlobalVarsClass.mission.drone_home_location.longitude == 0) && !(GlobalVarsClass.mission.drone_home_location.latitude == 0))) {
                    set_home_location(GlobalVarsClass.mission.drone_home_location);
                }
                MapVars.draw_circle_orbit(context);
            }
        });
    }

    /**
     * Wipes the current mission, then loads the file named GlobalVarsClass.acq_name. The file is
     * read one token at a time with read_data, as label then value, in a fixed order: Altitude,
     * Heading, GimbalPitch, Speed, an optional TransitionMode, ActionAfterfinished, HeadingMode,
     * GimbalPitchMode, an optional POI block, then the waypoints. It returns the waypoint loader's
     * result, or true when the file could not be opened or no waypoint header matched.
     */
    boolean load_mission_file() {
        boolean result = true;
        clear_all_wp();
        if(GlobalVarsClass.f_mission == null){
            GlobalVarsClass.f_mission = new SaveFile(this);
        }
        GlobalVarsClass.f_mission.setFileName(GlobalVarsClass.acq_name);
        if (GlobalVarsClass.f_mission.open_mission_file()) {
            if(GlobalVarsClass.f_mission.read_data().equals("Altitude:")){
                try {
                    GlobalVarsClass.defaultaltitude = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
                } catch (NumberFormatException ignored) { GlobalVarsClass.defaultaltitude = 0;}
                // An unreadable altitude becomes 0 and is then clamped to 2–Max_altitude_Flight,
                // so it ends up as 2 m. The result also seeds the custom and grid start and end
                // altitudes.
                if (GlobalVarsClass.defaultaltitude > GlobalVarsClass.Max_altitude_Flight) GlobalVarsClass.defaultaltitude = GlobalVarsClass.Max_altitude_Flight;
                else if (GlobalVarsClass.defaultaltitude < 2) GlobalVarsClass.defaultaltitude = 2;
                GlobalVarsClass.custom_initaltitude = GlobalVarsClass.defaultaltitude;
                GlobalVarsClass.custom_finalaltitude = GlobalVarsClass.defaultaltitude;
                GlobalVarsClass.grid_initaltitude = GlobalVarsClass.defaultaltitude;
                GlobalVarsClass.grid_finalaltitude = GlobalVarsClass.defaultaltitude;
            }
            if(GlobalVarsClass.f_mission.read_data().equals("Heading:")){
                GlobalVarsClass.defaultheading = Integer.parseInt(Utils.nulltoIntegerDefault(GlobalVarsClass.f_mission.read_data()));
                // Headings outside 0–360 fall back to 0.
                if ((GlobalVarsClass.defaultheading < 0)||(GlobalVarsClass.defaultheading > 360)) GlobalVarsClass.defaultheading = 0;
                GlobalVarsClass.custom_initheading = GlobalVarsClass.defaultheading;
                GlobalVarsClass.custom_finalheading = GlobalVarsClass.defaultheading;
            }
            if(GlobalVarsClass.f_mission.read_data().equals("GimbalPitch:")){
                try {
                    GlobalVarsClass.defaultgimbalpitch = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
                } catch (NumberFormatException ignored) { GlobalVarsClass.defaultgimbalpitch = 0;}
                // Pitch is clamped to 0–360, and an unreadable value becomes 0.
                if (GlobalVarsClass.defaultgimbalpitch > 360) GlobalVarsClass.defaultgimbalpitch = 360;
                else if (GlobalVarsClass.defaultgimbalpitch < 0) GlobalVarsClass.defaultgimbalpitch = 0;
                GlobalVarsClass.custom_initgimbalpitch = GlobalVarsClass.defaultgimbalpitch;
                GlobalVarsClass.custom_finalgimbalpitch = GlobalVarsClass.defaultgimbalpitch;
            }
            if(GlobalVarsClass.f_mission.read_data().equals("Speed:")){
                try {
                    GlobalVarsClass.desiredspeed_km_h = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
                } catch (NumberFormatException ignored) { GlobalVarsClass.desiredspeed_km_h = 0;}
                // Speed is taken without a range check, and m/s is derived by dividing by 3.6 (36
                // km/h gives 10 m/s).
                GlobalVarsClass.desiredspeed_m_s = GlobalVarsClass.desiredspeed_km_h/3.6f;
            }
            // The TransitionMode block is optional. Its token is kept in name, so when the block
            // is missing the same token is tested as the next label and the transition falls back
            // to TRANS_STAIR.
            String name = GlobalVarsClass.f_mission.read_data();
            if(name.equals("TransitionMode:")){
                int value = Integer.parseInt(Utils.nulltoIntegerDefault(GlobalVarsClass.f_mission.read_data()));
                if(Definitions.TransitionMode.TRANS_STAIR.ordinal() == value)GlobalVarsClass.mAltitudeTransition = Definitions.TransitionMode.TRANS_STAIR;
                else if(Definitions.TransitionMode.TRANS_RAMP.ordinal() == value)GlobalVarsClass.mAltitudeTransition = Definitions.TransitionMode.TRANS_RAMP;
                // A ramp transition is downgraded to stair while the ramp option is locked in the
                // free build.
                if(Definitions.free_version &&!Definitions.has_unlocked_ramp){
                    GlobalVarsClass.mAltitudeTransition = Definitions.TransitionMode.TRANS_STAIR;
                }
                name = GlobalVarsClass.f_mission.read_data();
            }else {GlobalVarsClass.mAltitudeTransition = Definitions.TransitionMode.TRANS_STAIR;}

            if(name.equals("ActionAfterfinished:")){
                int value = Integer.parseInt(Utils.nulltoIntegerDefault(GlobalVarsClass.f_mission.read_data()));
                // The finished action and heading mode are matched by the SDK's value() codes, not
                // by the ordinals the dialog uses.
                if(WaypointMissionFinishedAction.NO_ACTION.value() == value)GlobalVarsClass.mFinishedAction = WaypointMissionFinishedAction.NO_ACTION;
                else if(WaypointMissionFinishedAction.GO_HOME.value() == value)GlobalVarsClass.mFinishedAction = WaypointMissionFinishedAction.GO_HOME;
                else if(WaypointMissionFinishedAction.GO_FIRST_WAYPOINT.value() == value)GlobalVarsClass.mFinishedAction = WaypointMissionFinishedAction.GO_FIRST_WAYPOINT;
                else if(WaypointMissionFinishedAction.AUTO_LAND.value() == value)GlobalVarsClass.mFinishedAction = WaypointMissionFinishedAction.AUTO_LAND;
                // The loop action is downgraded to NO_ACTION while it is locked.
                if(Definitions.free_version&&!Definitions.has_unlocked_loop) {
                    if(GlobalVarsClass.mFinishedAction.equals(WaypointMissionFinishedAction.GO_FIRST_WAYPOINT)){
                        GlobalVarsClass.mFinishedAction = WaypointMissionFinishedAction.NO_ACTION;
                    }
                }
            }

            if(GlobalVarsClass.f_mission.read_data().equals("HeadingMode:")){
                int value = Integer.parseInt(Utils.nulltoIntegerDefault(GlobalVarsClass.f_mission.read_data()));
                if(WaypointMissionHeadingMode.AUTO.value() == value)GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.AUTO;
                else if(WaypointMissionHeadingMode.USING_INITIAL_DIRECTION.value() == value)GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.USING_INITIAL_DIRECTION;
                else if(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER.value() == value)GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER;
                else if(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING.value() == value)GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.USING_WAYPOINT_HEADING;
                else if(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST.value() == value)GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST;
                // Locked heading modes fall back to AUTO.
                if(Definitions.free_version) {
                    if (GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING) && (!Definitions.has_unlocked_heading))
                    {
                        GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.AUTO;
                    }
                    if (GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER) && (!Definitions.has_unlocked_heading))
                    {
                        GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.AUTO;
                    }
                }
            }

            if(GlobalVarsClass.f_mission.read_data().equals("GimbalPitchMode:")){
                int value = Integer.parseInt(Utils.nulltoIntegerDefault(GlobalVarsClass.f_mission.read_data()));
                // Gimbal mode is chosen by Definitions.GimbalPitchMode ordinal: MANUAL turns auto
                // off, and both auto modes turn it on.
                if(Definitions.GimbalPitchMode.MANUAL.ordinal() == value) {
                    set_gimbal_mode_auto(false);
                } else if(Definitions.GimbalPitchMode.AUTO_FIX.ordinal() == value) {
                    set_gimbal_mode_auto(true);
                } else if(Definitions.GimbalPitchMode.AUTO_INT.ordinal() == value) {
                    set_gimbal_mode_auto(true);
                }
            }

            // The next token selects the tail of the file: either an active POI index with its
            // coordinates followed by the waypoints, or the waypoints directly.
            name = GlobalVarsClass.f_mission.read_data();
            if(name.equals("POI_active:")){
                GlobalVarsClass.orbit_poinum_selected = Integer.parseInt(Utils.nulltoIntegerDefault(GlobalVarsClass.f_mission.read_data()));
                if(GlobalVarsClass.f_mission.read_data().equals("POI_coordinates:")){
                    name = GlobalVarsClass.f_mission.read_data();
                    // Reads latitude, longitude and altitude triplets until a waypoint header.
                    // Unparseable parts become 0, a triplet of all zeros is skipped and altitude
                    // is clamped to 0–120. POIs are added through onMapClickPOI, so once the point
                    // limit is reached the rest are dropped without a message.
                    while(!name.equals("Waypoints:") && !name.equals("WaypointsV2:")){
                        double latitude = 0.0;
                        try { latitude = Double.parseDouble(name); } catch (NumberFormatException ignored) { }
                        double longitude = 0.0;
                        try { longitude = Double.parseDouble(GlobalVarsClass.f_mission.read_data()); } catch (NumberFormatException ignored) { }
                        float altitude = 0.0f;
                        try { altitude = Float.parseFloat(GlobalVarsClass.f_mission.read_data());} catch (NumberFormatException ignored) { }
                        if ((latitude != 0.0) || (longitude != 0.0) || (altitude != 0)) {
                            LatLng pointofinterest = new LatLng(latitude, longitude);
                            if (altitude > 120) altitude = 120;
                            else if (altitude < 0) altitude = 0;
                            onMapClickPOI(pointofinterest,altitude);
                        }
                        name = GlobalVarsClass.f_mission.read_data();
                    }
                    // An active POI index beyond the loaded POIs becomes −1. Example: index 3 with
                    // two POIs loaded becomes −1.
                    if(GlobalVarsClass.orbit_poinum_selected >= GlobalVarsClass.mission.pointofinterestList.size()){
                        GlobalVarsClass.orbit_poinum_selected = -1; //NO POI
                    }
                }else{
                    name = GlobalVarsClass.f_mission.read_data();
                    if(GlobalVarsClass.orbit_poinum_selected >= GlobalVarsClass.mission.pointofinterestList.size()){
                        GlobalVarsClass.orbit_poinum_selected = -1; //NO POI
                    }
                }
                // The header chooses which loader version reads the waypoints.
                if(name.equals("Waypoints:"))
                    result = GlobalVarsClass.file_class.load_waypoint_from_file_v1(myContext);
                else if(name.equals("WaypointsV2:"))
                    result = GlobalVarsClass.file_class.load_waypoint_from_file_v2(myContext);
            }else if(name.equals("Waypoints:")){
                    result = GlobalVarsClass.file_class.load_waypoint_from_file_v1(myContext);
            }else if(name.equals("WaypointsV2:")){
                    result = GlobalVarsClass.file_class.load_waypoint_from_file_v2(myContext);
            }
        }else {
            setResultToToast(getString(R.string.error_open),true);
        }
        return result;
    }

    /**
     * Shows a toast through the shared global helper.
     */
    void setResultToToast(String toastmessage,boolean error_format) {
        GlobalFunctions.setResultToToastGlobal(myContext, toastmessage,error_format);
    }

    /**
     * Sets the orbit radius from the dragged radius marker, as its distance from the orbit centre.
     * The centre is the selected POI or, when none is selected, the phone position, provided it
     * has a GPS fix and non-zero coordinates. Only distances strictly between 5 and 500 m are
     * taken: 120 m becomes the radius, while 600 m keeps the old one. The circle is redrawn either
     * way, and with no centre the orbit markers are removed. check_ang_speed is true only at drag
     * end.
     */
    private void move_radius_orbit(LatLng hotpoint,boolean check_ang_speed){
        float distance;
        if(GlobalVarsClass.orbit_poinum_selected!=-1){
            distance = (float) SphericalUtil.computeDistanceBetween(GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).pointofinterest, hotpoint);
            if((distance>5.0)&&(distance<500.0)){
                GlobalVarsClass.desiredorbit_radius = distance;
                if((distance>5.0)&&(distance<500.0))if(check_ang_speed)orbitclass.check_max_angular_speed(GlobalVarsClass.desiredorbit_radius);
            }
            MapVars.draw_circle_orbit(myContext);
        }else if((GlobalVarsClass.mylocation.android_gps_location)&&(GlobalVarsClass.mylocation.android_lat!=0)&&(GlobalVarsClass.mylocation.android_lon!=0)){
            distance = (float) SphericalUtil.computeDistanceBetween(new LatLng(GlobalVarsClass.mylocation.android_lat,GlobalVarsClass.mylocation.android_lon),hotpoint);
            if((distance>5.0)&&(distance<500.0)){
                GlobalVarsClass.desiredorbit_radius = distance;
                if((distance>5.0)&&(distance<500.0))if(check_ang_speed)orbitclass.check_max_angular_speed(GlobalVarsClass.desiredorbit_radius);
            }
            MapVars.draw_circle_orbit(myContext);
        }else{
            MapVars.remove_Orbit_Markers();
        }
    }

    /**
     * Created in the field initializer, so it exists before onCreate, where the orbit speed seek
     * bar listener uses it.
     */
    protected OrbitClass orbitclass = new OrbitClass(this);

    /**
     * Called when the mission dialog switches to AUTO.
     */
    void stop_manual_missions(){
        stop_terrain_mission();
        stop_cinematic_mission();
        stop_tripod_mission();
        stop_update_mission_GUI();
    }

    /**
     * Called when the mission dialog switches to MANUAL and before the file dialog opens.
     */
    void stop_auto_missions(){
        stopVstickMission();
        stopWPMission();
        stopFollowMeMission();
        stopOrbitMission();
        stop_update_mission_GUI();
    }

    /**
     * Reads the unit settings. Missing keys give metres and the speed unit whose ordinal is 0; a
     * stored ordinal that matches no unit falls back to km_h.
     */
    private void initDefaultOptions(){
        SharedPreferences settings = this.getSharedPreferences("preferences", MODE_PRIVATE);
        int selected_units_speed;
        GlobalVarsClass.units_meters = settings.getBoolean("units_meters",true);
        selected_units_speed = settings.getInt("units_speed",0);
        if(selected_units_speed==Definitions.Units_speed.km_h.ordinal())GlobalVarsClass.units_speed = Definitions.Units_speed.km_h;
        else if(selected_units_speed==Definitions.Units_speed.mph.ordinal())GlobalVarsClass.units_speed = Definitions.Units_speed.mph;
        else if(selected_units_speed==Definitions.Units_speed.m_s.ordinal())GlobalVarsClass.units_speed = Definitions.Units_speed.m_s;
        else GlobalVarsClass.units_speed = Definitions.Units_speed.km_h;
    }


    private final int SEARCH_FILE_REQUEST_CODE = 1342;
}
