/*
 * Receives the previous and current heading angles, 0 to 360 degrees, for animation.
 */
package red.waypoint.RedWaypoint;

interface VirtualHeadingCallback {
    void virtual_heading_animate_Callback(double pre, double cur);
}
