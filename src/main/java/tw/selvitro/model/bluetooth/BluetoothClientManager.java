/*
 * Wraps the default Bluetooth adapter in one shared manager that runs classic discovery, collects
 * the devices found, and keeps a cache of GattDevice objects looked up by device address.
 * startScanDevice starts adapter discovery, and the nested DiscoverDeviceListener receiver turns
 * the started, found and finished broadcasts into an address-deduplicated list. That list is
 * forwarded to the listeners added through registerReceiver, which must be called before scanning.
 * startConnectDevice cancels discovery, gets or creates the GattDevice through exportGattDevice,
 * starts its GATT connection and maps the resulting state to a START_ACTION_STATUS_* code.
 * wipeData, wipeDeviceConnectionData and releaseResource tear down this shared state at different
 * scopes.
 */
package tw.selvitro.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.selvitro.model.bluetooth.device.BluetoothDeviceFactory;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.firebase.WrapperCrashlytics;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.lanmeto.log.Debug;

public class BluetoothClientManager
{
    @NonNull
    private final BluetoothAdapter mAdapter;

    /**
     * Cache of GattDevice objects. Entries are added only by exportGattDevice, and only after no
     * cached entry matches the address, so each address appears at most once.
     * wipeDeviceConnectionData removes a single entry, and only wipeData empties the cache.
     */
    @NonNull
    private       List<GattDevice>   mGattDevList;

    /**
     * Created lazily by getInstance and never reset in this class, so every caller after the first
     * shares the same adapter, cache and listener list.
     */
    @Nullable
    private static BluetoothClientManager mBluetoothClientManager       = null;
    /**
     * The manager's own codes are 0 and 0x1001 to 0x1007. toStartActionStatusStr hands any other
     * value to the GattDevice for the given address to describe.
     */
    public static final int               START_ACTION_STATUS_NO_ERROR  = 0;
    public static final int               START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH       =  0x1001;
    public static final int               START_ACTION_STATUS_START_SCAN_DEVICE_FAIL     =  0x1002;
    public static final int               START_ACTION_STATUS_CANCEL_SCAN_DEVICE_FAIL    =  0x1003;
    public static final int               START_ACTION_STATUS_START_CONNECT_DEVICE_FAIL  =  0x1004;
    public static final int               START_ACTION_STATUS_UNKNOWN_DEVICE_ADDRESS     =  0x1005; // 未知的藍芽裝置位址。
    public static final int               START_ACTION_STATUS_START_DISCONNECT_DEVICE_FAIL = 0x1006;
    public static final int                START_ACTION_STATUS_DEVICE_NO_CONNECTION       = 0x1007;

    @NonNull
    private final  DiscoverDeviceListener mDiscoverDevInListener;

    @Nullable
    private        List<IDiscoveredDeviceListener>   mIDiscoveredDevOutListenerList;

    /**
     * This list instance is handed to listeners and returned by getDiscoveredDevList. wipeData,
     * releaseResource and a finished scan with the clear flag set each replace it with a new list,
     * so a reference a caller kept earlier stops seeing later updates.
     */
    @NonNull
    private        List<BluetoothDevice>             mDiscoveredDevList;

    /**
     * Set on every startScanDevice call and read only in
     * DiscoverDeviceListener.onDiscoveryFinished.
     */
    boolean        mIsClearDiscoveredDeviceAfterFinish; // 是否結束掃描，就清空掃描到的裝置清單。

    /**
     * 取得先前掃描到的藍芽裝置。
     */
    @Nullable
    private BluetoothDevice getDiscoveredDevice(@NonNull String deviceAddress)
    {
        // Linear search that compares addresses with equals and returns the first match.
        for(BluetoothDevice curDevice : this.mDiscoveredDevList)
        {
            if(curDevice.getAddress().equals(deviceAddress))
                return curDevice;
        }

        return null;
    }

