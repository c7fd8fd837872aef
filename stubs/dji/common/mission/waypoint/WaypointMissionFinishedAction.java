// Stand-in for the aircraft SDK: what follows a waypoint mission (the app indexes it by ordinal()).
package dji.common.mission.waypoint;

public enum WaypointMissionFinishedAction {
    NO_ACTION, GO_HOME, AUTO_LAND, GO_FIRST_WAYPOINT, CONTINUE_UNTIL_END;

    /** Code saved in mission files. */
    public int value() {
        return ordinal();
    }
}
