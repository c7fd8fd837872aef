/*
 * Declares one no-argument callback, stop_update_mission_GUI_Callback, for implementers to
 * receive.
 */
package red.waypoint.RedWaypoint;

interface FollowMeCallback {

    void stop_update_mission_GUI_Callback();

}
