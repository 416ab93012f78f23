/*
 * Drives the IFTTT control screens from a logged-in main activity, polling with idleUntil until
 * the fragment each step waits for is shown. Entitlement reaches the app in one of two ways. In
 * one, a purchase record is posted straight to the backend's purchases/verify endpoint. In the
 * other, a store offer is bought through BillingClient.buyNextFlow. Either way the test only
 * checks that FragmentIFTTTHome replaces FragmentIFTTTBilling. The applet test opens
 * FragmentIFTTTHome directly and inspects the intent that one applet row starts.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.FragmentIFTTTBilling;
import tw.evvedor.FragmentIFTTTHome;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.model.billing.BillingSkuInfoBuilder;

/** IFTTT control: the subscribe page for users without it, the applets for users with it. */
@RunWith(RobolectricTestRunner.class)
public class IftttTest extends AppRun {

    @Test
    public void aSubscriptionFoundByRestoreOpensTheIftttApplets() throws Exception {
        MainActivity main = logInAndOpenMain();
        tapAccountRow(main, R.string.my_account_title_add_ask_alexa);
        // The account row leads to the billing page here because no subscription record exists
        // yet.
        idleUntil(() -> page(main) instanceof FragmentIFTTTBilling);

        // The product id comes from the app's first subscription SKU, so the record names a
        // product the app maps to IFTTT access. The 2000 to 2999 date range keeps the current date
        // inside it.
        String sku = BillingSkuInfoBuilder.getSubscriptionSkus().get(0).getSku();
        assertEquals(200, call("POST", "purchases/verify", "{\"product_id\":\"" + sku + "\",\"token\":\"t1\",\"order_id\":\"o1\","
                + "\"start_at\":\"2000-01-01 00:00:00\",\"end_at\":\"2999-01-01 00:00:00\"}"));
        // The record was posted after the billing page opened, so the page only reaches the
        // applets after this press makes the app look again.
        main.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> page(main) instanceof FragmentIFTTTHome);
    }

    @Test
    public void aSubscriptionBoughtOnTheIftttPageShowsItsPriceAndOpensTheApplets() throws Exception {
        MainActivity main = logInAndOpenMain();
        String sku = main.getString(R.string.ifttt_subscription_product_id);
        // The price is given in micros, so 19990000 is 19.99 and shows as "USD $19.99" in the row
        // checked below.
        BillingClient.offer(sku, "subs", "IFTTT", "USD", 19990000, "P1Y", "p1y");
        // The backend also needs the product listed, besides the store offering it.
        backend.recordProduct(sku, 0, "P1Y");
        tapAccountRow(main, R.string.my_account_title_add_ask_alexa);
        idleUntil(() -> page(main) instanceof FragmentIFTTTBilling);

        ListView plans = page(main).getView().findViewById(R.id.billing_item_list);
        // The price arrives asynchronously, so each poll builds a fresh view of row 0 from the
        // adapter and reads its price text.
        idleUntil(() -> ((TextView) plans.getAdapter().getView(0, null, plans).findViewById(R.id.txt_recyclerview_item_ifttt_billing_price))
                .getText().toString().endsWith("USD $19.99"));
        // This must come before the click, so that the flow the click starts ends as paid.
        BillingClient.buyNextFlow();
        plans.getAdapter().getView(0, null, plans).findViewById(R.id.cel_recyclerview_item_ifttt_billing).performClick();
        idleUntil(() -> page(main) instanceof FragmentIFTTTHome);
    }

    @Test
    public void anAppletOpensIftttInTheBrowser() throws Exception {
        MainActivity main = logInAndOpenMain();
        RecyclerView applets = open(main, new FragmentIFTTTHome()).getView().findViewById(R.id.iftttAppletsList);
        assertEquals(4, applets.getAdapter().getItemCount());
        // This result is thrown away; only the intent read after the click is checked.
        lastStarted();
        // Row 1 is the second of the four applets.
        row(applets, 1).findViewById(R.id.actionIft).performClick();

        Intent browser = lastStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The applet opens a view intent on the IFTTT site rather than a page inside the app.
        assertTrue(browser.getDataString().startsWith("https://ifttt.com/"));
    }
}
