/*
 * Lets the caller reset its mission display when cinematic mode cannot start.
 */
package red.waypoint.RedWaypoint;

interface CinematicCallback {
    void stop_update_mission_GUI_Callback();
}
