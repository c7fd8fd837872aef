// Stand-in for the aircraft SDK: what the aircraft does when the link is lost (the app indexes it by ordinal()).
package dji.common.flightcontroller;

public enum ConnectionFailSafeBehavior {
    HOVER, LANDING, GO_HOME, UNKNOWN
}
