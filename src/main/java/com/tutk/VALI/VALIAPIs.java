package com.tutk.VALI;

/**
 * Java front for the native VALIAPIs library. Each instance is bound to one UID, which is passed
 * to every per-device native call, and sid selects the session.
 */
public class VALIAPIs{

    /**
     * UID-level connection states. ThreadStartListen compares AVChannel.connect_state against
     * VALI_CON_AV_CONNECTED below.
     */
    public final static int VALI_CON_UID_NONE = 0;
    public final static int VALI_CON_UID_CONNECTING = 1;
    public final static int VALI_CON_UID_CONNECTED = 2;
    public final static int VALI_CON_UID_UNKNOW_DEVICE = 4;
    public final static int VALI_CON_UID_TIMEOUT = 6;
    public final static int VALI_CON_UID_UNSUPPORTED = 7;
    public final static int VALI_CON_UID_CONNECT_FAILD = 8;
    public final static int VALI_CON_UID_UNKNOW_LICENSE = 9;
    public final static int VALI_CON_UID_NETWORK_UNREACHABLE = 10;
    public final static int VALI_CON_UID_SLEEP = 11;
    public final static int VALI_CON_UID_SID_FULL = 12;
    public final static int VALI_CON_UID_WAKEUP_FAILED = 13;
    public final static int VALI_CON_SID_GET_FAILED = 16;
    public final static int VALI_CON_HANDSHAKING_ER = 17;
    public final static int VALI_CON_HANDSHAKING_DONE = 18;
    public final static int VALI_CON_UID_CLOSE_BY_REMOTE= 19;
    public final static int VALI_CON_HANDSHAKING_HANGOUT = 20;

    /**
     * AV-level states start at 48, clear of the UID-level codes.
     */
    public final static int VALI_CON_AV_NONE = 48;
    public final static int VALI_CON_AV_CONNECTING = 49;
    public final static int VALI_CON_AV_CONNECTED = 50;
    public final static int VALI_CON_AV_DISCONNECTED = 51;
    public final static int VALI_CON_AV_WRONG_PWD = 53;
    public final static int VALI_CON_AV_TIMEOUT = 54;
    public final static int VALI_CON_AV_DELAY = 55;
    public final static int VALI_CON_AV_NO_CLIENT_LOGIN = 56;

    public final static int VALI_CON_IOTCAPI_INIT_FAILD = 255;
    public final static int VALI_CON_AVAPI_INIT_FAILD = 254;



    // Device Service callback
    public final static int VALI_DEV_NEW_CLIENT = 96;
    /**
     * Callback codes numbered 96 to 109. The quality codes continue from 110.
     */
    public final static int VALI_DEV_ERR_CLIENT_DISCONNECT = 97;
    public final static int VALI_DEV_ERR_CLEAN_BUFFER = 98;
    public final static int VALI_DEV_ERR_CREATE_THREAD = 99;
    public final static int VALI_DEV_HANDSHAKING_TIMEOUT = 100;
    public final static int VALI_DEV_HANDSHAKING_LOGIN_FAILED = 101;
    public final static int VALI_DEV_HANDSHAKING_REQUEST = 102;
    public final static int VALI_DEV_HANDSHAKING_DONE = 103;
    public final static int VALI_SEND_VIDEO_START = 104;
    public final static int VALI_SEND_VIDEO_STOP = 105;
    public final static int VALI_SEND_AUDIO_START = 106;
    public final static int VALI_SEND_AUDIO_STOP = 107;
    public final static int VALI_DEV_START_LISTEN = 108;
    public final static int VALI_DEV_LOGINED = 109;

    public final static int VALI_SEND_VIDEO_QUALITY_HIGH = 110;
    public final static int VALI_SEND_VIDEO_QUALITY_MIDDLE = 111;
    public final static int VALI_SEND_VIDEO_QUALITY_LOW = 112;



    public static String valiVer;
    public static String iotcVer;
    public static String avVer;
    private String uid;

    /**
     * Runs when the class is first used. Every native method below depends on this library
     * loading.
     */
    static
    {
        System.loadLibrary("VALIAPIs");
    }

    public VALIAPIs(String UID)
    {
        uid=UID;
    }

    /**
     * Always requests multiplex. Note the native order: uid, account, password, then sid.
     */
    public boolean Connect(int sid, String viewAcc, String viewPwd, VALIAPIsCallback callback)
    {
        return this.nativeConnect(uid, viewAcc, viewPwd, sid, callback, true);
    }

    public boolean Disconnect(int sid)
    {
        return this.nativeDisconnect(uid, sid);
    }

    public void reInitSocket()
    {
    	this.nativeReInitSocket();
    }

    public boolean StartShow(int sid, VALIAPIsCallback callback)
    {
        return this.nativeStartShow(uid, sid, callback);
    }

