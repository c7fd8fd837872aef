package red.waypoint.RedWaypoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;
import dji.common.error.DJIError;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.model.LocationCoordinate2D;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.AirLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import dji.sdk.remotecontroller.RemoteController;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener,
    SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {

    private TextureView video_surface_texture = null;
    private TextView info_altitude;
    private TextView rel_info_altitude;
    private TextView info_distance;
    private TextView info_speed;
    private TextView info_time;
    private TextView text_direction;
    private TextView text_elevation;
    private TextView text_rotation;
    private TextView text_speed;

    //Layouts and buttons
    private RelativeLayout cam_hide_layout;
    private RelativeLayout telemetrylayout;
    private RelativeLayout top_buttons_layout;
    private RelativeLayout mTrackingLayout;
    private LinearLayout edit_hide_layout;
    private LinearLayout expand_vstick_layout;
    private LinearLayout startstoplayout;
    private LinearLayout tolandlayout;
    private LinearLayout wp_buttons;
    private Button autoshoot_but;
    private Button cam_view_but;
    private Button detect_but;
    private Button gimbal_but;
    private Button helpcam_but;
    private Button track_but;
    private ImageButton locate_but;
    private ImageButton stop_but;
    private ToggleButton startpausemission_but;
    private SeekBar gimbal_seekbar;
    private SeekBar track_seekbar;
    private ImageView mSendRectIV;
    private ImageView mTrackingImage;
    private ImageView mirilla_img;
    private ImageView virtualheading_img;
    private ImageView virtualheadingflecha_img;
    private TextView num_images_autoshoot;

    //Widgets
    private CustomizedFlightModeWidget flight_mode_widget;
    private CustomizedGPSSignalWidget gps_signal_widget;
    private CustomizedHomeWidget home_but;
    private CustomizedRemoteControlWidget remotecontrol_widget;
    private CustomizedTakeoffWidget takeoff_but;
    private CustomizedWifiWidget wifi_widget;

    //Mode callbacks
    private CinematicCallback cinematiccallback;
    private FollowMeCallback followmecallback;
    private GimbalCallback gimbalcallback;
    private OrbitCallback orbitcallback;
    private TerrainCallback terraincallback;
    private TrackingCallback trackingcallback;
    private TripodCallback tripodcallback;
    private AutoshotCallback update_autoshot_ui;
    private SimulatorCallback update_simulator_ui;
    private TelemetryCallback update_telemetry_ui;
    private VirtualHeadingCallback virtualhradingcallback;

    //Touch and surface size
    private float downX;
    private float downY;
    private int surface_height;
    private int surface_width;

    private ControlModesClass controlmodeclass = new ControlModesClass();

    //Simulation
    private ToggleButton simulation_but;

    //REMOTE CONTROLLER callback
    private HardwareState.FlightModeSwitch rc_switch;

    //Video Callback
    private VideoFeeder.VideoDataListener mReceivedVideoDataListener = null;
    private DJICodecManager mCodecManager = null;
    private boolean full_camera_view = false;
    private boolean cammenuvisible = true;

    private ImageView expandcontract_cammenu_but;

    private TextView timer_text;

    private int batpercent = 0;

    //Battery
    private Battery mBattery;
    private ImageView batteryIconmap;
    private TextView batteryValuemap;
    private ImageView batteryIconcam;
    private TextView batteryValuecam;

    /**
     * Starts false until the remote controller reports in.
     */
    private boolean rc_connected = false;

    //AIrLINK/SIGNAL LEVEL
    private ImageView VideoSignal_icon;
    private AirLink mAirlink;
    private GimbalClass gimbalclass = new GimbalClass(this);

    /**
     * Kept in step with the product state so the connect and disconnect toasts show once per
     * change.
     */
    private boolean dji_is_connected = false;
    private float initial_heading = 0;

    //Remote Control and sticks
    private RemoteController mRC;
    /**
     * Read by the virtual stick sender on each 40 ms tick and sent as pitch, roll, yaw and
     * throttle in that order.
     */
    private float movePitch = 0, moveRoll = 0, moveYaw = 0, moveThrottle = 0;

    //Manual control
    private ImageView manualdirection;
    private SeekBar manualelevate;
    private SeekBar manualspeed;
    private SeekBar manualturn;

    //Virtual Heading
    private VirtualHeadingClass virtualheadingclass = new VirtualHeadingClass();

    //Time output
    private int count_down = 0;

    private Timer mDelay_Timer;
    private Delay_timerTask mDelay_timer_Task;

    //***********Tripod mode
    private TripodClass tripodclass = new TripodClass(this);

    //***********Cinematic mode
    private CinematicClass cinematicclass = new CinematicClass(this);

    //***********Terrain Follow mode
    private TerrainClass terrainclass = new TerrainClass(this);

    //***********Follow me mode
    private FollowMeClass followmeclass = new FollowMeClass(this);

    //**********Tracking mode
    private TrackingClass trackingclass = new TrackingClass(this);
    private boolean prev_gimb_mode = false;

    //**********TELEMETRY DATA CALCULATOR
    private TelemetryClass telemetryclass = new TelemetryClass(this);

    //**********Simulator and autoshot
    private SimulatorClass simulator = new SimulatorClass(this);
    private AutoShotClass autoshotclass = new AutoShotClass(this);

    //**********Mission state
    private boolean mission_rwp_on = false;
    private boolean mission_vstick_on = false;
    private boolean vstick_mode_on = false;
    private boolean wp_thread_running = false;
    private boolean heigh_ok = false;
    private boolean heading_ok = false;
    private boolean moved_gimbal = false;
    private double waypoint_margin = 2.0;
    private boolean clicked_paused = true;
    private boolean dialog_reguire_country_once = false;

    //**********Manual control values
    private double manualcontrol_direction = 0.0;
    private double prev_manualcontrol_direction = 0.0;
    private float manualcontrol_rotation = 0;
    private float manualcontrol_elevation = 0;
    private float manualcontrol_speed = 0;
    private boolean isDrawingRect = false;
    private ARClass arclass = new ARClass();
    private boolean manual_thread_running = false;
    private int MAX_TURN_Seekbar = 200;
    private int MAX_ELEV_Seekbar = 80;
    private boolean vstick_minimized = false;

    private boolean constantmapupdate = false;

    private boolean poi_mode_altitude = true;

    //*********ARTIFICIAL INTELLIGENCE INSTANCE
    private AIClass aiclass = new AIClass(this);

    private int pause_count_down = 0;

    //------------------------------------------------------------

    private void onProductConnectionChange(){
        BaseProduct product = MApplication.getProductInstance();

        if(product != null && product.isConnected()){
            // Toasts only on the change from disconnected to connected. Gimbal and flight
            // controller are set up again on every connected event.
            if(!dji_is_connected){
                setResultToToast(getString(R.string.Status_Connected), false);
            }
            dji_is_connected = true;
            initGimbal();
            initFlightController();
        }else{
            //Disconnection actions.
            Disable_Trackmode();//Disables track mode
            Stop_All_Missions();
            if(dji_is_connected) {
                setResultToToast(getString(R.string.Status_Disconnected), false);
                dji_is_connected = false;
            }
            update_disconect_icons();

            // Cleared after missions are stopped so later code sees no hardware. The virtual stick
            // sender checks the flight controller for null before each send.
            gimbalclass.mGimbal = null;
            GlobalVarsClass.mFlightController = null;
            dji_is_connected = false;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired by the "flag_connection_change" broadcast registered in onCreate; connection
            // state is read again from the product each time.
            onProductConnectionChange();
        }
    };

    //--------------------------------------------------------------

    @Subscribe
    public void onConnectivityChange(ActivityConnection.ConnectivityChangeEvent event) {
        // The event is posted through the event bus and may arrive off the UI thread. The handler
        // touches views and toasts, so it is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onProductConnectionChange();
            }
        });
    }

    /**
     * Only the disconnected case updates icons here; the connected case is left to the connection
     * handlers.
     */
    private void notifyStatusChange() {
        BaseProduct product = MApplication.getProductInstance();

        if (product == null || !product.isConnected()) {
            update_disconect_icons();
        }
    }

    //---------------------------------------------------------------
    // Life cycle events
    //---------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the previewer and the telemetry task run only while the screen
        // is in the foreground.
        initPreviewer();
        telemetryclass.start_telemetry_info_task(update_telemetry_ui);
        notifyStatusChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uninitPreviewer();
        telemetryclass.stop_telemetry_info_task();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dji_is_connected = false;
        uninitPreviewer();
        orbitclass.removeOrbitListener();
        followmeclass.removeFollowMeListener();
        removeTrackListener();
        uninitAirlink();
        uninitBattery();
        uninitGimbal();
        uninitRC();
        // Undoes the receiver and event bus registrations made in onCreate. Each must be
        // registered once, or these calls fail.
        unregisterReceiver(mReceiver);
        MApplication.getEventBus().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVarsClass.activity_mode_online = true;

        // Drone altitude and home locations are reset to 0 and (0, 0) before any callback can
        // write them.
        GlobalVarsClass.droneLocationAlt = 0;

        GlobalVarsClass.drone_home_location_dji = new LocationCoordinate2D(0, 0);

        GlobalVarsClass.mission.drone_home_location = new LatLng(0, 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("flag_connection_change");
        registerReceiver(mReceiver, filter);

        MApplication.getEventBus().register(this);

        initUI();

        initCallbacks();

        // Forwards the received video data to the decoder
        mReceivedVideoDataListener = new VideoFeeder.VideoDataListener() {
            @Override
            public void onReceive(byte[] videoBuffer, int size) {
                // Frames that arrive while no codec manager exists are dropped.
                if (mCodecManager != null) {
                    mCodecManager.sendDataToDecoder(videoBuffer, size);
                }
            }
        };

        initFlightController();

        initGimbal();

        initBattery();

        initAirlink();

        initRC();

        followmeclass.addFollowMeListener();
        orbitclass.addOrbitListener();

        // Built last, after the hardware init calls.
        GlobalVarsClass.drone_config = new DroneConfigClass(myContext);
    }

    //-----------------------------TIMERS PAUSE AND DELAY FUNCTIONS
    class Delay_timerTask extends TimerTask{
        @Override
        public void run() {
            // The decrement runs later on the UI thread, so this zero check sees the value from an
            // earlier tick. Example: count_down = 3 shows 3, 2 and 1 at 0 s, 1 s and 2 s, and the
            // mission starts on the 3 s tick.
            if(count_down == 0){
                stop_delay_timer_task();
                // Runs on the timer thread, not the UI thread. The timer is cancelled first so no
                // further tick can start the mission a second time.
                start_mission();
            }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(timer_text != null) {
                        timer_text.setText(String.format(Locale.US, "%d", count_down));
                    }
                    count_down--;
                }
            });
            }
        }
    }

    private void start_pause_timer_task(){
        // Reset on every start. Both a finished countdown and a manual stop set it back to true.
        paused_interrupted = false;
        // Does nothing while a pause timer already exists, so the countdown is not restarted.
        if(mPause_Timer == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timer_text != null) {
                        timer_text.setVisibility(View.VISIBLE);
                    }
                }
            });
            mPause_Timer = new Timer();
            mPause_timer_Task = new Pause_timerTask();
            // Ticks once per second, starting at once. pause_count_down must be set before this
            // call.
            mPause_Timer.schedule(mPause_timer_Task, 0, 1000);
        }
    }

    private boolean paused_interrupted = false;

    private void stop_pause_timer_task(){
        paused_interrupted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(timer_text != null) {
                    timer_text.setVisibility(View.GONE);
                    timer_text.setText("");
                }
            }
        });
        if(mPause_Timer != null) {
            // Timer.cancel may be called from the task's own run, as the zero branch does, and
            // that run is then the last.
            mPause_Timer.cancel();
            mPause_Timer = null;
        }
    }

    class Pause_timerTask extends TimerTask {
        @Override
        public void run() {
            // Like the delay countdown, the value is decremented on the UI thread. The zero check
            // therefore sees it one tick late, and the countdown stops without further action.
            if (pause_count_down == 0) {
                stop_pause_timer_task();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timer_text != null) {
                            timer_text.setText(String.format(Locale.US, "%d", pause_count_down));
                        }
                        pause_count_down--;
                    }
                });
            }
        }
    }

    private Timer mPause_Timer;
    private Pause_timerTask mPause_timer_Task;

    private void start_delay_timer_task(){
        // Does nothing while a delay timer already exists. count_down must be set before this
        // call.
        if(mDelay_Timer == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timer_text != null) {
                        timer_text.setVisibility(View.VISIBLE);
                    }
                }
            });

            mDelay_Timer = new Timer();
            mDelay_timer_Task = new Delay_timerTask();
            mDelay_Timer.schedule(mDelay_timer_Task, 0, 1000);
        }
    }

    /**
     * Called from the delay task itself when the countdown ends. The view is hidden and cleared on
     * the UI thread, while the timer is cancelled on the caller's thread.
     */
    private void stop_delay_timer_task(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(timer_text != null) {
                    timer_text.setVisibility(View.GONE);
                    timer_text.setText("");
                }
            }
        });
        if(mDelay_Timer != null) {
            mDelay_Timer.cancel();
            mDelay_Timer = null;
        }
    }

    //-----------------------VIRTUAL STICK TASKS
    private Timer mSendVirtualStickDataTimer;
    private SendVirtualStickDataTask mSendVirtualStickDataTask;

    class SendVirtualStickDataTask extends TimerTask {
        @Override
        public void run() {
            // Ticks are skipped while no flight controller is set, which is the case after a
            // disconnect.
            if (GlobalVarsClass.mFlightController != null) {
                GlobalVarsClass.mFlightController.sendVirtualStickFlightControlData(new FlightControlData(
                                movePitch,
                                moveRoll,
                                moveYaw,
                                moveThrottle),
                        new CommonCallbacks.CompletionCallback() {

                            @Override
                            public void onResult(DJIError djiError) {
                                if(djiError != null) {
                                    // "Not Support" stops every mission. Any other error only
                                    // shows a toast, and that can repeat on every 40 ms send while
                                    // the fault lasts.
                                    if (djiError.getDescription().equals("Not Support")) {
                                        Stop_All_Missions();
                                    } else {
                                        setResultToToast(getString(R.string.error_send_virtualstick) + djiError.getDescription(), true);
                                    }
                                }
                            }
                        }
                );
            }
        }
    }

    private void start_virtualstick_task(){
        if(mSendVirtualStickDataTimer == null){
            mSendVirtualStickDataTimer = new Timer();
            mSendVirtualStickDataTask = new SendVirtualStickDataTask();
            // Sends the current stick values every 40 ms (25 per second), starting at once.
            mSendVirtualStickDataTimer.schedule(mSendVirtualStickDataTask, 0, 40);
        }else{
            // A second start while the timer exists shows an error and stops virtual stick instead
            // of running two senders.
            setResultToToast(getString(R.string.error_VS_start), true);
            stop_virtualstick();
        }
    }

    private void stop_virtualstick_task(){
        // Safe to call when no sender is running.
        if(mSendVirtualStickDataTimer != null) {
            mSendVirtualStickDataTimer.cancel();
            mSendVirtualStickDataTimer = null;
        }
    }
}
