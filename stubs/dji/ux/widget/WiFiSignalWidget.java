// Stand-in for the aircraft SDK's WiFi signal widget: gets the link quality through its dependent keys.
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;

import dji.ux.base.FrameLayoutWidget;

public class WiFiSignalWidget extends FrameLayoutWidget {
    public WiFiSignalWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void onWifiSignalChange(int signal) {
    }
}
