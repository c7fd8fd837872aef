// Stand-in for the aircraft SDK's pre-flight status widget: a short status of the aircraft.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.ux.base.FrameLayoutWidget;

public class PreFlightStatusWidget extends FrameLayoutWidget {
    private static final int LOW_BATTERY = 15;
    private String text;
    private StatusType type;

    public PreFlightStatusWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onStatusChange(String status, StatusType statusType, boolean allAreFine) {
    }

    @Override
    protected void update() {
        String status;
        StatusType statusType;
        // The status is built only from the simulated charge, flight state and GPS fix; a charge
        // of 14 gives "Low battery" as ERROR whatever the fix.
        if (sim.charge < LOW_BATTERY) {
            status = "Low battery";
            statusType = StatusType.ERROR;
        } else {
            status = (sim.flying ? "In flight" : "Ready to go") + (sim.hasFix() ? " (GPS)" : " (no GPS)");
            statusType = sim.hasFix() ? StatusType.GOOD : StatusType.WARNING;
        }
        if (!delivered || !status.equals(text) || statusType != type) {
            text = status;
            type = statusType;
            onStatusChange(status, statusType, statusType == StatusType.GOOD);
        }
    }

    public enum StatusType {
        OFFLINE, GOOD, WARNING, ERROR
    }
}
