/*
 * Hooks SimulatorClass calls: update_camera with the start coordinates, update_ui after each state
 * update.
 */
package red.waypoint.RedWaypoint;

interface SimulatorCallback {
    void update_camera(double lat, double lng);
    void update_ui();
}
