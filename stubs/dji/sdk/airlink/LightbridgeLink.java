// Stand-in for the aircraft SDK: a Lightbridge video link (the simulated aircraft has none).
package dji.sdk.airlink;

import dji.common.airlink.LightbridgeTransmissionMode;
import dji.common.util.CommonCallbacks;

import static dji.internal.AircraftSim.ok;

public class LightbridgeLink {
    private LightbridgeTransmissionMode transmissionMode;

    private LightbridgeLink() {
    }

    public synchronized void setTransmissionMode(LightbridgeTransmissionMode mode, CommonCallbacks.CompletionCallback cb) {
        transmissionMode = mode;
        ok(cb);
    }
}
