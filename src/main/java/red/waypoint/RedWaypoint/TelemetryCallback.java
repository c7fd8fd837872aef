/*
 * Receives the five formatted telemetry strings built on each timer tick.
 */
package red.waypoint.RedWaypoint;

interface TelemetryCallback {
    void update_ui(String sTime, String distance_txt, String speed, String sAlt, String sRalt);
}
