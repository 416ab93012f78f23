/*
 * Hosts every page in one container and reacts to bus events by swapping fragments, changing the
 * toolbar or status bar, or logging out. onCreate registers the Bluetooth notify receiver and the
 * doorbell observer, and onDestroy removes them. The start page, the shared-rights request and
 * billing setup run only on a fresh start, not on recreation. Every launch intent, whether it
 * arrives in onCreate or onNewIntent, goes through handleIntent. A static reference to the live
 * instance lets static callers show a toast.
 */
package tw.evvedor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.thingclips.smart.android.camera.sdk.ThingIPCSdk;
import com.thingclips.smart.android.camera.sdk.bean.ThingDoorBellCallModel;
import com.thingclips.smart.android.camera.sdk.callback.ThingSmartDoorBellObserver;
import com.thingclips.smart.sdk.bean.DeviceBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.evvedor.ViewModel.TuyaNotificationBufferModel;
import tw.evvedor.devicecontrol.FragmentDeviceHome;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.evvedor.events.PtDeviceSelectEvent;
import tw.evvedor.events.PtLogoutEvent;
import tw.evvedor.events.PtMenuPressEvent;
import tw.evvedor.model.billing.BillingSkuInfoBuilder;
import tw.evvedor.model.billing.WrapperBilling;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.notify.MyGPSService;
import tw.evvedor.notify.WBT01BtNotifyReceiver;
import tw.evvedor.widget.WidgetHelper;
import tw.lanmeto.log.Debug;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.connection.BtWbt01Connection;

/**
 * The navigation hub: hosts every screen fragment that a CurrentFragmentSwitchEvent names, with
 * the device list as the start page.
 */
