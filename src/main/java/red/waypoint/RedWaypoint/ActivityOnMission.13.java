package red.waypoint.RedWaypoint;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;
import dji.sdk.mission.activetrack.ActiveTrackMissionOperatorListener;
import java.util.Locale;
import java.util.TimerTask;

public class ActivityOnMission extends ActivityBaseMission implements
		View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
		TextureView.SurfaceTextureListener, View.OnLongClickListener,
		SeekBar.OnSeekBarChangeListener,
		ActiveTrackMissionOperatorListener {

	private float movePitch = 0;
	private float moveRoll = 0;
	private float moveYaw = 0;
	private float moveThrottle = 0;
	private int count_down = 0;
	private TerrainClass terrainclass = new TerrainClass(this);
	private AutoShotClass autoshotclass=new AutoShotClass(this);
	private int pause_count_down = 0;
	private TextView timer_text;
	/**
	 * Countdown before start. The zero check runs on the timer thread, but the decrement runs
	 * later on the UI thread. With count_down at 3 the text shows 3, 2, 1, and the run that reads
	 * 0 stops this task and starts the mission.
	 */
	class Delay_timerTask extends TimerTask {
		@Override
		public void run() {

			if (count_down == 0) {
				stop_delay_timer_task();
				start_mission();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (timer_text != null) {
							timer_text.setText(String.format(Locale.US, "%d", count_down));
						}
						count_down--;
					}
				});
			}
		}
	}

	/**
	 * Same countdown as Delay_timerTask, but reaching zero only stops this task and starts
	 * nothing.
	 */
	class Pause_timerTask extends TimerTask {
		@Override
		public void run() {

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

	@Override
	protected void stop_terrain_mission() {
		terrainclass.stop_terrain_mission();
	}

	private void SetPhotoMode() {
		// With no camera this does nothing and shows no message.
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

	/**
	 * autoshot_wp_free works as a busy flag. A call made while a shot is pending does nothing.
	 * Every path puts the flag back: no camera, shot success, or shot failure.
	 */
	private void take_single_picture() {
		if (autoshotclass.autoshot_wp_free) {
			autoshotclass.autoshot_wp_free = false;
			final Camera mCamera = MApplication.getCameraInstance();
			if (mCamera != null) {
				mCamera.setMode(
						SettingsDefinitions.CameraMode.SHOOT_PHOTO,
						new CommonCallbacks.CompletionCallback() {
							@Override
							public void onResult(DJIError djiError) {
								// The shot is attempted whatever setMode reported.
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

	/**
	 * Reads the current mode first so setMode is sent only when the camera is not already in
	 * RECORD_VIDEO. Recording starts only after that switch succeeds.
	 */
	private void start_recording() {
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
		// The weight sum is 5 with the relative-altitude layout shown and 4 when it is GONE,
		// because a GONE child takes no space.
		LinearLayout tel_params_layout = ( LinearLayout ) findViewById ( R.id.telemetrylayoutparams );
		LinearLayout layout_tel_rel_alt = ( LinearLayout ) findViewById ( R.id.layout_tel_rel_alt );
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

	}

	/**
	 * Each run sends the current move fields, so changing them affects the next send. With no
	 * flight controller the run is skipped silently.
	 */
	class SendVirtualStickDataTask extends TimerTask {
		@Override
		public void run() {

			if (GlobalVarsClass.mFlightController != null) {
				GlobalVarsClass.mFlightController.sendVirtualStickFlightControlData(new FlightControlData(movePitch, moveRoll, moveYaw, moveThrottle),
						new CommonCallbacks.CompletionCallback() {
							@Override
							public void onResult(DJIError djiError) {
								if(djiError!=null){
									// Virtual stick not supported: abort everything instead of reporting
									if(djiError.getDescription().equals("Not Support")){
										// A "Not Support" error stops all missions. Any other
										// error is only shown.
										Stop_All_Missions();
									}else
									{
										setResultToToast(getString(R.string.error_send_virtualstick) + djiError.getDescription(), true);
									}
								}
							}
						}
				);
			}
		}
	}

	private void showDetectDialog(){
    }
}
