// Stand-in for the aircraft SDK: an error from the camera.
package dji.common.error;

public class DJICameraError extends DJIError {
    public DJICameraError(String description) {
        super(description);
    }
}
