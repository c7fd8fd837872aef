/*
 * Walks the user through a chain of help overlays for the map screen, showing one GuideView at a
 * time. Each ShowHelpMap call highlights one view of the activity with a bold title and an HTML
 * body. When it is dismissed, it calls ShowHelpMap again for the next panel, chosen by type. The
 * shared GlobalVarsClass.main_dialog_opened flag stops an overlay from opening over another dialog
 * and is released on each dismiss. With GlobalVarsClass.activity_mode_online false, the chain ends
 * after the location panel; otherwise it continues through the flight, telemetry, status and
 * camera panels up to type 26.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**************************************************************************************************
 * This class is the responsible of the help panels
 **************************************************************************************************/
class DialogHelpMap{
    /**
     * Used to build each overlay and to read the string resources for the titles and bodies.
     */
    private Context myContext;
    /**
     * Each panel looks up the view it highlights by id in this activity's layout.
     */
    private Activity activity;

    DialogHelpMap(Context context,Activity act){
        this.myContext=context;
        this.activity=act;
    }

    /**
     * idview is the view to highlight and type is this panel's place in the chain, from 0 to 26.
     * helpmapButton is only passed along so the last dismiss can reset its background. A type
     * outside that range ends the chain on dismiss and leaves the button as it is.
     */
    void ShowHelpMap(final String title, final String body, final int idview, final int type, final Button helpmapButton)
    {
        // If another dialog or overlay already holds the flag, nothing is shown and the chain
        // stops, since only a dismiss callback schedules the next panel.
        if (!GlobalVarsClass.main_dialog_opened){
            GlobalVarsClass.main_dialog_opened = true;

            // Only the HTML span is set as content, so a panel passed an empty body shows just its
            // title. DismissType.anywhere lets any tap close the overlay and move the chain on.
            final GuideView myGuide = new GuideView.Builder(myContext)
                    .setTitle(title)
                    .setTitleTypeFace(Typeface.DEFAULT_BOLD)
                    .setContentSpan((Spannable) Html.fromHtml(body))
                    .setGravity(Gravity.center)
                    .setTargetView(activity.findViewById(idview))
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            // Clearing the flag must come before the next call, or that call's
                            // guard would treat the dialog as still open and end the chain.
                            GlobalVarsClass.main_dialog_opened = false;

                            // Each branch shows the panel for type plus one. For example,
                            // dismissing the type 0 panel opens the tools panel with type 1, and
                            // dismissing that opens the first mission-config panel with type 2.
                            if (type==0) {
                                ShowHelpMap(myContext.getString(R.string.Help_tool_header),myContext.getString(R.string.Help_tool),R.id.tools_button,1,helpmapButton);
                            }else if (type==1) {
                                ShowHelpMap(myContext.getString(R.string.Help_config_header_1),myContext.getString(R.string.Help_config_1),R.id.config_mission_button,2,helpmapButton);
                            }else if (type==2) {
                                // The mission-config button is highlighted twice in a row, as
                                // types 2 and 3, each time with a different title and body.
                                ShowHelpMap(myContext.getString(R.string.Help_config_header_2),myContext.getString(R.string.Help_config_2),R.id.config_mission_button,3,helpmapButton);
                            }else if (type==3) {
                                ShowHelpMap(myContext.getString(R.string.Help_edit_header),myContext.getString(R.string.Help_edit),R.id.wp_mode_button_layout,4,helpmapButton);
                            }else if (type==4) {
                                ShowHelpMap(myContext.getString(R.string.Help_file_header),myContext.getString(R.string.Help_file),R.id.file_button,5,helpmapButton);
                            }else if (type==5) {
                                ShowHelpMap(myContext.getString(R.string.Help_expcontr_header),"",R.id.expandcontract_buttonmap,6,helpmapButton);
                            } else if (type==6) {
                                ShowHelpMap(myContext.getString(R.string.Help_marker_sel_header),myContext.getString(R.string.Help_marker_sel),R.id.selected_wp_button,7,helpmapButton);
                            }else if (type==7) {
                                ShowHelpMap(myContext.getString(R.string.Help_delete_header),myContext.getString(R.string.Help_delete),R.id.clear_wps_button,8,helpmapButton);
                            }else if (type==8) {
                                ShowHelpMap(myContext.getString(R.string.Help_location_header),myContext.getString(R.string.Help_location),R.id.locate_button,9,helpmapButton);
                            } else if (type==9) {
                                // Outside online mode the chain ends after ten panels (types 0 to
                                // 9), skipping the simulator, flight-control, telemetry and status
                                // panels, and resets the button here.
                                if (!GlobalVarsClass.activity_mode_online) {
                                    helpmapButton.setBackgroundColor(Color.BLACK);
                                }else{
                                    // In online mode the chain goes on to the simulator panel and
                                    // then through type 26, 27 panels in all.
                                    ShowHelpMap(myContext.getString(R.string.Help_simulation_header),myContext.getString(R.string.Help_simulation),R.id.simulator_button,10,helpmapButton);
                                }
                            } else if (type==10) {
                                ShowHelpMap(myContext.getString(R.string.Help_toland_header),myContext.getString(R.string.Help_toland),R.id.to_button,11,helpmapButton);
                            } else if (type==11) {
                                ShowHelpMap(myContext.getString(R.string.Help_gohome_header),myContext.getString(R.string.Help_gohome),R.id.rh_button,12,helpmapButton);
                            } else if (type==12) {
                                ShowHelpMap(myContext.getString(R.string.Help_startpause_header),myContext.getString(R.string.Help_startpause),R.id.startpausemission_button,13,helpmapButton);
                            } else if (type==13) {
                                ShowHelpMap(myContext.getString(R.string.Help_stop_header),"",R.id.stopmission_button,14,helpmapButton);
                            } else if (type==14) {
                                ShowHelpMap(myContext.getString(R.string.Help_time_header),myContext.getString(R.string.Help_time),R.id.layout_tel_time,15,helpmapButton);
                            }else if (type==15) {
                                ShowHelpMap(myContext.getString(R.string.Help_distance_header),myContext.getString(R.string.Help_distance),R.id.layout_tel_dist,16,helpmapButton);
                            }else if (type==16) {
                                ShowHelpMap(myContext.getString(R.string.Help_speed_header),myContext.getString(R.string.Help_speed),R.id.layout_tel_speed,17,helpmapButton);
                            }else if (type==17) {
                                ShowHelpMap(myContext.getString(R.string.Help_altitude_header),myContext.getString(R.string.Help_altitude),R.id.layout_tel_alt,18,helpmapButton);
                            }else if (type==18) {
                                ShowHelpMap(myContext.getString(R.string.Help_preflight_header),myContext.getString(R.string.Help_preflight),R.id.custom_pre_flight_status,19,helpmapButton);
                            }else if (type==19) {
                                ShowHelpMap(myContext.getString(R.string.Help_flightmode_header),"",R.id.custom_flight_mode,20,helpmapButton);
                            }else if (type==20) {
                                ShowHelpMap(myContext.getString(R.string.Help_gps_header),myContext.getString(R.string.Help_gps),R.id.custom_gps_signal,21,helpmapButton);
                            }else if (type==21) {
                                ShowHelpMap(myContext.getString(R.string.Help_rc_header),"",R.id.custom_remote_control,22,helpmapButton);
                            }else if (type==22) {
                                ShowHelpMap(myContext.getString(R.string.Help_wifi_header),"",R.id.custom_wifi_signal,23,helpmapButton);
                            }else if (type==23) {
                                ShowHelpMap(myContext.getString(R.string.Help_battery_header),"",R.id.layout_battery_map,24,helpmapButton);
                            }else if (type==24) {
                                ShowHelpMap(myContext.getString(R.string.Help_batt_time_header),"",R.id.remaining_flight_time_wdgt,25,helpmapButton);
                            }else if (type==25) {
                                ShowHelpMap(myContext.getString(R.string.Help_camview_header),"",R.id.video_previewer,26,helpmapButton);
                            }else if (type==26){
                                // The camera-view panel (type 26) is the last one, so no overlay
                                // follows and the help button's highlight is turned back to black.
                                helpmapButton.setBackgroundColor(Color.BLACK);
                            }
                        }
                    })
                    .build();
            myGuide.show();
        }
    }
}
