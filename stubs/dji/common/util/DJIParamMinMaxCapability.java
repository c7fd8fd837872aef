// Stand-in for the aircraft SDK: whether a setting is supported, and its range.
package dji.common.util;

public class DJIParamMinMaxCapability {
    private final boolean supported;
    private final Number min;
    private final Number max;

    public DJIParamMinMaxCapability(boolean supported, Number min, Number max) {
        this.supported = supported;
        this.min = min;
        this.max = max;
    }

    public boolean isSupported() {
        return supported;
    }

    public Number getMin() {
        return min;
    }

    public Number getMax() {
        return max;
    }
}
