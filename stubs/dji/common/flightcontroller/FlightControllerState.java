// Stand-in for the aircraft SDK: one report of the flight controller. Velocities are north, east, down in m/s.
package dji.common.flightcontroller;

import dji.common.model.LocationCoordinate2D;

public class FlightControllerState {
    private final boolean flying;
    private final LocationCoordinate3D aircraftLocation;
    private final float velocityX;
    private final float velocityY;
    private final float velocityZ;
    private final int aircraftHeadDirection;
    private final FlightMode flightMode;
    private final LocationCoordinate2D homeLocation;

    public FlightControllerState(boolean flying, LocationCoordinate3D aircraftLocation, float velocityX,
                                 float velocityY, float velocityZ, int aircraftHeadDirection,
                                 FlightMode flightMode, LocationCoordinate2D homeLocation) {
        this.flying = flying;
        this.aircraftLocation = aircraftLocation;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
        this.aircraftHeadDirection = aircraftHeadDirection;
        this.flightMode = flightMode;
        this.homeLocation = homeLocation;
    }

    public boolean isFlying() {
        return flying;
    }

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public float getVelocityZ() {
        return velocityZ;
    }

    /** Degrees clockwise from north, -180..180. */
    public int getAircraftHeadDirection() {
        return aircraftHeadDirection;
    }

    public FlightMode getFlightMode() {
        return flightMode;
    }

    public boolean isHomeLocationSet() {
        return homeLocation != null;
    }

    /** The same object until the home changes. */
    public LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    public interface Callback {
        void onUpdate(FlightControllerState state);
    }
}
