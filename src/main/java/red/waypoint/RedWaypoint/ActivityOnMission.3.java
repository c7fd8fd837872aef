package red.waypoint.RedWaypoint;

import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import java.util.Locale;

@SuppressWarnings("unused")
public class ActivityOnMission extends ActivityBaseMission implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextureView.SurfaceTextureListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, ActiveTrackMissionOperatorListener{

	// GUI Components
	private TextView info_altitude;
	private TextView rel_info_altitude;
	private TextView info_speed;
	private TextView info_distance;
	private TextView info_time;
	private TextView num_images_autoshoot;
	private ImageView VideoSignal_icon;
	private ImageView batteryIconcam;
	private TextView batteryValuemap;
	private ImageView batteryIconmap;
	private TextView batteryValuecam;
	private CustomizedFlightModeWidget flight_mode_widget;
	private CustomizedGPSSignalWidget gps_signal_widget;
	private CustomizedRemoteControlWidget remotecontrol_widget;
	private CustomizedWifiWidget wifi_widget;
	private RelativeLayout cam_hide_layout;
	private RelativeLayout telemetrylayout;
	private Button gimbal_but;
	private Button cam_view_but;
	private Button helpcam_but;
	private Button autoshoot_but;
	private Button track_but;
	private ImageView virtualheading_img;
	private ToggleButton startpausemission_but;
	private ToggleButton simulation_but;
	private ImageView expandcontract_cammenu_but;

	// Waypoint
	private AutoShotClass autoshotclass = new AutoShotClass(this);

	private boolean clicked_paused = true;

	// Cam menu
	private boolean cammenuvisible = true;

	// Gimbal class
	private GimbalClass gimbalclass = new GimbalClass(this);

	// Manual control
	private ImageView manualdirection;
	private double manualcontrol_direction = 0;
	private TextView text_direction;
	private TextView text_speed;

	// Callback classes
	private GimbalCallback gimbalcallback;
	private AutoshotCallback update_autoshot_ui;
	private TelemetryCallback update_telemetry_ui;
	private SimulatorCallback update_simulator_ui;
	private FollowMeCallback followmecallback;
	private OrbitCallback orbitcallback;
	private TripodCallback tripodcallback;
	private CinematicCallback cinematiccallback;
	private TerrainCallback terraincallback;

	// Callback init.
	private void initCallbacks() {
		// Gimbal callback
		gimbalcallback	= new GimbalCallback() {
			@Override
			public void Stop_All_Missions_Callback(){
				Stop_All_Missions();
			}
		};
		gimbalclass.setcallback(gimbalcallback);
		// Autoshot callback
		update_autoshot_ui = new AutoshotCallback() {
			@Override
			public void update_ui() {
				// View updates are posted to the UI thread, since views may only be changed there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The photo count is shown only while waypoint autoshot is enabled;
						// otherwise the label keeps its last text.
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
						// Relative altitude is written only when the global setting enables it;
						// otherwise that label is left unchanged.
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
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only acts while the button is checked, so an already-stopped button is left
				// alone and fires no change event.
				if (startpausemission_but.isChecked()) {
					// Cleared before setChecked, because setChecked notifies any registered
					// OnCheckedChangeListener and this class is one.
					clicked_paused = false;
					startpausemission_but.setChecked(false);
				}
			}
		});
	}

	// Map view mode button
	@Override
	protected void set_map_layout() {
		// The map is restored to full size before the camera view is shrunk, so the two views
		// trade roles cleanly.
		map_layout.setScaleX(1);
		map_layout.setScaleY(1);
		map_layout.setTranslationX(0);
		map_layout.setTranslationY(0);

		final RelativeLayout.LayoutParams layoutParamstele = (RelativeLayout.LayoutParams) telemetrylayout.getLayoutParams();
		float newXDelta;
		float newYDelta;

		if (getResources().getBoolean(R.bool.isTablet)) {
			// The factor is 0.5 minus half the scale (0.375 = 0.5 - 0.25/2), so a screen-sized
			// view scaled about its center ends with its corner at the screen corner. Example:
			// width 2000, margin 20 gives 730. Both axes are inset by the telemetry bottom margin.
			newXDelta = metrics.widthPixels * 0.375f - layoutParamstele.bottomMargin;
			newYDelta = metrics.heightPixels * 0.375f - layoutParamstele.bottomMargin;
			camera_layout.setScaleX(0.25f);
			camera_layout.setScaleY(0.25f);
		} else {
			// Same rule with scale 0.2: 0.4 = 0.5 - 0.2/2. Example: width 1920, margin 20 gives
			// 748.
			newXDelta = metrics.widthPixels * 0.4f - layoutParamstele.bottomMargin;
			newYDelta = metrics.heightPixels * 0.4f - layoutParamstele.bottomMargin;
			camera_layout.setScaleX(0.2f);
			camera_layout.setScaleY(0.2f);
		}

		camera_layout.setTranslationX(newXDelta);
		camera_layout.setTranslationY(newYDelta);
		// Keeps the shrunken thumbnail drawn above the full-size view.
		camera_layout.bringToFront();
		cam_hide_layout.setVisibility(View.GONE);
		GlobalFunctions.set_map_view_mode(true);
	}

	// Camera view mode button
	private void set_cam_layout() {
		// Mirror of set_map_layout: the camera is restored to full size and the map becomes the
		// corner thumbnail.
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
	private void update_disconect_icons(){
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
		// setChecked notifies this button's change listener, if one is registered.
		simulation_but.setChecked(false);
	}

	// Manual control
	private void manualcontrol_direction_animate(double last_deg, double ang_deg){
		RotateAnimation rotateAnimation1 = new RotateAnimation((float)last_deg, (float)ang_deg,
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		// The 10 ms run makes the rotation effectively instant. Fill-after keeps the image at the
		// end angle, so the next call should pass this angle as its start.
		rotateAnimation1.setDuration(10);
		rotateAnimation1.setFillEnabled(true);
		rotateAnimation1.setFillAfter(true);
		// The label shows the field manualcontrol_direction, not ang_deg, with one decimal and US
		// formatting, e.g. "45.0" followed by the degree unit.
		final String vsticktext = String.format(Locale.US,"%.1f %s", manualcontrol_direction, getString(R.string.units_deg));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				manualdirection.startAnimation(rotateAnimation1);
				text_direction.setText(vsticktext);
			}
		});
	}

	/**
	 * Same instant rotation as the manual direction arrow. The caller supplies the previous
	 * heading as the start angle.
	 */
	private void virtual_heading_animate(double last_heading, double new_heading){
		RotateAnimation rotateAnimation1 = new RotateAnimation((float)last_heading, (float)new_heading, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation1.setDuration(10);
		rotateAnimation1.setFillEnabled(true);
		rotateAnimation1.setFillAfter(true);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				virtualheading_img.startAnimation(rotateAnimation1);
			}
		});
	}
}
