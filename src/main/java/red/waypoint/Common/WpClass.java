package red.waypoint.Common;

import dji.common.mission.waypoint.Waypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One mission waypoint: position, altitude, heading and gimbal pitch in redwp, the index of its POI
 * in the mission's POI list (-1 for none), the selection flag and its actions.
 */
public class WpClass {

    public Waypoint redwp;
    public int poi_associated = -1;
    public boolean selected = false;
    public List<ActionClass> actionList = new ArrayList<>();

}
