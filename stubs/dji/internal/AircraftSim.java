// Stand-in for the aircraft SDK: the one simulated aircraft, its state and its clock (internal, not SDK API).
package dji.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.Stick;
import dji.common.airlink.SignalQualityCallback;
import dji.common.battery.BatteryState;
import dji.common.battery.ConnectionState;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.GPSSignalLevel;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.simulator.SimulatorState;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.GimbalState;
import dji.common.model.LocationCoordinate2D;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.sdk.media.MediaFile;

/**
 * All state lives here and is guarded by this object's lock. A daemon timer thread ticks every
 * {@link #TICK_MS} ms from the moment the product connects: it advances the aircraft by the real
 * time elapsed, then posts one runnable to the main looper that hands the fresh reports to the
 * registered callbacks and widgets. Positions are metres east/north of the simulator's start point
 * and metres above it.
 */
public final class AircraftSim {
    public static final AircraftSim INSTANCE = new AircraftSim();
    public static final int TICK_MS = 100;

    private static final double EARTH_RADIUS = 6371000.0;
    private static final double ACCELERATION = 4.0;
    private static final double MAX_SPEED = 15.0;
    private static final double MAX_CLIMB = 4.0;
    private static final double MAX_DESCENT = 3.0;
    private static final double CRUISE_SPEED = 10.0;
    private static final double TAKEOFF_HEIGHT = 1.2;
    private static final double MAX_YAW_RATE = 100.0;
    /** A virtual-stick command older than this no longer moves the aircraft. */
    private static final long STICK_TIMEOUT_NS = 500_000_000L;

    /** Moves the aircraft while a mission operator is in charge. Called under the lock. */
    public interface Mover {
        FlightMode mode();

        void move(double dt);

        /** The aircraft was taken over (landing, go-home, simulator stop): the mission ends. */
        void interrupt();
    }

    /** Extra work on the timer thread each tick, under the lock. */
    public interface Ticker {
        void tick(double dt);
    }

    public enum Action { NONE, TAKEOFF, LANDING, GO_HOME }

    public volatile boolean connected;

    public boolean simulatorActive;
    public double originLat, originLon;
    public int satellites;

    public double east, north, alt;
    public double vEast, vNorth, vUp;
    /** Heading in degrees, -180..180, clockwise from north. */
    public double yaw;
    public boolean flying;
    public Action action = Action.NONE;
    /** Null while no home is set; replaced (never changed in place) when the home moves. */
    public LocationCoordinate2D home;

    public int maxFlightHeight = 120;
    public int goHomeHeight = 30;
    public ConnectionFailSafeBehavior failSafe = ConnectionFailSafeBehavior.GO_HOME;

    public boolean virtualStick;
    public FlightCoordinateSystem coordinateSystem = FlightCoordinateSystem.BODY;
    public RollPitchControlMode rollPitchMode = RollPitchControlMode.VELOCITY;
    public YawControlMode yawMode = YawControlMode.ANGULAR_VELOCITY;
    public VerticalControlMode verticalMode = VerticalControlMode.VELOCITY;
    private FlightControlData stick;
    private long stickTime;

    private Mover mover;

    public float gimbalPitch, gimbalTarget, gimbalRate;

    public double charge = 100;

    /** The radio's country code no longer fits where the aircraft is; the air link asks for an update. */
    public boolean countryCodeOutdated;

    public SettingsDefinitions.CameraMode cameraMode = SettingsDefinitions.CameraMode.SHOOT_PHOTO;
    /** False for a camera whose files can't be listed or fetched. */
    public boolean mediaDownloadSupported = true;
    public final List<MediaFile> sdCard = new ArrayList<>();

    /** The remote controller as the pilot holds it: centred and untouched unless a test moves it. */
    public HardwareState.FlightModeSwitch modeSwitch = HardwareState.FlightModeSwitch.POSITION_ONE;
    public int leftStickHorizontal, leftStickVertical, rightStickHorizontal, rightStickVertical;
    /** A press is reported as a click in the next report only. */
    public boolean c2Pressed, pausePressed, goHomePressed;

