/*
 * Shows the user's devices in a grid with two swipe-to-refresh layouts: one for the grid and one
 * for the empty state. It also drives the backend, Bluetooth, Tuya and MQTT work behind that list.
 * loadDevices asks the backend for the device list, and the DeviceListCallbackEvent handler
 * reconciles the server and local stores. A worker thread then fills the high-priority queues in
 * PKApplication's sync state. Responses drain those queues, and the
 * EventOnSyncHighPriorityThingsFinished path leads to checkPendingSync and then
 * processLowPrioritySync, which sends one low-priority request at a time. The shared pieces are
 * the devices list, the two pending maps and the loading flag. When loading is done,
 * navigateToPendingPage turns notification intent extras into navigation to a device page.
 */
package tw.evvedor;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.LinkProperties;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.thingclips.smart.android.user.api.ILoginCallback;
import com.thingclips.smart.android.user.bean.User;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.thingclips.smart.home.sdk.callback.IThingHomeResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import tw.mibezo.AWSIotEndpoint;
import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.DeviceProductInfo;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.backend.ResponseDeviceList;
import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.firebase.WrapperCrashlytics;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.selvitro.model.utils.EnableState;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.solbelio.wrapper.DevSetupService;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.ViewModel.GWellOnlineAlarmViewModel;
import tw.evvedor.events.EventTuyaOnlineCheck;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.notify.PKNotificationSubscriber;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;
import tw.lanmeto.util.BitController;

/**
 * Device list page.
 */
public final class FragmentManagerDevices extends FragmentBasic {

    /**
     * Checked only on API S and above, both in onPause and in checkBluetoothState. A missing
     * permission is requested with request code 2 before any scan call is made.
     */
    public static String[] bluetoothPermissions = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    /**
     * Taken from the activity in onCreateView, so other fragments of the same activity share it.
     * resolveOnlineAlarmIntent does nothing while this is null.
     */
    public GWellOnlineAlarmViewModel onlineAlarmViewModel;
    public WBT01BluetoothViewModel wbtBluetoothViewModel;
    /**
     * The last phone network seen by startOnlineCheck. When the application reports different link
     * properties, the next online check is forced to include LAN.
     */
    public LinkProperties cellphoneLinkProperties;
    public ManagerDevicesItemAdapter deviceAdapter;
    /**
     * Counts consecutive failed Tuya logins. loginTuyaBackend retries only while this is below 3
     * and resets it to 0 on success.
     */
    public int retryCount = 0;

    public GridView deviceGrid;
    public ProgressBar progressBar;
    public ImageView emptyImage;
    public SwipeRefreshLayout deviceRefreshLayout;
    public SwipeRefreshLayout emptyRefreshLayout;
    /**
     * Set true by showOfflineDevices and false once a device-list response is accepted.
     * updateViewVisibility uses it to show the retry text and attach its click handler.
     */
    public boolean retryVisible;
    public TextView retryText;

    public String endpointUrl;
    public AWSIotEndpoint iotEndpoint;
    public AWSIotEndpoint.AWSIotEndpointSetupCallback endpointSetupCallback;

    /**
     * Filled from the sticky NeedOnlineCheckEvent. Every element is cast to BtWbt01Connection when
     * discovery results are forwarded, and the discovery handler ignores events while this is
     * null.
     */
    public List connectionList;
    /**
     * The list handed to the adapter. rebuildDeviceList clears and refills this same instance
     * rather than assigning a new one, so the adapter and checkOnlineStatus keep pointing at it.
     */
    public ArrayList devices = new ArrayList();
    /**
     * True until the first loadDevices call. navigateToPendingPage returns at once while it is
     * true, so no notification navigation happens before a load has started.
     */
    public boolean initialLoad = true;
    /**
     * Set by loadDevices. It is cleared by the device-list response, by showOfflineDevices, or
     * when the list request could not be sent. refreshAdapter does nothing while it is set.
     */
    public boolean loading = false;
    /**
     * Keeps at most one low-priority request in flight. Each low-priority callback clears it, and
     * onStop resets it.
     */
    public boolean lowPriorityPending = false;
    /**
     * These four one-shot flags start true and are set false after their prompt is shown once.
     * Nothing here sets them back to true, so each prompt appears at most once per fragment
     * instance.
     */
    public boolean bluetoothEnableAsked = true;
    public boolean locationPermissionAsked = true;
    public boolean bluetoothErrorShown = true;
    public boolean locationSettingsShown = true;
    public DialogMessage deleteDialog = null;
    public DialogMessage bluetoothDialog = null;
    public FragmentBottomNavigation bottomNavigation = null;

    /**
     * Owner and child users collected from GWell doorbell user responses, keyed by user id as a
     * string. The same user across several devices collapses to one entry.
     */
    public Map<String, ResponseDeviceUser.User> pendingUserMap = new HashMap<>();
    /**
     * Uuids of doorbells whose notify-list setup is still running. checkPendingSync counts sync as
     * done only when both this map and pendingUserMap are empty.
     */
    public Map<String, String> pendingSharedMap = new HashMap<>();

    public AWSIotMqttClientStatusCallback mqttStatusCallback;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     * pollHandler and delayHandler are separate so each runnable can be cancelled on its own.
     */
    public Handler pollHandler = new Handler();
    public Handler delayHandler = new Handler();

    /**
     * Removes its own pending copy first, so only one poll is ever queued. While offline it
     * re-polls every 1000 ms; once online it schedules refreshRunnable 3000 ms later. Example:
     * online at the third poll means checks at about 0, 1 and 2 s, then a reload near 5 s.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollHandler.removeCallbacks(pollRunnable);

            if(!PKApplication.getInstance().isOnline()) {
                pollHandler.postDelayed(pollRunnable, 1000L);
                return;
            }

            delayHandler.postDelayed(refreshRunnable, 3000L);
        }
    };

    /**
     * Reloads in online mode. It is cancelled by loadDevices and onDestroyView, so it never starts
     * a second load or runs after the views are gone.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadDevices(false);
        }
    };

    /**
     * Both certificate callbacks do the same on success: record the endpoint and its URL, then
     * connect through connectIotClient. Failures and onInitializeError are ignored, so the MQTT
     * client stays unconnected.
     */
    public FragmentManagerDevices() {
        mqttStatusCallback = (status, throwable) -> onMqttStatusChanged(status, throwable);
        endpointSetupCallback = new AWSIotEndpoint.AWSIotEndpointSetupCallback() {
            @Override
            public void onInitIoTClientWithLoadCertificateFinished(AWSIotEndpoint endpoint, boolean success) {
                if(success) {
                    endpointUrl = endpoint.getEndpointStr();
                    iotEndpoint = endpoint;
                    connectIotClient(endpoint);
                }
            }

            @Override
            public void onInitIoTClientWithSaveCertificateFinished(AWSIotEndpoint endpoint, boolean success, Exception e) {
                if(success) {
                    endpointUrl = endpoint.getEndpointStr();
                    iotEndpoint = endpoint;
                    connectIotClient(endpoint);
                }
            }

            @Override
            public void onInitializeError(Exception e) {
            }
        };
    }

    @Override
    public int getToolbarType() {
        return 0;
    }

