// Stand-in for the aircraft SDK's entry point: registers the app and connects the one simulated aircraft.
package dji.sdk.sdkmanager;

import android.content.Context;

import dji.common.error.DJIError;
import dji.internal.AircraftSim;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.mission.MissionControl;
import dji.sdk.products.Aircraft;

public class DJISDKManager {
    private static final DJISDKManager INSTANCE = new DJISDKManager();

    private SDKManagerCallback callback;
    private boolean registered;
    private Aircraft product;

    public static DJISDKManager getInstance() {
        return INSTANCE;
    }

    /** Answers onRegister(null) on the main looper. */
    public synchronized void registerApp(Context context, final SDKManagerCallback callback) {
        this.callback = callback;
        registered = true;
        AircraftSim.post(new Runnable() {
            public void run() {
                callback.onRegister(null);
            }
        });
    }

    /**
     * Connects the aircraft once the app is registered, then tells the callback of the product
     * and each of its components. Returns false before registration.
     */
    public synchronized boolean startConnectionToProduct() {
        if (!registered) {
            return false;
        }
        if (product == null) {
            product = new Aircraft();
        }
        AircraftSim.INSTANCE.connect();
        final SDKManagerCallback cb = callback;
        final Aircraft aircraft = product;
        AircraftSim.post(new Runnable() {
            public void run() {
                cb.onProductConnect(aircraft);
                cb.onComponentChange(BaseProduct.ComponentKey.FLIGHT_CONTROLLER, null, aircraft.getFlightController());
                cb.onComponentChange(BaseProduct.ComponentKey.REMOTE_CONTROLLER, null, aircraft.getRemoteController());
                cb.onComponentChange(BaseProduct.ComponentKey.CAMERA, null, aircraft.getCamera());
                cb.onComponentChange(BaseProduct.ComponentKey.GIMBAL, null, aircraft.getGimbal());
                cb.onComponentChange(BaseProduct.ComponentKey.BATTERY, null, aircraft.getBattery());
                cb.onComponentChange(BaseProduct.ComponentKey.AIR_LINK, null, aircraft.getAirLink());
            }
        });
        return true;
    }

    /** Test hook: the aircraft is switched off and the app is told; startConnectionToProduct switches it on again. */
    public synchronized void switchOffAircraft() {
        AircraftSim.INSTANCE.connected = false;
        final SDKManagerCallback cb = callback;
        AircraftSim.post(new Runnable() {
            public void run() {
                cb.onProductDisconnect();
            }
        });
    }

    /** The aircraft once connected, else null. */
    public synchronized BaseProduct getProduct() {
        return product != null && product.isConnected() ? product : null;
    }

    public MissionControl getMissionControl() {
        return MissionControl.getInstance();
    }

    public interface SDKManagerCallback {
        /** Null on success. */
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);

        void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);
    }
}
