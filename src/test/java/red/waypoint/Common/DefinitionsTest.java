/*
 * Guards the free edition's starting state and the enum ordinals that saved data relies on. The
 * unlock check finds its flags by reflection over the public fields whose names start with
 * has_unlocked_.
 */
package red.waypoint.Common;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DefinitionsTest {

    @Test
    public void freeEditionStartsLockedWithTheFreeLimit() throws IllegalAccessException {
        assertTrue(Definitions.free_version);
        int flags = 0;
        // getFields returns only public fields, so a flag that is not public would drop out of the
        // expected count of 15.
        for (Field f : Definitions.class.getFields()) {
            if (f.getName().startsWith("has_unlocked_")) {
                assertFalse(f.getName(), f.getBoolean(null));
                flags++;
            }
        }
        assertEquals(15, flags);
        assertEquals(10, Definitions.get_MAX_POINTS());
    }

    @Test
    public void storedOrdinalsKeepTheirMeaning() {
        // Mission files and preferences store these by ordinal.
        assertEquals(0, Definitions.TransitionMode.TRANS_STAIR.ordinal());
        assertEquals(1, Definitions.TransitionMode.TRANS_RAMP.ordinal());
        assertEquals(2, Definitions.GimbalPitchMode.AUTO_INT.ordinal());
        assertEquals(1, Definitions.GimbalPitchMode.AUTO_FIX.ordinal());
        assertEquals(0, Definitions.Units_speed.km_h.ordinal());
        assertEquals(6, Definitions.WPActions.STOP_REC.ordinal());
    }

}
