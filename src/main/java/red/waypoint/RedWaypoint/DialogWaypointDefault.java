/*
 * Builds and shows a dialog that edits the default waypoint altitude, heading, gimbal pitch,
 * point-of-interest target and action list, then writes accepted values back into GlobalVarsClass
 * statics. Most edits go to working copies: actions are copied into a temporary list and the POI
 * choice goes to selected_defaultwp2poinum_selected, and the accept button commits them. The
 * main_dialog_opened flag stops a second dialog from opening, and it is cleared when the dialog is
 * dismissed or cannot be shown. Action rows stay in step with the temporary list through an
 * Action_View and its callback.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import red.waypoint.Common.ActionClass;
import red.waypoint.Common.ActionClassFunctions;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

/**
 * Holds only the context and the action view helper; all edited values live in locals captured by
 * the listeners or in GlobalVarsClass.
 */
class DialogWaypointDefault {

    /**
     * Must be an Activity, because the method casts it to Activity before showing the dialog.
     */
    private Context myContext;
    /**
     * Kept as a field so the action callback, which is created before this is assigned, can reach
     * it; it is set before any action row exists that could fire the callback.
     */
    private Action_View tmp_action;

    DialogWaypointDefault(Context context)
    {
        myContext = context;
    }

    /**
     * Does nothing when another main dialog is already open, so repeated taps cannot stack
     * dialogs.
     */
    void show_WP_Default_Config_Dialog()
    {
        if (!GlobalVarsClass.main_dialog_opened)
        {
            // Set before any view is built; every path out of this branch clears it again, either
            // on dismiss or in the else branch at the end.
            GlobalVarsClass.main_dialog_opened = true;
            final LayoutInflater inflater = LayoutInflater.from(myContext);
            ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.dialog_waypoint_default, null);

            // Working copy of the default actions, rebuilt from each entry's fields, so add and
            // delete edits do not touch the global list until accept replaces it.
            final List<ActionClass> tmp_default_action_class_list = new ArrayList<>();

            for(int i=0;i<GlobalVarsClass.default_action_class_list.size();i++)
            {
                ActionClassFunctions.add_action(tmp_default_action_class_list,GlobalVarsClass.default_action_class_list.get(i).type,GlobalVarsClass.default_action_class_list.get(i).time,GlobalVarsClass.default_action_class_list.get(i).speed,GlobalVarsClass.default_action_class_list.get(i).gimbal_angle,GlobalVarsClass.default_action_class_list.get(i).gimbal_time);
            }
            final LinearLayout actionlayout = scrollView.findViewById(R.id.default_action_layout);

            View wp_altitude_view = scrollView.findViewById(R.id.WP_Altitude_GeneralView);
            // Callbacks are empty because the values are read from each widget's value field only
            // when accept or overwrite is pressed.
            SeekbarWidgetCallback wp_altitude_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText value) {

                }
            };
            final CustomizedSeekbarWidget wp_altitude_widget = new CustomizedSeekbarWidget(wp_altitude_view,myContext,wp_altitude_callback);
            wp_altitude_widget.set_name(myContext.getString(R.string.Text_altitude));
            // Altitude is stored in meters; in feet mode the displayed value is converted with
            // meterToFoot and converted back with footToMeter on accept.
            if (GlobalVarsClass.units_meters)
            {
                    wp_altitude_widget.set_units(myContext.getString(R.string.units_meters));
                    wp_altitude_widget.set_value(String.format(Locale.US,"%.1f", GlobalVarsClass.defaultaltitude),false,true);
            }
            else
            {
                wp_altitude_widget.set_units(myContext.getString(R.string.units_feet));
                wp_altitude_widget.set_value(String.format(Locale.US,"%.1f",UnitsConversions.meterToFoot(GlobalVarsClass.defaultaltitude)),false,true);
                wp_altitude_widget.set_distance_convert();
            }
            // The lower bound of 2.0 matches the check on accept that rejects altitudes below 2.
            wp_altitude_widget.set_max_min(GlobalVarsClass.Max_altitude_Flight,2.0f);
            // The initial progress is the stored altitude cast to int, so a value of 30.7 starts
            // the seekbar at 30.
            wp_altitude_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.Max_altitude_Flight,2.0f,1,(int) GlobalVarsClass.defaultaltitude);
            wp_altitude_widget.activate_listeners();


            View wp_heading_view = scrollView.findViewById(R.id.WP_Heading_GeneralView);
            SeekbarWidgetCallback wp_heading_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText value)
                {

                }
            };
            final CustomizedSeekbarWidget wp_heading_widget = new CustomizedSeekbarWidget(wp_heading_view,myContext,wp_heading_callback);
            wp_heading_widget.set_name(myContext.getString(R.string.Text_heading));
            wp_heading_widget.set_units(myContext.getString(R.string.units_deg));
            // Heading is an integer in the 0 to 360 range set below, the same range accepted on
            // accept.
            wp_heading_widget.set_value(String.format(Locale.US,"%d",GlobalVarsClass.defaultheading),true,true);
            wp_heading_widget.set_max_min(360,0);
            wp_heading_widget.set_seekbar_max_min_factor_progress(360,0,1,GlobalVarsClass.defaultheading);
            wp_heading_widget.activate_listeners();

            // Clamps the stored pitch into the gimbal's range before it seeds the widget; this
            // writes the global default even if the dialog is later cancelled.
            if(GlobalVarsClass.defaultgimbalpitch<GlobalVarsClass.gimbal_min_angle)
            {
                GlobalVarsClass.defaultgimbalpitch = GlobalVarsClass.gimbal_min_angle;
            }
            else if(GlobalVarsClass.defaultgimbalpitch>GlobalVarsClass.gimbal_max_angle)
            {
                GlobalVarsClass.defaultgimbalpitch = GlobalVarsClass.gimbal_max_angle;
            }

            // The custom initial and final pitches are reset to the clamped default at the moment
            // the dialog opens.
            GlobalVarsClass.custom_initgimbalpitch = GlobalVarsClass.defaultgimbalpitch;
            GlobalVarsClass.custom_finalgimbalpitch = GlobalVarsClass.defaultgimbalpitch;
            View wp_gimbal_view = scrollView.findViewById(R.id.WP_Gimbal_GeneralView);
            SeekbarWidgetCallback wp_gimbal_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText value)
                {

                }
            };
            final CustomizedSeekbarWidget wp_gimbal_widget = new CustomizedSeekbarWidget(wp_gimbal_view,myContext,wp_gimbal_callback);
            wp_gimbal_widget.set_name(myContext.getString(R.string.Text_gimbal));
            wp_gimbal_widget.set_units(myContext.getString(R.string.units_deg));
            wp_gimbal_widget.set_value(String.format(Locale.US,"%.1f",GlobalVarsClass.defaultgimbalpitch),false,true);
            wp_gimbal_widget.set_max_min(GlobalVarsClass.gimbal_max_angle,GlobalVarsClass.gimbal_min_angle);
            wp_gimbal_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.gimbal_max_angle,GlobalVarsClass.gimbal_min_angle,1,GlobalVarsClass.defaultgimbalpitch);
            wp_gimbal_widget.activate_listeners();

            // Working copy of the POI choice, changed by the spinner and copied back only on
            // accept.
            GlobalVarsClass.selected_defaultwp2poinum_selected = GlobalVarsClass.defaultwp2poinum_selected;

            Spinner wp_to_poi_spinner;
            wp_to_poi_spinner = scrollView.findViewById(R.id.wp2poi_spinner);
            ArrayList<String> spinnerArray = new ArrayList<>();
            // Entry 0 is "none" and entry i+1 is the POI at list index i, so a mission with two
            // POIs gives three entries.
            spinnerArray.add(myContext.getString(R.string.Text_none));
            for(int i =0;i<GlobalVarsClass.mission.pointofinterestList.size();i++)
            {
                spinnerArray.add(myContext.getString(R.string.Text_POI_space)+(i+1));
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(myContext,R.layout.spinner_item_style,spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            wp_to_poi_spinner.setAdapter(spinnerArrayAdapter);
            // The stored index is shifted by one, so -1 selects "none"; passing false sets the
            // selection without animation.
            wp_to_poi_spinner.setSelection(GlobalVarsClass.selected_defaultwp2poinum_selected+1,false);

            wp_to_poi_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // entry 0 is "none", so the stored POI index is shifted by one (-1 means none)
                    GlobalVarsClass.selected_defaultwp2poinum_selected = i-1;
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Inflated row views, kept parallel to tmp_default_action_class_list so that view i
            // shows action i.
            final List<View> temporal_views = new ArrayList<>();
            ActionViewCallback tmp_action_list_callback = new ActionViewCallback() {
                @Override
                public void callbackCall(int type, int position)
                {
                    // Type 1 appends a default action with NONE type, the desired speed and a
                    // gimbal time of 0.1; the new row's index is the list size minus one, e.g. 3
                    // existing actions give index 3, which is also its slot in temporal_views.
                    if (type == 1) {
                        ActionClassFunctions.add_action(tmp_default_action_class_list, Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                        temporal_views.add(inflater.inflate(R.layout.widget_action, null, false));
                        int index_aux = tmp_default_action_class_list.size() - 1;
                        actionlayout.addView(temporal_views.get(index_aux));
                        tmp_action.add_a_new_action(tmp_default_action_class_list.get(index_aux));
                        tmp_action.fill_action_spinner(myContext, temporal_views.get(index_aux), index_aux);
                    }
                    else if(type == 0)
                    {
                        //delete the action at the given position and rebuild the views
                        for(int i =0;i<tmp_default_action_class_list.size();i++)
                            actionlayout.removeView(temporal_views.get(i));

                        // The removal loop ran with the list size before deletion, which equals
                        // the number of views, so every row was taken off the layout.
                        temporal_views.clear();
                        // After deleting, all rows are inflated again so each spinner is filled
                        // with its new position; reusing the old views would leave later rows
                        // pointing at shifted indices.
                        ActionClassFunctions.delete_action(tmp_default_action_class_list,position);
                        tmp_action.remove_action(position);
                        tmp_action.update_actionlist(tmp_default_action_class_list);
                        for(int i =0;i<tmp_default_action_class_list.size();i++) {
                            temporal_views.add(inflater.inflate(R.layout.widget_action, null, false));
                            actionlayout.addView(temporal_views.get(i));
                            tmp_action.fill_action_spinner(myContext, temporal_views.get(i), i);
                        }

                    }
                    else if(type == 2)
                    {
                        // Type 2 only shows a toast and changes nothing.
                        GlobalFunctions.setResultToToastGlobal(myContext,myContext.getString(R.string.free_not_available),true);
                    }
                }
            };

            // Created with the gimbal limits so action pitch values use the same range as the
            // default pitch widget.
            tmp_action = new Action_View(tmp_default_action_class_list,GlobalVarsClass.gimbal_min_angle,GlobalVarsClass.gimbal_max_angle, tmp_action_list_callback);

            // Builds one row per copied action, in list order, matching the indices the callback
            // relies on.
            for(int i =0;i<tmp_default_action_class_list.size();i++) {
                temporal_views.add(inflater.inflate(R.layout.widget_action, null, false));
                actionlayout.addView(temporal_views.get(i));
                tmp_action.fill_action_spinner(myContext, temporal_views.get(i), i);
            }

            Button OverwriteButton = scrollView.findViewById(R.id.overwritebutton);
            // Reads the current widget values, converting feet to meters, and hands them with the
            // temporary action list to DialogOverwrite, without range checks and without
            // committing the defaults.
            OverwriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    float newaltitude_aux = Utils.get_float_from_textview(wp_altitude_widget.value);
                    if(!GlobalVarsClass.units_meters)
                    {
                        newaltitude_aux = UnitsConversions.footToMeter(newaltitude_aux);
                    }

                    int newheading_aux = Utils.get_int_from_textview(wp_heading_widget.value);

                    float newgimbalpitch_aux = Utils.get_float_from_textview(wp_gimbal_widget.value);

                    DialogOverwrite dg_sw = new DialogOverwrite(myContext);
                    dg_sw.showOverwriteDialog(newaltitude_aux,newheading_aux,newgimbalpitch_aux,tmp_default_action_class_list);
                }
            });


            // In the free version without the advanced unlock, the overwrite button is relabelled
            // and disabled, so its listener cannot fire.
            if (Definitions.free_version && !Definitions.has_unlocked_advanced_conf)
            {
                OverwriteButton.setText(myContext.getString(R.string.Text_overwrite_get_pro));
                OverwriteButton.setEnabled(false);
            }

            // The dialog is only shown while the activity is running and not finishing; otherwise
            // the flag is cleared so a later call can open it.
            if (GlobalVarsClass.activityIsRunning && !((Activity) myContext).isFinishing())
            {
                //show dialog
                int theme_int;
                // Tablets get the app's dialog style, other devices a full-screen theme with no
                // title bar.
                if(myContext.getResources().getBoolean(R.bool.isTablet))
                {
                    theme_int  = R.style.dialog_style;
                }
                else
                {
                    theme_int = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(myContext,theme_int);
                builder.setView(scrollView)
                        // Add action buttons
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // The text is converted to meters first, so the range check below
                                // always compares meters with Max_altitude_Flight.
                                float newaltitude_aux = Utils.get_float_from_textview(wp_altitude_widget.value);
                                if(!GlobalVarsClass.units_meters)
                                {
                                    newaltitude_aux = UnitsConversions.footToMeter(newaltitude_aux);
                                }

                                // Out-of-range values are ignored and the old default stays, e.g.
                                // 1.5 m is dropped; a valid value also resets the custom and grid
                                // initial and final altitudes.
                                if(newaltitude_aux>=2&&newaltitude_aux<=GlobalVarsClass.Max_altitude_Flight) {
                                    GlobalVarsClass.defaultaltitude = newaltitude_aux;
                                    GlobalVarsClass.custom_initaltitude = GlobalVarsClass.defaultaltitude;
                                    GlobalVarsClass.custom_finalaltitude = GlobalVarsClass.defaultaltitude;
                                    GlobalVarsClass.grid_initaltitude = GlobalVarsClass.defaultaltitude;
                                    GlobalVarsClass.grid_finalaltitude = GlobalVarsClass.defaultaltitude;

                                }
                                int newheading_aux = Utils.get_int_from_textview(wp_heading_widget.value);
                                // A heading outside 0 to 360 leaves the default and the custom
                                // headings unchanged.
                                if(newheading_aux>=0&&newheading_aux<=360) {
                                    GlobalVarsClass.defaultheading = newheading_aux;
                                    GlobalVarsClass.custom_initheading = GlobalVarsClass.defaultheading;
                                    GlobalVarsClass.custom_finalheading = GlobalVarsClass.defaultheading;
                                }

                                float newgimbalpitch_aux = Utils.get_float_from_textview(wp_gimbal_widget.value);
                                // A pitch outside the gimbal limits is ignored; a valid one also
                                // resets the custom initial and final pitches.
                                if(newgimbalpitch_aux<=GlobalVarsClass.gimbal_max_angle&&newgimbalpitch_aux>=GlobalVarsClass.gimbal_min_angle)

                                {
                                    GlobalVarsClass.defaultgimbalpitch = newgimbalpitch_aux;

                                    GlobalVarsClass.custom_initgimbalpitch = GlobalVarsClass.defaultgimbalpitch;
                                    GlobalVarsClass.custom_finalgimbalpitch = GlobalVarsClass.defaultgimbalpitch;
                                }

                                // Commits the spinner choice, still shifted by one, with -1
                                // meaning no POI.
                                GlobalVarsClass.defaultwp2poinum_selected = GlobalVarsClass.selected_defaultwp2poinum_selected;
                                // The global list is replaced by the temporary list object itself,
                                // so later edits to that list reach the defaults.
                                GlobalVarsClass.default_action_class_list = tmp_default_action_class_list;

                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Cancelling discards the working copies; only the pitch clamp
                                // done at open time stays applied.
                                dialog.cancel();
                            }
                        });

                AlertDialog a = builder.create();
                Window window = a.getWindow();
                if(window != null)
                {
                    // Keeps the keyboard hidden when the dialog opens, even though it contains
                    // text fields.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                a.show();
                // The dismiss listener clears the open flag after accept, cancel or back, because
                // each of these dismisses the dialog.
                a.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
            }
            else
            {
                // Clears the flag set at the start, since no dialog was shown that could clear it
                // on dismiss.
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }
}
