/*
 * Base class for the device actions: it holds the device, a one-shot started flag, the finished
 * callback and the result. Subclasses drive their steps through ActionSuccessCallback and finish
 * through setActionResult. setActionResult reports to the callback and stores a B000 status for
 * result 2.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB000Editor;
import tw.torromex.device.action.ActionResult;
import tw.torromex.device.action.BluetoothActionInfo;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;

public class PKBluetoothDeviceAction extends BluetoothActionInfo {
	/**
	 * Five minutes (300000 ms), used as the default timeout for individual reads, writes and
	 * service discovery.
	 */
	public static final long ACTION_GENERAL_TIMEOUT_MS = 5 * 60 * 1000;
	
	@NonNull
	protected PKBluetoothDevice mPKBluetoothDevice;
	
	/**
	 * Set by each subclass's start method so that an instance runs only once.
	 */
	protected boolean mIsActionStarted;
	
	@Nullable
	private IActionFinishedCallback mActionFinishedCallback;
	
	@NonNull
	private ActionResult mActionResult;
	
	@Nullable
	private String mB000Status;
	
	public PKBluetoothDeviceAction(@NonNull PKBluetoothDevice bluetoothDevice,
								   @Nullable IActionFinishedCallback actionFinishedCallback) {
		super(bluetoothDevice.getBluetoothDevice());
		
		mPKBluetoothDevice = bluetoothDevice;
		
		mIsActionStarted = false;
		
		mActionFinishedCallback = actionFinishedCallback;
		
		mActionResult = new ActionResult();
	}
	
	private IActionInfo exportActionInfo() {
		return this;
	}
	
	public void cancel() {
		setActionResult(3);
	}
	
	public void clearActionFinishedCallback() {
		mActionFinishedCallback = null;
	}
	
	/**
	 * Stores the status before setting result 2, so setActionResult keeps it rather than querying
	 * the device.
	 */
	public void fail(@NonNull CharB000Editor charB000Editor) {
		mB000Status = charB000Editor.exportStatusOfLastAction();
		setActionResult(2);
	}
	
	public int getActionResultValue() {
		return mActionResult.getValue();
	}
	
	@Nullable
	public String getB000Status() {
		return mB000Status;
	}
	
	@NonNull
	public String getDeviceAddressLogTag() {
		return "[" + mPKBluetoothDevice.getBluetoothDevice().getAddress() + "] ";
	}
	
	public boolean isActionFinished() {
		// Any result value other than 0 counts as finished.
		return (getActionResultValue() != 0);
	}
	
	public void setActionResult(int result) {
		// Returns early unless trySetResult accepts the value. The callback is cleared after use,
		// so it is notified at most once per instance.
		if (!mActionResult.trySetResult(result)) {
			return;
		}
		
		// For result 2, captures the device's latest B000 status unless fail() already stored one
		// or the device lacks B000.
		if ((result == 2) && (mB000Status == null) &&
				(mPKBluetoothDevice.getCharacteristic(CharB000Editor.UUID_B000) != null)) {
			mB000Status = mPKBluetoothDevice.exportB000StatusOfLatestAction();
		}
		
		if (mActionFinishedCallback != null) {
			mActionFinishedCallback.onActionFinished(exportActionInfo(), mActionResult.getValue());
		}
		
		clearActionFinishedCallback();
	}
	
	/**
	 * An inner class, so it reads and sets the enclosing action's result. Callbacks that arrive
	 * after the action finished are dropped, and results other than 1 end the action with that
	 * same value. Only result 1 reaches onActionFinishedWithSuccess.
	 */
	public abstract class ActionSuccessCallback implements IActionFinishedCallback {
		@Override
		public void onActionFinished(@NonNull IActionInfo actionInfo, int actionResult) {
			if (isActionFinished()) {
				return;
			}
			
			if (actionResult != 1) {
				setActionResult(actionResult);
				return;
			}
			
			onActionFinishedWithSuccess(actionInfo);
		}
		
		public abstract void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo);
	}
}
