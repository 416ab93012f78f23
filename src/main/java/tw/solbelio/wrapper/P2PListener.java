/*
 * Receives the P2P core's callbacks and routes them onward. Accept and reject results switch
 * WrapperP2PHandler's ready flag and are passed to the current stream connection when it is a Call
 * or a PlaybackConnect. Call, connection and playback events go on to the P2P view service's
 * listener, and timed alarm events are rebroadcast through GWellDoorBellLib.sendOnlineAlarm.
 * Several callbacks, including the media data one, only log.
 */
package tw.solbelio.wrapper;

import com.p2p.core.P2PInterface.IP2P;

import tw.lanmeto.log.Debug;

/**
 * P2P control listener
 * <p>
 * Function : The P2P message callback
 */
public class P2PListener implements IP2P 
{
	public static final String logTag = GWellDoorBellLib.logTag;
	
	@Override
	public void vAccept(int iType, int iResult)
	{	
		Debug.logWithTagAndMessage(logTag, "type = " + iType + ", state = " + iResult);
		
		// Ready is set before the result reaches the connection and listener, just as vReject
		// clears it before reporting.
		WrapperP2PHandler.setReady(true);

		WrapperP2PHandler.P2PViewStreamConnect streamConnect = WrapperP2PHandler.getStreamConnect();
		
		// Only a Call or PlaybackConnect receives the type and result as an ActionResponse; any
		// other connection learns of the accept only through the listener call below.
		if (streamConnect instanceof WrapperP2PHandler.Call)	((WrapperP2PHandler.Call) streamConnect).setActionResult(new WrapperP2PHandler.P2PViewStreamConnect.ActionResponse(iType, iResult));
		else if (streamConnect instanceof WrapperP2PHandler.PlaybackConnect)	((WrapperP2PHandler.PlaybackConnect)streamConnect).setActionResult(new WrapperP2PHandler.P2PViewStreamConnect.ActionResponse(iType, iResult));
		
		DevP2PViewService.getInstance3().getP2PViewListener().onDoorBellAccept(iType, iResult);
	}

	@Override
	public void vAllarming(String deviceId, int channel, boolean isSDCard, int event, int eventTime, boolean b)
	{
		Debug.logWithTag(logTag);
	}
	
	@Override
	public void vAllarmingWitghTime(String srcId, int type, int option, int iGroup, int iItem, int imagecounts, String imagePath, String AlarmCapDir, String VideoPath, String SensorName, int devicetype)
	{
		Debug.logWithTagAndMessage(logTag, "srcId = " + srcId
											+ ", type = " + type
											+ ", option = " + option
											+ ", iGroup = " + iGroup
											+ ", iItem = " + iItem
											+ ", imagecounts = " + imagecounts
											+ ", imagePath = " + imagePath
											+ ", alarmCapDir = " + AlarmCapDir
											+ ", VideoPath = " + VideoPath
											+ ", sensorName = " + SensorName
											+ ", deviceType = " + devicetype);
		
		// Forwarded unchanged; sendOnlineAlarm drops it silently when no receiver context is
		// registered.
		GWellDoorBellLib.sendOnlineAlarm(srcId, type, option, iGroup, iItem, imagecounts, imagePath, AlarmCapDir, VideoPath, SensorName, devicetype);
	}
	
	@Override
	public void vCalling(boolean isBettery, String deviceId, int number)
	{
		Debug.logWithTag(logTag);
		
		DevP2PViewService.getInstance3().getP2PViewListener().onDoorBellCalling(isBettery, deviceId, number);
	}

	@Override
	public void vChangeVideoMask(int i)
	{
		Debug.logWithTag(logTag);
	}
	
	@Override
	public void vConnectReady()
	{
		Debug.logWithTag(logTag);
		
		DevP2PViewService.getInstance3().getP2PViewListener().onDoorBellConnectReady();
	}
	
	@Override
	public void vGXNotifyFlag(int flag)
	{
		Debug.logWithTag(logTag);
	}
	
	@Override
	public void vRecvAudioVideoData(byte[] videoData, int dataLen, int width, long i2, byte[] pcmData, int pcmDataLen, long i4)
	{
		Debug.logWithTag(logTag);
	}

