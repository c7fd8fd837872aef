package red.waypoint.Common;

/**
 * Edition flags, purchase results and the enums shared by the screens. Many of these enums are
 * compared with spinner positions, and TransitionMode, GimbalPitchMode and Units_speed are also
 * stored by ordinal in preferences and mission files, so the order of their constants must not
 * change.
 */
public class Definitions {

    /**
     * This build is the free edition: a gated feature also needs its has_unlocked_* flag.
     */
    public static final boolean free_version = true;

    // Set at run time: the aircraft model on connection, the location permission once granted
    public static boolean mavic_mini = false;
    public static boolean gps_permission_on = false;

    // Purchase results. They start locked; only InAppPurchases_Class sets them from the store.
    public static boolean has_unlocked_ads = false;
    public static boolean has_unlocked_virtualstick = false;
    public static boolean has_unlocked_followme = false;
    public static boolean has_unlocked_tracking = false;
    public static boolean has_unlocked_cinematic = false;
    public static boolean has_unlocked_terrain = false;
    public static boolean has_unlocked_ramp = false;
    public static boolean has_unlocked_actions = false;
    public static boolean has_unlocked_loop = false;
    public static boolean has_unlocked_heading = false;
    public static boolean has_unlocked_advanced_conf = false;
    public static boolean has_unlocked_draw = false;
    public static boolean has_unlocked_flatland = false;
    public static boolean has_unlocked_grid = false;
    public static boolean has_unlocked_AI = false;

    private static final int MAX_POINTS_FREE = 10;
    private static final int MAX_POINTS_PRO = 99;

    /**
     * Budget shared by the waypoints and POIs of a mission, and the cap on generated points.
     */
    public static int get_MAX_POINTS() {
        if (free_version) return MAX_POINTS_FREE;
        else return MAX_POINTS_PRO;
    }

    // Spinner position == ordinal
    public enum MyFlightMode { MANUAL, AUTO }

    public enum MissionMANUALMode { TRIPOD, TERRAIN, CINEMATIC }

    public enum MissionAUTOMode { WAYPOINT1, HOTPOI, FOLLOWME, SMARTFLY }

    public enum FollowMissionHeadingMode { MANUAL, AUTO }

    // Also stored by ordinal in the preferences and in mission files
    public enum TransitionMode { TRANS_STAIR, TRANS_RAMP }

    // Stored by ordinal in mission files. AUTO_INT is only read back from files.
    public enum GimbalPitchMode { MANUAL, AUTO_FIX, AUTO_INT }

    public enum GimbalSpeedTimeMode { SPEED, TIME }

    public enum AutoShootMode { WAYPOINT_SHOT, CONTINOUS_SHOT }

    // Action spinner positions 0 to 6
    public enum WPActions { NONE, PAUSE, SPEED, GIMBAL, SHOT_IMAGE, START_REC, STOP_REC }

    // Stored by ordinal under "units_speed"; 0, the default, is km/h
    public enum Units_speed { km_h, mph, m_s }

    /**
     * What a map tap does: BLUE adds waypoints, ORANGE a POI, GREEN the home, GREY nothing,
     * SELECTION selects.
     */
    public enum WPColor { BLUE, GREEN, ORANGE, GREY, SELECTION }

    public enum WPMode { POINT, LINE, RECTANGLE, CIRCLE, GRID, DRAW }

    public enum LineInsertionMode { WAYPOINTS, DISTANCE, FLATLAND }

    public enum DeleteWaypointsMode { ALL, LAST }

}
