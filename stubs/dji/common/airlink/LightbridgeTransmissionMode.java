// Stand-in for the aircraft SDK: video link transmission modes.
package dji.common.airlink;

public enum LightbridgeTransmissionMode {
    LOW_LATENCY
}
