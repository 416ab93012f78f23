/*
 * Tells subscribers which kind of info changed for a device uuid, using the INFO_TYPE constants.
 */
package tw.selvitro.model.events;

public class PtDevInfoUpdateEvent
{
    public static final int INFO_TYPE_DEV = 0;
    public static final int INFO_TYPE_TIME = 1;
    public static final int INFO_TYPE_FW = 2;
    private static final int INFO_TYPE_UNKNOW = -1;

    private String mUuid;
    private int mType;
    
    public PtDevInfoUpdateEvent(final String uuid, int type)
    {
        this.mUuid = uuid;
        // The type is stored unchecked, so any int is accepted, not just 0, 1 or 2.
        this.mType = type;
    }
    
    public int getType()
    {
        return mType;
    }

    public String getUuid()
    {
        return mUuid;
    }
}
