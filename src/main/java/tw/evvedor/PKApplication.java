/*
 * Keeps the app-wide state that screens and services reach through static calls: the backend
 * runtime databases, the in-memory device list with its uuid maps, the per-device connections and
 * the session flags. onCreate must run first, since it sets the singleton, builds both
 * BackendDatabase objects from system properties or string resources, and registers activity
 * tracking, network monitoring, the doorbell alarm receiver and the widget receiver. Devices enter
 * through addDevice, which places them in the shared list under its lock and attaches net and
 * Bluetooth connections from ConnectionFactory; backend registration, storage through
 * PreferenceDeviceDatabase and removal build on that. Logout and relaunch go through
 * clearAccountData, which empties the list, the maps and the factory's connections.
 */
package tw.evvedor;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.database.PreferenceDeviceDatabase;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.notify.PKOpenAppService;
import tw.evvedor.product.AutoProduct;
import tw.evvedor.product.accessories.ChowHub;
import tw.evvedor.widget.WidgetMainBroadcastReceiver;
import tw.lanmeto.log.Debug;
import tw.mibezo.AWSIotEndpoint;
import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.connection.ConnectionFactory;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.product.IProduct;
import tw.solbelio.wrapper.GWellDoorBellLib;

/**
 * The application: holds the backend runtime data, the device registry and its storage, the
 * connections and the session state that the screens reach through its static members.
 */
public class PKApplication extends Application implements IBasicApplication {

    // Keys of PKDevice's notify configuration
    public static final String CONFIG_NOTIFY_ON_OPENED = "CONFIG_NOTIFY_ON_OPENED";
    public static final String CONFIG_NOTIFY_ON_OPENING = "CONFIG_NOTIFY_ON_OPENING";
    public static final String CONFIG_NOTIFY_ON_CLOSED = "CONFIG_NOTIFY_ON_CLOSED";
    public static final String CONFIG_NOTIFY_ON_CLOSING = "CONFIG_NOTIFY_ON_CLOSING";
    public static final String CONFIG_NOTIFY_ON_STOPPED = "CONFIG_NOTIFY_ON_STOPPED";
    public static final String CONFIG_NOTIFY_ON_EXT_PIN_1 = "CONFIG_NOTIFY_ON_EXT_PIN_1";
    public static final String CONFIG_NOTIFY_ON_SHARING_001 = "CONFIG_NOTIFY_ON_SHARING_001";
    public static final String CONFIG_NOTIFY_ON_SHARING_002 = "CONFIG_NOTIFY_ON_SHARING_002";
    public static final String CONFIG_NOTIFY_ON_SHARING_003 = "CONFIG_NOTIFY_ON_SHARING_003";
    public static final String CONFIG_NOTIFY_ON_SHARING_1 = "CONFIG_NOTIFY_ON_SHARING_1";
    public static final String CONFIG_NOTIFY_ON_SHARING_2 = "CONFIG_NOTIFY_ON_SHARING_2";
    public static final String CONFIG_NOTIFY_ON_SHARING_3 = "CONFIG_NOTIFY_ON_SHARING_3";
    public static final String CONFIG_NOTIFY_ON_SHARING_4 = "CONFIG_NOTIFY_ON_SHARING_4";
    public static final String CONFIG_NOTIFY_ON_SHARING_5 = "CONFIG_NOTIFY_ON_SHARING_5";
    public static final String CONFIG_NOTIFY_ON_GATE_RESET = "CONFIG_NOTIFY_ON_GATE_RESET";
    public static final String CONFIG_NOTIFY_ON_BATTERY_LOW = "CONFIG_NOTIFY_ON_BATTERY_LOW";
    public static final String CONFIG_NOTIFY_ON_TURN_NO_POWER = "CONFIG_NOTIFY_ON_TURN_NO_POWER";
    public static final String CONFIG_NOTIFY_ON_TURN_BACK_POWER = "CONFIG_NOTIFY_ON_TURN_BACK_POWER";
    public static final String CONFIG_NOTIFY_ON_POSITION_CHANGED = "CONFIG_NOTIFY_ON_POSITION_CHANGED";
    public static final String NOTIFY_SOUND_TYPE = "NOTIFY_SOUND_TYPE";

    // Gate and light status names compared with PtGateUpdateEvent.getGateName()
    public static final String GATE_STATUS_UPDATE_1 = "GATE_STATUS_UPDATE_1";
    public static final String GATE_STATUS_UPDATE_2 = "GATE_STATUS_UPDATE_2";
    public static final String GATE_STATUS_UPDATE_3 = "GATE_STATUS_UPDATE_3";
    public static final String GATE_STATUS_UPDATE_4 = "GATE_STATUS_UPDATE_4";
    public static final String GATE_STATUS_UPDATE_5 = "GATE_STATUS_UPDATE_5";
    public static final String GATE_STATUS_UPDATE_6 = "GATE_STATUS_UPDATE_6";
    public static final String GATE_STATUS_UPDATE_7 = "GATE_STATUS_UPDATE_7";
    public static final String GATE_STATUS_UPDATE_8 = "GATE_STATUS_UPDATE_8";
    public static final String GATE_STATUS_UPDATE_9 = "GATE_STATUS_UPDATE_9";
    public static final String GATE_STATUS_UPDATE_10 = "GATE_STATUS_UPDATE_10";
    public static final String GATE_STATUS_UPDATE_11 = "GATE_STATUS_UPDATE_11";
    public static final String GATE_STATUS_UPDATE_12 = "GATE_STATUS_UPDATE_12";
    public static final String GATE_STATUS_UPDATE_13 = "GATE_STATUS_UPDATE_13";
    public static final String GATE_STATUS_UPDATE_14 = "GATE_STATUS_UPDATE_14";
    public static final String GATE_STATUS_UPDATE_15 = "GATE_STATUS_UPDATE_15";
    public static final String GATE_STATUS_UPDATE_16 = "GATE_STATUS_UPDATE_16";
    public static final String LIGHT_STATUS_UPDATE_1 = "LIGHT_STATUS_UPDATE_1";
    public static final String LIGHT_STATUS_UPDATE_2 = "LIGHT_STATUS_UPDATE_2";
    public static final String LIGHT_STATUS_UPDATE_3 = "LIGHT_STATUS_UPDATE_3";

