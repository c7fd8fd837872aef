package red.waypoint.RedWaypoint;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

/**
 * A customized seekbar widget.
 *
 * <p>Shows title, units, a numerical value, the actual seekbar and plus/minus buttons.
 */
class CustomizedSeekbarWidget implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, TextView.OnEditorActionListener {
    //region Fields
    private final View view;
    private final Context myContext;
    private final SeekbarWidgetCallback callback;

    private SeekBar seekbar;

    private TextView units;
    private TextView name;
    EditText value;
    private ImageButton plus;
    private ImageButton minus;

    /**
     * Range limits in the widget's base units (meters, km/h). Values are checked against them
     * before any display conversion, and typed input is converted back before it is checked.
     */
    private float MAX;
    private float MIN;
    /**
     * Progress steps per unit of value in float mode. Int mode ignores this and assumes one step
     * per unit.
     */
    private int factor = 1;
    private boolean int_mode = false;
    private boolean one_decimal = true;
    private boolean speed_convert = false;
    private boolean distance_convert = false;

    //endregion

    /**
     * Builds the seekbar widget.
     *
     * @param view  The view holding the widget objects
     * @param context  The context used for resources and services
     * @param container A container that will handle all callbacks this object will do
     */
    public CustomizedSeekbarWidget(View view, Context context, SeekbarWidgetCallback container){
        this.myContext = context;
        this.view = view;
        this.callback = container;
        init_view();
    }

    /**
     * Gets the objects of the widget from the view.
     */
    private void init_view(){

        // Get the objects
        name = view.findViewById(R.id.widget_name_text);
        value = view.findViewById(R.id.widget_value_edittext);
        units = view.findViewById(R.id.widget_units_text);
        seekbar = view.findViewById(R.id.widget_seekbar);
        plus = view.findViewById(R.id.widget_plus_button);
        minus = view.findViewById(R.id.widget_minus_button);
    }

    /**
     * Sets the name that will be shown in the widget.
     *
     * @param s a string with the name
     */
    public void set_name(String s) {
        name.setText(s);
    }

    /**
     * Sets the units that will be shown in the widget.
     *
     * @param s a string with the units
     */
    public void set_units(String s) {
        units.setText(s);
    }

    /**
     * Sets a flag to make distance conversion (m to feet).
     *
     */
    public void set_distance_convert() {
        distance_convert = true;
    }

    /**
     * Sets a flag to make speed conversion (kmh to mph).
     *
     */
    public void set_speed_convert() {
        speed_convert = true;
    }

    /**
     * Sets the initial value that widget will show
     *
     * @param s a string with the initial value
     * @param show_int a flag to handle it the value is shown as integer or float
     * @param show_one_decimal a flag to show float values with one decimal instead of three
     */
    public void set_value(String s, boolean show_int, boolean show_one_decimal) {
        value.setText(s);
        int_mode = show_int;
        one_decimal = show_one_decimal;
    }

    /**
     * Sets the maximum and minimum value of the float number of the widget.
     *
     * @param max the maximum value
     * @param min the minimum value
     */
    public void set_max_min(float max, float min) {
        // This does not touch the seekbar. Call set_seekbar_max_min_factor_progress with matching
        // bounds so that progress maps back into MIN..MAX.
        this.MAX = max;
        this.MIN = min;
    }

    /**
     * Sets the maximum and minimum value of the seekbar associated to the widget and an initial value.
     * Also handles scaling of the MAX/MIN and it's own factor if we want to use float numbers in seekbar.
     *
     * @param max the maximum value
     * @param min the minimum value
     * @param factor the scaling factor between the value and the seekbar progress
     * @param curr the current value that should be shown in the seekbar knob
     */
    public void set_seekbar_max_min_factor_progress(float max, float min, int factor, float curr) {

        this.factor = factor;

        // Example: max 10, min 2, factor 10 and curr 5 give a seekbar max of 80 and a progress of
        // 30. The casts truncate, so products that are not whole numbers lose their fraction.
        float max_number = max*this.factor;
        float min_number = min*this.factor;

        seekbar.setMax((int) (max_number - min_number));
        seekbar.setProgress((int) ((curr - min)*this.factor));
    }

    /**
     * Call this after the set_* methods. Otherwise the initial setProgress already runs
     * onProgressChanged and the callback.
     */
    public void activate_listeners(){
        value.setOnEditorActionListener(this);
        seekbar.setOnSeekBarChangeListener(this);
        plus.setOnClickListener(this);
        minus.setOnClickListener(this);
    }

    public void disable_seekbar_widget(){
        plus.setEnabled(false);
        minus.setEnabled(false);
        name.setEnabled(false);
        value.setEnabled(false);
        units.setEnabled(false);
        seekbar.setEnabled(false);
    }


    /**
     *
     * The following methods are handling what happens when seekbar is moved, button is pressed or
     * value is inserted manually.
     *
     */

