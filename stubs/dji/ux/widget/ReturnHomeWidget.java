// Stand-in for the aircraft SDK's return-home widget: whether the aircraft can go home, and whether it is going.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.internal.AircraftSim;
import dji.ux.base.FrameLayoutWidget;

public class ReturnHomeWidget extends FrameLayoutWidget {
    private boolean available, goingHome;

    public ReturnHomeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty here, so nothing is shown; update() calls it only while the aircraft is not going
     * home.
     */
    public void onReturnHomeEnable(boolean isHomeAvailable) {
    }

    public void onCancelReturnHomeEnable(boolean isCancelEnable) {
    }

    @Override
    protected void update() {
        boolean going = sim.action == AircraftSim.Action.GO_HOME;
        boolean canGo = sim.flying && sim.home != null && !going;
        if (!delivered || goingHome != going || available != canGo) {
            goingHome = going;
            available = canGo;
            onCancelReturnHomeEnable(going);
            if (!going) {
                onReturnHomeEnable(canGo);
            }
        }
    }
}
