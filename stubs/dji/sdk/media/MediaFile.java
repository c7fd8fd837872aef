// Stand-in for the aircraft SDK: a photo or video on the simulated aircraft's SD card.
package dji.sdk.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import dji.common.error.DJIError;
import dji.internal.AircraftSim;

public class MediaFile {
    /** Bytes a video takes per second of recording. */
    private static final int VIDEO_BYTES_PER_SECOND = 16 * 1024;

    private final String fileName;
    private final MediaType mediaType;
    private final long timeCreated;
    private final float durationInSeconds;
    /** The one colour the simulated camera sees, taken from where it looked. */
    private final int colour;
    private Bitmap thumbnail;
    private Bitmap preview;

    /**
     * Public here so the simulation can make files; the SDK does not let apps construct media
     * files themselves.
     */
    public MediaFile(String fileName, MediaType mediaType, long timeCreated, float durationInSeconds, int colour) {
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.timeCreated = timeCreated;
        this.durationInSeconds = durationInSeconds;
        this.colour = colour;
    }

    public String getFileName() {
        return fileName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public float getDurationInSeconds() {
        return durationInSeconds;
    }

    public synchronized Bitmap getThumbnail() {
        return thumbnail;
    }

    public synchronized Bitmap getPreview() {
        return preview;
    }

    /**
     * The thumbnail and preview are flat fills of the file's one colour at fixed sizes, not
     * pictures taken from a camera as the SDK fetches them.
     */
    synchronized void fetch(FetchMediaTaskContent content) {
        if (content == FetchMediaTaskContent.THUMBNAIL) {
            thumbnail = picture(160, 90);
        } else {
            preview = picture(640, 360);
        }
    }

    private Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private byte[] data() {
        if (mediaType == MediaType.MOV || mediaType == MediaType.MP4) {
            // A video's data is only zero bytes sized by its length, not playable video: 2.5 s
            // gives 2.5 × 16384 = 40960 bytes.
            return new byte[(int) (durationInSeconds * VIDEO_BYTES_PER_SECOND)];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture(1280, 720).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes the file into the folder (under its own name when name is null), reporting progress on the main looper. */
    public void fetchFileData(final File destDir, final String name, final DownloadListener<String> listener) {
        new Thread(new Runnable() {
            public void run() {
                String extension = fileName.substring(fileName.lastIndexOf('.'));
                final File target = new File(destDir, name == null ? fileName : name + extension);
                AircraftSim.post(new Runnable() {
                    public void run() {
                        listener.onStart();
                    }
                });
                try {
                    byte[] data = data();
                    destDir.mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        final long total = data.length;
                        int chunk = 64 * 1024;
                        for (int done = 0; done < data.length; ) {
                            final int size = Math.min(chunk, data.length - done);
                            out.write(data, done, size);
                            done += size;
                            final long current = done;
                            AircraftSim.post(new Runnable() {
                                public void run() {
                                    listener.onRateUpdate(total, current, size);
                                    listener.onProgress(total, current);
                                }
                            });
                        }
                    }
                    AircraftSim.post(new Runnable() {
                        public void run() {
                            listener.onSuccess(target.getPath());
                        }
                    });
                } catch (final IOException e) {
                    AircraftSim.post(new Runnable() {
                        public void run() {
                            listener.onFailure(new DJIError(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    public interface Callback {
        void onNewFile(MediaFile file);
    }

    public enum MediaType {
        JPEG, MOV, MP4, PANORAMA, SHALLOW_FOCUS
    }

    public enum VideoPlaybackStatus {
        UNKNOWN, STOPPED, PAUSED, PLAYING
    }
}
