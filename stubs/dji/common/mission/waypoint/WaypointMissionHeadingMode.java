// Stand-in for the aircraft SDK: how the aircraft heads during a waypoint mission (the app indexes it by ordinal()).
package dji.common.mission.waypoint;

public enum WaypointMissionHeadingMode {
    AUTO, USING_INITIAL_DIRECTION, CONTROL_BY_REMOTE_CONTROLLER, USING_WAYPOINT_HEADING, TOWARD_POINT_OF_INTEREST;

    /** Code saved in mission files. */
    public int value() {
        return ordinal();
    }
}
