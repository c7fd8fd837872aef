// Stand-in for the aircraft SDK: flies the simulated aircraft after a moving target.
package dji.sdk.mission.followme;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightMode;
import dji.common.mission.followme.FollowMeHeading;
import dji.common.mission.followme.FollowMeMission;
import dji.common.mission.followme.FollowMeMissionEvent;
import dji.common.mission.followme.FollowMeMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.internal.AircraftSim;

import static dji.internal.AircraftSim.done;
import static dji.internal.AircraftSim.ok;

/**
 * The aircraft keeps the horizontal distance it had from the target when the mission started,
 * flying up to 10 m/s; a mission altitude of 0 keeps the aircraft's altitude.
 */
public class FollowMeMissionOperator {
    private static final double SPEED = 10;
    private static final double MIN_DISTANCE = 3;

    private final AircraftSim sim = AircraftSim.INSTANCE;
    private final List<FollowMeMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private FollowMeMissionState state = FollowMeMissionState.READY_TO_EXECUTE;
    private FollowMeMission mission;
    private double[] target;
    private double distance;

    private final AircraftSim.Mover mover = new AircraftSim.Mover() {
        public FlightMode mode() {
            return FlightMode.GPS_FOLLOW_ME;
        }

        public void move(double dt) {
            double dE = target[0] - sim.east, dN = target[1] - sim.north;
            double d = Math.hypot(dE, dN);
            if (d > distance) {
                double k = (d - distance) / d;
                sim.approach(sim.east + dE * k, sim.north + dN * k, SPEED, dt);
            } else {
                sim.hold();
            }
            if (mission.altitude > 0) {
                sim.climbToward(mission.altitude, dt);
            } else {
                sim.vUp = 0;
            }
            if (mission.heading == FollowMeHeading.TOWARD_FOLLOW_POSITION && d > 0.5) {
                sim.yaw = AircraftSim.turnToward(sim.yaw, Math.toDegrees(Math.atan2(dE, dN)), 90 * dt);
            }
        }

        public void interrupt() {
            finish();
        }
    };

    public FollowMeMissionState getCurrentState() {
        synchronized (sim) {
            return state;
        }
    }

    public void addListener(FollowMeMissionOperatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FollowMeMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    public void startMission(FollowMeMission m, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            String error = state != FollowMeMissionState.READY_TO_EXECUTE ? "A follow-me mission is already running"
                    : !sim.flying ? "The aircraft is not flying"
                    : !sim.hasFix() ? "The aircraft has no GPS fix" : null;
            if (error != null) {
                done(cb, error);
                return;
            }
            mission = m;
            target = sim.toLocal(new LocationCoordinate2D(m.latitude, m.longitude));
            distance = Math.max(MIN_DISTANCE, Math.hypot(target[0] - sim.east, target[1] - sim.north));
            ok(cb);
            sim.setMover(mover);
            AircraftSim.post(new Runnable() {
                public void run() {
                    for (FollowMeMissionOperatorListener l : listeners) {
                        l.onExecutionStart();
                    }
                }
            });
            setState(FollowMeMissionState.EXECUTING);
        }
    }

    public void updateFollowingTarget(LocationCoordinate2D location, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state != FollowMeMissionState.EXECUTING) {
                done(cb, "The follow-me mission is not running");
                return;
            }
            target = sim.toLocal(location);
        }
        ok(cb);
    }

    public void stopMission(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state != FollowMeMissionState.EXECUTING) {
                done(cb, "The follow-me mission is not running");
                return;
            }
            ok(cb);
            finish();
            if (sim.getMover() == mover) {
                sim.setMover(null);
            }
        }
    }

    private void finish() {
        if (state == FollowMeMissionState.READY_TO_EXECUTE) {
            return;
        }
        setState(FollowMeMissionState.READY_TO_EXECUTE);
        AircraftSim.post(new Runnable() {
            public void run() {
                for (FollowMeMissionOperatorListener l : listeners) {
                    l.onExecutionFinish(null);
                }
            }
        });
    }

    /** Called under the aircraft's lock; the event goes to the listeners on the main looper. */
    private void setState(FollowMeMissionState next) {
        final FollowMeMissionEvent event = new FollowMeMissionEvent(state, next, (DJIError) null);
        state = next;
        AircraftSim.post(new Runnable() {
            public void run() {
                for (FollowMeMissionOperatorListener l : listeners) {
                    l.onExecutionUpdate(event);
                }
            }
        });
    }
}