    /**
     * 取得 BluetoothClientManager instance。
     */
    @Nullable
    public static BluetoothClientManager getInstance()
    {
        // 使用先前已經產生好的 BluetoothClientManager instance。
        if(BluetoothClientManager.mBluetoothClientManager != null)
            return BluetoothClientManager.mBluetoothClientManager;

        // No object is cached when the device has no adapter, so each later call tries again and
        // returns null again.
        BluetoothAdapter curAdapter = BluetoothAdapter.getDefaultAdapter();
        if(curAdapter == null)
        {
            Debug.logError( "Invalid BluetoothAdapter (not support bluetooth).");
            return null;
        }

        return BluetoothClientManager.mBluetoothClientManager = new BluetoothClientManager(curAdapter);
    }

    /**
     * 取消搜尋藍芽裝置。
     *
     * @return {@link #START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH}, <br>
     *         {@link #START_ACTION_STATUS_CANCEL_SCAN_DEVICE_FAIL}, <br>
     *         {@link #START_ACTION_STATUS_NO_ERROR}
     */
    @RequiresPermission
    public int cancelScanDevice()
    {
        if(this.checkBluetoothEnable() == false)
        {
            Debug.logError("Not enable bluetooth.");
            return START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH;
        }

        // cancelDiscovery reporting false is mapped to 0x1003. The enable check above comes first,
        // so a disabled adapter always yields 0x1001 instead.
        if(this.mAdapter.cancelDiscovery() == false)
        {
            Debug.logError("Cannot cancel scan device.");
            return START_ACTION_STATUS_CANCEL_SCAN_DEVICE_FAIL;
        }

        return START_ACTION_STATUS_NO_ERROR;
    }

    /**
     * 確認藍芽功能是否開啟。
     *
     * @return <b>true</b> 是。
     * <b>false</b> 否。
     *
     */
    @RequiresPermission
    public boolean checkBluetoothEnable()
    {
        // 確認 Adapter 啟動狀態。
        return this.mAdapter.isEnabled();
    }

    @NonNull
    public BluetoothDeviceSetupStatus exportBluetoothDeviceSetupStatus(@NonNull String deviceAddress, boolean isNeedDeviceConnect)
    {
        // 確認藍芽是否啟動。
        if(this.checkBluetoothEnable() == false)
        {
            Debug.logError("Not enable bluetooth.");
            return new BluetoothDeviceSetupStatus(START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH, null);
        }

        // Passing connectionState 0 means an address that is not cached yet gets a new GattDevice
        // created and cached. 0x1007 is returned only when no device could be built for the
        // address.
        GattDevice curGattDevice = this.exportGattDevice(deviceAddress, 0);
        // 確認是否存在此裝置的連線可以使用。
        if(curGattDevice == null)
        {
            Debug.logError("No connection of device. device address = " + deviceAddress);
            return new BluetoothDeviceSetupStatus(START_ACTION_STATUS_DEVICE_NO_CONNECTION, null);
        }

        // 裝置需要已經連線，但是此次連線狀態不是已連線狀態。
        if(isNeedDeviceConnect == true && curGattDevice.getConnectionState() != BluetoothProfile.STATE_CONNECTED)
        {
            Debug.logError("Invalid connection state. connection state = " + curGattDevice.getConnectionState());
            return new BluetoothDeviceSetupStatus(BluetoothProfile.STATE_CONNECTED, null);
        }
        // 以上皆是正常流程。

        return new BluetoothDeviceSetupStatus(START_ACTION_STATUS_NO_ERROR, curGattDevice);
    }

    /**
     * 取得已配對的裝置列表。
     * @return <b>null</b> 未啟動藍芽裝置功能。
     *         <b>Set<BluetoothDevice></b> 已配對的裝置列表。
     */
    @RequiresPermission
    @Nullable
    public Set<BluetoothDevice> exportBoundedDeviceSet()
    {
        // Returns null when Bluetooth is off, which callers can tell apart from an empty set of
        // bonded devices.
        if(this.checkBluetoothEnable() == false)
        {
            Debug.logError("Not enable bluetooth.");
            return null;
        }

        return this.mAdapter.getBondedDevices();
    }

