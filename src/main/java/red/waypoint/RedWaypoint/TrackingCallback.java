/*
 * Hooks TrackingClass calls on stopping, failed starts and rejections of tracking.
 */
package red.waypoint.RedWaypoint;

interface TrackingCallback {
    void stop_update_mission_GUI_Callback();
    void enable_gimbal_but();
}
