/*
 * Base class for characteristics that carry a long text as a series of pages, one line per page.
 * init stores the text and splits it into pages at each newline. The caller then picks a page with
 * setPageIndex and calls encodeDataToChar, which writes the total page count, the one-based page
 * number and that page's text into the characteristic. The split array and the page index are
 * shared state, so init must come before either call. To send every page, a caller repeats
 * setPageIndex and encodeDataToChar for indexes 0 up to the page count minus one.
 */
package tw.selvitro.model.bluetooth.device.wbt01.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public abstract class CharAwsPageTransportEditor extends CharEditor implements CharEditor.ICharEncoder
{
    /**
     * Zero-based page to encode next. It starts at 0 and init does not reset it, which is why
     * encodeDataToChar checks it against the current page count again.
     */
    private int mPageIndex;
    @Nullable
    private String[] mSplitTransportData;
    @Nullable
    private String mTransportData;

    public CharAwsPageTransportEditor(@NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device)
    {
        super(characteristic, device);
    }

    @Nullable
    public static String[] splitTransportData(@NonNull String transportData)
    {
        // Empty text gives null, which leaves the editor with no pages, so setPageIndex and
        // encodeDataToChar both refuse to work.
        if (transportData.length() > 0)
        {
            String[] splitData;
            splitData = transportData.split("\n");
            // Every page except the last gets its newline back, so joining the pages rebuilds the
            // text. For example, "A\nB\nC" gives "A\n", "B\n", "C". String.split drops trailing
            // empty strings, so "A\nB\n" gives only "A\n" and "B".
            for(int i = 0; i < splitData.length; i++)
            {
                if (i < (splitData.length - 1))
                {
                    splitData[i] += "\n";
                }
            }
            return splitData;
        }
        else
        {
            Debug.invalidPrecondition();
            return null;
        }
    }

    @Override
    @Nullable
    public BluetoothGattCharacteristic encodeDataToChar()
    {
        String characteristicValue;

        if (mSplitTransportData == null)
        {
            Debug.invalidPrecondition();
            return null;
        }

        if ((mPageIndex < 0) || (mPageIndex >= mSplitTransportData.length))
        {
            Debug.invalidPrecondition();
            return null;
        }
        // The page number is sent one-based. With three pages and index 1, the value carries 3
        // under tag N, 2 under tag P and the second page under tag D, joined by semicolons.
        characteristicValue = encodeIntegerToCharValue(mSplitTransportData.length, "N") + ";" + encodeIntegerToCharValue(mPageIndex + 1, "P") + ";" + encodeStringToCharValue(mSplitTransportData[mPageIndex], "D");

        // If setValue returns false, the method returns null instead of the characteristic, so
        // callers must check for null before writing.
        if (!mCharacteristic.setValue(characteristicValue))
        {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return null;
        }
        return mCharacteristic;
    }

    @Nullable
    public String[] getSplitTransportData()
    {
        return mSplitTransportData;
    }

    @Nullable
    public String getTransportData()
    {
        return mTransportData;
    }

    public void init(@NonNull String transportData)
    {
        mTransportData = transportData;
        mSplitTransportData = splitTransportData(transportData);
    }

    public void setPageIndex(int pageIndex)
    {
        if (mSplitTransportData == null)
        {
            Debug.invalidPrecondition();
            return;
        }

        // An out-of-range index is ignored and the previous index stays in place.
        if ((pageIndex < 0) || (pageIndex >= mSplitTransportData.length))
        {
            Debug.invalidPrecondition();
            return;
        }
        mPageIndex = pageIndex;
    }
}
