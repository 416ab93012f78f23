/*
 * Pages a certificate text to the characteristic with UUID b106 and reads back a status from it.
 * Writing goes through the parent's paged encoder after convertFrom has called init with the text.
 * A null text gives an editor with no pages that can still read. Reading stores the whole
 * characteristic string as the status.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public class CharB106Editor extends CharAwsPageTransportEditor implements CharEditor.ICharDecoder
{
    public static final String UUID_STR = "0000b106-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B106 = UUID.fromString(UUID_STR);

    @Nullable
    private String mCertificateStatus;

    public CharB106Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static CharB106Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @Nullable String awsClientDeviceCertificatePem)
    {
        if (characteristic != null)
        {
            if(UUID_STR.equals(characteristic.getUuid().toString()))
            {
                CharB106Editor charB106Editor = new CharB106Editor(characteristic, device);
                // Without text, init is skipped, so encodeDataToChar on this editor logs an
                // invalid precondition and returns null.
                if (awsClientDeviceCertificatePem != null)
                {
                    charB106Editor.init(awsClientDeviceCertificatePem);
                }
                return charB106Editor;
            }
        }
        return null;
    }

    @Override
    public boolean decodeDataFromChar()
    {
        String characteristicValue = mCharacteristic.getStringValue(0);
        Debug.logVerbose("CharB106讀取結果 = " + characteristicValue);
        decodeStringFromCharValue(characteristicValue, "A");
        // 憑證狀態保留整個原始特徵值
        mCertificateStatus = characteristicValue;
        // True whenever the characteristic returned a string value.
        return (mCertificateStatus != null);
    }

    @Nullable
    public String getAwsCertificateStatus()
    {
        return mCertificateStatus;
    }

    @Nullable
    public String getAwsDeviceCertificatePem()
    {
        // Returns the unsplit text given to init, or null if no text was given.
        return getTransportData();
    }
}
