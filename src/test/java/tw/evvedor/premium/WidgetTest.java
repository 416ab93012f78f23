package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.widget.ChowWidgetProvider1;
import tw.evvedor.widget.WidgetPostRequestService;

/** Home-screen widgets through Robolectric's AppWidgetManager, commands through the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppRun {

    @Test
    public void aWidgetCommandGoesThroughThePostServiceOnlyWhenTheWidgetIsPaid() throws Exception {
        logInAndOpenMain();
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ChowWidgetProvider1.class, R.layout.widget_chow_1_2r_2c);
        assertEquals("", SharedPreferencesDatabase.getInstance().getMapWidgetIdBindDevice().get(widgetId));

        assertEquals(201, call("POST", "devices", "{\"uuid\":\"gate-w1\",\"uid\":\"gate-w1\",\"name\":\"Gate\"}"));
        Intent command = new Intent(app, WidgetPostRequestService.class).putExtra("UUID", "gate-w1")
                .putExtra("COMMAND", "open").putExtra("PINCODE", "1234").putExtra("WIDGET_ID", widgetId);
        Robolectric.buildIntentService(WidgetPostRequestService.class, command).create().handleIntent();
        assertEquals(0, successes(app));

        String promo = app.getResources().getStringArray(0x7f030008)[0];
        assertEquals(200, call("POST", "purchases/verify", "{\"product_id\":\"" + promo + ".widget_1month_subscription\"}"));
        Robolectric.buildIntentService(WidgetPostRequestService.class, command).create().handleIntent();
        assertEquals(1, successes(app));
    }

    private static long successes(Application app) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "WIDGET_COMMAND_SUCCESS".equals(i.getAction())
                && i.getBooleanExtra("SHOW_SUCCESS_ICON", false)).count();
    }
}
