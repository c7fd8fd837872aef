// Stand-in for the aircraft SDK: a circle around a point (metres, deg/s).
package dji.common.mission.hotpoint;

import dji.common.model.LocationCoordinate2D;

/**
 * All values are fixed by the constructor in this stub; the SDK's HotpointMission also offers
 * setters.
 */
public class HotpointMission {
    public final LocationCoordinate2D hotpoint;
    public final double altitude;
    public final double radius;
    public final float angularVelocity;
    public final boolean clockwise;
    public final HotpointStartPoint startPoint;
    public final HotpointHeading heading;

    public HotpointMission(LocationCoordinate2D hotpoint, double altitude, double radius, float angularVelocity,
                           boolean clockwise, HotpointStartPoint startPoint, HotpointHeading heading) {
        this.hotpoint = hotpoint;
        this.altitude = altitude;
        this.radius = radius;
        this.angularVelocity = angularVelocity;
        this.clockwise = clockwise;
        this.startPoint = startPoint;
        this.heading = heading;
    }
}
