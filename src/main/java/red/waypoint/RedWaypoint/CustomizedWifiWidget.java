/*
 * Replaces the WiFi signal widget's look with a layout holding a signal icon over a background
 * image, and feeds it from its own key. initKey registers a WiFi link key for downlink signal
 * quality as a dependency. transformValue stores each matching value in signalValue, and
 * updateWidget then redraws the icon from that stored value through onWifiSignalChange.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import dji.keysdk.AirLinkKey;
import dji.keysdk.DJIKey;
import dji.ux.widget.WiFiSignalWidget;

public class CustomizedWifiWidget extends WiFiSignalWidget {

    private DJIKey wifiSignalKey;
    /**
     * Last signal quality received for wifiSignalKey; it stays 0 until the first value arrives, so
     * an early redraw shows the lowest icon.
     */
    private int signalValue = 0;

    private ImageView  wifiicon;
    private ImageView  color_background;

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @return new instance of CustomizedWifiWidget
     */
    public CustomizedWifiWidget(Context context) {
        this(context, null);
    }

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @param attrs   attrs from xml that will pass style to the widget
     * @return new instance of CustomizedWifiWidget
     */
    public CustomizedWifiWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {

        View root = LayoutInflater.from(context).inflate(R.layout.widget_wifisignal, this);

        color_background = root.findViewById(R.id.backgroundimage_wifi);
        set_black_background();

        wifiicon = root.findViewById(R.id.wifiicon);
        wifiicon.setImageResource(R.drawable.wifiicon0);
    }

    @Override
    public void initKey() {
        wifiSignalKey = AirLinkKey.createWiFiLinkKey("DownlinkSignalQuality");

        addDependentKey(wifiSignalKey);
    }

    @Override
    public void transformValue(Object o, DJIKey key) {
        if (key.equals(wifiSignalKey)) {
            // The cast expects this key to deliver an Integer. Values for other keys are ignored,
            // so signalValue keeps its last reading.
            signalValue = (Integer) o;
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        onWifiSignalChange(signalValue);
    }

    /**
     * Sorts the signal by upper bound: below 10 gives wifiicon0, below 20 wifiicon1, below 50
     * wifiicon2, below 80 wifiicon3, and otherwise wifiicon4. For example, 65 gives wifiicon3.
     */
    @Override
    public void onWifiSignalChange(int signal) {
        int imageid;
        if (signal<10){
            imageid = R.drawable.wifiicon0;
        }else if (signal<20){
            imageid = R.drawable.wifiicon1;
        }else if (signal<50){
            imageid = R.drawable.wifiicon2;
        }else if (signal<80){
            imageid = R.drawable.wifiicon3;
        }else{
            imageid = R.drawable.wifiicon4;
        }

        wifiicon.setImageResource(imageid);
    }

    /**
     * Only the icon is hidden; the background image stays.
     */
    public void set_icon_invisible(){
        wifiicon.setVisibility(GONE);
    }

    public void set_black_background(){
        color_background.setBackgroundColor(Color.parseColor("#66000000"));
    }

    public void set_disconnected(){
        wifiicon.setImageResource(R.drawable.wifiicon0);
    }
}
