/*
 * Exercises home-screen widgets through Robolectric's AppWidgetManager shadow, with commands sent
 * through the backend replacement. The first test runs WidgetPostRequestService synchronously
 * before and after posting a widget purchase record. Its result is read as the count of success
 * broadcasts collected by successes. The second test buys the monthly widget plan through the
 * store on the widget billing page. It then checks that the account row switches from billing to
 * the widget home.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.widget.ChowWidgetProvider1;
import tw.evvedor.widget.FragmentWidgetBilling;
import tw.evvedor.widget.FragmentWidgetHome;
import tw.evvedor.widget.WidgetPostRequestService;

/** Home-screen widgets through Robolectric's AppWidgetManager, commands through the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppRun {

    @Test
    public void aWidgetCommandGoesThroughThePostServiceOnlyWhenTheWidgetIsPaid() throws Exception {
        logInAndOpenMain();
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ChowWidgetProvider1.class, R.layout.widget_chow_1_2r_2c);
        // A freshly created widget has no device bound to it.
        assertEquals("", SharedPreferencesDatabase.getInstance().getMapWidgetIdBindDevice().get(widgetId));

        // The device is created in the backend with status 201, so that the command below has a
        // gate to act on.
        assertEquals(201, call("POST", "devices", "{\"uuid\":\"gate-w1\",\"uid\":\"gate-w1\",\"name\":\"Gate\"}"));
        Intent command = new Intent(app, WidgetPostRequestService.class).putExtra("UUID", "gate-w1")
                .putExtra("COMMAND", "open").putExtra("PINCODE", "1234").putExtra("WIDGET_ID", widgetId);
        // handleIntent runs the service's work on the test thread, so the broadcasts exist as soon
        // as it returns.
        Robolectric.buildIntentService(WidgetPostRequestService.class, command).create().handleIntent();
        // Without a widget purchase, the command produces no success broadcast.
        assertEquals(0, successes(app));

        String promo = app.getResources().getStringArray(R.array.array_7f030008)[0];
        // Here the record carries only the promo's product id, and the backend still answers 200.
        assertEquals(200, call("POST", "purchases/verify", "{\"product_id\":\"" + promo + "\"}"));
        Robolectric.buildIntentService(WidgetPostRequestService.class, command).create().handleIntent();
        // The count covers every broadcast sent so far, so 1 means that only the paid run
        // succeeded.
        assertEquals(1, successes(app));
    }

    @Test
    public void aSubscriptionBoughtOnTheWidgetPageShowsItsPriceAndOpensTheWidgetPage() throws Exception {
        MainActivity main = logInAndOpenMain();
        String[] skus = main.getResources().getStringArray(R.array.promo_sku_list);
        // Prices are in micros: 1990000 is $1.99 and 11990000 is $11.99.
        BillingClient.offer(skus[0], "subs", "1 month", "USD", 1990000, "P1M", "p1m");
        BillingClient.offer(skus[1], "subs", "1 year", "USD", 11990000, "P1Y", "pay1y");
        // Only the monthly plan gets a backend product, and it is the one bought below.
        backend.recordProduct(skus[0], 0, "P1M");
        tapAccountRow(main, R.string.my_account_title_widget);
        idleUntil(() -> page(main) instanceof FragmentWidgetBilling);

        FragmentWidgetBilling billing = (FragmentWidgetBilling) page(main);
        ListView plans = billing.getView().findViewById(R.id.list_view_promo);
        // The row's price text is the period code followed by the store price, giving "P1M $1.99".
        idleUntil(() -> ((TextView) plans.getAdapter().getView(0, null, plans).findViewById(R.id.tv_price)).getText().toString().equals("P1M $1.99"));
        BillingClient.buyNextFlow();
        plans.getAdapter().getView(0, null, plans).findViewById(R.id.container).performClick();
        // The page's monthly flag and the cached user info must both show the subscription before
        // the row is tapped again.
        idleUntil(() -> billing.isMonthSubscribed() && SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().isAllowAccessWidgetControl());
        tapAccountRow(main, R.string.my_account_title_widget);
        idleUntil(() -> page(main) instanceof FragmentWidgetHome);
    }

    private static long successes(Application app) {
        // Only success broadcasts whose SHOW_SUCCESS_ICON extra is true are counted. A missing
        // extra counts as false.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "WIDGET_COMMAND_SUCCESS".equals(i.getAction())
                && i.getBooleanExtra("SHOW_SUCCESS_ICON", false)).count();
    }
}
