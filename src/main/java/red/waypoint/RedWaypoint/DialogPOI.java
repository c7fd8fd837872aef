/*
 * Shows a configuration dialog for the point of interest at index poinum, where the user can
 * change its altitude, delete it or cancel. It reuses a layout shared with another dialog and
 * hides its mode and distance sections. Altitude is shown through a CustomizedSeekbarWidget in
 * metres or feet, according to GlobalVarsClass.units_meters, and is always stored in metres.
 * GlobalVarsClass.main_dialog_opened is set on entry and cleared on dismiss, or at once if the
 * activity is finishing, so only one main dialog can be open at a time.
 */
package red.waypoint.RedWaypoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

class DialogPOI {

    /**
     * Cast to Activity before the dialog is built, so callers must pass an Activity.
     */
    private Context myContext;

    DialogPOI(Context context){
        this.myContext = context;
    }

    @SuppressLint("InflateParams") //pointofinterest_dialog_view has no parent as AlertDialog already will have parent when loaded
    void showPOIDialog(final int poinum) {

        if( !GlobalVarsClass.main_dialog_opened) {

            GlobalVarsClass.main_dialog_opened = true; //Lock

            final LayoutInflater inflater = LayoutInflater.from(myContext);

            final ScrollView pointofinterest_dialog_view = (ScrollView) inflater.inflate(R.layout.dialog_poi_waypoint, null);

            ((TextView) pointofinterest_dialog_view.findViewById(R.id.titlepoiconf)).setText(myContext.getString(R.string.text_poi_num) + " " + (poinum + 1));

            LinearLayout mode_layout = pointofinterest_dialog_view.findViewById(R.id.POImode_layout);
            LinearLayout distance_layout = pointofinterest_dialog_view.findViewById(R.id.POIdistance_layout);

            // These sections of the shared layout do not apply to a POI, so they stay hidden.
            mode_layout.setVisibility(View.GONE);
            distance_layout.setVisibility(View.GONE);

            final CustomizedSeekbarWidget poi_altitude_widget;
            View poi_altitude_view = pointofinterest_dialog_view.findViewById(R.id.POI_Altitude_View);

            // The callback is empty because nothing reacts to edits while they are made; the value
            // is read only when Configure is pressed.
            SeekbarWidgetCallback callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText editText) {
                }
            };

            poi_altitude_widget = new CustomizedSeekbarWidget(poi_altitude_view, myContext, callback);
            poi_altitude_widget.set_name(myContext.getString(R.string.Text_altitude));
            // The stored altitude is in metres. In feet mode it is converted for display, and the
            // widget is switched to distance conversion.
            if (GlobalVarsClass.units_meters) {
                poi_altitude_widget.set_units(myContext.getString(R.string.units_meters));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.mission.pointofinterestList.get(poinum).poialtitude), false, true);
            } else {
                poi_altitude_widget.set_units(myContext.getString(R.string.units_feet));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot((GlobalVarsClass.mission.pointofinterestList.get(poinum).poialtitude))), false, true);
                poi_altitude_widget.set_distance_convert();
            }
            // The 0 to 120 limits match the range check that runs when Configure is pressed.
            poi_altitude_widget.set_max_min(120.0F, 0.0F);
            poi_altitude_widget.set_seekbar_max_min_factor_progress(120.0F, 0.0F, 1, (int) GlobalVarsClass.mission.pointofinterestList.get(poinum).poialtitude);
            poi_altitude_widget.activate_listeners();

            if ( GlobalVarsClass.activityIsRunning && !((Activity) myContext).isFinishing()){

                AlertDialog poiDialog = new AlertDialog.Builder(myContext,R.style.dialog_style)

                        .setView(pointofinterest_dialog_view)
                        .setPositiveButton(R.string.dialog_configure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                float altitudeFloat;

                                // First we have to take care of the units that we can have in the interface
                                altitudeFloat = Utils.get_float_from_textview(poi_altitude_widget.value); // we are using the value

                                if (!GlobalVarsClass.units_meters) 	//Internal variables are always in meters, so convert from feet to meters
                                    altitudeFloat = UnitsConversions.footToMeter(altitudeFloat);

                                //Check altitude range before actual set
                                if (altitudeFloat >= 0.0F && altitudeFloat <= 120.0F) {

                                    GlobalVarsClass.mission.pointofinterestList.get(poinum).poialtitude = altitudeFloat;
                                }
                            }
                        })
                        .setNeutralButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletion is handled by GlobalFunctions.delete_POI. The dialog
                                // closes after the click, so the dismiss listener releases the
                                // lock.
                                GlobalFunctions.delete_POI(myContext, poinum);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();

                poiDialog.show();

                // Runs on Configure, Delete, Cancel and any other close, so the lock is always
                // released.
                poiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        GlobalVarsClass.main_dialog_opened = false; //Unlock (Dialog is closed)
                    }
                });
            }
            else
                GlobalVarsClass.main_dialog_opened = false; //Unlock (Dialog is closed)
        }
    }
}
