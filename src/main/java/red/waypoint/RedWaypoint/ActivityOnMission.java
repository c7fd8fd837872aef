/*
 * Runs a connected aircraft in flight. It binds a map view and a live camera view, listens to the
 * product's connection, flight controller, battery, gimbal, air link and remote controller, and
 * starts, pauses and stops missions of several kinds. Waypoint and manual missions run on their
 * own threads, which write movePitch, moveRoll, moveYaw and moveThrottle. Once the SDK confirms
 * virtual stick mode, a Timer sends those four values to the flight controller every 40 ms. A
 * start press arms a one-second countdown that calls start_mission, which picks a mission from the
 * global flight and mission modes, while Stop_All_Missions cancels timers and missions and resets
 * the start toggle. Most shared state sits in GlobalVarsClass static fields, written by SDK
 * callbacks and read by the mission threads, dialogs and map code.
 */
package red.waypoint.RedWaypoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.squareup.otto.Subscribe;
import dji.common.Stick;
import dji.common.airlink.LightbridgeTransmissionMode;
import dji.common.airlink.SignalQualityCallback;
import dji.common.battery.BatteryState;
import dji.common.battery.ConnectionState;
import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.GimbalState;
import dji.common.mission.activetrack.ActiveTrackCannotConfirmReason;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMissionEvent;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.activetrack.ActiveTrackTargetState;
import dji.common.mission.activetrack.ActiveTrackTrackingState;
import dji.common.mission.activetrack.QuickShotMode;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamMinMaxCapability;
import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import dji.sdk.mission.activetrack.ActiveTrackOperator;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;
import dji.ux.internal.Events;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.PoiClass;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;
import red.waypoint.Common.WpClass;

/**
 * The activity is its own listener for touch, checked-change, long-click and seekbar events on the
 * views wired in initUI, for the video TextureView's surface lifecycle, and for ActiveTrack
 * mission events once addTrackListener registers it with the operator. onClick and onLongClick
 * first call the base class, so ids handled there are served before the switches here.
 */
