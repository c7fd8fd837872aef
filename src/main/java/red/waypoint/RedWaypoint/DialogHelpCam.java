/*
 * Walks the user through a chain of help overlays for the camera screen, one GuideView at a time.
 * Each ShowHelpCam call highlights one view of the activity with a bold title and an HTML body.
 * When that overlay is dismissed, it calls ShowHelpCam again for the next panel, so the type
 * argument marks the panel being shown and decides which one follows. The shared
 * GlobalVarsClass.main_dialog_opened flag is held while each overlay is visible and released on
 * its dismiss. The chain runs from type -1 to 18, then resets the help button's background to
 * black.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**************************************************************************************************
 * This class is the responsible of the help panels
 **************************************************************************************************/
class DialogHelpCam{
    /**
     * Used to build each overlay and to read the string resources for every panel's title and
     * body.
     */
    private Context myContext;
    /**
     * Each panel looks up the view it highlights by id in this activity's layout.
     */
    private Activity activity;

    DialogHelpCam(Context context,Activity act){
        this.myContext=context;
        this.activity=act;
    }

    /**
     * idview is the view to highlight and type is this panel's place in the chain, from -1 to 18.
     * helpButton is only passed along so the last dismiss can reset its background. A type outside
     * that range ends the chain on dismiss and leaves the button as it is.
     */
    void ShowHelpCam(final String title, final String body, final int idview, final int type, final Button helpButton)
    {
        // If another dialog or overlay holds the flag, nothing is shown and the chain stops here,
        // because only a dismiss callback schedules the next panel.
        if (!GlobalVarsClass.main_dialog_opened){
            GlobalVarsClass.main_dialog_opened = true;

            // The body is given both as plain text and as a span parsed by Html.fromHtml, and
            // panels passed an empty body show only their title. DismissType.anywhere lets a tap
            // anywhere close the overlay and advance the chain.
            final GuideView myGuide = new GuideView.Builder(myContext)
                    .setTitle(title)
                    .setTitleTypeFace(Typeface.DEFAULT_BOLD)
                    .setContentText(body)
                    .setContentSpan((Spannable) Html.fromHtml(body))
                    .setGravity(Gravity.center)
                    .setTargetView(activity.findViewById(idview))
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            // Clearing the flag must come before the next call, or that call's
                            // guard would see a dialog still open and the chain would end after
                            // one panel.
                            GlobalVarsClass.main_dialog_opened = false;

                            // Each branch shows the panel for type plus one. For example,
                            // dismissing the type -1 panel opens the detect-button panel with type
                            // 0, and dismissing that opens the track-button panel with type 1.
                            if(type==-1){
                                ShowHelpCam(myContext.getString(R.string.Help_detect_header),myContext.getString(R.string.Help_detect),R.id.cam_detect_button,0,helpButton);
                            } else if (type==0) {
                                ShowHelpCam(myContext.getString(R.string.Help_track_header),myContext.getString(R.string.Help_track),R.id.cam_track_button,1,helpButton);
                            } else if (type==1) {
                                ShowHelpCam(myContext.getString(R.string.Help_editcam_header),myContext.getString(R.string.Help_editcam),R.id.cam_view_button,2,helpButton);
                            }else if (type==2) {
                                ShowHelpCam(myContext.getString(R.string.Help_autoshot_header),myContext.getString(R.string.Help_autoshot),R.id.cam_continuous_button,3,helpButton);
                            }else if (type==3) {
                                ShowHelpCam(myContext.getString(R.string.Help_gimbalbut_header),myContext.getString(R.string.Help_gimbalbut),R.id.gimbal_button,4,helpButton);
                            }else if (type==4) {
                                ShowHelpCam(myContext.getString(R.string.Help_expcontr_header),"",R.id.expandcontract_buttoncam,5,helpButton);
                            } else if (type==5) {
                                ShowHelpCam(myContext.getString(R.string.Help_gimbal_header),"",R.id.seekbarlayout,6,helpButton);
                            }else if (type==6) {
                                ShowHelpCam(myContext.getString(R.string.Help_campanel_header),"",R.id.CameraCapturePanel,7,helpButton);
                            }else if (type==7) {
                                ShowHelpCam(myContext.getString(R.string.Help_autoexposure_header),myContext.getString(R.string.Help_autoexposure),R.id.AutoExposureLockWidget,8,helpButton);
                            }else if (type==8) {
                                ShowHelpCam(myContext.getString(R.string.Help_focusexposure_header),myContext.getString(R.string.Help_focusexposure),R.id.FocusExposureSwitchWidget,9,helpButton);
                            }else if (type==9) {
                                ShowHelpCam(myContext.getString(R.string.Help_focusmode_header),myContext.getString(R.string.Help_focusmode),R.id.FocusModeWidget,10,helpButton);
                            }else if (type==10) {
                                ShowHelpCam(myContext.getString(R.string.Help_ISO_header),"",R.id.CameraConfigISOAndEIWidget,11,helpButton);
                            }else if (type==11) {
                                ShowHelpCam(myContext.getString(R.string.Help_shutter_header),"",R.id.CameraConfigShutterWidget,12,helpButton);
                            }else if (type==12) {
                                ShowHelpCam(myContext.getString(R.string.Help_aperture_header),"",R.id.CameraConfigApertureWidget,13,helpButton);
                            }else if (type==13) {
                                ShowHelpCam(myContext.getString(R.string.Help_EV_header),"",R.id.CameraConfigEVWidget,14,helpButton);
                            }else if (type==14) {
                                ShowHelpCam(myContext.getString(R.string.Help_WB_header),"",R.id.CameraConfigWBWidget,15,helpButton);
                            }else if (type==15) {
                                ShowHelpCam(myContext.getString(R.string.Help_storage_header),myContext.getString(R.string.Help_storage),R.id.CameraConfigStorageWidget,16,helpButton);
                            }else if (type==16) {
                                ShowHelpCam(myContext.getString(R.string.Help_videosignal_header),"",R.id.custom_videosignal_icon,17,helpButton);
                            }else if (type==17) {
                                ShowHelpCam(myContext.getString(R.string.Help_battery_header),"",R.id.layout_battery_cam,18,helpButton);
                            }else if (type==18){
                                // The battery panel (type 18) is the last one, so no overlay
                                // follows and the help button's highlight is turned back to black.
                                helpButton.setBackgroundColor(Color.BLACK);
                            }
                        }
                    })
                    .build();
            myGuide.show();
        }

    }
}
