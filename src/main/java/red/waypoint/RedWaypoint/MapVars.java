/*
 * Keeps every map overlay of the waypoint planner in static fields and keeps them in step with the
 * mission data held in GlobalVarsClass. The overlays are the phone and home markers, numbered
 * waypoint markers with a direction arrow under each, point-of-interest markers, red path lines
 * between consecutive waypoints, an orbit circle with its handle, single markers for the line,
 * rectangle, circle and grid tools, and an editable polygon. init_map_vars must run first, because
 * it builds the bitmap templates that the add and update methods copy and label. The lists stay
 * index-aligned with the mission lists: waypoint marker i, arrow i and waypointList entry i
 * describe one waypoint, and pathList entry i joins waypoints i and i+1. Many updates are posted
 * through runOnUiThread, which needs the passed Context to be an Activity, while most add methods
 * call gMap directly on the calling thread.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.Utils;

public class MapVars
{
    /**
     * Shared map that all overlays are added to; updateAndroidMarkerPos, updateHomeMarkerPos,
     * change_map_type and add_POI_Marker test it for null, while the other add methods call it
     * directly.
     */
    public static GoogleMap gMap;

    /**
     * Waypoint markers, where index i matches GlobalVarsClass.mission.waypointList entry i;
     * add_WP_Marker appends and the remove methods trim from the end, so the alignment holds.
     */
    static List<Marker> Waypoint_Markers_list= new ArrayList<Marker>(); //store the markers
    /**
     * Arrow markers drawn under the waypoints, one per waypoint marker and in the same order; they
     * are added and removed together with the waypoint markers.
     */
    private static List<Marker> Direction_Markers_list= new ArrayList<Marker>(); //store the markers


    /**
     * Point-of-interest markers, where index i matches mission.pointofinterestList entry i.
     */
    static  List<Marker> POI_Markers_list= new ArrayList<Marker>(); //store the markers
    /**
     * Single markers for the drone, home, phone, the four drawing tools and the orbit handle; null
     * means that marker is not on the map.
     */
    static  Marker droneMarker=null;
    static  Marker homeMarker=null;
    static  Marker androidMarker=null;
    static  Marker circlemarker=null;
    static  Marker rectanglemarker=null;
    static  Marker linemarker=null;
    static  Marker gridmarker=null;
    static  Marker orbitmarker=null;
    /**
     * Path segments: entry i is the line from waypoint i to waypoint i+1, so n waypoints give n-1
     * lines.
     */
    static List<Polyline> pathList = new ArrayList<Polyline>(); //store the planned path


    /**
     * Icon templates built by create_scaled_bitmaps; methods copy them into fresh mutable bitmaps
     * before drawing a number on them, so the templates themselves stay unlabelled.
     */
    private static Bitmap androidmutableBitmap=null;
    private static Bitmap homemutableBitmap=null;
    private static Bitmap bluescaledBitmap=null; //next waypoint to execute
    private static Bitmap redscaledBitmap=null; //already executed marker
    private static Bitmap blueselscaledBitmap=null; //next waypoint to execute
    private static Bitmap redselscaledBitmap=null; //already executed marker
    private static Bitmap poiscaledBitmap=null;
    private static Bitmap poiselscaledBitmap=null;
    private static Bitmap orientationscaledBitmapdir=null;
    private static Bitmap orbitdotscaledBitmap=null;

   /**
    * Orbit circle drawn by draw_circle_orbit; it is null until first drawn and again after
    * remove_Orbit_Markers.
    */
   private static Circle orbit_circle=null;

    /**
     * Vertex handles of the editable polygon; handle i sits on vertex i.
     */
    static List<Marker> Grid_Polygon_Markers_list= new ArrayList<Marker>(); //store the markers
   /**
    * Editable polygon built by add_polygon and reshaped by the modify_polygon methods.
    */
   static Polygon poly=null;


    /**
     * Starts fresh lists and nulls the single-marker references without removing anything from the
     * map, then rebuilds the icon templates. It has to run before any add or update method,
     * because those copy the templates, and a null template would throw.
     */
    static void init_map_vars(Context toastContext)
    {
        Waypoint_Markers_list= new ArrayList<Marker>();
        Direction_Markers_list= new ArrayList<Marker>();
        POI_Markers_list= new ArrayList<Marker>();
        droneMarker=null;
        homeMarker=null;
        androidMarker=null;
        circlemarker=null;
        rectanglemarker=null;
        linemarker=null;
        gridmarker=null;
        orbitmarker=null;
        pathList = new ArrayList<Polyline>();
        Grid_Polygon_Markers_list= new ArrayList<Marker>();
        poly=null;

        create_scaled_bitmaps(toastContext);

    }




    /**
     * Steps the map through a fixed cycle of types: none goes to normal, normal to satellite,
     * satellite to terrain, terrain to hybrid, and hybrid back to normal.
     */
    static void change_map_type() {
        if(gMap!=null) {

            // The type is read once, so every later if-test compares against the old value and
            // only one step happens per call; for example, from satellite the call sets terrain,
            // and the terrain test does not fire on the same call.
            int mapType = gMap.getMapType();
            if (mapType == GoogleMap.MAP_TYPE_NONE) {
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            }
            if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
            if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
            if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
                gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }



    /**
     * Decodes each drawable resource and scales it to a square, using the size from
     * Utils.get_android_icon_pixel_size for the phone icon and the size from
     * Utils.get_markers_pixel_size for all the marker icons.
     */
    private static void create_scaled_bitmaps(Context toastContext)
    {
        int android_icon_pixel_size= Utils.get_android_icon_pixel_size(toastContext);
        int marker_pixel_size= Utils.get_markers_pixel_size(toastContext);
         Bitmap androidBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.androidicon), android_icon_pixel_size, android_icon_pixel_size, true);
        androidmutableBitmap= androidBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Bitmap homeBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.eyegreen), marker_pixel_size, marker_pixel_size, true);
        Bitmap mutableBitmaps = homeBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The home icon gets its H label drawn once here on a mutable copy, so creating the home
        // marker needs no further drawing.
        homemutableBitmap = Utils.draw_text_on_canvas(toastContext,"H", mutableBitmaps);



        redscaledBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.eyered), marker_pixel_size, marker_pixel_size, true);
        bluescaledBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.eyeblue), marker_pixel_size, marker_pixel_size, true);
        redselscaledBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.eyered), marker_pixel_size, marker_pixel_size, true);
        blueselscaledBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.eyeblue), marker_pixel_size, marker_pixel_size, true);

        poiscaledBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.eyeorange), marker_pixel_size, marker_pixel_size, true);
        poiselscaledBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.eyeorange), marker_pixel_size, marker_pixel_size, true);
        // The direction arrow is half the marker size in each dimension (for example, 40 pixels
        // when markers are 80), so it is smaller than the waypoint icon it sits under.
        orientationscaledBitmapdir =Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.dir), marker_pixel_size/2, marker_pixel_size/2, true);
        orbitdotscaledBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(toastContext.getResources(), R.drawable.orbitredmarker), marker_pixel_size, marker_pixel_size, true);

    }


    /**
     * Shows the phone's position only when the location flag is set and Utils.checkGpsCoordinates
     * accepts the coordinates; otherwise it leaves the map unchanged.
     */
    static void updateAndroidMarkerPos(Context toastContext)
    {
        if(gMap!=null)
        {
            if((GlobalVarsClass.mylocation.android_gps_location)
                    &&(Utils.checkGpsCoordinates(GlobalVarsClass.mylocation.android_lat ,  GlobalVarsClass.mylocation.android_lon)))
            {
                // The first valid fix creates the marker directly on the calling thread, centred
                // on the point and drawn above home (zIndex 2) and waypoint markers (zIndex 1);
                // later fixes only move it.
                if(androidMarker==null)
                {
                    MarkerOptions markerOptions= new MarkerOptions();
                    markerOptions.position(new LatLng(GlobalVarsClass.mylocation.android_lat, GlobalVarsClass.mylocation.android_lon));
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap (androidmutableBitmap));
                    markerOptions.title(toastContext.getResources().getString(R.string.Text_Android)).visible(true);
                    markerOptions.anchor(0.5f,0.5f);
                    markerOptions.zIndex(3);

                    if(gMap!=null)
                    {
                        androidMarker = gMap.addMarker(markerOptions);
                    }

                }
                else
                {
                    // The position is read now and captured, so the posted move uses this call's
                    // fix even if the shared coordinates change before the runnable runs.
                    final LatLng  newandroidposition= new LatLng(GlobalVarsClass.mylocation.android_lat, GlobalVarsClass.mylocation.android_lon);
                    ((Activity)toastContext).runOnUiThread(new Runnable() {
                        public void run()
                        {
                            if(androidMarker!=null)
                            {
                                androidMarker.setPosition(newandroidposition);
                            }
                        }
                    });

                }

                // With no point of interest selected for the orbit, draw_circle_orbit centres the
                // circle on the phone, so it is redrawn to follow each fix.
                if(GlobalVarsClass.orbit_poinum_selected==-1) {
                    MapVars.draw_circle_orbit(toastContext);
                }



            }
        }

    }


    /**
     * Zeroing the coordinates matters beyond this method: draw_circle_orbit treats a zero latitude
     * or longitude as no phone location and removes the orbit instead of centring it there.
     */
    static void resetAndroidMapLocation(Context toastContext)
    {

        GlobalVarsClass.mylocation.android_lat=0.0;
        GlobalVarsClass.mylocation.android_lon=0.0;

        remove_Android_Marker(toastContext);

    }




    /**
     * The removal is posted to the UI thread and the reference is nulled there, so the first
     * updateAndroidMarkerPos after the runnable runs creates a new marker.
     */
    static void remove_Android_Marker(Context toastContext)
    {
        ((Activity)toastContext).runOnUiThread(new Runnable() {
            public void run()
            {
                if(androidMarker!=null)
                {
                    androidMarker.remove();
                    androidMarker=null;
                }
            }
        });

    }


    /**
     * Mirrors mission.drone_home_location on the map: it creates the home marker if it is missing,
     * moves it if present, and removes it when Utils.checkGpsCoordinates rejects the location.
     */
    static void updateHomeMarkerPos(Context toastContext)
    {
        if(gMap!=null)
        {


        if(Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude,GlobalVarsClass.mission.drone_home_location.longitude))
        {
            if(homeMarker==null)
            {
                final MarkerOptions markerhomeOptions= new MarkerOptions();
                markerhomeOptions.position(GlobalVarsClass.mission.drone_home_location);
                markerhomeOptions.icon(BitmapDescriptorFactory.fromBitmap (homemutableBitmap));
                markerhomeOptions.title(toastContext.getResources().getString(R.string.Text_Home)).visible(true);
                markerhomeOptions.zIndex(2);


                ((Activity)toastContext).runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // Any marker already present is removed before adding, because the null
                        // test above runs on the calling thread. Two calls before this runnable
                        // runs would each post a create, and this step keeps only one home marker.
                        if(homeMarker!=null)
                        {
                            homeMarker.remove();
                            homeMarker=null;
                        }
                        if(gMap!=null)
                        {
                            homeMarker = gMap.addMarker(markerhomeOptions);
                        }
                    }
                });
            }
            else
            {
                ((Activity)toastContext).runOnUiThread(new Runnable() {
                    public void run()
                    {
                        if(homeMarker!=null)
                        {
                            // The home location is read when the runnable runs, not when it was
                            // posted, so the latest value is used.
                            homeMarker.setPosition(GlobalVarsClass.mission.drone_home_location);
                        }
                    }
                });
            }



        }
        else
        {
            remove_Home_Marker(toastContext);
        }

        }
    }



        static void resetHomeMapLocation(Context toastContext)
        {

            GlobalVarsClass.mission.drone_home_location =new LatLng(0.0,0.0);

            remove_Home_Marker(toastContext);
        }

        static void remove_Home_Marker(Context toastContext)
        {

            ((Activity)toastContext).runOnUiThread(new Runnable() {
                public void run()
                {

                    if(homeMarker!=null)
                    {
                        homeMarker.remove();
                        homeMarker=null;
                    }
                }
            });



        }




    /**
     * Removes the drone marker on the calling thread, unlike the phone and home removals, which
     * post to the UI thread; once the reference is null, further calls do nothing.
     */
    static void remove_drone_Marker()
    {
        if(droneMarker!=null)
        {
            droneMarker.remove();
            droneMarker=null;
        }
    }