@SuppressWarnings("unused")
public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener,
    SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {

    /**
     * Video preview surface. When its SurfaceTexture becomes available a DJICodecManager is built
     * on it, and while AI detection is enabled onSurfaceTextureUpdated takes a bitmap from it for
     * each new frame.
     */
    private TextureView video_surface_texture = null;
    /**
     * Telemetry labels, written only from update_telemetry_ui on the UI thread. rel_info_altitude
     * is refreshed only while relative altitude is enabled; update_telemetry_layout hides its cell
     * otherwise.
     */
    private TextView info_altitude;
    private TextView rel_info_altitude;
    private TextView info_distance;
    private TextView info_speed;
    private TextView info_time;
    /**
     * Labels of the manual virtual-stick panel, rewritten by onProgressChanged and
     * manualcontrol_direction_animate. Elevation and speed are stored per second and shown
     * multiplied by 3.6 next to a km/h unit, so 1.5 is displayed as 5.4.
     */
    private TextView text_direction;
    private TextView text_elevation;
    private TextView text_rotation;
    private TextView text_speed;

    //Layouts and buttons
    private RelativeLayout cam_hide_layout;
    /**
     * Its bottomMargin is reused by set_map_layout and set_cam_layout as the gap between the
     * shrunken view and the screen corner, so its layout params must be set before either of them
     * runs.
     */
    private RelativeLayout telemetrylayout;
    private RelativeLayout top_buttons_layout;
    /**
     * Touch layer over the video where a tracking target is tapped or boxed. Its width and height
     * are the reference used to turn a tap position into normalised coordinates.
     */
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
    /**
     * Start/pause toggle. Checking it arms the start countdown; unchecking it pauses every
     * mission. stop_update_mission_GUI unchecks it from code, and that runs the same pause branch
     * in onCheckedChanged.
     */
    private ToggleButton startpausemission_but;
    /**
     * Gimbal pitch slider. Progress is offset by gimbal_min_angle, so progress 0 means the minimum
     * pitch and the top of the slider equals gimbal_max_angle - gimbal_min_angle.
     */
    private SeekBar gimbal_seekbar;
    /**
     * Circular-speed slider shown while the aircraft follows a target. onUpdate displays an
     * operator speed s as progress s + 5, so the middle position 5 stands for a reported speed of
     * 0.
     */
    private SeekBar track_seekbar;
    /**
     * Box drawn under the finger while a target is being selected; hidden again as soon as the
     * selection is sent.
     */
    private ImageView mSendRectIV;
    /**
     * Rectangle reported by the track operator, placed and tinted by updateActiveTrackRect
     * according to the target state.
     */
    private ImageView mTrackingImage;
    /**
     * Crosshair overlay. Only the switch in the camera-view dialog shows or hides it.
     */
    private ImageView mirilla_img;
    /**
     * Virtual heading dial. Touches on it go to virtualheadingclass, and onCameraMove rotates it
     * against the map bearing.
     */
    private ImageView virtualheading_img;
    private ImageView virtualheadingflecha_img;
    /**
     * Photo counter for continuous autoshoot, written by update_autoshot_ui and cleared when
     * autoshoot is switched off.
     */
    private TextView num_images_autoshoot;

    //Widgets
    private CustomizedFlightModeWidget flight_mode_widget;
    /**
     * Status widgets that update_disconnect_icons switches to their disconnected look.
     */
    private CustomizedGPSSignalWidget gps_signal_widget;
    private CustomizedHomeWidget home_but;
    private CustomizedRemoteControlWidget remotecontrol_widget;
    private CustomizedTakeoffWidget takeoff_but;
    private CustomizedWifiWidget wifi_widget;

    //Mode callbacks
    private CinematicCallback cinematiccallback;
    /**
     * Callbacks handed to the mode objects. Most of them only let a mode report that it ended, so
     * that the start toggle can be reset through stop_update_mission_GUI.
     */
    private FollowMeCallback followmecallback;
    private GimbalCallback gimbalcallback;
    private OrbitCallback orbitcallback;
    private TerrainCallback terraincallback;
    private TrackingCallback trackingcallback;
    private TripodCallback tripodcallback;
    /**
     * UI callbacks passed to the autoshot, simulator and telemetry helpers. Each one posts its
     * view changes to the UI thread, because the helpers call them from their own threads.
     */
    private AutoshotCallback update_autoshot_ui;
    private SimulatorCallback update_simulator_ui;
    private TelemetryCallback update_telemetry_ui;
    private VirtualHeadingCallback virtualheadingcallback;

    //Touch and surface size
    private float downX;
    private float downY;
    /**
     * Current video surface size in pixels, refreshed by the surface-texture callbacks. Half of
     * each is written to arclass as the centre point.
     */
    private int surface_height;
    private int surface_width;

    /**
     * Holds the roll/pitch, yaw and vertical control modes read from the flight controller before
     * they are changed. The mission threads call restoreOldControlMode on it when they end.
     */
    private ControlModesClass controlmodeclass = new ControlModesClass();

    //Simulation
    private ToggleButton simulation_but;

    //REMOTE CONTROLLER callback
    private HardwareState.FlightModeSwitch rc_switch;

    //Video Callback
    private VideoFeeder.VideoDataListener mReceivedVideoDataListener = null;
    /**
     * Decoder for the live video. It is created once the preview surface exists and dropped when
     * the surface is destroyed; until then the video listener discards incoming frames.
     */
    private DJICodecManager mCodecManager = null;
    /**
     * True while a long press on the video has hidden every panel for a full-screen camera view;
     * the next long press restores the panels.
     */
    private boolean full_camera_view = false;
    /**
     * Whether the camera button column is expanded; the expand/contract button reads and flips it.
     */
    private boolean cammenuvisible = true;

    private ImageView expandcontract_cammenu_but;

    private TextView timer_text;

    /**
     * Last battery charge in percent. It is written on the battery callback thread and read by the
     * runnable that callback posts. It is zero whenever the battery is not in NORMAL state or
     * dji_is_connected is false.
     */
    private int batpercent = 0;

    //Battery
    private Battery mBattery;
    private ImageView batteryIconmap;
    private TextView batteryValuemap;
    private ImageView batteryIconcam;
    private TextView batteryValuecam;

    /**
     * Becomes true on the first remote controller hardware update, which is also when rc_switch
     * gets the first value used for mode-switch comparisons.
     */
    private boolean rc_connected = false;

    //AIrLINK/SIGNAL LEVEL
    private ImageView VideoSignal_icon;
    /**
     * Air link used for the signal icon and for country-code updates; it is fetched again from the
     * product before each country-code call.
     */
    private AirLink mAirlink;
    private GimbalClass gimbalclass = new GimbalClass(this);

    /**
     * Records whether a product was connected at the last check. onProductConnectionChange
     * compares against it so the connected and disconnected toasts appear only when the state
     * changes.
     */
    private boolean dji_is_connected = false;
    /**
     * Aircraft heading captured when a waypoint mission thread is started. In
     * USING_INITIAL_DIRECTION mode it is the fixed heading for the whole mission.
     */
    private float initial_heading = 0;

    //Remote Control and sticks
    private RemoteController mRC;
    /**
     * The four values the 40 ms sender passes to sendVirtualStickFlightControlData. The waypoint
     * thread writes speeds into pitch and roll, an absolute heading into yaw and a target altitude
     * into throttle; the manual thread writes the panel values. How the aircraft reads them
     * depends on the control modes controlmodeclass sets before each thread starts. Every pause or
     * stop zeroes pitch, roll and throttle.
     */
    private float movePitch = 0, moveRoll = 0, moveYaw = 0, moveThrottle = 0;

    //Manual control
    private ImageView manualdirection;
    /**
     * Manual panel sliders. The turn slider spans 0 to MAX_TURN_Seekbar and the elevation slider 0
     * to MAX_ELEV_Seekbar, both with neutral at the centre; the speed slider spans 0 to 30
     * half-steps.
     */
    private SeekBar manualelevate;
    private SeekBar manualspeed;
    private SeekBar manualturn;

    //Virtual Heading
    private VirtualHeadingClass virtualheadingclass = new VirtualHeadingClass();

    //Time output
    private int count_down = 0;

    /**
     * Countdown timer before a mission starts. It is non-null only while a countdown runs, and
     * that is what stops a second countdown from being created.
     */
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
    /**
     * Gimbal auto mode as it was before a tracking target was sent;
     * trackingcallback.enable_gimbal_but restores it.
     */
    private boolean prev_gimb_mode = false;

    //**********TELEMETRY DATA CALCULATOR
    private TelemetryClass telemetryclass = new TelemetryClass(this);

    //**********Simulator and autoshot
    private SimulatorClass simulator = new SimulatorClass(this);
    private AutoShotClass autoshotclass = new AutoShotClass(this);

    //**********Mission state
    private volatile boolean mission_rwp_on = false;
    /**
     * Run flags that the mission threads test in their loop conditions. A write from the UI or an
     * SDK callback thread ends the loop on its next pass.
     */
    private volatile boolean mission_vstick_on = false;
    /**
     * True only after the SDK confirmed that virtual stick mode was enabled. stop_virtualstick
     * sends the disable command only while it is set.
     */
    private boolean vstick_mode_on = false;
    /**
     * Set while a waypoint mission thread exists. startRedWaypointMission refuses to start a
     * second thread until the running one has finished its cleanup and cleared the flag.
     */
    private boolean wp_thread_running = false;
    /**
     * Per-waypoint readiness latches. Horizontal motion towards the waypoint starts only when both
     * are true, and both are cleared when the waypoint is reached.
     */
    private boolean height_ok = false;
    private boolean heading_ok = false;
    /**
     * Whether the first waypoint's gimbal pitch has already been requested in
     * USING_WAYPOINT_HEADING mode, so the request is not repeated on every pass.
     */
    private boolean moved_gimbal = false;
    /**
     * Arrival radius in metres, recomputed on every pass as the braking distance at the current
     * horizontal speed, with a floor of 1 m.
     */
    private double waypoint_margin = 2.0;
    /**
     * When false, the next pause of the start toggle was triggered from code, and its pause toast
     * is skipped; the pause branch then sets the flag back to true.
     */
    private boolean clicked_paused = true;
    /**
     * Limits the country-code dialog to one prompt per activity instance.
     */
    private boolean dialog_require_country_once = false;

    //**********Manual control values
    private double manualcontrol_direction = 0.0;
    /**
     * Angle the direction dial was last rotated to; it is the start angle of the next rotation
     * animation.
     */
    private double prev_manualcontrol_direction = 0.0;
    /**
     * Manual control values derived from the sliders in onProgressChanged and read by the manual
     * thread on every pass.
     */
    private float manualcontrol_rotation = 0;
    private float manualcontrol_elevation = 0;
    private float manualcontrol_speed = 0;
    /**
     * True once a finger drag has moved far enough to count as drawing a box rather than a tap.
     */
    private boolean isDrawingRect = false;
    /**
     * Receives the video centre point from the surface callbacks.
     */
    private ARClass arclass = new ARClass();
    /**
     * Set while the manual virtual-stick thread runs; a new manual mission is refused until that
     * thread has finished.
     */
    private boolean manual_thread_running = false;
    /**
     * Slider spans. The centre value means zero: progress 100 of 200 is no rotation, and progress
     * 40 of 80 is no elevation change.
     */
    private int MAX_TURN_Seekbar = 200;
    private int MAX_ELEV_Seekbar = 80;
    /**
     * Whether the manual panel is collapsed to its expand button; Vstick_on honours it when the
     * panel is shown again.
     */
    private boolean vstick_minimized = false;

    /**
     * While true, every drone marker update also recentres the map on the drone. A long press on
     * the locate button toggles it.
     */
    private boolean constantmapupdate = false;

    /**
     * Last chosen POI input mode, shared by the POI and flatland dialogs so each opens on the
     * previous choice: true for altitude, false for distance.
     */
    private boolean poi_mode_altitude = true;

    //*********ARTIFICIAL INTELLIGENCE INSTANCE
    private AIClass aiclass = new AIClass(this);

    /**
     * Seconds left in a waypoint PAUSE action, counted down on the UI thread by Pause_timerTask.
     */
    private int pause_count_down = 0;

    //------------------------------------------------------------

    private void onProductConnectionChange(){
        // Reads the product's connection again on each call instead of relying on the event. When
        // connected, the gimbal and flight controller are looked up again so their callbacks
        // attach to the current product. When disconnected, tracking and every mission are stopped
        // while the references are still set, and only then are the references cleared; from then
        // on the null checks elsewhere skip SDK calls.
        BaseProduct product = MApplication.getProductInstance();

        if(product != null && product.isConnected()){
            // The connected toast appears only on a change from disconnected to connected, not on
            // every broadcast.
            if(!dji_is_connected){
                setResultToToast(getString(R.string.Status_Connected), false);
            }
            dji_is_connected = true;
            // Fetching these again replaces the gimbal and flight-controller references and their
            // state callbacks after a reconnection.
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
            // Icons, widgets and the drone and home markers are reset; update_disconnect_icons
            // also unchecks simulation_but.
            update_disconnect_icons();

            gimbalclass.mGimbal = null;
            GlobalVarsClass.mFlightController = null;
            dji_is_connected = false;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired by the FLAG_CONNECTION_CHANGE broadcast registered in onCreate; connection
            // state is read again from the product each time.
            onProductConnectionChange();
        }
    };

    //--------------------------------------------------------------

    @Subscribe
    public void onConnectivityChange(ActivityConnection.ConnectivityChangeEvent event) {
        // Otto delivers the event on the thread that posted it. The handler is moved to the UI
        // thread because onProductConnectionChange updates views and widgets.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onProductConnectionChange();
            }
        });
    }

    /**
     * Only the disconnected state is applied here. A connected product gets its icons from the
     * battery, air-link and widget callbacks.
     */
    private void notifyStatusChange() {
        BaseProduct product = MApplication.getProductInstance();

        if (product == null || !product.isConnected()) {
            update_disconnect_icons();
        }
    }

    //---------------------------------------------------------------
    // Life cycle events
    //---------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches the video listener that onPause detached and makes sure the TextureView
        // reports to this activity.
        initPreviewer();
        // update_telemetry_ui already exists at this point, because onCreate runs initCallbacks
        // before the first onResume.
        telemetryclass.start_telemetry_info_task(update_telemetry_ui);
        notifyStatusChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Video and telemetry stop while the activity is not visible; the SDK state callbacks stay
        // attached until onDestroy.
        uninitPreviewer();
        telemetryclass.stop_telemetry_info_task();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listeners and callbacks attached in onCreate and undoes the receiver and
        // event-bus registrations made there. Orbit, follow-me and track listeners are removed
        // before the SDK components are released.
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
        unregisterReceiver(mReceiver);
        MApplication.getEventBus().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Globals shared with other code: this activity runs in online mode, and the drone
        // altitude and both copies of the home location start at zero until the flight controller
        // reports.
        GlobalVarsClass.activity_mode_online = true;

        GlobalVarsClass.droneLocationAlt = 0;

        GlobalVarsClass.drone_home_location_dji = new LocationCoordinate2D(0, 0);

        GlobalVarsClass.mission.drone_home_location = new LatLng(0, 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MApplication.FLAG_CONNECTION_CHANGE);
        // Connection changes arrive both through this broadcast and through the Otto event bus,
        // and both end in onProductConnectionChange.
        registerReceiver(mReceiver, filter);

        MApplication.getEventBus().register(this);

        // initUI must run before the init calls below, because they write to views it looks up:
        // gimbal_seekbar, simulation_but and the battery and signal icons.
        initUI();

        // The remaining callbacks are built here; the tracking and virtual-heading callbacks are
        // built inside initUI.
        initCallbacks();

        // Forwards the received video data to the decoder
        mReceivedVideoDataListener = new VideoFeeder.VideoDataListener() {
            @Override
            public void onReceive(byte[] videoBuffer, int size) {
                // Frames that arrive before the surface has created mCodecManager, or after it was
                // destroyed, are dropped.
                if (mCodecManager != null) {
                    mCodecManager.sendDataToDecoder(videoBuffer, size);
                }
            }
        };

        // Each init call checks the product itself. With no product connected they only reset
        // icons and leave references null. onProductConnectionChange repeats the gimbal and flight
        // controller setup after a later connection; the battery, air link and remote controller
        // are set up only here.
        initFlightController();

        initGimbal();

        initBattery();

        initAirlink();

        initRC();

        // The follow-me and orbit listeners stay attached for the activity's whole life and are
        // removed in onDestroy.
        followmeclass.addFollowMeListener();
        orbitclass.addOrbitListener();

        GlobalVarsClass.drone_config = new DroneConfigClass(myContext);
    }

    //-----------------------------TIMERS PAUSE AND DELAY FUNCTIONS
    /**
     * Countdown before start. The zero check runs on the timer thread, but the decrement runs
     * later on the UI thread. With count_down at 3 the text shows 3, 2, 1, and the run that reads
     * 0 (or less, when a tick came before the UI thread had run the last decrement) stops this task
     * and starts the mission.
     */
    class Delay_timerTask extends TimerTask{
        @Override
        public void run() {
            if(count_down <= 0){
                // The timer is cancelled before the mission starts. start_mission then runs on
                // this Timer thread, not the UI thread, so the mission starters it calls must post
                // their own view changes.
                stop_delay_timer_task();
                start_mission();
            }else{
            // The text update and the decrement are posted together, so the displayed number and
            // the counter change in one UI step.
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

    /**
     * Clears paused_interrupted before scheduling; the waypoint thread polls that flag to end a
     * PAUSE action. A second call while the timer exists only clears the flag. The first tick runs
     * immediately, then one runs every second.
     */
    private void start_pause_timer_task(){
        paused_interrupted = false;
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
            mPause_Timer.schedule(mPause_timer_Task, 0, 1000);
        }
    }

    /**
     * Set by stop_pause_timer_task, whether the countdown reached zero or the mission was paused
     * or stopped. The waypoint thread waits in a one-second sleep loop until it is true.
     */
    private boolean paused_interrupted = false;

    /**
     * Sets paused_interrupted first, so a waypoint thread waiting on a PAUSE action continues even
     * when no timer exists. It is called from the timer thread at the end of a countdown as well
     * as from the pause and stop paths.
     */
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
            mPause_Timer.cancel();
            mPause_Timer = null;
        }
    }

    /**
     * Countdown for a waypoint PAUSE action. With pause_count_down at 5 it shows 5 down to 1; the
     * first tick that reads 0 or less stops the timer, which releases the waiting waypoint thread.
     */
    class Pause_timerTask extends TimerTask {
        @Override
        public void run() {
            if (pause_count_down <= 0) {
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

    /**
     * Pause countdown timer and its task; non-null only while a PAUSE action counts down.
     */
    private Timer mPause_Timer;
    private Pause_timerTask mPause_timer_Task;

    /**
     * A press while a countdown is already scheduled is ignored, so repeated presses do not start
     * two missions. Ticks are one second apart, starting immediately.
     */
    private void start_delay_timer_task(){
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
     * Also called from the pause branch and from Stop_All_Missions, which cancels a countdown
     * before it can reach start_mission.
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
    /**
     * Sender timer and task. The timer is non-null exactly while stick data is being sent.
     */
    private SendVirtualStickDataTask mSendVirtualStickDataTask;

    /**
     * Periodic sender of the current move values. It reads the global flight controller on every
     * tick, so once a disconnection has cleared that reference the tick sends nothing.
     */
    class SendVirtualStickDataTask extends TimerTask {
        @Override
        public void run() {
            FlightController flightController = GlobalVarsClass.mFlightController;
            if (flightController != null) {
                flightController.sendVirtualStickFlightControlData(new FlightControlData(
                                movePitch,
                                moveRoll,
                                moveYaw,
                                moveThrottle),
                        new CommonCallbacks.CompletionCallback() {

                            @Override
                            public void onResult(DJIError djiError) {
                                if(djiError != null) {
                                    // An error described as "Not Support" stops every mission. Any
                                    // other error is shown as a toast, once for each failed send.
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

    /**
     * Schedules the sender every 40 ms, 25 sends a second, starting at once. Its only caller is
     * the callback that confirms virtual stick mode. If a sender already exists the call is
     * reported as an error, and stop_virtualstick tears down the running sender and virtual stick
     * mode instead of adding a second sender.
     */
    private void start_virtualstick_task(){
        if(mSendVirtualStickDataTimer == null){
            mSendVirtualStickDataTimer = new Timer();
            mSendVirtualStickDataTask = new SendVirtualStickDataTask();
            mSendVirtualStickDataTimer.schedule(mSendVirtualStickDataTask, 0, 40);
        }else{
            setResultToToast(getString(R.string.error_VS_start), true);
            stop_virtualstick();
        }
    }

    /**
     * Cancelling lets a send already in progress finish; no later tick runs.
     */
    private void stop_virtualstick_task(){
        if(mSendVirtualStickDataTimer != null) {
            mSendVirtualStickDataTimer.cancel();
            mSendVirtualStickDataTimer = null;
        }
    }

	@SuppressLint("ClickableViewAccessibility")
	private void initUI() {

		// Looks up and wires every view. It must run before the flight controller, gimbal and
		// battery setup in onCreate, which write to some of these views.
		top_buttons_layout = findViewById(R.id.toppanelbutonslayout);
		wp_buttons = findViewById(R.id.layout_wp_buttons);

  	    // The camera view is made visible, and clicks on the map container are routed to onClick.
  	    camera_layout.setVisibility(View.VISIBLE);  
		map_layout.setOnClickListener(this);  
		
  	    cam_hide_layout = findViewById(R.id.layout_camera_hide);
  	    
  	    telemetrylayout = findViewById(R.id.telemetrylayout);
  	    // The telemetry row's end margin leaves room for the shrunken preview in the corner: 26%
  	    // of the screen width on tablets or 21% on phones, just over the 0.25 and 0.2 scales used
  	    // in set_map_layout, plus the bottom margin as a gap. On a 2000 px wide tablet with a 10
  	    // px margin this gives 530 px.
  	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) telemetrylayout.getLayoutParams();
		if (getResources().getBoolean(R.bool.isTablet)) {
			params.setMarginEnd((int) (0.26f * metrics.widthPixels) + params.bottomMargin);
		} else {
			params.setMarginEnd((int) (0.21f * metrics.widthPixels) + params.bottomMargin);
		}
		telemetrylayout.setLayoutParams(params);
	    telemetrylayout.setVisibility(View.VISIBLE);
	    timer_text = findViewById(R.id.textview_timer);
	    info_time =  findViewById(R.id.textview_info_time);
	    info_distance =  findViewById(R.id.textview_info_distance);
	    info_speed =  findViewById(R.id.textview_info_speed);		    
	    info_altitude =  findViewById(R.id.textview_info_altitude);
	    rel_info_altitude =  findViewById(R.id.textview_info_rel_altitude);
		// Shows or hides the relative-altitude telemetry cell before any telemetry text arrives.
		update_telemetry_layout();

		// The activity opens in map view; this needs telemetrylayout's layout params, which are
		// set just above.
		set_map_layout();

		edit_hide_layout = findViewById(R.id.layout_wp_color_buttons_cam);
		// The camera-side waypoint buttons start hidden; the switch in the camera-view dialog
		// shows them.
		edit_hide_layout.setVisibility(View.GONE);

		tolandlayout = findViewById(R.id.layout_left_buttons_global);
  	    tolandlayout.setVisibility(View.VISIBLE);

		startstoplayout = findViewById(R.id.startstopmission_layout);
		startstoplayout.setVisibility(View.VISIBLE);

		FrameLayout seek_layout = findViewById(R.id.seekbarlayout);
		// The same 26% or 21% share, this time of the screen height, lifts the seekbar container
		// above the minimized preview.
		ViewGroup.MarginLayoutParams par = (ViewGroup.MarginLayoutParams) seek_layout.getLayoutParams();
		if (getResources().getBoolean(R.bool.isTablet)) {
			par.setMargins(par.leftMargin,par.topMargin, par.rightMargin, (int) (0.26f * metrics.heightPixels));
		} else {
			par.setMargins(par.leftMargin, par.topMargin, par.rightMargin, (int) (0.21f * metrics.heightPixels));
		}
		seek_layout.setLayoutParams(par);

		RelativeLayout camera_buttons_layout = findViewById(R.id.camera_controls_layout);
		// The camera controls get the same bottom clearance as the seekbar container.
		ViewGroup.MarginLayoutParams par2 = (RelativeLayout.LayoutParams) camera_buttons_layout.getLayoutParams();
		if (getResources().getBoolean(R.bool.isTablet)) {
			par2.setMargins(par2.leftMargin,par2.topMargin, par2.rightMargin, (int) (0.26f * metrics.heightPixels));
		} else {
			par2.setMargins(par2.leftMargin, par2.topMargin, par2.rightMargin, (int) (0.21f * metrics.heightPixels));
		}
		camera_buttons_layout.setLayoutParams(par2);
		camera_buttons_layout.setVisibility(View.VISIBLE);

		locate_but = findViewById(R.id.locate_button);
		locate_but.setOnClickListener(this);
		// The long press on the locate button, which toggles constant map recentring, is wired
		// only outside the free version.
		if (!Definitions.free_version) {
			locate_but.setOnLongClickListener(this);
		}
			
		takeoff_but = findViewById(R.id.to_button);
		takeoff_but.setOnClickListener(this);
		
		home_but = findViewById(R.id.rh_button);
		home_but.setOnClickListener(this);
		
		simulation_but =findViewById(R.id.simulator_button);
		simulation_but.setOnCheckedChangeListener(this);
		
		startpausemission_but =findViewById(R.id.startpausemission_button);
		startpausemission_but.setOnCheckedChangeListener(this);
		
		stop_but= findViewById(R.id.stopmission_button);
		stop_but.setOnClickListener(this);

		// Pre-flight checklist
		CustomizedPreFlightWidget pre_flight_checklist = findViewById(R.id.custom_pre_flight_status);
		pre_flight_checklist.setOnClickListener(this);


		gimbal_but = findViewById(R.id.gimbal_button);
		gimbal_but.setOnClickListener(this);

		autoshoot_but = findViewById(R.id.cam_continuous_button);
		autoshoot_but.setOnClickListener(this);

		cam_view_but = findViewById(R.id.cam_view_button);
		cam_view_but.setOnClickListener(this);


		ImageButton flatland_but_cam = findViewById(R.id.flatland_button_cam);
		flatland_but_cam.setOnClickListener(this);
		
		ImageButton blue_but_cam = findViewById(R.id.blue_button_cam);
		blue_but_cam.setOnClickListener(this);
		
		ImageButton orange_but_cam = findViewById(R.id.orange_button_cam);
		orange_but_cam.setOnClickListener(this);
		
		expandcontract_cammenu_but = findViewById(R.id.expandcontract_buttoncam);
		expandcontract_cammenu_but.setOnClickListener(this);
		
		mirilla_img = findViewById(R.id.mirilla);
		mirilla_img.setVisibility(View.GONE);
		
		video_surface_texture = findViewById(R.id.video_previewer);
		// A click swaps to camera view when the map is in front, a long press toggles full-screen
		// video, and the surface listener feeds the decoder and the AI frames.
		if (null != video_surface_texture) {
			video_surface_texture.setOnClickListener(this);
			video_surface_texture.setOnLongClickListener(this);
			video_surface_texture.setVisibility(View.VISIBLE);
			video_surface_texture.setSurfaceTextureListener(this);
		}
		
		gimbal_seekbar = findViewById(R.id.seekBarGimbal);
	    // Provisional range from the current global angles; initGimbal resets the maximum once the
	    // gimbal's pitch capability is known.
	    gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
	    gimbal_seekbar.setOnSeekBarChangeListener(this);
		
	    
	    // battery
		batteryValuemap= findViewById(R.id.battery_percent_value_map);
		batteryValuecam= findViewById(R.id.battery_percent_value_cam);
		batteryIconmap = findViewById(R.id.custom_battery_icon_map);
		batteryIconcam = findViewById(R.id.custom_battery_icon_cam);
		ImageView bateria_contorno_map = findViewById(R.id.battery_background_image_map);
		bateria_contorno_map.setBackgroundColor(getResources().getColor(R.color.transparentw));	    

    	VideoSignal_icon = findViewById(R.id.custom_videosignal_icon);
    	
    	virtualheadingflecha_img= findViewById(R.id.virtualheadingflechaimg);    	
    	// virtualheadingclass calls back with the old and new pan angle, and the dial is animated
    	// between the two.
    	virtualheadingcallback = new VirtualHeadingCallback() {
    		@Override
            public void virtual_heading_animate_Callback(double initial_pan, double final_pan) {
    			virtual_heading_animate(initial_pan, final_pan);
    			}
    		};
    	virtualheadingclass.initCallback(virtualheadingcallback);
    	virtualheading_img= findViewById(R.id.virtualheadingimg);
    	// Touches on the dial are handled in onTouch, which passes them to virtualheadingclass.
    	virtualheading_img.setOnTouchListener(this); 	
    	
    	manualturn = findViewById(R.id.manualcontrol_turn_seekbar);
    	manualturn.setMax(MAX_TURN_Seekbar);
    	// Starting at the midpoint makes the initial rotation 0; the elevation slider below also
    	// starts at its midpoint for the same reason.
    	manualturn.setProgress(MAX_TURN_Seekbar/2);
    	manualturn.setOnSeekBarChangeListener(this);
    	
    	manualelevate = findViewById(R.id.manualcontrol_elevate_seekbar);
    	manualelevate.setMax(MAX_ELEV_Seekbar);
    	manualelevate.setProgress(MAX_ELEV_Seekbar/2);
    	manualelevate.setOnSeekBarChangeListener(this);
    	
    	manualspeed = findViewById(R.id.manualcontrol_speed_seekbar);
    	// Speed progress 0 to 30 maps to 0 to 15 in onProgressChanged, so each step is 0.5.
    	manualspeed.setMax(30);
    	manualspeed.setProgress(0);
    	manualspeed.setOnSeekBarChangeListener(this);
    	    
    	manualdirection= findViewById(R.id.manualcontrol_direction_image);
    	manualdirection.setOnTouchListener(this); 
    	
    	ImageButton contract_vstick_but = findViewById(R.id.contract_vstick);
    	contract_vstick_but.setOnClickListener(this);
    	
    	ImageButton expand_vstick_but = findViewById(R.id.expand_vstick);
    	expand_vstick_but.setOnClickListener(this);
    	
    	expand_vstick_layout = findViewById(R.id.layout_expand_vstick);
    	
    	text_rotation = findViewById(R.id.text_rot);
    	// Initial labels match the neutral slider positions; after that onProgressChanged keeps
    	// them in step with the sliders.
    	text_rotation.setText(String.format(Locale.US,"%.1f %s",  manualcontrol_rotation, getString(R.string.units_deg_s_space)));
    	
    	text_elevation = findViewById(R.id.text_alt);
    	text_elevation.setText(String.format(Locale.US,"%.1f %s",  manualcontrol_elevation*3.6, getString(R.string.units_km_h_space)));
    	
    	text_speed = findViewById(R.id.text_vel);
    	text_speed.setText(String.format(Locale.US,"%.1f %s",  manualcontrol_speed*3.6, getString(R.string.units_km_h_space)));
    	
    	text_direction = findViewById(R.id.text_dir);
    	text_direction.setText(String.format(Locale.US,"%.1f %s",  manualcontrol_direction, getString(R.string.units_deg)));

		ImageView mas_rot = findViewById(R.id.mas_rot);
		// The plus and minus buttons move a slider one step, but never past its ends. setProgress
		// fires onProgressChanged, which updates the stored value and its label.
		mas_rot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualturn.getProgress() < manualturn.getMax()) {
					manualturn.setProgress(manualturn.getProgress()+1);
				}
			}
		});
		ImageView menos_rot = findViewById(R.id.menos_rot);
		menos_rot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualturn.getProgress() > 0) {
					manualturn.setProgress(manualturn.getProgress()-1);
				}
			}
		});

		ImageView mas_alt = findViewById(R.id.mas_alt);
		mas_alt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualelevate.getProgress() < manualelevate.getMax()) {
					manualelevate.setProgress(manualelevate.getProgress()+1);
				}
			}
		});
		ImageView menos_alt = findViewById(R.id.menos_alt);
		menos_alt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualelevate.getProgress() > 0) {
					manualelevate.setProgress(manualelevate.getProgress()-1);
				}
			}
		});

		ImageView mas_vel = findViewById(R.id.mas_vel);
		mas_vel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualspeed.getProgress() < manualspeed.getMax()) {
					manualspeed.setProgress(manualspeed.getProgress()+1);
				}
			}
		});
		ImageView menos_vel = findViewById(R.id.menos_vel);
		menos_vel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualspeed.getProgress() > 0) {
					manualspeed.setProgress(manualspeed.getProgress()-1);
				}
			}
		});

		ImageView mas_dir = findViewById(R.id.mas_dir);
		mas_dir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Direction wraps at the ends: 359 + 1 gives 0, and 0 - 1 gives 359. The dial is
				// rotated from the previous angle to the new one, and the new angle then becomes
				// the previous one.
				manualcontrol_direction = prev_manualcontrol_direction + 1;
				if (manualcontrol_direction >= 360) {
					manualcontrol_direction = 0;
				}

				manualcontrol_direction_animate(prev_manualcontrol_direction, manualcontrol_direction);
				prev_manualcontrol_direction = manualcontrol_direction;
			}
		});
		ImageView menos_dir = findViewById(R.id.menos_dir);
		menos_dir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualcontrol_direction = prev_manualcontrol_direction - 1;
				if (manualcontrol_direction < 0) {
					manualcontrol_direction = 359;
				}

				manualcontrol_direction_animate(prev_manualcontrol_direction, manualcontrol_direction);
				prev_manualcontrol_direction = manualcontrol_direction;

			}
		});

		flight_mode_widget = findViewById(R.id.custom_flight_mode);
		gps_signal_widget = findViewById(R.id.custom_gps_signal);
		remotecontrol_widget = findViewById(R.id.custom_remote_control);
		wifi_widget = findViewById(R.id.custom_wifi_signal);

		num_images_autoshoot= findViewById(R.id.autoshot_num_images);
    	
    	helpcam_but= findViewById(R.id.help_cam_button);
    	helpcam_but.setOnClickListener(this);
    	
    	/* Iniciamos el callback para el tracking */
    	trackingcallback = new TrackingCallback() {
			@Override
			public void stop_update_mission_GUI_Callback() {			
				stop_update_mission_GUI();
			}

			@Override
			public void enable_gimbal_but() {
				// Restores the gimbal mode saved when the target was sent; the button re-enable is
				// posted to the UI thread because it changes a view.
				set_gimbal_mode_auto(prev_gimb_mode);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gimbal_but.setEnabled(true);
					}
				});
			}
		};
		// trackingclass reports the end of a mission and the release of the gimbal through this
		// callback.
		trackingclass.setcallback(trackingcallback);
    	
    	track_but= findViewById(R.id.cam_track_button);
    	track_but.setOnClickListener(this);
    	
    	mTrackingImage =  findViewById(R.id.tracking_rst_rect_iv);
		mSendRectIV = findViewById(R.id.tracking_send_rect_iv);
		mTrackingLayout = findViewById(R.id.tracking_bg_layout);
		mTrackingLayout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				

				// Target selection on the video. In map view the touch only brings the camera to
				// the front. In camera view the touch is consumed only while tracking is on, and
				// in gesture mode those touches are swallowed without selecting anything.
				// Returning false in other cases lets the touch reach other handling.
				if(GlobalFunctions.check_map_mode() == true){
                    set_cam_layout();
                    return true;
				}else{
					if(trackingclass.mission_track_on){
						if (!trackingclass.is_gesture_mode) { 
							
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									// A new press starts as a tap and becomes a box only once it
									// has moved far enough.
									isDrawingRect = false;
									downX = event.getX();
									downY = event.getY();
									break;

								case MotionEvent.ACTION_MOVE:
									// Moves of less than 20 px Manhattan distance from the press
									// point are ignored until a box has started, so a shaky tap
									// stays a tap. After that, every move redraws the box.
									if (Utils.calcManhattanDistance(downX, downY, event.getX(), event.getY()) < 20 && !isDrawingRect) {
										return true;
									}
									isDrawingRect = true;
									mSendRectIV.setVisibility(View.VISIBLE);

									// Corners are ordered so that a drag in any direction gives a
									// positive box: pressing at (300, 200) and dragging to (100,
									// 50) gives left 100, top 50, right 300, bottom 200, a box of
									// 200 by 150.
									int left = (int) (downX < event.getX() ? downX	: event.getX());
									int top = (int) (downY < event.getY() ? downY	: event.getY());
									int right = (int) (downX >= event.getX() ? downX : event.getX());
									int bottom = (int) (downY >= event.getY() ? downY : event.getY());

									mSendRectIV.setX(left);
									mSendRectIV.setY(top);
									mSendRectIV.getLayoutParams().width = right	- left;
									mSendRectIV.getLayoutParams().height = bottom - top;
									mSendRectIV.requestLayout();

									break;
			
								case MotionEvent.ACTION_UP:

									// trackingclass converts the drawn box into the rectangle
									// handed to the mission.
									RectF rst = trackingclass.getActiveTrackRect(mSendRectIV);
									
									// A tap is sent as the press point normalised to the layer
									// size, for example (480, 270) on a 960 by 540 layer gives
									// (0.5, 0.5). It becomes the left and top of a RectF whose
									// right and bottom are 0.
									PointF p = new PointF(downX	/ mTrackingLayout.getWidth(), downY	/ mTrackingLayout.getHeight());
									RectF point = new RectF(p.x, p.y, 0, 0);
									
									if (isDrawingRect) {
										trackingclass.mActiveTrackMission = new ActiveTrackMission(rst,	trackingclass.currentActiveTrackMode);
									} else {
										trackingclass.mActiveTrackMission = new ActiveTrackMission(point, trackingclass.currentActiveTrackMode);
									}
									
									/* desabilitamos el gimbal*/
									prev_gimb_mode = gimbalclass.get_gimbal_mode_auto(); 
									// Tracking drives the gimbal itself: the previous mode is
									// saved, auto mode is forced and the gimbal button disabled
									// until trackingcallback.enable_gimbal_but restores them.
									set_gimbal_mode_auto(true);
									gimbal_but.setEnabled(false);
									
									// The QuickShot variant needs its shot type set on the mission
									// before the mission starts.
									if (trackingclass.currentActiveTrackMode.equals(ActiveTrackMode.QUICK_SHOT)) {
										trackingclass.mActiveTrackMission.setQuickShotMode(trackingclass.currentQuickShotMode);
									}
									
									// auto_sensing_supported is refreshed from the operator each
									// time the track dialog opens.
									if(trackingclass.auto_sensing_supported){
										trackingclass.Start_AutoSense_Tracking();	
									}else{
										trackingclass.Start_Active_Tracking();
									}
									
									mSendRectIV.setVisibility(View.GONE);
									break;
								default:
									break;
							}
						}
						return true;
					}
				}
				
				return false;
			}
		});
		
		track_seekbar=findViewById(R.id.track_speed_seekbar);
  		// Circular tracking speed slider, from 0 to 10 with 5 at the middle.
  		track_seekbar.setMax(10);
		track_seekbar.setProgress(5);
		track_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
		     @Override           
		     public void onStopTrackingTouch(SeekBar seekBar) 
		     {
				// The speed is sent once, on release; while dragging, the progress is only stored
				// in track_speed_progress.
				if (trackingclass.track_speed_progress >= 0 && trackingclass.track_speed_progress <= 10) {
					trackingclass.update_track_speed();
				}
		     }

		     @Override
		     public void onStartTrackingTouch(SeekBar seekBar) {
		     }

		     @Override
		     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	 trackingclass.track_speed_progress=progress;
		     }
		});
		
		detect_but= findViewById(R.id.cam_detect_button);
    	detect_but.setOnClickListener(this);
	}

	// Callback init.
	private void initCallbacks() {
		// Gimbal callback
		gimbalcallback	= new GimbalCallback() {
			@Override
			public void Stop_All_Missions_Callback(){
				Stop_All_Missions();
			}
		};
		// The gimbal callback lets gimbalclass stop every mission. The callbacks below are kept in
		// fields and handed to their helpers when a mode or task is started.
		gimbalclass.setcallback(gimbalcallback);
		// Autoshot callback
		update_autoshot_ui = new AutoshotCallback() {
			@Override
			public void update_ui() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The counter is written only while autoshoot is enabled, so a late update
						// after switching off does not bring back the cleared text.
						if (autoshotclass.autoshot_wp_enabled){
							num_images_autoshoot.setText(String.format(Locale.US,"%d", autoshotclass.num_fotos));
						}

					}
				});
			}
		};
		// Simulator callback
		update_simulator_ui = new SimulatorCallback() {
			@Override
			public void update_ui() {
				// The simulator's position update goes through the same marker code as the flight
				// controller callback. The map camera move below is posted to the UI thread.
				updateDroneMapLocation();
			}
			@Override
			public void update_camera(final double simlat, final double simlon) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GlobalFunctions.cameraUpdatePos(myContext,simlat,simlon);
					}
				});
			}
		};
		// Telemetry callback
		update_telemetry_ui = new TelemetryCallback() {
			@Override
			public void update_ui(String text_time, String text_distance, String text_speed, String text_altitude, String text_rel_altitude) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						info_time.setText(text_time);
						info_distance.setText(text_distance);
						info_speed.setText(text_speed);
						info_altitude.setText(text_altitude);
						// The relative cell is left untouched while relative altitude is off; its
						// cell is hidden then.
						if (GlobalVarsClass.relative_altitude_enabled){
							rel_info_altitude.setText(text_rel_altitude);
						}

					}
				});
			}
		};
		// FollowMe callback
		followmecallback = new FollowMeCallback() {
			@Override
			public void stop_update_mission_GUI_Callback() {
				// Follow-me, orbit, tripod, cinematic and terrain modes report their own end
				// through these callbacks, which reset the start toggle.
				stop_update_mission_GUI();
			}
		};
		// Orbit callback
		orbitcallback = new OrbitCallback() {
			@Override
			public void stop_update_mission_GUI_Callback() {
				stop_update_mission_GUI();
			}
			@Override
			public void movegimbalauto_Callback(float angle) {
				// Orbit also drives the gimbal pitch, through gimbalclass.
				gimbalclass.movegimbalauto(angle);
			}
		};
		// Tripod Callback
		tripodcallback = new TripodCallback() {
			@Override
			public void stop_update_mission_GUI_Callback() {
				stop_update_mission_GUI();
			}
		};
		// Cinematic Callback
		cinematiccallback = new CinematicCallback() {
			@Override
			public void stop_update_mission_GUI_Callback() {
				stop_update_mission_GUI();
			}
		};
		// Terrain mapping callback
		terraincallback = new TerrainCallback() {
			@Override
			public void stop_update_mission_GUI_Callback() {
				stop_update_mission_GUI();
			}
		};
	}

	// Update GUI when mission is stopped
	@Override
	protected void stop_update_mission_GUI() {
		// Resets the start toggle on the UI thread. clicked_paused is cleared before unchecking,
		// because setChecked(false) fires onCheckedChanged and runs the whole pause branch again;
		// that branch sees the flag, sets it back and skips the pause toast. If the toggle is
		// already off nothing happens.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (startpausemission_but.isChecked()) {
					clicked_paused = false;
					startpausemission_but.setChecked(false);
				}
			}
		});
	}

	// Map view mode button
	@Override
	protected void set_map_layout() {
		// Returns the map to full size at the origin and shrinks the camera view into the
		// bottom-end corner. Views scale about their centre, so a full-screen view scaled to 0.25
		// must move by (1 - 0.25) / 2 = 0.375 of the screen to reach the corner, and by 0.4 for
		// the 0.2 phone scale; the telemetry bottom margin is kept as a gap. On a 1920 by 1080
		// phone with a 10 px margin the camera moves 758 px across and 422 px down.
		map_layout.setScaleX(1);
		map_layout.setScaleY(1);
		map_layout.setTranslationX(0);
		map_layout.setTranslationY(0);

		final RelativeLayout.LayoutParams layoutParamstele = (RelativeLayout.LayoutParams) telemetrylayout.getLayoutParams();
		float newXDelta;
		float newYDelta;

		if (getResources().getBoolean(R.bool.isTablet)) {
			newXDelta = metrics.widthPixels * 0.375f - layoutParamstele.bottomMargin;
			newYDelta = metrics.heightPixels * 0.375f - layoutParamstele.bottomMargin;
			camera_layout.setScaleX(0.25f);
			camera_layout.setScaleY(0.25f);
		} else {
			newXDelta = metrics.widthPixels * 0.4f - layoutParamstele.bottomMargin;
			newYDelta = metrics.heightPixels * 0.4f - layoutParamstele.bottomMargin;
			camera_layout.setScaleX(0.2f);
			camera_layout.setScaleY(0.2f);
		}

		camera_layout.setTranslationX(newXDelta);
		camera_layout.setTranslationY(newYDelta);
		// The shrunken camera view is brought to the front so it stays visible over the full-size
		// map.
		camera_layout.bringToFront();
		cam_hide_layout.setVisibility(View.GONE);
		// Map view is flagged through GlobalFunctions; the click, touch and remote controller
		// handlers test check_map_mode() before acting.
		GlobalFunctions.set_map_view_mode(true);
	}

	// Camera view mode button
	private void set_cam_layout() {
		// Mirror of set_map_layout: the camera view returns to full size, the map is shrunk into
		// the corner with the same scales and offsets, and the camera-side button layer is shown.
		camera_layout.setScaleX(1);
		camera_layout.setScaleY(1);
		camera_layout.setTranslationX(0);
		camera_layout.setTranslationY(0);

		final RelativeLayout.LayoutParams layoutParamstele = (RelativeLayout.LayoutParams) telemetrylayout.getLayoutParams();
		float newXDelta;
		float newYDelta;

		if (getResources().getBoolean(R.bool.isTablet)) {
			newXDelta = metrics.widthPixels * 0.375f - layoutParamstele.bottomMargin;
			newYDelta = metrics.heightPixels * 0.375f - layoutParamstele.bottomMargin;
			map_layout.setScaleX(0.25f);
			map_layout.setScaleY(0.25f);
		} else {
			newXDelta = metrics.widthPixels * 0.4f - layoutParamstele.bottomMargin;
			newYDelta = metrics.heightPixels * 0.4f - layoutParamstele.bottomMargin;
			map_layout.setScaleX(0.2f);
			map_layout.setScaleY(0.2f);
		}

		map_layout.setTranslationX(newXDelta);
		map_layout.setTranslationY(newYDelta);
		map_layout.bringToFront();
		cam_hide_layout.setVisibility(View.VISIBLE);
		GlobalFunctions.set_map_view_mode(false);
	}

	// Cam menu expand/contract
	private void set_cammenu_invisible(){
		// Collapses the camera button column; cammenuvisible records the state for the
		// expand/contract button.
		cammenuvisible = false;
		gimbal_but.setVisibility(View.GONE);
		cam_view_but.setVisibility(View.GONE);
		autoshoot_but.setVisibility(View.GONE);
		track_but.setVisibility(View.GONE);
		helpcam_but.setVisibility(View.GONE);
		expandcontract_cammenu_but.setImageDrawable(getResources().getDrawable(R.drawable.expand_icon));
	}

	private void set_cammenu_visible(){
		cammenuvisible = true;
		gimbal_but.setVisibility(View.VISIBLE);
		cam_view_but.setVisibility(View.VISIBLE);
		autoshoot_but.setVisibility(View.VISIBLE);
		track_but.setVisibility(View.VISIBLE);
		helpcam_but.setVisibility(View.VISIBLE);
		expandcontract_cammenu_but.setImageDrawable(getResources().getDrawable(R.drawable.contract_icon));
	}

	// Update icons after disconection of drone
	private void update_disconnect_icons(){
		// Resets the battery and signal indicators and removes the drone and home markers on the
		// UI thread. The widget updates and the simulator toggle run on the calling thread. If
		// simulation_but was checked, unchecking it runs onCheckedChanged, which in map view stops
		// a simulator only when a flight controller is still held and reports it active.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				batteryIconmap.setImageResource(R.drawable.battery_error);
				batteryIconcam.setImageResource(R.drawable.battery_error);
				batteryValuemap.setText("");
				batteryValuecam.setText("");
				VideoSignal_icon.setImageResource(R.drawable.signal0);

				removeDroneMapLocation();
				MapVars.resetHomeMapLocation(myContext);
			}
		});
		flight_mode_widget.set_disconnected();
		gps_signal_widget.set_disconnected();
		remotecontrol_widget.set_disconnected();
		wifi_widget.set_disconnected();
		simulation_but.setChecked(false);
	}

	// Manual control
	private void manualcontrol_direction_animate(double last_deg, double ang_deg){
		// Rotates the dial image from last_deg to ang_deg in 10 ms and keeps it there with
		// fill-after, so repeated small rotations look continuous. The label is formatted from
		// manualcontrol_direction before posting, so it shows the value at call time.
		RotateAnimation rotateAnimation = new RotateAnimation((float)last_deg, (float)ang_deg,
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setDuration(10);
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);
		final String vsticktext = String.format(Locale.US,"%.1f %s", manualcontrol_direction, getString(R.string.units_deg));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				manualdirection.startAnimation(rotateAnimation);
				text_direction.setText(vsticktext);
			}
		});
	}

	/**
	 * The same short rotation for the virtual heading dial, called from virtualheadingclass
	 * through virtualheadingcallback.
	 */
	private void virtual_heading_animate(double last_heading, double new_heading){
		RotateAnimation rotateAnimation = new RotateAnimation((float)last_heading, (float)new_heading, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setDuration(10);
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				virtualheading_img.startAnimation(rotateAnimation);
			}
		});
	}

    @Override
    public void onClick(View v) {
        // The base class's onClick runs first for the ids it handles; the switch here covers this
        // activity's own buttons.
        super.onClick(v);
        int id = v.getId();

        switch (id) {
            case R.id.orange_button_cam:
                // A POI is offered only with a valid, non-NaN drone position and at least 1 m of
                // altitude. With no valid position the click does nothing at all.
                if ((!Double.isNaN(GlobalVarsClass.droneLocationLat)) && (!Double.isNaN(GlobalVarsClass.droneLocationLng)) && (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng))) {
                    if (GlobalVarsClass.droneLocationAlt >= 1.0F) {
                        showsetPOIDialog();
                    } else {
                        setResultToToast(getString(R.string.error_lowaltitude), true);
                    }

                }
                break;
            case R.id.stopmission_button:
                // During tracking, stop means reject while the operator waits for confirmation,
                // and stop the track mission otherwise. Without tracking it stops every mission.
                if (trackingclass.mission_track_on) {
                    if (trackingclass.current_targetState != null) {
                        if (trackingclass.current_targetState.equals(ActiveTrackTargetState.WAITING_FOR_CONFIRMATION)) {
                            trackingclass.RejectTracking();
                        } else {
                            trackingclass.stopTrackMission();
                        }
                    } else {
                        trackingclass.stopTrackMission();
                    }
                } else {
                    Stop_All_Missions();
                }
                break;
            case R.id.to_button:
                // On the ground this asks for takeoff. In flight, tracking and missions are
                // stopped before any landing request, then it asks to land, or cancels a landing
                // the takeoff widget reports as running.
                if (!GlobalVarsClass.drone_state_flying) {
                    ask_autotakeoff();
                } else {
                    Disable_Trackmode();
                    Stop_All_Missions();
                    if (!takeoff_but.islanding()) {
                        ask_autoland();
                    } else {
                        auto_cancel_land();
                    }
                }
                break;
            case R.id.rh_button:
                // Return-home likewise stops tracking and missions before asking, or cancels a
                // return the widget reports as running.
                Disable_Trackmode();
                Stop_All_Missions();
                if (!home_but.isgoinghome()) {
                    ask_gohome();
                } else {
                    auto_cancelgohome();
                }
                break;
            case R.id.blue_button_cam:
                // Stores the current position, altitude, heading and gimbal pitch as a waypoint.
                // The heading is cast to int and moved into 0 to 359, so -90.7 becomes -90 and
                // then 270.
                if ((!Double.isNaN(GlobalVarsClass.droneLocationLat)) && (!Double.isNaN(GlobalVarsClass.droneLocationLng)) && (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng))) {

                    if (GlobalVarsClass.droneLocationAlt >= 1.0F) {
                        int droneheading = (int) GlobalVarsClass.droneHeading;
                        if (droneheading < 0) {
                            droneheading = 360 + droneheading;
                        }
                        if (GlobalFunctions.insert_blue_waypoint(myContext, new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng), GlobalVarsClass.droneLocationAlt, droneheading, GlobalVarsClass.gimbalpitch)) {
                            setResultToToast(getString(R.string.toast_wp_set), false);
                        } else {
                            GlobalFunctions.print_max_wp_error(myContext);
                        }
                    } else {
                        setResultToToast(getString(R.string.error_lowaltitude), true);
                    }

                }
                break;
            case R.id.flatland_button_cam:
                // Flatland is offered only while the aircraft is between 1 and 25 m up.
                if ((!Double.isNaN(GlobalVarsClass.droneLocationLat)) && (!Double.isNaN(GlobalVarsClass.droneLocationLng)) && (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng))) {
                    if (GlobalVarsClass.droneLocationAlt >= 1.0F) {
                        if (GlobalVarsClass.droneLocationAlt <= 25) {
                            showsetFLATLANDDialog();
                        } else {
                            setResultToToast("Error: Aircraft Altitude is too High! MAX Starting altitude: 25", true);
                        }
                    } else {
                        setResultToToast(getString(R.string.error_lowaltitude), true);
                    }
                }
                break;
            case R.id.cam_continuous_button:
                // The camera is put into photo mode before the autoshoot dialog opens.
                SetCamMode();
                showAutoShootSettingDialog();
                break;
            case R.id.cam_detect_button:
                // Detection is locked in the free version unless AI was unlocked, and it also
                // needs a connected product.
                if (Definitions.free_version && !Definitions.has_unlocked_AI) {
                    setResultToToast(getString(R.string.free_not_available), true);
                } else {
                    if (dji_is_connected) {
                        showDetectDialog();
                    } else {
                        setResultToToast(getString(R.string.error_disconnected), true);
                    }

                }
                break;
            case R.id.cam_track_button:
                if (Definitions.free_version && !Definitions.has_unlocked_tracking) {
                    setResultToToast(getString(R.string.free_not_available), true);
                } else {
                    // Every mission is stopped before the track dialog opens. A track in progress
                    // is rejected while it awaits confirmation; otherwise it is stopped unless the
                    // target state is UNKNOWN.
                    Stop_All_Missions();
                    if (trackingclass.mission_track_on) {
                        if (trackingclass.current_targetState.equals(ActiveTrackTargetState.WAITING_FOR_CONFIRMATION)) {
                            trackingclass.RejectTracking();
                        } else {
                            if (!trackingclass.current_targetState.equals(ActiveTrackTargetState.UNKNOWN)) {
                                trackingclass.stopTrackMission();
                            }
                        }
                    }

                    if (dji_is_connected) {
                        showTrackDialog();
                    } else {
                        setResultToToast(getString(R.string.error_disconnected), true);
                    }
                }

                break;
            case R.id.gimbal_button:
                showGimbalSettingDialog();
                break;
            case R.id.cam_view_button:
                showCamViewDialog();
                break;

            case R.id.help_cam_button:
                // The button is highlighted while the help overlay is shown, and DialogHelpCam
                // receives the button itself.
                helpcam_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
                new DialogHelpCam(myContext, this).ShowHelpCam(getString(R.string.Help_mapview_header), "", R.id.map, -1, helpcam_but);
                break;

            case R.id.video_previewer:
                // Tapping the shrunken video brings camera view to the front; in camera view a tap
                // does nothing here.
                if (GlobalFunctions.check_map_mode()) {
                    set_cam_layout();
                }
                break;

            case R.id.expandcontract_buttoncam:
                if (cammenuvisible) {
                    set_cammenu_invisible();
                } else {
                    set_cammenu_visible();
                }
                break;

            case R.id.contract_vstick:
                // Collapsing the manual panel leaves only its expand button; vstick_minimized
                // keeps that choice for Vstick_on.
                vstick_minimized = true;
                vstickcontrollayout.setVisibility(View.GONE);
                expand_vstick_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.expand_vstick:
                vstick_minimized = false;
                vstickcontrollayout.setVisibility(View.VISIBLE);
                expand_vstick_layout.setVisibility(View.GONE);
                break;

            case R.id.locate_button:
                // In camera view the locate button only returns to map view. In map view it
                // centres on the drone, or failing that on the home point, or failing that on the
                // phone's location, and asks for location permission when it is not granted.
                if (GlobalFunctions.check_map_mode()) {
                    if (GlobalFunctions.cameraUpdateDronePos(myContext)) {


                    } else {
                        if (Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude)) {
                            MapVars.updateHomeMarkerPos(myContext);
                            GlobalFunctions.cameraUpdateHomeGPS(myContext);
                        } else {
                            // no drone or home position: fall back to the phone's GPS
                            if (Definitions.gps_permission_on) {
                                GlobalFunctions.cameraUpdateAndroidGPS(myContext, false);
                            } else {
                                checkandrequestGPSPermissions();
                            }
                        }
                    }

                } else {
                    set_map_layout();
                }
                break;
            case R.id.custom_pre_flight_status:
                // In map view this posts the pre-flight checklist event and toggles the mission
                // panels. If telemetry is hidden, every panel returns along with the control for
                // the current mode (virtual heading dial, orbit speed or manual panel); otherwise
                // they are all hidden and the map is brought to the front. In camera view the tap
                // only returns to the map.
                if (GlobalFunctions.check_map_mode()) {
                    UXSDKEventBus.getInstance().post(new Events.PreFlightCheckListControlEvent());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (telemetrylayout.getVisibility() == View.GONE) {
                                if (GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO)) {
                                    if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER)) {
                                        vh_on();
                                    }
                                    if (GlobalVarsClass.mAutoMode == Definitions.MissionAUTOMode.HOTPOI) {
                                        orbitspeedlayout.setVisibility(View.VISIBLE);
                                    } else {
                                        if (GlobalVarsClass.mAutoMode == Definitions.MissionAUTOMode.SMARTFLY) {
                                            Vstick_on();
                                        }
                                    }
                                }

                                tolandlayout.setVisibility(View.VISIBLE);
                                startstoplayout.setVisibility(View.VISIBLE);
                                top_buttons_layout.setVisibility(View.VISIBLE);

                                telemetrylayout.setVisibility(View.VISIBLE);
                                wp_buttons.setVisibility(View.VISIBLE);
                                camera_layout.bringToFront();

                            } else {
                                tolandlayout.setVisibility(View.GONE);
                                startstoplayout.setVisibility(View.GONE);
                                wp_buttons.setVisibility(View.GONE);
                                top_buttons_layout.setVisibility(View.GONE);
                                orbitspeedlayout.setVisibility(View.GONE);
                                telemetrylayout.setVisibility(View.GONE);
                                Vstick_off();
                                virtualheadinglayout.setVisibility(View.GONE);
                                set_wp_mode_visibility(false);
                                wp_colors_layout.setVisibility(View.GONE);
                                map_layout.bringToFront();
                            }
                        }


                    });
                    // The maximum flight height is read again on each tap; the flatland checks
                    // compare final altitudes against Max_altitude_Flight, and a failed read keeps
                    // the old value.
                    if (GlobalVarsClass.mFlightController != null) {
                        GlobalVarsClass.mFlightController.getMaxFlightHeight(new CommonCallbacks.CompletionCallbackWith<Integer>() {
                            @Override
                            public void onSuccess(Integer integer) {
                                GlobalVarsClass.Max_altitude_Flight = integer;
                            }

                            @Override
                            public void onFailure(DJIError djiError) {

                            }
                        });
                    }
                } else {
                    set_map_layout();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.simulator_button:
                // In camera view a change of the simulator toggle only brings the map back; the
                // simulator is neither started nor stopped. In map view, checking opens the
                // coordinates dialog, which unchecks the toggle on every failure path. Unchecking
                // stops tracking, missions and an active simulator, then clears the drone and home
                // markers.
                if (GlobalFunctions.check_map_mode()) {
                    if (isChecked) {
                        showSimulatorDialog();
                    } else {
                        if (GlobalVarsClass.mFlightController != null) {
                            if (GlobalVarsClass.mFlightController.getSimulator().isSimulatorActive()) {
                                Disable_Trackmode();
                                Stop_All_Missions();
                                simulator.stop_simulator();
                                removeDroneMapLocation();
                                MapVars.resetHomeMapLocation(myContext);
                            }
                        }

                    }
                } else {
                    set_map_layout();
                }
                break;
            case R.id.startpausemission_button:

                // While tracking, checking the toggle confirms a target that awaits confirmation;
                // checked in any other target state it is unchecked again at once. Unchecking it
                // stops the track mission.
                if (trackingclass.mission_track_on) {
                    if (isChecked) {
                        if (trackingclass.current_targetState.equals(ActiveTrackTargetState.WAITING_FOR_CONFIRMATION)) {
                            trackingclass.ConfirmTracking();
                        } else {
                            stop_update_mission_GUI();
                        }
                    } else {
                        trackingclass.stopTrackMission();
                    }
                } else {
                    if (isChecked) { //START
                        // With mission_delay_timer at 0 the first, immediate tick finds the
                        // counter at 0 and starts the mission without showing a number.
                        count_down = GlobalVarsClass.mission_delay_timer;
                        start_delay_timer_task();
                    } else { // PAUSE
                        // The waypoint flag is cleared first so its thread leaves its loop.
                        // Stopping the pause timer then releases a thread waiting in a PAUSE
                        // action, and the pending countdown is cancelled. Manual virtual stick,
                        // follow-me and orbit are paused after that, the last two only when they
                        // are not already stopping.
                        force_stop_wp_mission(); // PAUSE WP MISSION
                        stop_pause_timer_task();
                        stop_delay_timer_task(); // CANCEL DELAYED MISSION START
                        pauseVstickMission(); // PAUSE VS MISSION
                        if (!followmeclass.stopping_follow_mission) {
                            followmeclass.pauseFollowMeMission(); // PAUSE FOLLOW MISSION
                        }
                        if (!orbitclass.stopping_orbit_mission) {
                            orbitclass.pauseOrbitMission(); // PAUSE ORBIT MISSION
                        }
                        // A programmatic uncheck from stop_update_mission_GUI arrives with
                        // clicked_paused false; the flag is reset here and the pause toast is
                        // skipped.
                        if (!clicked_paused) { // TOAST
                            clicked_paused = true;
                        } else {
                            setResultToToast(getString(R.string.toast_pause_mision), false);
                        }
                        stop_manual_missions();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The base class handles its long clicks first. Returning false leaves every long press
        // unconsumed, so the view's click handling can also run on release.
        super.onLongClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.locate_button:
                if (GlobalFunctions.check_map_mode()) {
                    // Toggles constant recentring of the map on the drone; the icon shows the
                    // pressed state while it is on.
                    if (constantmapupdate) {
                        constantmapupdate = false;
                        locate_but.setImageResource(R.drawable.locate_icon);
                    } else {
                        constantmapupdate = true;
                        locate_but.setImageResource(R.drawable.locate_icon_pressed);
                    }

                } else {
                    set_map_layout();
                }
                break;
            case R.id.video_previewer:
                // Full-screen video hides every panel and the map, including the control for the
                // current mode; the next long press restores them. full_camera_view decides which
                // way the next press goes.
                if (!full_camera_view) {
                    cam_hide_layout.setVisibility(View.GONE);
                    startstoplayout.setVisibility(View.GONE);
                    telemetrylayout.setVisibility(View.GONE);
                    tolandlayout.setVisibility(View.GONE);
                    map_layout.setVisibility(View.GONE);
                    if (GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO)) {
                        if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER)) {
                            virtualheadinglayout.setVisibility(View.GONE);
                        } else {
                            if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI)) {
                                orbitspeedlayout.setVisibility(View.GONE);
                            } else {
                                if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY)) {
                                    Vstick_off();
                                }
                            }
                        }
                    }
                    full_camera_view = true;
                } else {
                    cam_hide_layout.setVisibility(View.VISIBLE);
                    startstoplayout.setVisibility(View.VISIBLE);
                    telemetrylayout.setVisibility(View.VISIBLE);
                    tolandlayout.setVisibility(View.VISIBLE);
                    map_layout.setVisibility(View.VISIBLE);
                    if (GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO)) {
                        if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER)) {
                            vh_on();
                        }
                        if (GlobalVarsClass.mAutoMode == Definitions.MissionAUTOMode.HOTPOI) {
                            orbitspeedlayout.setVisibility(View.VISIBLE);
                        } else {
                            if (GlobalVarsClass.mAutoMode == Definitions.MissionAUTOMode.SMARTFLY) {
                                Vstick_on();
                            }
                        }
                    }
                    full_camera_view = false;
                }

                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // performClick keeps accessibility services informed of the touch. The drawer goes to the
        // base class, the two dials are handled here, and any other view or action falls through
        // to false.
        v.performClick();
        int id = v.getId();
        if (id == R.id.drawer_view) {
            return super.onTouch(v, motionEvent);
        } else {
            if (id == R.id.manualcontrol_direction_image) {
                float compassCenterX = manualdirection.getWidth() / 2.0F;
                float compassCenterY = manualdirection.getHeight() / 2.0F;
                // On a 200 by 200 dial, a touch at (200, 100) gives 90 and one at (100, 200) gives
                // 180; at (0, 100) atan2 returns -90, which the correction below turns into 270.
                float currentX = motionEvent.getX();
                float currentY = motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // angle of the touch point around the image centre, clockwise from the top, in [0, 360)
                    manualcontrol_direction = Math.toDegrees(Math.atan2(currentX - compassCenterX, compassCenterY - currentY));
                    if (manualcontrol_direction >= 360) {
                        manualcontrol_direction = manualcontrol_direction - 360.0;
                    } else {
                        if (manualcontrol_direction < 0) {
                            manualcontrol_direction = 360.0 + manualcontrol_direction;
                        }
                    }

                    manualcontrol_direction_animate(prev_manualcontrol_direction, manualcontrol_direction);
                    prev_manualcontrol_direction = manualcontrol_direction;

                    return true;
                } else {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // On release the current angle becomes the start angle of the next drag's
                        // animation.
                        prev_manualcontrol_direction = manualcontrol_direction;
                        return true;
                    }
                }
            } else {
                if (id == R.id.virtualheadingimg) {
                    float compassCenterX = virtualheading_img.getWidth() / 2.0F;
                    float compassCenterY = virtualheading_img.getHeight() / 2.0F;
                    float currentX = motionEvent.getX();
                    float currentY = motionEvent.getY();
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // The dial geometry is passed to virtualheadingclass, which keeps the
                        // virtual heading and animates the dial through its callback.
                        virtualheadingclass.action_down(currentX, currentY, compassCenterX, compassCenterY);
                        return true;
                    } else {
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            virtualheadingclass.action_move(currentX, currentY, compassCenterX, compassCenterY);
                            return true;
                        } else {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                virtualheadingclass.action_up();

                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Gimbal: only user drags set the target pitch, because the gimbal state callback also
        // moves this slider to follow the real gimbal. Turn: 0 to 200 maps to -100 to 100.
        // Elevation: (p - 40) / 10, so 55 gives 1.5, shown as 5.4 km/h. Speed: p / 2, so 10 gives
        // 5.0, shown as 18.0 km/h.
        switch (seekBar.getId()) {
            case R.id.seekBarGimbal:
                if (fromUser) {
                    gimbalclass.gimbalpitch_progressChanged = (progress + GlobalVarsClass.gimbal_min_angle);
                }

                break;

            case R.id.manualcontrol_turn_seekbar:
                manualcontrol_rotation = progress - (float) MAX_TURN_Seekbar / 2;
                text_rotation.setText(String.format(Locale.US, "%.1f %s", manualcontrol_rotation, getString(R.string.units_deg_s_space)));
                break;

            case R.id.manualcontrol_elevate_seekbar:
                manualcontrol_elevation = (progress - (float) MAX_ELEV_Seekbar / 2) / 10;
                text_elevation.setText(String.format(Locale.US, "%.1f %s", manualcontrol_elevation * 3.6, getString(R.string.units_km_h_space)));
                break;

            case R.id.manualcontrol_speed_seekbar:
                manualcontrol_speed = progress / (float) 2;
                text_speed.setText(String.format(Locale.US, "%.1f %s", manualcontrol_speed * 3.6, getString(R.string.units_km_h_space)));
                break;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

        // While a finger is on the gimbal slider, the gimbal state callback stops moving the
        // thumb.
        switch (seekBar.getId()) {
            case R.id.seekBarGimbal:
                gimbalclass.seekbargimbalpressed = true;
                break;
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {

        // On release the gimbal moves to the chosen pitch, at the default speed or over the
        // default time depending on the mode; after that the state callback may move the thumb
        // again.
        switch (seekBar.getId()) {
            case R.id.seekBarGimbal:
                if (gimbalclass.mGimbalSpeedTimeMode == Definitions.GimbalSpeedTimeMode.SPEED) {
                    gimbalclass.movegimbalmanualatspeed(gimbalclass.gimbalpitch_progressChanged, gimbalclass.defaultgimbalspeed);
                } else {
                    gimbalclass.movegimbalmanualattime(gimbalclass.gimbalpitch_progressChanged, gimbalclass.defaultgimbaltime);
                }
                gimbalclass.seekbargimbalpressed = false;
                break;
        }
    }


    ////////////   ALERT DIALOGS ///////////////

    private void showSimulatorDialog() {

        // main_dialog_opened is one global guard shared by the main dialogs. It is set before
        // inflating and cleared on dismiss, or at once when the activity is not running, so only
        // one main dialog is open at a time.
        if (!GlobalVarsClass.main_dialog_opened) {

            GlobalVarsClass.main_dialog_opened = true;
            ScrollView main_layout_sv = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_simulator, null);
            final TextView simLatitude = main_layout_sv.findViewById(R.id.sim_lat_edittext);
            final TextView simLongitude = main_layout_sv.findViewById(R.id.sim_lon_edittext);

            // Coordinates are prefilled from the home point, else from a valid drone position,
            // else from the phone's GPS or network fix; with none of these the fields keep their
            // layout defaults.
            if (Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude)) {

                simLatitude.setText(String.valueOf(GlobalVarsClass.mission.drone_home_location.latitude));
                simLongitude.setText(String.valueOf(GlobalVarsClass.mission.drone_home_location.longitude));

            } else if (!Double.isNaN(GlobalVarsClass.droneLocationLat) && !Double.isNaN(GlobalVarsClass.droneLocationLng)) {

                if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {

                    simLatitude.setText(String.valueOf(GlobalVarsClass.droneLocationLat));
                    simLongitude.setText(String.valueOf(GlobalVarsClass.droneLocationLng));

                } else {

                    //GPS
                    if ((GlobalVarsClass.mylocation.gps_acq && GlobalVarsClass.mylocation.android_gps_location) || (GlobalVarsClass.mylocation.loc_acq && GlobalVarsClass.mylocation.android_net_location)) {
                        simLatitude.setText(String.valueOf(GlobalVarsClass.mylocation.android_lat));
                        simLongitude.setText(String.valueOf(GlobalVarsClass.mylocation.android_lon));
                    }
                }

            } else {
                //GPS
                if ((GlobalVarsClass.mylocation.gps_acq && GlobalVarsClass.mylocation.android_gps_location) || (GlobalVarsClass.mylocation.loc_acq && GlobalVarsClass.mylocation.android_net_location)) {
                    simLatitude.setText(String.valueOf(GlobalVarsClass.mylocation.android_lat));
                    simLongitude.setText(String.valueOf(GlobalVarsClass.mylocation.android_lon));
                }
            }

            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog popup_dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(main_layout_sv)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String stlat = String.valueOf(simLatitude.getText());
                                String stlon = String.valueOf(simLongitude.getText());
                                // Text that does not parse leaves 0.0, which then goes through the
                                // same coordinate check as any other value.
                                double flat = 0.0;
                                try {
                                    flat = Double.parseDouble(stlat);
                                } catch (java.lang.NumberFormatException e) {
                                    //nothing
                                }
                                double flon = 0.0;
                                try {
                                    flon = Double.parseDouble(stlon);
                                } catch (java.lang.NumberFormatException e) {
                                    //nothing
                                }

                                // The simulator starts only on the ground, with valid coordinates,
                                // a flight controller and no simulator already active; each
                                // refusal unchecks simulation_but.
                                if (!GlobalVarsClass.drone_state_flying) {
                                    if (Utils.checkGpsCoordinates(flat, flon)) {
                                        if (GlobalVarsClass.mFlightController != null) {
                                            // simulator_on is set before starting, so the flight
                                            // controller callback stops writing the position
                                            // globals; it is cleared again when a simulator was
                                            // already active.
                                            simulator.simulator_on = true;
                                            simulator.init_simulator(update_simulator_ui);
                                            if (!GlobalVarsClass.mFlightController.getSimulator().isSimulatorActive()) {
                                                simulator.start_simulator(flat, flon);
                                            } else {
                                                simulator.simulator_on = false;
                                                simulation_but.setChecked(false);

                                            }
                                        } else {
                                            simulation_but.setChecked(false);
                                        }
                                    } else {
                                        simulation_but.setChecked(false);
                                        setResultToToast(getString(R.string.error_coordinates), true);
                                    }
                                } else {
                                    simulation_but.setChecked(false);
                                    setResultToToast(getString(R.string.error_flying), true);
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                simulation_but.setChecked(false);
                                dialog.cancel();
                            }
                        }).create();

                // The dismiss listener and width are applied after show(); the width is 70% of the
                // screen, built on the window's current attributes.
                popup_dialog.show();
                // al cerrar el dialog se permite abrir otro
                popup_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
                // actualizamos el dialog para anchura deseada
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) myContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(popup_dialog.getWindow().getAttributes());
                layoutParams.width = (int) (metrics.widthPixels * 0.70f);
                popup_dialog.getWindow().setAttributes(layoutParams);

            } else {
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }


    private void showCamViewDialog() {

        // Both switches act as soon as they change; the accept button only closes the dialog. The
        // button highlight is cleared on dismiss.
        if (!GlobalVarsClass.main_dialog_opened) {

            GlobalVarsClass.main_dialog_opened = true;
            cam_view_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
            ScrollView main_layout_sv = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_view_cam, null);
            Switch edit_view_sw = main_layout_sv.findViewById(R.id.Edit_view_sw);
            if (edit_hide_layout.getVisibility() == View.VISIBLE) {
                edit_view_sw.setChecked(true);
            }
            edit_view_sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                edit_hide_layout.setVisibility(View.VISIBLE);
                            } else {
                                edit_hide_layout.setVisibility(View.GONE);
                            }
                        }
                    }
            );


            Switch crosshair_view_sw = main_layout_sv.findViewById(R.id.CrossHair_view_sw);
            if (mirilla_img.getVisibility() == View.VISIBLE) {
                crosshair_view_sw.setChecked(true);
            }
            crosshair_view_sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                mirilla_img.setVisibility(View.VISIBLE);
                            } else {
                                mirilla_img.setVisibility(View.GONE);
                            }
                        }
                    }
            );

            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog popup_dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(main_layout_sv)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .create();
                popup_dialog.show();
                // al cerrar el dialog se permite abrir otro
                popup_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                        cam_view_but.setBackgroundColor(Color.BLACK);
                    }
                });

            } else {
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }



    private void showAutoShootSettingDialog() {

        if (!GlobalVarsClass.main_dialog_opened) {

            GlobalVarsClass.main_dialog_opened = true;

            ScrollView main_layout_sv = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_autoshoot, null);
            final LinearLayout layout_timemode = main_layout_sv.findViewById(R.id.autoshootperiodtimelayout);
            final View autoshootView = main_layout_sv.findViewById(R.id.AutoshootView);

            SeekbarWidgetCallback callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText value1) {
                    //do nothing
                }
            };

            // Interval widget, 2 to 60 seconds, starting at the current default period.
            final CustomizedSeekbarWidget autoshoot_widget = new CustomizedSeekbarWidget(autoshootView, this, callback);
            autoshoot_widget.set_name(getString(R.string.time_between_images));
            autoshoot_widget.set_units(getString(R.string.units_sec_space));
            autoshoot_widget.set_value(String.format(Locale.US, "%d", autoshotclass.default_autoshoot_period), true, true);
            autoshoot_widget.set_max_min(60.0f, 2.0f);
            autoshoot_widget.set_seekbar_max_min_factor_progress(60.0f, 2.0f, 1, autoshotclass.default_autoshoot_period);
            autoshoot_widget.activate_listeners();

            Switch autoshot_enable_sw = main_layout_sv.findViewById(R.id.autoshot_enable_sw);
            if (autoshotclass.autoshot_wp_enabled) {
                autoshot_enable_sw.setChecked(true);
            }
            autoshot_enable_sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The interval is read from the widget whenever the switch changes,
                            // with values under 2 raised to 2, so enabling uses whatever is typed
                            // at that moment.
                            autoshotclass.default_autoshoot_period = Utils.get_int_from_textview(autoshoot_widget.value);
                            if (autoshotclass.default_autoshoot_period < 2) {
                                autoshotclass.default_autoshoot_period = 2;
                            }
                            if (isChecked) {
                                autoshoot_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
                                autoshotclass.start_log_images();
                                autoshotclass.autoshot_wp_enabled = true;

                                // Continuous mode takes a photo every period times 1000 ms, so 5 s
                                // gives 5000 ms. Waypoint mode only sets single-shot mode; the
                                // waypoint thread takes a picture at each arrival.
                                if (mAutoshootMode.equals(Definitions.AutoShootMode.CONTINOUS_SHOT)) {

                                    autoshotclass.SetPhotoModeandStart(autoshotclass.default_autoshoot_period * 1000, update_autoshot_ui);

                                } else if (mAutoshootMode.equals(Definitions.AutoShootMode.WAYPOINT_SHOT)) {
                                    SetPhotoMode();
                                }

                            } else {
                                autoshotclass.autoshot_wp_enabled = false;
                                autoshoot_but.setBackgroundColor(Color.BLACK);
                                autoshotclass.stop_log_images();

                                // Only continuous mode has a running photo timer and a counter
                                // label to clear; the timer started in it runs on when the
                                // spinner has since been set to waypoint mode.
                                if (mAutoshootMode.equals(Definitions.AutoShootMode.CONTINOUS_SHOT) || autoshotclass.takepicturesTimer != null) {
                                    autoshotclass.stop_taking_photos();
                                    num_images_autoshoot.setText("");
                                }
                                // The count restarts from zero the next time autoshoot is enabled.
                                autoshotclass.num_fotos = 0;
                            }
                        }
                    });

            // The interval row is shown only in continuous mode.
            if (mAutoshootMode == Definitions.AutoShootMode.WAYPOINT_SHOT) {
                layout_timemode.setVisibility(View.GONE);
            }

            Spinner autoshot_sp = main_layout_sv.findViewById(R.id.autoshot_sp);
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.waypointshot));
            list.add(getResources().getString(R.string.continuousshot));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);

            autoshot_sp.setAdapter(dataAdapter);
            // Spinner positions are compared with AutoShootMode ordinals, so the label list must
            // stay in the order WAYPOINT_SHOT, CONTINOUS_SHOT.
            autoshot_sp.setSelection(mAutoshootMode.ordinal(), false);
            autoshot_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (position == Definitions.AutoShootMode.WAYPOINT_SHOT.ordinal()) {
                        mAutoshootMode = Definitions.AutoShootMode.WAYPOINT_SHOT;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                layout_timemode.setVisibility(View.GONE);
                            }
                        });
                    } else if (position == Definitions.AutoShootMode.CONTINOUS_SHOT.ordinal()) {
                        mAutoshootMode = Definitions.AutoShootMode.CONTINOUS_SHOT;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                layout_timemode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });


            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog popup_dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(main_layout_sv)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Accepting reads the interval again with the same 2-second floor.
                                // It only stores the period; a continuous timer that is already
                                // running is not restarted here.
                                autoshotclass.default_autoshoot_period = Utils.get_int_from_textview(autoshoot_widget.value);
                                if (autoshotclass.default_autoshoot_period < 2) {
                                    autoshotclass.default_autoshoot_period = 2;
                                }
                            }
                        }).create();

                popup_dialog.show();
                popup_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });

            } else {
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

    private void showTrackDialog() {
        // Builds the tracking settings dialog. The selected_* fields of trackingclass hold the
        // user's choices, and accept compares them with the current state so only real changes are
        // sent to the operator.
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            ScrollView alllayout = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_trackmission, null);

            final Spinner trackingmode_sp = alllayout.findViewById(R.id.tracking_mode_sp);

            final LinearLayout All_track_layout = alllayout.findViewById(R.id.alltracklayout);

            final LinearLayout Active_track_layout = alllayout.findViewById(R.id.Active_track_mode_layout);

            final LinearLayout QuickShot_track_layout = alllayout.findViewById(R.id.QuickShot_mode_layout);

            final Spinner active_tracksp = alllayout.findViewById(R.id.active_tracksp);

            final Spinner QuickShot_sp = alllayout.findViewById(R.id.QuickShotsp);

            Switch tracking_enable_sw = alllayout.findViewById(R.id.tracking_enable_sw);
            final Switch tracking_backwards_sw = alllayout.findViewById(R.id.tracking_backwards_sw);

            // Auto-sensing support, retreat and gesture mode are read from the operator each time
            // the dialog opens.
            trackingclass.auto_sensing_supported = trackingclass.getActiveTrackOperator().isAutoSensingSupported();

            trackingclass.selected_track_mode_enabled = trackingclass.mission_track_on;

            tracking_enable_sw.setChecked(trackingclass.selected_track_mode_enabled);

            if (!trackingclass.selected_track_mode_enabled) {
                All_track_layout.setVisibility(View.GONE);
            }

            tracking_enable_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Tracking can be switched on only in flight; otherwise the switch flips back
                    // and a toast explains why.
                    if (b) {
                        if (!GlobalVarsClass.drone_state_flying) {
                            trackingclass.selected_track_mode_enabled = false;
                            setResultToToast(getString(R.string.error_need_takeoff), true);
                            tracking_enable_sw.setChecked(false);
                        } else {
                            trackingclass.selected_track_mode_enabled = true;
                            All_track_layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        trackingclass.selected_track_mode_enabled = false;
                        All_track_layout.setVisibility(View.GONE);
                    }
                }
            });

            trackingclass.recommended_setclicked = false;

            Button recommended_configuration_btn = alllayout.findViewById(R.id.recommended_configuration_btn);

            // The recommended-configuration button is hidden, so recommended_setclicked, cleared
            // just above, normally stays false and no recommended configuration is sent.
            recommended_configuration_btn.setVisibility(View.GONE);

            recommended_configuration_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackingclass.recommended_setclicked = true;
                }
            });

            // The retreat state arrives asynchronously; the switch is set when the answer comes,
            // and on failure both stored values become false.
            trackingclass.getActiveTrackOperator().getRetreatEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    trackingclass.is_retreat_enabled = aBoolean;
                    tracking_backwards_sw.setChecked(aBoolean);
                    trackingclass.selected_retreat_enabled = aBoolean;
                }

                @Override
                public void onFailure(DJIError djiError) {
                    trackingclass.is_retreat_enabled = false;
                    setResultToToast(getString(R.string.error_get_retreat), true);
                    tracking_backwards_sw.setChecked(false);
                    trackingclass.selected_retreat_enabled = false;
                }
            });

            tracking_backwards_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    trackingclass.selected_retreat_enabled = b;
                }
            });

            trackingclass.is_gesture_mode = trackingclass.getActiveTrackOperator().isGestureModeEnabled();
            trackingclass.selected_gesture_mode = trackingclass.is_gesture_mode;

            ArrayList track_mode_items = new ArrayList();
            track_mode_items.add(getResources().getString(R.string.Gesture));
            track_mode_items.add(getResources().getString(R.string.Text_Selectionmode));

            ArrayAdapter track_mode_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, track_mode_items);
            track_mode_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            trackingmode_sp.setAdapter(track_mode_adapter);

            // Position 0 is gesture mode and position 1 is selection mode; the active-track
            // options are shown only in selection mode.
            if (trackingclass.is_gesture_mode) {
                trackingmode_sp.setSelection(0, false);
                Active_track_layout.setVisibility(View.GONE);
            } else {
                trackingmode_sp.setSelection(1, false);
                Active_track_layout.setVisibility(View.VISIBLE);
            }

            trackingmode_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        trackingclass.selected_gesture_mode = true;
                        Active_track_layout.setVisibility(View.GONE);
                    } else {
                        trackingclass.selected_gesture_mode = false;
                        Active_track_layout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // An UNKNOWN mode is replaced by TRACE so the spinner has a valid selection.
            if (trackingclass.currentActiveTrackMode.equals(dji.common.mission.activetrack.ActiveTrackMode.UNKNOWN)) {
                trackingclass.currentActiveTrackMode = dji.common.mission.activetrack.ActiveTrackMode.TRACE;
            }

            trackingclass.selectedActiveTrackMode = trackingclass.currentActiveTrackMode;
            ArrayList<String> param = new ArrayList<String>();
            param.add(getResources().getString(R.string.Trace));
            param.add(getResources().getString(R.string.Profile));
            param.add(getResources().getString(R.string.Text_heading));
            param.add(getResources().getString(R.string.Text_gimbal));

            BaseProduct product = MApplication.getProductInstance();

            // The QuickShot entry and its sub-options exist only when the product model is
            // Model.Spark.
            if (Model.Spark.equals(product.getModel())) {
                param.add(getResources().getString(R.string.Text_quickshotmode));
            }

            ArrayAdapter<String> active_tracksp_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, param);
            active_tracksp_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            active_tracksp.setAdapter(active_tracksp_adapter);
            // The selection uses the ActiveTrackMode ordinal, and the listener maps positions back
            // by ordinal, so the labels must follow that enum's order.
            active_tracksp.setSelection(trackingclass.currentActiveTrackMode.ordinal(), false);

            if (Model.Spark.equals(product.getModel())) {
                if (trackingclass.currentActiveTrackMode.equals(dji.common.mission.activetrack.ActiveTrackMode.QUICK_SHOT)) {
                    QuickShot_track_layout.setVisibility(View.VISIBLE);
                } else {
                    QuickShot_track_layout.setVisibility(View.GONE);
                }
            } else {
                QuickShot_track_layout.setVisibility(View.GONE);
            }

            active_tracksp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == dji.common.mission.activetrack.ActiveTrackMode.TRACE.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.TRACE;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.PROFILE.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.PROFILE;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.SPOTLIGHT.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.SPOTLIGHT;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.SPOTLIGHT_PRO.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.SPOTLIGHT_PRO;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.QUICK_SHOT.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.QUICK_SHOT;
                        QuickShot_track_layout.setVisibility(View.VISIBLE);
                    } else if (i == dji.common.mission.activetrack.ActiveTrackMode.SPOTLIGHT_HEAT_POINT.ordinal()) {
                        trackingclass.selectedActiveTrackMode = ActiveTrackMode.SPOTLIGHT_HEAT_POINT;
                        QuickShot_track_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (Model.Spark.equals(product.getModel())) {
                // The QuickShot type defaults to DRONIE when none is set; its positions map to
                // QuickShotMode ordinals in the same way.
                if (trackingclass.currentQuickShotMode.equals(QuickShotMode.UNKNOWN)) {
                    trackingclass.currentQuickShotMode = QuickShotMode.DRONIE;
                }

                trackingclass.selectedQuickshottype = trackingclass.currentQuickShotMode;
                ArrayList<String> param_s = new ArrayList<String>();
                param_s.add(getResources().getString(R.string.Circle));
                param_s.add(getResources().getString(R.string.Dronie));
                param_s.add(getResources().getString(R.string.Helix));
                param_s.add(getResources().getString(R.string.Rocket));
                param_s.add(getResources().getString(R.string.Boomerang));
                param_s.add(getResources().getString(R.string.Asteroid));
                param_s.add(getResources().getString(R.string.Dollyzoom));

                ArrayAdapter<String> QuickShot_sp_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, param_s);
                QuickShot_sp_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
                QuickShot_sp.setAdapter(QuickShot_sp_adapter);
                QuickShot_sp.setSelection(trackingclass.currentQuickShotMode.ordinal(), false);

                QuickShot_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == QuickShotMode.CIRCLE.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.CIRCLE;
                        } else if (i == QuickShotMode.DRONIE.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.DRONIE;
                        } else if (i == QuickShotMode.HELIX.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.HELIX;
                        } else if (i == QuickShotMode.ROCKET.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.ROCKET;
                        } else if (i == QuickShotMode.BOOMERANG.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.BOOMERANG;
                        } else if (i == QuickShotMode.ASTEROID.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.ASTEROID;
                        } else if (i == QuickShotMode.DOLLY_ZOOM.ordinal()) {
                            trackingclass.selectedQuickshottype = QuickShotMode.DOLLY_ZOOM;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            if(GlobalVarsClass.activityIsRunning && !this.isFinishing()) {
                final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("")
                        .setView(alllayout)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Tracking is enabled or disabled only when the switch differs
                                // from the current state. Retreat and gesture mode are sent only
                                // when changed, and none of the settings below are applied unless
                                // tracking stays enabled.
                                if (trackingclass.selected_track_mode_enabled != trackingclass.mission_track_on) {
                                    if (trackingclass.selected_track_mode_enabled) {
                                        Enable_Trackmode();
                                    } else {
                                        Disable_Trackmode();
                                    }
                                }

                                if (trackingclass.selected_track_mode_enabled) {

                                    if (trackingclass.recommended_setclicked) {
                                        trackingclass.getActiveTrackOperator().setRecommendedConfiguration(new CommonCallbacks.CompletionCallback() {
                                            @Override
                                            public void onResult(DJIError djiError) {
                                                if (djiError != null) {
                                                    setResultToToast(getString(R.string.error_recommended_config) + djiError.getDescription(), true);
                                                }
                                            }
                                        });
                                    }

                                    if (trackingclass.is_retreat_enabled != trackingclass.selected_retreat_enabled) {

                                        trackingclass.getActiveTrackOperator().setRetreatEnabled(trackingclass.selected_retreat_enabled, new CommonCallbacks.CompletionCallback() {
                                            @Override
                                            public void onResult(DJIError djiError) {
                                                if (djiError != null) {
                                                    setResultToToast(getString(R.string.error_set_retreat) + djiError.getDescription(), true);
                                                }
                                            }
                                        });
                                    }
                                    if (trackingclass.selected_gesture_mode != trackingclass.is_gesture_mode) {
                                        if (trackingclass.selected_gesture_mode) {
                                            trackingclass.Enable_gesture_mode();
                                        } else {
                                            trackingclass.Disable_gesture_mode();
                                        }
                                    }
                                    // The chosen mode and QuickShot type are stored for the next
                                    // target selection. Auto sensing is enabled only outside
                                    // gesture mode and only when the operator supports it.
                                    trackingclass.currentActiveTrackMode = trackingclass.selectedActiveTrackMode;
                                    if (!trackingclass.selected_gesture_mode) {
                                        if (trackingclass.auto_sensing_supported) {
                                            trackingclass.getActiveTrackOperator().enableAutoSensing(new CommonCallbacks.CompletionCallback() {
                                                @Override
                                                public void onResult(DJIError djiError) {
                                                    if (djiError != null) {
                                                        setResultToToast(getString(R.string.error_enabling_autosense), true);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    trackingclass.currentQuickShotMode = trackingclass.selectedQuickshottype;
                                    if (!trackingclass.selected_gesture_mode) {
                                        if (trackingclass.currentActiveTrackMode.equals(dji.common.mission.activetrack.ActiveTrackMode.QUICK_SHOT)) {
                                            if (trackingclass.auto_sensing_supported) {
                                                trackingclass.getActiveTrackOperator().enableAutoSensingForQuickShot(new CommonCallbacks.CompletionCallback() {
                                                    @Override
                                                    public void onResult(DJIError djiError) {
                                                        if (djiError != null) {
                                                            setResultToToast(getString(R.string.error_enabling_qsautosense), true);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }

                                }
                            }
                        }).create();

                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });

                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) myContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());
                // Dialog width is set to 70% of the screen after show().
                params.width = (int)(width * 0.7f);
                dialog.getWindow().setAttributes(params);
            }
            else {
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

    private void showGimbalSettingDialog() {
        // Gimbal settings go to gimbalclass's selected_* fields. A change in the mode spinner
        // applies the gimbal mode at once; accept applies it again together with the speed or time
        // choice.
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            ScrollView wayPointSettings = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_gimbal, null);
            gimbalclass.selected_mGimbalMode = GlobalVarsClass.mGimbalMode;
            gimbalclass.selected_mGimbalSpeedTimeMode = gimbalclass.mGimbalSpeedTimeMode;

            final LinearLayout gimbal_manual_layout = wayPointSettings.findViewById(R.id.manual_gimbal_layout);


            final View GimbalSpeedView = wayPointSettings.findViewById(R.id.GimbalSpeedView);
            SeekbarWidgetCallback mCallBack_speed = new SeekbarWidgetCallback() {
                public void callbackCall(EditText et) {

                }
            };
            CustomizedSeekbarWidget gimbal_speed_widget = new CustomizedSeekbarWidget(GimbalSpeedView, this, mCallBack_speed);
            gimbal_speed_widget.set_name(getString(R.string.Text_Speed));
            gimbal_speed_widget.set_units(getString(R.string.units_deg_s_space));
            // Speed widget range is 0.003921569 to 1200 deg/s and time widget range 0.1 to 25.5 s;
            // only the widget of the current speed/time mode is visible.
            gimbal_speed_widget.set_value(String.format(Locale.US, "%.1f", gimbalclass.defaultgimbalspeed), false, false);
            gimbal_speed_widget.set_max_min(1200.0F, 0.003921569F);
            gimbal_speed_widget.set_seekbar_max_min_factor_progress(1200.0F, 0.003921569F, 254, gimbalclass.defaultgimbalspeed);
            gimbal_speed_widget.activate_listeners();

            final View GimbalTimeView = wayPointSettings.findViewById(R.id.GimbalTimeView);
            SeekbarWidgetCallback mCallBack_time = new SeekbarWidgetCallback() {
                public void callbackCall(EditText et) {

                }
            };
            CustomizedSeekbarWidget gimbal_time_widget = new CustomizedSeekbarWidget(GimbalTimeView, this, mCallBack_time);
            gimbal_time_widget.set_name(getString(R.string.Text_time));
            gimbal_time_widget.set_units(getString(R.string.units_sec_space));
            gimbal_time_widget.set_value(String.format(Locale.US, "%.1f", gimbalclass.defaultgimbaltime), false, true);
            gimbal_time_widget.set_max_min(25.5F, 0.1F);
            gimbal_time_widget.set_seekbar_max_min_factor_progress(25.5F, 0.1F, 10, gimbalclass.defaultgimbaltime);
            gimbal_time_widget.activate_listeners();

            if (gimbalclass.mGimbalSpeedTimeMode == Definitions.GimbalSpeedTimeMode.SPEED) {
                GimbalTimeView.setVisibility(View.GONE);
            } else {
                GimbalSpeedView.setVisibility(View.GONE);
            }


            //Gimbal speed/time mode
            final Spinner Gimbal_SpeedTime_sp = wayPointSettings.findViewById(R.id.gimbal_speedtime_sp);
            ArrayList<String> list_speedtime = new ArrayList<> ();
            list_speedtime.add(getResources().getString(R.string.Text_Speed));
            list_speedtime.add(getResources().getString(R.string.Text_time));
            Gimbal_SpeedTime_sp.setAdapter(new ArrayAdapter<> (this,
                    android.R.layout.simple_spinner_item, list_speedtime));
            Gimbal_SpeedTime_sp.setSelection(gimbalclass.mGimbalSpeedTimeMode.ordinal());
            Gimbal_SpeedTime_sp.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {

                @Override public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                    if (i == Definitions.GimbalSpeedTimeMode.SPEED.ordinal()) {
                        gimbalclass.selected_mGimbalSpeedTimeMode = Definitions.GimbalSpeedTimeMode.SPEED;
                        runOnUiThread(new Runnable() {public void run() {
                            GimbalTimeView.setVisibility(View.GONE);
                            GimbalSpeedView.setVisibility(View.VISIBLE);
                        }});
                    } else if (i == Definitions.GimbalSpeedTimeMode.TIME.ordinal()) {
                        gimbalclass.selected_mGimbalSpeedTimeMode = Definitions.GimbalSpeedTimeMode.TIME;
                        runOnUiThread(new Runnable() {public void run() {
                            GimbalTimeView.setVisibility(View.VISIBLE);
                            GimbalSpeedView.setVisibility(View.GONE);
                        }});
                    }
                }
                @Override public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            //Gimbal pitch mode
            final Spinner Gimbal_mode_sp = wayPointSettings.findViewById(R.id.gimbal_mode_sp);
            ArrayList<String> list_gimbalmode = new ArrayList<> ();
            list_gimbalmode.add(getResources().getString(R.string.Text_Manual));
            list_gimbalmode.add(getResources().getString(R.string.Text_Auto));
            ArrayAdapter arrayAdapter_gimbal = new ArrayAdapter<> (this, R.layout.spinner_item_style, list_gimbalmode);
            arrayAdapter_gimbal.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            Gimbal_mode_sp.setAdapter(arrayAdapter_gimbal);

            // Position is the GimbalPitchMode ordinal, so list_gimbalmode must stay in MANUAL, AUTO_FIX
            // order.
            Gimbal_mode_sp.setSelection(GlobalVarsClass.mGimbalMode.ordinal(), false);
            // The manual pitch options are shown only in MANUAL mode.
            if (GlobalVarsClass.mGimbalMode == Definitions.GimbalPitchMode.MANUAL) {
                gimbal_manual_layout.setVisibility(View.VISIBLE);
            } else if (GlobalVarsClass.mGimbalMode == Definitions.GimbalPitchMode.AUTO_FIX) {
                gimbal_manual_layout.setVisibility(View.GONE);
            }

            Gimbal_mode_sp.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View v, int i, final long id) {
                    if (i == Definitions.GimbalPitchMode.MANUAL.ordinal()) {
                        set_gimbal_mode_auto(false);
                        gimbalclass.selected_mGimbalMode = Definitions.GimbalPitchMode.MANUAL;
                        gimbal_manual_layout.setVisibility(View.VISIBLE);
                    } else if (i == Definitions.GimbalPitchMode.AUTO_FIX.ordinal()) {
                        set_gimbal_mode_auto(true);
                        gimbalclass.selected_mGimbalMode = Definitions.GimbalPitchMode.AUTO_FIX;
                        gimbal_manual_layout.setVisibility(View.GONE);

                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                        .setTitle("").setView(wayPointSettings)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (gimbalclass.selected_mGimbalMode.equals(Definitions.GimbalPitchMode.MANUAL)) {
                                    set_gimbal_mode_auto(false);
                                } else {
                                    set_gimbal_mode_auto(true);
                                }

                                gimbalclass.mGimbalSpeedTimeMode = gimbalclass.selected_mGimbalSpeedTimeMode;
                                if (gimbalclass.mGimbalSpeedTimeMode == Definitions.GimbalSpeedTimeMode.SPEED) {
                                    // A typed value outside the widget's range is ignored and the
                                    // previous default kept; 2000 in speed mode, for instance,
                                    // leaves defaultgimbalspeed unchanged.
                                    float user_gimbal_speed = Utils.get_float_from_textview(gimbal_speed_widget.value);
                                    if (user_gimbal_speed >= 0.003921569F && user_gimbal_speed <= 1200.0F) {
                                        gimbalclass.defaultgimbalspeed = user_gimbal_speed;
                                    }
                                } else {
                                    float user_gimbal_time = Utils.get_float_from_textview(gimbal_time_widget.value);
                                    if (user_gimbal_time >= 0.1F && user_gimbal_time <= 25.5F) {
                                        gimbalclass.defaultgimbaltime = user_gimbal_time;
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create();
                dialog.show();
                dialog.setOnDismissListener (new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });

            }else {
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

    private void showsetPOIDialog() {
        // Offers a POI placed from the current camera view, either by POI altitude or by distance.
        // Both widgets start at defaultpoialtitude, shown in feet when metric units are off, and
        // only the widget of the selected mode is visible.
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            ScrollView wayPointSettings = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_poi_waypoint, null);

            final View POI_Distance_View = wayPointSettings.findViewById(R.id.POI_Distance_View);
            SeekbarWidgetCallback mCallBack_distance = new SeekbarWidgetCallback() {
                public void callbackCall(EditText et) {
                }
            };
            CustomizedSeekbarWidget poi_distance_widget = new CustomizedSeekbarWidget(POI_Distance_View, this, mCallBack_distance);
            poi_distance_widget.set_name(getString(R.string.Text_distance));
            if (GlobalVarsClass.units_meters) {
                poi_distance_widget.set_units(getResources().getString(R.string.units_meters));
                poi_distance_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else {
                poi_distance_widget.set_units(getResources().getString(R.string.units_feet));
                poi_distance_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_distance_widget.set_distance_convert();
            }
            poi_distance_widget.set_max_min(500.0F, 1.0F);
            poi_distance_widget.set_seekbar_max_min_factor_progress(500.0F, 1.0F, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_distance_widget.activate_listeners();


            //Altitude different with distance
            final View POI_Altitude_View = wayPointSettings.findViewById(R.id.POI_Altitude_View);
            SeekbarWidgetCallback mCallBack_altitude = new SeekbarWidgetCallback() {
                public void callbackCall(EditText et) {
                }
            };
            CustomizedSeekbarWidget poi_altitude_widget = new CustomizedSeekbarWidget(POI_Altitude_View, this, mCallBack_altitude);
            poi_altitude_widget.set_name(getString(R.string.Text_altitude));
            if (GlobalVarsClass.units_meters) {
                poi_altitude_widget.set_units(getResources().getString(R.string.units_meters));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else {
                poi_altitude_widget.set_units(getResources().getString(R.string.units_feet));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_altitude_widget.set_distance_convert();
            }
            // Altitude input is limited to 0 to 120.
            poi_altitude_widget.set_max_min(120.0F, 0.0F);
            poi_altitude_widget.set_seekbar_max_min_factor_progress(120.0F, 0.0F, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_altitude_widget.activate_listeners();


            final Spinner POImode_sp = wayPointSettings.findViewById(R.id.POImode_sp);
            ArrayList<String> list_poi = new ArrayList<> ();
            list_poi.add(getResources().getString(R.string.Text_altitude));
            list_poi.add(getResources().getString(R.string.Text_distance));
            final ArrayAdapter arrayAdapter_poi = new ArrayAdapter<> (this, R.layout.spinner_item_style, list_poi);
            arrayAdapter_poi.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
            POImode_sp.setAdapter(arrayAdapter_poi);

            if (poi_mode_altitude) {
                POImode_sp.setSelection(0, false);
                POI_Distance_View.setVisibility(View.GONE);
            } else {
                POImode_sp.setSelection(1, false);
                POI_Altitude_View.setVisibility(View.GONE);
            }

            POImode_sp.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {

                @Override public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                    if (i == 0) {
                        poi_mode_altitude = true;
                        runOnUiThread(new Runnable() {public void run() {
                            POI_Altitude_View.setVisibility(View.VISIBLE);
                            POI_Distance_View.setVisibility(View.GONE);
                        }});
                    } else if (i == 1) {
                        poi_mode_altitude = false;
                        runOnUiThread(new Runnable() {public void run() {
                            POI_Altitude_View.setVisibility(View.GONE);
                            POI_Distance_View.setVisibility(View.VISIBLE);
                        }});

                    }
                }
                @Override public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
                final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style)
                    .setView(wayPointSettings)
                    .setPositiveButton(R.string.dialog_configure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Accepted values are converted back to metres. An altitude outside 0
                            // to 120 m falls back to defaultpoialtitude, so 130 m typed keeps the
                            // default.
                            if (poi_mode_altitude) { //Altitude Selected
                                float user_inserted_altitude =  GlobalVarsClass.defaultpoialtitude;
                                float value_altitude = Utils.get_float_from_textview(poi_altitude_widget.value);

                                if (!GlobalVarsClass.units_meters) {
                                    value_altitude = UnitsConversions.footToMeter(value_altitude);
                                }
                                if (value_altitude >= 0.0F && value_altitude <= 120.0F) {
                                    user_inserted_altitude = value_altitude;
                                }
                                // show_texts is true here, so set_cam_poi toasts on success.
                                set_cam_poi(user_inserted_altitude, poi_mode_altitude, true);

                            } else { //Distance Selected
                                float user_inserted_altitude = GlobalVarsClass.defaultpoialtitude;
                                float value_altitude = Utils.get_float_from_textview(poi_distance_widget.value);

                                if (!GlobalVarsClass.units_meters) {
                                    value_altitude = UnitsConversions.footToMeter(value_altitude);
                                }
                                // Distance mode is checked against the widget's 1–500 m range; a
                                // distance outside it keeps defaultpoialtitude.
                                if (value_altitude >= 1.0F && value_altitude <= 500.0F) {
                                    user_inserted_altitude = value_altitude;
                                }
                                set_cam_poi(user_inserted_altitude, poi_mode_altitude, true);
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).create();

                dialog.show();
                dialog.setOnDismissListener (new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });

            }else{
                GlobalVarsClass.main_dialog_opened = false;
            }
        }
    }

    private void check_flat_land_distance_error(EditText et, TextView error_dialog) {
        // Live check for the flatland distance input, run on every widget change and when the mode
        // spinner switches to distance. It derives the POI from the camera distance and flags a
        // POI above the aircraft. Otherwise the final altitude is the current altitude plus the
        // horizontal distance to the POI and must lie between 10 and Max_altitude_Flight: at 20 m
        // with a POI 30 m away it is 50. Errors fill error_dialog and turn the input red.
        float distance_to_check = Utils.get_float_from_textview(et);

        PoiClass poi = Utils.calculate_poi_from_cam_dist(GlobalVarsClass.droneLocationAlt, GlobalVarsClass.gimbalpitch, GlobalVarsClass.droneHeading, distance_to_check);
        float poialtitude_virtual = poi.poialtitude;
        LatLng pointofinterest = poi.pointofinterest;

        String error_text;
        if (GlobalVarsClass.droneLocationAlt - poialtitude_virtual < 0) {
            error_text = getString(R.string.error_gimbal_highaltitude) + getString(R.string.error_poi_altitude_high_descr);
            error_dialog.setVisibility(View.VISIBLE);
            error_dialog.setText(error_text);
            et.setTextColor(getResources().getColor(R.color.red_color));
        } else {
            double distance_between = SphericalUtil.computeDistanceBetween(new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng), pointofinterest);
            float real_altitude = GlobalVarsClass.droneLocationAlt + (float) distance_between;

            if (real_altitude < 10.0F) {
                error_text = getString(R.string.error_max_final_altitude)  + "< 10";
                error_dialog.setVisibility(View.VISIBLE);
                error_dialog.setText(error_text);
                et.setTextColor(getResources().getColor(R.color.red_color));
            } else if (real_altitude > GlobalVarsClass.Max_altitude_Flight) {
                error_text = getString(R.string.error_max_final_altitude)  + "> " + GlobalVarsClass.Max_altitude_Flight;
                error_dialog.setVisibility(View.VISIBLE);
                error_dialog.setText(error_text);
                et.setTextColor(getResources().getColor(R.color.red_color));
            } else {
                error_dialog.setVisibility(View.GONE);
                error_dialog.setText("");
                et.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }
    }

    private void check_flatland_altitude_error(final EditText altitudeView, final TextView errorview) {
        // Altitude-mode counterpart. The camera height is the aircraft altitude minus the typed
        // POI altitude, 40 - 10 = 30 for example. The POI is placed from that height along the
        // gimbal pitch, which must exceed 0.5 degrees downward, since gimbalpitch is the negated
        // SDK pitch. The final altitude is again current altitude plus horizontal distance and
        // must lie between 10 and Max_altitude_Flight.
        float cam_height = GlobalVarsClass.droneLocationAlt - Utils.get_float_from_textview(altitudeView);
        if (cam_height < 0) {
            final String toastText = getString(R.string.error_gimbal_highaltitude) + getString(R.string.error_poi_altitude_high_descr);
            errorview.setVisibility(View.VISIBLE);
            errorview.setText(toastText);
            altitudeView.setTextColor(getResources().getColor(R.color.red_color));
        } else {
            if (GlobalVarsClass.gimbalpitch > 0.5f) {
                LatLng poilatlng = Utils.calculate_poi_from_cam_alt(cam_height, GlobalVarsClass.gimbalpitch, GlobalVarsClass.droneHeading);
                double distance = SphericalUtil.computeDistanceBetween(new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng), poilatlng);
                float final_alt = GlobalVarsClass.droneLocationAlt + (float) distance;
                if (final_alt < 10) {
                    final String toastText = getString(R.string.error_max_final_altitude) + "< 10";
                    errorview.setVisibility(View.VISIBLE);
                    errorview.setText(toastText);
                    altitudeView.setTextColor(getResources().getColor(R.color.red_color));
                } else {
                    if (final_alt > GlobalVarsClass.Max_altitude_Flight) {
                        final String toastText = getString(R.string.error_max_final_altitude) + "> " + GlobalVarsClass.Max_altitude_Flight;
                        errorview.setVisibility(View.VISIBLE);
                        errorview.setText(toastText);
                        altitudeView.setTextColor(getResources().getColor(R.color.red_color));
                    } else {
                        errorview.setVisibility(View.GONE);
                        errorview.setText("");
                        altitudeView.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            } else {
                errorview.setVisibility(View.VISIBLE);
                errorview.setText(getString(R.string.error_gimbal_lowangle));
                altitudeView.setTextColor(getResources().getColor(R.color.red_color));
            }
        }
    }


    private void showsetFLATLANDDialog() {
        // Builds a flatland route from a POI in front of the camera. It takes an altitude or
        // distance input with live checks and a photo count of 4 to 18, fixed at 4 when the free
        // version has not unlocked flatland. On accept it adds a POI and lets FlatLandClass
        // generate the waypoints.
        if (!GlobalVarsClass.main_dialog_opened) {
            GlobalVarsClass.main_dialog_opened = true;
            ScrollView wayPointSettings = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_flatland_cam, null);


            final TextView infoerror = wayPointSettings.findViewById(R.id.Error_View_text);
            // The error text view starts hidden and is filled by the two check methods.
            infoerror.setVisibility(View.GONE);


            //POI ALTITUDE
            final int max_altitude = 120;
            final int min_altitude = 0;

            final View POI_Altitude_View = wayPointSettings.findViewById(R.id.POI_Altitude_View);
            SeekbarWidgetCallback poi_altitude_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText newvalue) {
                    // Every change to the altitude value runs the altitude check again.
                    check_flatland_altitude_error(newvalue, infoerror);
                }
            };

            final CustomizedSeekbarWidget poi_altitude_widget = new CustomizedSeekbarWidget(POI_Altitude_View, ActivityOnMission.this, poi_altitude_callback);
            poi_altitude_widget.set_name(getString(R.string.Text_altitude));

            if (GlobalVarsClass.units_meters) {
                poi_altitude_widget.set_units(getResources().getString(R.string.units_meters));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else { //UNITS IPS
                poi_altitude_widget.set_units(getResources().getString(R.string.units_feet));
                poi_altitude_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_altitude_widget.set_distance_convert();
            }

            poi_altitude_widget.set_max_min(max_altitude, min_altitude);
            poi_altitude_widget.set_seekbar_max_min_factor_progress(max_altitude, min_altitude, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_altitude_widget.activate_listeners();

            //POI DISTANCE
            final int max_poi_distance = 500; // Upper bound of the POI distance seekbar.
            final int min_poi_distance = 1;

            final View POI_Distance_View = wayPointSettings.findViewById(R.id.POI_Distance_View);
            SeekbarWidgetCallback poi_distance_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText newvalue) {
                    check_flat_land_distance_error(newvalue, infoerror);
                }
            };

            final CustomizedSeekbarWidget poi_distance_widget = new CustomizedSeekbarWidget(POI_Distance_View, ActivityOnMission.this, poi_distance_callback);
            poi_distance_widget.set_name(getString(R.string.Text_distance));

            if (GlobalVarsClass.units_meters) {
                poi_distance_widget.set_units(getResources().getString(R.string.units_meters));
                poi_distance_widget.set_value(String.format(Locale.US, "%.1f", GlobalVarsClass.defaultpoialtitude), false, true);
            } else { //UNITS IPS
                poi_distance_widget.set_units(getResources().getString(R.string.units_feet));
                poi_distance_widget.set_value(String.format(Locale.US, "%.1f", UnitsConversions.meterToFoot(GlobalVarsClass.defaultpoialtitude)), false, true);
                poi_distance_widget.set_distance_convert();
            }

            poi_distance_widget.set_max_min(max_poi_distance, min_poi_distance);
            poi_distance_widget.set_seekbar_max_min_factor_progress(max_poi_distance, min_poi_distance, 1, (int) GlobalVarsClass.defaultpoialtitude);
            poi_distance_widget.activate_listeners();

            final Spinner spinner = wayPointSettings.findViewById(R.id.POImode_sp);
            List<String> spinnerArray = new ArrayList<>();

            spinnerArray.add(getResources().getString(R.string.Text_altitude));
            spinnerArray.add(getResources().getString(R.string.Text_distance));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
            spinner.setAdapter(adapter);
            if (poi_mode_altitude) {
                spinner.setSelection(0, false);
                POI_Distance_View.setVisibility(View.GONE);
                // The check for the mode the dialog opens in runs at once, so an error shows
                // before any input.
                check_flatland_altitude_error(poi_altitude_widget.value, infoerror);
            } else {
                spinner.setSelection(1, false);
                POI_Altitude_View.setVisibility(View.GONE);
                check_flat_land_distance_error(poi_distance_widget.value, infoerror);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (position == 0) { //ALTITUDE
                        poi_mode_altitude = true;
                        // Switching mode clears the previous error before the new mode's check
                        // runs.
                        infoerror.setVisibility(View.GONE);
                        infoerror.setText("");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                POI_Altitude_View.setVisibility(View.VISIBLE);
                                POI_Distance_View.setVisibility(View.GONE);
                                check_flatland_altitude_error(poi_altitude_widget.value, infoerror);
                            }
                        });

                    } else {
                        if (position == 1) { //DISTANCE
                            poi_mode_altitude = false;
                            infoerror.setVisibility(View.GONE);
                            infoerror.setText("");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    POI_Altitude_View.setVisibility(View.GONE);
                                    POI_Distance_View.setVisibility(View.VISIBLE);
                                    check_flat_land_distance_error(poi_distance_widget.value, infoerror);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });


            //NUMFOTOS
            final View numfotos_view = wayPointSettings.findViewById(R.id.FlatLand_numfotos_View);
            SeekbarWidgetCallback flatland_callback = new SeekbarWidgetCallback() {
                @Override
                public void callbackCall(EditText newvalue) {
                }
            };

            final CustomizedSeekbarWidget flatland_numfotos_widget = new CustomizedSeekbarWidget(numfotos_view, ActivityOnMission.this, flatland_callback);
            // The photo count starts at 4.
            flatland_numfotos_widget.set_value(String.format(Locale.US, "%d", 4), true, true);

            if (Definitions.free_version && !Definitions.has_unlocked_flatland) {
                flatland_numfotos_widget.set_name(getString(R.string.Text_numfotos_getPRO));
                flatland_numfotos_widget.disable_seekbar_widget();
            } else {
                flatland_numfotos_widget.set_name(getString(R.string.Text_numfotos));
            }

            flatland_numfotos_widget.set_max_min(18.0f, 4.0f);
            flatland_numfotos_widget.set_seekbar_max_min_factor_progress(18.0f, 4.0f, 1, 4.0f);
            flatland_numfotos_widget.activate_listeners();

            if (!GlobalVarsClass.activityIsRunning || isFinishing()) {
                GlobalVarsClass.main_dialog_opened = false;
            } else {
                AlertDialog dialog = new AlertDialog.Builder(ActivityOnMission.this, R.style.dialog_style)
                        .setView(wayPointSettings)
                        .setPositiveButton(R.string.dialog_configure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                float altitude;
                                boolean poi_added = false;
                                if (poi_mode_altitude) {
                                    altitude = GlobalVarsClass.defaultpoialtitude;
                                    float rawalt = Utils.get_float_from_textview(poi_altitude_widget.value);
                                    if (!GlobalVarsClass.units_meters) {
                                        rawalt = UnitsConversions.footToMeter(rawalt);
                                    }
                                    // An altitude outside 0 to 120 m falls back to
                                    // defaultpoialtitude.
                                    if (rawalt < min_altitude || rawalt > max_altitude) {
                                        rawalt = altitude;
                                    }
                                    altitude = rawalt;
                                    poi_added = set_cam_poi(altitude, poi_mode_altitude, false);
                                } else {
                                    altitude = GlobalVarsClass.defaultpoialtitude;
                                    float rawdist = Utils.get_float_from_textview(poi_distance_widget.value);
                                    if (!GlobalVarsClass.units_meters) {
                                        rawdist = UnitsConversions.footToMeter(rawdist);
                                    }
                                    // Distance falls back to defaultpoialtitude when outside the
                                    // 1–500 m range of its seekbar.
                                    if (rawdist < min_poi_distance || rawdist > max_poi_distance) {
                                        rawdist = altitude;
                                    }
                                    altitude = rawdist;
                                    poi_added = set_cam_poi(altitude, poi_mode_altitude, false);
                                }


                                int numfotos = Utils.get_int_from_textview(flatland_numfotos_widget.value);
                                // A photo count outside 4 to 18 falls back to 4.
                                if (numfotos < 4 || numfotos > 18) {
                                    numfotos = 4;
                                }

                                // set_cam_poi returns true only when the POI was actually added.
                                // The new POI is always the last entry in pointofinterestList, and every
                                // rejection below deletes that last entry so a refused flatland
                                // leaves no stray POI behind.
                                if (poi_added && GlobalVarsClass.mission.pointofinterestList != null) {
                                    float distance_to_poi = GlobalVarsClass.droneLocationAlt - GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.mission.pointofinterestList.size() - 1).poialtitude;
                                    // The POI must not be above the aircraft; its altitude is
                                    // compared with the current one.
                                    if (distance_to_poi >= 0) {
                                        LatLng drone_location = new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng);

                                        // FlatLandClass receives the POI, the aircraft position
                                        // and altitude, the photo count, the maximum gimbal angle
                                        // and the POI's index in the list.
                                        FlatLandClass flatland = new FlatLandClass(GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.mission.pointofinterestList.size() - 1), drone_location, GlobalVarsClass.droneLocationAlt, numfotos, GlobalVarsClass.gimbal_max_angle, GlobalVarsClass.mission.pointofinterestList.size() - 1);

                                        // The checks run in order: photo count, start height, then
                                        // final height against Max_altitude_Flight. The first
                                        // failure reports its error and removes the POI.
                                        boolean correct_parameters = true;

                                        //CHECK PARAMETERS
                                        if (!flatland.check_num_fotos()) {
                                            correct_parameters = false;
                                            if (Definitions.free_version && !Definitions.has_unlocked_flatland) {
                                                setResultToToast(getString(R.string.error_max_num_fotos_free) + "4", true);
                                            } else {
                                                setResultToToast(getString(R.string.error_max_num_fotos_pro) + "18", true);
                                            }

                                            GlobalFunctions.delete_POI(myContext, GlobalVarsClass.mission.pointofinterestList.size() - 1);
                                        } else {
                                            if (!flatland.check_start_height()) {
                                                correct_parameters = false;
                                                setResultToToast(getString(R.string.error_max_start_altitude), true);
                                                GlobalFunctions.delete_POI(myContext, GlobalVarsClass.mission.pointofinterestList.size() - 1);
                                            } else {
                                                if (!flatland.check_final_height(GlobalVarsClass.Max_altitude_Flight)) {
                                                    correct_parameters = false;
                                                    setResultToToast(getString(R.string.error_max_final_altitude), true);
                                                    GlobalFunctions.delete_POI(myContext, GlobalVarsClass.mission.pointofinterestList.size() - 1);
                                                }
                                            }
                                        }

                                        //PARAMETERS CORRECT:
                                        if (correct_parameters) {
                                            List<WpClass> wps = flatland.generate_route_list();

                                            boolean achieved_error = false;
                                            for (int i = 0; i < wps.size(); i++) {
                                                // Every waypoint is attempted even after one fails;
                                                // the inserted ones stay, and a single error toast
                                                // follows.
                                                boolean result = GlobalFunctions.insert_blue_waypoint(myContext, wps.get(i));
                                                if (!result) {
                                                    achieved_error = true;
                                                }
                                            }

                                            if (achieved_error) {
                                                GlobalFunctions.print_max_wp_error(myContext);
                                            } else {
                                                setResultToToast(getString(R.string.toast_flatland_mission_ok), false);
                                                // On success the mission heads toward the POI and
                                                // the gimbal is switched to auto, so the waypoint
                                                // thread computes its pitch.
                                                GlobalVarsClass.mHeadingMode = WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST;
                                                set_gimbal_mode_auto(true);
                                            }
                                        }
                                    } else {
                                        setResultToToast(getString(R.string.error_gimbal_highaltitude), true);
                                        GlobalFunctions.delete_POI(myContext, GlobalVarsClass.mission.pointofinterestList.size() - 1);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create();

                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.main_dialog_opened = false;
                    }
                });
            }
        }
    }


    private boolean set_cam_poi(float value, boolean altitude_mode, boolean show_texts) {
        // Adds a POI in front of the camera and returns whether onMapClickPOI accepted it.
        // Altitude mode needs the POI below the aircraft (a 40 m aircraft and a 10 m POI give a 30
        // m camera height) and a downward gimbal pitch above 0.5 degrees, and it toasts success
        // only when show_texts is set. Distance mode has neither check and always toasts on
        // success.
        boolean poi_added = false;
        if (altitude_mode) { //ALTITUDE MODE
            float altitude = value;
            float cam_height = GlobalVarsClass.droneLocationAlt - altitude;
            if (cam_height > 0) {
                if (GlobalVarsClass.gimbalpitch > 0.5f) {
                    LatLng poiLocation = Utils.calculate_poi_from_cam_alt(cam_height, GlobalVarsClass.gimbalpitch, GlobalVarsClass.droneHeading);
                    if (onMapClickPOI(poiLocation, altitude)) {
                        if (show_texts) {
                            setResultToToast(getString(R.string.toast_POI_set), false);
                        }
                        poi_added = true;

                    } else {
                        GlobalFunctions.print_max_wp_error(myContext);
                    }
                } else {
                    setResultToToast(getString(R.string.error_gimbal_lowangle), true);
                }
            } else {
                setResultToToast(getString(R.string.error_gimbal_highaltitude), true);
            }
        } else { //DISTANCE MODE
            float dist = value;

            PoiClass poi_obtained = Utils.calculate_poi_from_cam_dist(GlobalVarsClass.droneLocationAlt, GlobalVarsClass.gimbalpitch, GlobalVarsClass.droneHeading, dist);
            if (onMapClickPOI(poi_obtained.pointofinterest, poi_obtained.poialtitude)) {
                setResultToToast(getString(R.string.toast_POI_set), false);
                poi_added = true;
            } else {
                GlobalFunctions.print_max_wp_error(myContext);
            }
        }
        return poi_added;
    }

    //COUNTRY CODE
    private void showRequireCountryUpdateDialog() {
        // Uses secondary_dialog_opened, not the main-dialog guard, so it can appear while a main
        // dialog is open. Accept asks the air link for a country-code update and toasts only on
        // success.
        if (!GlobalVarsClass.secondary_dialog_opened) {
            GlobalVarsClass.secondary_dialog_opened = true;
            ScrollView wayPointSettings = (ScrollView) getLayoutInflater().inflate(R.layout.dialog_countrycode, null);

            if (!GlobalVarsClass.activityIsRunning || isFinishing()) {
                GlobalVarsClass.secondary_dialog_opened = false;
            } else {
                AlertDialog dialog = new AlertDialog.Builder(ActivityOnMission.this, R.style.dialog_style)
                        .setTitle("")
                        .setView(wayPointSettings)
                        .setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                mAirlink = MApplication.getProductInstance().getAirLink();
                                if (mAirlink != null) {
                                    mAirlink.updateCountryCode(new CommonCallbacks.CompletionCallback() {
                                        @Override
                                        public void onResult(DJIError djiError) {
                                            if (djiError == null) {
                                                setResultToToast(getString(R.string.Text_countrycode_ok), false);
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create();

                dialog.show();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GlobalVarsClass.secondary_dialog_opened = false;
                    }
                });
            }
        }
    }


    private void ask_autotakeoff() {
        // Builder.show() creates the dialog's views, so the message TextView can be found and
        // centred only after it.
        if (GlobalVarsClass.activityIsRunning && !isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.sms_take_off_ask)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            autotakeoff();
                        }

                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            dialog.show();
        }
    }


    private void autotakeoff() {
        // Sends the takeoff command when a flight controller is held; success and failure are both
        // reported by toast.
        if (GlobalVarsClass.mFlightController != null) {
            GlobalVarsClass.mFlightController.startTakeoff(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        setResultToToast(getString(R.string.error_takeoff) + djiError.getDescription(), true);
                    } else {
                        setResultToToast(getString(R.string.toast_start_takeoff), false);
                    }
                }
            });
        }

    }

   private void ask_autoland()
    {
        // The same confirm-then-command pattern as takeoff, for landing.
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
                TextView msg = dialog.findViewById(android.R.id.message);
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
        // Cancels landing only when the flight controller reports AUTO_LANDING. Otherwise the
        // widget and the aircraft disagree, and the user is asked to land instead.
        if (GlobalVarsClass.mFlightController != null)
        {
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
        // The same confirm-then-command pattern, for return-home.
        if(GlobalVarsClass.activityIsRunning)
        {
            if (!isFinishing())
            {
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
                TextView msg = dialog.findViewById(android.R.id.message);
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
        // Cancellation is sent without checking the flight mode; the result is reported by toast.
        if (GlobalVarsClass.mFlightController != null)
        {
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
        // Records the surface size and passes its centre to arclass, so 1280 by 720 gives (640,
        // 360). The decoder is created only when none exists.
        surface_width=width;
        surface_height=height;
        arclass.cx =surface_width/2;
        arclass.cy =surface_height/2;
        if (mCodecManager == null)
        {mCodecManager = new DJICodecManager(this, surface, width, height);}
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        // Only the size and centre are updated; the decoder keeps the size it was created with.
        surface_width=width;
        surface_height=height;
        arclass.cx =surface_width/2;
        arclass.cy =surface_height/2;
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // The decoder is released together with the surface, so the next available surface gets a
        // new one.
        if (mCodecManager != null)
        {
            mCodecManager.cleanSurface();
            mCodecManager = null;
        }
        return false;
    }
    private void initPreviewer()
    {
        // Needs a connected product; frames are subscribed only when the model is known.
        BaseProduct product = MApplication.getProductInstance();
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
        // Looks up the flight controller, saves its current control modes and switches it to
        // joystick modes, mirrors the simulator state onto the toggle, and installs the state
        // callback that feeds most globals the mission code reads. It runs in onCreate and again
        // on every reconnection.
        BaseProduct product = MApplication.getProductInstance();
        if (product == null || !product.isConnected())
        {dji_is_connected=false;}
        else
        {
            dji_is_connected=true;
            // Only an Aircraft product supplies a flight controller here.
            if (product instanceof Aircraft)
            {
                GlobalVarsClass.mFlightController = ((Aircraft) product).getFlightController();
            }
        }
        if (GlobalVarsClass.mFlightController != null)
        {
            // The previous modes are saved before setjoystickcontrolMode changes them, so
            // restoreOldControlMode can bring the aircraft back to them after a mission.
            controlmodeclass.mPrevFlightCoordinateSystem = GlobalVarsClass.mFlightController.getRollPitchCoordinateSystem();
            controlmodeclass.mPrevYawControlMode    = GlobalVarsClass.mFlightController.getYawControlMode();
            controlmodeclass.mPrevRollPitchControlMode= GlobalVarsClass.mFlightController.getRollPitchControlMode();
            controlmodeclass.mPrevVerticalControlMode = GlobalVarsClass.mFlightController.getVerticalControlMode();
            controlmodeclass.setjoystickcontrolMode();//JOYSTICK MODE FOR THOSE MODES
            //simulator
            simulator.simulator_on = GlobalVarsClass.mFlightController.getSimulator().isSimulatorActive();
            // A change of the toggle here fires onCheckedChanged just as a user change does.
            simulation_but.setChecked(simulator.simulator_on);
            GlobalVarsClass.mFlightController.setStateCallback(new FlightControllerState.Callback()
            {
                @Override
                public void onUpdate(@NonNull FlightControllerState djiFlightControllerCurrentState)
                {
                    // While the simulator is on, the flying flag, position, speed and heading
                    // globals are not written here.
                    if (!simulator.simulator_on)
                    {
                        // Flight time starts at the transition to flying and resets to 0 on
                        // landing; while flying, drone_time is recomputed on every update.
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
                            GlobalVarsClass.drone_time = (System.currentTimeMillis() - GlobalVarsClass.drone_start_time);
                        }
                        GlobalVarsClass.droneLocationLat=djiFlightControllerCurrentState.getAircraftLocation().getLatitude();
                        GlobalVarsClass.droneLocationLng=djiFlightControllerCurrentState.getAircraftLocation().getLongitude();
                        GlobalVarsClass.droneLocationAlt=djiFlightControllerCurrentState.getAircraftLocation().getAltitude();

                        float vx = djiFlightControllerCurrentState.getVelocityX();
                        float vy = djiFlightControllerCurrentState.getVelocityY();
                        float vz = djiFlightControllerCurrentState.getVelocityZ();
                        // Horizontal speed stays in m/s, while the 3-D speed is converted to km/h.
                        // With vx 3, vy 4 and vz 0 this gives 5 m/s and 18 km/h.
                        float v = vx*vx+vy*vy;
                        GlobalVarsClass.droneSpeedXY = (float) Math.sqrt(v);
                        GlobalVarsClass.droneSpeed= (float) Math.sqrt(v+vz*vz)*3.6f;

                        GlobalVarsClass.droneHeading = djiFlightControllerCurrentState.getAircraftHeadDirection();
                        GlobalVarsClass.drone_state_flightmode=djiFlightControllerCurrentState.getFlightMode();
                        //Update the drone location on the map
                        updateDroneMapLocation();
                    }
                    // The home location is updated whenever the SDK reports it as set; when it is
                    // not set, the home marker is reset.
                    if (djiFlightControllerCurrentState.isHomeLocationSet())
                    {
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
                    // Landing and return-home modes end tracking and missions, on every update for
                    // as long as those modes last.
                    if(djiFlightControllerCurrentState.getFlightMode().equals(FlightMode.AUTO_LANDING) || djiFlightControllerCurrentState.getFlightMode().equals(FlightMode.GO_HOME))
                    {
                        Disable_Trackmode();
                        Stop_All_Missions();
                    }
                }
            });
            // Max_altitude_Flight bounds the flatland checks; a failed read keeps the previous
            // value.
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
        // Attaches signal-quality and country-code callbacks to the aircraft's air link, and asks
        // a Lightbridge link, when one is present, for low-latency transmission.
        BaseProduct product = MApplication.getProductInstance();
        if (product == null || !product.isConnected())
        {
            update_disconnect_icons();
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
                    LightbridgeLink  lightbridgeLink = mAirlink.getLightbridgeLink();
                    if(null != lightbridgeLink)
                    {
                        lightbridgeLink.setTransmissionMode(LightbridgeTransmissionMode.LOW_LATENCY, new CommonCallbacks.CompletionCallback()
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
                            // Quality is split into six icons at 10, 20, 40, 60 and 80, so a
                            // quality of 35 shows signal2.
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
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {VideoSignal_icon.setImageResource(VideoSignalIconRes);}
                            });
                        }
                    });
                    // With automatic country-code updates disabled, the update runs from the
                    // dialog's accept button.
                    AirLink.setAutoUpdateCountryCodeEnabled(false);
                    mAirlink.setCountryCodeCallback(new AirLink.CountryCodeCallback()
                    {
                        @Override
                        public void onRequireUpdateCountryCode()
                        {
                            //when we have this event, we can change the countrycode
                            mAirlink=MApplication.getProductInstance().getAirLink();
                            // dialog_require_country_once limits the prompt to one per activity
                            // instance, even if the event repeats.
                            if (mAirlink.isUpdateCountryCodeRequired() && dialog_require_country_once==false)
                            {
                                dialog_require_country_once=true;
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
        {update_disconnect_icons();}
        else
        {mAirlink=null;}
    }
    //RC
    private void initRC()
    {
        // Listens to the remote controller's hardware state. Each update can swap views, stop
        // missions, or feed the left stick into the running mission.
        BaseProduct product = MApplication.getProductInstance();
        if (product==null || !product.isConnected())
        {
            update_disconnect_icons();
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
                            // The flight-mode switch position is captured on the first update, so
                            // later updates can detect a change.
                            if (rc_connected == false)
                            {
                                rc_connected=true;
                                rc_switch=hardwareState.getFlightModeSwitch();
                            }
                            //C2 toggles between the map and camera layouts
                            HardwareState.Button c2=hardwareState.getC2Button();
                            if(c2!=null)
                            {
                                // The C2 button swaps map and camera view only when the C2_switch
                                // setting is on.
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
                            // The pause and return-home buttons stop every mission, and so does
                            // moving the flight-mode switch.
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
                            Stick rightStick = hardwareState.getRightStick();
                            if(rightStick!=null)
                            {
                                // Any right-stick deflection during a waypoint, follow-me, orbit
                                // or manual mission stops every mission.
                                if(rightStick.getHorizontalPosition()!=0 || rightStick.getVerticalPosition()!=0)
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
                                // Left-stick deflection is used only by waypoint and manual
                                // missions.
                                if(leftStick.getHorizontalPosition()!=0 || leftStick.getVerticalPosition()!=0)
                                {
                                    int turn=0;
                                    int elev=0;
                                    //if you are on wp mission
                                    if(mission_rwp_on)
                                    {
                                        // In a waypoint mission the left stick steers the virtual
                                        // heading when it is on and shifts the relative altitude
                                        // when that is enabled; if neither applies, it stops the
                                        // mission. The relative altitude moves by (vertical / 132)
                                        // times 0.1 on each update, 0.25 m for a reading of 330.
                                        int stop_mission=1;
                                        //if the virtual mode on
                                        if(virtualheadingclass.is_vh_on)
                                        {
                                            stop_mission=0;
                                            virtualheadingclass.move_joystick(leftStick.getHorizontalPosition()/50.0);

                                        }
                                        //adjust the relative altitude with the left stick
                                        if(GlobalVarsClass.relative_altitude_enabled)
                                        {
                                            stop_mission=0;
                                            GlobalVarsClass.relative_altitude += (leftStick.getVerticalPosition()/132.0F)*0.1F;
                                        }
                                        if(stop_mission==1) {stopWPMission();}
                                    }
                                    //else if you are on manual mission or virtual stick mode on
                                    else if(mission_vstick_on)
                                    {
                                        // In a manual mission the stick nudges the sliders.
                                        // horizontal / 66 and vertical / 132 are integer
                                        // divisions, so a reading of 330 moves the turn slider 5
                                        // steps and the elevation slider 2, clamped to the slider
                                        // ranges; setProgress then updates the manual values.
                                        turn=manualturn.getProgress()+(leftStick.getHorizontalPosition()/66);
                                        if(turn>MAX_TURN_Seekbar){turn=MAX_TURN_Seekbar;}
                                        else if(turn<0){turn=0;}
                                        manualturn.setProgress(turn);
                                        elev=manualelevate.getProgress()+(leftStick.getVerticalPosition()/132);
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
        {update_disconnect_icons();}
        else
        {mRC=null;}
    }

    //----------------------------------------- INIT DJI BATTERIES ------------------------------------------------------//

    private void initBattery() {
        // Shows the charge on both the map and camera battery icons. A NORMAL battery on a
        // connected product picks one of five icons by 20% bands, so 50% gives bat3; any other
        // state keeps battery_error and shows 0%.
        BaseProduct product = MApplication.getProductInstance();

        if (product != null && product.isConnected()) {
            if (product instanceof Aircraft) {
                mBattery = product.getBattery();
                if (mBattery != null) {
                    mBattery.setStateCallback(new BatteryState.Callback() {
                        @Override
                        public void onUpdate(BatteryState batteryState) {
                            ConnectionState connectionstate;
                            int bateriaicon = R.drawable.battery_error;
                            connectionstate = batteryState.getConnectionState();
                            if (connectionstate != null) {
                                if (connectionstate.equals(ConnectionState.NORMAL) && dji_is_connected) {
                                    batpercent = batteryState.getChargeRemainingInPercent();
                                    bateriaicon = batpercent < 20 ? R.drawable.bat5 :
                                            batpercent < 40 ? R.drawable.bat4 :
                                                    batpercent < 60 ? R.drawable.bat3 :
                                                            batpercent < 80 ? R.drawable.bat2 :
                                                                    R.drawable.bat1;
                                }
                                else {
                                    batpercent = 0;
                                }
                            }
                            else {
                                batpercent = 0;
                            }

                            final int batteryIconRes = bateriaicon;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    batteryIconmap.setImageResource(batteryIconRes);
                                    batteryIconcam.setImageResource(batteryIconRes);
                                    String batpercentstring = batpercent + getString(R.string.units_percent);
                                    batteryValuemap.setText(batpercentstring);
                                    batteryValuecam.setText(batpercentstring);
                                }
                            });
                        }
                    });
                } else {
                    setResultToToast(getString(R.string.error_battery),true);
                }
            }
        }
        else {
            update_disconnect_icons();
            mBattery = null;
        }
    }

    //----------------------------------------- destroy DJI Batteries ----------------------------------------//

    private void uninitBattery() {
        // Detaches the battery callback when the product is still connected; otherwise only the
        // icons are reset.
        BaseProduct product = MApplication.getProductInstance();
        if (product != null && product.isConnected()) {
            if (mBattery != null) mBattery.setStateCallback(null);
            mBattery = null;
        } else {
            update_disconnect_icons();
        }
    }

    //----------------------------------------- INIT DJI GIMBAL ---------------------------------------------------//

    private void initGimbal() {
        DJIParamMinMaxCapability pitch_capability;
        // Reads the gimbal's pitch range to size the slider. The SDK range is negated and swapped
        // so downward pitch is positive: min -90 and max 30 give gimbal_max_angle 90,
        // gimbal_min_angle -30 and a slider of 120 steps. Without a supported capability, 85 and 0
        // are used.
        BaseProduct product = MApplication.getProductInstance();
        if (product != null && product.isConnected()) {
            if (product instanceof Aircraft) {
                gimbalclass.mGimbal = product.getGimbal();
                if (gimbalclass.mGimbal != null) {

                    //get pitch capabilities
                    Map capabilities = gimbalclass.mGimbal.getCapabilities();
                    if (capabilities != null) {
                        if (capabilities.containsKey(CapabilityKey.ADJUST_PITCH)) {
                            pitch_capability = (DJIParamMinMaxCapability) capabilities.get(CapabilityKey.ADJUST_PITCH);
                            if (pitch_capability != null) {
                                if (pitch_capability.isSupported()) {
                                    GlobalVarsClass.gimbal_max_angle = -(int) pitch_capability.getMin().floatValue();
                                    GlobalVarsClass.gimbal_min_angle = -(int) pitch_capability.getMax().floatValue();
                                    gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
                                } else {
                                    setResultToToast(getString(R.string.error_pitch_gimbal), true);
                                    GlobalVarsClass.gimbal_max_angle = 85;
                                    GlobalVarsClass.gimbal_min_angle = 0;
                                    gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
                                }
                            }
                            else {
                                setResultToToast(getString(R.string.error_pitch_gimbal), true);
                                GlobalVarsClass.gimbal_max_angle = 85;
                                GlobalVarsClass.gimbal_min_angle = 0;
                                gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
                            }
                        }
                    }
                    else {
                        setResultToToast(getString(R.string.error_pitch_gimbal), true);
                        GlobalVarsClass.gimbal_max_angle = 85;
                        GlobalVarsClass.gimbal_min_angle = 0;
                        gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
                    }

                    //set state callback
                    gimbalclass.mGimbal.setStateCallback(new GimbalState.Callback() {
                        @Override
                        public void onUpdate(@NonNull GimbalState djiGimbalState) {
                            Attitude gimbalAttitude = djiGimbalState.getAttitudeInDegrees();
                            if (gimbalAttitude != null) {
                                // gimbalpitch is stored as the negated SDK pitch, so a gimbal
                                // looking 45 degrees down gives 45.
                                GlobalVarsClass.gimbalpitch = -gimbalAttitude.getPitch();
                                // The slider follows the real pitch only when they differ and no
                                // finger is on it; with gimbal_min_angle -30, a pitch of 45 puts
                                // the thumb at 75.
                                if ((int) GlobalVarsClass.gimbalpitch != (gimbal_seekbar.getProgress() + GlobalVarsClass.gimbal_min_angle) && !gimbalclass.seekbargimbalpressed) {
                                    gimbal_seekbar.setProgress((int) GlobalVarsClass.gimbalpitch - GlobalVarsClass.gimbal_min_angle);
                                }
                            }
                        }
                    });
                }
                else {
                    setResultToToast(getString(R.string.error_gimbal), true);
                }
            }
            else {
                setResultToToast(getString(R.string.error_gimbal), true);
            }
        }
        else {
            gimbalclass.mGimbal = null;
        }
    }
    private void uninitGimbal() {
        // Detaches the gimbal callback while the product is connected; otherwise only the icons
        // are reset.
        BaseProduct product = MApplication.getProductInstance();
        if (product != null && product.isConnected()) {
            if (gimbalclass.mGimbal != null) gimbalclass.mGimbal.setStateCallback(null);
            gimbalclass.mGimbal = null;
        }
        else {
            update_disconnect_icons();
        }
    }

    //----------------------------------------- GIMBAL MODE ----------------------------------- //

    @Override
    protected void set_gimbal_mode_auto(boolean isauto) {
        // The mode global changes at once. In AUTO_FIX the waypoint thread sets the pitch target,
        // so the manual slider is disabled; MANUAL enables it again.
        if (isauto) {
            GlobalVarsClass.mGimbalMode = Definitions.GimbalPitchMode.AUTO_FIX;
            gimbal_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gimbal_seekbar.setEnabled(false);
                }
            });
        } else {
            GlobalVarsClass.mGimbalMode = Definitions.GimbalPitchMode.MANUAL;
            gimbal_but.setBackgroundColor(Color.BLACK);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gimbal_seekbar.setEnabled(true);
                }
            });
        }
    }

    //----------------------------------------- GRABS CAMERA MOVEMENT IN DEGREES ---------------------------------//

    @Override
    public void onCameraMove() {
        //get the actual bearing of camera
        if (MapVars.gMap != null) {
            // Map rotation changes the drone marker's rotation on screen, so the bearing is stored
            // and the marker redrawn. The virtual heading dial is turned by 360 minus the bearing
            // so it turns with the map.
            GlobalVarsClass.mapbearing = MapVars.gMap.getCameraPosition().bearing;
        }

        //update drone marker in map
        updateDroneMapLocation();

        if (virtualheadingclass.is_vh_on) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    virtualheading_img.setRotation(360 - GlobalVarsClass.mapbearing);
                    virtualheadingflecha_img.setRotation(360 - GlobalVarsClass.mapbearing);
                }
            });
        }
    } //END ONCAMERAMOOVE

    //----------------------------------------- setcamerapos ---------------------------------//

    private boolean constantcameraUpdate() {
        // Recentres the map on the drone without animation and reports whether it could; false
        // without a valid position or a loaded map.
        if (!Double.isNaN(GlobalVarsClass.droneLocationLat) && !Double.isNaN(GlobalVarsClass.droneLocationLng)) {
            if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                CameraUpdate locationdrone = CameraUpdateFactory.newLatLng(new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng));
                if (MapVars.gMap != null) {
                    MapVars.gMap.moveCamera(locationdrone);
                    return true;
                }
            }
        }
        return false;
    }

    //set home location

    @Override
    void set_home_location(LatLng posmarker) {
        // Sends a new home point taken from a map marker; the home marker moves only after the
        // flight controller accepts it.
        if (GlobalVarsClass.mFlightController != null) {
            LocationCoordinate2D homeloc = new LocationCoordinate2D(posmarker.latitude, posmarker.longitude);
            GlobalVarsClass.mFlightController.setHomeLocation(homeloc, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError == null) {
                        MapVars.updateHomeMarkerPos(myContext);
                    }
                    else {
                        setResultToToast(getString(R.string.error_home_set) + djiError.getDescription(), true);
                    }
                }
            });
        }
    } //END set_home_location

    //----------------------------- REMOVE DRONE ICON ---------------------------------------------//
    private void removeDroneMapLocation() {

        // The coordinates are zeroed, not set to NaN, and the marker removal is posted to the UI
        // thread.
        GlobalVarsClass.droneLocationLat = 0.0;
        GlobalVarsClass.droneLocationLng = 0.0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapVars.remove_drone_Marker();
            }
        });
    }

    //----------------------------- UPDATE DRONE ICON ---------------------------------------------//

    private void updateDroneMapLocation() {

        // Places the drone marker with a rotation of heading minus map bearing, so heading 90 on a
        // map turned by 30 shows as 60. The first valid position creates the marker, with a scaled
        // icon centred on the point, and centres the map on it; later calls move it and recentre
        // only when constantmapupdate is on. A NaN position removes the marker.
        if (!Double.isNaN(GlobalVarsClass.droneLocationLat) && !Double.isNaN(GlobalVarsClass.droneLocationLng)) {
            if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                final LatLng aircraftpos = new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng);
                final float rotationaircraft = (float) GlobalVarsClass.droneHeading - GlobalVarsClass.mapbearing;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MapVars.droneMarker != null) { //drone allready present in map
                            MapVars.droneMarker.setPosition(aircraftpos);
                            MapVars.droneMarker.setRotation(rotationaircraft);

                            if (constantmapupdate) { constantcameraUpdate(); }
                        }
                        else if (MapVars.gMap != null) { //drone not present in Map & map is loaded
                            final int mysize = Utils.get_aircraft_icon_pixel_size(myContext);
                            Bitmap aircraft_icon_transf = BitmapFactory.decodeResource(getResources(), R.drawable.aircraft_icon);
                            // The decoded icon is scaled to the size Utils gives for this context
                            // and copied as a mutable ARGB_8888 bitmap before it becomes the
                            // marker icon.
                            aircraft_icon_transf = Bitmap.createScaledBitmap(aircraft_icon_transf, mysize, mysize, true).copy(Bitmap.Config.ARGB_8888, true);

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.rotation(rotationaircraft);
                            markerOptions.position(aircraftpos);
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(aircraft_icon_transf));
                            markerOptions.anchor(0.5f, 0.5f);
                            markerOptions.zIndex(4);
                            MapVars.droneMarker = MapVars.gMap.addMarker(markerOptions);
                            GlobalFunctions.cameraUpdateDronePos(myContext);
                        }
                    }
                });
            }
        } else {
            removeDroneMapLocation();
        }
    }

    //---------------------------------------------- VIRTUAL HEADING ---------------------------------------------------//

    @Override
    protected void vh_off() {
        // Visibility and is_vh_on change together on the UI thread; the remote controller callback
        // and onCameraMove read is_vh_on.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                virtualheadinglayout.setVisibility(View.GONE);
                virtualheadingclass.is_vh_on = false;
            }
        });
    }

    @Override
    protected void vh_on() {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                virtualheadinglayout.setVisibility(View.VISIBLE);
                virtualheadingclass.is_vh_on = true;
            }
        });
    }

    //----------------------------------------- VIRTUAL STICK CONTROLS -------------------------------------------------//

    //used by missions
    private void start_virtualstick() {

        //check if flight controller is ready
        if (GlobalVarsClass.mFlightController != null) {
            // Advanced mode is requested without a callback, then virtual stick mode is requested.
            // The sender starts only in the enable callback, so no stick data goes out before the
            // aircraft confirms.
            GlobalVarsClass.mFlightController.setVirtualStickAdvancedModeEnabled(true);
            GlobalVarsClass.mFlightController.setVirtualStickModeEnabled(true, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    // On failure, both mission kinds are stopped and the flag is cleared.
                    // vstick_mode_on becomes true only here, once the SDK confirms. A mission
                    // stopped before that gets virtual stick switched off again, not a sender.
                    if (djiError != null) {
                        setResultToToast(getString(R.string.error_start_commands) + djiError.getDescription(), true);
                        stopWPMission();
                        stopVstickMission();
                        vstick_mode_on = false;
                    } else {
                        vstick_mode_on = true;
                        if (mission_rwp_on || mission_vstick_on) {
                            start_virtualstick_task();
                        } else {
                            stop_virtualstick();
                        }
                    }
                }
            });
        }
    }

    //used by missions
    private void stop_virtualstick() {

        //stop task thread
        stop_virtualstick_task();

        if (GlobalVarsClass.mFlightController != null) {
            // The disable command is sent only if enabling had already been confirmed. A stop
            // before that callback sends nothing; the callback then sends it.
            if (vstick_mode_on) {
                GlobalVarsClass.mFlightController.setVirtualStickModeEnabled(false, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null && !djiError.getDescription().equals("Not Support")) {
                            setResultToToast(getString(R.string.error_disabling_virtualstick) + djiError.getDescription(), true);
                        }
                    }
                });
            }
        }
        // The flag is cleared whether or not a disable command was sent.
        vstick_mode_on = false;
    }

    private void Stop_All_Missions() {
        // Stops in a fixed order. The pause timer goes first, releasing any waypoint thread
        // waiting in a PAUSE action, then the start countdown, so no mission can start afterwards.
        // Automatic and manual missions follow, and the start toggle is reset last.
        stop_pause_timer_task();
        stop_delay_timer_task();
        stop_auto_missions();
        stop_manual_missions();
        stop_update_mission_GUI();
    }

    //----------------------------------------- RED WAYPOINT MISSION ---------------------------------------------------//

    private void start_mission(){
        // Picks the mission from the global flight mode and its AUTO or MANUAL sub-mode; when
        // started by the countdown this runs on the Timer thread. A sub-mode not listed here
        // starts nothing.
        if (GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO)) {
            if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1)) {
                startRedWaypointMission();
            } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.FOLLOWME)) {
                followmeclass.startFollowMeMission(followmecallback);
            } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI)) {
                orbitclass.startOrbitMission(orbitcallback);
            } else if (GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY)) {
                startVstickMission();
            }
        } else {
            if (GlobalVarsClass.mManualMode.equals(Definitions.MissionMANUALMode.TRIPOD)) {
                tripodclass.start_tripod_mode(tripodcallback);
            } else if (GlobalVarsClass.mManualMode.equals(Definitions.MissionMANUALMode.CINEMATIC)) {
                cinematicclass.startCinematicMission(cinematiccallback);
            } else if (GlobalVarsClass.mManualMode.equals(Definitions.MissionMANUALMode.TERRAIN)) {
                terrainclass.start_terrain_mode(terraincallback);
            }
        }
    }

    /**
     * A start needs at least one waypoint, a flight controller and valid drone and home
     * coordinates. Any missing condition resets the start toggle, with a toast when waypoints or
     * the drone position are missing.
     */
    private void startRedWaypointMission() {

        //check if there is some waypoint
        if (GlobalVarsClass.mission.waypointList.size() > 0) {

            //check if flight controller is ready
            if (GlobalVarsClass.mFlightController != null) {
                if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                    if(Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude)) {
                        // The gimbal task is started before the toggle check. On a second call
                        // with the mission on, it is stopped again in the else branch.
                        gimbalclass.start_gimbal_task();

                        MapVars.disable_wp_markers_drag(myContext);
                        // Works as a toggle: the first call starts the mission, a call while it
                        // runs stops it. Virtual stick is enabled only when starting, so its
                        // late confirmation cannot restart the sender after a stop.
                        if (!mission_rwp_on) {
                            mission_rwp_on = true;
                            start_virtualstick();
                            flight_mode_widget.set_Vstick_mission_mode(true);
                            setResultToToast(getString(R.string.toast_start_mision), false);

                            // If the previous mission thread is still finishing, the start is
                            // undone and the toggle reset.
                            if (!wp_thread_running) {
                                wpvirtualstickmovement();
                            }
                            else {
                                mission_rwp_on = false;
                                stop_update_mission_GUI();
                            }
                        }
                        else { //mission on - stop all
                            mission_rwp_on = false;
                            stop_virtualstick();
                            gimbalclass.stop_gimbal_task();
                            stop_update_mission_GUI();
                        }
                    }
                    else {
                        stop_update_mission_GUI();
                    }
                }
                else {
                    setResultToToast(getString(R.string.error_no_location), true);
                    stop_update_mission_GUI();
                }
            }
            else {
                stop_update_mission_GUI();
            }
        }
        else {
            setResultToToast(getString(R.string.error_no_wp_set), true);
            stop_update_mission_GUI();
        }
    } //end waypointmission

    @Override
    protected void stopWPMission() {
        if (mission_rwp_on) {
            setResultToToast(getString(R.string.toast_stop_mision), false);
        }
        GlobalVarsClass.mission_next_waypoint_number = 0;
        force_stop_wp_mission();

        MapVars.enable_wp_markers_drag(myContext);
        MapVars.update_all_wp_colors(myContext);
    }

    private void force_stop_wp_mission() {
        // Shared by pause and stop. It clears the run flag so the thread leaves its loop, zeroes
        // pitch, roll and throttle, and shuts down the sender and the gimbal task; moveYaw is left
        // as it is. The waypoint index is kept, so a pause resumes at the same waypoint.
        mission_rwp_on = false;
        moveThrottle = 0;
        movePitch = 0;
        moveRoll = 0;
        stop_virtualstick();
        gimbalclass.stop_gimbal_task();
    }

    /**
     * Functions for virtual sticks control
     */
    // Function to send virtual sticks movements for missions
    private void wpvirtualstickmovement() {
        // Mission needs the aircraft to be flying
        if (!GlobalVarsClass.drone_state_flying) {
            // Refused on the ground: the mission is stopped and the toggle reset.
            setResultToToast(getString(R.string.error_need_takeoff), true);
            stopWPMission();
            stop_update_mission_GUI();
            MapVars.disable_wp_markers_drag(myContext);
        } else {
            // Switch to waypoint control mode
            controlmodeclass.setWPControlMode();
            // Save initial heading for initial direction heading mode
            initial_heading = (float) GlobalVarsClass.droneHeading;
            // Change flag for running thread and create runnable thread for mission
            wp_thread_running = true;
            // Mission thread. Each pass reads the target waypoint, computes an altitude, heading
            // and gimbal pitch, decides whether to move horizontally, and limits the change of
            // pitch, roll and yaw by the time since the last pass. The loop has no fixed period:
            // dt is measured with nanoTime, so the limits hold at any loop speed, and the sender
            // samples the latest values every 40 ms.
            Thread wpmissionthread = new Thread() {
                @Override
                public void run() {
                    //Save initial aircraft data
                    moved_gimbal = false;
                    // Altitude at mission start. The 3 m boost below applies only while the
                    // aircraft has not yet left this altitude in the needed direction.
                    float initial_altitude;
                    // Set to 1 only when the mission ends at its last waypoint without looping;
                    // only then does the finish action (go home, land or a toast) run after the
                    // loop.
                    int movement_update = 0;
                    // Vertical-speed warning state for ramp mode. The first miss shows the
                    // reduce-speed warning; later misses warn again only after the altitude had
                    // been within tolerance.
                    int reduced_speed = 0;
                    int updated_altitud = 0;
                    // Tolerances for height in metres and heading in degrees; both widen to 1 when
                    // the Definitions.mavic_mini flag is set.
                    float margin_altitude = 0.5f;
                    float margin_heading = 0.5f;
                    // Yaw starts from the current heading, so the first limited step starts where
                    // the aircraft points.
                    moveYaw = Utils.setangle_180to180((float) GlobalVarsClass.droneHeading);
                    initial_altitude = GlobalVarsClass.droneLocationAlt;
                    long start, end;
                    // Reference time for the first dt.
                    start = System.nanoTime();
                    if(Definitions.mavic_mini){
                        //Different values for mavic mini
                        margin_altitude = 1.0f;
                        margin_heading = 1.0f;
                    }
                    // Check flag for thread to be stopped
                    while (mission_rwp_on) {
                        // Calculate best moves based on location and mission status
                        // Check if we have a good location
                        if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)) {
                            LatLng drone_pos = new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng);
                            // Check if mission is loaded, if not, stop everything
                            if (GlobalVarsClass.mission.waypointList != null) {

                                // Check if we have not passed the last waypoint, if so, finish mission
                                if (GlobalVarsClass.mission_next_waypoint_number < GlobalVarsClass.mission.waypointList.size()) {

                                    //Declare waypoint for next mission
                                    Waypoint redwp, redwp_old;

                                    // mission_next_waypoint_number is the target. It survives
                                    // pauses and is reset only on stop or on completion.
                                    WpClass mywp = GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission_next_waypoint_number);

                                    redwp = mywp.redwp;
                                    LatLng target_pos = new LatLng(redwp.coordinate.getLatitude(), redwp.coordinate.getLongitude());

                                    // Compare with previous waypoint to keep aircraft in line with mission
                                    if(GlobalVarsClass.mission_next_waypoint_number>0) {
                                        // The previous waypoint marks the start of the segment.
                                        // Ramp altitude, interpolated heading and gimbal pitch are
                                        // all scaled by how far the aircraft has come from it.
                                        WpClass mywp_old = GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission_next_waypoint_number - 1);
                                        redwp_old = mywp_old.redwp;
                                    }else{
                                        // For waypoint 0 the segment start is the waypoint itself,
                                        // so the segment length is zero, as it is for a waypoint
                                        // straight above or below the one before. Nothing below
                                        // divides by a zero length: the ramp branch needs a
                                        // nonzero one, and heading and gimbal take the waypoint's
                                        // own values then.
                                        redwp_old = mywp.redwp;
                                    }
                                    LatLng old_drone_pos = new LatLng(redwp_old.coordinate.getLatitude(), redwp_old.coordinate.getLongitude());
                                    //find total distance for the segment and actual distance traveled till now
                                    double mission_section_total_distance = SphericalUtil.computeDistanceBetween(old_drone_pos, target_pos);
                                    // Distance travelled is the straight distance from the segment
                                    // start to the aircraft, so sideways drift also counts.
                                    double mission_section_traveled_distance = SphericalUtil.computeDistanceBetween(old_drone_pos, drone_pos);
                                    // The default altitude target is the waypoint's own; the
                                    // branches below may ramp it or push it 3 m further.
                                    float new_desired_drone_altitude = mywp.redwp.altitude;

                                    //check if mission is transitional with point by point with no action, or just normal
                                    if (GlobalVarsClass.mAltitudeTransition.equals(Definitions.TransitionMode.TRANS_RAMP)) {
                                        // Ramp mode: the altitude target follows the segment. From
                                        // 20 m to 40 m over a 100 m segment, 25 m travelled gives
                                        // 25 m, plus 1 m to keep the climb going: 26 m. Height
                                        // counts as ready while within 2 m of this target.
                                        float altitude_difference = mywp.redwp.altitude - redwp_old.altitude;
                                        if (altitude_difference != 0 && mission_section_total_distance > 0) {
                                            //there is transition from one altitude to another, so altitude must change according with distance
                                            new_desired_drone_altitude = redwp_old.altitude + (float) (altitude_difference * mission_section_traveled_distance / mission_section_total_distance);
                                            if (altitude_difference > 0) {
                                                new_desired_drone_altitude = new_desired_drone_altitude + 1f; //this to be sure that new altitude target is higher so vertical speed does not get negative
                                            } else {
                                                new_desired_drone_altitude = new_desired_drone_altitude - 1f; //this to be sure that new altitude target is lower so vertical speed does not get positive

                                            }

                                            if (GlobalVarsClass.relative_altitude_enabled) {
                                                // Outside the 2 m band height_ok goes false, which
                                                // holds horizontal motion until the altitude catches
                                                // up; the warnings below tell the user to slow down.
                                                if (Math.abs(GlobalVarsClass.relative_altitude + new_desired_drone_altitude - GlobalVarsClass.droneLocationAlt) < 2.0) {
                                                    height_ok = true;
                                                    updated_altitud = 1;
                                                } else {
                                                    height_ok = false;
                                                    if (reduced_speed == 0) {
                                                        setResultToToast(getString(R.string.warning_vertical_speed) + getString(R.string.warning_reduce_speed), true);
                                                        reduced_speed = 1;
                                                    } else {
                                                        if (updated_altitud == 1) {
                                                            setResultToToast(getString(R.string.warning_vertical_speed), true);
                                                        }
                                                    }
                                                    updated_altitud = 0;
                                                }
                                            } else {
                                                if (Math.abs(new_desired_drone_altitude - GlobalVarsClass.droneLocationAlt) < 2.0) {
                                                    height_ok = true;
                                                    updated_altitud = 1;
                                                } else {
                                                    height_ok = false;
                                                    if (reduced_speed == 0) {
                                                        setResultToToast(getString(R.string.warning_vertical_speed) + getString(R.string.warning_reduce_speed), true);
                                                        reduced_speed = 1;
                                                    } else {
                                                        if (updated_altitud == 1) {
                                                            setResultToToast(getString(R.string.warning_vertical_speed), true);
                                                        }
                                                    }
                                                    updated_altitud = 0;
                                                }
                                            }
                                        } else {
                                            //no change in altitude, or a vertical segment, so we just go to and keep the waypoint altitude
                                            if (GlobalVarsClass.relative_altitude_enabled) {
                                                // Level segment: height_ok latches once within
                                                // margin_altitude. Until then the target is pushed 3
                                                // m past the waypoint while the aircraft has not
                                                // left its starting altitude: starting at 20 m for a
                                                // 50 m waypoint, the target is 53 m until the
                                                // aircraft rises above 20 m, then 50 m.
                                                if (Math.abs(mywp.redwp.altitude + GlobalVarsClass.relative_altitude - GlobalVarsClass.droneLocationAlt) < margin_altitude) {
                                                    //drone altitude is already desired altitude, so only necessary to keep altitude
                                                    height_ok = true;
                                                } else {
                                                    if (mywp.redwp.altitude + GlobalVarsClass.relative_altitude - GlobalVarsClass.droneLocationAlt > 0) {
                                                        if (GlobalVarsClass.droneLocationAlt <= initial_altitude) {
                                                            //drone need more aggressive change in altitude
                                                            new_desired_drone_altitude = new_desired_drone_altitude + 3.0f; //set new altitude to ensure climbing
                                                        }
                                                    }
                                                    else {
                                                        if (GlobalVarsClass.droneLocationAlt >= initial_altitude) {
                                                            //drone need more aggressive change in altitude
                                                            new_desired_drone_altitude = new_desired_drone_altitude - 3.0f; //set new altitude to ensure descending
                                                        }

                                                    }
                                                }
                                            } else {
                                                if (Math.abs(mywp.redwp.altitude - GlobalVarsClass.droneLocationAlt) < margin_altitude) {
                                                    height_ok = true;
                                                } else {
                                                    if (mywp.redwp.altitude - GlobalVarsClass.droneLocationAlt > 0) {
                                                        if (GlobalVarsClass.droneLocationAlt <= initial_altitude) {
                                                            //drone need more aggressive change in altitude
                                                            new_desired_drone_altitude = new_desired_drone_altitude + 3.0f; //set new altitude to ensure climbing
                                                        }
                                                    } else {
                                                        if (GlobalVarsClass.droneLocationAlt >= initial_altitude) {
                                                            //drone need more aggressive change in altitude
                                                            new_desired_drone_altitude = new_desired_drone_altitude - 3.0f; //set new altitude to ensure descending
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        //non transitional mission, we just keep aircraft at waypoint altitude
                                        if (GlobalVarsClass.relative_altitude_enabled) {
                                            // The same level-hold logic when ramping is off.
                                            if (Math.abs(mywp.redwp.altitude + GlobalVarsClass.relative_altitude - GlobalVarsClass.droneLocationAlt) < margin_altitude) {
                                                height_ok = true;
                                            } else {
                                                if (mywp.redwp.altitude + GlobalVarsClass.relative_altitude - GlobalVarsClass.droneLocationAlt > 0) {
                                                    if (GlobalVarsClass.droneLocationAlt <= initial_altitude) {
                                                        //drone need more aggressive change in altitude
                                                        new_desired_drone_altitude = new_desired_drone_altitude + 3.0f; //set new altitude to ensure climbing
                                                    }
                                                } else {
                                                    if (GlobalVarsClass.droneLocationAlt >= initial_altitude) {
                                                        //drone need more aggressive change in altitude
                                                        new_desired_drone_altitude = new_desired_drone_altitude - 3.0f; //set new altitude to ensure descending
                                                    }

                                                }
                                            }
                                        }
                                        else {
                                            if (Math.abs(mywp.redwp.altitude - GlobalVarsClass.droneLocationAlt) < margin_altitude) {
                                                height_ok = true;
                                            } else {
                                                if (mywp.redwp.altitude - GlobalVarsClass.droneLocationAlt > 0) {
                                                    if (GlobalVarsClass.droneLocationAlt <= initial_altitude) {
                                                        //drone need more aggressive change in altitude
                                                        new_desired_drone_altitude = new_desired_drone_altitude + 3.0f; //set new altitude to ensure climbing
                                                    }
                                                } else {
                                                    if (GlobalVarsClass.droneLocationAlt >= initial_altitude) {
                                                        //drone need more aggressive change in altitude
                                                        new_desired_drone_altitude = new_desired_drone_altitude - 3.0f; //set new altitude to ensure descending
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    //To check drone orientation we compare the bearing to the target with the heading requested by the mission
                                    float bearing_to_target = (float) SphericalUtil.computeHeading(drone_pos, target_pos);
                                    // The bearing from the aircraft to the waypoint, -180 to 180
                                    // from SphericalUtil, is both the default heading and the
                                    // direction of travel.
                                    float drone_desired_heading = bearing_to_target;
                                    //Need check if using mission heading, different for Auto mode
                                    if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.AUTO) {
                                        // AUTO only flags heading_ok once the aircraft already
                                        // faces the target. Like height_ok, the flag stays true
                                        // until the waypoint is reached and both are reset.
                                        if (Math.abs(Utils.setangle_180to180((float) GlobalVarsClass.droneHeading - drone_desired_heading)) < margin_heading) {
                                            heading_ok = true;
                                        }
                                    } else if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.USING_INITIAL_DIRECTION) {
                                        drone_desired_heading = initial_heading;
                                        heading_ok = true; //due to fixed heading no need to change actual heading of the aircraft
                                    } else if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST) {
                                        // A waypoint without a valid POI index falls back to the
                                        // AUTO behaviour.
                                        if ((mywp.poi_associated != -1) && (!GlobalVarsClass.mission.pointofinterestList.isEmpty())) {
                                            if (mywp.poi_associated < GlobalVarsClass.mission.pointofinterestList.size()) {
                                                heading_ok = true; //due to changing heading we ensure always we have the right heading
                                                // The heading is recomputed on every pass to face
                                                // the POI, so heading_ok is set straight away.
                                                drone_desired_heading = (float) SphericalUtil.computeHeading(drone_pos, GlobalVarsClass.mission.pointofinterestList.get(mywp.poi_associated).pointofinterest);
                                            } else {
                                                //no POI defined, we calculated as auto
                                                if (Math.abs(Utils.setangle_180to180((float) GlobalVarsClass.droneHeading - drone_desired_heading)) < margin_heading) {
                                                    heading_ok = true;
                                                }
                                            }
                                        } else {
                                            //no POI defined, we calculated as auto
                                            if (Math.abs(Utils.setangle_180to180((float) GlobalVarsClass.droneHeading - drone_desired_heading)) < margin_heading) {
                                                heading_ok = true;
                                            }
                                        }
                                    }else if(GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.USING_WAYPOINT_HEADING) {
                                        heading_ok = true;
                                        if(GlobalVarsClass.mission_next_waypoint_number==0 || mission_section_total_distance == 0){
                                            // The first waypoint has no previous one to
                                            // interpolate from, nor has a zero-length segment,
                                            // so its own heading is used directly.
                                            drone_desired_heading = Utils.setangle_180to180(mywp.redwp.heading);
                                        }else
                                        {
                                            // The heading is interpolated along the segment with
                                            // the change truncated to whole degrees: from 0 to 90
                                            // with 50 of 100 m travelled gives 45, and a third of
                                            // the way gives 30.
                                            drone_desired_heading = Utils.setangle_180to180((int) ((redwp.heading - redwp_old.heading) * mission_section_traveled_distance / mission_section_total_distance) + redwp_old.heading);
                                        }
                                    } else if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER) {
                                        heading_ok = true;
                                        // The virtual heading set by the dial or the left stick is
                                        // used as it is.
                                        drone_desired_heading = virtualheadingclass.virtual_heading;
                                    }
                                    else {
                                        //unknown mode, heading set to 0
                                        heading_ok = true;
                                        drone_desired_heading = 0;
                                    }

                                    //Drone heading already done, now set gimbal pitch for waypoint and POI
                                    if (GlobalVarsClass.mGimbalMode != Definitions.GimbalPitchMode.MANUAL) {
                                        if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST) {
                                            if ((mywp.poi_associated != -1) && (!GlobalVarsClass.mission.pointofinterestList.isEmpty())) {
                                                if (mywp.poi_associated < GlobalVarsClass.mission.pointofinterestList.size()) {
                                                    double distance_to = SphericalUtil.computeDistanceBetween(drone_pos, GlobalVarsClass.mission.pointofinterestList.get(mywp.poi_associated).pointofinterest);
                                                    // The pitch aims at the POI from the height
                                                    // difference and the horizontal distance, then is
                                                    // clamped to the gimbal range: a computed 95 with
                                                    // gimbal_max_angle 90 gives 90.
                                                    float calculated_gimbal_pitch = (float) Utils.POIgimbalAngle(GlobalVarsClass.droneLocationAlt - GlobalVarsClass.mission.pointofinterestList.get(mywp.poi_associated).poialtitude, distance_to);
                                                    if(calculated_gimbal_pitch > GlobalVarsClass.gimbal_max_angle){
                                                        GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_max_angle;
                                                    }else if(calculated_gimbal_pitch < GlobalVarsClass.gimbal_min_angle){
                                                        GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_min_angle;
                                                    }else{
                                                        GlobalVarsClass.desiredgimbalangle = calculated_gimbal_pitch;
                                                    }
                                                } else {
                                                    GlobalVarsClass.desiredgimbalangle = 0; //no pitch for gimbal at no POI
                                                }
                                            } else {
                                                GlobalVarsClass.desiredgimbalangle = 0; //no pitch for gimbal at no POI
                                            }
                                        } else if (GlobalVarsClass.mHeadingMode == WaypointMissionHeadingMode.USING_WAYPOINT_HEADING) {
                                            if (GlobalVarsClass.mission_next_waypoint_number == 0 || mission_section_total_distance == 0) {
                                                // Applied only once per first waypoint (or
                                                // zero-length segment), not re-sent on every pass.
                                                if (!moved_gimbal) {
                                                    GlobalVarsClass.desiredgimbalangle = mywp.redwp.gimbalPitch;
                                                    moved_gimbal = true;
                                                }
                                            }else
                                            {
                                                // The pitch is interpolated like the heading, with
                                                // the change truncated to whole degrees, then
                                                // clamped to the gimbal range.
                                                float calculated_gimbal_pitch = redwp_old.gimbalPitch + (int) ((redwp.gimbalPitch - redwp_old.gimbalPitch) * mission_section_traveled_distance / mission_section_total_distance);
                                                if(calculated_gimbal_pitch > GlobalVarsClass.gimbal_max_angle){
                                                    GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_max_angle;
                                                }else if(calculated_gimbal_pitch < GlobalVarsClass.gimbal_min_angle){
                                                    GlobalVarsClass.desiredgimbalangle = GlobalVarsClass.gimbal_min_angle;
                                                }else{
                                                    GlobalVarsClass.desiredgimbalangle = calculated_gimbal_pitch;
                                                }
                                            }
                                        }
                                    }
                                    // Direction factors for the horizontal speed
                                    float pitch_speed_factor;
                                    float roll_speed_factor;
                                    //everything ready, checking if waypoint is reached
                                    if ((height_ok) && (heading_ok)) {
                                        double distance_to = SphericalUtil.computeDistanceBetween(drone_pos, target_pos);

                                        // Margin from braking distance
                                        waypoint_margin = (GlobalVarsClass.droneSpeedXY*GlobalVarsClass.droneSpeedXY)/(2*GlobalVarsClass.speed_acceleration_filter);
                                        // The arrival radius is the braking distance v squared
                                        // over 2a: 6 m/s with a filter of 2 m/s² gives 9 m, so
                                        // arrival is declared early enough to stop. At 1 m/s it
                                        // would be 0.25, which is raised to 1.
                                        if(waypoint_margin<1){
                                            waypoint_margin = 1;
                                        }
                                        if (Math.abs(distance_to) > waypoint_margin) {
                                            //just move towards waypoint
                                            //calculate factors
                                            pitch_speed_factor = (float) Math.sin(Math.toRadians(bearing_to_target));
                                            // Direction split: pitch carries the east component
                                            // and roll the north component. Bearing 90 gives pitch
                                            // 1 and roll 0; bearing 0 gives pitch 0 and roll 1.
                                            roll_speed_factor = (float) Math.cos(Math.toRadians(bearing_to_target));

                                        } else {
                                            //Means reached
                                            if (autoshotclass.autoshot_wp_enabled && mAutoshootMode.equals(Definitions.AutoShootMode.WAYPOINT_SHOT)) {
                                                // Waypoint-mode autoshoot takes one picture per
                                                // arrival, before the waypoint's own actions.
                                                autoshotclass.take_single_picture_autoshot();
                                            }
                                            // Executed actions (if any)
                                            for (int i = 0; i < mywp.actionList.size(); i++) {
                                                // Actions run in list order on this thread. A PAUSE
                                                // blocks the following actions and the mission until
                                                // its countdown ends or the mission is paused or
                                                // stopped.
                                                if (mywp.actionList.get(i).type.equals(Definitions.WPActions.PAUSE)) {
                                                    // Before the pause countdown starts, pitch and roll
                                                    // are brought to zero under the same rate limit as
                                                    // normal flight.
                                                    while ((movePitch != 0) || (moveRoll != 0)) {
                                                        //If pause, better to stop faster
                                                        // One step per stick send (40 ms): a step of a few nanoseconds would
                                                        // change neither speed, and the loop would not end.
                                                        try {
                                                            Thread.sleep(40);
                                                        } catch (InterruptedException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                        end = System.nanoTime();
                                                        float dt = (end - start) / 1000000000.0f;
                                                        start = end;
                                                        // Limit per step: 1.1 times acceleration times dt;
                                                        // with 2 m/s² and 40 ms that is 0.088 m/s.
                                                        float max_speed_change = GlobalVarsClass.speed_acceleration_filter * 1.1f * dt; //by safety
                                                        //moveRoll smooth transition
                                                        float delta_moveRoll = 0 - moveRoll;
                                                        if (Math.abs(delta_moveRoll) > max_speed_change) {
                                                            //delta greater than max delta in dt, so adjust change to max in dt
                                                            if (delta_moveRoll > 0) {
                                                                moveRoll = moveRoll + max_speed_change;

                                                            } else {
                                                                moveRoll = moveRoll - max_speed_change;
                                                            }
                                                        } else {
                                                            //total change below max in dt so we just use desired change
                                                            moveRoll = 0;
                                                        }
                                                        //movePitch smooth transition
                                                        float delta_movePitch = 0 - movePitch;
                                                        if (Math.abs(delta_movePitch) > max_speed_change) {
                                                            //delta greater than max delta in dt, so adjust change to max in dt
                                                            if (delta_movePitch > 0) {
                                                                movePitch = movePitch + max_speed_change;
                                                            } else {
                                                                movePitch = movePitch - max_speed_change;
                                                            }
                                                        } else {
                                                            //total change below max in dt so we just use desired change
                                                            movePitch = 0;
                                                        }
                                                    }
                                                    // The PAUSE time counts down on the UI thread;
                                                    // paused_interrupted turns true at zero or on any
                                                    // pause or stop.
                                                    pause_count_down = mywp.actionList.get(i).time;
                                                    start_pause_timer_task();
                                                    while (!paused_interrupted) {
                                                        try {
                                                            Thread.sleep(1000);
                                                            // start is reset every second, so the first dt after
                                                            // the pause is at most about one second rather than
                                                            // the whole pause.
                                                            start = System.nanoTime();
                                                        } catch (InterruptedException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.SPEED)) {
                                                    GlobalVarsClass.desiredspeed_km_h = mywp.actionList.get(i).speed;
                                                    // The speed is kept in km/h and converted to m/s, 36
                                                    // km/h giving 10 m/s; it applies from the next pass
                                                    // on.
                                                    GlobalVarsClass.desiredspeed_m_s = GlobalVarsClass.desiredspeed_km_h/3.6f;
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.GIMBAL)) {
                                                    // Moves the gimbal to the action's angle over the
                                                    // action's time.
                                                    gimbalclass.movegimbalmanualattime(mywp.actionList.get(i).gimbal_angle, mywp.actionList.get(i).gimbal_time);
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.SHOT_IMAGE)) {
                                                    take_single_picture();
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.START_REC)) {
                                                    start_recording();
                                                } else if (mywp.actionList.get(i).type.equals(Definitions.WPActions.STOP_REC)) {
                                                    stop_recording();
                                                }
                                            }
                                            // Next waypoint point to next element in mission list
                                            GlobalVarsClass.mission_next_waypoint_number++;
                                            // The latches are cleared, so the next waypoint is
                                            // approached only once its own altitude and heading
                                            // are ready.
                                            height_ok = false;
                                            heading_ok = false;
                                            moved_gimbal = false;
                                            // Check if last waypoint reached, in case, to act according with finish mission setting
                                            if (GlobalVarsClass.mission_next_waypoint_number < GlobalVarsClass.mission.waypointList.size()) {
                                                // Update Map GUI colors
                                                MapVars.update_wp_Marker_color(myContext, GlobalVarsClass.mission_next_waypoint_number - 1);

                                            } else {
                                                // Ending mission, ending action
                                                GlobalVarsClass.mission_next_waypoint_number = 0;
                                                // End of list: GO_FIRST_WAYPOINT keeps the loop
                                                // running from index 0. Any other finish action ends
                                                // the loop after braking and sets movement_update,
                                                // so the action runs after the loop.
                                                if (GlobalVarsClass.mFinishedAction == WaypointMissionFinishedAction.GO_FIRST_WAYPOINT) {
                                                    // Return to first point in mission
                                                    // Update Map GUI colors
                                                    MapVars.update_all_wp_colors(myContext);
                                                } else {
                                                    mission_rwp_on = false;
                                                    //If Autogohome or Autoland, better stop drone with no delay
                                                    while ((movePitch != 0) || (moveRoll != 0)) {
                                                        // One step per stick send (40 ms): a step of a few nanoseconds would
                                                        // change neither speed, and the loop would not end.
                                                        try {
                                                            Thread.sleep(40);
                                                        } catch (InterruptedException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                        end = System.nanoTime();
                                                        float dt = (end - start) / 1000000000.0f;
                                                        start = end;
                                                        float max_speed_change = GlobalVarsClass.speed_acceleration_filter * 1.1f * dt; //by safety
                                                        //moveRoll smooth transition
                                                        float delta_moveRoll = 0 - moveRoll;
                                                        if (Math.abs(delta_moveRoll) > max_speed_change) {
                                                            //delta greater than max delta in dt, so adjust change to max in dt
                                                            if (delta_moveRoll > 0) {
                                                                moveRoll = moveRoll + max_speed_change;

                                                            } else {
                                                                moveRoll = moveRoll - max_speed_change;
                                                            }
                                                        } else {
                                                            //total change below max in dt so we just use desired change
                                                            moveRoll = 0;
                                                        }
                                                        //movePitch smooth transition
                                                        float delta_movePitch = 0 - movePitch;
                                                        if (Math.abs(delta_movePitch) > max_speed_change) {
                                                            //delta greater than max delta in dt, so adjust change to max in dt
                                                            if (delta_movePitch > 0) {
                                                                movePitch = movePitch + max_speed_change;
                                                            } else {
                                                                movePitch = movePitch - max_speed_change;
                                                            }
                                                        } else {
                                                            //total change below max in dt so we just use desired change
                                                            movePitch = 0;
                                                        }
                                                    }
                                                    movement_update = 1;
                                                }
                                            }
                                            // No horizontal push on the pass that handles an
                                            // arrival.
                                            pitch_speed_factor = 0;
                                            roll_speed_factor = 0;
                                        }
                                    }else{
                                        //not ready yet, no horizontal movement
                                        pitch_speed_factor = 0;
                                        // While altitude or heading is not ready, the horizontal
                                        // speed target is 0 as the aircraft climbs or turns.
                                        roll_speed_factor = 0;
                                    }
                                    // Altitude target for virtual sticks
                                    if (GlobalVarsClass.relative_altitude_enabled) {
                                        // Throttle carries the absolute altitude target, offset by
                                        // the relative altitude when that is enabled.
                                        moveThrottle = new_desired_drone_altitude + GlobalVarsClass.relative_altitude;
                                    } else {
                                        moveThrottle = new_desired_drone_altitude;
                                    }

                                    // Speed targets for this pass, from the desired mission speed
                                    // and the direction split.
                                    float pitch_desired_speed = GlobalVarsClass.desiredspeed_m_s * pitch_speed_factor;
                                    float roll_desired_speed = GlobalVarsClass.desiredspeed_m_s * roll_speed_factor;

                                    //Smooth transition for acceleration
                                    end = System.nanoTime();
                                    float dt = (end - start) / 1000000000.0f;
                                    start = end;
                                    float max_speed_change = GlobalVarsClass.speed_acceleration_filter*1.1f*dt;
                                    // Yaw may change by at most angular_rotation_filter times dt
                                    // degrees per pass.
                                    float max_angular_rotation = GlobalVarsClass.angular_rotation_filter*dt;

                                    float current_heading = moveYaw;
                                    float target_heading_360 = Utils.setangle0to360(drone_desired_heading);
                                    float current_heading_360 = Utils.setangle0to360(current_heading);
                                    // The turn takes the shorter way. From 350 to 10 the raw
                                    // difference is 340, so it becomes -20 and the turn goes
                                    // clockwise through 0; from 10 to 350 it also becomes -20 and
                                    // the turn goes anticlockwise.
                                    float angle_difference_to_target = Math.abs(current_heading_360 - target_heading_360);
                                    boolean use_positive_angle_to_target = true;
                                    if(current_heading_360 < target_heading_360){
                                        if(angle_difference_to_target < 180){
                                            //ok we go clockwise
                                            use_positive_angle_to_target = true;
                                        }else
                                        {
                                            //we should go anticlockwise but it is better to jump
                                            angle_difference_to_target = angle_difference_to_target - 360.0f;
                                            use_positive_angle_to_target = false;
                                        }

                                    }else{
                                        //current_heading_360 >= target_heading_360
                                        if(angle_difference_to_target < 180){
                                            //ok we go anticlockwise
                                            use_positive_angle_to_target = false;
                                        }else
                                        {
                                            //we should go clockwise but it is better to jump
                                            angle_difference_to_target = angle_difference_to_target - 360.0f;
                                            use_positive_angle_to_target = true;
                                        }
                                    }
                                    //from here, we have in angle_difference_to_target the real difference and we have the way we have to turn
                                    //we have to use as next heading, angle relative -180 to 180
                                    if (Math.abs(angle_difference_to_target) > max_angular_rotation) {
                                        //delta greater than max delta in dt, so adjust change to max in dt
                                        if (use_positive_angle_to_target) {
                                            // Within one step of the target the yaw takes the
                                            // target directly; otherwise it moves one step in the
                                            // chosen direction, mapped back into -180 to 180.
                                            moveYaw = Utils.setangle_180to180(current_heading_360 + max_angular_rotation);
                                        } else {
                                            moveYaw = Utils.setangle_180to180(current_heading_360 - max_angular_rotation);

                                        }
                                    } else {
                                        //total change below max in dt so we just use desired change
                                        moveYaw = drone_desired_heading;
                                    }

                                    //movePitch smooth transition
                                    float delta_movePitch = pitch_desired_speed - movePitch;

                                    // Pitch and roll each approach their targets by at most
                                    // max_speed_change per pass; a smaller gap is closed at once.
                                    if(Math.abs(delta_movePitch)>max_speed_change){
                                        //delta greater than max delta in dt, so adjust change to max in dt
                                        if(delta_movePitch>0) {
                                            movePitch = movePitch + max_speed_change;
                                        }else
                                        {
                                            movePitch = movePitch - max_speed_change;
                                        }
                                    }else{
                                        //total change below max in dt so we just use desired change
                                        movePitch = pitch_desired_speed;
                                    }
                                    //moveRoll smooth transition
                                    float delta_moveRoll = roll_desired_speed - moveRoll;

                                    if(Math.abs(delta_moveRoll)>max_speed_change){
                                        //delta greater than max delta in dt, so adjust change to max in dt
                                        if(delta_moveRoll>0) {
                                            moveRoll = moveRoll + max_speed_change;
                                        }else
                                        {
                                            moveRoll = moveRoll - max_speed_change;
                                        }
                                    }else{
                                        //total change below max in dt so we just use desired change
                                        moveRoll = roll_desired_speed;
                                    }


                                } else{
                                    // Ending mission, ending action
                                    GlobalVarsClass.mission_next_waypoint_number = 0;
                                    // Reached when the index is not below the list size at the
                                    // start of a pass; the end handling is the same as on arrival
                                    // at the last waypoint.
                                    if (GlobalVarsClass.mFinishedAction == WaypointMissionFinishedAction.GO_FIRST_WAYPOINT) {
                                        // Return to first point in mission
                                        // Update Map GUI colors
                                        MapVars.update_all_wp_colors(myContext);
                                    } else {
                                        mission_rwp_on = false;
                                        //If Autogohome or Autoland, better stop drone with no delay
                                        while ((movePitch != 0) || (moveRoll != 0)) {
                                            // One step per stick send (40 ms): a step of a few nanoseconds would
                                            // change neither speed, and the loop would not end.
                                            try {
                                                Thread.sleep(40);
                                            } catch (InterruptedException ex) {
                                                ex.printStackTrace();
                                            }
                                            end = System.nanoTime();
                                            float dt = (end - start) / 1000000000.0f;
                                            start = end;
                                            float max_speed_change = GlobalVarsClass.speed_acceleration_filter * 1.1f * dt; //by safety
                                            //moveRoll smooth transition
                                            float delta_moveRoll = 0 - moveRoll;
                                            if (Math.abs(delta_moveRoll) > max_speed_change) {
                                                //delta greater than max delta in dt, so adjust change to max in dt
                                                if (delta_moveRoll > 0) {
                                                    moveRoll = moveRoll + max_speed_change;

                                                } else {
                                                    moveRoll = moveRoll - max_speed_change;
                                                }
                                            } else {
                                                //total change below max in dt so we just use desired change
                                                moveRoll = 0;
                                            }
                                            //movePitch smooth transition
                                            float delta_movePitch = 0 - movePitch;
                                            if (Math.abs(delta_movePitch) > max_speed_change) {
                                                //delta greater than max delta in dt, so adjust change to max in dt
                                                if (delta_movePitch > 0) {
                                                    movePitch = movePitch + max_speed_change;
                                                } else {
                                                    movePitch = movePitch - max_speed_change;
                                                }
                                            } else {
                                                //total change below max in dt so we just use desired change
                                                movePitch = 0;
                                            }
                                        }
                                        movement_update = 1;
                                    }
                                }
                            } else {
                                // Loading mission error, stop mission
                                mission_rwp_on = false;
                                // A missing waypoint list or a lost position ends the mission with
                                // movement_update at 0, so no finish action runs.
                                setResultToToast("ERROR: NO MISSION", true);
                                movement_update = 0;
                            }
                        } else {
                            // We don't have good location, we have to stop the mission
                            mission_rwp_on = false;
                            setResultToToast(getString(R.string.error_no_location), true);
                            movement_update = 0;
                        }
                    }
                    //Mission finished
                    stop_update_mission_GUI();
                    // After the loop, whatever ended the mission, the start toggle is reset, the
                    // sender stopped and the control modes restored.
                    force_stop_wp_mission();
                    controlmodeclass.restoreOldControlMode();
                    // The finish action runs only after a completed mission; a pause, stop or
                    // error skips it.
                    if(movement_update == 1) {
                        // Ending mission, ending action
                        switch (GlobalVarsClass.mFinishedAction) {
                            case GO_HOME:
                                autogohome();
                                break;
                            case AUTO_LAND:
                                autoland();
                                break;
                            case NO_ACTION:
                                setResultToToast(getString(R.string.toast_finish_mision), false);
                                break;
                            default:
                                break;
                        }
                        MapVars.enable_wp_markers_drag(myContext);
                        MapVars.update_all_wp_colors(myContext);
                    }

                    // Thread finished
                    wp_thread_running = false;
                }
            };
            //Setting max priority to thread
            wpmissionthread.setPriority(Thread.MAX_PRIORITY);
            // Starting thread wpmissionthread
            wpmissionthread.start();
        }
    }

