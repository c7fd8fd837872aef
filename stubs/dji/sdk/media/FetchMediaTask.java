// Stand-in for the aircraft SDK: a request for a media file's thumbnail or preview.
package dji.sdk.media;

import dji.common.error.DJIError;

public class FetchMediaTask {
    final MediaFile file;
    final FetchMediaTaskContent content;
    final Callback callback;

    public FetchMediaTask(MediaFile file, FetchMediaTaskContent content, Callback callback) {
        this.file = file;
        this.content = content;
        this.callback = callback;
    }

    public interface Callback {
        void onUpdate(MediaFile file, FetchMediaTaskContent content, DJIError error);
    }
}
