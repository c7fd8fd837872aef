// Stand-in for the aircraft SDK: a gimbal reading.
package dji.common.gimbal;

public class GimbalState {
    private final Attitude attitudeInDegrees;

    public GimbalState(Attitude attitudeInDegrees) {
        this.attitudeInDegrees = attitudeInDegrees;
    }

    public Attitude getAttitudeInDegrees() {
        return attitudeInDegrees;
    }

    public interface Callback {
        void onUpdate(GimbalState state);
    }
}
