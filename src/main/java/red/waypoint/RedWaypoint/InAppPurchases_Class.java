/*
 * Manages Google Play in-app purchases for eleven unlockable products. It connects a
 * BillingClient, loads product details for SKU ids read from string resources, checks existing
 * purchases, and mirrors each product's owned state into its own flags and into static unlock
 * flags on Definitions. The flow runs onRegister, then getProducts once setup succeeds, then
 * query_purchases, which passes each purchase to handlePurchase; onResume repeats the product
 * load, and onPurchasesUpdated feeds purchases from the buy flow into the same handlePurchase.
 * show_inapp builds a dialog with one row per product and registers a refresh callback that
 * getProducts and handlePurchase invoke, so the rows follow later changes.
 */
package red.waypoint.RedWaypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import red.waypoint.Common.Definitions;

/**
 * Registered as the BillingClient's purchases listener in the constructor, so results of flows
 * started through launch_buy arrive in onPurchasesUpdated. All state lives in instance fields that
 * the billing library's callbacks read and write.
 */
public class InAppPurchases_Class implements PurchasesUpdatedListener {




    //set to true to skip acknowledging purchases while testing
    private boolean test = false;



    //Manage in app purchases and product catalogue
    private Interfaces.Update_dialog_itemsListener update_view_callback;
    /**
     * Set true only when setup finishes with OK, and back to false on disconnect; show_inapp reads
     * it to choose between showing the dialog and reconnecting.
     */
    private boolean billing_connected = false;

    //product list
    // Product SKU
    private String product_adds;
    /**
     * These id fields, with product_adds above, are filled once in the constructor from string
     * resources and form the list sent to the product details query; nothing in this class changes
     * them afterward.
     */
    private String product_virtualstick;
    private String product_followme;
    private String product_tracking;
    private String product_cinematic;
    private String product_terrain;
    private String product_actions;
    private String product_ramp;
    private String product_loop;
    private String product_heading;
    private String product_ac;

    // Product sku details
    private SkuDetails product_adds_sku;
    /**
     * Each details field stays null until a successful details query returns the entry with the
     * matching SKU. While a field is null, handlePurchase, the unlock callback and
     * update_inapp_view all skip that product.
     */
    private SkuDetails product_virtualstick_sku;
    private SkuDetails product_followme_sku;
    private SkuDetails product_tracking_sku;
    private SkuDetails product_cinematic_sku;
    private SkuDetails product_terrain_sku;
    private SkuDetails product_actions_sku;
    private SkuDetails product_ramp_sku;
    private SkuDetails product_loop_sku;
    private SkuDetails product_heading_sku;
    private SkuDetails product_ac_sku;

    // Product Purchased Status
    private boolean product_adds_purchased = false;
    /**
     * Owned flags start false and are set only by handlePurchase; update_inapp_view reads them
     * when drawing rows, while the unlock callback copies the same value into Definitions.
     */
    private boolean product_virtualstick_purchased = false;
    private boolean product_followme_purchased = false;
    private boolean product_tracking_purchased = false;
    private boolean product_cinematic_purchased = false;
    private boolean product_terrain_purchased = false;
    private boolean product_actions_purchased = false;
    private boolean product_ramp_purchased = false;
    private boolean product_loop_purchased = false;
    private boolean product_heading_purchased = false;
    private boolean product_ac_purchased = false;


    /**
     * Used for resource lookups, the error toast and building the billing client.
     */
    private Context myContext;
    /**
     * Created once in the constructor with this object as its purchases listener.
     */
    private BillingClient billingClient;
    /**
     * Built in the constructor and called only from handlePurchase, always with the SKU id taken
     * from the matching details field.
     */
    private Interfaces.MyInAppCallbackListener InAPP_callback;

