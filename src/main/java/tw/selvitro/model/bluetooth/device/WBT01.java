/*
 * Models one kind of Bluetooth LE device for the PKBluetoothDevice layer. It decides from a
 * scanned device's name and address whether a WBT01 instance fits, and builds placeholder GATT
 * characteristics under service A001 when the base lookup has none. It also chooses which
 * characteristics to subscribe to, decodes the C001 and C004 notifications, and starts the
 * device's read and write actions. Each start method follows one order: refuse if another action
 * is in progress (some also require a Wi-Fi setup precondition), build the action with a finished
 * callback, start it, then either record it as the in-progress action or set
 * mLatestStartActionStatus to 3. That in-progress action is the shared state that keeps actions
 * one at a time.
 */
package tw.selvitro.model.bluetooth.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.UUID;

import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadDeviceInfoAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB000Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB001Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB100Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB101Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB102Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB103Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB104Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB200Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB201Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB202Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB203Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB204Editor;
import tw.selvitro.model.bluetooth.device.wbt01.ServiceA001Editor;
import tw.selvitro.model.bluetooth.device.wbt01.action.ConnectWifiAPAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadAwsCertificateAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDebugMode;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadRunningState;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadUARTCmd;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsCertificatePem;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsConnectionSetting;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsPrivateKey;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteRunningState;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteUARTCmd;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB105Editor;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB106Editor;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB107Editor;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharB205Editor;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC000Editor;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC001Editor;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC004Editor;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

/**
 * Adds WBT01-specific characteristics, name matching and actions on top of PKBluetoothDevice;
 * anything not handled here falls through to the super implementations.
 */
public class WBT01 extends PKBluetoothDevice {
    /**
     * Finished callback used by most WBT01 actions; unlike
     * PKBluetoothDevice.WifiSetupActionFinishedCallback it carries no precondition code.
     */
    public class WBT01WifiSetupActionFinishedCallback extends GattDevice.BasicActionFinishedCallback {
        public WBT01WifiSetupActionFinishedCallback(@Nullable IActionFinishedCallback actionFinishedCallback) {
            super(actionFinishedCallback);
        }

        /**
         * Clears the in-progress action before forwarding the result, so a follow-up start made
         * while handling the finish is not refused by checkNoInProgressAction;
         * mActionFinishedCallback is the caller's callback stored by the super constructor.
         */
        @Override
        public void onActionFinished(@NonNull IActionInfo actionInfo, int status) {
            WBT01.this.setInProgressAction(null);

            WBT01.this.onActionCallbackFinished(mActionFinishedCallback, actionInfo, status);
        }
    }

    /**
     * Start of every accepted device name; canInstanceVia appends the last two address sections to
     * it.
     */
    public static final String DEVICE_NAME_PREFIX = "WBT01-";

    /**
     * With a single %s, formatting yields the argument's text unchanged.
     */
    public static final String WBT01_PASSWORD_FORMAT = "%s";
    public static final String WBT01_DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";

    /**
     * Returned by getGattBehaviorIntervalMs as the spacing this device uses between GATT
     * operations.
     */
    private static final int WBT01_GATT_BEHAVIOR_INTERVAL_MS = 100;

    /**
     * Always returns the factory-mode set, so only B000 is subscribed through this override; the
     * normal-mode set is reached only by calling it directly.
     */
    @Nullable
    @Override
    public BluetoothGattCharacteristic[] exportNotificationCharacteristics() {
        return exportNotificationCharacteristicsInFactoryMode();
    }

    /**
     * B000 always resolves here, because getCharacteristic builds it when the base lookup has
     * none, so the array's single element is not null.
     */
    @NonNull
    public BluetoothGattCharacteristic[] exportNotificationCharacteristicsInFactoryMode() {
        // Factory mode.
        BluetoothGattCharacteristic charB000 = getCharacteristic(CharB000Editor.UUID_B000);
        return new BluetoothGattCharacteristic[] {charB000};
    }

