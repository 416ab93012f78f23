/*
 * Reads a block of network and firmware diagnostics from the c001 characteristic in one action.
 * startReadDebugMode refuses a second start, then queues a read of c001. The success callback
 * wraps the characteristic in the wbt01 c001 editor and decodes it. It then copies seven values
 * into this action before setting result 1: SSID, IP address, DNS resolve state, MQTT connect
 * state, device-info result, UART version and module firmware version. A missing editor or a
 * failed decode sets result 2 and leaves the fields untouched.
 */
package tw.selvitro.model.bluetooth.device.wbt01.action;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.PKBluetoothDeviceAction;
import tw.selvitro.model.bluetooth.device.wbt01.characteristic.CharC001Editor;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.CharacteristicCallbackHandler;
import tw.lanmeto.log.Debug;

public class ReadDebugMode extends PKBluetoothDeviceAction
{

    // ===================================================================================================
    // ===================================================================================================
    // ===================================================================================================
    @Nullable
    private String ssid;
    /**
     * These diagnostic fields stay null until a successful decode fills them. The getters return
     * them as stored, without reading the device again.
     */
    @Nullable
    private String ipAddress;
    /**
     * A boxed Boolean, so null (nothing stored yet) is distinct from false.
     */
    @Nullable
    private Boolean dnsResolveState;
    @Nullable
    private String mqttConnectState;
    @Nullable
    private String readDevInfoResult;
    @Nullable
    private String uartVersion;
    @Nullable
    private String moduleFwVersion;
    public ReadDebugMode(@NonNull PKBluetoothDevice PKBluetoothDevice, @Nullable IActionFinishedCallback callback)
    {
        super(PKBluetoothDevice, callback);
    }

    // ===================================================================================================
    // ===================================================================================================
    // ===================================================================================================

    @RequiresPermission
    private boolean startStep01ReadDebugMode()
    {
        // Returns whether the read was queued. The decoded values arrive later through the
        // callback.
        return mPKBluetoothDevice.startReadCharacteristic(CharC001Editor.UUID_C001, new PKBluetoothDeviceAction.ActionSuccessCallback()
        {
            @Override
            public void onActionFinishedWithSuccess(@NonNull IActionInfo actionInfo)
            {
                // Takes the characteristic carried by the finished read; convertFrom checks its
                // UUID below.
                BluetoothGattCharacteristic characteristic = CharacteristicCallbackHandler.getCharacteristicOf(actionInfo);

                CharC001Editor charC001Editor = CharC001Editor.convertFrom(characteristic, mPKBluetoothDevice.getBluetoothDevice());
                // Null means the characteristic was missing or its UUID is not c001. Result 2 ends
                // the action with every field as it was.
                if (charC001Editor == null)
                {
                    Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                    setActionResult(2);
                    return;
                }

                // A false decode also ends with result 2 before any field is copied, so no value
                // from a failed decode is ever stored.
                boolean isDecodeSuccess = charC001Editor.decodeDataFromChar();
                if (!isDecodeSuccess)
                {
                    setActionResult(2);
                    return;
                }

                // All seven values come from the same decoded editor, so together they describe a
                // single read.
                ReadDebugMode.this.ssid                 = charC001Editor.getSsid();
                ReadDebugMode.this.ipAddress            = charC001Editor.getIpAddress();
                ReadDebugMode.this.dnsResolveState      = charC001Editor.getDnsResolveState();
                ReadDebugMode.this.mqttConnectState     = charC001Editor.getMqttConnectState();
                ReadDebugMode.this.readDevInfoResult    = charC001Editor.getReadDevInfoResult();
                ReadDebugMode.this.uartVersion          = charC001Editor.getUartVersion();
                ReadDebugMode.this.moduleFwVersion      = charC001Editor.getModuleFwVersion();
                // Result 1 is set last, after every field is filled, so the getters already return
                // the new values when it is set.
                setActionResult(1);
            }
        }, 300000L);
    }


    // ===================================================================================================
    @Nullable
    public Boolean getDnsResolveState()
    {
        return dnsResolveState;
    }
    @Nullable
    public String getIpAddress()
    {
        return ipAddress;
    }
    @Nullable
    public String getModuleFwVersion()
    {
        return moduleFwVersion;
    }
    @Nullable
    public String getMqttConnectState()
    {
        return mqttConnectState;
    }
    @Nullable
    public String getReadDevInfoResult()
    {
        return readDevInfoResult;
    }
    @Nullable
    public String getSsid()
    {
        return ssid;
    }
    @Nullable
    public String getUartVersion()
    {
        return uartVersion;
    }

    // ===================================================================================================

    public boolean startReadDebugMode()
    {
        // Should NOT called again in running Action
        if (mIsActionStarted)
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        // The flag is set before the read is queued, so a read that fails to queue still blocks
        // later starts on this instance.
        mIsActionStarted = true;

        // Whether the read was queued is passed straight back to the caller.
        return startStep01ReadDebugMode();
    }
}