    /**
     * Reads the ids and builds both the unlock callback and the billing client, but does not
     * connect; onRegister must run before any details query or purchase flow can succeed. Pending
     * purchases are enabled on the builder, and handlePurchase leaves PENDING purchases unchanged.
     */
    InAppPurchases_Class(Context context) {
        myContext = context;

        //Load the product SKU ids from resources
        product_adds = myContext.getString(R.string.unlock_remove_ads_sku);
        product_virtualstick = myContext.getString(R.string.unlock_virtualstick_sku);
        product_followme  = myContext.getString(R.string.unlock_followme_sku);
        product_tracking  = myContext.getString(R.string.unlock_tracking_sku);
        product_cinematic  = myContext.getString(R.string.unlock_cinematic_sku);
        product_terrain  = myContext.getString(R.string.unlock_terrain_sku);
        product_actions  = myContext.getString(R.string.unlock_actions_sku);
        product_ramp  = myContext.getString(R.string.unlock_ramp_sku);
        product_loop  = myContext.getString(R.string.unlock_loop_sku);
        product_heading  = myContext.getString(R.string.unlock_heading_sku);
        product_ac  = myContext.getString(R.string.unlock_advancedconf_sku);

        // At most one branch runs per call: the first non-null details field whose SKU equals the
        // given id decides which Definitions flag receives product_purchased. An id with no loaded
        // details field falls through all eleven tests and changes nothing.
        InAPP_callback = new Interfaces.MyInAppCallbackListener() {
            @Override
            public void callback(String sku, boolean product_purchased) {
                //Maps the purchase status of a SKU to the matching unlock flag in Definitions
              if (product_adds_sku != null && sku.equals(product_adds_sku.getSku()))
                  Definitions.has_unlocked_ads = product_purchased;
                else if (product_virtualstick_sku != null && sku.equals(product_virtualstick_sku.getSku()))
                  Definitions.has_unlocked_virtualstick = product_purchased;
                else if (product_followme_sku != null && sku.equals(product_followme_sku.getSku()))
                  Definitions.has_unlocked_followme = product_purchased;
                else if (product_tracking_sku != null && sku.equals(product_tracking_sku.getSku()))
                  Definitions.has_unlocked_tracking = product_purchased;
                else if (product_cinematic_sku != null && sku.equals(product_cinematic_sku.getSku()))
                  Definitions.has_unlocked_cinematic = product_purchased;
                else if (product_terrain_sku != null && sku.equals(product_terrain_sku.getSku()))
                  Definitions.has_unlocked_terrain = product_purchased;
                else if (product_ramp_sku != null && sku.equals(product_ramp_sku.getSku()))
                  Definitions.has_unlocked_ramp = product_purchased;
                else if (product_actions_sku != null && sku.equals(product_actions_sku.getSku()))
                  Definitions.has_unlocked_actions = product_purchased;
                else if (product_loop_sku != null && sku.equals(product_loop_sku.getSku()))
                  Definitions.has_unlocked_loop = product_purchased;
                else if (product_heading_sku != null && sku.equals(product_heading_sku.getSku()))
                  Definitions.has_unlocked_heading = product_purchased;
                else if (product_ac_sku != null && sku.equals(product_ac_sku.getSku()))
                  Definitions.has_unlocked_advanced_conf = product_purchased;
            }
        };


        //initialize the In-App purchases system, purchase updates are delivered to this class (listener=this)
        billingClient = BillingClient.newBuilder(myContext).setListener(this).enablePendingPurchases().build();
    }


    //link to update the inapp view
    private void setupdateviewcallback(Interfaces.Update_dialog_itemsListener listener) {
        // Holds a single refresh listener; a later show_inapp call replaces it, so only the newest
        // dialog's rows get refreshed.
        update_view_callback = listener;
    }


