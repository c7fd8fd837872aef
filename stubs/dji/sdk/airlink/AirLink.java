// Stand-in for the aircraft SDK: the aircraft's WiFi link (no Lightbridge link; asks for a country code while the aircraft's is outdated).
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
        // This stub always answers null, as for an aircraft without a Lightbridge link; the SDK
        // returns the link on products that have one.
        return null;
    }

    public void setDownlinkSignalQualityCallback(SignalQualityCallback callback) {
        synchronized (sim) {
            sim.downlinkCallback = callback;
        }
    }

    public synchronized void setCountryCodeCallback(CountryCodeCallback callback) {
        if (countryCodeCallback == null) {
            sim.uiListeners.add(new Runnable() {
                public void run() {
                    CountryCodeCallback c = countryCodeCallback;
                    if (c != null && isUpdateCountryCodeRequired()) c.onRequireUpdateCountryCode();
                }
            });
        }
        countryCodeCallback = callback;
    }

    public boolean isUpdateCountryCodeRequired() {
        synchronized (sim) {
            return sim.countryCodeOutdated;
        }
    }

    public void updateCountryCode(CommonCallbacks.CompletionCallback cb) {
        synchronized (sim) {
            sim.countryCodeOutdated = false;
        }
        ok(cb);
    }

    public interface CountryCodeCallback {
        void onRequireUpdateCountryCode();
    }
}