    /**
     * 根據裝置位址，取得對應的 GattDevice，清單中沒有時建立新的。
     *
     * @param deviceAddress 裝置位址。
     *
     * @return 對應的 GattDevice。
     */
    @Nullable
    public GattDevice exportGattDevice(@Nullable String deviceAddress, int connectionState)
    {
        //=============================================================================Region_Debug
        HashMap<String, String> map = new HashMap<>();
        // This debug block maps each cached device name to its address and runs even when
        // deviceAddress is null. Two devices that share a name keep only the later address in the
        // map.
        for (GattDevice item : mGattDevList)
        {
            map.put(item.getBluetoothDeviceName(), item.getBluetoothDevice().getAddress());
        }
        WrapperCrashlytics.setGattDeviceList(new Gson().toJson(map));
        //=============================================================================Region_End

        if(deviceAddress == null)
            return null;

        // 裝置位址與上一次相同時，使用上一次取得的裝置物件。
        for(GattDevice curGattDev : this.mGattDevList)
        {
            // Null entries are skipped. The connectionState argument plays no part in matching, so
            // a cached device is returned unchanged whatever state is passed in.
            if(curGattDev != null && curGattDev.getBluetoothDevice().getAddress().equals(deviceAddress) == true)
            {
                //=========================================================================Region_Debug
                Debug.recordError("BluetoothClientManager_matched_gattDevice = " + curGattDev.getBluetoothDeviceName());
                //=========================================================================Region_End

                return curGattDev;
            }
        }

        // 取得預計連線的裝置。
        BluetoothAdapter curAdapter = BluetoothAdapter.getDefaultAdapter();
        // Uses the default adapter directly rather than mAdapter. A malformed address makes
        // getRemoteDevice throw IllegalArgumentException instead of returning null.
        BluetoothDevice  curGattDev_BT = curAdapter.getRemoteDevice(deviceAddress);
        if(curGattDev_BT == null)
            return null;

        // Only a non-null result from the factory is cached. When the factory returns null, null
        // is returned and nothing is stored, so the next call tries again.
        GattDevice newGattDev = BluetoothDeviceFactory.createGattDevice(curGattDev_BT, connectionState);
        if(newGattDev != null)
        {
            //=========================================================================Region_Debug
            Debug.recordError("BluetoothClientManager_no_matched_gattDevice = " + newGattDev.getBluetoothDeviceName());
            //=========================================================================Region_End
            this.mGattDevList.add(newGattDev);
        }

        return newGattDev;
    }

    @NonNull
    public DiscoverDeviceListener getDiscoverDeviceListener()
    {
        // The receiver acts only after the caller registers it for the discovery broadcasts; this
        // manager never registers it itself.
        return this.mDiscoverDevInListener;
    }

    /**
     * 取得掃描到的裝置列表。
     *
     * @return 掃描到的裝置列表。
     */
    @NonNull
    public List<BluetoothDevice> getDiscoveredDevList()
    {
        // Returns the live list, not a copy, so changes made by the receiver show up here until
        // the field is replaced.
        return this.mDiscoveredDevList;
    }

    /**
     * 取得已經與裝置建立連線的清單的數量。
     *
     * @return 已經與裝置建立連線的清單的數量。
     */
    public int getGattDevListSize()
    {
        return this.mGattDevList.size();
    }

    /**
     * 註冊掃描裝置時的回調。<br>
     *
     * <u><b>注意！！</b></u><br>
     *     此 method 一定要在 {@link #startScanDevice()} 之前執行。<br>
     *
     * @param outListener 掃描相關的回調。
     */
    public void registerReceiver(@NonNull IDiscoveredDeviceListener outListener)
    {
        // The listener list is created on first use. Registering the same listener twice adds it
        // twice, so it is then called twice per event.
        if(this.mIDiscoveredDevOutListenerList == null)
        {
            this.mIDiscoveredDevOutListenerList = new ArrayList<>();
        }

        this.mIDiscoveredDevOutListenerList.add(outListener);
    }

