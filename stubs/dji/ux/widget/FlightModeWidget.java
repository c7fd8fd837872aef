// Stand-in for the aircraft SDK's flight-mode widget: names the aircraft's flight mode.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.ux.base.FrameLayoutWidget;

public class FlightModeWidget extends FrameLayoutWidget {
    private String mode;

    public FlightModeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty in this stub, unlike the SDK widget, which shows the mode; here any mode not listed in
     * update() is named "P-Atti".
     */
    public void onFlyControllerModeChange(String flyControllerMode) {
    }

    @Override
    protected void update() {
        String name;
        switch (sim.flightMode()) {
            case AUTO_TAKEOFF:
                name = "TakeOff";
                break;
            case AUTO_LANDING:
                name = "Landing";
                break;
            case GO_HOME:
                name = "GoHome";
                break;
            case JOYSTICK:
                name = "Joystick";
                break;
            case GPS_HOT_POINT:
                name = "POI";
                break;
            case GPS_FOLLOW_ME:
                name = "FM";
                break;
            case ACTIVE_TRACK:
                name = "ActiveTrack";
                break;
            case GPS_ATTI:
                name = "GPS";
                break;
            default:
                name = "P-Atti";
        }
        if (!delivered || !name.equals(mode)) {
            mode = name;
            onFlyControllerModeChange(name);
        }
    }
}
