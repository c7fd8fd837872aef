// Stand-in for the aircraft SDK: one virtual-stick command, read by the control modes set on the flight controller.
package dji.common.flightcontroller.virtualstick;

public class FlightControlData {
    public final float pitch;
    public final float roll;
    public final float yaw;
    public final float verticalThrottle;

    public FlightControlData(float pitch, float roll, float yaw, float verticalThrottle) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.verticalThrottle = verticalThrottle;
    }
}
