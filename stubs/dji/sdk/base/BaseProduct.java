// Stand-in for the aircraft SDK: a connected product; a product without a component answers null for it.
package dji.sdk.base;

import dji.common.product.Model;
import dji.internal.AircraftSim;
import dji.sdk.airlink.AirLink;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;

public class BaseProduct {
    protected final AircraftSim sim = AircraftSim.INSTANCE;

    public boolean isConnected() {
        return sim.connected;
    }

    public Model getModel() {
        return Model.UNKNOWN_AIRCRAFT;
    }

    public Camera getCamera() {
        return null;
    }

    public Battery getBattery() {
        return null;
    }

    public Gimbal getGimbal() {
        return null;
    }

    public AirLink getAirLink() {
        return null;
    }

    public enum ComponentKey {
        FLIGHT_CONTROLLER, REMOTE_CONTROLLER, CAMERA, GIMBAL, BATTERY, AIR_LINK
    }
}
