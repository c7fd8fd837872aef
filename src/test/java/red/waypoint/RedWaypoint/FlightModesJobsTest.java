/*
 * Drives the flight screen's mission modes under Robolectric against one shared aircraft
 * simulator. Each test opens the screen through fly, which starts the simulator at LAT/LON and can
 * take off, then picks a MANUAL or AUTO sub-mode in the mission settings dialog and presses start.
 * Results are read from static globals, from the flight controller's private fields by reflection
 * and from the simulator's position. Unlock flags, permissions and globals are static, so tearDown
 * stops the mission and the simulator and resets them after every test. The static helpers are
 * reused by the waypoint tests.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dji.common.mission.followme.FollowMeMissionState;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.internal.AircraftSim;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.sdkmanager.DJISDKManager;
import red.waypoint.Common.Definitions;

/** Flight-screen modes (jobs 35-40): chosen in the mission settings, started with the start button. */
@RunWith(RobolectricTestRunner.class)
public class FlightModesJobsTest {

    /**
     * Start point of every simulated flight; it is typed into the simulator dialog and is the
     * origin for offsets such as those in phoneAt.
     */
    static final double LAT = 40.4168, LON = -3.7038;
    /**
     * A single simulator instance shared by all tests, so anything a test changes on it must be
     * undone in tearDown.
     */
    static final AircraftSim SIM = AircraftSim.INSTANCE;

    /**
     * Kept in a field so tearDown can press stop on whatever mode the test left running.
     */
    ActivityOnMission aom;

    @After
    public void tearDown() {
        Definitions.has_unlocked_terrain = Definitions.has_unlocked_cinematic = false;
        Definitions.has_unlocked_followme = Definitions.has_unlocked_virtualstick = false;
        GlobalVarsClass.main_dialog_opened = false;
        Definitions.gps_permission_on = false;
        GlobalVarsClass.mylocation.android_gps_location = GlobalVarsClass.mylocation.gps_acq = false;
        // Stops any running mode before the simulator is stopped; the field is null when a test
        // failed before fly returned.
        if (aom != null) {
            aom.findViewById(R.id.stopmission_button).performClick();
            Screens.idle();
        }
        SIM.stopSimulator();
        Screens.idle();
        MapVars.gMap = null; // as the screen's onDestroy leaves it, so the next screen wires its own map
    }

    /** Launcher → fly; simulator started from its dialog at LAT/LON; taken off if asked. */
    static ActivityOnMission fly(boolean takeOff) {
        return fly(takeOff, false);
    }

