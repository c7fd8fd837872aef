/*
 * Shows a dialog for editing one waypoint of the global mission at a time: altitude, heading,
 * gimbal pitch, linked point of interest and its action list. Every edit goes to a copy of
 * GlobalVarsClass.mission.waypointList, and the mission sees the edits only when the configure
 * button swaps that copy in; cancel drops them. GlobalVarsClass.waypoint_id_clicked picks which
 * copied waypoint the widgets, callbacks and action rows read and write. The previous and next
 * buttons move that index in a ring and reload every widget. GlobalVarsClass.main_dialog_opened
 * stops a second dialog from opening and is cleared on dismiss, or at once if the activity cannot
 * show one.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import red.waypoint.Common.ActionClassFunctions;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;
import red.waypoint.Common.WpClass;

class DialogWaypoint {

	/**
	 * Used to inflate views, read strings and resources, and build the dialog; it is cast to
	 * Activity before showing, so it must be an Activity.
	 */
	private Context myContext;
	/**
	 * Working copy of the mission waypoints, rebuilt on every show; after configure, the mission
	 * holds this same list object.
	 */
	private List<WpClass> waypointList_tmp;
	/**
	 * Action editor for the waypoint now on screen; it is replaced whenever the shown waypoint
	 * changes, so make_actioncallback always acts on the current waypoint's actions.
	 */
	private Action_View tmp_action;
	//-------------------------------------------------------------------------------------------------------------------
	DialogWaypoint(Context mContext) {
		myContext = mContext;
	}
	//-------------------------------------------------------------------------------------------------------------------
	void show_WP_Config_Dialog() {
		// Blocks reentry while a waypoint dialog is already open.
		if(GlobalVarsClass.main_dialog_opened) return;

		GlobalVarsClass.main_dialog_opened = true;

		LayoutInflater inflater = LayoutInflater.from(myContext);
		final ScrollView dialog_view = (ScrollView) inflater.inflate(R.layout.dialog_waypoint, null);
		final LinearLayout actionlayout = dialog_view.findViewById(R.id.action_layout);

	    // Makes a new Waypoint and a new action list per entry, so widget edits never touch the
	    // mission objects until configure. Only position, altitude, heading, gimbal pitch,
	    // poi_associated, selected and the actions are carried over.
	    waypointList_tmp = new ArrayList<>();
		for(int wp_index=0; wp_index<GlobalVarsClass.mission.waypointList.size(); wp_index++) {
			WpClass wc = new WpClass();
			wc.redwp = new Waypoint(GlobalVarsClass.mission.waypointList.get(wp_index).redwp.coordinate.getLatitude(),
					GlobalVarsClass.mission.waypointList.get(wp_index).redwp.coordinate.getLongitude(),
					GlobalVarsClass.mission.waypointList.get(wp_index).redwp.altitude);

            wc.redwp.altitude = GlobalVarsClass.mission.waypointList.get(wp_index).redwp.altitude;
            wc.redwp.heading = GlobalVarsClass.mission.waypointList.get(wp_index).redwp.heading;
            wc.redwp.gimbalPitch = GlobalVarsClass.mission.waypointList.get(wp_index).redwp.gimbalPitch;
            wc.poi_associated = GlobalVarsClass.mission.waypointList.get(wp_index).poi_associated;
            wc.selected = GlobalVarsClass.mission.waypointList.get(wp_index).selected;
            wc.actionList = new ArrayList<>();
			for(int action_index=0; action_index<GlobalVarsClass.mission.waypointList.get(wp_index).actionList.size(); action_index++) {
				// Each action is rebuilt from its type, time, speed, gimbal angle and gimbal time
				// rather than reusing the mission's action object.
				ActionClassFunctions.add_action(wc,
					GlobalVarsClass.mission.waypointList.get(wp_index).actionList.get(action_index).type,
					GlobalVarsClass.mission.waypointList.get(wp_index).actionList.get(action_index).time,
					GlobalVarsClass.mission.waypointList.get(wp_index).actionList.get(action_index).speed,
                    GlobalVarsClass.mission.waypointList.get(wp_index).actionList.get(action_index).gimbal_angle,
                    GlobalVarsClass.mission.waypointList.get(wp_index).actionList.get(action_index).gimbal_time);
			}
			waypointList_tmp.add(wc);
		}
		//-------------------------------------------------------------------------------------------------
		View altitude_view = dialog_view.findViewById(R.id.WP_Altitude_View);
		SeekbarWidgetCallback altitude_callback = new SeekbarWidgetCallback() {
			@Override
			public void callbackCall(EditText text) {
			  // The text is read in display units and converted to meters in feet mode. The value
			  // is stored only when it lies in 2..Max_altitude_Flight meters; anything else is
			  // ignored, so the stored value stays at the last valid one. For example, 3 ft is
			  // about 0.91 m, which is below 2, so nothing changes.
			  float altitude = Utils.get_float_from_textview(text);

			  if(!GlobalVarsClass.units_meters)
				  altitude = UnitsConversions.footToMeter(altitude);

              if(altitude>=2 && altitude<=GlobalVarsClass.Max_altitude_Flight) {
                  waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude = altitude;
              }
			}
		};
        
		final CustomizedSeekbarWidget wp_altitude_widget = new CustomizedSeekbarWidget(altitude_view, myContext, altitude_callback);
		wp_altitude_widget.set_name(myContext.getString(R.string.Text_altitude));
		if(GlobalVarsClass.units_meters) {
			wp_altitude_widget.set_units(myContext.getString(R.string.units_meters));
			// Locale.US keeps the decimal point a '.' whatever the device locale, for example
			// "35.0".
			wp_altitude_widget.set_value(String.format(Locale.US,"%.1f", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude), false, true);
		} else {
			wp_altitude_widget.set_units(myContext.getString(R.string.units_feet));
			// In feet mode only the displayed text is converted; the stored altitude stays in
			// meters.
			wp_altitude_widget.set_value(String.format(Locale.US,"%.1f", UnitsConversions.meterToFoot(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude)), false, true);
			wp_altitude_widget.set_distance_convert();
		}
        wp_altitude_widget.set_max_min(GlobalVarsClass.Max_altitude_Flight, 2);
		// The seekbar start position is cast to int, so 12.7 m starts the bar at 12.
		wp_altitude_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.Max_altitude_Flight, 2, 1, (int)waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude);
		wp_altitude_widget.activate_listeners();
		//-------------------------------------------------------------------------------------------------
		View heading_view = dialog_view.findViewById(R.id.WP_Heading_View);
		SeekbarWidgetCallback heading_callback = new SeekbarWidgetCallback() {
			@Override
			public void callbackCall(EditText text) {
				// Heading is an integer kept within 0..360 inclusive; values outside are dropped.
				int heading = Utils.get_int_from_textview(text);

				if(heading>=0 && heading<=360) {
					waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.heading = heading;
				}
			}
		};
        
		final CustomizedSeekbarWidget wp_heading_widget = new CustomizedSeekbarWidget(heading_view, myContext, heading_callback);
		wp_heading_widget.set_name(myContext.getString(R.string.Text_heading));
		wp_heading_widget.set_units(myContext.getString(R.string.units_deg));
		wp_heading_widget.set_value(String.format(Locale.US,"%d", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.heading), true, true);
        wp_heading_widget.set_max_min(360, 0);
		wp_heading_widget.set_seekbar_max_min_factor_progress(360, 0, 1, waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.heading);
		wp_heading_widget.activate_listeners();
		//-------------------------------------------------------------------------------------------------
        if(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch<GlobalVarsClass.gimbal_min_angle)
            waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch = GlobalVarsClass.gimbal_min_angle;
        else if(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch>GlobalVarsClass.gimbal_max_angle)
            waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch = GlobalVarsClass.gimbal_max_angle;

		View gimbal_view = dialog_view.findViewById(R.id.WP_Gimbal_View);
		SeekbarWidgetCallback gimbal_callback = new SeekbarWidgetCallback() {
			@Override
			public void callbackCall(EditText text) {
				float pitch = Utils.get_float_from_textview(text);

				// Pitch outside the gimbal limits is ignored, leaving the last accepted value.
				if(pitch<=GlobalVarsClass.gimbal_max_angle && pitch>=GlobalVarsClass.gimbal_min_angle) {
					waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch = pitch;
				}
			}
		};

		final CustomizedSeekbarWidget wp_gimbal_widget = new CustomizedSeekbarWidget(gimbal_view, myContext, gimbal_callback);
		wp_gimbal_widget.set_name(myContext.getString(R.string.Text_gimbal));
		wp_gimbal_widget.set_units(myContext.getString(R.string.units_deg));
		wp_gimbal_widget.set_value(String.format(Locale.US,"%.1f", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch), false, true);
        wp_gimbal_widget.set_max_min(GlobalVarsClass.gimbal_max_angle, GlobalVarsClass.gimbal_min_angle);
		wp_gimbal_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.gimbal_max_angle, GlobalVarsClass.gimbal_min_angle, 1, waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch);
		wp_gimbal_widget.activate_listeners();
		//-------------------------------------------------------------------------------------------------
		final Spinner wp_poi_selector = dialog_view.findViewById(R.id.wp2poi_spinner);
		
		// Position 0 is "none" and position i+1 is POI i, so poi_associated is the position minus
		// one and -1 means none. For example, poi_associated 2 maps to position 3, labelled POI 3.
		ArrayList<String> poi_names = new ArrayList<>();
		poi_names.add(myContext.getString(R.string.Text_none));
		for(int i=0; i<GlobalVarsClass.mission.pointofinterestList.size(); i++) {
			poi_names.add(myContext.getString(R.string.Text_POI_space)+(i+1));
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(myContext,
		                         R.layout.spinner_item_style, poi_names);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
		wp_poi_selector.setAdapter(adapter);

		// The selection is set before the listener is attached, so this first selection does not
		// overwrite the stored link.
		wp_poi_selector.setSelection(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).poi_associated+1, false);
		wp_poi_selector.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).poi_associated = pos-1;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		//-------------------------------------------------------------------------------------------------
		final List<View> temporal_views = new ArrayList<>();
		// Routes add, delete and other action requests from the rows to make_actioncallback, which
		// acts on whichever waypoint is current at call time.
		ActionViewCallback action_callback = new ActionViewCallback() {
			@Override
			public void callbackCall(int operation, int index) {
				make_actioncallback(myContext, operation, index, actionlayout, temporal_views);
			}
		};

		tmp_action = new Action_View(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList, GlobalVarsClass.gimbal_min_angle, GlobalVarsClass.gimbal_max_angle, action_callback);

		// Inflates one row per existing action and lets the action editor fill it for that
		// action's index.
		for(int action_index=0; action_index<waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.size(); action_index++) {
			temporal_views.add(inflater.inflate(R.layout.widget_action, null, false));
			actionlayout.addView(temporal_views.get(action_index));

			tmp_action.fill_action_spinner(myContext, temporal_views.get(action_index), action_index);
		}
		//-------------------------------------------------------------------------------------------------
		final TextView titlewp = dialog_view.findViewById(R.id.wp_text_id);
		// The title shows a 1-based number, so index 0 reads as waypoint 1.
		titlewp.setText(String.format(Locale.US,myContext.getString(R.string.Text_Waypoint_number), GlobalVarsClass.waypoint_id_clicked+1));
		titlewp.setGravity(Gravity.CENTER);

		ImageButton button_prev = dialog_view.findViewById(R.id.wp_button_prev);
		ImageButton button_next = dialog_view.findViewById(R.id.wp_button_next);


		button_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rows are removed using the current waypoint's action count, which is why
				// this runs before the index changes.
				for(int action_index=0; action_index<waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.size(); action_index++) {
					actionlayout.removeView(temporal_views.get(action_index));
				}
				temporal_views.clear();

				// Wraps backwards: with 5 waypoints, stepping back from index 0 lands on 4.
				GlobalVarsClass.waypoint_id_clicked--;
				if(GlobalVarsClass.waypoint_id_clicked<0) GlobalVarsClass.waypoint_id_clicked = waypointList_tmp.size()-1;

				ActionViewCallback reload_action_callback = new ActionViewCallback() {
					@Override
					public void callbackCall(int operation, int index) {
						make_actioncallback(myContext, operation, index, actionlayout, temporal_views);
					}
				};

				// A fresh action editor is bound to the newly shown waypoint's action list, and
				// its rows are rebuilt below.
				tmp_action = new Action_View(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList, GlobalVarsClass.gimbal_min_angle, GlobalVarsClass.gimbal_max_angle, reload_action_callback);

				for(int action_index=0; action_index<waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.size(); action_index++) {
					temporal_views.add(inflater.inflate(R.layout.widget_action, null, false));
					actionlayout.addView(temporal_views.get(action_index));

					tmp_action.fill_action_spinner(myContext, temporal_views.get(action_index), action_index);
				}
				//---------------------------------------------
				titlewp.setText(String.format(Locale.US,myContext.getString(R.string.Text_Waypoint_number), GlobalVarsClass.waypoint_id_clicked+1));

                // Reloads every widget from the newly shown copy; the altitude and gimbal limits
                // are not set again because they do not depend on the waypoint.
                if(GlobalVarsClass.units_meters) {
                    wp_altitude_widget.set_units(myContext.getString(R.string.units_meters));
                    wp_altitude_widget.set_value(String.format(Locale.US,"%.1f", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude), false, true);
                } else {
                    wp_altitude_widget.set_units(myContext.getString(R.string.units_feet));
                    wp_altitude_widget.set_value(String.format(Locale.US,"%.1f", UnitsConversions.meterToFoot(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude)), false, true);
                    wp_altitude_widget.set_distance_convert();
                }
			    wp_altitude_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.Max_altitude_Flight, 2, 1, (int)waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude);
			    //---------------------------------------------
			    wp_heading_widget.set_value(String.format(Locale.US,"%d", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.heading), true, true);
                wp_heading_widget.set_seekbar_max_min_factor_progress(360, 0, 1, waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.heading);
                //---------------------------------------------
                if(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch<GlobalVarsClass.gimbal_min_angle)
                    waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch = GlobalVarsClass.gimbal_min_angle;
                else if(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch>GlobalVarsClass.gimbal_max_angle)
                    waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch = GlobalVarsClass.gimbal_max_angle;
                wp_gimbal_widget.set_value(String.format(Locale.US,"%.1f", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch), false, true);
				wp_gimbal_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.gimbal_max_angle, GlobalVarsClass.gimbal_min_angle, 1, waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch);
                //---------------------------------------------
                wp_poi_selector.setSelection(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked ).poi_associated+1);
			}
		});
		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the old waypoint's rows using its own action count before the index
				// advances.
				for(int action_index=0; action_index<waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.size(); action_index++) {
					actionlayout.removeView(temporal_views.get(action_index));
				}
				temporal_views.clear();

				// Wraps forwards: from the last index back to 0.
				GlobalVarsClass.waypoint_id_clicked++;
				if(GlobalVarsClass.waypoint_id_clicked>=waypointList_tmp.size()) GlobalVarsClass.waypoint_id_clicked = 0;

				ActionViewCallback reload_action_callback = new ActionViewCallback() {
					@Override
					public void callbackCall(int operation, int index) {
						make_actioncallback(myContext, operation, index, actionlayout, temporal_views);
					}
				};

				// Binds a new action editor and new rows to the waypoint just reached.
				tmp_action = new Action_View(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList, GlobalVarsClass.gimbal_min_angle, GlobalVarsClass.gimbal_max_angle, reload_action_callback);

				for(int action_index=0; action_index<waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.size(); action_index++) {
					temporal_views.add(inflater.inflate(R.layout.widget_action, null, false));
					actionlayout.addView(temporal_views.get(action_index));

					tmp_action.fill_action_spinner(myContext, temporal_views.get(action_index), action_index);
				}
				//---------------------------------------------
				titlewp.setText(String.format(Locale.US,myContext.getString(R.string.Text_Waypoint_number), GlobalVarsClass.waypoint_id_clicked+1));

                // Refreshes altitude in the current units, then heading, clamped pitch and POI
                // link, the same way as the previous button.
                if(GlobalVarsClass.units_meters) {
                    wp_altitude_widget.set_units(myContext.getString(R.string.units_meters));
                    wp_altitude_widget.set_value(String.format(Locale.US,"%.1f", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude), false, true);
                } else {
                    wp_altitude_widget.set_units(myContext.getString(R.string.units_feet));
                    wp_altitude_widget.set_value(String.format(Locale.US,"%.1f", UnitsConversions.meterToFoot(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude)), false, true);
                    wp_altitude_widget.set_distance_convert();
                }
			    wp_altitude_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.Max_altitude_Flight, 2, 1, (int)waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.altitude);
			    //---------------------------------------------
                wp_heading_widget.set_value(String.format(Locale.US,"%d", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.heading), true, true);
                wp_heading_widget.set_seekbar_max_min_factor_progress(360, 0, 1, waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.heading);
                //---------------------------------------------
                if(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch<GlobalVarsClass.gimbal_min_angle)
                    waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch = GlobalVarsClass.gimbal_min_angle;
                else if(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch>GlobalVarsClass.gimbal_max_angle)
                    waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch = GlobalVarsClass.gimbal_max_angle;
                wp_gimbal_widget.set_value(String.format(Locale.US,"%.1f", waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch), false, true);
				wp_gimbal_widget.set_seekbar_max_min_factor_progress(GlobalVarsClass.gimbal_max_angle, GlobalVarsClass.gimbal_min_angle, 1, waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).redwp.gimbalPitch);
	            //---------------------------------------------
                wp_poi_selector.setSelection(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).poi_associated+1);
			}
		});
		//-------------------------------------------------------------------------------------------------
		LinearLayout poi_layout = dialog_view.findViewById(R.id.poi_layout);
		LinearLayout custom_layout = dialog_view.findViewById(R.id.custom_layout);
		// The POI selector is shown only in TOWARD_POINT_OF_INTEREST mode, and the custom section
		// only in USING_WAYPOINT_HEADING mode.
		if(!GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST))
			poi_layout.setVisibility(View.GONE);
		if(!GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING))
			custom_layout.setVisibility(View.GONE);
		//-------------------------------------------------------------------------------------------------
		if(GlobalVarsClass.activityIsRunning && !((Activity) myContext).isFinishing()) {
            int theme;
            // Tablets get the app's dialog style; other devices get a fullscreen theme with no
            // title bar.
            if(myContext.getResources().getBoolean(R.bool.isTablet))
                theme = R.style.dialog_style;
            else
                theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
            
			final AlertDialog dialog = new AlertDialog.Builder(myContext, theme)
			           .setView(dialog_view)
			           .setPositiveButton(R.string.dialog_configure, new DialogInterface.OnClickListener() {
			              @Override
			              public void onClick(DialogInterface di, int which) {
				             // Swaps the whole copied list in, so edits made to every waypoint
				             // visited with previous and next are committed, not only the one on
				             // screen. Direction markers are refreshed only in the two heading
				             // modes where per-waypoint heading or the POI link is used.
				             GlobalVarsClass.mission.waypointList = waypointList_tmp;
				              
				             if(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING) || 
				                GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST))
				             	MapVars.update_all_Dir_markers_orientation(myContext);
			              }
			           })
			           .setNeutralButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
			        	   @Override
		                   public void onClick(DialogInterface di, int which) {
			        		  // Deletes the waypoint now on screen, which can differ from the one
			        		  // first opened; copied edits are discarded.
			        		  GlobalFunctions.delete_waypoint(myContext, GlobalVarsClass.waypoint_id_clicked);
		                   }
		                })
			           .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			               @Override
			               public void onClick(DialogInterface di, int which) { 
			            	   di.cancel();
			               }
			           })
			           .create();
			final Window window = dialog.getWindow();

			if(window != null) {
                // Keeps the soft keyboard hidden when the dialog first appears.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

			dialog.show();
            // Clears the open flag on every way the dialog closes, including the buttons and the
            // back key.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    GlobalVarsClass.main_dialog_opened = false;
                }
            });
		}  else {
            GlobalVarsClass.main_dialog_opened = false;
        }
	}
	//-------------------------------------------------------------------------------------------------
	private void make_actioncallback(Context context, int operation, int index, LinearLayout layout, List<View> temporal_views) {
		if(operation==1) {
			// A new action starts as NONE with time 0, the current desired speed, gimbal angle 0
			// and gimbal time 0.1.
			ActionClassFunctions.add_action(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked), Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0f, 0.1f);
			temporal_views.add(LayoutInflater.from(context).inflate(R.layout.widget_action, null, false));
			// Assumes add_action appended the action, so the new row and the new action share the
			// last index.
			int last_index = waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.size()-1;
			layout.addView(temporal_views.get(last_index));
			// The action editor is told about the appended action before its row is filled, so
			// fill_action_spinner can find it at last_index.
			tmp_action.add_a_new_action(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.get(last_index));
			tmp_action.fill_action_spinner(context, temporal_views.get(last_index), last_index);
		}
		else if(operation==0) {
			// All rows are removed while the count still matches them, because deleting shifts the
			// later indices; the rows are then rebuilt from the shortened list.
			for(int action_index=0; action_index<waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.size(); action_index++) {
				layout.removeView(temporal_views.get(action_index));
			}
			temporal_views.clear();
			ActionClassFunctions.delete_action(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked), index);
			// The action editor drops its entry and takes the updated list, so its indices match
			// the rebuilt rows.
			tmp_action.remove_action(index);
			tmp_action.update_actionlist(waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList);
			for(int action_index=0; action_index<waypointList_tmp.get(GlobalVarsClass.waypoint_id_clicked).actionList.size(); action_index++) {
				temporal_views.add(LayoutInflater.from(context).inflate(R.layout.widget_action, null, false));
				layout.addView(temporal_views.get(action_index));

				tmp_action.fill_action_spinner(context, temporal_views.get(action_index), action_index);
			}
		}
		else if(operation==2) {
            // The flag passed with the message goes to the shared toast helper; no action is
            // changed.
            GlobalFunctions.setResultToToastGlobal(context, context.getString(R.string.free_not_available), true);
		}
	}
}
