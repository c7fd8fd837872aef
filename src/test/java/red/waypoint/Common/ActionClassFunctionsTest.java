/*
 * Exercises the waypoint action list helpers in the order the waypoint dialog and the mission
 * loader call them. The tests expect each list to end in a spare NONE entry. Choosing or loading
 * an action fills that spare and appends a fresh one, and deleting an action leaves the spare
 * last. add_action is called both on a WpClass and on its actionList directly. overwrite_action
 * rewrites an entry in place by index, and check_actions_on reports whether any waypoint holds a
 * real action.
 */
package red.waypoint.Common;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ActionClassFunctionsTest {

    private static final Definitions.WPActions NONE = Definitions.WPActions.NONE;

    @Test
    public void choosingTheSpareEntryAppendsANewSpare() {
        // As the waypoint dialog does: the spare NONE becomes a pause, a new spare is appended.
        WpClass wp = new WpClass();
        ActionClassFunctions.add_action(wp, NONE, 0, 3f, 0f, 0.1f);
        wp.actionList.get(0).type = Definitions.WPActions.PAUSE;
        // This second call leaves the edited first entry alone and appends a separate object, so
        // the filled action and the new spare are never the same instance.
        ActionClassFunctions.add_action(wp, NONE, 0, 3f, 0f, 0.1f);

        assertEquals(2, wp.actionList.size());
        assertEquals(Definitions.WPActions.PAUSE, wp.actionList.get(0).type);
        assertEquals(NONE, wp.actionList.get(1).type);
        assertNotSame(wp.actionList.get(0), wp.actionList.get(1));
        // The new spare carries the defaults passed in: speed 3 and gimbal time 0.1.
        assertEquals(3f, wp.actionList.get(1).speed, 0);
        assertEquals(0.1f, wp.actionList.get(1).gimbal_time, 0);
    }

    @Test
    public void deletingAnActionKeepsTheSpareLast() {
        List<ActionClass> list = new ArrayList<>();
        ActionClassFunctions.add_action(list, Definitions.WPActions.PAUSE, 5, 3f, 0f, 0.1f);
        ActionClassFunctions.add_action(list, Definitions.WPActions.SHOT_IMAGE, 0, 3f, 0f, 0.1f);
        ActionClassFunctions.add_action(list, NONE, 0, 3f, 0f, 0.1f);

        // Removing index 0 (the PAUSE) moves SHOT_IMAGE to the front while NONE stays last, so
        // three entries become two.
        ActionClassFunctions.delete_action(list, 0);

        assertEquals(2, list.size());
        assertEquals(Definitions.WPActions.SHOT_IMAGE, list.get(0).type);
        assertEquals(NONE, list.get(1).type);
    }

    @Test
    public void loaderFillsTheSpareAndAppendsANewOne() {
        // The mission loader's sequence for each action line of the file.
        WpClass wp = new WpClass();
        ActionClassFunctions.add_action(wp, NONE, 0, 3f, 0f, 0.1f);
        for (int second = 1; second <= 2; second++) {
            // index points at the current spare before a new one is appended, so overwrite fills
            // the older slot. After two passes the list is GIMBAL (1 s), GIMBAL (45°, 2 s), NONE.
            int index = wp.actionList.size() - 1;
            ActionClassFunctions.add_action(wp.actionList, NONE, 0, 3f, 0, 0.1f);
            ActionClassFunctions.overwrite_action(wp.actionList, index, Definitions.WPActions.GIMBAL, 0, 3f, 45f, second);
        }

        assertEquals(3, wp.actionList.size());
        assertEquals(Definitions.WPActions.GIMBAL, wp.actionList.get(0).type);
        assertEquals(1f, wp.actionList.get(0).gimbal_time, 0);
        assertEquals(45f, wp.actionList.get(1).gimbal_angle, 0);
        assertEquals(2f, wp.actionList.get(1).gimbal_time, 0);
        assertEquals(NONE, wp.actionList.get(2).type);
    }

    @Test
    public void actionsSectionIsWrittenOnlyForRealActions() {
        WpClass wp = new WpClass();
        ActionClassFunctions.add_action(wp, NONE, 0, 3f, 0f, 0.1f);
        List<WpClass> waypoints = new ArrayList<>();
        waypoints.add(new WpClass());
        waypoints.add(wp);
        // A waypoint with no actions, and one whose only action is the spare NONE, both count as
        // having none.
        assertFalse(ActionClassFunctions.check_actions_on(waypoints));

        // Turning the spare into STOP_REC gives one real action, which is enough for true.
        ActionClassFunctions.overwrite_action(wp.actionList, 0, Definitions.WPActions.STOP_REC, 0, 3f, 0f, 0.1f);
        assertTrue(ActionClassFunctions.check_actions_on(waypoints));
    }

}
