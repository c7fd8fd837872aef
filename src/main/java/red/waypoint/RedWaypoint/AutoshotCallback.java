/*
 * Called after each successful auto-shot photo so the display can refresh.
 */
package red.waypoint.RedWaypoint;

interface AutoshotCallback {
    void update_ui();
}
