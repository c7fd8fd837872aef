/*
 * Asks the user to confirm overwriting every waypoint of the current mission with one set of
 * default values, and applies them if the user agrees. The caller supplies the altitude, heading,
 * gimbal pitch and action list, while the linked POI comes from
 * GlobalVarsClass.selected_defaultwp2poinum_selected. GlobalVarsClass.secondary_dialog_opened
 * locks out a second confirmation dialog and is cleared on dismiss or when the activity is
 * finishing. It is separate from the main dialog lock, so this dialog can open on top of a main
 * dialog.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import red.waypoint.Common.ActionClass;
import red.waypoint.Common.ActionClassFunctions;

class DialogOverwrite {

    /**
     * Cast to Activity before the dialog is built, so callers must pass an Activity.
     */
    private Context myContext;

    DialogOverwrite(Context context){
        this.myContext = context;
    }

    /**
     * The values are checked only when Yes is pressed, against the limits in GlobalVarsClass at
     * that moment. If any check fails, the mission stays unchanged and no message is shown.
     */
    void showOverwriteDialog(final float altitudeFloat, final int headingInt, final float gimbalFloat, final List<ActionClass> default_action_class_list) {

        if( !GlobalVarsClass.secondary_dialog_opened ) {

            GlobalVarsClass.secondary_dialog_opened = true; //Lock

            if (GlobalVarsClass.activityIsRunning && !((Activity) myContext).isFinishing()) {

                //Set up the alert dialog
                AlertDialog overwriteDialog = new AlertDialog.Builder(myContext,R.style.dialog_style)
                        .setMessage(R.string.sms_overwrite_ask)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The accepted ranges are inclusive: altitude from 2 up to
                                // Max_altitude_Flight, heading from 0 to 360, and gimbal pitch
                                // from gimbal_min_angle to gimbal_max_angle. For example, an
                                // altitude of 1.5 or a heading of 361 cancels the whole overwrite.
                                boolean alt_safe, head_safe, gimb_safe;
                                alt_safe = false;
                                head_safe = false;
                                gimb_safe = false;

                                //Check all values, and if OK then overwrite

                                //Check altitude
                                if (altitudeFloat >= 2.0F && (altitudeFloat <= GlobalVarsClass.Max_altitude_Flight)) { //check altitude safe
                                    alt_safe = true;
                                }

                                //Check heading
                                if ((headingInt >= 0) && (headingInt <= 360)) {
                                    head_safe = true;
                                }

                                //Check gimbal
                                if ((gimbalFloat <= GlobalVarsClass.gimbal_max_angle) && (gimbalFloat >= GlobalVarsClass.gimbal_min_angle)) {
                                    gimb_safe = true;
                                }

                                if (alt_safe && head_safe && gimb_safe) {

                                    for (int i = 0; i < GlobalVarsClass.mission.waypointList.size(); i++) { //For all waypoints
                                        GlobalVarsClass.mission.waypointList.get(i).redwp.altitude = altitudeFloat;
                                        GlobalVarsClass.mission.waypointList.get(i).redwp.heading = headingInt;
                                        GlobalVarsClass.mission.waypointList.get(i).redwp.gimbalPitch = gimbalFloat;

                                        //Set the POI associated
                                        GlobalVarsClass.mission.waypointList.get(i).poi_associated = GlobalVarsClass.selected_defaultwp2poinum_selected;

                                        // A new list drops the old actions instead of adding to
                                        // them. add_action then receives each default action's
                                        // fields rather than the ActionClass object from the
                                        // caller's list.
                                        GlobalVarsClass.mission.waypointList.get(i).actionList = new ArrayList<>(); //Always start with empty action list.

                                        for (int j = 0; j < default_action_class_list.size(); j++) { //For all actions
                                            ActionClassFunctions.add_action(GlobalVarsClass.mission.waypointList.get(i), default_action_class_list.get(j).type, default_action_class_list.get(j).time, default_action_class_list.get(j).speed, default_action_class_list.get(j).gimbal_angle, default_action_class_list.get(j).gimbal_time);
                                        }
                                    }
                                    // Run once after the loop, because the headings of all
                                    // waypoints may have changed.
                                    MapVars.update_all_Dir_markers_orientation(myContext); //ALL the waypoints have changed in orientation
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

                // Looked up after the builder's show(), once the dialog's content exists, so the
                // question text can be centred.
                TextView textView = overwriteDialog.findViewById(android.R.id.message);

                textView.setGravity(Gravity.CENTER);

                overwriteDialog.show(); //Show dialog

                // Runs on Yes, No and any other close, so the lock is always released.
                overwriteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.secondary_dialog_opened = false; //Unlock
                    }
                });
            }
            else
                GlobalVarsClass.secondary_dialog_opened = false; //Unlock
        }
    }
}