//*************WAYPOINT MARKERS MANAGEMENT************

    static void add_all_WP_Markers(Context toastContext)
    {
        // Adds one waypoint marker and its arrow for each waypointList entry, in order, so marker
        // indices match list indices; the marker lists should be empty first, since each add
        // appends.
        for(int i=0;i<GlobalVarsClass.mission.waypointList.size();i++)
        {

            LatLng position= new LatLng(GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLatitude(),GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLongitude());
            add_WP_Marker(toastContext, position,  i,GlobalVarsClass.mission.waypointList.get(i).selected);

        }

    }



     /**
      * marker_position must equal the current size of Waypoint_Markers_list, because the marker is
      * appended while its label, colour and title come from marker_position.
      */
     static  void add_WP_Marker(Context toastContext,LatLng position, int marker_position,boolean selected)
    {
        Bitmap tempscaledBitmap=null;


         // The arrow is added first, so Direction_Markers_list grows in step with the waypoint
         // markers; add_Dir_Marker also re-aims the previous arrow at this new point.
         add_Dir_Marker(toastContext, position,marker_position);

        // The drawn label is one-based, while the title holds the zero-based index; for example,
        // waypoint 0 shows 1 and has title 0.
        String indica=""+(marker_position+1);
        // Waypoints before mission_next_waypoint_number use the red templates and the rest use
        // blue; for example, with next number 2, waypoints 0 and 1 are red and waypoints from 2 on
        // are blue.
        if(marker_position< GlobalVarsClass.mission_next_waypoint_number)
        {
            if(selected)
            {
                // Each branch labels a fresh mutable copy, so the shared template is never drawn
                // on.
                tempscaledBitmap = Utils.draw_text_on_canvas(toastContext,indica,redselscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
            }
            else
            {
                tempscaledBitmap = Utils.draw_text_on_canvas(toastContext,indica,redscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
            }

        }
        else
        {
            if(selected)
            {
                tempscaledBitmap = Utils.draw_text_on_canvas(toastContext,indica,blueselscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
            }
            else
            {
                tempscaledBitmap = Utils.draw_text_on_canvas(toastContext,indica,bluescaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
            }

        }

        MarkerOptions markerOptions= new MarkerOptions();
        markerOptions.position(position);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (tempscaledBitmap));

        markerOptions.title(""+marker_position).visible(true);
        // Waypoint markers start draggable; disable_wp_markers_drag and enable_wp_markers_drag
        // switch this for all of them later.
        markerOptions.draggable(true);
        markerOptions.zIndex(1);
        Marker thismarker = gMap.addMarker(markerOptions);
        Waypoint_Markers_list.add(thismarker);
    }

    /**
     * Drops the last waypoint marker and its arrow; remove_last_Dir_marker then re-aims the arrow
     * that is now last, which used to point at the removed waypoint.
     */
    static void remove_last_WP_marker(Context toastContext)
    {
        if(!Waypoint_Markers_list.isEmpty())
        {
            Marker tempmarker =Waypoint_Markers_list.get(Waypoint_Markers_list.size() - 1);
            Waypoint_Markers_list.remove(Waypoint_Markers_list.size() - 1);
            if(tempmarker!=null)
                tempmarker.remove();

            remove_last_Dir_marker(toastContext);
        }

    }

    /**
     * Renumbers markers after waypointList changed at index from. It removes every waypoint marker
     * from that index to the end, removes the matching arrows, then re-adds markers for the
     * current entries from that index on. For example, with five waypoints and index 2 deleted,
     * waypointList has four; markers 2 to 4 are removed, and entries 2 and 3 come back labelled 3
     * and 4.
     */
    static void remove_WP_marker(Context toastContext,int from)
    {
        // Removal walks from the end downwards, so each remove(i) takes the last element and no
        // index shifts under the loop.
        for(int i = Waypoint_Markers_list.size()-1; i >= from; i--)
        {
            Marker tempmarker = Waypoint_Markers_list.get(i);
            Waypoint_Markers_list.remove(i);
            if(tempmarker!=null)
                tempmarker.remove();

        }
        // Arrows must be removed before the re-add, because add_WP_Marker appends a new arrow for
        // every waypoint it re-adds.
        remove_Dir_marker(toastContext,from);
        for(int i = from; i < GlobalVarsClass.mission.waypointList.size(); i++)
        {
            LatLng position= new LatLng(GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLatitude(),GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLongitude());
            add_WP_Marker(toastContext,position, i,GlobalVarsClass.mission.waypointList.get(i).selected);
        }
    }


    /**
     * Removes every waypoint marker and then every arrow, leaving both lists empty.
     */
    static void remove_all_WP_markers()
    {
        if(!Waypoint_Markers_list.isEmpty())
        {
            for(int i = Waypoint_Markers_list.size()-1; i >= 0; i--)
                {
                    Marker tempmarker = Waypoint_Markers_list.get(i);
                    Waypoint_Markers_list.remove(i);
                    if(tempmarker!=null)
                        tempmarker.remove();
                }
            Waypoint_Markers_list.clear();
            Waypoint_Markers_list= new ArrayList<Marker>();

        }
        remove_all_Dir_markers();
    }



    /**
     * Posts the change to the UI thread; the list is read when the runnable runs, so markers added
     * before then are affected too.
     */
    static  void disable_wp_markers_drag(Context toastContext)
    {
        ((Activity)toastContext).runOnUiThread(new Runnable() {
            public void run()
            {
                for(int i=0;i<Waypoint_Markers_list.size();i++)
                {
                    Marker themarker=Waypoint_Markers_list.get(i);
                    if(themarker!=null)
                    {
                        themarker.setDraggable(false);
                    }
                    Waypoint_Markers_list.get(i).setDraggable(false);
                }
            }
        });
    }

    /**
     * Makes every waypoint marker draggable again; the list is read at run time, as in
     * disable_wp_markers_drag.
     */
    static  void enable_wp_markers_drag(Context toastContext)
    {

        ((Activity)toastContext).runOnUiThread(new Runnable() {
            public void run()
            {
                for(int i=0;i<Waypoint_Markers_list.size();i++)
                {
                    Marker themarker=Waypoint_Markers_list.get(i);
                    if(themarker!=null)
                    {
                        themarker.setDraggable(true);
                    }

                    Waypoint_Markers_list.get(i).setDraggable(true);
                }
            }
        });
    }




    /**
     * Replaces the icon of waypoint markernum with a blue one, labelled markernum+1, in its
     * selected or unselected form.
     */
    private static void update_WP_Marker_toblue(Context toastContext,int markernum,boolean selected)
    {
        String indica=""+(markernum+1);
        final Bitmap mutableBitmap;

        if(selected)
        {
            mutableBitmap= Utils.draw_text_on_canvas(toastContext,indica,blueselscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
        else
        {
            mutableBitmap= Utils.draw_text_on_canvas(toastContext,indica,bluescaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }


        // An index that is negative, or at least the list size, leaves every marker unchanged.
        int markers_size=Waypoint_Markers_list.size();
        if(markernum>=markers_size)
        {
            return; //if index out of range
        }
        if(markernum<0)
        {
            return;
        }

        // The marker is looked up now on the calling thread and only the icon change is posted, so
        // a later change to the list does not redirect this update.
        final Marker themarker=Waypoint_Markers_list.get(markernum);
        ((Activity)toastContext).runOnUiThread(new Runnable() {
            public void run()
            {
                if(themarker!=null)
                {
                    themarker.setIcon(BitmapDescriptorFactory.fromBitmap (mutableBitmap));
                }
            }
        });

    }


    /**
     * Works like update_WP_Marker_toblue but uses the red templates.
     */
    private static void update_WP_Marker_tored(Context toastContext,int markernum,boolean selected)
    {
        String indica=""+(markernum+1);
        final  Bitmap mutableBitmap;

        if(selected)
        {
            mutableBitmap= Utils.draw_text_on_canvas(toastContext,indica,redselscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
        else
        {
            mutableBitmap= Utils.draw_text_on_canvas(toastContext,indica,redscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }


        int markers_size=Waypoint_Markers_list.size();
        if(markernum>=markers_size)
        {
            return; //if index out of range
        }
        if(markernum<0)
        {
            return;
        }

        final Marker themarker=Waypoint_Markers_list.get(markernum);
        ((Activity)toastContext).runOnUiThread(new Runnable() {
            public void run()
            {
                if(themarker!=null)
                {
                    themarker.setIcon(BitmapDescriptorFactory.fromBitmap (mutableBitmap));
                }
            }
        });
    }



    /**
     * Chooses red or blue by comparing markernum with mission_next_waypoint_number, and reads the
     * selected flag from waypointList, so markernum must also be a valid index into that list.
     */
    static void update_wp_Marker_color(Context toastContext, int markernum)
    {


    {
        if(markernum< GlobalVarsClass.mission_next_waypoint_number)
        {
            update_WP_Marker_tored(toastContext, markernum,GlobalVarsClass.mission.waypointList.get(markernum).selected);
        }
        else
        {
            update_WP_Marker_toblue(toastContext, markernum,GlobalVarsClass.mission.waypointList.get(markernum).selected);
        }

    }
}

    static  void update_all_wp_colors(Context toastContext)
    {
        // A next-waypoint number past the end is wrapped to 0 before recolouring, so this call can
        // change shared mission state. For example, with 4 waypoints and next number 4, the number
        // becomes 0 and every marker turns blue.
        if(GlobalVarsClass.mission_next_waypoint_number>=GlobalVarsClass.mission.waypointList.size())
        {
            GlobalVarsClass.mission_next_waypoint_number = 0;

        }
        for(int i=0;i< GlobalVarsClass.mission.waypointList.size();i++)
        {
           update_wp_Marker_color(toastContext,i);
        }

    }

//*********************DIRECTION MARKER MANAGEMENT*******************


    private static void add_Dir_Marker(Context toastContext,LatLng position, int marker_position)
    {

        // Adds a flat, centred, non-draggable arrow at the waypoint's position, below the waypoint
        // icon (zIndex 0 against 1), and appends it to Direction_Markers_list.
        MarkerOptions markerOptions= new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (orientationscaledBitmapdir));
        markerOptions.draggable(false);
        markerOptions.anchor(0.5f,0.5f);
        // A flat marker lies on the map surface, so its rotation acts as a compass direction that
        // turns with the map rather than with the screen.
        markerOptions.flat(true);
        markerOptions.zIndex(0);
        Marker thismarker = gMap.addMarker(markerOptions);
        Direction_Markers_list.add(thismarker);
        update_Dir_marker_orientation(toastContext,marker_position); //if we add new waypoint or move the last one
        // Index 0 has no previous arrow to re-aim.
        if(marker_position!=0) {
            update_Dir_marker_orientation(toastContext, marker_position - 1); // the previous marker now points to this waypoint
        }


    }

    /**
     * Removes the final arrow and re-aims the one that is now last, because a last arrow either
     * points back to the first waypoint or is hidden instead of pointing onward.
     */
    private static void remove_last_Dir_marker(Context toastContext)
    {
        if(!Direction_Markers_list.isEmpty())
        {
            Marker tempmarker =Direction_Markers_list.get(Direction_Markers_list.size() - 1);
            Direction_Markers_list.remove(Direction_Markers_list.size() - 1);
            tempmarker.remove();
            if(Direction_Markers_list.size()>0)
            {
                update_Dir_marker_orientation(toastContext,Direction_Markers_list.size()-1);
            }
        }

    }

    /**
     * Removes the arrows from index from to the end, walking downwards.
     */
    private static void remove_Dir_marker(Context toastContext,int from)
    {
        for(int i = Direction_Markers_list.size()-1; i >= from; i--)
        {
            Marker tempmarker = Direction_Markers_list.get(i);
            Direction_Markers_list.remove(i);
            tempmarker.remove();

        }

        // The arrow just before the removed range is re-aimed only in AUTO and
        // TOWARD_POINT_OF_INTEREST modes, where its direction depends on the waypoint that follows
        // it.
        if((from>0)&&(GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.AUTO) || GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST)))
        {
            update_Dir_marker_orientation(toastContext,from-1);
        }
    }


     /**
      * Removes every arrow from the map and leaves an empty list.
      */
     private static void remove_all_Dir_markers()
    {

        if(!Direction_Markers_list.isEmpty())
        {
            for(int i = Direction_Markers_list.size()-1; i >= 0; i--)
                {
                    Marker tempmarker = Direction_Markers_list.get(i);
                    Direction_Markers_list.remove(i);
                    tempmarker.remove();
                }
            Direction_Markers_list.clear();
            Direction_Markers_list= new ArrayList<Marker>();
        }


    }

     /**
      * Moves the arrow for wp_id to pos on the UI thread; wp_id must still be a valid index when
      * the runnable runs.
      */
     static void update_Dir_marker_position(Context toastContext,final int wp_id,final LatLng pos)
    {

        ((Activity)toastContext).runOnUiThread(new Runnable() {
            public void run()
            {
                Marker themarker=Direction_Markers_list.get(wp_id);
                if(themarker!=null)
                {
                    themarker.setPosition(pos);
                }
                Direction_Markers_list.get(wp_id).setPosition(pos);
            }
        });

    }



     /**
      * Sets the rotation and visibility of arrow wp_id from the heading mode, on the UI thread.
      */
     static void update_Dir_marker_orientation(Context toastContext, final int wp_id) {

        ((Activity)toastContext).runOnUiThread(new Runnable() {
            public void run() {
                // The bounds check runs inside the runnable, against the list size at that moment,
                // so an arrow removed in between is skipped.
                if( wp_id<Direction_Markers_list.size())
                {
                    final Marker themarker = Direction_Markers_list.get(wp_id);

                    // AUTO: the arrow points along the path to the next waypoint. The last arrow
                    // points back to waypoint 0 when the finish action is GO_FIRST_WAYPOINT and is
                    // hidden otherwise.
                    if (GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.AUTO)) {
                        if (wp_id == (GlobalVarsClass.mission.waypointList.size() - 1)) {
                            if (GlobalVarsClass.mFinishedAction.equals(WaypointMissionFinishedAction.GO_FIRST_WAYPOINT)) {
                                themarker.setRotation((float) SphericalUtil.computeHeading(themarker.getPosition(), new LatLng(GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLongitude())));
                                themarker.setVisible(true);

                            } else {
                                themarker.setVisible(false);
                            }
                        } else {
                            // computeHeading returns degrees clockwise from north, so a next
                            // waypoint due east gives 90 and one due north gives 0; the arrow is
                            // rotated by that angle.
                            themarker.setRotation((float) SphericalUtil.computeHeading(themarker.getPosition(), new LatLng(GlobalVarsClass.mission.waypointList.get(wp_id + 1).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(wp_id + 1).redwp.coordinate.getLongitude())));
                            themarker.setVisible(true);
                        }
                    } else if (GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST)) {

                        // TOWARD_POINT_OF_INTEREST: a waypoint with no point of interest (-1) is
                        // handled as in AUTO; otherwise the arrow points at pointofinterestList
                        // entry poi_associated, which must be a valid index.
                        int poiassociated = GlobalVarsClass.mission.waypointList.get(wp_id).poi_associated;

                        if (poiassociated == -1) {
                            if (wp_id == (GlobalVarsClass.mission.waypointList.size() - 1)) {
                                if (GlobalVarsClass.mFinishedAction.equals(WaypointMissionFinishedAction.GO_FIRST_WAYPOINT)) {
                                    themarker.setRotation((float) SphericalUtil.computeHeading(themarker.getPosition(), new LatLng(GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(0).redwp.coordinate.getLongitude())));
                                    themarker.setVisible(true);

                                } else {
                                    themarker.setVisible(false);
                                }
                            } else {
                                themarker.setRotation((float) SphericalUtil.computeHeading(themarker.getPosition(), new LatLng(GlobalVarsClass.mission.waypointList.get(wp_id + 1).redwp.coordinate.getLatitude(), GlobalVarsClass.mission.waypointList.get(wp_id + 1).redwp.coordinate.getLongitude())));
                                themarker.setVisible(true);
                            }
                        } else {
                            themarker.setRotation((float) SphericalUtil.computeHeading(themarker.getPosition(), GlobalVarsClass.mission.pointofinterestList.get(poiassociated).pointofinterest));
                            themarker.setVisible(true);


                        }
                    } else if (GlobalVarsClass.mHeadingMode.equals(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING)) {
                        // USING_WAYPOINT_HEADING: the waypoint's own heading value is used
                        // directly as the rotation.
                        themarker.setRotation(GlobalVarsClass.mission.waypointList.get(wp_id).redwp.heading);
                        themarker.setVisible(true);

                    } else {
                        // Any other heading mode hides the arrow.
                        themarker.setVisible(false);
                    }
                }
            }
        });
    }





  /**
   * Re-aims every arrow; this is needed whenever something they all depend on changes, such as the
   * heading mode, the finish action or the point-of-interest assignments.
   */
  static void update_all_Dir_markers_orientation(Context toastContext)
    {
        for(int i=0;i<Direction_Markers_list.size();i++)
        {
            update_Dir_marker_orientation(toastContext,i);
        }
    }

//***************POINT OF INTEREST...********************

    static void add_all_POI_Markers(Context toastContext)
    {
        // Adds one marker per point of interest, in list order, so marker indices match
        // pointofinterestList.
        for(int i = 0; i< GlobalVarsClass.mission.pointofinterestList.size(); i++)
        {
            add_POI_Marker(toastContext, GlobalVarsClass.mission.pointofinterestList.get(i).pointofinterest,  i,GlobalVarsClass.mission.pointofinterestList.get(i).selected);
        }
    }


    /**
     * Builds an orange marker labelled marker_position+1, draggable and at zIndex 1, and appends
     * it only when the map exists.
     */
    static void add_POI_Marker(Context toastContext, LatLng position, int marker_position,boolean selected)
    {
        Bitmap tempscaledBitmap=null;

        String indica2=""+(marker_position+1);
        if(selected)
        {
            tempscaledBitmap = Utils.draw_text_on_canvas(toastContext,indica2,poiselscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
        else
        {
            tempscaledBitmap = Utils.draw_text_on_canvas(toastContext,indica2,poiscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }


          MarkerOptions markerOptions= new MarkerOptions();
        markerOptions.position(position);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (tempscaledBitmap));

        markerOptions.title(""+marker_position).visible(true);
        markerOptions.draggable(true);
        markerOptions.zIndex(1);
        if(gMap!=null) {
            Marker thismarker = gMap.addMarker(markerOptions);
            POI_Markers_list.add(thismarker);
        }
        // When a point of interest is selected for the orbit, the circle is redrawn so that it
        // picks up any change to that point.
        if(GlobalVarsClass.orbit_poinum_selected!=-1) {
            draw_circle_orbit(toastContext);
        }
    }


    /**
     * Applies the same renumbering as remove_WP_marker to points of interest: markers from index
     * from to the end are removed and rebuilt from the current list. Each re-add may also redraw
     * the orbit.
     */
    static void remove_POI_marker(Context toastContext,int from)
    {
        for(int i = POI_Markers_list.size()-1; i >= from; i--)
        {
            Marker tempmarker = POI_Markers_list.get(i);
            POI_Markers_list.remove(i);
            tempmarker.remove();
        }
        // Positions are rebuilt as new LatLng values from the stored point of interest, and the
        // selected flag decides the icon form.
        for(int i = from; i< GlobalVarsClass.mission.pointofinterestList.size(); i++)
        {
            LatLng position= new LatLng(GlobalVarsClass.mission.pointofinterestList.get(i).pointofinterest.latitude, GlobalVarsClass.mission.pointofinterestList.get(i).pointofinterest.longitude);
            add_POI_Marker(toastContext, position,  i,GlobalVarsClass.mission.pointofinterestList.get(i).selected);
        }
    }


    /**
     * Removes every point-of-interest marker and leaves an empty list.
     */
    static void remove_all_POI_markers()
    {
        if(!POI_Markers_list.isEmpty())
        {
            for(int i = POI_Markers_list.size()-1; i >= 0; i--)
            {
                Marker tempmarker = POI_Markers_list.get(i);
                POI_Markers_list.remove(i);
                tempmarker.remove();
            }
            POI_Markers_list.clear();
            POI_Markers_list= new ArrayList<Marker>();

        }
    }


    /**
     * poi_id must still be a valid index into POI_Markers_list when the runnable runs.
     */
    static void update_poi_Marker_color_sel(Context toastContext,final int poi_id,boolean selected)
    {
        // The label is one-based, matching the marker's own label; the icon is drawn on the
        // calling thread, and only the swap onto the marker is posted.
        String indica2=""+(poi_id+1);


        final Bitmap mutableBitmap;

        if(selected)
        {
            mutableBitmap= Utils.draw_text_on_canvas(toastContext,indica2,poiselscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
        else
        {
            mutableBitmap= Utils.draw_text_on_canvas(toastContext,indica2,poiscaledBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }

        ((Activity)toastContext).runOnUiThread(new Runnable() {
            public void run()
            {
                // The marker is looked up when the runnable runs, so the index must still be valid
                // then.
                Marker themarker=POI_Markers_list.get(poi_id);
                if(themarker!=null)
                {
                    themarker.setIcon(BitmapDescriptorFactory.fromBitmap (mutableBitmap));
                }

            }
        });

    }


    /**
     * Draws or updates the red orbit circle and its handle, but only in AUTO flight mode with the
     * HOTPOI auto mode; in any other mode it does nothing and leaves whatever is shown.
     */
    static void draw_circle_orbit(Context toastContext)
    {
            if(GlobalVarsClass.mFlightMode.equals(Definitions.MyFlightMode.AUTO))
            {
              if(GlobalVarsClass.mAutoMode.equals(Definitions.MissionAUTOMode.HOTPOI)) {
                  ((Activity) toastContext).runOnUiThread(new Runnable() {
                      public void run() {
                          LatLng thelatlonagl;
                          // The centre is the selected point of interest when one is selected;
                          // otherwise it is the phone's location.
                          if (((GlobalVarsClass.orbit_poinum_selected != -1) && (GlobalVarsClass.mission.pointofinterestList != null))) {

                              if (orbit_circle != null) {
                                  // While the orbit mission is executing, the centre stays where
                                  // it is and only the radius changes.
                                  if (!GlobalVarsClass.orbit_mision_executing) {
                                      thelatlonagl = GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).pointofinterest;
                                      orbit_circle.setCenter(thelatlonagl);
                                  }

                                  orbit_circle.setRadius(GlobalVarsClass.desiredorbit_radius);
                                  orbit_circle.setVisible(true);
                                  // The handle sits on the circle: computeOffset moves
                                  // desiredorbit_radius metres from the centre along mapbearing
                                  // degrees, so 50 m at bearing 90 places it 50 m east of the
                                  // centre.
                                  orbitmarker.setPosition(SphericalUtil.computeOffset(orbit_circle.getCenter(), GlobalVarsClass.desiredorbit_radius, GlobalVarsClass.mapbearing));
                                  orbitmarker.setVisible(true);
                              } else {
                                  // On the first draw, the circle is created and then the handle
                                  // at the same offset; both references stay set until
                                  // remove_Orbit_Markers.
                                  orbit_circle = gMap.addCircle(new CircleOptions()
                                          .center(GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).pointofinterest)
                                          .radius(GlobalVarsClass.desiredorbit_radius)
                                          .strokeColor(Color.RED));
                                  orbit_circle.setClickable(true);
                                  orbit_circle.setVisible(true);

                                  add_Orbit_Marker(SphericalUtil.computeOffset(GlobalVarsClass.mission.pointofinterestList.get(GlobalVarsClass.orbit_poinum_selected).pointofinterest, GlobalVarsClass.desiredorbit_radius, GlobalVarsClass.mapbearing));
                                  orbitmarker.setVisible(true);
                              }
                          } else {
                              // A zero latitude or longitude counts as no location, so after
                              // resetAndroidMapLocation this branch removes the orbit.
                              if ((GlobalVarsClass.mylocation.android_gps_location) && (GlobalVarsClass.mylocation.android_lat != 0.0) && (GlobalVarsClass.mylocation.android_lon != 0.0)) {
                                  thelatlonagl = new LatLng(GlobalVarsClass.mylocation.android_lat, GlobalVarsClass.mylocation.android_lon);
                              } else {
                                  remove_Orbit_Markers();
                                  return;
                              }


                              // Follows the same update-or-create steps as for a point-of-interest
                              // centre, with the phone's location as the centre.
                              if (orbit_circle != null) {
                                  if (!GlobalVarsClass.orbit_mision_executing) {
                                      orbit_circle.setCenter(thelatlonagl);
                                  }

                                  orbit_circle.setRadius(GlobalVarsClass.desiredorbit_radius);
                                  orbit_circle.setVisible(true);
                                  orbitmarker.setPosition(SphericalUtil.computeOffset(orbit_circle.getCenter(), GlobalVarsClass.desiredorbit_radius, GlobalVarsClass.mapbearing));
                                  orbitmarker.setVisible(true);
                              } else {
                                  orbit_circle = gMap.addCircle(new CircleOptions()
                                          .center(thelatlonagl)
                                          .radius(GlobalVarsClass.desiredorbit_radius)
                                          .strokeColor(Color.RED));
                                  orbit_circle.setVisible(true);
                                  add_Orbit_Marker(SphericalUtil.computeOffset(thelatlonagl, GlobalVarsClass.desiredorbit_radius, GlobalVarsClass.mapbearing));
                                  orbitmarker.setVisible(true);

                              }

                          }

                      }
                  });
              }
       }


    }




    /**
     * Each of these four methods places one draggable dot marker for a drawing tool and stores it
     * in that tool's field.
     */
    static void add_Line_Marker(LatLng position )
    {

        MarkerOptions markerOptions= new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (orbitdotscaledBitmap));
        markerOptions.draggable(true);
        linemarker=gMap.addMarker(markerOptions);
    }

    static void add_Rectangle_Marker(LatLng position )
    {

        MarkerOptions markerOptions= new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (orbitdotscaledBitmap));
        markerOptions.draggable(true);
        rectanglemarker=gMap.addMarker(markerOptions);
    }

    static void add_Circle_Marker(LatLng position )
    {

        MarkerOptions markerOptions= new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (orbitdotscaledBitmap));
        markerOptions.draggable(true);
        circlemarker=gMap.addMarker(markerOptions);
    }


    static void add_Grid_Marker(LatLng position )
    {

        MarkerOptions markerOptions= new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (orbitdotscaledBitmap));
        markerOptions.draggable(true);
        gridmarker=gMap.addMarker(markerOptions);
    }


    /**
     * Removes the marker of each tool whose pressed flag is set and clears that flag. A set flag
     * must go with an existing marker for that tool, since remove() is called on it directly.
     */
    static void remove_Geometric_Markers()
    {

        if(GlobalVarsClass.line_pressed)
        {
            linemarker.remove();
            linemarker=null;
            GlobalVarsClass.line_pressed=false;
        }
        if(GlobalVarsClass.circle_pressed)
        {
            circlemarker.remove();
            circlemarker=null;
            GlobalVarsClass.circle_pressed=false;
        }
        if(GlobalVarsClass.rectangle_pressed)
        {
            rectanglemarker.remove();
            rectanglemarker=null;
            GlobalVarsClass.rectangle_pressed=false;
        }
        if(GlobalVarsClass.grid_pressed)
        {
            gridmarker.remove();
            gridmarker=null;
            GlobalVarsClass.grid_pressed=false;
        }

    }




    /**
     * Creates the orbit handle; centring the anchor puts the middle of the dot on the circle line
     * instead of its bottom edge.
     */
    private static void add_Orbit_Marker(LatLng position )
    {

        MarkerOptions markerOptions= new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (orbitdotscaledBitmap));
        markerOptions.draggable(true);
        markerOptions.anchor(0.5f,0.5f);
        orbitmarker=gMap.addMarker(markerOptions);
    }

     /**
      * Hides and removes both orbit objects and nulls them, so the next draw_circle_orbit takes
      * its create path.
      */
     static void remove_Orbit_Markers()
    {

        if(orbit_circle!=null)
        {
            orbit_circle.setVisible(false);
            orbit_circle.remove();
            orbit_circle=null;
        }
        if(orbitmarker!=null)
        {
            orbitmarker.setVisible(false);
            orbitmarker.remove();
            orbitmarker=null;
        }

    }


//**************lines between markers functionality************
static void remove_Polyline(int line_pos)
{
    // Removes the line at line_pos from pathList and from the map; later entries shift down by
    // one.
    Polyline  templine=pathList.get(line_pos);
    pathList.remove(templine);
    templine.remove();
}

static  void remove_Polylines(int wp_num)
{
    if(!pathList.isEmpty())
    {
        if(wp_num==0) //first waypoint we have only one line or first one
        {
            remove_Polyline(wp_num);
        }
        else if(wp_num==pathList.size())//last waypoint we have only one line
        {
            remove_Polyline(wp_num-1);
        }
        else
        {
            // Index wp_num-1 is removed twice, because the second removal takes the line that
            // shifted into that slot. For example, with lines AB, BC and CD and C (index 2)
            // deleted, BC and then CD are removed, and the new line joins waypointList entries 1
            // and 2, now B and D, giving AB and BD.
            for(int i = 1; i>=0 ; i--)
            {
                remove_Polyline(wp_num-1);
            }
            add_Polyline_at( new LatLng(GlobalVarsClass.mission.waypointList.get(wp_num-1).redwp.coordinate.getLatitude(),GlobalVarsClass.mission.waypointList.get(wp_num-1).redwp.coordinate.getLongitude()),
                    new LatLng(GlobalVarsClass.mission.waypointList.get(wp_num).redwp.coordinate.getLatitude(),GlobalVarsClass.mission.waypointList.get(wp_num).redwp.coordinate.getLongitude()),
                    wp_num-1);

        }
    }


}





    static void remove_last_Polyline()
    {
        if(!pathList.isEmpty())
        {
            remove_Polyline(pathList.size() - 1);

        }

    }

    /**
     * Removes lines from the end downwards, then leaves an empty list.
     */
    static void remove_all_Polylines()
    {
        if(!pathList.isEmpty())
        {
            for(int i = pathList.size()-1; i >= 0; i--)
            {
                remove_Polyline(i);
            }
            pathList.clear();
            pathList= new ArrayList<Polyline>();

        }

    }


    /**
     * Draws a red, 5-pixel-wide, clickable line between two points and inserts it at index wp_num,
     * which pushes later lines up one index.
     */
    static void add_Polyline_at(LatLng pos1, LatLng pos2,int wp_num)
    {

        PolylineOptions lineOptions = new PolylineOptions().add(pos1, pos2).width(5).color(Color.RED);

        Polyline thepolyline=gMap.addPolyline(lineOptions);
        thepolyline.setClickable(true);
        pathList.add(wp_num,thepolyline);
    }

      /**
       * Appends the line joining the last two waypoints; with fewer than two waypoints, nothing is
       * drawn.
       */
      static void add_Polyline()
    {
        // line between the last two waypoints

        if(GlobalVarsClass.mission.waypointList.size()> 1)
        {
            PolylineOptions lineOptions= new PolylineOptions().add(
                    new LatLng(GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size()-2).redwp.coordinate.getLatitude(),GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size()-2).redwp.coordinate.getLongitude()),
                    new LatLng(GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size()-1).redwp.coordinate.getLatitude(),GlobalVarsClass.mission.waypointList.get(GlobalVarsClass.mission.waypointList.size()-1).redwp.coordinate.getLongitude()))
                            .width(5).color(Color.RED);

            Polyline thepolyline=gMap.addPolyline(lineOptions);
            thepolyline.setClickable(true);
            pathList.add(thepolyline);
        }
    }

     /**
      * Draws lines between each pair of consecutive waypoints, so n waypoints append n-1 entries
      * to pathList.
      */
     static void add_all_Polylines()
    {
        for (int i = 1; i < GlobalVarsClass.mission.waypointList.size(); i++) {

            PolylineOptions lineOptions= new PolylineOptions().add(
                    new LatLng(GlobalVarsClass.mission.waypointList.get(i-1).redwp.coordinate.getLatitude(),GlobalVarsClass.mission.waypointList.get(i-1).redwp.coordinate.getLongitude()),
                    new LatLng(GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLatitude(),GlobalVarsClass.mission.waypointList.get(i).redwp.coordinate.getLongitude()))
                    .width(5).color(Color.RED);
            Polyline  thepolyline=gMap.addPolyline(lineOptions);
            thepolyline.setClickable(true);
            pathList.add(thepolyline);
        }
    }

    /**
     * Rewrites line line_num to join waypoints line_num and line_num+1 at their current positions;
     * the line ends up at the same index in pathList.
     */
    private static  void adjust_line(int line_num)
    {
        Polyline nextpolyline=pathList.get(line_num);
        pathList.remove(nextpolyline);
        // The point list is cleared and refilled, then passed back through setPoints so that the
        // line on the map changes.
        List<LatLng> points = nextpolyline.getPoints();
        points.clear();
        LocationCoordinate2D first_p=GlobalVarsClass.mission.waypointList.get(line_num).redwp.coordinate;
        LocationCoordinate2D second_p=GlobalVarsClass.mission.waypointList.get(line_num+1).redwp.coordinate;
        points.add(new LatLng  (first_p.getLatitude(),first_p.getLongitude()));
        points.add(new LatLng  (second_p.getLatitude(),second_p.getLongitude()));

        nextpolyline.setPoints(points);
        pathList.add(line_num,nextpolyline);
    }

    static  void update_lines(int wp_num)
    {
        if(!pathList.isEmpty())
        {
            if(wp_num==0) //first waypoint we have only one line or first one
            {
                adjust_line(wp_num);
            }
            else if(wp_num==pathList.size())//last waypoint we have only one line
            {
                adjust_line(wp_num-1);
            }
            else
            {
                adjust_line(wp_num-1);
                adjust_line(wp_num);
            }
        }
    }


