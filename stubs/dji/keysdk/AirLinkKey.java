// Stand-in for the aircraft SDK: a value of the aircraft's WiFi air link.
package dji.keysdk;

public class AirLinkKey extends DJIKey {
    private AirLinkKey(String paramKey) {
        super(paramKey);
    }

    public static AirLinkKey createWiFiLinkKey(String paramKey) {
        return new AirLinkKey(paramKey);
    }
}
