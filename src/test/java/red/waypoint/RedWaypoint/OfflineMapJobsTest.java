/*
 * Exercises the offline planner's map work under Robolectric: choosing what a tap does, placing
 * waypoints and POIs with the point, line, circle, rectangle, grid and draw tools, dragging, the
 * waypoint, POI and default dialogs, home, clearing, locating and the help tour. Each test starts
 * from a planner opened from the launcher and zoomed in on BASE, acts through tap, click,
 * longClick and dialog presses, then checks the mission in GlobalVarsClass and the markers and
 * legs in MapVars. The statics persist across tests, so @Before clears the map before opening and
 * @After resets it and relocks the gated features. Positions are given in metres around BASE
 * through at.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import red.waypoint.Common.Definitions;

/** The map jobs of the offline planning screen, reached from the launcher as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapJobsTest {

    /**
     * Origin for at(); every test position is an offset in metres from this point.
     */
    private static final LatLng BASE = new LatLng(40.0, -3.0);
    private ActivityOffMission screen;

    @Before
    public void openPlanningScreen() {
        // Clearing first lets the new planner attach its own map instead of reusing one from a
        // previous test.
        MapVars.gMap = null; // a screen an earlier test left open is gone (see resetFlags)
        screen = Screens.open(Screens.launcher(), R.id.plan_button);
        // Zoom 18 leaves taps a few metres apart on separate screen points, so taps on markers and
        // route legs can be told apart.
        MapVars.gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BASE, 18)); // the user zooms in on the area
        Screens.idle();
    }

    @After
    public void resetFlags() {
        // What the screen's onDestroy does when it is left: the next screen wires its own map.
        MapVars.gMap = null;
        // Turns every gate a test may have opened back off, along with the GPS permission flag, so
        // a test's unlocks never leak into the next one.
        Definitions.has_unlocked_draw = false;
        Definitions.has_unlocked_actions = false;
        Definitions.has_unlocked_advanced_conf = false;
        Definitions.has_unlocked_grid = false;
        Definitions.gps_permission_on = false;
        Definitions.has_unlocked_heading = false;
    }

    /** A point north (dn) and east (de) of BASE, in metres. */
    private static LatLng at(double dn, double de) {
        // Converts metres to degrees using 111320 m per degree of latitude and scales longitude by
        // cos(latitude); e.g. 100 m north is 100 / 111320 ≈ 0.000898 degrees.
        return new LatLng(BASE.latitude + dn / 111320.0, BASE.longitude + de / (111320.0 * Math.cos(Math.toRadians(BASE.latitude))));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        Screens.idle();
    }

    /** A long press; as on a device, an unconsumed long click is followed by the click. */
    private void longClick(int id) {
        View v = screen.findViewById(id);
        // When the long click is not consumed, a plain click follows, so buttons without a
        // long-press handler still act.
        if (!v.performLongClick()) v.performClick();
        Screens.idle();
    }

    private void tap(LatLng p) {
        // Taps the map at p; depending on the chosen colour and tool this adds, inserts, selects
        // or opens a dialog.
        MapVars.gMap.performClick(p);
        Screens.idle();
    }

    private void colour(int buttonId) {
        // Opens the colour row and picks a button, which sets what later taps place.
        click(R.id.selected_wp_button);
        click(buttonId);
    }

    private void tool(int buttonId) {
        // Opens the tool row and picks a tool, changing how many points a tap sequence produces.
        click(R.id.wp_mode_button_text);
        click(buttonId);
    }

    private static AlertDialog dialog() {
        // Unlike the other test class, this requires a dialog that is still showing, so a closed
        // dialog fails here instead of being reused.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        assertTrue(d.isShowing());
        return d;
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        Screens.idle();
    }

    /** Types a value into the seekbar widget inside view, and confirms it with the keyboard's Done. */
    private static void type(View widget, String value) {
        // Confirming with Done matters because some dialogs apply the typed value on the editor
        // action, not only when the text changes.
        EditText edit = widget.findViewById(R.id.widget_value_edittext);
        edit.setText(value);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void typeIn(int id, String value) {
        // Sets plain text fields in the latest dialog, unlike type, which works inside seekbar
        // widgets.
        TextView v = dialog().findViewById(id);
        v.setText(value);
    }

    /** The text of the app's latest (custom) toast. */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static float alt(int i) {
        // Altitude of waypoint i in the mission list, for checks on interpolation and defaults.
        return GlobalVarsClass.mission.waypointList.get(i).redwp.altitude;
    }

    /** Picks the heading mode in the mission-settings dialog and accepts it. */
    private void headingMode(WaypointMissionHeadingMode mode) {
        // The heading mode decides which sections the waypoint dialog shows, so tests set it
        // through the real settings dialog before tapping a waypoint.
        click(R.id.config_mission_button);
        android.widget.Spinner heading = dialog().findViewById(R.id.headingsp);
        heading.setSelection(mode.ordinal());
        Screens.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mode, GlobalVarsClass.mHeadingMode);
    }

    private void addWaypoints(LatLng... points) {
        // Blue must be chosen first, since taps add nothing while no colour is picked, as
        // colourRowChoosesWhatATapDoes shows.
        colour(R.id.blue_button);
        for (LatLng p : points) tap(p);
    }

    // ---- jobs ----

    @Test
    public void colourRowChoosesWhatATapDoes() {
        // With the colour row open and nothing picked, a map tap adds no waypoint; picking orange
        // sets the colour and hides the row.
        click(R.id.selected_wp_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_wp_color_buttons).getVisibility());
        tap(at(0, 0));
        assertTrue(GlobalVarsClass.mission.waypointList.isEmpty());
        click(R.id.orange_button);
        assertEquals(Definitions.WPColor.ORANGE, GlobalVarsClass.wp_color);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_wp_color_buttons).getVisibility());
    }

    @Test
    public void tapAddsWaypointsAndTheRoute() {
        // Two waypoints give two markers and one leg joining them; the second keeps the tapped
        // latitude exactly.
        addWaypoints(at(0, 0), at(100, 0));
        assertEquals(2, GlobalVarsClass.mission.waypointList.size());
        assertEquals(2, MapVars.Waypoint_Markers_list.size());
        assertEquals(1, MapVars.pathList.size());
        assertEquals(at(100, 0).latitude, GlobalVarsClass.mission.waypointList.get(1).redwp.coordinate.getLatitude(), 1e-9);
    }

    @Test
    public void lineToolPlacesPointsBetweenTwoTaps() {
        colour(R.id.blue_button);
        tool(R.id.line_button);
        // The first tap only sets linemarker as the start; the second tap places
        // defaultwp_mode_num points along the line.
        tap(at(0, 0));
        assertTrue(GlobalVarsClass.mission.waypointList.isEmpty());
        assertNotNull(MapVars.linemarker);
        tap(at(200, 0));
        assertEquals(GlobalVarsClass.defaultwp_mode_num, GlobalVarsClass.mission.waypointList.size());
        // The third point lands on the midpoint, 100 m, of the 200 m line, which ties this check
        // to the default point count.
        assertEquals(at(100, 0).latitude, GlobalVarsClass.mission.waypointList.get(2).redwp.coordinate.getLatitude(), 1e-7);
    }

    @Test
    public void circleToolPlacesPointsRoundTheCentre() {
        colour(R.id.blue_button);
        tool(R.id.circle_button);
        // The first tap is the centre and the second sets a 100 m radius; each placed marker lies
        // within 0.5 m of that radius.
        tap(at(0, 0));
        tap(at(100, 0));
        assertEquals(GlobalVarsClass.defaultwp_mode_num, GlobalVarsClass.mission.waypointList.size());
        for (int i = 0; i < GlobalVarsClass.defaultwp_mode_num; i++) {
            LatLng p = MapVars.Waypoint_Markers_list.get(i).getPosition();
            assertEquals(100, com.google.maps.android.SphericalUtil.computeDistanceBetween(at(0, 0), p), 0.5);
        }
    }

    @Test
    public void rectangleToolPlacesFourCorners() {
        colour(R.id.blue_button);
        tool(R.id.rectangle_button);
        tap(at(0, 0));
        // Two opposite corners are tapped, and the points are expected in the order start, east
        // corner, opposite corner, north corner.
        tap(at(100, 150));
        assertEquals(4, GlobalVarsClass.mission.waypointList.size());
        LatLng[] corners = {at(0, 0), at(0, 150), at(100, 150), at(100, 0)};
        for (int i = 0; i < 4; i++) {
            assertEquals(corners[i].latitude, GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLatitude(), 1e-6);
            assertEquals(corners[i].longitude, GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLongitude(), 1e-6);
        }
    }

    @Test
    public void insertionDialogSetsLineSpacing() {
        // A long press on the line button opens its insertion dialog, and spinner position 1
        // switches to spacing by distance.
        longClick(R.id.line_button);
        android.widget.Spinner insertMode = dialog().findViewById(R.id.line_insert_mode_sp);
        insertMode.setSelection(1);
        Screens.idle();
        type(dialog().findViewById(R.id.WP_mode_numView), "25");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Definitions.LineInsertionMode.DISTANCE, GlobalVarsClass.default_line_ins_mode);
        assertEquals(25f, GlobalVarsClass.default_line_dist, 0);
        colour(R.id.blue_button);
        // The plain taps after it still draw a line, so the long press leaves the line tool in
        // use; a 90 m line at 25 m spacing gives points at 0, 25, 50, 75 and the end, five in all.
        tap(at(0, 0));
        tap(at(90, 0));
        assertEquals(5, GlobalVarsClass.mission.waypointList.size());
        assertEquals(at(25, 0).latitude, GlobalVarsClass.mission.waypointList.get(1).redwp.coordinate.getLatitude(), 1e-6);
    }

    @Test
    public void gridToolCoversTheAreaBetweenTwoTaps() {
        colour(R.id.blue_button);
        tool(R.id.grid_button);
        tap(at(0, 0));
        // A 30 m by 20 m area is expected to yield six grid points, and the grid's start marker is
        // removed once the second tap is made.
        tap(at(30, 20));
        assertEquals(6, GlobalVarsClass.mission.waypointList.size());
        assertNull(MapVars.gridmarker);
    }

    @Test
    public void drawingIsLockedInTheFreeVersion() {
        // While drawing is locked, choosing it shows the toast, keeps the drawing pad hidden and
        // leaves the mode at POINT.
        tool(R.id.draw_button);
        assertEquals(screen.getString(R.string.free_not_available), toast());
        assertEquals(View.GONE, screen.findViewById(R.id.drawer_view).getVisibility());
        assertEquals(Definitions.WPMode.POINT, GlobalVarsClass.mWPMode);
    }

    @Test
    public void drawingAStrokeMakesWaypoints() {
        Definitions.has_unlocked_draw = true;
        colour(R.id.blue_button);
        tool(R.id.draw_button);
        View pad = screen.findViewById(R.id.drawer_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // The stroke is sent to the pad in screen pixels: one down, two moves, one up; the
        // expected result is three waypoints and an emptied drawline buffer.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 60, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 110, 60, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 30, android.view.MotionEvent.ACTION_UP, 160, 60, 0));
        Screens.idle();
        assertEquals(3, GlobalVarsClass.mission.waypointList.size());
        assertTrue(GlobalVarsClass.drawline.isEmpty());
    }

    @Test
    public void tapAddsAPoiAtTheDefaultAltitude() {
        // A long press on orange opens the POI defaults, and 25 becomes the altitude that later
        // POIs get.
        longClick(R.id.orange_button);
        type(dialog().findViewById(R.id.POI_Altitude_GeneralView), "25");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(25f, GlobalVarsClass.defaultpoialtitude, 0);
        tap(at(0, 0));
        assertEquals(1, GlobalVarsClass.mission.pointofinterestList.size());
        assertEquals(25f, GlobalVarsClass.mission.pointofinterestList.get(0).poialtitude, 0);
        assertEquals(1, MapVars.POI_Markers_list.size());
    }

    @Test
    public void tapOnARouteLegInsertsAWaypointInIt() {
        addWaypoints(at(0, 0), at(200, 0));
        // A tap on the leg between the two waypoints inserts a third at index 1, splitting the leg
        // in two.
        tap(at(100, 0));
        assertEquals(3, GlobalVarsClass.mission.waypointList.size());
        assertEquals(at(100, 0).latitude, GlobalVarsClass.mission.waypointList.get(1).redwp.coordinate.getLatitude(), 1e-6);
        assertEquals(2, MapVars.pathList.size());
        colour(R.id.orange_button);
        // With orange chosen, a tap on a leg adds a POI and leaves the waypoint count at three.
        tap(at(50, 0));
        assertEquals(at(50, 0).latitude, GlobalVarsClass.mission.pointofinterestList.get(0).pointofinterest.latitude, 1e-6);
        assertEquals(3, GlobalVarsClass.mission.waypointList.size());
    }

    @Test
    public void draggingMovesAWaypointAndAPoi() {
        addWaypoints(at(0, 0), at(0, -100));
        colour(R.id.orange_button);
        tap(at(0, 100));
        // The long press starts on the waypoint at at(0, 0) and ends at the last position given;
        // the moved waypoint and the first point of its leg both end at at(50, 0).
        MapVars.gMap.performLongPress(at(0, 0), at(25, 0), at(50, 0));
        Screens.idle();
        // The same gesture moves the POI at at(0, 100) to at(50, 100).
        MapVars.gMap.performLongPress(at(0, 100), at(50, 100));
        Screens.idle();
        assertEquals(at(50, 0).latitude, GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLatitude(), 1e-9);
        assertEquals(at(50, 0), MapVars.pathList.get(0).getPoints().get(0));
        assertEquals(at(50, 100).latitude, GlobalVarsClass.mission.pointofinterestList.get(0).pointofinterest.latitude, 1e-9);
    }

    @Test
    public void waypointDialogSetsAltitude() {
        addWaypoints(at(0, 0), at(100, 0));
        // Tapping an existing waypoint opens its dialog and records its index, 1 for the second.
        tap(at(100, 0));
        assertEquals(1, GlobalVarsClass.waypoint_id_clicked);
        // the keyboard's Go key comes without a key event
        ((EditText) dialog().findViewById(R.id.WP_Altitude_View).findViewById(R.id.widget_value_edittext)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // The dialog must survive the Go key, which sends no key event, and still accept the typed
        // altitude; only the tapped waypoint changes.
        type(dialog().findViewById(R.id.WP_Altitude_View), "55");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(55f, alt(1), 0);
        assertEquals(GlobalVarsClass.defaultaltitude, alt(0), 0);
    }

    @Test
    public void waypointDialogStepsAndDeletes() {
        addWaypoints(at(0, 0), at(100, 0), at(100, 100));
        tap(at(0, 0));
        // Next moves the open dialog to waypoint 2; stripping non-digits from its label leaves
        // "2", and Delete then removes the middle waypoint.
        dialog().findViewById(R.id.wp_button_next).performClick();
        assertEquals("2", ((TextView) dialog().findViewById(R.id.wp_text_id)).getText().toString().replaceAll("\\D", ""));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, GlobalVarsClass.mission.waypointList.size());
        assertEquals(at(100, 100).longitude, GlobalVarsClass.mission.waypointList.get(1).redwp.coordinate.getLongitude(), 1e-9);
    }

    @Test
    public void waypointDialogShowsHeadingAndPoiOnlyInTheirModes() {
        addWaypoints(at(0, 0));
        Definitions.has_unlocked_heading = true;
        // The heading gate is opened so waypoint heading can be picked; in that mode the custom
        // section shows and the POI section is hidden.
        headingMode(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING);
        tap(at(0, 0));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.custom_layout).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.poi_layout).getVisibility());
        type(dialog().findViewById(R.id.WP_Heading_View), "90");
        type(dialog().findViewById(R.id.WP_Gimbal_View), "20");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(90, GlobalVarsClass.mission.waypointList.get(0).redwp.heading);
        assertEquals(20f, GlobalVarsClass.mission.waypointList.get(0).redwp.gimbalPitch, 0);
    }

    @Test
    public void waypointDialogLinksAPoi() {
        colour(R.id.orange_button);
        // A POI must exist before the waypoint dialog is opened, so that the POI spinner has an
        // entry to pick.
        tap(at(0, 100));
        addWaypoints(at(0, 0));
        headingMode(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST);
        tap(at(0, 0));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.poi_layout).getVisibility());
        android.widget.Spinner poi = dialog().findViewById(R.id.wp2poi_spinner);
        // Spinner position 1 is expected to link POI index 0, the only POI.
        poi.setSelection(1);
        Screens.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, GlobalVarsClass.mission.waypointList.get(0).poi_associated);
    }

    @Test
    public void waypointActionsAreLockedInTheFreeVersion() {
        addWaypoints(at(0, 0));
        tap(at(0, 0));
        android.widget.Spinner action = dialog().findViewById(R.id.action_spinner);
        // Spinner position 4 is the SHOT_IMAGE action, as the unlocked test confirms; while locked
        // the pick is refused with a toast and the waypoint keeps NONE.
        action.setSelection(4);
        Screens.idle();
        assertEquals(screen.getString(R.string.free_not_available), toast());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Definitions.WPActions.NONE, GlobalVarsClass.mission.waypointList.get(0).actionList.get(0).type);
    }

    @Test
    public void waypointActionIsAddedWhenUnlocked() {
        Definitions.has_unlocked_actions = true;
        addWaypoints(at(0, 0));
        tap(at(0, 0));
        android.widget.Spinner action = dialog().findViewById(R.id.action_spinner);
        action.setSelection(4);
        Screens.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Definitions.WPActions.SHOT_IMAGE, GlobalVarsClass.mission.waypointList.get(0).actionList.get(0).type);
        // The chosen action fills the spare entry, and a new NONE spare is appended, giving two
        // entries.
        assertEquals(2, GlobalVarsClass.mission.waypointList.get(0).actionList.size());
    }

    @Test
    public void poiDialogSetsAltitudeAndDeletes() {
        colour(R.id.orange_button);
        tap(at(0, 0));
        tap(at(0, 0));
        type(dialog().findViewById(R.id.POI_Altitude_View), "80");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(80f, GlobalVarsClass.mission.pointofinterestList.get(0).poialtitude, 0);
        tap(at(0, 0));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(GlobalVarsClass.mission.pointofinterestList.isEmpty());
        assertTrue(MapVars.POI_Markers_list.isEmpty());
    }

    @Test
    public void defaultsApplyToNewWaypoints() {
        // A long press on blue opens the waypoint defaults; the altitude accepted there goes to
        // waypoints placed afterwards.
        longClick(R.id.blue_button);
        type(dialog().findViewById(R.id.WP_Altitude_GeneralView), "42");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(42f, GlobalVarsClass.defaultaltitude, 0);
        tap(at(0, 0));
        assertEquals(42f, alt(0), 0);
    }

    @Test
    public void defaultActionsGoToNewWaypoints() {
        Definitions.has_unlocked_actions = true;
        longClick(R.id.blue_button);
        android.widget.Spinner action = dialog().findViewById(R.id.action_spinner);
        // An action picked as a default is copied to waypoints placed afterwards.
        action.setSelection(4);
        Screens.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        tap(at(0, 0));
        assertEquals(Definitions.WPActions.SHOT_IMAGE, GlobalVarsClass.mission.waypointList.get(0).actionList.get(0).type);
    }

    @Test
    public void overwriteIsLockedInTheFreeVersion() {
        longClick(R.id.blue_button);
        // While the advanced gate is locked, the overwrite button is disabled.
        assertFalse(dialog().findViewById(R.id.overwritebutton).isEnabled());
    }

    @Test
    public void overwriteSetsEveryWaypoint() {
        Definitions.has_unlocked_advanced_conf = true;
        addWaypoints(at(0, 0), at(100, 0));
        longClick(R.id.blue_button);
        type(dialog().findViewById(R.id.WP_Altitude_GeneralView), "70");
        // With the gate unlocked, overwrite applies the typed default altitude to each waypoint
        // already placed, here both.
        dialog().findViewById(R.id.overwritebutton).performClick();
        Screens.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(70f, alt(0), 0);
        assertEquals(70f, alt(1), 0);
    }

    @Test
    public void greenTapSetsHomeAndTappingHomeResetsIt() {
        colour(R.id.green_button);
        // A green tap sets the mission's home location and places homeMarker there.
        tap(at(0, 0));
        assertEquals(at(0, 0), GlobalVarsClass.mission.drone_home_location);
        assertEquals(at(0, 0), MapVars.homeMarker.getPosition());
        // Tapping the home point again opens a confirm dialog; accepting resets home to (0, 0) and
        // removes the marker.
        tap(at(0, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new LatLng(0, 0), GlobalVarsClass.mission.drone_home_location);
        assertNull(MapVars.homeMarker);
    }

    @Test
    public void clearButtonDeletesLastOrAll() {
        addWaypoints(at(0, 0), at(100, 0), at(100, 100));
        // One click followed by a long press removes only the last waypoint, its marker and its
        // leg.
        click(R.id.clear_wps_button);
        longClick(R.id.clear_wps_button);
        assertEquals(2, GlobalVarsClass.mission.waypointList.size());
        assertEquals(2, MapVars.Waypoint_Markers_list.size());
        assertEquals(1, MapVars.pathList.size());
        click(R.id.clear_wps_button);
        // The second click and long press open a confirm dialog, and accepting empties the
        // waypoints and their markers.
        longClick(R.id.clear_wps_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(GlobalVarsClass.mission.waypointList.isEmpty());
        assertTrue(MapVars.Waypoint_Markers_list.isEmpty());
    }

    @Test
    public void longPressOnTheMapChangesItsType() {
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MapVars.gMap.getMapType());
        // The map starts as satellite, and a long press on empty ground switches it to terrain.
        MapVars.gMap.performLongPress(at(0, 0));
        Screens.idle();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, MapVars.gMap.getMapType());
    }

    @Test
    public void locateCentresOnHome() {
        colour(R.id.green_button);
        tap(at(300, 300));
        MapVars.gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(at(0, 0), 18));
        // With a home set, locate moves the camera back to home, away from where the test had
        // moved it.
        click(R.id.locate_button);
        Screens.idle();
        assertEquals(at(300, 300).latitude, MapVars.gMap.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void locateWithoutHomeAsksForLocationThenShowsThePhone() {
        // Without a home, locate asks for location permission; the test grants it and replies with
        // zeros, the value of PERMISSION_GRANTED.
        click(R.id.locate_button);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTrue(Definitions.gps_permission_on);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.01);
        fix.setLongitude(-3.01);
        fix.setTime(System.currentTimeMillis());
        // The first simulated location centres the camera and shows the toast_android_gps_on
        // toast.
        shadowOf((android.location.LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        Screens.idle();
        assertEquals(40.01, MapVars.gMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(screen.getString(R.string.toast_android_gps_on), toast());
        // A second location is needed before androidMarker is expected to show the phone's
        // position.
        shadowOf((android.location.LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        Screens.idle();
        assertEquals(40.01, MapVars.androidMarker.getPosition().latitude, 1e-9);
    }

    @Test
    public void menuCollapsesAndExpands() {
        click(R.id.expandcontract_buttonmap);
        assertEquals(View.GONE, screen.findViewById(R.id.file_button).getVisibility());
        click(R.id.expandcontract_buttonmap);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_button).getVisibility());
    }

    @Test
    public void helpTourStopsAfterLocateOffline() {
        // Clicks each guide view until none is left; the 30-step cap keeps the loop from running
        // forever if the tour never ends.
        click(R.id.help_map_button);
        int steps = 0;
        View guide;
        while ((guide = guideView((ViewGroup) screen.getWindow().getDecorView())) != null && steps < 30) {
            guide.performClick();
            Screens.idle();
            steps++;
        }
        // The tour is expected to run exactly ten steps and leave main_dialog_opened false.
        assertEquals(10, steps);
        assertFalse(GlobalVarsClass.main_dialog_opened);
    }

    /**
     * Depth-first search of the view tree for the first GuideView, returning null when the tour
     * has ended.
     */
    private static View guideView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c instanceof smartdevelop.ir.eram.showcaseviewlib.GuideView) return c;
            if (c instanceof ViewGroup) {
                View g = guideView((ViewGroup) c);
                if (g != null) return g;
            }
        }
        return null;
    }

    @Test
    public void backLeavesTheScreen() {
        // The back button is found by its visible text "Back", searched from the content view.
        View back = findByText((ViewGroup) screen.findViewById(android.R.id.content), "Back");
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly, returning null when none
     * does.
     */
    private static View findByText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c instanceof TextView && text.contentEquals(((TextView) c).getText())) return c;
            if (c instanceof ViewGroup) {
                View f = findByText((ViewGroup) c, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    // ---- rules the jobs rest on ----

    @Test
    public void noPointPastTheCapAndTheUserIsTold() {
        colour(R.id.blue_button);
        // Fills the cap with waypoints 50 m apart; the POI tap afterwards is refused, so POIs
        // count toward the same limit.
        for (int i = 0; i < Definitions.get_MAX_POINTS(); i++) tap(at(i * 50, 0));
        colour(R.id.orange_button);
        tap(at(0, 300));
        assertTrue(GlobalVarsClass.mission.pointofinterestList.isEmpty());
        assertEquals(Definitions.get_MAX_POINTS(), GlobalVarsClass.mission.waypointList.size());
        // The toast is the error_max_waypoints_free text with the limit appended.
        assertEquals(screen.getString(R.string.error_max_waypoints_free) + Definitions.get_MAX_POINTS(), toast());
    }

    @Test
    public void lineInterpolatesAltitudeFromStartToEnd() {
        longClick(R.id.line_button);
        type(dialog().findViewById(R.id.WP_mode_numView), "4");
        // Four points from 10 to 40 step by (40 − 10) / (4 − 1) = 10, giving altitudes 10, 20, 30
        // and 40.
        typeIn(R.id.initial_altitude, "10");
        typeIn(R.id.final_altitude, "40");
        press(DialogInterface.BUTTON_POSITIVE);
        colour(R.id.blue_button);
        tap(at(0, 0));
        tap(at(300, 0));
        assertEquals(4, GlobalVarsClass.mission.waypointList.size());
        assertEquals(10f, alt(0), 1e-3);
        assertEquals(20f, alt(1), 1e-3);
        assertEquals(30f, alt(2), 1e-3);
        assertEquals(40f, alt(3), 1e-3);
    }

    @Test
    public void deletingAWaypointRenumbersTheRest() {
        addWaypoints(at(0, 0), at(100, 0), at(100, 100));
        tap(at(0, 0));
        // Deleting the first waypoint shifts the others down, so the one at at(100, 100), formerly
        // index 2, is now tapped as index 1.
        press(DialogInterface.BUTTON_NEUTRAL);
        tap(at(100, 100));
        assertEquals(1, GlobalVarsClass.waypoint_id_clicked);
        assertEquals(2, MapVars.Waypoint_Markers_list.size());
        assertEquals(1, MapVars.pathList.size());
    }

    @Test
    public void lockedGridSwitchesStayLocked() {
        longClick(R.id.grid_button);
        android.widget.Switch doubleGrid = dialog().findViewById(R.id.doublegrid_switch);
        // While the grid gate is locked the double-grid switch is disabled, and a full touch on it
        // must leave it unchecked and the doublegrid flag false after Accept.
        assertFalse(doubleGrid.isEnabled());
        doubleGrid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        doubleGrid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(doubleGrid.isChecked());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(GlobalVarsClass.doublegrid);
    }
}
