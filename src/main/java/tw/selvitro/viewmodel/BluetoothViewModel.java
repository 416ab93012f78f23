/*
 * Wraps a shared BluetoothClientManager in an Android view model and exposes int-returning calls
 * that start scans and device actions. Each device call walks prepareDevice, prepareGattDevice,
 * prepareClient and prepareDiscovery, and each status object passes the earlier stage's code
 * forward, so callers get 0 when the action started or else the first failing code. Results return
 * through actionFinishedCallback, which posts a BluetoothActionFinishedEvent on EventBus; the
 * subscribers here receive it only after startListening registers this instance.
 * discoveredDeviceListener and receiverRegistered are shared scan state that close and
 * releaseClientResources undo.
 */
package tw.selvitro.viewmodel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import tw.selvitro.model.bluetooth.BluetoothClientManager;
import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ConnectWifiAPAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.ActionResult;
import tw.torromex.device.action.BluetoothActionInfo;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.lanmeto.log.Debug;

public class BluetoothViewModel extends AndroidViewModel {

    // --------------------------------------------------------------------------
    // Definition (Define Const and Struct)

    public interface IBluetoothDataBase {
        BluetoothClientManager getClientManager();
    }

    /**
     * 描述 BluetoothClientManager 準備完成的資訊，如果 client 成功被準備完成，
     * 將會提供 BluetoothClientManager 物件，否則將會提供準備失敗的原因
     */
    public static class BluetoothClientSetupStatus {
        public BluetoothClientManager clientManager = null;
        public int errorCode;

        public BluetoothClientSetupStatus(BluetoothClientManager clientManager, int errorCode) {
            // A nonzero errorCode wins and leaves clientManager null even when a manager was
            // passed in, which is how prepareClient turns a failed prepareDiscovery into a null
            // manager. A zero code with a null manager becomes 8194, which describeStatus labels
            // Not Support Bluetooth. Callers therefore test getClientManager() for null rather
            // than the code.
            if (errorCode != 0) {
                this.errorCode = errorCode;
            } else {
                if (clientManager == null) {
                    Debug.logError("Invalid clientManager.");
                    this.errorCode = 8194;
                }
                else {
                    this.clientManager = clientManager;
                    this.errorCode = 0;
                }
            }
        }