    public static FragmentManagerDevices newInstance() {
        FragmentManagerDevices fragment = new FragmentManagerDevices();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // WBT Fine Location
        if (!SystemServiceInfo.hasLocationPermissions(getActivity())) {
            SystemServiceInfo.requestLocationPermissions(getActivity());
        }

        // 首次進到 APP，需要重置 connection Status
        ArrayList deviceArrayList = PKApplication.getDeviceList();
        if(deviceArrayList != null) {
            Iterator deviceIterator = deviceArrayList.iterator();
            while(deviceIterator.hasNext()) {
                BasicDevice entry = (PKDevice)deviceIterator.next();
                if(entry.getConnection() == null) {
                    return;
                }
                entry.getConnection().resetStatus();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_manager_devices, container, false);

        FragmentActivity activity = getActivity();
        if(activity != null) {
            onlineAlarmViewModel = ViewModelProviders.of(activity).get(GWellOnlineAlarmViewModel.class);
            wbtBluetoothViewModel = ViewModelProviders.of(activity).get(WBT01BluetoothViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }

        rebuildDeviceList(false);

        deviceAdapter = new ManagerDevicesItemAdapter(getContext(), devices);
        deviceGrid = (GridView) view.findViewById(R.id.grid_devices);
        deviceGrid.setAdapter(deviceAdapter);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyImage = (ImageView) view.findViewById(R.id.image_empty);
        retryText = (TextView) view.findViewById(R.id.text_retry);
        bottomNavigation = (FragmentBottomNavigation) getChildFragmentManager().findFragmentById(R.id.fragment_bottom_navigation);
        deviceRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_devices);
        emptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_empty);

        deviceRefreshLayout.setOnRefreshListener(this::onRefreshDevices);
        emptyRefreshLayout.setOnRefreshListener(this::onRefreshSharedDevices);

        // Set has menu
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        PKNotificationSubscriber.reloadFcmToken();

        if(PKApplication.getInstance().isNeedReloadData()) {
            PKApplication.getInstance().setNeedReloadData(false);
            // Each reload holds the lock of the shared object it updates, so other code
            // synchronizing on the same list waits for it.
            synchronized (SharedPreferencesDatabase.getInstance().getWarrantyList()) {
                SharedPreferencesDatabase.getInstance().loadWarrantyList();
            }
            synchronized (PKApplication.getDeviceList()) {
                loadDevices(false);
            }
        }

        Debug.logVerbose("WBT新增流程調整__儲存的WBT設備啟用狀態列表數量 = " +
                SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus().size());

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(initialLoad) {
            loadDevices(false);
        }

        if(!loading) {
            Debug.logVerbose("onLineCheck相關__開始onLineCheck__1");
            checkOnlineStatus(false);

            // Update UI
            updateUi();
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        EventBus.getDefault().post(new EventUpdatePersonalPhoto());
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(""));
        EventBus.getDefault().postSticky(new EventUpdateStatusBarColor(true, R.color.colorPrimary));
        EventBus.getDefault().postSticky(new MainActivity.PageFuncTypeChange(MainActivity.PageFuncTypeChange.defaultType));
    }

