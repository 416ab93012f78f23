package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.inAppPurchase.FragmentMemberExtendMain;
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
        assertEquals(3, grid.getAdapter().getCount());

        View first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.rl_contain).performClick();
        idleUntil(() -> page(main) instanceof FragmentMemberExtendMain);
    }

    /** Only a verified record in its date range grants the subscription; an unverified one grants nothing. */
    @Test
    public void aPurchaseThatIsNotVerifiedGrantsNothing() throws Exception {
        logInAndOpenMain();
        String sku = BillingSkuInfoBuilder.getSubscriptionSkus().get(0).getSku();
        String record = "{\"product_id\":\"" + sku + "\",\"token\":\"t1\",\"order_id\":\"o1\","
                + "\"start_at\":\"2000-01-01 00:00:00\",\"end_at\":\"2999-01-01 00:00:00\"";
        assertEquals(200, AppRun.call("POST", "purchases/verify", record + ",\"unchecked\":true}"));
        fetchPurchases();
        assertFalse(SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().isAllowAccessIFTTTControl());

        assertEquals(200, AppRun.call("POST", "purchases/verify", record + "}"));
        fetchPurchases();
        assertTrue(SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().isAllowAccessIFTTTControl());
    }

    private static void fetchPurchases() throws InterruptedException {
        boolean[] done = {false};
        WrapperBilling.fetchAllPurchasesInfo(null, null, event -> done[0] = true);
        idleUntil(() -> done[0]);
    }
}
