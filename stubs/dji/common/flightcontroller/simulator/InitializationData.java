// Stand-in for the aircraft SDK: where and how the simulator starts.
package dji.common.flightcontroller.simulator;

import dji.common.model.LocationCoordinate2D;

public class InitializationData {
    public final LocationCoordinate2D location;
    public final int updateFrequency;
    public final int satelliteCount;

    private InitializationData(LocationCoordinate2D location, int updateFrequency, int satelliteCount) {
        this.location = location;
        this.updateFrequency = updateFrequency;
        this.satelliteCount = satelliteCount;
    }

    public static InitializationData createInstance(LocationCoordinate2D location, int updateFrequency, int satelliteCount) {
        return new InitializationData(location, updateFrequency, satelliteCount);
    }
}
