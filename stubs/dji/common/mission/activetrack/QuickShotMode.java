// Stand-in for the aircraft SDK: quick-shot modes (the app indexes them by ordinal()).
package dji.common.mission.activetrack;

public enum QuickShotMode {
    CIRCLE, DRONIE, HELIX, ROCKET, BOOMERANG, ASTEROID, DOLLY_ZOOM, UNKNOWN
}
