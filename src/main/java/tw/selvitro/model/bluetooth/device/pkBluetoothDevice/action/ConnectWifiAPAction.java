/*
 * Has the device join a Wi-Fi access point in three steps: write the AP info and password to B101,
 * trigger the connection through B102, then poll B103 until it reports a final status. Each step
 * starts from the previous step's success callback, and a step that cannot start ends the action
 * with result 2. Polling sleeps one second before every read and stops sixty seconds after the
 * B102 write. On that timeout, the B204 error code is read for logging and the action ends with
 * result 4.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.Date;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB101Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB102Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB103Editor;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic.CharB204Editor;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ConnectWifiAPAction extends PKBluetoothDeviceAction {
	/**
	 * Sleep before each B103 read, so the first status read comes about a second after the B102
	 * write completes.
	 */
	private static final long RECHECK_WIFI_AP_CONNECTION_INTERVAL_MS = 1000;
	/**
	 * Limit for the whole polling loop, counted from the B102 write; it is also the timeout passed
	 * for each B103 read.
	 */
	private static final long CHECK_WIFI_AP_CONNECTION_TIMEOUT_MS = 60000;
	
	/**
	 * Stored at step 1 for the getters; null until startConnectWifiAP runs.
	 */
	@Nullable
	private PkBluetoothWifiAp mWifiAPInfo;
	
	@Nullable
	private String mPassword;
	
	public ConnectWifiAPAction(@NonNull PKBluetoothDevice bluetoothDevice, @Nullable IActionFinishedCallback actionFinishedCallback) {
		super(bluetoothDevice, actionFinishedCallback);
	}
	
	/**
	 * Reads B204 and logs its error code when it decodes. It never sets a result, and its return
	 * value only tells whether the read was started.
	 */
	private boolean exportWifiErrorCode() {
		return mPKBluetoothDevice.startReadCharacteristic(CharB204Editor.UUID_B204, new ActionSuccessCallback() {
			@Override
			public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo) {
				CharB204Editor charB204Editor = CharB204Editor.convertFrom(
					CharacteristicCallbackHandler.getCharacteristicOf(actionInfo), mPKBluetoothDevice.getBluetoothDevice());
				if (charB204Editor == null) {
					Debug.logInvalidPrecondition(getDeviceAddressLogTag());
					return;
				}
				
				if (charB204Editor.decodeDataFromChar() && (charB204Editor.getErrorCode() != null)) {
					Debug.logVerbose("Wifi Error Code = " + charB204Editor.getErrorCode());
				}
			}
		}, ACTION_GENERAL_TIMEOUT_MS);
	}
	
	@RequiresPermission
	private boolean startStep01SetWifiConnectionInfo(@NonNull PkBluetoothWifiAp wifiAPInfo, @NonNull String wifiPassword) {
		mWifiAPInfo = wifiAPInfo;
		mPassword = wifiPassword;
		
		CharB101Editor charB101Editor = convertFrom(mPKBluetoothDevice.getCharacteristic(CharB101Editor.UUID_B101),
										   mPKBluetoothDevice.getBluetoothDevice(), wifiAPInfo, wifiPassword);
		if (charB101Editor == null) {
			Debug.logInvalidPrecondition(getDeviceAddressLogTag());
			return false;
		}
		
		BluetoothGattCharacteristic char101 = charB101Editor.encodeDataToChar();
		if (char101 == null) {
			return false;
		}
		
		return mPKBluetoothDevice.startWriteCharacteristic(char101, new ActionSuccessCallback() {
			@Override
			public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo) {
				if (!startStep02ConnectWifi()) {
					setActionResult(2);
				}
			}
		}, ACTION_GENERAL_TIMEOUT_MS);
	}
	
	@RequiresPermission
	private boolean startStep02ConnectWifi() {
		CharB102Editor charB102Editor = CharB102Editor.convertFrom(mPKBluetoothDevice.getCharacteristic(CharB102Editor.UUID_B102),
												  mPKBluetoothDevice.getBluetoothDevice());
		if (charB102Editor == null) {
			Debug.logInvalidPrecondition(getDeviceAddressLogTag());
			return false;
		}
		
		BluetoothGattCharacteristic char102 = charB102Editor.encodeDataToChar();
		if (char102 == null) {
			return false;
		}
		
		return mPKBluetoothDevice.startWriteCharacteristic(char102, new ActionSuccessCallback() {
			@Override
			public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo) {
				if (!startStep03CheckWifiConnected(new Date())) {
					setActionResult(2);
				}
			}
		}, ACTION_GENERAL_TIMEOUT_MS);
	}
	
	@RequiresPermission
	private boolean startStep03CheckWifiConnected(@NonNull final Date writeTime) {
		try {
			Thread.sleep(RECHECK_WIFI_AP_CONNECTION_INTERVAL_MS);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Stops polling if the action ended during the sleep, for example through cancel().
		if (isActionFinished()) {
			return false;
		}
		return mPKBluetoothDevice.startReadCharacteristic(CharB103Editor.UUID_B103, new ActionSuccessCallback() {
			@Override
			public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo) {
				CharB103Editor charB103Editor = CharB103Editor.convertFrom(CharacteristicCallbackHandler.getCharacteristicOf(actionInfo),
														  mPKBluetoothDevice.getBluetoothDevice());
				if (charB103Editor == null) {
					Debug.logInvalidPrecondition(getDeviceAddressLogTag());
					setActionResult(2);
					return;
				}
				
				if (!charB103Editor.decodeDataFromChar()) {
					setActionResult(2);
					return;
				}
				
				Integer wifiStatus = charB103Editor.getStatus();
				if (wifiStatus == null) {
					setActionResult(2);
					return;
				}
				
				switch (wifiStatus) {
					// Status 2 is polled again while under the deadline. For example, with
					// writeTime at 0 ms, a status 2 read at 59500 ms polls again, while one at
					// 60200 ms reads B204 and ends with result 4.
					case 2:
						// still connecting
						if (new Date().getTime() - writeTime.getTime() < CHECK_WIFI_AP_CONNECTION_TIMEOUT_MS) {
							// keep check.
							if (!startStep03CheckWifiConnected(writeTime)) {
								setActionResult(2);
							}
							
							Debug.logVerbose("連接wifi回傳狀態 = CONNECTING");
							return;
						}
						
						exportWifiErrorCode();
						setActionResult(4);
						
						Debug.logVerbose("連接wifi = TIMEOUT");
						return;
					// Status 1 is the only status that ends with result 1; any status other than 1
					// or 2 ends with result 2.
					case 1:
						// connected
						setActionResult(1);
						
						Debug.logVerbose("連接wifi回傳狀態 = CONNECTED");
						return;
					default:
						setActionResult(2);
						break;
				}
			}
		}, CHECK_WIFI_AP_CONNECTION_TIMEOUT_MS);
	}
	
	/**
	 * Public delegate to CharB101Editor.convertFrom, used by step 1 to build the editor.
	 */
	public CharB101Editor convertFrom(@Nullable BluetoothGattCharacteristic char101, @NonNull BluetoothDevice bluetoothDevice,
	                                  @NonNull PkBluetoothWifiAp wifiAPInfo, @NonNull String wifiPassword) {
		return CharB101Editor.convertFrom(char101, bluetoothDevice, wifiAPInfo, wifiPassword);
	}
	
	@Nullable
	public String getPassword() {
		return mPassword;
	}
	
	@Nullable
	public PkBluetoothWifiAp getWifiAPInfo() {
		return mWifiAPInfo;
	}
	
	@RequiresPermission
	public boolean startConnectWifiAP(@NonNull PkBluetoothWifiAp wifiAPInfo, @NonNull String wifiPassword) {
		if (mIsActionStarted) {
			Debug.logInvalidPrecondition(getDeviceAddressLogTag());
			return false;
		}
		
		mIsActionStarted = true;
		
		return startStep01SetWifiConnectionInfo(wifiAPInfo, wifiPassword);
	}
}
