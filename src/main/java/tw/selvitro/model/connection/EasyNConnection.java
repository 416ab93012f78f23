/*
 * Drives time and recording settings for EasyN cameras over the session inherited from
 * PKAvapiConnection. syncTimeConfig and setTimeConfig send IO-control requests, and the nested
 * EasyNSessionThread handles the responses that match them. It stores the device timezone and time
 * in mTimezoneStr and mTimeStr and posts a PtDevInfoUpdateEvent. The inherited mIsTimeSync flag
 * gates this exchange: both senders return at once while it is false, clear it after sending, and
 * each time-related response sets it back to true. The device time can only be requested once a
 * timezone is known, so syncTimeConfig asks for the timezone first and for UTC time on a later
 * call.
 */
package tw.selvitro.model.connection;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tutk.IOTC.Camera;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.utils.Packet;
import tw.lanmeto.log.Debug;

public class EasyNConnection extends PKAvapiConnection {

    /**
     * Passes everything to the parent constructor, then sets the PIN code to null.
     */
    public EasyNConnection(@Nullable IBasicApplication mApp, @Nullable BackendDatabase backendDatabase, @Nullable SharedPreferencesDatabase spDatabase, String uid) {
        super(mApp, backendDatabase, spDatabase, uid);
        this.setPinCode(null);
    }

