/*
 * Builds the list of saved mission files shown in a ListView. check_files scans the
 * MissionPlanner/Missions directory and creates a MissionModel for each regular file, holding its
 * name, its last-modified time and a thumbnail. On success it wraps that list in a MissionAdapter,
 * which get_adapter returns. MissionModel.compareTo reads the outer name_comparison and
 * ascending_comparison flags, so changes to them take effect at the next comparison.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class ListMissions {

    /**
     * Replaced only when check_files finds at least one file; otherwise it keeps the previous
     * list, or null.
     */
    ArrayList<MissionModel> itemsArrayList;

    /**
     * Null until check_files first returns true.
     */
    private MissionAdapter adapter;

    private final Context context;

    private boolean name_comparison = true;
    private boolean ascending_comparison = true;

    ListMissions(Context context) {
        this.context = context;
    }

    /**
     * true sorts by file name, false by last-modified time.
     */
    void setName_comparison(boolean bool) { name_comparison = bool; }
    void switchAscending_comparison() { ascending_comparison = !ascending_comparison; }
    boolean is_ascending() { return ascending_comparison; }

    public class MissionModel implements Comparable<MissionModel> {

        private String  name;
        private Long  date;
        private Bitmap thumbnail;

        public String getName() { return name; }
        void setName(String Name) { this.name = Name; }

        Long getDate() { return date; }
        void setDate(Long Date) { this.date = Date; }

        Bitmap getThumbnail() { return thumbnail; }
        void setThumbnail(Bitmap Thumb_png) { this.thumbnail = Thumb_png; }

        /**
         * For example, "a.txt" against "b.txt" with name comparison gives a negative value; after
         * switchAscending_comparison the sign flips, so the order reverses.
         */
        @Override
        public int compareTo(@NonNull MissionModel missionModel) {

            int ret;
            if (name_comparison) {

                ret = name.compareTo(missionModel.getName());
            }
            else
            {
                ret = date.compareTo(missionModel.getDate());
            }

            return ascending_comparison ? ret : -ret;
        }

    }

    public class MissionAdapter extends BaseAdapter {

        private final ArrayList<MissionModel> MissionModelArrayList;

        MissionAdapter(ArrayList<MissionModel> mylist) {
            MissionModelArrayList = mylist;
        }

        @Override
        public int getCount() {
            return MissionModelArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return MissionModelArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mission_list_item, parent, false);
            }

            MissionModel currentItem = (MissionModel) getItem(position);

            TextView Title = convertView.findViewById(R.id.mission_item_name);
            TextView Date = convertView.findViewById(R.id.mission_item_date);
            final ImageView Thumb_png = convertView.findViewById(R.id.mission_item_thumbnail);

            // Drops the last four characters, e.g. "a.txt" shows as "a". A name shorter than four
            // characters throws here.
            Title.setText(currentItem.getName().substring(0, currentItem.getName().length() - 4));
            // Format.format accepts the Long as epoch milliseconds, so 0 shows as 1970/01/01 in
            // the default time zone.
            Date.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(currentItem.getDate()));
            Thumb_png.setImageBitmap(currentItem.getThumbnail());

            return convertView;
        }
    }

    boolean check_files() {
        // The directory is the external storage root below Android Q, the app's external files
        // directory from Q on, or the internal files directory when external storage is not
        // writable.
        File directory;
        if (GlobalFunctions.isExternalStorageWritable())
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MissionPlanner/Missions");
            else directory = new File(context.getExternalFilesDir(null), "/MissionPlanner/Missions");
        }
        else
        {
            directory = new File(context.getFilesDir(), "/MissionPlanner/Missions");
        }
        // listFiles returns null when the directory does not exist or cannot be read, and then the
        // method returns false.
        File[] files = directory.listFiles();

        if (files != null) {

            int fileCount = 0;

            // Sized for every entry, but only the first fileCount slots get filled, because
            // subdirectories are skipped.
            String[] Files_name = new String[files.length];
            Long[] Date_mod = new Long[files.length];

            for (File file : files) {
                if (file.isFile())
                {
                    Files_name[fileCount] = file.getName();
                    Date_mod[fileCount] = file.lastModified();
                    fileCount ++;
                }
            }

            // Zero when the directory is empty or holds only subdirectories.
            if (fileCount != 0)
            {
                itemsArrayList = new ArrayList<>();

                for (int i = 0; i<fileCount; i++)
                {
                    MissionModel mine = new MissionModel();
                    mine.setName(Files_name[i]);
                    mine.setDate(Date_mod[i]);

                    // Each item starts with the bundled default image scaled to 180x120. A stored
                    // PNG replaces it unscaled.
                    Bitmap thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_map_thumbnail);
                    thumbnail = Bitmap.createScaledBitmap(thumbnail, 180, 120, true);

                    // Thumbnail path comes from the mission name, e.g. "a.txt" maps to
                    // ".MissionsThumbnails/a.png".
                    String thumb_name = mine.name.substring(0, mine.name.length()-4);
                    File file;
                    if (GlobalFunctions.isExternalStorageWritable())
                    {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        {
                            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/MissionPlanner/.MissionsThumbnails/" + thumb_name + ".png");
                        }
                        else
                        {
                            file = new File(context.getExternalFilesDir(null), "/MissionPlanner/.MissionsThumbnails/" + thumb_name + ".png");
                        }
                    }
                    else
                    {
                        file = new File(context.getFilesDir(), "/MissionPlanner/.MissionsThumbnails/" + thumb_name + ".png");
                    }
                    // When decodeStream cannot decode the file, it returns null and the item has
                    // no thumbnail. An IOException keeps the default image.
                    if (file.exists())
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try (FileInputStream in = new FileInputStream(file)) {
                            thumbnail = BitmapFactory.decodeStream(in, null, options);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    mine.setThumbnail(thumbnail);

                    itemsArrayList.add(mine);
                }
                if (itemsArrayList.size()<1){
                    return false;
                }

                // The adapter holds this same list object, so sorting itemsArrayList reorders the
                // adapter's rows.
                adapter = new MissionAdapter(itemsArrayList);
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    MissionAdapter get_adapter() {
        return adapter;
    }
}