        public BluetoothClientManager getClientManager() {
            return clientManager;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * 描述 GattDevice 準備完成的資訊，如果 gatt device 成功被建立，
     * 將會提供 gatt device 物件，否則將會提供所發生的錯誤
     */
    public static class GattDeviceSetupStatus {
        public GattDevice gattDevice = null;
        public int errorCode;

        public GattDeviceSetupStatus(BluetoothClientSetupStatus clientStatus, String address,
                                     boolean createGattIfNeed) {
            // Carries the client stage's error forward when it has no manager; otherwise asks the
            // manager for the device, creating a GATT object only when createGattIfNeed is true,
            // and takes the manager's start-action status as the code when no device comes back.
            BluetoothClientManager clientManager = clientStatus.getClientManager();
            if (clientManager == null) {
                this.errorCode = clientStatus.getErrorCode();
            } else {
                BluetoothClientManager.BluetoothDeviceSetupStatus status = clientManager.exportBluetoothDeviceSetupStatus(
                   address, createGattIfNeed);
                GattDevice gattDevice = status.getGattDevice();
                if (gattDevice == null) {
                    this.errorCode = status.getStartActionStatus();

                } else {
                    this.gattDevice = gattDevice;
                    this.errorCode = 0;
                }
            }
        }

        public GattDevice getGattDevice() {
            return gattDevice;
        }

        public int getErrorCode() {
            return errorCode;
        }

    }

    /**
     * 描述 PKBluetoothDevice 準備完成的資訊，如果 Device 成功被建立，
     * 將會提供 Device 物件，否則將會提供所發生的錯誤
     */
    public static class PKBluetoothDeviceSetupStatus {
        public PKBluetoothDevice pkDevice = null;
        public int errorCode;

        public PKBluetoothDeviceSetupStatus(GattDeviceSetupStatus gattDeviceStatus, String address) {
            // Last stage of the chain: a missing GATT device keeps its error code, and a
            // GattDevice of another type gives 8195 (Device Not Belong To PKBluetoothDevice in
            // describeStatus). Example: a denied location permission gives 8193 in
            // prepareDiscovery, and that same 8193 reaches the caller through all three status
            // objects.
            GattDevice gattDevice = gattDeviceStatus.getGattDevice();
            if (gattDevice == null) {
                this.errorCode = gattDeviceStatus.getErrorCode();
            } else if (!(gattDevice instanceof PKBluetoothDevice)) {
                Debug.logError("The device not belong to PKBluetoothDevice.");
                this.errorCode = 8195;
            } else {
                this.pkDevice = (PKBluetoothDevice)gattDevice;
                this.errorCode = 0;
            }
        }

        public PKBluetoothDevice getPkDevice() {
            return pkDevice;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Carries a scan snapshot to EventBus subscribers; devices is the raw list handed to the
     * listener, and getDevices returns it as List<BluetoothDevice> without any element check.
     */
    public static class BluetoothDiscoveredDeviceEvent {
        /* IDiscoveredDeviceListener::onDeviceFound/onDiscoveryStarted/onDiscoveryFinished */
        public List devices;
        /* BluetoothDevice.ACTION_FOUND or BluetoothAdapter.ACTION_DISCOVERY_* */
        public String action;

        public BluetoothDiscoveredDeviceEvent(List devices, String action) {
            this.devices = devices;
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        public List<BluetoothDevice> getDevices() {
            return devices;
        }
    }

    /**
     * Posted by actionFinishedCallback for each finished Bluetooth action, carrying the device
     * address, the action object and its raw result code.
     */
    public static class BluetoothActionFinishedEvent {
        public String address;
        public IActionInfo actionInfo;
        public int resultCode;

        public BluetoothActionFinishedEvent(String address, IActionInfo actionInfo, int resultCode) {
            this.address = address;
            this.actionInfo = actionInfo;
            this.resultCode = resultCode;
        }

        public IActionInfo getActionInfo() {
            return actionInfo;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getAddress() {
            return address;
        }
    }

    // --------------------------------------------------------------------------
    // Variable (member)

    public String statusText;

    /**
     * 負責管理 Bluetooth Client 與 GATT Device 生命週期管理
     */
    public BluetoothClientManager clientManager;
    /**
     * True while the manager's discovery receiver is registered with an activity; prepareDiscovery
     * sets it so the receiver is registered only once, and close and releaseClientResources clear
     * it after unregistering.
     */
    public boolean receiverRegistered;
    /**
     * Created lazily by startScan and dropped by unregisterDiscoveryListener; while it is
     * non-null, later scans reuse the same instance, which keeps the manager captured by the
     * startScan call that created it.
     */
    public BluetoothClientManager.IDiscoveredDeviceListener discoveredDeviceListener;

    /**
     * Receives the end of every action started here and reposts it on EventBus, so results reach
     * onMessageEvent on the main thread rather than on the callback's thread. A non-Bluetooth
     * action info is only logged as a precondition failure and nothing is posted, since the
     * event's address comes from its BluetoothDevice.
     */
    public IActionFinishedCallback actionFinishedCallback = new IActionFinishedCallback() {
        @Override
        public void onActionFinished(IActionInfo actionInfo, int resultCode) {
            if (!(actionInfo instanceof BluetoothActionInfo)) {
                Debug.invalidPrecondition();
                return;
            }

            BluetoothDevice btDevice = ((BluetoothActionInfo) actionInfo).getBluetoothDevice();
            // For a ConnectWifiAPAction finishing with result code 1, the calling thread sleeps
            // 5000 ms before posting; every other case posts at once. An interrupt during the
            // sleep is only printed, and the event is still posted.
            if (actionInfo instanceof ConnectWifiAPAction &&
                    resultCode == 1) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new BluetoothActionFinishedEvent(btDevice.getAddress(),
                        actionInfo, resultCode));
            } else {
                EventBus.getDefault().post(new BluetoothActionFinishedEvent(btDevice.getAddress(),
                        actionInfo, resultCode));
            }
        }
    };

    // --------------------------------------------------------------------------
    // Function (public)

    public BluetoothViewModel(@NonNull Application application) {
        super(application);
        statusText = "";

        // The field can still be null if getInstance returns null; prepareDiscovery retries
        // getInstance, and every other direct use of the field checks for null first.
        if (application instanceof IBluetoothDataBase) {
            clientManager = ((IBluetoothDataBase)application).getClientManager();
        } else {
            clientManager = BluetoothClientManager.getInstance();
        }
        receiverRegistered = false;
        discoveredDeviceListener = null;
    }

    public void reset(Activity activity) {
        // Passes no lost-device map, then clears statusText; as in stopAndRelease, the resource
        // release is skipped on Android 12+ when the Bluetooth permissions are missing.
        stopAndRelease(activity, null);
        statusText = "";
    }

    /**
     * Unregisters from EventBus before the permission check, so even when Android 12+ permissions
     * are missing and the release is skipped, this instance stops receiving action and discovery
     * events. connectLossDevList is handed unchanged to releaseClientResources and may be null.
     */
    public void stopAndRelease(Activity activity, Map connectLossDevList) {
        Debug.logEmpty();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return;
            }
        }
        releaseClientResources(activity, connectLossDevList);
    }

    /**
     * Maps the locally produced codes to fixed text and hands every other code, such as
     * start-action statuses from the manager, to toStartActionStatusStr for the given address.
     * Example: 8193 yields Not Permission Granted, while 4097 from prepareDiscovery has no case
     * here and goes to the manager.
     */
    public String describeStatus(String address, int resultCode) {
        Debug.logEmpty();
        String statusStr;
        switch (resultCode) {
            case 0:
                statusStr = "No Error";
                break;
            case 8194:
                statusStr = "Not Support Bluetooth";
                break;
            case 8193:
                statusStr = "Not Permission Granted";
                break;
            case 8195:
                statusStr = "Device Not Belong To PKBluetoothDevice";
                break;
            case 8196:
                statusStr = "Device Not Belong To WBT01";
                break;
            default:
                if (clientManager == null) {
                    statusStr = "Unknown Action State";
                } else {
                    statusStr = clientManager.toStartActionStatusStr(address, resultCode);
                }
        }

        return statusStr;
    }

    /**
     * Same pattern as the other device actions: run the setup chain with GATT creation allowed,
     * then on Android 12+ require both BLUETOOTH_CONNECT and BLUETOOTH_SCAN (8193 if either is
     * missing), then start the action. A return of 0 means the action started, and its outcome
     * arrives later through actionFinishedCallback; a refused start returns the device's latest
     * start-action status.
     */
    public int checkService(Activity activity, String address) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        if (device.startCheckService(actionFinishedCallback) == false) {
            return device.getLatestStartActionStatus();
        }
        return 0;
    }

