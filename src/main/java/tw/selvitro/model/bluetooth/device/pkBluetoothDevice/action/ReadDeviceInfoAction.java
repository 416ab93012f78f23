/*
 * Reads two values from a PKBluetoothDevice in a fixed chain: a B202 read gives the device UID,
 * and only after it decodes does a B200 read run to give the password-set flag. Each step starts
 * an asynchronous read whose success callback decodes the characteristic through an editor and
 * then either starts the next step or calls setActionResult. A null editor, a failed decode or a
 * step that fails to start ends the chain with result code 2. Both values stay in fields for the
 * getters.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB200Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB202Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ReadDeviceInfoAction extends PKBluetoothDeviceAction {
    /**
     * Set only by step one's callback after B202 decodes, so null after the action ends means the
     * chain stopped at step one.
     */
    @Nullable
    private String mDevUid = null;
    protected String mDeviceProduct;
    /**
     * Tri-state value: null until B200 decodes, then whatever getHasPwdSet returned, which may
     * itself be null.
     */
    @Nullable
    protected Boolean mHasPwdSet = null;

    public ReadDeviceInfoAction(@NonNull PKBluetoothDevice targetPKBluetoothDevice, @Nullable IActionFinishedCallback actionFinishedCallback) {
        super(targetPKBluetoothDevice, actionFinishedCallback);
    }

    @Nullable
    public String getDevUid() {
        return mDevUid;
    }

    @Nullable
    public Boolean getHasPwdSet() {
        return mHasPwdSet;
    }

    /**
     * Runs once per instance: mIsActionStarted is set before step one and never cleared here, so a
     * second call logs and returns false. The return value only says whether the first read
     * started; the outcome arrives later through setActionResult.
     */
    @RequiresPermission
    public boolean startReadDeviceInfo() {
        if (mIsActionStarted) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        mIsActionStarted = true;
        return startStep01ReadUidOfDevice();
    }

    /**
     * Returns whether the B202 read started; decoding and the move to step two happen in the
     * callback.
     */
    @RequiresPermission
    public boolean startStep01ReadUidOfDevice() {
        return mPKBluetoothDevice.startReadCharacteristic(CharB202Editor.UUID_B202, new ActionSuccessCallback() {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo readCharDataActionInfo_01) {

                CharB202Editor char02Editor = CharB202Editor.convertFrom(
                        CharacteristicCallbackHandler.getCharacteristicOf(readCharDataActionInfo_01),
                        mPKBluetoothDevice.getBluetoothDevice());

                if (char02Editor == null) {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                if (!char02Editor.decodeDataFromChar()) {
                    setActionResult(2);
                    return;
                }

                // Stored before step two starts, so the UID is kept even if the B200 read fails
                // later.
                mDevUid = char02Editor.getDevUid();

                // If step two cannot start, the chain stops here, so result code 2 has to be set
                // in this callback.
                if (!startStep02ReadDeviceInfo()) {
                    setActionResult(2);
                }
            }
        }, 5 * 60 * 1000);
    }

    @RequiresPermission
    public boolean startStep02ReadDeviceInfo() {
        return mPKBluetoothDevice.startReadCharacteristic(CharB200Editor.UUID_B200, new ActionSuccessCallback() {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo readCharDataActionInfo_02) {

                CharB200Editor char00Editor = CharB200Editor.convertFrom(
                        CharacteristicCallbackHandler.getCharacteristicOf(readCharDataActionInfo_02),
                        mPKBluetoothDevice.getBluetoothDevice());

                if (char00Editor == null) {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                if (!char00Editor.decodeDataFromChar()) {
                    setActionResult(2);
                    return;
                }

                mHasPwdSet = char00Editor.getHasPwdSet();
                // A decoded editor with no flag still counts as failure: a null flag gives result
                // 2, while true and false both give result 1.
                setActionResult((mHasPwdSet != null) ? 1 : 2);
            }
        }, 5 * 60 * 1000);
    }
}
