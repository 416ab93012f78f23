/*
 * Covers the widget subscription, the choice of which gates the widgets offer, binding a
 * home-screen widget to a gate, and opening the app from a bound widget. subscribe posts a
 * verified monthly widget record and fetches purchases the way the app does. listedGate adds a
 * gate and waits until the device list has rebuilt the widget items. The tests drive widgets
 * through Robolectric's AppWidgetManager shadow and read the results from
 * SharedPreferencesDatabase's widget maps and from the intents each click starts.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.devicecontrol.FragmentDeviceHome;
import tw.evvedor.model.billing.WrapperBilling;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.widget.ChowWidgetProvider1;
import tw.evvedor.widget.FragmentWidgetBilling;
import tw.evvedor.widget.FragmentWidgetHome;
import tw.evvedor.widget.WidgetBindDeviceListActivity;

/** Widget subscription, choosing the widget devices, binding a widget to a gate and opening the app from it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetBindTest extends AppRun {

    /** A verified monthly widget subscription in the backend, fetched as the app does. */
    private static void subscribe(Application app) throws Exception {
        // The product id is the first entry of this array followed by
        // ".widget_1month_subscription", which is why the rotation test expects the monthly flag
        // and not the yearly one.
        String promo = app.getResources().getStringArray(R.array.array_7f030008)[0];
        assertEquals(200, call("POST", "purchases/verify", "{\"product_id\":\"" + promo + ".widget_1month_subscription\",\"token\":\"w1\","
                + "\"start_at\":\"2000-01-01 00:00:00\",\"end_at\":\"2999-01-01 00:00:00\"}"));
        boolean[] done = {false};
        // The two null arguments are passed as they are; only the callback is needed, to know when
        // the fetch has finished.
        WrapperBilling.fetchAllPurchasesInfo(null, null, event -> done[0] = true);
        idleUntil(() -> done[0]);
    }

    /** A gate on the device list, which offers its door to the widgets. */
    private static PKDevice listedGate(MainActivity main, String uid) throws Exception {
        PKDevice gate = addGate(uid, "Garage");
        // The list's reload clears it and builds it again from the backend's answer.
        FragmentManagerDevices home = (FragmentManagerDevices) open(main, FragmentManagerDevices.newInstance());
        // The wait has three conditions: loading must be off, the gate must be registered with the
        // application, and the widget item list must be non-empty. Only then is the gate available
        // to widgets.
        idleUntil(() -> !home.loading && PKApplication.getDevice(uid) != null && !SharedPreferencesDatabase.getInstance().getListWidgetItem().isEmpty());
        return gate;
    }

    @Test
    public void withoutASubscriptionTheWidgetRowOffersBothPlans() throws Exception {
        MainActivity main = logInAndOpenMain();
        tapAccountRow(main, R.string.my_account_title_widget);
        // Without a subscription, the widget row leads to the billing page rather than the widget
        // home.
        idleUntil(() -> page(main) instanceof FragmentWidgetBilling);
        ListView plans = page(main).getView().findViewById(R.id.list_view_promo);
        // The promo list holds two plans, monthly and yearly.
        assertEquals(2, plans.getAdapter().getCount());
        assertFalse(SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().isAllowAccessWidgetControl());
    }

    @Test
    public void tappingAnUnboundWidgetBindsItToTheChosenGate() throws Exception {
        MainActivity main = logInAndOpenMain();
        Application app = RuntimeEnvironment.getApplication();
        subscribe(app);
        PKDevice gate = listedGate(main, "GATE0TESTUID00000041");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget is created unbound, so its enter button starts the binding flow instead of a
        // command.
        int widgetId = shadowOf(widgets).createWidget(ChowWidgetProvider1.class, R.layout.widget_chow_10_2);

        // This result is thrown away; only the intent read after the click is checked.
        lastStarted();
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.deviceButtonDeviceEnter).performClick();
        Intent bind = lastStarted();
        // The click on an unbound widget starts WidgetBindDeviceListActivity.
        assertEquals(WidgetBindDeviceListActivity.class.getName(), bind.getComponent().getClassName());
        WidgetBindDeviceListActivity list = Robolectric.buildActivity(WidgetBindDeviceListActivity.class, bind).setup().get();
        // Row 0 is the only listed gate.
        row(list.getRvBindDevice(), 0).findViewById(R.id.layout_device_list_item).performClick();

        // The binding is stored as the gate's uuid with "_1" appended, for example
        // "GATE0TESTUID00000041_1".
        assertEquals(gate.getUuid() + "_1", SharedPreferencesDatabase.getInstance().getMapWidgetIdBindDevice().get(widgetId));
        // After the choice the bind activity finishes itself.
        idleUntil(list::isFinishing);
    }

    @Test
    public void aGateSwitchedOffInTheWidgetListIsNoLongerOffered() throws Exception {
        MainActivity main = logInAndOpenMain();
        subscribe(RuntimeEnvironment.getApplication());
        PKDevice gate = listedGate(main, "GATE0TESTUID00000042");
        tapAccountRow(main, R.string.my_account_title_widget);
        // With a subscription, the same account row opens the widget home instead.
        idleUntil(() -> page(main) instanceof FragmentWidgetHome);
        ListView devices = page(main).getView().findViewById(R.id.lv_widget_home_device);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        ((CompoundButton) row.findViewById(R.id.switch_button)).setChecked(false);

        // Switching the row off stores FALSE under the same uuid-plus-"_1" key used for bindings.
        assertEquals(Boolean.FALSE, SharedPreferencesDatabase.getInstance().getMapWidgetEnableStatus().get(gate.getUuid() + "_1"));
        // A hand-built bind intent is enough here. Widget id 7 does not need to exist, because
        // only the offered list is checked.
        Intent bind = new Intent().putExtra("WIDGET_EVENT", "BIND_DEVICE").putExtra("WIDGET_ID", 7);
        // The disabled gate is the only one, so the bind list is empty.
        assertTrue(Robolectric.buildActivity(WidgetBindDeviceListActivity.class, bind).setup().get().getWidgetItems().isEmpty());
    }

    @Test
    public void theWidgetPageOfASubscriberOutlastsARotationOfThePhone() throws Exception {
        MainActivity main = logInAndOpenMain();
        subscribe(RuntimeEnvironment.getApplication());
        tapAccountRow(main, R.string.my_account_title_widget);
        idleUntil(() -> page(main) instanceof FragmentWidgetHome);

        // turn returns the rotated activity, and its current page must still be the widget home.
        FragmentWidgetHome home = (FragmentWidgetHome) page(turn(main));
        // The monthly flag is set and the yearly one is not, matching the one product subscribe
        // recorded.
        assertTrue(home.is1MonthPurchase());
        assertFalse(home.is1YearPurchase());
    }

    @Test
    public void aBoundWidgetsTitleOpensItsGatesPage() throws Exception {
        MainActivity main = logInAndOpenMain();
        Application app = RuntimeEnvironment.getApplication();
        subscribe(app);
        PKDevice gate = listedGate(main, "GATE0TESTUID00000043");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(ChowWidgetProvider1.class, R.layout.widget_chow_10_2);
        // The binding is written directly, bypassing the list activity, so that this test starts
        // from a bound widget.
        SharedPreferencesDatabase.getInstance().saveWidgetIDBindDevice(widgetId, gate.getUuid() + "_1");
        // This broadcast asks the provider to redraw the widget for its new binding.
        app.sendBroadcast(new Intent(app, ChowWidgetProvider1.class).setAction("WIDGET_BIND_DEVICE").putExtra("WIDGET_ID", widgetId));
        // Idling the main looper delivers the broadcast before the widget's views are read.
        shadowOf(Looper.getMainLooper()).idle();

        lastStarted();
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.buttonPicDeviceTitle).performClick();
        Intent open = lastStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The intent is handed to the running main activity, which must then switch to the gate's
        // page.
        deliver(open);
        idleUntil(() -> page(main) instanceof FragmentDeviceHome);
    }
}
