package red.waypoint.RedWaypoint;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

/**
 * Holds one current file at a time: new mission or log files are written through dos, and mission
 * files are read through scan. Each open replaces the stored streams, and close_newfile closes
 * only the ones held at that moment; a mission file read is closed when the next one is opened.
 */
class SaveFile {
    private File current_file;
    private FileOutputStream fos;
    private DataOutputStream dos;
    private Scanner scan;
    private final File missionpath;
    private final File logpath;
    private String FileName="";

    /**
     * Below Android 10 the folders sit in shared external storage. From Android 10 on they sit in
     * the app's external files dir, and without writable external storage in internal app storage.
     * A failed mkdirs only shows a toast; the object is still built.
     */
    SaveFile(Context c){
        File mpdir;
        File mpthumbdir;
        if (GlobalFunctions.isExternalStorageWritable()) {
            if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {    //if android version is less than v.10
                // Get the Device External Storage Mission Planner directory
                //This exist in android version 9 or lower
                mpdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MissionPlanner");
                logpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MissionPlanner/Logs");
                missionpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MissionPlanner/Missions");
                mpthumbdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MissionPlanner/.MissionsThumbnails");
            }else {
                //This exist in android version 10 or greater
                mpdir = new File(c.getExternalFilesDir(null), "/MissionPlanner");
                logpath = new File(c.getExternalFilesDir(null), "/MissionPlanner/Logs");
                missionpath = new File(c.getExternalFilesDir(null), "/MissionPlanner/Missions");
                mpthumbdir = new File(c.getExternalFilesDir(null), "/MissionPlanner/.MissionsThumbnails");
            }
        }else {
            // Get the Device Files Directory in app
            mpdir = new File(c.getFilesDir(), "/MissionPlanner");
            logpath = new File(c.getFilesDir(), "/MissionPlanner/Logs");
            missionpath = new File(c.getFilesDir(), "/MissionPlanner/Missions");
            mpthumbdir = new File(c.getFilesDir(), "/MissionPlanner/.MissionsThumbnails");
        }
        if (!mpdir.exists()) { // check whether exist in the specified path or not
            if (mpdir.mkdirs() == false) { // make the directories
                Toast.makeText(c, c.getString(R.string.error_createdir), Toast.LENGTH_LONG).show(); // Show toast message reporting the failure of Folder Creation
            }
        }
        if (!logpath.exists()) { // check whether exist in the specified path or not
            if (logpath.mkdirs() == false) { // make the directories
                Toast.makeText(c, c.getString(R.string.error_createdir), Toast.LENGTH_LONG).show(); // Show toast message reporting the failure of Folder Creation
            }
        }
        if (!missionpath.exists()) { // check whether exist in the specified path or not
            if (missionpath.mkdirs() == false) { // make the directories
                Toast.makeText(c, c.getString(R.string.error_createdir), Toast.LENGTH_LONG).show(); // Show toast message reporting the failure of Folder Creation
            }
        }
        if (!mpthumbdir.exists()) { // check whether exist in the specified path or not
            if (mpthumbdir.mkdirs() == false) { // make the directories
                Toast.makeText(c, c.getString(R.string.error_createdir), Toast.LENGTH_LONG).show(); // Show toast message reporting the failure of Folder Creation
            }
        }
    }

    /**
     * Set this before any open call, since every open method joins FileName to a folder path.
     */
    void setFileName(String name) {FileName=name;}

    /**
     * Needs a successful open_new_mission_file or open_new_log_file first. writeBytes keeps only
     * the low byte of each char, so text outside that range is changed.
     */
    void writedata(String data){
        try {
            dos.writeBytes(data); // write data using dos
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    boolean has_next() {
        return scan.hasNext();
    }

    /**
     * Returns whitespace-separated tokens, or null at the end of the file. Needs open_mission_file
     * first.
     */
    String read_data(){
        if(scan.hasNext()){
            return scan.next();
        }
        return null;
    }

    boolean open_new_mission_file() {
        current_file = new File(missionpath + "/" + FileName);
        try {
            // FileOutputStream truncates an existing file, so a file with the same name is
            // overwritten.
            if (current_file.exists() || current_file.createNewFile()) {
                fos = new FileOutputStream(current_file);
                dos = new DataOutputStream(fos);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    boolean open_new_log_file() {
        current_file = new File(logpath + "/" + FileName);
        try {
            if (current_file.exists() || current_file.createNewFile()) {
                fos = new FileOutputStream(current_file);
                dos = new DataOutputStream(fos);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    boolean open_mission_file(){
        current_file = new File(missionpath + "/" + FileName);
        try {
            // A missing file raises FileNotFoundException, an IOException, so the method returns
            // false.
            FileInputStream fis = new FileInputStream(current_file);
            DataInputStream dis = new DataInputStream(fis);
            // The file read before is closed with its scanner.
            if (scan != null) scan.close();
            scan = new Scanner(dis);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Closing dos also closes fos, so the second close adds nothing. scan is not closed here.
     */
    void close_newfile() {
        try {
            if (dos != null) {
                dos.close();
            }
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    boolean delete_file(){
        // Deletes whichever file was opened last, whether mission or log.
        return current_file.delete();
    }

}
