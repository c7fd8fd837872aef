package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;

import java.util.ArrayList;
import java.util.List;

import red.waypoint.Common.ActionClassFunctions;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;
import red.waypoint.Common.WpClass;

import static red.waypoint.RedWaypoint.GlobalVarsClass.activityIsRunning;
import static red.waypoint.RedWaypoint.GlobalVarsClass.customglobaltoast;
import static red.waypoint.RedWaypoint.GlobalVarsClass.default_action_class_list;
import static red.waypoint.RedWaypoint.GlobalVarsClass.defaultaltitude;
import static red.waypoint.RedWaypoint.GlobalVarsClass.defaultgimbalpitch;
import static red.waypoint.RedWaypoint.GlobalVarsClass.defaultgrid_size;
import static red.waypoint.RedWaypoint.GlobalVarsClass.defaultheading;
import static red.waypoint.RedWaypoint.GlobalVarsClass.defaultwp2poinum_selected;
import static red.waypoint.RedWaypoint.GlobalVarsClass.doublegrid;
import static red.waypoint.RedWaypoint.GlobalVarsClass.droneLocationLat;
import static red.waypoint.RedWaypoint.GlobalVarsClass.droneLocationLng;
import static red.waypoint.RedWaypoint.GlobalVarsClass.grid_finalaltitude;
import static red.waypoint.RedWaypoint.GlobalVarsClass.grid_initaltitude;
import static red.waypoint.RedWaypoint.GlobalVarsClass.mHeadingMode;
import static red.waypoint.RedWaypoint.GlobalVarsClass.mission;
import static red.waypoint.RedWaypoint.GlobalVarsClass.mission_next_waypoint_number;
import static red.waypoint.RedWaypoint.GlobalVarsClass.mylocation;
import static red.waypoint.RedWaypoint.GlobalVarsClass.orbit_poinum_selected;
import static red.waypoint.RedWaypoint.MapVars.Waypoint_Markers_list;
import static red.waypoint.RedWaypoint.MapVars.add_Polyline;
import static red.waypoint.RedWaypoint.MapVars.add_Polyline_at;
import static red.waypoint.RedWaypoint.MapVars.add_WP_Marker;
import static red.waypoint.RedWaypoint.MapVars.add_all_Polylines;
import static red.waypoint.RedWaypoint.MapVars.gMap;
import static red.waypoint.RedWaypoint.MapVars.remove_POI_marker;
import static red.waypoint.RedWaypoint.MapVars.remove_Polyline;
import static red.waypoint.RedWaypoint.MapVars.remove_Polylines;
import static red.waypoint.RedWaypoint.MapVars.remove_WP_marker;
import static red.waypoint.RedWaypoint.MapVars.remove_all_Polylines;
import static red.waypoint.RedWaypoint.MapVars.remove_last_WP_marker;
import static red.waypoint.RedWaypoint.MapVars.update_Dir_marker_orientation;
import static red.waypoint.RedWaypoint.MapVars.update_Dir_marker_position;
import static red.waypoint.RedWaypoint.MapVars.update_all_wp_colors;
import static red.waypoint.RedWaypoint.MapVars.update_poi_Marker_color_sel;
import static red.waypoint.RedWaypoint.MapVars.update_wp_Marker_color;

/**
This class is used to set some global functions accessible from anywhere. No instances should be created.
 */
class GlobalFunctions {

