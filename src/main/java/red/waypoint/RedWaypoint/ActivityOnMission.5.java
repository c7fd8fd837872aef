package red.waypoint.RedWaypoint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener,
        View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {

    private ImageView mirilla_img;
    private Button cam_view_but;
    private LinearLayout edit_hide_layout;
    private ToggleButton simulation_but;
    private TextView num_images_autoshoot;
    private GimbalClass gimbalclass = new GimbalClass(this);
    private SimulatorClass simulator = new SimulatorClass(this);
    private AutoShotClass autoshotclass = new AutoShotClass(this);
    private SimulatorCallback update_simulator_ui;
    private AutoshotCallback update_autoshot_ui;
    private TextView text_speed;
    private TextView text_elevation;
    private TextView text_rotation;
    private float manualcontrol_rotation = 0;
    private float manualcontrol_elevation = 0;
    private float manualcontrol_speed = 0;
    private Button autoshoot_but;
    private int MAX_TURN_Seekbar = 200;
    private int MAX_ELEV_Seekbar = 80;


    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {
            case R.id.seekBarGimbal:
                if (fromUser) {
                    // Progress starts at 0, so gimbal_min_angle is added to turn it into a pitch
                    // angle. Only user drags are stored, so programmatic seekbar updates never
                    // overwrite the target.
                    gimbalclass.gimbalpitch_progressChanged = (progress + GlobalVarsClass.gimbal_min_angle);
                }

                break;

            case R.id.manualcontrol_turn_seekbar:
                // Turn seekbar is centred on zero. With MAX_TURN_Seekbar 200, progress 0..200 maps
                // to -100..+100 deg/s, so progress 150 gives 50.0.
                manualcontrol_rotation = progress - (float) MAX_TURN_Seekbar / 2;
                text_rotation.setText(String.format(Locale.US, "%.1f %s", manualcontrol_rotation, getString(R.string.units_deg_s_space)));
                break;

            case R.id.manualcontrol_elevate_seekbar:
                // Elevation is centred on MAX_ELEV_Seekbar/2 and scaled by 1/10. With 80, progress
                // 0..80 maps to -4.0..+4.0, so progress 60 gives 2.0. The label multiplies by 3.6
                // to show km/h, so 2.0 shows as 7.2.
                manualcontrol_elevation = (progress - (float) MAX_ELEV_Seekbar / 2) / 10;
                text_elevation.setText(String.format(Locale.US, "%.1f %s", manualcontrol_elevation * 3.6, getString(R.string.units_km_h_space)));
                break;

            case R.id.manualcontrol_speed_seekbar:
                // Speed has no negative side. Progress is halved, so progress 20 gives 10.0, shown
                // as 36.0 km/h.
                manualcontrol_speed = progress / (float) 2;
                text_speed.setText(String.format(Locale.US, "%.1f %s", manualcontrol_speed * 3.6, getString(R.string.units_km_h_space)));
                break;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.seekBarGimbal:
                // Set while the user drags the gimbal seekbar and cleared in onStopTrackingTouch.
                gimbalclass.seekbargimbalpressed = true;
                break;
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.seekBarGimbal:
                if (gimbalclass.mGimbalSpeedTimeMode == Definitions.GimbalSpeedTimeMode.SPEED) {
                    // The gimbal only moves on release, to the last pitch stored in
                    // onProgressChanged. The speed or time mode picks which command is sent.
                    gimbalclass.movegimbalmanualatspeed(gimbalclass.gimbalpitch_progressChanged, gimbalclass.defaultgimbalspeed);
                } else {
                    gimbalclass.movegimbalmanualattime(gimbalclass.gimbalpitch_progressChanged, gimbalclass.defaultgimbaltime);
                }
                // Cleared only after the move command is issued.
                gimbalclass.seekbargimbalpressed = false;
                break;
        }
    }


    ////////////   ALERT DIALOGS ///////////////

    private void showSimulatorDialog() {

        // One dialog at a time across the app. Every path that sets this flag must clear it,
        // either in the dismiss listener or in the else branch below, or no dialog can open again.
        if (!GlobalVarsClass.main_dialog_opened) {

            GlobalVarsClass.main_dialog_opened = true;
            ScrollView main_layout_sv = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_simulator, null);
            final TextView simLatitude = main_layout_sv.findViewById(R.id.sim_lat_edittext);
            final TextView simLongitude = main_layout_sv.findViewById(R.id.sim_lon_edittext);

            // Start position fallback order: mission home location, then the live drone location
            // if it is not NaN and valid, then the phone location if GPS or network has a fix. If
            // none applies, the fields stay as inflated.
            if (Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude)) {

                simLatitude.setText(String.valueOf(GlobalVarsClass.mission.drone_home_location.latitude));
                simLongitude.setText(String.valueOf(GlobalVarsClass.mission.drone_home_location.longitude));

            } else if (!Double.isNaN(GlobalVarsClass.droneLocationLat) && !Double.isNaN(GlobalVarsClass.droneLocationLng)) {

                if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {

                    simLatitude.setText(String.valueOf(GlobalVarsClass.droneLocationLat));
                    simLongitude.setText(String.valueOf(GlobalVarsClass.droneLocationLng));

                } else {

                    //GPS
                    if ((GlobalVarsClass.mylocation.gps_acq && GlobalVarsClass.mylocation.android_gps_location) || (GlobalVarsClass.mylocation.loc_acq && GlobalVarsClass.mylocation.android_net_location)) {
                        simLatitude.setText(String.valueOf(GlobalVarsClass.mylocation.android_lat));
                        simLongitude.setText(String.valueOf(GlobalVarsClass.mylocation.android_lon));
                    }
                }

            } else {
                //GPS
                if ((GlobalVarsClass.mylocation.gps_acq && GlobalVarsClass.mylocation.android_gps_location) || (GlobalVarsClass.mylocation.loc_acq && GlobalVarsClass.mylocation.android_net_location)) {
                    simLatitude.setText(String.valueOf(GlobalVarsClass.mylocation.android_lat));
                    simLongitude.setText(String.valueOf(GlobalVarsClass.mylocation.android_lon));
                }
            }

            // The dialog is not shown on a stopped or finishing activity. The flag is released in
            // that case.
            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog popup_dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(main_layout_sv)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String stlat = String.valueOf(simLatitude.getText());
                                String stlon = String.valueOf(simLongitude.getText());
                                // Unparseable text leaves 0.0, which then goes through the same
                                // coordinate check as typed values.
                                double flat = 0.0;
                                try {
                                    flat = Double.parseDouble(stlat);
                                } catch (java.lang.NumberFormatException e) {
                                    //nothing
                                }
                                double flon = 0.0;
                                try {
                                    flon = Double.parseDouble(stlon);
                                } catch (java.lang.NumberFormatException e) {
                                    //nothing
                                }

                                // The simulator is refused while flying. Each refusal path
                                // unchecks simulation_but so the toggle matches the real state.
                                if (!GlobalVarsClass.drone_state_flying) {
                                    if (Utils.checkGpsCoordinates(flat, flon)) {
                                        if (GlobalVarsClass.mFlightController != null) {
                                            // simulator_on is set and the callback attached before
                                            // starting. If the flight controller already reports
                                            // an active simulator, the flag is reset and the
                                            // toggle unchecked instead of starting a second one.
                                            simulator.simulator_on = true;
                                            simulator.init_simulator(update_simulator_ui);
                                            if (!GlobalVarsClass.mFlightController.getSimulator().isSimulatorActive()) {
                                                simulator.start_simulator(flat, flon);
                                            } else {
                                                simulator.simulator_on = false;
                                                simulation_but.setChecked(false);

                                            }
                                        } else {
                                            simulation_but.setChecked(false);
                                        }
                                    } else {
                                        simulation_but.setChecked(false);
                                        setResultToToast(getString(R.string.error_coordinates), true);
                                    }
                                } else {
                                    simulation_but.setChecked(false);
                                    setResultToToast(getString(R.string.error_flying), true);
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                simulation_but.setChecked(false);
                                dialog.cancel();
                            }
                        }).create();

                // Show comes first. The dismiss listener and width below are applied to the shown
                // dialog's window.
                popup_dialog.show();
                // al cerrar el dialog se permite abrir otro
                popup_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
                // actualizamos el dialog para anchura deseada
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) myContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int dialogWidth = metrics.widthPixels;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(popup_dialog.getWindow().getAttributes());
                // Dialog takes 70% of the screen width, e.g. 1080 px wide gives 756 px.
                layoutParams.width = (int) (dialogWidth * 0.70f);
                popup_dialog.getWindow().setAttributes(layoutParams);

            } else {
                // Reset here, otherwise the guard would block every later dialog.
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }


    private void showCamViewDialog() {

        if (!GlobalVarsClass.main_dialog_opened) {

            GlobalVarsClass.main_dialog_opened = true;
            // The button stays highlighted while the dialog is open. It is set back to black on
            // dismiss.
            cam_view_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
            ScrollView main_layout_sv = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_view_cam, null);
            Switch edit_view_sw = main_layout_sv.findViewById(R.id.Edit_view_sw);
            // Switches take their state from the current visibility before their listeners are
            // attached, so this setChecked does not trigger them.
            if (edit_hide_layout.getVisibility() == View.VISIBLE) {
                edit_view_sw.setChecked(true);
            }
            edit_view_sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                edit_hide_layout.setVisibility(View.VISIBLE);
                            } else {
                                edit_hide_layout.setVisibility(View.GONE);
                            }
                        }
                    }
            );


            Switch crosshair_view_sw = main_layout_sv.findViewById(R.id.CrossHair_view_sw);
            if (mirilla_img.getVisibility() == View.VISIBLE) {
                crosshair_view_sw.setChecked(true);
            }
            crosshair_view_sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                mirilla_img.setVisibility(View.VISIBLE);
                            } else {
                                mirilla_img.setVisibility(View.GONE);
                            }
                        }
                    }
            );

            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog popup_dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(main_layout_sv)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            // Nothing to apply on accept, because the switches change visibility
                            // immediately.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .create();
                popup_dialog.show();
                // al cerrar el dialog se permite abrir otro
                popup_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                        cam_view_but.setBackgroundColor(Color.BLACK);
                    }
                });

            } else {
                // Reset here, otherwise the guard would block every later dialog.
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }



    private void showAutoShootSettingDialog() {

        if (!GlobalVarsClass.main_dialog_opened) {

            GlobalVarsClass.main_dialog_opened = true;

            ScrollView main_layout_sv = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_autoshoot, null);
            final LinearLayout layout_timemode = main_layout_sv.findViewById(R.id.autoshootperiodtimelayout);
            final View autoshootView = main_layout_sv.findViewById(R.id.AutoshootView);

            SeekbarWidgetCallback callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText value1) {
                    //do nothing
                }
            };

            final CustomizedSeekbarWidget autoshoot_widget = new CustomizedSeekbarWidget(autoshootView, this, callback);
            autoshoot_widget.set_name(getString(R.string.time_between_images));
            autoshoot_widget.set_units(getString(R.string.units_sec_space));
            // Period widget covers 2..60 s in steps of 1, starting from the stored period.
            autoshoot_widget.set_value(String.format(Locale.US, "%d", autoshotclass.default_autoshoot_period), true, true);
            autoshoot_widget.set_max_min(60.0f, 2.0f);
            autoshoot_widget.set_seekbar_max_min_factor_progress(60.0f, 2.0f, 1, autoshotclass.default_autoshoot_period);
            autoshoot_widget.activate_listeners();

            Switch autoshot_enable_sw = main_layout_sv.findViewById(R.id.autoshot_enable_sw);
            // Checked before the listener is attached, so opening the dialog does not restart
            // autoshot.
            if (autoshotclass.autoshot_wp_enabled) {
                autoshot_enable_sw.setChecked(true);
            }
            autoshot_enable_sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The period is read and clamped to at least 2 s on every toggle,
                            // since the typed value may be below the widget's range.
                            autoshotclass.default_autoshoot_period = Utils.get_int_from_textview(autoshoot_widget.value);
                            if (autoshotclass.default_autoshoot_period < 2) {
                                autoshotclass.default_autoshoot_period = 2;
                            }
                            if (isChecked) {
                                autoshoot_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
                                autoshotclass.start_log_images();
                                autoshotclass.autoshot_wp_enabled = true;

                                if (mAutoshootMode.equals(Definitions.AutoShootMode.CONTINOUS_SHOT)) {

                                    // Continuous mode takes the period in milliseconds, e.g. 5 s
                                    // gives 5000 ms.
                                    autoshotclass.SetPhotoModeandStart(autoshotclass.default_autoshoot_period * 1000, update_autoshot_ui);

                                } else if (mAutoshootMode.equals(Definitions.AutoShootMode.WAYPOINT_SHOT)) {
                                    // Waypoint mode only sets the photo mode here. No timer is
                                    // started.
                                    SetPhotoMode();
                                }

                            } else {
                                autoshotclass.autoshot_wp_enabled = false;
                                autoshoot_but.setBackgroundColor(Color.BLACK);
                                autoshotclass.stop_log_images();

                                // Only continuous mode has a running photo timer and a counter
                                // label to clear.
                                if (mAutoshootMode.equals(Definitions.AutoShootMode.CONTINOUS_SHOT)) {
                                    autoshotclass.stop_taking_photos();
                                    num_images_autoshoot.setText("");
                                }
                                // The photo counter restarts from zero for the next run.
                                autoshotclass.num_fotos = 0;
                            }
                        }
                    });

            // The period only applies to continuous mode.
            if (mAutoshootMode == Definitions.AutoShootMode.WAYPOINT_SHOT) {
                layout_timemode.setVisibility(View.GONE);
            }

            Spinner autoshot_sp = main_layout_sv.findViewById(R.id.autoshot_sp);
            // List order must match the AutoShootMode ordinals. The spinner position is compared
            // with ordinal() below, and mAutoshootMode.ordinal() selects the initial item.
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.waypointshot));
            list.add(getResources().getString(R.string.continuousshot));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);

            autoshot_sp.setAdapter(dataAdapter);
            autoshot_sp.setSelection(mAutoshootMode.ordinal(), false);
            autoshot_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (position == Definitions.AutoShootMode.WAYPOINT_SHOT.ordinal()) {
                        mAutoshootMode = Definitions.AutoShootMode.WAYPOINT_SHOT;
                        // Visibility changes are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                layout_timemode.setVisibility(View.GONE);
                            }
                        });
                    } else if (position == Definitions.AutoShootMode.CONTINOUS_SHOT.ordinal()) {
                        mAutoshootMode = Definitions.AutoShootMode.CONTINOUS_SHOT;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                layout_timemode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });


            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog popup_dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(main_layout_sv)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Accept also stores the typed period with the same 2 s minimum,
                                // even when the enable switch was not touched.
                                autoshotclass.default_autoshoot_period = Utils.get_int_from_textview(autoshoot_widget.value);
                                if (autoshotclass.default_autoshoot_period < 2) {
                                    autoshotclass.default_autoshoot_period = 2;
                                }
                            }
                        }).create();

                popup_dialog.show();
                popup_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });

            } else {
                // Reset here, otherwise the guard would block every later dialog.
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

}
