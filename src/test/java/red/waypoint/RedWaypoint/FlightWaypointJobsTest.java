package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dji.internal.AircraftSim;

/** Flight screen, waypoint side: simulator, take-off/land/home, start/pause/stop and the flown waypoint mission. */
@RunWith(RobolectricTestRunner.class)
public class FlightWaypointJobsTest {

    private static final double LAT = 40.4168, LON = -3.7038;
    private static final AircraftSim SIM = AircraftSim.INSTANCE;

    @After
    public void tearDown() {
        SIM.stopSimulator();
    }

    private static AlertDialog latestDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog");
        return d;
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        Screens.idle();
    }

    /** Launcher → fly, simulator switched on at LAT/LON through its dialog, one report received. */
    private static ActivityOnMission flyScreenWithSimulator() {
        ActivityOnMission screen = Screens.open(Screens.launcher(), R.id.fly_button);
        ((ToggleButton) screen.findViewById(R.id.simulator_button)).setChecked(true);
        Screens.idle();
        AlertDialog d = latestDialog();
        ((TextView) d.findViewById(R.id.sim_lat_edittext)).setText(String.valueOf(LAT));
        ((TextView) d.findViewById(R.id.sim_lon_edittext)).setText(String.valueOf(LON));
        press(d, DialogInterface.BUTTON_POSITIVE);
        Screens.idleFor(300);
        return screen;
    }


    private static final double M_LAT = 1 / 111195.0, M_LON = M_LAT / Math.cos(Math.toRadians(LAT));

    /** Lets time pass until the condition holds; fails after maxMs. */
    private static void waitUntil(String what, long maxMs, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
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
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("take-off", 5000, () -> GlobalVarsClass.drone_state_flying && SIM.action == AircraftSim.Action.NONE);
    }

    /** A blue-colour map tap this many metres east and north of the simulator's start point. */
    private static void addWaypoint(ActivityOnMission screen, double east, double north) {
        click(screen, R.id.blue_button);
        MapVars.gMap.performClick(new LatLng(LAT + north * M_LAT, LON + east * M_LON));
        Screens.idle();
    }

    // ------------------------------------------------------------------ #54 simulator

    @Test
    public void simulatorPutsAircraftAndHomeAtThePlaceAndTheMapFollows() {
        ActivityOnMission screen = flyScreenWithSimulator();
        assertTrue(SIM.simulatorActive);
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
        assertFalse(SIM.simulatorActive);
        assertTrue(MapVars.droneMarker == null || !MapVars.droneMarker.isVisible());
    }

    // ------------------------------------------------------------------ #52 #53 take-off, land, home

    @Test
    public void takeOffLandAndCancelLandingThroughTheTakeOffWidget() {
        ActivityOnMission screen = flyScreenWithSimulator();
        takeOff(screen);
        assertTrue(SIM.flying);

        click(screen, R.id.to_button);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Screens.idleFor(200);
        assertEquals(AircraftSim.Action.LANDING, SIM.action);
        click(screen, R.id.to_button);
        Screens.idleFor(200);
        assertEquals(AircraftSim.Action.NONE, SIM.action);
        assertTrue(SIM.flying);

        click(screen, R.id.to_button);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("landed", 5000, () -> !SIM.flying);
    }

    @Test
    public void returnHomeAndCancelThroughTheHomeWidget() {
        ActivityOnMission screen = flyScreenWithSimulator();
        takeOff(screen);
        synchronized (SIM) {
            SIM.east = 40;
        }
        click(screen, R.id.rh_button);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Screens.idleFor(300);
        assertEquals(AircraftSim.Action.GO_HOME, SIM.action);
        click(screen, R.id.rh_button);
        Screens.idleFor(200);
        assertEquals(AircraftSim.Action.NONE, SIM.action);
        assertTrue(SIM.flying);
    }
}
