/*
 * Reads a WBT01 status report from the characteristic with UUID c001 and has no encoder.
 * decodeDataFromChar pulls seven fields from the one string value, each by its own tag, and the
 * getters return them as last decoded. Every field is null until the first decode.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;

public class CharC001Editor extends CharEditor implements CharEditor.ICharDecoder
{
    public static final String UUID_STR = "0000c001-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_C001 = UUID.fromString(UUID_STR);

    /**
     * All seven fields are overwritten together on each decode.
     */
    @Nullable
    private String      ssid;
    @Nullable
    private String      ipAddress;
    @Nullable
    private Boolean     dnsResolveState;
    @Nullable
    private String      mqttConnectState;
    @Nullable
    private String      readDevInfoResult;
    @Nullable
    private String      uartVersion;
    @Nullable
    private String      moduleFwVersion;

    public CharC001Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static CharC001Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        if (characteristic != null)
        {
            if (UUID_STR.equals(characteristic.getUuid().toString()))
            {
                return new CharC001Editor(characteristic, device);
            }
        }
        return null;
    }

    /**
     * WBT01 裝置目前狀態：
     * 傳輸內容:
         I = 連接的 WiFi SSID
         A = Module 取得的 IP 位址
         D = 是否解析網域成功
         M = 是否已連接到 MQTT Broker
         V = 上次讀取裝置資訊的結果
         U = Module 端 UART 韌體的版本號
         F = Module 韌體的版本號
     */
    @Override
    public boolean decodeDataFromChar()
    {
        String characteristicValue = mCharacteristic.getStringValue(0);
        this.ssid                       = decodeStringFromCharValue(characteristicValue, "I");
        this.ipAddress                  = decodeStringFromCharValue(characteristicValue, "A");
        // D is the only boolean field. The rest, including the MQTT state, are kept as strings.
        this.dnsResolveState            = decodeBooleanFromCharValue(characteristicValue, "D");
        this.mqttConnectState           = decodeStringFromCharValue(characteristicValue, "M");
        this.readDevInfoResult          = decodeStringFromCharValue(characteristicValue, "V");
        this.uartVersion                = decodeStringFromCharValue(characteristicValue, "U");
        this.moduleFwVersion            = decodeStringFromCharValue(characteristicValue, "F");
        // Always reports success, even when every tag is missing, so callers must check each
        // getter for null.
        return true;
    }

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
    public String getUartVersion() { return uartVersion; }
}
