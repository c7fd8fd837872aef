package red.waypoint.RedWaypoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Test helper: starts the launcher and opens the app's screens through its buttons, as a user would. */
final class Screens {

    private Screens() {
    }

    /** Runs what is due on the main looper (SDK callbacks, posted UI work). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of time pass on the main looper, with real time for the app's and the aircraft's timer threads. */
    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        idle();
    }

    /** The launcher, registered and connected to the simulated aircraft. */
    static ActivityConnection launcher() {
        ActivityConnection launcher = Robolectric.buildActivity(ActivityConnection.class).setup().get();
        idle();
        return launcher;
    }

    /** Presses a launcher button and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no screen opened");
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            T screen = Robolectric.buildActivity(cls, next).setup().get();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
