// Stand-in for the aircraft SDK: camera settings.
package dji.common.camera;

public class SettingsDefinitions {
    public enum ShootPhotoMode {
        SINGLE
    }

    public enum CameraMode {
        SHOOT_PHOTO, RECORD_VIDEO, MEDIA_DOWNLOAD
    }

    public enum StorageLocation {
        SDCARD
    }
}
