/*
 * Runs a Bluetooth-only connection to one WBT01 device. It connects over GATT through
 * BluetoothClientManager, checks services, negotiates the MTU, opens notifications and unlocks the
 * device with a PIN. After that it passes UART commands, Wi-Fi actions and PIN changes through the
 * device's single in-progress action slot. Almost every device action reports to
 * postBluetoothActionFinishedEventCallback, which posts an EventBus event, moves the
 * connect/verify sequence forward by action type and result code, and then drains the command
 * queues. The integer status in mConnectionStatus is mostly changed through
 * updateConnectionStatus, which publishes PtConnectionEvent. Discovery callbacks keep two address
 * maps for online checks, and static helpers rebroadcast C004 notifications as an app-local
 * Intent.
 */
package tw.selvitro.model.connection;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.bluetooth.BluetoothClientManager;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.CheckServiceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ConnectWifiAPAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.OpenNotificationAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.WritePinAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB000Editor;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDebugMode;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadUARTCmd;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsCertificatePem;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsConnectionSetting;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsPrivateKey;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteUARTCmd;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC001Editor;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC004Editor;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.events.EventFastCmdNotify;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.events.PtWifiRefreshEvent;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.ActionResult;
import tw.torromex.device.action.BluetoothActionInfo;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.lanmeto.log.Debug;

/**
 * Each instance is bound to the Bluetooth address given to the constructor. mWbt01 stays null
 * until startSess obtains a WBT01 for that address, and most device operations return early while
 * it is null.
 */
public class BtWbt01Connection extends PKConnection implements IGateConnection, IBtConnection {
    /**
     * Chooses which MTU startRequestMtuOrOpenNotification asks for (false gives 23, true gives
     * BT_GATT_MTU). It also chooses which branch mtuChangedCallback takes. It is reset to false
     * whenever the GATT reports STATE_CONNECTED.
     */
    private boolean isSettingMtuFinished = false;
    /**
     * Requested on the second leg of the MTU sequence, once isSettingMtuFinished is true.
     */
    private final static int BT_GATT_MTU = 512;
    /**
     * The retry loops check "< 0" and decrement after that check, so a fresh value of 3 allows
     * four attempts (at 3, 2, 1 and 0) before giving up.
     */
    private final static int UNLOCK_DEVICE_RETRY_COUNT_MAX = 3;
    private final static int CHECK_SERVICE_RETRY_COUNT_MAX = 3;
    /**
     * Intent action used by sendOnlineAlarmBroadcast and by the filter in
     * registerBtNotifyReceiver. The three extras below carry the connection UID, the C004 source
     * and the C004 message.
     */
    public static final String BT_WBT01_NOTIFY_BROCAST_ACTION_NAME = "tw.selvitro.model.connection.BtWbt01Connection";
    public static final String BT_WBT01_NOTIFY_INTENT_EXTRA_NAME_UID = "uid";
    public static final String BT_WBT01_NOTIFY_INTENT_EXTRA_NAME_SRC = "notifySrc";
    public static final String BT_WBT01_NOTIFY_INTENT_EXTRA_NAME_MESSAGE = "notifyMessage";

    /**
     * Set in startSess only when the manager returns a WBT01 for mBtAddress; otherwise it keeps
     * its previous value.
     */
    @Nullable
    private WBT01 mWbt01;


    /**
     * Starts at 1000, which updateConnectionStatus labels "Init". resetStatus writes it back
     * directly.
     */
    private int mConnectionStatus = 1000;
    /**
     * Last status message. updateConnectionStatus compares it with the new message to suppress
     * repeated identical updates.
     */
    private String mConnectionMsg = "";
    /**
     * Default PIN. isSetPin compares against the same literal, and setPinCode restores it when
     * given null or empty input.
     */
    private String mPinCode = "YVCNJG";

    @NonNull
    private String mBtAddress;


    /**
     * Holds the immediate-control command just written. When the matching WriteUARTCmd finishes
     * with result 1, the common callback posts it as EventFastCmdNotify and clears it.
     */
    private String mFastCmdString = null;

    // ==========================
    // region 指令發送函數及接收事件
    private int mUartVersion = 0;

    /**
     * The queued command currently being dispatched. While it is non-null, sendCmd defers any
     * different command, so queued commands run one at a time in order.
     */
    @Nullable
    private String currentWaitingAsyncCmd = null;
    /**
     * Single slot, so a newer immediate-control command replaces an older unsent one.
     * executeWaitingCmd takes it before anything in waitingAsyncCmdList.
     */
    @Nullable
    private String latestWaitingImmediateControlAsyncCmd = null;
    /**
     * FIFO of ordinary async commands. Sync commands are never added here.
     */
    @NonNull
    private LinkedList<String> waitingAsyncCmdList = new LinkedList<>();

    /**
     * Gate used before every device action. It requires Bluetooth to be ready, a device object, no
     * action in progress, a verified connection and a connected GATT. The init check itself may
     * set status 1004 and post BluetoothInitFail.
     */
    private boolean checkCanExecuteNextBluetoothAction() {
        if (!checkBluetoothInitFinished()) {
            return false;
        }
        if (mWbt01 == null || mWbt01.getInProgressAction() != null || !mIsVerified) {
            return false;
        }
        // A GATT state other than connected is fed back into the status mapping. A disconnected
        // state therefore also wipes the queues through wipeData.
        if (mWbt01.getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
            updateConnectionStatusViaGattConnectionState(mWbt01.getConnectionState());
            return false;
        }
        return true;
    }

    /**
     * Called after each result handled by the common callback, and from setNewPin. It picks the
     * immediate-control slot first, then the list head, and sends it. Because
     * currentWaitingAsyncCmd is set before sending, sendCmd sees an equal command and lets it
     * through.
     */
    private void executeWaitingCmd() {
        if (!checkCanExecuteNextBluetoothAction()) {
            return;
        }

        // Cleared first so that, when both queues are empty, no stale value remains to block later
        // direct calls to sendCmd.
        currentWaitingAsyncCmd = null;

        if (latestWaitingImmediateControlAsyncCmd != null) {
            currentWaitingAsyncCmd = latestWaitingImmediateControlAsyncCmd;
            latestWaitingImmediateControlAsyncCmd = null;

        } else if (waitingAsyncCmdList.size() > 0) {
            currentWaitingAsyncCmd = waitingAsyncCmdList.remove(0);

        }

        if (currentWaitingAsyncCmd != null) {
            sendCmdAsync(currentWaitingAsyncCmd);
        }
    }

