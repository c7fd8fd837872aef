package red.waypoint.RedWaypoint;

import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;

/**
 * Switches the flight controller's virtual stick control modes for manual, waypoint and joystick
 * use.
 */
class ControlModesClass {

    /**
     * Nothing in this class assigns these. restoreOldControlMode passes them on exactly as they
     * are.
     */
    FlightCoordinateSystem mPrevFlightCoordinateSystem;
    RollPitchControlMode mPrevRollPitchControlMode;
    VerticalControlMode mPrevVerticalControlMode;
    YawControlMode mPrevYawControlMode;

    void setManualControlMode() {
        if (GlobalVarsClass.mFlightController != null)
        {
            /*YawControlMode: Controls rate of spin and/or angle the drone nose faces.
            RollPitchControlMode: Controls rate of drone movement and/or distance the drone moves from
            takeoff location in GROUND or BODY coordinate systems.
            VerticalControlMode: Controls whether stick inputs represent rate of ascent/descent or
            altitude of the drone.
            RollPitchCoordinateSystem: Determines motion of the drone when traveling laterally in:
            - BODY coordinates where pitch moves it along the forward facing axis and
            - roll moves the drone along the perpendicular axis, or
            - in GROUND coordinates where the drone's north facings side moves forward and backward and
            - the east facing side moves left and right*/

            GlobalVarsClass.mFlightController.setRollPitchCoordinateSystem(FlightCoordinateSystem.BODY);
            // In manual mode yaw is a spin rate and vertical input is a climb rate, both relative
            // to the aircraft body.
            GlobalVarsClass.mFlightController.setYawControlMode(YawControlMode. ANGULAR_VELOCITY);
            GlobalVarsClass.mFlightController.setVerticalControlMode(VerticalControlMode.VELOCITY);
            GlobalVarsClass.mFlightController.setRollPitchControlMode(RollPitchControlMode.VELOCITY);
        }
    }

    /**
     * Waypoint mode uses the ground frame, yaw as an absolute angle and vertical input as an
     * altitude. Horizontal input stays a velocity.
     */
    void setWPControlMode() {
        if (GlobalVarsClass.mFlightController != null)
        {
            GlobalVarsClass.mFlightController.setRollPitchCoordinateSystem(FlightCoordinateSystem.GROUND);
            GlobalVarsClass.mFlightController.setYawControlMode(YawControlMode. ANGLE);
            GlobalVarsClass.mFlightController.setVerticalControlMode(VerticalControlMode.POSITION);
            GlobalVarsClass.mFlightController.setRollPitchControlMode(RollPitchControlMode.VELOCITY);
        }
    }

    void restoreOldControlMode() {
        if (GlobalVarsClass.mFlightController != null)
        {
            GlobalVarsClass.mFlightController.setRollPitchCoordinateSystem(mPrevFlightCoordinateSystem);
            GlobalVarsClass.mFlightController.setYawControlMode(mPrevYawControlMode);
            GlobalVarsClass.mFlightController.setRollPitchControlMode(mPrevRollPitchControlMode);
            GlobalVarsClass.mFlightController.setVerticalControlMode(mPrevVerticalControlMode);
        }
    }

    /**
     * Joystick mode leaves the yaw control mode as it was.
     */
    void setjoystickcontrolMode() {
        if (GlobalVarsClass.mFlightController != null)
        {
            GlobalVarsClass.mFlightController.setRollPitchCoordinateSystem(FlightCoordinateSystem.BODY);
            GlobalVarsClass.mFlightController.setVerticalControlMode(VerticalControlMode.VELOCITY);
            GlobalVarsClass.mFlightController.setVerticalControlMode(VerticalControlMode.VELOCITY);
            GlobalVarsClass.mFlightController.setRollPitchControlMode(RollPitchControlMode.VELOCITY);
        }
    }

}