    public FlightControllerState.Callback flightControllerCallback;
    public SimulatorState.Callback simulatorCallback;
    public GimbalState.Callback gimbalCallback;
    public BatteryState.Callback batteryCallback;
    public HardwareState.HardwareStateCallback hardwareCallback;
    public SignalQualityCallback downlinkCallback;
    public final List<Ticker> tickers = new CopyOnWriteArrayList<>();
    /** Run on the main thread after each tick's reports (the UX widgets). */
    public final List<Runnable> uiListeners = new CopyOnWriteArrayList<>();

    private Timer timer;
    private long lastTick;
    private final LocationCoordinate2D noFix = new LocationCoordinate2D(Double.NaN, Double.NaN);

    private AircraftSim() {
    }

    // ---------------------------------------------------------------- delivery

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void done(final CommonCallbacks.CompletionCallback cb, final DJIError error) {
        if (cb != null) {
            post(new Runnable() {
                public void run() {
                    cb.onResult(error);
                }
            });
        }
    }

    public static void ok(CommonCallbacks.CompletionCallback cb) {
        done(cb, (DJIError) null);
    }

    public static void done(CommonCallbacks.CompletionCallback cb, String errorDescription) {
        done(cb, new DJIError(errorDescription));
    }

    public static <T> void answer(final CommonCallbacks.CompletionCallbackWith<T> cb, final T value) {
        if (cb != null) {
            post(new Runnable() {
                public void run() {
                    cb.onSuccess(value);
                }
            });
        }
    }

    public static <T> void fail(final CommonCallbacks.CompletionCallbackWith<T> cb, final String description) {
        if (cb != null) {
            post(new Runnable() {
                public void run() {
                    cb.onFailure(new DJIError(description));
                }
            });
        }
    }

    // ---------------------------------------------------------------- connection and clock