    public boolean StopShow(int sid)
    {
        return this.nativeStopShow(uid, sid);
    }

    public void DisableVideoDecoder(int sid, boolean flag)
    {
        this.nativeDisableVideoDecoder(uid, sid, flag);
    }

    public boolean StartListener(int sid, VALIAPIsCallback callback)
    {
        return this.nativeStartListener(uid, sid, callback);
    }

    public boolean StopListener(int sid)
    {
        return this.nativeStopListener(uid, sid);
    }

    public boolean SendVideoData(int sid, int codecid, int flags, int timestamp, byte[] buffer, int bufferlen)
    {
        return this.nativeSendVideoData(uid, sid, codecid, flags, timestamp, buffer, bufferlen);
    }

    public boolean SendIOCtrlData(int sid, int type, byte[] buffer, int size)
    {
        return this.nativeSendIOCtrlData(uid, sid,type,  buffer, size);
    }

    public boolean SendAudioData(int sid, byte[] encbytes, int readlen)
    {
        return this.nativeSendAudioData(uid, sid, encbytes, readlen);
    }

    public boolean SetIOCtrlRecvListener(int sid, VALIAPIsCallback callback)
    {
        return this.nativeSetIOCtrlRecvCB(uid, sid, callback);
    }

    public boolean StartSpeaker(int sid)
    {
        return this.nativeStartSpeaker(uid, sid);
    }

    /**
     * By position, savevadio goes to the native convertH264 parameter and savevideo to audioonly.
     */
    public boolean StartRecording(int sid,String location,boolean savevadio,boolean savevideo)
    {
        return this.nativeStartRecording(uid, sid,location,savevadio, savevideo);
    }
    
    public void StopRecording(int sid)
    {
   		this.nativeStopRecording(uid, sid);
    }
    
    public boolean StopSpeaker(int sid)
    {
        return this.nativeStopSpeaker(uid, sid);
    }
    
    public boolean isConnected(int sid)
    {
       return nativeIsConnected(uid,sid);
    }
    
    public boolean isClientConnected(int sid)
    {
        return nativeIsClientConnected(uid,sid);
    }
    
    /**
     * The enum is sent by ordinal, so the native side depends on INTERRUPT_TYPE's declaration
     * order.
     */
    public void Interrupt(final int sid, final INTERRUPT_TYPE interrupttype)
    {
        this.nativeInterrupt(uid, sid, interrupttype.ordinal());
    }
    
    public void GetChannelInfo(int sid, ChannelInfo channelinfo)
    {
        this.nativeGetChannelInfo(uid, sid, channelinfo);
    }
    
    public void GetDeviceInfo(DeviceInfo deviceinfo)
    {
    	this.nativeGetDeviceInfo(uid, deviceinfo);
    }
    
    public void GetAudioInfo(int sid,AudioInfo audioinfo)
    {
    	this.nativeGetAudioInfo(uid, sid, audioinfo);
    }

    /**
     * Static helpers do not use the instance UID.
     */
    public static int GetAVIOCtrlCode(String avioReqData)
    {
        return nativeGetAVIOCtrlCode(avioReqData);
    }

    /**
     * The decoded frame is written into out, and the native result is returned as is.
     */
    public static int DecodeOneFrame(byte[] buffer, int buflen, int videoCodecID, byte[] out)
    {
        return nativeDecodeOneFrame(buffer, buflen, videoCodecID, out);
    }

    /**
     * arraySize tells the native search how many entries of lanSerchInfo it may fill.
     */
    public static int GetLanSearchInfo(st_LanSearchInfo[] lanSerchInfo,int arraySize, int timeout)
    {
    	return nativeLanSearch(lanSerchInfo, arraySize, timeout);
    }
    
    public static void SetMaxCameraLimit(int maxLimit, int currentCount)
    {
    	nativeSetMaxCameraLimit(maxLimit, currentCount);
    }

    public static void SetAudioFormat(int codecid, int samplerate, int databit, int channel)
    {
        nativeSetAudioFormat(codecid, samplerate, databit, channel);
    }

    public boolean StartTwoWayHandShaking(int sid, String user, String pwd, VALIAPIsCallback callback){
        return nativeStartTwoWayHandShaking(uid, sid , user, pwd, callback);
    }

    public boolean DeviceAnswerTwoWayHandShaking(int sid, VALIAPIsCallback callback){
        return nativeDeviceAnswerTwoWayHandShaking(uid, sid , callback);
    }

    public boolean DeviceSetIOCtrlRecvCB(int sid, VALIAPIsCallback callback){
        return nativeDeviceSetIOCtrlRecvCB(uid, sid , callback);
    }

