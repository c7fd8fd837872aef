package red.waypoint.Common;

/**
 * One action done at a waypoint. Only the fields of its type are used: time (s) for PAUSE, speed
 * (km/h) for SPEED, gimbal_angle (degrees) and gimbal_time (s) for GIMBAL.
 */
public class ActionClass {

    public Definitions.WPActions type = Definitions.WPActions.NONE;
    public int time;
    public float speed;
    public float gimbal_angle;
    public float gimbal_time;

}
