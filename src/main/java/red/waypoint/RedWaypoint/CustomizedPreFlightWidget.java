package red.waypoint.RedWaypoint;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dji.ux.widget.PreFlightStatusWidget;

/**
 * The status text widget shows useful information of the aircraft, like warning and error message
 * of the aircraft.
 */
public class CustomizedPreFlightWidget extends PreFlightStatusWidget {
    //region Fields
    private TextView statusvalue;
    private ImageView color_background;
    //endregion

    //region Lifecycle

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @return new instance of CustomizedPreFlightWidget
     */
    public CustomizedPreFlightWidget(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor of the widget.
     *
     * @param context The context required to create the widget
     * @param attrs   attrs from xml that will pass style to the widget
     * @return new instance of CustomizedPreFlightWidget
     */
    public CustomizedPreFlightWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizedPreFlightWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {

        View root = LayoutInflater.from(context).inflate(R.layout.widget_preflight, this);

        statusvalue = root.findViewById(R.id.text_status);
        // Padding is in pixels, so the 5-pixel indent does not scale with screen density.
        statusvalue.setPadding(5,0,0,0);
        statusvalue.setText("");

        color_background = root.findViewById(R.id.backgroundimage_status);
        // Neutral background shown until the first status arrives. parseColor throws on a
        // malformed string, so edits must keep the #AARRGGBB form.
        color_background.setBackgroundColor(Color.parseColor( "#66babbab"));
    }


    @Override
    public void onStatusChange(
            final String prefix, final StatusType statusType, final boolean allAreFine) {

        // statusType must be non-null, because switching on a null enum throws. Statuses not
        // listed keep the previous background.
        switch (statusType) {
            case GOOD: {
                color_background.setBackgroundColor(Color.parseColor("#66008000"));
            }
            break;
            case WARNING: {
                color_background.setBackgroundColor(Color.parseColor("#66ff8040"));
            }
            break;
            case ERROR: {
                color_background.setBackgroundColor(Color.parseColor("#66CC0000"));
            }
            break;
            case OFFLINE: {
                color_background.setBackgroundColor(Color.parseColor("#66000000"));
            }
            break;
            default:
                break;
        }

        // The text is updated for every status, including ones that leave the color unchanged.
        statusvalue.setText(prefix);
    }
}
