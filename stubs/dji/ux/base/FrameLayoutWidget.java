// Stand-in for the aircraft SDK's UI widgets: the base that builds a widget's view and feeds it the aircraft's state.
package dji.ux.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.internal.AircraftSim;
import dji.keysdk.AirLinkKey;
import dji.keysdk.DJIKey;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * The constructor calls initView, then initKey. While the widget is attached and a product is
 * connected, every tick of the aircraft (on the main thread) hands each dependent key's value to
 * transformValue and updateWidget, then calls {@link #update}, where each widget feeds its hooks.
 */
public abstract class FrameLayoutWidget extends FrameLayout {
    private static final DJIKey DOWNLINK_QUALITY = AirLinkKey.createWiFiLinkKey("DownlinkSignalQuality");

    protected final AircraftSim sim = AircraftSim.INSTANCE;
    private final List<DJIKey> dependentKeys = new CopyOnWriteArrayList<>();
    /** False until the first update after attaching: hooks then get every value once. */
    protected boolean delivered;

    private final Runnable refresher = new Runnable() {
        public void run() {
            if (DJISDKManager.getInstance().getProduct() == null) {
                return;
            }
            for (DJIKey key : dependentKeys) {
                if (key.equals(DOWNLINK_QUALITY)) {
                    transformValue(sim.signalQuality(), key);
                    updateWidget(key);
                }
            }
            synchronized (sim) {
                update();
            }
            delivered = true;
        }
    };

    public FrameLayoutWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
        initKey();
    }

    public void initView(Context context, AttributeSet attrs, int defStyle) {
    }

    public void initKey() {
    }

    public boolean addDependentKey(DJIKey key) {
        return dependentKeys.add(key);
    }

    public void transformValue(Object value, DJIKey key) {
    }

    public void updateWidget(DJIKey key) {
    }

    /** Called under the aircraft's lock. */
    protected void update() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        delivered = false;
        sim.uiListeners.add(refresher);
    }

    @Override
    protected void onDetachedFromWindow() {
        sim.uiListeners.remove(refresher);
        super.onDetachedFromWindow();
    }
}
