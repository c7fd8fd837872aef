/*
 * Called by TerrainClass when terrain mode is refused because the drone isn't flying.
 */
package red.waypoint.RedWaypoint;

interface TerrainCallback {
    void stop_update_mission_GUI_Callback();
}