    public int connectDevice(Activity activity, String address, int defaultErrorCode) {
        Debug.logEmpty();

        // This local clientManager comes from the status object, so it is null whenever
        // prepareDiscovery reported any nonzero code, even if the field itself is set.
        BluetoothClientSetupStatus clientStatus = prepareClient(activity);
        BluetoothClientManager clientManager = clientStatus.getClientManager();
        if (clientManager == null) {
            return clientStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        // Works on the client alone, without a device from prepareDevice, and returns the
        // manager's status directly; defaultErrorCode and the fixed 300000L are passed through to
        // startConnectDevice unchanged.
        return clientManager.startConnectDevice(activity, address, actionFinishedCallback,
                300000L, defaultErrorCode);
    }

    public int connectWifiAp(Activity activity, String address, IWifiAp wifiApInfo) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        // The AP info is passed as given; a finish with result code 1 is the case that
        // actionFinishedCallback delays by five seconds before posting.
        if (device.startConnectWifiAP(wifiApInfo, actionFinishedCallback) == false) {
            return device.getLatestStartActionStatus();
        }
        return 0;
    }

    public int disconnectGatt(Activity activity, String address) {
        Debug.logEmpty();

        // createGattIfNeed is false, so an address with no existing GATT object fails with the
        // manager's start-action status rather than creating one just to disconnect it. Any
        // GattDevice type is accepted here, not only PKBluetoothDevice.
        GattDeviceSetupStatus deviceStatus = prepareGattDevice(activity, address, false);
        GattDevice gattDevice = deviceStatus.getGattDevice();
        if (gattDevice == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        if (gattDevice.startDisconnectGatt(actionFinishedCallback,300000L) == false) {
            return gattDevice.getLatestStartActionStatus();
        }
        return 0;
    }

    public int openNotification(Activity activity, String address) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        if (device.startOpenNotification(actionFinishedCallback) == false) {
            return device.getLatestStartActionStatus();
        }
        return 0;
    }

