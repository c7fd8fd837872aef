/*
 * Builds and drives the settings panel for one waypoint action in a list of ActionClass objects.
 * fill_action_spinner fills the action-type spinner and shows the pause, speed or gimbal
 * sub-layout that matches the current type. It also wires seekbar widgets whose callbacks write
 * range-checked values back into the selected ActionClass. Type changes are reported through
 * ActionViewCallback with a code: 2 while actions are locked in the free version; 1 when a NONE
 * action gets a type; and 0 with the action index when NONE is picked for an action that already
 * has a type, in which case the type is left unchanged here. The list holds the caller's
 * ActionClass objects, so edits made here are seen wherever those objects are shared.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import red.waypoint.Common.ActionClass;
import red.waypoint.Common.Definitions;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

class Action_View {
    /**
     * A list owned by this class that holds the same ActionClass objects it was given.
     */
    private List<ActionClass> actionwp;
    private final ActionViewCallback callback;
    /**
     * These bounds limit both the gimbal angle widget and the typed angles it accepts.
     */
    private final int gimbal_min_angle;
    private final int gimbal_max_angle;

    /**
     * Copies the references one by one, so later add_a_new_action and remove_action calls change
     * only this class's list and not actionwplist.
     */
    Action_View(List<ActionClass> actionwplist,
                int min_gimbal_angle, int max_gimbal_angle, ActionViewCallback mcallback) {
        callback = mcallback;
        gimbal_min_angle = min_gimbal_angle;
        gimbal_max_angle = max_gimbal_angle;

        actionwp = new ArrayList<>();
        for (int i = 0; i < actionwplist.size(); i++) {
            add_a_new_action(actionwplist.get(i));
        }
    }

    void add_a_new_action(ActionClass a) {
        actionwp.add(a);
    }

    /**
     * Removes by position through List.remove(int), so id must be a valid index.
     */
    void remove_action(int id) {
        actionwp.remove(id);
    }

    /**
     * action_id is an index into actionwp and must be valid; view must contain every layout id
     * looked up below.
     */
    void fill_action_spinner(final Context myContext, View view, final int action_id) {
        final Spinner action_selector = view.findViewById(R.id.action_spinner);
        final LinearLayout master_layout = view.findViewById(R.id.master_action_layout);
        final LinearLayout pause_layout = view.findViewById(R.id.action_pause_layout);
        final LinearLayout speed_layout = view.findViewById(R.id.action_speed_layout);
        final LinearLayout gimbal_layout = view.findViewById(R.id.action_gimbal_layout);
        final ImageButton expand_contract_but = view.findViewById(R.id.action_expandcontract_button);

        // All sub-layouts start hidden; the switch below reopens the one that matches the action's
        // type.
        pause_layout.setVisibility(View.GONE);
        speed_layout.setVisibility(View.GONE);
        gimbal_layout.setVisibility(View.GONE);

        TextView title_text = view.findViewById(R.id.action_text_id);
        // Shows a 1-based number, so action_id 0 is titled with 1.
        title_text.setText(myContext.getResources().getString(R.string.text_action_settings) + " " + (action_id + 1));

        // Positions must match the WPActions ordinals, because the listener compares position with
        // ordinal() and the switch below hard-codes 1 to 6 in this same order.
        List<String> action_names = new ArrayList<>();
        action_names.add(myContext.getResources().getString(R.string.Text_none));
        action_names.add(myContext.getString(R.string.Text_action_pause));
        action_names.add(myContext.getString(R.string.Text_action_speed));
        action_names.add(myContext.getString(R.string.Text_action_gimbal));
        action_names.add(myContext.getString(R.string.Text_action_shot));
        action_names.add(myContext.getString(R.string.Text_action_rec));
        action_names.add(myContext.getString(R.string.Text_action_stoprec));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>
                (myContext, R.layout.spinner_item_style, action_names);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
        action_selector.setAdapter(dataAdapter);

        // Only PAUSE, SPEED and GIMBAL open a sub-layout and the expand button. Other types leave
        // the sub-layouts hidden, and any type not listed is shown at position 0.
        switch (actionwp.get(action_id).type){
            case PAUSE:
                action_selector.setSelection(1, false);
                pause_layout.setVisibility(View.VISIBLE);
                expand_contract_but.setVisibility(View.VISIBLE);
                break;
            case SPEED:
                action_selector.setSelection(2, false);
                speed_layout.setVisibility(View.VISIBLE);
                expand_contract_but.setVisibility(View.VISIBLE);
                break;
            case GIMBAL:
                action_selector.setSelection(3, false);
                gimbal_layout.setVisibility(View.VISIBLE);
                expand_contract_but.setVisibility(View.VISIBLE);
                break;
            case SHOT_IMAGE:
                action_selector.setSelection(4, false);
                break;
            case START_REC:
                action_selector.setSelection(5, false);
                break;
            case STOP_REC:
                action_selector.setSelection(6, false);
                break;
            default:
                action_selector.setSelection(0, false);
                break;
        }

        action_selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // While actions are locked in the free version, any selection raises code 2 and
                // forces the spinner back to position 0 without changing the stored type.
                if (Definitions.free_version && !Definitions.has_unlocked_actions){
                    callback.callbackCall(2, 0);
                    action_selector.setSelection(0,false);
                } else if (position == Definitions.WPActions.NONE.ordinal()) {
                    if (actionwp.get(action_id).type.equals(Definitions.WPActions.NONE)){
                        actionwp.get(action_id).type = Definitions.WPActions.NONE;
                        pause_layout.setVisibility(View.GONE);
                        speed_layout.setVisibility(View.GONE);
                        gimbal_layout.setVisibility(View.GONE);
                    }
                    else {
                        callback.callbackCall(0,action_id);
                       }
                } else if (position == Definitions.WPActions.PAUSE.ordinal()) {
                    // Code 1 is raised only when a NONE action gets a real action, not when
                    // switching between two real actions; for example, PAUSE to SPEED raises
                    // nothing.
                    if (actionwp.get(action_id).type.equals(Definitions.WPActions.NONE)){
                        callback.callbackCall(1,0);
                    }
                    actionwp.get(action_id).type = Definitions.WPActions.PAUSE;
                    pause_layout.setVisibility(View.VISIBLE);
                    speed_layout.setVisibility(View.GONE);
                    gimbal_layout.setVisibility(View.GONE);
                    expand_contract_but.setVisibility(View.VISIBLE);
                } else if (position == Definitions.WPActions.SPEED.ordinal()) {
                    if (actionwp.get(action_id).type.equals(Definitions.WPActions.NONE)){
                        callback.callbackCall(1,0);
                    }
                    actionwp.get(action_id).type = Definitions.WPActions.SPEED;
                    pause_layout.setVisibility(View.GONE);
                    speed_layout.setVisibility(View.VISIBLE);
                    gimbal_layout.setVisibility(View.GONE);
                    expand_contract_but.setVisibility(View.VISIBLE);
                } else if (position == Definitions.WPActions.GIMBAL.ordinal()) {
                    if (actionwp.get(action_id).type.equals(Definitions.WPActions.NONE)){
                        callback.callbackCall(1,0);
                    }
                    actionwp.get(action_id).type = Definitions.WPActions.GIMBAL;
                    pause_layout.setVisibility(View.GONE);
                    speed_layout.setVisibility(View.GONE);
                    gimbal_layout.setVisibility(View.VISIBLE);
                    expand_contract_but.setVisibility(View.VISIBLE);
                } else if (position == Definitions.WPActions.SHOT_IMAGE.ordinal()) {
                    if (actionwp.get(action_id).type.equals(Definitions.WPActions.NONE)){
                        callback.callbackCall(1,0);
                    }
                    // Image and recording actions show no sub-layout, so the expand button is
                    // hidden as well.
                    actionwp.get(action_id).type = Definitions.WPActions.SHOT_IMAGE;
                    pause_layout.setVisibility(View.GONE);
                    speed_layout.setVisibility(View.GONE);
                    gimbal_layout.setVisibility(View.GONE);
                    expand_contract_but.setVisibility(View.GONE);
                } else if (position == Definitions.WPActions.START_REC.ordinal()) {
                    if (actionwp.get(action_id).type.equals(Definitions.WPActions.NONE)){
                        callback.callbackCall(1,0);
                    }
                    actionwp.get(action_id).type = Definitions.WPActions.START_REC;
                    pause_layout.setVisibility(View.GONE);
                    speed_layout.setVisibility(View.GONE);
                    gimbal_layout.setVisibility(View.GONE);
                    expand_contract_but.setVisibility(View.GONE);
                } else if (position == Definitions.WPActions.STOP_REC.ordinal()) {
                    if (actionwp.get(action_id).type.equals(Definitions.WPActions.NONE)){
                        callback.callbackCall(1,0);
                    }
                    actionwp.get(action_id).type = Definitions.WPActions.STOP_REC;
                    pause_layout.setVisibility(View.GONE);
                    speed_layout.setVisibility(View.GONE);
                    gimbal_layout.setVisibility(View.GONE);
                    expand_contract_but.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        View myview = view.findViewById(R.id.action_pause_view);
        SeekbarWidgetCallback scallback = new SeekbarWidgetCallback(){
            public void callbackCall(EditText changedValue){

                // Values outside 1 to 60 seconds are ignored and the stored time keeps its
                // previous value; for example, 0 or 90 leaves it unchanged.
                int pause_time = Utils.get_int_from_textview(changedValue);

                if (pause_time >= 1 && pause_time <= 60) {
                    actionwp.get(action_id).time = pause_time;

                }

            }
        };


        CustomizedSeekbarWidget cPauseBar = new CustomizedSeekbarWidget
                (myview, myContext,scallback);
        cPauseBar.set_name(myContext.getResources().getString(R.string.Text_pause));
        cPauseBar.set_units(myContext.getResources().getString(R.string.units_seconds));
        cPauseBar.set_value(String.format(Locale.US,"%d",actionwp.get(action_id).time), true, false);
        cPauseBar.set_max_min(60,1);
        cPauseBar.set_seekbar_max_min_factor_progress(60,1,1,actionwp.get(action_id).time);
        cPauseBar.activate_listeners();

        View myview2 = view.findViewById(R.id.action_speed_view);
        SeekbarWidgetCallback scallback2 = new SeekbarWidgetCallback(){
            public void callbackCall(EditText changedValue){
                // The typed value is in the user's display unit. It is converted first because
                // speed is stored in km/h, which is why the km_h case does nothing.
                float temp = Utils.get_float_from_textview(changedValue);

                switch (GlobalVarsClass.units_speed){
                    case km_h:
                        break;
                    case mph:
                        temp = UnitsConversions.mphTOkmph(temp);
                        break;
                    case m_s:
                        temp = UnitsConversions.mpsTOkmph(temp);
                        break;
                }
                // The 0 to 32 check runs after conversion, so it bounds the km/h value whatever
                // unit was typed; for example, 40 typed in km/h is ignored.
                if (temp >= 0 && temp <= 32) {
                    actionwp.get(action_id).speed = temp;

                }

            }
        };


        CustomizedSeekbarWidget cSpeedBar = new CustomizedSeekbarWidget
                (myview2, myContext,scallback2);
        cSpeedBar.set_name(myContext.getResources().getString(R.string.Text_speed));

        // The stored km/h speed is converted to the display unit for the text, formatted with one
        // decimal and Locale.US so the separator is a dot.
        switch (GlobalVarsClass.units_speed){
            case km_h:
                cSpeedBar.set_units(myContext.getResources().getString(R.string.units_km_h_space));
                cSpeedBar.set_value(String.format(Locale.US,"%.1f",
                        actionwp.get(action_id).speed),false,true);
                break;
            case mph:
                cSpeedBar.set_units(myContext.getResources().getString(R.string.units_mph_space));
                cSpeedBar.set_value(String.format(Locale.US,"%.1f",
                        UnitsConversions.kmphTOmph(actionwp.get(action_id).speed)),false,true);
                cSpeedBar.set_speed_convert();
                break;
            case m_s:
                cSpeedBar.set_units(myContext.getResources().getString(R.string.units_m_s_space));
                cSpeedBar.set_value(String.format(Locale.US,"%.1f",
                        UnitsConversions.kmphTOmps(actionwp.get(action_id).speed)),false,true);
                cSpeedBar.set_speed_convert();
                break;
        }

        cSpeedBar.set_max_min(32,0);
        // Progress starts at the stored km/h value cut to an int, so 12.7 becomes 12.
        cSpeedBar.set_seekbar_max_min_factor_progress(32,0,1,
                (int)actionwp.get(action_id).speed);
        cSpeedBar.activate_listeners();

        //GIMBAL TIME
        myview = view.findViewById(R.id.action_gimbal_time_view);
        scallback = new SeekbarWidgetCallback(){
            public void callbackCall(EditText changedValue){
                float temp = Utils.get_float_from_textview(changedValue);


                // Gimbal times outside 0.1 to 25.5 seconds are ignored.
                if (temp >= 0.1f && temp <= 25.5f) {
                    actionwp.get(action_id).gimbal_time = temp;

                }

            }
        };


        CustomizedSeekbarWidget cGimbalTimebar = new CustomizedSeekbarWidget
                (myview, myContext,scallback);
        cGimbalTimebar.set_name(myContext.getResources().getString(R.string.Text_time));
        cGimbalTimebar.set_units(myContext.getResources().getString(R.string.units_seconds));
        cGimbalTimebar.set_value(String.format(Locale.US,"%.1f",actionwp.get(action_id).gimbal_time), false, true);
        cGimbalTimebar.set_max_min(25.5f,0.1f);
        // Progress starts at the time cut to an int, so 2.5 s starts at 2 while the text shows
        // 2.5.
        cGimbalTimebar.set_seekbar_max_min_factor_progress(25.5f,0.1f,1,
                (int)actionwp.get(action_id).gimbal_time);
        cGimbalTimebar.activate_listeners();


        myview = view.findViewById(R.id.action_gimbal_angle_view);
        scallback = new SeekbarWidgetCallback(){
            public void callbackCall(EditText changedValue){
                float temp = Utils.get_float_from_textview(changedValue);


                // Accepts only angles within the bounds given to the constructor; any other value
                // keeps the old angle.
                if (temp >= gimbal_min_angle && temp <= gimbal_max_angle) {
                    actionwp.get(action_id).gimbal_angle = temp;

                }
            }
        };

        CustomizedSeekbarWidget cGimbalAnglebar = new CustomizedSeekbarWidget
                (myview, myContext,scallback);
        cGimbalAnglebar.set_name(myContext.getResources().getString(R.string.Text_angle));
        cGimbalAnglebar.set_units(myContext.getResources().getString(R.string.units_deg));
        cGimbalAnglebar.set_value(String.format(Locale.US,"%.1f",actionwp.get(action_id).gimbal_angle), false, true);
        cGimbalAnglebar.set_max_min(gimbal_max_angle,gimbal_min_angle);
        cGimbalAnglebar.set_seekbar_max_min_factor_progress(gimbal_max_angle,gimbal_min_angle,1,
                (int)actionwp.get(action_id).gimbal_angle);
        cGimbalAnglebar.activate_listeners();

        // Toggles master_layout and swaps the icon to match: the expand icon while collapsed and
        // the contract icon while open.
        expand_contract_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (master_layout.getVisibility()==View.VISIBLE){
                    expand_contract_but.setImageDrawable(myContext.getResources().getDrawable(R.drawable.expand_icon));
                    master_layout.setVisibility(View.GONE);


                } else{
                    expand_contract_but.setImageDrawable(myContext.getResources().getDrawable(R.drawable.contract_icon));
                    master_layout.setVisibility(View.VISIBLE);

                }
            }
        });
    }


    /**
     * Replaces the whole list with a new one holding newlist's objects. Widgets filled earlier
     * still write through action_id into whichever list is current when their callbacks fire.
     */
    void update_actionlist(List<ActionClass> newlist){
        actionwp = new ArrayList<>();
        for (int i=0; i< newlist.size(); i++){
            add_a_new_action(newlist.get(i));
        }
    }


}
