// Stand-in for the aircraft SDK: the camera gimbal (pitch only, -90..+30 degrees, negative looks down).
package dji.sdk.gimbal;

import java.util.HashMap;
import java.util.Map;

import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.GimbalState;
import dji.common.gimbal.Rotation;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamMinMaxCapability;
import dji.sdk.base.BaseComponent;

import static dji.internal.AircraftSim.ok;

public class Gimbal extends BaseComponent {
    private static final float MIN_PITCH = -90;
    private static final float MAX_PITCH = 30;
    /** Speed of a move given without a time, degrees per second. */
    private static final float DEFAULT_RATE = 90;

    public Map<CapabilityKey, DJIParamMinMaxCapability> getCapabilities() {
        Map<CapabilityKey, DJIParamMinMaxCapability> capabilities = new HashMap<>();
        capabilities.put(CapabilityKey.ADJUST_PITCH, new DJIParamMinMaxCapability(true, MIN_PITCH, MAX_PITCH));
        return capabilities;
    }

    /**
     * Only pitch moves in this stub; any yaw or roll in the rotation is ignored, whereas the SDK
     * turns those axes on gimbals that have them.
     */
    public void rotate(Rotation rotation, CommonCallbacks.CompletionCallback cb) {
        if (rotation.pitch != Float.MAX_VALUE) {
            synchronized (sim) {
                sim.gimbalTarget = Math.max(MIN_PITCH, Math.min(MAX_PITCH, rotation.pitch));
                float distance = Math.abs(sim.gimbalTarget - sim.gimbalPitch);
                sim.gimbalRate = rotation.time > 0 ? (float) (distance / rotation.time) : DEFAULT_RATE;
            }
        }
        ok(cb);
    }

    public void setStateCallback(GimbalState.Callback callback) {
        synchronized (sim) {
            sim.gimbalCallback = callback;
        }
    }
}
