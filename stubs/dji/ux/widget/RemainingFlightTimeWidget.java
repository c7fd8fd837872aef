// Stand-in for the aircraft SDK's remaining-flight-time widget: an empty view in the layout.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.ux.base.FrameLayoutWidget;

public class RemainingFlightTimeWidget extends FrameLayoutWidget {
    public RemainingFlightTimeWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
