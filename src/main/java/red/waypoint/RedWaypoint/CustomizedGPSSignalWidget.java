/*
 * Replaces the GPS signal widget's look with a layout holding a satellite count, a signal icon and
 * a background image. initView sets the starting state, and the base widget's callbacks then
 * change it: onGPSSignalStatusChange picks the icon and count color from the signal level, and
 * onSatelliteNumberChange writes the count. The set_ methods let the caller hide the icon and
 * count, reset the background, or show the zero state when the link drops.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dji.common.flightcontroller.GPSSignalLevel;
import dji.ux.widget.GPSSignalWidget;

public class CustomizedGPSSignalWidget extends GPSSignalWidget {

    private ImageView color_background;
    private ImageView gpsicon;
    private TextView gpsnum;
    /**
     * Icon last chosen for a signal level; it is kept between calls, so a level with no matching
     * branch reuses it.
     */
    private int gpsIconRes = R.drawable.gps0;

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @return new instance of CustomizedGPSSignalWidget
     */
    public CustomizedGPSSignalWidget(Context context) {
        this(context, null);
    }

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @param attrs   attrs from xml that will pass style to the widget
     * @return new instance of CustomizedGPSSignalWidget
     */
    public CustomizedGPSSignalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with this as root attaches the layout to the widget itself, so the views
        // looked up below live inside it.
        View root = LayoutInflater.from(context).inflate(R.layout.widget_gpssignal, this);

        gpsnum = root.findViewById(R.id.text_gpscount);
        gpsnum.setTextColor(Color.WHITE);
        gpsnum.setText("0");

        color_background = root.findViewById(R.id.backgroundimage_gps);
        set_black_background();

        gpsicon = root.findViewById(R.id.gpsicon);
        gpsicon.setImageResource(R.drawable.gps0);
    }

    /**
     * Each level sets both an icon and a count color: levels 1 and 2 look the same, and 3 and 4
     * share an icon but differ in color. A null level changes nothing.
     */
    @Override
    public void onGPSSignalStatusChange(@Nullable GPSSignalLevel gpsSignalLevel) {

        if (gpsSignalLevel!=null) {

            if (gpsSignalLevel.equals(GPSSignalLevel.LEVEL_0)) {
                gpsIconRes = R.drawable.gps0;
                gpsnum.setTextColor(Color.WHITE);
            } else if (gpsSignalLevel.equals(GPSSignalLevel.LEVEL_1)) {
                gpsIconRes  = R.drawable.gps1;
                gpsnum.setTextColor(Color.RED);
            } else if (gpsSignalLevel.equals(GPSSignalLevel.LEVEL_2)) {
                gpsIconRes  = R.drawable.gps1;
                gpsnum.setTextColor(Color.RED);
            } else if (gpsSignalLevel.equals(GPSSignalLevel.LEVEL_3)) {
                gpsIconRes  = R.drawable.gps2;
                gpsnum.setTextColor(Color.CYAN);
            } else if (gpsSignalLevel.equals(GPSSignalLevel.LEVEL_4)) {
                gpsIconRes  = R.drawable.gps2;
                gpsnum.setTextColor(Color.GREEN);
            } else if (gpsSignalLevel.equals(GPSSignalLevel.LEVEL_5)) {
                gpsIconRes  = R.drawable.gps3;
                gpsnum.setTextColor(Color.GREEN);
            }

            // Runs for every non-null level, so a level outside LEVEL_0 to LEVEL_5 re-applies the
            // previous icon and leaves the count color unchanged.
            gpsicon.setImageResource(gpsIconRes);
        }
    }

    @Override
    public void onSatelliteNumberChange(int gpsNumber) {
        gpsnum.setText(String.valueOf(gpsNumber));
    }

    @Override
    public void onRTKEnabled(boolean enabled) {

    }

    public void set_icon_invisible(){
        gpsicon.setVisibility(GONE);
        gpsnum.setVisibility(GONE);
    }

    public void set_black_background(){
        color_background.setBackgroundColor(Color.parseColor("#66000000"));
    }

    /**
     * Resets the icon and count to the zero state but not the count's text color, which keeps
     * whatever the last signal level set.
     */
    public void set_disconnected(){
        gpsIconRes  = R.drawable.gps0;
        gpsicon.setImageResource(gpsIconRes);
        gpsnum.setText("0");
    }
}
