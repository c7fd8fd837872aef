// Stand-in for the aircraft SDK: the simulated aircraft's flight controller.
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.internal.AircraftSim;
import dji.sdk.base.BaseComponent;

import static dji.internal.AircraftSim.answer;
import static dji.internal.AircraftSim.done;
import static dji.internal.AircraftSim.ok;

public class FlightController extends BaseComponent {
    private final Simulator simulator = new Simulator();
    private final FlightAssistant flightAssistant = new FlightAssistant();
    private boolean terrainFollowMode, tripodMode, cinematicMode, virtualStickAdvancedMode;
    private int cinematicBrakeSensitivity;
    private float cinematicYawSpeed;

    public void setRollPitchCoordinateSystem(FlightCoordinateSystem system) {
        synchronized (sim) {
            sim.coordinateSystem = system;
        }
    }

    public FlightCoordinateSystem getRollPitchCoordinateSystem() {
        synchronized (sim) {
            return sim.coordinateSystem;
        }
    }

    public void setRollPitchControlMode(RollPitchControlMode mode) {
        synchronized (sim) {
            sim.rollPitchMode = mode;
        }
    }

    public RollPitchControlMode getRollPitchControlMode() {
        synchronized (sim) {
            return sim.rollPitchMode;
        }
    }

    public void setYawControlMode(YawControlMode mode) {
        synchronized (sim) {
            sim.yawMode = mode;
        }
    }

    public YawControlMode getYawControlMode() {
        synchronized (sim) {
            return sim.yawMode;
        }
    }

    public void setVerticalControlMode(VerticalControlMode mode) {
        synchronized (sim) {
            sim.verticalMode = mode;
        }
    }

    public VerticalControlMode getVerticalControlMode() {
        synchronized (sim) {
            return sim.verticalMode;
        }
    }

    /**
     * Like the tripod and cinematic setters below, this only stores the value and reports success;
     * nothing in the simulated flight reads these fields, while the SDK sends them to the
     * aircraft.
     */
    public synchronized void setTerrainFollowModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        terrainFollowMode = enabled;
        ok(cb);
    }

    public synchronized void setTripodModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        tripodMode = enabled;
        ok(cb);
    }

    public synchronized void setCinematicModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        cinematicMode = enabled;
        ok(cb);
    }

    public synchronized void setCinematicBrakeSensitivity(int sensitivity, CommonCallbacks.CompletionCallback cb) {
        cinematicBrakeSensitivity = sensitivity;
        ok(cb);
    }

    public synchronized void setCinematicYawSpeed(float speed, CommonCallbacks.CompletionCallback cb) {
        cinematicYawSpeed = speed;
        ok(cb);
    }

    public Simulator getSimulator() {
        return simulator;
    }

    public void getConnectionFailSafeBehavior(CommonCallbacks.CompletionCallbackWith<ConnectionFailSafeBehavior> cb) {
        synchronized (sim) {
            answer(cb, sim.failSafe);
        }
    }

    public void setConnectionFailSafeBehavior(ConnectionFailSafeBehavior behavior, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (behavior == null || behavior == ConnectionFailSafeBehavior.UNKNOWN) {
                done(cb, "Invalid fail-safe behavior");
                return;
            }
            sim.failSafe = behavior;
        }
        ok(cb);
    }

    public void getGoHomeHeightInMeters(CommonCallbacks.CompletionCallbackWith<Integer> cb) {
        synchronized (sim) {
            answer(cb, sim.goHomeHeight);
        }
    }

    public void setGoHomeHeightInMeters(int height, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (height < 20 || height > sim.maxFlightHeight) {
                done(cb, "Go-home height must be between 20 m and the maximum flight height");
                return;
            }
            sim.goHomeHeight = height;
        }
        ok(cb);
    }

    public void getMaxFlightHeight(CommonCallbacks.CompletionCallbackWith<Integer> cb) {
        synchronized (sim) {
            answer(cb, sim.maxFlightHeight);
        }
    }

    public void setMaxFlightHeight(int height, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (height < 20 || height > 500) {
                done(cb, "Maximum flight height must be between 20 m and 500 m");
                return;
            }
            sim.maxFlightHeight = height;
            sim.goHomeHeight = Math.min(sim.goHomeHeight, height);
        }
        ok(cb);
    }

    /**
     * Always true in this stub, whereas the SDK answers according to the connected aircraft model.
     */
    public boolean isFlightAssistantSupported() {
        return true;
    }

    public FlightAssistant getFlightAssistant() {
        return flightAssistant;
    }

    /**
     * The flag is only stored and never read here, so turning it on changes nothing in how the
     * simulated aircraft follows virtual stick data.
     */
    public synchronized void setVirtualStickAdvancedModeEnabled(boolean enabled) {
        virtualStickAdvancedMode = enabled;
    }

    public void setVirtualStickModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            sim.virtualStick = enabled;
        }
        ok(cb);
    }

    public void sendVirtualStickFlightControlData(FlightControlData data, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (!sim.virtualStick) {
                done(cb, "Virtual stick mode is not enabled");
                return;
            }
            sim.stick(data);
        }
        ok(cb);
    }

    public void startTakeoff(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (sim.flying) {
                done(cb, "The aircraft is already flying");
                return;
            }
            sim.flying = true;
            sim.action = AircraftSim.Action.TAKEOFF;
        }
        ok(cb);
    }

    public void startLanding(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (!sim.flying) {
                done(cb, "The aircraft is not flying");
                return;
            }
            sim.setMover(null);
            sim.action = AircraftSim.Action.LANDING;
        }
        ok(cb);
    }

    public void cancelLanding(CommonCallbacks.CompletionCallback cb) {
        cancel(AircraftSim.Action.LANDING, "The aircraft is not landing", cb);
    }

    public void startGoHome(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (!sim.flying) {
                done(cb, "The aircraft is not flying");
                return;
            }
            if (sim.home == null) {
                done(cb, "The home point is not set");
                return;
            }
            sim.setMover(null);
            sim.action = AircraftSim.Action.GO_HOME;
        }
        ok(cb);
    }

    public void cancelGoHome(CommonCallbacks.CompletionCallback cb) {
        cancel(AircraftSim.Action.GO_HOME, "The aircraft is not going home", cb);
    }

    private void cancel(AircraftSim.Action action, String notRunning, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (sim.action != action) {
                done(cb, notRunning);
                return;
            }
            sim.action = AircraftSim.Action.NONE;
        }
        ok(cb);
    }

    public FlightControllerState getState() {
        return sim.flightControllerState();
    }

    public void setStateCallback(FlightControllerState.Callback callback) {
        synchronized (sim) {
            sim.flightControllerCallback = callback;
        }
    }

    public void setHomeLocation(LocationCoordinate2D location, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (!sim.hasFix()) {
                done(cb, "The aircraft has no GPS fix");
                return;
            }
            if (location == null || !location.isValid()) {
                done(cb, "Invalid home location");
                return;
            }
            sim.home = new LocationCoordinate2D(location.getLatitude(), location.getLongitude());
        }
        ok(cb);
    }
}
