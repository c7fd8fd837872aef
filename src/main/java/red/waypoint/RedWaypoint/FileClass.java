/*
 * Saves, deletes and reloads missions and their map thumbnails. save_mission asks the map for a
 * snapshot, which arrives later and is stored in the static ThumbImage, and then opens the save
 * dialog. save_mission_thumbnail writes that bitmap as a PNG, and save_mission_file writes the
 * mission as text through the shared GlobalVarsClass.f_mission handle. Both loaders read tokens
 * from that same handle, which must already be open and positioned at the first waypoint record,
 * and rebuild waypoints through GlobalFunctions.insert_blue_waypoint. v2 reads the six-field
 * waypoint lines and the optional Actions section that save_mission_file writes; v1 reads
 * five-field lines and no actions.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import red.waypoint.Common.ActionClassFunctions;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

class FileClass {

    /**
     * Last thumbnail produced by the snapshot callback. Because it is static, every FileClass
     * instance shares it, and it stays set until the next snapshot replaces it. It is null until
     * the first snapshot arrives, and in that case save_mission_thumbnail writes nothing.
     */
    private static Bitmap ThumbImage;

    void save_mission_thumbnail(Context  ctxt ,String filename){

        // The snapshot arrives asynchronously, so if the map has not answered yet there is no
        // bitmap and the save is skipped without any report.
        if (ThumbImage != null) {

            File mFile;

            // There are three possible locations: shared external storage before Android 10 (Q),
            // the app's own external files directory from Q onward, and internal app storage when
            // external storage is not writable. delete_mission_thumbnail builds the same three
            // paths, so it finds a thumbnail again only while the storage state and API level
            // match those at save time.
            if (GlobalFunctions.isExternalStorageWritable()) {

                if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.Q) {
                    mFile = new File((Environment.getExternalStorageDirectory().getAbsolutePath() + "/MissionPlanner/.MissionsThumbnails"), filename + ".png");
                }else{
                    // File(File, String) still resolves the child string under the parent despite
                    // its leading slash, giving <external files
                    // dir>/MissionPlanner/.MissionsThumbnails/<filename>.png.
                    mFile = new File(ctxt.getExternalFilesDir(null), "/MissionPlanner/.MissionsThumbnails/"+ filename + ".png");
                }


            } else {
                mFile = new File(ctxt.getFilesDir(), "/MissionPlanner/.MissionsThumbnails/"+ filename + ".png");
            }


            // try-with-resources closes the stream even when compress fails. Any IOException,
            // including failure to open the file, is only printed, so the caller gets no signal
            // that the thumbnail is missing.
            try (FileOutputStream out = new FileOutputStream(mFile)) {
                // PNG is lossless, so the quality argument 90 does not change the output.
                ThumbImage.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Removes the thumbnail saved for filename, resolving the path exactly as
     * save_mission_thumbnail does. It returns the result of File.delete, which is false when the
     * file is absent or cannot be removed.
     */
    @SuppressWarnings({"UnusedReturnValue"})
    boolean delete_mission_thumbnail (Context  ctxt, String filename) {

        File mFile;

        if (GlobalFunctions.isExternalStorageWritable()) {

            if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.Q) {
                mFile = new File((Environment.getExternalStorageDirectory().getAbsolutePath() + "/MissionPlanner/.MissionsThumbnails/"+ filename + ".png"));
            }else{
                mFile = new File(ctxt.getExternalFilesDir(null), "/MissionPlanner/.MissionsThumbnails/"+ filename + ".png");
            }


        } else {
            mFile = new File(ctxt.getFilesDir(), "/MissionPlanner/.MissionsThumbnails/"+ filename + ".png");
        }

       return mFile.delete();

    }

    /**
     * Writes the whole in-memory mission to <filename>.txt in this order: header lines of the form
     * key: value for the global defaults, a POI_coordinates block, a WaypointsV2: block, and an
     * Actions: block when any waypoint carries actions. It returns false only when the file cannot
     * be opened.
     */
    boolean save_mission_file (Context ctxt, String filename) {

        // f_mission is one shared handle reused for saving, deleting and loading, and it is
        // created on first use.
        if (GlobalVarsClass.f_mission == null){
            GlobalVarsClass.f_mission = new SaveFile(ctxt);
        }

        GlobalVarsClass.f_mission.setFileName(filename + ".txt");
        if (GlobalVarsClass.f_mission.open_new_mission_file()){

            GlobalVarsClass.f_mission.writedata("Altitude: "); GlobalVarsClass.f_mission.writedata(GlobalVarsClass.defaultaltitude+ "\n");
            GlobalVarsClass.f_mission.writedata("Heading: "); GlobalVarsClass.f_mission.writedata(GlobalVarsClass.defaultheading+ "\n");
            GlobalVarsClass.f_mission.writedata("GimbalPitch: "); GlobalVarsClass.f_mission.writedata(GlobalVarsClass.defaultgimbalpitch + "\n");
            GlobalVarsClass.f_mission.writedata("Speed: "); GlobalVarsClass.f_mission.writedata(GlobalVarsClass.desiredspeed_km_h + "\n");
            // Enum settings are stored as numbers: ordinal() for the altitude transition and
            // gimbal mode, value() for the finished action and heading mode. The ordinal-based
            // entries change meaning if those enum constants are reordered.
            GlobalVarsClass.f_mission.writedata("TransitionMode: "); GlobalVarsClass.f_mission.writedata(GlobalVarsClass.mAltitudeTransition.ordinal() + "\n");
            GlobalVarsClass.f_mission.writedata("ActionAfterfinished: "); GlobalVarsClass.f_mission.writedata(GlobalVarsClass.mFinishedAction.value() + "\n");
            GlobalVarsClass.f_mission.writedata("HeadingMode: "); GlobalVarsClass.f_mission.writedata(GlobalVarsClass.mHeadingMode.value() + "\n");
            GlobalVarsClass.f_mission.writedata("GimbalPitchMode: ");  GlobalVarsClass.f_mission.writedata(GlobalVarsClass.mGimbalMode.ordinal() + "\n");
            GlobalVarsClass.f_mission.writedata("POI_active: ");  GlobalVarsClass.f_mission.writedata(GlobalVarsClass.orbit_poinum_selected + "\n"); // selected Point of Interest

            //  write Points of Interests coordinates
            GlobalVarsClass.f_mission.writedata("POI_coordinates: ");
            // Invalid or absent POIs are written as 0.0 0.0 0.0. The block therefore has one line
            // when the list is empty and exactly one line per POI otherwise, so each line's
            // position matches the POI's list index.
            if (GlobalVarsClass.mission.pointofinterestList.isEmpty()){
                GlobalVarsClass.f_mission.writedata("0.0 0.0 0.0\n"); // default values
            }else {
                for (int i = 0; i < GlobalVarsClass.mission.pointofinterestList.size(); i++) {
                    if (Utils.checkGpsCoordinates(GlobalVarsClass.mission.pointofinterestList.get(i).pointofinterest.latitude, GlobalVarsClass.mission.pointofinterestList.get(i).pointofinterest.longitude)){
                        GlobalVarsClass.f_mission.writedata((GlobalVarsClass.mission.pointofinterestList.get(i).pointofinterest.latitude) + " " + (GlobalVarsClass.mission.pointofinterestList.get(i).pointofinterest.longitude) + " " + (GlobalVarsClass.mission.pointofinterestList.get(i).poialtitude) + "\n");
                    }else {
                        GlobalVarsClass.f_mission.writedata("0.0 0.0 0.0\n"); // default values
                    }

                }
            }

            // write mission
            GlobalVarsClass.f_mission.writedata("WaypointsV2:" + "\n");
            for (int i = 0; i < GlobalVarsClass.mission.waypointList.size(); i++) {

                // One line per waypoint with latitude, longitude, altitude, heading, gimbal pitch
                // and POI index, in the order load_waypoint_from_file_v2 reads them back, e.g.
                // 45.1 7.6 30.0 90 20.0 0.
                GlobalVarsClass.f_mission.writedata((GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLatitude()) + " " + GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLongitude() + " " + GlobalVarsClass.mission.waypointList.get(i).redwp.altitude + " " + GlobalVarsClass.mission.waypointList.get(i).redwp.heading + " " + GlobalVarsClass.mission.waypointList.get(i).redwp.gimbalPitch + " " + GlobalVarsClass.mission.waypointList.get(i).poi_associated + "\n");
            }

            // Write Actions if any
            if (ActionClassFunctions.check_actions_on (GlobalVarsClass.mission.waypointList)) {

                // Each action line starts with its waypoint's index, followed by a keyword and
                // that action's parameters, e.g. 2 Gimbal 45.0 1.0 or 0 Shot. Action types other
                // than the six matched below are not written.
                GlobalVarsClass.f_mission.writedata("Actions:" + "\n");
                for (int i = 0; i < GlobalVarsClass.mission.waypointList.size(); i++) {
                    for (int i1=0; i1 < GlobalVarsClass.mission.waypointList.get(i).actionList.size(); i1++){
                        if (GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).type == Definitions.WPActions.PAUSE){
                            GlobalVarsClass.f_mission.writedata(i + " " + "Pause" + " " + GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).time + "\n");
                        } else if (GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).type == Definitions.WPActions.SPEED){
                            GlobalVarsClass.f_mission.writedata(i + " " + "Speed" + " " + GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).speed + "\n");
                        } else if (GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).type == Definitions.WPActions.GIMBAL){
                            GlobalVarsClass.f_mission.writedata(i + " " + "Gimbal" + " " + GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).gimbal_angle + " " + GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).gimbal_time + "\n");
                        } else if (GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).type == Definitions.WPActions.SHOT_IMAGE){
                            GlobalVarsClass.f_mission.writedata(i + " " + "Shot" + "\n");
                        } else if (GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).type == Definitions.WPActions.START_REC){
                            GlobalVarsClass.f_mission.writedata(i + " " + "Rec" + "\n");
                        } else if (GlobalVarsClass.mission.waypointList.get(i).actionList.get(i1).type == Definitions.WPActions.STOP_REC){
                            GlobalVarsClass.f_mission.writedata(i + " " + "StopRec" + "\n");
                        }
                    }
                }

            }

            // Closes the file opened above before reporting success.
            GlobalVarsClass.f_mission.close_newfile();

            return true;

        }else{

            return  false;

        }

    }

    /**
     * Deletes, through the shared handle, the mission file named by GlobalVarsClass.acq_name, used
     * as given with no extension added. It returns 0 when the file is deleted, -1 when it opened
     * but could not be deleted, and -2 when it could not be opened.
     */
    @SuppressWarnings({"SameReturnValue", "BooleanMethodIsAlwaysInverted"})
    int delete_mission_file (Context ctxt){

        if (GlobalVarsClass.f_mission == null){
            GlobalVarsClass.f_mission = new SaveFile(ctxt);
        }

        GlobalVarsClass.f_mission.setFileName(GlobalVarsClass.acq_name);

        if (GlobalVarsClass.f_mission.open_mission_file()){
            if (GlobalVarsClass.f_mission.delete_file()) {
                return 0;
            }else{
                return -1;
            }
        }else{
            return -2;
        }

    }

    /**
     * Reads five-token waypoint records (latitude, longitude, altitude, heading, gimbal pitch)
     * from the already-open f_mission until no tokens remain, clamping each value and inserting
     * one waypoint per record. result is overwritten on every insert, so it reflects only the last
     * one. It is forced to false when the mission ends up with no waypoints; otherwise the camera
     * is centred on the mission.
     */
    boolean load_waypoint_from_file_v1 (Context ctxt) {

        double latitude;
        double longitude;
        float altitude;
        int  heading;
        float gimbalpitch;

        boolean result = true;

        while (GlobalVarsClass.f_mission.has_next()) {

            latitude = 0;
            longitude = 0;

            // Every field is read even when the one before it failed to parse, so one bad token
            // does not shift the fields after it. Unparseable coordinates fall back to 0.
            try {
                latitude = Double.parseDouble(GlobalVarsClass.f_mission.read_data());
            } catch (NumberFormatException ignored) {}

            try {
                longitude = Double.parseDouble(GlobalVarsClass.f_mission.read_data());
            } catch (NumberFormatException ignored) {}

            altitude = 0;
            try {
                altitude = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
            } catch (NumberFormatException ignored) {}

            // Altitude is clamped to the range 2 to Max_altitude_Flight. A file value of 1.5
            // becomes 2, and so does a missing or bad token, which is left at 0.
            if (altitude > GlobalVarsClass.Max_altitude_Flight) {  // Compare to the max altitudes accepted replace by max or min if need be.
                altitude = GlobalVarsClass.Max_altitude_Flight;
            }else if (altitude < 2) {
                altitude = 2; //Min altitude
            }

            String h = GlobalVarsClass.f_mission.read_data();
            // Heading is parsed after the raw token passes through Utils.nulltoIntegerDefault.
            // Values outside 0..360, such as 400 or -10, are reset to 0.
            heading = Integer.parseInt(Utils.nulltoIntegerDefault(h));

            if (heading < 0 || heading > 360) {
                heading = 0; // put default value
            }

            gimbalpitch = 0;
            try {
                gimbalpitch = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
            } catch (NumberFormatException ignored) {
            }

            // Gimbal pitch outside 0..360 is reset to 0, so a negative pitch in the file, e.g.
            // -30, loads as 0.
            if (gimbalpitch > 360 || gimbalpitch < 0) {
                gimbalpitch = 0; // put default value
            }

            result = GlobalFunctions.insert_blue_waypoint(ctxt, new LatLng(latitude, longitude), altitude, heading, gimbalpitch);

        }

        if (!GlobalVarsClass.mission.waypointList.isEmpty()) {
            GlobalFunctions.cameraUpdateCenterMission(ctxt);
        }else{
            result = false;
        }

        return result;

    }

    /**
     * Reads six-token waypoint records (the five of v1 plus a POI index) until the tokens run out
     * or the Actions: marker appears. If the build allows actions, it then applies the remaining
     * action lines to the loaded waypoints. The result follows the same rule as v1: the last
     * insert's outcome, or false when the mission has no waypoints.
     */
    boolean load_waypoint_from_file_v2 (Context ctxt) {

        boolean result = true;
        boolean load_actions = false;

        double latitude;
        double longitude;
        float altitude ;
        int heading;
        float gimbalpitch ;
        int poi_associated;

        while (GlobalVarsClass.f_mission.has_next()) {

            // The first token of each record is read on its own so it can be tested for the
            // Actions: marker. On a match the marker is consumed and the loop stops with the
            // stream at the first action line.
            String h = GlobalVarsClass.f_mission.read_data();

            if (h.equals("Actions:")){  // Encountered Action section
                load_actions = true;
                break;
            }

            latitude = 0;
            longitude = 0;

            try {
                latitude = Double.parseDouble(h);
            } catch (NumberFormatException ignored) {
            }

            try {
                longitude = Double.parseDouble(GlobalVarsClass.f_mission.read_data());
            } catch (NumberFormatException ignored) {
            }

            altitude = 0;
            try {
                altitude = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
            } catch (NumberFormatException ignored) {
            }

            if (altitude > GlobalVarsClass.Max_altitude_Flight) {  // Compare to the max altitudes accepted replace by max or min if need be.
                altitude = GlobalVarsClass.Max_altitude_Flight;
            }else if (altitude < 2) {
                altitude = 2; //Min altitude
            }

            h = GlobalVarsClass.f_mission.read_data();
            heading = Integer.parseInt(Utils.nulltoIntegerDefault(h));

            if (heading < 0 || heading > 360) {
                heading = 0; // put default value
            }

            gimbalpitch = 0;
            try {
                gimbalpitch = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
            } catch (NumberFormatException ignored) {
            }

            if (gimbalpitch > 360 || gimbalpitch < 0) {
                gimbalpitch = 0; // put default value
            }

            // -1 is the default kept when the token does not parse. Indices greater than the
            // number of POI markers are also reset to -1, e.g. 5 when there are 3 markers.
            poi_associated = -1;

            try {
                poi_associated = Integer.parseInt(GlobalVarsClass.f_mission.read_data());
            } catch (NumberFormatException ignored) {
            }

            if (poi_associated > MapVars.POI_Markers_list.size()){
                poi_associated = -1;
            }

            result = GlobalFunctions.insert_blue_waypoint(ctxt, new LatLng(latitude, longitude), altitude, heading, gimbalpitch, poi_associated);

        }

        if (!GlobalVarsClass.mission.waypointList.isEmpty()) {

            if (load_actions) { // Encountered Action section.

                // Action lines are applied only in a non-free build or when actions have been
                // unlocked; otherwise they are left unread.
                if (!Definitions.free_version || Definitions.has_unlocked_actions) {

                    while (GlobalVarsClass.f_mission.has_next()) {

                        // Each action line is read as a waypoint index, then a keyword, then that
                        // keyword's own parameters. An unknown keyword consumes no further tokens.
                        int wp_index = Integer.parseInt(Utils.nulltoIntegerDefault(GlobalVarsClass.f_mission.read_data()));
                        int action_index;

                        switch (GlobalVarsClass.f_mission.read_data()) {
                            case "Pause": {
                                // Parameters are read before the index check, so an out-of-range
                                // waypoint index skips the action without misaligning the tokens
                                // that follow.
                                int time = Integer.parseInt(Utils.nulltoIntegerDefault(GlobalVarsClass.f_mission.read_data()));
                                if (wp_index < GlobalVarsClass.mission.waypointList.size()) {
                                    // action_index is taken before add_action is called, so
                                    // overwrite_action targets the slot that was last in the list
                                    // before that call.
                                    action_index = GlobalVarsClass.mission.waypointList.get(wp_index).actionList.size() - 1;
                                    ActionClassFunctions.add_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                    ActionClassFunctions.overwrite_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, action_index, Definitions.WPActions.PAUSE, time, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                }
                                break;
                            }
                            case "Speed": {
                                // A missing or unparseable speed falls back to the global desired
                                // speed. The Gimbal case likewise defaults to angle 0 and time
                                // 0.1.
                                float speed = GlobalVarsClass.desiredspeed_km_h;

                                try {
                                    speed = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
                                } catch (NumberFormatException ignored) {
                                }

                                if (wp_index < GlobalVarsClass.mission.waypointList.size()) {
                                    action_index = GlobalVarsClass.mission.waypointList.get(wp_index).actionList.size() - 1;
                                    ActionClassFunctions.add_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                    ActionClassFunctions.overwrite_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, action_index, Definitions.WPActions.SPEED, 0, speed, 0, 0.1f);
                                }

                                break;
                            }
                            case "Gimbal": {
                                float gimbal_angle = 0;

                                try {
                                    gimbal_angle = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
                                } catch (NumberFormatException ignored) {
                                }

                                float gimbal_time = 0.1f;

                                try {
                                    gimbal_time = Float.parseFloat(GlobalVarsClass.f_mission.read_data());
                                } catch (NumberFormatException ignored) {
                                }

                                if (wp_index < GlobalVarsClass.mission.waypointList.size()) {
                                    action_index = GlobalVarsClass.mission.waypointList.get(wp_index).actionList.size() - 1;
                                    ActionClassFunctions.add_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                    ActionClassFunctions.overwrite_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, action_index, Definitions.WPActions.GIMBAL, 0, GlobalVarsClass.desiredspeed_km_h, gimbal_angle, gimbal_time);
                                }

                                break;
                            }
                            case "Shot": {

                                if (wp_index < GlobalVarsClass.mission.waypointList.size()) {
                                    action_index = GlobalVarsClass.mission.waypointList.get(wp_index).actionList.size() - 1;
                                    ActionClassFunctions.add_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                    ActionClassFunctions.overwrite_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, action_index, Definitions.WPActions.SHOT_IMAGE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                }

                                break;
                            }
                            case "Rec": {

                                if (wp_index < GlobalVarsClass.mission.waypointList.size()) {
                                    action_index = GlobalVarsClass.mission.waypointList.get(wp_index).actionList.size() - 1;
                                    ActionClassFunctions.add_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                    ActionClassFunctions.overwrite_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, action_index, Definitions.WPActions.START_REC, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                }

                                break;
                            }
                            case "StopRec": {

                                if (wp_index < GlobalVarsClass.mission.waypointList.size()) {
                                    action_index = GlobalVarsClass.mission.waypointList.get(wp_index).actionList.size() - 1;
                                    ActionClassFunctions.add_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                    ActionClassFunctions.overwrite_action(GlobalVarsClass.mission.waypointList.get(wp_index).actionList, action_index, Definitions.WPActions.STOP_REC, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
                                }

                                break;
                            }
                        }
                    }

                }

            }

            // The camera is centred whenever at least one waypoint exists, whether or not any
            // actions were read.
            GlobalFunctions.cameraUpdateCenterMission(ctxt);

        }else{
            result = false;
        }

        return result;

    }

    /**
     * Needs at least one waypoint; otherwise it only shows an error toast. The snapshot is
     * requested before the dialog opens but completes asynchronously, so ThumbImage may still hold
     * an earlier image, or null, when the dialog first appears.
     */
    void save_mission(final Context ctxt) {

        if (GlobalVarsClass.mission.waypointList.size() > 0) {

            snapShot (ctxt); // Stores thumbnail.

            DialogSaveMission saveMissionDialog = new DialogSaveMission(ctxt);
            saveMissionDialog.showSaveMissionDialog();

        }else{
            GlobalFunctions.setResultToToastGlobal(ctxt, ctxt.getString(R.string.error_no_wp), true);
        }

    }

    private void snapShot(final Context ctxt) {

        // Centring comes first so that the snapshot shows the mission area rather than wherever
        // the map was last left.
        GlobalFunctions.cameraUpdateCenterMission(ctxt);

        // extractThumbnail scales and centre-crops the map image to 180x120. The result replaces
        // ThumbImage and is used by the next save_mission_thumbnail.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // limit image size
                ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 180, 120);
            }
        };

        // MapVars.gMap must be initialised before this runs. The callback fires later, when the
        // map delivers the image, not during this call.
        MapVars.gMap.snapshot(callback);

    }

}