///////					FUNCIONES VIRTUAL STICK MISSIONS       ////////////////////

    private void startVstickMission()
    {
        // Works as a toggle. The first call starts the mission and its movement thread; a call
        // while the mission is on ends the movement thread and stops the virtual stick and the
        // GUI updates.
        if(!mission_vstick_on)
        {
            mission_vstick_on=true;
            start_virtualstick();
            flight_mode_widget.set_Vstick_mission_mode(false);
            setResultToToast(getString(R.string.toast_start_mision),false);
            // The manual thread starts only after mission_vstick_on is set, because its loop
            // condition reads that flag.
            if(!manual_thread_running)
            {

                manualvirtualstickmovement();

            }else
            {
                mission_vstick_on=false;
                stop_update_mission_GUI();
            }
        }else
        {
            mission_vstick_on=false;
            stop_virtualstick();
            stop_update_mission_GUI();
        }

    }// funcion

    @Override
    protected void stopVstickMission()
    {
        // Stop differs from pause by returning the sliders to neutral; both then zero the stick
        // values and leave virtual stick mode.
        if(mission_vstick_on)
        {
            setResultToToast(getString(R.string.toast_stop_mision), false);
            mission_vstick_on = false;
        }

        Vstick_reset_values();
        pauseVstickMission();

    }// funcion


    private void pauseVstickMission()
    {
        // Slider positions are kept, so a later start continues with the same settings; the toast
        // appears only if the mission was running.
        if(mission_vstick_on)
        {
            setResultToToast(getString(R.string.toast_pause_mision), false);
        }

        mission_vstick_on=false;

        moveThrottle = 0;
        movePitch = 0;
        moveRoll = 0;

        stop_virtualstick();
    }// function

    private void Vstick_reset_values()
    {
        // Neutral positions: turn 100 and elevation 40 both give 0, and speed 0. Each setProgress
        // updates the manual values through onProgressChanged.
        manualturn.setProgress(MAX_TURN_Seekbar/2);
        manualelevate.setProgress(MAX_ELEV_Seekbar/2);
        manualspeed.setProgress(0);
    }// function


    @Override
    protected void Vstick_off()
    {
        // Hides both the panel and its expand button and forgets the collapsed state.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                vstickcontrollayout.setVisibility(View.GONE);
                expand_vstick_layout.setVisibility(View.GONE);
                vstick_minimized=false;

            }// function
        });
    }// function

    @Override
    protected void Vstick_on()
    {
        // Shows the panel, or only its expand button if the user had collapsed it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if(vstick_minimized)
                {
                    vstickcontrollayout.setVisibility(View.GONE);
                    expand_vstick_layout.setVisibility(View.VISIBLE);
                }else
                {
                    vstickcontrollayout.setVisibility(View.VISIBLE);
                    expand_vstick_layout.setVisibility(View.GONE);
                }

            }// function
        });
    }// function

