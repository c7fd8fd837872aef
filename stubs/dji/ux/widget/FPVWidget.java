// Stand-in for the aircraft SDK's live-video widget: the simulated camera sends no video, so it stays empty.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.ux.base.FrameLayoutWidget;

public class FPVWidget extends FrameLayoutWidget {
    private boolean sourceCameraNameVisible = true;

    public FPVWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setSourceCameraNameVisibility(boolean visible) {
        sourceCameraNameVisible = visible;
    }
}
