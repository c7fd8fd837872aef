/*
 * Caches the aircraft's go-home height, its connection failsafe behavior and five flight-assistant
 * toggles, reading them from the shared mFlightController when the object is built and writing
 * them back on request. The constructor starts two separate asynchronous reads. One fetches the
 * failsafe behavior. The other is a chain that fetches the go-home height, then collision
 * avoidance, obstacle avoidance, vision positioning, precision landing and landing protection,
 * with each step starting the next from both its success and failure callbacks. Setters change a
 * cached field only when the SDK reports no error, and every SDK error is shown as a toast.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.util.CommonCallbacks;
import dji.sdk.flightcontroller.FlightAssistant;

import static red.waypoint.RedWaypoint.GlobalFunctions.setResultToToastGlobal;
import static red.waypoint.RedWaypoint.GlobalVarsClass.mFlightController;

class DroneConfigClass {
    /**
     * Go-home height in meters; keeps this default until the read in get_gohome_height succeeds or
     * set_gohome_height is accepted.
     */
    int gohomeheight = 30;

    //collision avoidance
    boolean selected_collision_avoidance = false;
    /**
     * Each plain flag mirrors the aircraft and is written only by a successful read or enable
     * call; this class never touches the matching selected_ field.
     */
    boolean collision_avoidance = false;
    boolean selected_obstacle_avoidance = false;
    boolean obstacle_avoidance = false;
    boolean selected_vision_positioning = false;
    boolean vision_positioning = false;
    boolean selected_precision_landing = false;
    boolean precision_landing = false;
    boolean selected_landing_protection = false;
    boolean landing_protection = false;
    /**
     * Set to true by the first chain step that finds the controller reports flight-assistant
     * support and never reset, so it stays false when the controller is null or unsupported.
     */
    boolean is_flight_assistance_supported = false;

    //disconnect
    ConnectionFailSafeBehavior failsafe_mode = ConnectionFailSafeBehavior.UNKNOWN;
    /**
     * Holds UNKNOWN until the read in get_connection_failsafe_mode succeeds; this class does not
     * write selected_failsafe_mode.
     */
    ConnectionFailSafeBehavior selected_failsafe_mode = ConnectionFailSafeBehavior.UNKNOWN;

    /**
     * Both calls return at once and their values arrive later through callbacks, so code reading
     * the fields right after construction sees the defaults. With a null controller nothing is
     * requested and no message is shown.
     */
    DroneConfigClass(Context context){
        get_gohome_height(context);
        get_connection_failsafe_mode(context);
    }

    /**
     * The result overwrites failsafe_mode, which holds the aircraft's current behavior.
     */
    private void get_connection_failsafe_mode(final Context myContext){
        if (mFlightController != null){
            mFlightController.getConnectionFailSafeBehavior(new CommonCallbacks.CompletionCallbackWith<ConnectionFailSafeBehavior>() {
                @Override
                public void onSuccess(ConnectionFailSafeBehavior connectionFailSafeBehavior) {
                    // Only a successful read replaces the value, so a failed read leaves UNKNOWN
                    // from construction or the last value that was set.
                    failsafe_mode = connectionFailSafeBehavior;
                }

                @Override
                public void onFailure(DJIError djiError) {
                    setResultToToastGlobal(myContext,myContext.getString(R.string.error_getting_safemode) + djiError.getDescription(),true);
                }
            });
        }
    }

    /**
     * Unlike the other setters, a null controller here produces a disconnected toast instead of
     * silently doing nothing.
     */
    void set_connection_failsafe_mode(final Context myContext, final ConnectionFailSafeBehavior new_failsafe_mode){
        if (mFlightController != null){
            mFlightController.setConnectionFailSafeBehavior(new_failsafe_mode,new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    // A null error in a CompletionCallback means the aircraft accepted the change,
                    // so only then does failsafe_mode take the new value.
                    if (djiError == null){
                        failsafe_mode = new_failsafe_mode;
                    }else{
                        setResultToToastGlobal(myContext,myContext.getString(R.string.error_setting_safemode) + djiError.getDescription(),true);
                    }
                }
            });
        }else{
            setResultToToastGlobal(myContext,myContext.getString(R.string.error_disconnected),true);
        }
    }

    /**
     * Head of the read chain: the flight-assistant reads run only after this callback fires, and
     * with a null controller none of them start.
     */
    private void get_gohome_height(final Context myContext){
        if (mFlightController != null){
            mFlightController.getGoHomeHeightInMeters(new CommonCallbacks.CompletionCallbackWith<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    gohomeheight = integer;
                    // Continuing from both branches means a failed height read still lets the
                    // toggle values load.
                    get_collision_avoidance_assistance_values(myContext);
                }

                @Override
                public void onFailure(DJIError djiError) {
                    setResultToToastGlobal(myContext,myContext.getString(R.string.error_getting_gohomeheight) + djiError.getDescription(),true);
                    // For example, if the height read fails, gohomeheight stays at 30, a toast
                    // appears, and collision avoidance is still fetched next.
                    get_collision_avoidance_assistance_values(myContext);
                }
            });
        }
    }

    /**
     * No range check happens here; a height the aircraft rejects comes back as an error, gets
     * toasted, and leaves gohomeheight unchanged. A null controller does nothing and shows no
     * message.
     */
    void set_gohome_height(final Context myContext, final int height_meters){
        if (mFlightController != null){
            mFlightController.setGoHomeHeightInMeters(height_meters, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null){
                        setResultToToastGlobal(myContext,myContext.getString(R.string.error_setting_gohomeheight)+djiError.getDescription(),true);
                    }else{
                        gohomeheight = height_meters;
                    }
                }
            });
        }
    }

    /**
     * The enable_ methods share one pattern. Each fetches the assistant on every call and silently
     * skips when it is null. Each updates its flag only after a successful callback. Unlike the
     * read chain, they do not check isFlightAssistantSupported.
     */
    void enable_collision_avoidance(final Context myContext, final boolean enabled){
        if (mFlightController != null){
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null){
                assistant.setCollisionAvoidanceEnabled(enabled, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null){
                            setResultToToastGlobal(myContext,myContext.getString(R.string.error_enabling_ca) + djiError.getDescription(),true);
                        }else{
                            // collision_avoidance is also written by the chain's read, so if both
                            // are in flight, whichever callback arrives last decides the cached
                            // value.
                            collision_avoidance = enabled;
                        }
                    }
                });
            }
        }
    }

    void enable_obstacle_avoidance(final Context myContext, final boolean enabled){
        if (mFlightController != null){
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.setActiveObstacleAvoidanceEnabled(enabled, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null){
                            setResultToToastGlobal(myContext,myContext.getString(R.string.error_enabling_oa) + djiError.getDescription(),true);
                        }else{
                            // As with collision avoidance, this value can be overwritten by
                            // get_obstacle_avoidance_values if that read completes later.
                            obstacle_avoidance = enabled;
                        }
                    }
                });
            }
        }
    }

    void enable_vision_positioning(final Context myContext, final boolean enabled){
        if (mFlightController != null){
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.setVisionAssistedPositioningEnabled(enabled, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null){
                            setResultToToastGlobal(myContext,myContext.getString(R.string.error_enabling_vp) + djiError.getDescription(),true);
                        }else{
                            // A failed call keeps the previous vision_positioning value, which is
                            // the read result or the false default.
                            vision_positioning = enabled;
                        }
                    }
                });
            }
        }
    }

    void enable_precision_landing(final Context myContext, final boolean enabled){
        if (mFlightController != null){
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.setPrecisionLandingEnabled(enabled, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null){
                            setResultToToastGlobal(myContext,myContext.getString(R.string.error_enabling_pl) + djiError.getDescription(),true);
                        }else {
                            // precision_landing only changes after the aircraft confirms, so UI
                            // bound to it lags the request until the callback fires.
                            precision_landing = enabled;
                        }
                    }
                });
            }
        }
    }

    void enable_landing_protection(final Context myContext, final boolean enabled){
        if (mFlightController != null){
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.setLandingProtectionEnabled(enabled, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null){
                            setResultToToastGlobal(myContext,myContext.getString(R.string.error_enabling_lp) + djiError.getDescription(),true);
                        }else{
                            // Same confirm-then-store rule as the other toggles; on error
                            // landing_protection keeps its prior value.
                            landing_protection = enabled;
                        }
                    }
                });
            }
        }
    }

    /**
     * Second link of the chain, called only from the go-home height callbacks. If support is
     * missing or the assistant is null, the chain stops here and all five toggle flags keep their
     * false defaults.
     */
    private void get_collision_avoidance_assistance_values(final Context myContext){
        // Each chain step repeats the controller and support checks because it runs on its own
        // from the previous callback, and a step that fails them ends the chain without a message.
        if (mFlightController != null && mFlightController.isFlightAssistantSupported()) {
            is_flight_assistance_supported = true;
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.getCollisionAvoidanceEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        collision_avoidance = aBoolean;
                        // Passing control on from both onSuccess and onFailure keeps one failed
                        // read from blocking the remaining ones.
                        get_obstacle_avoidance_values(myContext);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        setResultToToastGlobal(myContext,myContext.getString(R.string.error_getting_ca) + djiError.getDescription(),true);
                        // On failure collision_avoidance keeps its earlier value while the chain
                        // still moves on to obstacle avoidance.
                        get_obstacle_avoidance_values(myContext);
                    }
                });
            }
        }
    }

    /**
     * Third link, reached only from the collision avoidance callbacks; it hands off to vision
     * positioning.
     */
    private void get_obstacle_avoidance_values(final Context myContext){
        if (mFlightController != null && mFlightController.isFlightAssistantSupported()) {
            is_flight_assistance_supported = true;
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.getActiveObstacleAvoidanceEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        obstacle_avoidance = aBoolean;
                        get_vision_positioning_values(myContext);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        setResultToToastGlobal(myContext,myContext.getString(R.string.error_getting_oa) + djiError.getDescription(),true);
                        // For example, if this read fails, obstacle_avoidance stays false, a toast
                        // appears, and vision positioning is still fetched.
                        get_vision_positioning_values(myContext);
                    }
                });
            }
        }
    }

    /**
     * Fourth link, reached from the obstacle avoidance callbacks; it hands off to precision
     * landing.
     */
    private void get_vision_positioning_values(final Context myContext){
        if (mFlightController != null && mFlightController.isFlightAssistantSupported()) {
            is_flight_assistance_supported = true;
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.getVisionAssistedPositioningEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        vision_positioning = aBoolean;
                        get_precision_landing_values(myContext);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        setResultToToastGlobal(myContext,myContext.getString(R.string.error_getting_vp) + djiError.getDescription() ,true);
                        // The failure path still continues so that precision landing and landing
                        // protection are attempted.
                        get_precision_landing_values(myContext);
                    }
                });
            }
        }
    }

    /**
     * Fifth link, reached from the vision positioning callbacks; it hands off to landing
     * protection.
     */
    private void get_precision_landing_values(final Context myContext){
        if (mFlightController != null && mFlightController.isFlightAssistantSupported()) {
            is_flight_assistance_supported = true;
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.getPrecisionLandingEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        precision_landing = aBoolean;
                        get_landing_protection_values(myContext);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        setResultToToastGlobal(myContext,myContext.getString(R.string.error_getting_pl) + djiError.getDescription(),true);
                        // On failure precision_landing keeps its earlier value and the last link
                        // still runs.
                        get_landing_protection_values(myContext);
                    }
                });
            }
        }
    }

    /**
     * Last link of the chain: neither callback calls a further step, so after this the startup
     * reads are complete.
     */
    private void get_landing_protection_values(final Context myContext){
        if (mFlightController != null && mFlightController.isFlightAssistantSupported()) {
            is_flight_assistance_supported = true;
            FlightAssistant assistant = mFlightController.getFlightAssistant();
            if (assistant != null) {
                assistant.getLandingProtectionEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // This is the final field the startup chain fills; the failsafe read runs
                        // separately and may finish before or after it.
                        landing_protection = aBoolean;
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        setResultToToastGlobal(myContext,myContext.getString(R.string.error_getting_lp) + djiError.getDescription(),true);
                    }
                });
            }
        }
    }
}
