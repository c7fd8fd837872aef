/*
 * Drives the offline planner's settings, advanced, file, info and tools dialogs under Robolectric
 * the way a user would. Each test gets a planner opened from the launcher, taps its buttons and
 * map, fills and accepts dialogs, then checks the static state in GlobalVarsClass, MapVars and
 * Definitions, the saved preferences and the mission files on disk. Those statics outlive a single
 * test, so the @Before and @After hooks reopen the screen, clear the map and relock every gated
 * feature. Helpers such as settings, save and load chain the lower-level click, pick, type and
 * press calls. dialog() reads whichever AlertDialog was shown last, so each step must open its
 * dialog before the next helper reads it.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;

import red.waypoint.Common.ActionClass;
import red.waypoint.Common.ActionClassFunctions;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.PoiClass;
import red.waypoint.Common.WpClass;

/** Jobs 18-24 of the offline planning screen: mission settings, advanced, files, info and tools. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDialogsJobsTest {

    /**
     * Centre of the map for every test; addWaypoints lays its points eastward from here, so later
     * longitude assertions are offsets from AT.longitude.
     */
    private static final LatLng AT = new LatLng(40.0, -3.0);
    /**
     * The planner under test; reopen replaces it, so helpers must read it afresh rather than keep
     * an older reference.
     */
    private ActivityOffMission screen;

    @Before
    public void openPlanner() {
        // Runs reopen with screen still null, so nothing is finished before the first start.
        reopen();
    }

    /** Leaves the planner and starts it again; leaving clears the shared map (ABM onDestroy). */
    private void reopen() {
        // Finishing the old screen before the new one opens keeps two planners from sharing the
        // static map and mission at once.
        if (screen != null) screen.finish();
        // Nulling the shared map first lets the new screen attach its own, which the next line's
        // moveCamera then uses.
        MapVars.gMap = null;
        screen = Screens.open(Screens.launcher(), R.id.plan_button);
        // Zoom 15 around AT keeps all the tapped points, at most a few hundred metres apart, on
        // screen.
        MapVars.gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AT, 15));
        Screens.idle();
    }

    @After
    public void leaveAndLockAgain() {
        // Finishes the screen and clears the map so the next test starts from a fresh planner,
        // then relocks the flags a test may have turned on.
        screen.finish();
        MapVars.gMap = null;
        Definitions.has_unlocked_advanced_conf = false;
        unlockModes(false);
    }

    /**
     * Toggles the four gates the settings and action tests depend on, together; tests call it with
     * true to reach paid choices and with false to show they fall back.
     */
    private static void unlockModes(boolean on) {
        Definitions.has_unlocked_ramp = on;
        Definitions.has_unlocked_loop = on;
        Definitions.has_unlocked_heading = on;
        Definitions.has_unlocked_actions = on;
    }

    // #18: the mission settings dialog sets speed, finish action and heading mode on Accept.
    @Test
    public void missionSettingsAcceptSetsTheMission() {
        // With speed 12.5 km/h, the metres-per-second value is 12.5 / 3.6, about 3.47, which the
        // second assertion checks.
        settings("12.5", WaypointMissionFinishedAction.GO_HOME, WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST);
        assertEquals(12.5f, GlobalVarsClass.desiredspeed_km_h, 0.01f);
        assertEquals(12.5f / 3.6f, GlobalVarsClass.desiredspeed_m_s, 0.01f);
        assertEquals(WaypointMissionFinishedAction.GO_HOME, GlobalVarsClass.mFinishedAction);
        assertEquals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST, GlobalVarsClass.mHeadingMode);
        // The gimbal mode is never picked in the dialog, so this checks that Accept leaves or sets
        // it at AUTO_FIX.
        assertEquals(Definitions.GimbalPitchMode.AUTO_FIX, GlobalVarsClass.mGimbalMode);
    }

    // #18 gates: ramp, loop, RC heading and Advanced stay locked in the free version.
    @Test
    public void missionSettingsGatedEntriesStayLocked() {
        click(R.id.config_mission_button);
        AlertDialog d = dialog();
        // Picking the ramp transition while locked shows the free_not_available toast at once,
        // before Accept.
        pick(d, R.id.altitudeTransitionsp, Definitions.TransitionMode.TRANS_RAMP.ordinal());
        assertEquals(screen.getString(R.string.free_not_available), toast());
        pick(d, R.id.actionAfterFinishedsp, WaypointMissionFinishedAction.GO_FIRST_WAYPOINT.ordinal());
        pick(d, R.id.headingsp, WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER.ordinal());
        // Advanced stays disabled while has_unlocked_advanced_conf is false, which the @After hook
        // guarantees.
        assertFalse(d.findViewById(R.id.advanced_button).isEnabled());
        press(d, DialogInterface.BUTTON_POSITIVE);
        // After Accept every gated pick has been replaced by the free choice: stair transition, no
        // finish action, automatic heading.
        assertEquals(Definitions.TransitionMode.TRANS_STAIR, GlobalVarsClass.mAltitudeTransition);
        assertEquals(WaypointMissionFinishedAction.NO_ACTION, GlobalVarsClass.mFinishedAction);
        assertEquals(WaypointMissionHeadingMode.AUTO, GlobalVarsClass.mHeadingMode);
    }

    // #18 persistence: what Accept saves comes back when the planner is started again.
    @Test
    public void missionSettingsComeBackOnTheNextStart() {
        settings("20", WaypointMissionFinishedAction.AUTO_LAND, WaypointMissionHeadingMode.USING_INITIAL_DIRECTION);
        // Reopening rebuilds the screen, so the values checked below can only come from what
        // Accept stored.
        reopen();
        assertEquals(20f, GlobalVarsClass.desiredspeed_km_h, 0.01f);
        assertEquals(WaypointMissionFinishedAction.AUTO_LAND, GlobalVarsClass.mFinishedAction);
        assertEquals(WaypointMissionHeadingMode.USING_INITIAL_DIRECTION, GlobalVarsClass.mHeadingMode);
    }

    // #18 gates: choices saved while unlocked fall back to free ones on a start while locked.
    @Test
    public void lockedChoicesFallBackOnTheNextStart() {
        // Unlocking first lets the ramp, go-to-first-waypoint and waypoint-heading choices be
        // picked and saved.
        unlockModes(true);
        click(R.id.config_mission_button);
        AlertDialog d = dialog();
        pick(d, R.id.altitudeTransitionsp, Definitions.TransitionMode.TRANS_RAMP.ordinal());
        pick(d, R.id.actionAfterFinishedsp, WaypointMissionFinishedAction.GO_FIRST_WAYPOINT.ordinal());
        pick(d, R.id.headingsp, WaypointMissionHeadingMode.USING_WAYPOINT_HEADING.ordinal());
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Definitions.TransitionMode.TRANS_RAMP, GlobalVarsClass.mAltitudeTransition);
        // Relocking before reopen makes the next start read back choices that are no longer
        // allowed.
        unlockModes(false);
        reopen();
        assertEquals(Definitions.TransitionMode.TRANS_STAIR, GlobalVarsClass.mAltitudeTransition);
        assertEquals(WaypointMissionFinishedAction.NO_ACTION, GlobalVarsClass.mFinishedAction);
        assertEquals(WaypointMissionHeadingMode.AUTO, GlobalVarsClass.mHeadingMode);
    }

    // The units picked on the launcher: the planner's dialogs show mph and feet and store km/h and metres.
    @Test
    public void launcherUnitsShowInTheDialogsAndValuesAreConverted() {
        // The units are set on the launcher spinners before reopening, since the planner reads
        // them when it starts.
        ActivityConnection launcher = Screens.launcher();
        ((Spinner) launcher.findViewById(R.id.units_distance_spinner)).setSelection(1);
        ((Spinner) launcher.findViewById(R.id.units_speed_spinner)).setSelection(Definitions.Units_speed.mph.ordinal());
        // Distance spinner position 1 is the non-metric unit; the check after reopen confirms the
        // launcher kept that pick.
        Screens.idle();
        reopen();
        assertEquals(1, ((Spinner) Screens.launcher().findViewById(R.id.units_distance_spinner)).getSelectedItemPosition());
        click(R.id.config_mission_button);
        AlertDialog d = dialog();
        assertEquals(screen.getString(R.string.units_mph_space), units(d, R.id.WPSpeedView));
        EditText acceleration = d.findViewById(R.id.WPAccelerationFilter).findViewById(R.id.widget_value_edittext);
        // 2.5 shown in the non-metric unit is 2.5 / 1.609, about 1.55, which displays as 1.6.
        assertEquals("1.6", acceleration.getText().toString()); // 2.5 m/s2
        // Entering 10 mph stores 10 × 1.609 = 16.09 km/h, and the acceleration of 1.0 becomes
        // 1.61, the values asserted after Accept.
        type(d, R.id.WPSpeedView, "10");
        acceleration.setText("1.0");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(16.09f, GlobalVarsClass.desiredspeed_km_h, 0.01f);
        assertEquals(1.61f, GlobalVarsClass.speed_acceleration_filter, 0.01f);
        click(R.id.selected_wp_button);
        // The first tap with orange adds a POI, and the second tap at the same point opens that
        // POI's dialog, which is then read.
        click(R.id.orange_button);
        MapVars.gMap.performClick(AT);
        Screens.idle();
        MapVars.gMap.performClick(AT);
        Screens.idle();
        d = dialog();
        assertEquals(screen.getString(R.string.units_feet), units(d, R.id.POI_Altitude_View));
        type(d, R.id.POI_Altitude_View, "100");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // 100 feet × 0.3048 = 30.48 metres is what the POI stores.
        assertEquals(30.48f, GlobalVarsClass.mission.pointofinterestList.get(0).poialtitude, 0.01f);
    }

    // #19: the Advanced dialog (unlocked) sets and saves the start delay and the filters.
    @Test
    public void advancedDialogSetsAndSavesDelayAndFilters() {
        // Without this flag the Advanced button is disabled and its dialog would never open.
        Definitions.has_unlocked_advanced_conf = true;
        click(R.id.config_mission_button);
        dialog().findViewById(R.id.advanced_button).performClick();
        Screens.idle();
        AlertDialog adv = dialog();
        type(adv, R.id.DelayTimerView, "7");
        type(adv, R.id.WPRotationFilter, "90");
        press(adv, DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, GlobalVarsClass.mission_delay_timer);
        assertEquals(90f, GlobalVarsClass.angular_rotation_filter, 0.01f);
        // Reads the app's "preferences" store directly to show the delay was written to disk and
        // not only kept in the static.
        assertEquals(7, screen.getSharedPreferences("preferences", 0).getInt("delay_timer", 0));
    }

    // #20: the file dialog's "+" asks for a name and writes the mission file and its thumbnail.
    @Test
    public void saveWritesTheMissionFileAndThumbnail() throws Exception {
        // Saving needs at least one waypoint, as saveWithNoWaypointAsksNoName shows, so two are
        // placed first.
        addWaypoints(2);
        save("route");
        String text = new String(Files.readAllBytes(new File(missions(), "route.txt").toPath()));
        assertTrue(text.startsWith("Altitude: 30.0\nHeading: 0\n"));
        // Everything after the WaypointsV2 header splits into two lines, one per waypoint placed.
        assertEquals(2, text.split("WaypointsV2:\n")[1].split("\n").length);
        // The thumbnail lives in .MissionsThumbnails next to the Missions folder, under the same
        // parent, with the mission's name and a png extension.
        assertTrue(new File(missions().getParentFile(), ".MissionsThumbnails/route.png").length() > 0);
    }

    // #21: a saved mission loads back with its waypoints, POIs, actions and settings.
    @Test
    public void saveThenLoadGivesTheSameMission() {
        // Actions are gated; without this the actions added below would load back as NONE and the
        // comparison would fail.
        Definitions.has_unlocked_actions = true;
        addWaypoints(3);
        click(R.id.selected_wp_button);
        click(R.id.orange_button);
        // One orange tap 0.003 degrees north of AT places the single POI that the middle waypoint
        // is linked to below.
        MapVars.gMap.performClick(new LatLng(AT.latitude + 0.003, AT.longitude));
        GlobalVarsClass.mission.pointofinterestList.get(0).poialtitude = 20;
        WpClass mid = GlobalVarsClass.mission.waypointList.get(1);
        // Links the middle waypoint to POI index 0, the only one, so the link must survive the
        // save and load.
        mid.poi_associated = 0;
        mid.redwp.altitude = 45;
        mid.redwp.heading = 90;
        mid.redwp.gimbalPitch = 30;
        // PAUSE goes on the first waypoint, and three actions go on the last one, so the third
        // waypoint ends with GIMBAL, SHOT_IMAGE, SPEED and a NONE spare.
        act(0, Definitions.WPActions.PAUSE, 5, 0, 0.1f);
        act(2, Definitions.WPActions.GIMBAL, 0, 45, 2);
        act(2, Definitions.WPActions.SHOT_IMAGE, 0, 0, 0.1f);
        act(2, Definitions.WPActions.SPEED, 0, 0, 0.1f);
        settings("15", WaypointMissionFinishedAction.GO_HOME, WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST);
        // describe captures waypoints, actions, POIs and settings before saving, so the reloaded
        // mission can be compared as one string.
        String saved = describe();
        save("trip");

        reopen();
        // Setting different values after reopening means the equality below holds only if loading
        // restores the saved ones.
        settings("5", WaypointMissionFinishedAction.NO_ACTION, WaypointMissionHeadingMode.AUTO);
        load("trip.txt");
        assertEquals(saved, describe());
        assertEquals(3, MapVars.Waypoint_Markers_list.size());
        assertEquals(1, MapVars.POI_Markers_list.size());
        // Three waypoints give two route legs, so the map is redrawn from the loaded mission and
        // not just its lists.
        assertEquals(2, MapVars.pathList.size());
    }

    // #21 gates: a file saved with unlocked choices and actions loads with the free ones while locked.
    @Test
    public void loadWhileLockedFallsBackAndSkipsActions() {
        // Everything unlocked lets the file record a paid finish action, heading mode and action.
        unlockModes(true);
        addWaypoints(1);
        act(0, Definitions.WPActions.SHOT_IMAGE, 0, 0, 0.1f);
        settings("10", WaypointMissionFinishedAction.GO_FIRST_WAYPOINT, WaypointMissionHeadingMode.USING_WAYPOINT_HEADING);
        save("pro");
        unlockModes(false);
        load("pro.txt");
        assertEquals(WaypointMissionFinishedAction.NO_ACTION, GlobalVarsClass.mFinishedAction);
        assertEquals(WaypointMissionHeadingMode.AUTO, GlobalVarsClass.mHeadingMode);
        // The SHOT_IMAGE entry is skipped on load, leaving only one entry of type NONE on the
        // waypoint.
        assertEquals(1, GlobalVarsClass.mission.waypointList.get(0).actionList.size());
        assertEquals(Definitions.WPActions.NONE, GlobalVarsClass.mission.waypointList.get(0).actionList.get(0).type);
    }

    // #21 list: rows come sorted by name, then by date, each header click flipping the order.
    @Test
    public void missionListSortsByNameAndByDate() {
        addWaypoints(1);
        // "b" is saved before "a", and the timestamps below make "a" the older file, so name order
        // and date order disagree with save order.
        save("b");
        save("a");
        assertTrue(new File(missions(), "a.txt").setLastModified(1_600_000_000_000L));
        assertTrue(new File(missions(), "b.txt").setLastModified(1_700_000_000_000L));
        click(R.id.file_button);
        AlertDialog d = dialog();
        // The first click on the name header gives descending order and the second ascending; the
        // date header then gives newest first, then oldest first.
        d.findViewById(R.id.mission_item_name_text).performClick();
        assertEquals("[b.txt, a.txt]", rows(d));
        d.findViewById(R.id.mission_item_name_text).performClick();
        assertEquals("[a.txt, b.txt]", rows(d));
        d.findViewById(R.id.mission_item_date_text).performClick();
        assertEquals("[b.txt, a.txt]", rows(d));
        d.findViewById(R.id.mission_item_date_text).performClick();
        assertEquals("[a.txt, b.txt]", rows(d));
    }

    // #22: Delete removes the chosen mission's file and thumbnail; with no row chosen, not the last one loaded.
    @Test
    public void deleteRemovesFileAndThumbnail() {
        addWaypoints(1);
        save("gone");
        // Loading "gone" makes it the last mission loaded, so the next press shows that this alone
        // does not select it for deletion.
        load("gone.txt");
        click(R.id.file_button);
        // With no row chosen, Delete only shows error_open and the file stays on disk.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(screen.getString(R.string.error_open), toast());
        assertTrue(new File(missions(), "gone.txt").exists());
        click(R.id.file_button);
        AlertDialog d = dialog();
        choose(d, "gone.txt");
        press(d, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(new File(missions(), "gone.txt").exists());
        assertFalse(new File(missions().getParentFile(), ".MissionsThumbnails/gone.png").exists());
    }

    // #23: mission info counts waypoints and POIs and sums the legs.
    @Test
    public void missionInfoShowsCountsAndDistance() {
        addWaypoints(3);
        click(R.id.info_mission_button);
        AlertDialog d = dialog();
        assertEquals("3", ((TextView) d.findViewById(R.id.wpnumber_text)).getText().toString());
        assertEquals("0", ((TextView) d.findViewById(R.id.poinumber_text)).getText().toString());
        // Two legs of 0.002 degrees of longitude at latitude 40, each about 170 m, sum to the
        // 340.7 shown.
        assertEquals("340.7", ((TextView) d.findViewById(R.id.missiondistance_text)).getText().toString());
    }

    @Test
    public void missionInfoOfOneWaypointShowsTheMissionSpeed() {
        addWaypoints(1);
        click(R.id.info_mission_button);
        // With one waypoint there is no leg, and the shown speed is the mission speed, m/s × 3.6,
        // formatted with one decimal.
        assertEquals(String.format(Locale.US, "%.1f", GlobalVarsClass.desiredspeed_m_s * 3.6f),
                ((TextView) dialog().findViewById(R.id.missionspeed_text)).getText().toString());
    }

    // #24: tools change the map type, reverse the route and start at waypoint N.
    @Test
    public void toolsSetMapTypeReverseAndStartAt() {
        addWaypoints(3);
        click(R.id.tools_button);
        AlertDialog d = dialog();
        // Spinner position 2 maps to the terrain map type, which is applied at once, before
        // Accept.
        pick(d, R.id.map_type_spinner, 2);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, MapVars.gMap.getMapType());
        d.findViewById(R.id.invertsw).performClick();
        pick(d, R.id.start_at_wp_spinner, 2);
        press(d, DialogInterface.BUTTON_POSITIVE);
        // After reversal the old last waypoint, at +0.004, is first and the old first, at AT, is
        // last.
        assertEquals(AT.longitude + 0.004, GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLongitude(), 1e-9);
        assertEquals(AT.longitude, GlobalVarsClass.mission.waypointList.get(2).redwp.coordinate.getLongitude(), 1e-9);
        // Picking spinner position 2 is expected to set the next waypoint number to 2.
        assertEquals(2, GlobalVarsClass.mission_next_waypoint_number);
    }

    // #24 rule: reversing copes with waypoints that have fewer actions than the current defaults.
    @Test
    public void reverseWithLongerDefaultActions() {
        addWaypoints(2);
        // Adds a default action after the waypoints were made, so the defaults hold one entry more
        // than each waypoint's action list.
        ActionClassFunctions.add_action(GlobalVarsClass.default_action_class_list, Definitions.WPActions.SHOT_IMAGE, 0, 0, 0, 0.1f);
        click(R.id.tools_button);
        AlertDialog d = dialog();
        d.findViewById(R.id.invertsw).performClick();
        press(d, DialogInterface.BUTTON_POSITIVE);
        // With two waypoints reversed, the one at +0.002 moves to the front; reaching this line
        // means the length mismatch did not abort the reversal.
        assertEquals(AT.longitude + 0.002, GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLongitude(), 1e-9);
    }

    // Error path: an empty name saves nothing and says so.
    @Test
    public void saveWithEmptyNameWritesNothing() {
        addWaypoints(1);
        // An empty name is rejected on Accept with the error_mission_name toast.
        save("");
        assertEquals(screen.getString(R.string.error_mission_name), toast());
        // list() returns an array here, so the Missions folder exists, yet it holds no file.
        assertEquals(0, missions().list().length);
    }

    // Error path: saving without a waypoint asks for no name.
    @Test
    public void saveWithNoWaypointAsksNoName() {
        click(R.id.file_button);
        AlertDialog list = dialog();
        // With no waypoint, "+" shows the error_no_wp toast instead of opening the name dialog.
        list.findViewById(R.id.add_mission_button).performClick();
        Screens.idle();
        assertEquals(screen.getString(R.string.error_no_wp), toast());
        // The latest dialog is still the file list, proving no name dialog opened.
        assertEquals(list, dialog());
    }

    // Error path: a file with more points than the free limit loads only up to the limit and says so.
    @Test
    public void loadBeyondThePointLimitStopsThereAndSaysSo() throws Exception {
        // Saving one waypoint writes the file header, so the lines appended below only have to add
        // points.
        addWaypoints(1);
        save("big");
        StringBuilder extra = new StringBuilder();
        // Appends get_MAX_POINTS more points, each 0.001 degrees further north, so the file holds
        // one point more than the limit.
        for (int i = 1; i <= Definitions.get_MAX_POINTS(); i++) {
            extra.append(AT.latitude + 0.001 * i).append(' ').append(AT.longitude).append(" 30.0 0 0.0 -1\n");
        }
        Files.write(new File(missions(), "big.txt").toPath(), extra.toString().getBytes(), StandardOpenOption.APPEND);
        load("big.txt");
        // Loading stops at exactly the limit, and the toast begins with error_max_waypoints_free.
        assertEquals(Definitions.get_MAX_POINTS(), GlobalVarsClass.mission.waypointList.size());
        assertTrue(toast().startsWith(screen.getString(R.string.error_max_waypoints_free)));
    }

    // ---- helpers: the user's taps on the screen, its map and its dialogs ----

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Called after each tap so that the checks that follow see the result of the click.
        Screens.idle();
    }

    /** Picks the blue colour and taps n points on the map, 0.002 degrees apart in a row. */
    private void addWaypoints(int n) {
        // Opening the colour row and picking blue makes the following map taps add waypoints
        // rather than POIs or the home point.
        click(R.id.selected_wp_button);
        click(R.id.blue_button);
        for (int i = 0; i < n; i++) {
            // Point i sits 0.002 × i degrees east of AT, so three waypoints span 0.004 degrees,
            // the spacing that the reverse and distance tests rely on.
            MapVars.gMap.performClick(new LatLng(AT.latitude, AT.longitude + 0.002 * i));
            Screens.idle();
        }
    }

    /** Opens the mission settings, types the speed, picks finish action and heading mode, and accepts. */
    private void settings(String speed, WaypointMissionFinishedAction finish, WaypointMissionHeadingMode heading) {
        // Speed is entered as text in the current speed unit; the finish action and heading are
        // picked by enum ordinal, so the spinners' entries must follow the enum order.
        click(R.id.config_mission_button);
        AlertDialog d = dialog();
        type(d, R.id.WPSpeedView, speed);
        pick(d, R.id.actionAfterFinishedsp, finish.ordinal());
        pick(d, R.id.headingsp, heading.ordinal());
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** File button, "+", the name, Accept. */
    private void save(String name) {
        // Opens the file dialog, taps "+", then types the name into the dialog that "+" opened and
        // accepts it.
        click(R.id.file_button);
        dialog().findViewById(R.id.add_mission_button).performClick();
        Screens.idle();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.missionname_edittext)).setText(name);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** File button, the row, Load. */
    private void load(String file) {
        // Opens the file dialog, selects the row named file through choose, and presses the
        // positive button to load it.
        click(R.id.file_button);
        AlertDialog d = dialog();
        choose(d, file);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Clicks every row whose name equals file; with no match nothing is clicked and the dialog
     * keeps no row selected.
     */
    private static void choose(AlertDialog d, String file) {
        ListView list = d.findViewById(R.id.missions_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListMissions.MissionModel) list.getAdapter().getItem(i)).getName().equals(file)) {
                // A row view is built with getView so that performItemClick gets the view,
                // position and id a real tap supplies.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
    }

    /**
     * Returns the adapter's row names in displayed order, formatted like "[b.txt, a.txt]" by
     * List.toString.
     */
    private static String rows(AlertDialog d) {
        ListView list = d.findViewById(R.id.missions_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ListMissions.MissionModel) list.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    private File missions() {
        // The Missions folder sits under the app's files directory, and the thumbnail folder is
        // its sibling.
        return new File(screen.getFilesDir(), "MissionPlanner/Missions");
    }

    /** What the action editor does: gives the spare last entry a type and appends a new spare. */
    private static void act(int wp, Definitions.WPActions type, int time, float angle, float gimbalTime) {
        // The waypoint's action list is expected to end with a NONE spare; the spare is
        // overwritten with the action, and a new NONE spare is appended so repeated calls stack
        // actions in order.
        List<ActionClass> list = GlobalVarsClass.mission.waypointList.get(wp).actionList;
        ActionClassFunctions.overwrite_action(list, list.size() - 1, type, time, 9.5f, angle, gimbalTime);
        ActionClassFunctions.add_action(list, Definitions.WPActions.NONE, 0, GlobalVarsClass.desiredspeed_km_h, 0, 0.1f);
    }

    /** Waypoints with their actions, POIs and the mission settings, as text. */
    private static String describe() {
        // Prints each waypoint's coordinates to six decimals plus altitude, heading, gimbal pitch
        // and POI link, then each action, adding the speed only for SPEED actions.
        StringBuilder b = new StringBuilder();
        for (WpClass w : GlobalVarsClass.mission.waypointList) {
            b.append(String.format(Locale.US, "wp %.6f %.6f %.1f %d %.1f %d:", w.redwp.coordinate.getLatitude(),
                    w.redwp.coordinate.getLongitude(), w.redwp.altitude, w.redwp.heading, w.redwp.gimbalPitch, w.poi_associated));
            for (ActionClass a : w.actionList) {
                b.append(' ').append(a.type).append('/').append(a.time).append('/').append(a.gimbal_angle).append('/').append(a.gimbal_time)
                        .append(a.type == Definitions.WPActions.SPEED ? "/" + a.speed : "");
            }
            b.append('\n');
        }
        // POIs follow the waypoints, then one line of default altitude, speed, transition, finish
        // action, heading and gimbal mode, so any setting that is not restored breaks equality.
        for (PoiClass p : GlobalVarsClass.mission.pointofinterestList) {
            b.append(String.format(Locale.US, "poi %.6f %.6f %.1f%n", p.pointofinterest.latitude, p.pointofinterest.longitude, p.poialtitude));
        }
        return b.append(GlobalVarsClass.defaultaltitude).append(' ').append(GlobalVarsClass.desiredspeed_km_h).append(' ')
                .append(GlobalVarsClass.mAltitudeTransition).append(' ').append(GlobalVarsClass.mFinishedAction).append(' ')
                .append(GlobalVarsClass.mHeadingMode).append(' ').append(GlobalVarsClass.mGimbalMode).toString();
    }

    private static AlertDialog dialog() {
        // Returns the latest AlertDialog, even one already closed, so callers must open a dialog
        // before using it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int which) {
        // Clicks the dialog's own button for which, such as BUTTON_POSITIVE for Accept or
        // BUTTON_NEUTRAL for Delete.
        d.getButton(which).performClick();
        Screens.idle();
    }

    private static void pick(AlertDialog d, int spinnerId, int position) {
        ((Spinner) d.findViewById(spinnerId)).setSelection(position);
        Screens.idle();
    }

    private static void type(AlertDialog root, int widgetId, String text) {
        ((EditText) root.findViewById(widgetId).findViewById(R.id.widget_value_edittext)).setText(text);
    }

    private static String units(AlertDialog root, int widgetId) {
        // Reads the unit label inside a seekbar widget, which shows the launcher's unit choice.
        return ((TextView) root.findViewById(widgetId).findViewById(R.id.widget_units_text)).getText().toString();
    }

    /** The text of the app's latest (custom view) toast. */
    private static String toast() {
        // The app's toasts carry a custom view, so the text is read from its toast_text child
        // rather than the toast's message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
