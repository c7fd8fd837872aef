/*
 * Shows the settings dialog for the current waypoint insertion mode (GlobalVarsClass.mWPMode) and
 * writes the chosen values back to GlobalVarsClass only when the user accepts. showWPModeDialog
 * inflates the layout, copies the globals into the selected_* fields and into the input widgets,
 * and wires spinners and switches that update those fields. It also shows only the sections that
 * fit the mode, and on accept checks each entry against its range before storing it in meters.
 * onEditorAction gives live red/black feedback on the altitude, heading and gimbal fields but
 * stores nothing. The shared flag GlobalVarsClass.main_dialog_opened keeps a second dialog from
 * opening while one is up.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

/**
 * Acts as the editor-action listener for the dialog's own text fields, so the same instance both
 * builds the dialog and checks typed values.
 */
class DialogInsertionMode implements TextView.OnEditorActionListener {

    /**
     * Used to inflate the layout, read strings, colours and the input method service, and cast to
     * Activity before showing; the constructor's context must therefore be an Activity.
     */
    private Context myContext;

    /**
     * Pending orientation choice: seeded from GlobalVarsClass.wp_orientation_clock when the dialog
     * opens, changed by the orientation spinner, and copied back only in the accept handler, so
     * Cancel discards it.
     */
    private boolean selected_WP_orientation_clock;
    /**
     * Pending double-grid choice, seeded from GlobalVarsClass.doublegrid and written back only
     * when GRID mode is accepted.
     */
    private boolean selected_doublegrid;
    /**
     * Pending vertical-grid choice, seeded from GlobalVarsClass.vertical_grid; toggling it also
     * shows or hides the vertical grid table straight away.
     */
    private boolean selected_vertical_grid;

    /**
     * Pending line insertion mode; it decides how the shared number widget is configured and which
     * global the accepted number goes to.
     */
    private Definitions.LineInsertionMode selected_line_ins_mode;

    DialogInsertionMode(Context context){
        myContext = context;
    }

