// Stand-in for the aircraft SDK: lists, deletes and plays back the files on the simulated aircraft's SD card.
package dji.sdk.media;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJICameraError;
import dji.common.util.CommonCallbacks;
import dji.internal.AircraftSim;

import static dji.internal.AircraftSim.done;
import static dji.internal.AircraftSim.ok;

public class MediaManager {
    private static final String NOT_IN_DOWNLOAD_MODE = "The camera is not in media download mode";

    private final AircraftSim sim = AircraftSim.INSTANCE;
    private final FetchMediaTaskScheduler scheduler = new FetchMediaTaskScheduler();
    private final List<FileListStateListener> fileListStateListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlaybackStateListener> playbackListeners = new CopyOnWriteArrayList<>();
    private List<MediaFile> snapshot;
    private MediaFile playing;
    private MediaFile.VideoPlaybackStatus status = MediaFile.VideoPlaybackStatus.STOPPED;
    private float position;

    public MediaManager() {
        // Playback here is only a position counter that each simulation tick moves on by the
        // tick's length; no frames are produced, unlike the SDK, which streams the video from the
        // camera.
        sim.tickers.add(new AircraftSim.Ticker() {
            public void tick(double dt) {
                if (status == MediaFile.VideoPlaybackStatus.PLAYING) {
                    position += (float) dt;
                    if (position >= playing.getDurationInSeconds()) {
                        position = playing.getDurationInSeconds();
                        status = MediaFile.VideoPlaybackStatus.STOPPED;
                    }
                    publishPlayback();
                }
            }
        });
    }

    public void addUpdateFileListStateListener(FileListStateListener listener) {
        fileListStateListeners.add(listener);
    }

    public void removeFileListStateCallback(FileListStateListener listener) {
        fileListStateListeners.remove(listener);
    }

    public void addMediaUpdatedVideoPlaybackStateListener(VideoPlaybackStateListener listener) {
        playbackListeners.add(listener);
    }

    public void removeMediaUpdatedVideoPlaybackStateListener(VideoPlaybackStateListener listener) {
        playbackListeners.remove(listener);
    }

    public FetchMediaTaskScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Always true in this stub, whereas the SDK answers according to the camera.
     */
    public boolean isVideoPlaybackSupported() {
        return true;
    }

    /** Leaving download mode is done by setting another camera mode. */
    public void exitMediaDownloading() {
    }

    /**
     * The storage location is ignored; every refresh copies the simulated SD card, whereas the SDK
     * reads the storage the argument names.
     */
    public void refreshFileListOfStorageLocation(SettingsDefinitions.StorageLocation location, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (sim.cameraMode != SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD) {
                done(cb, NOT_IN_DOWNLOAD_MODE);
                return;
            }
            publishFileListState(FileListState.SYNCING);
            snapshot = new ArrayList<>(sim.sdCard);
            publishFileListState(FileListState.UP_TO_DATE);
        }
        ok(cb);
    }

    /** A new list each time, which the caller may sort and change. */
    public List<MediaFile> getSDCardFileListSnapshot() {
        synchronized (sim) {
            return snapshot == null ? null : new ArrayList<>(snapshot);
        }
    }

    public void deleteFiles(final List<MediaFile> files,
                            final CommonCallbacks.CompletionCallbackWithTwoParam<List<MediaFile>, DJICameraError> cb) {
        synchronized (sim) {
            if (sim.cameraMode != SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD) {
                AircraftSim.post(new Runnable() {
                    public void run() {
                        cb.onFailure(new DJICameraError(NOT_IN_DOWNLOAD_MODE));
                    }
                });
                return;
            }
            publishFileListState(FileListState.DELETING);
            sim.sdCard.removeAll(files);
            if (snapshot != null) {
                snapshot.removeAll(files);
            }
            publishFileListState(FileListState.UP_TO_DATE);
        }
        AircraftSim.post(new Runnable() {
            public void run() {
                cb.onSuccess(files, null);
            }
        });
    }

    public void playVideoMediaFile(MediaFile file, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (sim.cameraMode != SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD) {
                done(cb, NOT_IN_DOWNLOAD_MODE);
                return;
            }
            if (file.getMediaType() != MediaFile.MediaType.MOV && file.getMediaType() != MediaFile.MediaType.MP4) {
                done(cb, "The file is not a video");
                return;
            }
            playing = file;
            position = 0;
            status = MediaFile.VideoPlaybackStatus.PLAYING;
            publishPlayback();
        }
        ok(cb);
    }

    public void pause(CommonCallbacks.CompletionCallback cb) {
        change(MediaFile.VideoPlaybackStatus.PLAYING, MediaFile.VideoPlaybackStatus.PAUSED, "No video is playing", cb);
    }

    public void resume(CommonCallbacks.CompletionCallback cb) {
        change(MediaFile.VideoPlaybackStatus.PAUSED, MediaFile.VideoPlaybackStatus.PLAYING, "No video is paused", cb);
    }

    private void change(MediaFile.VideoPlaybackStatus from, MediaFile.VideoPlaybackStatus to, String error,
                        CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (status != from) {
                done(cb, error);
                return;
            }
            status = to;
            publishPlayback();
        }
        ok(cb);
    }

    public void stop(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            status = MediaFile.VideoPlaybackStatus.STOPPED;
            position = 0;
            publishPlayback();
        }
        ok(cb);
    }

    public void moveToPosition(float seconds, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (playing == null) {
                done(cb, "No video is open");
                return;
            }
            position = Math.max(0, Math.min(playing.getDurationInSeconds(), seconds));
            publishPlayback();
        }
        ok(cb);
    }

    private void publishPlayback() {
        final VideoPlaybackState state = new VideoPlaybackState(status, position);
        AircraftSim.post(new Runnable() {
            public void run() {
                for (VideoPlaybackStateListener l : playbackListeners) {
                    l.onUpdate(state);
                }
            }
        });
    }

    private void publishFileListState(final FileListState state) {
        AircraftSim.post(new Runnable() {
            public void run() {
                for (FileListStateListener l : fileListStateListeners) {
                    l.onFileListStateChange(state);
                }
            }
        });
    }

    public enum FileListState {
        UNKNOWN, SYNCING, DELETING, INCOMPLETE, UP_TO_DATE
    }

    public interface FileListStateListener {
        void onFileListStateChange(FileListState state);
    }

    public interface VideoPlaybackStateListener {
        void onUpdate(VideoPlaybackState state);
    }

    public static class VideoPlaybackState {
        private final MediaFile.VideoPlaybackStatus playbackStatus;
        private final float playingPosition;

        public VideoPlaybackState(MediaFile.VideoPlaybackStatus playbackStatus, float playingPosition) {
            this.playbackStatus = playbackStatus;
            this.playingPosition = playingPosition;
        }

        public MediaFile.VideoPlaybackStatus getPlaybackStatus() {
            return playbackStatus;
        }

        /** Seconds from the start of the video. */
        public float getPlayingPosition() {
            return playingPosition;
        }
    }
}
