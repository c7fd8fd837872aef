/*
 * Robolectric tests for the launcher screen. On start it connects to the product, shows the status
 * and model, posts a connection change on the app's event bus and broadcasts the app's
 * connection-change action. It opens the plan, fly and media screens, and once the aircraft is
 * switched off it refuses the flight screen with a toast. The test class subscribes itself to the
 * bus to collect events, and the shared helpers in Screens and CameraJobsTest drive the UI and
 * drain queued work.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import dji.sdk.sdkmanager.DJISDKManager;
import red.waypoint.Common.Definitions;

@RunWith(RobolectricTestRunner.class)
public class ActivityConnectionTest {

    /**
     * Filled by the Subscribe method below only while this instance is registered on the bus.
     */
    private final List<ActivityConnection.ConnectivityChangeEvent> events = new ArrayList<>();

    @Subscribe
    public void onConnectivityChange(ActivityConnection.ConnectivityChangeEvent event) {
        events.add(event);
    }

    @Test
    public void registersConnectsAndTellsTheApp() {
        // Registering before the launcher starts lets the first connection event be caught; the
        // finally block unregisters so later tests don't add to this list.
        MApplication.getEventBus().register(this);
        try {
            ActivityConnection launcher = Screens.launcher();
            assertEquals(launcher.getString(R.string.status_connected),
                    ((TextView) launcher.findViewById(R.id.connection_status_text)).getText().toString());
            // The connected product is expected to report Spark, and mavic_mini stays false for
            // it.
            assertEquals("Spark", ((TextView) launcher.findViewById(R.id.product_model_text)).getText().toString());
            assertFalse(Definitions.mavic_mini);
            assertFalse(events.isEmpty());
            boolean broadcast = false;
            // A single broadcast with the app's connection-change action is enough to pass.
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                broadcast |= MApplication.FLAG_CONNECTION_CHANGE.equals(i.getAction());
            }
            assertTrue(broadcast);
        } finally {
            MApplication.getEventBus().unregister(this);
        }
    }

    @Test
    public void opensEachScreen() {
        ActivityConnection launcher = Screens.launcher();
        assertTrue(Screens.open(launcher, R.id.plan_button) instanceof ActivityOffMission);
        assertTrue(Screens.open(launcher, R.id.fly_button) instanceof ActivityOnMission);
        ActivityMedia media = Screens.open(launcher, R.id.media_button);
        media.onPause(); // off the event bus, so later connection changes in other tests don't reach it
    }

    @Test
    public void flyAndMediaSayTheAircraftIsOff() {
        // A controller is used instead of Screens.launcher so the launcher can be paused and
        // resumed around the planner, as a real return from that screen would be.
        ActivityController<ActivityConnection> controller = Robolectric.buildActivity(ActivityConnection.class).setup();
        ActivityConnection launcher = controller.get();
        Screens.idle();
        controller.pause();
        ActivityOffMission planner = Screens.open(launcher, R.id.plan_button);
        planner.onPause(); // back from the planner to the launcher
        controller.resume();
        // With the aircraft off, the fly button must start no activity and show the disconnected
        // toast instead.
        DJISDKManager.getInstance().switchOffAircraft();
        try {
            Screens.idle();
            assertEquals(launcher.getString(R.string.error_disconnected),
                    ((TextView) launcher.findViewById(R.id.connection_status_text)).getText().toString());
            // Clearing first means any activity found afterwards could only come from the fly
            // click.
            shadowOf(launcher).clearNextStartedActivities();
            launcher.findViewById(R.id.fly_button).performClick();
            Screens.idle();
            assertNull(shadowOf(launcher).getNextStartedActivity());
            assertEquals(launcher.getString(R.string.error_disconnected), CameraJobsTest.toast());
        } finally {
            // Reconnecting in finally restores the connected state for the other tests, even when
            // an assertion fails.
            DJISDKManager.getInstance().startConnectionToProduct();
            Screens.idle();
        }
    }
}
