/*
 * Enables notifications on a list of characteristics one at a time. After enabling each one, it
 * polls a read of that characteristic until a read succeeds, then moves to the next. The queue
 * field holds the characteristics still to be enabled and is drained from the front. The chain
 * starts on a new thread from startOpenNotification and continues from read callbacks. It ends
 * with result 1 when the queue empties, result 2 when the device is disconnected, and result 4
 * when reads keep failing for thirty seconds.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class OpenNotificationAction extends PKBluetoothDeviceAction {
	private static final long RECHECK_READ_INTERVAL_MS = 300;
	/**
	 * Measured from when notification was enabled on the current characteristic, so each
	 * characteristic gets its own 30 s window, polled every 300 ms.
	 */
	private static final long CHECK_CAN_START_READ_TIMEOUT_MS = 30000;
	
	@NonNull
	private List<BluetoothGattCharacteristic> waitCheckOpenNotifyFinishCharacteristicList = new ArrayList<>();
	
	public OpenNotificationAction(@NonNull PKBluetoothDevice bluetoothDevice,
								  @Nullable IActionFinishedCallback actionFinishedCallback) {
		super(bluetoothDevice, actionFinishedCallback);
	}
	
	@RequiresPermission
	private void checkCanStartRead(@NonNull final BluetoothGattCharacteristic characteristic, @NonNull final Date writeTime) {
		try {
			Thread.sleep(RECHECK_READ_INTERVAL_MS);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (isActionFinished()) {
			return;
		}
		
		Debug.logSimple(characteristic.getUuid().toString());
		
		if (!mPKBluetoothDevice.startReadCharacteristic(characteristic, new IActionFinishedCallback() {
			@Override
			public void onActionFinished(@NonNull IActionInfo actionInfo, int actionResult) {
				// A plain IActionFinishedCallback rather than ActionSuccessCallback, so it checks
				// the finished state itself and treats a failed read as a reason to retry instead
				// of ending the action.
				if (isActionFinished()) {
					return;
				}
				
				if (actionResult == 1) {
					enableNextNotificationAndCheck();
					return;
				}
				
				// A disconnected device ends the action at once; otherwise the read is retried
				// until the window since writeTime runs out, and then the action ends with result
				// 4.
				if (mPKBluetoothDevice.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
					setActionResult(2);
				}
				else {
					if (new Date().getTime() - writeTime.getTime() < CHECK_CAN_START_READ_TIMEOUT_MS) {
						// keep check.
						checkCanStartRead(characteristic, writeTime);
					}
					else {
						setActionResult(4);
					}
				}
			}
		}, ACTION_GENERAL_TIMEOUT_MS, true)) {
			// The same retry-or-end decision as in the callback, applied to a read that could not
			// be started at all.
			if (mPKBluetoothDevice.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
				setActionResult(2);
			}
			else {
				if (new Date().getTime() - writeTime.getTime() < CHECK_CAN_START_READ_TIMEOUT_MS) {
					// keep check.
					checkCanStartRead(characteristic, writeTime);
				}
				else {
					setActionResult(4);
				}
			}
		}
	}
	
	private void enableNextNotificationAndCheck() {
		// An empty queue, including one from an empty input array, ends the action with result 1.
		if (waitCheckOpenNotifyFinishCharacteristicList.size() <= 0) {
			setActionResult(1);
			return;
		}
		
		// The characteristic is removed before enabling, so enabling is never retried; only its
		// follow-up read is.
		BluetoothGattCharacteristic characteristic = waitCheckOpenNotifyFinishCharacteristicList.remove(0);
		if (!mPKBluetoothDevice.enableNotification(characteristic)) {
			// Ends with the same results as a read that cannot be started after the timeout.
			if (mPKBluetoothDevice.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
				setActionResult(2);
			}
			else {
				setActionResult(4);
			}
			return;
		}
		
		checkCanStartRead(characteristic, new Date());
	}
	
	@RequiresPermission
	public boolean startOpenNotification(@Nullable BluetoothGattCharacteristic[] charList) {
		if (mIsActionStarted) {
			Debug.logInvalidPrecondition(getDeviceAddressLogTag());
			return false;
		}
		
		mIsActionStarted = true;
		
		if (charList == null) {
			Debug.logError(getDeviceAddressLogTag() + "Not support necessary characteristic.");
			return false;
		}
		
		waitCheckOpenNotifyFinishCharacteristicList.clear();
		for (BluetoothGattCharacteristic characteristic : charList) {
			if (characteristic == null) {
				Debug.logInvalidPrecondition(getDeviceAddressLogTag());
				return false;
			}
			
			waitCheckOpenNotifyFinishCharacteristicList.add(characteristic);
		}
		
		(new Thread(() -> enableNextNotificationAndCheck())).start();
		
		return true;
	}
}
