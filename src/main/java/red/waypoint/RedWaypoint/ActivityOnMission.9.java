package red.waypoint.RedWaypoint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import com.google.android.gms.maps.model.LatLng;

import dji.common.Stick;
import dji.common.airlink.LightbridgeTransmissionMode;
import dji.common.airlink.SignalQualityCallback;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.product.Model;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;

/**
 * Mission screen. It wires the aircraft's flight controller, air link and remote controller
 * callbacks to the shared state in GlobalVarsClass, the map and the live video surface. It also
 * stops missions on pilot input.
 */
public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener , TextureView.SurfaceTextureListener, View.OnLongClickListener,SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener
{
    private int surface_width;
    private int surface_height;
    private TextureView  video_surface_texture=null;
    private ControlModesClass  controlmodeclass = new ControlModesClass();

    private VideoFeeder.VideoDataListener mReceivedVideoDataListener = null;
    private DJICodecManager mCodecManager = null;
    private boolean rc_connected =false;
    private boolean dji_is_connected =false;
    private VirtualHeadingClass virtualheadingclass =new VirtualHeadingClass();
    private HardwareState.FlightModeSwitch rc_switch;
    private FollowMeClass followmeclass = new FollowMeClass(this);
    private SimulatorClass simulator = new SimulatorClass(this);
    private boolean mission_rwp_on=false;
    private boolean mission_vstick_on=false;
    private ToggleButton simulation_but;
    private SeekBar  manualturn, manualelevate;
    private ImageView VideoSignal_icon;
    private AirLink mAirlink;
    private RemoteController mRC;
    private boolean dialog_reguire_country_once=false;
    private ARClass arclass =new ARClass();
    private int MAX_TURN_Seekbar=200;
    private int MAX_ELEV_Seekbar=80;
   private void ask_autoland()
    {
        // Dialogs are shown only while the activity runs and is not finishing, because showing one
        // on a finishing activity fails on Android.
        if(GlobalVarsClass.activityIsRunning)
        {
            if (!isFinishing())
            {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.sms_autoland_ask)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                autoland();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                // The message view exists only after show(), so centring has to come after it.
                TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                msg.setGravity(Gravity.CENTER);
                dialog.show();
            }
        }
    }
    private void autoland()
    {
        if (GlobalVarsClass.mFlightController != null)
        {
            GlobalVarsClass.mFlightController.startLanding(new CommonCallbacks.CompletionCallback()
            {
                @Override
                public void onResult(DJIError error)
                {
                    if (error != null)
                    {setResultToToast(getString(R.string.error_landing) + error.getDescription(), true);}
                    else
                    {setResultToToast(getString(R.string.toast_start_landing),false);}
                }
            });
        }
    }
    private void auto_cancel_land()
    {
        if (GlobalVarsClass.mFlightController != null)
        {
            // This acts as a toggle. During auto landing it cancels the landing. Otherwise it asks
            // whether to start landing.
            if(GlobalVarsClass.mFlightController.getState().getFlightMode().equals(FlightMode.AUTO_LANDING))
            {
                GlobalVarsClass.mFlightController.cancelLanding(new CommonCallbacks.CompletionCallback()
                {
                    @Override
                    public void onResult(DJIError error)
                    {
                        if (error != null)
                        {setResultToToast(getString(R.string.error_cancel_landing) + error.getDescription(), true);}
                        else
                        {setResultToToast(getString(R.string.toast_canceled_landing),false);}
                    }
                });
            }
            else
            {
                ask_autoland();//the drone isn't in landing mode  and we ask if we want to go in landing mode.
            }
        }
    }
    private void ask_gohome()
    {
        if(GlobalVarsClass.activityIsRunning)
        {
            if (!isFinishing())
            {
                // Same guards as the landing prompt, for the same reason.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.sms_gohome_ask)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                autogohome();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                // The message view exists only after show(), so centring has to come after it.
                TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                msg.setGravity(Gravity.CENTER);
                dialog.show();
            }
        }
    }
    private void autogohome()
    {
        if (GlobalVarsClass.mFlightController != null)
        {
            GlobalVarsClass.mFlightController.startGoHome(new CommonCallbacks.CompletionCallback()
            {
                @Override
                public void onResult(DJIError error)
                {
                    if (error != null)
                    {setResultToToast(getString(R.string.error_gohome) + error.getDescription(), true);}
                    else
                    {setResultToToast(getString(R.string.toast_start_gohome),false);}
                }
            });
        }
    }
    private void auto_cancelgohome()
    {
        if (GlobalVarsClass.mFlightController != null)
        {
            // Unlike landing, cancelGoHome is sent without checking the current flight mode. Any
            // error from the aircraft is shown as a toast.
            GlobalVarsClass.mFlightController.cancelGoHome(new CommonCallbacks.CompletionCallback()
            {
                @Override
                public void onResult(DJIError error)
                {
                    if (error != null)
                    {setResultToToast(getString(R.string.error_cancel_gohome) + error.getDescription(), true);}
                    else
                    {setResultToToast(getString(R.string.toast_canceled_gohome),false);}
                }
            });
        }
    }

    //video
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        surface_width=width;
        surface_height=height;
        // The AR centre is half the surface size with integer division, so a width of 1081 gives
        // cx=540.
        arclass.cx =surface_width/2;
        arclass.cy =surface_height/2;
        // Only one codec manager exists at a time. onSurfaceTextureDestroyed nulls it, so the next
        // available surface creates a fresh one.
        if (mCodecManager == null)
        {mCodecManager = new DJICodecManager(this, surface, width, height);}
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        surface_width=width;
        surface_height=height;
        // The AR centre is kept in step with size changes. The codec manager is not recreated
        // here.
        arclass.cx =surface_width/2;
        arclass.cy =surface_height/2;
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        if (mCodecManager != null)
        {
            mCodecManager.cleanSurface();
            mCodecManager = null;
        }
        return false;
    }
    private void initPreviewer()
    {
        BaseProduct product = MApplication.getProductInstance();
        // Without a connected product, no video listener is attached and only a toast is shown.
        if (product == null || !product.isConnected())
        {
            setResultToToast(getString(R.string.error_disconnected),true);
        }
        else
        {
            if (null != video_surface_texture)
            {
                video_surface_texture.setSurfaceTextureListener(this);
            }
            // The video data listener is registered only for a recognised aircraft model.
            if (!product.getModel().equals(Model.UNKNOWN_AIRCRAFT))
            {
                VideoFeeder.getInstance().getPrimaryVideoFeed().addVideoDataListener(mReceivedVideoDataListener);
            }
        }
    }
    private void uninitPreviewer()
    {
        if(MApplication.getCameraInstance() != null)
        {VideoFeeder.getInstance().getPrimaryVideoFeed().addVideoDataListener(null);}
    }
    private void initFlightController()
    {
        BaseProduct product = MApplication.getProductInstance();
        // dji_is_connected reflects only whether a product is connected. The flight controller is
        // taken only from an Aircraft.
        if (product == null || !product.isConnected())
        {dji_is_connected=false;}
        else
        {
            dji_is_connected=true;
            if (product instanceof Aircraft)
            {
                GlobalVarsClass.mFlightController = ((Aircraft) product).getFlightController();
            }
        }
        // A flight controller left from an earlier call is still used when the product is now
        // missing.
        if (GlobalVarsClass.mFlightController != null)
        {
            // The current control modes are saved before setjoystickcontrolMode overwrites them.
            // Reversing these steps would store the joystick modes instead.
            controlmodeclass.mPrevFlightCoordinateSystem = GlobalVarsClass.mFlightController.getRollPitchCoordinateSystem();
            controlmodeclass.mPrevYawControlMode    = GlobalVarsClass.mFlightController.getYawControlMode();
            controlmodeclass.mPrevRollPitchControlMode= GlobalVarsClass.mFlightController.getRollPitchControlMode();
            controlmodeclass.mPrevVerticalControlMode = GlobalVarsClass.mFlightController.getVerticalControlMode();
            controlmodeclass.setjoystickcontrolMode();//JOYSTICK MODE FOR THOSE MODES
            //simulator
            simulator.simulator_on = GlobalVarsClass.mFlightController.getSimulator().isSimulatorActive();
            // The toggle is set from the aircraft's real simulator state, so it matches even if
            // the simulator was started outside this activity.
            simulation_but.setChecked(simulator.simulator_on);
            GlobalVarsClass.mFlightController.setStateCallback(new FlightControllerState.Callback()
            {
                @Override
                public void onUpdate(@NonNull FlightControllerState djiFlightControllerCurrentState)
                {
                    // While the simulator flag is set, flying state, timer, position, speed and
                    // heading are not taken from this callback. The home location and the
                    // landing/go-home checks below still run.
                    if (!simulator.simulator_on)
                    {
                        // The flight timer restarts only on a change of flying state. Takeoff
                        // stores the start time and landing zeroes drone_time, so repeated updates
                        // in the same state keep the original start.
                        if (GlobalVarsClass.drone_state_flying != djiFlightControllerCurrentState.isFlying())
                        {
                            GlobalVarsClass.drone_state_flying = djiFlightControllerCurrentState.isFlying();
                            if (GlobalVarsClass.drone_state_flying)
                            {GlobalVarsClass.drone_start_time = System.currentTimeMillis();}
                            else
                            {GlobalVarsClass.drone_time=0;}
                        }
                        if (GlobalVarsClass.drone_state_flying)
                        {
                            // Elapsed flight time in milliseconds, recomputed on every state
                            // update while flying.
                            GlobalVarsClass.drone_time = (System.currentTimeMillis() - GlobalVarsClass.drone_start_time);
                        }
                        GlobalVarsClass.droneLocationLat=djiFlightControllerCurrentState.getAircraftLocation().getLatitude();
                        GlobalVarsClass.droneLocationLng=djiFlightControllerCurrentState.getAircraftLocation().getLongitude();
                        GlobalVarsClass.droneLocationAlt=djiFlightControllerCurrentState.getAircraftLocation().getAltitude();

                        float vx = djiFlightControllerCurrentState.getVelocityX();
                        float vy = djiFlightControllerCurrentState.getVelocityY();
                        float vz = djiFlightControllerCurrentState.getVelocityZ();
                        // v is the squared horizontal speed. droneSpeedXY stays in the
                        // controller's velocity units, while droneSpeed is the 3D magnitude scaled
                        // by 3.6 (m/s to km/h). Example: vx=3, vy=4, vz=0 gives droneSpeedXY=5 and
                        // droneSpeed=18.
                        float v = vx*vx+vy*vy;
                        GlobalVarsClass.droneSpeedXY = (float) Math.sqrt(v);
                        GlobalVarsClass.droneSpeed= (float) Math.sqrt(v+vz*vz)*3.6f;

                        GlobalVarsClass.droneHeading = djiFlightControllerCurrentState.getAircraftHeadDirection();
                        GlobalVarsClass.drone_state_flightmode=djiFlightControllerCurrentState.getFlightMode();
                        //Update the drone location on the map
                        updateDroneMapLocation();
                    }
                    if (djiFlightControllerCurrentState.isHomeLocationSet())
                    {
                        // This is a reference comparison, not a value comparison. A different
                        // location object with the same coordinates still refreshes the mission
                        // home and the map marker.
                        if(GlobalVarsClass.drone_home_location_dji != djiFlightControllerCurrentState.getHomeLocation())
                        {
                            GlobalVarsClass.drone_home_location_dji=djiFlightControllerCurrentState.getHomeLocation();
                            GlobalVarsClass.mission.drone_home_location = new LatLng(GlobalVarsClass.drone_home_location_dji.getLatitude(), GlobalVarsClass.drone_home_location_dji.getLongitude());
                            MapVars.updateHomeMarkerPos(myContext);
                        }
                    }
                    else
                    {
                        MapVars.resetHomeMapLocation(myContext);
                    }
                    // This runs on every update while in auto landing or go home, not only on
                    // entry. Track mode and missions are stopped again each time.
                    if(djiFlightControllerCurrentState.getFlightMode().equals(FlightMode.AUTO_LANDING) || djiFlightControllerCurrentState.getFlightMode().equals(FlightMode.GO_HOME))
                    {
                        Disable_Trackmode();
                        Stop_All_Missions();
                    }
                }
            });
            // The maximum flight height is read once here. On failure, Max_altitude_Flight keeps
            // its previous value.
            GlobalVarsClass.mFlightController.getMaxFlightHeight(new CommonCallbacks.CompletionCallbackWith<Integer>()
            {
                @Override
                public void onSuccess(Integer integer)
                {
                    GlobalVarsClass.Max_altitude_Flight=integer;
                }
                @Override
                public void onFailure(DJIError djiError) {}
            });
        }
    }
    private void initAirlink()
    {
        BaseProduct product = MApplication.getProductInstance();
        // When disconnected, the icons switch to the disconnected state and the air link reference
        // is dropped.
        if (product == null || !product.isConnected())
        {
            update_disconect_icons();
            mAirlink=null;
        }
        else
        {
            if (product instanceof Aircraft)
            {
                //LightBridge link information from the Airlink
                mAirlink = product.getAirLink();
                if (null != mAirlink)
                {
                    LightbridgeLink  mLigthbridgeLink = mAirlink.getLightbridgeLink();
                    if(null != mLigthbridgeLink)
                    {
                        // Low latency is requested for the video link. Only a failure is reported
                        // to the user.
                        mLigthbridgeLink.setTransmissionMode(LightbridgeTransmissionMode.LOW_LATENCY, new CommonCallbacks.CompletionCallback()
                        {
                            @Override
                            public void onResult(DJIError djiError)
                            {
                                if (null != djiError)
                                {setResultToToast(getString(R.string.error_set_transmissionmode) +  djiError.getDescription(), true);}
                            }
                        });
                    }
                    mAirlink.setDownlinkSignalQualityCallback(new SignalQualityCallback()
                    {
                        public void onUpdate(int signalQuality)
                        {
                            final int VideoSignalIconRes;
                            // Quality bands: below 10 shows signal0, 10–19 signal1, 20–39 signal2,
                            // 40–59 signal3, 60–79 signal4, and 80 or more signal5.
                            if(signalQuality<10)
                            {VideoSignalIconRes=R.drawable.signal0;}
                            else if(signalQuality<20)
                            {VideoSignalIconRes=R.drawable.signal1;}
                            else if(signalQuality<40)
                            {VideoSignalIconRes=R.drawable.signal2;}
                            else if(signalQuality<60)
                            {VideoSignalIconRes=R.drawable.signal3;}
                            else if(signalQuality<80)
                            {VideoSignalIconRes=R.drawable.signal4;}
                            else
                            {VideoSignalIconRes=R.drawable.signal5;}
                            // The icon is a view, so it must be set on the UI thread.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {VideoSignal_icon.setImageResource(VideoSignalIconRes);}
                            });
                        }
                    });
                    // Automatic country code updates are turned off, so the required-update event
                    // below reaches this callback and can prompt the user.
                    AirLink.setAutoUpdateCountryCodeEnabled(false);
                    mAirlink.setCountryCodeCallback(new AirLink.CountryCodeCallback()
                    {
                        @Override
                        public void onRequireUpdateCountryCode()
                        {
                            //when we have this event, we can change the countrycode
                            mAirlink=MApplication.getProductInstance().getAirLink();
                            // dialog_reguire_country_once limits the prompt to one per activity
                            // instance, even if the event repeats.
                            if (mAirlink.isUpdateCountryCodeRequired() && dialog_reguire_country_once==false)
                            {
                                dialog_reguire_country_once=true;
                                showRequireCountryUpdateDialog();
                            }
                        }
                    });
                }
            }
        }
    }
    private void uninitAirlink()
    {
        BaseProduct product = MApplication.getProductInstance();
        if (product == null || !product.isConnected())
        {update_disconect_icons();}
        else
        {mAirlink=null;}
    }
    //RC
    private void initRC()
    {
        BaseProduct product = MApplication.getProductInstance();
        // When disconnected, the RC reference and connected flag are cleared, so the next hardware
        // update re-captures the mode switch baseline.
        if (product==null || !product.isConnected())
        {
            update_disconect_icons();
            mRC=null;
            rc_connected = false;
        }
        else
        {
            if (product instanceof Aircraft)
            {
                //listen to the RC hardware state
                mRC = ((Aircraft) product).getRemoteController();
                if (null!=mRC)
                {
                    mRC.setHardwareStateCallback(new HardwareState.HardwareStateCallback()
                    {
                        @Override
                        public void onUpdate(@NonNull HardwareState hardwareState)
                        {
                            // The first hardware update records the mode switch position as the
                            // baseline. Any later change from it stops all missions, and the new
                            // position becomes the baseline.
                            if (rc_connected == false)
                            {
                                rc_connected=true;
                                rc_switch=hardwareState.getFlightModeSwitch();
                            }
                            //C2 toggles between the map and camera layouts
                            HardwareState.Button c2=hardwareState.getC2Button();
                            // C2 toggles between the map and camera layouts only when the
                            // C2_switch option is on. The layout change is posted to the UI
                            // thread.
                            if(c2!=null)
                            {
                                if(GlobalVarsClass.C2_switch)
                                {
                                    if(c2.isClicked())
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if(GlobalFunctions.check_map_mode())
                                                {set_cam_layout();}
                                                else
                                                {set_map_layout();}
                                            }
                                        });
                                    }
                                }
                            }
                            //stop the mission by the pause button
                            HardwareState.Button pause=hardwareState.getPauseButton();
                            // Pause and return-to-home buttons on the RC stop all missions,
                            // whether or not one is running.
                            if(pause!=null)
                            {if(pause.isClicked()){Stop_All_Missions();}}
                            //stop the mission by RTH
                            HardwareState.Button goHome=hardwareState.getGoHomeButton();
                            if(goHome!=null)
                            {if(goHome.isClicked()){Stop_All_Missions();}}
                            //Cancel the mission by change the mode switch
                            if(!rc_switch.equals(hardwareState.getFlightModeSwitch()))
                            {Stop_All_Missions();rc_switch=hardwareState.getFlightModeSwitch();}
                            //moving the right stick cancels any running mission
                            Stick rigthStick = hardwareState.getRightStick();
                            if(rigthStick!=null)
                            {
                                // Any non-zero right stick deflection counts as pilot takeover and
                                // stops whichever mission is running. Without a running mission,
                                // the stick is ignored here.
                                if(rigthStick.getHorizontalPosition()!=0 || rigthStick.getVerticalPosition()!=0)
                                {
                                    if(mission_rwp_on || followmeclass.mission_follow_on  || orbitclass.mission_orbit_on || mission_vstick_on)
                                    {
                                        Stop_All_Missions();
                                    }
                                }
                            }
                            //else we will control the mission with the left stick
                            Stick leftStick = hardwareState.getLeftStick();
                            if(leftStick!=null)
                            {
                                if(leftStick.getHorizontalPosition()!=0 || leftStick.getVerticalPosition()!=0)
                                {
                                    int turn=0;
                                    int elev=0;
                                    //if you are on wp mission
                                    if(mission_rwp_on)
                                    {
                                        // On a waypoint mission, the left stick stops the mission
                                        // unless virtual heading or relative altitude is enabled
                                        // to consume the input.
                                        int stop_mission=1;
                                        //if the virtual mode on
                                        if(virtualheadingclass.is_vh_on)
                                        {
                                            stop_mission=0;
                                            // Horizontal stick position is scaled by 50.0 with
                                            // floating-point division, so a position of 100 moves
                                            // the virtual heading by 2.0.
                                            virtualheadingclass.move_joystick(leftStick.getHorizontalPosition()/50.0);

                                        }
                                        //adjust the relative altitude with the left stick
                                        if(GlobalVarsClass.relative_altitude_enabled)
                                        {
                                            stop_mission=0;
                                            // Float division, so small deflections still count. A
                                            // position of 660 adds 0.5 per update. The change
                                            // accumulates per callback, so the rate follows the
                                            // update frequency.
                                            GlobalVarsClass.relative_altitude += (leftStick.getVerticalPosition()/132.0F)*0.1F;
                                        }
                                        if(stop_mission==1) {stopWPMission();}
                                    }
                                    //else if you are on manual mission or virtual stick mode on
                                    else if(mission_vstick_on)
                                    {
                                        // Integer division: a horizontal position of 330 adds 5 to
                                        // the turn bar. Anything between -65 and 65 adds nothing.
                                        turn=manualturn.getProgress()+(leftStick.getHorizontalPosition()/66);
                                        // Clamp to the seekbar range 0..MAX_TURN_Seekbar before
                                        // writing it back.
                                        if(turn>MAX_TURN_Seekbar){turn=MAX_TURN_Seekbar;}
                                        else if(turn<0){turn=0;}
                                        manualturn.setProgress(turn);
                                        // Integer division: a vertical position of 264 adds 2.
                                        // Anything between -131 and 131 adds nothing.
                                        elev=manualelevate.getProgress()+(leftStick.getVerticalPosition()/132);
                                        // Clamp to the seekbar range 0..MAX_ELEV_Seekbar.
                                        if(elev>MAX_ELEV_Seekbar){elev=MAX_ELEV_Seekbar;}
                                        else if(elev<0){elev=0;}
                                        manualelevate.setProgress(elev);
                                    }
                                }
                            }
                        }
                    });
                }
                else
                {rc_connected = false;}
            }
        }
    }
    private void uninitRC()
    {
        BaseProduct product = MApplication.getProductInstance();
        if (product == null || !product.isConnected())
        {update_disconect_icons();}
        else
        {mRC=null;}
    }

}
