/*
 * Pairs a device UUID with a fast-command string, so subscribers can tell which device the text
 * belongs to.
 */
package tw.selvitro.model.events;

public class EventFastCmdNotify
{
    private String mUUID;
    private String mFastCmdString;

    public EventFastCmdNotify(final String mUUID, final String mFastCmdString)
    {
        this.mUUID = mUUID;
        this.mFastCmdString = mFastCmdString;
    }

    public String getFastCmdString()
    {
        return mFastCmdString;
    }

    public String getUUID()
    {
        return mUUID;
    }
}
