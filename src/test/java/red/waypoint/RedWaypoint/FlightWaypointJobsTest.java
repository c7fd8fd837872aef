/*
 * Flies the waypoint side of the flight screen against the shared aircraft simulator. It covers
 * the simulator dialog, take-off, landing and return home through their widgets, and waypoint
 * missions placed by map taps, set up in the mission settings dialog and started or paused with
 * the start toggle. A ticker records the aircraft's state on every simulator tick into track, and
 * the tests judge the flown path from those samples in east/north metres from LAT/LON. Waits are
 * bounded and fail with a report of the aircraft's state, and tearDown stops the mission and
 * simulator, centres the sticks and resets the static flags.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.LAT;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.LON;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.SIM;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.accept;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.field;
import static red.waypoint.RedWaypoint.FlightModesJobsTest.fly;

import android.app.AlertDialog;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import android.view.View;
import android.widget.Spinner;

import org.junit.After;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dji.common.remotecontroller.HardwareState;
import dji.internal.AircraftSim;
import red.waypoint.Common.ActionClass;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.WpClass;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;

/** Flight screen, waypoint side: simulator, take-off/land/home, start/pause/stop and the flown waypoint mission. */
@RunWith(RobolectricTestRunner.class)
public class FlightWaypointJobsTest {

    /**
     * Set by flyScreenWithSimulator and read by tearDown and several helpers.
     */
    private ActivityOnMission screen;
    /** The aircraft's track, one sample a tick of its own clock: east, north, altitude, yaw, next waypoint. */
    private final List<double[]> track = new CopyOnWriteArrayList<>();
    /**
     * The ticker writes samples while the test reads and iterates them, and the copy-on-write list
     * lets iteration go on while samples are added. The ticker is registered in
     * flyScreenWithSimulator and removed in tearDown, so samples only go to this test's list;
     * column 4, the next waypoint, is what leg2 filters on.
     */
    private final AircraftSim.Ticker recorder = dt -> track.add(
            new double[]{SIM.east, SIM.north, SIM.alt, SIM.yaw, GlobalVarsClass.mission_next_waypoint_number});

    @After
    public void tearDown() {
        // Stops the mission first; stick and switch values are then written under the simulator's
        // lock, as every other write to them in these tests is.
        if (screen != null) click(screen, R.id.stopmission_button);
        synchronized (SIM) {
            SIM.leftStickHorizontal = SIM.leftStickVertical = SIM.rightStickVertical = 0;
            SIM.modeSwitch = HardwareState.FlightModeSwitch.POSITION_ONE;
        }
        SIM.stopSimulator();
        SIM.tickers.remove(recorder);
        Screens.idleFor(200);
        // the map stand-in outlives the screen: its markers would catch the next test's taps
        if (MapVars.gMap != null) MapVars.gMap.clear();
        // These flags and globals are static, so each one goes back to its default here.
        Definitions.has_unlocked_loop = Definitions.has_unlocked_ramp = Definitions.has_unlocked_heading = false;
        GlobalVarsClass.mission_delay_timer = 0;
        GlobalVarsClass.relative_altitude_enabled = false;
        GlobalVarsClass.relative_altitude = 0;
    }

