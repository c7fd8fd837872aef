/*
 * Callback receiving an integer code and a number, raised by Action_View.
 */
package red.waypoint.RedWaypoint;

interface ActionViewCallback {
    void callbackCall(int id_code, int action_nr);
}
