/*
 * Builds the tools dialog opened from the tools button. A map type choice applies at once. A
 * reverse switch, a start waypoint choice and a maximum flight altitude take effect only when
 * Accept is pressed. Those three pending choices live in the tmp fields and the widget between
 * opening and accepting, and are reset each time the dialog opens. The shared main_dialog_opened
 * flag blocks a second main dialog. The tool button shows a highlight background while the dialog
 * is up and turns black again on dismiss. The altitude goes to the flight controller
 * asynchronously, and the stored limit changes only when the call succeeds.
 */
package red.waypoint.RedWaypoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.util.ArrayList;
import java.util.Locale;

import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

/**
 * Class with the layouts for the Dialogs in "tools button" mode.
 */
class DialogTools {
    /**
     * Must be an Activity; it is cast to one before the dialog is shown.
     */
    private Context myContext;
    /**
     * Pending zero-based start waypoint index, applied only on Accept.
     */
    private int tmp_mission_waypoint_number;
    /**
     * Pending reverse choice, reset to false on every open.
     */
    private boolean tmp_reverse;

    DialogTools(Context context) {
        myContext = context;
    }


    /**
     * Open the Dialog in the "tools button".
     * Used here to:
     * - Change the map type.
     * - Invert the mission.
     * - Change the mission waypoint number to start.
     * - Change the maximum flight altitude.
     */
    @SuppressLint("InflateParams")
    void showToolsDialog(final Button tool_but) {
        // Shared with the other main dialogs; while one is open this call does nothing, and the
        // button is not highlighted.
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            // The highlight is undone with a black background on dismiss or when the dialog cannot
            // be shown.
            tool_but.setBackground(myContext.getResources().getDrawable(R.drawable.imagen_fondo));
            LayoutInflater li = LayoutInflater.from(myContext);
            final ScrollView view = (ScrollView) li.inflate(R.layout.dialog_tools, null);
            //Map type
            final LinearLayout map_type_layout = view.findViewById(R.id.map_type_layout);
            Spinner types_spinner = view.findViewById(R.id.map_type_spinner);
            // The list order must match the position checks in onItemSelected: 0 normal, 1
            // satellite, 2 terrain, 3 hybrid.
            ArrayList<String> map_types = new ArrayList<>();
            map_types.add(myContext.getString(R.string.Text_map_type_normal));
            map_types.add(myContext.getString(R.string.Text_map_type_satellite));
            map_types.add(myContext.getString(R.string.Text_map_type_terrain));
            map_types.add(myContext.getString(R.string.Text_map_type_hybrid));
            ArrayAdapter<String> types_adapter = new ArrayAdapter<>(myContext, R.layout.spinner_item_style, map_types);
            types_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            types_spinner.setAdapter(types_adapter);
            if (MapVars.gMap != null) {
                // GoogleMap constants run NORMAL 1, SATELLITE 2, TERRAIN 3, HYBRID 4, so
                // subtracting 1 gives the spinner index; for example, satellite (2) selects
                // position 1.
                types_spinner.setSelection(MapVars.gMap.getMapType() - 1, false);
                types_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // Applied to the map right away; closing the dialog without Accept does
                        // not undo it.
                        if (position == 0) {
                            MapVars.gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        } else if (position == 1) {
                            MapVars.gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        } else if (position == 2) {
                            MapVars.gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        } else if (position == 3) {
                            MapVars.gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            } else {
                // With no map there is nothing to change, so the whole map type row is hidden.
                map_type_layout.setVisibility(View.GONE);
            }

            //Invert mission
            tmp_reverse = false;
            // The switch always starts off, so a reverse is never carried over from an earlier
            // opening.
            Switch invert_switch = view.findViewById(R.id.invertsw);
            invert_switch.setChecked(tmp_reverse);
            invert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    tmp_reverse = isChecked;
                }
            });

            //Start at Waypoint number
            if (GlobalVarsClass.mission_next_waypoint_number >= GlobalVarsClass.mission.waypointList.size()) {
                // Clamps a stale index, for example 5 after the route shrank to 3 waypoints, so
                // the spinner selection stays valid; with an empty list the index also becomes 0.
                GlobalVarsClass.mission_next_waypoint_number = 0;
            }
            tmp_mission_waypoint_number = GlobalVarsClass.mission_next_waypoint_number;
            Spinner start_at_wp_spinner = view.findViewById(R.id.start_at_wp_spinner);
            ArrayList<String> wp_names = new ArrayList<>();
            if (GlobalVarsClass.mission.waypointList.isEmpty()) {
                // A single placeholder keeps position 0 valid when there are no waypoints.
                wp_names.add(myContext.getString(R.string.Text_none));
            } else {
                for (int i = 0; i < GlobalVarsClass.mission.waypointList.size(); i++) {
                    // Labels are one-based: index 0 is shown as waypoint 1.
                    wp_names.add(myContext.getString(R.string.Text_Waypoint_space) + (i + 1));
                }
            }
            ArrayAdapter<String> wp_names_adapter = new ArrayAdapter<>(myContext, R.layout.spinner_item_style, wp_names);
            wp_names_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            start_at_wp_spinner.setAdapter(wp_names_adapter);
            // Preselects the current next waypoint so Accept without changes keeps it.
            start_at_wp_spinner.setSelection(tmp_mission_waypoint_number, false);
            start_at_wp_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    tmp_mission_waypoint_number = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // MAX HEIGHT
            LinearLayout max_height_layout = view.findViewById(R.id.MAX_height_layout);
            View max_altitude_view = view.findViewById(R.id.MAX_height_seekbar);
            // Only the row is hidden; the widget is still built, and Accept skips the altitude
            // when there is no controller.
            if (GlobalVarsClass.mFlightController == null) {
                max_height_layout.setVisibility(View.GONE);
            }
            // No live handling is needed; the widget text is read on Accept.
            SeekbarWidgetCallback seekbarWidgetCallback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText edittextview) {
                }
            };
            final CustomizedSeekbarWidget max_altitude_widget = new CustomizedSeekbarWidget(max_altitude_view, myContext, seekbarWidgetCallback);
            max_altitude_widget.set_name("MAX ALTITUDE:");
            if (GlobalVarsClass.units_meters) {
                max_altitude_widget.set_units(myContext.getString(R.string.units_meters));
                // Shown as a whole number of meters, truncated from the stored value.
                max_altitude_widget.set_value(String.format(Locale.US, "%d", (int) GlobalVarsClass.Max_altitude_Flight), true, false);
            } else {
                max_altitude_widget.set_units(myContext.getString(R.string.units_feet));
                // Feet mode shows the converted limit truncated to an integer.
                max_altitude_widget.set_value(String.format(Locale.US, "%d", (int) UnitsConversions.meterToFoot(GlobalVarsClass.Max_altitude_Flight)), true, false);
                max_altitude_widget.set_distance_convert();
            }
            // These limits match the 20 to 500 check applied on Accept.
            max_altitude_widget.set_max_min(500.0f, 20.0f);
            // The starting progress comes from the stored meter value.
            max_altitude_widget.set_seekbar_max_min_factor_progress(500.0f, 20.0f, 1, (int) GlobalVarsClass.Max_altitude_Flight);
            max_altitude_widget.activate_listeners();

            // Hyperlapse video button is kept hidden
            Button create_hyperlapse_video = view.findViewById(R.id.create_hyperlapse_video_button);
            // The hyperlapse button exists in the layout but is never made visible here.
            create_hyperlapse_video.setVisibility(View.GONE);

            //SHOW DIALOG
            if (GlobalVarsClass.activityIsRunning && !((Activity) myContext).isFinishing()) {
                // There is only a positive button; closing any other way drops the pending
                // reverse, start waypoint and altitude choices.
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext, R.style.dialog_style)
                        .setTitle("")
                        .setView(view)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Accepted TOOLS configuration
                                if (!GlobalVarsClass.mission.waypointList.isEmpty()) {
                                    // The reverse runs before start_at_wp, which then gets the
                                    // index chosen on the spinner.
                                    if (tmp_reverse) {
                                        GlobalFunctions.reverse_route(myContext);
                                    }
                                    // Called on every Accept with waypoints, even when the index
                                    // is unchanged.
                                    GlobalFunctions.start_at_wp(myContext, tmp_mission_waypoint_number);
                                }
                                if (GlobalVarsClass.mFlightController != null) {
                                    // The value is read from the widget text, in the displayed
                                    // unit.
                                    float max_altitude = Utils.get_float_from_textview(max_altitude_widget.value);
                                    if (!GlobalVarsClass.units_meters) {
                                        // Feet are converted and rounded to the nearest meter;
                                        // meter input is not rounded and is truncated below
                                        // instead.
                                        max_altitude = Math.round(UnitsConversions.footToMeter(max_altitude));
                                    }
                                    // Values outside 20 to 500 meters are ignored without any
                                    // message.
                                    if (max_altitude >= 20.0f && max_altitude <= 500.0f) {
                                        // Skips the SDK call when the limit is unchanged.
                                        if (max_altitude != GlobalVarsClass.Max_altitude_Flight) {
                                            // The SDK call takes whole meters, and the stored limit
                                            // matches what was sent; for example, 123.7 sends and
                                            // stores 123.
                                            final int max_altitude_m = (int) max_altitude;
                                            // The result comes back asynchronously, so the stored
                                            // limit is updated only inside the callback.
                                            GlobalVarsClass.mFlightController.setMaxFlightHeight(max_altitude_m, new CommonCallbacks.CompletionCallback() {
                                                @Override
                                                public void onResult(DJIError djiError) {
                                                    if (djiError == null) {
                                                        // Updated only on success, so a failed call leaves
                                                        // the old limit in place.
                                                        GlobalVarsClass.Max_altitude_Flight = max_altitude_m;
                                                        GlobalFunctions.setResultToToastGlobal(myContext, "MAX HEIGH set to " + GlobalVarsClass.Max_altitude_Flight, false);
                                                    } else {
                                                        // A failure is shown as an error toast with the SDK
                                                        // description.
                                                        GlobalFunctions.setResultToToastGlobal(myContext, "ERROR setting MAX HEIGH: " + djiError.getDescription(), true);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                            }
                        });
                final AlertDialog dlg = builder.create();
                dlg.show();
                // Restores the button background and releases the guard, whether the dialog was
                // accepted or dismissed.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tool_but.setBackgroundColor(Color.BLACK);
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
            } else {
                // The same cleanup as on dismiss, so the button and the guard are not left stuck
                // when no dialog is shown.
                tool_but.setBackgroundColor(Color.BLACK);
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }


}
