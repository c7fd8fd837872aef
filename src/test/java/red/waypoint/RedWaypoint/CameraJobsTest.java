/*
 * Robolectric tests that fly the simulated aircraft from the flight screen and drive its camera
 * tools through their dialogs. They cover gimbal pitch, waypoint and POI capture from the camera
 * pose, the flat-land arc, active tracking, auto-shot, camera view, aircraft settings, the country
 * code, the help tour, the pre-flight widget and locate. They share the simulator SIM and the fly,
 * pick, value and slide helpers from FlightModesJobsTest, plus local click, ok and touch helpers
 * that drain the main looper through Screens.idle. Each test stores its screen in aom so tearDown
 * can press stop, stop the simulator and reset the shared map and flags.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.SIM;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.fly;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.pick;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.slide;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.value;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.sdk.sdkmanager.DJISDKManager;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.WpClass;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/** Flight-screen camera jobs (43-50), aircraft settings (58, 59), help tour, pre-flight and locate (55, 56, 61). */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    /**
     * JUnit makes a new instance per test, so this starts null and tearDown only presses stop when
     * a test has stored its screen here.
     */
    ActivityOnMission aom;

    @After
    public void tearDown() {
        // The unlock flags and dialog-open flags are static, so a test that sets them would change
        // the next test unless they are reset here.
        Definitions.has_unlocked_tracking = Definitions.has_unlocked_flatland = Definitions.has_unlocked_advanced_conf = false;
        GlobalVarsClass.main_dialog_opened = GlobalVarsClass.secondary_dialog_opened = false;
        if (aom != null) {
            // Pressing stop ends any mission or tracking the test left running before the
            // simulator is stopped.
            aom.findViewById(R.id.stopmission_button).performClick();
            Screens.idle();
        }
        SIM.stopSimulator();
        Screens.idle();
        MapVars.gMap = null; // as the screen's onDestroy leaves it, so the next screen wires its own map
    }

    /** Flying at that height with the camera pitched that far down with the gimbal slider (job 48). */
    ActivityOnMission flyAt(double alt, int pitch) {
        // The gimbal dialog is set to time mode with 1.0 s before the slider moves, so the turn
        // has a known duration.
        ActivityOnMission aom = fly(true);
        AlertDialog d = click(aom, R.id.gimbal_button);
        pick(d, R.id.gimbal_speedtime_sp, Definitions.GimbalSpeedTimeMode.TIME.ordinal());
        value(d.findViewById(R.id.GimbalTimeView), "1.0");
        ok(d);
        synchronized (SIM) {
            SIM.alt = alt;
        }
        SeekBar bar = aom.findViewById(R.id.seekBarGimbal);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // Progress counts degrees from gimbal_min_angle, so the target pitch is shifted by that
        // minimum before it is set.
        int progress = pitch - (int) GlobalVarsClass.gimbal_min_angle;
        // The listener is called by hand in start, change, stop order with fromUser set, the
        // sequence a finger drag produces.
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
        // the gimbal takes the set second to turn: wait for its report, however slow the machine
        FlightModesJobsTest.await(() -> Math.abs(GlobalVarsClass.gimbalpitch - pitch) < 0.5
                && Math.abs(GlobalVarsClass.droneLocationAlt - alt) < 0.5, 15000);
        return aom;
    }

    /** The text of the app's latest (custom-view) toast. */
    static String toast() {
        java.util.List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Takes the last toast shown, or null if none was shown, and reads its text from the
        // custom layout's toast_text view.
        android.widget.Toast t = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static AlertDialog click(ActivityOnMission aom, int id) {
        aom.findViewById(id).performClick();
        Screens.idle();
        // Returns the newest dialog after the click has been processed; if the click opened none,
        // this is whichever dialog was latest before.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 with meta state 0; the event goes straight to the
        // view, then queued work is drained.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        Screens.idle();
    }

    // ---------------------------------------------------------------- gimbal, camera POI and waypoint

    @Test
    public void gimbalSliderPitchesTheCameraInTheSetTime() {
        aom = flyAt(10, 45);
        assertEquals(45, GlobalVarsClass.gimbalpitch, 1);
    }

    @Test
    public void gimbalSettingsSwitchToAutoGimbal() {
        aom = fly(false);
        AlertDialog d = click(aom, R.id.gimbal_button);
        // AUTO_FIX is picked and accepted to check the global gimbal mode, and the second round
        // puts MANUAL back.
        pick(d, R.id.gimbal_mode_sp, Definitions.GimbalPitchMode.AUTO_FIX.ordinal());
        ok(d);
        assertEquals(Definitions.GimbalPitchMode.AUTO_FIX, GlobalVarsClass.mGimbalMode);
        d = click(aom, R.id.gimbal_button);
        pick(d, R.id.gimbal_mode_sp, Definitions.GimbalPitchMode.MANUAL.ordinal());
        ok(d);
    }

    @Test
    public void waypointIsAddedAtTheAircraftsPose() {
        aom = flyAt(10, 30);
        // The blue camera button adds one waypoint at the aircraft's position and the 10 m height
        // flyAt reached.
        aom.findViewById(R.id.blue_button_cam).performClick();
        Screens.idle();
        assertEquals(1, GlobalVarsClass.mission.waypointList.size());
        WpClass wp = GlobalVarsClass.mission.waypointList.get(0);
        assertEquals(10, wp.redwp.altitude, 0.5);
        assertEquals(GlobalVarsClass.droneLocationLat, wp.redwp.coordinate.getLatitude(), 1e-6);
    }

    @Test
    public void poiIsSetWhereTheCameraPoints() {
        aom = flyAt(10, 45);
        AlertDialog d = click(aom, R.id.orange_button_cam);
        // Mode 0 places the POI where the line of sight meets the given altitude: from 10 m
        // looking 45° down to altitude 0, that is 10 m across.
        pick(d, R.id.POImode_sp, 0);
        value(d.findViewById(R.id.POI_Altitude_View), "0");
        ok(d);
        assertEquals(1, GlobalVarsClass.mission.pointofinterestList.size());
        LatLng poi = GlobalVarsClass.mission.pointofinterestList.get(0).pointofinterest;
        assertEquals(10, FlightModesJobsTest.distance(FlightModesJobsTest.aircraft(), poi), 1);
        poiAt150mAlongTheLineOfSight(R.id.orange_button_cam);
    }

    /** That button's POI dialog in distance mode, 150 m (the widget allows 1-500 m): the new POI lies there, seen 45° down. */
    private void poiAt150mAlongTheLineOfSight(int buttonId) {
        // Mode 1 places the POI a set distance along the line of sight: 150 m at 45° gives 150 ×
        // cos 45° ≈ 106 m across the ground.
        AlertDialog d = click(aom, buttonId);
        pick(d, R.id.POImode_sp, 1);
        value(d.findViewById(R.id.POI_Distance_View), "150");
        ok(d);
        // The newest POI is the last in the list, so the helper still works after earlier POIs
        // were added.
        LatLng poi = GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.mission.pointofinterestList.size() - 1).pointofinterest;
        assertEquals(150 * Math.cos(Math.toRadians(45)), FlightModesJobsTest.distance(FlightModesJobsTest.aircraft(), poi), 1);
    }

    // ---------------------------------------------------------------- flat-land arc

    @Test
    public void flatLandBuildsAnArcOfFourPhotoWaypoints() {
        aom = flyAt(10, 45);
        // Accepting the flat-land dialog is expected to add one POI where the camera points plus
        // four waypoints, and to turn the heading mode toward that POI.
        AlertDialog d = click(aom, R.id.flatland_button_cam);
        value(d.findViewById(R.id.POI_Altitude_View), "0");
        ok(d);
        assertEquals(1, GlobalVarsClass.mission.pointofinterestList.size());
        assertEquals(4, GlobalVarsClass.mission.waypointList.size());
        assertEquals(dji.common.mission.waypoint.WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST, GlobalVarsClass.mHeadingMode);
        // The same dialog also offers distance mode, checked with the shared 150 m helper.
        poiAt150mAlongTheLineOfSight(R.id.flatland_button_cam);
    }

    @Test
    public void flatLandOpensOnlyBetweenOneAnd25Metres() {
        aom = flyAt(30, 45);
        // Kept to prove that no new dialog appears: at 30 m the button only shows a toast naming
        // the 25 m limit.
        Dialog before = ShadowDialog.getLatestDialog();
        aom.findViewById(R.id.flatland_button_cam).performClick();
        Screens.idle();
        assertTrue(toast(), toast().contains("25"));
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    // ---------------------------------------------------------------- active track

    @Test
    public void activeTrackDrawConfirmSpeedStopThenTapAndReject() {
        // Tracking is unlocked for this test only; tearDown locks it again.
        Definitions.has_unlocked_tracking = true;
        aom = fly(true);
        AlertDialog d = click(aom, R.id.cam_track_button);
        ((CompoundButton) d.findViewById(R.id.tracking_enable_sw)).setChecked(true);
        ok(d);
        View layer = aom.findViewById(R.id.tracking_bg_layout);
        // The drag from 40,40 to 120,100 is expected to become the target, which leaves the
        // operator waiting for confirmation.
        touch(layer, MotionEvent.ACTION_DOWN, 5, 5);
        touch(layer, MotionEvent.ACTION_DOWN, 40, 40);
        touch(layer, MotionEvent.ACTION_MOVE, 120, 100);
        touch(layer, MotionEvent.ACTION_UP, 120, 100);
        // The operator's state changes arrive after the touch, so the looper is run for 300 ms
        // before the state is read.
        Screens.idleFor(300);
        assertEquals(ActiveTrackState.WAITING_FOR_CONFIRMATION, DJISDKManager.getInstance().getMissionControl().getActiveTrackOperator().getCurrentState());
        // While a target awaits confirmation, the start button confirms it and the aircraft starts
        // following.
        aom.findViewById(R.id.startpausemission_button).performClick();
        Screens.idleFor(300);
        assertEquals(ActiveTrackState.AIRCRAFT_FOLLOWING, DJISDKManager.getInstance().getMissionControl().getActiveTrackOperator().getCurrentState());
        // The slide is expected to reach the operator as a circular speed of 3, which is read back
        // through its callback below.
        slide(aom.findViewById(R.id.track_speed_seekbar), 8);
        // A one-element array lets the anonymous callback store the result; the idle below lets
        // the callback run before the value is checked.
        final float[] speed = {0};
        DJISDKManager.getInstance().getMissionControl().getActiveTrackOperator().getCircularSpeed(new dji.common.util.CommonCallbacks.CompletionCallbackWith<Float>() {
            public void onSuccess(Float f) {
                speed[0] = f;
            }

            public void onFailure(dji.common.error.DJIError e) {
            }
        });
        Screens.idle();
        assertEquals(3, speed[0], 0.01);
        aom.findViewById(R.id.stopmission_button).performClick();
        Screens.idleFor(300);
        // Stop ends following and returns the operator to idle.
        assertEquals(ActiveTrackState.IDLE, DJISDKManager.getInstance().getMissionControl().getActiveTrackOperator().getCurrentState());
        // After the stop, a single tap with no drag selects a target again.
        touch(layer, MotionEvent.ACTION_DOWN, 60, 60);
        touch(layer, MotionEvent.ACTION_UP, 60, 60);
        Screens.idleFor(300);
        assertEquals(ActiveTrackState.WAITING_FOR_CONFIRMATION, DJISDKManager.getInstance().getMissionControl().getActiveTrackOperator().getCurrentState());
        aom.findViewById(R.id.stopmission_button).performClick();
        Screens.idleFor(300);
        assertEquals("a target awaiting confirmation is rejected", ActiveTrackState.IDLE, DJISDKManager.getInstance().getMissionControl().getActiveTrackOperator().getCurrentState());
        // a mode picked once stays when the dialog is accepted again untouched
        d = click(aom, R.id.cam_track_button);
        pick(d, R.id.active_tracksp, ActiveTrackMode.PROFILE.ordinal());
        ok(d);
        ok(click(aom, R.id.cam_track_button));
        // The mode is read by reflection from the screen's private trackingclass field.
        assertEquals(ActiveTrackMode.PROFILE, ((TrackingClass) ReflectionHelpers.getField(aom, "trackingclass")).currentActiveTrackMode);
    }

    @Test
    public void activeTrackStaysLockedInTheFreeVersion() {
        aom = fly(true);
        aom.findViewById(R.id.cam_track_button).performClick();
        Screens.idle();
        // In the free version the button opens no dialog and only shows the not-available toast.
        assertFalse(GlobalVarsClass.main_dialog_opened);
        assertEquals(aom.getString(R.string.free_not_available), toast());
    }

    // ---------------------------------------------------------------- auto-shot

    @Test
    public void autoShotTakesAPhotoEveryPeriodAndLogsIt() throws Exception {
        aom = fly(true);
        // Photos are counted from the card's current size, so files from earlier tests don't
        // count.
        int photos = SIM.sdCard.size();
        AlertDialog d = click(aom, R.id.cam_continuous_button);
        pick(d, R.id.autoshot_sp, Definitions.AutoShootMode.CONTINOUS_SHOT.ordinal());
        value(d.findViewById(R.id.AutoshootView), "2");
        ((CompoundButton) d.findViewById(R.id.autoshot_enable_sw)).setChecked(true);
        // Shooting is expected to start as soon as the switch turns on, while the dialog is still
        // open.
        FlightModesJobsTest.await(() -> SIM.sdCard.size() - photos >= 2, 15000);
        Screens.idle(); // the new file's report, which the log row is written from
        pick(d, R.id.autoshot_sp, Definitions.AutoShootMode.WAYPOINT_SHOT.ordinal()); // then off: no more photos
        ((CompoundButton) d.findViewById(R.id.autoshot_enable_sw)).setChecked(false);
        ok(d);
        Screens.idleFor(300);
        // The count is taken once the switch-off has settled; 2.5 s later, longer than the 2 s
        // period, it must not have grown.
        int taken = SIM.sdCard.size();
        Screens.idleFor(2500);
        assertEquals(taken, SIM.sdCard.size());
        assertTrue(toast() + " " + (SIM.sdCard.size() - photos) + " " + SIM.cameraMode, SIM.sdCard.size() - photos >= 2);
        // With a 2 s period, the first two new shots are expected between 1.5 s and 4.5 s apart.
        long gap = SIM.sdCard.get(photos + 1).getTimeCreated() - SIM.sdCard.get(photos).getTimeCreated();
        assertTrue("shots " + gap + " ms apart", gap > 1500 && gap < 4500);
        File[] logs = new File(aom.getFilesDir(), "MissionPlanner/Logs").listFiles();
        assertNotNull(logs);
        // The last file in sorted name order is taken as the current log; it should hold at least
        // three lines.
        java.util.Arrays.sort(logs);
        String log = new String(java.nio.file.Files.readAllBytes(logs[logs.length - 1].toPath()));
        assertTrue(log, log.split("\n").length >= 3);
    }

    @Test
    public void autoShotAtWaypointsShootsOnArrivalAndLogsThePhoto() throws Exception {
        aom = flyAt(10, 30);
        // One waypoint is added at the current pose before auto-shot is set to shoot at waypoints.
        aom.findViewById(R.id.blue_button_cam).performClick();
        AlertDialog d = click(aom, R.id.cam_continuous_button);
        pick(d, R.id.autoshot_sp, Definitions.AutoShootMode.WAYPOINT_SHOT.ordinal());
        ((CompoundButton) d.findViewById(R.id.autoshot_enable_sw)).setChecked(true);
        ok(d);
        int photos = SIM.sdCard.size();
        // Starting the mission flies to that waypoint, and exactly one photo is expected on
        // arrival.
        aom.findViewById(R.id.startpausemission_button).performClick();
        FlightModesJobsTest.await(() -> SIM.sdCard.size() > photos, 8000);
        Screens.idleFor(300);
        assertEquals(photos + 1, SIM.sdCard.size());
        File[] logs = new File(aom.getFilesDir(), "MissionPlanner/Logs").listFiles();
        java.util.Arrays.sort(logs);
        String log = new String(java.nio.file.Files.readAllBytes(logs[logs.length - 1].toPath()));
        // The new photo's row is found in the log by its file name.
        String row = log.substring(log.indexOf(SIM.sdCard.get(photos).getFileName())).split("\n")[0];
        String[] f = row.split(","); // the aircraft's pose at this shot: name,id,time,lat,lon,alt,heading,gimbal
        // Time and latitude must be set, and the altitude and gimbal pitch must match the 10 m and
        // 30° that flyAt reached.
        assertTrue(row, Double.parseDouble(f[2]) > 0 && Double.parseDouble(f[3]) != 0);
        assertEquals(row, 10, Double.parseDouble(f[5]), 0.5);
        assertEquals(row, 30, Double.parseDouble(f[7]), 1);
    }

    // ---------------------------------------------------------------- camera view

    @Test
    public void cameraViewOptionsShowTheEditRowAndCrosshair() {
        aom = fly(false);
        AlertDialog d = click(aom, R.id.cam_view_button);
        ((CompoundButton) d.findViewById(R.id.Edit_view_sw)).setChecked(true);
        ((CompoundButton) d.findViewById(R.id.CrossHair_view_sw)).setChecked(true);
        ok(d);
        // Edit view shows the row of waypoint colour buttons on the camera view, and CrossHair
        // shows the crosshair.
        assertEquals(View.VISIBLE, aom.findViewById(R.id.layout_wp_color_buttons_cam).getVisibility());
        assertEquals(View.VISIBLE, aom.findViewById(R.id.mirilla).getVisibility());
    }

    @Test
    public void videoTapSwapsMapAndCameraAndLongPressGoesFullScreen() {
        aom = fly(false);
        // A tap on the video swaps it with the map, a long press hides the telemetry, and a tap on
        // the small map swaps back.
        aom.findViewById(R.id.video_previewer).performClick();
        Screens.idle();
        assertFalse(GlobalFunctions.check_map_mode());
        aom.findViewById(R.id.video_previewer).performLongClick();
        Screens.idle();
        assertEquals(View.GONE, aom.findViewById(R.id.telemetrylayout).getVisibility());
        MapVars.gMap.performClick(new LatLng(FlightModesJobsTest.LAT, FlightModesJobsTest.LON));
        Screens.idle();
        assertTrue(GlobalFunctions.check_map_mode());
        // Contracting hides the camera tool buttons, the gimbal button among them.
        aom.findViewById(R.id.expandcontract_buttoncam).performClick();
        assertEquals(View.GONE, aom.findViewById(R.id.gimbal_button).getVisibility());
    }

    // ---------------------------------------------------------------- aircraft settings

    @Test
    public void advancedDialogWritesGoHomeHeightFailSafeAndAssistant() {
        Definitions.has_unlocked_advanced_conf = true;
        // With units_meters false the dialogs show and take feet, which the conversions below rely
        // on.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putBoolean("units_meters", false).commit();
        aom = fly(false);
        Screens.idleFor(500);
        int goHomeHeight = SIM.goHomeHeight;
        // Accepting the max-altitude dialog untouched must keep 120 m, so showing it in feet and
        // reading it back must not drift.
        ok(click(aom, R.id.tools_button)); // the max altitude shown in feet, accepted untouched
        Screens.idleFor(300);
        assertEquals(120, SIM.maxFlightHeight);
        AlertDialog tools = click(aom, R.id.tools_button);
        // 400 ft × 0.3048 ≈ 121.9 m, which the aircraft is expected to hold as 122.
        value(tools.findViewById(R.id.MAX_height_seekbar), "400");
        ok(tools);
        Screens.idleFor(300);
        assertEquals(122, SIM.maxFlightHeight);
        AlertDialog settings = click(aom, R.id.config_mission_button);
        settings.findViewById(R.id.advanced_button).performClick();
        Screens.idle();
        ok((AlertDialog) ShadowDialog.getLatestDialog()); // the go-home height in feet, untouched
        Screens.idleFor(300);
        assertEquals(goHomeHeight, SIM.goHomeHeight);
        settings.findViewById(R.id.advanced_button).performClick();
        Screens.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        View goHome = d.findViewById(R.id.GoHomeHeightView);
        // The go-home height is shown in feet with one decimal, and Locale.US keeps the decimal
        // separator a point.
        assertEquals(String.format(java.util.Locale.US, "%.1f", red.waypoint.Common.UnitsConversions.meterToFoot(goHomeHeight)),
                ((android.widget.TextView) goHome.findViewById(R.id.widget_value_edittext)).getText().toString());
        // 164 ft × 0.3048 ≈ 49.99 m, which is expected to reach the aircraft as the 50 m checked
        // below.
        value(goHome, "164");
        pick(d, R.id.connection_fail_mode_sp, ConnectionFailSafeBehavior.HOVER.ordinal());
        CompoundButton collision = d.findViewById(R.id.CollisionAvoidance_enable_sw);
        // Collision avoidance starts on; clearing the switch must turn it off on the aircraft, as
        // read back through the flight assistant below.
        assertTrue(collision.isChecked());
        collision.setChecked(false);
        ok(d);
        Screens.idleFor(300);
        assertEquals(50, SIM.goHomeHeight);
        assertEquals(ConnectionFailSafeBehavior.HOVER, SIM.failSafe);
        final boolean[] collisionOn = {true};
        GlobalVarsClass.mFlightController.getFlightAssistant().getCollisionAvoidanceEnabled(new dji.common.util.CommonCallbacks.CompletionCallbackWith<Boolean>() {
            public void onSuccess(Boolean on) {
                collisionOn[0] = on;
            }

            public void onFailure(dji.common.error.DJIError e) {
            }
        });
        Screens.idle();
        assertFalse(collisionOn[0]);
        synchronized (SIM) { // the aircraft's settings as they were, for the tests that follow
            SIM.goHomeHeight = goHomeHeight;
            SIM.maxFlightHeight = 120;
            SIM.failSafe = ConnectionFailSafeBehavior.GO_HOME;
        }
        // Collision avoidance is turned back on with no callback, so the following tests start
        // with it enabled.
        GlobalVarsClass.mFlightController.getFlightAssistant().setCollisionAvoidanceEnabled(true, null);
    }

    @Test
    public void countryCodePromptUpdatesTheAircraft() {
        aom = fly(false);
        // Marking the country code outdated makes the screen prompt; accepting the prompt must
        // clear the flag and show the success toast.
        SIM.countryCodeOutdated = true;
        Screens.idleFor(300);
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertFalse(SIM.countryCodeOutdated);
        assertEquals(aom.getString(R.string.Text_countrycode_ok), toast());
    }

    // ---------------------------------------------------------------- help tour, pre-flight, locate

    @Test
    public void cameraHelpTourStepsThroughTheCameraButtons() {
        aom = fly(false);
        aom.findViewById(R.id.help_cam_button).performClick();
        int steps = 0;
        GuideView g;
        // The tour is clicked through until its guide view leaves the window, with a cap of 20
        // clicks so a tour that never ends can't hang the test.
        while ((g = guide(aom)) != null && steps < 20) {
            g.performClick();
            Screens.idle();
            steps++;
        }
        assertTrue(steps >= 4);
        assertFalse(GlobalVarsClass.main_dialog_opened);
    }

    /**
     * Returns the first GuideView attached directly to the window's decor view, or null when no
     * tour step is showing.
     */
    static GuideView guide(ActivityOnMission aom) {
        ViewGroup decor = (ViewGroup) aom.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void preFlightWidgetTogglesTheOverlaysAndReadsMaxHeight() {
        aom = fly(false);
        // Cleared first, so the assert proves the widget read the aircraft's maximum height.
        GlobalVarsClass.Max_altitude_Flight = 0;
        // The first click hides the telemetry overlay, and the second click shows it again.
        aom.findViewById(R.id.custom_pre_flight_status).performClick();
        Screens.idle();
        assertEquals(View.GONE, aom.findViewById(R.id.telemetrylayout).getVisibility());
        assertEquals(SIM.maxFlightHeight, GlobalVarsClass.Max_altitude_Flight, 0);
        aom.findViewById(R.id.custom_pre_flight_status).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, aom.findViewById(R.id.telemetrylayout).getVisibility());
    }

    @Test
    public void locateCentresTheMapOnTheAircraft() {
        aom = fly(false);
        // The camera is moved to 0,0 first so that centring on the aircraft can be seen.
        MapVars.gMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        aom.findViewById(R.id.locate_button).performClick();
        Screens.idle();
        assertEquals(GlobalVarsClass.droneLocationLat, MapVars.gMap.getCameraPosition().target.latitude, 1e-5);
        // performLongClick returns false when nothing consumed the long press, which is what the
        // free version is expected to do.
        assertFalse("following the aircraft stays locked in the free version", aom.findViewById(R.id.locate_button).performLongClick());
    }
}
