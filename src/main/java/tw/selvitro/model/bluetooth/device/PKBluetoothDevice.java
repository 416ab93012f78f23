/*
 * Drives a Wi-Fi setup sequence on a GATT device as a chain of actions, allowing one action at a
 * time. Each start method first checks a bitmask of completed steps against what its step needs,
 * then refuses (and cancels) if another action is still running, then builds the action with a
 * WifiSetupActionFinishedCallback, starts it and records it as in progress. When an action
 * finishes, that callback credits the step's bit on success, keeps selected result actions, frees
 * the in-progress slot and forwards to the caller's callback. B000 notifications carrying an error
 * status fail the running action, a disconnected state drops it, and wipeData resets everything.
 */
package tw.selvitro.model.bluetooth.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.UUID;

import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.CheckServiceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ConnectWifiAPAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.OpenNotificationAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadDeviceInfoAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ShutdownDaemonAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.WritePinAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB000Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB001Editor;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public abstract class PKBluetoothDevice extends GattDevice {
    /**
     * getNecessarySupportedCharUUIDs returns this array itself; only B001 is listed, while B000 is
     * looked up separately for notifications and status.
     */
    public static final UUID[] NECESSARY_SUPPORTED_UUIDS = new UUID[]{
            CharB001Editor.UUID_B001
    };

    /**
     * Bit values: check service 1, open notification 2, BASIC 3, lock 4, unlock also 4, UNLOCK 7,
     * read Wi-Fi list 8, connect 16, read device info 32, write PIN 64, shutdown 128,
     * WIFI_SETUP_ACTIONS 23. Because lock and unlock share bit 4, a successful unlock alone turns
     * a mask of 3 into 7.
     */
    public static final int
            WIFI_SETUP_ACTION_CHECK_SERVICE = 1,
            WIFI_SETUP_ACTION_OPEN_NOTIFICATION = 1 << 1,
            WIFI_SETUP_BASIC_ACTIONS = WIFI_SETUP_ACTION_CHECK_SERVICE | WIFI_SETUP_ACTION_OPEN_NOTIFICATION,
            WIFI_SETUP_ACTION_LOCK_APHCAM = 1 << 2,
            WIFI_SETUP_ACTION_UNLOCK_APHCAM = WIFI_SETUP_ACTION_LOCK_APHCAM,
            // Need BASIC actions to unlock APHCAM.
            WIFI_SETUP_UNLOCK_ACTIONS = WIFI_SETUP_BASIC_ACTIONS | WIFI_SETUP_ACTION_UNLOCK_APHCAM,
            WIFI_SETUP_ACTION_READ_WIFI_LIST = 1 << 3,
            WIFI_SETUP_ACTION_CONNECT_WIFI_AP = 1 << 4,
            WIFI_SETUP_ACTION_READ_DEVICE_INFO = 1 << 5,
            WIFI_SETUP_ACTION_WRITE_PIN = 1 << 6,
            WIFI_SETUP_ACTIONS = WIFI_SETUP_UNLOCK_ACTIONS | WIFI_SETUP_ACTION_CONNECT_WIFI_AP,
            WIFI_SETUP_ACTION_SHUT_DOWN_BLUETOOTH_SERVICE = 1 << 7;

    /**
     * Grows through the finished callbacks and the precondition check, and shrinks only on lock
     * (down to BASIC) or wipeData (to 0).
     */
    private int mSuccessfulWifiSetupActions = 0;
    /**
     * The single running action; every start is refused while it is set. It changes through
     * setInProgressAction, and is set to null directly on disconnection and in wipeData.
     */
    @Nullable
    private PKBluetoothDeviceAction mInProgressAction = null;
    /**
     * Last action moved out of the in-progress slot by setInProgressAction, whether it succeeded
     * or not.
     */
    @Nullable
    private PKBluetoothDeviceAction mPreviousFinishedAction = null;
    /**
     * Latest lock or unlock action that finished with status 1; both operations share this field.
     */
    @Nullable
    private ChangeOperationModeAction mSuccessfulChangeOperationModeAction = null;
    @Nullable
    private WritePinAction mSuccessfulWritePinAction = null;
    /**
     * Latest successful device-info read; protected so subclasses can read it directly.
     */
    @Nullable
    protected ReadDeviceInfoAction mSuccessfulReadDeviceInfoAction = null;
    /**
     * Latest Wi-Fi list read, kept whatever its finished status was.
     */
    @Nullable
    private ReadWifiListAction mFinishedReadWifiListAction = null;
    @Nullable
    private String mUserConfirmedWifiPinCode = null;

    public PKBluetoothDevice(@NonNull BluetoothDevice bluetoothDevice) {
        super(bluetoothDevice);
    }

    /**
     * Asks the action to cancel but leaves mInProgressAction set; within this class the slot is
     * freed by the finished callback, a disconnected state or wipeData.
     */
    public void cancelInProgressAction() {
        if (mInProgressAction != null) {
            mInProgressAction.cancel();
        }
    }

    /**
     * A new start is refused while another action runs, and the running one is cancelled too, with
     * status 4 recorded; the caller can try again after that action has released the slot. Status
     * 3 marks precondition and action-start failures.
     */
    public boolean checkNoInProgressAction() {
        if (mInProgressAction != null) {
            Debug.logError(getDeviceAddressLogTag() + "Already have the action in progress, start to cancel it." +
                    " action = " + mInProgressAction.getClass().getSimpleName());
            mInProgressAction.cancel();

            mLatestStartActionStatus = 4;
            return false;
        }
        return true;
    }

    public boolean checkPreconditionWifiSetupActionsSuccess(int wifiSetupAction) {
        // Setting bit 2 first reduces the BASIC test to the check-service bit: with a fresh mask
        // of 0, lock (4) sees 2 & 3 = 2 and fails, but after check service succeeds the mask is 3
        // and lock passes. Read Wi-Fi list (8) with mask 3 falls to the last branch, 3 & 7 = 3 is
        // not 7, and fails until unlock adds bit 4.
        mSuccessfulWifiSetupActions |= WIFI_SETUP_ACTION_OPEN_NOTIFICATION; // Open notification is always treated as done.
        // Check service needs nothing, open notification needs check service, lock/unlock needs BASIC actions,
        // all other actions need UNLOCK actions.
        if (!((wifiSetupAction & WIFI_SETUP_ACTION_CHECK_SERVICE) != 0 ||
                ((wifiSetupAction & WIFI_SETUP_ACTION_OPEN_NOTIFICATION) != 0
                        ? (mSuccessfulWifiSetupActions & WIFI_SETUP_ACTION_CHECK_SERVICE) == WIFI_SETUP_ACTION_CHECK_SERVICE
                        : (wifiSetupAction & WIFI_SETUP_ACTION_LOCK_APHCAM) != 0
                        ? (mSuccessfulWifiSetupActions & WIFI_SETUP_BASIC_ACTIONS) == WIFI_SETUP_BASIC_ACTIONS
                        : (mSuccessfulWifiSetupActions & WIFI_SETUP_UNLOCK_ACTIONS) == WIFI_SETUP_UNLOCK_ACTIONS))) {
            Debug.logError(getDeviceAddressLogTag() + String.format("Not finish precondition actions, wifiSetupAction = %s, mSuccessfulWifiSetupActions = %s", wifiSetupAction, mSuccessfulWifiSetupActions));
            mLatestStartActionStatus = 3;
            return false;
        }
        return true;
    }

    /**
     * Forgets the recorded lock/unlock result without touching the step mask.
     */
    public void clearSuccessfulChangeOperationModeAction() {
        mSuccessfulChangeOperationModeAction = null;
    }

    /**
     * startConnectWifiAP always calls this with this device, so a subclass can override it to
     * build a different ConnectWifiAPAction.
     */
    public ConnectWifiAPAction createConnectWifiAPAction(@NonNull PKBluetoothDevice device,
                                                         @Nullable IActionFinishedCallback finishedCallback) {
        return new ConnectWifiAPAction(device, finishedCallback);
    }

    /**
     * Same kind of overridable hook for the action used by startOpenNotification.
     */
    public OpenNotificationAction createOpenNotificationAction(@Nullable IActionFinishedCallback actionFinishedCallback) {
        return new OpenNotificationAction(this, actionFinishedCallback);
    }

    /**
     * Decodes the value the local B000 characteristic currently holds and returns the editor's
     * status text; an absent characteristic, a failed wrap or a failed decode each give an empty
     * string.
     */
    @NonNull
    public String exportB000StatusOfLatestAction() {
        BluetoothGattCharacteristic b000Char = getCharacteristic(CharB000Editor.UUID_B000);
        if (b000Char == null) {
            Debug.logError(getDeviceAddressLogTag() + "Not support necessary characteristic.");
            return "";
        }

        CharB000Editor b000Editor = CharB000Editor.convertFrom(b000Char, getBluetoothDevice());
        if (b000Editor == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return "";
        }
        if (!b000Editor.decodeDataFromChar()) {
            return "";
        }
        return b000Editor.exportStatusOfLastAction();
    }

    /**
     * Default target list for startOpenNotification(callback); its single element is null when the
     * device lacks B000, since getCharacteristic gives null then.
     */
    @Nullable
    public BluetoothGattCharacteristic[] exportNotificationCharacteristics() {
        return new BluetoothGattCharacteristic[]{
                getCharacteristic(CharB000Editor.UUID_B000)
        };
    }

    @Nullable
    @Override
    public CharEditor.ICharDecoder exportNotifyCharDecoder(@NonNull BluetoothGatt bluetoothGatt, @NonNull BluetoothGattCharacteristic editedCharacteristic) {
        UUID charUuid = editedCharacteristic.getUuid();
        if (charUuid.equals(CharB000Editor.UUID_B000)) {
            CharB000Editor b000Editor = CharB000Editor.convertFrom(editedCharacteristic, getBluetoothDevice());
            if (b000Editor == null || !b000Editor.decodeDataFromChar()) {
                Debug.invalidPrecondition();
                return null;
            }
            return b000Editor;
        } else {
            return super.exportNotifyCharDecoder(bluetoothGatt, editedCharacteristic);
        }
    }

    @Nullable
    public ReadWifiListAction getFinishedReadWifiListAction() {
        return mFinishedReadWifiListAction;
    }

    @Nullable
    public PKBluetoothDeviceAction getInProgressAction() {
        return mInProgressAction;
    }

    @Nullable
    public UUID[] getNecessarySupportedCharUUIDs() {
        return NECESSARY_SUPPORTED_UUIDS;
    }

    /**
     * Sent by the one-argument startLockDevice and startUnlockDevice.
     */
    @NonNull
    public abstract String getDefaultPassword();

    /**
     * Passed to every ChangeOperationModeAction built here; 0 unless a subclass overrides it.
     */
    public int getUnlockWaitingTimeMs() {
        return 0;
    }

    @Nullable
    public PKBluetoothDeviceAction getPreviousFinishedAction() {
        return mPreviousFinishedAction;
    }

    @Nullable
    public ChangeOperationModeAction getSuccessfulChangeOperationModeAction() {
        return mSuccessfulChangeOperationModeAction;
    }

    @Nullable
    public ReadDeviceInfoAction getSuccessfulReadDeviceInfoAction() {
        return mSuccessfulReadDeviceInfoAction;
    }

    public int getSuccessfulWifiSetupActions() {
        return mSuccessfulWifiSetupActions;
    }

    @Nullable
    public WritePinAction getSuccessfulWritePinAction() {
        return mSuccessfulWritePinAction;
    }

    @Nullable
    public String getUserConfirmedWifiPinCode() {
        return mUserConfirmedWifiPinCode;
    }

    /**
     * After the base handling, the changed characteristic is examined only while an action runs
     * and only for this device's own GATT connection: if it wraps as B000, decodes and carries an
     * error code, the running action fails with that editor. Non-error statuses cause nothing
     * here.
     */
    @Override
    public void onCharacteristicChanged(@NonNull BluetoothGatt gatt,
                                        @NonNull BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        if (mInProgressAction != null) {
            if (isCorrespondingGatt(gatt)) {
                CharB000Editor b000Editor = CharB000Editor.convertFrom(characteristic, getBluetoothDevice());
                if (b000Editor != null && b000Editor.decodeDataFromChar()) {
                    Integer b000CharStatus = b000Editor.getStatus();
                    if (b000CharStatus != null && CharB000Editor.isErrorCode(b000CharStatus)) {
                        // Receive error while executing action.
                        mInProgressAction.fail(b000Editor);
                    }
                }
            }
        }
    }

    @Override
    public void setConnectionState(int connectionState) {
        super.setConnectionState(connectionState);
        if (connectionState == 0) { // Disconnected
            mInProgressAction = null;
        }
    }

    /**
     * A non-null current action always moves to mPreviousFinishedAction first, so the finished
     * callback's call with null both frees the slot and records the finished action; a null call
     * with nothing running leaves the previous one intact.
     */
    public void setInProgressAction(@Nullable PKBluetoothDeviceAction inProgressAction) {
        if (mInProgressAction != null) {
            mPreviousFinishedAction = mInProgressAction;
        }

        mInProgressAction = inProgressAction;
    }

    public void setUserConfirmedWifiPinCode(@NonNull String pinCode) {
        mUserConfirmedWifiPinCode = pinCode;
    }

    /**
     * Every start method keeps this order: precondition, running-action check, then build and
     * start, and only an action that started takes the slot. Testing the precondition first means
     * a request that is not yet allowed returns before any running action is cancelled. Check
     * service always passes its precondition.
     */
    @RequiresPermission
    public boolean startCheckService(@Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_CHECK_SERVICE)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        CheckServiceAction sendPasswordAction = new CheckServiceAction(this,
                new WifiSetupActionFinishedCallback(WIFI_SETUP_ACTION_CHECK_SERVICE, actionFinishedCallback));
        boolean isStartActionSuccess = sendPasswordAction.startCheckService();
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startCheckService.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(sendPasswordAction);
        return true;
    }

    /**
     * Allowed only once bits 1, 2 and 4 are in the mask (UNLOCK, 7).
     */
    @RequiresPermission
    public boolean startConnectWifiAP(@NonNull IWifiAp wifiAp,
                                      @Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_CONNECT_WIFI_AP)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        // These two rejections return false without setting mLatestStartActionStatus.
        if (!(wifiAp instanceof PkBluetoothWifiAp)) {
            return false;
        }

        PkBluetoothWifiAp pkBluetoothWifiAp = (PkBluetoothWifiAp) wifiAp;
        String password = pkBluetoothWifiAp.getPassword();
        if (password == null) {
            return false;
        }

        ConnectWifiAPAction connectWifiAPAction = createConnectWifiAPAction(this,
                new WifiSetupActionFinishedCallback(WIFI_SETUP_ACTION_CONNECT_WIFI_AP, actionFinishedCallback));
        boolean isStartActionSuccess = connectWifiAPAction.startConnectWifiAP(pkBluetoothWifiAp, password);
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startConnectWifiAP.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(connectWifiAPAction);
        return true;
    }

    @RequiresPermission
    public boolean startLockDevice(@Nullable IActionFinishedCallback actionFinishedCallback) {
        return startLockDevice(getDefaultPassword(), actionFinishedCallback);
    }

    /**
     * Targets come from exportNotificationCharacteristics, so just B000.
     */
    @RequiresPermission
    public boolean startOpenNotification(@Nullable IActionFinishedCallback actionFinishedCallback) {
        return startOpenNotification(exportNotificationCharacteristics(), actionFinishedCallback);
    }

    /**
     * Needs the UNLOCK steps (mask 7); on status 1 the callback stores the action in
     * mSuccessfulReadDeviceInfoAction.
     */
    @RequiresPermission
    public boolean startReadDeviceInfo(@Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_READ_DEVICE_INFO)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        ReadDeviceInfoAction readDeviceInfoAction = new ReadDeviceInfoAction(this,
                new WifiSetupActionFinishedCallback(WIFI_SETUP_ACTION_READ_DEVICE_INFO, actionFinishedCallback));
        boolean isStartActionSuccess = readDeviceInfoAction.startReadDeviceInfo();
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startReadDeviceInfo.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(readDeviceInfoAction);
        return true;
    }

    @RequiresPermission
    public boolean startReadWifiList(@Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_READ_WIFI_LIST)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        ReadWifiListAction readWifiListAction = new ReadWifiListAction(this,
                new WifiSetupActionFinishedCallback(WIFI_SETUP_ACTION_READ_WIFI_LIST, actionFinishedCallback) {
                    @Override
                    public void onActionFinished(@NonNull IActionInfo actionResult, int finishedStatus) {
                        super.onActionFinished(actionResult, finishedStatus);

                        mSuccessfulWifiSetupActions |= WIFI_SETUP_ACTION_READ_WIFI_LIST;
                    }
                });
        boolean isStartActionSuccess = readWifiListAction.startReadWifiList();
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startReadWifiList.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(readWifiListAction);
        return true;
    }

    /**
     * Bit 128 matches none of the special cases in the precondition check, so shutdown also needs
     * mask 7.
     */
    @RequiresPermission
    public boolean startShutdownDaemon(@Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_SHUT_DOWN_BLUETOOTH_SERVICE)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        ShutdownDaemonAction shutdownDaemonAction = new ShutdownDaemonAction(this,
                new WifiSetupActionFinishedCallback(WIFI_SETUP_ACTION_SHUT_DOWN_BLUETOOTH_SERVICE, actionFinishedCallback));
        boolean isStartActionSuccess = shutdownDaemonAction.startShutdownDaemon();
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startShutdownDaemon.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(shutdownDaemonAction);
        return true;
    }

    @RequiresPermission
    public boolean startUnlockDevice(@Nullable IActionFinishedCallback actionFinishedCallback) {
        return startUnlockDevice(getDefaultPassword(), actionFinishedCallback);
    }

    /**
     * The PIN and its confirmation go to the action as given; mUserConfirmedWifiPinCode is not set
     * here, and on status 1 the action is kept in mSuccessfulWritePinAction.
     */
    @RequiresPermission
    public boolean startWritePin(@NonNull String pinCode,
                                 @NonNull String confirmPinCode,
                                 @Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_WRITE_PIN)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        WritePinAction writePinAction = new WritePinAction(this,
                new WifiSetupActionFinishedCallback(WIFI_SETUP_ACTION_WRITE_PIN, actionFinishedCallback));

        boolean isStartActionSuccess = writePinAction.startWritePin(pinCode, confirmPinCode);
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startWritePin.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(writePinAction);
        return true;
    }

    @Override
    @RequiresPermission
    public void wipeData() {
        super.wipeData();

        mSuccessfulWifiSetupActions = 0;
        if (mInProgressAction != null) {
            mInProgressAction.clearActionFinishedCallback();
            mInProgressAction = null;
        }
        mPreviousFinishedAction = null;
        mSuccessfulChangeOperationModeAction = null;
        mSuccessfulWritePinAction = null;
        mSuccessfulReadDeviceInfoAction = null;
        mFinishedReadWifiListAction = null;
        mUserConfirmedWifiPinCode = null;
    }

    @RequiresPermission
    public boolean startLockDevice(@NonNull String deviceEnteredPassword,
                                   @Nullable IActionFinishedCallback actionFinishedCallback) {
        // Bit 4 routes lock to the BASIC branch of the precondition check, the same test unlock
        // uses.
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_LOCK_APHCAM)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        // Built with step 0, so success adds no bit; the override then keeps only bits 1 and 2
        // whatever the status, for example 31 becomes 3, so unlock must run again. The caller's
        // callback, forwarded inside super.onActionFinished, still sees the unreduced mask.
        ChangeOperationModeAction changeOperationModeAction = new ChangeOperationModeAction(this,
                deviceEnteredPassword, getUnlockWaitingTimeMs(),
                new WifiSetupActionFinishedCallback(0, actionFinishedCallback) {
                    @Override
                    public void onActionFinished(@NonNull IActionInfo actionInfo, int finishedStatus) {
                        super.onActionFinished(actionInfo, finishedStatus);
                        mSuccessfulWifiSetupActions &= WIFI_SETUP_BASIC_ACTIONS; // Keep only BASIC actions.
                    }
                });
        boolean isStartActionSuccess = changeOperationModeAction.startLockDevice();
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startLockAPHCAM.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(changeOperationModeAction);
        return true;
    }

    @RequiresPermission
    public boolean startOpenNotification(@Nullable BluetoothGattCharacteristic[] notifyGattCharacteristics,
                                         @Nullable IActionFinishedCallback actionFinishedCallback) {
        // Needs bit 1 from a successful check service; the targets, possibly null or holding a
        // null entry, are passed on unchanged.
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_OPEN_NOTIFICATION)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        OpenNotificationAction openNotificationAction = createOpenNotificationAction(new WifiSetupActionFinishedCallback(WIFI_SETUP_ACTION_OPEN_NOTIFICATION, actionFinishedCallback));
        boolean isStartActionSuccess = openNotificationAction.startOpenNotification(notifyGattCharacteristics);
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startOpenNotification.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(openNotificationAction);
        return true;
    }

    @RequiresPermission
    public boolean startUnlockDevice(@NonNull String deviceEnteredPassword,
                                     @Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(WIFI_SETUP_ACTION_UNLOCK_APHCAM)) {
            return false;
        }

        if (!checkNoInProgressAction()) {
            return false;
        }

        // On status 1 the callback adds bit 4, turning a mask of 3 into 7 and opening every later
        // step, and stores the action in mSuccessfulChangeOperationModeAction.
        ChangeOperationModeAction changeOperationModeAction = new ChangeOperationModeAction(this,
                deviceEnteredPassword, getUnlockWaitingTimeMs(),
                new WifiSetupActionFinishedCallback(WIFI_SETUP_ACTION_UNLOCK_APHCAM, actionFinishedCallback));
        boolean isStartActionSuccess = changeOperationModeAction.startUnlockDevice();
        if (!isStartActionSuccess) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startUnlockAPHCAM.");

            mLatestStartActionStatus = 3;
            return false;
        }

        setInProgressAction(changeOperationModeAction);
        return true;
    }

    /**
     * Inner class, so it updates the enclosing device's fields directly; mWifiSetupAction is the
     * single bit credited on success, or 0 for lock.
     */
    public class WifiSetupActionFinishedCallback extends GattDevice.BasicActionFinishedCallback {
        private int mWifiSetupAction;

        public WifiSetupActionFinishedCallback(int wifiSetupAction,
                                               @Nullable IActionFinishedCallback actionFinishedCallback) {
            super(actionFinishedCallback);
            mWifiSetupAction = wifiSetupAction;
        }

        @Override
        public void onActionFinished(@NonNull IActionInfo actionResult, int finishedStatus) {
            // The Wi-Fi list step is credited and its action kept even when the read did not
            // succeed; actionResult is cast to ReadWifiListAction here.
            if (mWifiSetupAction == WIFI_SETUP_ACTION_READ_WIFI_LIST) {
                mSuccessfulWifiSetupActions |= mWifiSetupAction;
                mFinishedReadWifiListAction = (ReadWifiListAction) actionResult;
            }
            // Example: an unlock finishing with 1 ORs 4 into the mask and, being a
            // ChangeOperationModeAction, is stored as the successful lock/unlock result.
            if (finishedStatus == 1) { // Successful
                mSuccessfulWifiSetupActions |= mWifiSetupAction;

                if (actionResult instanceof ReadDeviceInfoAction) {
                    mSuccessfulReadDeviceInfoAction = (ReadDeviceInfoAction) actionResult;
                } else if (actionResult instanceof WritePinAction) {
                    mSuccessfulWritePinAction = (WritePinAction) actionResult;
                } else if (actionResult instanceof ChangeOperationModeAction) {
                    mSuccessfulChangeOperationModeAction = (ChangeOperationModeAction) actionResult;
                }
            }
            // The slot is freed before the caller is told, so the caller's callback can start the
            // next action; done afterwards, checkNoInProgressAction would refuse that start and
            // cancel the action just finished.
            setInProgressAction(null);
            onActionCallbackFinished(mActionFinishedCallback, actionResult, finishedStatus);
        }
    }
}
