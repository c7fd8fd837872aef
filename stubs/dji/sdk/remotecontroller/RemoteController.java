// Stand-in for the aircraft SDK: the remote controller (untouched: switch fixed, sticks centred, unless a test moves them).
package dji.sdk.remotecontroller;

import dji.common.remotecontroller.HardwareState;
import dji.sdk.base.BaseComponent;

public class RemoteController extends BaseComponent {
    public void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) {
        synchronized (sim) {
            sim.hardwareCallback = callback;
        }
    }
}
