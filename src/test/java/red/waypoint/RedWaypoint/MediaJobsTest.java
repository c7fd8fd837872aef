/*
 * Robolectric tests for the media screen opened from the launcher, run against the AircraftSim
 * singleton, whose SD card list the tests fill and read. cardWithPhotosAndVideo clears the card,
 * then shoots two photos and records a video of about two seconds through the Camera API.
 * openMedia mounts external storage and opens the screen, and list() and item() lay out the
 * RecyclerView so that its rows exist. The tests click rows and buttons, advance the looper with
 * Screens.idle or idleFor, and then inspect views, toasts, dialogs, the card and the files
 * written. Every read or write of the card holds a lock on the sim object.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dji.common.camera.SettingsDefinitions;
import dji.internal.AircraftSim;
import dji.sdk.camera.Camera;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;
import dji.sdk.sdkmanager.DJISDKManager;

/** Jobs 63-70: the media screen, opened from the launcher, on the simulated aircraft's SD card. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * The simulator is shared by all tests. Tests that change its flags or the aircraft's
     * connection restore them in finally blocks so that later tests start from the usual state.
     */
    private final AircraftSim sim = AircraftSim.INSTANCE;
    private ActivityMedia screen;

    @After
    public void close() {
        // The screen is closed only if the test opened it.
        if (screen != null) {
            screen.onPause();
            screen.onDestroy();
        }
        Screens.idle();
    }

    /** Launcher, then an empty card with two photos and a video of about two seconds, taken through the SDK. */
    private Camera cardWithPhotosAndVideo() {
        Screens.launcher();
        Camera camera = MApplication.getCameraInstance();
        synchronized (sim) {
            // The card is cleared under the same lock that card() takes when it copies the list.
            sim.sdCard.clear();
        }
        camera.setMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, null);
        camera.startShootPhoto(null);
        // Real sleeps are used here rather than looper idling. The 2200 ms recording produces a
        // clip whose time in the list starts with "2.".
        sleep(20);
        camera.startShootPhoto(null);
        sleep(20);
        camera.setMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, null);
        camera.startRecordVideo(null);
        sleep(2200);
        camera.stopRecordVideo(null);
        // The camera returns to photo mode, which is the mode
        // aCameraWithoutMediaDownloadSaysSoAndListsNothing expects to find afterwards.
        camera.setMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, null);
        Screens.idle();
        return camera;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** On a phone with its external storage mounted. */
    private ActivityMedia openMedia() {
        // Storage is marked mounted before the screen opens so that the screen finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = Screens.open(Screens.launcher(), R.id.media_button);
        Screens.idle();
        return screen;
    }

    private RecyclerView list() {
        RecyclerView list = screen.findViewById(R.id.filelistView);
        // Robolectric does not lay out this view by itself. An exact 400 by 2000 size gives room
        // for every row to be bound, so findViewHolderForAdapterPosition returns a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        return list;
    }

    private View item(int position) {
        // If a position is not bound, the holder is null and this line throws.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<MediaFile> card() {
        synchronized (sim) {
            // A copy is returned under the lock so that callers can read it without holding the
            // lock.
            return new ArrayList<>(sim.sdCard);
        }
    }

    private static String lastToast() {
        // When no toast has been shown yet, an empty string is returned so that the polling loops
        // can call contains and startsWith.
        if (ShadowToast.getLatestToast() == null) return "";
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void listsEachFileWithItsThumbnailNewestFirst() {
        cardWithPhotosAndVideo();
        List<MediaFile> card = card();
        openMedia();
        RecyclerView list = list();
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View row = item(i);
            // The card is ordered oldest first while the list shows newest first, so row i matches
            // card index 2 - i. Row 0 is the video, and only that row shows the video marker.
            MediaFile file = card.get(2 - i);
            assertNotNull(file.getThumbnail());
            assertSame(file.getThumbnail(), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.filethumbnail)).getDrawable()).getBitmap());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.is_video).getVisibility());
        }
        assertTrue(((TextView) item(0).findViewById(R.id.filetime)).getText().toString().startsWith("2."));
    }

    @Test
    public void tappingAPhotoShowsItsPreview() {
        cardWithPhotosAndVideo();
        // Card index 1 is the second photo, which is shown at row 1.
        MediaFile photo = card().get(1);
        openMedia();
        item(1).performClick();
        Screens.idle();
        ImageView preview = screen.findViewById(R.id.image_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertSame(photo.getPreview(), ((BitmapDrawable) preview.getDrawable()).getBitmap());
        assertEquals(View.GONE, screen.findViewById(R.id.videomanager_layout).getVisibility());
    }

    @Test
    public void tappingAVideoPlaysPausesSeeksAndStops() {
        cardWithPhotosAndVideo();
        openMedia();
        item(0).performClick();
        Screens.idle();
        ToggleButton playPause = screen.findViewById(R.id.play_pause_btn);
        SeekBar seekbar = screen.findViewById(R.id.video_time_seekbar);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.image_preview).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videomanager_layout).getVisibility());
        // The seekbar counts whole seconds, so the clip of about 2.2 s gives a maximum of 2, and
        // 1300 ms of playback gives a progress of 1.
        assertEquals(2, seekbar.getMax());
        // Tapping a video starts playback, so the toggle is already checked.
        assertTrue(playPause.isChecked());
        Screens.idleFor(1300);
        assertEquals(1, seekbar.getProgress());

        playPause.performClick();
        Screens.idleFor(300);
        assertFalse(playPause.isChecked());
        // While paused, the progress must stay the same through another second.
        int paused = seekbar.getProgress();
        Screens.idleFor(1000);
        assertEquals(paused, seekbar.getProgress());

        // The drag is simulated by calling the listener's start and stop callbacks around
        // setProgress, which moves playback back to 0.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekbar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekbar);
        seekbar.setProgress(0);
        drag.onStopTrackingTouch(seekbar);
        playPause.performClick();
        Screens.idleFor(500);
        assertTrue(playPause.isChecked());
        assertEquals(0, seekbar.getProgress());

        // Stop unchecks the toggle and returns the progress to 0.
        screen.findViewById(R.id.stop_btn).performClick();
        Screens.idleFor(300);
        assertFalse(playPause.isChecked());
        assertEquals(0, seekbar.getProgress());
    }

    @Test
    public void downloadWritesTheTappedFileWithTheProgressDialog() {
        cardWithPhotosAndVideo();
        MediaFile photo = card().get(1);
        openMedia();
        item(1).performClick();
        screen.findViewById(R.id.download_btn).performClick();
        File written = new File(new File(screen.getExternalFilesDir(null), "DCIM/RedWaypoint"), photo.getFileName());
        // Polls for at most 50 × 100 ms of looper time, waiting for a toast that names the written
        // path.
        for (int i = 0; i < 50 && !lastToast().contains(written.getPath()); i++) Screens.idleFor(100);
        assertTrue(written.length() > 0);
        ProgressDialog progress = null;
        // The loop keeps the last ProgressDialog that was shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFailedDownloadSaysSo() {
        cardWithPhotosAndVideo();
        openMedia();
        // The DCIM folder is replaced by an ordinary file of the same name, so the download cannot
        // create its folder beneath it.
        new File(screen.getExternalFilesDir(null), "DCIM").delete();
        try {
            assertTrue(new File(screen.getExternalFilesDir(null), "DCIM").createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        item(1).performClick();
        screen.findViewById(R.id.download_btn).performClick();
        String error = screen.getString(R.string.error_downloading);
        for (int i = 0; i < 50 && !lastToast().startsWith(error); i++) Screens.idleFor(100);
        assertTrue(lastToast().startsWith(error));
        // Removes the blocking file again.
        new File(screen.getExternalFilesDir(null), "DCIM").delete();
    }

    @Test
    public void deleteAsksThenRemovesTheFileFromTheAircraftAndTheList() {
        cardWithPhotosAndVideo();
        // The first photo, at card index 0, moves up to row 1 once the second photo has been
        // deleted.
        MediaFile photo = card().get(1), oldest = card().get(0);
        openMedia();
        item(1).performClick();
        screen.findViewById(R.id.delete_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Nothing is removed while the confirmation dialog is still waiting for an answer.
        assertEquals(3, card().size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, card().size());
        assertFalse(card().contains(photo));
        assertEquals(2, list().getAdapter().getItemCount());
        item(1).performClick(); // the row after the deleted one is bound again: it downloads its own file
        screen.findViewById(R.id.download_btn).performClick();
        File written = new File(new File(screen.getExternalFilesDir(null), "DCIM/RedWaypoint"), oldest.getFileName());
        for (int i = 0; i < 50 && !lastToast().contains(written.getPath()); i++) Screens.idleFor(100);
        assertTrue(written.length() > 0);
    }

    @Test
    public void longPressMarksAnItemAndShowsTheButtons() {
        cardWithPhotosAndVideo();
        openMedia();
        View row = item(1);
        row.performLongClick();
        // A long press toggles selection, so a second long press on the same row clears it.
        assertTrue(row.isSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mediabuttons_layout).getVisibility());
        row.performLongClick();
        assertFalse(row.isSelected());
    }

    @Test
    public void theViewTogglesTheButtonsAndTheLogoLeaves() {
        cardWithPhotosAndVideo();
        openMedia();
        View buttons = screen.findViewById(R.id.mediabuttons_layout);
        // Tapping the preview shows the buttons, tapping the FPV view hides them, and tapping the
        // logo finishes the screen.
        screen.findViewById(R.id.image_preview).performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        screen.findViewById(R.id.FPVWidget).performClick();
        assertEquals(View.GONE, buttons.getVisibility());
        screen.findViewById(R.id.logo_eye_media).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsBatteryAndWifiAndListensForConnectionChanges() {
        openMedia();
        Screens.idleFor(300);
        int charge;
        synchronized (sim) {
            // The charge is read under the lock and rounded up to match the displayed percentage.
            charge = (int) Math.ceil(sim.charge);
        }
        String shown = ((TextView) screen.findViewById(R.id.battery_percent_value_media)).getText().toString();
        // the aircraft may have drained a little since its last report
        assertTrue(shown, shown.equals(charge + screen.getString(R.string.units_percent))
                || shown.equals((charge + 1) + screen.getString(R.string.units_percent)));
        // The icon changes at 80%: a charge of 85 expects bat1, and 79 expects bat2.
        assertEquals(charge >= 80 ? R.drawable.bat1 : R.drawable.bat2, shadowOf(((ImageView) screen.findViewById(R.id.custom_battery_icon_media)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.wifiicon4, shadowOf(((ImageView) screen.findViewById(R.id.wifiicon)).getDrawable()).getCreatedFromResId());
        MApplication.getEventBus().unregister(screen); // throws unless the screen registered itself
        MApplication.getEventBus().register(screen);
        try {
            // The aircraft is switched off to check the error icon, the empty percentage and the
            // zero-bar wifi icon. The finally block reconnects the aircraft for later tests.
            DJISDKManager.getInstance().switchOffAircraft();
            Screens.idleFor(300);
            assertEquals(R.drawable.battery_error, shadowOf(((ImageView) screen.findViewById(R.id.custom_battery_icon_media)).getDrawable()).getCreatedFromResId());
            assertEquals("", ((TextView) screen.findViewById(R.id.battery_percent_value_media)).getText().toString());
            assertEquals(R.drawable.wifiicon0, shadowOf(((ImageView) screen.findViewById(R.id.wifiicon)).getDrawable()).getCreatedFromResId());
        } finally {
            DJISDKManager.getInstance().startConnectionToProduct();
            Screens.idle();
        }
    }

    @Test
    public void aBusyCardSaysSoAndLeavesNoWaitDialog() {
        openMedia();
        // the card reports that it is syncing, and the screen reads its list again on a connection change
        MediaManager.FileListStateListener cardState = ReflectionHelpers.getField(screen, "updateFileListStateListener");
        // The listener is taken from a private field and told that the card is syncing. The
        // connectivity event then makes the screen read the list while the card is busy.
        cardState.onFileListStateChange(MediaManager.FileListState.SYNCING);
        MApplication.getEventBus().post(new ActivityConnection.ConnectivityChangeEvent());
        Screens.idle();
        assertEquals(screen.getString(R.string.error_mediamanagerbusy), lastToast());
        // The busy card must not leave the loading dialog on screen.
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(screen, "mLoadingDialog")).isShowing());
    }

    @Test
    public void aCameraThatRefusesMediaModeClosesTheScreen() {
        Camera camera = cardWithPhotosAndVideo();
        // Recording is started before the screen opens so that the camera refuses to enter media
        // mode. The finally block stops the recording.
        camera.setMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, null);
        camera.startRecordVideo(null);
        Screens.idle();
        try {
            openMedia();
            assertTrue(screen.isFinishing());
            assertEquals("The camera is recording", lastToast());
        } finally {
            camera.stopRecordVideo(null);
            Screens.idle();
        }
    }

    @Test
    public void aCameraWithoutMediaDownloadSaysSoAndListsNothing() {
        cardWithPhotosAndVideo();
        // The flag is set back to true in finally because the simulator is shared with the other
        // tests.
        sim.mediaDownloadSupported = false;
        try {
            openMedia();
            assertEquals(screen.getString(R.string.error_mediadownload), lastToast());
            assertEquals(0, list().getAdapter().getItemCount());
            // The camera mode is left in photo mode.
            assertEquals(SettingsDefinitions.CameraMode.SHOOT_PHOTO, sim.cameraMode);
        } finally {
            sim.mediaDownloadSupported = true;
        }
    }
}