    /**
     * viewAcc and pwd are passed positionally into the native parameters named accpwd_list and
     * accid_list.
     */
    public boolean DeviceLogin(int sid, String viewAcc, String pwd, VALIAPIsCallback callback){
        return nativeDeviceLogin(uid, viewAcc, pwd, sid, callback);
    }

    public boolean DeviceLogout(){
        return nativeDeviceLogout(uid);
    }

    public boolean DeviceClientDisconnect(int sid){
        return nativeDeviceClientDisconnect(uid, sid);
    }

    public boolean DeviceSetSendStreamRequestCB(int sid, VALIAPIsCallback callback){
        return nativeDeviceSetSendStreamRequestCB(uid, sid, callback);
    }

    @Deprecated
    public boolean StartRecording(int sid,String location,boolean convertH264)
    {
    	// The old convertH264 flag becomes the third argument, and false is passed for the fourth.
    	return StartRecording(sid, location, convertH264, false);
    }

    public String getUID()
    {
        return this.uid;
    }
    
    /**
     * Unlike StopSpeaker, this interrupts the speaker through nativeInterrupt rather than calling
     * nativeStopSpeaker.
     */
    public void stopSpeaker(int sid)
    {
    	this.Interrupt(sid, INTERRUPT_TYPE.TYPE_SPEAKER);
    }
    
    private native void nativeDisableVideoDecoder(String uid, int sid, boolean flag);
    
    private native boolean nativeSendVideoData(String uid, int sid, int codecid, int flags, int timestamp, byte[] buffer, int bufferlen);

    private native boolean nativeSendAudioData(String uid, int sid, byte[] buffer, int bufferlen);

    private native boolean nativeStartListener(String uid, int sid, Object callback);

    private native boolean nativeSendIOCtrlData(String uid, int sid, int type, byte[] buffer, int size);

    private native boolean nativeStartShow(String uid, int sid, Object obj);
    
    private native boolean nativeStopShow(String uid, int sid);
    
    private native boolean nativeStartSpeaker(String uid,int sid);
    
    private native boolean nativeSetIOCtrlRecvCB(String uid, int sid, Object callback);
    
    private native boolean nativeStopSpeaker(String uid,int sid);
   
    private native boolean nativeStartRecording(String uid, int sid,String filename,boolean convertH264, boolean audioonly);
    
    private native void nativeStopRecording(String uid, int sid);

    private native boolean nativeStopListener(String uid, int sid);
    
    private static native void nativeReInitSocket();
    
    private native boolean nativeIsConnected(String uid,int sid);
    
    private native boolean nativeIsClientConnected(String uid,int sid);
    
    private native void nativeInterrupt(final String uid, final int sid, int ordinal);
    
    private native boolean nativeConnect(String uid, String viewAcc, String viewPwd, int sid, Object callback, boolean multiplex);
    
    private native boolean nativeDisconnect(String uid, int sid);
    
    private native void nativeGetChannelInfo(String uid, int sid, ChannelInfo channelinfo);
    
    private native void nativeGetDeviceInfo(String uid, DeviceInfo deviceinfo);
    
    private native void nativeGetAudioInfo(String uid, int sid, AudioInfo audioinfo);

    private static native int nativeGetAVIOCtrlCode(String avioReqData);

    private static native int nativeDecodeOneFrame(byte[] pVIOBuf,int iVIOBufSize,int videoCodecID, byte[] out);
    
    private static native int nativeLanSearch(st_LanSearchInfo[] lanSerchInfo,int arraySize, int timeout);
    
    private static native void nativeSetMaxCameraLimit(int maxLimit, int currentCount);  

    private static native void nativeSetAudioFormat(int codecid, int samplerate, int samplebig, int channel);

    /**
     * These device-side natives are static but still take the UID explicitly.
     */
    private static native boolean nativeStartTwoWayHandShaking(String uid, int sid, String user, String pwd, Object callback);

    private static native boolean nativeDeviceAnswerTwoWayHandShaking(String uid, int sid, Object callback);

    private static native boolean nativeDeviceSetIOCtrlRecvCB(String uid, int sid, Object callback);

    private static native boolean nativeDeviceLogin(String uid, String accpwd_list, String accid_list, int sid, Object callback);

    private static native boolean nativeDeviceLogout(String uid);

    private static native boolean nativeDeviceClientDisconnect(String uid, int sid);

    private static native boolean nativeDeviceSetSendStreamRequestCB(String uid, int sid, Object callback);


    /**
     * Ordinals 0 to 3 (NONE, CONNECTION, SPEAKER, LISTENER) are what nativeInterrupt receives.
     * Append new values only at the end.
     */
    public enum INTERRUPT_TYPE{TYPE_NONE, TYPE_CONNECTION, TYPE_SPEAKER, TYPE_LISTENER};
}