//////////////////////////


    private void manualvirtualstickmovement()
    {

        // Like the waypoint thread, it needs the aircraft in flight and stops the mission
        // otherwise.
        if(!GlobalVarsClass.drone_state_flying)
        {
            setResultToToast(getString(R.string.error_need_takeoff), true);
            stopVstickMission();
            stop_update_mission_GUI();

        }else
        {
            // Manual control modes are set before the thread starts and restored when it ends.
            controlmodeclass.setManualControlMode();
            manual_thread_running=true;
            new Thread() {

                @Override
                public void run()
                {
                    Long tStart = System.nanoTime(),tEnd;
                    // Throttle and yaw take the panel values directly, while pitch and roll
                    // approach the speed split by direction under the same rate limit as waypoint
                    // flight. The loop ends when the mission flag drops or the position becomes
                    // invalid.
                    while(mission_vstick_on)
                    {
                        if(Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat,GlobalVarsClass.droneLocationLng))
                        {

                            moveThrottle=manualcontrol_elevation;
                            moveYaw=manualcontrol_rotation;


                            // Direction 90 with speed 5 gives pitch 5 and roll 0 (east); direction
                            // 0 gives pitch 0 and roll 5 (north), the same split the waypoint
                            // thread uses.
                            float movePitch_obj = manualcontrol_speed*(float)Math.sin(Math.toRadians(manualcontrol_direction));
                            float moveRoll_obj = manualcontrol_speed*(float)Math.cos(Math.toRadians(manualcontrol_direction));

                            ////////////////////  FILTRADO DE LOS VALORES  ///////////////////////////

                            tEnd=System.nanoTime();
                            float tdiff=(tEnd-tStart)/(1000000000f);
                            // Allowed change this pass: 1.1 times acceleration times the elapsed
                            // seconds.
                            float maxchangespeed=(1.1f)*(GlobalVarsClass.speed_acceleration_filter)*tdiff;

                            float pitchchanges=(movePitch_obj-movePitch);
                            if(Math.abs(pitchchanges)>maxchangespeed)
                            {

                                if(pitchchanges>0)
                                {
                                    movePitch=movePitch+maxchangespeed;

                                }else
                                {
                                    movePitch=movePitch-maxchangespeed;
                                }

                            }else
                            {
                                movePitch=movePitch_obj;
                            }

                            float rollchanges=(moveRoll_obj-moveRoll);
                            if(Math.abs(rollchanges)>maxchangespeed)
                            {

                                if(rollchanges>0)
                                {
                                    moveRoll=moveRoll+maxchangespeed;

                                }else
                                {
                                    moveRoll=moveRoll-maxchangespeed;
                                }


                            }else
                            {
                                moveRoll=moveRoll_obj;
                            }


                            tStart=tEnd;


                            ////////////////////  FIN FILTRADO DE LOS VALORES  ///////////////////////////

                        }else
                        {
                            // A lost position ends the loop, and the cleanup below then runs.
                            mission_vstick_on=false;
                            setResultToToast(getString(R.string.error_no_location), true);
                        }

                    }

                    // Cleanup resets the toggle, leaves virtual stick mode, restores the control
                    // modes and frees manual_thread_running for the next start.
                    stop_update_mission_GUI();
                    pauseVstickMission();
                    controlmodeclass.restoreOldControlMode();
                    manual_thread_running=false;
                }

            }.start();
        }
    }// function



