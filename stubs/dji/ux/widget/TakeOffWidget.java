// Stand-in for the aircraft SDK's take-off/landing widget: whether it can be used, and flying and landing states.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.internal.AircraftSim;
import dji.ux.base.FrameLayoutWidget;

public class TakeOffWidget extends FrameLayoutWidget {
    private boolean enabled, flying, landing;

    public TakeOffWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onTakeOffEnable(boolean isTakeOffEnabled) {
    }

    public void onTakeOffStatusChange(boolean isFlying) {
    }

    /**
     * Empty here; update() calls it only when flying, right after onTakeOffStatusChange, so a
     * grounded aircraft never gets a landing state.
     */
    public void onLandingStatusChange(boolean isLanding) {
    }

    @Override
    protected void update() {
        boolean canUse = sim.action != AircraftSim.Action.TAKEOFF && sim.action != AircraftSim.Action.GO_HOME;
        if (!delivered || enabled != canUse) {
            enabled = canUse;
            onTakeOffEnable(canUse);
        }
        boolean nowLanding = sim.action == AircraftSim.Action.LANDING;
        if (!delivered || flying != sim.flying || landing != nowLanding) {
            flying = sim.flying;
            landing = nowLanding;
            onTakeOffStatusChange(flying);
            if (flying) {
                onLandingStatusChange(landing);
            }
        }
    }
}
