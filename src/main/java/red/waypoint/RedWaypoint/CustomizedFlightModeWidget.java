/*
 * Replaces the SDK flight mode widget's look with its own layout: a text label over a translucent
 * background, next to an icon. Each mode report is mapped to a localized label shown in red.
 * "Joystick" shows the automatic or the virtual-stick label, chosen by the flag set through
 * set_Vstick_mission_mode. "OPTI" is shown as is in red, any other string as is in white, and null
 * changes nothing. Public helpers let a screen hide the icon, reapply the dark background or show
 * the disconnected text.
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

import dji.ux.widget.FlightModeWidget;

public class CustomizedFlightModeWidget extends FlightModeWidget {


    private TextView flightmodevalue;
    private ImageView flightmodeviewicon;
    private ImageView color_background;
    private boolean rw_mission=false;
    private Context myContext;

    public CustomizedFlightModeWidget(Context context) {
        this(context, null, 0);
    }

    public CustomizedFlightModeWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizedFlightModeWidget(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.myContext=context;
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this widget as root attaches the layout's views to it, so the views found
        // below belong to this widget.
        View v = LayoutInflater.from(context).inflate(R.layout.widget_flightmodedrone, this);

        flightmodevalue=v.findViewById(R.id.text_flightmode);
        // The label stays empty until the first mode report arrives.
        flightmodevalue.setText("");
        flightmodevalue.setPadding(5,0,0,0);

        color_background= v.findViewById(R.id.backgroundimage_flightmode);
        // Applied during inflation so the background is dark from the start.
        set_black_background();

        flightmodeviewicon= v.findViewById(R.id.flightmodeicon);
        flightmodeviewicon.setImageResource(R.drawable.drone_black);
    }

    @Override
    public void onFlyControllerModeChange(@Nullable String flyControllerMode) {
        if (flyControllerMode != null) {
            // Matching is exact and case-sensitive, so "joystick" in lower case would reach the
            // final branch and show as is in white.
            if (flyControllerMode.equals("Joystick")) {
                flightmodevalue.setTextColor(Color.RED);
                // With rw_mission set, a "Joystick" report reads as the automatic label instead of
                // the virtual-stick label.
                if (rw_mission)
                    flightmodevalue.setText(myContext.getResources().getString(R.string.automatic));
                else
                    flightmodevalue.setText(myContext.getResources().getString(R.string.vstick));
            }
            else {
                if (flyControllerMode.equals("POI")) {
                    flightmodevalue.setTextColor(Color.RED);
                    flightmodevalue .setText(myContext.getResources().getString(R.string.orbit));
                }
                else {
                    if (flyControllerMode.equals("Landing")) {
                        flightmodevalue.setTextColor(Color.RED);
                        flightmodevalue .setText(myContext.getResources().getString(R.string.landing));
                    }
                    else {
                        if (flyControllerMode.equals("TakeOff")) {
                            flightmodevalue.setTextColor(Color.RED);
                            flightmodevalue.setText(myContext.getResources().getString(R.string.takeoff));
                        } else {
                            if (flyControllerMode.equals("GoHome")) {
                                flightmodevalue.setTextColor(Color.RED);
                                flightmodevalue .setText(myContext.getResources().getString(R.string.gohome));
                            }
                            else {
                                if (flyControllerMode.equals("FM")) {
                                    flightmodevalue.setTextColor(Color.RED);
                                    flightmodevalue.setText(myContext.getResources().getString(R.string.Follow));
                                }
                                else {
                                    if (flyControllerMode.equals("P-Atti")) {
                                        flightmodevalue.setTextColor(Color.RED);
                                        flightmodevalue .setText(myContext.getResources().getString(R.string.Patti));
                                    }
                                    else {
                                        if (flyControllerMode.equals("GPS")) {
                                            flightmodevalue.setTextColor(Color.RED);
                                            flightmodevalue .setText(myContext.getResources().getString(R.string.gps));
                                        }
                                        else {
                                            if (flyControllerMode.equals("Sport")) {
                                                flightmodevalue.setTextColor(Color.RED);
                                                flightmodevalue.setText(myContext.getResources().getString(R.string.SPORT));
                                            }
                                            else {
                                                if (flyControllerMode.equals("ActiveTrack")) {
                                                    flightmodevalue.setTextColor(Color.RED);
                                                    flightmodevalue.setText(myContext.getResources().getString(R.string.activetrack));
                                                }
                                                else {
                                                    if (flyControllerMode.equals("OPTI")) {
                                                        flightmodevalue.setTextColor(Color.RED);
                                                        // Unlike the cases above, this mode has no
                                                        // translated label; its raw text is shown, but in
                                                        // red.
                                                        flightmodevalue.setText(flyControllerMode);
                                                    }
                                                    else {
                                                        // Any mode not listed above is shown as the raw
                                                        // string in white, marking it as not one of the
                                                        // highlighted modes.
                                                        flightmodevalue.setTextColor(Color.WHITE);
                                                        flightmodevalue .setText(flyControllerMode);
                                                    }

                                                }

                                            }

                                        }

                                    }

                                }

                            }
                        }
                    }
                }
            }
        }
    }

    public void set_icon_invisible() {
        // GONE also frees the icon's space; the icon field is set in initView, so this works only
        // after that has run.
        flightmodeviewicon.setVisibility(GONE);
    }
    public void set_black_background() {
        // The alpha byte 0x66 is 102 of 255, about 40 percent opaque.
        color_background.setBackgroundColor(Color.parseColor("#66000000")); //black 40%
    }

    public void set_disconnected() {
        // The next mode report overwrites this text and colour.
        flightmodevalue.setTextColor(Color.RED);
        flightmodevalue.setText(R.string.Disconnected);
    }

    public void set_Vstick_mission_mode (boolean rw) {
        // Only affects how later "Joystick" reports are labelled; the text already shown is not
        // refreshed.
        rw_mission=rw;
    }

}