    @Override
    public void onResume() {
        super.onResume();
        tw.evvedor.model.wrapper.BackendRestCmdModel.refreshAccessToken(null, null);
        EventBus.getDefault().postSticky(new MainActivity.PtToolbarChangeEvent(0));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EventBus.getDefault().postSticky(new MainActivity.PtStatusBarChangeEvent(false));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // 需判斷 BT 權限是否有開
        if(connectionList != null && wbtBluetoothViewModel != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    !EasyPermissions.hasPermissions(PKApplication.getInstance(), bluetoothPermissions)) {
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this.getActivity(), 2, bluetoothPermissions).setRationale(R.string.permissions_request_rational).build());
                return;
            }
            wbtBluetoothViewModel.cancelScan(getActivity());
            wbtBluetoothViewModel.close(getActivity());
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EventBus.getDefault().postSticky(new MainActivity.PtStatusBarChangeEvent(true));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        PKApplication.getSyncState().getNeedSyncDeviceInfoHighPriorityMap().clear();
        PKApplication.getSyncState().getNeedSyncDeviceUserHighPriorityMap().clear();
        PKApplication.getSyncState().getNeedSyncSharedDetailHighPriorityMap().clear();
        PKApplication.getSyncState().getNeedSyncRelaysSettingHighPriorityMap().clear();
        PKApplication.getSyncState().getNeedSyncDeviceUserLowPriorityMap().clear();
        PKApplication.getSyncState().getNeedSyncSharedDetailLowPriorityMap().clear();
        PKApplication.getSyncState().getNeedSyncCheckFirmwareLowPriorityMap().clear();

        pendingUserMap.clear();
        pendingSharedMap.clear();
        lowPriorityPending = false;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        pollHandler.removeCallbacks(pollRunnable);
        delayHandler.removeCallbacks(refreshRunnable);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BtWbt01Connection.NeedOnlineCheckEvent event) {
        EventBus.getDefault().removeStickyEvent(BtWbt01Connection.NeedOnlineCheckEvent.class);

        // 取得搜尋的藍芽設備資訊
        connectionList = event.getConnectionList();
        if (SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().getAccount().contains("spx")) {
            return;
        }
        checkBluetoothState(connectionList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothDiscoveredDeviceEvent event) {

        if(connectionList == null) {
            return;
        }

        switch (event.getAction()) {
            // 搜尋結束
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                for (Object object : connectionList) {
                    BtWbt01Connection driver = (BtWbt01Connection) object;
                    driver.getDiscoveredDeviceListener().onDiscoveryFinished(event.getDevices());
                }
                break;

            // 搜尋到設備
            case BluetoothDevice.ACTION_FOUND :
                for (Object object : connectionList) {
                    BtWbt01Connection driver = (BtWbt01Connection) object;
                    driver.getDiscoveredDeviceListener().onDeviceFound(event.getDevices());
                }
                break;

            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Wbt01Connection.AwsShadowChangedEvent event) {
        refreshAdapter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BtWbt01Connection.BluetoothInitFail event) {

        // WBT
        handleBluetoothError(event.getErrorCode());
        refreshAdapter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtConnectionEvent event) {
        Debug.logVerbose("連線事件返回__連線__儲存設備至DB = " + event.getUID());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtDisconnectEvent event) {

        PKDevice basicDevice = PKApplication.getDevice(event.getUID());
        if (basicDevice == null) {
            return;
        }
        // 裝置等待從後台移除時不處理
        if (basicDevice.isNeedSyncBackendRemoveDeviceBit()) {
            return;
        }
        // 若裝置已無連線物件, 不處理
        if (basicDevice.getConnection() == null) {
            return;
        }
        refreshAdapter();
        Debug.logVerbose("連線事件返回__斷線__儲存設備至DB");
        PKApplication.getInstance().saveDevice(basicDevice);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ManagerDevicesItemAdapter.DataSetChangedEvent event) {
        updateViewVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ManagerDevicesItemAdapter.DeleteDeviceItemEvent event) {

        String message;

        if(event.getDevice().getProductOrCreate().isRelayTrigger()) {
            message = getString(R.string.message_confirm_delete_relaygate);
        } else {
            message = getString(R.string.message_confirm_delete_device);
        }

        if(deleteDialog == null || !deleteDialog.isVisible()) {
            deleteDialog = DialogMessage.create();
            deleteDialog.setTitleText(getString(R.string.title_remove_device))
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.button_ok), view -> onDeleteConfirmed(event, view))
                    .setPositiveButton(getString(R.string.button_cancel), null)
                    .showDialog(getChildFragmentManager());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceListCallbackEvent event) {
        EventBus.getDefault().removeStickyEvent(BackendRestCmdModel.DeviceListCallbackEvent.class);
        loading = false;

        // On HTTP 401 it shows a toast, refreshes the access token and restarts polling after 3000
        // ms. That poll then schedules a full reload 3000 ms after the phone is online. Every
        // error is still passed on to the default handling.
        HttpURLConnectionModel.CustomerHttpCmdErrorHandle customerErrorHandle =
                new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
                    @Override
                    public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event,
                                                   retrofit2.Response rawResponse, String errorResponse, int tag) {
                        if(rawResponse.code() == 401) {
                            ToastWithErrorLog.makeLoggedToast(FragmentManagerDevices.this.getContext(),
                                    "Not authorized by the server. Please login again",
                                    "backendAgent.deviceList get fail, response.code() = " + rawResponse.code(),
                                    Toast.LENGTH_LONG).show();

                            tw.evvedor.model.wrapper.BackendRestCmdModel.refreshAccessToken(null, null);
                            pollHandler.removeCallbacks(pollRunnable);
                            pollHandler.postDelayed(pollRunnable, 3000L);
                        }
                        return super.onErrorResponse(event, rawResponse, errorResponse, tag);
                    }
                };

        // A rejected or empty response falls back to local devices with the retry text shown and
        // an online check that includes LAN.
        if(!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, customerErrorHandle)) {
            showOfflineDevices();
            return;
        }

        if(event.getResponse() == null || event.getResponse().body() == null) {
            showOfflineDevices();
            return;
        }
        // Starts the clock-in sync in parallel. It does not wait for, or affect, the device
        // reconciliation below.
        syncClockInCompanies();
        retryVisible = false;
        ResponseDeviceList deviceList = (ResponseDeviceList) event.getResponse().body();
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        updateViewVisibility();

        if(user == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Request shared data
        if(deviceList.getShareDevices() == null || user.getId() == 0) {  // Invalid user
        } else {
            for(ResponseDeviceList.ShareDevice entry : deviceList.getShareDevices()) {
                PKDevice basicDevice = PKApplication.getDevice(entry.getDeviceInfo().getUuid());
                if((basicDevice == null) || (basicDevice.getConnection() == null)) {
                    continue;
                }
                basicDevice.shareCode = entry.getHash();

                if(basicDevice.getConnection().isSetPin()) {     // Skip requesting
                    PKApplication.getSyncState().putIntoNeedSyncSharedDetailLowPriorityMap(
                            entry.getDeviceInfo().getUuid(), entry.getHash());
                    continue;
                }

                if((basicDevice.getPinCode() != null) && !basicDevice.getPinCode().isEmpty()) {
                    basicDevice.getConnection().setPinCode(basicDevice.getPinCode().getBytes());

                    PKApplication.getSyncState().putIntoNeedSyncSharedDetailLowPriorityMap(
                            entry.getDeviceInfo().getUuid(), entry.getHash());
                    continue;
                }

                if(tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDetail(entry.getDeviceInfo().getUuid(),
                        entry.getHash(), (detailEvent) -> handleSharedDetailCallback(event, detailEvent))) {
                    PKApplication.getSyncState().putIntoNeedSyncSharedDetailHighPriorityMap(
                            entry.getDeviceInfo().getUuid(), entry.getHash());
                }
            }
        }

        // Stored devices are compared by uuid against the application device list. Going by the
        // log text, a stored device missing from that list exists locally but not on the server.
        // If it is flagged for backend add, it is sent again; otherwise it is deleted locally.
        // Example: list {A}, stored {A, B}, B flagged for add: only B is re-added.
        ArrayList<PKDevice> devices = PKApplication.getInstance().loadLocalDevices(
                PKApplication.getDeviceList(), true);

        if((devices != null) && (devices.size() > 0)) {
            for(PKDevice device : devices) {
                if(PKApplication.getDeviceList() == null) {
                    continue;
                }

                // Check whether to add the device to local
                boolean had = false;
                // The scan does not stop at the first match; had only records whether any uuid
                // matched.
                for(int i = 0; i < PKApplication.getDeviceList().size(); i++) {
                    BasicDevice basicDevice = (BasicDevice) PKApplication.getDeviceList().get(i);
                    if((basicDevice.getUuid().equals(device.getUuid()))) {
                        had = true;
                    }
                }
                // Local device already exists
                if(had) {
                    continue;
                }

                // Subscribe notification
                PKNotificationSubscriber.subscribeDevice(device);

                if(device.isNeedSyncBackendAddDeviceBit()) {
                    Debug.recordError("[Sync Device] " + device.getUuid() + ", " +
                            " server: X, Local: O, wait push: O");
                    PKApplication.requestAddDevice(device, true, (addEvent) -> onDeviceAddCallback(addEvent));
                } else { // Error status, delete it
                    Debug.recordError("[Sync Device] " + device.getUuid() + ", " +
                            " server: X, Local: O, wait push: X");
                    PKApplication.getInstance().deleteDevice(device.getUuid());
                }
            }
        }

        // Passing true also removes devices waiting for backend removal from the application list,
        // not only from the displayed list.
        rebuildDeviceList(true);

        // A new single-thread executor is created per response. prepareSyncTask then fills the
        // sync queues off the main thread, and its events come back through EventBus.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> prepareSyncTask(handler));

        // The FCM token is reloaded again whenever the stored notification enable state does not
        // meet its target.
        if(!new EnableState(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState()).isMeetTarget()) {
            PKNotificationSubscriber.reloadFcmToken();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(tw.evvedor.model.wrapper.BackendRestCmdModel.DeviceCancelSharingEvent event) {
        EventBus.getDefault().removeStickyEvent(tw.evvedor.model.wrapper.BackendRestCmdModel.DeviceCancelSharingEvent.class);
        loadDevices(false);
        emptyRefreshLayout.setRefreshing(false);
    }

    /**
     * Starts the notify-list setup for each GWell doorbell and records in pendingSharedMap every
     * device whose start call returned true. The finished event is posted here when none
     * started; otherwise the callback that empties the map posts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.AccountIdGetCallbackEvent event) {
        pendingUserMap.clear();
        pendingSharedMap.clear();

        // With no filtered devices, the finished event carries count 0, so checkPendingSync skips
        // notifySyncFinished.
        ArrayList<PKDevice> filteredDevices =
                DeviceManagerModel.getFilteredDevices(1);

        if(filteredDevices.size() <= 0) {
            EventBus.getDefault().postSticky(new EventOnSyncHighPriorityThingsFinished(filteredDevices.size()));
            return;
        }

        for(PKDevice device : filteredDevices) {
            if((device == null) || !(device.getConnection() instanceof GWellDoorBellConnection)) {
                continue;
            }

            GWellDoorBellConnection connection = (GWellDoorBellConnection) device.getConnection();

            // A doorbell without a successful owner relationship is skipped and never enters
            // pendingSharedMap, so it cannot hold up the finished event.
            ResponseDeviceUser.DeviceUserRelationship deviceRelation =
                    device.getSuccessfulResponseOwnerDeviceUserRelationship();
            if(deviceRelation == null) {
                Debug.invalidPrecondition();
                continue;
            }
            Debug.logVerbose("DeviceRelationShip = " + new Gson().toJson(deviceRelation));

            Map<String, ResponseDeviceUser.User> fullUserMap = deviceRelation.exportAllUserMap();
            boolean findUser = false;

            // findUser is true when the signed-in user's id, as text, is one of the relationship's
            // user keys. Example: id 42 matches key "42". Null or empty keys are skipped, and with
            // no stored user findUser stays false.
            PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
            if(user != null) {
                String userId = "" + user.getId();
                for(Map.Entry<String, ResponseDeviceUser.User> entry : fullUserMap.entrySet()) {
                    String id = entry.getKey();
                    if((id == null) || id.isEmpty()) {
                        Debug.invalidPrecondition();
                        continue;
                    }

                    if(userId.equals(id)) {
                        findUser = true;
                        break;
                    }
                }
            }

            String displayName = device.getDisplayName();
            boolean result = connection.startSetNotifyList(displayName, findUser, deviceRelation,
                    new GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void>() {

                        @Override
                        public void onResponse(IActionInfo info, IActionResponse response, int progress) {
                        }

                        @Override
                        public void onFinished(IActionInfo info) {
                            super.onFinished(info);

                            // remove returns non-null only the first time for a uuid, so a device
                            // cannot trigger the post twice. The event is posted only by the
                            // callback that empties the map.
                            if((pendingSharedMap.remove(device.getUuid()) != null) && (pendingSharedMap.size() <= 0)) {
                                EventBus.getDefault().postSticky(new EventOnSyncHighPriorityThingsFinished(filteredDevices.size()));
                            }
                        }

                        @Override
                        public void onFailure(IActionInfo info, Throwable throwable) {
                            if((pendingSharedMap.remove(device.getUuid()) != null) && (pendingSharedMap.size() <= 0)) {
                                EventBus.getDefault().postSticky(new EventOnSyncHighPriorityThingsFinished(filteredDevices.size()));
                            }
                        }
                    });
            if(result) {
                pendingSharedMap.put(device.getUuid(), device.getUuid());
            }
        }

        // If any setup started, a callback posts the finished event later; otherwise it is posted
        // right away.
        if(pendingSharedMap.size() > 0) {
            return;
        }

        EventBus.getDefault().postSticky(new EventOnSyncHighPriorityThingsFinished(filteredDevices.size()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.SharedDeviceControllableGetCallbackEvent event) {
        Debug.logVerbose("onLineCheck相關__開始onLineCheck__3");
        Debug.logVerbose("SharedDeviceControllableGetCallbackEvent 被呼叫");
        refreshAdapter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventOnSyncHighPriorityThingsPartialFinished event) {
        Debug.logVerbose("EventOnSyncHighPriorityThingsPartialFinished 被呼叫");
        refreshAdapter();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventOnSyncHighPriorityThingsFinished event) {
        EventBus.getDefault().removeStickyEvent(EventOnSyncHighPriorityThingsFinished.class);
        Debug.logVerbose("EventOnSyncHighPriorityThingsFinished 被呼叫");
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> handleHighPriorityFinished(event, handler));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventOnSyncLowPriorityThingsPartialFinished event) {
        Debug.logVerbose("EventOnSyncLowPriorityThingsPartialFinished 被呼叫");
        processLowPrioritySync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventRefreshDeviceList event) {

        rebuildDeviceList(false);
        if(event.getDevice().isSharedDevice()) {
            updateSharedDevice(event.getUid(), event.getDevice().getDeviceSubType());
        }
        ArrayList<PKDevice> devices = new ArrayList<>();
        devices.add(PKApplication.getDevice(event.getUid()));

        PKApplication.getInstance().saveDevice(devices.get(0));

        refreshAdapter();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventTuyaOnlineCheck event) {
        EventBus.getDefault().removeStickyEvent(EventTuyaOnlineCheck.class);
        Debug.logVerbose("EventTuyaOnlineCheck 被呼叫");
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if(!TuyaLib.isTuyaLoggedIn()) {
            Debug.logVerbose("Tuya相關_loginTuyaBackend()_1");
            loginTuyaBackend(user);
        } else {
            fetchTuyaHomes();
        }
    }

    // Private

    private static void onBluetoothDialogClick(View view) {
    }

    /**
     * Reloads the list and asks MainActivity, through a sticky event, to refresh which shared
     * devices can be controlled.
     */
    private void onRetryClick3(View view) {
        loadDevices(false);
        EventBus.getDefault().postSticky(new MainActivity.UserNeedUpdateSharedDeviceControllableEvent());
    }

    /**
     * Resets the application's refresh counter and sets the online-check interval to 3500 before
     * reloading. The spinner stops at once because progressBar shows the load.
     */
    private void onRefreshDevices() {
        PKApplication.refreshCount = 0;
        PKApplication.getInstance().onlineCheckInterval = 3500;

        loadDevices(false);
        EventBus.getDefault().postSticky(new MainActivity.UserNeedUpdateSharedDeviceControllableEvent());
        deviceRefreshLayout.setRefreshing(false);
    }

    private void onRefreshSharedDevices() {
        loadDevices(false);
        EventBus.getDefault().postSticky(new MainActivity.UserNeedUpdateSharedDeviceControllableEvent());
        emptyRefreshLayout.setRefreshing(false);
    }

    /**
     * The adapter removes the item at the event's position. Only on success is the displayed list
     * rebuilt and the grid refreshed; the dialog is dismissed either way.
     */
    private void onDeleteConfirmed(ManagerDevicesItemAdapter.DeleteDeviceItemEvent event, View positiveView) {
        if(deviceAdapter.removeDisplayItem(event.getPosition())) {
            Toast.makeText(getContext(), getString(R.string.tip_device_removed, event.getDevice().getDisplayName()),
                    Toast.LENGTH_LONG).show();
            rebuildDeviceList(false);
            refreshAdapter();

            deleteDialog.dismiss();
        } else {
            Toast.makeText(getContext(), getString(R.string.tip_remove_device_failed,
                    event.getDevice().getDisplayName()), Toast.LENGTH_LONG).show();

            deleteDialog.dismiss();
        }
    }

    // device list
    private void handleSharedDetailCallback(BackendRestCmdModel.DeviceListCallbackEvent parentEvent,
                                            BackendRestCmdModel.SharedDetailCallbackEvent event) {
        Map<String, String> sharedDetailMap = PKApplication.getSyncState().getNeedSyncSharedDetailHighPriorityMap();
        sharedDetailMap.remove(event.getUid());

        EventBus.getDefault().post(new EventOnSyncHighPriorityThingsPartialFinished(event.getUid()));

        HttpURLConnectionModel.checkResponseWithDefault(getContext(), parentEvent, null);

        sharedDetailMap.size();
    }

    /**
     * Continues only when the server accepted the re-add. It then rebuilds the list and runs an
     * online check without forced LAN.
     */
    private void onDeviceAddCallback(BackendRestCmdModel.DeviceAddCallbackEvent event) {
        if(!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
            return;
        }
        rebuildDeviceList(false);
        Debug.logVerbose("onLineCheck相關__開始onLineCheck__2");
        checkOnlineStatus(false);
        refreshAdapter();
    }

    /**
     * Runs on the executor thread. It records the device count, queues device-info requests, and
     * queues user requests for every filtered device, since postSync is true. syncDeviceUsers ends
     * by posting the high-priority finished event, which starts the queue check. The posted
     * runnable does nothing.
     */
    private void prepareSyncTask(Handler handler) {

        WrapperCrashlytics.setDeviceNum(PKApplication.getDeviceList().size());
        syncDeviceInfo();
        syncDeviceUsers(true);

        handler.post(new Runnable() {
            @Override
            public void run() {
                doNothing();
            }
        });
    }

    private static void doNothing() {
    }

    private void navigateAfterSync() {

        navigateToPendingPage();
    }

    /**
     * Runs on a worker thread. startSyncExecutor hands the queue check to another worker, while
     * navigation is posted to the main looper because it reads the activity and its intent.
     */
    private void handleHighPriorityFinished(EventOnSyncHighPriorityThingsFinished event,
                                            Handler handler) {
        startSyncExecutor(event.getCount());
        handler.post(new Runnable() {
            @Override
            public void run() {
                navigateAfterSync();
            }
        });
    }

    // Sync pending
    private void onSyncPending() {
        updateUi();
    }

    private void onSyncDone() {
        updateUi();
    }

    /**
     * Runs on a worker thread. Sync counts as done only when all four high-priority queues and
     * both local pending maps are empty. In that case the finished notice is sent only for a
     * non-zero device count, and low-priority work and the UI update are posted to the main
     * thread. Otherwise only the pending UI update is posted.
     */
    private void checkPendingSync(Handler handler, int count) {

        if((PKApplication.getSyncState().getNeedSyncDeviceInfoHighPriorityMap().size() <= 0) &&
                (PKApplication.getSyncState().getNeedSyncDeviceUserHighPriorityMap().size() <= 0) &&
                (PKApplication.getSyncState().getNeedSyncSharedDetailHighPriorityMap().size() <= 0) &&
                (PKApplication.getSyncState().getNeedSyncRelaysSettingHighPriorityMap().size() <= 0) &&
                (pendingUserMap.size() <= 0) && (pendingSharedMap.size() <= 0)) {
            // A count of 0 means the finished event came from an empty device list, so there is
            // nothing to report as synced.
            if(count != 0) {
                PKApplication.getInstance().notifySyncFinished();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processLowPrioritySync();
                    onSyncDone();
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSyncPending();
                }
            });
        }
    }


    /**
     * Removes the finished key and clears the in-flight flag. The next queued request is sent only
     * on the next processLowPrioritySync call.
     */
    private void onLowPriorityUserCallback(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        PKApplication.getSyncState().getNeedSyncDeviceUserLowPriorityMap().remove(event.getUid());
        lowPriorityPending = false;
    }

    private void onLowPrioritySharedCallback(BackendRestCmdModel.SharedDetailCallbackEvent event) {
        PKApplication.getSyncState().getNeedSyncSharedDetailLowPriorityMap().remove(event.getUid());
        lowPriorityPending = false;
    }

    /**
     * The firmware queue is keyed by the Integer check type reported in the event.
     */
    private void onLowPriorityFirmwareCallback(BackendRestCmdModel.CheckFirmwareCallbackEvent event) {
        PKApplication.getSyncState().getNeedSyncCheckFirmwareLowPriorityMap().remove(Integer.valueOf(event.getCheckFirmwareType()));
        lowPriorityPending = false;
    }

    // Handler, device info
    private void onDeviceInfoCallback(BackendRestCmdModel.DeviceInfoCallbackEvent event) {

        Map<String, String> infoHighPriorityMap = PKApplication.getSyncState().getNeedSyncDeviceInfoHighPriorityMap();
        infoHighPriorityMap.remove(event.getUid());

        EventBus.getDefault().post(new EventOnSyncHighPriorityThingsPartialFinished(event.getUid()));

        HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null);

        infoHighPriorityMap.size();
    }

    // Handler, device user
    private void onDeviceUserCallback(BackendRestCmdModel.DeviceUserCallbackEvent event) {

        Map<String, String> userHighPriorityMap = PKApplication.getSyncState().getNeedSyncDeviceUserHighPriorityMap();
        userHighPriorityMap.remove(event.getUid());

        EventBus.getDefault().post(new EventOnSyncHighPriorityThingsPartialFinished(event.getUid()));

        if(HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)
                && PKApplication.getDeviceConnection(event.getUid()) instanceof GWellDoorBellConnection) {

            // Collect the owner and child users of the device
            BasicDevice basicDevice = PKApplication.getDevice(event.getUid());
            if(basicDevice == null) {
                Debug.invalidPrecondition();
                return;
            }

            ResponseDeviceUser.DeviceUserRelationship responseDevice =
                    basicDevice.getSuccessfulResponseOwnerDeviceUserRelationship();

            if(responseDevice == null) {
                Debug.invalidPrecondition();
                return;
            }

            ResponseDeviceUser.User owner = responseDevice.getUser();

            if(owner == null) {
                Debug.invalidPrecondition();
                return;
            }

            // The owner is keyed by its id in text form. Child users are added next and replace
            // any entry with the same key.
            pendingUserMap.put(owner.id + "", responseDevice.getUser());
            pendingUserMap.putAll(responseDevice.exportAllChildUserMap());
        }

        if(userHighPriorityMap.size() > 0) {
            return;
        }
        if(pendingUserMap.size() > 0) {
            List<String> userList = new ArrayList<String>();
            for(Map.Entry<String, ResponseDeviceUser.User> entry : pendingUserMap.entrySet()) {
                userList.add(entry.getKey());
            }

            tw.evvedor.model.wrapper.BackendRestCmdModel.requestAccountIdGet(userList, new ArrayList<>(), null);
        }
    }

    // Register the FCM token for Tuya push, retrying 3 seconds after a failure
    public static void registerTuyaPushToken() {
        // A failed token fetch ends the attempt. A failed Tuya registration tries the whole method
        // again after 3000 ms on the main looper, with no retry limit here.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if(!task.isSuccessful()) {
                    return;
                }
                Debug.logVerbose("Tuya相關__取得目前FCM__TOKEN = " + task.getResult());
                TuyaLib.registerPushDevice(task.getResult(), new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String error) {
                        Debug.logError("Tuya相關__註冊Tuya推播失敗 = " + errorCode + "  ____ = " + error);
                        new Handler(Looper.getMainLooper()).postDelayed(FragmentManagerDevices::registerTuyaPushToken, 3000L);
                    }

                    @Override
                    public void onSuccess() {
                        Debug.logVerbose("Tuya相關__註冊Tuya推播成功");
                    }
                });
            }
        });
    }

    /**
     * user must be non-null, since its account and id are read directly. When
     * BuildConfig.flagCopy1 is false, "_debug" is appended to the account name. On errors, retries
     * stop once retryCount reaches 3: counts 0, 1 and 2 retry and raise it, and 3 stops.
     */
    public final void loginTuyaBackend(PKUser user) {
        String tuyaUserName = BuildConfig.flagCopy1 ? user.getAccount() : user.getAccount() + "_debug";
        Debug.logVerbose("Tuya相關__開始登入Tuya後台");

        TuyaLib.loginOrRegister("886", tuyaUserName, user.getId(), new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                Debug.logVerbose("Tuya相關__後台登錄成功 = " + user.getUid());

                fetchTuyaHomes();
                // 登入成功打token註冊
                registerTuyaPushToken();

                retryCount = 0;
            }

            @Override
            public void onError(String errorCode, String error) {
                Debug.logError("Tuya相關__後台登錄失敗 = " + errorCode + "    __Error = " + error);
                if(retryCount < 3) {
                    loginTuyaBackend(user);
                    retryCount++;
                }
            }
        });
    }

    // 再藍芽設定 + 連接藍芽，此時需帶入過濾的設備列表
    public final void checkBluetoothState(List connections) {

        // On API S and above the scan needs both Bluetooth permissions. Without them it requests
        // them with code 2 and returns before startListening.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !EasyPermissions.hasPermissions(PKApplication.getInstance(), bluetoothPermissions)) {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this.getActivity(), 2, bluetoothPermissions).setRationale(R.string.permissions_request_rational).build());
            Debug.logVerbose("手機藍芽權限2");
            return;
        }

        // Any non-zero code from startListening goes through the one-time prompts first. On 0, the
        // location settings screen is opened once if the passive provider is off, and that call
        // returns without scanning; later calls scan. On any other code, each connection is told
        // to check whether its Bluetooth init finished, except for "spx" accounts.
        int result = wbtBluetoothViewModel.startListening(getActivity());

        handleBluetoothError(result);
        // WBT Fine Location
        if (!SystemServiceInfo.hasLocationPermissions(getActivity())) {
            SystemServiceInfo.requestLocationPermissions(getActivity());
        }
        if(result == 0) {
            if(!SystemServiceInfo.isPassiveProviderEnabled(getContext()) && locationSettingsShown) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(intent);
                locationSettingsShown = false;
                return;
            }
            wbtBluetoothViewModel.startScan(getActivity(),true);
        } else {
            if (SharedPreferencesDatabase.getInstance().getWithLoadUserInfo()
                    .getAccount().contains("spx")) {
                return;
            }
            for (Object object : connections) {
                BtWbt01Connection driver = (BtWbt01Connection) object;
                driver.checkBluetoothInitFinished();
            }
        }
    }

    // Each Bluetooth problem is handled only once
    public final void handleBluetoothError(int result) {
        switch (result) {
            // Code 8194 shows an unsupported-services dialog, but only if none is already visible.
            case 8194 :
                if(bluetoothErrorShown) {
                    bluetoothErrorShown = false;
                    if(bluetoothDialog == null || (!bluetoothDialog.isVisible())) {
                        Debug.logError("The device does not support the necessary Bluetooth services.");
                        bluetoothDialog = DialogMessage.create();
                        bluetoothDialog.setTitleText("The device does not support the necessary Bluetooth services.")
                                .setPositiveButton(getString(R.string.button_ok), FragmentManagerDevices::onBluetoothDialogClick).showDialog(getChildFragmentManager());
                    }
                }
                break;

            // Code 8193 asks for both location permissions through the fragment with request code
            // 2.
            case 8193 :
                if(locationPermissionAsked) {
                    locationPermissionAsked = false;
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                }
                break;

            // Code 4097 launches the system enable-Bluetooth screen with request code 1; the
            // result is not handled in this class.
            case 4097 :
                if (bluetoothEnableAsked) {
                    bluetoothEnableAsked = false;
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 1);
                }
                break;

            default:
                break;
        }
    }

    // 在這做 MQTT service 初始化
    public final void connectIotClient(AWSIotEndpoint endpoint) {

        // Requires certificate init to be finished. When a URL is stored, the endpoint is looked
        // up again by that URL and may replace the one passed in. The status callback is added
        // before connect2 so the first status change is logged.
        if (!endpoint.isInitFinished()) {
            Debug.invalidPrecondition();
            return;
        }

        if ((endpointUrl != null)) {
            iotEndpoint = AWSIotEndpoint.getEndpoint(endpointUrl);
        }

        Debug.logVerbose("AWS相關__初始化憑證成功");
        iotEndpoint.addMqttCallback(mqttStatusCallback);
        iotEndpoint.connect2();
    }

    /**
     * Only logs the status; the Connected case adds a second log line.
     */
    public final void onMqttStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {

        Debug.logVerbose("AWS相關__MQTT狀態 = " + status);
        switch(status) {
            case Connected:
                Debug.logVerbose("AWS相關__PKApplication__Attach憑證__onMqttClientStatusCallback()");
                break;
            default:
                break;
        }
    }

    /**
     * Each call creates a new single-thread executor. The main-looper Handler lets
     * checkPendingSync post its UI work back to the main thread.
     */
    public final void startSyncExecutor(int count) {

        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                checkPendingSync(handler, count);
            }
        });
    }

    /**
     * The application list is rebuilt from storage only when it is null or empty. Devices waiting
     * for removal are skipped. A stored PIN is copied to the main connection and to the net and
     * Bluetooth connections when they exist. When storage returns null, only the UI is updated;
     * otherwise the displayed list is always rebuilt and redrawn.
     */
    public final void refreshLocalDevices() {
        // Condition local device is 'null' or 'zero'
        if((PKApplication.getDeviceList() == null) || (PKApplication.getDeviceList().size() <= 0)) {
            PKApplication.initDeviceList();
            PKApplication.getDeviceList().clear();
            ArrayList<PKDevice> localDevices = (ArrayList<PKDevice>) PKApplication.getInstance().loadLocalDevices(PKApplication.getDeviceList(), true);

            if(localDevices == null) {
                updateUi();
                return;
            }
            for (PKDevice localDevice : localDevices) {
                if(localDevice.isNeedSyncBackendRemoveDeviceBit()) {
                    continue;
                }

                PKApplication.addDevice(localDevice);
                if ((localDevice.getPinCode() != null) && !localDevice.getPinCode().isEmpty()) {
                    // Update pin code
                    localDevice.getConnection().setPinCode(localDevice.getPinCode().getBytes());

                    if (localDevice.getNetConnection() != null) {
                        localDevice.getNetConnection().setPinCode(localDevice.getPinCode().getBytes());
                    }
                    if (localDevice.getBtConnection() != null) {
                        localDevice.getBtConnection().setPinCode(localDevice.getPinCode().getBytes());
                    }
                }
                if (localDevice.isNeedSyncBackendAddDeviceBit()) {
                    Debug.recordError("[Sync Device] " + localDevice.getUuid() + ", " +
                            " server: X, Local: O, wait push: O");
                }
            }
        }
        // Rebuild device list, and refresh the adapter
        rebuildDeviceList(false);
        deviceAdapter.notifyDataSetChanged();
        updateUi();
    }

    // Show offline devices
    public final void showOfflineDevices() {

        loading = false;
        retryVisible = true;
        PKApplication.setBackendSynced(false);

        refreshLocalDevices();
        Debug.logVerbose("onLineCheck相關__開始onLineCheck__5");
        checkOnlineStatus(true);
    }

    // load devices
    public final void loadDevices(boolean isOffline) {
        loading = true;
        initialLoad = false;
        pollHandler.removeCallbacks(pollRunnable); // stop pollRunnable
        delayHandler.removeCallbacks(refreshRunnable);
        progressBar.setVisibility(View.VISIBLE);

        if(isOffline && !PKApplication.getInstance().isOnline()) {
            showOfflineDevices();
            WrapperAnalytics.logEnterDeviceList();
            return;
        }
        if(!isOffline) {
            SystemServiceInfo.acquireWakeLock(getContext());
        }

        final PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if(user == null) {
            Debug.logError("Invalid user");
            showOfflineDevices();
            WrapperAnalytics.logEnterDeviceList();
            return;
        }

        // Everything after the parameter-option request runs in its UI-thread callback. That
        // covers endpoint setup, the online and user-id check, the device-list request, Tuya and
        // analytics.
        PKApplication.requestParameterOptionInfo("US", new BackendRestCmdModel.IParameterOptionInfoGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.ParameterOptionInfoGetCallbackEvent event) {
                endpointUrl = "iot-endpoint.example";
                iotEndpoint = AWSIotEndpoint.getEndpoint(endpointUrl);

                // The setup callback connects once certificates finish loading. If the endpoint
                // already exists, it is connected right away as well.
                AWSIotEndpoint.addSetupCallback(endpointSetupCallback);
                if(iotEndpoint != null) {
                    iotEndpoint.addMqttCallback(mqttStatusCallback);
                    iotEndpoint.connect2();
                }

                // A user id of 0 counts as invalid, so local devices are shown instead of asking
                // the server.
                if(!PKApplication.getInstance().isOnline() || (user.getId() == 0)) {   // Invalid user, show offline device
                    showOfflineDevices();
                    WrapperAnalytics.logEnterDeviceList();
                    return;
                }

                // A false return means the request was not sent, so loading is cleared here.
                // Otherwise loading stays true until DeviceListCallbackEvent arrives.
                if(!tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(null)) {
                    loading = false;
                }

                // Tuya login
                if(BuildConfig.flagCopy5) {
                    if(!TuyaLib.isTuyaLoggedIn()) {
                        Debug.logVerbose("Tuya相關_loginTuyaBackend()_2");
                        loginTuyaBackend(user);
                    } else {
                        fetchTuyaHomes();
                    }
                }

                WrapperAnalytics.initAnalytics();
                WrapperAnalytics.logDeviceCount();

                WrapperAnalytics.logEnterDeviceList();
                Debug.logVerbose("onLineCheck相關__開始onLineCheck__6");
            }
        });
    }

    // Tuya
    public final void fetchTuyaHomes() {
        // The caller may be a network thread, so the Handler runs on the main looper. The detail of
        // the first home is applied 1000 ms after it loads. Any fetch error leads to a Tuya login again.
        Handler mHandler = new Handler(Looper.getMainLooper());
        FamilyManager.getInstance(PKApplication.getInstance()).fetchHomeList(new IThingGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                Debug.logVerbose("Tuya相關__重新刷新TuyaHomeList_成功 = " + new Gson().toJson(homeBeans));

                // Only the first home in the list is loaded and made current.
                TuyaLib.loadHomeDetail(homeBeans.get(0).getHomeId(), new IThingHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Debug.logVerbose("Tuya相關__刷新TuyaHomeDetail_完成 = " + new Gson().toJson(bean));

                                FamilyManager.getInstance(PKApplication.getInstance()).setCurrentHome(bean);

                                ArrayList<PKDevice> connectedTuyaDeviceList = PKApplication.getDeviceList();
                                if(connectedTuyaDeviceList != null && connectedTuyaDeviceList.size() > 0) {
                                    // Own and shared Tuya devices are merged, then matched to
                                    // application devices by uuid. For each match, the device's
                                    // connection is cast to TuyaConnection and its online check
                                    // and status listener start. The Tuya device id is stored as
                                    // its gate version, and the scan stops at the first match.
                                    List<DeviceBean> deviceList = new ArrayList<>();
                                    List<DeviceBean> ownDeviceList = bean.getDeviceList();
                                    List<DeviceBean> sharedDeviceList = bean.getSharedDeviceList();
                                    if(ownDeviceList != null) {
                                        deviceList.addAll(ownDeviceList);
                                    }
                                    if(sharedDeviceList != null) {
                                        deviceList.addAll(sharedDeviceList);
                                    }
                                    for(int index_pkDevice=0; index_pkDevice<connectedTuyaDeviceList.size(); index_pkDevice++) {
                                        for(int index_deviceBeanList=0; index_deviceBeanList<deviceList.size(); index_deviceBeanList++) {
                                            if(connectedTuyaDeviceList.get(index_pkDevice).getUuid().equals(deviceList.get(index_deviceBeanList).getUuid())) {
                                                Debug.logVerbose("onLineCheck相關__開始onLineCheck__Tuya設備");
                                                ((TuyaConnection) (connectedTuyaDeviceList.get(index_pkDevice).getConnection())).startTuyaDeviceOnLineCheckAndStatusListener(connectedTuyaDeviceList.get(index_pkDevice).getUuid());
                                                connectedTuyaDeviceList.get(index_pkDevice).setGateVersion(deviceList.get(index_deviceBeanList).getDevId());
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The adapter is disabled before a LAN-enabled online check runs
                                // over the displayed devices.
                                deviceAdapter.setEnabled(false);
                                Debug.logVerbose("onLineCheck相關__開始onLineCheck__4");
                                checkOnlineStatus(true);
                            }
                        }, 1000L);
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        Debug.logError("Tuya相關__刷新TuyaHomeDetail_失敗 errorCode = " + errorCode + " msg = " + error);
                        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
                        Debug.logVerbose("Tuya相關_loginTuyaBackend()_3");
                        loginTuyaBackend(user);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String error) {
                Debug.logError("Tuya相關__刷新TuyaHomeList_失敗 = " + errorCode + "    ___ = " + error);
                // if fetching the Tuya home list fails, log in to Tuya again
                PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
                Debug.logVerbose("Tuya相關_loginTuyaBackend()_4");
                loginTuyaBackend(user);
            }
        });
    }

    // Rebuild device list, if remove is true, devices waiting for backend removal are removed
    public final void rebuildDeviceList(boolean remove) {

        devices.clear();
        if((PKApplication.getDeviceList() == null) || (PKApplication.getDeviceList().size() == 0)) {
            return;
        }
        // Iterating over a copy lets removeDevice change the application list mid-loop without
        // breaking the iteration. Example: A, B (flagged for removal), C gives displayed A, C;
        // with remove true, B also leaves the application list.
        for(Object object : new ArrayList(PKApplication.getDeviceList())) {
            PKDevice basicDevice = (PKDevice) object;
            if(basicDevice.isNeedSyncBackendRemoveDeviceBit()) {
                if(remove) {
                    PKApplication.removeDevice(basicDevice);
                }
                continue;
            }

            devices.add(basicDevice);
        }
    }

    /**
     * The filtered device count decides between the grid and the empty state. Both refresh layouts
     * are switched so only one is visible. The retry click handler is attached only while the
     * retry text is shown.
     */
    public final void updateViewVisibility() {

        boolean visible = DeviceManagerModel.getFilteredDevices(1).size() > 0;

        if(visible) {
            deviceRefreshLayout.setVisibility(View.VISIBLE);
            emptyRefreshLayout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            deviceGrid.setVisibility(View.VISIBLE);
        } else {
            deviceRefreshLayout.setVisibility(View.GONE);
            emptyRefreshLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            deviceGrid.setVisibility(View.GONE);
        }

        if(retryVisible) {
            retryText.setVisibility(View.VISIBLE);
            retryText.setOnClickListener(this::onRetryClick3);
        } else {
            retryText.setVisibility(View.GONE);
            retryText.setOnClickListener(null);
        }
    }

    /**
     * A device is skipped when its stored warranty already has a non-empty product type. It is
     * queued as high priority only when its info request was actually sent, and
     * onDeviceInfoCallback removes it again.
     */
    public final void syncDeviceInfo() {
        ArrayList<PKDevice> devices = DeviceManagerModel.getFilteredDevices(1);

        if(devices.size() <= 0) {
            return;
        }

        for(PKDevice device : devices) {
            // Device info already synced
            if(!SharedPreferencesDatabase.getInstance().getWarranty(device.getUuid()).getProductType().equals("")) {
                continue;
            }

            // Sync device information
            if(!tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(device.getUuid(), this::onDeviceInfoCallback)) {
                continue;
            }

            PKApplication.getSyncState().putIntoNeedSyncDeviceInfoHighPriorityMap(device.getUuid());
        }
    }

    /**
     * The method is synchronized and starts by clearing pendingUserMap. When the GWell ABI is
     * supported, doorbells always get the sync-user bit and go to the high-priority queue through
     * an immediate request; other devices go to the low-priority queue. The finished event is
     * posted even while requests are outstanding, so checkPendingSync may first report pending.
     */
    public final synchronized void syncDeviceUsers(boolean postSync) {
        pendingUserMap.clear();

        ArrayList<PKDevice> devices =
                DeviceManagerModel.getFilteredDevices(1);

        if(devices.size() <= 0) {
            EventBus.getDefault().postSticky(new EventOnSyncHighPriorityThingsFinished(devices.size()));
            return; // no device
        }

        for(PKDevice device : devices) {
            if(FeatureAccessPriority.isGWellAbiSupported() && (device.getConnection() instanceof GWellDoorBellConnection)) {
                device.addNeedSyncBackendSyncDeviceUserBit();
            }
            if(device.isNeedSyncBackendSyncDeviceUserBit() || postSync) {
                if(FeatureAccessPriority.isGWellAbiSupported() && (device.getConnection() instanceof GWellDoorBellConnection)) {
                    Debug.logVerbose("API__U8__查詢裝置全部使用者");
                    if(tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(device.getUuid(), event -> onDeviceUserCallback(event))) {
                        PKApplication.getSyncState().putIntoNeedSyncDeviceUserHighPriorityMap(device.getUuid());
                    }
                } else {
                    PKApplication.getSyncState().putIntoNeedSyncDeviceUserLowPriorityMap(device.getUuid());
                }
            }
        }
        EventBus.getDefault().postSticky(new EventOnSyncHighPriorityThingsFinished(devices.size()));
    }

    /**
     * Sends a one-off shared-detail request with no callback; no sync queue tracks it.
     */
    public final void updateSharedDevice(String uid, String hash) {
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDetail(uid, hash, null);
    }

    // check device online status
    public synchronized void checkOnlineStatus(boolean enableLAN) {
        startOnlineCheck(devices, enableLAN);
    }

    // device adapter
    public void refreshAdapter() {
        if(loading) {
            return;
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Empty input and "spx" accounts return early. The first call with non-null link properties
     * always differs from the initial null field, so it forces LAN once; after that, only a change
     * of network forces it.
     */
    public synchronized void startOnlineCheck(List devices, boolean enableLAN) {
        if((devices == null) || (devices.size() <= 0)) {
            return;
        }
        if (SharedPreferencesDatabase.getInstance().getWithLoadUserInfo()
                .getAccount().contains("spx")) {
            return;
        }

        // A changed phone network forces a LAN check
        if ((PKApplication.getInstance().getCellphoneLinkProperties() != null) &&
                !PKApplication.getInstance().getCellphoneLinkProperties().equals(cellphoneLinkProperties)) {
            cellphoneLinkProperties = PKApplication.getInstance().getCellphoneLinkProperties();
            enableLAN = true;
        }

        Debug.logVerbose("onLineCheck相關__開始onLineCheck = " + enableLAN);
        BasicDevice.startOnlineCheck(devices, enableLAN);
    }

    /**
     * Navigation waits for the first load and a non-negative initIOTCRDT result. A task relaunched
     * from history has its extras cleared so an old notification does not navigate again.
     * NotificationUid is removed and turned into Navigation Uid with product index 1, and
     * resolveOnlineAlarmIntent may overwrite that.
     */
    public final synchronized void navigateToPendingPage() {
        if (initialLoad) {
            return;
        }
        if(PKApplication.getInstance().initIOTCRDT() < 0) {
            return;
        }

        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        Intent activityIntent = activity.getIntent();
        if(activityIntent == null) {
            activityIntent = new Intent();
            activity.setIntent(activityIntent);
        }

        if(BitController.intersects(activity.getIntent().getFlags(), Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            MainActivity.clearIntentExtras(activityIntent);
            return;
        }

        // Get the notification uid
        String notificationUid = activity.getIntent().getStringExtra("NotificationUid");
        // Prevent from resuming the intent data at the next resume moment.
        activity.getIntent().removeExtra("NotificationUid");
        if(notificationUid != null) {
            activity.getIntent().putExtra("Navigation Uid", notificationUid);
            activity.getIntent().putExtra("Navigation Product Index", 1);
        }

        // resolve gwell online alarm
        resolveOnlineAlarmIntent(activity);

        // Get extra data if exists
        String navUid = activity.getIntent().getStringExtra("Navigation Uid");
        // Both navigation extras are read and removed, so a later call does not navigate again
        // unless they are written back below.
        int productIndex = activity.getIntent().getIntExtra("Navigation Product Index", 1);
        activity.getIntent().removeExtra("Navigation Uid");
        activity.getIntent().removeExtra("Navigation Product Index");

        if(navUid == null) {
            return;
        }
        PKDevice navDevice = PKApplication.getDevice(navUid);
        if(navDevice == null) {
            Debug.logError("Invalid navigationUid, navigationUid = " + navUid);
            return;
        }

        // Disable pre-assigned page navigation for relay triggers
        if(navDevice.getProductOrCreate().isRelayTrigger()) {
            Debug.logMessage("RelaysTrigger not support NavigationToPage");
            return;
        }

        // Navigation needs the PIN set on the target device, and on any bound camera or LED light
        // for that product index, when that device is shared. The first one without a PIN stops
        // navigation. Stored PINs are applied before each check.
        if(navDevice.getPinCode() != null) {
            navDevice.getConnection().setPinCode(navDevice.getPinCode().getBytes());
        }
        if(navDevice.isSharedDevice() && !navDevice.getConnection().isSetPin()) {
            Debug.logMessage("uid = " + navDevice.getUuid() + ", pin is not set");
            return;
        }

        // Check the sub-product existence
        PKDevice sub = PKApplication.getDevice(navDevice.getBindIPCamUid(productIndex));
        if(sub != null) {
            if(sub.getPinCode() != null) {
                sub.getConnection().setPinCode(sub.getPinCode().getBytes());
            }
            if(sub.isSharedDevice()) {
                if(!sub.getConnection().isSetPin()) {
                    Debug.logMessage("uid = " + sub.getUuid() + ", pin is not set");
                    return;
                }
            }
        }

        PKDevice ledDevice = PKApplication.getDevice(navDevice.getBindLedLightUid(productIndex));
        if(ledDevice != null) {
            if(ledDevice.getPinCode() != null) {
                ledDevice.getConnection().setPinCode(ledDevice.getPinCode().getBytes());
            }
            if(ledDevice.isSharedDevice()) {
                if(!ledDevice.getConnection().isSetPin()) {
                    Debug.logMessage("uid = " + ledDevice.getUuid() + ", pin is not set");
                    return;
                }
            }
        }

        if(navDevice.getPinCode() != null) {
            navDevice.getConnection().setPinCode(navDevice.getPinCode().getBytes());
        }
        Debug.logVerbose("推播跳頁__設定推播跳頁A = " + navUid);
        // The extras are written back, and the intent is handed to MainActivity to do the actual
        // page switch.
        activity.getIntent().putExtra("Navigation Uid", navUid).putExtra("Navigation Product Index", productIndex);
        MainActivity.handleNotificationIntent(getActivity().getIntent());
    }

    /**
     * An unconsumed view-model alarm is marked consumed and converted to a uid. A failed
     * conversion returns early. All gw extras are read and then removed so they are used once. A
     * gwId overrides the alarm uid, and a GWell NotificationUid overrides both.
     */
    public final synchronized void resolveOnlineAlarmIntent(Activity activity) {
        if(onlineAlarmViewModel == null) {
            Debug.invalidPrecondition();
            return;
        }

        String navUid = null;
        GWellDoorBellLib.OnlineAlarmInfo gWellOnlineAlarm = onlineAlarmViewModel.getAlarmInfo();
        if((gWellOnlineAlarm != null) && !onlineAlarmViewModel.getAlarmConsumed()) {
            onlineAlarmViewModel.markAlarmConsumed();

            navUid = GWellDoorBellConnection.convertToUID(gWellOnlineAlarm.toDeviceId());
            if(navUid == null) {
                Debug.logError("gWellOnlineAlarm.getDeviceId() = " + gWellOnlineAlarm.toDeviceId());
                return;
            }
        }

        // intent
        int gwDevType = activity.getIntent().getIntExtra("gwDevType", 0);
        int gwItem = activity.getIntent().getIntExtra("gwItem", 0);
        int gwType = activity.getIntent().getIntExtra("gwType", 0);
        String gwAlarmTime = activity.getIntent().getStringExtra("gwAlarmTime");
        String gwCapDir = activity.getIntent().getStringExtra("gwCapDir");
        int gwOpt = activity.getIntent().getIntExtra("gwOpt", 0);
        String gwId = activity.getIntent().getStringExtra("gwId");
        int gwGroup = activity.getIntent().getIntExtra("gwGroup", 0);
        String gwSensorName = activity.getIntent().getStringExtra("gwSensorName");
        // Clear the alarm data if exists
        activity.getIntent().removeExtra("gwDevType");
        activity.getIntent().removeExtra("gwItem");
        activity.getIntent().removeExtra("gwType");
        activity.getIntent().removeExtra("gwAlarmTime");
        activity.getIntent().removeExtra("gwCapDir");
        activity.getIntent().removeExtra("gwOpt");
        activity.getIntent().removeExtra("gwId");
        activity.getIntent().removeExtra("gwGroup");
        activity.getIntent().removeExtra("gwSensorName");

        Debug.logVerbose("推播跳頁__技威推播__在線內容4 = " + gwId);
        if (null != gwId) {
            navUid = GWellDoorBellConnection.convertToUID(new DeviceId(gwId));
        }

        if(gwAlarmTime != null) {
            // Locale.US fixes the parsing rules regardless of the phone's locale. A parse error is
            // logged and no alarm data is stored.
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss", Locale.US);

            try {
                Date capGwAlarmTime = df.parse(gwAlarmTime);
                // Only alarms under 30000 ms old are stored. Example: 12 s old gives 12000 < 30000
                // and is kept; 45 s old is ignored. A time in the future gives a negative
                // difference and is also kept.
                if((new Date().getTime() - capGwAlarmTime.getTime()) < 30 * 1000) { // alarm sent within 30 seconds
                    GWellDoorBellLib.OnlineAlarmInfo info = new GWellDoorBellLib.OnlineAlarmInfo(gwId,
                            gwType, gwOpt, gwGroup, gwItem, 0, "", gwCapDir, "",
                            gwSensorName, gwDevType);
                    Debug.logVerbose("推播跳頁__技威來電接聽__checkGWellDoorbellNavigationToPage() = " + gwAlarmTime);
                    onlineAlarmViewModel.setAlarmData(info.toJson2());
                }
            } catch (Exception e) {
                Debug.logError(e.toString());
            }
        }

        String notificationUid = activity.getIntent().getStringExtra("NotificationUid");
        if(PKApplication.getDeviceConnection(notificationUid) instanceof GWellDoorBellConnection) {
            // replace DeviceId with notification uid
            navUid = notificationUid;
        }
        if(navUid == null) {
            return;
        }

        // Get all available products
        List devices = PKApplication.getDeviceList();
        // If the uid belongs to a camera bound to another device, navigation goes to that device
        // with the camera's product index. Entries naming the device itself are skipped. Otherwise
        // it falls back to the uid itself with product index 1.
        if(devices != null) {
            // Find the card/product matching the UID
            for(Object object : devices) {
                PKDevice basicDevice = (PKDevice) object;
                for(Object entry : basicDevice.getBoundCamList()) {
                    DeviceProductInfo aProductInfo = (DeviceProductInfo) entry;
                    // Skip the device itself
                    if(basicDevice.getUuid().equals(aProductInfo.getProductInfo())) {
                        continue;
                    }

                    if(navUid.equals(aProductInfo.getProductInfo())) {
                        // Save navigating uid and product index
                        activity.getIntent().putExtra("Navigation Uid", basicDevice.getUuid());
                        activity.getIntent().putExtra("Navigation Product Index",
                                aProductInfo.getProductIndex());
                        return;
                    }
                }
            }
        }

        activity.getIntent().putExtra("Navigation Uid", navUid);
        activity.getIntent().putExtra("Navigation Product Index", 1);
    }

    public final void syncClockInCompanies() {
        // An error body, a missing response or an HTTP code of 300 or above returns without
        // touching stored state. A non-empty company list turns clock-in and all four guide flags
        // on and saves the list. An empty or null body turns them off and saves an empty list. The
        // bottom navigation buttons are then updated.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestQueryKaitronCompanyList(new BackendRestCmdModel.IQueryKaitronCompanyListCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.QueryKaitronCompanyListCallbackEvent event) {
                Debug.logVerbose("Alex打卡  設備列表頁同步打卡公司列表資訊 並更新手邊DB狀態_1");
                if ((event.getErrorResponseBody() != null) || (event.getResponse() == null)) {
                    return;
                }
                if ((event.getResponse() != null) && (event.getResponse().code() >= 300)) {
                    return;
                }
                if ((event.getResponse().body() != null) && (((List) event.getResponse().body()).size() > 0)) {
                    SharedPreferencesDatabase.getInstance().saveIsEnableClockIn(true);
                    SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("1", true);
                    SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("2", true);
                    SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("3", true);
                    SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("4", true);
                    SharedPreferencesDatabase.getInstance().saveListClockInCompany((List) event.getResponse().body());

                } else {
                    SharedPreferencesDatabase.getInstance().saveIsEnableClockIn(false);
                    SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("1", false);
                    SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("2", false);
                    SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("3", false);
                    SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("4", false);
                    SharedPreferencesDatabase.getInstance().saveListClockInCompany(new ArrayList<>());
                }
                bottomNavigation.updateButtonVisibility();
            }
        });
    }

    /**
     * Queues are tried in order: device users, shared details, then firmware checks. The first
     * request that is actually sent sets lowPriorityPending and returns. Entries whose request was
     * not sent stay queued. Example: users {A}, firmware {one type}: A is sent first, and the
     * firmware check goes on a later call. The grid redraws only when nothing was sent.
     */
    public final synchronized void processLowPrioritySync() {

        if(lowPriorityPending) {
            return;
        }

        Debug.logVerbose("API__U8__查詢裝置全部使用者");
        for(Map.Entry entry : PKApplication.getSyncState().getNeedSyncDeviceUserLowPriorityMap().entrySet()) {
            if(tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser((String) entry.getKey(), (event) -> onLowPriorityUserCallback(event))) {
                lowPriorityPending = true;
                return;
            }
        }

        for(Map.Entry entry : PKApplication.getSyncState().getNeedSyncSharedDetailLowPriorityMap().entrySet()) {
            if(tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDetail((String) entry.getKey(),
                    (String) entry.getValue(), (event) -> onLowPrioritySharedCallback(event))) {
                lowPriorityPending = true;
                return;
            }
        }

        for(Map.Entry entry : PKApplication.getSyncState().getNeedSyncCheckFirmwareLowPriorityMap().entrySet()) {
            if(tw.evvedor.model.wrapper.BackendRestCmdModel.requestCheckFirmware((Integer) entry.getKey(), (event) -> onLowPriorityFirmwareCallback(event))) {
                lowPriorityPending = true;
                return;
            }
        }

        refreshAdapter();
    }

    // Hide the progress, handle pending navigation and refresh the views
    public final void updateUi() {
        progressBar.setVisibility(View.GONE);
        navigateToPendingPage();
        updateViewVisibility();
    }

    /**
     * Carries the filtered device count. Zero makes checkPendingSync skip notifySyncFinished.
     */
    public static class EventOnSyncHighPriorityThingsFinished {

        public int count;

        public EventOnSyncHighPriorityThingsFinished(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Names the device whose high-priority response just arrived; the handler here only uses it to
     * trigger a grid refresh.
     */
    public static class EventOnSyncHighPriorityThingsPartialFinished {

        public String uid;

        public EventOnSyncHighPriorityThingsPartialFinished(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Has no payload; each delivery lets processLowPrioritySync send the next queued request.
     */
    public static class EventOnSyncLowPriorityThingsPartialFinished {
    }

    /**
     * Names a device whose stored entry changed. The handler rebuilds the list, saves the device
     * from the application list by uid and refreshes the grid.
     */
    public static class EventRefreshDeviceList {

        public String uid;
        public PKDevice device;

        public EventRefreshDeviceList(String uid, PKDevice device) {
            this.uid = uid;
            this.device = device;
        }

        public PKDevice getDevice() {
            return device;
        }

        public String getUid() {
            return uid;
        }
    }

    /**
     * Posted sticky in onStart with isLight true and the primary colour resource.
     */
    public static class EventUpdateStatusBarColor {

        public boolean isLight;
        public int colorRes;

        public EventUpdateStatusBarColor(boolean isLight, int colorRes) {
            this.isLight = isLight;
            this.colorRes = colorRes;
        }

        public int getColorRes() {
            return colorRes;
        }

        public boolean isLight() {
            return isLight;
        }
    }

    /**
     * Posted, not sticky, in onStart, so only subscribers registered at that moment receive it.
     */
    public static class EventUpdatePersonalPhoto {
    }
}