//////////////// TRACKING MODE  ///////////////////////

    private void Enable_Trackmode()
    {

        // Stops every mission before tracking, then hides the start, stop and map views and the
        // control for the current mode. The start button comes back only when a target awaits
        // confirmation, through onUpdate.
        Stop_All_Missions();
        trackingclass.mission_track_on=true;

        startpausemission_but.setVisibility(View.GONE);
        stop_but.setVisibility(View.GONE);
        map_layout.setVisibility(View.GONE);

        if(GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO))
        {

            if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY))
            {
                Vstick_off();
            }
            else if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI))
            {
                orbitspeedlayout.setVisibility(View.GONE);
            }
            else if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER))
            {
                vh_off();
            }

        }

        track_but.setBackground(getResources().getDrawable(R.drawable.imagen_fondo));
        setResultToToast(getString(R.string.Trackenabled),false);
        addTrackListener();


    }// function

    private void Disable_Trackmode()
    {

        // Stops an active track, with a toast, only if tracking was on. The layout is restored and
        // the listener removed in every case; it is called on landing, return-home, disconnection
        // and simulator stop without checking the state first.
        if(trackingclass.mission_track_on)
        {
            trackingclass.stopTrackMission();
            setResultToToast(getString(R.string.Trackdisabled),false);

        }

        trackingclass.mission_track_on=false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                map_layout.setVisibility(View.VISIBLE);


                if(GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO))
                {

                    if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.SMARTFLY))
                    {
                        Vstick_on();

                    }else if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI))
                    {

                        orbitspeedlayout.setVisibility(View.VISIBLE);
                    }
                    else if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.WAYPOINT1) && GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.CONTROL_BY_REMOTE_CONTROLLER))
                    {
                        vh_on();
                    }


                }

                track_but.setBackgroundColor(Color.BLACK);
                startpausemission_but.setVisibility(View.VISIBLE);
                stop_but.setVisibility(View.VISIBLE);
                trackspeedlayout.setVisibility(View.GONE);

            }// run
        });

        removeTrackListener();
    }// function



    private void addTrackListener() {
        // Registers this activity so onUpdate receives the operator's events.
        trackingclass.getActiveTrackOperator().addListener(this);
    }// function

    private void removeTrackListener() {
        // Skips removal when there is no operator; onDestroy and the disconnect path call this.
        ActiveTrackOperator op = trackingclass.getActiveTrackOperator();
        if (op != null) {
            op.removeListener(this);
        }
    }// function



    /**
     * Use this method to calculate the frame of activeTrackImageView and
     * calculate the tracking box for tracking missions.
     */
    private void updateActiveTrackRect(final ImageView iv, final ActiveTrackMissionEvent event) {

        if (iv == null || event == null) {
            return;
        }

        // Get the container
        View parent = (View) iv.getParent();

        if (event.getTrackingState() != null) {
            RectF rect = event.getTrackingState().getTargetRect();
            if (rect == null) {
                return;
            }
            // The SDK rectangle is normalised, so it is scaled by the parent's size: centreX 0.5
            // and width 0.2 in a 1000 px parent give 400 to 600.
            final int startRecX = (int) ((rect.centerX() - rect.width() / 2) * parent.getWidth());
            final int startRecY = (int) ((rect.centerY() - rect.height() / 2) * parent.getHeight());
            final int endRecX = (int) ((rect.centerX() + rect.width() / 2) * parent.getWidth());
            final int endRecY = (int) ((rect.centerY() + rect.height() / 2) * parent.getHeight());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The state is read again on the UI thread; a state not listed keeps the
                    // previous image.
                    ActiveTrackTargetState state = event.getTrackingState().getState();


                    if (state != null) {

                        switch (state) {

                            case CANNOT_CONFIRM:
                            case UNKNOWN:
                                iv.setImageResource(R.drawable.visual_track_cannotconfirm);
                                break;
                            case WAITING_FOR_CONFIRMATION:
                                iv.setImageResource(R.drawable.visual_track_needconfirm);
                                break;
                            case TRACKING_WITH_LOW_CONFIDENCE:
                                iv.setImageResource(R.drawable.visual_track_lowconfidence);
                                break;
                            case TRACKING_WITH_HIGH_CONFIDENCE:
                                iv.setImageResource(R.drawable.visual_track_highconfidence);
                                break;
                        }

                        iv.setVisibility(View.VISIBLE);
                        iv.setX(startRecX);
                        iv.setY(startRecY);
                        iv.getLayoutParams().width = endRecX - startRecX;
                        iv.getLayoutParams().height = endRecY - startRecY;
                        iv.requestLayout();

                    }// null
                }

            });
        }
    }// function



    @Override
    public void onUpdate(final ActiveTrackMissionEvent event) {

        // Runs for every operator event. Target state, errors and cannot-confirm reasons are
        // handled on each event, but button visibility changes only when the mission state differs
        // from the previous one.
        ActiveTrackState currentState = event.getCurrentState();
        ActiveTrackState previousState = event.getPreviousState();
        ActiveTrackTargetState targetState= ActiveTrackTargetState.UNKNOWN;
        ActiveTrackTrackingState trackingState=event.getTrackingState();



        if(trackingState!=null)
        {
            // current_targetState becomes UNKNOWN when the SDK gives no target state, so later
            // equals calls always have a value.
            targetState=trackingState.getState();
                if(targetState!=null)
                {

                    trackingclass.current_targetState= targetState;
                }else
                {
                    trackingclass.current_targetState=ActiveTrackTargetState.UNKNOWN;
                }



            StringBuffer sb = new StringBuffer();


            //////////////////////////
            /////// TEST ERROR  ///////
            /////////////////////////

            String error_dji = (event.getError() == null ? "null" : event.getError().getDescription())+"\n";
            if(event.getError()!=null)
            {

                // An error is toasted only when its description changes. prev_track_error goes
                // back to "NONE" once errors stop, so the same error can be shown again after an
                // event without one.
                if(!trackingclass.prev_track_error.equals(event.getError().getDescription()))
                {
                    Utils.addFirstLineToSB(sb, "Error", error_dji);
                    setResultToToast(sb.toString(), true);
                    trackingclass.prev_track_error=event.getError().getDescription();
                }
            }else
            {
                trackingclass.prev_track_error="NONE";
            }

                ////////////////
                /////STATE /////


            if(trackingclass.current_targetState!=null)
            {

                // A reason other than NONE is toasted only when it differs from the previous one.
                // The previous reason falls back to UNKNOWN when no target rectangle is present.
                if(trackingState.getTargetRect()!=null)
                {

                    //////////////////////////
                    /////// TEST CANNOT CONFIRM  ///////
                    /////////////////////////

                    // solo avisamos si cambia el Reason.

                    if (!trackingState.getReason().equals(ActiveTrackCannotConfirmReason.NONE))
                    {
                        // A reason is shown only when it changes. previous_cannot_confirm_reason must not
                        // be null.
                        if(!trackingclass.previous_cannot_confirm_reason.equals(trackingState.getReason()))
                        {
                            switch (trackingState.getReason())
                            {
                                case TARGET_TOO_FAR:
                                    setResultToToast(getString(R.string.target_far), true);
                                    break;
                                case TARGET_TOO_HIGH:
                                    setResultToToast(getString(R.string.target_high), true);
                                    break;
                                case TARGET_TOO_CLOSE:
                                    setResultToToast(getString(R.string.target_close), true);
                                    break;
                                case AIRCRAFT_TOO_HIGH:
                                    setResultToToast(getString(R.string.aircraft_high), true);
                                    break;
                                case AIRCRAFT_TOO_LOW:
                                    setResultToToast(getString(R.string.aircraft_low), true);
                                    break;
                                case BLOCKED_BY_OBSTACLE:
                                    setResultToToast(getString(R.string.blocked_obstacle), true);
                                    break;
                                case UNSTABLE_TARGET:
                                    setResultToToast(getString(R.string.unstable_target), true);
                                    break;
                                case GIMBAL_ATTITUDE_ERROR:
                                    setResultToToast(getString(R.string.gimbal_error), true);
                                    break;
                                case OBSTACLE_SENSOR_ERROR:
                                    setResultToToast(getString(R.string.obstacle_error), true);
                                    break;
                                case UNKNOWN:
                                    setResultToToast(getString(R.string.unknown_error), true);
                                    break;

                            }// case

                        }// REASON DIFFER


                    }// NONE
                    trackingclass.previous_cannot_confirm_reason=trackingState.getReason();

                }else
                {
                    trackingclass.previous_cannot_confirm_reason= ActiveTrackCannotConfirmReason.UNKNOWN;


                }

            }else
            {
                trackingclass.previous_cannot_confirm_reason= ActiveTrackCannotConfirmReason.UNKNOWN;
            }


            // The target rectangle is redrawn on every event that carries a tracking state.
            updateActiveTrackRect(mTrackingImage, event);

        }else
        {

            targetState=ActiveTrackTargetState.UNKNOWN;
        }



        // On a state change, the start button shows while a target awaits confirmation and hides
        // for UNKNOWN or CANNOT_CONFIRM targets.
        if (currentState != null && previousState != null &&!previousState.equals(currentState)) {

            //si varia el status del target
            if (ActiveTrackTargetState.WAITING_FOR_CONFIRMATION.equals(targetState)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startpausemission_but.setVisibility(View.VISIBLE);
                    }
                });

            } else if (ActiveTrackTargetState.UNKNOWN.equals(targetState) || ActiveTrackTargetState.CANNOT_CONFIRM.equals(targetState)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startpausemission_but.setVisibility(View.GONE);
                    }
                });

            }


            // update UI buttons
            if ( currentState == ActiveTrackState.FINDING_TRACKED_TARGET|| currentState == ActiveTrackState.AIRCRAFT_FOLLOWING ||
                    currentState ==  ActiveTrackState.ONLY_CAMERA_FOLLOWING || currentState ==  ActiveTrackState.CANNOT_CONFIRM||
                    currentState ==  ActiveTrackState.WAITING_FOR_CONFIRMATION||  currentState == ActiveTrackState.PERFORMING_QUICK_SHOT)

            {
                // In the active states the stop button is shown; in the others it is hidden while
                // tracking is on, and the target box is removed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stop_but.setVisibility(View.VISIBLE);
                    }
                });


            }else if (currentState == ActiveTrackState.DISCONNECTED)
            {
                //disconected


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A disconnected operator ends tracking mode altogether.
                            if(trackingclass.mission_track_on)
                            {
                                stop_but.setVisibility(View.GONE);
                            }

                            mTrackingImage.setVisibility(View.GONE);
                            Disable_Trackmode();

                        }//run
                    });



            }else if (currentState ==  ActiveTrackState.RECOVERING)
            {

                // target lost

                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {

                        // Target lost: the box is hidden and a toast shown, but tracking mode
                        // stays on.
                        if(trackingclass.mission_track_on)
                        {
                            stop_but.setVisibility(View.GONE);
                        }

                        mTrackingImage.setVisibility(View.GONE);
                        setResultToToast(getString(R.string.Status_Lost),true);

                    }//run

                });

            }
            else

            {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(trackingclass.mission_track_on)
                        {
                            stop_but.setVisibility(View.GONE);
                        }
                        mTrackingImage.setVisibility(View.GONE);
                    }
                });

            }


            ////////////////
            // circular

            if (currentState.equals(ActiveTrackState.AIRCRAFT_FOLLOWING)) {
                // While the aircraft follows, the current circular speed is read so the slider can
                // show it; a speed of 2 puts the thumb at 7. The slider row is hidden in every
                // other state and when the read fails.
                trackingclass.getActiveTrackOperator().getCircularSpeed(new CommonCallbacks.CompletionCallbackWith<Float>() {
                    @Override
                    public void onSuccess(final Float aFloat) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                trackspeedlayout.setVisibility(View.VISIBLE);

                                track_seekbar.setProgress(aFloat.intValue()+5);
                            }
                        });
                    }

                    @Override
                    public void onFailure(DJIError djiError)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trackspeedlayout.setVisibility(View.GONE);
                            }
                        });

                    }//failure
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trackspeedlayout.setVisibility(View.GONE);
                    }
                });
            }
        }//current state




    }// function



