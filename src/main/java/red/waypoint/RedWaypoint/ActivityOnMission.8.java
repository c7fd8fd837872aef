package red.waypoint.RedWaypoint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.AirLink;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.PoiClass;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;
import red.waypoint.Common.WpClass;

public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {

    private AirLink mAirlink;

    /**
     * Selected POI mode, kept for the lifetime of this activity so the dialog reopens in the last
     * used mode. True means altitude mode and false means distance mode.
     */
    private boolean poi_mode_altitude = true;


    /**
     * Validates the altitude typed into the flatland dialog against the current drone pose. It
     * shows the error text and colours the field red on failure, and hides the error on success.
     */
    private void check_flatland_altitude_error(final EditText altitudeView, final TextView errorview) {
        // Height of the drone above the entered POI altitude. Negative means the POI is above the
        // drone and the camera cannot look up at it. For example, a drone at 50 and an entry of 20
        // give 30.
        float cam_height = GlobalVarsClass.droneLocationAlt - Utils.get_float_from_textview(altitudeView);
        if (cam_height < 0) {
            final String toastText = getString(R.string.error_gimbal_highaltitude) + getString(R.string.error_poi_altitude_high_descr);
            errorview.setVisibility(View.VISIBLE);
            errorview.setText(toastText);
            altitudeView.setTextColor(getResources().getColor(R.color.red_color));
        } else {
            // Pitch must exceed 0.5 degrees before a ground point can be projected from the
            // gimbal. The same threshold is used in set_cam_poi, so this preview and the final
            // result agree.
            if (GlobalVarsClass.gimbalpitch > 0.5f) {
                LatLng poilatlng = Utils.calculate_poi_from_cam_alt(cam_height, GlobalVarsClass.gimbalpitch, GlobalVarsClass.droneHeading);
                double distance = SphericalUtil.computeDistanceBetween(new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng), poilatlng);
                // Predicted final altitude is the drone altitude plus the horizontal distance to
                // the computed POI. For example, a drone at 50 with a POI 40 m away predicts 90,
                // which must lie between 10 and Max_altitude_Flight.
                float final_alt = GlobalVarsClass.droneLocationAlt + (float) distance;
                if (final_alt < 10) {
                    final String toastText = getString(R.string.error_max_final_altitude) + "< 10";
                    errorview.setVisibility(View.VISIBLE);
                    errorview.setText(toastText);
                    altitudeView.setTextColor(getResources().getColor(R.color.red_color));
                } else {
                    if (final_alt > GlobalVarsClass.Max_altitude_Flight) {
                        final String toastText = getString(R.string.error_max_final_altitude) + "> " + GlobalVarsClass.Max_altitude_Flight;
                        errorview.setVisibility(View.VISIBLE);
                        errorview.setText(toastText);
                        altitudeView.setTextColor(getResources().getColor(R.color.red_color));
                    } else {
                        errorview.setVisibility(View.GONE);
                        errorview.setText("");
                        altitudeView.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            } else {
                errorview.setVisibility(View.VISIBLE);
                errorview.setText(getString(R.string.error_gimbal_lowangle));
                altitudeView.setTextColor(getResources().getColor(R.color.red_color));
            }
        }
    }


    private void showsetFLATLANDDialog() {
        // Only one main dialog may be open at a time. The flag is cleared again either when the
        // activity is not running or in the dismiss listener.
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            ScrollView wayPointSettings = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_flatland_cam, null);


            final TextView infoerror = wayPointSettings.findViewById(R.id.Error_View_text);
            infoerror.setVisibility(View.GONE);

            // Upper bound of the POI distance seekbar.
            int temp_size = 500;

            //POI ALTITUDE
            final int max_altitude = 120;
            final int min_altitude = 0;

            final View POI_Altitude_View = wayPointSettings.findViewById(R.id.POI_Altitude_View);
            SeekbarWidgetCallback poi_altitude_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText newvalue) {
                    check_flatland_altitude_error(newvalue, infoerror);
                }
            };

            final CustomizedSeekbarWidget poi_altitude_widget = new CustomizedSeekbarWidget(POI_Altitude_View, ActivityOnMission.this, poi_altitude_callback);
            poi_altitude_widget.set_name(getString(R.string.Text_altitude));

            if (GlobalVarsClass.units_meters) {
                poi_altitude_widget.set_units(getResources().getString(R.string.units_meters));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else { //UNITS IPS
                poi_altitude_widget.set_units(getResources().getString(R.string.units_feet));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_altitude_widget.set_distance_convert();
            }

            poi_altitude_widget.set_max_min(max_altitude, min_altitude);
            poi_altitude_widget.set_seekbar_max_min_factor_progress(max_altitude, min_altitude, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_altitude_widget.activate_listeners();

            //POI DISTANCE
            final int max_altitude_POIDist = temp_size;
            final int min_altitude_POIDist = 1;

            final View POI_Distance_View = wayPointSettings.findViewById(R.id.POI_Distance_View);
            SeekbarWidgetCallback poi_distance_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText newvalue) {
                    check_flat_land_distance_error(newvalue, infoerror);
                }
            };

            final CustomizedSeekbarWidget poi_distance_widget = new CustomizedSeekbarWidget(POI_Distance_View, ActivityOnMission.this, poi_distance_callback);
            poi_distance_widget.set_name(getString(R.string.Text_distance));

            if (GlobalVarsClass.units_meters) {
                poi_distance_widget.set_units(getResources().getString(R.string.units_meters));
                // The distance widget starts from the same default value as the altitude widget.
                poi_distance_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else { //UNITS IPS
                poi_distance_widget.set_units(getResources().getString(R.string.units_feet));
                poi_distance_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_distance_widget.set_distance_convert();
            }

            poi_distance_widget.set_max_min(max_altitude_POIDist, min_altitude_POIDist);
            poi_distance_widget.set_seekbar_max_min_factor_progress(max_altitude_POIDist, min_altitude_POIDist, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_distance_widget.activate_listeners();

            final Spinner spinner = wayPointSettings.findViewById(R.id.POImode_sp);
            List<String> spinnerArray = new ArrayList<>();

            spinnerArray.add(getResources().getString(R.string.Text_altitude));
            spinnerArray.add(getResources().getString(R.string.Text_distance));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
            spinner.setAdapter(adapter);
            // The initial mode is applied before the listener is attached. It hides the other
            // widget and shows any error for the current value at once.
            if (poi_mode_altitude) {
                spinner.setSelection(0, false);
                POI_Distance_View.setVisibility(View.GONE);
                check_flatland_altitude_error(poi_altitude_widget.value, infoerror);
            } else {
                spinner.setSelection(1, false);
                POI_Altitude_View.setVisibility(View.GONE);
                check_flat_land_distance_error(poi_distance_widget.value, infoerror);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (position == 0) { //ALTITUDE
                        poi_mode_altitude = true;
                        // Clear the previous mode's error before rechecking, so a stale message
                        // does not stay visible.
                        infoerror.setVisibility(View.GONE);
                        infoerror.setText("");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                POI_Altitude_View.setVisibility(View.VISIBLE);
                                POI_Distance_View.setVisibility(View.GONE);
                                check_flatland_altitude_error(poi_altitude_widget.value, infoerror);
                            }
                        });

                    } else {
                        if (position == 1) { //DISTANCE
                            poi_mode_altitude = false;
                            infoerror.setVisibility(View.GONE);
                            infoerror.setText("");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    POI_Altitude_View.setVisibility(View.GONE);
                                    POI_Distance_View.setVisibility(View.VISIBLE);
                                    check_flat_land_distance_error(poi_distance_widget.value, infoerror);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });


            //NUMFOTOS
            final View numfotos_view = wayPointSettings.findViewById(R.id.FlatLand_numfotos_View);
            SeekbarWidgetCallback flatland_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText newvalue) {
                }
            };

            final CustomizedSeekbarWidget flatland_numfotos_widget = new CustomizedSeekbarWidget(numfotos_view, ActivityOnMission.this, flatland_callback);
            // Photo count starts at 4. In the free version without the flatland unlock the widget
            // is disabled, so it stays at 4.
            flatland_numfotos_widget.set_value(String.format(Locale.US, "%d", 4), true, true);

            if (Definitions.free_version && !Definitions.has_unlocked_flatland) {
                flatland_numfotos_widget.set_name(getString(R.string.Text_numfotos_getPRO));
                flatland_numfotos_widget.disable_seekbar_widget();
            } else {
                flatland_numfotos_widget.set_name(getString(R.string.Text_numfotos));
            }

            flatland_numfotos_widget.set_max_min(18.0f, 4.0f);
            flatland_numfotos_widget.set_seekbar_max_min_factor_progress(18.0f, 4.0f, 1, 4.0f);
            flatland_numfotos_widget.activate_listeners();

            // The dialog is never shown on a finishing or stopped activity, and the flag must be
            // released here because no dismiss will come.
            if (!GlobalVarsClass.activityIsRunning || isFinishing()) {
                GlobalVarsClass.main_dialog_opened = false;
            } else {
                AlertDialog dialog = new AlertDialog.Builder(ActivityOnMission.this, R.style.dialog_style)
                        .setView(wayPointSettings)
                        .setPositiveButton(R.string.dialog_configure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                float altitude;
                                boolean errorPOItoast = false;
                                if (poi_mode_altitude) {
                                    altitude = GlobalVarsClass.defaultpoialtitude;
                                    float rawalt = Utils.get_float_from_textview(poi_altitude_widget.value);
                                    if (!GlobalVarsClass.units_meters) {
                                        rawalt = UnitsConversions.footToMeter(rawalt);
                                    }
                                    // Values outside 0–120 m, after conversion to meters, fall
                                    // back to defaultpoialtitude instead of being clamped to the
                                    // nearer bound.
                                    if (rawalt < min_altitude || rawalt > max_altitude) {
                                        rawalt = altitude;
                                    }
                                    altitude = rawalt;
                                    errorPOItoast = set_cam_poi(altitude, poi_mode_altitude, false);
                                } else {
                                    altitude = GlobalVarsClass.defaultpoialtitude;
                                    float rawdist = Utils.get_float_from_textview(poi_distance_widget.value);
                                    if (!GlobalVarsClass.units_meters) {
                                        rawdist = UnitsConversions.footToMeter(rawdist);
                                    }
                                    // Distance falls back to defaultpoialtitude when outside the
                                    // same 0–120 m bounds used for altitude, not the 1–500 range
                                    // of its seekbar.
                                    if (rawdist < min_altitude || rawdist > max_altitude) {
                                        rawdist = altitude;
                                    }
                                    altitude = rawdist;
                                    errorPOItoast = set_cam_poi(altitude, poi_mode_altitude, false);
                                }


                                int numfotos = Utils.get_int_from_textview(flatland_numfotos_widget.value);
                                // Photo counts outside 4–18 fall back to 4, the minimum.
                                if (numfotos < 4 || numfotos > 18) {
                                    numfotos = 4;
                                }

                                // set_cam_poi returns true only when the POI was actually added,
                                // so despite its name errorPOItoast means success here. The new
                                // POI is always the last entry in pointofinterestList, and every
                                // rejection below deletes that last entry so a refused flatland
                                // leaves no stray POI behind.
                                if (errorPOItoast && GlobalVarsClass.mission.pointofinterestList != null) {
                                    // Vertical drop from the drone to the new POI. Zero is
                                    // accepted and negative is rejected with the high-altitude
                                    // error.
                                    float distance_to_poi = GlobalVarsClass.droneLocationAlt - GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.mission.pointofinterestList.size() - 1).poialtitude;
                                    if (distance_to_poi >= 0) {
                                        LatLng drone_location = new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng);

                                        // The last argument is the index of the POI the route is
                                        // built around.
                                        FlatLandClass flatland = new FlatLandClass(GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.mission.pointofinterestList.size() - 1), drone_location, GlobalVarsClass.droneLocationAlt, numfotos, GlobalVarsClass.gimbal_max_angle, GlobalVarsClass.mission.pointofinterestList.size() - 1);

                                        boolean correct_paranmeters = true;

                                        //CHECK PARAMETERS
                                        if (!flatland.check_num_fotos()) {
                                            correct_paranmeters = false;
                                            // The reported limit depends on the version: 4 photos
                                            // without the unlock and 18 otherwise.
                                            if (Definitions.free_version && !Definitions.has_unlocked_flatland) {
                                                setResultToToast(getString(R.string.error_max_num_fotos_free) + "4", true);
                                            } else {
                                                setResultToToast(getString(R.string.error_max_num_fotos_pro) + "18", true);
                                            }

                                            GlobalFunctions.delete_POI(myContext, GlobalVarsClass.mission.pointofinterestList.size() - 1);
                                        } else {
                                            if (!flatland.check_start_height()) {
                                                correct_paranmeters = false;
                                                setResultToToast(getString(R.string.error_max_start_altitude), true);
                                                GlobalFunctions.delete_POI(myContext, GlobalVarsClass.mission.pointofinterestList.size() - 1);
                                            } else {
                                                if (!flatland.check_final_height(GlobalVarsClass.Max_altitude_Flight)) {
                                                    correct_paranmeters = false;
                                                    setResultToToast(getString(R.string.error_max_final_altitude), true);
                                                    GlobalFunctions.delete_POI(myContext, GlobalVarsClass.mission.pointofinterestList.size() - 1);
                                                }
                                            }
                                        }

                                        //PARAMETERS CORRECT:
                                        if (correct_paranmeters) {
                                            List<WpClass> wps = flatland.generate_route_list();

                                            boolean achieved_error = false;
                                            // All waypoints are attempted even after one fails.
                                            // Waypoints already inserted are kept, and
                                            // achieved_error only records that at least one insert
                                            // failed.
                                            for (int i = 0; i < wps.size(); i++) {
                                                boolean result = GlobalFunctions.insert_blue_waypoint(myContext, wps.get(i));
                                                if (!result) {
                                                    achieved_error = true;
                                                }
                                            }

                                            // Heading mode and automatic gimbal are switched only
                                            // when every waypoint was inserted.
                                            if (achieved_error) {
                                                GlobalFunctions.print_max_wp_error(myContext);
                                            } else {
                                                setResultToToast(getString(R.string.toast_flatland_mission_ok), false);
                                                // The generated route keeps the aircraft pointed at
                                                // the POI.
                                                GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST;
                                                set_gimbal_mode_auto(true);
                                            }
                                        }
                                    } else {
                                        setResultToToast(getString(R.string.error_gimbal_highaltitude), true);
                                        GlobalFunctions.delete_POI(myContext, GlobalVarsClass.mission.pointofinterestList.size() - 1);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create();

                dialog.show();
                // Cancel and the positive button both end in a dismiss, so this is the single
                // place that clears main_dialog_opened once the dialog has been shown.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
            }
        }
    }


    /**
     * Adds a POI from the current drone pose. In altitude mode the given altitude is projected
     * along the gimbal pitch, and in distance mode the POI is taken at the given distance. Returns
     * true only when the POI was added.
     */
    private boolean set_cam_poi(float value, boolean altitude_mode, boolean show_texts) {
        boolean errorPOItoast = false;
        if (altitude_mode) { //ALTITUDE MODE
            float altitude = value;
            float cam_height = GlobalVarsClass.droneLocationAlt - altitude;
            // Strictly greater than zero here, while check_flatland_altitude_error only flags a
            // negative height. An altitude equal to the drone's passes the preview but is rejected
            // on confirm.
            if (cam_height > 0) {
                if (GlobalVarsClass.gimbalpitch > 0.5f) {
                    LatLng poiLocation = Utils.calculate_poi_from_cam_alt(cam_height, GlobalVarsClass.gimbalpitch, GlobalVarsClass.droneHeading);
                    if (onMapClickPOI(poiLocation, altitude)) {
                        if (show_texts) {
                            setResultToToast(getString(R.string.toast_POI_set), false);
                        }
                        errorPOItoast = true;

                    } else {
                        GlobalFunctions.print_max_wp_error(myContext);
                    }
                } else {
                    setResultToToast(getString(R.string.error_gimbal_lowangle), true);
                }
            } else {
                setResultToToast(getString(R.string.error_gimbal_highaltitude), true);
            }
        } else { //DISTANCE MODE
            // Distance mode checks neither gimbal pitch nor height, and it always shows the
            // success toast whatever show_texts says. show_texts only affects altitude mode.
            float dist = value;

            PoiClass pointofinteres_obtained = Utils.calculate_poi_from_cam_dist(GlobalVarsClass.droneLocationAlt, GlobalVarsClass.gimbalpitch, GlobalVarsClass.droneHeading, dist);
            if (onMapClickPOI(pointofinteres_obtained.pointofinterest, pointofinteres_obtained.poialtitude)) {
                setResultToToast(getString(R.string.toast_POI_set), false);
                errorPOItoast = true;
            } else {
                GlobalFunctions.print_max_wp_error(myContext);
            }
        }
        return errorPOItoast;
    }

    //COUNTRY CODE
    private void showRequireCountryUpdateDialog() {
        // This uses a separate flag from the main dialog, so the country code dialog can appear
        // while a main dialog is open.
        if (!GlobalVarsClass.secondary_dialog_opened) {
            GlobalVarsClass.secondary_dialog_opened = true;
            ScrollView wayPointSettings = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_countrycode, null);

            if (!GlobalVarsClass.activityIsRunning || isFinishing()) {
                GlobalVarsClass.secondary_dialog_opened = false;
            } else {
                AlertDialog dialog = new AlertDialog.Builder(ActivityOnMission.this, R.style.dialog_style)
                        .setTitle("")
                        .setView(wayPointSettings)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                // The AirLink is fetched on each accept. Without an AirLink
                                // nothing happens, and a failed update shows no message.
                                mAirlink = MApplication.getProductInstance().getAirLink();
                                if (mAirlink != null) {
                                    mAirlink.updateCountryCode(new CommonCallbacks.CompletionCallback() {
                                        @Override
                                        public void onResult(DJIError djiError) {
                                            if (djiError == null) {
                                                setResultToToast(getString(R.string.Text_countrycode_ok), false);
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create();

                dialog.show();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.secondary_dialog_opened = false;
                    }
                });
            }
        }
    }


    private void ask_autotakeoff() {
        if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.sms_take_off_ask)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            autotakeoff();
                        }

                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            // The message view exists only after the dialog has been shown, which is why centering
            // is applied after show().
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            dialog.show();
        }
    }


    /**
     * Starts automatic takeoff and reports the outcome through a toast from the SDK callback.
     */
    private void autotakeoff() {
        // Takeoff is silently skipped when no flight controller is available.
        if (GlobalVarsClass.mFlightController != null) {
            GlobalVarsClass.mFlightController.startTakeoff(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        setResultToToast(getString(R.string.error_takeoff) + djiError.getDescription(), true);
                    } else {
                        setResultToToast(getString(R.string.toast_start_takeoff), false);
                    }
                }
            });
        }

    }

}