    /**
     * Session thread for this connection; receiveIOCtrlData handles the three time-related
     * responses itself and hands every other message type to the parent handler.
     */
    public class EasyNSessionThread extends ThreadSession {
        public EasyNSessionThread(int channel) {
            super(channel);
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
            int timezoneSize;

            // Timezone response: bytes 0-3 hold the declared size, bytes 4-7 a support flag and
            // bytes 8-11 an offset, all little-endian; the ASCII timezone name starts at byte 12.
            if (avIOCtrlMsgType == 929) {
                int size = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
                int isSupportTimezone = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4, 8));
                int diff = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 8, 12));
                // The name field is clamped to both the declared size and the bytes actually
                // received: with size 20 and 40 bytes received, 8 bytes are copied, while a size
                // below 12 or data shorter than 12 bytes gives an empty field.
                int timezoneFieldSize = Math.max(0, Math.min(size - 12, data.length - 12));
                byte[] timezone = new byte[timezoneFieldSize];
                if (timezoneFieldSize > 0) {
                    System.arraycopy(data, 12, timezone, 0, timezoneFieldSize);
                }
                // Length up to the first NUL byte; the whole field if the string is not terminated
                int index = 0;
                while (true) {
                    if (index >= timezoneFieldSize) {
                        timezoneSize = timezoneFieldSize;
                        break;
                    } else if (timezone[index] == 0) {
                        timezoneSize = index;
                        break;
                    } else {
                        index++;
                    }
                }
                // The gate is reopened and the update event posted only after the name has been
                // decoded as US-ASCII.
                try {
                    mTimezoneStr = new String(timezone, 0, timezoneSize, "US-ASCII");
                    mIsTimeSync=true;
                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));
                    Debug.logSimple("mTimezoneStr: " + mTimezoneStr +", isSupportTimezone: " + isSupportTimezone + ", diff: " + diff + ", size: " + size);
                } catch (UnsupportedEncodingException e) {
                    mTimezoneStr = null;
                }

            } else if (avIOCtrlMsgType == 945) {
                // Response to the timezone sent by setTimeConfig: the cached name is dropped, so
                // the next syncTimeConfig asks the device for its timezone before it reads the
                // time.
                mTimezoneStr = null;
                mIsTimeSync=true;
                EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));

            } else if (avIOCtrlMsgType == IOTYPE_USER_IPCAM_GETDEVUTCTIME_RESP) {

                // The first 8 bytes are a little-endian count of seconds since the epoch,
                // multiplied by 1000 because Date takes milliseconds; a value of 60 becomes
                // 1970/01/01 00:01:00 in GMT.
                ByteBuffer buf = ByteBuffer.wrap(data);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                long dt = buf.getLong();
                DateUtils.formatElapsedTime(dt);
                Date time = new Date(dt * 1000);

                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // Formats the time in the device timezone taken from the earlier timezone
                // response; an ID that TimeZone does not recognise falls back to GMT.
                TimeZone timeZone = TimeZone.getTimeZone(mTimezoneStr);
                df.setTimeZone(timeZone);
                mTimeStr = df.format(time);
                Debug.logSimple( "mTimeStr: " + mTimeStr + ", mTimezoneStr: " + mTimezoneStr);

                try {
                    mIsTimeSync=true;
                    // Pauses the receiving thread for 800 ms before posting the update; if the
                    // pause is interrupted the event is not posted, although mIsTimeSync is
                    // already true.
                    new Thread().sleep(800);
                    EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                super.receiveIOCtrlData(camera, avChannel, avIOCtrlMsgType, data);
            }
        }
    }

    /**
     * Two-step read: with no cached timezone it sends request 928, whose 929 response fills
     * mTimezoneStr; once a timezone is cached, it sends the UTC time request for this session's
     * channel instead. Nothing is sent unless a session and a camera exist, the status is
     * connected and mIsTimeSync is true.
     */
    @Override
    public void syncTimeConfig() {
        if (m_threadSession == null) {
            return;
        } else if (mAVCamera == null) {
            return;
        } else if (mConnectionStatus != IConnection.STATE_CONNECTED) {
            return;
        } else if (mIsTimeSync==false) {
            return;
        }

        if (mTimezoneStr==null) {
            sendIOCtrl(mAVCamera,
                    m_threadSession.mCameraChannel,
                    928,
                    AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
        } else {

            sendIOCtrl(mAVCamera,
                    m_threadSession.mCameraChannel,
                    IOTYPE_USER_IPCAM_GETDEVUTCTIME_REQ,
                    new SMsgAVIoctrlGetDevUtcTimeReq().parseContent(this.m_threadSession.mCameraChannel));

        }
        // Closes the gate until a response handler opens it again, so repeated calls send at most
        // one request for each response received.
        mIsTimeSync=false;
    }

    /**
     * Sends the phone's current timezone to the device as request 944, under the same guards and
     * gate as syncTimeConfig.
     */
    @Override
    public void setTimeConfig() {
        if (m_threadSession == null) {
            return;
        } else if (mAVCamera == null) {
            return;
        } else if (mConnectionStatus != IConnection.STATE_CONNECTED) {
            return;
        } else if (mIsTimeSync==false) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        long longVal = new Date().getTime();
        // Whole hours from UTC: getOffset returns milliseconds, so UTC+8 gives 28800000 / 1000 /
        // 3600 = 8 and UTC-5 gives -5.
        int offsetFromUtc=tz.getOffset(longVal)/1000/3600;

        // UTC+8 gives the name GMT+8 and UTC-5 gives GMT-5; the declared size adds the 12 header
        // bytes, so GMT+8 gives 12 + 5 = 17.
        String timezoneStr = (offsetFromUtc>0)? "GMT+"+Math.abs(offsetFromUtc): "GMT-"+Math.abs(offsetFromUtc);
        int size = 12+timezoneStr.length();
        Debug.logSimple("size: "+size+", timezoneStr: "+timezoneStr+", offsetFromUtc: "+offsetFromUtc);

        sendIOCtrl(mAVCamera,
                m_threadSession.mCameraChannel,
                944,
                AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(size,1, offsetFromUtc, timezoneStr.getBytes()));

        mIsTimeSync=false;
    }


    /**
     * Creates the EasyN session thread on channel 0 only if none exists, sets the status to
     * connecting before starting it, and then runs the parent start; synchronized so that
     * concurrent calls cannot create two threads.
     */
    @Override
    public synchronized void startSess() {
        if (m_threadSession == null) {
            updateConnectionStatus(IConnection.STATE_CONNECTING, null);
            this.m_threadSession = new EasyNSessionThread(0);
            this.m_threadSession.start();
        }
        super.startSess();
    }

    @Override
    public void enableMotionDetection(boolean bEnable) {
        // The parent handling runs first every time; the record request below is sent only when a
        // session and a camera exist and the status is connected.
        super.enableMotionDetection(bEnable);

        if (m_threadSession == null) {
            return;
        } else if (mAVCamera == null) {
            return;
        } else if (mConnectionStatus != IConnection.STATE_CONNECTED) {
            return;
        }

        // Enabling selects alarm recording (2) and disabling selects off (0); the request goes out
        // as message 784 for the session's channel.
        int recordType = bEnable ? AVIOTC_RECORDTYPE_ALARM : AVIOTC_RECORDTYPE_OFF;
        sendIOCtrl(mAVCamera,
                m_threadSession.mCameraChannel,
                784,
                AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(this.m_threadSession.mCameraChannel, recordType));
    }

    /**
     * Builds the body of the UTC time request: the channel as 4 little-endian bytes.
     */
    public static class SMsgAVIoctrlGetDevUtcTimeReq {
        int channel;
        public byte[] parseContent(int channel)
        {
            return Packet.intToByteArray_Little(channel);
        }
    }

    //---------------------------TIME ----------------------------------
    private String mTimeStr=null;
    /**
     * Device timezone name from the last timezone response; null means it has to be requested
     * before the time.
     */
    private String mTimezoneStr=null;
    /**
     * Message types for requesting the device's UTC time and for its response.
     */
    private final int IOTYPE_USER_IPCAM_GETDEVUTCTIME_REQ = 0x0459;
    private final int IOTYPE_USER_IPCAM_GETDEVUTCTIME_RESP = 0x045A;
    //---------------------------RECORDING----------------------------------
    private final int AVIOTC_RECORDTYPE_OFF = 0;
    private final int AVIOTC_RECORDTYPE_FULLTIME = 1;
    private final int AVIOTC_RECORDTYPE_ALARM = 2;
    private final int AVIOTC_RECORDTYPE_MANUAL = 3;

    //----public handler--------
    @Override
    public int getActionResult() {
        return this.mActionResult;
    }


    /**
     * 取得暫存的IPCam Time資訊
     * @return 裝置time, 用下述函是重新更新: {@link IViewIPCamConnection#syncTimeConfig()}
     */
    @Override
    public String getTimeInfoStr(){
        // An empty string means that no device time has been received yet.
        return (mTimeStr==null)? "": mTimeStr;
    }


    @Override
    public boolean isTimeSame() {
        // With no device time there is nothing to compare, so the times count as the same.
        if (mTimeStr == null){
            return true;
        }

        // Formats the phone's current time with the same pattern as mTimeStr, in the phone's
        // default timezone, and lets checkTimings compare the two strings.
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Debug.logSimple(df.format(date) + " vs " + mTimeStr + "-->" + PKAvapiConnection.checkTimings(df.format(date), mTimeStr));

        return PKAvapiConnection.checkTimings(df.format(date), mTimeStr);
    }

    // --------------------------handler from client/ui------------------------------
    @NonNull
    @Override
    public String getIPCamDefaultPassword() {
        // A fixed password for this connection class, returned in place of any shared default.
        return "A1u9t7o4PT";
    }
}
