// Stand-in for the aircraft SDK: the simulated aircraft and its components.
package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.airlink.AirLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.remotecontroller.RemoteController;

public class Aircraft extends BaseProduct {
    private final FlightController flightController = new FlightController();
    private final RemoteController remoteController = new RemoteController();
    private final Camera camera = new Camera();
    private final Gimbal gimbal = new Gimbal();
    private final Battery battery = new Battery();
    private final AirLink airLink = new AirLink();

    @Override
    public Model getModel() {
        // Always a Spark in this stub; the SDK reports the model of the aircraft actually
        // connected.
        return Model.Spark;
    }

    public FlightController getFlightController() {
        return flightController;
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }

    @Override
    public Camera getCamera() {
        return isConnected() ? camera : null;
    }

    @Override
    public Gimbal getGimbal() {
        return gimbal;
    }

    @Override
    public Battery getBattery() {
        return battery;
    }

    @Override
    public AirLink getAirLink() {
        return airLink;
    }
}
