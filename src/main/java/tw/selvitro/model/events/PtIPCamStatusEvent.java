/*
 * Wraps one IP camera status snapshot. IPCamStatus has public, writable fields, and getStatus
 * hands back that same instance, so edits made through it are seen by every holder.
 */
package tw.selvitro.model.events;

public class PtIPCamStatusEvent {
    private IPCamStatus mIPCamStatus;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public PtIPCamStatusEvent(IPCamStatus ipCamStatus) {
        mIPCamStatus = ipCamStatus;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Getter and Setter
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public IPCamStatus getStatus(){
        return mIPCamStatus;
    }

    public static class IPCamStatus{
        public String mUUID;

        public int mEnableMotion;
        public int mVideoFlip;
        public int mVideoMirror;

        /**
         * Leaves mVideoFlip and mVideoMirror at their default 0.
         */
        public IPCamStatus(String uuid, int enableMotion){
            mUUID = uuid;
            mEnableMotion = enableMotion;
        }

        /**
         * Every field stays at its default: mUUID null and the three ints 0.
         */
        public IPCamStatus(){

        }
    }
}