//////////  ORBIT FUNCTIONS  ///////////////

    @Override
    protected void stopOrbitMission()
    {
        // The base-class stop hooks for orbit, follow-me, tripod, cinematic and terrain modes pass
        // the call on to the mode objects.
        orbitclass.stopOrbitMission();
    }


    //////////  FOLLOWME  FUNCTIONS  ///////////////
    @Override
    protected void stopFollowMeMission(){
        followmeclass.stopFollowMeMission();
    }


//////////  TRIPOD  FUNCTIONS  ///////////////

    @Override
    protected void stop_tripod_mission()
    {
    tripodclass.stop_tripod_mission();
    }

    //////////  CINEMATIC  FUNCTIONS  ///////////////

    @Override
    protected void stop_cinematic_mission()
    {
        cinematicclass.stop_cinematic_mission();
    }

	@Override
	protected void stop_terrain_mission() {
		terrainclass.stop_terrain_mission();
	}

	private void SetPhotoMode() {
		// Sets single-shot photo mode, used when autoshoot takes one picture per waypoint; errors
		// are toasted.
		Camera mCamera = MApplication.getCameraInstance();
		if (mCamera != null) {
			mCamera.setShootPhotoMode(
					SettingsDefinitions.ShootPhotoMode.SINGLE,
					new CommonCallbacks.CompletionCallback() {
						@Override
						public void onResult(DJIError djiError) {
							if (djiError != null) {
								setResultToToast(getString(R.string.error_set_photo_mode) + djiError.getDescription(), true);
							}
						}
					}
			);
		}
	}

	private void SetCamMode() {
		// Switches the camera to photo mode; it runs before the autoshoot dialog opens.
		Camera mCamera = MApplication.getCameraInstance();
		if (mCamera != null) {
			mCamera.setMode(
					SettingsDefinitions.CameraMode.SHOOT_PHOTO,
					new CommonCallbacks.CompletionCallback() {
						@Override
						public void onResult(DJIError djiError) {
							if (djiError != null) {
								setResultToToast(getString(R.string.error_set_photo_mode) + djiError.getDescription(), true);
							}
						}
					}
			);
		}
	}

	private void take_single_picture() {
		// autoshot_wp_free works as a busy flag: a request while a shot is in flight is dropped.
		// The flag is released on every shot result and when there is no camera. The shot is
		// requested from the mode-change callback whatever that change returned.
		if (autoshotclass.autoshot_wp_free) {
			autoshotclass.autoshot_wp_free = false;
			final Camera mCamera = MApplication.getCameraInstance();
			if (mCamera != null) {
				mCamera.setMode(
						SettingsDefinitions.CameraMode.SHOOT_PHOTO,
						new CommonCallbacks.CompletionCallback() {
							@Override
							public void onResult(DJIError djiError) {
								mCamera.startShootPhoto(new CommonCallbacks.CompletionCallback() {
									@Override
									public void onResult(DJIError djiError) {
										if (djiError == null) {
											autoshotclass.autoshot_wp_free = true;
										} else {
											setResultToToast(getString(R.string.error_shotting) + djiError.getDescription(), true);
											autoshotclass.autoshot_wp_free = true;
										}
									}
								});
							}
						});
			} else {
				autoshotclass.autoshot_wp_free = true;
			}
		}
	}

	private void start_recording() {
		// Records at once if the camera is already in RECORD_VIDEO; otherwise it switches mode
		// first and starts recording only after the switch succeeds.
		final Camera mCamera = MApplication.getCameraInstance();
		if (mCamera != null) {
			mCamera.getMode( new CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.CameraMode>(){
				@Override
				public void onSuccess(SettingsDefinitions.CameraMode cameraMode) {
					if (cameraMode.equals(SettingsDefinitions.CameraMode.RECORD_VIDEO)) {
						mCamera.startRecordVideo(new CommonCallbacks.CompletionCallback() {
							@Override
							public void onResult(DJIError djiError) {
								if (djiError != null) {
									setResultToToast(getString(R.string.error_start_rec) + djiError.getDescription(), true);
								}
							}
						});
					}else{
						mCamera.setMode(SettingsDefinitions.CameraMode.RECORD_VIDEO,
								new CommonCallbacks.CompletionCallback() {
									@Override
									public void onResult(DJIError djiError) {
										if (djiError != null) {
											setResultToToast(getString(R.string.error_start_rec) + djiError.getDescription(), true);
										}else{
											mCamera.startRecordVideo(new CommonCallbacks.CompletionCallback() {
												@Override
												public void onResult(DJIError djiError) {
													if (djiError != null) {
														setResultToToast(getString(R.string.error_start_rec) + djiError.getDescription(), true);
													}
												}
											});
										}
									}
								});
					}
				}

				@Override
				public void onFailure(DJIError djiError) {
					setResultToToast(getString(R.string.error_start_rec) + djiError.getDescription(), true);
				}
			}
			);
		}
	}

	private void stop_recording() {
		// Stops recording; errors are toasted.
		Camera mCamera = MApplication.getCameraInstance();
		if (mCamera != null) {
			mCamera.stopRecordVideo(new CommonCallbacks.CompletionCallback() {
				@Override
				public void onResult(DJIError djiError) {
					if (djiError != null) {
						setResultToToast(getString(R.string.error_stop_rec) + djiError.getDescription(), true);
					}
				}
			});
		}
	}

	@Override
	protected void update_telemetry_layout() {
		// The weight sum follows the cells shown, five with relative altitude and four without.
		LinearLayout tel_params_layout = findViewById ( R.id.telemetrylayoutparams );
		LinearLayout layout_tel_rel_alt = findViewById ( R.id.layout_tel_rel_alt );
		if ( GlobalVarsClass.relative_altitude_enabled ) {
			tel_params_layout.setWeightSum ( 5 );
			layout_tel_rel_alt.setVisibility ( View.VISIBLE );
		} else {
			tel_params_layout.setWeightSum ( 4 );
			layout_tel_rel_alt.setVisibility ( View.GONE );
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// Called for every new video frame. Only one frame is analysed at a time:
		// isProcessingFrame is set here before process_frame and is not cleared in this activity,
		// so frames arriving meanwhile are skipped.
		if (aiclass.enableai && !aiclass.isProcessingFrame) {
			aiclass.isProcessingFrame = true;
			aiclass.process_frame(video_surface_texture.getBitmap(), findViewById(R.id.tracking_overlay));
		}
	}

	private void showDetectDialog(){
		// Toggles AI detection and its overlay view without opening any dialog.
		if (aiclass.enableai) aiclass.disable_ai(); else aiclass.enable_ai();
		findViewById(R.id.tracking_overlay).setVisibility(aiclass.enableai ? View.VISIBLE : View.GONE);
    }
}
