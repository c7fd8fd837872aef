// Stand-in for the aircraft SDK's UI event bus: nothing here subscribes, so posts go nowhere.
package dji.common.bus;

public class UXSDKEventBus {
    private static final UXSDKEventBus INSTANCE = new UXSDKEventBus();

    public static UXSDKEventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
    }
}