    /**
     * C004 has no placeholder in getCharacteristic, so its slot is null unless
     * super.getCharacteristic finds it; callers must allow null elements.
     */
    @NonNull
    public BluetoothGattCharacteristic[] exportNotificationCharacteristicsInNormalMode() {
        BluetoothGattCharacteristic charB000 = getCharacteristic(CharB000Editor.UUID_B000);
        BluetoothGattCharacteristic charC001 = getCharacteristic(CharC001Editor.UUID_C001);
        BluetoothGattCharacteristic charC004 = getCharacteristic(CharC004Editor.UUID_C004);
        return new BluetoothGattCharacteristic[] {charB000, charC001, charC004};
    }

    /**
     * Only the base constructor runs; characteristics are created on demand by getCharacteristic.
     */
    public WBT01(@NonNull BluetoothDevice device) {
        super(device);
    }

    // The device name should be "WBT01-" followed by the last 2 sections of the address,
    // optionally followed by one more "-" section, ex: "WBT01-C6E7" for "00:07:80:16:C6:E7".
    @RequiresPermission
    public static boolean canInstanceVia(@NonNull BluetoothDevice bluetoothDevice) {
        // Both values can be null on Android, which the next check turns into a plain no-match.
        String deviceName = bluetoothDevice.getName();
        String address = bluetoothDevice.getAddress();
        if (address == null || deviceName == null || address.equals(""))
            return false;

        // A well-formed address splits into six sections, and a valid name needs at least one
        // dash; anything else is rejected before sections 4 and 5 are read.
        String[] serialNumberChannel = address.split(":");
        String[] channel = deviceName.split("-");
        if (serialNumberChannel.length != 6 || channel.length < 2) {
            return false;
        }

        // Example: address 00:07:80:16:C6:E7 gives prefix WBT01-C6E7; the compare is
        // case-sensitive, so the name must use the same hex case as the address.
        String deviceNamePrefix = DEVICE_NAME_PREFIX + serialNumberChannel[4] + serialNumberChannel[5];
        // The case is chosen by how many dash-separated sections the name has: "WBT01" has one and
        // is already rejected above, "WBT01-C6E7" has two, and "WBT01-C6E7-A" has three.
        switch (channel.length) {
            case 2:
                return deviceName.equals(deviceNamePrefix);
            case 3:
                // With three sections the prefix only needs to appear somewhere, so "WBT01-C6E7-A"
                // matches, and so does "X-WBT01-C6E7".
                return deviceName.contains(deviceNamePrefix);
            // Four or more sections must equal a prefix holding a single dash, so such names fail
            // unless the address sections themselves contain dashes.
            default:
                return deviceName.equals(deviceNamePrefix);
        }
    }

    /**
     * Fixed wait for this device, kept separate from the 100 ms interval constant.
     */
    @Override
    public int getUnlockWaitingTimeMs() {
        return 200;
    }

    @Override
    public int getGattBehaviorIntervalMs() {
        return WBT01_GATT_BEHAVIOR_INTERVAL_MS;
    }

    /**
     * Device-specific default handed to the base class in place of its own.
     */
    @NonNull
    @Override
    public String getDefaultPassword() {
        return WBT01_DEFAULT_PASSWORD;
    }

    /**
     * Narrows the stored action to the WBT01 type; yields null when nothing succeeded yet
     * (instanceof is false for null) or when the stored action is of another type.
     */
    @Nullable
    @Override
    public tw.selvitro.model.bluetooth.device.wbt01.action.ReadDeviceInfoAction getSuccessfulReadDeviceInfoAction() {
        return mSuccessfulReadDeviceInfoAction instanceof tw.selvitro.model.bluetooth.device.wbt01.action.ReadDeviceInfoAction
                ? (tw.selvitro.model.bluetooth.device.wbt01.action.ReadDeviceInfoAction)mSuccessfulReadDeviceInfoAction : null;
    }

