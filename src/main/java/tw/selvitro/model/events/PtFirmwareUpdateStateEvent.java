/*
 * Progress event for a firmware update. It adds a state code to the device UID and firmware type
 * kept by the base class.
 */
package tw.selvitro.model.events;

import androidx.annotation.NonNull;

/**
 * 韌體更新事件 (狀態)
 */
public class PtFirmwareUpdateStateEvent extends PtFirmwareUpdateEvent
{
    //---------------------------------------
    // CONSTANTS
    //---------------------------------------
    
    public static final int STATE_CODE_UNKNOWN            = 0; // 未知狀態
    public static final int STATE_CODE_DEVICE_RECONNECTED = 1; // 裝置已重連線
    public static final int STATE_CODE_START_UPGRADE      = 2; // 已開始更新
    
    //---------------------------------------
    // VARIABLES
    //---------------------------------------
    
    private int mStateCode;
    
    //---------------------------------------
    // CONSTRUCTORS
    //---------------------------------------
    
    public PtFirmwareUpdateStateEvent(@NonNull String deviceUid, int firmwareType, int stateCode)
    {
        super(deviceUid, firmwareType);
        
        // The state code is stored unchecked, so values other than 0, 1 and 2 reach subscribers
        // unchanged. Subscribers compare it against the STATE_CODE constants.
        this.mStateCode = stateCode;
    }
    
    //---------------------------------------
    // GETTERS & SETTERS
    //---------------------------------------
    
    public int getStateCode()
    {
        return mStateCode;
    }
}
