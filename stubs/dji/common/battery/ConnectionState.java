// Stand-in for the aircraft SDK: how a battery is connected.
package dji.common.battery;

public enum ConnectionState {
    NORMAL
}