    // History action codes
    public static final String ACTION_PRESSING_1 = "PRESSING_1";
    public static final String ACTION_PRESSING_2 = "PRESSING_2";
    public static final String ACTION_PRESSING_3 = "PRESSING_3";
    public static final String ACTION_DETECTING = "DETECTING";
    public static final String ACTION_IDLING = "IDLING";
    public static final String ACTION_LOCKED_1 = "LOCKED_1";
    public static final String ACTION_LOCKED_2 = "LOCKED_2";
    public static final String ACTION_LOCKED_3 = "LOCKED_3";
    public static final String ACTION_LOCKED_4 = "LOCKED_4";
    public static final String ACTION_UNLOCKED_1 = "UNLOCKED_1";
    public static final String ACTION_UNLOCKED_2 = "UNLOCKED_2";
    public static final String ACTION_CREATURE_IN = "CREATURE_IN";
    public static final String ACTION_MOVING_BODY = "MOVING_BODY";
    public static final String ACTION_NOTIFICATION_1 = "NOTIFICATION_1";
    public static final String ACTION_NOTIFICATION_2 = "NOTIFICATION_2";
    public static final String ACTION_NOTIFICATION_3 = "NOTIFICATION_3";
    public static final String ACTION_NOTIFICATION_4 = "NOTIFICATION_4";

    // Push message bodies
    public static final String DOOR1_MESSAGE = "DOOR1_MESSAGE";
    public static final String DOOR1_ALT_MESSAGE = "DOOR1_ALT_MESSAGE";
    public static final String DOOR2_MESSAGE = "DOOR2_MESSAGE";
    public static final String DOOR2_ALT_MESSAGE = "DOOR2_ALT_MESSAGE";
    public static final String DOOR3_MESSAGE = "DOOR3_MESSAGE";
    public static final String DOOR3_ALT_MESSAGE = "DOOR3_ALT_MESSAGE";
    public static final String ALIAS_MESSAGE = "ALIAS_MESSAGE";
    public static final String ALIAS_MESSAGE_KEYWORD = "ALIAS_MESSAGE_KEYWORD";
    public static final String PROGRESS_START_MESSAGE = "PROGRESS_START_MESSAGE";
    public static final String PROGRESS_END_MESSAGE = "PROGRESS_END_MESSAGE";
    /**
     * Serves both as the request code of the alarm's PendingIntent and as the notification id
     * under tag GWELL, so each new doorbell alarm replaces the previous one.
     */
    public static final int ONLINE_ALARM_NOTIFICATION_ID = 2000;

    /**
     * Values of appState; updateAppState maps an online result to APP_STATE_ONLINE.
     */
    public static final int APP_STATE_OFFLINE = 0;
    public static final int APP_STATE_ONLINE = 1;

    public static String[] stringEntries = new String[0];
    public static int refreshCount = 0;

    /**
     * Set in onCreate and read by every static helper that needs a Context or builds connections;
     * a call made before onCreate sees null.
     */
    private static PKApplication instance = null;
    /**
     * Built in onCreate from the backend.host property or the backend_host resource; the secondary
     * one uses backend.host.secondary and falls back to the primary host.
     */
    private static BackendDatabase runtimeData = null;
    private static BackendDatabase secondaryRuntimeData = null;
    /**
     * The live device list; it is also the lock that the methods scanning or changing it take.
     */
    private static ArrayList<PKDevice> deviceList = new ArrayList<>();
    /**
     * Maps uuid to priority, written by addDevice and putUuidPriority; its keys are what
     * refreshTempUuidMap copies.
     */
    private static final Map<String, Integer> deviceUuidMap = new HashMap<>();
    /**
     * Maps uuid to the PIN received with a share, written only by putUuidPinCode and emptied by
     * clearAccountData.
     */
    private static final Map<String, String> uuidPinCodeMap = new HashMap<>();
    private static final Map<String, String> tempUuidMap = new HashMap<>();
    /**
     * Holds the latest gate command text per uuid, set by onGateCmdSent and emptied by
     * clearPendingActions.
     */
    private static final Map<String, String> pendingGateCmdMap = new HashMap<>();
    private static final Map<String, Integer> actionStringMap = new HashMap<>();
    /**
     * Activities in creation order: the callbacks registered in onCreate add each one on create
     * and remove it on destroy.
     */
    private static final List<Activity> activityList = new ArrayList<>();
    private static int appState = APP_STATE_OFFLINE;
    private static boolean loginState = false;
    private static boolean deviceListSynced = false;
    private static boolean backendSynced = false;
    private static Location lastLocation = null;

