/*
 * Checks the camera's object-detection toggle on the mission screen. With the AI feature unlocked,
 * a click turns detection on and shows the tracking overlay. A preview frame update then makes the
 * detector fill its crop bitmap and redraw the overlay, and a second click turns everything off
 * again. Without the unlock flag the click leaves detection off and shows the free-version toast.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import red.waypoint.Common.Definitions;

@RunWith(RobolectricTestRunner.class)
public class DetectionJobTest {

    /**
     * The unlock flag and the default locale are static, process-wide state, so they are reset
     * after each test to keep one test's setup out of the next.
     */
    @After
    public void lock() {
        Definitions.has_unlocked_AI = false;
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    @Test
    public void detectButtonSendsEachFrameThroughTheDetectorToTheOverlay() {
        Definitions.has_unlocked_AI = true;
        java.util.Locale.setDefault(new java.util.Locale("in")); // Indonesian, "Indonesia" in its own words
        ActivityOnMission screen = Screens.open(Screens.launcher(), R.id.fly_button);
        AIClass ai = ReflectionHelpers.getField(screen, "aiclass");
        View overlay = screen.findViewById(R.id.tracking_overlay);
        screen.findViewById(R.id.cam_detect_button).performClick();
        assertTrue(ai.enableai);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // a new video frame on the preview's surface
        TextureView video = screen.findViewById(R.id.video_previewer);
        video.setSurfaceTexture(new SurfaceTexture(0));
        // Clears the overlay's invalidation record, so the check below sees only a redraw caused
        // by the frame and not one from showing the overlay.
        shadowOf(overlay).clearWasInvalidated();
        video.getSurfaceTextureListener().onSurfaceTextureUpdated(video.getSurfaceTexture());
        // Polls up to 100 rounds of 50 ms idling, about 5 s, until the detector has produced its
        // crop bitmap; the assertion below fails if it never does.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(ai, "cropCopyBitmap") == null; i++) Screens.idleFor(50);
        assertNotNull("the detector ran on the frame", ReflectionHelpers.getField(ai, "cropCopyBitmap"));
        // The detector's private label list must hold "person" at index 1.
        assertEquals("person", ((java.util.List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(ai, "detector"), "labels")).get(1));
        // Frame processing must already be finished once the result is in.
        assertFalse(ai.isProcessingFrame);
        assertTrue(shadowOf(overlay).wasInvalidated());

        screen.findViewById(R.id.cam_detect_button).performClick();
        assertFalse(ai.enableai);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void lockedDetectButtonStaysOff() {
        ActivityOnMission screen = Screens.open(Screens.launcher(), R.id.fly_button);
        screen.findViewById(R.id.cam_detect_button).performClick();
        Screens.idle();
        assertFalse(((AIClass) ReflectionHelpers.getField(screen, "aiclass")).enableai);
        assertEquals(screen.getString(R.string.free_not_available),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }
}
