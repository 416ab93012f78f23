/*
 * Reports a disconnect for a UID with a type and a result code, all fixed at construction.
 */
package tw.selvitro.model.events;

public class PtDisconnectEvent
{
    private String mUID;
    private int mType;
    private int mResult;
    
    public PtDisconnectEvent(final String UID, int Type, int Result)
    {
        this.mUID = UID;
        this.mType = Type;
        this.mResult = Result;
    }

    public int getResult()
    {
        return mResult;
    }
    
    public int getType()
    {
        return mType;
    }
    
    public String getUID()
    {
        return mUID;
    }
}