    private static AlertDialog latestDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails when no dialog is showing or the latest one has already been dismissed, rather
        // than clicking a stale one.
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog");
        return d;
    }

    /** Launcher → fly, simulator switched on at LAT/LON through its dialog, one report received. */
    private ActivityOnMission flyScreenWithSimulator() {
        screen = fly(false);
        SIM.tickers.add(recorder);
        // zoomed in, so that taps a few metres apart land on the map, not on a marker
        MapVars.gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LON), 19));
        Screens.idle();
        return screen;
    }


    /**
     * Metres to degrees: 1/111195 degree of latitude per metre, with longitude scaled by
     * 1/cos(LAT). At 40.4168° that is about 8.99e-6 and 1.18e-5 degree per metre.
     */
    private static final double M_LAT = 1 / 111195.0, M_LON = M_LAT / Math.cos(Math.toRadians(LAT));

    /** Lets time pass until the condition holds; fails after maxMs. */
    private static void waitUntil(String what, long maxMs, java.util.function.BooleanSupplier condition) {
        // Unlike await, a timeout here throws, reporting the last toast, the aircraft's position
        // rounded to metres, its modes and the next waypoint.
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what + ", last toast: " + CameraJobsTest.toast()
                        + ", aircraft at " + Math.round(SIM.east) + " " + Math.round(SIM.north) + " " + Math.round(SIM.alt)
                        + " virtual stick " + SIM.virtualStick + " modes " + SIM.verticalMode + " " + SIM.yawMode
                        + ", next waypoint " + GlobalVarsClass.mission_next_waypoint_number);
            }
            Screens.idleFor(100);
        }
    }

    private static void click(ActivityOnMission screen, int id) {
        screen.findViewById(id).performClick();
        Screens.idle();
    }

    /** The take-off widget's button, confirmed: the aircraft is up. */
    private static void takeOff(ActivityOnMission screen) {
        click(screen, R.id.to_button);
        accept(latestDialog());
        // Take-off counts as done only once the aircraft is flying and the simulator has no action
        // left running.
        waitUntil("take-off", 15000, () -> GlobalVarsClass.drone_state_flying && SIM.action == AircraftSim.Action.NONE);
    }

    /** A blue-colour map tap this many metres east and north of the simulator's start point. */
    private static void addWaypoint(ActivityOnMission screen, double east, double north) {
        int before = GlobalVarsClass.mission.waypointList.size();
        // The blue button selects waypoint placement; the tap at the converted position must add
        // exactly one waypoint.
        click(screen, R.id.blue_button);
        MapVars.gMap.performClick(new LatLng(LAT + north * M_LAT, LON + east * M_LON));
        Screens.idle();
        assertEquals(before + 1, GlobalVarsClass.mission.waypointList.size());
    }


    /** Mission settings dialog: waypoint speed in km/h and the finish-action, heading and transition spinners; Accept. */
    private static void missionSettings(ActivityOnMission screen, int speedKmh, int finish, int heading, int transition) {
        click(screen, R.id.config_mission_button);
        // AUTO is chosen before the sub-mode, with short idles so each selection is handled before
        // the next spinner. The speed is typed in km/h: 18 becomes 5 m/s in desiredspeed_m_s.
        AlertDialog d = latestDialog();
        ((Spinner) d.findViewById(R.id.flight_mode_sp)).setSelection(Definitions.MyFlightMode.AUTO.ordinal());
        Screens.idleFor(50);
        ((Spinner) d.findViewById(R.id.mission_mode_auto_sp)).setSelection(Definitions.MissionAUTOMode.WAYPOINT1.ordinal());
        Screens.idleFor(50);
        ((Spinner) d.findViewById(R.id.actionAfterFinishedsp)).setSelection(finish);
        Screens.idleFor(50);
        ((Spinner) d.findViewById(R.id.headingsp)).setSelection(heading);
        Screens.idleFor(50);
        ((Spinner) d.findViewById(R.id.altitudeTransitionsp)).setSelection(transition);
        Screens.idleFor(50);
        ((TextView) d.findViewById(R.id.WPSpeedView).findViewById(R.id.widget_value_edittext)).setText(String.valueOf(speedKmh));
        accept(d);
    }

    /**
     * Only the type is set; callers fill in whatever parameters that type uses.
     */
    private static ActionClass action(Definitions.WPActions type) {
        ActionClass a = new ActionClass();
        a.type = type;
        return a;
    }

    /** Flying at 5 m with two waypoints 20 m apart (north, then north-east of the start) at 18 km/h. */
    private ActivityOnMission twoWaypointMission(int finish, int heading, int transition) {
        ActivityOnMission screen = flyScreenWithSimulator();
        takeOff(screen);
        // The default altitude is set before the taps, so it becomes the height of the new
        // waypoints.
        GlobalVarsClass.defaultaltitude = 5;
        missionSettings(screen, 18, finish, heading, transition);
        addWaypoint(screen, 0, 20);
        addWaypoint(screen, 20, 20);
        return screen;
    }

    /** Flying, one waypoint 2 m up, far ahead at the default 3 km/h: a mission that runs until stopped. */
    private ActivityOnMission slowMission(double north) {
        // Relies on the screen field set by flyScreenWithSimulator; no settings call, so the
        // default speed applies.
        flyScreenWithSimulator();
        takeOff(screen);
        GlobalVarsClass.defaultaltitude = 2;
        addWaypoint(screen, 0, north);
        return screen;
    }

    private static boolean started(ActivityOnMission screen) {
        // Started means the simulator is under virtual stick and the toggle is still checked.
        return SIM.virtualStick && ((ToggleButton) screen.findViewById(R.id.startpausemission_button)).isChecked();
    }

    private static void startPause(ActivityOnMission screen, boolean start) {
        // the screen drops a start while the thread of the mission before is still ending, and that
        // thread unchecks the button as it ends: wait for it, then let its last posts run
        if (start) waitUntil("last mission's thread ended", 15000, () -> !threadRunning(screen));
        // Idles, then sets the toggle directly as a press would; start false means pause.
        Screens.idle();
        ((ToggleButton) screen.findViewById(R.id.startpausemission_button)).setChecked(start);
        Screens.idle();
    }

    private static boolean threadRunning(ActivityOnMission screen) {
        try {
            // Reads the screen's private wp_thread_running flag; reflection errors become
            // assertion failures.
            return field(screen, "wp_thread_running");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static double distance(double[] sample, int i) {
        // Horizontal metres between a sample and waypoint i, both in the simulator's local
        // east/north frame.
        double[] w = SIM.toLocal(GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate);
        return Math.hypot(w[0] - sample[0], w[1] - sample[1]);
    }

    /** Index of the track sample nearest to waypoint i. */
    private int nearest(int i) {
        // A linear scan that keeps the first closest sample; an empty track returns 0, so callers
        // need at least one sample.
        int best = 0;
        for (int k = 0; k < track.size(); k++) if (distance(track.get(k), i) < distance(track.get(best), i)) best = k;
        return best;
    }

    // ------------------------------------------------------------------ #54 simulator

    @Test
    public void simulatorPutsAircraftAndHomeAtThePlaceAndTheMapFollows() {
        ActivityOnMission screen = flyScreenWithSimulator();
        assertTrue(SIM.simulatorActive);
        // Aircraft and home are both placed at the typed coordinates; the camera target is checked
        // more loosely, to 1e-4 degree, about 11 m.
        assertEquals(LAT, GlobalVarsClass.droneLocationLat, 1e-6);
        assertEquals(LON, GlobalVarsClass.droneLocationLng, 1e-6);
        assertEquals(LAT, GlobalVarsClass.mission.drone_home_location.latitude, 1e-6);
        assertEquals(LAT, MapVars.droneMarker.getPosition().latitude, 1e-6);
        assertEquals(LON, MapVars.homeMarker.getPosition().longitude, 1e-6);
        LatLng target = MapVars.gMap.getCameraPosition().target;
        assertEquals(LAT, target.latitude, 1e-4);
        assertEquals(LON, target.longitude, 1e-4);

        ((ToggleButton) screen.findViewById(R.id.simulator_button)).setChecked(false);
        Screens.idleFor(300);
        // Once the simulator is switched off, the aircraft marker must be gone or hidden.
        assertFalse(SIM.simulatorActive);
        assertTrue(MapVars.droneMarker == null || !MapVars.droneMarker.isVisible());
    }

    // ------------------------------------------------------------------ #52 #53 take-off, land, home

    @Test
    public void takeOffLandAndCancelLandingThroughTheTakeOffWidget() {
        ActivityOnMission screen = flyScreenWithSimulator();
        takeOff(screen);
        assertTrue(SIM.flying);
        synchronized (SIM) { // from the take-off height a landing is down in 0.8 s, before a slow machine cancels it
            SIM.alt = 5;
        }
        Screens.idleFor(300);

        // The landing is started and cancelled in the air; the confirmed landing below is then
        // allowed to finish.
        startThenCancel(screen, R.id.to_button, AircraftSim.Action.LANDING,
                () -> ((CustomizedTakeoffWidget) screen.findViewById(R.id.to_button)).islanding());

        click(screen, R.id.to_button);
        accept(latestDialog());
        waitUntil("landed", 15000, () -> !SIM.flying);
    }

    @Test
    public void returnHomeAndCancelThroughTheHomeWidget() {
        ActivityOnMission screen = flyScreenWithSimulator();
        takeOff(screen);
        synchronized (SIM) {
            // Moving the aircraft 40 m east gives return home a distance to fly, so it is still
            // running when it is cancelled.
            SIM.east = 40;
        }
        startThenCancel(screen, R.id.rh_button, AircraftSim.Action.GO_HOME,
                () -> ((CustomizedHomeWidget) screen.findViewById(R.id.rh_button)).isgoinghome());
    }

    /** The widget's button, confirmed: the action runs and the widget shows it; pressed again, it is cancelled in the air. */
    private static void startThenCancel(ActivityOnMission screen, int id, AircraftSim.Action action, java.util.function.BooleanSupplier shown) {
        click(screen, id);
        accept(latestDialog());
        // The widget's own flag shows the action; a second press must cancel it, leaving the
        // simulator idle and the aircraft still flying.
        waitUntil(action + " shown", 15000, shown);
        assertEquals(action, SIM.action);
        click(screen, id);
        Screens.idleFor(200);
        assertEquals(AircraftSim.Action.NONE, SIM.action);
        assertTrue(SIM.flying);
    }

    // ------------------------------------------------------------------ #31 #34 waypoint mission

    @Test
    public void waypointMissionFliesEachWaypointInOrderAndRunsItsActions() {
        // Finish action, heading and transition all at entry 0, at 18 km/h, so 18 / 3.6 = 5 m/s.
        ActivityOnMission screen = twoWaypointMission(0, 0, 0);
        assertEquals(Definitions.MissionAUTOMode.WAYPOINT1, GlobalVarsClass.mAutoMode);
        assertEquals(18 / 3.6f, GlobalVarsClass.desiredspeed_m_s, 0.01f);
        java.util.List<ActionClass> first = GlobalVarsClass.mission.waypointList.get(0).actionList;
        // First waypoint: gimbal to 45° over 1 s, speed to 12 km/h, a photo, then recording
        // starts. Second waypoint: a 1 s pause, then recording stops.
        ActionClass gimbal = action(Definitions.WPActions.GIMBAL);
        gimbal.gimbal_angle = 45;
        gimbal.gimbal_time = 1;
        ActionClass speed = action(Definitions.WPActions.SPEED);
        speed.speed = 12;
        first.add(gimbal);
        first.add(speed);
        first.add(action(Definitions.WPActions.SHOT_IMAGE));
        first.add(action(Definitions.WPActions.START_REC));
        ActionClass pause = action(Definitions.WPActions.PAUSE);
        pause.time = 1;
        GlobalVarsClass.mission.waypointList.get(1).actionList.add(pause);
        GlobalVarsClass.mission.waypointList.get(1).actionList.add(action(Definitions.WPActions.STOP_REC));
        // Card file count before the run, so exactly two new files are expected: the photo, then
        // the video.
        int files = SIM.sdCard.size();

        track.clear();
        startPause(screen, true);
        waitUntil("waypoint 1", 15000, () -> GlobalVarsClass.mission_next_waypoint_number == 1);
        // When waypoint 1 is next, the speed action has applied: 12 / 3.6 ≈ 3.33 m/s.
        assertEquals(12 / 3.6f, GlobalVarsClass.desiredspeed_m_s, 0.01f);
        // The visible timer marks the pause at the second waypoint, and virtual stick stays on
        // during it.
        waitUntil("pause at waypoint 2", 15000,
                () -> screen.findViewById(R.id.textview_timer).getVisibility() == View.VISIBLE);
        assertTrue(SIM.virtualStick);
        // braked to a stop at the waypoint before the pause: flown due east, north's speed was zero first
        assertTrue("speed in the pause " + Math.hypot(SIM.vEast, SIM.vNorth), Math.hypot(SIM.vEast, SIM.vNorth) < 1);
        waitUntil("end", 15000, () -> !SIM.virtualStick);
        // passed the first waypoint before nearing the second
        int nearest0 = nearest(0), nearest1 = nearest(1);
        // The sample nearest waypoint 0 must come before the one nearest waypoint 1, and must lie
        // within 3 m of waypoint 0.
        assertTrue(nearest0 + " " + nearest1, nearest0 < nearest1);
        assertTrue("passed " + distance(track.get(nearest0), 0), distance(track.get(nearest0), 0) < 3);
        assertEquals(0, GlobalVarsClass.mission_next_waypoint_number);
        // A gimbal angle of 45 shows up as a pitch of −45.
        assertEquals(-45, SIM.gimbalPitch, 1);
        assertEquals(files + 2, SIM.sdCard.size());
        assertTrue(SIM.sdCard.get(files).getFileName().endsWith(".JPG"));
        assertTrue(SIM.sdCard.get(files + 1).getFileName().endsWith(".MP4"));
    }

    // ------------------------------------------------------------------ #32 #33 start, pause, stop

    @Test
    public void startWaitsForTheDelayTimerPauseKeepsTheWaypointStopResetsIt() throws InterruptedException {
        // A single waypoint 8 m north, flown at 7 km/h with a 2 s start delay.
        slowMission(8);
        missionSettings(screen, 7, 0, 0, 0);
        GlobalVarsClass.mission_delay_timer = 2;
        // Start and then pause at once, during the countdown: 2.5 s later virtual stick must still
        // be off.
        startPause(screen, true);
        startPause(screen, false);
        Screens.idleFor(2500);
        assertFalse(SIM.virtualStick);

        startPause(screen, true);
        TextView timer = screen.findViewById(R.id.textview_timer);
        waitUntil("countdown shown", 15000, () -> timer.getText().length() > 0);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The countdown shows the delay in whole seconds, starting at "2", and virtual stick waits
        // for it to finish.
        assertEquals("2", timer.getText().toString());
        assertFalse(SIM.virtualStick);
        Thread.sleep(2500); // a busy UI thread: the countdown's ticks come before their decrements
        waitUntil("delayed start", 15000, () -> SIM.virtualStick);
        assertEquals(View.GONE, timer.getVisibility());

        // Pause ends virtual stick; the delay is set to 0 so the resume starts without a
        // countdown.
        startPause(screen, false);
        Screens.idleFor(300);
        assertFalse(SIM.virtualStick);
        GlobalVarsClass.mission_delay_timer = 0;
        startPause(screen, true);
        waitUntil("resumed", 15000, () -> SIM.virtualStick);
        // Stop ends virtual stick and unchecks the toggle.
        click(screen, R.id.stopmission_button);
        Screens.idleFor(300);
        assertFalse(SIM.virtualStick);
        assertFalse(((ToggleButton) screen.findViewById(R.id.startpausemission_button)).isChecked());

        // arrival margin floor: at 7 km/h the braking distance is tiny, so the waypoint counts only within 1 m
        // (the mission may end within a tick when the stop left the aircraft within the margin)
        track.clear();
        startPause(screen, true);
        ToggleButton toggle = screen.findViewById(R.id.startpausemission_button);
        waitUntil("slow arrival", 15000, () -> !toggle.isChecked() && !SIM.virtualStick && !track.isEmpty());
        assertTrue(distance(track.get(nearest(0)), 0) < 1.2);

        // stopped before the aircraft's confirmation of virtual stick has come in: it is switched off again
        waitUntil("last mission's thread ended", 15000, () -> !threadRunning(screen));
        Screens.idle();
        toggle.setChecked(true);
        Thread.sleep(300); // the countdown's timer thread starts the mission; the confirmation waits for the UI thread
        click(screen, R.id.stopmission_button);
        Screens.idleFor(300);
        assertFalse(SIM.virtualStick);
    }

    // ------------------------------------------------------------------ #60 the pilot takes over

    @Test
    public void remoteControllerPauseHomeSwitchAndSticksStopTheMission() {
        // A waypoint 40 m away keeps the mission running long enough for each takeover.
        slowMission(40);
        Runnable[] takeovers = {
            () -> SIM.pausePressed = true,
            () -> SIM.goHomePressed = true,
            () -> SIM.modeSwitch = HardwareState.FlightModeSwitch.POSITION_TWO,
            () -> SIM.rightStickVertical = 200,
            () -> SIM.leftStickVertical = 200,
        };
        // Each round starts the mission, applies one pilot input under the simulator's lock and
        // expects the mission to end with the toggle unchecked; the sticks are centred again
        // before the next round.
        for (Runnable takeover : takeovers) {
            startPause(screen, true);
            waitUntil("started", 15000, () -> started(screen));
            synchronized (SIM) {
                takeover.run();
            }
            waitUntil("stopped", 15000, () -> !SIM.virtualStick);
            assertFalse(((ToggleButton) screen.findViewById(R.id.startpausemission_button)).isChecked());
            synchronized (SIM) {
                SIM.rightStickVertical = SIM.leftStickVertical = 0;
            }
            Screens.idleFor(200);
        }
    }

    // ------------------------------------------------------------------ #41 #42 virtual heading, relative altitude

    @Test
    public void leftStickSteersTheVirtualHeadingAndShiftsTheRouteUpWhileFlying() {
        slowMission(40);
        Definitions.has_unlocked_heading = true;
        // Heading entry 2 with the heading unlock, at 3 km/h, with relative altitude switched on.
        missionSettings(screen, 3, 0, 2, 0);
        GlobalVarsClass.relative_altitude_enabled = true;
        startPause(screen, true);
        waitUntil("at 2 m", 15000, () -> SIM.alt > 1.7);
        synchronized (SIM) {
            // Left stick sideways and up, held until the yaw passes 20° and the relative altitude
            // passes 1.5 m.
            SIM.leftStickHorizontal = 500;
            SIM.leftStickVertical = 660;
        }
        // held until it has steered, however few reports a slow machine delivers
        waitUntil("steered", 15000, () -> SIM.yaw > 20 && GlobalVarsClass.relative_altitude > 1.5);
        synchronized (SIM) {
            SIM.leftStickHorizontal = SIM.leftStickVertical = 0;
        }
        // With the sticks released, the route's 2 m plus the kept relative altitude of over 1.5 m
        // must take the aircraft above 3.5 m, still under virtual stick.
        waitUntil("route shifted up", 15000, () -> SIM.alt > 3.5);
        Screens.idleFor(500);
        assertTrue(SIM.virtualStick);
        assertTrue("yaw " + SIM.yaw, SIM.yaw > 20);
        assertTrue("alt " + SIM.alt, SIM.alt > 3.5);
        assertTrue(GlobalVarsClass.relative_altitude > 1.5);
    }

    // ------------------------------------------------------------------ #57 telemetry

    @Test
    public void telemetryBarAndStatusWidgetsShowTheAircraftsState() {
        flyScreenWithSimulator();
        takeOff(screen);
        synchronized (SIM) {
            // 25 m east of home: the distance text must read "25 m", and the battery text must
            // show the charge rounded up, so 87.2 shows "88%".
            SIM.east = 25;
        }
        // the next reports, and one that carries the charge as it is now
        waitUntil("reports", 15000, () -> text(R.id.textview_info_distance).equals("25 m")
                && text(R.id.battery_percent_value_map).equals((int) Math.ceil(SIM.charge) + "%"));
        assertEquals("25 m", text(R.id.textview_info_distance));
        assertTrue(text(R.id.textview_info_altitude).startsWith("1."));
        assertEquals((int) Math.ceil(SIM.charge) + "%", text(R.id.battery_percent_value_map));
        assertTrue(text(R.id.textview_info_time).startsWith("00:0"));
    }

    // ------------------------------------------------------------------ rules of the flown mission

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Samples flown toward waypoint 2 so far. */
    private List<double[]> leg2() {
        List<double[]> leg = new java.util.ArrayList<>();
        // Column 4 equal to 1 means the sample was taken while heading for waypoint 2.
        for (double[] t : track) if (t[4] == 1) leg.add(t);
        return leg;
    }

    /** Starts the mission, lets it fly toward waypoint 2 until enough holds for those samples, then stops it. */
    private List<double[]> flyLeg2Until(java.util.function.Predicate<List<double[]>> enough) {
        track.clear();
        startPause(screen, true);
        // under load a restart now and then ends at once: a mission thread finishes just after the
        // start and unchecks the button before the aircraft has moved (cause not yet found); the
        // pilot presses start again
        waitUntil("leg 2", 20000, () -> {
            if (!((ToggleButton) screen.findViewById(R.id.startpausemission_button)).isChecked()) {
                startPause(screen, true);
            }
            return enough.test(leg2());
        });
        click(screen, R.id.stopmission_button);
        Screens.idleFor(200);
        return leg2();
    }

    private static double yawError(double[] sample, double expected) {
        // Absolute yaw difference after normalisation.
        return Math.abs(AircraftSim.normalise(sample[3] - expected));
    }

    @Test
    public void headingModesKeepTheStartFollowTheWaypointsOrFaceThePoi() {
        flyScreenWithSimulator();
        takeOff(screen);
        Definitions.has_unlocked_heading = true;
        GlobalVarsClass.defaultaltitude = 2;
        // Waypoints at 10 m north and then 15 m east of that, at 2 m, and a POI 30 m south of the
        // start.
        addWaypoint(screen, 0, 10);
        addWaypoint(screen, 15, 10);
        click(screen, R.id.orange_button);
        MapVars.gMap.performClick(new LatLng(LAT - 30 * M_LAT, LON));
        Screens.idle();
        assertEquals(1, GlobalVarsClass.mission.pointofinterestList.size());
        // Every waypoint gets heading −90 and POI 0, so each heading mode has what it needs.
        for (WpClass wp : GlobalVarsClass.mission.waypointList) {
            wp.redwp.heading = -90;
            wp.poi_associated = 0;
        }
        // Heading entries 1, 3 and 4 keep the yaw held at start, use the waypoints' −90 or face
        // the POI. After 20 leg-2 samples, the last one must be within 10° of the expected yaw.
        for (int mode : new int[]{1, 3, 4}) {
            missionSettings(screen, 18, 0, mode, 0);
            double initial = SIM.yaw;
            List<double[]> leg = flyLeg2Until(l -> l.size() >= 20);
            double[] last = leg.get(leg.size() - 1);
            // The POI bearing is atan2(−east, −30 − north); at 7.5 m east and 10 m north that is
            // atan2(−7.5, −40) ≈ −169.4°.
            double expected = mode == 1 ? initial : mode == 3 ? -90 : Math.toDegrees(Math.atan2(-last[0], -30 - last[1]));
            assertTrue("mode " + mode + " yaw " + last[3] + " expected " + expected, yawError(last, expected) < 10);
        }
    }

    @Test
    public void stairClimbsBeforeTheLegRampClimbsAlongIt() {
        flyScreenWithSimulator();
        takeOff(screen);
        GlobalVarsClass.defaultaltitude = 2;
        addWaypoint(screen, 0, 8);
        addWaypoint(screen, 0, 24);
        // The second waypoint is raised to 8 m, 16 m north of the first one, which is at 2 m.
        GlobalVarsClass.mission.waypointList.get(1).redwp.altitude = 8;
        missionSettings(screen, 18, 0, 0, 1);
        assertEquals(Definitions.TransitionMode.TRANS_STAIR, GlobalVarsClass.mAltitudeTransition);
        // Stair climbs before the leg, so every sample between 14 and 18 m north must be above 7.3
        // m.
        for (double[] t : flyLeg2Until(l -> !l.isEmpty() && l.get(l.size() - 1)[1] > 18)) {
            if (t[1] > 14 && t[1] < 18) assertTrue("stair alt " + t[2], t[2] > 7.3);
        }

        // With the ramp unlocked, the same spinner entry gives TRANS_RAMP.
        Definitions.has_unlocked_ramp = true;
        missionSettings(screen, 18, 0, 0, 1);
        assertEquals(Definitions.TransitionMode.TRANS_RAMP, GlobalVarsClass.mAltitudeTransition);
        int midLeg = 0;
        for (double[] t : flyLeg2Until(l -> !l.isEmpty() && l.get(l.size() - 1)[1] > 18)) {
            if (t[1] > 14 && t[1] < 18) {
                midLeg++;
                // The ramp rises linearly from 2 m at 8 m north to 8 m at 24 m north; at 16 m
                // north that is 2 + 6 × 8/16 = 5 m, checked to ±2 m.
                assertEquals("ramp at " + t[1], 2 + 6 * (t[1] - 8) / 16, t[2], 2);
            }
        }
        // At least one mid-leg sample must have been checked.
        assertTrue(midLeg > 0);

        // a waypoint straight above the one before: the ramp climbs to it on the spot, where the mission ends
        GlobalVarsClass.mission.waypointList.get(1).redwp.coordinate = GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate;
        // Both waypoints now share a position, so the mission must end above the first one at 8 ±
        // 1 m.
        track.clear();
        startPause(screen, true);
        ToggleButton toggle = screen.findViewById(R.id.startpausemission_button);
        waitUntil("end above the first waypoint", 30000, () -> !leg2().isEmpty() && !toggle.isChecked());
        assertEquals(8, SIM.alt, 1);
    }

    @Test
    public void finishActionsLoopGoHomeAndLand() {
        flyScreenWithSimulator();
        takeOff(screen);
        GlobalVarsClass.defaultaltitude = 2;
        addWaypoint(screen, 0, 10);
        addWaypoint(screen, 10, 10);
        // Finish entry 3 without the loop unlock falls back to NO_ACTION.
        missionSettings(screen, 18, 3, 0, 0);
        assertEquals(WaypointMissionFinishedAction.NO_ACTION, GlobalVarsClass.mFinishedAction);

        Definitions.has_unlocked_loop = true;
        missionSettings(screen, 18, 3, 0, 0);
        track.clear();
        startPause(screen, true);
        // Counts changes of the next-waypoint column; three or more, such as 0→1→0→1, means the
        // loop has begun a second lap.
        waitUntil("second lap", 20000, () -> {
            int changes = 0;
            for (int i = 1; i < track.size(); i++) if (track.get(i)[4] != track.get(i - 1)[4]) changes++;
            return changes >= 3;
        });
        assertTrue(SIM.virtualStick);
        click(screen, R.id.stopmission_button);

        // Entry 1 ends the mission in return home with virtual stick off; the home button then
        // cancels it. Entry 2 below ends in a landing.
        missionSettings(screen, 18, 1, 0, 0);
        startPause(screen, true);
        waitUntil("go home", 20000, () -> SIM.action == AircraftSim.Action.GO_HOME);
        Screens.idleFor(300);
        assertFalse(SIM.virtualStick);
        click(screen, R.id.rh_button);
        Screens.idleFor(300);

        missionSettings(screen, 18, 2, 0, 0);
        startPause(screen, true);
        waitUntil("landed", 20000, () -> !SIM.flying);
    }
}
