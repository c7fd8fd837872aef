package red.waypoint.RedWaypoint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;

import java.util.ArrayList;
import java.util.Locale;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.PoiClass;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {

    //Variable initialitations
    private GimbalClass gimbalclass = new GimbalClass(this);                                        //Class that contains gimbal configuration
    /**
     * This is a field, so the chosen POI mode carries over between openings of the dialog.
     */
    private boolean poi_mode_altitude = true;                                                       //Stores if Point Of Interest is set using altitude or distance to a location


    /**
     * main_dialog_opened allows one main dialog at a time. It is set here and cleared on dismiss,
     * or at once if the dialog cannot be shown.
     */
    private void showGimbalSettingDialog() {
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            ScrollView wayPointSettings = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_gimbal, null);
            // The selected_ fields hold the pending choice. Only Accept copies the speed/time mode
            // back into mGimbalSpeedTimeMode.
            gimbalclass.selected_mGimbalMode = GlobalVarsClass.mGimbalMode;
            gimbalclass.selected_mGimbalSpeedTimeMode = gimbalclass.mGimbalSpeedTimeMode;

            final LinearLayout gimbal_manual_layout = wayPointSettings.findViewById(R.id.manual_gimbal_layout);


            final View GimbalSpeedView = wayPointSettings.findViewById(R.id.GimbalSpeedView);
            SeekbarWidgetCallback mCallBack_speed = new SeekbarWidgetCallback() {
                public void callbackCall(EditText et) {

                }
            };
            CustomizedSeekbarWidget gimbal_speed_widget = new CustomizedSeekbarWidget(GimbalSpeedView, this, mCallBack_speed);
            gimbal_speed_widget.set_name(getString(R.string.Text_Speed));
            gimbal_speed_widget.set_units(getString(R.string.units_deg_s_space));
            gimbal_speed_widget.set_value(String.format(Locale.US, "%.1f", gimbalclass.defaultgimbalspeed), false, false);
            // This max and min must stay equal to the range checked in the Accept handler.
            gimbal_speed_widget.set_max_min(1200.0F, 0.003921569F);
            gimbal_speed_widget.set_seekbar_max_min_factor_progress(1200.0F, 0.003921569F, 254, gimbalclass.defaultgimbalspeed);
            gimbal_speed_widget.activate_listeners();

            final View GimbalTimeView = wayPointSettings.findViewById(R.id.GimbalTimeView);
            SeekbarWidgetCallback mCallBack_time = new SeekbarWidgetCallback() {
                public void callbackCall(EditText et) {

                }
            };
            CustomizedSeekbarWidget gimbal_time_widget = new CustomizedSeekbarWidget(GimbalTimeView, this, mCallBack_time);
            gimbal_time_widget.set_name(getString(R.string.Text_time));
            gimbal_time_widget.set_units(getString(R.string.units_sec_space));
            gimbal_time_widget.set_value(String.format(Locale.US, "%.1f", gimbalclass.defaultgimbaltime), false, true);
            gimbal_time_widget.set_max_min(25.5F, 0.1F);
            gimbal_time_widget.set_seekbar_max_min_factor_progress(25.5F, 0.1F, 10, gimbalclass.defaultgimbaltime);
            gimbal_time_widget.activate_listeners();

            // Only the view for the current mode is shown. The spinner listener swaps them.
            if (gimbalclass.mGimbalSpeedTimeMode == Definitions.GimbalSpeedTimeMode.SPEED) {
                GimbalTimeView.setVisibility(View.GONE);
            } else {
                GimbalSpeedView.setVisibility(View.GONE);
            }


            //Gimbal speed/time mode
            final Spinner Gimbal_SpeedTime_sp = (Spinner) wayPointSettings.findViewById(R.id.gimbal_speedtime_sp);
            ArrayList<String> list_speedtime = new ArrayList<> ();
            list_speedtime.add(getResources().getString(R.string.Text_Speed));
            list_speedtime.add(getResources().getString(R.string.Text_time));
            Gimbal_SpeedTime_sp.setAdapter(new ArrayAdapter<> (this,
                    android.R.layout.simple_spinner_item, list_speedtime));
            // The spinner position is the enum ordinal, so list_speedtime must stay in SPEED, TIME
            // order.
            Gimbal_SpeedTime_sp.setSelection(gimbalclass.mGimbalSpeedTimeMode.ordinal());
            Gimbal_SpeedTime_sp.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {

                @Override public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                    // Positions are compared to ordinals, which relies on the list order above.
                    if (i == Definitions.GimbalSpeedTimeMode.SPEED.ordinal()) {
                        gimbalclass.selected_mGimbalSpeedTimeMode = Definitions.GimbalSpeedTimeMode.SPEED;
                        // onItemSelected already runs on the UI thread, so this runnable runs
                        // straight away.
                        runOnUiThread(new Runnable() {public void run() {
                            GimbalTimeView.setVisibility(View.GONE);
                            GimbalSpeedView.setVisibility(View.VISIBLE);
                        }});
                    } else if (i == Definitions.GimbalSpeedTimeMode.TIME.ordinal()) {
                        gimbalclass.selected_mGimbalSpeedTimeMode = Definitions.GimbalSpeedTimeMode.TIME;
                        runOnUiThread(new Runnable() {public void run() {
                            GimbalTimeView.setVisibility(View.VISIBLE);
                            GimbalSpeedView.setVisibility(View.GONE);
                        }});
                    }
                }
                @Override public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            //Gimbal pitch mode
            final Spinner Gimbal_mode_sp = (Spinner) wayPointSettings.findViewById(R.id.gimbal_mode_sp);
            ArrayList<String> list1 = new ArrayList<> ();
            list1.add(getResources().getString(R.string.Text_Manual));
            list1.add(getResources().getString(R.string.Text_Auto));
            ArrayAdapter arrayAdapter_gimbal = new ArrayAdapter<> (this, R.layout.spinner_item_style, list1);
            arrayAdapter_gimbal.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            Gimbal_mode_sp.setAdapter(arrayAdapter_gimbal);

            // Position is the GimbalPitchMode ordinal, so list1 must stay in MANUAL, AUTO_FIX
            // order.
            Gimbal_mode_sp.setSelection(GlobalVarsClass.mGimbalMode.ordinal(), false);
            if (GlobalVarsClass.mGimbalMode == Definitions.GimbalPitchMode.MANUAL) {
                gimbal_manual_layout.setVisibility(View.VISIBLE);
            } else if (GlobalVarsClass.mGimbalMode == Definitions.GimbalPitchMode.AUTO_FIX) {
                gimbal_manual_layout.setVisibility(View.GONE);
            }

            Gimbal_mode_sp.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View v, int i, final long id) {
                    if (i == Definitions.GimbalPitchMode.MANUAL.ordinal()) {
                        // The gimbal mode is applied at once on selection. Accept applies it again
                        // from selected_mGimbalMode, and Cancel does not undo it.
                        set_gimbal_mode_auto(false);
                        gimbalclass.selected_mGimbalMode = Definitions.GimbalPitchMode.MANUAL;
                        gimbal_manual_layout.setVisibility(View.VISIBLE);
                    } else if (i == Definitions.GimbalPitchMode.AUTO_FIX.ordinal()) {
                        set_gimbal_mode_auto(true);
                        gimbalclass.selected_mGimbalMode = Definitions.GimbalPitchMode.AUTO_FIX;
                        gimbal_manual_layout.setVisibility(View.GONE);

                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // No dialog is built once the activity is stopping. The flag is released in the else
            // branch so later dialogs are not blocked.
            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("").setView(wayPointSettings)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (gimbalclass.selected_mGimbalMode.equals(Definitions.GimbalPitchMode.MANUAL)) {
                                    set_gimbal_mode_auto(false);
                                } else {
                                    set_gimbal_mode_auto(true);
                                }

                                gimbalclass.mGimbalSpeedTimeMode = gimbalclass.selected_mGimbalSpeedTimeMode;
                                if (gimbalclass.mGimbalSpeedTimeMode == Definitions.GimbalSpeedTimeMode.SPEED) {
                                    float user_gimbal_speed = Utils.get_float_from_textview(gimbal_speed_widget.value);
                                    // These bounds match set_max_min above. An out-of-range or
                                    // unparsable entry is dropped without notice and the old
                                    // default stays.
                                    if (user_gimbal_speed >= 0.003921569F && user_gimbal_speed <= 1200.0F) {
                                        gimbalclass.defaultgimbalspeed = user_gimbal_speed;
                                    }
                                } else {
                                    float user_gimbal_time = Utils.get_float_from_textview(gimbal_time_widget.value);
                                    // These bounds match set_max_min(25.5F, 0.1F). Change the two
                                    // together.
                                    if (user_gimbal_time >= 0.1F && user_gimbal_time <= 25.5F) {
                                        gimbalclass.defaultgimbaltime = user_gimbal_time;
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel() leads to dismiss, which clears main_dialog_opened.
                                dialog.cancel();
                            }
                        }).create();
                dialog.show();
                // Dismiss fires after both Accept and Cancel, so this is the single place that
                // clears the flag for a shown dialog.
                dialog.setOnDismissListener (new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });

            }else {
                // The activity is stopping, so the flag is released to let later dialogs open.
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

    /**
     * Sets the camera point of interest either by an altitude or by a distance from the drone.
     * Both widgets start from defaultpoialtitude, shown in feet when units_meters is false.
     */
    private void showsetPOIDialog() {
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            ScrollView wayPointSettings = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_poi_waypoint, null);

            final View POI_Distance_View = wayPointSettings.findViewById(R.id.POI_Distance_View);
            SeekbarWidgetCallback mCallBack_distance = new SeekbarWidgetCallback() {
                public void callbackCall(EditText et) {
                }
            };
            CustomizedSeekbarWidget poi_distance_widget = new CustomizedSeekbarWidget(POI_Distance_View, this, mCallBack_distance);
            poi_distance_widget.set_name(getString(R.string.Text_distance));
            if (GlobalVarsClass.units_meters) {
                poi_distance_widget.set_units(getResources().getString(R.string.units_meters));
                poi_distance_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else {
                poi_distance_widget.set_units(getResources().getString(R.string.units_feet));
                poi_distance_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_distance_widget.set_distance_convert();
            }
            poi_distance_widget.set_max_min(500.0F, 1.0F);
            // The seekbar starts from the metre value cast to int, even when the text shows feet.
            poi_distance_widget.set_seekbar_max_min_factor_progress(500.0F, 1.0F, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_distance_widget.activate_listeners();


            //Altitude different with distance
            final View POI_Altitude_View = wayPointSettings.findViewById(R.id.POI_Altitude_View);
            SeekbarWidgetCallback mCallBack_altitude = new SeekbarWidgetCallback() {
                public void callbackCall(EditText et) {
                }
            };
            CustomizedSeekbarWidget poi_altitude_widget = new CustomizedSeekbarWidget(POI_Altitude_View, this, mCallBack_altitude);
            poi_altitude_widget.set_name(getString(R.string.Text_altitude));
            if (GlobalVarsClass.units_meters) {
                poi_altitude_widget.set_units(getResources().getString(R.string.units_meters));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else {
                poi_altitude_widget.set_units(getResources().getString(R.string.units_feet));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_altitude_widget.set_distance_convert();
            }
            poi_altitude_widget.set_max_min(120.0F, 0.0F);
            poi_altitude_widget.set_seekbar_max_min_factor_progress(120.0F, 0.0F, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_altitude_widget.activate_listeners();


            final Spinner POImode_sp = (Spinner) wayPointSettings.findViewById(R.id.POImode_sp);
            ArrayList<String> list_poi = new ArrayList<> ();
            list_poi.add(getResources().getString(R.string.Text_altitude));
            list_poi.add(getResources().getString(R.string.Text_distance));
            final ArrayAdapter arrayAdapter_poi = new ArrayAdapter<> (this, R.layout.spinner_item_style, list_poi);
            arrayAdapter_poi.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            POImode_sp.setAdapter(arrayAdapter_poi);

            // Index 0 is altitude and 1 is distance, matching the order of list_poi.
            if (poi_mode_altitude) {
                POImode_sp.setSelection(0, false);
                POI_Distance_View.setVisibility(View.GONE);
            } else {
                POImode_sp.setSelection(1, false);
                POI_Altitude_View.setVisibility(View.GONE);
            }

            POImode_sp.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {

                @Override public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                    if (i == 0) {
                        // The mode field changes as soon as the spinner changes, so it stays
                        // changed after Cancel and the next opening starts in that mode.
                        poi_mode_altitude = true;
                        runOnUiThread(new Runnable() {public void run() {
                            POI_Altitude_View.setVisibility(View.VISIBLE);
                            POI_Distance_View.setVisibility(View.GONE);
                        }});
                    } else if (i == 1) {
                        poi_mode_altitude = false;
                        runOnUiThread(new Runnable() {public void run() {
                            POI_Altitude_View.setVisibility(View.GONE);
                            POI_Distance_View.setVisibility(View.VISIBLE);
                        }});

                    }
                }
                @Override public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                    .setView(wayPointSettings)
                    .setPositiveButton(R.string.dialog_configure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (poi_mode_altitude) { //Altitude Selected
                                // If the entry is out of range the stored default is used, so
                                // set_cam_poi is always called.
                                float user_inserted_altitude =  GlobalVarsClass.defaultpoialtitude;
                                float value_altitude = Utils.get_float_from_textview(poi_altitude_widget.value);

                                // The value is turned into metres before the range check, so the
                                // 0–120 bound is in metres whichever unit is shown.
                                if (!GlobalVarsClass.units_meters) {
                                    value_altitude = UnitsConversions.footToMeter(value_altitude);
                                }
                                if (value_altitude >= 0.0F && value_altitude <= 120.0F) {
                                    user_inserted_altitude = value_altitude;
                                }
                                // poi_mode_altitude tells set_cam_poi whether the value is an
                                // altitude or a camera distance.
                                set_cam_poi(user_inserted_altitude, poi_mode_altitude, true);

                            } else { //Distance Selected
                                float user_inserted_altitude = GlobalVarsClass.defaultpoialtitude;
                                float value_altitude = Utils.get_float_from_textview(poi_distance_widget.value);

                                if (!GlobalVarsClass.units_meters) {
                                    value_altitude = UnitsConversions.footToMeter(value_altitude);
                                }
                                // Distance mode is checked against the same 0–120 m window as
                                // altitude, not the widget's 1–500 range, so a distance above 120
                                // m keeps defaultpoialtitude.
                                if (value_altitude >= 0.0F && value_altitude <= 120.0F) {
                                    user_inserted_altitude = value_altitude;
                                }
                                set_cam_poi(user_inserted_altitude, poi_mode_altitude, true);
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).create();

                dialog.show();
                dialog.setOnDismissListener (new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });

            }else{
                // The activity is stopping, so the flag is released to let later dialogs open.
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

    /**
     * Builds the point the camera would hit at the typed distance, from the drone's altitude,
     * gimbal pitch and heading, then flags it. Every branch sets the error view's visibility and
     * text and the field colour, so an earlier error never lingers. Example: a drone at 30 m with
     * the point 40 m away across the ground gives 70 m, which passes if Max_altitude_Flight is at
     * least 70.
     */
    private void check_flat_land_distance_error(EditText et, TextView error_dialog) {
        float distance_to_check = Utils.get_float_from_textview(et);

        PoiClass poi = Utils.calculate_poi_from_cam_dist(GlobalVarsClass.droneLocationAlt, GlobalVarsClass.gimbalpitch, GlobalVarsClass.droneHeading, distance_to_check);
        float poialtitude_virtual = poi.poialtitude;
        LatLng pointofinterest = poi.pointofinterest;

        String error_text;
        // A negative difference means the virtual point sits above the drone, so no final altitude
        // is worked out.
        if (GlobalVarsClass.droneLocationAlt - poialtitude_virtual < 0) {
            error_text = getString(R.string.error_gimbal_highaltitude) + getString(R.string.error_poi_altitude_high_descr);
            error_dialog.setVisibility(View.VISIBLE);
            error_dialog.setText(error_text);
            et.setTextColor(getResources().getColor(R.color.red_color));
        } else {
            double distance_between = SphericalUtil.computeDistanceBetween(new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng), pointofinterest);
            // computeDistanceBetween gives metres over the sphere between the drone and the point,
            // and that ground distance is added to the current altitude.
            float real_altitude = GlobalVarsClass.droneLocationAlt + (float) distance_between;

            if (real_altitude < 10.0F) {
                error_text = getString(R.string.error_max_final_altitude)  + "< 10";
                error_dialog.setVisibility(View.VISIBLE);
                error_dialog.setText(error_text);
                et.setTextColor(getResources().getColor(R.color.red_color));
            } else if (real_altitude > GlobalVarsClass.Max_altitude_Flight) {
                error_text = getString(R.string.error_max_final_altitude)  + "> " + GlobalVarsClass.Max_altitude_Flight;
                error_dialog.setVisibility(View.VISIBLE);
                error_dialog.setText(error_text);
                et.setTextColor(getResources().getColor(R.color.red_color));
            } else {
                error_dialog.setVisibility(View.GONE);
                error_dialog.setText("");
                et.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }
    }

}