    /**
     * The caller must pass an Activity as context, since it is cast for runOnUiThread and
     * isFinishing. It can be called from any thread because the work is posted to the UI thread.
     */
    static void setResultToToastGlobal(final Context mContext, final String message, final boolean error_image) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the toast when the activity is no longer running or is finishing.
                if(activityIsRunning && !((Activity) mContext).isFinishing()){
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // A fresh layout is inflated on each call, so the error image from an earlier
                    // call does not carry over.
                    View layout = inflater.inflate(R.layout.customtoast, null);

                    // One Toast object is shared by all calls. Each call replaces its view,
                    // gravity and duration before showing it.
                    if(customglobaltoast == null) customglobaltoast = new Toast(mContext);

                    TextView text = layout.findViewById(R.id.toast_text);
                    text.setText(message);

                    if(error_image) {
                        ImageView image = layout.findViewById(R.id.toast_image);
                        image.setVisibility(View.VISIBLE);
                    }

                    customglobaltoast.setView(layout);
                    customglobaltoast.setGravity(Gravity.CENTER, 0, 0);
                    // Error messages use the long duration and others the short one.
                    if(error_image) {
                        customglobaltoast.setDuration(Toast.LENGTH_LONG);
                    } else customglobaltoast.setDuration(Toast.LENGTH_SHORT);

                    customglobaltoast.show();
                }
            }
        });
    }

    /**
     * Shows max number of waypoints toast
     */
    static void print_max_wp_error(Context context){
        String message;
        // The message text depends on the edition flag, and the current limit is appended to it.
        if (Definitions.free_version)
            message = context.getString(R.string.error_max_waypoints_free) + Definitions.get_MAX_POINTS();
        else message = context.getString(R.string.error_max_waypoints_pro) + Definitions.get_MAX_POINTS();
        setResultToToastGlobal(context, message, true);
    }

    /**
     * Reverses the order of the mission waypoints
     */
    static void reverse_route(Context context){
        //check if waypoint list is empty
        if(mission.waypointList.isEmpty()) return;
        //create ORDERED aux list (from last to first)
        List<WpClass> waypointList = new ArrayList<>();
        // Walks from last to first, so the new list holds the waypoints in reverse order.
        for(int i = (mission.waypointList.size()-1); i>=0; i--){
            //must generate a new object (WpClass) to not mess with the previous one
            WpClass aux_wp_class = new WpClass();
            //create an exact copy (position, altitude, heading and angle) of the waypoint
            aux_wp_class.redwp = new Waypoint(mission.waypointList.get(i).redwp.coordinate.getLatitude(), mission.waypointList.get(i).redwp.coordinate.getLongitude(), mission.waypointList.get(i).redwp.altitude);
            //update the rest of the WP properties (that the creator did not update)
            aux_wp_class.redwp.altitude = mission.waypointList.get(i).redwp.altitude;
            aux_wp_class.redwp.heading = mission.waypointList.get(i).redwp.heading;
            aux_wp_class.redwp.gimbalPitch = mission.waypointList.get(i).redwp.gimbalPitch;
            //update the WP POI association
            aux_wp_class.poi_associated = mission.waypointList.get(i).poi_associated;
            //update the selected property of the WP
            aux_wp_class.selected = mission.waypointList.get(i).selected;

            //add actions
            for(int j=0; j<mission.waypointList.get(i).actionList.size(); j++){
                ActionClassFunctions.add_action(aux_wp_class, mission.waypointList.get(i).actionList.get(j).type, mission.waypointList.get(i).actionList.get(j).time, mission.waypointList.get(i).actionList.get(j).speed,
                        mission.waypointList.get(i).actionList.get(j).gimbal_angle, mission.waypointList.get(i).actionList.get(j).gimbal_time);
            }

            //add to aux list
            waypointList.add(mission.waypointList.get(i));
        }
        //return final (ordered) list
        mission.waypointList = waypointList;

        //check if there are blue markers (if mission is uploaded)
        if(!Waypoint_Markers_list.isEmpty()){

            //update blue/orange markers positions and their direction marker counterpart
            for(int i = 0; i<Waypoint_Markers_list.size(); i++){
                //generate new LatLng with same coordinates (function is updated with the LatLng (instead of coordinate2D))
                LatLng position = new LatLng(mission.waypointList.get(i).redwp.coordinate.getLatitude(), mission.waypointList.get(i).redwp.coordinate.getLongitude());
                //update position of the existing markers
                Waypoint_Markers_list.get(i).setPosition(position);
                //update orientation of the existing DIR markers
                update_Dir_marker_position(context, i, position); /* update the center of the dir marker according to the blue marker */
                // Marker i is reused for waypoint i of the reversed list, which needs at least as
                // many waypoints as markers.
                update_Dir_marker_orientation(context, i); /* update the angle of the dir marker depending on the target given */
            }
        }

        //delete and create the polylines
        remove_all_Polylines();
        // Every segment's end points changed order, so all polylines are rebuilt rather than
        // patched.
        add_all_Polylines();
    }

    /**
     * Function to start at waypoint
     */
    static void start_at_wp(Context context, int index_wp){
        // Only the stored start index changes; all waypoint marker colours are then refreshed.
        mission_next_waypoint_number = index_wp;
        update_all_wp_colors(context);
    }

    /**
     * DELETE POI (unlinks the WPs associated to the deleted POI and updates all WPs POI number)
     */
    static void delete_POI(Context context, int num_POI){

        //adjust globally selected POI (to not show it anymore)
        if(orbit_poinum_selected == num_POI)
            orbit_poinum_selected = -1; /* if the deleted POI is the currently selected one --> set as "none" (-1) */
        else if(orbit_poinum_selected > num_POI)
            orbit_poinum_selected--; /* if the selected POI is higher than the deleted POI --> subtract 1 */

        //adjust globally selected POI (for default blue markers if poi was selected)
        if(defaultwp2poinum_selected == num_POI){
            // POI indices above the deleted one shift down by one, and -1 means none. Deleting POI
            // 1 while POI 3 is selected leaves POI 2 selected.
            defaultwp2poinum_selected = -1; /* if the deleted POI is the currently selected one --> set as "none" (-1) */
        }else if(defaultwp2poinum_selected > num_POI){
            defaultwp2poinum_selected--; /* if the selected POI is higher than the deleted POI --> subtract 1 */
        }

        //update all existing WP indexes according to the deleted POI
        for(int i = 0; i<mission.waypointList.size(); i++){
            // Only waypoints linked to the deleted POI lose their link and get their direction
            // marker re-oriented. Waypoints with shifted links still point at the same POI under
            // its new index.
            if(mission.waypointList.get(i).poi_associated == num_POI){
                mission.waypointList.get(i).poi_associated = -1;
                update_Dir_marker_orientation(context, i);
            } else if(mission.waypointList.get(i).poi_associated > num_POI){
                mission.waypointList.get(i).poi_associated--;
            }
        }

        //remove the POI if it exists
        if(!mission.pointofinterestList.isEmpty() && num_POI < mission.pointofinterestList.size()){
            //remove the point from the intern structure
            mission.pointofinterestList.remove(num_POI);

            //remove the POI from the map itself
            remove_POI_marker(context, num_POI);

        }
    }

    /**
     * DELETE WAYPOINT
     */
    static void delete_waypoint(Context context, int num_WP){
        //check if waypoint to remove is created
        if(!mission.waypointList.isEmpty() && num_WP < mission.waypointList.size()){
            //remove the waypoint from the intern structure
            mission.waypointList.remove(num_WP);

            //delete the Polylines that cross at that specific waypoint
            remove_Polylines(num_WP); /* Both the Polyline behind and after the deleted point */

            //remove the marker from map
            remove_WP_marker(context, num_WP); /* only remove waypoint visual marker */
        }
    }

    /**
     * DELETE LAST WAYPOINT
     */
    static void delete_last_waypoint(Context context){
        // On an empty list the index is -1, which delete_waypoint ignores because its isEmpty test
        // comes first.
        delete_waypoint(context, (mission.waypointList.size()-1));
    }

    /**
     * INSERT WAYPOINT AT LINE (new wp is created between 2 previous wps)
     */
    static boolean insert_blue_waypoint_at_line(Context context, LatLng point, int pos){
        // Unlike the appending inserts, this limit counts waypoints only, not POIs. It expects 0
        // <= pos <= size - 2: the new point goes after pos, and pos + 2 must exist for the second
        // new polyline.
        if(mission.waypointList.size() < Definitions.get_MAX_POINTS()){

            WpClass waypoint_Class = new WpClass();

            //add waypoint component
            waypoint_Class.redwp = new Waypoint(point.latitude, point.longitude, defaultaltitude);
            //update the rest of the WP properties
            waypoint_Class.redwp.altitude = defaultaltitude;
            waypoint_Class.redwp.heading = defaultheading;
            waypoint_Class.redwp.gimbalPitch = defaultgimbalpitch;

            //update the POI association
            waypoint_Class.poi_associated = defaultwp2poinum_selected;

            //generate actions according to default generated actions
            for(int i = 0; i<default_action_class_list.size(); i++)
                ActionClassFunctions.add_action(waypoint_Class, default_action_class_list.get(i).type, default_action_class_list.get(i).time, default_action_class_list.get(i).speed,
                        default_action_class_list.get(i).gimbal_angle, default_action_class_list.get(i).gimbal_time);

            //add the waypoint to the list/structure
            mission.waypointList.add((pos+1), waypoint_Class);

            //insert an existing marker and polyline (count down to keep position and not mess with others)
            int count_wp = Waypoint_Markers_list.size();
            // Markers from pos+1 to the end are removed from the tail and re-added below, so
            // marker i again matches waypoint i. With 5 markers and pos 1, markers 4, 3 and 2 are
            // removed and markers 2 to 5 come back.
            for(int i = (pos+1); i<count_wp; i++){
                //remove last marker
                remove_last_WP_marker(context);
            }

            //update blue/orange markers and their direction marker counterpart
            if(mHeadingMode.equals(WaypointMissionHeadingMode.AUTO)){
                // Only in AUTO heading mode is the direction marker of waypoint pos updated, since
                // the waypoint after it has changed.
                update_Dir_marker_orientation(context, pos);
            }

            for(int i = (pos+1); i<mission.waypointList.size(); i++){
                //add the marker at the last waypoint position
                add_WP_Marker(context, new LatLng(mission.waypointList.get(i).redwp.coordinate.getLatitude(), mission.waypointList.get(i).redwp.coordinate.getLongitude()), i, mission.waypointList.get(i).selected);
            }

            //remove the polyline that appears now inside the new added marker
            remove_Polyline(pos);

            //add the 2 new polylines that cross the new added marker
            for(int i = 0; i<2; i++){
                //get the waypoints that are crossed by the 2 added polylines
                LatLng wpsP = new LatLng(mission.waypointList.get(pos+i).redwp.coordinate.getLatitude(), mission.waypointList.get(pos+i).redwp.coordinate.getLongitude()); //first P
                // Polyline pos used to join pos and the old pos+1. It is replaced by two lines,
                // pos to pos+1 and pos+1 to pos+2, at indices pos and pos+1.
                LatLng wpsP1 = new LatLng(mission.waypointList.get(pos+1+i).redwp.coordinate.getLatitude(), mission.waypointList.get(pos+1+i).redwp.coordinate.getLongitude()); //second P1
                //add the polylines really
                add_Polyline_at(wpsP, wpsP1, pos+i);
            }

            return true;
        }else{
            return false;
        }
    }

    /**
     * INSERT WAYPOINT
     */
    static boolean insert_blue_waypoint(Context context, LatLng point){
        // The overloads fill any missing values from the current defaults, including
        // defaultwp2poinum_selected as the POI link.
        return(insert_blue_waypoint(context, point, defaultaltitude, defaultheading, defaultgimbalpitch, defaultwp2poinum_selected));
    }

    /**
     * INSERT WAYPOINT WITH GIVEN ALTITUDE
     */
    private static boolean insert_blue_waypoint(Context context, LatLng point, float altitude) {
        return (insert_blue_waypoint(context, point, altitude, defaultheading, defaultgimbalpitch, defaultwp2poinum_selected));
    }

    /**
     * INSERT WAYPOINT WITH GIVEN ALTITUDE, HEADING AND GIMBAL ANGLE
     */
    static boolean insert_blue_waypoint(Context context, LatLng point, float altitude, int relative_heading, float relative_gimbal_angle) {
        return (insert_blue_waypoint(context, point, altitude, relative_heading, relative_gimbal_angle, defaultwp2poinum_selected));
    }

    /**
     * INSERT WAYPOINT INSIDE FLIGHT LIST
     */
    static boolean insert_blue_waypoint(Context context, WpClass wpC2D) {
        // Waypoints and POIs share one limit. With a limit of 10, seven waypoints and three POIs
        // already reject the next insert. The given object is appended as it is, keeping its own
        // actions and selection.
        if((mission.waypointList.size() + mission.pointofinterestList.size()) < Definitions.get_MAX_POINTS()){

            //add the waypoint to the list/structure
            mission.waypointList.add(wpC2D);

            //add the marker on the last point
            add_WP_Marker(context, new LatLng(wpC2D.redwp.coordinate.getLatitude(), wpC2D.redwp.coordinate.getLongitude()), (mission.waypointList.size()-1), wpC2D.selected);

            //add the polyLine that goes from the previous wp to the current waypoint position
            add_Polyline();

            return true;
        }else{
            return false;
        }
    }

    /**
     * INSERT WAYPOINT FUNCTION (base one, the rest are intermediate ones)
     */
    static boolean insert_blue_waypoint(Context context, LatLng point, float altitude, int relative_heading, float relative_gimbal_angle, int selected_poi_num) {
        // Same shared limit. New waypoints start unselected and get one action for each entry of
        // default_action_class_list.
        if((mission.waypointList.size() + mission.pointofinterestList.size()) < Definitions.get_MAX_POINTS()){
            //local auxiliary structure
            WpClass waypoint_Class = new WpClass();

            //add waypoint component
            waypoint_Class.redwp = new Waypoint(point.latitude, point.longitude, altitude);
            //update the rest of the WP properties
            waypoint_Class.redwp.altitude = altitude;
            waypoint_Class.redwp.heading = relative_heading;
            waypoint_Class.redwp.gimbalPitch = relative_gimbal_angle;

            //update the POI association
            waypoint_Class.poi_associated = selected_poi_num;
            waypoint_Class.selected = false;

            //generate actions according to default generated actions
            for(int i = 0; i<default_action_class_list.size(); i++)
                ActionClassFunctions.add_action(waypoint_Class, default_action_class_list.get(i).type, default_action_class_list.get(i).time, default_action_class_list.get(i).speed,
                        default_action_class_list.get(i).gimbal_angle, default_action_class_list.get(i).gimbal_time);

            //add the waypoint to the list/structure
            mission.waypointList.add(waypoint_Class);

            //add the marker on the last point
            add_WP_Marker(context, point, (mission.waypointList.size()-1), waypoint_Class.selected);

            //add the polyLine that goes from the previous wp to the current waypoint position
            add_Polyline();

            return true;
        }else
        {
            return false;
        }
    }

    /**
     * SELECT Blue WAYPOINT FUNCTION
     */
    private static void select_blue_waypoint(Context context, int num_blue_wp, boolean selection_status){
        // The marker colour is refreshed only when the selection actually changes.
        if(mission.waypointList.get(num_blue_wp).selected != selection_status){
            mission.waypointList.get(num_blue_wp).selected = selection_status;
            update_wp_Marker_color(context, num_blue_wp);
        }
    }

    /**
     * SELECT Blue WAYPOINT CHANGE STATUS FUNCTION
     */
    static void change_selection_blue_waypoint(Context context, int num_blue_wp){
        // Always flips the selection and refreshes the colour.
        mission.waypointList.get(num_blue_wp).selected = !mission.waypointList.get(num_blue_wp).selected;
        update_wp_Marker_color(context, num_blue_wp);
    }

    /**
     * SELECT Orange WAYPOINT FUNCTION
     */
    private static void select_orange_waypoint(Context context, int num_orange_wp, boolean selection_status){
        // The POI marker is redrawn only when the selection actually changes.
        if(mission.pointofinterestList.get(num_orange_wp).selected != selection_status){
            mission.pointofinterestList.get(num_orange_wp).selected = selection_status;
            update_poi_Marker_color_sel(context, num_orange_wp, selection_status);
        }
    }

    /**
     * SELECT Orange WAYPOINT CHANGE STATUS FUNCTION
     */
    static void change_selection_orange_waypoint(Context context, int num_orange_wp){
        mission.pointofinterestList.get(num_orange_wp).selected = !mission.pointofinterestList.get(num_orange_wp).selected;
        update_poi_Marker_color_sel(context, num_orange_wp, mission.pointofinterestList.get(num_orange_wp).selected);

    }

    /**
     * DESELECT ALL WAYPOINT FUNCTION
     */
    static void deselect_all_wps(Context context){
        //reset selection of all blue WPs
        for (int i = 0; i<mission.waypointList.size(); i++) {
            // Uses the checked setters, so only markers that were selected are redrawn.
            select_blue_waypoint(context, i, false);
        }
        //reset selection of all orange POIs
        for (int i = 0; i<mission.pointofinterestList.size(); i++) {
            select_orange_waypoint(context, i, false);
        }
    }

    /**
     * Check Map mode
     */
    static boolean check_map_mode(){
        return(GlobalVarsClass.map_view_mode);
    }

    /**
     * SET Map view mode
     */
    static void set_map_view_mode(boolean new_status){
        GlobalVarsClass.map_view_mode = new_status;
    }

    /**
     * CAMERA UPDATE (change map position to a new given position).
     */
    static void cameraUpdatePos(Context context, double lat, double lng){
        // NaN is tested before the range check, and both failures show the same position error.
        if(!Double.isNaN(lat) && !Double.isNaN(lng)){
            if(Utils.checkGpsCoordinates(lat, lng)){
                // Zoom level 18 is used for every single-point camera move in this class.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18.0f);
                cameraUpdatePos(cu);
            }else{
                //print error (coordinates error)
                setResultToToastGlobal(context, context.getString(R.string.error_no_position), true);
            }
        }else{
            //print error (empty position)
            setResultToToastGlobal(context, context.getString(R.string.error_no_position), true);
        }
    }

    /**
     * CAMERA UPDATE (change map position to a new given position).
     */
    private static void cameraUpdatePos(CameraUpdate cu) {
        // Without a map the move is dropped without any message.
        if (gMap != null){
            gMap.moveCamera(cu);
        }
    }

    /**
     * CAMERA UPDATE (change map position to current mission position).
     */
    static void cameraUpdateCenterMission(final Context context){
        if(Waypoint_Markers_list.size() > 0){

            //iterate through all WP markers
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i< Waypoint_Markers_list.size(); i++) {
                builder.include(Waypoint_Markers_list.get(i).getPosition());
            }
            LatLngBounds bounds = builder.build();

            // Fits all waypoint markers (not the waypoint list) on screen, with a margin of 10% of
            // the screen width. On a 1080 px wide screen that is 108 px.
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.10);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            cameraUpdatePos(cu);
        }
    }

    /**
     * CAMERA UPDATE (change map position to the android GPS position).
     */
    static boolean cameraUpdateAndroidGPS(Context context, boolean notification_error){
        // Returns true only if the camera actually moved. A missing map returns false without a
        // toast, and the GPS error toast appears only when notification_error is set.
        if(mylocation.check_gps_position()){
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(mylocation.android_lat, mylocation.android_lon), 18.0f);
            if (gMap != null){
                gMap.moveCamera(cu);
                return true;
            }else return false;
        }else{
            //print error (empty position)
            if(notification_error)
                setResultToToastGlobal(context, context.getString(R.string.error_no_android_gps), true);
            return false;
        }
    }

    /**
     * CAMERA UPDATE (change map position to the drone position).
     */
    static boolean cameraUpdateDronePos(Context context){

        // Returns true only if the camera moved. NaN and out-of-range coordinates both show the
        // drone position error, while a missing map returns false without a toast.
        if(!Double.isNaN(droneLocationLat) && !Double.isNaN(droneLocationLng)){
            if(Utils.checkGpsCoordinates(droneLocationLat, droneLocationLng)){
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(droneLocationLat, droneLocationLng), 18.0f);
                if (gMap != null){
                    gMap.moveCamera(cu);
                    return true;
                }else return false;
            }else{
                //print error (coordinates error)
                setResultToToastGlobal(context, context.getString(R.string.error_no_drone_position), true);
                return false;
            }
        }else{
            //print error (empty position)
            setResultToToastGlobal(context, context.getString(R.string.error_no_drone_position), true);
            return false;
        }
    }

    /**
     * CAMERA UPDATE (change map position to the drone home position).
     */
    static void cameraUpdateHomeGPS(Context context){
        // The home location is only range-checked here, with no separate NaN test.
        if(Utils.checkGpsCoordinates(mission.drone_home_location.latitude, mission.drone_home_location.longitude)){
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(mission.drone_home_location, 18.0f);
            cameraUpdatePos(cu);
        }else{
            //print error (coordinates error)
            setResultToToastGlobal(context, context.getString(R.string.error_no_home_gps), true);
        }
    }

    /**
     * EXTRACT RECTANGLE POINTS
     */
    static List<LatLng> extractRectanglePoints(LatLng start, LatLng end, boolean reverse){
        //get angle and distance between the rectangle diagonal
        double distance = SphericalUtil.computeDistanceBetween(start, end);
        // Heading in degrees clockwise from north. Subtracting the map bearing gives the
        // diagonal's angle as seen on the rotated map.
        double angle = SphericalUtil.computeHeading(start, end);
        //General angle transformation (get angle relative to map)
        double relative_angle = angle - GlobalVarsClass.mapbearing;
        // A single ±360 correction returns the difference to [-180, 180] only if it lies within
        // one turn of that range.
        if(relative_angle > 180){
            relative_angle = relative_angle - 360;
        }else if(relative_angle < -180){
            relative_angle = relative_angle + 360;
        }

        //get intermediate points
        LatLng third_point = SphericalUtil.computeOffset(start, distance * Math.cos(Math.toRadians(relative_angle)), GlobalVarsClass.mapbearing + 0.0);
        // The two side corners lie on the map-aligned axes through start: distance*cos along the
        // map and distance*sin across it. For a 100 m diagonal at 30° they are 86.6 m along and 50
        // m across.
        LatLng fourth_point = SphericalUtil.computeOffset(start, (distance * Math.sin(Math.toRadians(relative_angle))), GlobalVarsClass.mapbearing + 90.0);

        //return all points
        List<LatLng> points = new ArrayList<>();
        // Corners come back in ring order: start, side corner, end, side corner. reverse swaps the
        // two side corners, which flips the winding direction.
        points.add(start);
        if(reverse){
            points.add(fourth_point);
        }else points.add(third_point);
        points.add(end);
        if(reverse){
            points.add(third_point);
        }else points.add(fourth_point);

        return points;
    }

    /**
     * CHECK CONVEX POLYGON
     */
    static boolean check_convex_polygon(List<LatLng> points){

        int last_index, middle_index;
        int count = points.size();
        boolean cross_dir = false;

        // Tests each run of three points (i, i+1, i+2, wrapping round) with a 2D cross product
        // that treats latitude and longitude as flat x/y. The polygon counts as convex only if
        // every run turns the same way. For the square (0,0),(0,1),(1,1),(1,0) every test value is
        // -1.
        for(int i = 0; i<count; i++){
            //indices of the next two points
            last_index = (i + 2) % count;
            middle_index = (i + 1) % count;

            //calculate cross product equivalent
            double direction_test = (points.get(last_index).latitude-points.get(middle_index).latitude) * (points.get(i).longitude-points.get(middle_index).longitude) - (points.get(last_index).longitude-points.get(middle_index).longitude) * (points.get(i).latitude-points.get(middle_index).latitude);

            //test positive or negative crossproduct
            if(i == 0){ //first time
                // The first run sets the expected sign. A zero value (three points in a line)
                // counts with the negative ones.
                cross_dir  = direction_test > 0;
            }else { //later iterations: if the cross product sign differs from the first one
                if (cross_dir != (direction_test > 0))
                    //reverse triangle concave point
                    return false;
            }
        }

        // Also reached for an empty list or fewer than three points: the loop never runs, or the
        // repeated indices make every test value zero.
        return true;
    }

    /**
     * GENERATE DOUBLE GRID IN VERTICAL (NO DECIMAL FUNCTION)
     */
    static boolean generate_vertical_grid(Context context, LatLng start, LatLng end){
        //get distance between the two points
        double distance = SphericalUtil.computeDistanceBetween(start, end);
        //altitude span of the grid
        double distance_altitude = grid_finalaltitude - grid_initaltitude;

        // Number of rows between the two altitudes. From 10 m to 40 m with a 10 m grid this is 3.
        // It is negative when the grid descends. Every step count here assumes defaultgrid_size >
        // 0.
        double n_steps_altitude = distance_altitude / defaultgrid_size;
        double n_steps_lateral = distance / defaultgrid_size;
        boolean final_result = false;

        //check direction
        int altitude_factor = 1;
        // Keeps the count positive and moves the climb or descent direction into altitude_factor.
        if(n_steps_altitude < 0){
            altitude_factor = -1;
            n_steps_altitude *= -1;
        }

        // Rows sit at grid_initaltitude + i*grid_size for i from 0 to n-1. In the example that is
        // 10, 20 and 30 m; 40 m is handled after the loop.
        int n_entire_altitude = (int) Math.ceil(n_steps_altitude);

        //insert waypoints (and respective spacing)
        for(int i = 0; i<n_entire_altitude; i++){
            // Even rows go start then end and odd rows go end then start, so each row begins at
            // the corner where the one before it stopped.
            if(i%2 == 0){
                insert_blue_waypoint(context, start, grid_initaltitude + i*altitude_factor*defaultgrid_size);
                // Only the second insert of each pair is checked. If the first was rejected by the
                // point limit, the second is rejected too, because the count did not change.
                // Points already added stay in the mission when this returns false.
                final_result = insert_blue_waypoint(context, end, grid_initaltitude + i*altitude_factor*defaultgrid_size);
            }else {
                insert_blue_waypoint(context, end, grid_initaltitude + i*altitude_factor*defaultgrid_size);
                final_result = insert_blue_waypoint(context, start, grid_initaltitude + i*altitude_factor*defaultgrid_size);
            }

            //check if insertion was succesful (max points)
            if(!final_result) return false;
        }

        //part that is pending to fill until the final grid_final axis
        //if last point was in bottom line (image), then have to get last point in upper line or information about the last line is empty
        if(n_entire_altitude%2 == 0){
            // An even row count leaves the path at start, so start is added at the final altitude
            // before end. An odd count already ends at end and climbs there directly.
            final_result = insert_blue_waypoint(context, start, grid_finalaltitude); /* add starting point. Altitude is that of the end of the last grid */
            if(!final_result) return false;
        }
        //add final end point (with final altitude height)
        final_result = insert_blue_waypoint(context, end, grid_finalaltitude);
        if(!final_result) return false;

        //check if double grid
        if(doublegrid){

            //add end point again at the initial altitude
            final_result = insert_blue_waypoint(context, end, grid_initaltitude);
            // The second grid begins with end at the initial altitude, directly below the last
            // point added.
            if(!final_result) return false;

            //insertion of 2nd grid
            //calculation of new intermediate points
            int n_entire = (int) Math.ceil(n_steps_lateral);
            // Column count along the line is ceil(distance / grid_size). For example, 35 m with a
            // 10 m grid gives 4 columns, spaced 7 m apart.
            for(int i = 0; i<n_entire; i++){

                double new_factor_to = (n_entire+1);
                double new_factor_i = (i+1);
                double new_factor_from = (n_entire-i);
                // Linear interpolation in latitude and longitude, with start weight (i+1)/(n+1)
                // and end weight (n-i)/(n+1). The columns split the line into n+1 equal parts and
                // run from the end side toward start. For n = 4 the first column sits 1/5 of the
                // way from end.
                LatLng new_lat_lng_intermediate = new LatLng(start.latitude * (new_factor_i/new_factor_to)  + end.latitude * (new_factor_from/new_factor_to),
                        start.longitude * (new_factor_i/new_factor_to) + end.longitude * (new_factor_from/new_factor_to));
                //add the point to the intermediate matrix
                if(i%2 == 0){
                    // Columns alternate direction (up on even i, down on odd i), so each column
                    // starts at the altitude where the one before it ended.
                    insert_blue_waypoint(context, new_lat_lng_intermediate, grid_initaltitude);
                    final_result = insert_blue_waypoint(context, new_lat_lng_intermediate, grid_finalaltitude);
                }else{
                    insert_blue_waypoint(context, new_lat_lng_intermediate, grid_finalaltitude);
                    final_result = insert_blue_waypoint(context, new_lat_lng_intermediate, grid_initaltitude);
                }

                //check if insertion was succesful (max points)
                if(!final_result) return false;
            }

            //part that is pending to fill until the final end point
            //if last point was in bottom line (image), then have to get last point in upper line or information about the last line is empty
            if(n_entire%2 == 0){
                // When n is even the last column ends at the initial altitude, so start is first
                // visited at the final altitude. Either way the grid finishes at start at the
                // initial altitude.
                if(!insert_blue_waypoint(context, start, grid_finalaltitude)) return false; /* add starting point. Altitude is that of the end of the last grid */
            }
            //add final end point (with final altitude height)
            final_result = insert_blue_waypoint(context, start, grid_initaltitude);
            if(!final_result) return false;

        }

        //return result (true if insertion of last grid point was ok)
        return final_result;
    }

    /**
     * GENERATE DOUBLE GRID IN HORIZONTAL (NO DECIMAL FUNCTION)
     */
    static boolean generate_horizontal_grid(Context context, LatLng start, LatLng end){

        //add initial starting point
        if(!insert_blue_waypoint(context, start)) return false;

        //get angle and distance between the two points
        double angle = SphericalUtil.computeHeading(start, end);

        //General angle transformation (get angle relative to a map rotation)
        double relative_angle = angle - GlobalVarsClass.mapbearing;
        // Same wrap as in extractRectanglePoints.
        if(relative_angle > 180){
            relative_angle = relative_angle - 360;
        }else if(relative_angle < -180){
            relative_angle = relative_angle + 360;
        }

        double distance = SphericalUtil.computeDistanceBetween(start, end);
        // The start-end diagonal is split into parts aligned with the map. The sine part runs
        // across the map (bearing + 90) and the cosine part runs along it (bearing). For 100 m at
        // a relative angle of 30°, lateral is 50 m and horizontal is 86.6 m.
        double distance_lateral = distance * Math.sin(Math.toRadians(relative_angle));
        double distance_horizontal = distance * Math.cos(Math.toRadians(relative_angle));


        //get number of entire number of parts (laterally and horizontally)
        double n_steps_lateral = distance_lateral / defaultgrid_size;

        double n_steps_horizontal = distance_horizontal / defaultgrid_size;

        boolean final_result;

        //check direction with laterally
        double lateral_factor = 1;
        // A negative lateral count means the end lies left of the map direction. The sign moves
        // into lateral_factor, so sideways steps go at bearing - 90 instead of bearing + 90, and
        // the count stays positive.
        if(n_steps_lateral < 0){
            lateral_factor = -1;
            n_steps_lateral *= -1;
        }

        //(cast to int because it is 0-index based (to avoid leaving the module case))
        int n_entire = (int) Math.ceil(n_steps_lateral);
        // Fractional part of the lateral count, used for the last partial sideways step. For 4.3
        // steps, n_entire is 5 and decimal is 0.3.
        double decimal = n_steps_lateral - (int)n_steps_lateral;

        //insert waypoints (check if it's even or odd module)
        LatLng new_base = start;
        // With an even row count the loop runs 2*n_entire - 1 times. Full along-map legs (even i)
        // alternate with sideways steps of one grid_size (odd i). For n_entire 4 that is 4 legs
        // and 3 full steps, which leaves the path back on the start's row. A partial step and the
        // end point then close the grid.
        if(n_entire % 2 ==0){ //stair way (existing total extra row at the end)
            //initialize loop variables
            int total_wp = 3 + 2*(n_entire-1);
            // Toggled before each along-map leg, so legs alternate: first toward bearing + 0, then
            // bearing + 180.
            boolean base_control = false;
            //insert waypoints (and respective spacing)
            for(int i = 0; i<total_wp-2 && i<Definitions.get_MAX_POINTS(); i++){
                //depending on the part, insert either horizontal or vertical waypoints
                boolean vertical = !(i %2 == 0); /* alternate between vertical (odd) and horizontal (even) */
                if(!vertical){ //horizontal
                    //toggle base control
                    base_control = !base_control;
                }
                if(vertical){ // vertical position depends on the radial direction to move to
                    new_base = SphericalUtil.computeOffset(new_base, defaultgrid_size, GlobalVarsClass.mapbearing + (90 * lateral_factor));
                }else
                {
                    if(base_control) {
                        new_base =  SphericalUtil.computeOffset(new_base, distance_horizontal, GlobalVarsClass.mapbearing + 0);
                    }else{
                        new_base =  SphericalUtil.computeOffset(new_base, distance_horizontal, GlobalVarsClass.mapbearing + 180);
                    }
                }
                // The grid stops at the first rejected insert, and points already added stay. The
                // loop bound on get_MAX_POINTS also caps the number of iterations on its own.
                if(!insert_blue_waypoint(context, new_base)) return false;
            }
            // Partial sideways step of grid_size * decimal. With 3.3 steps and a 10 m grid this
            // moves 3 m.
            if(!insert_blue_waypoint(context, SphericalUtil.computeOffset(new_base, (defaultgrid_size * decimal), GlobalVarsClass.mapbearing + (90 * lateral_factor)))) return false;
        }else{ //S S way (no extra row at the end because the last row also has 'n_entire' marks)
            //initialize loop variables
            int total_wp = 2 * (n_entire);
            // With an odd row count, 2*n_entire - 1 iterations give n_entire legs and n_entire - 1
            // full steps. An odd number of legs ends on the far row, so the remaining partial step
            // is the segment to the end point itself. For 4.3 steps that is 5 legs, 4 full steps,
            // then the end.
            boolean base_control = false;
            //insert waypoints (and respective spacing)
            for(int i = 0; i<total_wp-1 && i<Definitions.get_MAX_POINTS(); i++){
                //depending on the part, insert either horizontal or vertical waypoints
                boolean vertical = !(i %2 == 0); /* alternate between vertical (odd) and horizontal (even) */
                if(!vertical){ //horizontal
                    //toggle base control
                    base_control = !base_control;
                }
                if(vertical){ // vertical position depends on the radial direction to move to
                    new_base = SphericalUtil.computeOffset(new_base, defaultgrid_size, GlobalVarsClass.mapbearing + (90 * lateral_factor));
                }else
                {
                    if(base_control) {
                        new_base =  SphericalUtil.computeOffset(new_base, distance_horizontal, GlobalVarsClass.mapbearing + 0);
                    }else{
                        new_base =  SphericalUtil.computeOffset(new_base, distance_horizontal, GlobalVarsClass.mapbearing + 180);
                    }
                }
                if(!insert_blue_waypoint(context, new_base)) return false;
            }
        }

        //insert the end position (where the other grid starts)
        new_base = end;
        // Unless the double grid runs, only this insert's result is returned. Every earlier
        // failure has already returned false.
        final_result = insert_blue_waypoint(context, end);

        //check if double grid
        if(doublegrid){
            //horizontal factor
            double horizontal_factor = 1;
            // The second grid walks across the along-map axis, starting from the end point. Its
            // step direction is bearing + 90 + 90*factor: bearing + 180 for a positive count,
            // bearing + 0 for a negative one. Its legs of distance_lateral alternate bearing - 90
            // and bearing + 90.
            if(n_steps_horizontal < 0){
                horizontal_factor = -1;
                n_steps_horizontal *= -1;
            }

            //get number of entire number of parts (in horizontal axis)
            int n_entire_horizontal = (int) Math.ceil(n_steps_horizontal);
            double decimal_horizontal = n_steps_horizontal - (int)n_steps_horizontal; /* helper to get the last point */

            //insert waypoints (and respective spacing)
            if(n_entire_horizontal % 2 ==0){ //stair way (existing total extra row at the end)
                //initialize loop variables
                int total_wp = 3 + 2*(n_entire_horizontal-1);
                boolean base_control = false;

                //insert waypoints (and respective spacing)
                for(int i = 0; i<total_wp-2 && i<Definitions.get_MAX_POINTS(); i++){
                    //depending on the part, insert either horizontal or vertical waypoints
                    boolean vertical_loc = !(i %2 == 0); /* alternate between vertical (odd) and horizontal (even) */
                    if(!vertical_loc){ //horizontal
                        //toggle base control
                        base_control = !base_control;
                    }
                    if(vertical_loc){ // vertical position depends on the radial direction to move to
                        new_base = SphericalUtil.computeOffset(new_base, defaultgrid_size, GlobalVarsClass.mapbearing + 90 + (90 * horizontal_factor));
                    }else
                    {
                        if(base_control) {
                            new_base =  SphericalUtil.computeOffset(new_base, distance_lateral, GlobalVarsClass.mapbearing - 90);
                        }else{
                            new_base =  SphericalUtil.computeOffset(new_base, distance_lateral, GlobalVarsClass.mapbearing + 90);
                        }
                    }
                    if(!insert_blue_waypoint(context, new_base)) return false;
                }
                //insert last row (cannot use 'total_wp' because it does not reach the last row)
                new_base = SphericalUtil.computeOffset(new_base, (defaultgrid_size * decimal_horizontal), GlobalVarsClass.mapbearing + 90 + (90 * horizontal_factor));
                // Last partial step of grid_size * decimal_horizontal, as in the first grid.
                if(!insert_blue_waypoint(context, new_base)) return false;
            }else{ //S S way (no extra row at the end because the last row also has 'n_entire' marks)
                //initialize loop variables
                int total_wp = 2 * (n_entire_horizontal);
                boolean base_control = false;
                //insert waypoints (and respective spacing)
                for(int i = 0; i<total_wp-1 && i<Definitions.get_MAX_POINTS(); i++){
                    //depending on the part, insert either horizontal or vertical waypoints
                    boolean vertical_loc = !(i %2 == 0); /* alternate between vertical (odd) and horizontal (even) */
                    if(!vertical_loc){ //horizontal
                        //toggle base control
                        base_control = !base_control;
                    }
                    if(vertical_loc){ // vertical position depends on the radial direction to move to
                        new_base = SphericalUtil.computeOffset(new_base, defaultgrid_size, GlobalVarsClass.mapbearing + 90 + (90 * horizontal_factor));
                    }else
                    {
                        if(base_control) {
                            new_base =  SphericalUtil.computeOffset(new_base, distance_lateral, GlobalVarsClass.mapbearing - 90);
                        }else{
                            new_base =  SphericalUtil.computeOffset(new_base, distance_lateral, GlobalVarsClass.mapbearing + 90);
                        }
                    }
                    if(!insert_blue_waypoint(context, new_base)) return false;
                }
            }

            //add last point at the grid marker position
            final_result = insert_blue_waypoint(context, new LatLng(MapVars.gridmarker.getPosition().latitude, MapVars.gridmarker.getPosition().longitude));
        }

        //return result (true if insertion of last grid point was ok)
        return final_result;
    }

    /**
     * GENERATE DOUBLE GRID IN HORIZONTAL ADVANCED (NO DECIMAL FUNCTION)
     */
    static boolean generate_horizontal_grid_advanced(Context context, List<LatLng> points){

        //step 1: get the side components of the polygon relative to the map rotation

            //calculate for the horizontal line
            double distance_lateral_0_1 = SphericalUtil.computeDistanceBetween(points.get(0), points.get(1));

            // Requires at least four points (indices 0 to 3). Each side's length and its heading
            // relative to the map bearing are split into a sine part (across the map) and a cosine
            // part (along the map), as in generate_horizontal_grid.
            double angle_0_1 = SphericalUtil.computeHeading(points.get(0), points.get(1));

            //General angle transformation (get angle relative to a map rotation)
            double relative_angle_0_1 = angle_0_1 - GlobalVarsClass.mapbearing;
            if(relative_angle_0_1 > 180){
                relative_angle_0_1 = relative_angle_0_1 - 360;
            }else if(relative_angle_0_1 < -180){
                relative_angle_0_1 = relative_angle_0_1 + 360;
            }
            double distance_lateral_0_1_on_map_rotated = distance_lateral_0_1 * Math.sin(Math.toRadians(relative_angle_0_1));
            // Shows the sign of each part of side 0-1 as a short toast with fixed text.
            if(distance_lateral_0_1_on_map_rotated >= 0){
                setResultToToastGlobal(context, "hor_pos", false);
            }else setResultToToastGlobal(context, "hor_neg", false);

            //calculate for the vertical line
            double distance_vertical_0_1 = distance_lateral_0_1 * Math.cos(Math.toRadians(relative_angle_0_1));
            if(distance_vertical_0_1 >= 0){
                setResultToToastGlobal(context, "ver_pos", false);
            }else setResultToToastGlobal(context, "ver_neg", false);

            double distance_lateral_1_2 = SphericalUtil.computeDistanceBetween(points.get(1), points.get(2));
            double angle_1_2 = SphericalUtil.computeHeading(points.get(1), points.get(2));
            double relative_angle_1_2 = angle_1_2 - GlobalVarsClass.mapbearing;
            if(relative_angle_1_2 > 180){
                relative_angle_1_2 = relative_angle_1_2 - 360;
            }else if(relative_angle_1_2 < -180){
                relative_angle_1_2 = relative_angle_1_2 + 360;
            }
            double distance_lateral_1_2_on_map_rotated = distance_lateral_1_2 * Math.sin(Math.toRadians(relative_angle_1_2));
        double distance_vertical_1_2_on_map_rotated = distance_lateral_1_2 * Math.cos(Math.toRadians(relative_angle_1_2));

        double distance_lateral_2_3 = SphericalUtil.computeDistanceBetween(points.get(2), points.get(3));
        double angle_2_3 = SphericalUtil.computeHeading(points.get(2), points.get(3));
        double relative_angle_2_3 = angle_2_3 - GlobalVarsClass.mapbearing;
        if(relative_angle_2_3 > 180){
            relative_angle_2_3 = relative_angle_2_3 - 360;
        }else if(relative_angle_2_3 < -180){
            relative_angle_2_3 = relative_angle_2_3 + 360;
        }
        double distance_lateral_2_3_on_map_rotated = distance_lateral_2_3 * Math.sin(Math.toRadians(relative_angle_2_3));
        double distance_vertical_2_3_on_map_rotated = distance_lateral_2_3 * Math.cos(Math.toRadians(relative_angle_2_3));

        double distance_lateral_3_0 = SphericalUtil.computeDistanceBetween(points.get(3), points.get(0));
        double angle_3_0 = SphericalUtil.computeHeading(points.get(3), points.get(0));
        double relative_angle_3_0 = angle_3_0 - GlobalVarsClass.mapbearing;
        if(relative_angle_3_0 > 180){
            relative_angle_3_0 = relative_angle_3_0 - 360;
        }else if(relative_angle_3_0 < -180){
            relative_angle_3_0 = relative_angle_3_0 + 360;
        }
        double distance_lateral_3_0_on_map_rotated = distance_lateral_3_0 * Math.sin(Math.toRadians(relative_angle_3_0));
        double distance_vertical_3_0_on_map_rotated = distance_lateral_3_0 * Math.cos(Math.toRadians(relative_angle_3_0));

        //step 2: generate the grid corners and the inner line points
            boolean final_result;
            LatLng ABS_initial_horizontal_position;
            //check horizontal direction (depending on the corner)
            if(distance_vertical_0_1 > 0){
                // When side 0-1 runs up the map, the grid starts at point 0 moved along the map by
                // that side's along-map part. Otherwise it starts at point 0 itself.
                ABS_initial_horizontal_position = SphericalUtil.computeOffset(points.get(0), distance_vertical_0_1, GlobalVarsClass.mapbearing + 0);
            } else ABS_initial_horizontal_position = points.get(0);
            //projections of the remaining corners
            LatLng ABS_lat_1_2_side = SphericalUtil.computeOffset(points.get(1), distance_lateral_1_2_on_map_rotated, GlobalVarsClass.mapbearing + 90);
            // The end position is point 2 moved along the map by the along-map part of side 2-3.
            LatLng ABS_end_position = SphericalUtil.computeOffset(points.get(2), distance_vertical_2_3_on_map_rotated, GlobalVarsClass.mapbearing + 0);
            LatLng ABS_lat_3_0_side = SphericalUtil.computeOffset(points.get(3), distance_lateral_3_0_on_map_rotated, GlobalVarsClass.mapbearing - 90);
            if(!insert_blue_waypoint(context, ABS_initial_horizontal_position))
                return false;

            //get number of entire number of parts (laterally and horizontally)
            double ABS_relative_angle = SphericalUtil.computeHeading(ABS_initial_horizontal_position, ABS_end_position) - GlobalVarsClass.mapbearing;
            if(ABS_relative_angle > 180){
                ABS_relative_angle = ABS_relative_angle - 360;
            }else if(ABS_relative_angle < -180){
                ABS_relative_angle = ABS_relative_angle + 360;
            }
            double ABS_distance_horizontal_first_iteration = SphericalUtil.computeDistanceBetween(ABS_initial_horizontal_position, ABS_end_position);
            // ABS_distance_horizontal holds the sine (across-map) part, and
            // ABS_distance_horizontal_on_map_rotated holds the cosine (along-map) part. The loops
            // below use them in those roles.
            double ABS_distance_horizontal = ABS_distance_horizontal_first_iteration * Math.sin(Math.toRadians(ABS_relative_angle));
            double ABS_distance_horizontal_on_map_rotated = ABS_distance_horizontal_first_iteration * Math.cos(Math.toRadians(ABS_relative_angle));

            double ABS_n_steps_lateral = ABS_distance_horizontal / defaultgrid_size;

            double ABS_n_steps_horizontal = ABS_distance_horizontal_on_map_rotated / defaultgrid_size;

            //check direction with laterally
            double ABS_lateral_factor = 1;
            if(ABS_n_steps_lateral < 0){
                ABS_lateral_factor = -1;
                ABS_n_steps_lateral *= -1;
            }

            //(cast to int because it is 0-index based (to avoid leaving the module case))
            int ABS_n_entire = (int) Math.ceil(ABS_n_steps_lateral);
            double ABS_decimal = ABS_n_steps_lateral - (int)ABS_n_steps_lateral;

            //insert waypoints (check if it's even or odd module)
            LatLng ABS_new_base = ABS_initial_horizontal_position;
            // Same even/odd row layout as generate_horizontal_grid, laid between the two projected
            // positions.
            if(ABS_n_entire % 2 ==0){ //stair way (existing total extra row at the end)
                //initialize loop variables
                int ABS_total_wp = 3 + 2*(ABS_n_entire-1);
                boolean ABS_base_control = false;
                //insert waypoints (and respective spacing)
                for(int i = 0; i<ABS_total_wp-2 && i<Definitions.get_MAX_POINTS(); i++){
                    //depending on the part, insert either horizontal or vertical waypoints
                    boolean vertical = !(i %2 == 0); /* alternate between vertical (odd) and horizontal (even) */
                    if(!vertical){ //horizontal
                        //toggle base control
                        ABS_base_control = !ABS_base_control;
                    }
                    if(vertical){ // vertical position depends on the radial direction to move to
                        ABS_new_base = SphericalUtil.computeOffset(ABS_new_base, defaultgrid_size, GlobalVarsClass.mapbearing + (90 * ABS_lateral_factor));
                    }else
                    {
                        if(ABS_base_control) {
                            ABS_new_base =  SphericalUtil.computeOffset(ABS_new_base, ABS_distance_horizontal_on_map_rotated, GlobalVarsClass.mapbearing + 0);
                        }else{
                            ABS_new_base =  SphericalUtil.computeOffset(ABS_new_base, ABS_distance_horizontal_on_map_rotated, GlobalVarsClass.mapbearing + 180);
                        }
                    }
                    if(!insert_blue_waypoint(context, ABS_new_base)) return false;
                }
                if(!insert_blue_waypoint(context, SphericalUtil.computeOffset(ABS_new_base, (defaultgrid_size * ABS_decimal), GlobalVarsClass.mapbearing + (90 * ABS_lateral_factor)))) return false;
            }else{ //S S way (no extra row at the end because the last row also has 'n_entire' marks)
                //initialize loop variables
                int ABS_total_wp = 2 * (ABS_n_entire);
                boolean ABS_base_control = false;
                //insert waypoints (and respective spacing)
                for(int i = 0; i<ABS_total_wp-1 && i<Definitions.get_MAX_POINTS(); i++){
                    //depending on the part, insert either horizontal or vertical waypoints
                    boolean vertical = !(i %2 == 0); /* alternate between vertical (odd) and horizontal (even) */
                    if(!vertical){ //horizontal
                        //toggle base control
                        ABS_base_control = !ABS_base_control;
                    }
                    if(vertical){ // vertical position depends on the radial direction to move to
                        ABS_new_base = SphericalUtil.computeOffset(ABS_new_base, defaultgrid_size, GlobalVarsClass.mapbearing + (90 * ABS_lateral_factor));
                    }else
                    {
                        if(ABS_base_control) {
                            ABS_new_base =  SphericalUtil.computeOffset(ABS_new_base, ABS_distance_horizontal_on_map_rotated, GlobalVarsClass.mapbearing + 0);
                        }else{
                            ABS_new_base =  SphericalUtil.computeOffset(ABS_new_base, ABS_distance_horizontal_on_map_rotated, GlobalVarsClass.mapbearing + 180);
                        }
                    }
                    if(!insert_blue_waypoint(context, ABS_new_base)) return false;
                }
            }

            //insert the end position (where the other grid starts)
            ABS_new_base = ABS_end_position;
            final_result = insert_blue_waypoint(context, ABS_end_position);



        //check if double grid
        if(doublegrid){
            //horizontal factor
            double horizontal_factor = 1;
            // Second grid as in generate_horizontal_grid. It starts from the projected end and
            // uses ABS_distance_horizontal for its legs.
            if(ABS_n_steps_horizontal < 0){
                horizontal_factor = -1;
                ABS_n_steps_horizontal *= -1;
            }

            //get number of entire number of parts (in horizontal axis)
            int n_entire_horizontal = (int) Math.ceil(ABS_n_steps_horizontal);
            double decimal_horizontal = ABS_n_steps_horizontal - (int)ABS_n_steps_horizontal; /* helper to get the last point */

            //insert waypoints (and respective spacing)
            if(n_entire_horizontal % 2 ==0){ //stair way (existing total extra row at the end)
                //initialize loop variables
                int total_wp = 3 + 2*(n_entire_horizontal-1);
                boolean base_control = false;

                //insert waypoints (and respective spacing)
                for(int i = 0; i<total_wp-2 && i<Definitions.get_MAX_POINTS(); i++){
                    //depending on the part, insert either horizontal or vertical waypoints
                    boolean vertical_loc = !(i %2 == 0); /* alternate between vertical (odd) and horizontal (even) */
                    if(!vertical_loc){ //horizontal
                        //toggle base control
                        base_control = !base_control;
                    }
                    if(vertical_loc){ // vertical position depends on the radial direction to move to
                        ABS_new_base = SphericalUtil.computeOffset(ABS_new_base, defaultgrid_size, GlobalVarsClass.mapbearing + 90 + (90 * horizontal_factor));
                    }else
                    {
                        if(base_control) {
                            ABS_new_base =  SphericalUtil.computeOffset(ABS_new_base, ABS_distance_horizontal, GlobalVarsClass.mapbearing - 90);
                        }else{
                            ABS_new_base =  SphericalUtil.computeOffset(ABS_new_base, ABS_distance_horizontal, GlobalVarsClass.mapbearing + 90);
                        }
                    }
                    if(!insert_blue_waypoint(context, ABS_new_base)) return false;
                }
                //insert last row (cannot use 'total_wp' because it does not reach the last row)
                ABS_new_base = SphericalUtil.computeOffset(ABS_new_base, (defaultgrid_size * decimal_horizontal), GlobalVarsClass.mapbearing + 90 + (90 * horizontal_factor));
                if(!insert_blue_waypoint(context, ABS_new_base)) return false;
            }else{ //S S way (no extra row at the end because the last row also has 'n_entire' marks)
                //initialize loop variables
                int total_wp = 2 * (n_entire_horizontal);
                boolean base_control = false;
                //insert waypoints (and respective spacing)
                for(int i = 0; i<total_wp-1 && i<Definitions.get_MAX_POINTS(); i++){
                    //depending on the part, insert either horizontal or vertical waypoints
                    boolean vertical_loc = !(i %2 == 0); /* alternate between vertical (odd) and horizontal (even) */
                    if(!vertical_loc){ //horizontal
                        //toggle base control
                        base_control = !base_control;
                    }
                    if(vertical_loc){ // vertical position depends on the radial direction to move to
                        ABS_new_base = SphericalUtil.computeOffset(ABS_new_base, defaultgrid_size, GlobalVarsClass.mapbearing + 90 + (90 * horizontal_factor));
                    }else
                    {
                        if(base_control) {
                            ABS_new_base =  SphericalUtil.computeOffset(ABS_new_base, ABS_distance_horizontal, GlobalVarsClass.mapbearing - 90);
                        }else{
                            ABS_new_base =  SphericalUtil.computeOffset(ABS_new_base, ABS_distance_horizontal, GlobalVarsClass.mapbearing + 90);
                        }
                    }
                    if(!insert_blue_waypoint(context, ABS_new_base)) return false;
                }
            }

            //add last point at the grid marker position
            final_result = insert_blue_waypoint(context, new LatLng(MapVars.gridmarker.getPosition().latitude, MapVars.gridmarker.getPosition().longitude));
        }

        //return result (true if insertion of last grid point was ok)
        return final_result;
    }

    static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // True only for the fully mounted state; read-only media returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

}
