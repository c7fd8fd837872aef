// Stand-in for the aircraft SDK: a battery reading.
package dji.common.battery;

public class BatteryState {
    private final ConnectionState connectionState;
    private final int chargeRemainingInPercent;

    public BatteryState(ConnectionState connectionState, int chargeRemainingInPercent) {
        this.connectionState = connectionState;
        this.chargeRemainingInPercent = chargeRemainingInPercent;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public int getChargeRemainingInPercent() {
        return chargeRemainingInPercent;
    }

    public interface Callback {
        void onUpdate(BatteryState state);
    }
}
