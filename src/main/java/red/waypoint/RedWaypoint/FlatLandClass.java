/*
 * Builds a vertical arc of photo waypoints around a point of interest. The constructor measures
 * the horizontal distance, height difference and bearing from a given waypoint to the POI, and the
 * check methods validate the start height, final height and photo count. generate_route_list then
 * spreads num_photos gimbal pitches from the computed POI angle up to max_angle. Each waypoint
 * sits at its pitch on a circle of radius diff_distance about the POI and carries pause, photo and
 * pause actions.
 */
package red.waypoint.RedWaypoint;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import dji.common.mission.waypoint.Waypoint;

import java.util.ArrayList;
import java.util.List;

import red.waypoint.Common.ActionClass;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.PoiClass;
import red.waypoint.Common.Utils;
import red.waypoint.Common.WpClass;

class FlatLandClass {

    /**
     * This list grows across calls: each generate_route_list call appends another full set and
     * returns this same list.
     */
    private List<WpClass> Flat_Land_waypoints = new ArrayList<>();
    private float starting_height;
    private double diff_height;
    private double diff_distance;
    private double heading_orientation;
    private int num_photos;
    private PoiClass poi;
    private float max_angle;
    private int poi_associated = -1;

    /**
     * These two action objects are added to every generated waypoint, PauseAction twice per
     * waypoint, so a change to one shows up in all of them.
     */
    private ActionClass PauseAction = new ActionClass();
    private ActionClass PhotoAction = new ActionClass();


    FlatLandClass(PoiClass poi, LatLng WayPoint,  float starting_height, int num_photos, float max_angle, int poi_associated){

        this.poi = poi;
        this.poi_associated = poi_associated;
        this.starting_height = starting_height;
        this.num_photos = num_photos;
        // max_angle is capped at 90, the pitch at which the last waypoint sits directly above the
        // POI position at height starting_height + diff_distance.
        if (max_angle <= 90) {
            this.max_angle = max_angle;
        }else{
            this.max_angle = 90;
        }

        // Defaults for the actions to be added.

        PauseAction.type = Definitions.WPActions.PAUSE;
        PauseAction.time = 1;
        PauseAction.speed = 1;
        PauseAction.gimbal_time = 1;
        PauseAction.gimbal_angle = 1;

        PhotoAction.type = Definitions.WPActions.SHOT_IMAGE;
        PhotoAction.time = 1;
        PhotoAction.speed = 1;
        PhotoAction.gimbal_time = 1;
        PhotoAction.gimbal_angle = 1;

        diff_distance = SphericalUtil.computeDistanceBetween(WayPoint, this.poi.pointofinterest); // get horizontal distance
        diff_height = this.starting_height - this.poi.poialtitude;
        // Bearing in degrees from the waypoint to the POI. Adding 180 later points from the POI
        // back toward the waypoint.
        heading_orientation = SphericalUtil.computeHeading(WayPoint, this.poi.pointofinterest);

    }


    /**
     * Accepts a start height only between the POI's altitude and 25, both inclusive.
     */
    boolean check_start_height(){

        boolean result = true;

        if (starting_height > 25){
            result = false;
        }else if (starting_height < poi.poialtitude){
            result = false;
        }

        return result;

    }

    boolean check_final_height(float max_height){

        boolean result = true;


        // Highest waypoint the arc can reach, at a 90 degree pitch where z equals diff_distance.
        // For example, a start height of 10 and a distance of 40 give 50, which must lie within
        // 10..max_height.
        float final_height = starting_height + (float) diff_distance;

        if (final_height < 10){
            result = false;
        }else if (final_height > max_height){
            result = false;
        }

        return result;

    }


    boolean check_num_fotos() {

        boolean result;

        // Free builds without the unlock accept exactly 4 photos; all other builds accept 4 to 18
        // inclusive.
        if (Definitions.free_version && !Definitions.has_unlocked_flatland){

            if (num_photos == 4){
                result = true;
            }else{
                result = false;
            }

        }else {

            if (num_photos < 4) {
                result = false;
            } else if (num_photos > 18) {
                        result = false;
            }else{
                result = true;
            }

        }

            return result;

        }


    List<WpClass> generate_route_list(){

        // The starting pitch comes from Utils.POIgimbalAngle applied to the height and distance
        // differences, then clamped to 0..max_angle.
        float gimbalangle = (float) Utils.POIgimbalAngle(diff_height, diff_distance);

        if (gimbalangle > max_angle){
            gimbalangle = max_angle;
        }else if (gimbalangle < 0) {
            gimbalangle = 0;
        }

        float delta = (max_angle- gimbalangle);
        // Pitches are evenly spaced from the starting angle up to max_angle: a start of 30, a max
        // of 90 and 4 photos give a delta of 20 and pitches 30, 50, 70 and 90. check_num_fotos
        // accepts only 4 or more photos, so a caller that checks first never divides by zero here.
        delta /= (num_photos-1);

        float gimbalPitch_iterative;

        for (int i=0; i < num_photos; i++) {

            gimbalPitch_iterative = gimbalangle + (delta * i);

            // x_temp and z are the horizontal and vertical legs at that pitch on a circle of
            // radius diff_distance. At 30 degrees with a distance of 40, x is about 34.6 and z is
            // 20.
            double x_temp = diff_distance * Math.cos(Math.toRadians(gimbalPitch_iterative));
            double z = diff_distance * Math.sin(Math.toRadians(gimbalPitch_iterative));

            LatLng tempFlatLand = SphericalUtil.computeOffset(poi.pointofinterest, x_temp, heading_orientation + 180); // offset from the POI in the reversed heading

            Waypoint insert_waypoint = new Waypoint(tempFlatLand.latitude, tempFlatLand.longitude, (float) z + starting_height);
            insert_waypoint.altitude = (float) z + starting_height;
            // The bearing is truncated to an int, so fractional degrees are dropped, e.g. 45.7
            // becomes 45.
            insert_waypoint.heading = (int) heading_orientation;
            insert_waypoint.gimbalPitch = gimbalPitch_iterative;

            WpClass temp = new WpClass();
            temp.redwp = insert_waypoint;
            temp.selected = false;
            temp.poi_associated = poi_associated;
            temp.actionList.add(PauseAction);
            temp.actionList.add(PhotoAction);
            temp.actionList.add(PauseAction);


            Flat_Land_waypoints.add(temp);

        }

        return Flat_Land_waypoints;

    }

}
