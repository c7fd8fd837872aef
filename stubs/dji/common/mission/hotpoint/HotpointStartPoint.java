// Stand-in for the aircraft SDK: where the circle is joined.
package dji.common.mission.hotpoint;

public enum HotpointStartPoint {
    NEAREST
}
