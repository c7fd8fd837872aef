// Stand-in for the aircraft SDK: the gimbal's attitude in degrees.
package dji.common.gimbal;

public class Attitude {
    private final float pitch;

    public Attitude(float pitch) {
        this.pitch = pitch;
    }

    public float getPitch() {
        return pitch;
    }
}
