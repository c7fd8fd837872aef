/*
 * Holds the app's shared mutable state as static fields: the mission being built, drone telemetry,
 * UI flags, mission defaults and user-selected modes. Field initializers set starting values when
 * the class loads. init_global_vars resets most of them again and reloads some from the private
 * "preferences" SharedPreferences file, after first calling MapVars.init_map_vars. Fields that
 * init_global_vars never assigns keep whatever value they last held across calls, including the
 * drone telemetry other than lat/lng, the selected_* UI fields, units, drone_config and
 * mFlightController.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import dji.common.flightcontroller.FlightMode;
import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.model.LocationCoordinate2D;
import dji.sdk.flightcontroller.FlightController;

import java.util.ArrayList;
import java.util.List;

import red.waypoint.Common.ActionClass;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.LocationClass;
import red.waypoint.Common.MissionClass;

public class GlobalVarsClass {

    /**
     * init_global_vars replaces this with a new MissionClass, so any reference to the old mission
     * held elsewhere stops tracking the current one.
     */
    static MissionClass mission = new MissionClass();
    static int mission_next_waypoint_number = 0;
    static boolean activityIsRunning = false;
    static boolean activity_mode_online = false;

    static boolean main_dialog_opened = false;
    static boolean secondary_dialog_opened = false;

    static LocationClass mylocation = new LocationClass();

    static boolean map_view_mode = true;

    static Definitions.WPColor wp_color = Definitions.WPColor.GREY;

    // map state
    static float mapbearing = 0; // Map bearing

    // drawing windows
    static boolean line_pressed = false;
    static boolean circle_pressed = false;
    static boolean rectangle_pressed = false;
    static boolean grid_pressed = false;

    // grid mode
    static boolean grid_on = false;


    // Drone Location and status
    public static double droneLocationLat = 0, droneLocationLng = 0;
    /**
     * Of the telemetry fields, init_global_vars resets only droneLocationLat and droneLocationLng;
     * the rest keep their last values.
     */
    public static float droneLocationAlt = 0;
    static double droneHeading = 0;
    public static FlightMode drone_state_flightmode = FlightMode.UNKNOWN;
    static float gimbalpitch = 0;
    /**
     * Starts as null, so readers must handle a missing home location.
     */
    static LocationCoordinate2D drone_home_location_dji = null;
    static boolean drone_state_flying = false;
    static long drone_time = 0;
    static long drone_start_time = 0;
    /**
     * No initializer, so it starts at Java's default of 0.
     */
    static float droneSpeed;
    static float droneSpeedXY = 0;
    static float desiredgimbalangle = 0;

    // Flight mode types
    static Definitions.MyFlightMode mFlightMode = Definitions.MyFlightMode.AUTO;
    static Definitions.MissionMANUALMode mManualMode = Definitions.MissionMANUALMode.TRIPOD;
    static Definitions.MissionAUTOMode mAutoMode = Definitions.MissionAUTOMode.WAYPOINT1;

    // cinematic mode
    static int default_cinematic_brake = 10;
    static float default_cinematic_yaw = 50;

    // Default mission values
    static float desiredspeed_km_h = 3;
    /**
     * Derived once at class load: the default 3 km/h / 3.6 gives about 0.833 m/s. Assigning
     * desiredspeed_km_h alone does not update this; init_global_vars recomputes it after reading
     * the stored speed.
     */
    static float desiredspeed_m_s = desiredspeed_km_h/ 3.6f;

    static Definitions.TransitionMode mAltitudeTransition = Definitions.TransitionMode.TRANS_STAIR;
    static WaypointMissionFinishedAction mFinishedAction = WaypointMissionFinishedAction.NO_ACTION;
    static WaypointMissionHeadingMode mHeadingMode = WaypointMissionHeadingMode.AUTO;
    static Definitions.GimbalPitchMode mGimbalMode = Definitions.GimbalPitchMode.MANUAL;

    // waypoint attributes
    static int waypoint_id_clicked = 0;
    static float defaultaltitude = 30.0f; //meters
    static int defaultheading = 0;
    static float defaultgimbalpitch = 0; //degrees
    static float defaultpoialtitude = 0;
    static int defaultwp2poinum_selected = -1;

    // waypoint actions
    static List<ActionClass> default_action_class_list = new ArrayList<>();

    // orbit mode
    static HotpointHeading mOrbitheading = HotpointHeading.TOWARDS_HOT_POINT;

    static int orbit_poinum_selected = -1;

    /**
     * Initializers run in textual order, so this reads defaultaltitude (30) declared above; the
     * radius and the prev value both start at 30.
     */
    static float desiredorbit_radius = defaultaltitude;
    static double prevorbitradius = desiredorbit_radius;
    static double desiredorbit_altitude = defaultaltitude;
    static boolean orbit_mision_executing = false;
    static boolean orbit_clockwise = true;
    static int orbit_ang_speed_value = 5;
    static float orbit_max_angular_speed = 20.0f;
    /**
     * Half the maximum: 20 / 2 = 10; prevorbitangularspeed starts equal to it.
     */
    static float desiredorbit_angularspeed = orbit_max_angular_speed / 2.0f;
    static float prevorbitangularspeed = desiredorbit_angularspeed;

    // follow mode
    static Definitions.FollowMissionHeadingMode mFollowheading = Definitions.FollowMissionHeadingMode.MANUAL;
    static float desiredfollow_altitude = 0;

    // custom mission
    static float custom_initaltitude = defaultaltitude;
    static float custom_finalaltitude = defaultaltitude;
    static int custom_initheading = defaultheading;
    static int custom_finalheading = defaultheading;
    static float custom_initgimbalpitch = defaultgimbalpitch;
    static float custom_finalgimbalpitch = defaultgimbalpitch;

    // waypoint modes
    static Definitions.WPMode mWPMode = Definitions.WPMode.POINT;
    static boolean wp_orientation_clock = true;

    // line insertion mode
    static Definitions.LineInsertionMode default_line_ins_mode = Definitions.LineInsertionMode.WAYPOINTS;

    static float default_line_dist = 10; //meters
    static int defaultwp_mode_num = 5;

    static ArrayList<LatLng> mLatlngs = new ArrayList<>();
    static ArrayList<Polyline> drawline = new ArrayList<>();

    // Grid
    static float defaultgrid_size = 10; //meters
    static boolean doublegrid = false;
    static boolean vertical_grid = false;
    static float grid_initaltitude = defaultaltitude;
    static float grid_finalaltitude = defaultaltitude;

    // gimbal
    static int gimbal_min_angle = -30;
    static int gimbal_max_angle = 90;

    // maximum altitude
    static float Max_altitude_Flight = 500;

    // download missions
    static FileClass file_class = new FileClass();

    /**
     * No initializer, so null until assigned.
     */
    static Toast customglobaltoast;

    public static SaveFile f_mission = null;

    // acquisition name
    static String acq_name = null;

    /**
     * Not assigned in this class: units_speed starts null and units_meters false.
     */
    static Definitions.Units_speed units_speed;
    static boolean units_meters;

    // Other config
    static int selected_defaultwp2poinum_selected = defaultwp2poinum_selected;
    static float relative_altitude = 0.0f;
    static int mission_delay_timer = 0;
    static boolean relative_altitude_enabled = false;
    static boolean C2_switch = false;
    static boolean config_autotakeoff = false;

    static float speed_acceleration_filter = 2.5f;
    static float angular_rotation_filter = 180;

    // DRONE configurations
    static DroneConfigClass drone_config;

    /**
     * No initializer, so it starts at 0, unlike orbit_poinum_selected, which starts at -1.
     */
    static int selected_orbit_poinum_selected;

    /**
     * init_global_vars raises both to 1.0 when Definitions.mavic_mini is set, but nothing here
     * lowers them back to 0.5.
     */
    static float diff_altitude_precision = 0.5f;
    static float diff_head_precision = 0.5f;

    // selected UI values
    static Definitions.TransitionMode selected_altitudetransition;
    static WaypointMissionFinishedAction selected_mFinishedAction;
    static WaypointMissionHeadingMode selected_mHeadingMode;
    static Definitions.FollowMissionHeadingMode selected_mFollow_heading;
    static boolean selected_mOrbit_orientation;
    static HotpointHeading selected_mOrbit_heading;

    static Definitions.MyFlightMode selected_flightmode;
    static Definitions.MissionAUTOMode selected_mAutoMode;
    static Definitions.MissionMANUALMode selected_mManualMode;

    /**
     * Null until assigned; init_global_vars does not reset it.
     */
    static FlightController mFlightController;


    /**
     * Context must be non-null, since it opens the SharedPreferences below. Each preference falls
     * back to the same default as the matching field initializer when its key is absent.
     */
    static void init_global_vars(Context context) {
        MapVars.init_map_vars(context);
        mission = null;
        mission = new MissionClass();
        mission_next_waypoint_number = 0;
        activityIsRunning = false;
        activity_mode_online = false;

        main_dialog_opened = false;
        secondary_dialog_opened = false;

        mylocation = new LocationClass();

        GlobalFunctions.set_map_view_mode(true);

        wp_color = Definitions.WPColor.GREY;

        mapbearing = 0;

        line_pressed = false;
        circle_pressed = false;
        rectangle_pressed = false;
        grid_pressed = false;

        grid_on = false;

        droneLocationLat = 0;
        droneLocationLng = 0;

        // Default Flight mode
        mFlightMode = Definitions.MyFlightMode.AUTO;
        mManualMode = Definitions.MissionMANUALMode.TRIPOD;
        mAutoMode = Definitions.MissionAUTOMode.WAYPOINT1;

        // Values read from here are the cinematic defaults, speed, transition, finished action,
        // heading mode, relative-altitude/C2/autotakeoff flags, speed filters and delay timer;
        // everything else gets a fixed default.
        SharedPreferences preferences_activity = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Cinematic default values
        default_cinematic_brake = preferences_activity.getInt("default_cinematic_brake", 10);
        default_cinematic_yaw = preferences_activity.getFloat("default_cinematic_yaw", 50);

        // Recall default values
        desiredspeed_km_h = preferences_activity.getFloat("default_desired_speed", 3);
        desiredspeed_m_s = desiredspeed_km_h/ 3.6f;

        // The mode is stored as an enum ordinal, so reordering TransitionMode changes what stored
        // ints mean. A stored ordinal matching neither branch leaves mAltitudeTransition at its
        // previous value, because it is not reset first.
        int selected_altitude_mode = preferences_activity.getInt("default_altitude_transition", Definitions.TransitionMode.TRANS_STAIR.ordinal());
        if(selected_altitude_mode==Definitions.TransitionMode.TRANS_STAIR.ordinal())
            mAltitudeTransition = Definitions.TransitionMode.TRANS_STAIR;
        else if(selected_altitude_mode==Definitions.TransitionMode.TRANS_RAMP.ordinal())
            mAltitudeTransition = Definitions.TransitionMode.TRANS_RAMP;

        // Only four finished actions are mapped; any other stored ordinal keeps the previous
        // mFinishedAction.
        int selected_finish_action = preferences_activity.getInt("default_finished_action", WaypointMissionFinishedAction.NO_ACTION.ordinal());
        if(selected_finish_action==WaypointMissionFinishedAction.NO_ACTION.ordinal()) mFinishedAction = WaypointMissionFinishedAction.NO_ACTION;
        else if(selected_finish_action==WaypointMissionFinishedAction.GO_HOME.ordinal()) mFinishedAction = WaypointMissionFinishedAction.GO_HOME;
        else if(selected_finish_action==WaypointMissionFinishedAction.AUTO_LAND.ordinal()) mFinishedAction = WaypointMissionFinishedAction.AUTO_LAND;
        else if(selected_finish_action==WaypointMissionFinishedAction.GO_FIRST_WAYPOINT.ordinal()) mFinishedAction = WaypointMissionFinishedAction.GO_FIRST_WAYPOINT;

        // Five heading modes are mapped; an unmatched ordinal keeps the previous mHeadingMode.
        int selected_head_action = preferences_activity.getInt("default_heading_mode", WaypointMissionHeadingMode.AUTO.ordinal());
        if(selected_head_action==WaypointMissionHeadingMode.AUTO.ordinal()) mHeadingMode = WaypointMissionHeadingMode.AUTO;
        else if(selected_head_action==WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER.ordinal()) mHeadingMode = WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER;
        else if(selected_head_action==WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST.ordinal()) mHeadingMode = WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST;
        else if(selected_head_action==WaypointMissionHeadingMode.USING_INITIAL_DIRECTION.ordinal()) mHeadingMode = WaypointMissionHeadingMode.USING_INITIAL_DIRECTION;
        else if(selected_head_action==WaypointMissionHeadingMode.USING_WAYPOINT_HEADING.ordinal()) mHeadingMode = WaypointMissionHeadingMode.USING_WAYPOINT_HEADING;
        // Choices that are locked now fall back as they do when a mission file is loaded.
        if(Definitions.free_version&&!Definitions.has_unlocked_ramp) mAltitudeTransition = Definitions.TransitionMode.TRANS_STAIR;
        // For example, a stored GO_FIRST_WAYPOINT in the free version without the loop unlock
        // becomes NO_ACTION; GO_HOME and AUTO_LAND pass through.
        if(Definitions.free_version&&!Definitions.has_unlocked_loop&&mFinishedAction==WaypointMissionFinishedAction.GO_FIRST_WAYPOINT) mFinishedAction = WaypointMissionFinishedAction.NO_ACTION;
        // Only CONTROL_BY_REMOTE_CONTROLLER and USING_WAYPOINT_HEADING fall back to AUTO;
        // TOWARD_POINT_OF_INTEREST and USING_INITIAL_DIRECTION are kept.
        if(Definitions.free_version&&!Definitions.has_unlocked_heading&&(mHeadingMode==WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER||mHeadingMode==WaypointMissionHeadingMode.USING_WAYPOINT_HEADING)) mHeadingMode = WaypointMissionHeadingMode.AUTO;

        mGimbalMode = Definitions.GimbalPitchMode.MANUAL;

        waypoint_id_clicked = 0;
        // Reset before the orbit, custom and grid fields below, which copy it, so they receive 30
        // and not a previous value.
        defaultaltitude = 30.0f;
        defaultheading = 0;
        defaultgimbalpitch = 0;
        defaultpoialtitude = 0;
        defaultwp2poinum_selected = -1;
        // Copied after the reset, so both are -1.
        selected_defaultwp2poinum_selected = defaultwp2poinum_selected;

        default_action_class_list = new ArrayList<>();

        mOrbitheading = HotpointHeading.TOWARDS_HOT_POINT;
        orbit_poinum_selected = -1;
        desiredorbit_radius = defaultaltitude;
        prevorbitradius = desiredorbit_radius;
        desiredorbit_altitude = defaultaltitude;
        orbit_mision_executing = false;
        orbit_clockwise = true;
        orbit_ang_speed_value = 5;
        orbit_max_angular_speed = 20;
        // 20 / 2 = 10, matching the field initializer.
        desiredorbit_angularspeed = orbit_max_angular_speed/2;
        prevorbitangularspeed = desiredorbit_angularspeed;

        mFollowheading = Definitions.FollowMissionHeadingMode.MANUAL;
        desiredfollow_altitude = 0;

        custom_initaltitude = defaultaltitude;
        custom_finalaltitude = defaultaltitude;
        custom_initheading = defaultheading;
        custom_finalheading = defaultheading;
        custom_initgimbalpitch = defaultgimbalpitch;
        custom_finalgimbalpitch = defaultgimbalpitch;

        mWPMode = Definitions.WPMode.POINT;
        wp_orientation_clock = true;

        default_line_ins_mode = Definitions.LineInsertionMode.WAYPOINTS;

        default_line_dist = 10;
        defaultwp_mode_num = 5;

        // New lists replace the old ones rather than clearing them, so code still holding the old
        // list objects keeps the old contents.
        mLatlngs = new ArrayList<>();
        drawline = new ArrayList<>();

        // Grid values
        defaultgrid_size = 10;
        doublegrid = false;
        vertical_grid = false;
        grid_initaltitude = defaultaltitude;
        grid_finalaltitude = defaultaltitude;

        // Gimbal angle values
        gimbal_min_angle = -30;
        gimbal_max_angle = 90;

        Max_altitude_Flight = 500;

        // Relative configurations
        relative_altitude_enabled = preferences_activity.getBoolean("relative_altitude_enabled", false);
        C2_switch = preferences_activity.getBoolean("c2_enabled", false);
        config_autotakeoff = preferences_activity.getBoolean("conf_autotakeoff", false);

        // Speed filters
        speed_acceleration_filter = preferences_activity.getFloat("default_speed_acceleration_filter", 2.5f);
        angular_rotation_filter = preferences_activity.getFloat("default_angular_rotation_filter", 180);

        // timer
        mission_delay_timer = preferences_activity.getInt("delay_timer", 0);

        // Mission Download
        f_mission = null;
        acq_name = null;
        file_class = new FileClass();
        
        // Only raises the precision; when mavic_mini is false, the values from the previous state
        // are kept.
        if(Definitions.mavic_mini){
            diff_altitude_precision = 1.0f;
            diff_head_precision = 1.0f;
        }

    }
}
