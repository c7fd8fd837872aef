package red.waypoint.Common;

/**
 * Unit conversions for display and input. Values are kept in metres and km/h inside the app.
 */
public class UnitsConversions {

    private static final float METERS_PER_FOOT = 0.3048f;
    private static final float KM_PER_MILE = 1.609344f;
    private static final float KMPH_PER_MPS = 3.6f;

    public static float meterToFoot(float meters) {
        return meters / METERS_PER_FOOT;
    }

    public static float footToMeter(float feet) {
        return feet * METERS_PER_FOOT;
    }

    public static float kmphTOmph(float kmph) {
        return kmph / KM_PER_MILE;
    }

    public static float mphTOkmph(float mph) {
        return mph * KM_PER_MILE;
    }

    public static float kmphTOmps(float kmph) {
        return kmph / KMPH_PER_MPS;
    }

    public static float mpsTOkmph(float mps) {
        return mps * KMPH_PER_MPS;
    }

    /**
     * Acceleration shown in the mi/h/s unit: divided by KM_PER_MILE as kmphTOmph does, so that the
     * screens' mphTOkmph reads the shown value back unchanged.
     */
    public static float ms2TOmihrs(float ms2) {
        return ms2 / KM_PER_MILE;
    }

}
