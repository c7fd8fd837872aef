// Stand-in for the aircraft SDK: flies the simulated aircraft in a circle around a point.
package dji.sdk.mission.hotpoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightMode;
import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionEvent;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.util.CommonCallbacks;
import dji.internal.AircraftSim;

import static dji.internal.AircraftSim.done;
import static dji.internal.AircraftSim.ok;

/**
 * READY_TO_EXECUTE, then INITIAL_PHASE while the aircraft flies to the nearest point of the
 * circle and to the mission altitude, then EXECUTING; pause holds the aircraft where it is.
 */
public class HotpointMissionOperator {
    /** Fastest the aircraft flies along the circle, m/s. */
    private static final double MAX_CIRCLE_SPEED = 10;
    private static final double MAX_ANGULAR_VELOCITY = 30;

    private final AircraftSim sim = AircraftSim.INSTANCE;
    private final List<HotpointMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private HotpointMissionState state = HotpointMissionState.READY_TO_EXECUTE;
    private HotpointMission mission;
    private double[] centre;
    private float radius;
    private float angularVelocity;
    /** Bearing of the aircraft from the centre, degrees. */
    private double bearing;
    private boolean onCircle;

    private final AircraftSim.Mover mover = new AircraftSim.Mover() {
        public FlightMode mode() {
            return FlightMode.GPS_HOT_POINT;
        }

        public void move(double dt) {
            if (state == HotpointMissionState.EXECUTION_PAUSED) {
                sim.hold();
                sim.vUp = 0;
                return;
            }
            double w = Math.min(Math.abs(angularVelocity), maxAngularVelocity(radius)) * (mission.clockwise ? 1 : -1);
            if (onCircle) {
                bearing += w * dt;
            }
            double b = Math.toRadians(bearing);
            double left = sim.approach(centre[0] + radius * Math.sin(b), centre[1] + radius * Math.cos(b),
                    onCircle ? 1.5 * MAX_CIRCLE_SPEED : MAX_CIRCLE_SPEED, dt);
            sim.climbToward(mission.altitude, dt);
            Double heading = null;
            if (mission.heading == HotpointHeading.ALONG_CIRCLE_LOOKING_FORWARDS) {
                heading = bearing + (w >= 0 ? 90 : -90);
            } else if (mission.heading == HotpointHeading.ALONG_CIRCLE_LOOKING_BACKWARDS) {
                heading = bearing + (w >= 0 ? -90 : 90);
            } else if (mission.heading == HotpointHeading.TOWARDS_HOT_POINT) {
                heading = bearing + 180;
            } else if (mission.heading == HotpointHeading.AWAY_FROM_HOT_POINT) {
                heading = bearing;
            }
            if (heading != null) {
                sim.yaw = AircraftSim.turnToward(sim.yaw, heading, 100 * dt);
            }
            if (!onCircle && left < 0.5 && Math.abs(sim.alt - mission.altitude) < 0.5) {
                onCircle = true;
                setState(HotpointMissionState.EXECUTING);
            }
        }

        public void interrupt() {
            finish();
        }
    };

    public HotpointMissionState getCurrentState() {
        synchronized (sim) {
            return state;
        }
    }

    public void addListener(HotpointMissionOperatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HotpointMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    public static void getMaxAngularVelocityForRadius(double radius, CommonCallbacks.CompletionCallbackWith<Float> cb) {
        if (radius <= 0) {
            AircraftSim.fail(cb, "Invalid radius");
        } else {
            AircraftSim.answer(cb, (float) maxAngularVelocity(radius));
        }
    }

    private static double maxAngularVelocity(double radius) {
        return Math.min(MAX_ANGULAR_VELOCITY, Math.toDegrees(MAX_CIRCLE_SPEED / radius));
    }

    public void startMission(HotpointMission m, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            String error = state != HotpointMissionState.READY_TO_EXECUTE ? "A hotpoint mission is already running"
                    : !sim.flying ? "The aircraft is not flying"
                    : !sim.hasFix() ? "The aircraft has no GPS fix"
                    : m.radius <= 0 ? "Invalid radius" : null;
            if (error != null) {
                done(cb, error);
                return;
            }
            mission = m;
            centre = sim.toLocal(m.hotpoint);
            radius = (float) m.radius;
            angularVelocity = m.angularVelocity;
            bearing = Math.toDegrees(Math.atan2(sim.east - centre[0], sim.north - centre[1]));
            onCircle = false;
            ok(cb);
            sim.setMover(mover);
            AircraftSim.post(new Runnable() {
                public void run() {
                    for (HotpointMissionOperatorListener l : listeners) {
                        l.onExecutionStart();
                    }
                }
            });
            setState(HotpointMissionState.INITIAL_PHASE);
        }
    }

    public void pause(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state != HotpointMissionState.EXECUTING && state != HotpointMissionState.INITIAL_PHASE) {
                done(cb, "The hotpoint mission is not running");
                return;
            }
            ok(cb);
            setState(HotpointMissionState.EXECUTION_PAUSED);
        }
    }

    public void resume(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state != HotpointMissionState.EXECUTION_PAUSED) {
                done(cb, "The hotpoint mission is not paused");
                return;
            }
            ok(cb);
            setState(onCircle ? HotpointMissionState.EXECUTING : HotpointMissionState.INITIAL_PHASE);
        }
    }

    public void stop(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state == HotpointMissionState.READY_TO_EXECUTE) {
                done(cb, "Navigation is not open");
                return;
            }
            ok(cb);
            finish();
            if (sim.getMover() == mover) {
                sim.setMover(null);
            }
        }
    }

    public void setRadius(float r, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state == HotpointMissionState.READY_TO_EXECUTE) {
                done(cb, "Navigation is not open");
                return;
            }
            if (r <= 0) {
                done(cb, "Invalid radius");
                return;
            }
            radius = r;
            ok(cb);
            setState(state);
        }
    }

    public void setAngularVelocity(float w, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state == HotpointMissionState.READY_TO_EXECUTE) {
                done(cb, "Navigation is not open");
                return;
            }
            angularVelocity = w;
            ok(cb);
        }
    }

    private void finish() {
        if (state == HotpointMissionState.READY_TO_EXECUTE) {
            return;
        }
        setState(HotpointMissionState.READY_TO_EXECUTE);
        AircraftSim.post(new Runnable() {
            public void run() {
                for (HotpointMissionOperatorListener l : listeners) {
                    l.onExecutionFinish(null);
                }
            }
        });
    }

    /** Called under the aircraft's lock; the event goes to the listeners on the main looper. */
    private void setState(HotpointMissionState next) {
        final HotpointMissionEvent event = new HotpointMissionEvent(state, next, radius, (DJIError) null);
        state = next;
        AircraftSim.post(new Runnable() {
            public void run() {
                for (HotpointMissionOperatorListener l : listeners) {
                    l.onExecutionUpdate(event);
                }
            }
        });
    }
}
