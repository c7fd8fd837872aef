package red.waypoint.RedWaypoint;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import java.util.Locale;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

/**
 * Mission screen that shows the camera feed, map, telemetry and manual and tracking controls. The
 * activity itself is the click, long-click, touch, toggle, seek-bar, video-surface and
 * active-track listener for most of its views.
 */
public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener {

	private TextView timer_text, info_time, info_distance, info_speed, info_altitude, rel_info_altitude;


	private RelativeLayout top_buttons_layout, cam_hide_layout, telemetrylayout;
	private LinearLayout wp_buttons, edit_hide_layout, tolandlayout, startstoplayout;
	private CustomizedTakeoffWidget takeoff_but;
	private CustomizedHomeWidget home_but;
	private Button gimbal_but, autoshoot_but, cam_view_but;
	private ToggleButton simulation_but, startpausemission_but;
	private ImageButton locate_but, stop_but;
	private ImageView expandcontract_cammenu_but, mTrackingImage,
	mSendRectIV;
	private RelativeLayout mTrackingLayout;
	private SeekBar gimbal_seekbar;

	// GUI de manualcontrol

	private ImageView batteryIconcam;
	private ImageView batteryIconmap;
	private ImageView VideoSignal_icon;
	private TextView batteryValuecam;
	private TextView batteryValuemap;
	private ImageView manualdirection;
	private ImageView virtualheading_img;
	private ImageView virtualheadingflecha_img;
	private LinearLayout expand_vstick_layout;

	private SeekBar manualturn, manualelevate, manualspeed, track_seekbar;
	private TextView text_rotation, text_elevation, text_speed, text_direction, num_images_autoshoot;
	private Button helpcam_but, detect_but, track_but;

	private CustomizedRemoteControlWidget remotecontrol_widget;
	private CustomizedFlightModeWidget flight_mode_widget;
	private CustomizedGPSSignalWidget gps_signal_widget;
	private CustomizedWifiWidget wifi_widget;
	private ImageView mirilla_img;

	private GimbalClass gimbalclass = new GimbalClass(this);
	private VirtualHeadingCallback virtualhradingcallback;
	private VirtualHeadingClass virtualheadingclass = new VirtualHeadingClass();
	private TrackingCallback trackingcallback;
	private TrackingClass trackingclass = new TrackingClass(this);
	private TextureView video_surface_texture = null;

	private float downX, downY;
	private boolean prev_gimb_mode = false;
	private double manualcontrol_direction = 0.0, prev_manualcontrol_direction = 0.0;
	private float manualcontrol_rotation = 0.0f, manualcontrol_elevation = 0.0f, manualcontrol_speed = 0.0f;
	private boolean isDrawingRect = false;
	/**
	 * Step counts for the manual turn and elevate bars. Both bars start at half their range (200/2
	 * = 100, 80/2 = 40), so an odd maximum would round the start point down.
	 */
	private int MAX_TURN_Seekbar = 200, MAX_ELEV_Seekbar = 80;

	/**
	 * Looks up every view on this screen, wires its listeners and sizes the panels against the
	 * screen metrics. It must run before anything reads these fields, since they stay null until
	 * it is called.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initUI() {

		top_buttons_layout = (RelativeLayout) findViewById(R.id.toppanelbutonslayout);
		wp_buttons = (LinearLayout) findViewById(R.id.layout_wp_buttons);

  	    camera_layout.setVisibility(View.VISIBLE);  
		map_layout.setOnClickListener(this);  
		
  	    cam_hide_layout = (RelativeLayout) findViewById(R.id.layout_camera_hide);
  	    
  	    telemetrylayout = (RelativeLayout) findViewById(R.id.telemetrylayout);
  	    // The end margin is a share of the screen width added to the layout's own bottom margin.
  	    // For example, a 1280 px wide phone gets (int)(0.21 * 1280) = 268 plus bottomMargin.
  	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) telemetrylayout.getLayoutParams();
		if (getResources().getBoolean(R.bool.isTablet)) {
			params.setMarginEnd((int) (0.26f * metrics.widthPixels) + params.bottomMargin);
		} else {
			params.setMarginEnd((int) (0.21f * metrics.widthPixels) + params.bottomMargin);
		}
		// The changed params only take effect once they are set back on the view.
		telemetrylayout.setLayoutParams(params);
	    telemetrylayout.setVisibility(View.VISIBLE);
	    timer_text = (TextView) findViewById(R.id.textview_timer);
	    info_time =  (TextView) findViewById(R.id.textview_info_time);
	    info_distance =  (TextView) findViewById(R.id.textview_info_distance);
	    info_speed =  (TextView) findViewById(R.id.textview_info_speed);		    
	    info_altitude =  (TextView) findViewById(R.id.textview_info_altitude);
	    rel_info_altitude =  (TextView) findViewById(R.id.textview_info_rel_altitude);
		// The telemetry views are assigned just above, so this call has to stay after those
		// lookups.
		update_telemetry_layout();

		set_map_layout();

		edit_hide_layout = (LinearLayout) findViewById(R.id.layout_wp_color_buttons_cam);
		edit_hide_layout.setVisibility(View.GONE);

		tolandlayout = (LinearLayout) findViewById(R.id.layout_left_buttons_global);
  	    tolandlayout.setVisibility(View.VISIBLE);

		startstoplayout = (LinearLayout) findViewById(R.id.startstopmission_layout);
		startstoplayout.setVisibility(View.VISIBLE);

		FrameLayout seek_layout = (FrameLayout) findViewById(R.id.seekbarlayout);
		// Unlike the telemetry panel, this replaces the bottom margin outright with a share of the
		// screen height. For example, a 720 px tall phone gets (int)(0.21 * 720) = 151.
		ViewGroup.MarginLayoutParams par = (ViewGroup.MarginLayoutParams) seek_layout.getLayoutParams();
		if (getResources().getBoolean(R.bool.isTablet)) {
			par.setMargins(par.leftMargin,par.topMargin, par.rightMargin, (int) (0.26f * metrics.heightPixels));
		} else {
			par.setMargins(par.leftMargin, par.topMargin, par.rightMargin, (int) (0.21f * metrics.heightPixels));
		}
		seek_layout.setLayoutParams(par);

		RelativeLayout camera_buttons_layout = (RelativeLayout) findViewById(R.id.camera_controls_layout);
		ViewGroup.MarginLayoutParams par2 = (RelativeLayout.LayoutParams) camera_buttons_layout.getLayoutParams();
		if (getResources().getBoolean(R.bool.isTablet)) {
			par2.setMargins(par2.leftMargin,par2.topMargin, par2.rightMargin, (int) (0.26f * metrics.heightPixels));
		} else {
			par2.setMargins(par2.leftMargin, par2.topMargin, par2.rightMargin, (int) (0.21f * metrics.heightPixels));
		}
		camera_buttons_layout.setLayoutParams(par2);
		camera_buttons_layout.setVisibility(View.VISIBLE);

		locate_but = (ImageButton) findViewById(R.id.locate_button);
		locate_but.setOnClickListener(this);
		// Long press on the locate button is only wired when Definitions.free_version is false.
		if (!Definitions.free_version) {
			locate_but.setOnLongClickListener(this);
		}
			
		takeoff_but = (CustomizedTakeoffWidget) findViewById(R.id.to_button);
		takeoff_but.setOnClickListener(this);
		
		home_but = (CustomizedHomeWidget) findViewById(R.id.rh_button);
		home_but.setOnClickListener(this);
		
		simulation_but =(ToggleButton) findViewById(R.id.simulator_button);
		simulation_but.setOnCheckedChangeListener(this);
		
		startpausemission_but =(ToggleButton) findViewById(R.id.startpausemission_button);
		startpausemission_but.setOnCheckedChangeListener(this);
		
		stop_but= (ImageButton) findViewById(R.id.stopmission_button);
		stop_but.setOnClickListener(this);

		// Pre-flight checklist
		CustomizedPreFlightWidget pre_flight_checklist = (CustomizedPreFlightWidget) findViewById(R.id.custom_pre_flight_status);
		pre_flight_checklist.setOnClickListener(this);


		gimbal_but = (Button) findViewById(R.id.gimbal_button);
		gimbal_but.setOnClickListener(this);

		autoshoot_but = (Button) findViewById(R.id.cam_continuous_button);
		autoshoot_but.setOnClickListener(this);

		cam_view_but = (Button) findViewById(R.id.cam_view_button);
		cam_view_but.setOnClickListener(this);


		ImageButton flatland_but_cam = (ImageButton) findViewById(R.id.flatland_button_cam);
		flatland_but_cam.setOnClickListener(this);
		
		ImageButton blue_but_cam = (ImageButton) findViewById(R.id.blue_button_cam);
		blue_but_cam.setOnClickListener(this);
		
		ImageButton orange_but_cam = (ImageButton) findViewById(R.id.orange_button_cam);
		orange_but_cam.setOnClickListener(this);
		
		expandcontract_cammenu_but = (ImageView) findViewById(R.id.expandcontract_buttoncam);
		expandcontract_cammenu_but.setOnClickListener(this);
		
		mirilla_img = (ImageView) findViewById(R.id.mirilla);
		mirilla_img.setVisibility(View.GONE);
		
		video_surface_texture = (TextureView) findViewById(R.id.video_previewer);
		// The preview view is null-checked here, so the listeners are only attached if the layout
		// contains it.
		if (null != video_surface_texture) {
			video_surface_texture.setOnClickListener(this);
			video_surface_texture.setOnLongClickListener(this);
			video_surface_texture.setVisibility(View.VISIBLE);
			video_surface_texture.setSurfaceTextureListener(this);
		}
		
		gimbal_seekbar = (SeekBar) findViewById(R.id.seekBarGimbal);
	    // The bar spans the gap between the two gimbal angle limits. For example, limits of -90
	    // and 30 give a maximum of 120.
	    gimbal_seekbar.setMax(GlobalVarsClass.gimbal_max_angle - GlobalVarsClass.gimbal_min_angle);
	    gimbal_seekbar.setOnSeekBarChangeListener(this);
		
	    
	    // battery
		batteryValuemap= (TextView) findViewById(R.id.battery_percent_value_map);
		batteryValuecam= (TextView) findViewById(R.id.battery_percent_value_cam);
		batteryIconmap = (ImageView) findViewById(R.id.custom_battery_icon_map);
		batteryIconcam = (ImageView) findViewById(R.id.custom_battery_icon_cam);
		ImageView bateria_contorno_map = (ImageView) findViewById(R.id.battery_background_image_map);
		bateria_contorno_map.setBackgroundColor(getResources().getColor(R.color.transparentw));	    

    	VideoSignal_icon = (ImageView) findViewById(R.id.custom_videosignal_icon);
    	
    	virtualheadingflecha_img= (ImageView) findViewById(R.id.virtualheadingflechaimg);    	
    	virtualhradingcallback = new VirtualHeadingCallback() {
    		@Override
            public void virtual_heading_animate_Callback(double initial_pan, double final_pan) {
    			virtual_heading_animate(initial_pan, final_pan);
    			}
    		};
    	virtualheadingclass.initCallback(virtualhradingcallback);
    	virtualheading_img= (ImageView) findViewById(R.id.virtualheadingimg);
    	virtualheading_img.setOnTouchListener(this); 	
    	
    	manualturn = (SeekBar) findViewById(R.id.manualcontrol_turn_seekbar);
    	manualturn.setMax(MAX_TURN_Seekbar);
    	manualturn.setProgress(MAX_TURN_Seekbar/2);
    	manualturn.setOnSeekBarChangeListener(this);
    	
    	manualelevate = (SeekBar) findViewById(R.id.manualcontrol_elevate_seekbar);
    	manualelevate.setMax(MAX_ELEV_Seekbar);
    	manualelevate.setProgress(MAX_ELEV_Seekbar/2);
    	manualelevate.setOnSeekBarChangeListener(this);
    	
    	manualspeed = (SeekBar) findViewById(R.id.manualcontrol_speed_seekbar);
    	// Speed steps run from 0 to 30, and the bar starts at 0.
    	manualspeed.setMax(30);
    	manualspeed.setProgress(0);
    	manualspeed.setOnSeekBarChangeListener(this);
    	    
    	manualdirection= (ImageView) findViewById(R.id.manualcontrol_direction_image);
    	manualdirection.setOnTouchListener(this); 
    	
    	ImageButton contract_vstick_but = (ImageButton) findViewById(R.id.contract_vstick);
    	contract_vstick_but.setOnClickListener(this);
    	
    	ImageButton expand_vstick_but = (ImageButton) findViewById(R.id.expand_vstick);
    	expand_vstick_but.setOnClickListener(this);
    	
    	expand_vstick_layout = (LinearLayout) findViewById(R.id.layout_expand_vstick);
    	
    	text_rotation = (TextView) findViewById(R.id.text_rot);
    	text_rotation.setText(String.format(Locale.US,"%.1f %s",  manualcontrol_rotation, getString(R.string.units_deg_s_space)));
    	
    	text_elevation = (TextView) findViewById(R.id.text_alt);
    	// The value is multiplied by 3.6 to show m/s as km/h. It starts at 0, so the label first
    	// reads "0.0".
    	text_elevation.setText(String.format(Locale.US,"%.1f %s",  manualcontrol_elevation*3.6, getString(R.string.units_km_h_space)));
    	
    	text_speed = (TextView) findViewById(R.id.text_vel);
    	text_speed.setText(String.format(Locale.US,"%.1f %s",  manualcontrol_speed*3.6, getString(R.string.units_km_h_space)));
    	
    	text_direction = (TextView) findViewById(R.id.text_dir);
    	text_direction.setText(String.format(Locale.US,"%.1f %s",  manualcontrol_direction, getString(R.string.units_deg)));

		ImageView mas_rot = (ImageView) findViewById(R.id.mas_rot);
		mas_rot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The plus and minus buttons move one step and stop at the bar's ends. Calling
				// setProgress still fires onProgressChanged, with fromUser set to false.
				if (manualturn.getProgress() < manualturn.getMax()) {
					manualturn.setProgress(manualturn.getProgress()+1);
				}
			}
		});
		ImageView menos_rot = (ImageView) findViewById(R.id.menos_rot);
		menos_rot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualturn.getProgress() > 0) {
					manualturn.setProgress(manualturn.getProgress()-1);
				}
			}
		});

		ImageView mas_alt = (ImageView) findViewById(R.id.mas_alt);
		mas_alt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualelevate.getProgress() < manualelevate.getMax()) {
					manualelevate.setProgress(manualelevate.getProgress()+1);
				}
			}
		});
		ImageView menos_alt = (ImageView) findViewById(R.id.menos_alt);
		menos_alt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualelevate.getProgress() > 0) {
					manualelevate.setProgress(manualelevate.getProgress()-1);
				}
			}
		});

		ImageView mas_vel = (ImageView) findViewById(R.id.mas_vel);
		mas_vel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualspeed.getProgress() < manualspeed.getMax()) {
					manualspeed.setProgress(manualspeed.getProgress()+1);
				}
			}
		});
		ImageView menos_vel = (ImageView) findViewById(R.id.menos_vel);
		menos_vel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manualspeed.getProgress() > 0) {
					manualspeed.setProgress(manualspeed.getProgress()-1);
				}
			}
		});

		ImageView mas_dir = (ImageView) findViewById(R.id.mas_dir);
		mas_dir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Direction steps from the last shown value and wraps at 360, so 359 + 1 becomes 0
				// and 0 - 1 becomes 359. The previous value is only updated after the animation
				// call, because the animation needs both the old and new angles.
				manualcontrol_direction = prev_manualcontrol_direction + 1;
				if (manualcontrol_direction >= 360) {
					manualcontrol_direction = 0;
				}

				manualcontrol_direction_animate(prev_manualcontrol_direction, manualcontrol_direction);
				prev_manualcontrol_direction = manualcontrol_direction;
			}
		});
		ImageView menos_dir = (ImageView) findViewById(R.id.menos_dir);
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

		flight_mode_widget = (CustomizedFlightModeWidget) findViewById(R.id.custom_flight_mode);
		gps_signal_widget = (CustomizedGPSSignalWidget) findViewById(R.id.custom_gps_signal);
		remotecontrol_widget = (CustomizedRemoteControlWidget) findViewById(R.id.custom_remote_control);
		wifi_widget = (CustomizedWifiWidget) findViewById(R.id.custom_wifi_signal);

		num_images_autoshoot= (TextView) findViewById(R.id.autoshot_num_images);
    	
    	helpcam_but= (Button) findViewById(R.id.help_cam_button);
    	helpcam_but.setOnClickListener(this);
    	
    	/* Iniciamos el callback para el tracking */
    	trackingcallback = new TrackingCallback() {
			@Override
			public void stop_update_mission_GUI_Callback() {			
				stop_update_mission_GUI();
			}

			@Override
			public void enable_gimbal_but() {
				// Restores the gimbal mode saved when tracking started.
				set_gimbal_mode_auto(prev_gimb_mode);
				// This callback may arrive off the UI thread, so enabling the button is posted to
				// it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gimbal_but.setEnabled(true);
					}
				});
			}
		};
		trackingclass.setcallback(trackingcallback);
    	
    	track_but= (Button) findViewById(R.id.cam_track_button);
    	track_but.setOnClickListener(this);
    	
    	mTrackingImage =  (ImageView) findViewById(R.id.tracking_rst_rect_iv);
		mSendRectIV = (ImageView) findViewById(R.id.tracking_send_rect_iv);
		mTrackingLayout = (RelativeLayout) findViewById(R.id.tracking_bg_layout);
		mTrackingLayout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				

				// In map mode, any touch on this layer only switches to the camera layout and is
				// consumed.
				if(GlobalFunctions.check_map_mode() == true){
                    set_cam_layout();
                    return true;
				}else{
					// While a track mission is on, every touch is consumed, even in gesture mode
					// where nothing is drawn. Otherwise false is returned so the touch passes on.
					if(trackingclass.mission_track_on){
						if (!trackingclass.is_gesture_mode) { 
							
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									// Each new touch starts as a tap until the finger has moved
									// far enough.
									isDrawingRect = false;
									downX = event.getX();
									downY = event.getY();
									break;

								case MotionEvent.ACTION_MOVE:
									// Movement under 20 px in Manhattan distance still counts as a
									// tap. For example, 12 px right and 6 px down is 18, so no
									// rectangle is drawn. Once drawing starts, it continues even
									// if the finger comes back close.
									if (Utils.calcManhattanDistance(downX, downY, event.getX(), event.getY()) < 20 && !isDrawingRect) {
										return true;
									}
									isDrawingRect = true;
									mSendRectIV.setVisibility(View.VISIBLE);

									// Corners are ordered so that dragging in any direction gives
									// a non-negative width and height.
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

									// The rectangle is read from the overlay before the overlay is
									// hidden below.
									RectF rst = trackingclass.getActiveTrackRect(mSendRectIV);
									
									// The tap point is scaled to 0..1 of the layout size. For
									// example, x = 540 on a 1080 px wide layout gives 0.5. Only
									// left and top carry the point; right and bottom stay 0.
									PointF p = new PointF(downX	/ mTrackingLayout.getWidth(), downY	/ mTrackingLayout.getHeight());
									RectF point = new RectF(p.x, p.y, 0, 0);
									
									if (isDrawingRect) {
										trackingclass.mActiveTrackMission = new ActiveTrackMission(rst,	trackingclass.currentActiveTrackMode);
									} else {
										trackingclass.mActiveTrackMission = new ActiveTrackMission(point, trackingclass.currentActiveTrackMode);
									}
									
									/* desabilitamos el gimbal*/
									prev_gimb_mode = gimbalclass.get_gimbal_mode_auto(); 
									set_gimbal_mode_auto(true);
									gimbal_but.setEnabled(false);
									
									// A quick-shot mode is only set when the track mode is
									// QUICK_SHOT.
									if (trackingclass.currentActiveTrackMode.equals(ActiveTrackMode.QUICK_SHOT)) {
										trackingclass.mActiveTrackMission.setQuickShotMode(trackingclass.currentQuickShotMode);
									}
									
									// Uses auto-sense tracking where it is supported, and active
									// tracking otherwise.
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
		
		track_seekbar=(SeekBar) findViewById(R.id.track_speed_seekbar);
  		track_seekbar.setMax(10);
		track_seekbar.setProgress(5);
		track_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
		     @Override           
		     public void onStopTrackingTouch(SeekBar seekBar) 
		     {
				// The range check matches setMax(10). The speed is only sent when the finger
				// lifts, not on every step.
				if (trackingclass.track_speed_progress >= 0 && trackingclass.track_speed_progress <= 10) {
					trackingclass.update_track_speed();
				}
		     }

		     @Override
		     public void onStartTrackingTouch(SeekBar seekBar) {
		     }

		     @Override
		     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	 // The value is stored on every change, including programmatic ones.
		    	 trackingclass.track_speed_progress=progress;
		     }
		});
		
		detect_but= (Button) findViewById(R.id.cam_detect_button);
    	detect_but.setOnClickListener(this);
	}

}
