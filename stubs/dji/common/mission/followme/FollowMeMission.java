// Stand-in for the aircraft SDK: a follow-me request. Altitude 0 keeps the aircraft's altitude.
package dji.common.mission.followme;

public class FollowMeMission {
    public final FollowMeHeading heading;
    public final double latitude;
    public final double longitude;
    public final float altitude;

    public FollowMeMission(FollowMeHeading heading, double latitude, double longitude, float altitude) {
        this.heading = heading;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
