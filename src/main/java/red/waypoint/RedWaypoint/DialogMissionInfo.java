/*
 * Builds and shows a full-screen summary of the current mission: waypoint and POI counts, route
 * length, estimated flight time, average speed and a table with one row per waypoint for altitude,
 * linked POI and actions. It reads the mission, unit settings and home marker from shared state in
 * GlobalVarsClass and MapVars, and changes nothing in the mission.
 * GlobalVarsClass.main_dialog_opened serves as a lock that other dialogs also use. It is set on
 * entry and cleared when the dialog is dismissed, or at once if the activity cannot show it, so a
 * call made while the dialog is open does nothing. The info button is highlighted while the dialog
 * is open and turned black when it closes.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import dji.common.mission.waypoint.WaypointMissionFinishedAction;

import java.util.Locale;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.UnitsConversions;

class DialogMissionInfo {

	/**
	 * Used for resources and views, and cast to Activity before the dialog is shown, so callers
	 * must pass an Activity.
	 */
	private Context myContext;

	DialogMissionInfo(Context context){
		this.myContext = context;
	}

	/**
	 * Totals are computed first, then the waypoint table is filled, and the dialog is built last.
	 * The lock is released either by the dismiss listener or, when the activity is going away, by
	 * the else branch at the end.
	 */
	@SuppressLint({"DefaultLocale", "InflateParams"})
	void showMissionInfoDialog(final Button info_but) {

		if( !GlobalVarsClass.main_dialog_opened ) {

			// Every path that ends without a shown dialog must clear this flag again, or all
			// dialogs that share the lock stay blocked.
			GlobalVarsClass.main_dialog_opened = true; //Lock

            // Marks the button as active while the dialog is open; the dismiss listener restores a
            // black background.
            info_but.setBackground(myContext.getResources().getDrawable(R.drawable.imagen_fondo));

			final LayoutInflater inflater = LayoutInflater.from(myContext);

			// Inflated without a parent because the AlertDialog supplies one through setView.
			final ScrollView missioninfo_dialog_view = (ScrollView) inflater.inflate(R.layout.dialog_missioninfo, null);

			TextView speedtext = missioninfo_dialog_view.findViewById(R.id.missionspeed_text);
			TextView speedunitstext = missioninfo_dialog_view.findViewById(R.id.missionspeed_units_text);
			TextView distancetext = missioninfo_dialog_view.findViewById(R.id.missiondistance_text);
			TextView distanceunitstext = missioninfo_dialog_view.findViewById(R.id.missiondistance_units_text);
			TextView timetext = missioninfo_dialog_view.findViewById(R.id.missiontime_text);
			TextView wptotalnumbertext = missioninfo_dialog_view.findViewById(R.id.wpnumber_text);
			TextView poitotalnumbertext = missioninfo_dialog_view.findViewById(R.id.poinumber_text);
			TableLayout waypoints_info_table = missioninfo_dialog_view.findViewById(R.id.waypoints_info_table);

			// With no waypoints the distance stays 0 and the speed stays at the mission speed, so
			// the summary shows 0.0 and 00:00:00.
			double speed_m_s_computed;
			double distance_computed = 0;
			double time_computed = 0;
			int time_total_seconds = 0;
			int time_total_hours =0;
			int time_total_minutes = 0;
			int wp_num = 0;
			int poi_num = 0;

			// A null POI list counts as zero POIs.
			if( GlobalVarsClass.mission.pointofinterestList != null ){
				poi_num = GlobalVarsClass.mission.pointofinterestList.size();
			}

			// speed_m_s_computed holds metres per second; the display
			// multiplies it by 3.6. With waypoints present, it ends up as total distance over
			// total time, which is a time-weighted mean. For example, 1000 m at 10 m/s (100 s)
			// plus 1000 m at 5 m/s (200 s) gives 2000/300 ≈ 6.67 m/s, not 7.5.
			speed_m_s_computed = GlobalVarsClass.desiredspeed_m_s;

			// A null or empty waypoint list leaves wp_num at 0, which later hides the table.
			if( GlobalVarsClass.mission.waypointList != null ) {

				wp_num = GlobalVarsClass.mission.waypointList.size();

				if ( GlobalVarsClass.mission.waypointList.size() > 0 ) {

					//Compute home to first WP distance
					if (MapVars.homeMarker != null){
						// Without a home marker this first leg is skipped, and the route is
						// measured from the first waypoint.
						distance_computed = SphericalUtil.computeDistanceBetween(MapVars.homeMarker.getPosition(), new LatLng(GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLongitude()));
						// This leg is always timed at the mission speed, because no waypoint
						// action has been applied yet.
						time_computed = time_computed + distance_computed / speed_m_s_computed;
					}

					//Compute distance from WP to WP
					for(int i = 1; i < GlobalVarsClass.mission.waypointList.size(); i++){
						double distance_local;
						distance_local = SphericalUtil.computeDistanceBetween(new LatLng(GlobalVarsClass.mission.waypointList.get(i-1).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(i-1).redwp.coordinate.getLongitude()), new LatLng(GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLongitude()));
						distance_computed = distance_computed + distance_local;

						for (int j = 0; j < GlobalVarsClass.mission.waypointList.get(i - 1).actionList.size(); j++) {
							if (GlobalVarsClass.mission.waypointList.get(i - 1).actionList.get(j).type.equals(Definitions.WPActions.SPEED))
								speed_m_s_computed = GlobalVarsClass.mission.waypointList.get(i - 1).actionList.get(j).speed / 3.6;
						}
						time_computed = time_computed + distance_local/speed_m_s_computed;
					}

					//Compute back to home distance (if option GO HOME selected)
					if ((GlobalVarsClass.mFinishedAction == WaypointMissionFinishedAction.GO_HOME) && (MapVars.homeMarker != null)) {
						double distance_local;
						distance_local = SphericalUtil.computeDistanceBetween(new LatLng(GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size() - 1).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size() - 1).redwp.coordinate.getLongitude()), MapVars.homeMarker.getPosition());
						distance_computed = distance_computed + distance_local;

						for (int j = 0; j < GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size() - 1).actionList.size(); j++) {
							if (GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size() - 1).actionList.get(j).type.equals(Definitions.WPActions.SPEED))
								speed_m_s_computed = GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size() - 1).actionList.get(j).speed / 3.6;
						}
						time_computed = time_computed + distance_local/speed_m_s_computed;
					}

					// Average speed (m/s) over the whole route
					// A route with no length keeps the mission speed.
					if (time_computed > 0) speed_m_s_computed = distance_computed / time_computed;

				}

			}

			//time_computed is in seconds
			time_total_seconds = (int) (distance_computed / speed_m_s_computed);

			// Show the result in the format required
			if (time_total_seconds >= 60) {
				while (time_total_seconds >= 60) {
					time_total_seconds = time_total_seconds - 60;
					time_total_minutes++;
				}
				if (time_total_minutes >= 60) {
					while (time_total_minutes >= 60) {
						time_total_minutes = time_total_minutes - 60;
						time_total_hours++;
					}
				}
			}

			// Locale.US keeps the digits and the decimal point the same whatever the device
			// language.
			wptotalnumbertext.setText(String.format(Locale.US,"%d",wp_num));
			poitotalnumbertext.setText(String.format(Locale.US,"%d",poi_num));

			if( GlobalVarsClass.units_speed.equals(Definitions.Units_speed.km_h) ){
				// For km/h, and for the fallback branch at the end, the units label keeps the text
				// set in the layout; only the mph and m/s branches replace it.
				speedtext.setText(String.format(Locale.US,"%.1f",speed_m_s_computed * 3.6f));
			}
			else if( GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph) ){
				speedtext.setText(String.format(Locale.US,"%.1f",UnitsConversions.kmphTOmph((float) (speed_m_s_computed * 3.6f))));
				speedunitstext.setText(myContext.getString(R.string.units_mph_space));
			}
			else if( GlobalVarsClass.units_speed.equals(Definitions.Units_speed.m_s) ){
				speedtext.setText(String.format(Locale.US,"%.1f",speed_m_s_computed));
				speedunitstext.setText(myContext.getString(R.string.units_m_s_space));
			}
			else { //Default value
				speedtext.setText(String.format(Locale.US,"%.1f",speed_m_s_computed * 3.6f));
			}

			// Distances are in metres internally; only the imperial branch converts the value and
			// changes the units label.
			if( GlobalVarsClass.units_meters ){
				distancetext.setText(String.format(Locale.US,"%.1f",distance_computed));
			}
			else {
				distancetext.setText(String.format(Locale.US,"%.1f",UnitsConversions.meterToFoot((float) distance_computed)));
				distanceunitstext.setText(myContext.getString(R.string.units_feet));
			}

			timetext.setText(String.format(Locale.US,"%02d:%02d:%02d", time_total_hours, time_total_minutes, time_total_seconds));

			// Each waypoint adds one row to the table below the summary, so with no waypoints the
			// empty table is hidden.
			if (wp_num == 0){ //No need to show the bottom table
				waypoints_info_table.setVisibility(View.GONE);
			} else {
				//Now we show all the waypoints + actions

				TableRow line;
				TextView column;
				// Each row has 8 cells, each with weight 1 against a weight sum of 8, so the
				// columns share the width equally. The same two LayoutParams objects are reused
				// for every row and cell.
				TableLayout.LayoutParams linelayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
				TableRow.LayoutParams columlayout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);

				int shots_count;

				for (int i = 0; i < GlobalVarsClass.mission.waypointList.size(); i++) {
					// The shot counter restarts for each waypoint, so each row counts only its own
					// SHOT_IMAGE actions.
					shots_count = 0;

					line = new TableRow(myContext);
					line.setLayoutParams(linelayout);
					line.setWeightSum(8);

					//-------------------------------------------
					column = new TextView(myContext);
					column.setLayoutParams(columlayout);
					column.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					// Waypoints are numbered from 1 on screen.
					column.setText(String.format(Locale.US,"%d",i+1));

					line.addView(column);

					//-------------------------------------------
					column = new TextView(myContext);
					column.setLayoutParams(columlayout);
					column.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

					// Altitude is stored in metres and converted to feet only for display.
					if( GlobalVarsClass.units_meters ) {
						column.setText(String.format(Locale.US, "%.1f", GlobalVarsClass.mission.waypointList.get(i).redwp.altitude) + myContext.getString(R.string.units_meters));
					}
					else
						column.setText(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.mission.waypointList.get(i).redwp.altitude)) + myContext.getString(R.string.units_feet));

					line.addView(column);

					//-------------------------------------------
					column = new TextView(myContext);
					column.setLayoutParams(columlayout);
					column.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

					// A value of -1 means no POI is linked; otherwise the POI index is shown
					// counting from 1.
					if( GlobalVarsClass.mission.waypointList.get(i).poi_associated == -1 ) {
						column.setText("-");
					}
					else
						column.setText(String.format(Locale.US, "%d", GlobalVarsClass.mission.waypointList.get(i).poi_associated+1));

					line.addView(column);

					//-------------------------------------------
					column = new TextView(myContext);
					// Cells 3 to 7 (pause, speed, gimbal, shots, recording) start as "-" and are
					// overwritten by position in the action loop. The order of these addView calls
					// must therefore match the child indexes used there.
					column.setLayoutParams(columlayout);
					column.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					column.setText("-"); //Set by default "-"

					line.addView(column);

					//-------------------------------------------
					column = new TextView(myContext);
					column.setLayoutParams(columlayout);
					column.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					column.setText("-"); //Set by default "-"

					line.addView(column);

					//-------------------------------------------
					column = new TextView(myContext);
					column.setLayoutParams(columlayout);
					column.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					column.setText("-"); //Set by default "-"

					line.addView(column);

					//-------------------------------------------
					column = new TextView(myContext);
					column.setLayoutParams(columlayout);
					column.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					column.setText("-"); //Set by default "-"

					line.addView(column);

					//-------------------------------------------
					column = new TextView(myContext);
					column.setLayoutParams(columlayout);
					column.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					column.setText("-"); //Set by default "-"

					line.addView(column);

					//Reading all the actions
					for (int j = 0; j < GlobalVarsClass.mission.waypointList.get(i).actionList.size(); j++) {
						if( GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).type.equals(Definitions.WPActions.PAUSE) ){
							column = (TextView) line.getChildAt(3);
							column.setText(String.format(Locale.US, "%d", GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).time) + myContext.getString(R.string.units_seconds)); //For now, formatted as INT
						}
						else if( GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).type.equals(Definitions.WPActions.SPEED) ){
							column = (TextView) line.getChildAt(4);

							// Speed actions hold km/h. They are converted for mph and m/s, and any
							// other unit setting falls back to km/h, as in the summary above.
							if( GlobalVarsClass.units_speed.equals(Definitions.Units_speed.km_h) )
								column.setText(String.format(Locale.US,"%.1f",GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).speed) + myContext.getString(R.string.Text_units_km_h));
							else if( GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph) )
								column.setText(String.format(Locale.US,"%.1f",UnitsConversions.kmphTOmph(GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).speed)) + myContext.getString(R.string.Text_units_mph));
							else if( GlobalVarsClass.units_speed.equals(Definitions.Units_speed.m_s) )
								column.setText(String.format(Locale.US,"%.1f",UnitsConversions.kmphTOmps(GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).speed)) + myContext.getString(R.string.Text_units_m_s));
							else
								column.setText(String.format(Locale.US,"%.1f",GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).speed) + myContext.getString(R.string.Text_units_km_h)); //Default value
						}
						else if( GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).type.equals(Definitions.WPActions.GIMBAL) ){
							column = (TextView) line.getChildAt(5);
							// Shows the gimbal angle in degrees, then a slash, then the gimbal
							// time with the seconds label.
							column.setText(String.format(Locale.US, "%.1f", GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).gimbal_angle) + "\u00ba/" + String.format(Locale.US, "%.1f", GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).gimbal_time) + myContext.getString(R.string.units_seconds));
						}
						else if( GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).type.equals(Definitions.WPActions.SHOT_IMAGE) ){
							column = (TextView) line.getChildAt(6);
							shots_count++;
							column.setText(String.format(Locale.US, "%d", shots_count));
						}
						else if( GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).type.equals(Definitions.WPActions.START_REC) ){
							column = (TextView) line.getChildAt(7);
							column.setText(myContext.getString(R.string.START));
						}
						else if( GlobalVarsClass.mission.waypointList.get(i).actionList.get(j).type.equals(Definitions.WPActions.STOP_REC) ){
							column = (TextView) line.getChildAt(7);
							column.setText(myContext.getString(R.string.STOP));
						} //Defaults are already filled with "-"
					}

					// Rows are added in list order, so table row k shows waypoint k+1.
					waypoints_info_table.addView(line);
				}
			}

			// If the activity is no longer running or is finishing, no dialog is built and the
			// lock is released at once in the else branch.
			if (GlobalVarsClass.activityIsRunning && !( (Activity) myContext).isFinishing()){

				AlertDialog missioninfoDialog =  new AlertDialog.Builder(myContext,R.style.dialog_style)

						.setTitle("")
						.setView(missioninfo_dialog_view)
						.setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// cancel() also dismisses the dialog, so the dismiss listener
								// below runs and releases the lock.
								dialog.cancel();
							}
						})
						.create();

				missioninfoDialog.show();

                // Registered after show(). It must run however the dialog closes, because it is
                // the only place where the lock is cleared and the button colour is restored.
                missioninfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        info_but.setBackgroundColor(Color.BLACK);

                        GlobalVarsClass.main_dialog_opened = false; //dialog is dismissed
                    }
                });

				// Copies the current window attributes and changes only the width and height, so
				// the dialog fills the screen while keeping its other window settings.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(missioninfoDialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				missioninfoDialog.getWindow().setAttributes(lp);
			}
			else
				GlobalVarsClass.main_dialog_opened = false; //Unlock
		}

  	}
}
