// Stand-in for the aircraft SDK: the aircraft's WiFi link (no Lightbridge link, no country-code request).
package dji.sdk.airlink;

import dji.common.airlink.SignalQualityCallback;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

import static dji.internal.AircraftSim.ok;

public class AirLink extends BaseComponent {
    private static boolean autoUpdateCountryCode = true;
    private CountryCodeCallback countryCodeCallback;

    public static synchronized void setAutoUpdateCountryCodeEnabled(boolean enabled) {
        autoUpdateCountryCode = enabled;
    }

    public LightbridgeLink getLightbridgeLink() {
        return null;
    }

    public void setDownlinkSignalQualityCallback(SignalQualityCallback callback) {
        synchronized (sim) {
            sim.downlinkCallback = callback;
        }
    }

    public synchronized void setCountryCodeCallback(CountryCodeCallback callback) {
        countryCodeCallback = callback;
    }

    public boolean isUpdateCountryCodeRequired() {
        return false;
    }

    public void updateCountryCode(CommonCallbacks.CompletionCallback cb) {
        ok(cb);
    }

    public interface CountryCodeCallback {
        void onRequireUpdateCountryCode();
    }
}
