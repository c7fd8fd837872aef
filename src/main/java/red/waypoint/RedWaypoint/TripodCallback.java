/*
 * Declares one hook, stop_update_mission_GUI_Callback, for an implementing owner.
 */
package red.waypoint.RedWaypoint;

interface TripodCallback {
    void stop_update_mission_GUI_Callback();
}