    public int unlockDeviceWithDefaultPassword(Activity activity, String address) {
        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        // The device is prepared and the permissions checked here only to read its default
        // password; unlockDevice then repeats both steps before starting the unlock.
        return unlockDevice(activity, address, device.getDefaultPassword());
    }

    public int unlockDevice(Activity activity, String address, String pin) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        // The pin is passed as given; whether the device accepts it is known only from the result
        // code of the finished event.
        if (device.startUnlockDevice(pin, actionFinishedCallback) == false) {
            return device.getLatestStartActionStatus();
        }
        return 0;
    }

    public int readWifiList(Activity activity, String address) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        // The list itself is read from the ReadWifiListAction carried by the finished event;
        // onMessageEvent here only logs each SSID.
        if (device.startReadWifiList(actionFinishedCallback) == false) {
            return device.getLatestStartActionStatus();
        }
        return 0;
    }

    public int readDeviceInfo(Activity activity, String address) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        if (device.startReadDeviceInfo(actionFinishedCallback) == false) {
            return device.getLatestStartActionStatus();
        }
        return 0;
    }

    public int writeDevicePin(Activity activity, String address, String oldPin, String newPin) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        // Both PINs are handed to the device as given, and success or failure comes back only in
        // the finished event.
        if (device.startWritePin(oldPin, newPin, actionFinishedCallback) == false) {
            return device.getLatestStartActionStatus();
        }
        return 0;
    }

    public int shutdownDevice(Activity activity, String address) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(activity, address);
        PKBluetoothDevice device = deviceStatus.getPkDevice();
        if (device == null) {
            return deviceStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        // A return of 0 only means startShutdownDaemon accepted the start, not that the device has
        // shut down.
        if (device.startShutdownDaemon(actionFinishedCallback) == false) {
            return device.getLatestStartActionStatus();
        }
        return 0;
    }

    /**
     * Looks up a GATT object without the setup chain or any permission check, passing 0 as the
     * second argument; returns null when there is no manager.
     */
    public GattDevice getGattDevice(String address) {
        Debug.logEmpty();
        if (clientManager == null) {
            return null;
        }

        return clientManager.exportGattDevice(address, 0);
    }

    /**
     * Same lookup as getGattDevice but with 2 as the second argument.
     */
    public GattDevice getGattDeviceByMode(String address) {
        Debug.logEmpty();
        if (clientManager == null) {
            return null;
        }

        return clientManager.exportGattDevice(address, 2);
    }

    /**
     * A single scan: continuously is passed as false.
     */
    public int scan(Activity activity) {
        return startScan(activity, false);
    }
    
    /**
     * Prepares the client and checks permissions on Android 12+, then registers
     * discoveredDeviceListener with the manager before starting the scan, so the listener is in
     * place when discovery begins. Any nonzero status from startScanDevice is returned as is.
     */
    public int startScan(Activity activity, boolean continuously) {
        Debug.logEmpty();
        BluetoothClientSetupStatus clientStatus = prepareClient(activity);
        BluetoothClientManager clientManager = clientStatus.getClientManager();
        if (clientManager == null) {
            return clientStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        if (discoveredDeviceListener == null) {
            discoveredDeviceListener = new BluetoothClientManager.IDiscoveredDeviceListener() {
                // Posts only when the list size is a multiple of five: 5, 10 or 15 devices produce
                // an event, while 6 through 9 do not. The full list still arrives through
                // onDiscoveryFinished.
                @Override
                public void onDeviceFound(List devices) {
                    // Report only every fifth found device
                    if ((devices.size() % 5) == 0) {
                        EventBus.getDefault().post(new BluetoothDiscoveredDeviceEvent(devices,
                                BluetoothDevice.ACTION_FOUND));
                    }
                }

                @Override
                public void onDiscoveryFinished(List devices) {
                    // The listener unregisters itself first, using the manager captured from the
                    // startScan call that created it, and the field is cleared so the next
                    // startScan builds a fresh listener.
                    unregisterDiscoveryListener(clientManager);

                    EventBus.getDefault().post(new BluetoothDiscoveredDeviceEvent(devices,
                            BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

                }

                @Override
                public void onDiscoveryStarted(List devices) {
                    EventBus.getDefault().post(new BluetoothDiscoveredDeviceEvent(devices,
                            BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                }
            };
        }   // if (discoveredDeviceListener == null) {

        // Registered on every call, including when a listener from an earlier scan is still set.
        clientManager.registerReceiver(discoveredDeviceListener);
        int actionStatus = clientManager.startScanDevice(continuously);
        if (actionStatus != 0) {
            return actionStatus;
        }
        return 0;
    }

    /**
     * Registers this instance with EventBus so both onMessageEvent subscribers receive events,
     * then runs prepareDiscovery. The registration stays in place even when preparation fails,
     * until stopAndRelease or close removes it.
     */
    public int startListening(Activity activity) {
        Debug.logEmpty();

        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
        // Check Bluetooth Client Setup Status
        int actionStatus = prepareDiscovery(activity);
        if (actionStatus != 0) {
            return actionStatus;
        }
        return 0;
    }

    /**
     * First stage of every setup: location permission, manager, enabled Bluetooth, then a one-time
     * receiver registration. It returns 8193 without either location permission, 8194 when no
     * manager can be obtained, and 4097 when checkBluetoothEnable fails; the permission and enable
     * failures also release client resources.
     */
    public int prepareDiscovery(Activity activity) {
        Debug.logEmpty();

        int sdkVer = Build.VERSION.SDK_INT;
        // Either fine or coarse location access is required
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Debug.logMessage("Not granted the permission of location access.");
            // Releases only when a manager already exists, because releaseClientResources needs
            // one; the permission is checked before the manager is even looked up.
            if (clientManager != null) {
                releaseClientResources(activity, null);
            }
            return 8193;
        }   // Permission.

        if (clientManager == null) {
            clientManager = BluetoothClientManager.getInstance();
            if (clientManager == null) {
                Debug.invalidPrecondition();
                return 8194;
            }
        }   // if (clientManager == null) {

        // Health Check that device support the Feature.BLUETOOTH
        if (!clientManager.checkBluetoothEnable()) {
            Debug.logMessage("checkBluetoothEnable fail.");

            releaseClientResources(activity, null);
            return 4097;
        }

        // The receiver is registered with this activity, so close and releaseClientResources must
        // be given the same activity to unregister it.
        if (receiverRegistered == false) {
            // Register for broadcasts when a device is discovered.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // From API level 34 the receiver is registered with the Context.RECEIVER_EXPORTED
            // flag; lower levels use the two-argument call.
            if (sdkVer >= 34) {
                activity.registerReceiver(clientManager.getDiscoverDeviceListener(), filter,
                        Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(clientManager.getDiscoverDeviceListener(), filter);
            }
            receiverRegistered = true;
        }  // if (receiverRegistered == false) {

        return 0;
    }   // function of prepareDiscovery


    /**
     * Runs the full client setup first; the discovery listener is removed only when
     * cancelScanDevice returns 0, otherwise it stays registered and that status is returned.
     */
    public int cancelScan(Activity activity) {
        Debug.logSimple("Cancel BT device scan.");
        BluetoothClientSetupStatus clientStatus = prepareClient(activity);
        BluetoothClientManager clientManager = clientStatus.getClientManager();
        if (clientManager == null) {
            return clientStatus.getErrorCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return 8193;
            }
        }

        int retStatus = clientManager.cancelScanDevice();
        if (retStatus != 0) {
            return retStatus;
        }
        unregisterDiscoveryListener(clientManager);
        return 0;
    }

    /**
     * Every client, GATT and device action here reaches prepareDiscovery through this method, so
     * each call repeats the location-permission, Bluetooth-enable and receiver checks.
     */
    public final BluetoothClientSetupStatus prepareClient(Activity activity) {
        // Get setup status of Bluetooth Client
        int retStatus = prepareDiscovery(activity);

        // Get the clientManager from BluetoothClientSetupStatus object.
        // But clientManager would be null indicate the setup failure.
        return  (new BluetoothClientSetupStatus(clientManager, retStatus));
    }

    public GattDeviceSetupStatus prepareGattDevice(Activity activity, String address,
                                                              boolean createGattIfNeed) {
        BluetoothClientSetupStatus clientSetupStatus = prepareClient(activity);
        return (new GattDeviceSetupStatus(clientSetupStatus, address, createGattIfNeed));
    }

    /**
     * Always allows GATT creation; disconnectGatt is the only caller here that calls
     * prepareGattDevice with false.
     */
    public PKBluetoothDeviceSetupStatus prepareDevice(Activity activity, String address) {
        GattDeviceSetupStatus setupStatus = prepareGattDevice(activity, address, true);
        return new PKBluetoothDeviceSetupStatus(setupStatus, address);
    }

    /**
     * Forwards to the manager without the setup chain or permission checks, and with no manager
     * only logs. onMessageEvent makes the same wipe call itself for result code 2 from a
     * ConnectGattCallbackHandler.
     */
    public void wipeConnectionData(String address) {
        Debug.logEmpty();

        if (clientManager == null) {
            Debug.logMessage("Invalid mBTClientManager.");
        } else {
            clientManager.wipeDeviceConnectionData(address);
        }
    }

    /**
     * Unlike releaseClientResources, this method does not call releaseResource on the manager and
     * has no permission gate, and it also unregisters from EventBus, which releaseClientResources
     * does not do.
     */
    public void close(Activity activity) {
        Debug.logEmpty();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (clientManager == null) {
            Debug.logMessage("Invalid mBTClientManager.");
            return;
        }

        unregisterDiscoveryListener(clientManager);
        if (receiverRegistered) {
            // An unregister failure, such as the receiver not being registered with this activity,
            // is only printed, and the flag is still cleared so the next prepareDiscovery
            // registers again.
            try {
                activity.unregisterReceiver(clientManager.getDiscoverDeviceListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
    }

    /**
     * Removes the listener and receiver first, which needs no Bluetooth permission, then on
     * Android 12+ skips releaseResource when BLUETOOTH_CONNECT or BLUETOOTH_SCAN is missing.
     * connectLossDevList goes to the manager as is; reset and prepareDiscovery pass null.
     */
    public final void releaseClientResources(Activity activity, Map connectLossDevList) {
        Debug.logEmpty();
        if (clientManager == null) {
            Debug.logMessage("Invalid mBTClientManager.");
            return;
        }

        unregisterDiscoveryListener(clientManager);
        if (receiverRegistered) {
            try {
                activity.unregisterReceiver(clientManager.getDiscoverDeviceListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Health Check that device support the Permission.BLUETOOTH
            if (!EasyPermissions.hasPermissions(activity, // // Context
                    Manifest.permission.BLUETOOTH_CONNECT, // String... perms
                    Manifest.permission.BLUETOOTH_SCAN // String... perms
            )) {
                return;
            }
        }

        clientManager.releaseResource(connectLossDevList);
    }

    // manager != null
    public final void unregisterDiscoveryListener(BluetoothClientManager manager) {
        // Acts only when a listener exists and then nulls it, so a second call does nothing and
        // the next startScan creates a new listener.
        if (discoveredDeviceListener != null) {
            manager.unregisterReceiver(discoveredDeviceListener);
            discoveredDeviceListener = null;
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, and only while startListening has
     * registered this instance. getActionInfo() is non-null here because actionFinishedCallback,
     * the poster in this class, posts only after its instanceof check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothActionFinishedEvent event) {
        Debug.logVerbose(String.format("[%s] action = %s, action result = %s, (%s)",
                event.getAddress(), event.getActionInfo().getClass().getSimpleName(),
                ActionResult.describeResult(event.getResultCode()),
                (event.getActionInfo() instanceof PKBluetoothDeviceAction) ?
                        ((PKBluetoothDeviceAction)event.getActionInfo()).getB000Status() : ""));

        // Result code 2 from a ConnectGattCallbackHandler makes the manager drop the stored
        // connection data for that address; any other code is only logged.
        if (event.getActionInfo() instanceof ConnectGattCallbackHandler) {
            // Receive callback result from bluetooth device
            if (event.getResultCode() == 2) {
                if (clientManager != null) {
                    clientManager.wipeDeviceConnectionData(event.getAddress());
                }
            }
        } else if (event.getActionInfo() instanceof ReadWifiListAction) {
            // The list is iterated directly, so the action must supply a non-null list by the time
            // its finished event is delivered.
            List<IWifiAp> apList = ((ReadWifiListAction) event.getActionInfo()).getWifiAPInfoList();

            for (IWifiAp ap : apList) {
                Debug.logVerbose(String.format("SSID = %s", ap.getSsid()));
            }
        }
    }   // onMessageEvent()

    /**
     * Only logs the action string and the device count; with the size filter in onDeviceFound,
     * found-device events arrive at 5, 10, 15 devices and so on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothDiscoveredDeviceEvent event) {
        Debug.logVerbose(String.format("action = %s, discovered device size = %s",
                event.getAction(), event.getDevices().size()));
    }
}
