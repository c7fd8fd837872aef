/*
 * Builds telemetry display strings on a fixed timer and hands them to a TelemetryCallback.
 * start_telemetry_info_task creates a java.util.Timer that runs the inner task every 200 ms. Each
 * run reads flight time, position, home, speed and altitudes from GlobalVarsClass, formats them in
 * the unit settings found there, and passes five strings to update_ui. stop_telemetry_info_task
 * cancels the timer so that a later start builds a fresh one. The task runs on the Timer's own
 * thread, not the main thread.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import red.waypoint.Common.Definitions;
import red.waypoint.Common.UnitsConversions;
import red.waypoint.Common.Utils;

class TelemetryClass {
    private Context my_context;
    private TelemetryCallback callback = null;
    private Telemetry_info_timerTask mTelemetry_info_timer_Task = null;
    private Timer mTelemetry_info_Timer = null;

    TelemetryClass (Context context) {
        my_context = context;
    }

    /**
     * A second start while the timer exists is ignored and keeps the first callback.
     */
    void start_telemetry_info_task(TelemetryCallback _callback) {
        if (mTelemetry_info_Timer == null) {
            callback = _callback;
            mTelemetry_info_Timer = new Timer();
            mTelemetry_info_timer_Task = new Telemetry_info_timerTask();
            mTelemetry_info_Timer.schedule(mTelemetry_info_timer_Task, 0, 200); // 5 times per second refresh of telemetry
        }
    }

    void stop_telemetry_info_task() {
        if (mTelemetry_info_Timer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is nulled to let start create
            // a new one; a run already under way may still finish after cancel.
            mTelemetry_info_Timer.cancel();
            mTelemetry_info_Timer = null;
        }
    }

    // telemetry update
    class Telemetry_info_timerTask extends TimerTask {
        @Override
        public void run() {
            // Minutes and leftover seconds of drone_time: 125000 ms gives 2 minutes and 125 - 120
            // = 5 seconds, "02:05". Minutes are not wrapped, so an hour reads "60:00".
            String sTime = String.format(
                    Locale.US,
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(GlobalVarsClass.drone_time),
                    TimeUnit.MILLISECONDS.toSeconds(GlobalVarsClass.drone_time) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(GlobalVarsClass.drone_time)))
                    + my_context.getResources().getString(R.string.units_seconds);

            // Distance stays 0 unless both the drone position and the mission home pass
            // Utils.checkGpsCoordinates; the great-circle distance in meters is truncated to an
            // int.
            int distance = 0;
            String distance_txt;
            if (Utils.checkGpsCoordinates(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng)
                    && Utils.checkGpsCoordinates(GlobalVarsClass.mission.drone_home_location.latitude, GlobalVarsClass.mission.drone_home_location.longitude)) {
                distance = (int) SphericalUtil.computeDistanceBetween(
                        new LatLng(GlobalVarsClass.droneLocationLat, GlobalVarsClass.droneLocationLng),
                        GlobalVarsClass.mission.drone_home_location);
            }
            if (GlobalVarsClass.units_meters)
                distance_txt = distance + " m";
            else{
                // Feet are converted from the already truncated meter count and then truncated
                // again.
                distance_txt = (int) (UnitsConversions.meterToFoot(distance)) +" ft";
            }

            String speed;
            // The unit setting is compared with equals against Definitions.Units_speed. droneSpeed
            // is taken as km/h and converted for mph and m/s, and any other setting falls back to
            // km/h.
            if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.km_h)) {
                float speed_f = GlobalVarsClass.droneSpeed;
                speed = String.format(Locale.US, "%.2f", speed_f) + my_context.getResources().getString(R.string.units_km_h_space);
            }
            else if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.mph)) {
                float speed_f = UnitsConversions.kmphTOmph(GlobalVarsClass.droneSpeed);
                speed = String.format(Locale.US, "%.2f", speed_f) + my_context.getResources().getString(R.string.units_mph_space);
            }
            else if (GlobalVarsClass.units_speed.equals(Definitions.Units_speed.m_s)) {
                float speed_f = UnitsConversions.kmphTOmps(GlobalVarsClass.droneSpeed);
                speed = String.format(Locale.US, "%.2f", speed_f) + my_context.getResources().getString(R.string.units_m_s_space);
            }
            else
                speed = String.format(Locale.US, "%.2f", GlobalVarsClass.droneSpeed) + my_context.getResources().getString(R.string.units_km_h_space);

            String sAlt;
            // In Java -0.0f == 0.0f is true, so this branch catches both zeros. It writes a plain
            // 0 back to the shared field and prints "0.00", avoiding the "-0.00" that %.2f gives
            // for -0.0f.
            if (GlobalVarsClass.droneLocationAlt == -0.0f) {
                GlobalVarsClass.droneLocationAlt = 0.0f;

                if (GlobalVarsClass.units_meters)
                    sAlt = "0.00" + my_context.getResources().getString(R.string.units_meters);
                else
                    sAlt = "0.00" + my_context.getResources().getString(R.string.units_feet);
            }
            else {
                if (GlobalVarsClass.units_meters)
                    sAlt = String.format(Locale.US, "%.2f", GlobalVarsClass.droneLocationAlt) + my_context.getResources().getString(R.string.units_meters);
                else {
                    float droneLocationAlt_f = UnitsConversions.meterToFoot(GlobalVarsClass.droneLocationAlt);
                    sAlt = String.format(Locale.US, "%.2f", droneLocationAlt_f) + my_context.getResources().getString(R.string.units_feet);
                }
            }

            // Relative altitude is taken as meters and converted the same way as altitude, without
            // the zero handling.
            String sRalt;
            if (GlobalVarsClass.units_meters)
                sRalt = String.format(Locale.US, "%.2f", GlobalVarsClass.relative_altitude) + my_context.getResources().getString(R.string.units_meters);
            else {
                float relative_altitude_f = UnitsConversions.meterToFoot(GlobalVarsClass.relative_altitude);
                sRalt = String.format(Locale.US, "%.2f", relative_altitude_f) + my_context.getResources().getString(R.string.units_feet);
            }
            // Called on the timer thread with time, distance, speed, altitude and relative
            // altitude, in that order.
            callback.update_ui(sTime, distance_txt, speed, sAlt, sRalt);
        }
    }
}
