// Stand-in for the aircraft SDK: what a fetch task gets for a media file.
package dji.sdk.media;

public enum FetchMediaTaskContent {
    PREVIEW, THUMBNAIL
}
