// Stand-in for the aircraft SDK: the flight assistant's switches (remembered; the simulation has no obstacles).
package dji.sdk.flightcontroller;

import dji.common.util.CommonCallbacks;

import static dji.internal.AircraftSim.answer;
import static dji.internal.AircraftSim.ok;

public class FlightAssistant {
    private boolean collisionAvoidance = true;
    private boolean activeObstacleAvoidance;
    private boolean visionAssistedPositioning = true;
    private boolean precisionLanding;
    private boolean landingProtection = true;

    /**
     * The value is only stored here and always reported as a success; the SDK sends each of these
     * switches to the aircraft, which can refuse it.
     */
    public synchronized void setCollisionAvoidanceEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        collisionAvoidance = enabled;
        ok(cb);
    }

    public synchronized void getCollisionAvoidanceEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> cb) {
        answer(cb, collisionAvoidance);
    }

    public synchronized void setActiveObstacleAvoidanceEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        activeObstacleAvoidance = enabled;
        ok(cb);
    }

    public synchronized void getActiveObstacleAvoidanceEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> cb) {
        answer(cb, activeObstacleAvoidance);
    }

    public synchronized void setVisionAssistedPositioningEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        visionAssistedPositioning = enabled;
        ok(cb);
    }

    public synchronized void getVisionAssistedPositioningEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> cb) {
        answer(cb, visionAssistedPositioning);
    }

    public synchronized void setPrecisionLandingEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        precisionLanding = enabled;
        ok(cb);
    }

    public synchronized void getPrecisionLandingEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> cb) {
        answer(cb, precisionLanding);
    }

    public synchronized void setLandingProtectionEnabled(boolean enabled, CommonCallbacks.CompletionCallback cb) {
        landingProtection = enabled;
        ok(cb);
    }

    public synchronized void getLandingProtectionEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> cb) {
        answer(cb, landingProtection);
    }
}