    /**
     * Returns a decoded editor for C001 or C004 notifications, or null when conversion or decoding
     * fails; every other UUID goes to the base decoder.
     */
    @Nullable
    @Override
    public CharEditor.ICharDecoder exportNotifyCharDecoder(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic charNotify) {
        if (charNotify.getUuid().equals(CharC001Editor.UUID_C001)) {
            CharC001Editor charC001Editor = CharC001Editor.convertFrom(charNotify, getBluetoothDevice());
            // The null check short-circuits, so decodeDataFromChar runs only on a converted
            // editor; isSuccess is false in either failure case.
            boolean isSuccess = charC001Editor != null && charC001Editor.decodeDataFromChar();
            if (!isSuccess) {
                // Flags the failed decode to the debug layer; the notification then gets no
                // decoder instead of a partly decoded one.
                Debug.invalidPrecondition();
                return null;
            } else {
                return charC001Editor;
            }
        } else if (charNotify.getUuid().equals(CharC004Editor.UUID_C004)) {
            CharC004Editor charC004Editor = CharC004Editor.convertFrom(charNotify, getBluetoothDevice());
            boolean isSuccess = charC004Editor != null && charC004Editor.decodeDataFromChar();
            if (!isSuccess) {
                Debug.invalidPrecondition();
                return null;
            } else {
                return charC004Editor;
            }
        } else {
            return super.exportNotifyCharDecoder(gatt, charNotify);
        }
    }

    /**
     * Uses the passed device, not necessarily this instance, as the action's owner; the start
     * methods here pass this.
     */
    @NonNull
    @Override
    public ConnectWifiAPAction createConnectWifiAPAction(@NonNull PKBluetoothDevice basicBluetoothDevice, @Nullable IActionFinishedCallback actionFinishedCallback) {
        return new ConnectWifiAPAction(basicBluetoothDevice,
                actionFinishedCallback);
    }