	@Override
	public void vReject(String did, int resultCode, int exCode1, int exCode2)
	{
		Debug.logWithTagAndMessage(logTag, "deviceId = " + did
											+ ", reason_code = " + resultCode
											+ ", exCode1 = " + exCode1
											+ ", exCode2 = " + exCode2);
		
		// Clears ready before the result is delivered, the reverse of vAccept.
		WrapperP2PHandler.setReady(false);

		WrapperP2PHandler.P2PViewStreamConnect streamConnect = WrapperP2PHandler.getStreamConnect();
		
		// A Call and a PlaybackConnect both get the reason shifted by 8000 with null data, so
		// reason 3 arrives as 8003; only a Call also has its playback stopped.
		if (streamConnect instanceof WrapperP2PHandler.Call) 
		{
			((WrapperP2PHandler.Call) streamConnect).setActionResult(resultCode + 8000, null);
			
			// The stop runs on a new thread after about 100 ms, so this callback returns without
			// waiting for stopPlayback.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						// An interrupted sleep is only printed; the stop still runs.
						e.printStackTrace();
					}
					
					DevP2PViewService.getInstance3().stopPlayback(null, "vReject", true);
				}
			}).start();
		}
		else if (streamConnect instanceof WrapperP2PHandler.PlaybackConnect)	((WrapperP2PHandler.PlaybackConnect) streamConnect).setActionResult(resultCode + 8000, null);
		
		// The listener receives the original reason code, not the value shifted by 8000.
		DevP2PViewService.getInstance3().getP2PViewListener().onDoorBellReject(did, resultCode, exCode1, exCode2);
	}
	
	@Override
	public void vRetBodyDetectData(byte i, int iCount, int iPointID, short[] PointCount, short[] arg4, short[] arg5, short[] arg6)
	{
		Debug.logWithTag(logTag);
	}
	
	@Override
	public void vRetNewSystemMessage(int type, int i2)
	{
		Debug.logWithTag(logTag);
	}
	
	/**
	 * The playback callbacks from here on log their values and pass them unchanged to the view
	 * listener.
	 */
	@Override
	public void vRetPlayBackPos(int length, int currentPos)
	{
		Debug.logWithTagAndMessage(logTag, "length = " + length + ", currentPos = " + currentPos);
		
		DevP2PViewService.getInstance3().getP2PViewListener().onRetPlayBackPos(length, currentPos);
	}
	
	@Override
	public void vRetPlayBackStatus(int state)
	{
		Debug.logWithTagAndMessage(logTag, "state = " + state);
		
		DevP2PViewService.getInstance3().getP2PViewListener().onRetPlayBackStatus(state);
	}
	
	@Override
	public void vRetPlayNumber(int iNumber, int[] arg2)
	{
		Debug.logWithTagAndMessage(logTag, "iNumber = " + iNumber);
		
		DevP2PViewService.getInstance3().getP2PViewListener().onRetPlayNumber(iNumber, arg2);
	}
	
	@Override
	public void vRetPlaySize(int iWidth, int iHeight, boolean b)
	{
		Debug.logWithTagAndMessage(logTag, "iWidth = " + iWidth + ", iHeight = " + iHeight + ", b = " + b);
		
		DevP2PViewService.getInstance3().getP2PViewListener().onRetPlaySize(iWidth, iHeight, b);
	}
	
	@Override
	public void vRetPostFromeNative(int what, int iDesID, int arg1, int arg2, String msgStr)
	{
		Debug.logWithTagAndMessage(logTag, "what = " + what + ", iDesID = " + iDesID + ", arg1 = " + arg1 + ", arg2 = " + arg2 + ", msgStr = " + msgStr);
		
		DevP2PViewService.getInstance3().getP2PViewListener().onRetPostFromeNative(what, iDesID, arg1, arg2, msgStr);
	}
	
	@Override
	public void vRetRTSPNotify(int state, String msg)
	{
		Debug.logWithTag(logTag);
	}
	
	@Override
	public void vRetUserData(byte cmd, byte option, int[] data)
	{
		// Only cmd and option are logged; the data array is not read.
		Debug.logWithTagAndMessage(logTag, "cmd = " + cmd + ", option = " + option);
	}
}
