/*
 * Lets GimbalClass ask its owner to stop all running missions.
 */
package red.waypoint.RedWaypoint;

interface GimbalCallback {
    void Stop_All_Missions_Callback();
}
