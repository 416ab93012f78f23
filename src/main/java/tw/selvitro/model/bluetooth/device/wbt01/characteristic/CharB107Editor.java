/*
 * Paged writer for the characteristic with UUID b107. convertFrom always calls init with the given
 * text, so the returned editor has its pages ready for setPageIndex and encodeDataToChar. It has
 * no decoder.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

public class CharB107Editor extends CharAwsPageTransportEditor
{
    public static final String UUID_STR = "0000b107-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B107 = UUID.fromString(UUID_STR);

    public CharB107Editor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static CharB107Editor convertFrom(@Nullable BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device, @NonNull String DeviceCertificatePem)
    {
        if (characteristic != null)
        {
            if(UUID_STR.equals(characteristic.getUuid().toString()))
            {
                CharB107Editor charB107Editor = new CharB107Editor(characteristic, device);
                charB107Editor.init(DeviceCertificatePem);
                return charB107Editor;
            }
        }
        return null;
    }

    @Nullable
    public String getAwsDevicePrivateKey()
    {
        // Returns the same unsplit text that convertFrom passed to init.
        return getTransportData();
    }
}
