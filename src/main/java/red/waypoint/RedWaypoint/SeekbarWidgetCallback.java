/*
 * Declares one callback method that is handed the EditText it concerns.
 */
package red.waypoint.RedWaypoint;

import android.widget.EditText;

interface SeekbarWidgetCallback {
    void callbackCall(EditText myEdit);
}
