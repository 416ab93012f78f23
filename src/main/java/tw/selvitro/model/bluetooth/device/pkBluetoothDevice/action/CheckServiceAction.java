/*
 * Discovers the device's GATT services and logs every characteristic found. It ends with result 1
 * only when each UUID the device lists as necessary has a matching characteristic.
 * startCheckService starts this single step once per instance.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.UUID;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class CheckServiceAction extends PKBluetoothDeviceAction {
	public CheckServiceAction(@NonNull PKBluetoothDevice bluetoothDevice,
								@Nullable IActionFinishedCallback actionFinishedCallback) {
		super(bluetoothDevice, actionFinishedCallback);
	}
	
	@RequiresPermission
	private boolean startStep01DiscoverServices() {
		return mPKBluetoothDevice.startDiscoverServices(new ActionSuccessCallback() {
			@Override
			public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo) {
				// Logs the UUID and properties of every discovered characteristic at verbose
				// level, not only the unsupported ones.
				for (BluetoothGattCharacteristic notSupportedChar : mPKBluetoothDevice.getCharacteristicList()) {
					Debug.logVerbose(getDeviceAddressLogTag() + String.format("Characteristic (UUID = %s, property = %s).",
															  notSupportedChar.getUuid().toString(), String.valueOf(notSupportedChar.getProperties())));
				}
				
				UUID[] necessarySupportedCharUUIDs = mPKBluetoothDevice.getNecessarySupportedCharUUIDs();
				// A null list means nothing is required, so the action succeeds. Otherwise the
				// first missing UUID is logged and ends the action with result 2.
				if (necessarySupportedCharUUIDs != null) {
					for (UUID charUUID : necessarySupportedCharUUIDs) {
						if (mPKBluetoothDevice.getCharacteristic(charUUID) == null) {
							Debug.logError(getDeviceAddressLogTag() + String.format("Not support necessary characteristic (UUID = %s).",
												   charUUID.toString()));
							
							setActionResult(2);
							return;
						}
					}
				}
				
				setActionResult(1);
			}
		}, ACTION_GENERAL_TIMEOUT_MS);
	}
	
	@RequiresPermission
	public boolean startCheckService() {
		if (mIsActionStarted) {
			Debug.logInvalidPrecondition(getDeviceAddressLogTag());
			return false;
		}
		
		mIsActionStarted = true;
		
		return startStep01DiscoverServices();
	}
}
