// Stand-in for the aircraft SDK: one simulator report. Positions are metres from the start point: X north, Y east, Z down.
package dji.common.flightcontroller.simulator;

import dji.common.model.LocationCoordinate2D;

public class SimulatorState {
    private final boolean flying;
    private final float positionX;
    private final float positionY;
    private final float positionZ;
    private final float yaw;
    private final LocationCoordinate2D location;

    public SimulatorState(boolean flying, float positionX, float positionY, float positionZ, float yaw,
                          LocationCoordinate2D location) {
        this.flying = flying;
        this.positionX = positionX;
        this.positionY = positionY;
        this.positionZ = positionZ;
        this.yaw = yaw;
        this.location = location;
    }

    public boolean isFlying() {
        return flying;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getPositionZ() {
        return positionZ;
    }

    public float getYaw() {
        return yaw;
    }

    public LocationCoordinate2D getLocation() {
        return location;
    }

    public interface Callback {
        void onUpdate(SimulatorState state);
    }
}