    /**
     * Does nothing when main_dialog_opened is already true; otherwise sets it and clears it again
     * on dismiss, or right away if the dialog cannot be shown.
     */
    void showWPModeDialog() {
        // Guards against stacking two dialogs when the action is triggered repeatedly; every path
        // that sets the flag has a matching reset.
        if(GlobalVarsClass.main_dialog_opened == false) {
            GlobalVarsClass.main_dialog_opened = true;
            //CREATE DIALOG FOR SELECTION
            // get the dialog_wpmode.xml view
            ScrollView selectmode_dialog = (ScrollView) LayoutInflater.from(myContext)
                    .inflate(R.layout.dialog_wpmode, null);

            // These sections are shown or hidden per mode in the switch further down; finding them
            // all here keeps those visibility rules in one place.
            LinearLayout Layout_orientation = selectmode_dialog.findViewById(R.id.layout_orientation_wpmode);
            LinearLayout LineInsertModeLayout = selectmode_dialog.findViewById(R.id.lineinsert_mode_layout);
            LinearLayout NumPointsDistLayout = selectmode_dialog.findViewById(R.id.num_distance_points_layout);
            LinearLayout Grid_layout = selectmode_dialog.findViewById(R.id.grid_layout);
            LinearLayout Custom_layout = selectmode_dialog.findViewById(R.id.custom_layout);
            TableLayout verticalgrid_tablelayout = selectmode_dialog.findViewById(R.id.verticalgrid_tablelayout);

            // Copies the globals into the pending fields, so a cancelled dialog leaves
            // GlobalVarsClass untouched.
            selected_WP_orientation_clock = GlobalVarsClass.wp_orientation_clock;
            selected_line_ins_mode = GlobalVarsClass.default_line_ins_mode;

            View WP_mode_numView = selectmode_dialog.findViewById(R.id.WP_mode_numView);
            // The widget needs a callback, but nothing has to react to each change here: the
            // accept handler reads wp_mode_num_widget.value directly.
            SeekbarWidgetCallback nullseek = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText value) { }
            };
            // One widget serves as grid size, point count or line distance depending on the mode,
            // so each case below sets its own name, units, value and limits.
            final CustomizedSeekbarWidget wp_mode_num_widget = new CustomizedSeekbarWidget(WP_mode_numView,myContext, nullseek);
            // In GRID mode the widget edits the grid size, shown in feet when units_meters is
            // false; the stored value is always in meters.
            if(Definitions.WPMode.GRID == GlobalVarsClass.mWPMode) {
                wp_mode_num_widget.set_name(myContext.getString(R.string.GridSize));
                if(GlobalVarsClass.units_meters) {
                    wp_mode_num_widget.set_units(myContext.getString(R.string.units_meters));
                    // Shown with one decimal in Locale.US, so the decimal separator is a dot
                    // whatever the device locale; the accept handler parses the same text back.
                    wp_mode_num_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultgrid_size), false, true);
                }else{
                    wp_mode_num_widget.set_units(myContext.getString(R.string.units_feet));
                    wp_mode_num_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultgrid_size)), false, true);
                    wp_mode_num_widget.set_distance_convert();
                }
                // Limits of 1 to 300 match the range the accept handler checks after converting
                // the entry back to meters.
                wp_mode_num_widget.set_max_min(300, 1);    //MAX MIN VALUE
                wp_mode_num_widget.set_seekbar_max_min_factor_progress(300, 1, 1, GlobalVarsClass.defaultgrid_size);         //SEEKBAR MAX, MIN, FACTOR
            }else if(Definitions.WPMode.LINE == GlobalVarsClass.mWPMode){
                if (selected_line_ins_mode.equals(Definitions.LineInsertionMode.WAYPOINTS)) {
                    wp_mode_num_widget.set_name(myContext.getString(R.string.number_of_points));
                    wp_mode_num_widget.set_units("");
                    // Point counts are written with %d, since the accept handler parses them as
                    // integers.
                    wp_mode_num_widget.set_value(String.format(Locale.US, "%d", GlobalVarsClass.defaultwp_mode_num), true, true);
                    // The upper limit comes from Definitions.get_MAX_POINTS(), the same bound the
                    // accept handler checks, so the widget and the saved value agree.
                    wp_mode_num_widget.set_max_min(Definitions.get_MAX_POINTS(), 1);    //MAX MIN VALUE
                    wp_mode_num_widget.set_seekbar_max_min_factor_progress(Definitions.get_MAX_POINTS(), 1, 1, GlobalVarsClass.defaultwp_mode_num);      //SEEKBAR MAX, MIN, FACTOR
                }else if(selected_line_ins_mode.equals(Definitions.LineInsertionMode.DISTANCE)){
                    wp_mode_num_widget.set_name(myContext.getString(R.string.Text_distance));
                    if(GlobalVarsClass.units_meters) {
                        wp_mode_num_widget.set_units(myContext.getString(R.string.units_meters));
                        wp_mode_num_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.default_line_dist), false, true);
                    }else{
                        wp_mode_num_widget.set_units(myContext.getString(R.string.units_feet));
                        wp_mode_num_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.default_line_dist)), false, true);
                        wp_mode_num_widget.set_distance_convert();
                    }
                    wp_mode_num_widget.set_max_min(300, 1);    //MAX MIN VALUE
                    wp_mode_num_widget.set_seekbar_max_min_factor_progress(300, 1, 1, GlobalVarsClass.default_line_dist);      //SEEKBAR MAX, MIN, FACTOR
                }else if(selected_line_ins_mode.equals(Definitions.LineInsertionMode.FLATLAND)){

                }
            }else{
                // Every other mode (RECTANGLE, CIRCLE) edits a point count; no units are set here,
                // so the layout's own default label applies.
                wp_mode_num_widget.set_name(myContext.getString(R.string.number_of_points));
                wp_mode_num_widget.set_value(String.format(Locale.US, "%d", GlobalVarsClass.defaultwp_mode_num), true, true);
                wp_mode_num_widget.set_max_min(Definitions.get_MAX_POINTS(), 1);    //MAX MIN VALUE
                wp_mode_num_widget.set_seekbar_max_min_factor_progress(Definitions.get_MAX_POINTS(), 1, 1, GlobalVarsClass.defaultwp_mode_num);      //SEEKBAR MAX, MIN, FACTOR
            }

            // Called after name, value and limits are set; the insertion-mode spinner repeats the
            // same sequence and calls it again whenever it reconfigures the widget.
            wp_mode_num_widget.activate_listeners();

            // Spinner positions map to modes: 0 is WAYPOINTS, 1 is DISTANCE.
            final Spinner line_insert_mode_spinner = selectmode_dialog.findViewById(R.id.line_insert_mode_sp);
            ArrayList<String> mylist = new ArrayList<>();
            mylist.add(myContext.getString(R.string.Text_waypoints));
            mylist.add(myContext.getString(R.string.Text_distance));

            ArrayAdapter<String> lineinsert_adapter = new ArrayAdapter<>(myContext, R.layout.spinner_item_style,  mylist);
            lineinsert_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);

            // The starting selection is set before the listener is attached and uses the
            // non-animated overload.
            line_insert_mode_spinner.setAdapter(lineinsert_adapter);
            //SELECT ITEM
            if(selected_line_ins_mode.equals(Definitions.LineInsertionMode.WAYPOINTS)) {
                line_insert_mode_spinner.setSelection(0, false);
            }else if(selected_line_ins_mode.equals(Definitions.LineInsertionMode.DISTANCE)) {
                line_insert_mode_spinner.setSelection(1, false);
            }else if(selected_line_ins_mode.equals(Definitions.LineInsertionMode.FLATLAND)) {
                line_insert_mode_spinner.setSelection(2, false);
            }
            // Changing the insertion mode rebuilds the number widget in place, so its label,
            // units, value and limits always match selected_line_ins_mode. Values already typed
            // are lost, because each branch reloads the stored global default.
            line_insert_mode_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    if(0 == selectedItemPosition) {
                        // Switching to WAYPOINTS reloads defaultwp_mode_num, not what was typed
                        // for the distance.
                        selected_line_ins_mode = Definitions.LineInsertionMode.WAYPOINTS;

                        wp_mode_num_widget.set_name(myContext.getString(R.string.number_of_points));
                        wp_mode_num_widget.set_units("");
                        wp_mode_num_widget.set_value(String.format(Locale.US, "%d", GlobalVarsClass.defaultwp_mode_num), true, true);
                        wp_mode_num_widget.set_max_min(Definitions.get_MAX_POINTS(), 1);    //MAX MIN VALUE
                        wp_mode_num_widget.set_seekbar_max_min_factor_progress(Definitions.get_MAX_POINTS(), 1, 1, GlobalVarsClass.defaultwp_mode_num);      //SEEKBAR MAX, MIN, FACTOR

                        wp_mode_num_widget.activate_listeners();
                    }else if(1 == selectedItemPosition) {
                        // Switching to DISTANCE reloads default_line_dist in the display units,
                        // with the same 1 to 300 limits as the initial setup.
                        selected_line_ins_mode = Definitions.LineInsertionMode.DISTANCE;

                        wp_mode_num_widget.set_name(myContext.getString(R.string.Text_distance));
                        if(GlobalVarsClass.units_meters) {
                            wp_mode_num_widget.set_units(myContext.getString(R.string.units_meters));
                            wp_mode_num_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.default_line_dist), false, true);
                        }else{
                            wp_mode_num_widget.set_units(myContext.getString(R.string.units_feet));
                            wp_mode_num_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.default_line_dist)), false, true);
                            wp_mode_num_widget.set_distance_convert();
                        }
                        wp_mode_num_widget.set_max_min(300, 1);    //MAX MIN VALUE
                        wp_mode_num_widget.set_seekbar_max_min_factor_progress(300, 1, 1, GlobalVarsClass.default_line_dist);      //SEEKBAR MAX, MIN, FACTOR
                        wp_mode_num_widget.activate_listeners();
                    }else if(2 == selectedItemPosition) {
                        selected_line_ins_mode = Definitions.LineInsertionMode.FLATLAND;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Orientation spinner: position 0 means clockwise (true) and position 1 means
            // counter-clockwise (false); only the pending field changes until Accept.
            final Spinner orientation_spinner = selectmode_dialog.findViewById(R.id.wp_mode_orientation_sp);
            ArrayList<String> orientation_list = new ArrayList<>();
            orientation_list.add(myContext.getString(R.string.Horario));
            orientation_list.add(myContext.getString(R.string.Antihorario));

            ArrayAdapter<String> orientation_adapter = new ArrayAdapter<>(myContext, R.layout.spinner_item_style,  orientation_list);
            orientation_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);

            orientation_spinner.setAdapter(orientation_adapter);
            //SELECT ITEM
            if(GlobalVarsClass.wp_orientation_clock) {
                orientation_spinner.setSelection(0, false);
            }else{
                orientation_spinner.setSelection(1, false);
            }
            orientation_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
                    if(0 == selectedItemPosition) {
                        selected_WP_orientation_clock = true;
                    }else if(1 == selectedItemPosition) {
                        selected_WP_orientation_clock = false;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Custom start and end altitudes for LINE and CIRCLE, stored in meters and shown in
            // feet when units_meters is false.
            final TextView initial_altitude = selectmode_dialog.findViewById(R.id.initial_altitude);
            final TextView final_altitude = selectmode_dialog.findViewById(R.id.final_altitude);
            if(GlobalVarsClass.units_meters) {
                initial_altitude.setText(String.format(Locale.US, "%.1f", GlobalVarsClass.custom_initaltitude));
                final_altitude.setText(String.format(Locale.US, "%.1f", GlobalVarsClass.custom_finalaltitude));
            }else{
                initial_altitude.setText(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.custom_initaltitude)));
                final_altitude.setText(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.custom_finalaltitude)));
            }
            // Each field registers this object, so pressing Done, Next or Enter runs
            // onEditorAction's range check for that field.
            initial_altitude.setOnEditorActionListener(this);
            final_altitude.setOnEditorActionListener(this);

            final TextView initial_heading = selectmode_dialog.findViewById(R.id.initial_heading);
            final TextView final_heading = selectmode_dialog.findViewById(R.id.final_heading);
            // Headings are whole degrees written with %d; the accept handler parses them as ints
            // and keeps only 0 to 360.
            initial_heading.setText(String.format(Locale.US, "%d", GlobalVarsClass.custom_initheading));
            initial_heading.setOnEditorActionListener(this);
            final_heading.setText(String.format(Locale.US, "%d", GlobalVarsClass.custom_finalheading));
            final_heading.setOnEditorActionListener(this);

            TextView initial_gimbal = selectmode_dialog.findViewById(R.id.initial_gimbal);
            TextView final_gimbal = selectmode_dialog.findViewById(R.id.final_gimbal);
            // Gimbal pitch has no unit conversion; it is shown with one decimal and checked
            // against gimbal_min_angle and gimbal_max_angle.
            initial_gimbal.setText(String.format(Locale.US, "%.1f", GlobalVarsClass.custom_initgimbalpitch));
            initial_gimbal.setOnEditorActionListener(this);
            final_gimbal.setText(String.format(Locale.US, "%.1f", GlobalVarsClass.custom_finalgimbalpitch));
            final_gimbal.setOnEditorActionListener(this);

            TextView units_in_fin_altitude = selectmode_dialog.findViewById(R.id.units_in_fin_altitude);
            // Only the unit label is relabelled for feet; in meters mode the layout's own text
            // stays.
            if(!GlobalVarsClass.units_meters) {
                units_in_fin_altitude.setText(myContext.getString(R.string.units_feet));
            }

            // Seeded before the switch is set, so the accept handler writes back the original
            // value if the switch is never touched.
            selected_doublegrid = GlobalVarsClass.doublegrid;
            Switch doublegrid_switch = selectmode_dialog.findViewById(R.id.doublegrid_switch);
            doublegrid_switch.setChecked(GlobalVarsClass.doublegrid);
            doublegrid_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selected_doublegrid = isChecked;
                }
            });

            // Grid start and end altitudes are kept apart from the custom altitudes
            // (grid_initaltitude and grid_finalaltitude) but use the same feet display and 2 to
            // Max_altitude_Flight check.
            final TextView initial_altitude_grid = selectmode_dialog.findViewById(R.id.initial_altitude_grid);
            final TextView final_altitude_grid = selectmode_dialog.findViewById(R.id.final_altitude_grid);
            if(GlobalVarsClass.units_meters) {
                initial_altitude_grid.setText(String.format(Locale.US, "%.1f", GlobalVarsClass.grid_initaltitude));
                final_altitude_grid.setText(String.format(Locale.US, "%.1f", GlobalVarsClass.grid_finalaltitude));
            }else{
                initial_altitude_grid.setText(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.grid_initaltitude)));
                final_altitude_grid.setText(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.grid_finalaltitude)));
            }
            initial_altitude_grid.setOnEditorActionListener(this);
            final_altitude_grid.setOnEditorActionListener(this);

            TextView units_in_fin_altitude_grid = selectmode_dialog.findViewById(R.id.units_in_fin_altitude_grid);
            if(!GlobalVarsClass.units_meters) {
                units_in_fin_altitude_grid.setText(myContext.getString(R.string.units_feet));
            }

            selected_vertical_grid = GlobalVarsClass.vertical_grid;
            Switch verticalgrid_switch = selectmode_dialog.findViewById(R.id.verticalgrid_switch);
            verticalgrid_switch.setChecked(GlobalVarsClass.vertical_grid);
            // Toggling the switch hides or shows the vertical grid table straight away, which
            // matches the rule applied when the dialog opens in GRID mode.
            verticalgrid_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selected_vertical_grid = isChecked;
                    if(isChecked) {
                        verticalgrid_tablelayout.setVisibility(View.VISIBLE);
                    }else{
                        verticalgrid_tablelayout.setVisibility(View.GONE);
                    }
                }
            });

            // In the free version without the grid unlock, both grid switches are disabled and
            // relabelled. Their pending fields keep the initial globals, so Accept stores the same
            // values again.
            if(Definitions.free_version && !Definitions.has_unlocked_grid) {
                TextView doublegrid_text = selectmode_dialog.findViewById(R.id.doublegrid_text);
                TextView verticalgrid_text = selectmode_dialog.findViewById(R.id.verticalgrid_text);
                doublegrid_text.setText(myContext.getString(R.string.Text_doubleGrid_pro));
                verticalgrid_text.setText(myContext.getString(R.string.Text_verticalGrid_pro));
                verticalgrid_switch.setEnabled(false);
                doublegrid_switch.setEnabled(false);
            }

            // Section visibility per mode: LINE shows insertion mode, number and custom values;
            // RECTANGLE shows orientation only; CIRCLE shows orientation, number and custom
            // values; GRID shows the grid section and the number, plus the vertical table if
            // vertical_grid is set.
            switch (GlobalVarsClass.mWPMode) {
                case LINE:
                    Layout_orientation.setVisibility(View.GONE);
                    Grid_layout.setVisibility(View.GONE);
                    LineInsertModeLayout.setVisibility(View.VISIBLE);
                    NumPointsDistLayout.setVisibility(View.VISIBLE);
                    Custom_layout.setVisibility(View.VISIBLE);
                    break;
                case RECTANGLE:
                    Layout_orientation.setVisibility(View.VISIBLE);
                    Grid_layout.setVisibility(View.GONE);
                    LineInsertModeLayout.setVisibility(View.GONE);
                    NumPointsDistLayout.setVisibility(View.GONE);
                    Custom_layout.setVisibility(View.GONE);
                    break;
                case CIRCLE:
                    Layout_orientation.setVisibility(View.VISIBLE);
                    Grid_layout.setVisibility(View.GONE);
                    LineInsertModeLayout.setVisibility(View.GONE);
                    NumPointsDistLayout.setVisibility(View.VISIBLE);
                    Custom_layout.setVisibility(View.VISIBLE);
                    break;
                case GRID:
                    Layout_orientation.setVisibility(View.GONE);
                    Grid_layout.setVisibility(View.VISIBLE);
                    LineInsertModeLayout.setVisibility(View.GONE);
                    NumPointsDistLayout.setVisibility(View.VISIBLE);
                    Custom_layout.setVisibility(View.GONE);
                    // Uses the stored global because the switch listener only runs on later
                    // toggles.
                    if(GlobalVarsClass.vertical_grid) {
                        verticalgrid_tablelayout.setVisibility(View.VISIBLE);
                    }else{
                        verticalgrid_tablelayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // The dialog is shown only while the activity is running and not finishing; otherwise
            // the flag is cleared at once so a later call can try again.
            if (GlobalVarsClass.activityIsRunning == true && ((Activity) myContext).isFinishing() == false) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(myContext, R.style.dialog_style);
                AlertDialog alertDialog = alertDialogBuilder
                        .setTitle("")
                        .setView(selectmode_dialog)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            // Orientation is saved in every mode. The rest depends on mode: GRID
                            // saves grid values, LINE and CIRCLE save the number and custom
                            // values, and RECTANGLE saves nothing more. An entry out of range is
                            // skipped without a message and the previous global stays.
                            public void onClick(DialogInterface dialog, int which) {
                                //SAVE CHANGES
                                GlobalVarsClass.wp_orientation_clock = selected_WP_orientation_clock;

                                if (Definitions.WPMode.GRID == GlobalVarsClass.mWPMode) {
                                    // The widget text is in display units, so in feet mode it is
                                    // converted to meters before the 1 to 300 check. For example,
                                    // 0.5 entered in meters mode fails the check and
                                    // defaultgrid_size keeps its old value.
                                    float num_points_dist = Utils.get_float_from_textview(wp_mode_num_widget.value);
                                    if(!GlobalVarsClass.units_meters) {
                                        num_points_dist = UnitsConversions.footToMeter(num_points_dist);
                                    }
                                    if(num_points_dist >= 1 && num_points_dist <= 300) {
                                        GlobalVarsClass.defaultgrid_size = num_points_dist;
                                    }
                                    // Copied without a check because the switches can only produce
                                    // true or false.
                                    GlobalVarsClass.doublegrid = selected_doublegrid;
                                    GlobalVarsClass.vertical_grid = selected_vertical_grid;
                                    float initial_altitude_value = Utils.get_float_from_textview(initial_altitude_grid);
                                    float final_altitude_value = Utils.get_float_from_textview(final_altitude_grid);
                                    if(!GlobalVarsClass.units_meters) {
                                        initial_altitude_value = UnitsConversions.footToMeter(initial_altitude_value);
                                        final_altitude_value = UnitsConversions.footToMeter(final_altitude_value);
                                    }
                                    // Each altitude is checked on its own, so a valid start
                                    // altitude is saved even when the end altitude is rejected. A
                                    // value of 1.5 m fails the lower bound of 2.
                                    if(initial_altitude_value >= 2 && initial_altitude_value <= GlobalVarsClass.Max_altitude_Flight) GlobalVarsClass.grid_initaltitude = initial_altitude_value;
                                    if(final_altitude_value >= 2 && final_altitude_value <= GlobalVarsClass.Max_altitude_Flight) GlobalVarsClass.grid_finalaltitude = final_altitude_value;
                                }else if ((Definitions.WPMode.LINE == GlobalVarsClass.mWPMode) || (Definitions.WPMode.CIRCLE == GlobalVarsClass.mWPMode)) {
                                    // CIRCLE also stores the insertion mode; its spinner is hidden
                                    // in that mode, so this is normally the unchanged value seeded
                                    // when the dialog opened.
                                    GlobalVarsClass.default_line_ins_mode = selected_line_ins_mode;
                                    // Distance is only read in LINE mode. A CIRCLE dialog falls
                                    // through to the point-count branch even when the stored
                                    // insertion mode is DISTANCE, which matches the widget CIRCLE
                                    // was given.
                                    if (Definitions.WPMode.LINE == GlobalVarsClass.mWPMode && GlobalVarsClass.default_line_ins_mode.equals(Definitions.LineInsertionMode.DISTANCE)) {
                                        float num_points_dist = Utils.get_float_from_textview(wp_mode_num_widget.value);
                                        if(!GlobalVarsClass.units_meters) {
                                            num_points_dist = UnitsConversions.footToMeter(num_points_dist);
                                        }
                                        if(num_points_dist >= 1 && num_points_dist <= 300) {
                                            GlobalVarsClass.default_line_dist = num_points_dist;
                                        }
                                    }else if ((Definitions.WPMode.LINE == GlobalVarsClass.mWPMode) && (GlobalVarsClass.default_line_ins_mode.equals(Definitions.LineInsertionMode.FLATLAND))) {

                                    }else{
                                        // Parsed as an integer because the widget was set up with
                                        // a %d count; for example, 0 fails the lower bound and
                                        // defaultwp_mode_num is left as it was.
                                        int num_points = Utils.get_int_from_textview(wp_mode_num_widget.value);
                                        if (num_points >= 1 && num_points <= Definitions.get_MAX_POINTS()) {
                                            GlobalVarsClass.defaultwp_mode_num = num_points;
                                        }
                                    }
                                    // Custom altitudes are read from the LINE/CIRCLE fields,
                                    // converted from feet when needed, and checked against 2 to
                                    // Max_altitude_Flight like the grid ones.
                                    float initial_altitude_value = Utils.get_float_from_textview(initial_altitude);
                                    float final_altitude_value = Utils.get_float_from_textview(final_altitude);
                                    if(!GlobalVarsClass.units_meters) {
                                        initial_altitude_value = UnitsConversions.footToMeter(initial_altitude_value);
                                        final_altitude_value = UnitsConversions.footToMeter(final_altitude_value);
                                    }
                                    if(initial_altitude_value >= 2 && initial_altitude_value <= GlobalVarsClass.Max_altitude_Flight) GlobalVarsClass.custom_initaltitude = initial_altitude_value;
                                    if(final_altitude_value >= 2 && final_altitude_value <= GlobalVarsClass.Max_altitude_Flight) GlobalVarsClass.custom_finalaltitude = final_altitude_value;
                                    // Bounds are inclusive on both ends: 0 and 360 are accepted,
                                    // 361 and -1 are rejected.
                                    int num_heading = Utils.get_int_from_textview(initial_heading);
                                    if(num_heading >= 0 && num_heading <= 360) GlobalVarsClass.custom_initheading = num_heading;
                                    num_heading = Utils.get_int_from_textview(final_heading);
                                    if(num_heading >= 0 && num_heading <= 360) GlobalVarsClass.custom_finalheading = num_heading;
                                    // Gimbal values are stored as typed, with no unit conversion,
                                    // when they lie within the global min and max angles.
                                    float gimbal_value = Utils.get_float_from_textview(initial_gimbal);
                                    if ((gimbal_value <= GlobalVarsClass.gimbal_max_angle) && (gimbal_value >= GlobalVarsClass.gimbal_min_angle)) GlobalVarsClass.custom_initgimbalpitch = gimbal_value;
                                    gimbal_value = Utils.get_float_from_textview(final_gimbal);
                                    if ((gimbal_value <= GlobalVarsClass.gimbal_max_angle) && (gimbal_value >= GlobalVarsClass.gimbal_min_angle)) GlobalVarsClass.custom_finalgimbalpitch = gimbal_value;
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // cancel() also dismisses the dialog, so the dismiss
                                        // listener clears main_dialog_opened on this path as well.
                                        dialog.cancel();
                                    }
                                })
                        .create();
                // The dismiss listener is attached right after show(). Dismissal only follows a
                // button press or back/outside touch, so it still catches every close and clears
                // main_dialog_opened.
                alertDialog.show();
                // set dialog off
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
            }else {
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent event) {
        // The four altitude fields share one check: grid and custom altitudes have the same 2 to
        // Max_altitude_Flight range.
        switch (textview.getId()) {
            case R.id.initial_altitude:
            case R.id.final_altitude:
            case R.id.initial_altitude_grid:
            case R.id.final_altitude_grid:
                // A null event comes from a soft-keyboard action; a non-null event is checked for
                // the hardware Enter key.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){
                    // the user is done typing.
                    InputMethodManager mInputMethodManager = (InputMethodManager)myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The service may be null, so the keyboard is hidden only when it is
                    // available; validation runs either way.
                    if(mInputMethodManager != null) mInputMethodManager.hideSoftInputFromWindow(textview.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    float mvalue = Utils.get_float_from_textview(textview);
                    if(!GlobalVarsClass.units_meters) {
                        // Converted to meters first, so in feet mode the bounds still apply in
                        // meters, just as in the accept handler.
                        mvalue = UnitsConversions.footToMeter(mvalue);
                    }
                    // Valid text is set back to black, so a field marked red earlier clears once
                    // it is corrected and confirmed.
                    if((mvalue >= 2) && (mvalue <= GlobalVarsClass.Max_altitude_Flight)) {
                        textview.setTextColor(myContext.getResources().getColor(R.color.colorBlack));
                    }else{
                        textview.setTextColor(myContext.getResources().getColor(R.color.red_color));
                        // The toast only signals the error; the field keeps its text, and Accept
                        // will skip the value if it is still out of range.
                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getString(R.string.error_text), true);
                    }
                    return true;
                }
                break;
            case R.id.initial_heading:
            case R.id.final_heading:
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){
                    // the user is done typing.
                    InputMethodManager mInputMethodManager = (InputMethodManager)myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(mInputMethodManager != null) mInputMethodManager.hideSoftInputFromWindow(textview.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Parsed with the integer reader, like the accept handler, so the feedback
                    // here matches what would be saved; the result is widened to float only for
                    // the comparison.
                    float mvalue = Utils.get_int_from_textview(textview);
                    if((mvalue >= 0) && (mvalue <= 360)) {
                        textview.setTextColor(myContext.getResources().getColor(R.color.colorBlack));
                    }else{
                        textview.setTextColor(myContext.getResources().getColor(R.color.red_color));
                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getString(R.string.error_text), true);
                    }
                    return true;
                }
                break;
            case R.id.initial_gimbal:
            case R.id.final_gimbal:
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // the user is done typing.
                    InputMethodManager mInputMethodManager = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mInputMethodManager != null)
                        mInputMethodManager.hideSoftInputFromWindow(textview.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    float mvalue = Utils.get_float_from_textview(textview);
                    // Uses the same global gimbal bounds as the accept handler, with no unit
                    // conversion.
                    if ((mvalue >= GlobalVarsClass.gimbal_min_angle) && (mvalue <= GlobalVarsClass.gimbal_max_angle)) {
                        textview.setTextColor(myContext.getResources().getColor(R.color.colorBlack));
                    } else {
                        textview.setTextColor(myContext.getResources().getColor(R.color.red_color));
                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getString(R.string.error_text), true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Reached for unlisted views or other action IDs, leaving the event to the default
        // behaviour.
        return false;
    }
}
