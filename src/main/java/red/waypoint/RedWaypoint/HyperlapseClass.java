/*
 * Declares an empty package-private class with no members.
 */
package red.waypoint.RedWaypoint;

class HyperlapseClass {
}
