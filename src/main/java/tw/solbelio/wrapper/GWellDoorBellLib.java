/*
 * Static facade over the P2P doorbell library. initLibrary sets up the P2P core with two callback
 * listeners, stores the push token and then sets the shared initialized flag, which several entry
 * points check before handing out the service singletons. Login info and push binding go through
 * WrapperHttpSend and BaseDevService, and the control connection goes through DevControlService.
 * Alarms reported by P2PListener pass through sendOnlineAlarm, are serialized to JSON and
 * broadcast within the app package to a receiver registered with registerOnlineReceiver, whose
 * context is kept in the static context field.
 */
package tw.solbelio.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.gson.Gson;
import com.cydara.entity.LoginResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PSpecial.P2PSpecial;

import tw.solbelio.wrapper.action.data.DeviceId;
import tw.lanmeto.log.Debug;

public class GWellDoorBellLib
{
	public static final String logTag = "GWellDoorBellLib";
	
	/**
	 * Set only by initLibrary and never cleared here, not even by releaseAll.
	 */
	public static boolean initialized = false;
	/**
	 * Holds the isRetry value of the last login call that actually stored login info.
	 */
	public static boolean loginRetry = false;
	
	public static ILoginAnotherListener loginAnotherListener = null;
	
	public static String pushToken = null;
	
	/**
	 * Context on which the alarm receiver was last registered; sendOnlineAlarm broadcasts through
	 * it and does nothing while it is null.
	 */
	public static ContextWrapper context = null;
	
	/**
	 * Gate for the accessors below: until initLibrary has run it logs an error and returns false,
	 * so callers get false or null instead of a service.
	 */
	public static boolean isInitialized()
	{
		if (!initialized)
		{
			Debug.logError("Not yet init GWell lib");
			
			return false;
		}
		
		return true;
	}
	
	public interface ILoginAnotherListener
	{
		void onAnotherLogin(int direction);
	}
	
	/**
	 * Release P2P controlling
	 * */
	public static void releaseControl()
	{
		DevControlService.getInstance2().disconnectP2P();
	}
	
	/**
	 * Bind to third push
	 * */
	public static boolean bindDeviceListener(SubscriberListener listener)
	{
		if (!isInitialized()) return false;
		
		return BaseDevService.getInstance().bindThirdPush(true, listener);
	}
	
	public static WrapperHttpSend.BindThirdPushInfo getThirdPushInfo()
	{
		if (!isInitialized()) return null;
		
		return WrapperHttpSend.getInstance().getBindThirdPushInfo();
	}
	
	public static DevControlService getControlService()
	{
		if (!isInitialized()) return null;
		
		return DevControlService.getInstance2();
	}
	
	public static DevP2PViewService getP2PViewService()
	{
		if (!isInitialized()) return null;
		
		return DevP2PViewService.getInstance3();
	}
	
	public static DevSetupService getSetupService()
	{
		if (!isInitialized()) return null;
		
		return DevSetupService.getInstance4();
	}
	
	public static ILoginAnotherListener getLoginAnotherListener()
	{
		return loginAnotherListener;
	}
	
	/**
	 * Get login result data
	 * */
	public static LoginResult getLoginResult()
	{
		return WrapperHttpSend.getInstance().getLoginResult();
	}
	
	/**
	 * Stores the login info (unless already present and no rebind is requested)
	 * and starts the control connection if it is not connected yet.
	 */
	public static void login(String pushToken,
							 WrapperHttpSend.BindThirdPushInfo bindThirdPushInfo,
							 boolean isRetry,
							 boolean isRebind)
	{
		if (!isInitialized()) return;
		
		// Despite its name, newBind is true when login info is already stored; in that case login
		// returns at once unless isRebind is set.
		boolean newBind = WrapperHttpSend.getInstance().hasLoginActionInfo();
		
		if (newBind && !isRebind) return;
		
		// Reached only when nothing is stored yet or a rebind was requested, so the retry flag and
		// info are replaced together.
		if (!newBind || isRebind)
		{
			loginRetry = isRetry;
			
			WrapperHttpSend.getInstance().setLoginInfo(pushToken, bindThirdPushInfo);
		}

		// Connecting is skipped when the control link already reports connected; otherwise it runs
		// whether or not new info was stored.
		if (!DevControlService.getInstance2().isP2PConnected()) DevControlService.getInstance2().loginAndConnectP2P(null);
	}
	
	public static boolean isConnected()
	{
		if (!isInitialized()) return false;
		
		return BaseDevService.getInstance().isThirdPushBound();
	}
	
	public static void logout()
	{
		WrapperHttpSend.getInstance().exitApplication();
	}
	
	/**
	 * Initializes the P2P library and registers the P2P and setting listeners.
	 */
	public static void initLibrary(Context context,
								   String appId,
								   String appKey,
								   String accountId,
								   String pushToken)
	{
		Debug.logVerboseWithTagAndMessage(logTag, "Init GWell lib");
		
		// The core gets the app credentials first, then the handler is given the listeners that
		// receive all P2P callbacks; initialized is set last, so the accessors stay blocked until
		// both calls return.
		P2PSpecial.getInstance().init(context, appId, appKey, accountId);

		P2PHandler.getInstance().p2pInit(context, new P2PListener(), new SettingListener());
		
		GWellDoorBellLib.pushToken = pushToken;
		
		initialized = true;
	}
	
