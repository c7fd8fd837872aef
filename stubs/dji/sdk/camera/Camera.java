// Stand-in for the aircraft SDK: the simulated aircraft's camera; photos and videos become files on its SD card.
package dji.sdk.camera;

import java.util.Locale;

import dji.common.camera.SettingsDefinitions;
import dji.common.util.CommonCallbacks;
import dji.internal.AircraftSim;
import dji.sdk.base.BaseComponent;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

import static dji.internal.AircraftSim.answer;
import static dji.internal.AircraftSim.done;
import static dji.internal.AircraftSim.ok;

public class Camera extends BaseComponent {
    private final MediaManager mediaManager = new MediaManager();
    private SettingsDefinitions.ShootPhotoMode shootPhotoMode = SettingsDefinitions.ShootPhotoMode.SINGLE;
    private MediaFile.Callback mediaFileCallback;
    private boolean recording;
    private long recordingStart;
    private int fileNumber;

    public void setMode(SettingsDefinitions.CameraMode mode, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (recording) {
                done(cb, "The camera is recording");
                return;
            }
            sim.cameraMode = mode;
        }
        ok(cb);
    }

    public void getMode(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.CameraMode> cb) {
        synchronized (sim) {
            answer(cb, sim.cameraMode);
        }
    }

    public synchronized void setShootPhotoMode(SettingsDefinitions.ShootPhotoMode mode, CommonCallbacks.CompletionCallback cb) {
        shootPhotoMode = mode;
        ok(cb);
    }

    public synchronized void setMediaFileCallback(MediaFile.Callback callback) {
        mediaFileCallback = callback;
    }

    public void startShootPhoto(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (sim.cameraMode != SettingsDefinitions.CameraMode.SHOOT_PHOTO) {
                done(cb, "The camera is not in photo mode");
                return;
            }
            ok(cb); // the shot is reported first, its file once written
            // Each call writes exactly one JPEG, whatever shoot-photo mode was set, so the stored
            // mode is ignored here; in the SDK, burst and interval modes take several photos.
            addFile(MediaFile.MediaType.JPEG, "JPG", 0);
        }
    }

    public void startRecordVideo(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (sim.cameraMode != SettingsDefinitions.CameraMode.RECORD_VIDEO) {
                done(cb, "The camera is not in video mode");
                return;
            }
            if (recording) {
                done(cb, "The camera is already recording");
                return;
            }
            recording = true;
            recordingStart = System.nanoTime();
        }
        ok(cb);
    }

    public void stopRecordVideo(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (!recording) {
                done(cb, "The camera is not recording");
                return;
            }
            recording = false;
            addFile(MediaFile.MediaType.MP4, "MP4", (System.nanoTime() - recordingStart) / 1e9f);
        }
        ok(cb);
    }

    public boolean isMediaDownloadModeSupported() {
        return sim.mediaDownloadSupported;
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    /** Called under the aircraft's lock. The picture's colour comes from heading, altitude and gimbal pitch. */
    private void addFile(MediaFile.MediaType type, String extension, float seconds) {
        int red = (int) ((sim.yaw + 180) / 360 * 255);
        int green = (int) (Math.max(0, Math.min(120, sim.alt)) / 120 * 255);
        int blue = (int) ((sim.gimbalPitch + 90) / 120 * 255);
        final MediaFile file = new MediaFile(String.format(Locale.US, "DJI_%04d.%s", ++fileNumber, extension), type,
                System.currentTimeMillis(), seconds, 0xFF000000 | red << 16 | green << 8 | blue);
        sim.sdCard.add(file);
        final MediaFile.Callback callback;
        synchronized (this) {
            callback = mediaFileCallback;
        }
        if (callback != null) {
            AircraftSim.post(new Runnable() {
                public void run() {
                    callback.onNewFile(file);
                }
            });
        }
    }
}
