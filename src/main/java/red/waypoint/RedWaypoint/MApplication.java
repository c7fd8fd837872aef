/*
 * Application subclass that, in attachBaseContext, installs MultiDex and the secneo Helper and
 * stores itself for getInstance. It also offers static access to the connected DJI product, its
 * camera and an Otto event bus that accepts posts from any thread.
 */
package red.waypoint.RedWaypoint;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.secneo.sdk.Helper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.products.Aircraft;
import dji.sdk.products.HandHeld;
import dji.sdk.sdkmanager.DJISDKManager;

public class MApplication extends Application{

    public static final String FLAG_CONNECTION_CHANGE = "flag_connection_change";

    private static BaseProduct mProduct;

    /**
     * Caches the first non-null product from DJISDKManager; once cached, it is returned without
     * asking the SDK again.
     */
    public static synchronized BaseProduct getProductInstance() {
        if (null == mProduct) {
            mProduct = DJISDKManager.getInstance().getProduct();
        }
        return mProduct;
    }

    /**
     * Returns the camera only for an Aircraft or HandHeld product, and null otherwise.
     */
    public static synchronized Camera getCameraInstance() {

        if (getProductInstance() == null) return null;

        Camera camera = null;

        if (getProductInstance() instanceof Aircraft){
            camera = ((Aircraft) getProductInstance()).getCamera();

        } else if (getProductInstance() instanceof HandHeld) {
            camera = ((HandHeld) getProductInstance()).getCamera();
        }

        return camera;
    }
    private static Bus bus = new Bus(ThreadEnforcer.ANY);


    private static Application app =null;
    public static Application getInstance(){
        return app;
    }
    public static Bus getEventBus() {
        return bus;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        Helper.install(MApplication.this);
        app = this;
    }
}
