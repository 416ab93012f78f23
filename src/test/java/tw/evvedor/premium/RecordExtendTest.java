/*
 * Covers record extension plans and remote function plans as the app shows them from the backend's
 * purchase records. record builds one verified purchase JSON, and tab waits until a page's child
 * fragment of a given type is attached and has a view. The first test buys a plan through the
 * store, binds it to a gate through the plan and activation dialogs, and then reopens the page to
 * see it listed. The second posts records directly and checks that the remote function records tab
 * shows them.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.DialogMessage;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.inAppPurchase.DialogBindExtendRecordProduct;
import tw.evvedor.inAppPurchase.FragmentRecordExtendMain;
import tw.evvedor.inAppPurchase.FragmentRecordExtendProduct;
import tw.evvedor.inAppPurchase.FragmentRecordExtendRecord;
import tw.evvedor.inAppPurchase.FragmentRemoteFunctionPremiumMain;
import tw.evvedor.inAppPurchase.FragmentRemoteFunctionProduct;
import tw.evvedor.inAppPurchase.FragmentRemoteFunctionRecord;

/** Record extensions and remote-function plans, from the purchase records the backend keeps. */
@RunWith(RobolectricTestRunner.class)
public class RecordExtendTest extends AppRun {

    /**
     * The token is derived from the order id, so each record gets a distinct token. The 2000 to
     * 2999 range keeps every record current.
     */
    private static String record(String productId, int useType, String orderId) {
        return "{\"product_id\":\"" + productId + "\",\"product_type\":2,\"use_type\":" + useType + ",\"order_id\":\"" + orderId
                + "\",\"token\":\"t-" + orderId + "\",\"start_at\":\"2000-01-01 00:00:00\",\"end_at\":\"2999-01-01 00:00:00\"}";
    }

    private static <T extends Fragment> T tab(Fragment main, Class<T> type) throws InterruptedException {
        // A tab may exist before its view is created, so the wait requires both before the cast
        // below.
        idleUntil(() -> main.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(main.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void aBoughtRecordPlanIsActivatedOnAGateAndListedInTheRecords() throws Exception {
        MainActivity main = logInAndOpenMain();
        addGate("GATE0TESTUID00000031", "Front gate");
        String sku = main.getString(R.string.google_play_restore_data);
        // 4990000 micros shows as $4.99, the prefix the wait below expects on the product's price.
        BillingClient.offer(sku, "inapp", "3 months", "USD", 4990000, null, null);
        backend.recordProduct(sku, 5, "P3M");

        Fragment extend = open(main, FragmentRecordExtendMain.newInstance());
        FragmentRecordExtendProduct product = tab(extend, FragmentRecordExtendProduct.class);
        RecyclerView plans = product.getView().findViewById(R.id.rvRecordExtendPlan);
        // Five rows and the store price together mean the plan list is ready to buy from.
        idleUntil(() -> plans.getAdapter().getItemCount() == 5 && product.price.startsWith("$4.99"));
        BillingClient.buyNextFlow();
        // Row 2 is the store plan. A sixth row appearing afterwards means the purchase was added
        // to the list.
        row(plans, 2).findViewById(R.id.htPurchasePlanContainer).performClick();
        idleUntil(() -> plans.getAdapter().getItemCount() == 6);
        // Row 0 is now the bought plan, and tapping it opens the dialog listing gates to activate
        // it on.
        row(plans, 0).findViewById(R.id.htPurchasePlanContainer).performClick();

        idleUntil(() -> product.planDialog != null && product.planDialog.recyclerView != null
                && product.planDialog.recyclerView.getAdapter().getItemCount() == 1);
        row(product.planDialog.recyclerView, 0).performClick();
        // The activation dialog is shown under the same "DialogMessage" tag the message dialogs
        // use, so the wait checks its type.
        idleUntil(() -> product.planDialog.getChildFragmentManager().findFragmentByTag("DialogMessage") instanceof DialogBindExtendRecordProduct.DialogActivateRecordPlan);
        Fragment activate = product.planDialog.getChildFragmentManager().findFragmentByTag("DialogMessage");
        activate.getView().findViewById(R.id.btn_confirm).performClick();
        // A message dialog appearing under the activation dialog is the sign that activation
        // finished.
        idleUntil(() -> activate.getChildFragmentManager().findFragmentByTag("DialogMessage") instanceof DialogMessage);

        // A new page is opened so that both tabs load again from the backend rather than from the
        // first page's state.
        Fragment again = open(main, FragmentRecordExtendMain.newInstance());
        FragmentRecordExtendRecord records = tab(again, FragmentRecordExtendRecord.class);
        FragmentRecordExtendProduct left = tab(again, FragmentRecordExtendProduct.class);
        idleUntil(() -> records.adapter.getItemCount() == 1 && left.purchases != null);
    }

    @Test
    public void remoteFunctionPlansShowInTheirRecords() throws Exception {
        MainActivity main = logInAndOpenMain();
        // Two records are posted, with use types 6 and 5, while the records tab is expected to
        // hold only one entry.
        assertEquals(200, call("POST", "purchases/verify", record(main.getString(R.string.google_play_upgrade), 6, "rf-1")));
        assertEquals(200, call("POST", "purchases/verify", record(main.getString(R.string.google_play_restore_data), 5, "rec-2")));

        Fragment plans = open(main, FragmentRemoteFunctionPremiumMain.newInstance());
        FragmentRemoteFunctionRecord records = tab(plans, FragmentRemoteFunctionRecord.class);
        FragmentRemoteFunctionProduct product = tab(plans, FragmentRemoteFunctionProduct.class);
        idleUntil(() -> records.adapter.getItemCount() == 1 && product.purchases != null);
        // With at least one record, the tab shows its record layout.
        assertEquals(View.VISIBLE, records.getView().findViewById(R.id.cl_has_record).getVisibility());
    }
}
