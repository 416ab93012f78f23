/*
 * Switches a device between lock and unlock operation modes through characteristic B001, which is
 * decoded and encoded with the device password. startLockDevice or startUnlockDevice runs a
 * three-step chain, and each step starts from the previous step's success callback. The chain
 * reads B001 and stops early if the mode already matches, writes the changed value, then
 * optionally waits and reads B001 again to confirm. A failure anywhere in the chain ends the
 * action with result 2; a confirmed or unchanged mode ends it with result 1.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB000Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB001Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ChangeOperationModeAction extends PKBluetoothDeviceAction {
	@NonNull
	private String mDevicePassword;
	
	/**
	 * Mode requested by the last start call, recorded before the first read; null until then, and
	 * it reflects the request, not a confirmed device state.
	 */
	@Nullable
	private Boolean mIsLockMode = null;
	
	/*
	 * Time to wait after writing the new operation mode before reading it back.
	 */
	private int mUnlockWaitingTimeMs;
	
	public ChangeOperationModeAction(@NonNull PKBluetoothDevice bluetoothDevice, @NonNull String devicePassword,
							  int unlockWaitingTimeMs,
							  @Nullable IActionFinishedCallback actionFinishedCallback) {
		super(bluetoothDevice, actionFinishedCallback);
		
		mDevicePassword = devicePassword;
		mUnlockWaitingTimeMs = unlockWaitingTimeMs;
	}
	
	@Nullable
	private CharB001Editor decodeDataFromCharB001(@NonNull IActionInfo actionInfo) {
		CharB001Editor charB001Editor = CharB001Editor.convertFrom(
			CharacteristicCallbackHandler.getCharacteristicOf(actionInfo), mPKBluetoothDevice, mDevicePassword);
		if (charB001Editor == null) {
			Debug.logInvalidPrecondition(getDeviceAddressLogTag());
			return null;
		}
		
		if (!charB001Editor.decodeDataFromChar()) {
			return null;
		}
		
		return charB001Editor;
	}
	
	@RequiresPermission
	private boolean startStep01CheckBLEOperationMode(final boolean isWantLockDevice) {
		mIsLockMode = isWantLockDevice;
		
		return mPKBluetoothDevice.startReadCharacteristic(CharB001Editor.UUID_B001,
											  new ActionSuccessCallback() {
												  @Override
												  public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo) {
													  CharB001Editor charB001Editor = decodeDataFromCharB001(actionInfo);
													  if (charB001Editor == null) {
														  setActionResult(2);
														  return;
													  }
													  
													  Boolean currentLockMode = charB001Editor.isLockMode();
													  // Checked before the comparison below, which unboxes
													  // currentLockMode and would throw on null.
													  if (currentLockMode == null) {
														  setActionResult(2);
														  return;
													  }
													  
													  if (currentLockMode == isWantLockDevice) {
														  setActionResult(1);
														  return;
													  }
													  
													  charB001Editor.setLockMode(isWantLockDevice);
													  
													  // encodeDataToChar may yield null, which step 2
													  // reports as false, so the result has to be set
													  // here.
													  if (!startStep02ModifyBLEOperationMode(charB001Editor.encodeDataToChar(), isWantLockDevice)) {
														  setActionResult(2);
													  }
												  }
											  }, ACTION_GENERAL_TIMEOUT_MS);
	}
	
	@RequiresPermission
	private boolean startStep02ModifyBLEOperationMode(@Nullable BluetoothGattCharacteristic lockerModeChar, final boolean isWantLockDevice) {
		if (lockerModeChar == null) {
			return false;
		}
		
		return mPKBluetoothDevice.startWriteCharacteristic(lockerModeChar, new ActionSuccessCallback() {
			@Override
			public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo) {
				// A value of 0 or less skips the wait and goes straight to the confirming read. An
				// interrupted sleep is only printed, and the read still runs.
				if (mUnlockWaitingTimeMs > 0) {
					try {
						Thread.sleep(mUnlockWaitingTimeMs);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if (!startStep03RecheckBLEOperationMode(isWantLockDevice)) {
					setActionResult(2);
				}
			}
		}, ACTION_GENERAL_TIMEOUT_MS);
	}
	
	@RequiresPermission
	private boolean startStep03RecheckBLEOperationMode(final boolean isTryLockDevice) {
		return mPKBluetoothDevice.startReadCharacteristic(CharB001Editor.UUID_B001, new ActionSuccessCallback() {
			@Override
			public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo) {
				CharB001Editor charB001Editor = decodeDataFromCharB001(actionInfo);
				if (charB001Editor == null) {
					setActionResult(2);
					return;
				}
				
				Boolean currentLockMode = charB001Editor.isLockMode();
				if ((currentLockMode != null) && (currentLockMode.booleanValue() == isTryLockDevice)) {
					setActionResult(1);
					return;
				}
				
				setActionResult(2);
			}
		}, ACTION_GENERAL_TIMEOUT_MS);
	}
	
	@Override
	public void fail(@NonNull CharB000Editor charB000Editor) {
		Debug.logError("received 0xB000 error response = " + charB000Editor.exportStatusOfLastAction());
	}
	
	@NonNull
	public String getDevicePassword() {
		return mDevicePassword;
	}
	
	@Nullable
	public Boolean isLockMode() {
		return mIsLockMode;
	}
	
	@RequiresPermission
	public boolean startLockDevice() {
		if (mIsActionStarted) {
			Debug.logInvalidPrecondition(getDeviceAddressLogTag());
			return false;
		}
		
		mIsActionStarted = true;
		
		return startStep01CheckBLEOperationMode(true);
	}
	
	@RequiresPermission
	public boolean startUnlockDevice() {
		if (mIsActionStarted) {
			Debug.logInvalidPrecondition(getDeviceAddressLogTag());
			return false;
		}
		
		mIsActionStarted = true;
		
		return startStep01CheckBLEOperationMode(false);
	}
}
