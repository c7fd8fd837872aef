// Stand-in for the aircraft SDK: the aircraft's battery (drains while flying).
package dji.sdk.battery;

import dji.common.battery.BatteryState;
import dji.sdk.base.BaseComponent;

public class Battery extends BaseComponent {
    public void setStateCallback(BatteryState.Callback callback) {
        synchronized (sim) {
            sim.batteryCallback = callback;
        }
    }
}
