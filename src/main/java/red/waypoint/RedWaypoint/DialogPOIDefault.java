/*
 * Lets the user set the default POI altitude, which is stored in meters in
 * GlobalVarsClass.defaultpoialtitude. The method refuses to open while another main dialog is up,
 * using the shared main_dialog_opened flag. It fills a seekbar widget with the current value, in
 * meters or converted to feet. When the positive button is pressed it writes back only a value
 * that converts to 0 to 120 meters. The flag is cleared when the dialog is dismissed, or at once
 * if the activity cannot show it.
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
import android.widget.ScrollView;

import java.util.Locale;

import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

/**
 * Class with the layouts for the Dialogs in POI mode.
 */
class DialogPOIDefault {
    /**
     * Must be an Activity: it is cast to Activity before the dialog is built, and any other
     * Context throws ClassCastException there.
     */
    private Context myContext;

    DialogPOIDefault(Context context) {
        myContext = context;
    }

    /**
     * Opens the POI General layout.
     * Used here to configure the default POI altitude.
     */
    void showGeneralPOIDialog() {
        // The flag is shared with the other main dialogs, so a call made while one is open does
        // nothing at all.
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            LayoutInflater li = LayoutInflater.from(myContext);
            @SuppressLint("InflateParams") final ScrollView view = (ScrollView) li.inflate(R.layout.dialog_poi_general, null);
            View Altitude_view = view.findViewById(R.id.POI_Altitude_GeneralView);
            // Edits need no live handling; the widget text is read only when the positive button
            // is pressed.
            SeekbarWidgetCallback seekbarWidgetCallback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText edittextview) {
                }
            };
            final CustomizedSeekbarWidget poi_altitude_widget = new CustomizedSeekbarWidget(Altitude_view, myContext, seekbarWidgetCallback);
            poi_altitude_widget.set_name(myContext.getString(R.string.Text_altitude));
            if (GlobalVarsClass.units_meters) {
                poi_altitude_widget.set_units(myContext.getString(R.string.units_meters));
                // Locale.US keeps the dot as the decimal separator whatever the device locale is.
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else {
                poi_altitude_widget.set_units(myContext.getString(R.string.units_feet));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_altitude_widget.set_distance_convert();
            }
            // The limits are passed as 120 and 0 in both unit modes.
            poi_altitude_widget.set_max_min(120.0f, 0.0f);
            // The starting progress is the stored meter value truncated to an int, so 35.8 starts
            // at 35.
            poi_altitude_widget.set_seekbar_max_min_factor_progress(120.0f, 0.0f, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_altitude_widget.activate_listeners();
            // A finishing or stopped activity cannot host a dialog, so nothing is shown and the
            // guard flag is released instead.
            if (GlobalVarsClass.activityIsRunning && !((Activity) myContext).isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext, R.style.dialog_style)
                        .setView(view)
                        .setPositiveButton(R.string.dialog_configure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The text is in the displayed unit, so feet are converted back to
                                // meters before the range check.
                                float altitude = Utils.get_float_from_textview(poi_altitude_widget.value);
                                if (!GlobalVarsClass.units_meters) {
                                    altitude = UnitsConversions.footToMeter(altitude);
                                }
                                // Out-of-range input is dropped without a message; for example,
                                // 150 m leaves the old default unchanged.
                                if (altitude >= 0 && altitude <= 120.0f) {
                                    GlobalVarsClass.defaultpoialtitude = altitude;
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                final AlertDialog dlg = builder.create();
                dlg.show();
                // Dismissal covers both buttons and the back key, so the guard is always released
                // once the dialog closes.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
            } else {
                // Releasing here lets a later call open the dialog when the activity is running
                // again.
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

}
