/*
 * Replaces the remote controller signal widget's look with a layout holding a controller icon, a
 * signal-strength icon and a background image. initView sets the starting images, and the base
 * widget's onRemoteControllerSignalStrengthChange then swaps the strength icon by sorting the
 * signal value into ranges. The set_ methods let the caller hide both icons, reset the background
 * or show the lowest-strength image.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import dji.ux.widget.RemoteControlSignalWidget;

public class CustomizedRemoteControlWidget extends RemoteControlSignalWidget {

    private ImageView remotecontrolsignalicon;
    private ImageView remotecontrolicon;
    private ImageView color_background;

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @return new instance of CustomizedRemoteControlWidget
     */
    public CustomizedRemoteControlWidget(Context context) {
        this(context, null);
    }

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @param attrs   attrs from xml that will pass style to the widget
     * @return new instance of CustomizedRemoteControlWidget
     */
    public CustomizedRemoteControlWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {

        View root = LayoutInflater.from(context).inflate(R.layout.widget_remotecontroller, this);

        color_background = root.findViewById(R.id.backgroundimage_remotecontrol);
        set_black_background();

        remotecontrolsignalicon = root.findViewById(R.id.remotecontrolsignal_icon);
        remotecontrolsignalicon.setImageResource(R.drawable.signal0);

        remotecontrolicon = root.findViewById(R.id.remotecontrolicon);
        remotecontrolicon.setImageResource(R.drawable.remotecontrolicon);

    }

    /**
     * Picks the first range whose upper bound exceeds the signal: below 10 gives signal0, 10 to 19
     * signal1, 20 to 39 signal2, 40 to 59 signal3, 60 to 79 signal4, and 80 or more signal5. For
     * example, 45 lands on signal3, and a negative value falls into signal0.
     */
    @Override
    public void onRemoteControllerSignalStrengthChange(final int signal) {
        int imageid;
        if (signal<10){
            imageid = R.drawable.signal0;
        }else if (signal<20){
            imageid = R.drawable.signal1;
        }else if (signal<40){
            imageid = R.drawable.signal2;
        }else if (signal<60){
            imageid = R.drawable.signal3;
        }else if (signal<80){
            imageid = R.drawable.signal4;
        }else {
            imageid = R.drawable.signal5;
        }

        remotecontrolsignalicon.setImageResource(imageid);
    }

    /**
     * Both icons go GONE, so they stop taking layout space, while the background image stays
     * visible.
     */
    public void set_icon_invisible(){
        remotecontrolsignalicon.setVisibility(GONE);
        remotecontrolicon.setVisibility(GONE);
    }

    public void set_black_background(){
        color_background.setBackgroundColor(Color.parseColor("#66000000"));
    }

    public void set_disconnected(){
        remotecontrolsignalicon.setImageResource(R.drawable.signal0);
    }
}
