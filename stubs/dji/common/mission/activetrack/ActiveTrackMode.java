// Stand-in for the aircraft SDK: active-track modes (the app indexes them by ordinal()).
package dji.common.mission.activetrack;

public enum ActiveTrackMode {
    TRACE, PROFILE, SPOTLIGHT, SPOTLIGHT_PRO, QUICK_SHOT, CIRCLE, SPOTLIGHT_HEAT_POINT, UNKNOWN
}
