/*
 * Builds and shows a settings dialog for mission and drone options, seeded from the shared
 * GlobalVarsClass state, and writes choices back only when the user presses accept. While the
 * dialog is open, the switch and spinner listeners record picks either in this object's sel_
 * fields or in drone_config's selected_ fields, and the live values stay untouched. The accept
 * handler compares each pick with the current value. Changed app options go to SharedPreferences
 * and into the globals, and changed drone options go through drone_config's setter methods.
 * GlobalVarsClass.secondary_dialog_opened guards entry, so a call made while the flag is set does
 * nothing; the flag is cleared on dismissal or when the activity cannot host the dialog.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;

import dji.common.flightcontroller.ConnectionFailSafeBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

/**
 * Holds the Context, a handle to the "preferences" file, and three pending switch values. One
 * instance can show the dialog repeatedly, because every call to showAdvancedDialog reseeds the
 * pending values from the globals first.
 */
class DialogAdvanced {

    /**
     * The private "preferences" file, opened once in the constructor. It is written only inside
     * the accept handler, through a single editor that is applied at the end.
     */
    private SharedPreferences sharedPref;
    private Context myContext;
    /**
     * This is the pending relative-altitude choice. It is compared with the global only on accept,
     * so toggling the switch on and back off leaves nothing to write.
     */
    private boolean sel_relative_altitude_enabled;
    /**
     * This is the pending C2 choice, handled like the relative-altitude one: it is stored only if
     * it differs from GlobalVarsClass.C2_switch on accept.
     */
    private boolean sel_C2_enabled;
    /**
     * This is the pending auto-takeoff choice, stored only if it differs from
     * GlobalVarsClass.config_autotakeoff on accept.
     */
    private boolean sel_autotakeoff;

