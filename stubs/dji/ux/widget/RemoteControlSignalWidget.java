// Stand-in for the aircraft SDK's remote-control signal widget: the link strength in percent.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.ux.base.FrameLayoutWidget;

public class RemoteControlSignalWidget extends FrameLayoutWidget {
    private int strength;

    public RemoteControlSignalWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Empty in this stub, so no signal strength is shown.
     */
    public void onRemoteControllerSignalStrengthChange(int percent) {
    }

    @Override
    protected void update() {
        if (!delivered || strength != sim.signalQuality()) {
            strength = sim.signalQuality();
            onRemoteControllerSignalStrengthChange(strength);
        }
    }
}
