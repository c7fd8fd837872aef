package red.waypoint.Common;

import java.util.List;

/**
 * Edits waypoint action lists. Each waypoint's list ends with a spare NONE entry: when the action
 * editor gives it a type, or the mission loader fills it, a fresh NONE is added with add_action,
 * which always appends.
 */
public class ActionClassFunctions {

    /**
     * Appends a new ActionClass with these values at the end of the list.
     */
    public static void add_action(List<ActionClass> actionList, Definitions.WPActions type, int time, float speed, float gimbal_angle, float gimbal_time) {
        ActionClass action = new ActionClass();
        action.type = type;
        action.time = time;
        action.speed = speed;
        action.gimbal_angle = gimbal_angle;
        action.gimbal_time = gimbal_time;
        actionList.add(action);
    }

    public static void add_action(WpClass wp, Definitions.WPActions type, int time, float speed, float gimbal_angle, float gimbal_time) {
        add_action(wp.actionList, type, time, speed, gimbal_angle, gimbal_time);
    }

    /**
     * Sets every value of the entry at index in place.
     */
    public static void overwrite_action(List<ActionClass> actionList, int index, Definitions.WPActions type, int time, float speed, float gimbal_angle, float gimbal_time) {
        ActionClass action = actionList.get(index);
        action.type = type;
        action.time = time;
        action.speed = speed;
        action.gimbal_angle = gimbal_angle;
        action.gimbal_time = gimbal_time;
    }

    /**
     * Removes the entry at index; later entries shift down by one.
     */
    public static void delete_action(List<ActionClass> actionList, int index) {
        actionList.remove(index);
    }

    public static void delete_action(WpClass wp, int index) {
        delete_action(wp.actionList, index);
    }

    /**
     * True when any waypoint has an action other than NONE.
     */
    public static boolean check_actions_on(List<WpClass> waypointList) {
        for (WpClass wp : waypointList) {
            for (ActionClass action : wp.actionList) {
                if (action.type != Definitions.WPActions.NONE) return true;
            }
        }
        return false;
    }

}
