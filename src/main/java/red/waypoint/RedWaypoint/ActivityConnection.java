/*
 * Sets up the launcher and keeps it in step with the aircraft link. onCreate fills two unit
 * spinners from the saved preferences, starts the purchase helper, asks for location permission
 * and registers with the SDK; only a successful registration starts the product connection. Every
 * SDK product or component callback goes through notifyStatusChange, which informs the other
 * screens and then refreshes the status texts on the UI thread. refreshConnection is also where
 * Definitions.mavic_mini gets set. Spinner picks are written back to the same preferences the
 * spinners were filled from.
 */
package red.waypoint.RedWaypoint;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import red.waypoint.Common.Definitions;

import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Launcher: registers with the aircraft SDK, connects to the aircraft and opens the planning,
 * flight and media screens. Connection changes go out as the FLAG_CONNECTION_CHANGE broadcast and
 * as a ConnectivityChangeEvent on the event bus. The units the screens show are chosen here.
 */
public class ActivityConnection extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /** Posted on MApplication.getEventBus() whenever the aircraft connects or disconnects. */
    public static class ConnectivityChangeEvent {
    }

    private static final int REQUEST_GPS_PERMISSION_CODE = 1;

    private TextView connection_status_text, product_model_text;
    private InAppPurchases_Class inapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        connection_status_text = findViewById(R.id.connection_status_text);
        product_model_text = findViewById(R.id.product_model_text);
        for (int id : new int[]{R.id.plan_button, R.id.fly_button, R.id.media_button, R.id.shop_button}) {
            findViewById(id).setOnClickListener(this);
        }
        SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);
        // Position 0 is metres and 1 is feet, mapped from the boolean stored under units_meters;
        // onItemSelected writes the same mapping back.
        unitsSpinner(R.id.units_distance_spinner, settings.getBoolean("units_meters", true) ? 0 : 1,
                R.string.units_meters, R.string.units_feet);
        unitsSpinner(R.id.units_speed_spinner, settings.getInt("units_speed", 0),
                R.string.Text_units_km_h, R.string.Text_units_mph, R.string.Text_units_m_s); // Definitions.Units_speed order

        inapp = new InAppPurchases_Class(this);
        inapp.onRegister();

        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_GPS_PERMISSION_CODE);

        DJISDKManager.getInstance().registerApp(getApplicationContext(), new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError djiError) {
                // A null error means registration succeeded, and only then is a product connection
                // attempted.
                if (djiError == null) {
                    DJISDKManager.getInstance().startConnectionToProduct();
                } else {
                    GlobalFunctions.setResultToToastGlobal(ActivityConnection.this, djiError.getDescription(), true);
                }
            }

            @Override
            public void onProductConnect(BaseProduct product) {
                notifyStatusChange();
            }

            @Override
            public void onProductDisconnect() {
                notifyStatusChange();
            }

            @Override
            public void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent) {
                notifyStatusChange();
            }
        });
        // Fills the status texts once at start, before any SDK callback; with no product yet they
        // show disconnected.
        refreshConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared flag, cleared again in onPause.
        GlobalVarsClass.activityIsRunning = true;
        inapp.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVarsClass.activityIsRunning = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_GPS_PERMISSION_CODE) {
            // An empty result array counts as denied; otherwise every requested permission must be
            // granted, so fine location granted with coarse denied gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            Definitions.gps_permission_on = granted;
        }
    }

    private void notifyStatusChange() {
        sendBroadcast(new Intent(MApplication.FLAG_CONNECTION_CHANGE));
        MApplication.getEventBus().post(new ConnectivityChangeEvent());
        // The broadcast and event go out from the callback's thread, but the TextViews are only
        // touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshConnection();
            }
        });
    }

    private void refreshConnection() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        // getProduct can be null before anything connects, and a known product that is not
        // connected also counts as disconnected.
        boolean connected = product != null && product.isConnected();
        connection_status_text.setText(connected ? R.string.status_connected : R.string.error_disconnected);
        product_model_text.setText(connected ? product.getModel().name() : "");
        // While disconnected, mavic_mini keeps the value from the last connected product.
        if (connected) Definitions.mavic_mini = product.getModel() == Model.MAVIC_MINI;
    }

    private void unitsSpinner(int id, int selected, int... units) {
        String[] names = new String[units.length];
        for (int i = 0; i < units.length; i++) names[i] = getString(units[i]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, names);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_style);
        Spinner spinner = findViewById(id);
        spinner.setAdapter(adapter);
        // The saved position is applied without animation before the listener is attached; the one
        // listener serves both spinners.
        spinner.setSelection(selected, false);
        spinner.setOnItemSelectedListener(this);
    }

    /** Saves the picked unit where ActivityBaseMission reads it. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();
        // Any spinner other than the distance one is taken as the speed spinner, and its position
        // is stored as a Units_speed ordinal.
        if (parent.getId() == R.id.units_distance_spinner) editor.putBoolean("units_meters", position == 0);
        else editor.putInt("units_speed", position);
        editor.apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_button:
                startActivity(new Intent(this, ActivityOffMission.class));
                break;
            case R.id.fly_button:
            // Flying and media both need a connected aircraft, checked at tap time; planning does
            // not.
            case R.id.media_button:
                BaseProduct product = MApplication.getProductInstance();
                if (product == null || !product.isConnected()) {
                    GlobalFunctions.setResultToToastGlobal(this, getString(R.string.error_disconnected), true);
                } else {
                    // Both buttons share this branch, so the id is checked again to pick the
                    // screen.
                    startActivity(new Intent(this, v.getId() == R.id.fly_button ? ActivityOnMission.class : ActivityMedia.class));
                }
                break;
            case R.id.shop_button:
                inapp.show_inapp(this, getApplicationContext());
                break;
        }
    }
}
