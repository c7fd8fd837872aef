// Stand-in for the aircraft SDK: an error with its description.
package dji.common.error;

public class DJIError {
    public static final DJIError COMMON_TIMEOUT = new DJIError("Timed out");

    private final String description;

    public DJIError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