    /**
     * 打散所有與藍芽有關的資源，保留指定裝置的連線資料。<br>
     *
     * @param connections key - 連線裝置的位址。<br>
     *                    value - 連線的實作。
     *
     */
    @RequiresPermission
    @RequiresApi
    public void releaseResource(@Nullable Map<String, IConnection> connections)
    {
        // 掃描不需要
        this.mAdapter.cancelDiscovery();

        // A null map is treated as empty, so every cached GattDevice is wiped.
        if(connections == null)
            connections = new HashMap<>();

        // After this the scan broadcasts notify no one. onDiscoveryStarted also returns early when
        // there are no listeners, so with none registered it leaves the list uncleared until
        // registerReceiver is called again.
        this.mDiscoveredDevList               = new ArrayList<>();
        this.mIDiscoveredDevOutListenerList    = null;

        // 斷開已連線的藍芽裝置。
        for(GattDevice curDevice : this.mGattDevList)
        {
            // Unlike wipeData, the wiped GattDevices stay in the cache, so a later
            // exportGattDevice for the same address returns the same object.
            if(curDevice == null)
                continue;

            // 保留指定裝置的資料不清除。
            if(!connections.containsKey(curDevice.getBluetoothDevice().getAddress()))
                curDevice.wipeData();
        }
    }

    /**
     * 記錄此次與藍芽周邊的連線狀態。
     *
     * @param curContext       context.
     * @param deviceAddress    裝置位址。
     * @param inCallback       連線狀態回調。
     * @param disconnectTime   交給 GattDevice 開始連線時使用的時間參數。
     * @return {@link BluetoothClientManager#START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH},
     *         {@link BluetoothClientManager#START_ACTION_STATUS_NO_ERROR},
     *         {@link BluetoothClientManager#START_ACTION_STATUS_START_CONNECT_DEVICE_FAIL}
     */
    @RequiresPermission
    public int startConnectDevice(@NonNull Context curContext, @NonNull String deviceAddress, @Nullable IActionFinishedCallback inCallback, long disconnectTime, int connectionState)
    {
        if(connectionState == 0)
            connectionState = 0;

        // 停止掃描。
        this.mAdapter.cancelDiscovery();
        try
        {
            // Pauses 100 ms after cancelDiscovery before the enable check and the connect. An
            // interrupt is only printed, and the flow continues.
            Thread.sleep(100);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }

        // 確認藍芽功能是否被啟動。
        if(this.checkBluetoothEnable() == false)
        {
            Debug.logError("Not enable bluetooth.");
            return BluetoothClientManager.START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH;
        }

        // Creates and caches a GattDevice with the given connectionState when the address is not
        // cached yet. A cached device keeps its own state.
        GattDevice curDevice = this.exportGattDevice(deviceAddress, connectionState);

        // 開始連線裝置。
        if(curDevice == null || curDevice.startConnectGatt(curContext, inCallback, disconnectTime) == false)
        {
            return BluetoothClientManager.START_ACTION_STATUS_START_CONNECT_DEVICE_FAIL;
        }

        // Reads the state after startConnectGatt has accepted the request. For example, a device
        // already in STATE_CONNECTED gets the callback invoked right away with code 1 and returns
        // 0, while STATE_CONNECTING returns 0 and leaves the callback to the GattDevice.
        switch(curDevice.getConnectionState())
        {
            case BluetoothProfile.STATE_CONNECTED:
            {
                if (inCallback != null)
                {
                    // 直接回傳「連線成功」給外部回調。
                    inCallback.onActionFinished(new ConnectGattCallbackHandler(curDevice.getBluetoothDevice()), 1);
                }
                // 正常情況。
                return START_ACTION_STATUS_NO_ERROR;
            }
            case BluetoothProfile.STATE_CONNECTING:
            {
                // 正常情況。
                return START_ACTION_STATUS_NO_ERROR;
            }
            // A device still disconnecting has its data wiped but stays cached, so the next
            // startConnectDevice call reuses the same object.
            case BluetoothProfile.STATE_DISCONNECTING:
            {
                Debug.logMessage("Not yet disconnect last device.");

                // 清除此裝置的連線資料。
                curDevice.wipeData();
                return START_ACTION_STATUS_START_CONNECT_DEVICE_FAIL;
            }
            // This branch includes STATE_DISCONNECTED.
            default:
            {
                // 其他狀況，顯示「開始連線失敗」。
                return START_ACTION_STATUS_START_CONNECT_DEVICE_FAIL;
            }
        }
    }

