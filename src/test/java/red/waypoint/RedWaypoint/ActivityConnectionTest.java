package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import red.waypoint.Common.Definitions;

@RunWith(RobolectricTestRunner.class)
public class ActivityConnectionTest {

    private final List<ActivityConnection.ConnectivityChangeEvent> events = new ArrayList<>();

    @Subscribe
    public void onConnectivityChange(ActivityConnection.ConnectivityChangeEvent event) {
        events.add(event);
    }

    @Test
    public void registersConnectsAndTellsTheApp() {
        MApplication.getEventBus().register(this);
        try {
            ActivityConnection launcher = Screens.launcher();
            assertEquals(launcher.getString(R.string.status_connected),
                    ((TextView) launcher.findViewById(R.id.connection_status_text)).getText().toString());
            assertEquals("Spark", ((TextView) launcher.findViewById(R.id.product_model_text)).getText().toString());
            assertFalse(Definitions.mavic_mini);
            assertFalse(events.isEmpty());
            boolean broadcast = false;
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
        assertTrue(Screens.open(launcher, R.id.media_button) instanceof ActivityMedia);
    }
}
