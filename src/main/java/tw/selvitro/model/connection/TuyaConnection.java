/*
 * Represents one cloud-managed device as a connection. startTuyaDeviceOnLineCheckAndStatusListener
 * finds the device with the given uuid among the current home's own and shared devices, sets two
 * online flags from it, asks the home SDK for its Wi-Fi signal and registers a listener for online
 * and network changes. Every callback outcome goes through updateConnectionStatus, which stores
 * the code in mConnectionStatus and mActionResult and posts a PtConnectionEvent on the default
 * EventBus. getStatus answers 1002 while both flags are true and otherwise returns the last stored
 * code. The pin code falls back to TuyaLib.defaultCode when unset, and many interface methods
 * return fixed values.
 */
package tw.selvitro.model.connection;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.thingclips.smart.camera.middleware.widget.ThingCameraView;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.sdk.api.IDevListener;
import com.thingclips.smart.sdk.api.IThingDevice;
import com.thingclips.smart.sdk.api.WifiSignalListener;
import com.thingclips.smart.sdk.bean.DeviceBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.solbelio.wrapper.WrapperP2PHandler;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;

public class TuyaConnection extends PKConnection implements IViewIPCamConnection<ThingCameraView, ThingCameraView, TuyaConnection.PlaybackEvent>, INetConnection
{
    /**
     * Holds the last code passed to updateConnectionStatus. It starts at 1000 and resetStatus sets
     * it back to 1000. getStatus reports it only while the two online flags are not both true.
     */
    private int mConnectionStatus = 1000;
    private String mConnectionMsg = "";
    private boolean mPlaybackRunning = false;
    
    /**
     * getPinCode and setPinCode put TuyaLib.defaultCode back whenever this is null or empty.
     */
    private String mPinCode;
    
    /**
     * Holds the device found by uuid in the current home. If a later lookup finds no match, a bean
     * found by an earlier call stays here.
     */
    private DeviceBean mCurrentTuyaDeviceBean;
    
    private IThingDevice mTuyaDevice;
    
    /**
     * Both flags start false, so getStatus reports mConnectionStatus until a lookup finds an
     * online device. They are written by the lookup and by the listener callbacks.
     */
    private boolean mIsDeviceOnLine;
    private boolean mIsNetworkOnline;

    /**
     * Playback entry backed by one recorded-file record. The pause flag is kept only in this
     * object and starts false.
     */
    public static class PlaybackEvent implements IPlaybackEvent
    {
        @NonNull
        private WrapperP2PHandler.GetRecordFiles.ActionResponse.FileInfo fileInfo;

        private boolean isPause;

        public PlaybackEvent(@NonNull WrapperP2PHandler.GetRecordFiles.ActionResponse.FileInfo fileInfo)
        {
            this.fileInfo = fileInfo;
            this.isPause = false;
        }

        @Override
        public int getEventType()
        {
            return fileInfo.getEventType();
        }

        @Override
        public long getDateTimeInMillis()
        {
            // Gives milliseconds since the epoch, taken from the record's Date.
            return fileInfo.getDate().getTime();
        }

        public boolean isPause()
        {
            return isPause;
        }

        public void setPause(boolean pause)
        {
            isPause = pause;
        }

        @NonNull
        public WrapperP2PHandler.GetRecordFiles.ActionResponse.FileInfo getFileInfo()
        {
            return fileInfo;
        }
    }

    /**
     * Only fills fields. Nothing talks to the SDK until
     * startTuyaDeviceOnLineCheckAndStatusListener is called.
     */
    public TuyaConnection(@NonNull IBasicApplication basicApplication,
                          @NonNull BackendDatabase backendDatabase,
                          @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                          @NonNull String uuid)
    {
        super(basicApplication, backendDatabase, sharedPreferencesDatabase, uuid);
        this.mIsDeviceOnLine = false;
        this.mIsNetworkOnline = false;
        this.mUuidType = "TUYA";
        this.mPinCode = TuyaLib.defaultCode;
        this.mCurrentTuyaDeviceBean = null;
        this.mTuyaDevice = null;
        
    }
    
    @Override
    public String getTimeInfoStr()
    {
        return "";
    }
    
    @Override
    public int getActionResult()
    {
        return this.mActionResult;
    }
    
