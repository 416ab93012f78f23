package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * State for one AV channel: session and channel IDs, login credentials, codec settings and flow
 * statistics.
 */
public class AVChannel{

	public int connect_state = 0;
	private volatile int channel = -1;		// IOTC channel ID
	private volatile int sessionChannel = -1;
	private long serviceType = -1;

	public int videoCodecId;
	private String viewAcc;
	private String viewPwd;
	private int audioCodec;
	public long videoLastTimeStamp;
	public int onlineNumber;

	public int flow_total_FPS_count;
	public int flow_total_frame_count;
	public int flow_lost_incomplete_frame_count;
	public int flow_total_expected_frame_size;
	public int flow_total_actual_frame_size;
	public long flow_timestamp;
	public int frmCount;	// total frame recv
	public int incompleteFrmCount; // incomplete frame count
	public long nPrevFrmNo;

	public int audioRealBits;

	public int flowInfoInterval;
	public int AudioBPS;
	public Bitmap LastFrame;
	public boolean mIsSnapShot;
	public boolean isMute;
	public boolean inhibit;

	public int mnAVCodecCtxIdx_h264 = -1;
	public Object threadDecVideo = null;
	public Object threadStartShow = null;
	public Object threadStartListen = null;
	public Object threadStartCaptureVideo = null;
	public AVFrame mAVFrame;





	/**
	 * serviceType stays -1 and audioCodec stays 0 until setServiceType is called.
	 */
	public AVChannel(int channel, int sessionChannel, String viewAcc, String viewPwd){
		this.channel = channel;
		this.sessionChannel = sessionChannel;
		this.viewAcc = viewAcc;
		this.viewPwd = viewPwd;
		serviceType = -1;
		flowInfoInterval = 0;
		AudioBPS = 0;
		LastFrame = null;
		mAVFrame = null;
	}

	/**
	 * Synchronized with setServiceType, so the codec read always matches the latest service type.
	 */
	public synchronized int getAudioCodec() {
		return audioCodec;
	}

	public int getChannel() {
		return channel;
	}

	public synchronized long getServiceType() {
		return serviceType;
	}

	public int getSessionChannel() {
		return sessionChannel;
	}

	public String getViewAcc() {
		return viewAcc;
	}

	public String getViewPwd() {
		return viewPwd;
	}

	public synchronized void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	/**
	 * Bit 0x1000 selects the codec. For example, 0x1004 gives 139 and 0x0004 gives 141. A later
	 * setAudioCodec overrides the choice.
	 */
	public synchronized void setServiceType(long serviceType){
		this.serviceType = serviceType;
		if(( serviceType & 0x1000) == 0){
			audioCodec = 141;
		}else{
			audioCodec = 139;
		}
	}
}