public class MainActivity extends CenterTitleActivity {
    /**
     * Holds the most recently created instance. onDestroy clears it only when it still points at
     * this object, so if an older instance is destroyed after a newer one was created, the newer
     * reference and its receiver stay in place.
     */
    private static MainActivity current = null;
    /** Shows the events that a Bluetooth gate reports while the app is open. */
    private final WBT01BtNotifyReceiver btNotifyReceiver = new WBT01BtNotifyReceiver();
    /** Opens the call screen when a Tuya doorbell rings while the app is open. */
    private final ThingSmartDoorBellObserver doorBellObserver = new ThingSmartDoorBellObserver() {
        @Override
        public void doorBellCallDidReceivedFromDevice(ThingDoorBellCallModel callModel, DeviceBean deviceBean) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDoorBellCalling.newInstanceFromModel(callModel)));
        }
    };
    /**
     * Lists the extras that clearIntentExtras removes, including both navigation keys that
     * handleNotificationIntent reads.
     */
    private static final String[] NOTIFICATION_EXTRAS = {"NotificationUid", "NotificationSrc", "NotificationMessage", "OnlineAlarmInfo",
            "gwId", "gwDevType", "gwItem", "gwType", "gwAlarmTime", "gwCapDir", "gwOpt", "gwGroup", "gwSensorName",
            "Navigation Uid", "Navigation Product Index"};

    /**
     * Is a sticky event: type 0 hides the back arrow, and any other type shows it only when the
     * back stack has entries.
     */
    public static class PtToolbarChangeEvent {
        public int toolbarType;

        public PtToolbarChangeEvent(int toolbarType) {
            this.toolbarType = toolbarType;
        }

        public int getToolbarType() {
            return toolbarType;
        }
    }

    public static class PageFuncTypeChange {
        public static final int defaultType = 0;
        public static final int alternateType = 1;
        public int type;

        public PageFuncTypeChange(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * When edgeToEdge is true the window draws under the system bars; when false, content is
     * fitted inside them.
     */
    public static class PtStatusBarChangeEvent {
        public boolean edgeToEdge;

        public PtStatusBarChangeEvent(boolean edgeToEdge) {
            this.edgeToEdge = edgeToEdge;
        }

        public boolean isEdgeToEdge() {
            return edgeToEdge;
        }
    }

    /**
     * Is a marker event that asks for the shared-device rights to be fetched again.
     */
    public static class UserNeedUpdateSharedDeviceControllableEvent {
        public UserNeedUpdateSharedDeviceControllableEvent() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(this);
        current = this;
        BtWbt01Connection.registerBtNotifyReceiver(this, btNotifyReceiver);
        // This observer is removed in every onDestroy, whereas the receiver is unregistered only
        // by the current instance.
        ThingIPCSdk.getDoorbell().getIPCDoorBellManagerInstance().addObserver(doorBellObserver);
        // The location service runs while its setting is on.
        if (SharedPreferencesDatabase.getInstance().loadLocationService()) {
            ContextCompat.startForegroundService(this, new Intent(this, MyGPSService.class));
        }
        // savedInstanceState is null only on a fresh start; on recreation the fragment manager
        // restores the pages, so this block is skipped.
        if (savedInstanceState == null) {
            FragmentReplacer.replaceFragmentWithBackStack(getSupportFragmentManager(), R.id.container, FragmentManagerDevices.newInstance(), false);
            // Shared gates are built unauthorized until this answer (or its cached copy) gives their rights.
            BackendRestCmdModel.requestSharedDeviceControllableGet(null);
            // The store's client for the logged-in user: it checks the store's purchases with the backend, and RevenueCat observes them.
            PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
            // When no user is stored, billing is not set up.
            if (user != null) {
                WrapperBilling.initBilling(this, new WrapperBilling.Init.ActionInfo(getPackageName(), BillingSkuInfoBuilder.getAllSkus(),
                        "app_", getString(R.string.revenuecat_api_key), user), null, null);
            }
        }
        // Runs on every create, including a recreated one.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The device list reads the notification extras from getIntent().
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        if (current == this) {
            current = null;
            BtWbt01Connection.unregisterBtNotifyReceiver(null, btNotifyReceiver);
        }
        ThingIPCSdk.getDoorbell().getIPCDoorBellManagerInstance().removeObserver(doorBellObserver);
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        WidgetHelper.INSTANCE.handleWidgetEvent(intent);
        // A Tuya page reads the message that opened the app (a ring starts talk) from this buffer once its preview runs.
        String message = intent.getStringExtra("NotificationMessage");
        // A missing message is stored as "", and each new intent overwrites the previous content.
        ViewModelProviders.of(this).get(TuyaNotificationBufferModel.class).setContent(message == null ? "" : message);
        Uri data = intent.getData();
        // Only a data URI whose path is exactly /sharedevice opens the shared-device page, which
        // goes through the CurrentFragmentSwitchEvent handler.
        if (data != null && "/sharedevice".equals(data.getPath())) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentSharedDeviceHome()));
        }
    }

    /**
     * Opens the page of the device that a notification or a device's broadcast names.
     */
    public static void handleNotificationIntent(Intent intent) {
        if (intent == null) return;
        // "Navigation Uid" takes priority, and "uid" is read only when it is absent.
        String uid = intent.getStringExtra("Navigation Uid");
        if (uid == null) {
            uid = intent.getStringExtra("uid");
        }
        // An unknown device leaves the intent untouched, and nothing is posted.
        if (uid == null || PKApplication.getDevice(uid) == null) return;
        // Only this key is removed, so a uid taken from "uid" stays on the intent.
        intent.removeExtra("Navigation Uid");
        // The product index defaults to 1. The event is posted sticky so a subscriber registered
        // later still receives it; the handler then removes it.
        EventBus.getDefault().postSticky(new PtDeviceSelectEvent(uid, intent.getIntExtra("Navigation Product Index", 1)));
    }

    public static void clearIntentExtras(Intent intent) {
        if (intent == null) return;
        for (String key : NOTIFICATION_EXTRAS) {
            intent.removeExtra(key);
        }
    }

    public static void showMessage(String message) {
        // When no instance is live, the message is dropped.
        if (current != null) {
            Toast.makeText(current, message, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CurrentFragmentSwitchEvent event) {
        Fragment fragment = event.getFragment();
        if (fragment == null) return;
        FragmentManager manager = getSupportFragmentManager();
        // The pops are queued before the new page, not run at once: a page may post this from inside
        // its own callbacks (a dialog's dismiss), and must not be torn down under them.
        if (event.getReplace()) {
            // Back to the device list first, then the new page on top of it.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Traces of the steps below: a non-home page with replace pops everything and is then
        // added with back stack; the device list without replace also pops everything and is added
        // with false; a non-home page without replace is pushed on top of the current page.
        boolean isHome = fragment instanceof FragmentManagerDevices;
        if (isHome && !event.getReplace()) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentReplacer.replaceFragmentWithBackStack(manager, R.id.container, fragment, !isHome);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtDeviceSelectEvent event) {
        // Removed first, so the event is handled once even when it turns out to be invalid.
        EventBus.getDefault().removeStickyEvent(event);
        // A device that has disappeared by the time the event arrives is logged and ignored.
        if (event.getUuid() == null || PKApplication.getDevice(event.getUuid()) == null) {
            Debug.logError("Invalid device uuid = " + event.getUuid());
            return;
        }
        // The device page is pushed onto whatever page is showing and receives the whole device
        // list.
        FragmentReplacer.replaceFragmentWithBackStack(getSupportFragmentManager(), R.id.container,
                FragmentDeviceHome.newInstance(event.getUuid(), event.getProductIndex(), PKApplication.getDeviceList()), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtMenuPressEvent event) {
        // Is the toolbar's up arrow, handled the same way as in onOptionsItemSelected.
        if (event.getMenuId() == android.R.id.home) {
            onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtLogoutEvent event) {
        PKApplication.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task means back from the login screen cannot return to these pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtDeviceAddEvent event) {
        // After a device is added, replace is true, so the stack is emptied and a fresh device
        // list is shown.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance(), true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserNeedUpdateSharedDeviceControllableEvent event) {
        BackendRestCmdModel.requestSharedDeviceControllableGet(null);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtToolbarChangeEvent event) {
        // Because the event is sticky, the last posted type applies once this subscriber
        // registers. For example, type 1 on a bare device list with an empty stack still shows no
        // arrow.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        // Type 0 is the device list style toolbar, without the back arrow.
        actionBar.setDisplayHomeAsUpEnabled(event.getToolbarType() != 0 && getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentBasic.ChangeTitleBarColorEvent event) {
        // The color is a resource id, and a layout without a toolbar view is left alone.
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, event.getColor()));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentManagerDevices.EventUpdateStatusBarColor event) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, event.getColorRes()));
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes, and the other flags are kept. Setting it makes
        // the status bar icons dark for a light background.
        decor.setSystemUiVisibility(event.isLight() ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtStatusBarChangeEvent event) {
        // edgeToEdge true turns off fitting the decor to the system windows.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), !event.isEdgeToEdge());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the up arrow; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
