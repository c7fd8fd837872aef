// Stand-in for the aircraft SDK: the video feeds; the simulated camera sends no video data.
package dji.sdk.camera;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoFeeder {
    private static final VideoFeeder INSTANCE = new VideoFeeder();
    private final VideoFeed primaryVideoFeed = new VideoFeed();

    public static VideoFeeder getInstance() {
        return INSTANCE;
    }

    public VideoFeed getPrimaryVideoFeed() {
        return primaryVideoFeed;
    }

    public static class VideoFeed {
        private final Set<VideoDataListener> listeners = new CopyOnWriteArraySet<>();

        /** A null listener is ignored. */
        public boolean addVideoDataListener(VideoDataListener listener) {
            return listener != null && listeners.add(listener);
        }
    }

    public interface VideoDataListener {
        void onReceive(byte[] videoBuffer, int size);
    }
}
