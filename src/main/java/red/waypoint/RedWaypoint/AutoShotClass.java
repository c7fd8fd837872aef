/*
 * Takes photos on a fixed period and logs where each one was taken. SetPhotoModeandStart switches
 * the camera to single-shot mode, and once that succeeds starts a Timer that calls
 * take_single_picture_autoshot every period. A busy flag makes a tick do nothing while an earlier
 * shot is still pending. Each successful shot copies the drone position, altitude, heading and
 * gimbal pitch into one shared record and advances the photo counter. start_log_images creates
 * that record and opens a timestamped log file, and it must run before shooting begins. The
 * camera's new-file callback then writes one line from the file name and the record;
 * stop_log_images closes the file and removes the callback.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;
import dji.sdk.media.MediaFile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

class AutoShotClass {

    /**
     * Number of successful shots since the last start or stop; each photo's id is the value before
     * it is incremented, so the first photo gets id 0.
     */
    int num_fotos = 0;
    /**
     * true when no shot is pending; a shot can start only then.
     */
    boolean autoshot_wp_free = true;
    int default_autoshoot_period=4;

    /**
     * null means no periodic shooting is running.
     */
    Timer takepicturesTimer;
    private TakingfotosTask takepicturesTask;
    private SaveFile f_autoshot=null;
    private PhotoInfoClass tmp_photo_info;
    private AutoshotCallback callback;
    private Context myContext;


    AutoShotClass(Context context) {
        myContext=context;
    }

    boolean autoshot_wp_enabled = false;

    private void start_taking_photos(int period_ms) {
        // A second start while the timer runs does nothing, so the first period stays in use until
        // stop_taking_photos.
        if (takepicturesTimer == null) {
            takepicturesTimer = new Timer();
            takepicturesTask = new TakingfotosTask();
            // Delay 0 takes the first photo at once; with period_ms 2000, shots are attempted at
            // 0, 2, 4 s and so on, on the Timer's own background thread.
            takepicturesTimer.schedule(takepicturesTask, 0, period_ms); //start taking photos
        }
    }

    void stop_taking_photos() {
        // The counter is reset, and the timer is dropped after cancel so a later start can build a
        // new one; a cancelled Timer cannot be scheduled again.
        num_fotos = 0;
        if (takepicturesTimer != null) {
            takepicturesTimer.cancel();
            takepicturesTimer=null;
        }
    }

    class TakingfotosTask extends TimerTask {
        @Override
        public void run() {
            take_single_picture_autoshot();
        }
    }

    void take_single_picture_autoshot () {
        // Ticks that arrive while a shot is pending are skipped: with a 1000 ms period and shots
        // taking 1500 ms, the ticks at 1 s and 3 s are dropped and only every second tick shoots.
        if (autoshot_wp_free) {
            autoshot_wp_free=false;
            Camera camera = MApplication.getCameraInstance();
            if (camera != null) {
                camera.startShootPhoto(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError == null) {
                            // Values are taken when the camera reports the shot done, not when the
                            // media file arrives, and overwrite the single shared record.
                            tmp_photo_info.id=num_fotos;
                            tmp_photo_info.time=System.currentTimeMillis()/1000.0;
                            tmp_photo_info.coord= new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng);
                            tmp_photo_info.alt=GlobalVarsClass.droneLocationAlt;
                            tmp_photo_info.heading=GlobalVarsClass.droneHeading;
                            tmp_photo_info.gimb=GlobalVarsClass.gimbalpitch;
                            num_fotos++;
                            if (callback != null) {
                                callback.update_ui();
                            }
                            // The busy flag is released on success, on error and when there is no
                            // camera, so the next tick can shoot again.
                            autoshot_wp_free=true;
                        } else {
                            GlobalFunctions.setResultToToastGlobal(myContext,myContext.getResources().getString(R.string.error_shotting)+djiError.getDescription(), true);
                            autoshot_wp_free=true;
                        }
                    }
                });
            }
            else {
                autoshot_wp_free=true;
            }
        }
    }

    void start_log_images () {
        // A fresh record for each logging session; shots read and write this object, so it must
        // exist before shooting starts.
        tmp_photo_info= new PhotoInfoClass();
        init_autoshot_file();

        Camera camera = MApplication.getCameraInstance();
        if (camera != null) {
            // Replaces any media-file callback set earlier on the camera.
            camera.setMediaFileCallback(new MediaFile.Callback() {
                @Override
                public void onNewFile(@NonNull MediaFile mediaFile) {
                    // Each new file gets one log line built from the record as it stands at that
                    // moment, which holds the latest successful shot's values.
                    if (mediaFile.getFileName()!=null) {
                        write_autoshot_file(mediaFile.getFileName());
                    }
                }
            });
        }
    }

    void stop_log_images () {
        close_autoshot_file();

        Camera camera = MApplication.getCameraInstance();
        if (camera != null) {
            // Clearing the callback stops files created after this point from being logged.
            camera.setMediaFileCallback(null);
        }
    }

    /**
     * One shot's id, time in seconds, position, altitude, heading and gimbal pitch; every field
     * starts at zero.
     */
    class PhotoInfoClass {
        PhotoInfoClass() { }
        int id = 0;
        double time = 0;
        LatLng coord= new LatLng(0, 0);
        float alt = 0;
        double heading = 0;
        double gimb = 0;
    }

    private boolean init_autoshot_file() {
        if (f_autoshot==null) {
            f_autoshot = new SaveFile(myContext);
        }

        // The name holds the current year, month, day, hour, minute and second joined by
        // underscores, so each session writes a new file.
        DateFormat fmt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        Date tsDate = new Date();
        System.out.println(fmt.format(tsDate));
        f_autoshot.setFileName("autoshot_log_"+fmt.format(tsDate)+".txt");

        // The header lists the eight fields in the order write_autoshot_file writes them; if the
        // file cannot be opened a toast is shown and false is returned.
        if(f_autoshot.open_new_log_file()) {
            f_autoshot.writedata("<Image_name,id,time,lat,lon,alt,heading,gimbal>\n");
        } else {
            GlobalFunctions.setResultToToastGlobal(myContext,myContext.getResources().getString(R.string.error_save),true);
            return false;
        }
        return true;
    }

    private boolean close_autoshot_file() {
        // Returns false only when no log file was ever created.
        if (f_autoshot != null) {
            f_autoshot.close_newfile();
            return true;
        }
        return false;
    }

    private void write_autoshot_file(String F_name) {
        //write in a file
        if (f_autoshot != null) {
            // Writes eight comma-separated fields ending in a newline, matching the header's
            // order.
            f_autoshot.writedata(F_name + ",");
            f_autoshot.writedata(tmp_photo_info.id + ",");
            f_autoshot.writedata(tmp_photo_info.time + ",");
            f_autoshot.writedata(tmp_photo_info.coord.latitude + ",");
            f_autoshot.writedata(tmp_photo_info.coord.longitude + ",");
            f_autoshot.writedata(tmp_photo_info.alt + ",");
            f_autoshot.writedata(tmp_photo_info.heading + ",");
            f_autoshot.writedata(tmp_photo_info.gimb + "\n");
        }
    }

    void SetPhotoModeandStart(int period_ms, AutoshotCallback autoshotcallback) {
        // The callback is stored before the asynchronous mode change, and timer start waits for
        // that change to succeed; with no camera nothing happens and no message is shown.
        callback=autoshotcallback;
        Camera camera = MApplication.getCameraInstance();
        if (camera != null) {
            camera.setShootPhotoMode(SettingsDefinitions.ShootPhotoMode.SINGLE, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError == null) {
                        // The counter is reset only once the camera has accepted single-shot mode.
                        num_fotos = 0;
                        start_taking_photos(period_ms);
                    } else {
                        GlobalFunctions.setResultToToastGlobal(myContext,myContext.getResources().getString(R.string.error_set_photo_mode)+djiError.getDescription(), true);
                    }
                }
            });
        }

    }

}
