package red.waypoint.RedWaypoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import dji.ux.widget.ReturnHomeWidget;

/**
 * Return-home button whose icon changes while a return home can be canceled. isgoinghome exposes
 * that state.
 */
public class CustomizedHomeWidget extends ReturnHomeWidget {

    private ImageView homeicon;
    private boolean drone_state_goinghome = false;

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @return new instance of CustomizedHomeWidget
     */
    public CustomizedHomeWidget(Context context) {
        this(context, null);
    }

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @param attrs   attrs from xml that will pass style to the widget
     * @return new instance of CustomizedHomeWidget
     */
    public CustomizedHomeWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizedHomeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {

        View root = LayoutInflater.from(context).inflate(R.layout.widget_home, this);

        homeicon = root.findViewById(R.id.image_home);
        homeicon.setImageResource(R.drawable.home_icon);
    }

    @Override
    public void onReturnHomeEnable(boolean isHomeAvailable) {
        // Any call clears the going-home state; the argument is not read.
        drone_state_goinghome = false;
        homeicon.setImageResource(R.drawable.home_icon);
    }

    @Override
    public void onCancelReturnHomeEnable(boolean isCancelEnable) {
        // A cancelable return is taken to mean the aircraft is going home, so the icon switches to
        // its cancel form.
        if (isCancelEnable){
            drone_state_goinghome = true;
            homeicon.setImageResource(R.drawable.nohome_icon);
        } else {
            drone_state_goinghome = false;
            homeicon.setImageResource(R.drawable.home_icon);
        }
    }

    /**
     * Reflects only the last cancel-enable or return-home-enable callback.
     */
    public boolean isgoinghome(){
        return drone_state_goinghome;
    }
}
