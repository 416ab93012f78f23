/*
 * Reports, for one UUID, whether the IP camera is enabled, plus a status code. All values are
 * fixed at construction.
 */
package tw.selvitro.model.events;

public class PtEnableIPCamEvent
{
    private String mUUID;
    private boolean mEnable;
    private int mStatus;
    
    public PtEnableIPCamEvent(final String mUUID, final boolean mEnable, final int mStatus)
    {
        this.mUUID = mUUID;
        this.mStatus = mStatus;
        this.mEnable = mEnable;
    }
    
    public int getStatus()
    {
        return mStatus;
    }
    
    public String getUUID()
    {
        return mUUID;
    }
    
    public boolean isEnable()
    {
        return mEnable;
    }
}
