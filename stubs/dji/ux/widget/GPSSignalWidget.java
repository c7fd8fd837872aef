// Stand-in for the aircraft SDK's GPS widget: the aircraft's GPS level and satellite count.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.common.flightcontroller.GPSSignalLevel;
import dji.ux.base.FrameLayoutWidget;

public class GPSSignalWidget extends FrameLayoutWidget {
    private GPSSignalLevel level;
    private int satellites;

    public GPSSignalWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Empty in this stub, so neither the GPS level nor the satellite count is shown, unlike the
     * SDK widget.
     */
    public void onGPSSignalStatusChange(GPSSignalLevel gpsSignalLevel) {
    }

    public void onSatelliteNumberChange(int satelliteNumber) {
    }

    /** The simulated aircraft has no RTK. */
    public void onRTKEnabled(boolean enabled) {
    }

    @Override
    protected void update() {
        if (!delivered || level != sim.gpsSignalLevel()) {
            level = sim.gpsSignalLevel();
            onGPSSignalStatusChange(level);
        }
        if (!delivered || satellites != sim.satelliteCount()) {
            satellites = sim.satelliteCount();
            onSatelliteNumberChange(satellites);
        }
    }
}