    /**
     * Handles the different behaviour if the value is an integer or a float and sets the value.
     *
     * @param seekBar the seekbar that changed
     * @param progress  seekbar variable, the value inside the slider
     * @param fromUser boolean if the event was made by the user or it is because the program.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (int_mode) {

            // Progress is an offset from MIN truncated to an int; for example, MIN 2 and progress
            // 3 give 5.
            int result = (int) MIN + progress;

            // An out-of-range result leaves the text unchanged, but the callback below still
            // fires.
            if (result>=MIN && result<=MAX){

                // This conversion is for display only; the range stays in km/h and meters. The int
                // casts truncate, so 10.9 mph shows as 10.
                if (speed_convert){
                    if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph)){
                        result = (int) UnitsConversions.kmphTOmph(result);
                    } else if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.m_s)){
                        result = (int) UnitsConversions.kmphTOmps(result);
                    }
                }

                if (distance_convert){
                    result = (int) UnitsConversions.meterToFoot(result);
                }

                value.setText(String.format(Locale.US, "%d", result));
                value.setTextColor(myContext.getResources().getColor(R.color.colorBlack));
            }
        } else {

            // Inverse of the progress formula: with MIN 2, factor 10 and progress 30, (30 + 20) /
            // 10 = 5.0.
            float result = (progress+(MIN*factor))/factor;

            if (result >= MIN && result <= MAX){

                if (speed_convert){
                    if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph)){
                        result = UnitsConversions.kmphTOmph(result);
                    } else if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.m_s)){
                        result = UnitsConversions.kmphTOmps(result);
                    }
                }

                if (distance_convert){
                    result = UnitsConversions.meterToFoot(result);
                }

                if (one_decimal){
                    value.setText(String.format(Locale.US, "%.1f", result));
                } else {
                    value.setText(String.format(Locale.US, "%.3f", result));
                }
                value.setTextColor(myContext.getResources().getColor(R.color.colorBlack));
            }
        }

        callback.callbackCall(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //Not needed
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //Not needed
    }


    /**
     * Implements plus and minus buttons and sets the value.
     *
     * @param button  the button that received the click.
     */
    @Override
    public void onClick(View button) {

        // setProgress fires onProgressChanged, which already calls the callback, so the call below
        // repeats it. It also covers a press at either end, where progress does not change.
        switch (button.getId()) {
            case R.id.widget_plus_button:
                if (seekbar.getProgress() < seekbar.getMax()){
                    seekbar.setProgress(seekbar.getProgress()+1);
                }
                break;
            case R.id.widget_minus_button:
                if (seekbar.getProgress()>0){
                    seekbar.setProgress(seekbar.getProgress()-1);
                }
                break;
            default: break;
        }

        callback.callbackCall(value);
    }


    /**
     * Checks a manually inserted value and marks it red if it is out of range.
     *
     * @param textView the edit text of the widget.
     * @param actionId  the editor action that was performed.
     * @param event  the key event, if triggered by a key.
     * @return true if the action was handled.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // event is read only when the action is neither DONE nor NEXT, because of short-circuit
        // evaluation, and only when there is one: other editor actions come without a key event.
        if (textView.getId() == R.id.widget_value_edittext) {

            // Hide soft keyboard
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(value.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Typed text is in display units, so it is converted back to km/h or meters before
                // the range check. Out-of-range input is only colored red; it is not clamped and
                // not applied to the seekbar.
                if (int_mode) {
                    int number = Utils.get_int_from_textview(textView);

                    if (speed_convert){
                        if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph)){
                            number = (int) UnitsConversions.mphTOkmph(number);
                        } else if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.m_s)){
                            number = (int) UnitsConversions.mpsTOkmph(number);
                        }
                    }

                    float result = number;

                    if (distance_convert){
                        // The cast truncates the converted meters even though result is a float.
                        result = (int) UnitsConversions.footToMeter(number);
                    }

                    if(result >= MIN && result <= MAX){
                        textView.setTextColor(myContext.getResources().getColor(R.color.colorBlack));
                    }else{
                        textView.setTextColor(myContext.getResources().getColor(R.color.red_color));
                    }

                } else {
                    float result = Utils.get_float_from_textview(textView);

                    if (speed_convert){
                        if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph)){
                            result = UnitsConversions.mphTOkmph(result);
                        } else if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.m_s)){
                            result = UnitsConversions.mpsTOkmph(result);
                        }
                    }

                    if (distance_convert){
                        result = UnitsConversions.footToMeter(result);
                    }

                    if(result>=MIN && result<=MAX){
                        textView.setTextColor(myContext.getResources().getColor(R.color.colorBlack));
                    }else{
                        textView.setTextColor(myContext.getResources().getColor(R.color.red_color));
                    }
                }

                callback.callbackCall(value);

                return true;
            }
        }

        // Unhandled actions still notify the callback. Returning false leaves the action to the
        // default editor handling.
        callback.callbackCall(value);

        return false;
    }



}
