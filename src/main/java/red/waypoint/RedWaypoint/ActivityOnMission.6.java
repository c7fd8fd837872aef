package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.QuickShotMode;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;

import java.util.ArrayList;

/**
 * Mission screen that also drives ActiveTrack through the TrackingClass helper. Its settings
 * dialog edits selected_* copies of the tracking state and writes them back only when the dialog
 * is accepted.
 */
public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {

    private TrackingClass trackingclass = new TrackingClass(this);

    /**
     * Builds and shows the tracking settings dialog. The GlobalVarsClass.main_dialog_opened flag
     * allows one main dialog at a time. It is cleared on dismiss, or right away when the dialog
     * cannot be shown.
     */
    private void showTrackDialog() {
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            ScrollView alllayout = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_trackmission, null);

            final Spinner trackingmode_sp = alllayout.findViewById(R.id.tracking_mode_sp);

            final LinearLayout All_track_layout = alllayout.findViewById(R.id.alltracklayout);

            final LinearLayout Active_track_layout = alllayout.findViewById(R.id.Active_track_mode_layout);

            final LinearLayout QuickShot_track_layout = alllayout.findViewById(R.id.QuickShot_mode_layout);

            final Spinner active_tracksp = alllayout.findViewById(R.id.active_tracksp);

            final Spinner QuickShot_sp = alllayout.findViewById(R.id.QuickShotsp);

            Switch tracking_enable_sw = alllayout.findViewById(R.id.tracking_enable_sw);
            final Switch tracking_backwards_sw = alllayout.findViewById(R.id.tracking_backwards_sw);

            // Capabilities and current settings are read again each time the dialog opens, so the
            // dialog starts from the operator's present state.
            trackingclass.auto_sensing_supported = trackingclass.getActiveTrackOperator().isAutoSensingSupported();

            trackingclass.selected_track_mode_enabled = trackingclass.mission_track_on;

            tracking_enable_sw.setChecked(trackingclass.selected_track_mode_enabled);

            // The mode-specific controls stay hidden while tracking is off.
            if (!trackingclass.selected_track_mode_enabled) {
                All_track_layout.setVisibility(View.GONE);
            }

            tracking_enable_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Tracking can only be switched on in flight. Resetting the switch to false
                    // calls this listener again with b false, which also hides the layout.
                    if (b) {
                        if (!GlobalVarsClass.drone_state_flying) {
                            trackingclass.selected_track_mode_enabled = false;
                            setResultToToast(getString(R.string.error_need_takeoff), true);
                            tracking_enable_sw.setChecked(false);
                        } else {
                            trackingclass.selected_track_mode_enabled = true;
                            All_track_layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        trackingclass.selected_track_mode_enabled = false;
                        All_track_layout.setVisibility(View.GONE);
                    }
                }
            });

            // Reset on every opening, so the recommended configuration is applied only if the
            // button was pressed in this dialog.
            trackingclass.recommended_setclicked = false;

            Button recommended_configuration_btn = alllayout.findViewById(R.id.recommended_configuration_btn);

            recommended_configuration_btn.setVisibility(View.GONE);

            recommended_configuration_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackingclass.recommended_setclicked = true;
                }
            });

            // The answer arrives through a callback. Both branches set is_retreat_enabled and
            // selected_retreat_enabled to the same value, so accepting writes retreat only if the
            // user changed the switch. On failure, both are treated as off.
            trackingclass.getActiveTrackOperator().getRetreatEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    trackingclass.is_retreat_enabled = aBoolean;
                    tracking_backwards_sw.setChecked(aBoolean);
                    trackingclass.selected_retreat_enabled = aBoolean;
                }

                @Override
                public void onFailure(DJIError djiError) {
                    trackingclass.is_retreat_enabled = false;
                    setResultToToast(getString(R.string.error_get_retreat), true);
                    tracking_backwards_sw.setChecked(false);
                    trackingclass.selected_retreat_enabled = false;
                }
            });

            tracking_backwards_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    trackingclass.selected_retreat_enabled = b;
                }
            });

            // The current state and the user's choice start equal. The comparison on accept then
            // toggles gesture mode only when they differ.
            trackingclass.is_gesture_mode = trackingclass.getActiveTrackOperator().isGestureModeEnabled();
            trackingclass.selected_gesture_mode = trackingclass.is_gesture_mode;

            ArrayList track_mode_items = new ArrayList();
            track_mode_items.add(getResources().getString(R.string.Gesture));
            track_mode_items.add(getResources().getString(R.string.Text_Selectionmode));

            ArrayAdapter track_mode_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, track_mode_items);
            track_mode_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            trackingmode_sp.setAdapter(track_mode_adapter);

            // Position 0 is Gesture and position 1 is selection mode, matching the order of
            // track_mode_items.
            if (trackingclass.is_gesture_mode) {
                trackingmode_sp.setSelection(0, false);
                Active_track_layout.setVisibility(View.GONE);
            } else {
                trackingmode_sp.setSelection(1, false);
                Active_track_layout.setVisibility(View.VISIBLE);
            }

            // The spinner may report its initial selection once laid out. That call writes the
            // same value that was already set above.
            trackingmode_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        trackingclass.selected_gesture_mode = true;
                        Active_track_layout.setVisibility(View.GONE);
                    } else {
                        trackingclass.selected_gesture_mode = false;
                        Active_track_layout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // UNKNOWN has no spinner entry, so it falls back to TRACE. The ordinal then points at
            // a real row.
            if (trackingclass.currentActiveTrackMode.equals(dji.common.mission.activetrack.ActiveTrackMode.UNKNOWN)) {
                trackingclass.currentActiveTrackMode = dji.common.mission.activetrack.ActiveTrackMode.TRACE;
            }

            trackingclass.selectedActiveTrackMode = trackingclass.currentActiveTrackMode;
            // The position in this list is read as an ActiveTrackMode ordinal, both when selecting
            // and in the listener. The labels must therefore stay in the enum's declaration order.
            ArrayList<String> param = new ArrayList<String>();
            param.add(getResources().getString(R.string.Trace));
            param.add(getResources().getString(R.string.Profile));
            param.add(getResources().getString(R.string.Text_heading));
            param.add(getResources().getString(R.string.Text_gimbal));

            BaseProduct product = MApplication.getProductInstance();

            // The quick shot entry is offered only for a Spark. Other products get the four first
            // entries.
            if (Model.Spark.equals(product.getModel())) {
                param.add(getResources().getString(R.string.Text_quickshotmode));
            }

            active_tracksp.setSelection(trackingclass.currentActiveTrackMode.ordinal(), false);
            ArrayAdapter<String> active_tracksp_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, param);
            active_tracksp_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            active_tracksp.setAdapter(active_tracksp_adapter);

            // The quick shot panel is visible only for a Spark whose current mode is QUICK_SHOT.
            if (Model.Spark.equals(product.getModel())) {
                if (trackingclass.currentActiveTrackMode.equals(dji.common.mission.activetrack.ActiveTrackMode.QUICK_SHOT)) {
                    QuickShot_track_layout.setVisibility(View.VISIBLE);
                } else {
                    QuickShot_track_layout.setVisibility(View.GONE);
                }
            } else {
                QuickShot_track_layout.setVisibility(View.GONE);
            }

            active_tracksp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The spinner position is mapped back to a mode by comparing it with each enum
                    // ordinal. A position that matches none of these leaves
                    // selectedActiveTrackMode unchanged.
                    if (i == dji.common.mission.activetrack.ActiveTrackMode.TRACE.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.TRACE;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.PROFILE.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.PROFILE;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.SPOTLIGHT.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.SPOTLIGHT;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.SPOTLIGHT_PRO.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.SPOTLIGHT_PRO;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.QUICK_SHOT.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.QUICK_SHOT;
                        QuickShot_track_layout.setVisibility(View.VISIBLE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.SPOTLIGHT_HEAT_POINT.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.SPOTLIGHT_HEAT_POINT;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (Model.Spark.equals(product.getModel())) {
                // UNKNOWN has no entry in the list, so it falls back to DRONIE.
                if (trackingclass.currentQuickShotMode.equals(QuickShotMode.UNKNOWN)) {
                    trackingclass.currentQuickShotMode = QuickShotMode.DRONIE;
                }

                trackingclass.selectedQuickshottype = trackingclass.currentQuickShotMode;
                // As with the track modes, each label's position must equal the QuickShotMode
                // ordinal it stands for.
                ArrayList<String> param_s = new ArrayList<String>();
                param_s.add(getResources().getString(R.string.Circle));
                param_s.add(getResources().getString(R.string.Dronie));
                param_s.add(getResources().getString(R.string.Helix));
                param_s.add(getResources().getString(R.string.Rocket));
                param_s.add(getResources().getString(R.string.Boomerang));
                param_s.add(getResources().getString(R.string.Asteroid));
                param_s.add(getResources().getString(R.string.Dollyzoom));

                ArrayAdapter<String> QuickShot_sp_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, param_s);
                QuickShot_sp_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
                QuickShot_sp.setAdapter(QuickShot_sp_adapter);
                QuickShot_sp.setSelection(trackingclass.currentQuickShotMode.ordinal(), false);

                QuickShot_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == QuickShotMode.CIRCLE.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.CIRCLE;
                        } else if (i == QuickShotMode.DRONIE.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.DRONIE;
                        } else if (i == QuickShotMode.HELIX.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.HELIX;
                        } else if (i == QuickShotMode.ROCKET.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.ROCKET;
                        } else if (i == QuickShotMode.BOOMERANG.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.BOOMERANG;
                        } else if (i == QuickShotMode.ASTEROID.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.ASTEROID;
                        } else if (i == QuickShotMode.DOLLY_ZOOM.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.DOLLY_ZOOM;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            // Showing a dialog for an activity that is finishing or no longer running can fail. In
            // that case the dialog is skipped and the open flag is released at once.
            if(GlobalVarsClass.activityIsRunning && !this.isFinishing()) {
                final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(alllayout)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The tracking mode is switched only when the user's choice
                                // differs from the current state.
                                if (trackingclass.selected_track_mode_enabled != trackingclass.mission_track_on) {
                                    if (trackingclass.selected_track_mode_enabled) {
                                        Enable_Trackmode();
                                    } else {
                                        Disable_Trackmode();
                                    }
                                }

                                // The remaining settings are sent only while tracking stays
                                // enabled. Errors arrive asynchronously and are reported through
                                // toasts.
                                if (trackingclass.selected_track_mode_enabled) {

                                    if (trackingclass.recommended_setclicked) {
                                        trackingclass.getActiveTrackOperator().setRecommendedConfiguration(new CommonCallbacks.CompletionCallback() {
                                            @Override
                                            public void onResult(DJIError djiError) {
                                                if (djiError != null) {
                                                    setResultToToast(getString(R.string.error_recommended_config) + djiError.getDescription(), true);
                                                }
                                            }
                                        });
                                    }

                                    if (trackingclass.is_retreat_enabled != trackingclass.selected_retreat_enabled) {

                                        trackingclass.getActiveTrackOperator().setRetreatEnabled(trackingclass.selected_retreat_enabled, new CommonCallbacks.CompletionCallback() {
                                            @Override
                                            public void onResult(DJIError djiError) {
                                                if (djiError != null) {
                                                    setResultToToast(getString(R.string.error_set_retreat) + djiError.getDescription(), true);
                                                }
                                            }
                                        });
                                    }
                                    if (trackingclass.selected_gesture_mode != trackingclass.is_gesture_mode) {
                                        if (trackingclass.selected_gesture_mode) {
                                            trackingclass.Enable_gesture_mode();
                                        } else {
                                            trackingclass.Disable_gesture_mode();
                                        }
                                    }
                                    // Committed only on accept. Cancelling leaves
                                    // currentActiveTrackMode as it was, and the selected values
                                    // are rebuilt on the next opening.
                                    trackingclass.currentActiveTrackMode = trackingclass.selectedActiveTrackMode;
                                    // Auto sensing is requested only outside gesture mode and only
                                    // when the operator reports support for it.
                                    if (!trackingclass.selected_gesture_mode) {
                                        if (trackingclass.auto_sensing_supported) {
                                            trackingclass.getActiveTrackOperator().enableAutoSensing(new CommonCallbacks.CompletionCallback() {
                                                @Override
                                                public void onResult(DJIError djiError) {
                                                    if (djiError != null) {
                                                        setResultToToast(getString(R.string.error_enabling_autosense), true);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Outside the Spark branch, this method never sets
                                    // selectedQuickshottype. The value left from earlier is copied
                                    // unchanged.
                                    trackingclass.currentQuickShotMode = trackingclass.selectedQuickshottype;
                                    // Quick shot auto sensing is requested only in selection mode
                                    // with QUICK_SHOT as the committed mode.
                                    if (!trackingclass.selected_gesture_mode) {
                                        if (trackingclass.currentActiveTrackMode.equals(dji.common.mission.activetrack.ActiveTrackMode.QUICK_SHOT)) {
                                            if (trackingclass.auto_sensing_supported) {
                                                trackingclass.getActiveTrackOperator().enableAutoSensingForQuickShot(new CommonCallbacks.CompletionCallback() {
                                                    @Override
                                                    public void onResult(DJIError djiError) {
                                                        if (djiError != null) {
                                                            setResultToToast(getString(R.string.error_enabling_qsautosense), true);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }

                                }
                            }
                        }).create();

                dialog.show();
                // Clearing the flag here covers every way the dialog closes, including the back
                // button and taps outside it.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });

                // The dialog is widened to 70% of the screen width. For example, 1080 px gives
                // (int)(1080 * 0.7) = 756 px.
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) myContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // All other window attributes are copied first, so only the width changes. This
                // runs after show(), so it applies to the window now on screen.
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = (int)(width * 0.7f);
                dialog.getWindow().setAttributes(params);
            }
            else {
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

}