    @Override
    public String getPinCode()
    {
        // Repairs a null or empty pin when it is read, so callers never get an empty value back.
        if (mPinCode == null || mPinCode.equals("")) mPinCode = TuyaLib.defaultCode;
        
        return mPinCode;
    }
    
    @Override
    public int getStatus()
    {
        // Connected only while both the device and its network are reported online
        if (mIsDeviceOnLine && mIsNetworkOnline)
        {
            // Example: with the device online but the network flag false, this branch is skipped
            // and the stored code is returned, such as 1008 after the network callback.
            return 1002;
        }
        else
        {
            return mConnectionStatus;
        }
    }
    
    @Override
    public boolean isPlaybackRunning()
    {
        return mPlaybackRunning;
    }

    @Override
    public boolean playbackEvent(@Nullable TuyaConnection.PlaybackEvent playbackEvent, int seekPercent)
    {
        return false;
    }

    @Override
    public boolean isVerified()
    {
        return true;
    }

    @Override
    public void startIPCamStream(@Nullable Activity activity, @NonNull ThingCameraView v)
    {

    }

    @Override
    public void stopIPCamStream()
    {

    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public boolean isSetPin()
    {
        return true;
    }
    
    @Nullable
    @Override
    public Rect getStreamInfo() {
        return null;
    }

    @Override
    public void startPlaybackStream(@Nullable Activity activity, @NonNull ThingCameraView v)
    {

    }

    @Override
    public void stopPlaybackStream()
    {

    }

    @Override
    public void stopPlaybackSess()
    {

    }

    @Override
    public void listEvents(long begTime, long endTime)
    {

    }

    @Override
    public void syncTimeConfig()
    {

    }
    
    @Override
    public void setNewPin(String pinCode)
    {
        mPinCode = TuyaLib.defaultCode;
    }
    
    @Override
    public void resetStatus()
    {
        super.resetStatus();
        
        // Only the stored code is reset. The online flags keep their values, so getStatus can
        // still return 1002 right after this call.
        this.mConnectionStatus = 1000;
    }
    
    @Override
    public void enableMotionDetection(boolean b)
    {

    }

    @Override
    public boolean isTimeSame() {
        return false;
    }

    @Override
    public void setTimeConfig() {

    }

    @Override
    public void setWifi(@Nullable IWifiAp wifiAp) {

    }

    @NonNull
    @Override
    public String getIPCamDefaultPassword() {
        return null;
    }

    @Override
    public void flipIPCam() {

    }

    @Override
    public void mirrorIPCam() {

    }

    @Override
    public String sendUartCmdSync(IpkCmd newCmd) {
        return null;
    }

    @Override
    public void sendUartCmdAsync(IpkCmd newCmd) {

    }

    
    @Override
    public void updateConnectionStatus(final int Status, final String Msg)
    {
        this.mConnectionStatus = Status;
        this.mConnectionMsg = Msg;
        // Copies the status into mActionResult, so getActionResult returns the same code as the
        // latest update.
        this.mActionResult = Status;
        
        
        SimpleDateFormat SDFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date now = new Date(System.currentTimeMillis());
        
        
        // Type 2 and the simple class name tag the event, and the timestamp is Date.toString of
        // the current time. Msg may be null, because the listener callbacks pass null.
        EventBus.getDefault().post(new PtConnectionEvent(m_strUID, 2,
        this.getClass().getSimpleName(), Status, Msg, now.toString()));
    }
    
    @Override
    public void setPinCode(byte[] cPinCode)
    {
        // Null or empty input resets the pin to the default and clears mIsVerified.
        if (cPinCode == null || cPinCode.length == 0)
        {
            this.mPinCode = TuyaLib.defaultCode;
            this.mIsVerified = false;
            
            
            return;
        }
        
        // Any length other than 6 is ignored and the current pin stays. For example, a 4-byte
        // array changes nothing.
        if (cPinCode.length != 6)
        {
            return;
        }
        
        // Six bytes become the pin, decoded with the platform's default charset.
        this.mPinCode = new String(cPinCode);
    }
    
    public void startTuyaDeviceOnLineCheckAndStatusListener(String UUID)
    {
        // The cast needs mBasicApplication to be an android Application; otherwise it throws
        // ClassCastException.
        FamilyManager FM = FamilyManager.getInstance((Application) mBasicApplication);
        
        final HomeBean defaultHomeBean = FM.getCurrentHome();
        // With no current home, the method logs and returns before touching any device state.
        if (defaultHomeBean == null) {Log.v("DebugLog","Tuya連線層onLineCheck_defaultHomeBean = null");return;}
        
        // Builds a new list so shared devices can be appended without changing the home bean's own
        // list.
        List<DeviceBean> allDevList = new ArrayList<>(defaultHomeBean.getDeviceList());
        allDevList.addAll(defaultHomeBean.getSharedDeviceList());
        
        if (allDevList.size() > 0)
        {
            // The loop does not stop at a match, so if several devices share the uuid the last one
            // wins.
            for (int i=0; i < allDevList.size(); i++)
            {
                if (allDevList.get(i).getUuid().equals(UUID))
                {
                    mCurrentTuyaDeviceBean = allDevList.get(i);
                }
            }
        }
        
        Log.v("DebugLog","Tuya連線層onLineCheck_uuid = " + UUID);
        
        //涂鴉tuya感測,監聽-------------
        if (mCurrentTuyaDeviceBean == null) return;
        
        // Both flags are set from the bean's single online value. The listener below updates them
        // separately afterwards.
        mIsDeviceOnLine = mCurrentTuyaDeviceBean.getIsOnline();
        mIsNetworkOnline = mCurrentTuyaDeviceBean.getIsOnline();
        
        // Each call creates a new device handle by devId and attaches a new signal request and
        // listener to it.
        mTuyaDevice = ThingHomeSdk.newDeviceInstance(mCurrentTuyaDeviceBean.getDevId());
        
        Log.v("DebugLog","Tuya連線層onLineCheck_devId = " + mCurrentTuyaDeviceBean.getDevId());
        
        mTuyaDevice.requestWifiSignal(new WifiSignalListener() {
            @Override
            public void onSignalValueFind(String signalValue) {
                
                // A null or empty signal value is ignored and posts no status.
                if (signalValue == null || signalValue.equals("")) return;
                
                Log.v("DebugLog","Tuya連線層onLineCheck__WIFI訊號 = " + signalValue);
                Log.v("DebugLog","Tuya連線層onLineCheck__WIFI訊號_devId = " + mCurrentTuyaDeviceBean.getDevId());
                
                // A non-empty signal reading posts 999, the same code an online callback posts.
                updateConnectionStatus(999, null);
                
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                
                Log.v("DebugLog","Tuya連線層onLineCheck__WIFI訊號__失敗 = " + errorCode);
                Log.v("DebugLog","Tuya連線層onLineCheck__WIFI訊號__失敗 = " + errorMsg);
                
                // A failed signal request posts 1008, as an offline callback does.
                updateConnectionStatus(1008, null);
                
            }
        });
        
        
        // 在线状态监听
        mTuyaDevice.registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {

            }

            @Override
            public void onRemoved(String devId) {

            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                // The flag is set before the status is posted, so a subscriber that calls
                // getStatus after the post sees the new value.
                mIsDeviceOnLine = online;

                Log.v("DebugLog","Tuya連線層onLineCheck__在線狀態 = " + mIsDeviceOnLine);
                Log.v("DebugLog","Tuya連線層onLineCheck__在線狀態_devId = " + devId);

                if (!online)
                {
                    updateConnectionStatus(1008, null);
                }
                else
                {
                    updateConnectionStatus(999, null);
                }
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {

                // Only the network flag changes here. Example: if the device flag is already true
                // and status turns true, getStatus returns 1002 whatever code is posted.
                mIsNetworkOnline = status;

                Log.v("DebugLog","Tuya連線層onLineCheck__網路狀態 = " + mIsNetworkOnline);
                Log.v("DebugLog","Tuya連線層onLineCheck__網路狀態_devId = " + devId);

                if (!status)
                {
                    updateConnectionStatus(1008, null);
                }
                else
                {
                    updateConnectionStatus(999, null);
                }

            }

            @Override
            public void onDevInfoUpdate(String devId) {

            }
        });
        //-------------
    }

}
