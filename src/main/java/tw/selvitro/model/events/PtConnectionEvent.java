/*
 * Connection-status event keyed by UID and type. TuyaConnection.updateConnectionStatus posts it on
 * EventBus with type 2, its simple class name, status, message and a Date.toString timestamp.
 */
package tw.selvitro.model.events;

public class PtConnectionEvent
{
    private String mUID;
    private int mType;

    private String mConnectionSimpleName = "";
    private int mStatus;
    private String mMessage = "";
    private String mTimeStamp = "";

    /**
     * The short form leaves simple name, message and timestamp as empty strings and status at 0.
     */
    public PtConnectionEvent(final String UID, int Type)
    {
        this.mUID = UID;
        this.mType = Type;
    }

    public PtConnectionEvent(final String UID, int Type, final String SimpleName, int Status, final String Msg, final String TimeStamp)
    {
        this.mUID = UID;
        this.mType = Type;
        this.mConnectionSimpleName = SimpleName;
        this.mStatus = Status;
        // Msg may arrive null, since TuyaConnection passes null, and it then replaces the
        // empty-string default.
        this.mMessage = Msg;
        this.mTimeStamp = TimeStamp;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public String getTimeStamp()
    {
        return mTimeStamp;
    }

    public int getType()
    {
        return mType;
    }

    public String getUID()
    {
        return mUID;
    }

    public String getmConnectionSimpleName()
    {
        return mConnectionSimpleName;
    }
}
