/*
 * Checks the length and speed conversion helpers against known values, and checks that each pair
 * round-trips within float tolerance.
 */
package red.waypoint.Common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UnitsConversionsTest {

    @Test
    public void distancesConvertBothWays() {
        // 300 ft × 0.3048 = 91.44 m; 100 m ÷ 0.3048 ≈ 328.08 ft.
        assertEquals(91.44f, UnitsConversions.footToMeter(300), 0.01);
        assertEquals(328.08f, UnitsConversions.meterToFoot(100), 0.01);
        assertEquals(37.5f, UnitsConversions.footToMeter(UnitsConversions.meterToFoot(37.5f)), 1e-4);
    }

    @Test
    public void speedsConvertBothWays() {
        // 10 m/s × 3.6 = 36 km/h; 10 mph × 1.609344 = 16.09344 km/h.
        assertEquals(36f, UnitsConversions.mpsTOkmph(10), 1e-4);
        assertEquals(10f, UnitsConversions.kmphTOmps(36), 1e-4);
        assertEquals(10f, UnitsConversions.kmphTOmph(16.09344f), 1e-4);
        assertEquals(16.09344f, UnitsConversions.mphTOkmph(10), 1e-4);
        assertEquals(12.7f, UnitsConversions.kmphTOmph(UnitsConversions.mphTOkmph(12.7f)), 1e-4);
        // The round trip expects ms2TOmihrs to undo mphTOkmph, the same relation kmphTOmph has.
        assertEquals(2.5f, UnitsConversions.mphTOkmph(UnitsConversions.ms2TOmihrs(2.5f)), 1e-4);
    }

}
