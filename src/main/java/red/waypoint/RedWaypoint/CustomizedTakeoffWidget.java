package red.waypoint.RedWaypoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import dji.ux.widget.TakeOffWidget;

/**
 * Take-off and landing button. The icon follows the take-off and landing callbacks, and islanding
 * reports whether a landing is in progress.
 */
public class CustomizedTakeoffWidget extends TakeOffWidget {

    /**
     * Keep view fields like this one without initializers. Java assigns initializers after the
     * superclass constructor returns, which would overwrite anything set earlier.
     */
    private ImageView takeofficon;
    private int takeoffIconRes = R.drawable.takeoff_icon;
    private boolean drone_state_landing = false;

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @return new instance of CustomizedTakeoffWidget
     */
    public CustomizedTakeoffWidget(Context context) {
        this(context, null);
    }

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @param attrs   attrs from xml that will pass style to the widget
     * @return new instance of CustomizedTakeoffWidget
     */
    public CustomizedTakeoffWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizedTakeoffWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onTakeOffEnable(boolean isTakeOffEnabled) {
        // Mirrors take-off availability into the view's enabled state.
        setEnabled(isTakeOffEnabled);
    }

    @Override
    public void onTakeOffStatusChange(boolean state) {
        // True switches to the auto-land icon. Both branches clear the landing flag.
        if (state) {
            drone_state_landing = false;
            takeoffIconRes = R.drawable.autoland_icon;
        } else {
            drone_state_landing = false;
            takeoffIconRes = R.drawable.takeoff_icon;
        }
        takeofficon.setImageResource(takeoffIconRes);
    }

    @Override
    public void onLandingStatusChange(boolean state) {
        // Only an active landing sets the flag and shows the cancel icon. When it ends, the icon
        // returns to auto-land, not to take-off.
        if (state) {
            drone_state_landing = true;
            takeoffIconRes = R.drawable.autoland_cancel_icon;
        } else {
            drone_state_landing = false;
            takeoffIconRes = R.drawable.autoland_icon;
        }
        takeofficon.setImageResource(takeoffIconRes);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {

        View root = LayoutInflater.from(context).inflate(R.layout.widget_takeoofland, this);

        takeofficon = root.findViewById(R.id.image_takeoff_land);
        takeofficon.setImageResource(R.drawable.takeoff_icon);

        // Lets the widget itself receive taps.
        setClickable(true);
    }

    public boolean islanding(){
        return drone_state_landing;
    }
}
