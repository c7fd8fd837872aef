// Stand-in for the aircraft SDK: active track without vision; the aircraft holds still while it "follows".
package dji.sdk.mission.activetrack;

import android.graphics.RectF;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightMode;
import dji.common.mission.activetrack.ActiveTrackCannotConfirmReason;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMissionEvent;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.activetrack.ActiveTrackTargetState;
import dji.common.mission.activetrack.ActiveTrackTrackingState;
import dji.common.util.CommonCallbacks;
import dji.internal.AircraftSim;

import static dji.internal.AircraftSim.answer;
import static dji.internal.AircraftSim.done;
import static dji.internal.AircraftSim.ok;

/**
 * IDLE, then WAITING_FOR_CONFIRMATION on the rectangle the app sent, then after confirmation the
 * following state that fits the mission's mode; reject and stop go back to IDLE.
 */
public class ActiveTrackOperator {
    private static final String NO_AUTO_SENSING = "Auto sensing is not supported";

    private final AircraftSim sim = AircraftSim.INSTANCE;
    private final List<ActiveTrackMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();
    private ActiveTrackState state = ActiveTrackState.IDLE;
    private ActiveTrackMission mission;
    private boolean gestureMode;
    private boolean retreat;
    private float circularSpeed;

    private final AircraftSim.Mover mover = new AircraftSim.Mover() {
        public FlightMode mode() {
            return FlightMode.ACTIVE_TRACK;
        }

        public void move(double dt) {
            sim.hold();
            sim.vUp = 0;
        }

        public void interrupt() {
            setState(ActiveTrackState.IDLE, null);
        }
    };

    public ActiveTrackState getCurrentState() {
        synchronized (sim) {
            return state;
        }
    }

    public void addListener(ActiveTrackMissionOperatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActiveTrackMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    public void startTracking(ActiveTrackMission m, CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            String error = state != ActiveTrackState.IDLE ? "Tracking is already running"
                    : !sim.flying ? "The aircraft is not flying" : null;
            if (error != null) {
                done(cb, error);
                return;
            }
            mission = m;
            ok(cb);
            setState(ActiveTrackState.WAITING_FOR_CONFIRMATION, ActiveTrackTargetState.WAITING_FOR_CONFIRMATION);
        }
    }

    public void acceptConfirmation(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state != ActiveTrackState.WAITING_FOR_CONFIRMATION) {
                done(cb, "No target waits for confirmation");
                return;
            }
            ok(cb);
            ActiveTrackMode mode = mission.mode;
            if (mode == ActiveTrackMode.SPOTLIGHT || mode == ActiveTrackMode.SPOTLIGHT_PRO
                    || mode == ActiveTrackMode.SPOTLIGHT_HEAT_POINT) {
                setState(ActiveTrackState.ONLY_CAMERA_FOLLOWING, ActiveTrackTargetState.TRACKING_WITH_HIGH_CONFIDENCE);
            } else {
                setState(mode == ActiveTrackMode.QUICK_SHOT ? ActiveTrackState.PERFORMING_QUICK_SHOT
                        : ActiveTrackState.AIRCRAFT_FOLLOWING, ActiveTrackTargetState.TRACKING_WITH_HIGH_CONFIDENCE);
                sim.setMover(mover);
            }
        }
    }

    public void rejectConfirmation(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state != ActiveTrackState.WAITING_FOR_CONFIRMATION) {
                done(cb, "No target waits for confirmation");
                return;
            }
            ok(cb);
            setState(ActiveTrackState.IDLE, null);
        }
    }

    public void stopTracking(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            if (state == ActiveTrackState.IDLE) {
                done(cb, "Tracking is not running");
                return;
            }
            ok(cb);
            setState(ActiveTrackState.IDLE, null);
            if (sim.getMover() == mover) {
                sim.setMover(null);
            }
        }
    }

    /**
     * Always false in this stub, and the three auto-sensing calls below always fail with the same
     * message; the SDK answers by what the connected aircraft supports.
     */
    public boolean isAutoSensingSupported() {
        return false;
    }

    public void startAutoSensingMission(ActiveTrackMission m, CommonCallbacks.CompletionCallback cb) {
        done(cb, NO_AUTO_SENSING);
    }

    public void enableAutoSensing(CommonCallbacks.CompletionCallback cb) {
        done(cb, NO_AUTO_SENSING);
    }

    public void enableAutoSensingForQuickShot(CommonCallbacks.CompletionCallback cb) {
        done(cb, NO_AUTO_SENSING);
    }

    public synchronized boolean isGestureModeEnabled() {
        return gestureMode;
    }

    public synchronized void setGestureModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        gestureMode = enabled;
        ok(cb);
    }

    public synchronized void getRetreatEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> cb) {
        answer(cb, retreat);
    }

    public synchronized void setRetreatEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        retreat = enabled;
        ok(cb);
    }

    public synchronized void getCircularSpeed(CommonCallbacks.CompletionCallbackWith<Float> cb) {
        answer(cb, circularSpeed);
    }

    public synchronized void setCircularSpeed(float speed, CommonCallbacks.CompletionCallback cb) {
        circularSpeed = speed;
        ok(cb);
    }

    /** Back to the settings the operator starts with. */
    public synchronized void setRecommendedConfiguration(CommonCallbacks.CompletionCallback cb) {
        retreat = false;
        circularSpeed = 0;
        ok(cb);
    }

    /** The rectangle sent, or a box a tenth of the view wide around a tapped point (sent as left, top). */
    private RectF targetRect() {
        RectF r = mission.targetRect;
        if (r.width() > 0 && r.height() > 0) {
            return new RectF(r);
        }
        return new RectF(r.left - 0.05f, r.top - 0.05f, r.left + 0.05f, r.top + 0.05f);
    }

    /** Called under the aircraft's lock; a null target state means nothing is tracked. */
    private void setState(ActiveTrackState next, ActiveTrackTargetState targetState) {
        if (state == next) {
            return;
        }
        ActiveTrackTrackingState tracking = targetState == null ? null
                : new ActiveTrackTrackingState(targetRect(), targetState, ActiveTrackCannotConfirmReason.NONE);
        final ActiveTrackMissionEvent event = new ActiveTrackMissionEvent(state, next, tracking, (DJIError) null);
        state = next;
        AircraftSim.post(new Runnable() {
            public void run() {
                for (ActiveTrackMissionOperatorListener l : listeners) {
                    l.onUpdate(event);
                }
            }
        });
    }
}
