// Stand-in for the aircraft SDK: where the aircraft faces during follow-me.
package dji.common.mission.followme;

public enum FollowMeHeading {
    TOWARD_FOLLOW_POSITION, CONTROLLED_BY_REMOTE_CONTROLLER
}