    /** As above; the user grants the launcher's location request first if phoneGps. */
    static ActivityOnMission fly(boolean takeOff, boolean phoneGps) {
        ActivityConnection launcher = Screens.launcher();
        if (phoneGps) {
            // Grants both location permissions to the app, then feeds the launcher's own last
            // request code back to its result callback, as the system does after the user accepts.
            String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode, asked,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        ActivityOnMission aom = Screens.open(launcher, R.id.fly_button);
        // The simulator toggle opens a dialog whose latitude and longitude fields get LAT and LON
        // before it is confirmed.
        aom.findViewById(R.id.simulator_button).performClick();
        Screens.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.sim_lat_edittext)).setText(String.valueOf(LAT));
        ((TextView) d.findViewById(R.id.sim_lon_edittext)).setText(String.valueOf(LON));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles 300 ms so the started simulator's first reports are handled before any take-off
        // click.
        Screens.idleFor(300);
        if (takeOff) {
            aom.findViewById(R.id.to_button).performClick();
            Screens.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the take-off dialog is confirmed and 1200 ms have passed, the aircraft must be
            // flying, or the calling test fails here.
            Screens.idleFor(1200);
            assertTrue(GlobalVarsClass.drone_state_flying);
        }
        return aom;
    }

    /** Picks a spinner entry as a user does. */
    static void pick(Dialog d, int spinnerId, int pos) {
        Spinner s = d.findViewById(spinnerId);
        // After setSelection the listener is called directly, as a user's pick would trigger it;
        // the view passed is null and pos doubles as the row id.
        s.setSelection(pos);
        AdapterView.OnItemSelectedListener l = s.getOnItemSelectedListener();
        l.onItemSelected(s, null, s.getSelectedItemPosition(), pos);
        Screens.idle();
    }

    /** Opens the mission settings and picks flight mode (0 MANUAL, 1 AUTO) and sub-mode. */
    static AlertDialog settings(ActivityOnMission aom) {
        aom.findViewById(R.id.config_mission_button).performClick();
        Screens.idle();
        // The latest dialog is taken to be the one the settings button just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void accept(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    static void start(ActivityOnMission aom) {
        aom.findViewById(R.id.startpausemission_button).performClick();
        Screens.idleFor(1500);
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    static boolean field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(o);
    }

    /** Opens the settings, picks MANUAL or AUTO and the sub-mode, and accepts unless asked not to. */
    static AlertDialog mode(ActivityOnMission aom, Definitions.MyFlightMode flight, int subMode) {
        AlertDialog d = settings(aom);
        // The flight mode is picked first because it decides which sub-mode spinner, manual or
        // auto, is used. The dialog comes back still open, so callers can set more values and then
        // accept or cancel it.
        pick(d, R.id.flight_mode_sp, flight.ordinal());
        pick(d, flight == Definitions.MyFlightMode.MANUAL ? R.id.mission_mode_manual_sp : R.id.mission_mode_auto_sp, subMode);
        return d;
    }

    /** Lets time pass until the condition holds or ms have passed. */
    static void await(java.util.function.BooleanSupplier condition, long ms) {
        // Bounded by wall-clock time, with each round idling 200 ms; on timeout it simply returns,
        // so the caller's assertions report the failure.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Screens.idleFor(200);
        }
    }

    /** A user's drag of a seekbar's thumb. */
    static void slide(SeekBar bar, int progress) {
        // Replays a drag in order (start tracking, new progress, stop tracking), so code that acts
        // only when the drag ends also runs.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
        Screens.idle();
    }

    static void value(View widget, String text) {
        ((TextView) widget.findViewById(R.id.widget_value_edittext)).setText(text);
    }

    /**
     * Great-circle distance in metres.
     */
    static double distance(LatLng a, LatLng b) {
        return com.google.maps.android.SphericalUtil.computeDistanceBetween(a, b);
    }

    static LatLng aircraft() {
        return new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng);
    }

    // ---------------------------------------------------------------- MANUAL: tripod, terrain, cinematic

    @Test
    public void tripodModeIsSwitchedOnInFlight() throws Exception {
        // Takes off first, because a manual mode refuses to start on the ground (see
        // aManualModeNeedsTheAircraftFlying).
        aom = fly(true);
        accept(mode(aom, Definitions.MyFlightMode.MANUAL, Definitions.MissionMANUALMode.TRIPOD.ordinal()));
        start(aom);
        // tripodMode is a private field of the flight controller; start must set it and stop must
        // clear it.
        assertTrue(field(GlobalVarsClass.mFlightController, "tripodMode"));
        aom.findViewById(R.id.stopmission_button).performClick();
        Screens.idle();
        assertFalse(field(GlobalVarsClass.mFlightController, "tripodMode"));
    }

    @Test
    public void terrainFollowIsSwitchedOnWhenUnlocked() throws Exception {
        // The unlock flag is set before the screen opens and is cleared again in tearDown.
        Definitions.has_unlocked_terrain = true;
        aom = fly(true);
        accept(mode(aom, Definitions.MyFlightMode.MANUAL, Definitions.MissionMANUALMode.TERRAIN.ordinal()));
        start(aom);
        assertTrue(field(GlobalVarsClass.mFlightController, "terrainFollowMode"));
    }

    @Test
    public void cinematicModeTakesTheBrakeAndYawSettings() throws Exception {
        Definitions.has_unlocked_cinematic = true;
        aom = fly(true);
        AlertDialog d = mode(aom, Definitions.MyFlightMode.MANUAL, Definitions.MissionMANUALMode.CINEMATIC.ordinal());
        // Typed into each widget's value field before accepting; only the brake value, 120, is
        // checked below, as an int.
        value(d.findViewById(R.id.CinematicBrakeView), "120");
        value(d.findViewById(R.id.CinematicYawView), "80.0");
        accept(d);
        start(aom);
        assertTrue(field(GlobalVarsClass.mFlightController, "cinematicMode"));
        java.lang.reflect.Field brake = GlobalVarsClass.mFlightController.getClass().getDeclaredField("cinematicBrakeSensitivity");
        brake.setAccessible(true);
        assertEquals(120, brake.getInt(GlobalVarsClass.mFlightController));
    }

    // ---------------------------------------------------------------- AUTO: orbit, follow me, virtual stick

    @Test
    public void orbitCirclesThePoiAtTheDraggedRadiusAndChosenSpeed() {
        aom = fly(true);
        // The POI lies 30 m due north (heading 0) of the start and is placed by a map tap after
        // the orange button.
        LatLng poi = com.google.maps.android.SphericalUtil.computeOffset(new LatLng(LAT, LON), 30, 0);
        aom.findViewById(R.id.orange_button).performClick();
        MapVars.gMap.performClick(poi);
        Screens.idle();
        AlertDialog d = mode(aom, Definitions.MyFlightMode.AUTO, Definitions.MissionAUTOMode.HOTPOI.ordinal());
        // Entry 1 of the POI spinner is expected to select POI index 0, and orientation entry 1 a
        // counter-clockwise orbit; the heading entry faces the hot point.
        pick(d, R.id.poi_spinner, 1);
        pick(d, R.id.orbit_orientation_sp, 1);
        pick(d, R.id.orbitheadingsp, dji.common.mission.hotpoint.HotpointHeading.TOWARDS_HOT_POINT.ordinal());
        value(d.findViewById(R.id.OrbitAltitudeView), "10.0");
        value(d.findViewById(R.id.OrbitRadiusView), "20.0");
        accept(d);
        assertEquals(0, GlobalVarsClass.orbit_poinum_selected);
        assertFalse(GlobalVarsClass.orbit_clockwise);
        SeekBar speed = aom.findViewById(R.id.orbit_angular_speed_seekbar);
        // Progress 8 is expected to give 0.8 × orbit_max_angular_speed, checked to 0.01.
        slide(speed, 8);
        assertEquals(GlobalVarsClass.orbit_max_angular_speed * 0.8f, GlobalVarsClass.desiredorbit_angularspeed, 0.01);
        start(aom);
        // Waits up to 15 s for the aircraft to settle on the circle, with the radius within 2 m of
        // 20 and the height within 1 m of 10.
        await(() -> Math.abs(distance(poi, aircraft()) - 20) < 2 && Math.abs(GlobalVarsClass.droneLocationAlt - 10) < 1, 15000);
        assertEquals(20, distance(poi, aircraft()), 2);
        assertEquals(10, GlobalVarsClass.droneLocationAlt, 1);
        // Bearing from the aircraft to the POI minus its heading, normalised; a value near 0 means
        // the nose points at the POI. For example, a bearing of 350° with a heading of 345° gives
        // 5°, inside the 15° allowed.
        double facing = AircraftSim.normalise(com.google.maps.android.SphericalUtil.computeHeading(aircraft(), poi) - GlobalVarsClass.droneHeading);
        assertEquals(0, facing, 15);
        float speedAt20 = GlobalVarsClass.desiredorbit_angularspeed;
        // The long press drags the orbit marker to 35 m east of the POI, which widens the radius
        // in flight from 20 to 35 m.
        MapVars.gMap.performLongPress(MapVars.orbitmarker.getPosition(), com.google.maps.android.SphericalUtil.computeOffset(poi, 35, 90));
        Screens.idleFor(3000);
        assertTrue("a wider circle lowers the top angular speed", GlobalVarsClass.desiredorbit_angularspeed < speedAt20);
        assertEquals(35, GlobalVarsClass.desiredorbit_radius, 1);
        assertEquals(35, GlobalVarsClass.prevorbitradius, 1);
        // The previous radius and angular speed must track the new values after the drag.
        assertEquals(GlobalVarsClass.desiredorbit_angularspeed, GlobalVarsClass.prevorbitangularspeed, 0.01);
        HotpointMissionOperator op = DJISDKManager.getInstance().getMissionControl().getHotpointMissionOperator();
        // Pressing start/pause while the orbit executes pauses the hotpoint mission, and starting
        // again resumes it.
        aom.findViewById(R.id.startpausemission_button).performClick();
        Screens.idle();
        assertEquals(HotpointMissionState.EXECUTION_PAUSED, op.getCurrentState());
        start(aom);
        assertEquals(HotpointMissionState.EXECUTING, op.getCurrentState());
    }

    @Test
    public void followMeKeepsItsDistanceToTheMovingPhone() {
        Definitions.has_unlocked_followme = true;
        aom = fly(true, true);
        // Phone 40 m east of the start before the mission; after the phone moves, the test expects
        // that same distance to be kept.
        phoneAt(aom, 40);
        AlertDialog d = mode(aom, Definitions.MyFlightMode.AUTO, Definitions.MissionAUTOMode.FOLLOWME.ordinal());
        pick(d, R.id.followmeheadingsp, Definitions.FollowMissionHeadingMode.AUTO.ordinal());
        accept(d);
        aom.findViewById(R.id.startpausemission_button).performClick();
        // the start delay timer runs first: move the phone only once the mission flies
        await(() -> DJISDKManager.getInstance().getMissionControl().getFollowMeMissionOperator().getCurrentState()
                == FollowMeMissionState.EXECUTING, 9000);
        // The phone moves to 70 m east; once the aircraft is within 43 m, it must be 40 ± 3 m
        // away, and the last toast is the failure message.
        final LatLng p = phoneAt(aom, 70);
        await(() -> distance(p, aircraft()) < 43, 9000);
        assertEquals(CameraJobsTest.toast(), 40, distance(p, aircraft()), 3);
        // A heading near 90° means the aircraft faces east, the way the phone moved.
        assertEquals(90, GlobalVarsClass.droneHeading, 10);
    }

    /** The phone's GPS reports a place that many metres east of the start. */
    static LatLng phoneAt(ActivityOnMission aom, double east) {
        // A GPS fix at LAT/LON shifted east by that many metres along bearing 90, delivered
        // through the shadow location manager as if it came from the device.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        LatLng p = com.google.maps.android.SphericalUtil.computeOffset(new LatLng(LAT, LON), east, 90);
        phone.setLatitude(p.latitude);
        phone.setLongitude(p.longitude);
        shadowOf((LocationManager) aom.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        Screens.idle();
        return p;
    }

    @Test
    public void virtualStickFliesWithThePadAndSeekbars() {
        Definitions.has_unlocked_virtualstick = true;
        aom = fly(true);
        accept(mode(aom, Definitions.MyFlightMode.AUTO, Definitions.MissionAUTOMode.SMARTFLY.ordinal()));
        assertEquals(View.VISIBLE, aom.findViewById(R.id.vstick_controllayout).getVisibility());
        View pad = aom.findViewById(R.id.manualcontrol_direction_image);
        // A touch 10 px right of the pad's centre, down and then up, is a sideways push.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f + 10, pad.getHeight() / 2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pad.getWidth() / 2f + 10, pad.getHeight() / 2f, 0));
        slide(aom.findViewById(R.id.manualcontrol_speed_seekbar), 8);
        SeekBar elevate = aom.findViewById(R.id.manualcontrol_elevate_seekbar);
        // Ten steps above the middle of the elevate bar, for a climb.
        slide(elevate, elevate.getMax() / 2 + 10);
        // Twenty presses of the rotate button build up a turn before start.
        for (int i = 0; i < 20; i++) {
            aom.findViewById(R.id.mas_rot).performClick();
        }
        aom.findViewById(R.id.contract_vstick).performClick();
        assertEquals(View.GONE, aom.findViewById(R.id.vstick_controllayout).getVisibility());
        aom.findViewById(R.id.expand_vstick).performClick();
        assertEquals(View.VISIBLE, aom.findViewById(R.id.vstick_controllayout).getVisibility());
        double alt0 = GlobalVarsClass.droneLocationAlt;
        start(aom);
        SeekBar turn = aom.findViewById(R.id.manualcontrol_turn_seekbar);
        int turnByButtons = turn.getProgress();
        // Holding the RC left stick sideways must raise the turn seekbar beyond what the buttons
        // set; the stick is released right after.
        SIM.leftStickHorizontal = 330;
        await(() -> turn.getProgress() > turnByButtons, 5000);
        SIM.leftStickHorizontal = 0;
        assertTrue("the RC left stick adds turn", turn.getProgress() > turnByButtons);
        // Waits up to 15 s for the combined effect of pad, elevate bar and turn: more than 2.1 m
        // moved, more than 1 m climbed and a heading past 10°.
        await(() -> distance(new LatLng(LAT, LON), aircraft()) > 2.1 && GlobalVarsClass.droneLocationAlt > alt0 + 1
                && GlobalVarsClass.droneHeading > 10, 15000);
        // Position converted to simulator-local metres; its first two values, east and north, give
        // the distance flown from the start.
        double[] here = SIM.toLocal(new dji.common.model.LocationCoordinate2D(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng));
        // the pad's sideways push, turning all the while: the path curves, so only its length is sure
        assertTrue("flown " + Math.hypot(here[0], here[1]), Math.hypot(here[0], here[1]) > 2);
        assertTrue(GlobalVarsClass.droneLocationAlt > alt0 + 1);
        assertTrue("turning " + GlobalVarsClass.droneHeading, GlobalVarsClass.droneHeading > 10);
    }

    // ---------------------------------------------------------------- the rules the modes rest on

    @Test
    public void lockedModesStayLockedInTheFreeVersion() {
        aom = fly(false);
        // Picking TERRAIN without the unlock shows the free-version toast. The other locked
        // sub-modes are picked too, and after accepting, the modes must still be TRIPOD and
        // WAYPOINT1.
        AlertDialog d = mode(aom, Definitions.MyFlightMode.MANUAL, Definitions.MissionMANUALMode.TERRAIN.ordinal());
        assertEquals(aom.getString(R.string.free_not_available), CameraJobsTest.toast());
        pick(d, R.id.mission_mode_manual_sp, Definitions.MissionMANUALMode.CINEMATIC.ordinal());
        pick(d, R.id.flight_mode_sp, Definitions.MyFlightMode.AUTO.ordinal());
        pick(d, R.id.mission_mode_auto_sp, Definitions.MissionAUTOMode.FOLLOWME.ordinal());
        pick(d, R.id.mission_mode_auto_sp, Definitions.MissionAUTOMode.SMARTFLY.ordinal());
        accept(d);
        assertEquals(Definitions.MissionMANUALMode.TRIPOD, GlobalVarsClass.mManualMode);
        assertEquals(Definitions.MissionAUTOMode.WAYPOINT1, GlobalVarsClass.mAutoMode);
    }

    @Test
    public void aManualModeNeedsTheAircraftFlying() throws Exception {
        // No take-off here: start must refuse with the take-off error toast, leave tripod off and
        // uncheck the start toggle.
        aom = fly(false);
        accept(mode(aom, Definitions.MyFlightMode.MANUAL, Definitions.MissionMANUALMode.TRIPOD.ordinal()));
        start(aom);
        assertFalse(field(GlobalVarsClass.mFlightController, "tripodMode"));
        assertEquals(aom.getString(R.string.error_need_takeoff), CameraJobsTest.toast());
        assertFalse(((CompoundButton) aom.findViewById(R.id.startpausemission_button)).isChecked());
    }

    @Test
    public void choosingAnotherModeStopsTheRunningOneAtOnce() throws Exception {
        Definitions.has_unlocked_terrain = true;
        aom = fly(true);
        accept(mode(aom, Definitions.MyFlightMode.MANUAL, Definitions.MissionMANUALMode.TRIPOD.ordinal()));
        start(aom);
        assertTrue(field(GlobalVarsClass.mFlightController, "tripodMode"));
        // Picking TERRAIN in the dialog, before any accept, must already switch the running tripod
        // mode off; the dialog is then cancelled.
        AlertDialog d = mode(aom, Definitions.MyFlightMode.MANUAL, Definitions.MissionMANUALMode.TERRAIN.ordinal());
        assertFalse(field(GlobalVarsClass.mFlightController, "tripodMode"));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
    }
}
