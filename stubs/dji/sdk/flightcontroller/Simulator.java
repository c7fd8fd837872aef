// Stand-in for the aircraft SDK: the flight controller's simulator, which gives the aircraft a place and a GPS fix.
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.simulator.InitializationData;
import dji.common.flightcontroller.simulator.SimulatorState;
import dji.common.util.CommonCallbacks;
import dji.internal.AircraftSim;

import static dji.internal.AircraftSim.done;
import static dji.internal.AircraftSim.ok;

public class Simulator {
    private final AircraftSim sim = AircraftSim.INSTANCE;

    public void start(InitializationData data, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (sim.flying) {
                done(cb, "The simulator cannot start while the aircraft is flying");
                return;
            }
            if (data == null || data.location == null || !data.location.isValid()) {
                done(cb, "Invalid simulator location");
                return;
            }
            sim.startSimulator(data.location, data.satelliteCount);
        }
        ok(cb);
    }

    public void stop(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (!sim.simulatorActive) {
                done(cb, "The simulator is not running");
                return;
            }
            sim.stopSimulator();
        }
        ok(cb);
    }

    public boolean isSimulatorActive() {
        synchronized (sim) {
            return sim.simulatorActive;
        }
    }

    public void setStateCallback(SimulatorState.Callback callback) {
        synchronized (sim) {
            sim.simulatorCallback = callback;
        }
    }
}