    /**
     * 開始搜尋藍芽裝置。<br>
     *
     * @return {@link #START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH}, <br>
     *         {@link #START_ACTION_STATUS_START_SCAN_DEVICE_FAIL}, <br>
     *         {@link #START_ACTION_STATUS_NO_ERROR}
     *
     */
    @RequiresPermission
    public int startScanDevice()
    {
        // Passes false, so the discovered list is kept after the scan finishes.
        return this.startScanDevice(false);
    }

    /**
     * 開始搜尋藍芽裝置。<br>
     *
     * @param isClearDiscoveredDeviceAfterFinish 是否結束掃描，就清空掃描到的裝置清單。
     * @return {@link #START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH}, <br>
     *         {@link #START_ACTION_STATUS_START_SCAN_DEVICE_FAIL}, <br>
     *         {@link #START_ACTION_STATUS_NO_ERROR}
     *
     */
    @RequiresPermission
    public int startScanDevice(boolean isClearDiscoveredDeviceAfterFinish)
    {
        // The clear flag below is stored before startDiscovery runs, so it stays in effect for the
        // next finished broadcast even if starting fails.
        if(this.checkBluetoothEnable() == false)
        {
            Debug.logError("Not enable bluetooth.");
            return BluetoothClientManager.START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH;
        }

        // 是否結束掃描，就清空掃描到的裝置清單。
        this.mIsClearDiscoveredDeviceAfterFinish = isClearDiscoveredDeviceAfterFinish;

        // 開始掃描。
        if(this.mAdapter.startDiscovery() == false)
        {
            Debug.logMessage("Cannot start scan device. adapter state = " + this.mAdapter.getState());
            return START_ACTION_STATUS_START_SCAN_DEVICE_FAIL;
        }

        return START_ACTION_STATUS_NO_ERROR;
    }

    /**
     * 將 START_ACTION_STATUS_* 轉換為文字顯示。
     * @return 狀態註解。
     */
    @NonNull
    public String toStartActionStatusStr(@Nullable String deviceKey, int errorCode)
    {
        String retMsg = "No Error";

        // Example: errorCode 0x1004 gives "Start Connect Device Fail" whatever deviceKey is. A
        // value outside the manager's codes with a null deviceKey gives "Unknown Action State".
        switch (errorCode)
        {
            case START_ACTION_STATUS_NO_ERROR:
            {
                retMsg = "No Error";
                break;
            }
            case START_ACTION_STATUS_NOT_ENABLE_BLUETOOTH:
            {
                retMsg = "Not Enable Bluetooth";
                break;
            }
            case START_ACTION_STATUS_START_SCAN_DEVICE_FAIL:
            {
                retMsg = "Start Scan Device Fail";
                break;
            }
            case START_ACTION_STATUS_CANCEL_SCAN_DEVICE_FAIL:
            {
                retMsg = "Cancel Scan Device Fail";
                break;
            }
            case START_ACTION_STATUS_START_CONNECT_DEVICE_FAIL:
            {
                retMsg = "Start Connect Device Fail";
                break;
            }
            case START_ACTION_STATUS_UNKNOWN_DEVICE_ADDRESS:
            {
                retMsg = "Unknown Device Address";
                break;
            }
            case START_ACTION_STATUS_START_DISCONNECT_DEVICE_FAIL:
            {
                retMsg = "Disconnect Device Fail";
                break;
            }
            case START_ACTION_STATUS_DEVICE_NO_CONNECTION:
            {
                retMsg = "The Device No Connection";
                break;
            }
            // exportGattDevice may create and cache a new GattDevice here when deviceKey is a
            // valid address that is not cached yet, so even describing a code can grow the cache.
            default:
            {
                // 交給 GattDevice 處理。
                GattDevice curDevice = this.exportGattDevice(deviceKey, 0);
                // 確認裝置是否存在。
                if(curDevice == null)
                    retMsg = "Unknown Action State";
                else
                    retMsg = curDevice.toStartActionStatusStr(errorCode);
            }
        }

        return retMsg;
    }

    /**
     * 解除掃描裝置時的回調。<br>
     *
     * @param outListener 掃描相關的回調。
     */
    public void unregisterReceiver(@NonNull IDiscoveredDeviceListener outListener)
    {
        // Removes one occurrence. A listener registered twice needs two calls to be fully removed.
        if(this.mIDiscoveredDevOutListenerList == null)
            return;

        this.mIDiscoveredDevOutListenerList.remove(outListener);
    }

