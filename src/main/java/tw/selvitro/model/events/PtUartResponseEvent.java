/*
 * Holds the outcome of one UART exchange for a device: its UUID, a type code, the command text and
 * whether it timed out. All four are set once in the constructor and can only be read after that,
 * since there are no setters.
 */
package tw.selvitro.model.events;

public class PtUartResponseEvent {
    private boolean mIsTimeOut;

    /**
     * The type code is passed through unchanged; nothing here gives it meaning.
     */
    private int mType;

    private String mUUID;
    private String mCommand;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public PtUartResponseEvent(String uuid, int type, String command, boolean isTimeOut) {
        mUUID = uuid;
        mType = type;
        mCommand = command;
        mIsTimeOut = isTimeOut;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Getter and Setter
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public String getCommand() {
        return mCommand;
    }

    public int getType() {
        return mType;
    }

    public String getUUID() {
        return mUUID;
    }

    public boolean isTimeOut() {
        return mIsTimeOut;
    }
}
