/*
 * Declares two callbacks: one takes a float start angle, the other takes no arguments.
 */
package red.waypoint.RedWaypoint;

interface OrbitCallback {
    void movegimbalauto_Callback(float start_angle);
    void stop_update_mission_GUI_Callback();
}
