// Stand-in for the aircraft SDK: receives the link quality in percent.
package dji.common.airlink;

public interface SignalQualityCallback {
    void onUpdate(int signalQuality);
}
