/*
 * Drives the DJI flight-controller simulator and turns its state stream into the shared drone
 * fields of GlobalVarsClass. init_simulator stores the SimulatorCallback and registers a state
 * listener. start_simulator then starts the simulator at a given point and, on success, makes that
 * point the home location; stop_simulator stops it. Each state update is handed to the main
 * thread, where it refreshes flight time, speed, position and heading before calling update_ui.
 * Every SDK call is skipped when GlobalVarsClass.mFlightController is null, and results go through
 * GlobalFunctions.setResultToToastGlobal with true on errors and false on success.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import dji.common.error.DJIError;
import dji.common.flightcontroller.simulator.InitializationData;
import dji.common.flightcontroller.simulator.SimulatorState;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;

class SimulatorClass {

    private SimulatorCallback callback = null;
    /**
     * Position at the last speed sample; the next sample measures from here. X and Y start at the
     * float default 0, and Z is zeroed in the constructor. delta_time holds the milliseconds
     * between the last two samples.
     */
    private float dronePosX_prev, dronePosY_prev, dronePosZ_prev, delta_time;
    /**
     * Wall-clock milliseconds of the last speed sample, seeded on the first update and again on
     * takeoff.
     */
    private long prevtime;
    /**
     * Counts state updates toward the next speed sample; see the modulo-5 test below.
     */
    private int sim_cnt = 0;
    boolean simulator_on = false;
    /**
     * Set by init_simulator so that the first state update seeds prevtime.
     */
    private boolean simulator_first = false;
    private Context myContext;

    SimulatorClass(Context context) {
        myContext = context;
        dronePosZ_prev = 0.0f;
    }

    /**
     * Starts the simulator at (simlat, simlon). The result arrives asynchronously, and only on
     * success are the home fields, the home marker and the camera updated, so a failed start
     * leaves the previous home untouched.
     */
    void start_simulator(final double simlat, final double simlon) {

        // With no flight controller the call does nothing, not even an error message.
        if (GlobalVarsClass.mFlightController != null) {
            GlobalVarsClass.mFlightController
                    .getSimulator()
                    .start(InitializationData.createInstance(
                            new LocationCoordinate2D(simlat, simlon),
                            10,
                            15),
                            new CommonCallbacks.CompletionCallback() {
                                @Override
                                public void onResult(DJIError djiError) {
                                    if (djiError != null) {    // simulator could not start
                                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_start_simulator) + djiError.getDescription(), true);
                                    } else {
                                        // ok
                                        GlobalVarsClass.drone_home_location_dji = new LocationCoordinate2D(simlat, simlon);
                                        // The mission copy of home is built from the DJI
                                        // coordinate just stored, so both hold the same point
                                        // before MapVars.updateHomeMarkerPos reads them.
                                        GlobalVarsClass.mission.drone_home_location = new LatLng(GlobalVarsClass.drone_home_location_dji.getLatitude(), GlobalVarsClass.drone_home_location_dji.getLongitude());
                                        MapVars.updateHomeMarkerPos(myContext);
                                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.toast_simulator_on), false);
                                        // callback is assigned only in init_simulator, so
                                        // init_simulator must run before this success handler
                                        // fires.
                                        callback.update_camera(simlat, simlon);
                                    }
                                }
                            });
        }
    }

    /**
     * Stops the simulator and reports success or failure asynchronously.
     */
    void stop_simulator() {
        if (GlobalVarsClass.mFlightController != null) {
            GlobalVarsClass.mFlightController
                    .getSimulator()
                    .stop(
                            new CommonCallbacks.CompletionCallback() {
                                @Override
                                public void onResult(
                                        DJIError djiError) {

                                    if (djiError == null) {
                                        String s = myContext.getResources().getString(R.string.toast_sim_off) + "\n" + myContext.getResources().getString(R.string.toast_sim_note);
                                        GlobalFunctions.setResultToToastGlobal(myContext, s, false);
                                    } else {
                                        GlobalFunctions.setResultToToastGlobal(myContext, myContext.getResources().getString(R.string.error_stop_simulator) + djiError.getDescription(), true);
                                    }
                                }
                            });
        }
        // simulator_on is cleared at once, before the stop result arrives and even when no flight
        // controller exists.
        simulator_on = false;
    }

    /**
     * Stores the callback, arms the first-update seeding and the counter, then registers the state
     * listener; call it before start_simulator so callback is set when the start succeeds.
     */
    void init_simulator(SimulatorCallback _callback) {
        callback = _callback;

        simulator_first = true;
        sim_cnt = 1;

        // The listener is registered only with a flight controller; otherwise no updates arrive
        // and update_ui is never called from here.
        if (GlobalVarsClass.mFlightController != null) {
            GlobalVarsClass.mFlightController
                    .getSimulator()
                    .setStateCallback(
                            new SimulatorState.Callback() {
                                @Override
                                public void onUpdate(
                                        final SimulatorState
                                                stateData) {
                                    if (stateData != null) {
                                        // Posting to the main looper runs every update on the main
                                        // thread, in the order posted, whatever thread onUpdate is
                                        // called on.
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // One timestamp serves flight time and speed, so
                                                        // both agree within an update.
                                                        Long now = System.currentTimeMillis();

                                                        // On takeoff the start time is recorded and the
                                                        // previous position and time are reset, so the first speed
                                                        // sample does not span the ground-to-air change. On
                                                        // landing the flight time returns to 0.
                                                        if (GlobalVarsClass.drone_state_flying != stateData.isFlying()) {
                                                            GlobalVarsClass.drone_state_flying = stateData.isFlying();
                                                            if (GlobalVarsClass.drone_state_flying) {
                                                                GlobalVarsClass.drone_start_time = now;
                                                                prevtime = now;
                                                                dronePosX_prev = stateData.getPositionX();
                                                                dronePosY_prev = stateData.getPositionY();
                                                                dronePosZ_prev = stateData.getPositionZ();
                                                            } else
                                                                GlobalVarsClass.drone_time = 0;
                                                        }
                                                        // Flight time is recomputed on every update while
                                                        // flying, e.g. drone_start_time 10000 and now 75000
                                                        // give 65000 ms.
                                                        if (GlobalVarsClass.drone_state_flying) {
                                                            GlobalVarsClass.drone_time = now - GlobalVarsClass.drone_start_time;
                                                        }
                                                        // On the very first update prevtime is set 100 ms
                                                        // back so the first delta_time is not measured from
                                                        // 0; that first sample then spans the four updates
                                                        // before it plus 100 ms.
                                                        if (simulator_first) {
                                                            simulator_first = false;
                                                            prevtime = now - 100;
                                                        }
                                                        // speed is estimated from the position change every 5th update
                                                        if ((sim_cnt % 5) == 0) {
                                                            // delta_time is a float, so 1000 / delta_time is
                                                            // float division: moving 2 units in X over 500 ms
                                                            // gives vX = 2 * (1000 / 500) = 4 per second. A zero
                                                            // delta_time would give infinite or NaN speeds.
                                                            delta_time = (now - prevtime);
                                                            float vX = (stateData.getPositionX() - dronePosX_prev) * (1000 / delta_time);
                                                            float vY = (stateData.getPositionY() - dronePosY_prev) * (1000 / delta_time);
                                                            float vZ = (stateData.getPositionZ() - dronePosZ_prev) * (1000 / delta_time);
                                                            // droneSpeedXY is the horizontal speed in position
                                                            // units per second, with no unit conversion.
                                                            GlobalVarsClass.droneSpeedXY = (float) Math.sqrt((vX * vX) + (vY * vY));
                                                            // droneSpeed is the 3D magnitude times 3.6, the
                                                            // m/s-to-km/h factor, and TelemetryClass prints it
                                                            // unconverted under its km/h unit. Example: vX 3, vY
                                                            // 4, vZ 0 give a magnitude of 5 and a droneSpeed of
                                                            // 18.
                                                            GlobalVarsClass.droneSpeed = 3.6f * (float) Math.sqrt((vX * vX) + (vY * vY) + (vZ * vZ));
                                                            prevtime = now;
                                                            dronePosX_prev = stateData.getPositionX();
                                                            dronePosY_prev = stateData.getPositionY();
                                                            dronePosZ_prev = stateData.getPositionZ();
                                                            // Resetting to 1 keeps the period at five: updates
                                                            // with the counter at 1 to 4 only increment it, and
                                                            // the update that finds 5 samples, so samples fall
                                                            // on updates 5, 10, 15 and so on.
                                                            sim_cnt = 1;
                                                        } else
                                                            sim_cnt++;
                                                        // Altitude is the negated Z position, so a Z of -12
                                                        // gives 12. When the location is invalid, latitude,
                                                        // longitude and altitude are all forced to 0 rather
                                                        // than kept from the last update.
                                                        if (stateData.getLocation().isValid()) {
                                                            GlobalVarsClass.droneLocationLat = stateData.getLocation().getLatitude();
                                                            GlobalVarsClass.droneLocationLng = stateData.getLocation().getLongitude();
                                                            GlobalVarsClass.droneLocationAlt = -stateData.getPositionZ();
                                                        } else {
                                                            GlobalVarsClass.droneLocationLat = 0;
                                                            GlobalVarsClass.droneLocationLng = 0;
                                                            GlobalVarsClass.droneLocationAlt = 0;
                                                        }
                                                        // Heading is copied from yaw on every update,
                                                        // whether or not the location is valid.
                                                        GlobalVarsClass.droneHeading = stateData.getYaw();
                                                        // update_ui runs last, so the callback sees every
                                                        // field written by this update.
                                                        callback.update_ui();
                                                    }
                                                }
                                        );
                                    }
                                }
                            });
        }
    }
}
