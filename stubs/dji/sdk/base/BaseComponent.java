// Stand-in for the aircraft SDK: a part of the product.
package dji.sdk.base;

import dji.internal.AircraftSim;

public abstract class BaseComponent {
    protected final AircraftSim sim = AircraftSim.INSTANCE;

    public boolean isConnected() {
        return sim.connected;
    }
}
