/*
 * Checks the premium menu and the entitlements the app derives from the backend's purchase
 * records. The offerMemberExtensions and memberExtensionPage helpers put the store's prices and
 * the backend's product on the member extension plans, then open that tab. A bought plan is
 * applied to a gate through a chain of dialogs, each awaited with idleUntil. backendPurchases
 * reads the records the backend holds, and fetchPurchases refreshes the app's cached user info
 * from them. Together these let the tests compare what the backend stores with what the app
 * grants.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.MainActivity;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.inAppPurchase.FragmentMemberExtendMain;
import tw.evvedor.inAppPurchase.FragmentMemberExtendProduct;
import tw.evvedor.inAppPurchase.FragmentPremiumMain;
import tw.evvedor.model.billing.BillingSkuInfoBuilder;
import tw.evvedor.model.billing.WrapperBilling;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;

/** The premium menu and the entitlements that come from the backend's purchase records. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends AppRun {

    @Test
    public void premiumMenuShowsThreeEntriesAndOpensTheMemberExtension() throws Exception {
        MainActivity main = logInAndOpenMain();
        GridView grid = open(main, FragmentPremiumMain.newInstance()).getView().findViewById(R.id.gridview_premium);
        // The menu offers three entries, and the first one opens the member extension page.
        assertEquals(3, grid.getAdapter().getCount());

        View first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.rl_contain).performClick();
        idleUntil(() -> page(main) instanceof FragmentMemberExtendMain);
    }

    /** The store sells the three member extensions. */
    static void offerMemberExtensions(MainActivity main) {
        // Prices are in micros: 2990000, 9990000 and 14990000 show as $2.99, $9.99 and $14.99.
        BillingClient.offer(main.getString(R.string.google_play_extend_s), "inapp", "+10", "USD", 2990000, null, null);
        BillingClient.offer(main.getString(R.string.google_play_extend_m), "inapp", "+50", "USD", 9990000, null, null);
        BillingClient.offer(main.getString(R.string.google_play_extend_l), "inapp", "+90", "USD", 14990000, null, null);
        // Only the smallest extension gets a backend product here. Its last argument, 20, is the
        // member limit the purchase test later reads back from the gate.
        backend.recordProduct(main.getString(R.string.google_play_extend_s), 4, "P1Y", 20);
    }

    /** The premium page's member extension tab, once the store's prices are on its plans. */
    static FragmentMemberExtendProduct memberExtensionPage(MainActivity main) throws Exception {
        GridView grid = open(main, FragmentPremiumMain.newInstance()).getView().findViewById(R.id.gridview_premium);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_contain).performClick();
        // The child tab can be attached before its plans are filled, so the wait also requires at
        // least seven adapter items.
        idleUntil(() -> page(main) instanceof FragmentMemberExtendMain && page(main).getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentMemberExtendProduct && ((FragmentMemberExtendProduct) f).adapter.getItemCount() >= 7));
        // findFirst().get() cannot fail here, because the wait above has already seen such a
        // fragment.
        return (FragmentMemberExtendProduct) page(main).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentMemberExtendProduct).findFirst().get();
    }

    @Test
    public void aMemberExtensionBoughtOnThePremiumPageIsVerifiedAndAppliedToAGate() throws Exception {
        MainActivity main = logInAndOpenMain();
        PKDevice gate = addGate("GATE0TESTUID00000041", "Front gate");
        offerMemberExtensions(main);
        FragmentMemberExtendProduct product = memberExtensionPage(main);
        RecyclerView plans = product.getView().findViewById(R.id.rv_member_extends_plan);
        // The page's one plan list has the page to itself, not a band beside the other pages' lists.
        assertTrue(plans.getHeight() > product.getView().getHeight() / 2);
        // Row 2 is the first plan row, the +10 extension, identified by its $2.99 price.
        View plan10 = row(plans, 2);
        assertTrue(((TextView) plan10.findViewById(R.id.tv_member_price)).getText().toString().startsWith("$2.99"));

        BillingClient.buyNextFlow();
        plan10.findViewById(R.id.cl_all_container).performClick();
        // One entry in purchasePlans means the store flow ended paid and the app recorded the
        // plan.
        idleUntil(() -> product.purchasePlans.size() == 1);
        // Row 0 now holds the bought plan, and tapping it opens the dialog for choosing a gate.
        row(plans, 0).findViewById(R.id.cl_all_container).performClick();
        // A single item in the dialog is the one gate added above.
        idleUntil(() -> product.dialog.adapter != null && product.dialog.adapter.getItemCount() == 1);
        row(product.dialog.recyclerView, 0).performClick();
        idleUntil(() -> product.dialog.getChildFragmentManager().findFragmentByTag("DialogMessage") != null);
        // The binding only proceeds from the negative button of this confirmation, as the
        // following wait for the gate's uuid shows.
        product.dialog.getChildFragmentManager().findFragmentByTag("DialogMessage").getView().findViewById(R.id.bt_negative).performClick();
        // The binding is verified through the backend's record, which then carries the gate's
        // uuid.
        idleUntil(() -> backendPurchases().contains("\"uuid\":\"GATE0TESTUID00000041\""));
        // The gate's member limit is the plan's, in the app too.
        idleUntil(() -> Integer.valueOf(20).equals(gate.getMaxUsage()));
    }

    /** Without a test's buy call the store's flow ends as the user's cancel: of two flows, only the one the test paid for is bought. */
    @Test
    public void aFlowNobodyPaysForEndsUnpaid() throws Exception {
        MainActivity main = logInAndOpenMain();
        offerMemberExtensions(main);
        // The medium extension also needs a backend product so that the paid flow below can
        // complete.
        backend.recordProduct(main.getString(R.string.google_play_extend_m), 4, "P1Y");
        FragmentMemberExtendProduct product = memberExtensionPage(main);
        RecyclerView plans = product.getView().findViewById(R.id.rv_member_extends_plan);
        // Row 2, the small plan, is tapped before any buy call, so its flow ends unpaid.
        row(plans, 2).findViewById(R.id.cl_all_container).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the store answers on the main thread: this flow has ended
        BillingClient.buyNextFlow();
        // Row 3, the medium plan, is the only flow paid for.
        row(plans, 3).findViewById(R.id.cl_all_container).performClick();
        idleUntil(() -> product.purchasePlans.size() == 1);
        String records = backendPurchases();
        // The backend records name only the paid medium plan, not the unpaid small one.
        assertTrue(records.contains(main.getString(R.string.google_play_extend_m)));
        assertFalse(records.contains(main.getString(R.string.google_play_extend_s)));
    }

    /** The user's purchase records as the backend lists them. */
    static String backendPurchases() {
        try {
            // Any failure is rethrown as an AssertionError. This lets the method be called inside
            // idleUntil lambdas without declaring a checked exception.
            java.net.HttpURLConnection list = request("GET", "purchases", SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().getAccessToken(), null);
            return new String(list.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Only a verified record in its date range grants the subscription; an unverified one grants nothing. */
    @Test
    public void aPurchaseThatIsNotVerifiedGrantsNothing() throws Exception {
        logInAndOpenMain();
        String sku = BillingSkuInfoBuilder.getSubscriptionSkus().get(0).getSku();
        // The closing brace is left off, so that each post below can append its own ending.
        String record = "{\"product_id\":\"" + sku + "\",\"token\":\"t1\",\"order_id\":\"o1\","
                + "\"start_at\":\"2000-01-01 00:00:00\",\"end_at\":\"2999-01-01 00:00:00\"";
        // The backend accepts the unchecked variant with 200, yet the app must not grant IFTTT
        // access from it.
        assertEquals(200, AppRun.call("POST", "purchases/verify", record + ",\"unchecked\":true}"));
        // Purchases are fetched after each post, so that the cached user info reflects the record
        // just added.
        fetchPurchases();
        assertFalse(SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().isAllowAccessIFTTTControl());

        assertEquals(200, AppRun.call("POST", "purchases/verify", record + "}"));
        fetchPurchases();
        assertTrue(SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().isAllowAccessIFTTTControl());
    }

    private static void fetchPurchases() throws InterruptedException {
        // A one-element array lets the callback lambda set the flag, which a plain local would not
        // allow.
        boolean[] done = {false};
        WrapperBilling.fetchAllPurchasesInfo(null, null, event -> done[0] = true);
        idleUntil(() -> done[0]);
    }
}