    /**
     * 將所有會記住會造成問題的資料全數捨棄。<br>
     */
    @RequiresPermission
    public void wipeData()
    {
        // The list is replaced first, so listeners receive the new empty list through
        // onDeviceFound, while any old list they kept still holds its earlier entries.
        this.mDiscoveredDevList = new ArrayList<>();

        if(this.mIDiscoveredDevOutListenerList != null)
            for (IDiscoveredDeviceListener curOutListener : this.mIDiscoveredDevOutListenerList)
                curOutListener.onDeviceFound(this.mDiscoveredDevList);

        // The return value of cancelDiscovery is ignored here, unlike in cancelScanDevice.
        this.mAdapter.cancelDiscovery();

        for(GattDevice curGattDevice : this.mGattDevList)
        {
            if(curGattDevice == null)
                continue;

            curGattDevice.wipeData();
        }

        // Clearing after the loop keeps the list from being changed while the for-each iterates
        // over it.
        this.mGattDevList.clear();
    }

    /**
     * 清除指定裝置所有連線資料。
     *
     * @param deviceAddress 裝置位址。
     */
    @RequiresPermission
    public void wipeDeviceConnectionData(@NonNull String deviceAddress)
    {
        // If the address is not cached, exportGattDevice creates a device and caches it first, and
        // the two lines below then wipe it and remove it again.
        GattDevice curDevice = this.exportGattDevice(deviceAddress, 0);
        if(curDevice == null)
            return;

        curDevice.wipeData();
        // remove works by equals, and for the object just returned by the lookup this takes out
        // that cached entry.
        this.mGattDevList.remove(curDevice);
    }

    /**
     * 回傳裝置啟動動作的狀態資料。
     *
     * <p>掌控資料：<br>
     * NOT_ENABLE_BLUETOOTH, <br>
     * START_SCAN_DEVICE_FAIL <br>
     * */
    public static class BluetoothDeviceSetupStatus
    {
        int mStartActionStatus;

        @Nullable
        GattDevice mGattDevice;

        /**
         * The device is kept only for a NO_ERROR status. For example, status 0x1007 paired with a
         * device still gives a null getGattDevice().
         */
        public BluetoothDeviceSetupStatus(int startActionStatus, @Nullable GattDevice gattDevice)
        {
            this.mStartActionStatus = startActionStatus;

            if(startActionStatus != START_ACTION_STATUS_NO_ERROR)
                this.mGattDevice = null;
            else
                this.mGattDevice = gattDevice;
        }

        @Nullable
        public GattDevice getGattDevice()
        {
            return this.mGattDevice;
        }

        public int getStartActionStatus()
        {
            return this.mStartActionStatus;
        }
    }

    /**
     * 處理掃描到藍芽器材的方法。<br>
     *
     * 由第三方實作處理方法。<br>
     */
    public interface IDiscoveredDeviceListener
    {
        /**
         * 回傳已掃描到的藍芽裝置。
         */
        void onDiscoveryStarted(@NonNull List<BluetoothDevice> devList);

        /**
         * 回傳已掃描到的藍芽裝置。
         *
         * @param devList 已掃描到的藍芽裝置。
         */
        void onDeviceFound(@NonNull List<BluetoothDevice> devList);

        /**
         * 回傳已掃描到的藍芽裝置。
         */
        void onDiscoveryFinished(@NonNull List<BluetoothDevice> devList);
    }

    /**
     * 處理藍芽掃描到的裝置事件。<br>
     * 透過 {@link BluetoothAdapter#ACTION_DISCOVERY_STARTED},
     * {@link BluetoothAdapter#ACTION_DISCOVERY_FINISHED},
     * {@link BluetoothDevice#ACTION_FOUND} 掌握掃描到的裝置事件。
     *
     */
    public class DiscoverDeviceListener extends BroadcastReceiver
    {
        /**
         * Only the outer manager creates this receiver, in its constructor, so exactly one exists
         * per manager.
         */
        private DiscoverDeviceListener() {}