    /**
     * Sends one UART command unless the gate fails or a different queued command is in flight. In
     * that case an async command is queued (immediate-control commands go into the single slot)
     * and a sync command is dropped; both return null. Otherwise it returns the extracted PKCMD
     * text, or null if parsing failed.
     */
    private String sendCmd(String cmd, boolean async) {
        // A command equal to currentWaitingAsyncCmd passes this check. That is how
        // executeWaitingCmd's own dispatch gets through while the field is set.
        if (!checkCanExecuteNextBluetoothAction() || (currentWaitingAsyncCmd != null && !currentWaitingAsyncCmd.equals(cmd))) {
            if (async) {
                if (PKRdtConnection.isImmediateControlCmd(cmd)) {
                    latestWaitingImmediateControlAsyncCmd = cmd;
                } else {
                    waitingAsyncCmdList.add(cmd);
                }
            }

            return null;
        }

        String executedCmd = null;

        try {
            JSONObject cmdObj = new JSONObject(cmd);
            // DATA may be a nested object or a JSON string; either way it is re-parsed. Example:
            // {"DATA":{"PKCMD":"ABC\r\n"}} yields "ABC", because every CRLF pair is removed.
            executedCmd = new JSONObject(cmdObj.get("DATA").toString()).get("PKCMD").toString().replace("\r\n", "");

            // Immediate-control commands are written without a follow-up read. Their completion is
            // reported through mFastCmdString when the common callback sees WriteUARTCmd with
            // result 1.
            if (PKRdtConnection.isImmediateControlCmd(executedCmd)) {
                mWbt01.startWriteUARTCmd(executedCmd.getBytes(), postBluetoothActionFinishedEventCallback);
                mFastCmdString = executedCmd;

            } else {
                // Ordinary commands use a private callback. Any write result other than 1 is
                // forwarded to the common callback, which posts the event and drains the queue. On
                // result 1 the UART characteristic is read, and that read's result reaches
                // onUartCmdReceived through the common callback.
                mWbt01.startWriteUARTCmd(executedCmd.getBytes(), (info, resultCode) -> {
                    if (resultCode != 1) {
                        Debug.logMessage("actionResult = " + resultCode);
                        postBluetoothActionFinishedEventCallback.onActionFinished(info, resultCode);
                        return;
                    }

                    try {
                        // Holds the write callback's thread for 200 ms before the read is started.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The gate is checked again because state may have changed during the pause.
                    // If it fails, no read is started.
                    if (checkCanExecuteNextBluetoothAction()) {
                        mWbt01.startReadUARTCmd(postBluetoothActionFinishedEventCallback);
                    } else {
                        Debug.logMessage("!checkCanExecuteNextBluetoothAction for read UART CMD");
                    }
                });
            }

        } catch (Exception e) {
            // If this was the dispatched command, the field is cleared and the next queued command
            // is tried, so one command that throws does not block the queue. executedCmd stays
            // null if the JSON could not be parsed.
            Debug.needTodoWith("WBT01 support, cmd = " + cmd);
            Debug.logError(e.toString());
            if (cmd.equals(currentWaitingAsyncCmd)) {
                currentWaitingAsyncCmd = null;
                executeWaitingCmd();
            }
        }

        return executedCmd;
    }

    /**
     * Async variant: a blocked command is queued and later sent by executeWaitingCmd.
     */
    private void sendCmdAsync(String cmd) {
        sendCmd(cmd, true);
    }

    /**
     * Sync variant: a blocked command is not queued, and the caller gets null.
     */
    private String sendCmdSync(String cmd) {
        return sendCmd(cmd, false);
    }
    // endregion

    int unlockDeviceRemainRetryCount = UNLOCK_DEVICE_RETRY_COUNT_MAX;
    /**
     * Reset to the maximum in startSess and decremented by startCheckService. The unlock counter
     * above is reset in verifyConnection and decremented by startUnlockDevice.
     */
    int checkServiceRemainRetryCount = CHECK_SERVICE_RETRY_COUNT_MAX;

    /**
     * Every GATT state change is turned into a connection status. STATE_CONNECTED also starts the
     * service check.
     */
    private GattDevice.ConnectionStateChangedCallback connectionStateChangedCallback =
            (gatt, connectionState) -> updateConnectionStatusViaGattConnectionState(connectionState);

    /**
     * Handles device notifications by decoder type. A B000 status of 19 drops verification and
     * re-runs verifyConnection. A C001 notification updates the Wi-Fi SSID and IP. A C004
     * notification is rebroadcast, which does nothing when no receiver context is registered.
     */
    private GattDevice.CharacteristicChangedCallback characteristicChangedCallback = (gatt, characteristic, characteristicDecoder) -> {
        if (characteristicDecoder instanceof CharB000Editor) {
            CharB000Editor decoder = ((CharB000Editor) characteristicDecoder);

            // getStatus returns a boxed value, so it is checked for null before being compared
            // with 19.
            if (decoder.getStatus() != null && decoder.getStatus() == 19) {
                mIsVerified = false;
                verifyConnection();
            }
        } else if (characteristicDecoder instanceof CharC001Editor) {
            CharC001Editor decoder = ((CharC001Editor) characteristicDecoder);
            setWifiSsid(decoder.getSsid());
            setIpAddress(decoder.getIpAddress());

        } else if (characteristicDecoder instanceof CharC004Editor) {
            CharC004Editor decoder = ((CharC004Editor) characteristicDecoder);
            sendOnlineAlarmBroadcast(m_strUID, decoder);

        }
    };

    /**
     * Drives a two-leg MTU sequence. When the flag is false, the first callback sets it and
     * requests BT_GATT_MTU. When the flag is true, the device is switched to normal mode and
     * notifications are opened. The OpenNotificationAction result then marks the connection
     * verified with status 1002.
     */
    private GattDevice.MtuChangedCallback mtuChangedCallback = (gatt, mtu, status) -> {
        Debug.logVerbose("WBT處理流程__連線層__mtuChangedCallback__mtu = " + mtu);
        Debug.logVerbose("WBT處理流程__連線層__mtuChangedCallback__status = " + status);
        Debug.logVerbose("WBT處理流程__連線層__mtuChangedCallback__status = " + mWbt01.getInProgressAction());
        if (mWbt01.getInProgressAction() != null) {
            Debug.logVerbose("WBT處理流程__連線層__mtuChangedCallback__name = " + mWbt01.getInProgressAction().getClass().getSimpleName());

        }

        // Second leg: the device switches to normal mode if no action is in progress. It also
        // switches if the in-progress action is none of the four listed and the reported MTU is
        // 23.
        if (isSettingMtuFinished) {

            boolean switchToNormalMode = false;
            if (mWbt01.getInProgressAction() == null) {
                switchToNormalMode = true;
                Debug.logVerbose("WBT處理流程__連線層__WBT藍芽切換成一般模式");
            } else {
                if (!(mWbt01.getInProgressAction() instanceof WriteAwsConnectionSetting) &&
                        !(mWbt01.getInProgressAction() instanceof WriteAwsCertificatePem) &&
                        !(mWbt01.getInProgressAction() instanceof WriteAwsPrivateKey) &&
                        !(mWbt01.getInProgressAction() instanceof OpenNotificationAction) &&
                        mtu == 23
                ) {
                    switchToNormalMode = true;
                    Debug.logVerbose("WBT處理流程__連線層__WBT藍芽切換成一般模式");

                }
            }

            if (switchToNormalMode) {
                // The running-state result is not checked; normal-mode notifications are opened in
                // either case, and their result goes to the common callback.
                mWbt01.startWriteRunningState(true, new IActionFinishedCallback() {
                    @Override
                    public void onActionFinished(@NonNull IActionInfo info, int resultCode) {
                        mWbt01.startOpenNotification(mWbt01.exportNotificationCharacteristicsInNormalMode(), postBluetoothActionFinishedEventCallback);
                    }
                });

            }

        } else {
            // Example: after an unlock-mode change, the flag is false and 23 is requested. The
            // callback then sets the flag and requests 512, and the next callback takes the branch
            // above.
            isSettingMtuFinished = true;
            startRequestMtuOrOpenNotification(mWbt01);
        }
    };

    /**
     * Shared completion handler for device actions. It drops results when there is no device, when
     * the info is not a BluetoothActionInfo, or when the info is from another address. It posts
     * BluetoothActionFinishedEvent, branches on the result code and action type, and always ends
     * by draining the command queue.
     */
    private IActionFinishedCallback postBluetoothActionFinishedEventCallback = new IActionFinishedCallback() {
        @Override
        public void onActionFinished(@NonNull IActionInfo actionInfo, int actionResult) {
            if (mWbt01 == null) {
                return;
            }

            if (!(actionInfo instanceof BluetoothActionInfo)) {
                Debug.invalidPrecondition();
                return;
            }

            BluetoothDevice bluetoothDevice = ((BluetoothActionInfo)actionInfo).getBluetoothDevice();
            // Results for any other address are dropped before any event is posted or the queue is
            // touched.
            if (!bluetoothDevice.getAddress().equals(mWbt01.getBluetoothDevice().getAddress())) {
                return;
            }

            String actionResultText = ActionResult.describeResult(actionResult);
            Debug.logSimple("[" + mWbt01.getBluetoothDevice().getAddress() + "] " + m_strUID + ", action = " + actionInfo.getClass().getSimpleName() + ", actionResult = " + actionResultText);
            // Both branches post the same event. The only difference is a 5 s pause, holding the
            // callback thread, after a ConnectWifiAPAction with result 1.
            if (actionInfo instanceof ConnectWifiAPAction && actionResult == 1) {

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                BluetoothViewModel.BluetoothActionFinishedEvent bluetoothActionFinishedEvent = new BluetoothViewModel.BluetoothActionFinishedEvent(bluetoothDevice.getAddress(), actionInfo, actionResult);
                EventBus.getDefault().post(bluetoothActionFinishedEvent);

            } else {
                BluetoothViewModel.BluetoothActionFinishedEvent bluetoothActionFinishedEvent = new BluetoothViewModel.BluetoothActionFinishedEvent(bluetoothDevice.getAddress(), actionInfo, actionResult);
                EventBus.getDefault().post(bluetoothActionFinishedEvent);
            }

            // Only results 1, 3 and 2 change state here. Any other result just posts the event and
            // drains the queue.
            switch (actionResult) {
                case 1:
                    // Only immediate-control writes send result 1 here, because ordinary writes
                    // handle result 1 in their own callback.
                    if (actionInfo instanceof WriteUARTCmd) {
                        Debug.logVerbose("目前actionInfo = WriteUARTCmd");
                        // immediateControlCmd 的狀況下，寫入 cmd 後就會直接回傳 ACK，不需要再片讀 UART Data Characteristic
                        if (mFastCmdString != null) {
                            EventBus.getDefault().post(new EventFastCmdNotify(m_strUID, mFastCmdString));
                            mFastCmdString = null;

                        }

                    } else if (actionInfo instanceof ConnectGattCallbackHandler) {
                        // Service check is started from connectionStateChangedCallback

                    } else if (actionInfo instanceof CheckServiceAction) {

                        // When the name is unknown, it is read first with a 300000 ms
                        // (five-minute) timeout. Status 1002 is set whatever that read returns.
                        if (mWbt01.getBluetoothDeviceName() == null) {
                            Debug.logMessage(m_strUID + ", Start read device name (觸發於手機不曾 discover 到指定藍芽裝置)");
                            mWbt01.startReadDeviceName((deviceNameActionInfo, deviceNameActionResult) -> {
                                updateConnectionStatus(1002, null);
                            }, 300000L);

                        } else {
                            updateConnectionStatus(1002, null);
                        }


                    } else if (actionInfo instanceof OpenNotificationAction) {
                        // Opening normal-mode notifications is the step that marks the connection
                        // verified.
                        mIsVerified = true;
                        updateConnectionStatus(1002, null);

                    } else if (actionInfo instanceof ChangeOperationModeAction) {
                        // An unlock-mode change restarts the MTU sequence at 23, which leads to
                        // two MTU callbacks. A lock-mode change goes straight to 512, whose
                        // callback takes the second-leg branch.
                        boolean isLockMode = ((ChangeOperationModeAction) actionInfo).isLockMode();

                        if (!isLockMode) {
                            Debug.logVerbose("WBT處理流程__連線層__切換OperationMode完成A");
                            isSettingMtuFinished = false;
                            startRequestMtuOrOpenNotification(mWbt01);

                        } else {
                            Debug.logVerbose("WBT處理流程__連線層__切換OperationMode完成B");
                            isSettingMtuFinished = true;
                            startRequestMtuOrOpenNotification(mWbt01);

                        }
                    } else if (actionInfo instanceof ReadWifiListAction) {
                        PtWifiRefreshEvent ptWifiRefreshEvent = new PtWifiRefreshEvent(((ReadWifiListAction) actionInfo).getWifiAPInfoList());

                        EventBus.getDefault().post(ptWifiRefreshEvent);

                    } else if (actionInfo instanceof ReadUARTCmd) {
                        onUartCmdReceived((ReadUARTCmd) actionInfo);
                    } else if (actionInfo instanceof ReadDebugMode) {
                        // Device info read: updates SSID and IP and reports the raw result to the
                        // UART listener as an "ACK READ DEVINFO:" line. It then maps the UART
                        // version ("1" to 0, "2" to 1, anything else leaves it unchanged) and
                        // stores the module firmware version.
                        ReadDebugMode action = (ReadDebugMode) actionInfo;

                        setWifiSsid(action.getSsid());
                        setIpAddress(action.getIpAddress());


                        // A non-empty SSID without an IP address is cleared.
                        if (mWifiSsid != null && !mWifiSsid.isEmpty() && mIpAddress == null) {
                            Debug.logError("No Ip for device, mWifiSsid = " + mWifiSsid);
                            clearWifiSsid();
                        }

                        if (mUartListener != null) {
                            mUartListener.onReceiveResponse("ACK READ DEVINFO:" + action.getReadDevInfoResult() + "\r\n");
                        }


                        if (action.getUartVersion().equals("1")) {
                            mUartVersion = 0;
                        } else if (action.getUartVersion().equals("2")) {
                            mUartVersion = 1;
                        } else {
                            Debug.logError("Unsupport UART Version");
                        }

                        mFwVersion = action.getModuleFwVersion();
                    }
                    break;

                case 3:
                    // Result 3 on any connection-phase action (GATT connect, service check,
                    // notification open, mode change) ends the session.
                    if (actionInfo instanceof ConnectGattCallbackHandler || actionInfo instanceof CheckServiceAction || actionInfo instanceof OpenNotificationAction || actionInfo instanceof ChangeOperationModeAction) {
                        stopSess();

                    }
                    break;

                case 2:
                    // Result 2 on a mode change sets status 1003, labelled "Wrong Password", and
                    // posts a PtUartResponseEvent with a false flag, the same as a PIN mismatch in
                    // verifyConnection.
                    if (actionInfo instanceof ChangeOperationModeAction) {
                        mIsVerified = false;
                        updateConnectionStatus(1003, null);
                        EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "", false));

                    }
                    break;
            }

            // Runs for every accepted result, including after stopSess. The gate inside stops it
            // once the device is no longer usable.
            executeWaitingCmd();
        }
    };

    /**
     * Opens normal-mode notifications on the given device. The two action parameters are not read.
     */
    private void openNotificationAfterMtuRequest(WBT01 deviceWBT01, IActionInfo changeRunningStateActionInfo, int changeRunningStateActionResult) {
        deviceWBT01.startOpenNotification(deviceWBT01.exportNotificationCharacteristicsInNormalMode(), postBluetoothActionFinishedEventCallback);
    }

    /**
     * Forwards a non-empty UART read to the listener as a string (platform default charset)
     * followed by CRLF. A null or empty payload, or a missing listener, produces nothing.
     */
    private void onUartCmdReceived(ReadUARTCmd action) {

        byte[] uartCmdRawData = action.getCmdRawDate();
        if (uartCmdRawData != null && uartCmdRawData.length > 0) {

            if (mUartListener != null) {
                mUartListener.onReceiveResponse(new String(uartCmdRawData) + "\r\n");
            }
        }

    }


    // ==========================
    // region 連線控制
    @Override
    public synchronized void startSess() {
        // Binds this connection to the WBT01 at mBtAddress, installs the three callbacks and
        // either checks services straight away or starts a GATT connect. Callbacks are installed
        // before connecting so that the connect's state changes reach
        // updateConnectionStatusViaGattConnectionState.
        Debug.logSimple(m_strUID);

        if(!checkBluetoothInitFinished()) {
            return;
        }

        // Anything other than a WBT01 at this address aborts without changing mWbt01 or the
        // status.
        GattDevice gattDevice = BluetoothClientManager.getInstance().exportGattDevice(mBtAddress, 2);
        if (!(gattDevice instanceof WBT01)) {
            Debug.invalidPrecondition();
            return;
        }

        mWbt01 = (WBT01) gattDevice;
        mWbt01.setConnectionStateChangedCallback(connectionStateChangedCallback);
        mWbt01.setCharacteristicChangedCallback(characteristicChangedCallback);
        mWbt01.setMtuChangedCallback(mtuChangedCallback);

        // Each new session gets the full set of service-check attempts.
        checkServiceRemainRetryCount = CHECK_SERVICE_RETRY_COUNT_MAX;

        if (mWbt01.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            startCheckService();

        } else {
            // The connect has a 300000 ms timeout and reports through the common callback. A
            // non-zero start code is reported as status 1004, with the code in the message.
            int startConnectDeviceStatus = BluetoothClientManager.getInstance().startConnectDevice(mBasicApplication.getContext(), mBtAddress, postBluetoothActionFinishedEventCallback, 300000L, 2);

            if (startConnectDeviceStatus != 0) {
                updateConnectionStatus(1004, "startConnectDeviceStatus = " + startConnectDeviceStatus);
            }
        }
    }

    @Override
    public synchronized void stopSess() {
        // Synchronized with startSess. Status 1002 or 1003 becomes 1005, which posts
        // PtDisconnectEvent. The GATT disconnect is then started, and its result goes through the
        // common callback.
        if (mWbt01 == null) {
            return;
        }

        if (mConnectionStatus == 1002 || mConnectionStatus == 1003) {
            updateConnectionStatus(1005, null);

        } else if (mConnectionStatus == 1001) {
            // While connecting, the status is rolled back by direct assignment, so no
            // PtConnectionEvent is posted for it.
            mConnectionStatus = mPreviousConnectionStatus;

        }

        mWbt01.startDisconnectGatt(postBluetoothActionFinishedEventCallback, 300000L);
    }

    /**
     * Retry loop for the service check, run on a new thread for each attempt. An attempt fails
     * when another action is in progress or the start call returns false. When the counter drops
     * below zero, the status becomes 1004 and the session is stopped.
     */
    private void startCheckService() {
        if (mWbt01 == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (checkServiceRemainRetryCount < 0) {
            updateConnectionStatus(1004, "Cannot start check service.");
            stopSess();

            return;
        }

        // Only the first attempt runs at once; later attempts wait 500 ms. The counter is
        // decremented before trying, so the value left in it is the number of retries still
        // allowed.
        new Thread(() -> {
            if (checkServiceRemainRetryCount != CHECK_SERVICE_RETRY_COUNT_MAX) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            checkServiceRemainRetryCount--;

            if (mWbt01.getInProgressAction() != null) {
                startCheckService();

            } else {
                if(!mWbt01.startCheckService(postBluetoothActionFinishedEventCallback)) {
                    startCheckService();
                }
            }
        }).start();
    }

    /**
     * Asks the GATT for MTU 23 or BT_GATT_MTU depending on the flag, and the answer arrives in
     * mtuChangedCallback. With no GATT object, or if requestMtu refuses to start, the session is
     * stopped.
     */
    private void startRequestMtuOrOpenNotification(@NonNull WBT01 deviceWBT01) {
        BluetoothGatt bluetoothGatt = deviceWBT01.getBTGatt();
        if (bluetoothGatt == null) {
            Debug.logError("bluetoothGatt = null");
            stopSess();
            return;
        }

        int requestMtuSize = isSettingMtuFinished ? BT_GATT_MTU : 23;
        boolean requestMtuStatus = bluetoothGatt.requestMtu(requestMtuSize);

        if (!requestMtuStatus) {
            Debug.logError("Cannot requestMtu");
            stopSess();
            return;
        }
    }

    /**
     * Maps the GATT state to a status code. Disconnecting and disconnected both report 1004 unless
     * the status is already 1005, so a disconnect started by stopSess keeps its "Disconnected"
     * status.
     */
    private void updateConnectionStatusViaGattConnectionState(int connectionState) {
        switch (connectionState) {
            case BluetoothGatt.STATE_DISCONNECTED:
                // Pending commands are dropped when the link goes down.
                wipeData();
                if (mConnectionStatus != 1005) {
                    updateConnectionStatus(1004, null);
                }
                break;

            case BluetoothGatt.STATE_CONNECTING:
                updateConnectionStatus(1001, null);
                break;

            case BluetoothGatt.STATE_CONNECTED:
                // A fresh connection restarts the MTU sequence from 23 and begins the service
                // check.
                isSettingMtuFinished = false;
                if (mWbt01 != null) {
                    startCheckService();
                } else {
                    Debug.invalidPrecondition();
                }
                break;

            case BluetoothGatt.STATE_DISCONNECTING:
                if (mConnectionStatus != 1005) {
                    updateConnectionStatus(1004, null);
                }
                break;
        }
    }

    /**
     * Clears the device's data and all three queue fields. Queued commands are discarded, not kept
     * for the next connection.
     */
    private void wipeData() {
        if (mWbt01 != null) {
            mWbt01.wipeData();
        }

        currentWaitingAsyncCmd = null;
        latestWaitingImmediateControlAsyncCmd = null;
        waitingAsyncCmdList.clear();
    }
    // endregion 連線控制


    // ==========================
    // region Auth

    private void startUnlockDevice() {
        // Same retry pattern as startCheckService, but it uses the unlock counter, which
        // verifyConnection resets. Each attempt sends mPinCode, and the result reaches the common
        // callback.
        if (mWbt01 == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (unlockDeviceRemainRetryCount < 0) {
            updateConnectionStatus(1004, "Cannot start unlock device.");
            stopSess();

            return;
        }

        new Thread(() -> {
            if (unlockDeviceRemainRetryCount != UNLOCK_DEVICE_RETRY_COUNT_MAX) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            unlockDeviceRemainRetryCount--;

            if (mWbt01.getInProgressAction() != null) {
                startUnlockDevice();

            } else {
                if(!mWbt01.startUnlockDevice(mPinCode, postBluetoothActionFinishedEventCallback)) {
                    startUnlockDevice();
                }
            }
        }).start();
    }

    /**
     * Carries the connections to check. startOnlineCheck posts it as a sticky event, so a
     * subscriber that registers later still receives the most recent one.
     */
    public static class NeedOnlineCheckEvent {
        private List<BtWbt01Connection> connectionList;

        public NeedOnlineCheckEvent(List<BtWbt01Connection> connectionList) {
            this.connectionList = connectionList;
        }

        public List<BtWbt01Connection> getConnectionList() {
            return connectionList;
        }
    }

    /**
     * Addresses from the last completed discovery round. The map below collects the round in
     * progress.
     */
    private Map<String, BluetoothDevice> previousDiscoveredDevMap = new HashMap<>();
    @NonNull
    private Map<String, BluetoothDevice> currentDiscoveredDevMap = new HashMap<>();

    /**
     * Runs the Bluetooth readiness check on every connection (each failure sets status 1004 and
     * posts BluetoothInitFail) before posting the sticky event.
     */
    public static void startOnlineCheck(@NonNull List<BtWbt01Connection> btWbt01ConnectionList) {
        for (BtWbt01Connection btWbt01Connection : btWbt01ConnectionList){
            btWbt01Connection.checkBluetoothInitFinished();
        }
        EventBus.getDefault().postSticky(new NeedOnlineCheckEvent(btWbt01ConnectionList));
    }

    /**
     * Updates online status from discovery. Connections that are connected, connecting or at wrong
     * password are left alone. An address seen in the current or previous round gives status 999.
     * Otherwise, once a round is complete, the status becomes 1004 unless it is already 1008.
     */
    public void startBtConnectionOnlineCheck(boolean isOnDeviceFound) {
        int connectionStatus = getStatus();
        if(connectionStatus == 1002
                || connectionStatus == 1001
                || connectionStatus == 1003){
            return;
        }

        if(currentDiscoveredDevMap.containsKey(mBtAddress) || previousDiscoveredDevMap.containsKey(mBtAddress)){
            // 999 is exempt from updateConnectionStatus's duplicate filter, so this check keeps
            // repeated discoveries from re-posting the event.
            if(getStatus() != 999) {
                updateConnectionStatus(999, null);
            }
        } else {
            // A partial found-list cannot show that the device is absent, so absence is judged
            // only when a round finishes.
            if(isOnDeviceFound) {
                return;
            }

            if(connectionStatus != 1008){
                updateConnectionStatus(1004, null);
            }
        }
    }

    private BluetoothClientManager.IDiscoveredDeviceListener iDiscoveredDeviceListener = new BluetoothClientManager.IDiscoveredDeviceListener() {
        @Override
        public void onDiscoveryStarted(@NonNull List<BluetoothDevice> presentBluetoothDeviceList) {

        }

        @Override
        public void onDeviceFound(@NonNull List<BluetoothDevice> discoveredBluetoothDeviceList) {
            for (BluetoothDevice bluetoothDevice : discoveredBluetoothDeviceList) {
                currentDiscoveredDevMap.put(bluetoothDevice.getAddress(), bluetoothDevice);
            }

            startBtConnectionOnlineCheck(true);
        }

        @Override
        public void onDiscoveryFinished(@NonNull List<BluetoothDevice> presentBluetoothDeviceList) {
            // At the end of a round, the current map becomes the previous one and the current map
            // is restarted from the present devices. A device seen in the last round therefore
            // still counts as present for one more round.
            previousDiscoveredDevMap = new HashMap<>(currentDiscoveredDevMap);
            currentDiscoveredDevMap.clear();

            for (BluetoothDevice bluetoothDevice : presentBluetoothDeviceList) {
                currentDiscoveredDevMap.put(bluetoothDevice.getAddress(), bluetoothDevice);
            }

            startBtConnectionOnlineCheck(false);
        }
    };

    public BluetoothClientManager.IDiscoveredDeviceListener getDiscoveredDeviceListener() {
        return iDiscoveredDeviceListener;
    }




    /**
     * Checks, in order, location permission (either fine or coarse is enough), that a
     * BluetoothClientManager exists, and that Bluetooth is enabled. On the first failure it sets
     * status 1004 with a message and posts BluetoothInitFail with the matching code. These side
     * effects happen on every call, including each gate check.
     */
    public boolean checkBluetoothInitFinished() {
        if (ContextCompat.checkSelfPermission(mBasicApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mBasicApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Debug.logError("Not granted the permission of location access.");
            updateConnectionStatus(1004, "Not granted the permission of location access.");
            EventBus.getDefault().post(new BluetoothInitFail(m_strUID, NOT_PERMISSION_GRANTED));
            return false;
        }

        if (BluetoothClientManager.getInstance() == null) {
            Debug.logError("Not Support bluetooth");
            updateConnectionStatus(1004, "Not Support bluetooth.");
            EventBus.getDefault().post(new BluetoothInitFail(m_strUID, NOT_SUPPORT_BLUETOOTH));
            return false;

        } else {
            if (!BluetoothClientManager.getInstance().checkBluetoothEnable()) {
                Debug.logMessage("checkBluetoothEnable fail.");
                updateConnectionStatus(1004, "checkBluetoothEnable fail");
                EventBus.getDefault().post(new BluetoothInitFail(m_strUID, NOT_ENABLE_BLUETOOTH));
                return false;
            }
        }
        return true;
    }

    /**
     * Event posted by checkBluetoothInitFinished with the connection UID and one of the three
     * codes below.
     */
    public static class BluetoothInitFail {
        private String uid;
        private int errorCode;

        public BluetoothInitFail(String uid, int errorCode) {
            this.uid = uid;
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getUid() {
            return uid;
        }
    }

    public final static int NOT_ENABLE_BLUETOOTH = 4097;
    public final static int NOT_PERMISSION_GRANTED = 8193;
    public final static int NOT_SUPPORT_BLUETOOTH = 8194;


    // endregion Auth


    // ==========================
    // region 連線生命週期方法
    public BtWbt01Connection(@NonNull IBasicApplication basicApplication, @NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uuid, @NonNull String btAddress) {
        // No Bluetooth work happens here; it starts in startSess. The inherited session and login
        // fields are set to null for this Bluetooth-only type.
        super(basicApplication, backendDatabase, sharedPreferencesDatabase, uuid);

        this.mUuidType = "WBT01_ONLY_BT";
        this.mBtAddress = btAddress;

        this.mSessions = null;
        this.mNotifyLogin = null;
    }

    @Override
    public void verifyConnection() {
        // Decides verification from what the device last did successfully. If there was a PIN
        // write with a new PIN, that PIN is compared with mPinCode. Otherwise, if there was an
        // unlock-mode change, its device password is compared. If neither exists, an unlock is
        // started. This only runs while the status is 1002 or 1003.
        super.verifyConnection();
        // The unlock counter is reset before the early returns, so any unlock started later gets
        // all of its attempts.
        unlockDeviceRemainRetryCount = UNLOCK_DEVICE_RETRY_COUNT_MAX;

        if (!checkBluetoothInitFinished()) {
            return;
        }

        if (mWbt01 == null) {
            return;
        }

        if (mConnectionStatus != 1002 && mConnectionStatus != 1003) {
            Debug.logMessage("Invalid mConnectionStatus. mConnectionStatus = " + mConnectionStatus);
            return;
        }

        // Example: if the last PIN write set "ABCDEF" and mPinCode is also "ABCDEF", the
        // connection becomes verified with status 1002. Any other value gives 1003 and a failed
        // PtUartResponseEvent.
        WritePinAction successfulWritePinAction = mWbt01.getSuccessfulWritePinAction();
        ChangeOperationModeAction successfulChangeOperationModeAction = mWbt01.getSuccessfulChangeOperationModeAction();
        Boolean pinCodeWrong = null;
        if (successfulWritePinAction != null && successfulWritePinAction.getNewPin() != null) {
            pinCodeWrong = !successfulWritePinAction.getNewPin().equals(mPinCode);

        } else if (successfulChangeOperationModeAction != null) {
            Boolean isLockMode = successfulChangeOperationModeAction.isLockMode();
            if (isLockMode != null && !isLockMode) {
                pinCodeWrong = !successfulChangeOperationModeAction.getDevicePassword().equals(mPinCode);

            }
        }
        if (pinCodeWrong != null) {
            if (pinCodeWrong) {
                mIsVerified = false;
                updateConnectionStatus(1003, null);
                EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 0, "", false));

            } else {
                mIsVerified = true;
                updateConnectionStatus(1002, null);

            }
        } else {
            // When the device name is unknown, it is read first with a five-minute timeout, and
            // the unlock starts whatever that read returns.
            if (mWbt01.getBluetoothDeviceName() == null) {
                Debug.logMessage(m_strUID + ", Start read device name (觸發於手機不曾 discover 到指定藍芽裝置)");
                mWbt01.startReadDeviceName((deviceNameActionInfo, deviceNameActionResult) -> {
                    startUnlockDevice();
                }, 300000L);

            } else {
                startUnlockDevice();
            }
        }
    }

    @Override
    public void resetStatus() {
        // Writes status 1000 directly, without updateConnectionStatus, so no PtConnectionEvent is
        // posted.
        super.resetStatus();

        mConnectionStatus = 1000;
        mIsVerified = false;
    }

    // endregion 連線生命週期方法


    // region res access & utils
    @NonNull
    @Override
    public String getBtAddress() {
        return mBtAddress;
    }

    @Override
    public int getMode() {
        // Returns 4 only while the status is 1002 or 1003, and -1 otherwise.
        if (mConnectionStatus == 1002 || mConnectionStatus == 1003) {
            return 4;
        }

        return -1;
    }

    @Override
    public int getStatus() {
        return mConnectionStatus;
    }

    @Override
    public int getActionResult() {
        return mActionResult;
    }

    @Nullable
    public WBT01 getWbt01() {
        return mWbt01;
    }

    @Override
    public String getPinCode() {
        return mPinCode;
    }

    @Override
    public void setPinCode(@Nullable byte[] pinBytesRaw) {
        // Null or empty input restores the default PIN and drops verification. Any length other
        // than 6 is ignored. Example: a 6-byte array becomes the new PIN, decoded with the
        // platform default charset, and verification is left unchanged.
        if (pinBytesRaw == null || pinBytesRaw.length == 0) {
            mPinCode = "YVCNJG";
            mIsVerified = false;

            return;
        }
        if (pinBytesRaw.length != 6) {
            return;
        }
        mPinCode = new String(pinBytesRaw);
    }

    @Override
    public boolean isSetPin() {
        // True whenever the PIN differs from the default literal.
        return !mPinCode.equals("YVCNJG");
    }
    // endregion


    // region update status
    @Override
    public void updateConnectionStatus(int status, @Nullable String connectionMsg) {
        // Both messages null, or equal strings, count as the same message. Example: calling (1004,
        // null) twice in a row makes the second call return early. Statuses 999, 1003, 1007 and
        // 1008 are never suppressed.
        boolean isEqualMessage = (mConnectionMsg == null && connectionMsg == null) || ((mConnectionMsg != null) && mConnectionMsg.equals(connectionMsg));

        if (!(status == 999
                || status == 1003
                || status == 1007
                || status == 1008)
                && mConnectionStatus == status && isEqualMessage) {
            return;
        }

        // The previous status is kept so that stopSess can roll back from 1001.
        mPreviousConnectionStatus = mConnectionStatus;
        mConnectionStatus = status;
        mConnectionMsg = connectionMsg;
        // mActionResult mirrors the status code and is returned by getActionResult.
        mActionResult = status;

        String connectionStatus = "";
        // Statuses 1004, 1005, 1006 and 1008 clear verification, and 1005 also posts
        // PtDisconnectEvent. Statuses with no case here (999, 1007) keep an empty label.
        switch (status) {
            case 1000:
                connectionStatus = "Init";
                break;
            case 1001:
                connectionStatus = "Connecting";
                break;
            case 1002:
                connectionStatus = "Connected";
                break;

            case 1003:
                connectionStatus = "Wrong Password";
                break;

            case 1004:
                mIsVerified = false;
                connectionStatus = "Fail";
                break;
            case 1005:
                mIsVerified = false;
                connectionStatus = "Disconnected";

                PtDisconnectEvent ptDisconnectEvent = new PtDisconnectEvent(m_strUID, 2, 1005);
                EventBus.getDefault().post(ptDisconnectEvent);
                break;
            case 1006:
                mIsVerified = false;

                connectionStatus = "Stop";

                break;

            case 1008:
                mIsVerified = false;
                connectionStatus = "Device Offline";
                break;
        }

        // For 1008, only logConnectDev(-90) is called and the error code and description are left
        // as they were. Example of another status: (999, null) sets error code "999" and
        // description ", null".
        if (status == 1008) {
            logConnectDev(-90);

        } else {
            setErrorCode(status + "");
            setErrorDescription(connectionStatus + ", " + connectionMsg);

            if (connectionMsg != null) {
                Debug.logError(m_strUID + ", " + connectionStatus + ", " + connectionMsg);
            } else {
                Debug.logSimple(m_strUID + ", " + connectionStatus);
            }
        }

        // Every status that passes the duplicate filter is announced.
        PtConnectionEvent ptConnectionEvent = new PtConnectionEvent(m_strUID, 2);
        EventBus.getDefault().post(ptConnectionEvent);
    }
    // endregion update status


    // region 客製化的 function
    @Override
    public void listWifiAp() {
        // The Wi-Fi list arrives through ReadWifiListAction in the common callback, which posts
        // PtWifiRefreshEvent.
        if (!checkCanExecuteNextBluetoothAction()) {
            return;
        }

        mWbt01.startReadWifiList(postBluetoothActionFinishedEventCallback);
    }

    @Override
    public void setWifi(@Nullable IWifiAp wifiApInfo) {
        if (!checkCanExecuteNextBluetoothAction()) {
            return;
        }

        // Interrupts any current Wi-Fi connect first. A non-1 interrupt result goes to the common
        // callback. After result 1 the new access point is connected, and on success that result
        // is delayed 5 s before its event is posted.
        mWbt01.startInterruptConnectWifiAP((interruptActionInfo, interruptResult) -> {
            if (interruptResult != 1) {
                postBluetoothActionFinishedEventCallback.onActionFinished(interruptActionInfo, interruptResult);
                return;
            }

            mWbt01.startConnectWifiAP(wifiApInfo, postBluetoothActionFinishedEventCallback);

        });
    }

    @Override
    public void readDeviceInfo() {
        // When device info is already cached, an event is posted without any device I/O; otherwise
        // the info is read and handled as ReadDebugMode.
        if(mDeviceInfo != null) {
            EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 2, "READ DEVINFO", false));
            return;
        }

        if (!checkCanExecuteNextBluetoothAction()) {
            return;
        }
        mWbt01.startReadDebugMode(postBluetoothActionFinishedEventCallback);
    }

    @Override
    public void setNewPin(String newPin) {
        if (!checkCanExecuteNextBluetoothAction()) {
            return;
        }

        // Three chained actions: running state false, then the PIN write, then running state true.
        // None of them goes through the common callback, so no BluetoothActionFinishedEvent is
        // posted and the queue is drained explicitly on each exit path.
        mWbt01.startWriteRunningState(false, (info, resultCode) -> {
            if (resultCode != 1) {
                executeWaitingCmd();
                return;
            }

            mWbt01.startWritePin(mPinCode, newPin, (interruptActionInfo, interruptResult) -> {
                if (interruptResult == 1) {
                    // mPinCode changes only when the PIN write returns result 1; otherwise the old
                    // PIN is kept.
                    mPinCode = newPin;
                }

                Debug.logVerbose("WBT處理流程__連線層__WBT藍芽切換成一般模式");
                // The device is switched back to running state and the event is posted whatever
                // the PIN write or this write returned.
                mWbt01.startWriteRunningState(true, (info2, resultCode2) -> {
                    EventBus.getDefault().post(new PtUartResponseEvent(m_strUID, 1, "", false));
                    executeWaitingCmd();
                });
            });
        });
    }
    // endregion	客製化的 function


    // region Uart Control
    @Override
    public void sendUartCmdAsync(@NonNull IpkCmd ikpCommand) {
        // Serialises the command to JSON and queues it if the device is busy. sendCmd expects the
        // JSON to contain a DATA object with a PKCMD field.
        String cmdString = ikpCommand.toJSONStr();
        sendCmdAsync(cmdString);
    }

    @Override
    public String sendUartCmdSync(@NonNull IpkCmd ikpCommand) {
        // Returns the extracted command text, or null if the device is busy or parsing fails; the
        // command is never queued.
        String cmdString = ikpCommand.toJSONStr();
        return sendCmdSync(cmdString);
    }
    // endregion Uart Control


    // region 藍芽連線中被藍芽 broadcast 喚醒後拿取資訊
    @Nullable
    private static ContextWrapper onlineAlarmReceiverContextWrapper = null;

    public static void registerBtNotifyReceiver(@NonNull ContextWrapper btAutoConnectActivity, BroadcastReceiver btNotifyReceiver) {
        // Any registration on the previously remembered context is removed first, so the receiver
        // is registered with at most one context at a time.
        unregisterBtNotifyReceiver(onlineAlarmReceiverContextWrapper, btNotifyReceiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14 以上註冊 BroadcastReceiver 需明確指定 export flag
            btAutoConnectActivity.registerReceiver(btNotifyReceiver, new IntentFilter(BT_WBT01_NOTIFY_BROCAST_ACTION_NAME), Context.RECEIVER_NOT_EXPORTED);

        } else {
            // Android 34 以下版本的裝置會走到這邊
            btAutoConnectActivity.registerReceiver(btNotifyReceiver, new IntentFilter(BT_WBT01_NOTIFY_BROCAST_ACTION_NAME));
        }
        // Remembered so that sendOnlineAlarmBroadcast has a context to send from, and so a later
        // call can unregister it.
        onlineAlarmReceiverContextWrapper = btAutoConnectActivity;
    }


    /**
     * Tries the given context and then the remembered one when it is a different object, ignoring
     * the IllegalArgumentException thrown for a receiver that is not registered. The remembered
     * context is always cleared afterwards.
     */
    public static void unregisterBtNotifyReceiver(@Nullable ContextWrapper btAutoConnectActivity, BroadcastReceiver btNotifyReceiver) {
        if (btAutoConnectActivity != null) {
            try {
                btAutoConnectActivity.unregisterReceiver(btNotifyReceiver);
            } catch (IllegalArgumentException e) {
                Debug.logVerbose(e.toString());
            }
        }

        if (onlineAlarmReceiverContextWrapper != null) {
            if (onlineAlarmReceiverContextWrapper != btAutoConnectActivity) {
                try {
                    onlineAlarmReceiverContextWrapper.unregisterReceiver(btNotifyReceiver);
                } catch (IllegalArgumentException e) {
                    Debug.logVerbose(e.toString());
                }
            }

            onlineAlarmReceiverContextWrapper = null;
        }
    }

    /**
     * Does nothing until a receiver context is registered. Setting the package limits delivery to
     * this app, matching the non-exported registration.
     */
    public static void sendOnlineAlarmBroadcast(@NonNull String uid, @NonNull CharC004Editor characteristicDecoder) {
        if (onlineAlarmReceiverContextWrapper == null) {
            return;
        }

        Intent intent = new Intent(BT_WBT01_NOTIFY_BROCAST_ACTION_NAME);
        intent.setPackage(onlineAlarmReceiverContextWrapper.getPackageName());
        intent.putExtra(BT_WBT01_NOTIFY_INTENT_EXTRA_NAME_UID, uid);
        intent.putExtra(BT_WBT01_NOTIFY_INTENT_EXTRA_NAME_MESSAGE, characteristicDecoder.getMessage());
        intent.putExtra(BT_WBT01_NOTIFY_INTENT_EXTRA_NAME_SRC, characteristicDecoder.getSrc());
        onlineAlarmReceiverContextWrapper.sendBroadcast(intent);
    }
    // endregion 藍芽喚醒後找到指定 UID 裝置回傳事件


}
