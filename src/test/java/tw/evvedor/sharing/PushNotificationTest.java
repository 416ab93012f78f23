/*
 * Exercises the app's notification paths against the backend replacement and the simulated gate
 * that GatePageSession supplies, starting each test from a freshly registered account that is
 * logged in. Turning the notification switch on must leave this phone's push registration ID among
 * the gate's push tokens on the backend. The location setting must start MyGPSService in the
 * foreground, with a notification on a channel the app registered. A Bluetooth alarm sent for the
 * gate must post exactly one notification, and its tap intent, run through PKOpenAppService, must
 * reopen MainActivity on that gate's page. Each test waits for results with idleUntil.
 */
package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.widget.ListView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.jpush.android.api.JPushInterface;
import tw.evvedor.FragmentNotifyManager;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.devicecontrol.FragmentDeviceHome;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.notify.MyGPSService;
import tw.evvedor.notify.PKOpenAppService;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC004Editor;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.http.TpnsRestCmdModel;

/** Push registration with the push server, and a device event shown as a notification that opens its device. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends GatePageSession {

    /**
     * Asks the adapter for row 0 with no view to recycle, so each call returns that row as bound
     * from the adapter's current data rather than a view built earlier; the main switch is taken
     * to be the sb_enable view of this first row.
     */
    private static SwitchButton mainSwitch(MainActivity main) {
        ListView rows = (ListView) view(main, R.id.iv_notification_list);
        return rows.getAdapter().getView(0, null, rows).findViewById(R.id.sb_enable);
    }

    @Test
    public void turningNotificationsOnRegistersThisPhoneForItsGates() throws Exception {
        // An earlier test's application would have left its push clients, which hold that test's backend.
        TpnsRestCmdModel.wipeData();
        MainActivity main = logIn(register());
        addGateOnPhone(main);
        open(main, new FragmentNotifyManager());
        // The main switch acts only on a change from what its row shows, and the row shows the result once the push server answered.
        if (mainSwitch(main).isChecked()) {
            // A fresh row is built for each access, so the wait below re-reads the adapter's state
            // and sees the switch off only once the app has updated its data.
            mainSwitch(main).setChecked(false);
            idleUntil(() -> !mainSwitch(main).isChecked());
        }
        // Starting from off, this is always a real change, so the switch's handler sends the
        // registration.
        mainSwitch(main).setChecked(true);

        // The ID that the JPush library holds for this phone is the token that the backend must
        // end up listing for the gate's uid.
        String phone = JPushInterface.getRegistrationID(main);
        idleUntil(() -> backend.pushTokens(gate.uid).contains(phone));
    }

    @Test
    public void withItsSettingOnTheMainScreenStartsTheLocationService() throws Exception {
        // Both location permissions are granted before login, so the main screen is not held up by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Saved before the main screen opens, so it reads the setting as on when it starts.
        SharedPreferencesDatabase.getInstance().saveLocationService(true);
        MainActivity main = logIn(register());
        Intent started;
        // Steps through every service the app started until MyGPSService's intent turns up. Other
        // services are skipped, and running out returns null, which fails the assertion below.
        do {
            started = shadowOf(main.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(MyGPSService.class.getName()));
        assertNotNull(started);
        // Only onCreate runs here, so the foreground notification must already be posted by the
        // end of the service's creation.
        ServiceController<MyGPSService> service = Robolectric.buildService(MyGPSService.class, started).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        service.destroy();
    }

    @Test
    public void aGatesBluetoothEventIsNotifiedAndTheTapOpensTheAppOnThatGate() throws Exception {
        MainActivity main = logIn(register());
        // The maker's record of the gate, which the list that the tapped app loads builds it from.
        backend.recordUnit(gate.uid, "1", "PS19042", "196");
        addGateOnPhone(main);
        // A C004 characteristic holding a text event, decoded by its editor with a remote device
        // so that it has a source. It is then handed to the connection's online-alarm broadcast
        // under the gate's uid.
        BluetoothGattCharacteristic value = new BluetoothGattCharacteristic(CharC004Editor.UUID_C004, 0, 0);
        value.setValue("GATE OPENED;src=P9999999");
        CharC004Editor event = new CharC004Editor(value, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:00:00:00:00:AA"));
        event.decodeDataFromChar();
        BtWbt01Connection.sendOnlineAlarmBroadcast(gate.uid, event);

        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // Waits for exactly one notification; a second posting of the same event would keep this
        // condition false.
        idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent is unwrapped to the intent it saved. PKOpenAppService
        // is then created with that intent, and startCommand runs it, which must start
        // MainActivity.
        Robolectric.buildService(PKOpenAppService.class, shadowOf(shown.contentIntent).getSavedIntent()).create().startCommand(0, 1);
        Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The gate's uid travels as the NotificationUid extra, and the new main screen uses it to
        // choose which gate to show.
        assertEquals(gate.uid, opened.getStringExtra("NotificationUid"));
        // The main screen it opens, in place of the old one, goes on to that gate's page.
        closeScreens();
        MainActivity tapped = keep(Robolectric.buildActivity(MainActivity.class, opened).setup());
        idleUntil(() -> top(tapped) instanceof FragmentDeviceHome);
    }

    @Test
    public void theLocationServicesNotificationGoesOutOnAChannelTheAppMade() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SharedPreferencesDatabase.getInstance().saveLocationService(true);
        MainActivity main = logIn(register());
        Intent started;
        do {
            started = shadowOf(main.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(MyGPSService.class.getName()));
        // Picks up the service intent the same way as the test above, then creates MyGPSService
        // from it.
        ServiceController<MyGPSService> service = Robolectric.buildService(MyGPSService.class, started).create();
        // From Android 8 on, a notification with no channel of the app is refused.
        String channel = shadowOf(service.get()).getLastForegroundNotification().getChannelId();
        assertNotNull(channel);
        // The channel must be one that the app registered with NotificationManager, not just a
        // name set on the notification.
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        service.destroy();
    }
}