    /**
     * Falls back to building a local characteristic when the base lookup returns null, so actions
     * can address known UUIDs before real discovery supplies them.
     */
    @Nullable
    @Override
    public BluetoothGattCharacteristic getCharacteristic(@NonNull UUID charUuid) {
        BluetoothGattCharacteristic characteristic = super.getCharacteristic(charUuid);
        if (characteristic != null) {
            // The characteristic is already created.
            return characteristic;
        }

        // Each known UUID gets the property mix of its role (read, write, or notify) and zero
        // permissions; an unknown UUID leaves characteristic null, so nothing is added and null is
        // returned.
        if (charUuid.equals(CharB000Editor.UUID_B000))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        else if (charUuid.equals(CharB001Editor.UUID_B001))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharB100Editor.UUID_B100))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        else if (charUuid.equals(CharB101Editor.UUID_B101))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharB102Editor.UUID_B102))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharB103Editor.UUID_B103))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        else if (charUuid.equals(CharB104Editor.UUID_B104))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        else if (charUuid.equals(CharB105Editor.UUID_B105))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharB106Editor.UUID_B106))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharB107Editor.UUID_B107))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharB200Editor.UUID_B200))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        else if (charUuid.equals(CharB201Editor.UUID_B201))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharB202Editor.UUID_B202))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        else if (charUuid.equals(CharB203Editor.UUID_B203))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharB204Editor.UUID_B204))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        else if (charUuid.equals(CharB205Editor.UUID_B205))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharC000Editor.UUID_C000))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        else if (charUuid.equals(CharC001Editor.UUID_C001))
            characteristic = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

        // Only a newly built characteristic reaches this block; one found by the base lookup was
        // already returned above.
        if (characteristic != null) {
            BluetoothGattService service = null;
            // Reuses an existing A001 service so that all placeholders hang off one service object
            // instead of each getting its own.
            if (mServicesList.size() > 0) {
                for (BluetoothGattService tmpService : mServicesList) {
                    if (ServiceA001Editor.UUID_A001.equals(tmpService.getUuid())) {
                        service = tmpService;
                        break;
                    }
                }
            }
            // Creates A001 once as a primary service and appends it to mServicesList, so later
            // placeholders find it in the loop above.
            if (service == null) {
                service = new BluetoothGattService(ServiceA001Editor.UUID_A001, BluetoothGattService.SERVICE_TYPE_PRIMARY);

                mServicesList.add(service);
            }
            // Links the characteristic to its parent service, which getService on the
            // characteristic then reports.
            service.addCharacteristic(characteristic);

            // Also records it in mCharacteristicList, beside the service it was attached to.
            mCharacteristicList.add(characteristic);
        }

        return characteristic;
    }

    /**
     * Interrupts an ongoing Wi-Fi AP connection; it uses precondition code 16 both in the check
     * and in the PK finished callback, so the two must stay in step.
     */
    @RequiresPermission
    public boolean startInterruptConnectWifiAP(@Nullable IActionFinishedCallback actionFinishedCallback)
    {
        // Either failed check returns false without touching mLatestStartActionStatus; only a
        // failed start sets it.
        if (!checkPreconditionWifiSetupActionsSuccess(16) || !checkNoInProgressAction())
            return false;

        final ConnectWifiAPAction connectWifiAPAction = createConnectWifiAPAction(this, new WifiSetupActionFinishedCallback(16, actionFinishedCallback));
        boolean result = connectWifiAPAction.startInterruptConnectWifiAP();
        // A refused start is logged and reported through status 3, and no action is recorded, so a
        // new start is not blocked.
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startInterruptConnectWifiAP.");
            mLatestStartActionStatus = 3;
        } else {
            // Recording the action only after a successful start keeps checkNoInProgressAction
            // false until the WBT01 or PK finished callback clears it.
            setInProgressAction(connectWifiAPAction);
        }

        return result;
    }

    /**
     * Checks precondition code 32 like startReadDeviceInfo but finishes through the WBT01
     * callback, which carries no code.
     */
    @RequiresPermission
    public boolean startReadAwsCertificatePem(@Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(32) || !checkNoInProgressAction())
            return false;

        final ReadAwsCertificateAction readAwsCertificateAction = new ReadAwsCertificateAction(this, new WBT01WifiSetupActionFinishedCallback(actionFinishedCallback));
        boolean result = readAwsCertificateAction.startAwsCertificateRead();
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot ReadWBTMD5 Info.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(readAwsCertificateAction);
        }

        return result;
    }

    /**
     * Needs no Wi-Fi setup precondition, only that no other action is running; the same holds for
     * the remaining read and write starts below.
     */
    @RequiresPermission
    public boolean startReadDebugMode(@Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkNoInProgressAction())
            return false;

        final ReadDebugMode readDebugMode = new ReadDebugMode(this, new WBT01WifiSetupActionFinishedCallback(actionFinishedCallback));
        boolean result = readDebugMode.startReadDebugMode();
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startReadDebugMode.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(readDebugMode);
        }

        return result;
    }

    /**
     * The local variable is typed as the pkBluetoothDevice ReadDeviceInfoAction while the object
     * is the wbt01 one, so the wbt01 class must be assignable to it for this to compile.
     */
    @Override
    @RequiresPermission
    public boolean startReadDeviceInfo(@Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkPreconditionWifiSetupActionsSuccess(32) || !checkNoInProgressAction())
            return false;

        // Uses the PK callback with code 32, matching the precondition checked above.
        final ReadDeviceInfoAction readDeviceInfoAction = new tw.selvitro.model.bluetooth.device.wbt01.action.ReadDeviceInfoAction(this, new PKBluetoothDevice.WifiSetupActionFinishedCallback(32, actionFinishedCallback));
        boolean result = readDeviceInfoAction.startReadDeviceInfo();
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startReadDeviceInfo.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(readDeviceInfoAction);
        }

        return result;
    }

    /**
     * Same start pattern as startReadDebugMode: no Wi-Fi precondition, WBT01 callback, action
     * recorded only on success.
     */
    @RequiresPermission
    public boolean startReadRunningState(@Nullable IActionFinishedCallback actionFinishedCallback)
    {
        if (!checkNoInProgressAction())
            return false;

        final ReadRunningState readRunningState = new ReadRunningState(this, new WBT01WifiSetupActionFinishedCallback(actionFinishedCallback));
        boolean result = readRunningState.startReadRunningState();
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startReadRunningState.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(readRunningState);
        }

        return result;
    }

    /**
     * Same pattern; the command read runs as its own action and clears the in-progress slot
     * through the WBT01 callback.
     */
    @RequiresPermission
    public boolean startReadUARTCmd(@Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkNoInProgressAction())
            return false;

        final ReadUARTCmd readUARTCmd = new ReadUARTCmd(this, new WBT01WifiSetupActionFinishedCallback(actionFinishedCallback));
        boolean result = readUARTCmd.startReadUARTCmd();
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startReadUARTCmd.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(readUARTCmd);
        }

        return result;
    }

    /**
     * The PEM text goes to the action unchanged; only the in-progress check guards the call.
     */
    @RequiresPermission
    public boolean startWriteAwsCertificatePem(@NonNull String certificatePem, @Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkNoInProgressAction())
            return false;

        final WriteAwsCertificatePem writeAwsCertificatePem = new WriteAwsCertificatePem(this, new WBT01WifiSetupActionFinishedCallback(actionFinishedCallback));
        boolean result = writeAwsCertificatePem.startWriteAwsCertificatePem(certificatePem);
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startWriteAwsCertificatePem.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(writeAwsCertificatePem);
        }

        return result;
    }

    /**
     * Unlike the other starts, the action is recorded before it is started, so it is already in
     * progress while startWriteAwsConnectionSetting runs.
     */
    @RequiresPermission
    public boolean startWriteAwsConnectionSetting(@NonNull String settingName, @NonNull String settingValue, @Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkNoInProgressAction())
            return false;

        final WriteAwsConnectionSetting writeAwsConnectionSetting = new WriteAwsConnectionSetting(this, new WBT01WifiSetupActionFinishedCallback(actionFinishedCallback));
        setInProgressAction(writeAwsConnectionSetting);
        boolean result = writeAwsConnectionSetting.startWriteAwsConnectionSetting(settingName, settingValue);
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startWriteAwsConnectionSetting.");
            // Undoes the early recording on failure, so a refused start leaves no in-progress
            // action behind, the same end state as the other methods.
            setInProgressAction(null);
            mLatestStartActionStatus = 3;
        }

        return result;
    }

    /**
     * Same pattern as the other writes; the key string goes to the action unchanged.
     */
    @RequiresPermission
    public boolean startWriteAwsPrivateKey(@NonNull String privateKey, @Nullable IActionFinishedCallback actionFinishedCallback) {
        if (!checkNoInProgressAction())
            return false;

        final WriteAwsPrivateKey writeAwsPrivateKey = new WriteAwsPrivateKey(this, new WBT01WifiSetupActionFinishedCallback(actionFinishedCallback));
        boolean result = writeAwsPrivateKey.startWriteAwsPrivateKey(privateKey);
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startWriteAwsPrivateKey.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(writeAwsPrivateKey);
        }

        return result;
    }

    /**
     * isRunning is passed straight to the action, which decides the bytes written.
     */
    @RequiresPermission
    public boolean startWriteRunningState(boolean isRunning, @Nullable IActionFinishedCallback actionFinishedCallback)
    {
        if (!checkNoInProgressAction())
            return false;

        final WriteRunningState writeRunningState = new WriteRunningState(this, new WBT01WifiSetupActionFinishedCallback(actionFinishedCallback));
        boolean result = writeRunningState.startWriteRunningState(isRunning);
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startWriteRunningState.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(writeRunningState);
        }

        return result;
    }

    /**
     * The byte array goes to the action unchanged; this method neither copies nor checks its
     * length.
     */
    @RequiresPermission
    public boolean startWriteUARTCmd(final byte[] commandArray, @Nullable IActionFinishedCallback finishedCallback) {
        if (!checkNoInProgressAction())
            return false;

        final WriteUARTCmd writeUARTCmd = new WriteUARTCmd(this, new WBT01WifiSetupActionFinishedCallback(finishedCallback));
        boolean result = writeUARTCmd.startWriteUARTCmd(commandArray);
        if (!result) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot startWriteUARTCmd.");
            mLatestStartActionStatus = 3;
        } else {
            setInProgressAction(writeUARTCmd);
        }

        return result;
    }
}