	/**
	 * Register broadcast receiver for updating online alarm.
	 * */
	public static void registerOnlineReceiver(ContextWrapper contextWrapper, BroadcastReceiver receiver)
	{
		// Unregisters from the stored context first, which also sets context to null, so calling
		// this again with the same receiver does not leave an older registration behind.
		unregisterOnlineReceiver(GWellDoorBellLib.context, receiver);
		
		// Android 13 and later accept an export flag; RECEIVER_NOT_EXPORTED limits the receiver to
		// broadcasts sent by the app itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			contextWrapper.registerReceiver(
					receiver,
					new IntentFilter("tw.solbelio.wrapper.GWellDoorBellLib.OnlineAlarm"),
					Context.RECEIVER_NOT_EXPORTED);
		else
			contextWrapper.registerReceiver(
					receiver,
					new IntentFilter("tw.solbelio.wrapper.GWellDoorBellLib.OnlineAlarm"));
		
		// Stored only after registration succeeds; sendOnlineAlarm uses it from now on.
		GWellDoorBellLib.context = contextWrapper;
	}
	
	/**
	 * With the stored info cleared, the next login call stores new info and connects even without
	 * isRebind.
	 */
	public static void resetSession()
	{
		WrapperHttpSend.getInstance().clearLoginInfo();
	}
	
	/**
	 * Releases the wrapper singletons first, then the three services; initialized and context are
	 * left as they are.
	 */
	public static void releaseAll()
	{
		WrapperHttpSend.getInstance().releaseResource();
		
		WrapperP2PHandler.getInstance().releaseResource();
		
		WrapperUDPLib.getInstance().releaseResource2();
		
		DevControlService.getInstance2().release();
		
		DevP2PViewService.getInstance3().release();
		
		DevSetupService.getInstance4().release();
	}
	
	public static void sendOnlineAlarm(String srcId,
									   int type,
									   int option,
									   int group,
									   int item,
									   int imageCount,
									   String imagePath,
									   String alarmCapDir,
									   String videoPath,
									   String sensorName,
									   int deviceType)
	{
		if (context == null) return;
		
		OnlineAlarmInfo info = new OnlineAlarmInfo(srcId,
												   type,
												   option,
												   group,
												   item, 
												   imageCount,
												   imagePath,
												   alarmCapDir,
												   videoPath,
												   sensorName,
												   deviceType);

		// The action must match the IntentFilter used in registerOnlineReceiver, or the receiver
		// never sees it.
		Intent intent = new Intent("tw.solbelio.wrapper.GWellDoorBellLib.OnlineAlarm");
		
		// Restricting the intent to this package keeps the alarm inside the app.
		intent.setPackage(context.getPackageName());
		
		// Receivers read the "OnlineAlarmInfo" extra back with OnlineAlarmInfo.fromJson2.
		intent.putExtra("OnlineAlarmInfo", info.toJson2());
		
		context.sendBroadcast(intent);
	}
	
	/**
	 * Carries the fields of one alarm callback across the broadcast; Gson uses the field names as
	 * JSON keys, so renaming a field changes the wire format.
	 */
	public static class OnlineAlarmInfo
	{
		public String srcId, alarmCapDir;
		public int type, option, group, item, imageCount, deviceType;
		public String imagePath, videoPath, sensorName;
		
		public OnlineAlarmInfo(String srcId,
							   int type,
							   int option,
							   int group,
							   int item,
							   int imagecount,
							   String imagePath,
							   String alarmCapDir,
							   String videoPath,
							   String sensorName,
							   int deviceType)
		{
			this.srcId = srcId;
			this.type = type;
			this.option = option;
			this.group = group;
			this.item = item;
			this.imageCount = imagecount;
			this.imagePath = imagePath;
			this.alarmCapDir = alarmCapDir;
			this.videoPath = videoPath;
			this.sensorName = sensorName;
			this.deviceType = deviceType;
		}
		
		/**
		 * Returns null for null input or when Gson throws, logging only the exception message, so
		 * callers must handle null.
		 */
		public static OnlineAlarmInfo fromJson2(String json)
		{
			if (json == null) return null;
			
			OnlineAlarmInfo info = null;
			
			try
			{
				info = new Gson().fromJson(json, OnlineAlarmInfo.class);
			}
			catch (Exception e)
			{
				Debug.logError(e.getMessage());
			}
			
			return info;
		}
		
		public String toJson2()
		{
			return new Gson().toJson(this);
		}
		
		public String getAlarmCapDir()
		{
			return alarmCapDir;
		}
		
		public DeviceId toDeviceId()
		{
			return new DeviceId(this.srcId);
		}
		
		public String getSrcId()
		{
			return srcId;
		}
		
		public int getType()
		{
			return type;
		}
	}
	
	public static void setLoginAnotherListener(ILoginAnotherListener listener)
	{
		loginAnotherListener = listener;
	}
	
	public static void setLoginResultCallback(WrapperHttpSend.ILoginResultCallback cb)
	{
		WrapperHttpSend.getInstance().setLoginResultCallback(cb);
	}
	
	/**
	 * Unregister broadcast receiver for updating online alarm.
	 * */
	public static void unregisterOnlineReceiver(ContextWrapper previousContext, BroadcastReceiver receiver)
	{
		// Unregistering a receiver that is not registered on a context throws
		// IllegalArgumentException, which is only logged, so this can be called without knowing
		// the current state.
		if (previousContext != null)
			try
			{
				previousContext.unregisterReceiver(receiver);
			}
			catch (IllegalArgumentException e)
			{
				Debug.logVerbose(e.toString());
			}
		
		if (context == null) return;
		
		// Skips the stored context when it is the same one already handled above, avoiding a
		// second unregister.
		if (context != previousContext)
			try
			{
				context.unregisterReceiver(receiver);
			}
			catch (IllegalArgumentException e)
			{
				Debug.logVerbose(e.toString());
			}
		
		// context always ends up null, so alarms are not broadcast until the next registration.
		context = null;
	}
}