    //connect to the billing service, then load the products
    void onRegister()
    {
        // startConnection returns before setup finishes, so callers can't rely on
        // billing_connected or any details field right after onRegister returns.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any result other than OK leaves billing_connected false and loads nothing.
                // Within this class, show_inapp is the only place that calls onRegister again.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    // The BillingClient is ready
                    billing_connected = true;

                    // Pre-Load all product details
                    getProducts(true);
                }

            }
            @Override
            public void onBillingServiceDisconnected() {
                // Cleared so the next show_inapp calls onRegister instead of opening the dialog.
                billing_connected = false;

            }
        });

    }

    //get the product details from google for our list of SKUs, retrying once on failure

    private void getProducts(final boolean first_go) {
        // All eleven ids are sent; their order doesn't matter because results are matched back by
        // SKU string, not by position.
        List<String> skuList = new ArrayList<> ();
        skuList.add(product_adds);
        skuList.add(product_virtualstick);
        skuList.add(product_actions);
        skuList.add(product_followme);
        skuList.add(product_tracking);
        skuList.add(product_cinematic);
        skuList.add(product_terrain);
        skuList.add(product_ramp);
        skuList.add(product_loop);
        skuList.add(product_heading);
        skuList.add(product_ac);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only one-time in-app products are queried, the same INAPP type that query_purchases asks
        // for.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // The response arrives on a listener. first_go limits retries: with true, one failed query
        // starts a second call with false, and a second failure stops. Trace: onRegister,
        // getProducts(true) fails, getProducts(false) fails, no more attempts, and the details
        // fields keep whatever they held before.
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList != null)
                        {
                            // Each returned entry is stored in the field whose id matches. Ids the
                            // store did not return leave their field as it was, either null or an
                            // earlier result.
                            for (Object skuDetailsObject : skuDetailsList) {
                                // The loop variable is typed Object, so each element is cast back
                                // to SkuDetails before reading its SKU.
                                SkuDetails skuDetails = (SkuDetails)skuDetailsObject;
                                String sku = skuDetails.getSku();
                                if (product_adds.equals(sku)) {
                                    product_adds_sku =   skuDetails;
                                } else if (product_virtualstick.equals(sku)) {
                                    product_virtualstick_sku = skuDetails;
                                } else if (product_followme.equals(sku)) {
                                    product_followme_sku = skuDetails;
                                } else if (product_tracking.equals(sku)) {
                                    product_tracking_sku = skuDetails;
                                } else if (product_cinematic.equals(sku)) {
                                    product_cinematic_sku = skuDetails;
                                }else if (product_terrain.equals(sku)) {
                                    product_terrain_sku = skuDetails;
                                }else if (product_actions.equals(sku)) {
                                    product_actions_sku = skuDetails;
                                }else if (product_ramp.equals(sku)) {
                                    product_ramp_sku = skuDetails;
                                }else if (product_loop.equals(sku)) {
                                    product_loop_sku = skuDetails;
                                }else if (product_heading.equals(sku)) {
                                    product_heading_sku = skuDetails;
                                }else if (product_ac.equals(sku)) {
                                    product_ac_sku = skuDetails;
                                }
                            }

                         //A callback to update the UI - set up when the dialog is shown
                            if (update_view_callback !=null)
                            {
                                // Refreshes the dialog after the details are stored, so rows that
                                // had no name or price when the dialog opened are filled now.
                                update_view_callback.callback();
                            }
                            // Must come after the fields are filled: handlePurchase compares
                            // purchases against these details fields, and with them still null no
                            // owned flag or Definitions flag would change.
                            query_purchases();

                        }
                        else if (first_go) {
                            // Runs the same query once more; passing false stops this path from
                            // retrying a third time.
                            getProducts(false);
                        }
                    }
                });

    }


    // Get all active purchases and process each one
    private void query_purchases()
    {

        // queryPurchases is synchronous: the purchases come back in the return value instead of
        // through a listener.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases_list = result.getPurchasesList();
        // A null list leaves every flag unchanged.
        if(purchases_list != null)
        {
            for(final Purchase purchase : purchases_list){

              // Uses the same path as purchases from the buy flow, so owned products found here
              // unlock the same way as new purchases.
              handlePurchase(purchase);
            }
        }
    }


    //Initiate purchase flow, for the selected SKU
    private void launch_buy (Activity activity, SkuDetails skuDetails)
    {
        // The billing UI opens over the given activity. The outcome is not returned here; it goes
        // to onPurchasesUpdated, because this class is the client's listener.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);

    }


    //listener for purchase acknowledgements
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // Only the response code is read, into a local variable; the result of an
            // acknowledgement changes no field.
            int i= billingResult.getResponseCode();

        }
    };

    //update the purchase status of the matching product, acknowledging new purchases
    private void handlePurchase(Purchase purchase)
    {
        // Three cases. PURCHASED sets the matching flag true, acknowledges and refreshes the
        // dialog. PENDING falls through both branches and changes nothing. Any other state sets
        // the matching flag false, with no acknowledgement or refresh.
        if (purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED){

            Log.d("INAPP", "HANDLING PURCHASES PURCHASED" + purchase.getSku());

            // These are separate if statements rather than else-if, so all eleven tests run and
            // every details field whose id equals the purchase's SKU is updated. Example: a
            // purchase whose SKU equals product_ramp_sku's id sets product_ramp_purchased true,
            // and the callback then sets Definitions.has_unlocked_ramp.
            if(product_adds_sku != null && purchase.getSku().equals(product_adds_sku.getSku())) {
                product_adds_purchased = true;
                // The id passed here comes from the details field, which equals purchase.getSku()
                // in this branch, so the unlock callback's lookup finds the same product.
                InAPP_callback.callback(product_adds_sku.getSku(), product_adds_purchased);

            }
            if(product_virtualstick_sku != null && purchase.getSku().equals(product_virtualstick_sku.getSku())) {
                product_virtualstick_purchased = true;
                InAPP_callback.callback(product_virtualstick_sku.getSku(), product_virtualstick_purchased);

            }
            if(product_followme_sku != null && purchase.getSku().equals(product_followme_sku.getSku())) {
                product_followme_purchased = true;
                InAPP_callback.callback(product_followme_sku.getSku(), product_followme_purchased);

            }
            if(product_tracking_sku != null && purchase.getSku().equals(product_tracking_sku.getSku())) {
                product_tracking_purchased = true;
                InAPP_callback.callback(product_tracking_sku.getSku(), product_tracking_purchased);

            }
            if(product_cinematic_sku != null && purchase.getSku().equals(product_cinematic_sku.getSku())) {
                product_cinematic_purchased = true;
                InAPP_callback.callback(product_cinematic_sku.getSku(), product_cinematic_purchased);

            }
            if(product_terrain_sku != null && purchase.getSku().equals(product_terrain_sku.getSku())) {
                product_terrain_purchased = true;
                InAPP_callback.callback(product_terrain_sku.getSku(), product_terrain_purchased);

            }
            if(product_actions_sku != null && purchase.getSku().equals(product_actions_sku.getSku())) {
                product_actions_purchased = true;
                InAPP_callback.callback(product_actions_sku.getSku(), product_actions_purchased);

            }
            if(product_ramp_sku != null && purchase.getSku().equals(product_ramp_sku.getSku())) {
                product_ramp_purchased = true;
                InAPP_callback.callback(product_ramp_sku.getSku(), product_ramp_purchased);

            }
            if(product_loop_sku != null && purchase.getSku().equals(product_loop_sku.getSku())) {
                product_loop_purchased = true;
                InAPP_callback.callback(product_loop_sku.getSku(), product_loop_purchased);

            }
            if(product_heading_sku != null && purchase.getSku().equals(product_heading_sku.getSku())) {
                product_heading_purchased = true;
                InAPP_callback.callback(product_heading_sku.getSku(), product_heading_purchased);

            }
            if(product_ac_sku != null && purchase.getSku().equals(product_ac_sku.getSku())) {
                product_ac_purchased = true;
                InAPP_callback.callback(product_ac_sku.getSku(), product_ac_purchased);

            }


            // Only purchases not yet acknowledged are sent, so repeated queries of the same
            // purchase don't send it again; the test flag turns this step off. This step runs even
            // when no details field matched above, for example before the details have loaded.
            if (!purchase.isAcknowledged() && !test) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Runs asynchronously: the result goes to acknowledgePurchaseResponseListener
                // while this method continues to the refresh.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }

            // Redraws every row of the registered dialog, so the bought product shows as purchased
            // at once.
            if (update_view_callback !=null)
            {
                update_view_callback.callback();
            }

        }
        else if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            //Not purchased: reset the matching product to locked
            Log.d("INAPP", "HANDLING PURCHASES NOT PURCHASED" + purchase.getSku());


            // Uses the same matching as the purchased branch but with false, so a purchase in an
            // unspecified state relocks its product in both the field and Definitions. This branch
            // doesn't refresh the dialog, so an open dialog shows the change only at the next
            // refresh from getProducts or a purchased result.
            if(product_adds_sku != null && purchase.getSku().equals(product_adds_sku.getSku())) {
                product_adds_purchased = false;
                InAPP_callback.callback(product_adds_sku.getSku(), product_adds_purchased);

            }
            if(product_virtualstick_sku != null && purchase.getSku().equals(product_virtualstick_sku.getSku())) {
                product_virtualstick_purchased = false;
                InAPP_callback.callback(product_virtualstick_sku.getSku(), product_virtualstick_purchased);

            }
            if(product_followme_sku != null && purchase.getSku().equals(product_followme_sku.getSku())) {
                product_followme_purchased = false;
                InAPP_callback.callback(product_followme_sku.getSku(), product_followme_purchased);

            }
            if(product_tracking_sku != null && purchase.getSku().equals(product_tracking_sku.getSku())) {
                product_tracking_purchased = false;
                InAPP_callback.callback(product_tracking_sku.getSku(), product_tracking_purchased);

            }
            if(product_cinematic_sku != null && purchase.getSku().equals(product_cinematic_sku.getSku())) {
                product_cinematic_purchased = false;
                InAPP_callback.callback(product_cinematic_sku.getSku(), product_cinematic_purchased);

            }
            if(product_terrain_sku != null && purchase.getSku().equals(product_terrain_sku.getSku())) {
                product_terrain_purchased = false;
                InAPP_callback.callback(product_terrain_sku.getSku(), product_terrain_purchased);

            }
            if(product_actions_sku != null && purchase.getSku().equals(product_actions_sku.getSku())) {
                product_actions_purchased = false;
                InAPP_callback.callback(product_actions_sku.getSku(), product_actions_purchased);

            }
            if(product_ramp_sku != null && purchase.getSku().equals(product_ramp_sku.getSku())) {
                product_ramp_purchased = false;
                InAPP_callback.callback(product_ramp_sku.getSku(), product_ramp_purchased);

            }
            if(product_loop_sku != null && purchase.getSku().equals(product_loop_sku.getSku())) {
                product_loop_purchased = false;
                InAPP_callback.callback(product_loop_sku.getSku(), product_loop_purchased);

            }
            if(product_heading_sku != null && purchase.getSku().equals(product_heading_sku.getSku())) {
                product_heading_purchased = false;
                InAPP_callback.callback(product_heading_sku.getSku(), product_heading_purchased);

            }
            if(product_ac_sku != null && purchase.getSku().equals(product_ac_sku.getSku())) {
                product_ac_purchased = false;
                InAPP_callback.callback(product_ac_sku.getSku(), product_ac_purchased);

            }




        }

    }




    //Reload the products and purchases on resume
    public void onResume()
    {

        // Reuses the retrying details query, which runs query_purchases again on success, so
        // purchases completed while the app was paused are applied.
        getProducts(true);

    }

    //handle purchase updates from the billing flow
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null list is not handled as a success; it falls through to the check below.
        // Trace: the code is OK, which is neither USER_CANCELED nor ITEM_ALREADY_OWNED, so the
        // error toast is shown.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases !=null) {

            //Process the result as a successful result
            for (Purchase purchase : purchases) {
               // Same path as query_purchases, so flags, acknowledgement and dialog refresh behave
               // alike for both sources.
               handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED
                && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //No message for cancels or already owned items
            Toast.makeText(myContext,"Error processing purchase",Toast.LENGTH_LONG).show();
        }

    }


        /**
         * Builds all rows and buy buttons on every call, but shows the dialog only when billing is
         * connected and the activity is not finishing. When billing is not connected, it only
         * starts onRegister and shows nothing on this call. appcontext supplies the row strings
         * and icons; activity inflates and hosts the dialog and starts purchase flows.
         */
        void show_inapp (final Activity activity, final Context appcontext)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with a null parent because the view is placed into an AlertDialog, not into
            // the activity's own layout.
            ScrollView dialog_layout = (ScrollView)inflater.inflate(R.layout.dialog_inapp,null,false);



            //Each INAPP row is unique !
            final ImageView lock_adds        = (ImageView)dialog_layout.findViewById(R.id.lock_adds);
            // Each row has a lock icon, a name, a price and a buy button, looked up by id in the
            // inflated layout. Every id must exist in dialog_inapp; otherwise findViewById returns
            // null and setting the click listener throws.
            final TextView  name_adds        = (TextView)dialog_layout.findViewById(R.id.name_adds);
            final TextView  price_adds        = (TextView)dialog_layout.findViewById(R.id.price_adds);
            final Button    buy_adds        = (Button)dialog_layout.findViewById(R.id.buy_adds);
            buy_adds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The details field is read when the button is clicked, not when the row is
                    // built, so details that loaded after the dialog opened are the ones used.
                    launch_buy(activity, product_adds_sku);

                }
            });

            // Same row pattern as above; each button passes only its own product's details field
            // to launch_buy.
            final ImageView lock_vs        = (ImageView)dialog_layout.findViewById(R.id.lock_virtualstick);
            final TextView  name_vs        = (TextView)dialog_layout.findViewById(R.id.name_virtualstick);
            final TextView  price_vs        = (TextView)dialog_layout.findViewById(R.id.price_virstualstick);
            final Button    buy_vs        = (Button)dialog_layout.findViewById(R.id.buy_virtualstick);
            buy_vs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_virtualstick_sku);

                }
            });

            final ImageView lock_follow        = (ImageView)dialog_layout.findViewById(R.id.lock_followme);
            final TextView  name_follow        = (TextView)dialog_layout.findViewById(R.id.name_followme);
            final TextView  price_follow        = (TextView)dialog_layout.findViewById(R.id.price_followme);
            final Button    buy_follow        = (Button)dialog_layout.findViewById(R.id.buy_followme);
            buy_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_followme_sku);

                }
            });

            final ImageView lock_track        = (ImageView)dialog_layout.findViewById(R.id.lock_track);
            final TextView  name_track        = (TextView)dialog_layout.findViewById(R.id.name_track);
            final TextView  price_track        = (TextView)dialog_layout.findViewById(R.id.price_track);
            final Button    buy_track        = (Button)dialog_layout.findViewById(R.id.buy_track);
            buy_track.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_tracking_sku);

                }
            });

            final ImageView lock_cinematic        = (ImageView)dialog_layout.findViewById(R.id.lock_cinematic);
            final TextView  name_cinematic        = (TextView)dialog_layout.findViewById(R.id.name_cinematic);
            final TextView  price_cinematic        = (TextView)dialog_layout.findViewById(R.id.price_cinematic);
            final Button    buy_cinematic        = (Button)dialog_layout.findViewById(R.id.buy_cinematic);
            buy_cinematic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_cinematic_sku);

                }
            });

            final ImageView lock_terrain        = (ImageView)dialog_layout.findViewById(R.id.lock_terrain);
            final TextView  name_terrain        = (TextView)dialog_layout.findViewById(R.id.name_terrain);
            final TextView  price_terrain        = (TextView)dialog_layout.findViewById(R.id.price_terrain);
            final Button    buy_terrain        = (Button)dialog_layout.findViewById(R.id.buy_terrain);
            buy_terrain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_terrain_sku);

                }
            });

            final ImageView lock_ramp        = (ImageView)dialog_layout.findViewById(R.id.lock_ramp);
            final TextView  name_ramp        = (TextView)dialog_layout.findViewById(R.id.name_ramp);
            final TextView  price_ramp        = (TextView)dialog_layout.findViewById(R.id.price_ramp);
            final Button    buy_ramp        = (Button)dialog_layout.findViewById(R.id.buy_ramp);
            buy_ramp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_ramp_sku);

                }
            });

            final ImageView lock_actions        = (ImageView)dialog_layout.findViewById(R.id.lock_action);
            final TextView  name_actions        = (TextView)dialog_layout.findViewById(R.id.name_action);
            final TextView  price_actions        = (TextView)dialog_layout.findViewById(R.id.price_action);
            final Button    buy_actions        = (Button)dialog_layout.findViewById(R.id.buy_action);
            buy_actions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_actions_sku);

                }
            });

            final ImageView lock_loop        = (ImageView)dialog_layout.findViewById(R.id.lock_loop);
            final TextView  name_loop        = (TextView)dialog_layout.findViewById(R.id.name_loop);
            final TextView  price_loop        = (TextView)dialog_layout.findViewById(R.id.price_loop);
            final Button    buy_loop        = (Button)dialog_layout.findViewById(R.id.buy_loop);
            buy_loop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_loop_sku);

                }
            });

            final ImageView lock_head        = (ImageView)dialog_layout.findViewById(R.id.lock_heading);
            final TextView  name_head        = (TextView)dialog_layout.findViewById(R.id.name_heading);
            final TextView  price_head        = (TextView)dialog_layout.findViewById(R.id.price_heading);
            final Button    buy_head        = (Button)dialog_layout.findViewById(R.id.buy_heading);
            buy_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launch_buy(activity, product_heading_sku);

                }
            });

            final ImageView lock_ac       = (ImageView)dialog_layout.findViewById(R.id.lock_ac);
            final TextView  name_ac       = (TextView)dialog_layout.findViewById(R.id.name_ac);
            final TextView  price_ac      = (TextView)dialog_layout.findViewById(R.id.price_ac);
            final Button    buy_ac        = (Button)dialog_layout.findViewById(R.id.buy_ac);
            buy_ac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launch_buy(activity, product_ac_sku);
            }
        });



        // Redraws all eleven rows from the current fields. This is the object that getProducts and
        // handlePurchase call through update_view_callback, and it keeps this dialog's views until
        // a later show_inapp replaces it.
        Interfaces.Update_dialog_itemsListener update_callback = new Interfaces.Update_dialog_itemsListener() {
            @Override
            public void callback() {
                update_inapp_view(appcontext, product_adds_sku,product_adds_purchased,name_adds,price_adds,lock_adds, buy_adds);
                update_inapp_view(appcontext, product_virtualstick_sku,product_virtualstick_purchased,name_vs,price_vs,lock_vs, buy_vs);
                update_inapp_view(appcontext, product_followme_sku,product_followme_purchased,name_follow,price_follow,lock_follow, buy_follow);
                update_inapp_view(appcontext, product_tracking_sku,product_tracking_purchased,name_track,price_track,lock_track, buy_track);
                update_inapp_view(appcontext, product_cinematic_sku,product_cinematic_purchased,name_cinematic,price_cinematic,lock_cinematic, buy_cinematic);
                update_inapp_view(appcontext, product_terrain_sku,product_terrain_purchased,name_terrain,price_terrain,lock_terrain, buy_terrain);
                update_inapp_view(appcontext, product_actions_sku,product_actions_purchased,name_actions,price_actions,lock_actions, buy_actions);
                update_inapp_view(appcontext, product_ramp_sku,product_ramp_purchased,name_ramp,price_ramp,lock_ramp, buy_ramp);
                update_inapp_view(appcontext, product_loop_sku,product_loop_purchased,name_loop,price_loop,lock_loop, buy_loop);
                update_inapp_view(appcontext, product_heading_sku,product_heading_purchased,name_head,price_head,lock_head, buy_head);
                update_inapp_view(appcontext, product_ac_sku,product_ac_purchased,name_ac,price_ac,lock_ac, buy_ac);

            }
        };

        // The refresh callback is registered only in this branch, so a call made while
        // disconnected installs no listener and only reconnects.
        if (billing_connected) {

            setupdateviewcallback(update_callback);
            // Draws the rows once with whatever is loaded now. Rows whose details are still null
            // keep their layout defaults until the callback runs after a successful query.
            update_inapp_view(appcontext, product_adds_sku,product_adds_purchased,name_adds,price_adds,lock_adds, buy_adds);
            update_inapp_view(appcontext, product_virtualstick_sku,product_virtualstick_purchased,name_vs,price_vs,lock_vs, buy_vs);
            update_inapp_view(appcontext, product_followme_sku,product_followme_purchased,name_follow,price_follow,lock_follow, buy_follow);
            update_inapp_view(appcontext, product_tracking_sku,product_tracking_purchased,name_track,price_track,lock_track, buy_track);
            update_inapp_view(appcontext, product_cinematic_sku,product_cinematic_purchased,name_cinematic,price_cinematic,lock_cinematic, buy_cinematic);
            update_inapp_view(appcontext, product_terrain_sku,product_terrain_purchased,name_terrain,price_terrain,lock_terrain, buy_terrain);
            update_inapp_view(appcontext, product_actions_sku,product_actions_purchased,name_actions,price_actions,lock_actions, buy_actions);
            update_inapp_view(appcontext, product_ramp_sku,product_ramp_purchased,name_ramp,price_ramp,lock_ramp, buy_ramp);
            update_inapp_view(appcontext, product_loop_sku,product_loop_purchased,name_loop,price_loop,lock_loop, buy_loop);
            update_inapp_view(appcontext, product_heading_sku,product_heading_purchased,name_head,price_head,lock_head, buy_head);
            update_inapp_view(appcontext, product_ac_sku,product_ac_purchased,name_ac,price_ac,lock_ac, buy_ac);


            // The dialog is skipped when the activity is finishing, since it needs a live window.
            // The rows and the refresh callback are set up either way.
            if (!activity.isFinishing()){

                // The isTablet boolean resource picks the dialog_style theme on tablets and a
                // full-screen black theme elsewhere.
                int style = activity.getResources().getBoolean(R.bool.isTablet) ? R.style.dialog_style : android.R.style.Theme_Black_NoTitleBar_Fullscreen;
                AlertDialog dialog = new AlertDialog.Builder(activity,style)
                        .setTitle("").setView(dialog_layout)
                        .setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Closing only cancels the dialog; the registered refresh callback
                                // stays in update_view_callback.
                                dialog.cancel();
                            }
                        }).create();

                dialog.show();

            }
        }
        else {
            // billing is not connected, try to connect again
            onRegister();

        }
    }

    /**
     * Fills one row from its details and owned flag; a null details field returns without touching
     * the row. The display name is found by comparing the SKU id with each id resource in turn, so
     * an id that matches none leaves the name text unchanged while price, button and icon are
     * still updated.
     */
    private void update_inapp_view (Context context,  SkuDetails productSKU, boolean product_purchased, TextView name_item, TextView price,ImageView lock, Button button)
    {
        if (productSKU != null) {

            //Set the name based on the SKU

            if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_remove_ads_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_remove_ads));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_virtualstick_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_virtualstick));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_followme_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_followme));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_tracking_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_tracking));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_cinematic_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_cinematic));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_terrain_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_terrain));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_ramp_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_ramp));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_actions_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_actions));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_loop_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_loop));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_heading_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_heading));
            }
            else if (productSKU.getSku().equals(context.getResources().getString(R.string.unlock_advancedconf_sku))){
                name_item.setText(context.getResources().getString(R.string.unlock_ac));
            }
            //Set the price of this product, from the SKU details
            price.setText(productSKU.getPrice());
            //If we have the product, display it as purchased and disable the button


            if (product_purchased) {
                // A purchased row disables its button, so a new flow for the same product can't be
                // started from that row while it shows as purchased.
                button.setEnabled(false);  //true = button is active, false = grey'ed out and inactive
                button.setText(context.getResources().getString(R.string.Purchased));
                lock.setImageDrawable(context.getResources().getDrawable(R.drawable.unlock_icon));
            }
            else {
                // not been purchased yet
                button.setEnabled(true);  //true = button is active, false = grey'ed out and inactive
                // Unpurchased rows are re-enabled and relabelled because the same views are
                // redrawn on every refresh, and a row can go from purchased back to locked through
                // the unspecified-state branch of handlePurchase.
                button.setText(context.getResources().getString(R.string.Purchase));
                lock.setImageDrawable(context.getResources().getDrawable(R.drawable.lock_icon));
            }
        }
    }
 }
