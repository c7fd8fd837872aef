/*
 * Lists the files on the connected camera's SD card, shows their thumbnails and previews, drives
 * video playback through the camera's media manager, downloads or deletes files, and shows the
 * aircraft battery level. On resume or on a connectivity event the camera is switched to
 * media-download mode, the file list is refreshed and sorted newest first, and thumbnail then
 * preview fetches are queued on the manager's scheduler, each result redrawing the list. A tap
 * picks an item by the position stored on its row: videos go to the playback controls, images to
 * the preview pane. A long press toggles an entry in a selection list kept index-aligned with the
 * file list. Callbacks from the camera SDK hand their view changes to the UI thread with
 * runOnUiThread.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import dji.common.battery.BatteryState;
import dji.common.battery.ConnectionState;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.media.DownloadListener;
import dji.sdk.media.FetchMediaTask;
import dji.sdk.media.FetchMediaTaskContent;
import dji.sdk.media.FetchMediaTaskScheduler;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;
import dji.sdk.products.Aircraft;
import dji.ux.widget.FPVWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the listener for its buttons, the seek bar and the play/pause toggle, so
 * onClick, the seek callbacks and onCheckedChanged are wired up in initUI rather than through
 * separate objects.
 */
public class ActivityMedia extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    //LOCALS
    private boolean media_activityIsRunning = false;
    /**
     * Files from the SD card snapshot, sorted newest first by getFileList; adapter positions, row
     * tags and lastClickViewIndex all index into this list.
     */
    private List<MediaFile> mediaFileList = new ArrayList<MediaFile>();
    /**
     * One flag for each entry of mediaFileList at the same index, so the two lists must grow,
     * shrink and clear together; getFileList fills it with false, and deleteFileByIndex removes
     * from both at once.
     */
    private List<Boolean> mediaFileSelected = new ArrayList<>();

    /**
     * True while the user drags the seek bar and for one second after the resulting seek answers;
     * while it is set, playback updates leave the bar alone.
     */
    private boolean moving_seekbar = false;
    /**
     * Last whole percentage pushed to the download dialog; -1 means none yet, so the first rate
     * update always goes through.
     */
    private int currentProgress = -1;
    /**
     * Position of the item last tapped or long-pressed, or -1 when nothing is chosen; download,
     * delete and playback all act on it, and it is reset after a list refresh or a deletion.
     */
    private int lastClickViewIndex = -1;
    /**
     * Last playback status reported by the media manager, starting as UNKNOWN; the toggle handler
     * decides between play, resume and pause from it.
     */
    private MediaFile.VideoPlaybackStatus playbackstatus = MediaFile.VideoPlaybackStatus.UNKNOWN;
    /**
     * While one of these is set, each finished download or deletion calls download_files or
     * delete_files again to start the next selected file, so a batch runs one file at a time.
     */
    private boolean downloading_on = false, deleting_on = false;
    /**
     * Counters shown as "cnt/total" in the delete and download dialog titles; cnt goes up once for
     * each finished attempt, whether it succeeded or failed.
     */
    private int cnt_delete = 1, total_delete = 1;
    private int cnt_download = 1, total_download = 1;
    /**
     * Latest charge percentage, written in the battery callback and read when the UI runnable
     * formats the label.
     */
    private int batpercent = 0;


    /**
     * Folder that downloaded files are written into, chosen once in onCreate.
     */
    private File destDir;

    private ProgressDialog mLoadingDialog;
    private ProgressDialog mDownloadDialog;
    private ProgressDialog mDeleteDialog;

    private ImageView mDisplayImageView;
    /**
     * Task queue of the media manager; thumbnail and preview fetches are added to it, and it is
     * resumed after each list refresh.
     */
    private FetchMediaTaskScheduler scheduler;

    private FileListAdapter mListAdapter;

    private MediaManager mMediaManager;
    /**
     * Latest state from updateFileListStateListener; getFileList reads it to refuse a refresh
     * while the camera is syncing or deleting, and to skip clearing old entries when the state is
     * INCOMPLETE.
     */
    private MediaManager.FileListState currentFileListState = MediaManager.FileListState.UNKNOWN;

    /**
     * Picks the download folder: before Android 10 (Q) the shared DCIM folder on external storage,
     * from Q on the app's own external files folder, and the internal files folder when external
     * storage is not writable. initUI must run here, before onResume, because initMediaManager and
     * initBattery touch mListAdapter and the battery views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_media);

        if (GlobalFunctions.isExternalStorageWritable()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/RedWaypoint/");
            } else destDir = new File(getExternalFilesDir(null), "/DCIM/RedWaypoint/");
        } else {
            destDir = new File(getFilesDir(), "/DCIM/RedWaypoint/");
        }

        initUI();
    }

    /**
     * Registers for connectivity events and sets the running flag before the init calls, so the
     * messages those calls post are shown.
     */
    @Override
    protected void onResume() {
        MApplication.getEventBus().register(this);
        media_activityIsRunning = true;
        initMediaManager();
        initBattery();
        super.onResume();
    }

    /**
     * Unregistering stops connectivity events while the activity is hidden, and clearing the flag
     * silences any toast that a pending callback posts later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MApplication.getEventBus().unregister(this);
        media_activityIsRunning = false;
    }

    /**
     * Releases the media manager: stops playback, drops both listeners, leaves media-download mode
     * and clears queued fetch tasks. It then asks the camera to return to photo mode, where a
     * failure only produces a toast.
     */
    @Override
    protected void onDestroy() {
        if (mMediaManager != null) {
            mMediaManager.stop(null);
            mMediaManager.removeFileListStateCallback(this.updateFileListStateListener);
            mMediaManager.removeMediaUpdatedVideoPlaybackStateListener(updatedVideoPlaybackStateListener);
            mMediaManager.exitMediaDownloading();
            if (scheduler != null) scheduler.removeAllTasks();
        }

        Camera camera = MApplication.getCameraInstance();
        if (camera != null) {
            camera.setMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        setResultToToast(getString(R.string.error_shootphotomode) + djiError.getDescription(), true);
                    }
                }
            });
        }
        if (mediaFileList != null) {
            mediaFileList.clear();
        }
        if (mediaFileSelected != null) {
            mediaFileSelected.clear();
        }

        // Detaches the battery callback before super.onDestroy, so battery updates no longer reach
        // this activity's views.
        uninitBattery();

        super.onDestroy();
        finish();
    }

    /**
     * Otto calls subscribers on the thread that posted the event, so the work is moved to the UI
     * thread, where the list, dialogs and battery views can be touched.
     */
    @Subscribe
    public void onConnectivityChange(ActivityConnection.ConnectivityChangeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onProductConnectionChange();
            }
        });
    }

    /**
     * Re-runs both initialisations; with no product present, initMediaManager empties the list and
     * initBattery shows the disconnected status.
     */
    private void onProductConnectionChange(){
        initMediaManager();
        initBattery();
    }

    private void notifyStatusChange() {

    }

    //UI BUTTONS
    private LinearLayout video_manager_layout, mediabuttons_layout;

    private ToggleButton play_pause_btn;
    private SeekBar video_time_seekbar;

    private TextView batteryValue;
    private ImageView batteryIcon;
    private CustomizedWifiWidget wifi_widget;

    /**
     * Records each file-list state the manager reports, so getFileList can test it without asking
     * the camera.
     */
    private MediaManager.FileListStateListener updateFileListStateListener = new MediaManager.FileListStateListener() {
        @Override
        public void onFileListStateChange(MediaManager.FileListState state) {
            currentFileListState = state;
        }
    };

    /**
     * Mirrors the camera's playback into the seek bar and toggle. The status is stored before the
     * toggle changes, so the onCheckedChanged call that setChecked triggers sees the new status
     * and does nothing: PLAYING sets the toggle on and onCheckedChanged hits its PLAYING case and
     * breaks; PAUSED sets it off and the pause branch is skipped because the status is no longer
     * PLAYING.
     */
    private MediaManager.VideoPlaybackStateListener updatedVideoPlaybackStateListener = new MediaManager.VideoPlaybackStateListener() {

        @Override
        public void onUpdate(MediaManager.VideoPlaybackState videoPlaybackState) {
            // While the user drags, or a seek is still settling, position updates are dropped so
            // the thumb stays where the user put it.
            if (!moving_seekbar) {
                video_time_seekbar.setProgress((int) videoPlaybackState.getPlayingPosition());
            }
            // Only a change of status touches the toggle; repeated updates with the same status
            // leave it alone.
            if (!playbackstatus.equals(videoPlaybackState.getPlaybackStatus())) {
                playbackstatus = videoPlaybackState.getPlaybackStatus();
                switch (playbackstatus) {
                    case STOPPED:
                    case PAUSED:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                play_pause_btn.setChecked(false);
                            }
                        });

                        break;
                    case PLAYING:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                play_pause_btn.setChecked(true);
                            }
                        });
                }
            }
        }
    };

    /**
     * Called by the scheduler as each fetch finishes. The adapter reads thumbnails from each
     * MediaFile, so redrawing the whole list shows any that have arrived. Failed fetches leave the
     * list untouched.
     */
    private FetchMediaTask.Callback taskCallback = new FetchMediaTask.Callback() {
        @Override
        public void onUpdate(final MediaFile file, FetchMediaTaskContent option, DJIError error) {
            if (null == error) {
                if (option == FetchMediaTaskContent.PREVIEW) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListAdapter.notifyDataSetChanged();
                        }
                    });

                }
                if (option == FetchMediaTaskContent.THUMBNAIL) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

    };


    //Listener para los clicks
    private View.OnClickListener itemViewOnClickListener = new View.OnClickListener() {
        // The tag is the adapter position stored in onBindViewHolder, and it is range-checked
        // because the list may have been replaced since the row was bound. Videos go to the
        // playback panel; for images, any playing video is stopped first and the preview bitmap
        // replaces the player.
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                lastClickViewIndex = (int) view.getTag();
                if (lastClickViewIndex >= 0 && lastClickViewIndex < mediaFileList.size()) {
                    final MediaFile mediaFile = mediaFileList.get(lastClickViewIndex);
                    if (mediaFile.getMediaType() == MediaFile.MediaType.MOV || mediaFile.getMediaType() == MediaFile.MediaType.MP4) {
                        previewVideo();
                    } else {
                        if (playbackstatus.equals(MediaFile.VideoPlaybackStatus.PLAYING)) {
                            stop_video();
                        }
                        final Bitmap previewImage = mediaFile.getPreview();
                        // Previews are fetched in the background after a refresh, so a tap before
                        // the preview arrives finds null and only gets a toast.
                        if (previewImage == null) {
                            setResultToToast(ActivityMedia.this.getString(R.string.error_preview), true);
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mDisplayImageView.setVisibility(View.VISIBLE);
                                    mDisplayImageView.setImageBitmap(previewImage);
                                    video_manager_layout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    //Listener para el LongClick
    private View.OnLongClickListener itemViewOnLongClickListener = new View.OnLongClickListener() {
        // Toggles the item's selection, keeping the view's selected state equal to its
        // mediaFileSelected entry, and shows the download/delete buttons. Returning false leaves
        // the long press unconsumed, so on release the click listener also runs and the item is
        // opened too.
        @Override
        public boolean onLongClick(View view) {
            lastClickViewIndex = (int) view.getTag();
            if (lastClickViewIndex >= 0 && lastClickViewIndex < mediaFileList.size()) {
                if (!view.isSelected()) {
                    view.setSelected(true);
                    mediaFileSelected.set(lastClickViewIndex, true);
                } else {
                    view.setSelected(false);
                    mediaFileSelected.set(lastClickViewIndex, false);
                }
                mediabuttons_layout.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    //INICIALIZO EL INTERFACE
    private void initUI() {
        // Items stack vertically; the adapter reads mediaFileList directly, so every change to
        // that list is followed by notifyDataSetChanged.
        RecyclerView fileList = findViewById(R.id.filelistView);

        fileList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        mListAdapter = new FileListAdapter();
        fileList.setAdapter(mListAdapter);

        FPVWidget fpvWidget = findViewById(R.id.FPVWidget);

        fpvWidget.setSourceCameraNameVisibility(false);
        fpvWidget.setOnClickListener(this);

        // The loading dialog cannot be dismissed by the user; it stays up from the successful mode
        // switch until the list refresh answers.
        mLoadingDialog = new ProgressDialog(ActivityMedia.this);
        mLoadingDialog.setMessage(getResources().getString(R.string.Text_wait));
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setCancelable(false);

        mDownloadDialog = new ProgressDialog(this);
        mDownloadDialog.setTitle(getResources().getString(R.string.Text_downloadfile));
        mDownloadDialog.setIcon(android.R.drawable.ic_dialog_info);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        // Cancelling the download dialog is how the user aborts a download: it calls
        // exitMediaDownloading on the manager.
        mDownloadDialog.setCancelable(true);
        mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mMediaManager != null) {
                    mMediaManager.exitMediaDownloading();
                }
            }
        });

        mDeleteDialog = new ProgressDialog(this);
        mDeleteDialog.setTitle(getResources().getString(R.string.Text_deletefile));
        mDeleteDialog.setIcon(android.R.drawable.ic_dialog_info);
        mDeleteDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDeleteDialog.setCanceledOnTouchOutside(false);
        // Deletion has no cancel path, so its dialog cannot be dismissed.
        mDeleteDialog.setCancelable(false);

        mDisplayImageView = findViewById(R.id.image_preview);
        // The preview pane shows a plain background drawable until an image is tapped.
        mDisplayImageView.setImageDrawable(getResources().getDrawable(R.drawable.fondo_color));
        mDisplayImageView.setOnClickListener(this);

        play_pause_btn = findViewById(R.id.play_pause_btn);
        play_pause_btn.setOnCheckedChangeListener(this);
        ImageButton stop_btn = findViewById(R.id.stop_btn);
        stop_btn.setOnClickListener(this);
        video_time_seekbar = findViewById(R.id.video_time_seekbar);
        video_time_seekbar.setOnSeekBarChangeListener(this);
        video_manager_layout = findViewById(R.id.videomanager_layout);
        // The video controls stay hidden until previewVideo shows them, and the media buttons
        // until a long press or a tap on the preview area.
        video_manager_layout.setVisibility(View.GONE);

        mediabuttons_layout = findViewById(R.id.mediabuttons_layout);
        mediabuttons_layout.setVisibility(View.GONE);

        ImageButton delete_btn = findViewById(R.id.delete_btn);
        ImageButton download_btn = findViewById(R.id.download_btn);
        ImageView logoEye = findViewById(R.id.logo_eye_media);

        delete_btn.setOnClickListener(this);
        download_btn.setOnClickListener(this);
        logoEye.setOnClickListener(this);

        batteryValue = findViewById(R.id.battery_percent_value_media);
        batteryIcon = findViewById(R.id.custom_battery_icon_media);
        wifi_widget = findViewById(R.id.custom_wifi_signal_media);
    }

    /**
     * Posted to the UI thread because it is called from the setMode callback. isFinishing is
     * checked inside the runnable because the activity may be closing by the time it runs, and
     * showing a dialog on a finishing activity can fail.
     */
    private void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && !isFinishing()) {
                    mLoadingDialog.show();
                }
            }
        });
    }

    private void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * incrementProgressBy with the negated current value resets the bar to zero before the dialog
     * is shown; a bar left at 100, for example, is moved by -100.
     */
    private void ShowDeleteProgressDialog() {
        if (null != mDeleteDialog) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        mDeleteDialog.incrementProgressBy(-mDeleteDialog.getProgress());
                        mDeleteDialog.show();
                    }
                }
            });
        }
    }

    /**
     * isShowing is checked on the calling thread, and only the dismiss is posted.
     */
    private void HideDeleteProgressDialog() {
        if (null != mDeleteDialog && mDeleteDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDeleteDialog.dismiss();
                }
            });
        }
    }

    /**
     * Uses the same reset to zero as the delete dialog, so each download starts from an empty bar.
     */
    private void ShowDownloadProgressDialog() {
        if (mDownloadDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mDownloadDialog.incrementProgressBy(-mDownloadDialog.getProgress());
                        mDownloadDialog.show();
                    }
                }
            });
        }
    }

    private void HideDownloadProgressDialog() {
        if (null != mDownloadDialog && mDownloadDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadDialog.dismiss();
                }
            });
        }
    }

    /**
     * The shared secondary_dialog_opened flag allows only one such confirmation at a time. It is
     * raised before the dialog opens and lowered in the dismiss listener, which runs for Yes, No
     * and back alike. Yes deletes the file at lastClickViewIndex.
     */
    private void validate_delete() {
        if (!GlobalVarsClass.secondary_dialog_opened) {
            GlobalVarsClass.secondary_dialog_opened = true;
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(R.string.sms_deletemedia)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteFileByIndex(lastClickViewIndex);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();

            // The message view exists only after the builder's show(), so the lookup used for
            // centering comes after it.
            TextView messageText = alert.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            alert.show();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    GlobalVarsClass.secondary_dialog_opened = false;
                }
            });
        }
    }

    /**
     * Switches the connected camera into media-download mode and registers the file-list and
     * playback listeners. Only when the mode switch succeeds is the loading dialog shown and the
     * list refreshed. With no product present it empties both lists and shows the disconnected
     * icons instead. The scheduler is taken from the same manager, so the refresh can resume it.
     */
    private void initMediaManager() {
        if (MApplication.getProductInstance() == null) {
            mediaFileList.clear();
            mediaFileSelected.clear();
            mListAdapter.notifyDataSetChanged();
            update_disconnect_icons();
        } else {
            if (null != MApplication.getCameraInstance()) {
                Camera camera = MApplication.getCameraInstance();
                if (camera != null) {
                    // A camera without media download support gets only a toast, and mMediaManager
                    // keeps its previous value.
                    if (!camera.isMediaDownloadModeSupported()) {
                        setResultToToast(ActivityMedia.this.getString(R.string.error_mediadownload), true);
                    } else {
                        mMediaManager = camera.getMediaManager();
                        if (mMediaManager != null) {
                            mMediaManager.addUpdateFileListStateListener(this.updateFileListStateListener);
                            mMediaManager.addMediaUpdatedVideoPlaybackStateListener(this.updatedVideoPlaybackStateListener);
                            camera.setMode(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD, new CommonCallbacks.CompletionCallback() {
                                @Override
                                public void onResult(DJIError error) {
                                    if (error == null) {
                                        showProgressDialog();
                                        getFileList();
                                    } else {
                                        setResultToToast(error.getDescription(), true);
                                        // If the camera refuses the mode, the activity is closed;
                                        // its onDestroy stops the manager.
                                        finish();
                                    }

                                }
                            });

                            // Missing video playback support is only reported; listing, download
                            // and delete still go ahead.
                            if (!mMediaManager.isVideoPlaybackSupported()) {
                                setResultToToast(getString(R.string.error_videoplayback), true);
                            }
                            scheduler = mMediaManager.getScheduler();
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the SD card listing unless the manager is busy syncing or deleting; in that case
     * the loading dialog is closed and a toast explains why. On success the snapshot becomes
     * mediaFileList, gets one false selection flag for each file, and is sorted newest first. The
     * scheduler is then resumed to queue thumbnail and then preview fetches.
     */
    private void getFileList() {
        Camera camera = MApplication.getCameraInstance();
        if (null != camera) {
            mMediaManager = camera.getMediaManager();
            if (mMediaManager != null) {
                if ((currentFileListState == MediaManager.FileListState.SYNCING) || (currentFileListState == MediaManager.FileListState.DELETING)) {
                    setResultToToast(ActivityMedia.this.getString(R.string.error_mediamanagerbusy), true);
                    hideProgressDialog();
                } else {
                    mMediaManager.refreshFileListOfStorageLocation(SettingsDefinitions.StorageLocation.SDCARD, new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(final DJIError error) {
                            // The list is replaced on the UI thread and the adapter told, so a bind
                            // never reads a list that changes under it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null == error) {
                                        hideProgressDialog();
                                        // An INCOMPLETE state skips clearing the old flags and the
                                        // last click; every other state starts from empty lists.
                                        if (currentFileListState != MediaManager.FileListState.INCOMPLETE) {
                                            mediaFileList.clear();
                                            mediaFileSelected.clear();
                                            last_click_index_clear();
                                        }
                                        mediaFileList = mMediaManager.getSDCardFileListSnapshot();
                                        if (mediaFileList != null) {
                                            // add(i, false) inserts at position i; on cleared
                                            // lists this appends one flag for each file, at
                                            // indices 0 to size-1.
                                            for (int i = 0; i < mediaFileList.size(); i++) {
                                                mediaFileSelected.add(i, false);
                                            }
                                            // When the lists were cleared above, every flag is
                                            // false, so reordering only the files keeps the
                                            // pairing intact. The order is descending by creation
                                            // time: for files made at times 100 and 200,
                                            // compare(100, 200) returns 1, so the file from 200
                                            // comes first.
                                            Collections.sort(mediaFileList, new Comparator<MediaFile>() {
                                                @Override
                                                public int compare(MediaFile lhs, MediaFile rhs) {
                                                    if (lhs.getTimeCreated() < rhs.getTimeCreated()) {
                                                        return 1;
                                                    } else if (lhs.getTimeCreated() > rhs.getTimeCreated()) {
                                                        return -1;
                                                    }
                                                    return 0;
                                                }
                                            });

                                            //resume tasks
                                            scheduler.resume(new CommonCallbacks.CompletionCallback() {
                                                // Fetch tasks are queued only when the scheduler
                                                // resumes without error, with thumbnails for all
                                                // files queued before any preview.
                                                @Override
                                                public void onResult(DJIError error) {
                                                    if (error == null) {
                                                        getThumbnails();
                                                        getPreviews();
                                                    }
                                                }
                                            });
                                        }
                                        // Also runs when the snapshot is null, in which case the
                                        // adapter reports zero items.
                                        mListAdapter.notifyDataSetChanged();
                                    } else {
                                        hideProgressDialog();
                                        setResultToToast(ActivityMedia.this.getString(R.string.error_mediafile) + error.getDescription(), true);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Each empty-list check shows its own toast, so an empty card produces one toast from here and
     * another from getPreviews.
     */
    private void getThumbnails() {
        if (mediaFileList.size() <= 0) {
            setResultToToast(ActivityMedia.this.getString(R.string.error_nofilesSD), true);
            return;
        }
        for (int i = 0; i < mediaFileList.size(); i++) {
            getThumbnailByIndex(i);
        }
    }

    private void getPreviews() {
        if (mediaFileList.size() <= 0) {
            setResultToToast(ActivityMedia.this.getString(R.string.error_nofilesSD), true);
            return;
        }
        for (int i = 0; i < mediaFileList.size(); i++) {
            getPreviewByIndex(i);
        }
    }

    /**
     * Places the task at the end of the scheduler's queue; its result comes back through
     * taskCallback.
     */
    private void getThumbnailByIndex(final int index) {
        FetchMediaTask task = new FetchMediaTask(mediaFileList.get(index), FetchMediaTaskContent.THUMBNAIL, taskCallback);
        scheduler.moveTaskToEnd(task);
    }

    private void getPreviewByIndex(final int index) {
        FetchMediaTask task = new FetchMediaTask(mediaFileList.get(index), FetchMediaTaskContent.PREVIEW, taskCallback);
        scheduler.moveTaskToEnd(task);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

    }

    /**
     * Set on touch, so playback updates stop moving the bar while it is dragged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        moving_seekbar = true;
    }

    /**
     * Seeks to the released position. moving_seekbar is cleared one second after the seek answers,
     * so position updates sent before the jump cannot pull the bar back. The Timer cancels itself
     * after its single run so its thread ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mMediaManager.moveToPosition(seekBar.getProgress(), new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        moving_seekbar = false;
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1000);
            }
        });
    }

    /**
     * Also fires when code calls setChecked (the playback listener and previewVideo), not only on
     * taps. When checked, PAUSED resumes, STOPPED or UNKNOWN starts the file at
     * lastClickViewIndex, and PLAYING does nothing. When unchecked, it pauses only while PLAYING.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            switch (playbackstatus) {
                case PLAYING:
                    break;
                case PAUSED:
                    resume_video();
                    break;
                case STOPPED:
                case UNKNOWN:
                    playVideo();
                    break;
                default:
                    break;
            }
        } else if (playbackstatus.equals(MediaFile.VideoPlaybackStatus.PLAYING)) {
            pause_video();
        }

    }

    /**
     * One handler for every button the activity registered. A tap on the video view or the preview
     * pane shows or hides the download/delete bar. Download and delete act on lastClickViewIndex
     * and do nothing while it is -1, and delete first asks for confirmation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logo_eye_media:
                finish();
                break;
            case R.id.FPVWidget:
            case R.id.image_preview:
                if (mediabuttons_layout.getVisibility() == View.VISIBLE) {
                    mediabuttons_layout.setVisibility(View.GONE);
                } else {
                    mediabuttons_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.stop_btn:
                stop_video();
                break;
            case R.id.download_btn:
                if (lastClickViewIndex != -1) {
                    downloadFileByIndex(lastClickViewIndex);
                }
                break;
            case R.id.delete_btn:
                if (lastClickViewIndex != -1) {
                    validate_delete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks that no item is chosen; called wherever positions may have shifted.
     */
    private void last_click_index_clear() {
        lastClickViewIndex = -1;
    }

    /**
     * Starts at most one download per call. It scans the selections from the highest index down,
     * clears the first set flag so that file is not picked twice, updates the dialog title and
     * starts that file. The next file starts from the download's success or failure callback while
     * downloading_on stays set. After the loop, i is the index just started, or -1 if no flag was
     * set; the batch is closed and the list refreshed only when i is 0.
     */
    private void download_files() {
        int i;
        downloading_on = true;
        for (i = mediaFileSelected.size() - 1; i >= 0; i--) {
            if (mediaFileSelected.get(i)) {
                mediaFileSelected.set(i, false);
                ActivityMedia.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadDialog.setTitle(getResources().getString(R.string.Text_downloading) + cnt_download + "/" + total_download);
                    }
                });
                downloadFileByIndex(i);
                break;
            }
        }
        if (i == 0) {
            downloading_on = false;
            getFileList();
            mediabuttons_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Panorama and shallow-focus files are skipped; they only bump the counter and start no
     * download.
     */
    private void downloadFileByIndex(final int index) {
        //ME SALTE EL PANORAMA Y EL SHALLOWFOCUS
        if (mediaFileList.get(index).getMediaType() != MediaFile.MediaType.PANORAMA && mediaFileList.get(index).getMediaType() != MediaFile.MediaType.SHALLOW_FOCUS) {
            // Downloads into destDir; the dialog and progress updates come from the listener
            // below.
            mediaFileList.get(index).fetchFileData(destDir, null, new DownloadListener<String>() {
                @Override
                public void onStart() {
                    currentProgress = -1;
                    ShowDownloadProgressDialog();
                }

                @Override
                public void onRateUpdate(long total, long current, long persize) {
                    // Multiplying by 1.0 first makes the division floating point; with integer
                    // division every value before completion would be 0. For example, 512 of 2048
                    // bytes gives 0.25 * 100 = 25.
                    int tmpProgress = (int) (1.0 * current / total * 100);
                    // Only a changed whole percentage is pushed, so small chunks do not repaint
                    // the dialog each time.
                    if (tmpProgress != currentProgress) {
                        mDownloadDialog.setProgress(tmpProgress);
                        currentProgress = tmpProgress;
                    }
                }

                @Override
                public void onRealtimeDataUpdate(byte[] bytes, long size, boolean isLast) {
                }

                @Override
                public void onProgress(long total, long current) {
                }

                @Override
                public void onSuccess(String filePath) {
                    // The counter moves on success and on failure alike, so the title counts
                    // attempts.
                    cnt_download++;
                    HideDownloadProgressDialog();
                    setResultToToast(ActivityMedia.this.getString(R.string.toast_download_ok) + filePath, false);
                    currentProgress = -1;
                    if (downloading_on) download_files();
                }

                @Override
                public void onFailure(DJIError error) {
                    cnt_download++;
                    HideDownloadProgressDialog();
                    setResultToToast(ActivityMedia.this.getString(R.string.error_downloading) + error.getDescription(), true);
                    currentProgress = -1;
                    if (downloading_on) download_files();
                }
            });
        } else {
            cnt_download++;
        }
    }

    /**
     * Deletes at most one selected file per call, scanning from the highest index down; the next
     * deletion starts from the previous one's callback while deleting_on stays set. Working from
     * the end matters because each success removes its entry and shifts every later index down by
     * one, while lower selected indices keep their place. As with downloads, the batch ends and
     * the list is refreshed only when i is 0 after the loop.
     */
    private void delete_files() {
        int i;
        deleting_on = true;
        for (i = mediaFileList.size() - 1; i >= 0; i--) {
            if (mediaFileSelected.get(i)) {
                mediaFileSelected.set(i, false);
                ActivityMedia.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeleteDialog.setTitle(getString(R.string.Text_deletefile) + cnt_delete + "/" + total_delete);
                    }
                });
                deleteFileByIndex(i);
                break;
            }
        }
        if (i == 0) {
            deleting_on = false;
            getFileList();
            mediabuttons_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the single file in a list for deleteFiles; an index at or past the end is ignored,
     * with no dialog and no callback. On success both lists drop that index on the UI thread,
     * which keeps them aligned. lastClickViewIndex is cleared because it may now name a different
     * file.
     */
    private void deleteFileByIndex(final int index) {
        ArrayList<MediaFile> fileToDelete = new ArrayList<MediaFile>();
        if (mediaFileList.size() > index) {
            fileToDelete.add(mediaFileList.get(index));
            ShowDeleteProgressDialog();
            mMediaManager.deleteFiles(fileToDelete, new CommonCallbacks.CompletionCallbackWithTwoParam<List<MediaFile>, DJICameraError>() {
                @Override
                public void onSuccess(List<MediaFile> x, DJICameraError y) {
                    ActivityMedia.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaFileList.remove(index);
                            mediaFileSelected.remove(index);
                            last_click_index_clear();
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                    // These lines run on the callback thread right away, while the removal above
                    // is only posted to the UI thread.
                    cnt_delete++;
                    HideDeleteProgressDialog();
                    if (deleting_on) delete_files();
                }

                @Override
                public void onFailure(DJIError error) {
                    cnt_delete++;
                    HideDeleteProgressDialog();
                    setResultToToast(ActivityMedia.this.getString(R.string.error_deleting), true);
                    if (deleting_on) delete_files();
                }
            });
        }
    }

    // Video
    private void previewVideo() {
        // Shows the player in place of the image pane, resets the toggle and bar, and sizes the
        // bar to the file's duration in seconds. If a video is already playing or paused,
        // replay_video stops it before the new one starts; otherwise the new one plays straight
        // away.
        if (lastClickViewIndex != -1) {
            ActivityMedia.this.runOnUiThread(new Runnable() {
                public void run() {
                    mDisplayImageView.setVisibility(View.INVISIBLE);
                    video_manager_layout.setVisibility(View.VISIBLE);
                    play_pause_btn.setChecked(false);
                    video_time_seekbar.setProgress(0);
                }
            });
            final MediaFile mediaFile = mediaFileList.get(lastClickViewIndex);
            video_time_seekbar.setMax((int) mediaFile.getDurationInSeconds());
            if (mediaFile.getMediaType() == MediaFile.MediaType.MOV || mediaFile.getMediaType() == MediaFile.MediaType.MP4) {
                if (playbackstatus.equals(MediaFile.VideoPlaybackStatus.PLAYING) || playbackstatus.equals(MediaFile.VideoPlaybackStatus.PAUSED)) {
                    replay_video();
                } else {
                    playVideo();
                }
            }
        }
    }

    /**
     * Does nothing unless the chosen item is a MOV or MP4 file; a playback error shows only as a
     * toast.
     */
    private void playVideo() {
        if (lastClickViewIndex != -1) {
            final MediaFile mediaFile = mediaFileList.get(lastClickViewIndex);
            if (mediaFile.getMediaType() == MediaFile.MediaType.MOV || mediaFile.getMediaType() == MediaFile.MediaType.MP4) {
                mMediaManager.playVideoMediaFile(mediaFile, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (null != djiError) {
                            setResultToToast(ActivityMedia.this.getString(R.string.error_playing) + djiError.getDescription(), true);
                        }
                    }
                });
            }
        }
    }

    private void pause_video() {
        mMediaManager.pause(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (null != djiError) {
                    setResultToToast(ActivityMedia.this.getString(R.string.error_pausing) + djiError.getDescription(), true);
                }
            }
        });
    }

    private void resume_video() {
        mMediaManager.resume(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    setResultToToast(ActivityMedia.this.getString(R.string.error_resuming) + djiError.getDescription(), true);
                }
            }
        });
    }

    /**
     * Starts the chosen file only after stop answers, whether or not stop reported an error, so
     * play is not requested until the old video has been asked to stop.
     */
    private void replay_video() {
        mMediaManager.stop(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                playVideo();
            }
        });
    }

    /**
     * The result is ignored; the playback listener turns the toggle off when the STOPPED status
     * arrives.
     */
    private void stop_video() {
        mMediaManager.stop(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
            }
        });
    }

    /**
     * Binds each file to a row; the count is 0 when the snapshot was null.
     */
    private class FileListAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public int getItemCount() {
            return mediaFileList != null ? mediaFileList.size() : 0;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_info_item, parent, false);
            return new ItemHolder(view);
        }

        /**
         * Video rows show a marker and the duration in seconds followed by a unit string; other
         * rows hide both. Both branches set visibility because rows are recycled and may still
         * carry a previous file's state. The thumbnail may be null until its fetch finishes and
         * taskCallback redraws the list. The position is stored as the row's tag for the click
         * listeners.
         */
        @Override
        public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {
            final MediaFile mediaFile = mediaFileList.get(position);
            if (mediaFile != null) {
                if (mediaFile.getMediaType() == MediaFile.MediaType.MOV || mediaFile.getMediaType() == MediaFile.MediaType.MP4) {
                    holder.is_video.setVisibility(View.VISIBLE);
                    holder.file_time.setVisibility(View.VISIBLE);
                    String time_sec = mediaFile.getDurationInSeconds() + getResources().getString(R.string.units_sec_space);
                    holder.file_time.setText(time_sec);
                } else {
                    holder.is_video.setVisibility(View.GONE);
                    holder.file_time.setVisibility(View.GONE);
                }
                holder.thumbnail_img.setImageBitmap(mediaFile.getThumbnail());
                holder.thumbnail_img.setTag(mediaFile);
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(itemViewOnClickListener);
                holder.itemView.setOnLongClickListener(itemViewOnLongClickListener);
            }
        }

    }

    /**
     * Holds the three child views of a row, so binding does not search the layout again.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail_img, is_video;
        TextView file_time;

        ItemHolder(View view) {
            super(view);
            thumbnail_img = view.findViewById(R.id.filethumbnail);
            is_video = view.findViewById(R.id.is_video);
            file_time = view.findViewById(R.id.filetime);
        }
    }

    /**
     * Can be called from any thread, since all of its work is posted to the UI thread. The running
     * and finishing checks are made when the runnable runs, so messages posted while the activity
     * is paused or closing are dropped. error_image reveals the error icon in the custom layout;
     * otherwise the icon keeps the layout's default visibility.
     */
    private void setResultToToast(final String toastMsg, final boolean error_image) {
        ActivityMedia.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (media_activityIsRunning && (!isFinishing())) {
                    LayoutInflater inflater = ActivityMedia.this.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.customtoast, null);
                    Toast toast = new Toast(getApplicationContext());

                    TextView toast_text = layout.findViewById(R.id.toast_text);
                    toast_text.setText(toastMsg);

                    if (error_image) {
                        ImageView toast_image = layout.findViewById(R.id.toast_image);
                        toast_image.setVisibility(View.VISIBLE);
                    }

                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

    }

    //INITS AND UNINITS
    private void initBattery() {
        // On a connected aircraft, subscribes to battery state and maps the charge to one of five
        // icons in 20-point bands: 45% is not below 20 or 40 but is below 60, so it gets bat3. A
        // connection state other than NORMAL shows 0 and the error icon, and a null connection
        // state changes nothing. Without a connected product it shows the disconnected state and
        // forgets the battery. A connected product that is not an Aircraft gets no battery
        // display.
        final BaseProduct product = MApplication.getProductInstance();
        if (product != null && product.isConnected()) {
            if (product instanceof Aircraft) {
                mBattery = ((Aircraft) product).getBattery();
                if (mBattery != null) {
                    mBattery.setStateCallback(new BatteryState.Callback() {

                        @Override
                        public void onUpdate(BatteryState batteryState) {
                            ConnectionState connectionState = batteryState.getConnectionState();
                            final int batteryIconRes;
                            if (null != connectionState) {
                                if (connectionState.equals(ConnectionState.NORMAL)) {
                                    batpercent = batteryState.getChargeRemainingInPercent();
                                    if (batpercent < 20) batteryIconRes = R.drawable.bat5;
                                    else if (batpercent < 40) batteryIconRes = R.drawable.bat4;
                                    else if (batpercent < 60) batteryIconRes = R.drawable.bat3;
                                    else if (batpercent < 80) batteryIconRes = R.drawable.bat2;
                                    else batteryIconRes = R.drawable.bat1;
                                } else {
                                    batpercent = 0;
                                    batteryIconRes = R.drawable.battery_error;
                                }
                                // The icon is chosen on the callback thread and applied on the UI
                                // thread; batteryIconRes is final so the runnable can capture it.
                                ActivityMedia.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        batteryIcon.setImageResource(batteryIconRes);
                                        String percent = batpercent + getString(R.string.units_percent);
                                        batteryValue.setText(percent);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    setResultToToast(getString(R.string.error_battery), true);
                }
            }
        } else {
            setResultToToast(getString(R.string.Status_Disconnected), false);
            update_disconnect_icons();
            mBattery = null;
        }
    }

    /**
     * The icon and label changes are posted to the UI thread, while the wifi widget is updated on
     * the calling thread.
     */
    private void update_disconnect_icons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                batteryIcon.setImageResource(R.drawable.battery_error);
                batteryValue.setText("");
            }
        });
        wifi_widget.set_disconnected();
    }

    /**
     * While the product is still connected, the battery callback is removed so updates stop
     * reaching this activity. Otherwise only the disconnected state is shown and mBattery is left
     * as it is.
     */
    private void uninitBattery() {

        final BaseProduct product = MApplication.getProductInstance();
        if (product == null || (!product.isConnected())) {
            setResultToToast(getString(R.string.Status_Disconnected), false);
            update_disconnect_icons();
        } else {
            if (mBattery != null) mBattery.setStateCallback(null);
            mBattery = null;
        }
    }

    /**
     * Battery whose state callback this activity set; initBattery fills it, and uninitBattery
     * clears both the callback and the reference.
     */
    private Battery mBattery;
}