//*******************THE GRID FUNCTIONALITY************

    static void add_polygon(Context toastContext,List<LatLng> latLngList)
    {
        // Builds the polygon from latLngList and puts a draggable dot at each vertex, appended to
        // Grid_Polygon_Markers_list so that handle i sits on vertex i.
        PolygonOptions rectOptions = new PolygonOptions();

        for(int i=0;i<latLngList.size();i++)
        {
            rectOptions.add(latLngList.get(i));
            //add the associated markers
            MarkerOptions markerOptions= new MarkerOptions();

            markerOptions.position(latLngList.get(i));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap (orbitdotscaledBitmap));
            markerOptions.draggable(true);
            // zIndex 5 keeps the handles and the polygon above waypoint markers (1) and arrows
            // (0).
            markerOptions.zIndex(5);

            Marker thismarker = gMap.addMarker(markerOptions);
            Grid_Polygon_Markers_list.add(thismarker);


        }
        // The outline is orange, the fill comes from the app's colour resource, and the polygon is
        // clickable.
        rectOptions.strokeColor(toastContext.getResources().getColor(android.R.color.holo_orange_dark));
        rectOptions.fillColor(toastContext.getResources().getColor(R.color.transparentr));
        rectOptions.clickable(true);
        rectOptions.zIndex(5);
        poly=gMap.addPolygon(rectOptions);
    }

    /**
     * Acts only when a polygon exists: it removes the polygon, then every handle, and clears
     * grid_on.
     */
    static void remove_polygon()
    {
        if(poly!=null)
        {
            poly.remove();
            if(!Grid_Polygon_Markers_list.isEmpty())
            {
                for(int i = Grid_Polygon_Markers_list.size()-1; i >= 0; i--)
                {
                    Marker tempmarker = Grid_Polygon_Markers_list.get(i);
                    tempmarker.remove();
                }
                Grid_Polygon_Markers_list.clear();
                Grid_Polygon_Markers_list= new ArrayList<Marker>();

            }
            GlobalVarsClass.grid_on=false;
        }
    }

    /**
     * Replaces vertex point_num with newpos and keeps the others; point_num must be a valid index
     * into the list from get_polygon_coord.
     */
    static void modify_polygon(LatLng newpos,int point_num)
   {

       List<LatLng> points = get_polygon_coord();
       points.remove(point_num);
       points.add(point_num,newpos);
       poly.setPoints(points);

   }



    /**
     * Swaps vertices 1 and 2 using the handles' positions, then moves those two handles to match,
     * so handle i stays on vertex i; at least four vertices are needed. For example,
     * (0,0),(1,1),(0,1),(1,0) as latitude,longitude, whose edges 0-1 and 2-3 cross, becomes
     * (0,0),(0,1),(1,1),(1,0), a plain square.
     */
    static void modify_polygon_order_a()
    {
        List<LatLng> points = get_polygon_coord();
        points.remove(2);
        points.remove(1);
        // Index 2 is removed before index 1 so that index 1 does not shift; the two inserts then
        // put handle 2's position at 1 and handle 1's at 2.
        points.add(1,Grid_Polygon_Markers_list.get(2).getPosition());
        points.add(2,Grid_Polygon_Markers_list.get(1).getPosition());

        Grid_Polygon_Markers_list.get(1).setPosition(points.get(1));
        Grid_Polygon_Markers_list.get(2).setPosition(points.get(2));
        poly.setPoints(points);

    }
    /**
     * Applies the same swap to vertices 2 and 3. For example, (0,0),(0,1),(1,0),(1,1), whose edges
     * 1-2 and 3-0 cross, becomes (0,0),(0,1),(1,1),(1,0).
     */
    static void modify_polygon_order_b()
    {
        List<LatLng> points = get_polygon_coord();
        points.remove(3);
        points.remove(2);
        points.add(2,Grid_Polygon_Markers_list.get(3).getPosition());
        points.add(3,Grid_Polygon_Markers_list.get(2).getPosition());

        Grid_Polygon_Markers_list.get(2).setPosition(points.get(2));
        Grid_Polygon_Markers_list.get(3).setPosition(points.get(3));
        poly.setPoints(points);

    }


    /**
     * Returns the polygon's point list without its final entry; the modify methods work on this
     * list by index and pass it back through setPoints.
     */
    static List<LatLng> get_polygon_coord()
    {
        List<LatLng> points = poly.getPoints();
        points.remove(points.size()-1);
        return  points;

    }



    // true if segment 0-1 intersects segment 2-3
    static boolean polygon_problem_a(List<LatLng> points)
    {



        // The direction of segment 0-1 is (a1,b1) and that of segment 2-3 is (a2,b2), in degrees
        // of latitude and longitude treated as flat coordinates.
        double a1= (points.get(1).latitude - points.get(0).latitude);
        double b1= (points.get(1).longitude - points.get(0).longitude);
        double a2= (points.get(3).latitude - points.get(2).latitude);
        double b2= (points.get(3).longitude - points.get(2).longitude);

        // det is the cross product of the two directions. Solving point0 + s(a1,b1) = point2 +
        // r(a2,b2) by Cramer's rule gives t as the fraction along segment 2-3 and u as the
        // fraction along segment 0-1.
        double det=-a2*b1+a1*b2;
        double t= (-b1*(points.get(0).latitude - points.get(2).latitude)+a1*(points.get(0).longitude - points.get(2).longitude)) /det;
        double u= (a2*(points.get(0).longitude - points.get(2).longitude)-b2*(points.get(0).latitude - points.get(2).latitude)) /det;


        // Both fractions within [0,1] means the crossing lies on both segments, ends included. For
        // example, (0,0),(1,1),(0,1),(1,0) gives det -2, t 0.5 and u 0.5, so the result is true.
        // Parallel segments give det 0, and the division yields infinity or NaN, which fails every
        // comparison, so they return false.
        return (t>=0.0)&&(t<=1.0)&&(u>=0.0)&&(u<=1.0);



    }


    // true if segment 1-2 intersects segment 3-0
    static boolean polygon_problem_b(List<LatLng> points)
    {

        // Runs the same test with segment 1-2 as the first segment and segment 3-0 as the second,
        // starting from points 1 and 3.
        double a1= (points.get(2).latitude - points.get(1).latitude);
        double b1= (points.get(2).longitude - points.get(1).longitude);
        double a2= (points.get(0).latitude - points.get(3).latitude);
        double b2= (points.get(0).longitude - points.get(3).longitude);




         double  det=-a2*b1+a1*b2;
        double t= (-b1*(points.get(1).latitude - points.get(3).latitude)+a1*(points.get(1).longitude - points.get(3).longitude)) /det;
        double u= (a2*(points.get(1).longitude - points.get(3).longitude)-b2*(points.get(1).latitude - points.get(3).latitude)) /det;


        // For example, (0,0),(0,1),(1,0),(1,1) gives det -2 and both fractions 0.5, so edges 1-2
        // and 3-0 cross and the result is true.
        return (t>=0.0)&&(t<=1.0)&&(u>=0.0)&&(u<=1.0);



    }

}
