/*
 * Robolectric tests drive the launcher's shop dialog and the mission settings dialog, then check
 * the static has_unlocked_ flags on Definitions that gate paid features. The PRODUCTS table ties
 * each buy button and name view to its SKU string and the flag that buying it should set. A test
 * stages a purchase outcome on BillingClient with completeNextPurchaseForTest before it clicks,
 * then idles the looper so the result is handled. Flags are read and cleared by reflection over
 * the public fields of Definitions, and they are cleared after every test because static state
 * outlives a single test.
 */
package red.waypoint.RedWaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import red.waypoint.Common.Definitions;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesTest {

    /** Per product: buy button, name view, SKU string, name string, the flag it opens. */
    private static final Object[][] PRODUCTS = {
            {R.id.buy_adds, R.id.name_adds, R.string.unlock_remove_ads_sku, R.string.unlock_remove_ads, "has_unlocked_ads"},
            {R.id.buy_virtualstick, R.id.name_virtualstick, R.string.unlock_virtualstick_sku, R.string.unlock_virtualstick, "has_unlocked_virtualstick"},
            {R.id.buy_followme, R.id.name_followme, R.string.unlock_followme_sku, R.string.unlock_followme, "has_unlocked_followme"},
            {R.id.buy_track, R.id.name_track, R.string.unlock_tracking_sku, R.string.unlock_tracking, "has_unlocked_tracking"},
            {R.id.buy_cinematic, R.id.name_cinematic, R.string.unlock_cinematic_sku, R.string.unlock_cinematic, "has_unlocked_cinematic"},
            {R.id.buy_terrain, R.id.name_terrain, R.string.unlock_terrain_sku, R.string.unlock_terrain, "has_unlocked_terrain"},
            {R.id.buy_ramp, R.id.name_ramp, R.string.unlock_ramp_sku, R.string.unlock_ramp, "has_unlocked_ramp"},
            {R.id.buy_action, R.id.name_action, R.string.unlock_actions_sku, R.string.unlock_actions, "has_unlocked_actions"},
            {R.id.buy_loop, R.id.name_loop, R.string.unlock_loop_sku, R.string.unlock_loop, "has_unlocked_loop"},
            {R.id.buy_heading, R.id.name_heading, R.string.unlock_heading_sku, R.string.unlock_heading, "has_unlocked_heading"},
            {R.id.buy_ac, R.id.name_ac, R.string.unlock_advancedconf_sku, R.string.unlock_ac, "has_unlocked_advanced_conf"},
    };

    @After
    public void reset() throws Exception {
        // Stages a null SKU with state 0 so that an outcome staged by one test cannot complete a
        // purchase click in the next test.
        BillingClient.completeNextPurchaseForTest(null, 0);
        lockAll();
        // This static flag survives between tests, so it is cleared before the next test builds
        // its own launcher.
        GlobalVarsClass.main_dialog_opened = false;
    }

    @Test
    public void shopFromTheLauncherListsTheProducts() {
        ActivityConnection launcher = Screens.launcher();
        Dialog shop = openShop(launcher);
        for (Object[] p : PRODUCTS) {
            // Index 3 of a row is the expected name string and index 1 is the view that shows it.
            assertEquals(launcher.getString((Integer) p[3]), ((TextView) shop.findViewById((Integer) p[1])).getText().toString());
            Button buy = shop.findViewById((Integer) p[0]);
            assertTrue(buy.isEnabled());
            assertEquals(launcher.getString(R.string.Purchase), buy.getText().toString());
        }
    }

    @Test
    public void purchaseIsAcknowledgedAndOpensOnlyItsOwnGate() throws Exception {
        ActivityConnection launcher = Screens.launcher();
        Dialog shop = openShop(launcher);
        for (Object[] p : PRODUCTS) {
            // Each purchase is staged for the row's SKU (index 2) before its button is clicked, so
            // the click completes as PURCHASED.
            BillingClient.completeNextPurchaseForTest(launcher.getString((Integer) p[2]), Purchase.PurchaseState.PURCHASED);
            Button buy = shop.findViewById((Integer) p[0]);
            buy.performClick();
            Screens.idle();
            // unlocked() joins every open flag name, so equality with a single name proves that
            // exactly one gate opened. For example, "has_unlocked_ads has_unlocked_loop" would
            // fail the check for the ads row.
            assertEquals(p[4], unlocked());
            assertFalse(buy.isEnabled());
            assertEquals(launcher.getString(R.string.Purchased), buy.getText().toString());
            // The flags are cleared after each product so that the next product's check sees only
            // its own flag.
            lockAll();
        }
        // Every purchase held by the launcher's billing client must have been acknowledged.
        for (Purchase bought : store(launcher).queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            assertTrue(bought.isAcknowledged());
        }
    }

    @Test
    public void pendingOrFailedPurchaseOpensNothing() throws Exception {
        ActivityConnection launcher = Screens.launcher();
        Dialog shop = openShop(launcher);
        // A pending purchase is staged only for follow-me. The later track click has nothing
        // staged.
        BillingClient.completeNextPurchaseForTest(launcher.getString(R.string.unlock_followme_sku), Purchase.PurchaseState.PENDING);
        shop.findViewById(R.id.buy_followme).performClick();
        Screens.idle();
        shop.findViewById(R.id.buy_track).performClick(); // the store ends this flow unpaid
        Screens.idle();
        // An empty string means that no has_unlocked_ flag is true.
        assertEquals("", unlocked());
        // The first recorded purchase is the pending follow-me purchase, and it must stay
        // unacknowledged.
        assertFalse(store(launcher).queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0).isAcknowledged());
        assertTrue(shop.findViewById(R.id.buy_followme).isEnabled());
    }

    @Test
    public void withoutPurchaseFollowMeStaysLocked() {
        ActivityOnMission screen = Screens.open(Screens.launcher(), R.id.fly_button);
        screen.findViewById(R.id.config_mission_button).performClick();
        Screens.idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        AdapterView<?> auto = settings.findViewById(R.id.mission_mode_auto_sp);
        // The listener is called directly with the FOLLOWME ordinal as the spinner position, so
        // the spinner entries must follow the enum order.
        auto.getOnItemSelectedListener().onItemSelected(auto, null, Definitions.MissionAUTOMode.FOLLOWME.ordinal(), 0);
        Screens.idle();
        assertTrue(GlobalVarsClass.selected_mAutoMode != Definitions.MissionAUTOMode.FOLLOWME);
        assertEquals(screen.getString(R.string.free_not_available),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    private static Dialog openShop(ActivityConnection launcher) {
        launcher.findViewById(R.id.shop_button).performClick();
        Screens.idle();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        return shop;
    }

    private static BillingClient store(ActivityConnection launcher) {
        // The client is reached in two reflective steps: first the launcher's "inapp" field, then
        // that object's "billingClient" field.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(launcher, "inapp"), "billingClient");
    }

    /** The names of the open gates, space separated. */
    private static String unlocked() throws Exception {
        StringBuilder open = new StringBuilder();
        // getFields returns only public fields. The flags are static, so getBoolean is called with
        // a null instance.
        for (Field f : Definitions.class.getFields()) {
            if (f.getName().startsWith("has_unlocked_") && f.getBoolean(null)) open.append(open.length() > 0 ? " " : "").append(f.getName());
        }
        return open.toString();
    }

    private static void lockAll() throws Exception {
        for (Field f : Definitions.class.getFields()) {
            // setBoolean(null, false) clears each static flag, whatever value a test left in it.
            if (f.getName().startsWith("has_unlocked_")) f.setBoolean(null, false);
        }
    }
}
