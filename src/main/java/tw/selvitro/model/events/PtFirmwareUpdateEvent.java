/*
 * Abstract base for firmware update events. It holds the device UID and firmware type that each
 * subclass passes to this constructor.
 */
package tw.selvitro.model.events;

import androidx.annotation.NonNull;

/**
 * 韌體更新事件(基底類別)
 */
public abstract class PtFirmwareUpdateEvent
{
    //---------------------------------------
    // VARIABLES
    //---------------------------------------

    private @NonNull String mDeviceUid;
    /**
     * The firmware type is stored as given; nothing here limits its range.
     */
    private int            mFirmwareType;

    //---------------------------------------
    // CONSTRUCTORS
    //---------------------------------------

    public PtFirmwareUpdateEvent(@NonNull String deviceUid, int firmwareType)
    {
        mDeviceUid = deviceUid;
        mFirmwareType = firmwareType;
    }

    //---------------------------------------
    // GETTERS & SETTERS
    //---------------------------------------

    public @NonNull String getDeviceUid()
    {
        return mDeviceUid;
    }

    public int getFirmwareType()
    {
        return mFirmwareType;
    }
}