    public int onlineCheckInterval = 3500;
    private boolean needReloadData = false;
    private boolean needRefresh = false;
    private boolean deviceAdded = false;
    private boolean online = false;
    private boolean iotcRdtInitialized = false;
    private @Nullable LinkProperties cellphoneLinkProperties = null;

    /**
     * Shows a GWell doorbell's online alarm as a notification that opens the app on that device.
     */
    public static final BroadcastReceiver doorBellListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent extra carries the alarm as JSON; if parsing yields null the alarm is
            // dropped and nothing is shown.
            String alarmJson = intent.getStringExtra("OnlineAlarmInfo");
            GWellDoorBellLib.OnlineAlarmInfo info = GWellDoorBellLib.OnlineAlarmInfo.fromJson2(alarmJson);
            if (info == null) return;
            // The notification title falls back to the raw source id when no listed device has
            // that uuid.
            PKDevice device = getDevice(info.srcId);
            Intent appIntent = new Intent(context, PKOpenAppService.class)
                    .putExtra("OnlineAlarmInfo", alarmJson)
                    .putExtra("NotificationUid", info.srcId)
                    .putExtra("gwId", info.srcId);
            // FLAG_UPDATE_CURRENT with the fixed request code rewrites the extras of the one
            // pending intent, so tapping opens the latest alarm's device; newer Android releases
            // require a mutability flag such as FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getService(context, ONLINE_ALARM_NOTIFICATION_ID, appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on; creating the same channel id again doesn't
            // reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("GWELL", "GWELL", NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "GWELL")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(device != null ? device.getDisplayName() : info.srcId)
                    .setContentText(info.sensorName)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // Same tag and id every time, so a newer alarm replaces the one shown instead of
            // stacking.
            manager.notify("GWELL", ONLINE_ALARM_NOTIFICATION_ID, builder.build());
        }
    };

    /**
     * Posted as a sticky EventBus event by the network callback, so a subscriber that registers
     * later still receives the latest online state.
     */
    public static class NetworkChangeChangeEvent {
        public boolean online;

        public NetworkChangeChangeEvent(boolean online) {
            this.online = online;
        }

        public boolean isOnline() {
            return online;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: classes with static initialisers read getInstance().getString(...).
        instance = this;
        // What Firebase's init provider does before the application starts where library manifests are merged.
        FirebaseApp.initializeApp(this);
        // A JVM system property, when set, overrides the host from resources; with neither
        // property set, both databases use R.string.backend_host.
        String host = System.getProperty("backend.host", getString(R.string.backend_host));
        String secondaryHost = System.getProperty("backend.host.secondary", host);
        runtimeData = new BackendDatabase(host, false);
        secondaryRuntimeData = new BackendDatabase(secondaryHost, false);

        // Only create and destroy are tracked, which keeps activityList in creation order for
        // isForegroundMainActivity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                activityList.remove(activity);
            }
        });
        registerNetworkCallback();
        // The native doorbell library is set up only on supported ABIs, while the alarm receiver
        // below is registered either way.
        if (FeatureAccessPriority.isGWellAbiSupported()) {
            // The last value is what the library's AP-mode pairing reads as the doorbell's AP name prefix (WrapperUDPLib.getLibDir).
            GWellDoorBellLib.initLibrary(this, getPackageName(), "", getAppVersionName(this), "GW_AP_");
            // The doorbell cloud's host setting goes in through the cloud client's own debug-host switch.
            com.cydara.http.HttpMethods.getInstance().logError(System.getProperty("p2p.cloud.host", getString(R.string.p2p_cloud_host)));
            com.cydara.http.HttpMethods.getInstance().getHttpMode();
        }
        GWellDoorBellLib.registerOnlineReceiver(this, doorBellListener);

        // Registered through LocalBroadcastManager, the same channel logout uses to send
        // WIDGET_ACTION_APP_LOGOUT to this receiver.
        IntentFilter widgetFilter = new IntentFilter();
        widgetFilter.addAction("WIDGET_REFRESH");
        widgetFilter.addAction("WIDGET_ACTION_APP_LOGIN");
        widgetFilter.addAction("WIDGET_ACTION_APP_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(new WidgetMainBroadcastReceiver(), widgetFilter);
    }

    private void registerNetworkCallback() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return;
        // Seeds the flag before any callback arrives: a phone starting with no active network
        // reads offline until onAvailable fires.
        online = manager.getActiveNetwork() != null;
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                online = true;
                EventBus.getDefault().postSticky(new NetworkChangeChangeEvent(true));
            }

            @Override
            public void onLost(@NonNull Network network) {
                online = false;
                // Link properties belong to the lost network, so they are dropped with it and only
                // set again by the next onLinkPropertiesChanged.
                cellphoneLinkProperties = null;
                EventBus.getDefault().postSticky(new NetworkChangeChangeEvent(false));
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                // Each report replaces the stored value; getCellphoneLinkProperties returns it, or
                // null before the first report and after a loss.
                cellphoneLinkProperties = linkProperties;
            }
        });
    }

    //<editor-fold desc="Instance access">
    public static PKApplication getInstance() {
        // All four accessors here return the same singleton, which is null until onCreate has run.
        return instance;
    }

    public static PKApplication get() {
        return instance;
    }

    public static PKApplication getAppContext() {
        return instance;
    }

    public static IBasicApplication getNetworkState() {
        return instance;
    }
    //</editor-fold>

    //<editor-fold desc="IBasicApplication">
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getApplicationId() {
        return getPackageName();
    }

    @Override
    public boolean isForegroundMainActivity() {
        // Reads the most recently created activity that is not yet destroyed; starting or resuming
        // an older one doesn't move it in the list, so it doesn't count. An empty list gives
        // false.
        return !activityList.isEmpty() && activityList.get(activityList.size() - 1) instanceof MainActivity;
    }

    @NonNull
    @Override
    public AWSIotEndpoint.AWSIotEndpointSetupCallback getAwsIotEndpointSetupCallback() {
        // A new callback object per call; it only logs, so setup failures and results go nowhere
        // but the log.
        return new AWSIotEndpoint.AWSIotEndpointSetupCallback() {
            @Override
            public void onInitializeError(Exception e) {
                Debug.logError(e.toString());
            }

            @Override
            public void onInitIoTClientWithLoadCertificateFinished(AWSIotEndpoint endpoint, boolean success) {
                Debug.logVerbose("AWS IoT client loaded = " + success);
            }

            @Override
            public void onInitIoTClientWithSaveCertificateFinished(AWSIotEndpoint endpoint, boolean success, Exception e) {
                Debug.logVerbose("AWS IoT client saved = " + success);
            }
        };
    }

    /**
     * Starts TUTK IOTC and RDT once; a negative result is the failing call's error code.
     */
    @Override
    public synchronized int initIOTCRDT() {
        // The flag is set only after both steps succeed, so a failure at RDT leaves it false and
        // the next call runs IOTC_Initialize2 again before retrying RDT; synchronized keeps two
        // first callers from both initialising.
        if (iotcRdtInitialized) return 0;
        int result = IOTCAPIs.IOTC_Initialize2(0);
        if (result < 0) return result;
        result = RDTAPIs.RDT_Initialize();
        if (result < 0) return result;
        iotcRdtInitialized = true;
        return 0;
    }

    @Override
    public boolean isOnline() {
        // Follows the default-network callback, so it says whether a default network is up, not
        // whether the backend answers.
        return online;
    }

    @Nullable
    @Override
    public LinkProperties getCellphoneLinkProperties() {
        return cellphoneLinkProperties;
    }
    //</editor-fold>

    //<editor-fold desc="Backend runtime data">
    public static BackendDatabase getRuntimeData() {
        return runtimeData;
    }

    public static BackendDatabase getSecondaryRuntimeData() {
        return secondaryRuntimeData;
    }

    public static BackendDatabase getSyncState() {
        // getSyncState and the four getters after it return this same primary database; only
        // getSecondaryRuntimeData returns the other one.
        return runtimeData;
    }

    public static BackendDatabase getDeviceSyncState() {
        return runtimeData;
    }

    public static BackendDatabase getBtManager() {
        return runtimeData;
    }

    public static BackendDatabase getBluetoothManager() {
        return runtimeData;
    }

    public static BackendDatabase getConnectionListener() {
        return runtimeData;
    }
    //</editor-fold>

    //<editor-fold desc="Device registry">
    public static void initDeviceList() {
        // Creates a list only when the reference is null; an existing list keeps its contents.
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
    }

    public static ArrayList<PKDevice> getDeviceList() {
        // Returns the live list itself, which the registry methods change under its lock.
        return deviceList;
    }

    public static ArrayList<PKDevice> getDevices() {
        return deviceList;
    }

    public static ArrayList<PKDevice> getDeviceListOwner() {
        return deviceList;
    }

    @Nullable
    public static PKDevice getDevice(String uuid) {
        // Linear scan under the list lock; the first device whose uuid equals the argument wins,
        // and a null uuid gives null. The uid and uuid aliases below all delegate here, so both
        // are looked up the same way.
        if (uuid == null || deviceList == null) return null;
        synchronized (deviceList) {
            for (PKDevice device : deviceList) {
                if (uuid.equals(device.getUuid())) {
                    return device;
                }
            }
        }
        return null;
    }

    @Nullable
    public static PKDevice getDeviceByUid(String uid) {
        return getDevice(uid);
    }

    @Nullable
    public static PKDevice getDeviceByUuid(String uuid) {
        return getDevice(uuid);
    }

    @Nullable
    public static PKDevice findDevice(String uuid) {
        return getDevice(uuid);
    }

    @Nullable
    public static PKDevice findDeviceByUid(String uid) {
        return getDevice(uid);
    }

    @Nullable
    public static PKDevice findDeviceByUuid(String uuid) {
        return getDevice(uuid);
    }

    @Nullable
    public static PKDevice getPkDevice(String uuid) {
        return getDevice(uuid);
    }

    public static boolean isDeviceExist(String uuid) {
        return getDevice(uuid) != null;
    }

    @Nullable
    public static String getDeviceName(String uuid) {
        PKDevice device = getDevice(uuid);
        return device == null ? null : device.getDisplayName();
    }

    @Nullable
    public static String getDeviceNameByUuid(String uuid) {
        return getDeviceName(uuid);
    }

    @Nullable
    public static String getDeviceType(String uuid) {
        PKDevice device = getDevice(uuid);
        return device == null ? null : device.getType();
    }

    @Nullable
    public static IProduct getProduct(String uuid) {
        PKDevice device = getDevice(uuid);
        // Asks the found device for getProductOrCreate; with no device the result is null rather
        // than a new product.
        return device == null ? null : device.getProductOrCreate();
    }

    /**
     * The device whose door has the camera or doorbell of subUuid bound, or null.
     */
    @Nullable
    public static String getParentDeviceUid(String subUuid) {
        // Scans doors 1 to 4 of each device in list order and returns the first match; for example
        // a camera bound to door 2 of the second device gives that device's uuid.
        if (subUuid == null || deviceList == null) return null;
        synchronized (deviceList) {
            for (PKDevice device : deviceList) {
                for (int door = 1; door <= 4; door++) {
                    if (subUuid.equals(device.getBindIPCamUid(door))) {
                        return device.getUuid();
                    }
                }
            }
        }
        return null;
    }

    public static String getDefaultDeviceUuid(String subUuid) {
        return getParentDeviceUid(subUuid);
    }

    /**
     * The door of the parent device that the sub-device is bound to, 1 when none is.
     */
    public static int getParentProductIndex(String subUuid) {
        // With no parent found, getDevice(null) returns null and the result is 1.
        return getInstance().getDeviceSelectType(getParentDeviceUid(subUuid), subUuid);
    }

    public int getDeviceSelectType(String parentUuid, String subUuid) {
        // Example: a sub-device bound to door 3 gives 3; a parent not in the list, a null subUuid
        // or no bound door gives 1, the same value as door 1.
        PKDevice parent = getDevice(parentUuid);
        if (parent != null && subUuid != null) {
            for (int door = 1; door <= 4; door++) {
                if (subUuid.equals(parent.getBindIPCamUid(door))) {
                    return door;
                }
            }
        }
        return 1;
    }

    /**
     * Puts the device in the list, in place of one with the same uuid, and gives it its
     * connections.
     */
    public static void addDevice(PKDevice device) {
        if (device == null) return;
        initDeviceList();
        synchronized (deviceList) {
            // getDevice takes the same lock again inside, which Java allows since monitors are
            // reentrant.
            PKDevice old = getDevice(device.getUuid());
            // Three cases: another object with this uuid is replaced at its index, the same object
            // stays in place, and a new uuid is appended at the end.
            if (old != null && old != device) {
                deviceList.set(deviceList.indexOf(old), device);
            } else if (old == null) {
                deviceList.add(device);
            }
        }
        // The priority is refreshed on every call, even when the list already held this object.
        deviceUuidMap.put(device.getUuid(), device.getPriority());
        // Connections are made only for a device that has neither kind yet, so a re-added device
        // keeps the ones it had; instance must already be set by onCreate.
        if (device.getNetConnection() == null && device.getBtConnection() == null) {
            IConnection net = ConnectionFactory.createNetConnection(instance, runtimeData, SharedPreferencesDatabase.getInstance(),
                    device.getUuid(), device.getUuidType(), device.getDeviceSubType(), device.getAwsEndpointStr());
            // A null result leaves the device without a net connection; the PIN is set only when
            // isValidPinCode accepts the device's own.
            if (net != null) {
                // A new connection starts its session with the device's own PIN.
                if (PKDevice.isValidPinCode(device.getPinCode())) {
                    net.setPinCode(device.getPinCode().getBytes());
                }
                device.setNetConnection(net);
            }
            // Bluetooth is tried after the net connection; setBtConnection skips it when the
            // device has no well-formed Bluetooth address.
            instance.setBtConnection(device);
        }
    }

    /**
     * Adds the device here and registers it with the backend; the result reaches the callback
     * and the EventBus as DeviceAddCallbackEvent.
     */
    public static void addDevice(PKDevice device, @Nullable tw.selvitro.model.http.BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread callback) {
        // The local add runs first, so the device is listed and has its connections before the
        // backend request goes out with its stored warranty.
        addDevice(device);
        BackendRestCmdModel.requestDeviceAdd(device, SharedPreferencesDatabase.getInstance().getWarranty(device.getUuid()), callback);
    }

    public static void addDeviceToBackend(PKDevice device, @Nullable tw.selvitro.model.http.BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread callback) {
        addDevice(device, callback);
    }

    public static void registerDevice(PKDevice device, @Nullable tw.selvitro.model.http.BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread callback) {
        addDevice(device, callback);
    }

    public static void registerDeviceCallback(PKDevice device, @Nullable tw.selvitro.model.http.BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread callback) {
        addDevice(device, callback);
    }

    public static void requestAddDevice(PKDevice device, boolean addLocally, @Nullable tw.selvitro.model.http.BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread callback) {
        // With addLocally false only the backend is asked; the list and the connections stay as
        // they are.
        if (addLocally) {
            addDevice(device, callback);
        } else {
            BackendRestCmdModel.requestDeviceAdd(device, SharedPreferencesDatabase.getInstance().getWarranty(device.getUuid()), callback);
        }
    }

    public static void startDevice(PKDevice device, boolean addLocally, @Nullable tw.selvitro.model.http.BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread callback) {
        requestAddDevice(device, addLocally, callback);
    }

    public static void removeDevice(PKDevice device) {
        // Besides the list entry, the uuid's priority entry and its connection in
        // ConnectionFactory also go.
        if (device == null || deviceList == null) return;
        synchronized (deviceList) {
            deviceList.remove(device);
        }
        deviceUuidMap.remove(device.getUuid());
        ConnectionFactory.removeConnection(device.getUuid());
    }

    public static void refreshDevices(ArrayList<PKDevice> devices) {
        // The copy comes first because a caller may pass the live list itself, which the clear
        // below would empty before it was read.
        ArrayList<PKDevice> copy = new ArrayList<>(devices);
        initDeviceList();
        synchronized (deviceList) {
            // The lock covers only the clear; each addDevice takes it again, so another thread can
            // see a partly rebuilt list in between.
            deviceList.clear();
        }
        for (PKDevice device : copy) {
            addDevice(device);
        }
    }

    public static void saveDeviceList(ArrayList<PKDevice> devices) {
        // Iterates a copy so a change to the passed list during the saves doesn't disturb the
        // loop; each device goes through saveDevice before its refresh event is posted.
        for (PKDevice device : new ArrayList<>(devices)) {
            getInstance().saveDevice(device);
            // The list is saved once it is rebuilt: the device list redraws its tiles from it.
            EventBus.getDefault().post(new FragmentManagerDevices.EventRefreshDeviceList(device.getUuid(), device));
        }
    }

    public static Map<String, Integer> getDeviceUuidMap() {
        return deviceUuidMap;
    }

    public static void putUuidPriority(String uuid, int priority) {
        deviceUuidMap.put(uuid, priority);
    }

    /** The PIN that a share carries: the shared device and its connections take it. */
    public static void putUuidPinCode(String uuid, String pinCode) {
        // The map keeps the PIN even when no device with that uuid is listed yet; a listed device
        // gets it logged and copied, as bytes, into each of its connections.
        uuidPinCodeMap.put(uuid, pinCode);
        PKDevice device = getDevice(uuid);
        if (device != null) {
            device.setPinCodeLogged(pinCode);
            for (IConnection connection : device.getAllConnection()) {
                connection.setPinCode(pinCode.getBytes());
            }
        }
    }

    public static Map<String, String> getTempUuidMap() {
        return tempUuidMap;
    }

    /**
     * Remembers the uuids that the list held before a backend sync rebuilds it.
     */
    public static void refreshTempUuidMap() {
        // Each key maps to itself, so uuids A and B give {A=A, B=B}; the map is rebuilt from
        // scratch, so entries for devices already removed drop out.
        tempUuidMap.clear();
        for (String uuid : deviceUuidMap.keySet()) {
            tempUuidMap.put(uuid, uuid);
        }
    }

    public static void setDeviceListSynced(boolean synced) {
        deviceListSynced = synced;
    }

    public static void setBackendSynced(boolean synced) {
        backendSynced = synced;
    }

    public static PreferenceDeviceDatabase getDeviceManager() {
        return PreferenceDeviceDatabase.getInstance(instance);
    }

    public ArrayList<PKDevice> copyDeviceList(ArrayList<PKDevice> devices, boolean shallow) {
        // Always a new list holding the same device objects, whatever shallow says; null gives an
        // empty list.
        return devices == null ? new ArrayList<>() : new ArrayList<>(devices);
    }

    /**
     * The stored devices, reusing those already in devices; null when none is stored.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<PKDevice> loadLocalDevices(ArrayList<PKDevice> devices, boolean blocking) {
        PreferenceDeviceDatabase database = PreferenceDeviceDatabase.getInstance(this);
        // blocking picks refreshCacheBlocking, otherwise loadDevices; both get the devices already
        // in hand.
        return blocking ? database.refreshCacheBlocking(devices) : database.loadDevices(devices);
    }

    /**
     * The devices in memory, else the stored ones; null when no user is logged in.
     */
    @Nullable
    public ArrayList<PKDevice> loadDeviceList(@Nullable ArrayList<PKDevice> devices, boolean blocking) {
        // Fallback order: no stored user gives null; a non-empty argument is returned as is; else
        // the non-empty live list; else the stored devices, read through the blocking path
        // whatever blocking says.
        if (SharedPreferencesDatabase.getInstance().getWithLoadUserInfo() == null) return null;
        if (devices != null && !devices.isEmpty()) return devices;
        if (deviceList != null && !deviceList.isEmpty()) return deviceList;
        return loadLocalDevices(devices, true);
    }

    public ArrayList<PKDevice> getDeviceList(ArrayList<PKDevice> devices, boolean blocking) {
        return loadDeviceList(devices, blocking);
    }

    public void saveDevice(PKDevice device) {
        if (device == null) return;
        // A null device is ignored; updateDevice, updateDeviceName, syncDevice and setDeviceIndex
        // all delegate here, so each stores the whole device.
        PreferenceDeviceDatabase.getInstance(this).saveDeviceAndWait(device);
    }

    public void updateDevice(PKDevice device) {
        saveDevice(device);
    }

    public void updateDeviceName(PKDevice device) {
        saveDevice(device);
    }

    public void syncDevice(PKDevice device) {
        saveDevice(device);
    }

    public void setDeviceIndex(PKDevice device) {
        saveDevice(device);
    }

    /**
     * Deletes the stored row of a device that the live list doesn't hold; a list rebuild that puts the
     * device back there meanwhile keeps it.
     */
    public void deleteDevice(String uuid) {
        // Room refuses the main thread, where the device list's answer is handled: the row goes on a thread of its own, as saveDeviceAndWait does.
        Thread thread = new Thread(() -> PreferenceDeviceDatabase.getInstance(this).deleteDevice(uuid));
        // Joining makes the caller wait for the delete; if the wait is interrupted, the error is
        // logged and the call returns while the delete thread may still be running.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Debug.logError(e.toString());
        }
    }

    /**
     * Queues the device for a high-priority info sync with the backend.
     */
    public void requestDeviceSync(PKDevice device) {
        // Only the uuid is queued, in the primary database's high-priority map; the sync itself
        // runs wherever that map is read.
        runtimeData.putIntoNeedSyncDeviceInfoHighPriorityMap(device.getUuid());
    }

    public void notifySyncFinished() {
        backendSynced = true;
    }

    public boolean isNeedReloadData() {
        return needReloadData;
    }

    public void setNeedReloadData(boolean needReloadData) {
        this.needReloadData = needReloadData;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setDeviceAdded(boolean deviceAdded) {
        this.deviceAdded = deviceAdded;
    }
    //</editor-fold>

    //<editor-fold desc="Connections">
    public void setBtConnection(PKDevice device) {
        // Returns without change when no valid address comes back, and a null connection from the
        // factory leaves any current one on the device.
        String btAddress = device.exportBtAddressWithValidFormat();
        if (btAddress == null) return;
        IConnection bt = ConnectionFactory.createBtConnection(this, runtimeData, SharedPreferencesDatabase.getInstance(),
                device.getUuid(), device.getUuidType(), btAddress);
        if (bt != null) {
            device.setBtConnection(bt);
        }
    }

    @Nullable
    public static IConnection getConnection(String uuid) {
        PKDevice device = getDevice(uuid);
        // Prefers the device's own connection; for an unlisted uuid or a device without one, the
        // factory's net map is checked, then its Bluetooth map, so a uuid known only to the
        // Bluetooth map returns that connection.
        if (device != null && device.getConnection() != null) return device.getConnection();
        IConnection connection = ConnectionFactory.getNetConnectionMap().get(uuid);
        return connection != null ? connection : ConnectionFactory.getBtConnectionMap().get(uuid);
    }

    @Nullable
    public static IConnection getConnectionByUid(String uid) {
        return getConnection(uid);
    }

    @Nullable
    public static IConnection getDeviceConnection(String uuid) {
        return getConnection(uuid);
    }

    public static Map<String, IConnection> getConnections() {
        // getConnections gives the factory's net map; getConnectionMap and the three getters after
        // it give its Bluetooth map.
        return ConnectionFactory.getNetConnectionMap();
    }

    public static Map<String, IConnection> getConnectionMap() {
        return ConnectionFactory.getBtConnectionMap();
    }

    public static Map<String, IConnection> getAppConfig() {
        return ConnectionFactory.getBtConnectionMap();
    }

    public static Map<String, IConnection> getBluetoothController() {
        return ConnectionFactory.getBtConnectionMap();
    }

    public static Map<String, IConnection> getDeviceMap() {
        return ConnectionFactory.getBtConnectionMap();
    }

    public static IConnection createLanNetConnection(String uid, String lanName, @Nullable String awsEndpoint) {
        // The null sits where addDevice passes the device sub type, and lanName where it passes
        // the uuid type.
        return ConnectionFactory.createNetConnection(instance, runtimeData, SharedPreferencesDatabase.getInstance(), uid, lanName, null, awsEndpoint);
    }

    public static IConnection createLanBtConnection(String uid, String lanName, String btAddress) {
        return ConnectionFactory.createBtConnection(instance, runtimeData, SharedPreferencesDatabase.getInstance(), uid, lanName, btAddress);
    }

    public static boolean isConnectionReady(String uuid) {
        IConnection connection = getConnection(uuid);
        // True only when a connection is found and its status equals STATE_CONNECTED.
        return connection != null && connection.getStatus() == IConnection.STATE_CONNECTED;
    }

    public static void onGateCmdSent(String uuid, String cmdDataStr) {
        // One entry per uuid: a second command before clearPendingActions overwrites the first.
        pendingGateCmdMap.put(uuid, cmdDataStr);
    }

    public static void clearPendingActions() {
        pendingGateCmdMap.clear();
    }

    public static void resetBluetoothState() {
        // Empties the factory's Bluetooth map only; devices keep the connections already attached
        // to them.
        ConnectionFactory.getBtConnectionMap().clear();
    }
    //</editor-fold>

    //<editor-fold desc="Products and proposals">
    public static IProduct createAutoProduct(String uuid, ResponseProposalInfo info) {
        // The product is built from the proposal info alone.
        return new AutoProduct(info);
    }

    public static IProduct createProduct(String uid, ResponseProposalInfo info) {
        return createAutoProduct(uid, info);
    }

    public static IProduct createProposalProduct(String uid, ResponseProposalInfo info) {
        return createAutoProduct(uid, info);
    }

    /**
     * The answer reaches the EventBus as ProposalInfoGetCallbackEvent.
     */
    public static void requestProposalInfo(String uid, String modelCode, String suffix) {
        // Only uid goes into the request, and the callback passed is null.
        BackendRestCmdModel.requestProposalInfoGet(uid, null);
    }

    public static void requestParameterOptionInfo(String firmwareVer, tw.selvitro.model.http.BackendRestCmdModel.IParameterOptionInfoGetCallbackHandleInUIThread callback) {
        BackendRestCmdModel.requestParameterOptionInfoGet(firmwareVer, callback);
    }

    public static boolean isChowHubProduct(IProduct product) {
        return product instanceof ChowHub;
    }

    public static boolean isTaiwanChowHub(IProduct product) {
        // True for an AutoProduct whose isRelayTrigger answers true; any other product type gives
        // false without being asked.
        return product instanceof AutoProduct && product.isRelayTrigger();
    }

    public static Map<String, Integer> getActionStringMap() {
        return actionStringMap;
    }
    //</editor-fold>

    //<editor-fold desc="Session and app state">
    public static void onSplashStart() {
        initDeviceList();
    }

    public static int getAppState() {
        return appState;
    }

    public static void setAppState(int state) {
        appState = state;
    }

    public int updateAppState(int state, boolean online) {
        // Returns a value without storing it: online gives APP_STATE_ONLINE (1), otherwise the
        // state passed in, so (0, false) gives 0.
        return online ? APP_STATE_ONLINE : state;
    }

    public static void setLoginState(boolean state) {
        loginState = state;
    }

    public static List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * Drops the devices and connections of the account that leaves.
     */
    public static void clearAccountData() {
        // The factory's resources are released, then its Bluetooth map emptied; pending gate
        // commands, the action map and the state flags are left as they are.
        if (deviceList != null) {
            synchronized (deviceList) {
                deviceList.clear();
            }
        }
        deviceUuidMap.clear();
        uuidPinCodeMap.clear();
        tempUuidMap.clear();
        ConnectionFactory.releaseResource();
        ConnectionFactory.getBtConnectionMap().clear();
    }

    public static void logout() {
        // Flags and stored user data go first, then the in-memory account data, and the widget
        // broadcast last, so the widget receiver finds the account already cleared.
        loginState = false;
        SharedPreferencesDatabase.getInstance().saveAutoLoginFlag(false);
        SharedPreferencesDatabase.getInstance().clearUserInfo();
        clearAccountData();
        LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("WIDGET_ACTION_APP_LOGOUT"));
    }

    public static void resetBeforeRelaunch() {
        clearAccountData();
    }

    public static void prepareRelaunch() {
        initDeviceList();
    }

    public static Locale getLocale() {
        // Reads the configuration's locale through instance, so it needs onCreate to have run.
        return instance.getResources().getConfiguration().locale;
    }

    public static Locale getCurrentLocale() {
        return getLocale();
    }

    public static void setLastLocation(Location location) {
        lastLocation = location;
    }

    public static BasicDevice.Location getCurrentLocation() {
        // Country comes from the locale; coordinates stay empty strings until setLastLocation
        // stores a fix, after which a latitude of 25.03 becomes the text 25.03.
        String country = getLocale().getCountry();
        if (lastLocation == null) {
            return new BasicDevice.Location(country, "", "");
        }
        return new BasicDevice.Location(country, String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()));
    }

    public static BasicDevice.Location getUserToken() {
        // Gives the same location value as getCurrentLocation.
        return getCurrentLocation();
    }

    public static void logDeviceEvent(String uid, String message) {
        // Prefixes the uid in brackets: uid X and message lost give [X] lost.
        Debug.recordError("[" + uid + "] " + message);
    }

    /**
     * The text shown for a push message body: the body itself, prefixed with its sender.
     */
    public static String getMessageTranslate(String src, PKDevice device, String messageBody) {
        if (messageBody == null) return null;
        // No translation lookup happens: src Gate with body opened gives Gate: opened, and a null
        // body gives null whatever src is.
        return src + ": " + messageBody;
    }
    //</editor-fold>

    //<editor-fold desc="UI and validation helpers">
    public static void disableViewTemporarily(View view, int ms) {
        // setEnabled runs right away, so call this on the main thread; the re-enable is posted to
        // the main looper after ms, so 500 keeps the view off for half a second, and it turns the
        // view on even if something else disabled it meanwhile.
        view.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> view.setEnabled(true), ms);
    }

    public static void disableViewBriefly(View view, int ms) {
        disableViewTemporarily(view, ms);
    }

    public static String getAppVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details; a missing package makes the result the
            // empty string rather than null.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getColorCompat(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static boolean isEmailValid(String email) {
        // null is rejected before Android's email pattern runs, and the pattern must match the
        // whole string.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean hasMixedCase(String text) {
        // Needs at least one cased character of each kind: Ab gives true, ab and AB false, and
        // 1234 false since it equals both its lower and upper case; Locale.ROOT keeps the check
        // the same under every device locale.
        return text != null && !text.equals(text.toLowerCase(Locale.ROOT)) && !text.equals(text.toUpperCase(Locale.ROOT));
    }

    /**
     * Eight characters or more, with a letter and a digit.
     */
    public static boolean isPasswordValid(String password) {
        // Letter means ASCII A to Z only: abcdefg1 passes, abcdefgh fails for lack of a digit, and
        // abc12 fails on length.
        return password != null && password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*");
    }

    public static boolean isNewPasswordValid(String password) {
        return isPasswordValid(password);
    }

    public static boolean isInteger(String text) {
        if (text == null) return false;
        try {
            // Whitespace at the ends is ignored, so " 42 " passes; empty text and values beyond
            // int range, such as 2147483648, fail.
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    //</editor-fold>
}
