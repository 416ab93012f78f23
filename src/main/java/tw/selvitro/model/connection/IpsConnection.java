/*
 * Talks to an IP camera over an AVAPI session. It builds little-endian IOCtrl payloads for motion
 * detection, time zone, device UTC time and privacy masks, sends them through sendIOCtrl, and
 * handles the matching replies in the session thread. Replies update shared fields (zone name and
 * offset, formatted device time, motion state) and announce each change on the EventBus. Time sync
 * takes two rounds gated by mIsTimeSync: the zone is read first, and once it is cached the device
 * UTC time is fetched and formatted with it. Privacy masks travel as four fixed 24-byte slots in a
 * 1280x720 frame, mirrored according to the video mode.
 */
package tw.selvitro.model.connection;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.tutk.IOTC.Camera;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtIPCamPrivacyMaskGetEvent;
import tw.selvitro.model.events.PtIPCamPrivacyMaskSetEvent;
import tw.selvitro.model.events.PtIPCamStatusEvent;
import tw.selvitro.model.utils.Packet;
import tw.lanmeto.log.Debug;
import tw.lanmeto.util.BitController;
import tw.lanmeto.util.DateConverter;

/**
 * Camera connection that adds time zone, device clock, motion detection and privacy mask handling
 * on top of PKAvapiConnection.
 */
public class IpsConnection extends PKAvapiConnection {


	/**
	 * Message types used alongside the AVIOCTRLDEFs ones; each response type is its request type
	 * plus one.
	 */
	private final int IOTYPE_USER_IPCAM_GETDEVUTCTIME_REQ = 0x0459;
	private final int IOTYPE_USER_IPCAM_GETDEVUTCTIME_RESP = 0x045a;

	private final int IOTYPE_USER_IPCAM_GETPRIVACY_REQ = 0x0469;
	private final int IOTYPE_USER_IPCAM_GETPRIVACY_RESP = 0x046a;
	private final int IOTYPE_USER_IPCAM_SETRIVACY_REQ = 0x046b;
	private final int IOTYPE_USER_IPCAM_SETRIVACY_RESP = 0x046c;

	/**
	 * Privacy mask coordinates on the wire are in this frame size, and mirroring flips regions
	 * against these bounds.
	 */
	public static final int PRIVACY_MASK_IMAGE_WIDTH = 1280;
	public static final int PRIVACY_MASK_IMAGE_HEIGHT = 720;

	public IpsConnection(@NonNull IBasicApplication application, @NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String strUID) {
		super(application, backendDatabase, sharedPreferencesDatabase, strUID);
	}