    public synchronized void connect() {
        connected = true;
        if (timer == null) {
            lastTick = System.nanoTime();
            timer = new Timer("simulated-aircraft", true);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    tick();
                }
            }, TICK_MS, TICK_MS);
        }
    }

    private void tick() {
        final FlightControllerState.Callback fc;
        final SimulatorState.Callback sc;
        final GimbalState.Callback gc;
        final BatteryState.Callback bc;
        final HardwareState.HardwareStateCallback hc;
        final SignalQualityCallback qc;
        final FlightControllerState fcState;
        final SimulatorState simState;
        final GimbalState gimbalState;
        final BatteryState batteryState;
        final int quality;
        final HardwareState hardwareState;
        synchronized (this) {
            long now = System.nanoTime();
            double dt = Math.min((now - lastTick) / 1e9, 0.5);
            lastTick = now;
            if (!connected) return; // a switched-off aircraft reports nothing
            step(dt, now);
            for (Ticker t : tickers) {
                t.tick(dt);
            }
            fc = flightControllerCallback;
            sc = simulatorActive ? simulatorCallback : null;
            gc = gimbalCallback;
            bc = batteryCallback;
            hc = hardwareCallback;
            qc = downlinkCallback;
            fcState = flightControllerState();
            simState = new SimulatorState(flying, (float) north, (float) east, (float) -alt, (float) yaw, location());
            gimbalState = new GimbalState(new Attitude(gimbalPitch));
            batteryState = new BatteryState(ConnectionState.NORMAL, (int) Math.ceil(charge));
            quality = signalQuality();
            hardwareState = new HardwareState(modeSwitch, new HardwareState.Button(c2Pressed),
                    new HardwareState.Button(pausePressed), new HardwareState.Button(goHomePressed),
                    new Stick(leftStickHorizontal, leftStickVertical), new Stick(rightStickHorizontal, rightStickVertical));
            c2Pressed = pausePressed = goHomePressed = false;
        }
        post(new Runnable() {
            public void run() {
                if (fc != null) fc.onUpdate(fcState);
                if (sc != null) sc.onUpdate(simState);
                if (gc != null) gc.onUpdate(gimbalState);
                if (bc != null) bc.onUpdate(batteryState);
                if (hc != null) hc.onUpdate(hardwareState);
                if (qc != null) qc.onUpdate(quality);
                for (Runnable r : uiListeners) {
                    r.run();
                }
            }
        });
    }

    // ---------------------------------------------------------------- reports

    public boolean hasFix() {
        return simulatorActive;
    }

    public synchronized LocationCoordinate2D location() {
        if (!hasFix()) {
            return noFix;
        }
        return new LocationCoordinate2D(originLat + Math.toDegrees(north / EARTH_RADIUS),
                originLon + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(originLat)))));
    }

    /** East and north metres of a location from the simulator's start point. */
    public synchronized double[] toLocal(LocationCoordinate2D p) {
        return new double[]{
                Math.toRadians(p.getLongitude() - originLon) * EARTH_RADIUS * Math.cos(Math.toRadians(originLat)),
                Math.toRadians(p.getLatitude() - originLat) * EARTH_RADIUS};
    }

    public synchronized FlightControllerState flightControllerState() {
        LocationCoordinate2D here = location();
        return new FlightControllerState(flying,
                new LocationCoordinate3D(here.getLatitude(), here.getLongitude(), (float) alt),
                (float) vNorth, (float) vEast, (float) -vUp, (int) Math.round(yaw), flightMode(), home);
    }

    public synchronized FlightMode flightMode() {
        switch (action) {
            case TAKEOFF:
                return FlightMode.AUTO_TAKEOFF;
            case LANDING:
                return FlightMode.AUTO_LANDING;
            case GO_HOME:
                return FlightMode.GO_HOME;
            default:
        }
        if (flying && mover != null) {
            return mover.mode();
        }
        if (flying && virtualStick) {
            return FlightMode.JOYSTICK;
        }
        return hasFix() ? FlightMode.GPS_ATTI : FlightMode.ATTI;
    }

    public synchronized int satelliteCount() {
        return hasFix() ? satellites : 0;
    }

    public synchronized GPSSignalLevel gpsSignalLevel() {
        return GPSSignalLevel.values()[Math.min(5, satelliteCount() / 3)];
    }

    /** Link quality in percent: full at home, none 4 km away. */
    public synchronized int signalQuality() {
        double distance = 0;
        if (home != null && hasFix()) {
            double[] h = toLocal(home);
            distance = Math.hypot(east - h[0], north - h[1]);
        }
        return (int) Math.max(0, Math.min(100, 100 - distance / 40));
    }

    // ---------------------------------------------------------------- commands

    public synchronized void setMover(Mover m) {
        Mover old = mover;
        mover = m;
        if (old != null && old != m) {
            old.interrupt();
        }
    }

    public synchronized Mover getMover() {
        return mover;
    }

    public synchronized void stick(FlightControlData data) {
        stick = data;
        stickTime = System.nanoTime();
    }

    /** Starts the simulator: the aircraft stands on the ground at the location, home there. */
    public synchronized void startSimulator(LocationCoordinate2D location, int satelliteCount) {
        setMover(null);
        simulatorActive = true;
        originLat = location.getLatitude();
        originLon = location.getLongitude();
        satellites = satelliteCount;
        east = north = alt = 0;
        vEast = vNorth = vUp = 0;
        flying = false;
        action = Action.NONE;
        home = new LocationCoordinate2D(originLat, originLon);
    }

    /** Back indoors: on the ground, no fix, no home. */
    public synchronized void stopSimulator() {
        setMover(null);
        simulatorActive = false;
        flying = false;
        action = Action.NONE;
        east = north = alt = 0;
        vEast = vNorth = vUp = 0;
        home = null;
    }

    // ---------------------------------------------------------------- movement

    private void step(double dt, long now) {
        double d = gimbalTarget - gimbalPitch;
        double s = gimbalRate * dt;
        gimbalPitch = Math.abs(d) <= s ? gimbalTarget : (float) (gimbalPitch + Math.signum(d) * s);
        if (!flying) {
            vEast = vNorth = vUp = 0;
            return;
        }
        charge = Math.max(0, charge - dt / 15.0);
        double targetEast = 0, targetNorth = 0, targetUp = 0;
        switch (action) {
            case TAKEOFF:
                targetUp = 2;
                if (alt >= TAKEOFF_HEIGHT) {
                    action = Action.NONE;
                    targetUp = 0;
                }
                break;
            case LANDING:
                targetUp = -1.5;
                break;
            case GO_HOME:
                if (home == null || !hasFix()) {
                    action = Action.LANDING;
                    break;
                }
                double[] h = toLocal(home);
                double distance = Math.hypot(h[0] - east, h[1] - north);
                if (alt < goHomeHeight - 0.5 && distance > 5) {
                    climbToward(goHomeHeight, dt);
                    hold();
                } else {
                    yaw = turnToward(yaw, Math.toDegrees(Math.atan2(h[0] - east, h[1] - north)), 90 * dt);
                    if (approach(h[0], h[1], CRUISE_SPEED, dt) < 0.5) {
                        hold();
                        action = Action.LANDING;
                    }
                    vUp = 0;
                }
                clampHeight();
                return;
            default:
                if (mover != null) {
                    mover.move(dt);
                    clampHeight();
                    return;
                }
                if (virtualStick && stick != null && now - stickTime < STICK_TIMEOUT_NS) {
                    FlightControlData c = stick;
                    if (coordinateSystem == FlightCoordinateSystem.BODY) {
                        double y = Math.toRadians(yaw);
                        targetEast = c.roll * Math.sin(y) + c.pitch * Math.cos(y);
                        targetNorth = c.roll * Math.cos(y) - c.pitch * Math.sin(y);
                    } else {
                        targetEast = c.pitch;
                        targetNorth = c.roll;
                    }
                    double speed = Math.hypot(targetEast, targetNorth);
                    if (speed > MAX_SPEED) {
                        targetEast *= MAX_SPEED / speed;
                        targetNorth *= MAX_SPEED / speed;
                    }
                    yaw = yawMode == YawControlMode.ANGLE
                            ? turnToward(yaw, c.yaw, MAX_YAW_RATE * dt)
                            : normalise(yaw + Math.max(-MAX_YAW_RATE, Math.min(MAX_YAW_RATE, c.yaw)) * dt);
                    targetUp = verticalMode == VerticalControlMode.POSITION ? c.verticalThrottle - alt : c.verticalThrottle;
                }
        }
        double dE = targetEast - vEast, dN = targetNorth - vNorth;
        double change = Math.hypot(dE, dN), max = ACCELERATION * dt;
        if (change > max) {
            dE *= max / change;
            dN *= max / change;
        }
        vEast += dE;
        vNorth += dN;
        vUp = Math.max(-MAX_DESCENT, Math.min(MAX_CLIMB, targetUp));
        east += vEast * dt;
        north += vNorth * dt;
        alt += vUp * dt;
        clampHeight();
    }

    private void clampHeight() {
        if (alt > maxFlightHeight) {
            alt = maxFlightHeight;
            vUp = Math.min(0, vUp);
        }
        if (alt <= 0 && flying && action != Action.TAKEOFF) {
            alt = 0;
            if (vUp <= 0) {
                // touched down: the motors stop
                flying = false;
                action = Action.NONE;
                vEast = vNorth = vUp = 0;
                setMover(null);
            }
        }
    }

    /** Flies straight toward a point at up to that speed; returns the distance still to go. */
    public double approach(double targetEast, double targetNorth, double speed, double dt) {
        double dE = targetEast - east, dN = targetNorth - north;
        double distance = Math.hypot(dE, dN);
        double k = distance > 0 ? Math.min(distance, speed * dt) / distance : 0;
        vEast = dt > 0 ? dE * k / dt : 0;
        vNorth = dt > 0 ? dN * k / dt : 0;
        east += dE * k;
        north += dN * k;
        return distance * (1 - k);
    }

    public void climbToward(double targetAlt, double dt) {
        vUp = Math.max(-MAX_DESCENT, Math.min(MAX_CLIMB, targetAlt - alt));
        alt += vUp * dt;
    }

    public void hold() {
        vEast = vNorth = 0;
    }

    public static double normalise(double angle) {
        angle = ((angle % 360) + 360) % 360;
        return angle > 180 ? angle - 360 : angle;
    }

    public static double turnToward(double from, double to, double maxStep) {
        double d = normalise(to - from);
        return normalise(Math.abs(d) <= maxStep ? to : from + Math.signum(d) * maxStep);
    }
}
