/*
 * Asks for a mission name and saves the current mission file and its thumbnail under that name
 * through GlobalVarsClass.file_class. It guards with secondary_dialog_opened, not
 * main_dialog_opened, so an open main dialog does not block it. The name field is prefilled from
 * acq_name with its last four characters cut off. Enter in the field only hides the soft keyboard.
 * The flag is cleared on dismiss, or right away when the activity cannot show the dialog.
 */
package red.waypoint.RedWaypoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Class to manage the dialog that allows to save a mission file.
 */
class DialogSaveMission {
    /**
     * Must be an Activity, because it is cast to one before showing the dialog; it also supplies
     * the input method service.
     */
    private Context myContext;

    DialogSaveMission(Context context) {
        myContext = context;
    }

    void showSaveMissionDialog() {
        // A second call while this dialog is open is ignored.
        if (!GlobalVarsClass.secondary_dialog_opened) {
            GlobalVarsClass.secondary_dialog_opened = true;
            LayoutInflater li = LayoutInflater.from(myContext);
            @SuppressLint("InflateParams") final ScrollView view = (ScrollView) li.inflate(R.layout.dialog_missionname, null);
            final EditText txtmissionName = view.findViewById(R.id.missionname_edittext);
            txtmissionName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // IME actions with no key event give a null event and fall through to the
                    // default handling; only an Enter key event is consumed here.
                    if (null != event && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        InputMethodManager in = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (null != in) {
                            // HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open.
                            in.hideSoftInputFromWindow(txtmissionName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // Returning true consumes Enter, so the default editor action does not
                        // also run.
                        return true;
                    }

                    return false;
                }
            });

            if (GlobalVarsClass.acq_name != null) {
                // The last four characters are removed, so a 12-character name prefills its first
                // 8; acq_name must have at least 4 characters or substring throws.
                txtmissionName.setText(GlobalVarsClass.acq_name.substring(0, GlobalVarsClass.acq_name.length() - 4));
            }
            if (GlobalVarsClass.activityIsRunning && !((Activity) myContext).isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext, R.style.dialog_style)
                        .setTitle("")
                        .setView(view)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String mission_name = txtmissionName.getText().toString();
                                // An empty name saves nothing and shows an error toast; a name of
                                // only spaces is not empty and is passed on.
                                if (!mission_name.isEmpty()) {
                                    // The file and the thumbnail are saved one after the other
                                    // under the same name.
                                    GlobalVarsClass.file_class.save_mission_file(myContext, mission_name);
                                    GlobalVarsClass.file_class.save_mission_thumbnail(myContext, mission_name);
                                } else {
                                    GlobalFunctions.setResultToToastGlobal(myContext, myContext.getString(R.string.error_mission_name), true);
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                final AlertDialog dlg = builder.create();
                dlg.show();
                // Set after show; it fires for accept, cancel and back, so the guard flag always
                // clears.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.secondary_dialog_opened = false;
                    }
                });
            } else {
                // Without this reset, no later call could ever open the dialog.
                GlobalVarsClass.secondary_dialog_opened = false;
            }
        }
    }
}