        /**
         * 藍芽裝置掃描完成，透過此方法處理藍芽裝置的列表。<br>
         */
        private void onDiscoveryFinished()
        {
            // With no listeners registered, the method returns before the clear flag is applied,
            // so the found devices are kept.
            if(mIDiscoveredDevOutListenerList == null)
                return;

            // 避免與資料的同步問題。
            List<IDiscoveredDeviceListener>
                    tempListenerList = new ArrayList<>(mIDiscoveredDevOutListenerList);

            // Iterates over a copy so a listener can register or unregister during its callback
            // without a ConcurrentModificationException. Listeners get the live list, and when the
            // flag is set it is then replaced rather than cleared, so the list they received keeps
            // its contents.
            for(IDiscoveredDeviceListener curListener : tempListenerList)
                curListener.onDiscoveryFinished(mDiscoveredDevList);

            // 是否結束掃描，就清空掃描到的裝置清單。
            if(mIsClearDiscoveredDeviceAfterFinish)
                mDiscoveredDevList = new ArrayList<>();
        }

        private void onDiscoveryStarted()
        {
            // Returns before clearing, so with no listeners the entries from the previous scan
            // remain in the list.
            if(mIDiscoveredDevOutListenerList == null)
                return;

            // 清除舊資料。
            mDiscoveredDevList.clear();

            // 避免與資料的同步問題。
            List<IDiscoveredDeviceListener>
                    tempListenerList = new ArrayList<>(mIDiscoveredDevOutListenerList);

            for(IDiscoveredDeviceListener curListener : tempListenerList)
                curListener.onDiscoveryStarted(mDiscoveredDevList);
        }

        /**
         * 處理藍芽裝置詳細資訊。<br>
         *
         * 過濾掉已經收集到清單的裝置。<br>
         */
        private void onFound(@NonNull Intent inIntent)
        {
            // A broadcast without a device extra is ignored.
            BluetoothDevice curDevice = inIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if(curDevice == null)
                return;

            // 檢查是否重複收集到裝置。
            String deviceAddress = curDevice.getAddress();
            // Devices are identified by address. For example, a second ACTION_FOUND for the same
            // address returns here without adding it again or notifying listeners.
            for(BluetoothDevice curData: mDiscoveredDevList)
            {
                // 使用位址識別。
                if(curData.getAddress().equals(deviceAddress))
                    return;
            }

            // The device is added even when no listener is registered, so getDiscoveredDevList
            // still reflects the scan.
            mDiscoveredDevList.add(curDevice);

            // 透過回調來通知使用者。
            // 有新的裝置掃到，就做回報。
            if (mIDiscoveredDevOutListenerList == null)
                return;

            // 避免與資料的同步問題。
            List<IDiscoveredDeviceListener> tempListenerList = new ArrayList<>(mIDiscoveredDevOutListenerList);
            // Each listener receives the whole accumulated list on every new device, not just the
            // new one.
            for (IDiscoveredDeviceListener curListener : tempListenerList)
                curListener.onDeviceFound(mDiscoveredDevList);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent or null action is logged and dropped. Actions other than the three
            // handled below are ignored silently.
            if(intent == null)
            {
                Debug.logError("Invalid intent.");
                return;
            }

            String receivedAction = intent.getAction();
            if(receivedAction == null)
            {
                Debug.logError("Invalid action.");
                return;
            }

            switch (receivedAction)
            {
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                {
                    this.onDiscoveryFinished();

                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                {
                    this.onDiscoveryStarted();
                    break;
                }
                case BluetoothDevice.ACTION_FOUND:
                {
                    this.onFound(intent);

                    break;
                }
            }
        }
    }

    /**
     * Private, so instances come only from getInstance. The listener list starts as null until
     * registerReceiver is first called.
     */
    private BluetoothClientManager(@NonNull BluetoothAdapter curAdapter)
    {
        this.mAdapter                       = curAdapter;

        this.mDiscoverDevInListener         = new DiscoverDeviceListener();
        this.mIDiscoveredDevOutListenerList = null;

        this.mDiscoveredDevList  = new ArrayList<BluetoothDevice>();
        this.mGattDevList        = new ArrayList<>();
    }
}