    /**
     * The context must be an Activity whenever GlobalVarsClass.activityIsRunning is true.
     * showAdvancedDialog casts it to Activity for isFinishing and for the window manager, and any
     * other Context would throw ClassCastException there.
     */
    DialogAdvanced(Context context) {
        myContext = context;
        sharedPref = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * relat_alt_listener is invoked only from the accept handler, and only when the
     * relative-altitude setting actually changed. It is never called when the dialog is dismissed
     * without accepting.
     */
    void showAdvancedDialog (final RelativeAltitudeCallback relat_alt_listener) {

        // This is the re-entry guard: the flag is set before any view work. It must then be
        // cleared on every path, which happens either in the dismiss listener or in the else
        // branch when no dialog is shown.
        if (!GlobalVarsClass.secondary_dialog_opened) {
            GlobalVarsClass.secondary_dialog_opened = true;

            LayoutInflater inflater = LayoutInflater.from(myContext);
            // The layout is inflated with no parent; it gets attached to the dialog later through
            // AlertDialog.Builder.setView.
            ScrollView sv = (ScrollView) inflater.inflate(R.layout.dialog_advanced, null);
            final LinearLayout GoHomeHeightLayout = sv.findViewById(R.id.GoHomeHeightLayout);
            final LinearLayout connectionFailModeLayout = sv.findViewById(R.id.connectionfailmode_layout);
            final LinearLayout collisionAvoidanceLayout = sv.findViewById(R.id.collisionAvoidance_layout);
            final LinearLayout obstacleAvoidanceLayout = sv.findViewById(R.id.obstacleAvoidance_layout);
            final LinearLayout visionPositioningLayout = sv.findViewById(R.id.visionpositioning_layout);
            final LinearLayout precisionLandingLayout = sv.findViewById(R.id.precisionlanding_layout);
            final LinearLayout landingProtectionLayout = sv.findViewById(R.id.landingprotection_layout);

            // Seeding the pending values from the current globals means that accepting without
            // touching a switch writes nothing for that option.
            sel_relative_altitude_enabled = GlobalVarsClass.relative_altitude_enabled;
            sel_C2_enabled = GlobalVarsClass.C2_switch;
            sel_autotakeoff = GlobalVarsClass.config_autotakeoff;

            // The accept handler sends a drone command only where a selected_ value differs from
            // its current value. Resetting the selected_ values here therefore drops picks left
            // over from an earlier dialog that was dismissed without accepting.
            if (GlobalVarsClass.drone_config != null) {     //start the selected Drone options from the current ones
                GlobalVarsClass.drone_config.selected_collision_avoidance = GlobalVarsClass.drone_config.collision_avoidance;
                GlobalVarsClass.drone_config.selected_obstacle_avoidance = GlobalVarsClass.drone_config.obstacle_avoidance;
                GlobalVarsClass.drone_config.selected_vision_positioning = GlobalVarsClass.drone_config.vision_positioning;
                GlobalVarsClass.drone_config.selected_precision_landing = GlobalVarsClass.drone_config.precision_landing;
                GlobalVarsClass.drone_config.selected_landing_protection = GlobalVarsClass.drone_config.landing_protection;
            }

            //Mission delay timer
            View Delay_Timer_view = sv.findViewById(R.id.DelayTimerView);
            // The callback body is empty because the delay is not tracked live. The accept handler
            // reads delay_widget.value directly.
            SeekbarWidgetCallback delaytimer_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ev) {
                }
            };
            final CustomizedSeekbarWidget delay_widget = new CustomizedSeekbarWidget(Delay_Timer_view, myContext, delaytimer_callback);
            delay_widget.set_name(myContext.getString(R.string.Text_Mission_delay_timer));
            delay_widget.set_units(myContext.getString(R.string.units_sec_space));
            // The delay is formatted as a plain integer with Locale.US, so the text never holds a
            // grouping or decimal separator that Utils.get_int_from_textview would have to handle.
            delay_widget.set_value(String.format(Locale.US,"%d", GlobalVarsClass.mission_delay_timer),true,true);
            // The text entry and the seekbar both get the same bounds of 30 and 0 seconds. The
            // accept handler does not check this range again.
            delay_widget.set_max_min(30,0);
            delay_widget.set_seekbar_max_min_factor_progress(30,0, 1, GlobalVarsClass.mission_delay_timer);
            delay_widget.activate_listeners();

            //The acceleration filtering parameter
            View WP_acceleration_filter_view = sv.findViewById(R.id.WPAccelerationFilter);
            SeekbarWidgetCallback acc_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ev) {
                }
            };
            final CustomizedSeekbarWidget WP_acc_widget = new CustomizedSeekbarWidget(WP_acceleration_filter_view, myContext, acc_callback);
            WP_acc_widget.set_name(myContext.getResources().getString(R.string.Text_Acceleration));
            // For km_h and m_s the widget shows the stored value as m/s2 unchanged. Only mph
            // converts the value for display with ms2TOmihrs and marks the widget with
            // set_speed_convert. The accept handler reverses the conversion only for mph.
            switch (GlobalVarsClass.units_speed) {
                case km_h:
                case m_s:
                    WP_acc_widget.set_units("m/s2");
                    WP_acc_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.speed_acceleration_filter), false, true);
                    break;

                case mph:
                    WP_acc_widget.set_units("mi/h/s");
                    WP_acc_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.ms2TOmihrs(GlobalVarsClass.speed_acceleration_filter)), false, true);
                    WP_acc_widget.set_speed_convert();
                    break;
            }
            // The widget bounds of 0.5 to 2.5 match the range that the accept handler checks
            // before storing. The progress argument on the next line always receives the stored
            // value without conversion.
            WP_acc_widget.set_max_min(2.5f,0.5f);
            WP_acc_widget.set_seekbar_max_min_factor_progress(2.5f,0.5f,10,GlobalVarsClass.speed_acceleration_filter);
            WP_acc_widget.activate_listeners();

            //The Yaw Rotation filtering parameter
            View WP_rotation_filter_view = sv.findViewById(R.id.WPRotationFilter);
            SeekbarWidgetCallback rot_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ev) {
                }
            };
            final CustomizedSeekbarWidget WP_rot_widget = new CustomizedSeekbarWidget(WP_rotation_filter_view, myContext, rot_callback);
            WP_rot_widget.set_name(myContext.getResources().getString(R.string.Text_Rotation));
            WP_rot_widget.set_units(myContext.getResources().getString(R.string.units_deg_s_space));
            WP_rot_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.angular_rotation_filter), false, true);
            WP_rot_widget.set_max_min(180.0f,5.0f);
            // The (int) cast truncates the stored filter for the seekbar; for example, 12.7 gives
            // progress 12, while the text shows "12.7".
            WP_rot_widget.set_seekbar_max_min_factor_progress(180.0f,5.0f,1,(int) GlobalVarsClass.angular_rotation_filter);
            WP_rot_widget.activate_listeners();

            //Mission Relative Altitude switch
            final Switch Enable_Relative_Altitude = sv.findViewById(R.id.RelativeAltitude_enable_sw);
            // The initial state is set before the listener is attached, so this call does not fire
            // onCheckedChanged. The pending field was already seeded to the same value earlier.
            Enable_Relative_Altitude.setChecked(GlobalVarsClass.relative_altitude_enabled);
            Enable_Relative_Altitude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sel_relative_altitude_enabled = isChecked;
                }
            });

            //C2 switch
            final Switch Enable_C2 = sv.findViewById(R.id.C2_map_cam_enable_sw);
            Enable_C2.setChecked(GlobalVarsClass.C2_switch);
            Enable_C2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sel_C2_enabled = isChecked;
                }
            });

            //Autotakeoff switch
            final Switch Enable_Autotakeoff = sv.findViewById(R.id.autotakeoff_enable_sw);
            Enable_Autotakeoff.setChecked(GlobalVarsClass.config_autotakeoff);
            Enable_Autotakeoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sel_autotakeoff = isChecked;
                }
            });

            //  DJI Go Home Height
            View gohomeheight_view = sv.findViewById(R.id.GoHomeHeightView);
            SeekbarWidgetCallback gohomeheight_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText ev) {
                }
            };
            final CustomizedSeekbarWidget gohomeheight_widget = new CustomizedSeekbarWidget(gohomeheight_view, myContext, gohomeheight_callback);
            // The Go Home height widget is configured only when drone_config exists. Otherwise it
            // stays unconfigured, its row is hidden further down, and the accept handler skips
            // reading it.
            if (GlobalVarsClass.drone_config != null) {                  //If a drone is connected..
                gohomeheight_widget.set_name(myContext.getResources().getString(R.string.go_home_height_text));
                if (GlobalVarsClass.units_meters) {
                    gohomeheight_widget.set_units(myContext.getResources().getString(R.string.units_meters));
                    // In metres the stored height is shown directly with one decimal. In feet it
                    // is converted for display and flagged with set_distance_convert, and the
                    // accept handler converts it back to metres.
                    gohomeheight_widget.set_value(String.format(Locale.US,"%.1f", (float)GlobalVarsClass.drone_config.gohomeheight), false, true);
                } else {
                    gohomeheight_widget.set_units(myContext.getResources().getString(R.string.units_feet));
                    gohomeheight_widget.set_value(String.format(Locale.US,"%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.drone_config.gohomeheight)), false, true);
                    gohomeheight_widget.set_distance_convert();
                }
                // The widget bounds run from GlobalVarsClass.Max_altitude_Flight down to 20. The
                // accept handler applies no range check of its own to this value.
                gohomeheight_widget.set_max_min(GlobalVarsClass.Max_altitude_Flight, 20f);
                gohomeheight_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.Max_altitude_Flight, 20f,1 ,GlobalVarsClass.drone_config.gohomeheight);
                gohomeheight_widget.activate_listeners();
            }

            //Connection Fail Safe. Used ONLY when connection to aircraft has been lost
            final Spinner failSafeSpinner = sv.findViewById(R.id.connection_fail_mode_sp);
            if (GlobalVarsClass.drone_config != null) {
                // Spinner positions and ConnectionFailSafeBehavior ordinals are used
                // interchangeably in both directions. setSelection is given
                // failsafe_mode.ordinal(), and the listener maps a position back by comparing it
                // with ordinals, so this list order must follow the ordinal order of HOVER,
                // LANDING and GO_HOME.
                List<String> failSafeOptions = new ArrayList<>();
                failSafeOptions.add(myContext.getResources().getString(R.string.HOVER));
                failSafeOptions.add(myContext.getResources().getString(R.string.LANDING));
                failSafeOptions.add(myContext.getResources().getString(R.string.GOHOME));
                //Styled array adapter with custom layouts
                ArrayAdapter<String> adapterFailSafe = new ArrayAdapter<>(myContext, R.layout.spinner_item_style, failSafeOptions);
                adapterFailSafe.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
                failSafeSpinner.setAdapter(adapterFailSafe);
                // The spinner and its listener are set up only for a known current mode. With
                // UNKNOWN, only the spinner view is hidden, and its surrounding layout row stays
                // visible.
                if (GlobalVarsClass.drone_config.failsafe_mode != ConnectionFailSafeBehavior.UNKNOWN) {
                    GlobalVarsClass.drone_config.selected_failsafe_mode = GlobalVarsClass.drone_config.failsafe_mode;
                    // The selection is set before the listener is attached. If the listener still
                    // fires for this initial position, it writes back the same mode, so
                    // selected_failsafe_mode is unchanged.
                    failSafeSpinner.setSelection(GlobalVarsClass.drone_config.failsafe_mode.ordinal(), false);
                    failSafeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                            // A position that matches none of the three ordinals leaves
                            // selected_failsafe_mode as it was.
                            if (position == ConnectionFailSafeBehavior.HOVER.ordinal()) {
                                GlobalVarsClass.drone_config.selected_failsafe_mode = ConnectionFailSafeBehavior.HOVER;
                            } else if (position == ConnectionFailSafeBehavior.LANDING.ordinal()) {
                                GlobalVarsClass.drone_config.selected_failsafe_mode = ConnectionFailSafeBehavior.LANDING;
                            } else if (position == ConnectionFailSafeBehavior.GO_HOME.ordinal()) {
                                GlobalVarsClass.drone_config.selected_failsafe_mode = ConnectionFailSafeBehavior.GO_HOME;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {

                        }
                    });
                } else {
                    failSafeSpinner.setVisibility(View.GONE);}
            }

            //Collision Avoidance switch (if supported by drone)
            final Switch collision_avoidance_switch = sv.findViewById(R.id.CollisionAvoidance_enable_sw);
            //Obstacle Avoidance switch (if supported by drone)
            final Switch obstacle_avoidance_switch = sv.findViewById(R.id.ObstacleAvoidance_enable_sw);
            //Vision positioning switch (if supported by drone)
            final Switch vision_positioning_switch = sv.findViewById(R.id.VisionPositioning_enable_sw);
            //Precision Landing switch (if supported by drone)
            final Switch precision_landing_switch = sv.findViewById(R.id.PrecisionLanding_enable_sw);
            //Landing Protection switch (if supported by drone)
            final Switch landing_protection_switch = sv.findViewById(R.id.LandingProtection_enable_sw);


            // The five flight-assistance switches are wired only when a drone is connected and
            // reports support for flight assistance. Otherwise their rows are hidden.
            if (GlobalVarsClass.drone_config != null) {
                if (GlobalVarsClass.drone_config.is_flight_assistance_supported) {
                    //Collision Avoidance
                    if (GlobalVarsClass.drone_config.selected_collision_avoidance) {
                        collision_avoidance_switch.setChecked(true);
                    }
                    // Unlike the app switches, these listeners write straight into drone_config's
                    // selected_ fields, which were seeded from the current values when the dialog
                    // opened.
                    collision_avoidance_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            GlobalVarsClass.drone_config.selected_collision_avoidance = isChecked;
                        }
                    });
                    //Obstacle Avoidance
                    if (GlobalVarsClass.drone_config.selected_obstacle_avoidance) {
                        obstacle_avoidance_switch.setChecked(true);
                    }
                    obstacle_avoidance_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            GlobalVarsClass.drone_config.selected_obstacle_avoidance = isChecked;
                        }
                    });
                    //Vision positioning
                    if (GlobalVarsClass.drone_config.selected_vision_positioning) {
                        vision_positioning_switch.setChecked(true);
                    }
                    vision_positioning_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            GlobalVarsClass.drone_config.selected_vision_positioning = isChecked;
                        }
                    });
                    //Precision Landing
                    if (GlobalVarsClass.drone_config.selected_precision_landing) {
                        precision_landing_switch.setChecked(true);
                    }
                    precision_landing_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            GlobalVarsClass.drone_config.selected_precision_landing = isChecked;
                        }
                    });
                    //Landing protection
                    if (GlobalVarsClass.drone_config.selected_landing_protection) {
                        landing_protection_switch.setChecked(true);
                    }
                    landing_protection_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            GlobalVarsClass.drone_config.selected_landing_protection = isChecked;
                        }
                    });
                } else { //Drone does not support flight assistance
                    // Hiding the rows leaves the selected_ values equal to the current ones. In
                    // addition, the accept handler checks is_flight_assistance_supported again and
                    // sends nothing for these options.
                    collisionAvoidanceLayout.setVisibility(View.GONE);
                    obstacleAvoidanceLayout.setVisibility(View.GONE);
                    visionPositioningLayout.setVisibility(View.GONE);
                    precisionLandingLayout.setVisibility(View.GONE);
                    landingProtectionLayout.setVisibility(View.GONE);
                }
            }

            // With no drone connected, every drone row is hidden, including the unconfigured Go
            // Home widget. The accept handler skips the whole drone block in this case.
            if (GlobalVarsClass.drone_config == null) {     //hide the drone layouts if no drone connected
                GoHomeHeightLayout.setVisibility(View.GONE);
                connectionFailModeLayout.setVisibility(View.GONE);
                collisionAvoidanceLayout.setVisibility(View.GONE);
                obstacleAvoidanceLayout.setVisibility(View.GONE);
                visionPositioningLayout.setVisibility(View.GONE);
                precisionLandingLayout.setVisibility(View.GONE);
                landingProtectionLayout.setVisibility(View.GONE);
            }

            // The dialog is built only while the activity is running and not finishing. When it is
            // skipped, the else branch below clears the guard flag, because no dismiss listener
            // will ever do it.
            if (GlobalVarsClass.activityIsRunning && !((Activity) myContext).isFinishing()){

                // There is only a positive button. Leaving the dialog any other way dismisses it
                // without writing any pending value, and the dismiss listener still clears the
                // guard.
                final AlertDialog mAlertDialog = new AlertDialog.Builder(myContext, R.style.dialog_style)
                        .setTitle("")
                        .setView(sv)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // One editor gathers every preference write for this accept. They
                                // are committed together by the single apply call at the end of
                                // the handler.
                                SharedPreferences.Editor editor = sharedPref.edit();
                                //Mission delay value
                                GlobalVarsClass.mission_delay_timer = Utils.get_int_from_textview(delay_widget.value);
                                editor.putInt("delay_timer",GlobalVarsClass.mission_delay_timer);
                                //Acceleration value
                                float acceleration_factor = Utils.get_float_from_textview(WP_acc_widget.value);
                                if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph)) {
                                    acceleration_factor = UnitsConversions.mphTOkmph(acceleration_factor);        //re-convert the displayed units
                                }
                                if (acceleration_factor >= 0.5f && acceleration_factor <= 2.5f) {
                                    GlobalVarsClass.speed_acceleration_filter = acceleration_factor;
                                    editor.putFloat("default_speed_acceleration_filter", GlobalVarsClass.speed_acceleration_filter);
                                }
                                //Rotation value
                                float rotation_factor = Utils.get_float_from_textview(WP_rot_widget.value);
                                // An out-of-range rotation is ignored rather than clamped. For
                                // example, 200 leaves angular_rotation_filter and its preference
                                // unchanged, while 90 is stored.
                                if (rotation_factor >= 5.0f && rotation_factor <= 180.0f) {
                                    GlobalVarsClass.angular_rotation_filter = rotation_factor;
                                    editor.putFloat("default_angular_rotation_filter", GlobalVarsClass.angular_rotation_filter);
                                }
                                //Relative altitude
                                if (GlobalVarsClass.relative_altitude_enabled != (sel_relative_altitude_enabled)) {
                                    GlobalVarsClass.relative_altitude_enabled = sel_relative_altitude_enabled;
                                    if (GlobalVarsClass.relative_altitude_enabled) {
                                        editor.putBoolean("relative_altitude_enabled", true);
                                    } else {
                                        editor.putBoolean("relative_altitude_enabled", false);
                                        GlobalVarsClass.relative_altitude = 0;                  //When disabling reset variable
                                    }
                                    relat_alt_listener.update_telemetry_layout_callback();  //refresh the telemetry layout
                                }
                                //C2 option
                                if (GlobalVarsClass.C2_switch != (sel_C2_enabled)) {
                                    GlobalVarsClass.C2_switch = sel_C2_enabled;
                                    if (GlobalVarsClass.C2_switch) {
                                        editor.putBoolean("c2_enabled", true);
                                    } else {
                                        editor.putBoolean("c2_enabled", false);
                                    }
                                }
                                //Autotakeoff option
                                if (GlobalVarsClass.config_autotakeoff != (sel_autotakeoff)) {
                                    GlobalVarsClass.config_autotakeoff = sel_autotakeoff;
                                    if (GlobalVarsClass.config_autotakeoff) {
                                        editor.putBoolean("conf_autotakeoff", true);
                                    } else {
                                        editor.putBoolean("conf_autotakeoff", false);
                                    }
                                }

                                //Setting drone-specific options to drone_config (if a drone is connected, otherwise null)
                                if (GlobalVarsClass.drone_config != null) {
                                    // The value is read in display units. Feet are converted back
                                    // to metres and rounded, but in metres mode the number is not
                                    // rounded. For example, a typed 50.5 compares unequal to a
                                    // stored 50, and set_gohome_height then receives (int) 50.
                                    float go_home_hgt = Utils.get_float_from_textview(gohomeheight_widget.value);
                                    if (!GlobalVarsClass.units_meters) {
                                        go_home_hgt = Math.round(UnitsConversions.footToMeter(go_home_hgt));
                                    }
                                    if (GlobalVarsClass.drone_config.gohomeheight != go_home_hgt) {
                                        //Set the GoHome Height
                                        GlobalVarsClass.drone_config.set_gohome_height(myContext, (int) go_home_hgt);
                                    }
                                    // An UNKNOWN selection is never sent. A known selection is
                                    // sent only if it differs from the drone's current
                                    // failsafe_mode.
                                    if (GlobalVarsClass.drone_config.selected_failsafe_mode != ConnectionFailSafeBehavior.UNKNOWN) {
                                        if (GlobalVarsClass.drone_config.selected_failsafe_mode != GlobalVarsClass.drone_config.failsafe_mode) {
                                            //Connection Failure Fail Safe behavior
                                            GlobalVarsClass.drone_config.set_connection_failsafe_mode(myContext, GlobalVarsClass.drone_config.selected_failsafe_mode);
                                        }
                                    }
                                    // Each flight-assistance flag is sent separately and only when
                                    // it differs from the drone's current value. Accepting with no
                                    // changes therefore makes none of these calls.
                                    if (GlobalVarsClass.drone_config.is_flight_assistance_supported) {
                                        //Collision Avoidance
                                        if (GlobalVarsClass.drone_config.selected_collision_avoidance != GlobalVarsClass.drone_config.collision_avoidance) {
                                            GlobalVarsClass.drone_config.enable_collision_avoidance(myContext, GlobalVarsClass.drone_config.selected_collision_avoidance);
                                        }
                                        //Obstacle Avoidance
                                        if (GlobalVarsClass.drone_config.selected_obstacle_avoidance != GlobalVarsClass.drone_config.obstacle_avoidance) {
                                            GlobalVarsClass.drone_config.enable_obstacle_avoidance(myContext, GlobalVarsClass.drone_config.selected_obstacle_avoidance);
                                        }
                                        //Landing Protection
                                        if (GlobalVarsClass.drone_config.selected_landing_protection != GlobalVarsClass.drone_config.landing_protection) {
                                            GlobalVarsClass.drone_config.enable_landing_protection(myContext, GlobalVarsClass.drone_config.selected_landing_protection);
                                        }
                                        //Precision Landing
                                        if (GlobalVarsClass.drone_config.selected_precision_landing != GlobalVarsClass.drone_config.precision_landing) {
                                            GlobalVarsClass.drone_config.enable_precision_landing(myContext, GlobalVarsClass.drone_config.selected_precision_landing);
                                        }
                                        //Vision Positioning
                                        if (GlobalVarsClass.drone_config.selected_vision_positioning != GlobalVarsClass.drone_config.vision_positioning) {
                                            GlobalVarsClass.drone_config.enable_vision_positioning(myContext, GlobalVarsClass.drone_config.selected_vision_positioning);
                                        }
                                    }
                                }

                                // SharedPreferences.apply updates the in-memory values at once and
                                // writes them to disk in the background, so a failed disk write is
                                // not reported here.
                                editor.apply();
                            }
                        })
                        .create();

                // The dismiss listener is attached right after show. That is enough, because any
                // dismissal, including the one after accept, is delivered later on the UI thread.
                mAlertDialog.show();
                mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs for every kind of dismissal, so a new dialog can be opened
                        // once this one closes.
                        GlobalVarsClass.secondary_dialog_opened = false;
                    }
                });

                //get the display size in order to adjust the mAlertDialog size
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) myContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // The width comes from the activity's default display in pixels, and only the
                // width is used.
                int displayWidth = displaymetrics.widthPixels;

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                // The window's current attributes are copied first so that only the width changes
                // and the other window settings stay as they were.
                layoutParams.copyFrom(mAlertDialog.getWindow().getAttributes());
                // The dialog takes 70% of the display width, with the fraction truncated by the
                // int cast; for example, 1080 px gives 756 px.
                int dialogWindowWidth = (int) (displayWidth * 0.7f);
                layoutParams.width = dialogWindowWidth;
                mAlertDialog.getWindow().setAttributes(layoutParams);
            }
            else    //reset the secondary_dialog_opened flag
                GlobalVarsClass.secondary_dialog_opened = false;
        }
    }
}
