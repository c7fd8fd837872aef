// Stand-in for the aircraft SDK: a gimbal rotation command. Float.MAX_VALUE leaves an axis alone.
package dji.common.gimbal;

public class Rotation {
    public final RotationMode mode;
    public final float pitch;
    public final float yaw;
    public final float roll;
    /** Seconds the move takes; 0 when not given. */
    public final double time;

    private Rotation(Builder b) {
        mode = b.mode;
        pitch = b.pitch;
        yaw = b.yaw;
        roll = b.roll;
        time = b.time;
    }

    public static class Builder {
        private RotationMode mode = RotationMode.ABSOLUTE_ANGLE;
        private float pitch = Float.MAX_VALUE;
        private float yaw = Float.MAX_VALUE;
        private float roll = Float.MAX_VALUE;
        private double time;

        public Builder mode(RotationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder yaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public Builder roll(float roll) {
            this.roll = roll;
            return this;
        }

        public Builder time(double time) {
            this.time = time;
            return this;
        }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}