	/**
	 * Asks for the motion detection state as soon as the stream starts; the reply sets
	 * mEnableMotion in GETMOTIONDETECT_RESP. Unlike the other senders, it does not check the
	 * connection status first.
	 */
	@Override
	public void onStartIPCamStreamPostCondition() {
		sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, new SMsgAVIoctrlGetMotionDetectReq(m_threadSession.mCameraChannel).parseContent());
	}

	/**
	 * Null means the camera's zone is not known yet, and syncTimeConfig then requests the zone
	 * instead of the clock; it is reset by clearDeviceInfo and by SETTIMEZONE_RESP.
	 */
	private String mTimezoneStr = null;
	/**
	 * Offset read from bytes 8 to 12 of GETTIMEZONE_RESP, the same field that setTimeConfig fills
	 * with minutes, and used to pick the zone for formatting the device time.
	 */
	private int mTimezoneDiff;
	/**
	 * Device time as "yyyy/MM/dd HH:mm:ss", null until the first UTC time reply is formatted.
	 */
	private String mTimeStr = null;

	@Override
	public void clearDeviceInfo() {
		super.clearDeviceInfo();
		// Forgetting the zone makes the next sync read it again before asking for the clock.
		mTimezoneStr = null;
	}

	@Override
	public void syncTimeConfig() {
		if (m_threadSession == null)
			return;
		if (mAVCamera == null)
			return;
		if (mConnectionStatus != 1002)
			return;
		// mIsTimeSync works as a gate: it is cleared after each send and set again when a time
		// reply arrives, so a new time request goes out only after the last one has been answered.
		if (!mIsTimeSync) {
			return;
		}
		if (mTimezoneStr == null) {
			sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETTIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
		}
		else {
			// Second round: the zone is already cached, so the device clock can be fetched and
			// shown in that zone.
			sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, IOTYPE_USER_IPCAM_GETDEVUTCTIME_REQ, new SMsgAVIoctrlGetDevUtcTimeReq(m_threadSession.mCameraChannel).parseContent());
		}
		mIsTimeSync = false;
	}

	@Override
	public boolean isTimeSame() {
		// With no device time received yet, the clocks are treated as matching.
		if (mTimeStr == null)
			return true;
		Date dt = new Date();
		// Phone time is formatted with the same pattern as mTimeStr, so the two strings can be
		// compared by checkTimings.
		DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Debug.logSimple(sdf.format(dt) + " vs " + mTimeStr + "-->" + PKAvapiConnection.checkTimings(sdf.format(dt), mTimeStr));
		return PKAvapiConnection.checkTimings(sdf.format(dt), mTimeStr);
	}

	@Override
	public String getTimeInfoStr() {
		// Returns an empty string instead of null before the first time reply.
		return mTimeStr == null ? "" : mTimeStr;
	}

	@Override
	public void setTimeConfig() {
		if (m_threadSession == null)
			return;
		if (mAVCamera == null)
			return;
		if (mConnectionStatus != 1002)
			return;
		// The zone offset is taken in minutes, so +5:30 gives 19800000 / 60000 = 330 and is sent
		// as "GMT+5:30" with 330 minutes.
		int offsetMinutes = Calendar.getInstance().getTimeZone().getOffset(new Date().getTime()) / 60000;
		// Integer division truncates toward zero, so -330 minutes gives -5 hours, and the
		// remainder is taken from the absolute value, giving 30 and the string "GMT-5:30"; the
		// sign comes from offsetMinutes.
		int offsetFromUtc = offsetMinutes / 60;
		int offsetRestMinutes = Math.abs(offsetMinutes) % 60;
		// Minutes under ten get a leading zero, so 5 gives ":05", 45 gives ":45" and 0 gives
		// nothing.
		String offsetRestStr = (offsetRestMinutes == 0) ? "" : ((offsetRestMinutes < 10) ? ":0" : ":") + offsetRestMinutes;
		String timezoneStr = (offsetMinutes > 0) ? "GMT+" + Math.abs(offsetFromUtc) + offsetRestStr : "GMT-" + Math.abs(offsetFromUtc) + offsetRestStr;
		// Twelve bytes cover the three 4-byte header fields (size, support flag, offset) that
		// GETTIMEZONE_RESP also reads, so "GMT+5:30" gives 8 + 12 = 20.
		int size = timezoneStr.length() + 12;
		// The offset field is sent in minutes, so the hour value held in this variable is
		// replaced, for example by 330.
		offsetFromUtc = offsetMinutes;
		Debug.logSimple("size: " + size + ", timezoneStr: " + timezoneStr + ", offsetFromUtc: " + offsetFromUtc);
		sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETTIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(size, 1, offsetFromUtc, timezoneStr.getBytes()));
		// Closes the sync gate until SETTIMEZONE_RESP reopens it.
		mIsTimeSync = false;
	}

	@Override
	public void enableMotionDetection(boolean isEnable) {
		if (m_threadSession == null)
			return;
		if (mAVCamera == null)
			return;
		if (mConnectionStatus != 1002)
			return;
		int sensitivity = 0x00;
		// The wanted state goes into mNextEnableMotion and is copied to mEnableMotion only when
		// SETMOTIONDETECT_RESP reports success; sensitivity 0 means off, matching how the GET
		// reply is read.
		if (isEnable) {
			mNextEnableMotion = 1;
			sensitivity = getMotionSensitivityLevelHigh();
		}
		else {
			mNextEnableMotion = 0;
		}
		sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, new SMsgAVIoctrlSetMotionDetectReq(m_threadSession.mCameraChannel, sensitivity).parseContent());
	}

	@Override
	public synchronized void startSess() {
		// Synchronized with this null check, so calls racing here create only one session thread
		// on channel 0, with status 1001 set before it starts.
		if (m_threadSession == null) {
			updateConnectionStatus(1001, null);
			m_threadSession = new IpsSessionThread(0);
			m_threadSession.start();
		}
		super.startSess();
	}

	/**
	 * Session thread that decodes this camera's replies and passes every other message type to the
	 * parent handler.
	 */
	public class IpsSessionThread extends ThreadSession {

		public IpsSessionThread(int cameraChannel) {
			super(cameraChannel);
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int channel, int avIOCtrlMsgType, byte[] data) {
			switch (avIOCtrlMsgType) {
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETTIMEZONE_RESP: {
					// Layout: size, support flag and offset as little-endian ints, then a
					// zero-terminated ASCII zone name.
					if (data == null || data.length < 12) {
						Debug.invalidPrecondition();
						break;
					}
					int size = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
					int isSupport = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4, 8));
					mTimezoneDiff = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 8, 12));
					// size counts the 12 header bytes plus the name and must fit inside the
					// received data.
					if (size < 12 || size > data.length) {
						Debug.invalidPrecondition();
						break;
					}
					byte[] timezone = new byte[size - 12];
					System.arraycopy(data, 12, timezone, 0, timezone.length);
					// If no zero byte is found, endIndex stays 0 and the decoded name is empty.
					int endIndex = 0;
					for (int i = 0; i < timezone.length; i++) {
						if (timezone[i] == 0x00) {
							endIndex = i;
							break;
						}
					}
					try {
						String timezoneStr = new String(timezone, 0, endIndex, "US-ASCII");
						if (mTimezoneStr == null || !mTimezoneStr.equals(timezoneStr)) {
							mTimezoneStr = timezoneStr;
						}
						// Reopening the gate with a zone now cached makes the next syncTimeConfig
						// request the device clock.
						mIsTimeSync = true;
						EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));
						Debug.logSimple("mTimezoneStr: " + mTimezoneStr + ", isSupportTimezone: " + isSupport + ", mTimezoneDiff: " + mTimezoneDiff + ", size: " + size);
					}
					catch (UnsupportedEncodingException e) {
						// The zone is forgotten and the gate stays closed, since mIsTimeSync is
						// not set on this path.
						mTimezoneStr = null;
					}
				}
				break;
				case IOTYPE_USER_IPCAM_GETDEVUTCTIME_RESP: {
					// The first 8 bytes are little-endian seconds since the epoch, scaled to
					// milliseconds for Date, so 1 becomes 1000.
					ByteBuffer bb = ByteBuffer.wrap(data);
					bb.order(ByteOrder.LITTLE_ENDIAN);
					long givenUtc = bb.getLong();
					Date gmt = new Date(givenUtc * 1000);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					// Without a cached zone, mTimeStr keeps its previous value.
					if (mTimezoneStr != null) {
						TimeZone timeZone = DateConverter.timeZoneFromOffset(mTimezoneDiff);
						// An offset with no matching zone drops the reply, and the break leaves
						// the sync gate closed.
						if (timeZone == null) {
							Debug.invalidPrecondition();
							break;
						}
						mTimeStr = DateConverter.formatInZones(gmt, sdf, TimeZone.getDefault(), timeZone);
						Debug.logSimple("mTimeStr: " + mTimeStr + ", mTimezoneStr: " + mTimezoneStr);
					}
					try {
						mIsTimeSync = true;
						new Thread();
						// The receiving thread blocks for 800 ms after reopening the gate and
						// before posting the update event.
						Thread.sleep(800);
						EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETTIMEZONE_RESP: {
					// Dropping the cached zone makes the next sync read back the zone just written
					// before fetching the clock.
					mTimezoneStr = null;
					mIsTimeSync = true;
					EventBus.getDefault().post(new PtDevInfoUpdateEvent(m_strUID, 1));
				}
				break;

				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP:
					// The pending state is committed only on success; the event is posted either
					// way with the current state.
					SMsgAVIoctrlSetMotionDetectResp setMotionResp = new SMsgAVIoctrlSetMotionDetectResp(data);
					if (setMotionResp.isSuccess())
						mEnableMotion = mNextEnableMotion;
					EventBus.getDefault().post(new PtIPCamStatusEvent(new PtIPCamStatusEvent.IPCamStatus(m_strUID, mEnableMotion)));
					break;

				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP:
					SMsgAVIoctrlGetMotionDetectResp getMotionResp = new SMsgAVIoctrlGetMotionDetectResp(data);
					// Any nonzero sensitivity counts as enabled.
					if (getMotionResp.getSensitivity() == 0x00) {
						mEnableMotion = 0;

					}
					else {
						mEnableMotion = 1;
					}
					EventBus.getDefault().post(new PtIPCamStatusEvent(new PtIPCamStatusEvent.IPCamStatus(m_strUID, mEnableMotion)));
					break;

				case IOTYPE_USER_IPCAM_GETPRIVACY_RESP:
					// A parse failure is logged and no event is posted, so listeners get nothing
					// for that reply.
					try {
						EventBus.getDefault().post(new PtIPCamPrivacyMaskGetEvent(m_strUID, new SMsgAVIoctrlGetPrivacyResp(data, mVideoMode, PRIVACY_MASK_IMAGE_WIDTH, PRIVACY_MASK_IMAGE_HEIGHT).exportToPrivacyMaskRegionList()));
					}
					catch (Exception e) {
						Debug.logError(e.toString());
					}
					break;

				case IOTYPE_USER_IPCAM_SETRIVACY_RESP:
					try {
						EventBus.getDefault().post(new PtIPCamPrivacyMaskSetEvent(m_strUID, new SMsgAVIoctrlSetPrivacyResp(data).isSuccess()));
					}
					catch (Exception e) {
						Debug.logError(e.toString());
					}
					break;

				default:
					super.receiveIOCtrlData(camera, channel, avIOCtrlMsgType, data);
			}
		}
	}

	public void readPrivacyMaskSetting() {
		if (m_threadSession == null)
			return;
		if (mAVCamera == null)
			return;
		if (mConnectionStatus != 1002)
			return;
		// The answer comes back as GETPRIVACY_RESP and is posted as a PtIPCamPrivacyMaskGetEvent.
		sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, IOTYPE_USER_IPCAM_GETPRIVACY_REQ, new SMsgAVIoctrlGetPrivacyReq(m_threadSession.mCameraChannel).parseContent());
	}


	public void writePrivacyMaskSetting(@NonNull List<PrivacyMaskRegion> privacyMaskRegionList) {
		if (m_threadSession == null)
			return;
		if (mAVCamera == null)
			return;
		if (mConnectionStatus != 1002)
			return;
		// List positions map to the four mask slots; the result arrives as a
		// PtIPCamPrivacyMaskSetEvent.
		sendIOCtrl(mAVCamera, m_threadSession.mCameraChannel, IOTYPE_USER_IPCAM_SETRIVACY_REQ, new SMsgAVIoctrlSetPrivacyReq(privacyMaskRegionList, mVideoMode, PRIVACY_MASK_IMAGE_WIDTH, PRIVACY_MASK_IMAGE_HEIGHT).parseContent());
	}


	/**
	 * Payload is just the channel as a 4-byte little-endian int.
	 */
	public static class SMsgAVIoctrlGetDevUtcTimeReq {
		int channel;

		public SMsgAVIoctrlGetDevUtcTimeReq(int channel) {
			this.channel = channel;
		}

		public byte[] parseContent() {
			return Packet.intToByteArray_Little(channel);
		}
	}

	/**
	 * 8-byte payload: the channel followed by four zero reserved bytes.
	 */
	public static class SMsgAVIoctrlGetMotionDetectReq {
		int channel;
		byte[] reserved;

		public SMsgAVIoctrlGetMotionDetectReq(int channel) {
			this.channel = channel;
			this.reserved = new byte[4];
		}

		public byte[] parseContent() {
			List<byte[]> byteArrayList = new ArrayList<byte[]>(2);
			byteArrayList.add(Packet.intToByteArray_Little(channel));
			byteArrayList.add(reserved);
			return Packet.exportByteArray(byteArrayList);
		}
	}

	/**
	 * Reads the channel and sensitivity as the first two little-endian ints of the reply.
	 */
	public static class SMsgAVIoctrlGetMotionDetectResp {
		int channel;
		int sensitivity;

		public SMsgAVIoctrlGetMotionDetectResp(@NonNull byte[] data) {
			channel = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
			sensitivity = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4, 8));
		}

		public int getSensitivity() {
			return sensitivity;
		}

		/**
		 * Used by SMsgAVIoctrlSetMotionDetectReq to reuse the same two fields.
		 */
		public SMsgAVIoctrlGetMotionDetectResp(int channel, int sensitivity) {
			this.channel = channel;
			this.sensitivity = sensitivity;
		}
	}

	/**
	 * Serializes the channel and sensitivity in the same 8-byte layout the GET reply uses.
	 */
	public static class SMsgAVIoctrlSetMotionDetectReq extends SMsgAVIoctrlGetMotionDetectResp {

		public SMsgAVIoctrlSetMotionDetectReq(int channel, int sensitivity) {
			super(channel, sensitivity);
		}

		public byte[] parseContent() {
			List<byte[]> byteArrayList = new ArrayList<byte[]>(2);
			byteArrayList.add(Packet.intToByteArray_Little(channel));
			byteArrayList.add(Packet.intToByteArray_Little(sensitivity));
			return Packet.exportByteArray(byteArrayList);
		}
	}

	public static class SMsgAVIoctrlSetMotionDetectResp {
		int result;
		byte[] reserved;

		public SMsgAVIoctrlSetMotionDetectResp(@NonNull byte[] data) {
			result = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
			reserved = Arrays.copyOfRange(data, 4, 8);
		}

		public boolean isSuccess() {
			// A result of 0 means the camera accepted the setting.
			return result == 0;
		}
	}

	public static class SMsgAVIoctrlGetPrivacyReq {
		int channel;

		public SMsgAVIoctrlGetPrivacyReq(int channel) {
			this.channel = channel;
		}

		public byte[] parseContent() {
			return Packet.intToByteArray_Little(channel);
		}
	}

	public static class SMsgAVIoctrlSetPrivacyReq {
		@NonNull
		List<SPrivacyInfo> privacyInfoList;

		/**
		 * Width and height come from right minus left and bottom minus top, truncated to int, with
		 * show set to 1; left 10.7 and right 110.2 give x 10 and w 99. Null regions stay as null
		 * entries so later slots keep their positions.
		 */
		public SMsgAVIoctrlSetPrivacyReq(@NonNull List<PrivacyMaskRegion> privacyMaskRegionList, int videoMode, int backendMaskWidth, int backendMaskHeight) {
			List<SPrivacyInfo> tmpPrivacyInfoList = new ArrayList<>();
			for (PrivacyMaskRegion privacyMaskRegion : privacyMaskRegionList) {
				if (privacyMaskRegion != null)
					tmpPrivacyInfoList.add(new SPrivacyInfo((int) privacyMaskRegion.getRectf().left, (int) privacyMaskRegion.getRectf().top, (int) (privacyMaskRegion.getRectf().right - privacyMaskRegion.getRectf().left), (int) (privacyMaskRegion.getRectf().bottom - privacyMaskRegion.getRectf().top), privacyMaskRegion.getColor(), 1, videoMode, backendMaskWidth, backendMaskHeight));
				else
					tmpPrivacyInfoList.add(null);
			}
			privacyInfoList = tmpPrivacyInfoList;
		}

		public byte[] parseContent() {
			// The payload is always four 24-byte slots, 96 bytes: entries past the fourth are
			// dropped, and null or absent slots are zero-filled, which leaves show at 0.
			int size = Math.min(privacyInfoList.size(), 4);
			List<byte[]> byteArrayList = new ArrayList<byte[]>();
			for (int i = 0; i < size; i++) {
				SPrivacyInfo privacyInfo = privacyInfoList.get(i);
				if (privacyInfo != null)
					byteArrayList.add(privacyInfo.parseContent());
				else
					byteArrayList.add(new byte[4 * 6]);
			}
			for (int i = size; i < 4; i++)
				byteArrayList.add(new byte[4 * 6]);
			return Packet.exportByteArray(byteArrayList);
		}
	}

	public static class SMsgAVIoctrlSetPrivacyResp {
		int result;

		public SMsgAVIoctrlSetPrivacyResp(@NonNull byte[] data) {
			result = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0, 4));
		}

		public boolean isSuccess() {
			return result == 0;
		}
	}

	/**
	 * One mask slot: six little-endian ints in the order x, y, w, h, color, show, 24 bytes in all.
	 */
	public static class SPrivacyInfo {
		int x;
		int y;
		int w;
		int h;
		int color;
		int show;

		public SPrivacyInfo(int x, int y, int w, int h, int color, int show, int videoMode, int maskWidth, int maskHeight) {
			this.x = normalizeXViaVideoMode(x, w, videoMode, maskWidth);
			this.y = normalizeYViaVideoMode(y, h, videoMode, maskHeight);
			this.w = w;
			this.h = h;
			// Only the low 24 RGB bits are kept, so 0xFF112233 becomes 0x112233; PrivacyMaskRegion
			// adds an opaque alpha back when reading.
			this.color = color & 0xffffff;
			this.show = show;
		}

		// Mirrors the region horizontally when bit 2 of the video mode is set
		public static int normalizeXViaVideoMode(int x, int w, int videoMode, int maskWidth) {
			// A negative video mode turns mirroring off.
			if (videoMode < 0)
				return x;
			if (BitController.intersects(videoMode, 2))
				return ((x = maskWidth - x - w) >= 0) ? x : 0;
			return x;
		}

		// Mirrors the region vertically when bit 1 of the video mode is set
		public static int normalizeYViaVideoMode(int y, int h, int videoMode, int maskHeight) {
			if (videoMode < 0)
				return y;
			if (BitController.intersects(videoMode, 1))
				return ((y = maskHeight - y - h) >= 0) ? y : 0;
			return y;
		}

		public boolean isShow() {
			return show == 1;
		}

		public byte[] parseContent() {
			List<byte[]> byteArrayList = new ArrayList<>(6);
			byteArrayList.add(Packet.intToByteArray_Little(x));
			byteArrayList.add(Packet.intToByteArray_Little(y));
			byteArrayList.add(Packet.intToByteArray_Little(w));
			byteArrayList.add(Packet.intToByteArray_Little(h));
			byteArrayList.add(Packet.intToByteArray_Little(color));
			byteArrayList.add(Packet.intToByteArray_Little(show));
			return Packet.exportByteArray(byteArrayList);
		}

		public SPrivacyInfo(@NonNull byte[] data, int videoMode, int maskWidth, int maskHeight) {
			x = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 0 * 4, 1 * 4));
			y = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 1 * 4, 2 * 4));
			w = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 2 * 4, 3 * 4));
			h = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 3 * 4, 4 * 4));
			color = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 4 * 4, 5 * 4));
			show = Packet.byteArrayToInt_Little(Arrays.copyOfRange(data, 5 * 4, 6 * 4));
			// Mirroring uses the slot's own w and h and undoes itself, so a region written and
			// read back with the same mode returns its original position unless it was clamped.
			x = normalizeXViaVideoMode(x, w, videoMode, maskWidth);
			y = normalizeYViaVideoMode(y, h, videoMode, maskHeight);
		}
	}

	public static class SMsgAVIoctrlGetPrivacyResp {
		@NonNull
		SPrivacyInfo[] privacyInfos;

		/**
		 * Slot i is read from bytes i*24 to (i+1)*24 of the reply, for four slots.
		 */
		public SMsgAVIoctrlGetPrivacyResp(@NonNull byte[] data, int videoMode, int maskWidth, int maskHeight) {
			privacyInfos = new SPrivacyInfo[4];
			for (int i = 0; i < privacyInfos.length; i++) {
				privacyInfos[i] = new SPrivacyInfo(Arrays.copyOfRange(data, i * 6 * 4, (i + 1) * 6 * 4), videoMode, maskWidth, maskHeight);
			}
		}

		@NonNull
		public List<PrivacyMaskRegion> exportToPrivacyMaskRegionList() {
			List<PrivacyMaskRegion> privacyMaskRegionList = new ArrayList<>();
			for (SPrivacyInfo privacyInfo : privacyInfos) {
				if (privacyInfo != null && privacyInfo.isShow())
					privacyMaskRegionList.add(new PrivacyMaskRegion(privacyInfo.color, new RectF(privacyInfo.x, privacyInfo.y, privacyInfo.x + privacyInfo.w, privacyInfo.y + privacyInfo.h)));
				else
					privacyMaskRegionList.add(null);
			}
			return privacyMaskRegionList;
		}

		public SPrivacyInfo[] getPrivacyInfos() {
			return privacyInfos;
		}
	}

	public static class PrivacyMaskRegion {
		int color;
		RectF rectf;

		public PrivacyMaskRegion(int color, RectF rectf) {
			// Forces an opaque alpha, so 0x112233 becomes 0xFF112233; setColor stores its value
			// unchanged.
			this.color = 0xff000000 | color;
			this.rectf = rectf;
		}

		public int getColor() {
			return color;
		}

		public RectF getRectf() {
			return rectf;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setRectf(RectF rectf) {
			this.rectf = rectf;
		}
	}
}
