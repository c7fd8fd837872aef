// Stand-in for the aircraft SDK: the remote controller's switch, buttons and sticks.
package dji.common.remotecontroller;

import dji.common.Stick;

/**
 * Only the C2, pause and go-home buttons and the two sticks are reported here, while the SDK's
 * HardwareState also reports others, such as the C1 button.
 */
public class HardwareState {
    private final FlightModeSwitch flightModeSwitch;
    private final Button c2Button;
    private final Button pauseButton;
    private final Button goHomeButton;
    private final Stick leftStick;
    private final Stick rightStick;

    public HardwareState(FlightModeSwitch flightModeSwitch, Button c2Button, Button pauseButton,
                         Button goHomeButton, Stick leftStick, Stick rightStick) {
        this.flightModeSwitch = flightModeSwitch;
        this.c2Button = c2Button;
        this.pauseButton = pauseButton;
        this.goHomeButton = goHomeButton;
        this.leftStick = leftStick;
        this.rightStick = rightStick;
    }

    public FlightModeSwitch getFlightModeSwitch() {
        return flightModeSwitch;
    }

    public Button getC2Button() {
        return c2Button;
    }

    public Button getPauseButton() {
        return pauseButton;
    }

    public Button getGoHomeButton() {
        return goHomeButton;
    }

    public Stick getLeftStick() {
        return leftStick;
    }

    public Stick getRightStick() {
        return rightStick;
    }

    public enum FlightModeSwitch {
        POSITION_ONE, POSITION_TWO, POSITION_THREE
    }

    public static class Button {
        private final boolean clicked;

        public Button(boolean clicked) {
            this.clicked = clicked;
        }

        public boolean isClicked() {
            return clicked;
        }
    }

    public interface HardwareStateCallback {
        void onUpdate(HardwareState state);
    }
}
