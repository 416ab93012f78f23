/*
 * Runs a device control page that can show up to three devices: the selected device, an IP camera
 * bound to it and an LED light bound to it. It drives their connection sessions, video streams,
 * two-way audio and ownership-transfer dialogs. loadDeviceState builds a DeviceDisplayInfo for
 * each device from uid and productIndex. refreshTask then polls on a handler through
 * refreshDevices, updateConnectionStatus2, updateStream and refreshUi, which adjust sessions, the
 * controlBits mask and view visibility. The static currentDevice names the one fragment allowed to
 * act, and many refresh paths and EventBus handlers return early for any other instance. Camera
 * SDK callbacks come back to the main thread through messageHandler codes 2022, 2023 and 2024.
 */
package tw.evvedor.devicecontrol;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.LinkProperties;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ToggleButton;
import androidx.appcompat.widget.ToggleGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.thingclips.smart.android.camera.sdk.ThingIPCSdk;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCCore;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCDpHelper;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCPTZ;
import com.thingclips.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.thingclips.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.thingclips.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.thingclips.smart.camera.middleware.widget.AbsVideoViewCallback;
import com.thingclips.smart.camera.middleware.widget.ThingCameraView;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.api.IThingDevice;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.enums.ThingDevicePublishModeEnum;
import com.tutk.IOTC.Monitor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.WBTDeviceUnEnableWifiState;
import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.backend.ResponseSharedDeviceControllableGet;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IDoorBellConnection;
import tw.selvitro.model.connection.IPlaybackEvent;
import tw.selvitro.model.connection.IViewIPCamConnection;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.events.EventEnableGwellSpeaker;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.events.PtIPCamReadyEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.firebase.WrapperCrashlytics;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.solbelio.wrapper.DevP2PViewService;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.WrapperP2PHandler;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.evvedor.BuildConfig;
import tw.evvedor.DialogConnectionError;
import tw.evvedor.DialogMessage;
import tw.evvedor.DialogVerifyPIN;
import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentWifiSetting;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.ToastWithErrorLog;
import tw.evvedor.Utility.MailCenter;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.Utility.TimeUtility;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.ViewModel.GWellOnlineAlarmViewModel;
import tw.evvedor.ViewModel.TuyaNotificationBufferModel;
import tw.evvedor.addDeviceTuya.utils.MessageUtil;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.EventTuyaBellSpeakEnable;
import tw.evvedor.events.EventUpdateGateStatus;
import tw.evvedor.events.PtDeviceSelectEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.events.PtFullScreenEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.notify.PKNotification;
import tw.evvedor.permissionManage.FragmentPermissionManageMain;
import tw.calrinor.family.FamilyManager;
import tw.calrinor.family.base.utils.ToastUtil;
import tw.lanmeto.log.Debug;
import tw.lanmeto.util.BitController;

/**
 * Abstract base for device pages. Hooks such as isGateUiShown, isPlaybackUiShown,
 * isSpecialStatusShown, isStatusImageShown, isBottomMessageShown, startPlayback, onPlaybackStop,
 * shouldSkipAutoStart and isCameraUnsupported return false or do nothing here, so a subclass turns
 * on its own areas by overriding them.
 */
public abstract class BaseFragmentDevice extends FragmentBasic{
	/**
	 * The page instance that is allowed to refresh and react to events. resumeDevice sets it and
	 * clearCurrentDevice clears it. Every instance compares itself with this value before polling,
	 * updating the UI or handling connection events.
	 */
	public static BaseFragmentDevice currentDevice;
	/**
	 * Checked in refreshDevices on API level 31 and above: a BtWbt01Connection device is not
	 * polled until both permissions are granted.
	 */
	public static String[] bluetoothPermissions = new String[]{ Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN };
	/**
	 * Static, so it is shared by all page instances. The transfer dialogs set it to true and their
	 * button handlers clear it. checkOwnerTransfer returns early while it is true, so a second
	 * transfer dialog is not stacked on the first.
	 */
	public static boolean pendingDialogFlag = false;
	/**
	 * updateStream reads this together with pendingPlaybackItem and playbackActive to decide
	 * whether to start playback.
	 */
	public PlaybackPlayingItem playingItem;
	public IThingSmartCameraP2P tuyaCameraP2p;
	public PlaybackPlayingItem pendingPlaybackItem;
	public GWellOnlineAlarmViewModel onlineAlarmModel;
	public IThingDevice tuyaDevice;
	public TuyaNotificationBufferModel notificationModel;
	public IThingIPCDpHelper ipcDpHelper;
	public boolean inCall;
	public AbsP2pCameraListener p2pCameraListener;
	public IThingIPCPTZ ptzControl;
	/**
	 * Stays at zero until showPermissionError shows its module-timeout toast. The toast needs a
	 * value of zero or less, so it is shown at most once per instance.
	 */
	public int retryCount;
	/**
	 * Set together with videoWidth through setVideoRatio from the stream info of
	 * PtIPCamReadyEvent. If either is zero or less, resizeStreamView leaves the view size
	 * unchanged.
	 */
	public float videoHeight;
	public float videoWidth;
	public HomeBean homeBean;
	public ThingCameraView cameraView;
	public Drawable normalIcon;
	public Drawable warningIcon;
	public Unbinder unbinder;
	public FragmentGWellP2PView gwellView;

	@BindView(R.id.areaTuyaRetry)
	ConstraintLayout areaTuyaRetry;
	@BindView(R.id.areaTuyaDirectionControl)
	ConstraintLayout bottomareaTuyaDirectionControl;
	@BindView(R.id.btnTuyaDirection)
	ImageView btnTuyaDirection;
	@BindView(R.id.btnTuyaDirectionControl)
	ImageView btnTuyaDirectionControl;
	@BindView(R.id.btnTuyaDirectionRestore)
	ImageView btnTuyaDirectionRestore;
	@BindView(R.id.btnTuyaVoice)
	ImageView btnTuyaVoice;
	@BindView(R.id.cl_device_info_bottom_area)
	ConstraintLayout clDeviceControlBottomArea;
	@BindView(R.id.cl_device_info_top_area)
	ConstraintLayout clDeviceControlTopArea;
	@BindView(R.id.clGateControlArea)
	ConstraintLayout clGateControlArea;
	@BindView(R.id.clPhoneCallArea)
	ConstraintLayout clPhoneCallArea;
	@BindView(R.id.clPlayBackArea)
	ConstraintLayout clPlayBackArea;
	@BindView(R.id.clSpecialStatusArea)
	ConstraintLayout clSpecialStatusArea;
	@BindView(R.id.frameLayout_Speace)
	FrameLayout frameLayoutSpeace;
	@BindView(R.id.guideline_Bottom_Of_Top_Area)
	Guideline guidelineBottomOfTopArea;
	@BindView(R.id.guideline_Top_Of_Bottom_Area)
	Guideline guidelineTopOfBottomArea;
	@BindView(R.id.imgBtnClose)
	Button imgBtnClose;
	@BindView(R.id.imgBtnLedLight)
	Button imgBtnLedLight;
	@BindView(R.id.imgBtnOpen)
	Button imgBtnOpen;
	@BindView(R.id.imgBtnPause)
	Button imgBtnPause;
	@BindView(R.id.imgBtnWalk)
	Button imgBtnWalk;
	@BindView(R.id.img_control_page_bottom_layout_accessories_cam)
	ImageView imgControlPageBottomAccessoriesCam;
	@BindView(R.id.img_control_page_bottom_layout_accessories_led)
	ImageView imgControlPageBottomAccessoriesLed;
	@BindView(R.id.img_control_page_bottom_layout_Calendar)
	ImageView imgControlPageBottomCalendar;
	@BindView(R.id.img_control_page_bottom_layout_ChowBellEx)
	ImageView imgControlPageBottomChowBellEx;
	@BindView(R.id.img_control_page_bottom_layout_External)
	ImageView imgControlPageBottomExternal;
	@BindView(R.id.img_control_page_bottom_layout_Led)
	ImageView imgControlPageBottomLed;
	@BindView(R.id.img_control_page_bottom_layout_Live)
	ImageView imgControlPageBottomLive;
	@BindView(R.id.img_control_page_bottom_layout_MicroPhone)
	ImageView imgControlPageBottomMicroPhone;
	@BindView(R.id.img_control_page_bottom_layout_Motion_detect)
	ImageView imgControlPageBottomMotionDetect;
	@BindView(R.id.img_device_status)
	ImageView imgDeviceStatus;
	@BindView(R.id.imgPlaybackRecord)
	ImageView imgPlaybackRecord;
	@BindView(R.id.iv_special_status_img)
	ImageView imgSpecialStatusImage;
	@BindView(R.id.imgTuyaRetry)
	ImageView imgTuyaRetry;
	@BindView(R.id.ll_control_page_bottom_layout)
	LinearLayout llControlPageBottomLayout;
	@BindView(R.id.frameLayout_P2PView)
	FrameLayout mGWellp2pViewFrameLayout;
	@BindView(R.id.iv_alarm_image)
	ImageView mIvAlarmImage;
	@BindView(R.id.lottie_img_phone_call)
	LottieAnimationView mLottieImgPhoneCall;
	@BindView(R.id.rl_tuya_camera_video)
	protected RelativeLayout mTuyaCameraVideoLayout;
	/**
	 * Set by onPause when this was the current page. onResume reads it to call resumeDevice once,
	 * and resumeDevice sets it again when the page is not yet registered on EventBus.
	 */
	public boolean paused;
	public DeviceDisplayInfo primaryInfo;
	public DeviceDisplayInfo secondaryInfo;
	@BindView(R.id.pb_top_progressBar)
	ProgressBar pbTopProgressBar;
	@BindView(R.id.imgPlayBackStatus)
	ImageView playbackStatus;
	public DeviceDisplayInfo tertiaryInfo;
	/**
	 * Bit mask handled only through addControlBit, clearControlBit and hasControlBit. The values
	 * passed are 1, 2, 8, 0x10 and 0x20. startStream sets 0x10, which blocks panel toggling and
	 * full-screen switching until PtIPCamReadyEvent clears it. isStreaming reads 0x8 and 0x10.
	 */
	public int controlBits;
	@BindView(R.id.rv_playback)
	RecyclerView rvPlayBack;
	@BindView(R.id.top_video_screen_horizontal)
	ImageView screenTurnHorizontal;
	@BindView(R.id.top_video_screen_vertical)
	ImageView screenTurnVertical;
	@BindView(R.id.tbConnectionBt)
	ToggleButton tbConnectionBt;
	@BindView(R.id.tbConnectionNet)
	ToggleButton tbConnectionNet;
	@BindView(R.id.tbgroupConnectionSelector)
	ToggleGroup tbgroupConnectionSelector;
	@BindView(R.id.top_control_panel)
	ConstraintLayout topControlPanel;
	@BindView(R.id.top_video_resolution)
	ImageView topVideoResolution;
	@BindView(R.id.top_video_sound)
	ImageView topVideoSound;
	@BindView(R.id.top_video_speak)
	ImageView topVideoSpeak;
	@BindView(R.id.tutkMonitor)
	Monitor tutkMonitor;
	@BindView(R.id.tuyaScreenVertical)
	ImageView tuyaScreenVertical;
	@BindView(R.id.tvBottomMessage)
	TextView tvBottomMessage;
	@BindView(R.id.tv_no_playback_data)
	TextView tvNoPlaybackData;
	@BindView(R.id.tvPlaybackMsg)
	TextView tvPlaybackMsg;
	@BindView(R.id.tv_special_status_msg)
	TextView tvSpecialStatusMsg;
	@BindView(R.id.tvTopErrorMessage)
	TextView tvTopErrorMessage;
	@BindView(R.id.tvTopMessage)
	TextView tvTopMessage;
	@BindView(R.id.tvTuyaRetry)
	TextView tvTuyaRetry;
	@BindView(R.id.tvTuyaRetryMsg)
	TextView tvTuyaRetryMsg;
	@BindView(R.id.viewBackgroundBlack)
	View viewBackgroundBlack;
	@BindView(R.id.viewTuyaDirectionDown)
	View viewTuyaDirectionDown;
	@BindView(R.id.viewTuyaDirectionLeft)
	View viewTuyaDirectionLeft;
	@BindView(R.id.viewTuyaDirectionRight)
	View viewTuyaDirectionRight;
	@BindView(R.id.viewTuyaDirectionUp)
	View viewTuyaDirectionUp;
	public Context context;
	public DeviceBean deviceBean;
	@BindView(R.id.zoom_switch)
	ImageView zoomSwitch;
	/**
	 * loadDeviceState sets this to false when the selected device is itself an IP camera with
	 * priority 0. Once false, startStream, updateStream, resumeDevice past its common part, and
	 * the Tuya click handlers do nothing.
	 */
	public boolean controlsEnabled = true;
	public String ownerAccount = "";
	public boolean ownershipPending = false;
	public boolean panelAllowed = true;
	/**
	 * Filled in onViewCreated with product types "186" and "244". toggleVoiceTalk and
	 * handleMicTouch check only whether a key is present, and a present key changes how muting is
	 * combined with starting and stopping talk.
	 */
	public Map productSkipMap = new HashMap<>();
	/**
	 * When true, isStreaming returns true before any other check. onDestroyView resets it.
	 */
	public boolean busy = false;
	/**
	 * Holds the last result of device.checkFirmwareUpgrade. While it is true, checkFirmwareUpdate
	 * makes no new request and returns false. showLoadingState uses it to offer the module upgrade
	 * link.
	 */
	public boolean firmwareChecking = false;
	public Date lastFirmwareCheck = null;
	/**
	 * controlAllowed and streamAllowed together gate the stream, the panel toggles and orientation
	 * handling. resumeDevice sets both from hasDevice, and onPauseCleanup clears controlAllowed so
	 * that updateStream stops the stream.
	 */
	public boolean controlAllowed = true;
	public boolean streamAllowed = true;
	public boolean streamStarted = false;
	public boolean playbackMode = false;
	public boolean playbackActive = false;
	public boolean talking = false;
	public boolean bluetoothFailHandled = false;
	public boolean fullScreen = false;
	public boolean orientationChanged = false;
	/**
	 * Delay in milliseconds before the next refreshTask run. updateConnection sets it to 1000 for
	 * status 1002 and back to 800 when it re-runs verification.
	 */
	public int reconnectDelay = 800;
	public Handler refreshHandler = new Handler();
	/**
	 * One polling round. Removing its own callbacks first leaves at most one copy queued.
	 * updateConnectionStatus2 posts it again after reconnectDelay while the fragment is resumed,
	 * so the loop keeps running until onPause or onPauseCleanup removes it.
	 */
	public Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshHandler.removeCallbacks(refreshTask);
			refreshDevices();
			updateConnectionStatus2();
			if(secondaryInfo != null){
				updateStream();
			}
			refreshUi();
		}
	};
	public Handler panelHandler = new Handler();
	/**
	 * Posted 2500 ms after each toggleControlPanel call. It slides the top panel down only if the
	 * panel exists and is still shown, so a panel the user has already closed is left alone.
	 */
	public Runnable hidePanelTask = new Runnable() {
		@Override
		public void run() {
			panelHandler.removeCallbacks(hidePanelTask);
			if(topControlPanel == null || !topControlPanel.isShown()){
				return;
			}
			topControlPanel.setVisibility(View.GONE);
			final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
			topControlPanel.startAnimation(animation);
		}
	};
	public Handler alarmTimeoutTaskHandler = new Handler();
	/**
	 * Posted with a 20000 ms delay when startStream accepts an incoming alarm call. If the call is
	 * not answered before then, closeOnlineCall ends it and returns to the device list.
	 */
	public Runnable alarmTimeoutTask = new Runnable() {
		@Override
		public void run() {
			alarmTimeoutTaskHandler.removeCallbacks(alarmTimeoutTask);
			closeOnlineCall();
		}
	};
	public DialogVerifyPIN pinDialog = null;
	public DialogMessage messageDialog = null;
	public DialogMessage noticeDialog = null;
	public DialogMessage bluetoothDialog = null;
	public boolean hdEnabled = true;
	public boolean speakerOn = true;
	public boolean micOn = false;
	public boolean audioSupported = false;
	/**
	 * Holds the value the camera reports after setMute succeeds. speakerOn is derived from it: 1
	 * means speakerOn is true, any other number means false.
	 */
	public int muteState = 1;
	public boolean upsideDown = false;
	public Handler reconnectHandler = new Handler();
	/**
	 * Posted 2000 ms after retryTuyaConnect. If a preview has succeeded by then, p2pConnected is
	 * true and the task does nothing, so it acts only as a fallback for startTuyaP2p.
	 */
	public Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			reconnectHandler.removeCallbacks(reconnectTask);
			if(p2pConnected){
				return;
			}
			startTuyaP2p();
		}
	};
	public String tuyaDeviceId = null;
	public boolean bellRinging = false;
	public IThingIPCCore camera = null;
	public boolean tuyaReady = false;
	/**
	 * startStream, retryTuyaConnect and resumeDevice set it to false while a Tuya connection is
	 * being attempted. The SDK callbacks set it back to true. shouldShowProgress keeps the spinner
	 * visible while it is false.
	 */
	public boolean p2pReady = true;
	public boolean p2pConnected = false;
	public boolean tuyaConnected = false;
	/**
	 * Read from the "p2pType" entry of the device skills map in initTuyaData. It is -1 when the
	 * map is null or empty.
	 */
	public int p2pType = -1;
	/**
	 * When tuyaBlocked or previewBlocked is true, startStream skips its Tuya branch.
	 * previewBlocked also stops startTuyaPreview and startTuyaP2p from starting a preview.
	 * resumeDevice resets only tuyaBlocked.
	 */
	public boolean tuyaBlocked = false;
	public boolean previewBlocked = false;
	// Forwards the speaker echo to the camera and reconnects when the session drops
	public AbsP2pCameraListener talkbackListener = new AbsP2pCameraListener(){
		@Override
		public void onReceiveSpeakerEchoData(ByteBuffer pcm, int sampleRate) {
			if (tuyaCameraP2p != null) {
				Debug.logVerbose("BaseFragment_Tuya\u9023\u7dda_onReceiveSpeakerEchoData()");
				// Copies capacity bytes of the echo buffer into a new array, then passes that
				// array and its length to the camera as talk data.
				int length = pcm.capacity();
				Log.d("DebugLog","receiveSpeakerEchoData pcmlength "+ length + " sampleRate "+sampleRate);
				byte[] pcmByteBuffer = new byte[length];
				pcm.get(pcmByteBuffer, 0, length);
				tuyaCameraP2p.sendAudioTalkData(pcmByteBuffer, length);
			}
		}

		@Override
		public void onSessionStatusChanged(Object o, int sessionId, int sessionStatus) {
			super.onSessionStatusChanged(o, sessionId, sessionStatus);
			Debug.logVerbose("BaseFragment_Tuya\u9023\u7dda_onSessionStatusChanged()_sessionId = " + sessionId);
			Debug.logVerbose("BaseFragment_Tuya\u9023\u7dda_onSessionStatusChanged()_sessionStatus = " + sessionStatus);
			// Session status -3 or -105 makes the listener reconnect with the stored tuyaDeviceId.
			// The result is posted as message 2033, with 1 for failure and 0 for success.
			if (sessionStatus == -3 || sessionStatus == -105) {
				tuyaCameraP2p.connect(tuyaDeviceId, new OperationDelegateCallBack() {
					@Override
					public void onFailure(int sessionId, int requestId, int errCode) {
						messageHandler.sendMessage(MessageUtil.getMessage(2033, 1));
					}

					@Override
					public void onSuccess(int sessionId, int requestId, String data) {
						messageHandler.sendMessage(MessageUtil.getMessage(2033, 0));
					}
				});
			}
		}
	};
	protected View rootView = null;
	/**
	 * Shows the top panel when an animation starts. toggleControlPanel installs it as the panel's
	 * layout animation listener.
	 */
	public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			ViewSetter.setVisibility(topControlPanel, View.VISIBLE);
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};
	/**
	 * maxVolume and volume are read once from the music stream in raiseVolume, and zero means not
	 * yet read. onPause and setTalkEnabled(false) write volume back through restoreVolume.
	 */
	public int maxVolume = 0;
	public int volume = 0;
	/**
	 * Starts true so the page opens showing "Loading...". Error paths and preview callbacks set it
	 * to false, and resetControlState, resumeDevice and the retry click set it to true again.
	 */
	public boolean loading = true;
	public boolean errorShown = false;
	public int tuyaErrorCode = 0;
	public boolean errorFlag = false;
	/**
	 * Brings camera SDK results back to the main thread. 2022 is a talk-start result, 2023 a
	 * talk-stop result and 2024 a mute result; each handler treats arg1 0 as success and anything
	 * else as failure. Messages are dropped while the fragment is not visible, so no views are
	 * updated on a hidden page.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!isVisible()) {
				return;
			}
			switch (msg.what) {
				case 2022:
					onTalkResult(msg);
					break;
				case 2023:
					onMicResult(msg);
					break;
				case 2024:
					onSpeakerResult(msg);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	public String uid;
	public int productIndex;

	public BaseFragmentDevice() {
	}

	/**
	 * uid and productIndex set here can be replaced: onCreateView reads the "Uid" and "Product
	 * Index" arguments and assigns them again.
	 */
	public BaseFragmentDevice(String uid, int productIndex) {
		this.uid = uid;
		this.productIndex = productIndex;
		Debug.logVerbose("TuyasDK\u6574\u5408_BaseFragment_\u9032\u5165BaseFragment_Uid = " + this.uid);
	}

	/**
	 * result is the accept value passed to sendPermissionRequest. 0 stores "/cancelled" and 1
	 * stores "/succeed" on the cached device, and any other value changes nothing there. In every
	 * case ownershipPending is cleared.
	 */
	private void onOwnerTransferListLoaded(int result, BackendRestCmdModel.DeviceListCallbackEvent event) {
		BasicDevice device = PKApplication.findDevice(uid);
		if (device != null && result == 0) {
			device.setSwitchOwnerInfo("/cancelled");
		} else if (device != null && result == 1) {
			device.setSwitchOwnerInfo("/succeed");
		}
		ownershipPending = false;
	}

	/**
	 * Runs only when the backend answers HTTP 201 and a context is still attached. The device list
	 * is then reloaded and its callback is chosen by what: 3 goes to onManagerTransferListLoaded
	 * and 2 goes to onOwnerTransferListLoaded, both receiving the accept value. Any other what
	 * reloads nothing.
	 */
	private void onPermissionTransferResponse(int what, int accept, BackendRestCmdModel.PermissionTransferCallbackEvent event) {
		if (getContext() == null) {
			return;
		}
		if (event.getResponse().code() == 201) {
			if (what == 3) {
				tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(listEvent -> onManagerTransferListLoaded(accept, listEvent));
			} else if (what == 2) {
				tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(listEvent -> onOwnerTransferListLoaded(accept, listEvent));
			}
		}
	}

	/**
	 * Posted to the UI thread by releaseCameraListener so that child views are removed on the
	 * thread that owns them.
	 */
	private void clearCameraView() {
		ViewGroup group = cameraView;
		if (group != null) {
			group.removeAllViews();
		}
	}

	/**
	 * onMicClick, onSpeakClick and onTalkClick all flip talking through setTalkEnabled with
	 * request code 1, the code onRequestPermissionsResult uses to resume after a microphone grant.
	 */
	private void onMicClick(View view) {
		setTalkEnabled(!talking, 1);
	}

	private void onSpeakClick(View view) {
		setTalkEnabled(!talking, 1);
	}

	/**
	 * Switches the selected device to network mode (0) depending on its uuid type and whether its
	 * priority is 3. WBT01_ONLY_BT below priority 3 keeps its mode, and at priority 3 it only gets
	 * the Wi-Fi notice. WBT01 below priority 3 switches. WBT01 at priority 3 opens the Wi-Fi
	 * setting page when its stored skip flag is set and its product type is not "193" or "243";
	 * otherwise it switches. Every other uuid type switches.
	 */
	private void onNetConnectionClick(View v) {
		if(currentDevice != this){
			return;
		}
		SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
		if(primaryInfo.getDevice().getUuidType().equals("WBT01_ONLY_BT") && primaryInfo.getDevice().getPriority() != 3) {
			// Bluetooth-only devices without admin rights keep their mode
		} else if (primaryInfo.getDevice().getUuidType().equals("WBT01") && primaryInfo.getDevice().getPriority() != 3){
			updateDevicePriority(primaryInfo, 0);
		} else if(primaryInfo.getDevice().getUuidType().equals("WBT01_ONLY_BT") && primaryInfo.getDevice().getPriority() == 3){
			showWbtWifiNotice();
		} else if(primaryInfo.getDevice().getUuidType().equals("WBT01") && primaryInfo.getDevice().getPriority() == 3){
			Map<String, WBTDeviceUnEnableWifiState> deviceUnEnableWifiStatus = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();
			if((deviceUnEnableWifiStatus.get(primaryInfo.getDevice().getUuid()) != null && deviceUnEnableWifiStatus.get(primaryInfo.getDevice().getUuid()).ismIsSkip() )
					&& !(primaryInfo.getDevice().getProductType().equals("193") || primaryInfo.getDevice().getProductType().equals("243"))
			){
				EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWifiSetting.createWithUid(primaryInfo.getDevice().getUuid())));
			} else {
				updateDevicePriority(primaryInfo, 0);
				if((primaryInfo.getDevice().getProductType().equals("193") || primaryInfo.getDevice().getProductType().equals("243"))
						&& (deviceUnEnableWifiStatus.get(primaryInfo.getDevice().getUuid()) != null && deviceUnEnableWifiStatus.get(primaryInfo.getDevice().getUuid()).ismIsSkip() )
				){
					// For products "193" and "243" a skip flag that is set is cleared and saved
					// right after switching, so the next tap takes the same switch branch again.
					Map<String, WBTDeviceUnEnableWifiState> mapTagWBTDeviceUnEnableWIFIStatus = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();
					WBTDeviceUnEnableWifiState wbtDeviceUnEnableWifiState = mapTagWBTDeviceUnEnableWIFIStatus.get(primaryInfo.getDevice().getUuid());
					if(wbtDeviceUnEnableWifiState.ismIsSkip()){
						wbtDeviceUnEnableWifiState.setmIsSkip(false);
						mapTagWBTDeviceUnEnableWIFIStatus.put(primaryInfo.getDevice().getUuid(), wbtDeviceUnEnableWifiState);
						SharedPreferencesDatabase.getInstance().saveMapWBTDeviceUnEnableWIFIStatus(mapTagWBTDeviceUnEnableWIFIStatus);
					}
				}
			}
		} else {
			updateDevicePriority(primaryInfo, 0);
		}
	}

	/**
	 * Switches the selected device to Bluetooth mode (1). Only the current page reacts.
	 */
	private void onBtConnectionClick(View v) {
		if(currentDevice != this){
			return;
		}
		updateDevicePriority(primaryInfo, 1);
	}

	/**
	 * Resizes only when the bounds really change. A layout pass that keeps the same bounds, such
	 * as the one caused by resizeStreamView's own requestLayout, does not resize again.
	 */
	private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if(left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
			resizeOnLayout(left, top, right, bottom);
		}
	}

	private void onTalkClick(View v) {
		setTalkEnabled(!talking, 1);
	}

	/**
	 * The three check methods run 3000 ms after a device-list event. If the device is still
	 * missing from the account, each shows a logged long toast with the device name and leaves the
	 * page through back navigation.
	 */
	private void checkPrimaryDeviceExists(Activity activity) {
		if (!PKApplication.isDeviceExist(primaryInfo.getDevice().getUuid())) {
			ToastWithErrorLog.makeLoggedToast(activity, primaryInfo.getDevice().getDisplayName() + ", " + getString(2131887243), primaryInfo.getDevice().getUuid(), Toast.LENGTH_LONG).show();
			getActivity().onBackPressed();
		}
	}

	private void checkSecondaryDeviceExists(Activity activity) {
		if (!PKApplication.isDeviceExist(secondaryInfo.getDevice().getUuid())) {
			ToastWithErrorLog.makeLoggedToast(activity, secondaryInfo.getDevice().getDisplayName() + ", " + getString(2131887243), secondaryInfo.getDevice().getUuid(), Toast.LENGTH_LONG).show();
			getActivity().onBackPressed();
		}
	}

	private void checkTertiaryDeviceExists(Activity activity) {
		if (!PKApplication.isDeviceExist(tertiaryInfo.getDevice().getUuid())) {
			ToastWithErrorLog.makeLoggedToast(activity, tertiaryInfo.getDevice().getDisplayName() + ", " + getString(2131887243), tertiaryInfo.getDevice().getUuid(), Toast.LENGTH_LONG).show();
			getActivity().onBackPressed();
		}
	}

	/**
	 * Fallback run 3000 ms after a device-list event in which all shown devices existed. If the
	 * camera has been removed by then, the device state is rebuilt.
	 */
	private void reloadIfDeviceRemoved() {
		if (secondaryInfo != null && !PKApplication.isDeviceExist(secondaryInfo.getDevice().getUuid())) {
			loadDeviceState();
		}
	}

	public static void onBluetoothDialogConfirm(View view) {
	}

	private void onFirmwareUpgradeClick(View view) {
		EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDevInfo.newInstance(uid, productIndex)));
	}

	/**
	 * Declines with accept 0 and no account, using the transfer kind in what. Clearing
	 * pendingDialogFlag lets checkOwnerTransfer show later dialogs.
	 */
	private void onTransferDecline(DialogMessage dialogMessage, int what, View view) {
		dialogMessage.dismissAllowingStateLoss();
		pendingDialogFlag = false;
		sendPermissionRequest(what, 0, null);
	}

	/**
	 * Accepts with accept 1 and names the requester as the account to transfer to.
	 */
	private void onTransferAccept(DialogMessage dialogMessage, int what, String requester, View view) {
		dialogMessage.dismissAllowingStateLoss();
		pendingDialogFlag = false;
		sendPermissionRequest(what, 1, requester);
	}

	/**
	 * Declines as transfer kind 1 and reloads the device list with no callback so that the cached
	 * transfer state is refreshed.
	 */
	private void onPermissionDecline(DialogMessage dialogMessage, View view) {
		dialogMessage.dismissAllowingStateLoss();
		pendingDialogFlag = false;
		sendPermissionRequest(1, 0, null);
		tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(null);
	}

	private void onPinDialogDismiss(DialogInterface dialogInterface) {
		showPermissionManageDialog();
	}

	/**
	 * Accepting opens a PIN dialog in account-setup mode that cannot be cancelled and is bound to
	 * this device's connection. When it closes, the permission-management prompt follows.
	 */
	private void onPermissionAccept(DialogMessage dialogMessage, View view) {
		dialogMessage.dismissAllowingStateLoss();
		pendingDialogFlag = false;
		DialogVerifyPIN dialogVerifyPIN = new DialogVerifyPIN(context, 2131951905, DialogVerifyPIN.MODE_ACCOUNT_SETUP);
		dialogVerifyPIN.bindConnection(getUid(), PKApplication.getDeviceConnection(getUid()));
		dialogVerifyPIN.setCancelable(false);
		dialogVerifyPIN.show();
		dialogVerifyPIN.setOnDismissListener(dialogInterface -> onPinDialogDismiss(dialogInterface));
	}

	/**
	 * On HTTP 201 a centred short toast confirms the request and the device list is reloaded.
	 * Other responses are ignored.
	 */
	private void onPermissionTransferDone(BackendRestCmdModel.PermissionTransferCallbackEvent event) {
		if (event.getResponse().code() == 201) {
			Toast toast = Toast.makeText(getContext(), 2131886342, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(null);
		}
	}

	/**
	 * Sends the owner-transfer request with accept value 2 and no account.
	 */
	private void onOwnerTransferConfirm(DialogMessage dialogMessage, View view) {
		dialogMessage.dismiss();
		tw.evvedor.model.wrapper.BackendRestCmdModel.requestPermissionTransferByOwner(uid, 2, null, event -> onPermissionTransferDone(event));
	}

	/**
	 * Needs a response body. The admin account it contains is put into both the title and the
	 * message of a confirm dialog, and the positive button sends the transfer. A missing response
	 * only calls Debug.invalidPrecondition.
	 */
	private void onDeviceUserLoaded(BackendRestCmdModel.DeviceUserCallbackEvent event) {
		if (event.getResponse() != null && event.getResponse().body() != null) {
			String account = ((ResponseDeviceUser) event.getResponse().body()).getAdminUser().account;
			DialogMessage dialogMessage = DialogMessage.create();
			dialogMessage.setTitleText(getString(2131886340, account)).setMessage(getString(2131886339, account))
					.setNegativeButton(getString(2131887518), null).setPositiveButton(getString(2131887577), view -> onOwnerTransferConfirm(dialogMessage, view));
			dialogMessage.showDialog(getChildFragmentManager());
			return;
		}
		Debug.invalidPrecondition();
	}

	public static void closeDialog(DialogMessage dialogMessage, View view) {
		dialogMessage.dismiss();
	}

	public static void closeTransferFailDialog(DialogMessage dialogMessage, View view) {
		dialogMessage.dismiss();
	}

	/**
	 * Dismissing the failure dialog in any way sends a decline (accept 0) for the transfer kind it
	 * was shown for.
	 */
	private void onTransferFailDismiss(int what, DialogInterface dialogInterface) {
		sendPermissionRequest(what, 0, null);
	}

	public static void clearCurrentDevice() {
		currentDevice = null;
	}

	public static void onCancelledDialogConfirm(DialogMessage dialogMessage, View view) {
		dialogMessage.dismiss();
		pendingDialogFlag = false;
	}

	private void onChangePinDismiss(DialogInterface dialogInterface) {
		showPermissionManageDialog();
	}

	/**
	 * Opens a PIN dialog in account-setup mode. When that dialog closes,
	 * showPermissionManageDialog runs.
	 */
	private void onChangePinClick(DialogMessage dialogMessage, View view) {
		dialogMessage.dismiss();
		pendingDialogFlag = false;
		DialogVerifyPIN dialogVerifyPIN = new DialogVerifyPIN(context, 2131951905, DialogVerifyPIN.MODE_ACCOUNT_SETUP);
		dialogVerifyPIN.bindConnection(getUid(), PKApplication.getDeviceConnection(getUid()));
		dialogVerifyPIN.setCancelable(false);
		dialogVerifyPIN.show();
		dialogVerifyPIN.setOnDismissListener(dialogInterface -> onChangePinDismiss(dialogInterface));
	}

	/**
	 * Opens the permission management page for this uid with the value 3.
	 */
	private void onPermissionManageClick(DialogMessage dialogMessage, View view) {
		dialogMessage.dismissAllowingStateLoss();
		EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentPermissionManageMain().withDevice(getUid(), 3)));
	}

	public static void onPermissionManageCancel(DialogMessage dialogMessage, View view) {
		dialogMessage.dismissAllowingStateLoss();
	}

	/**
	 * Retries from the error text. A Wbt01Connection only re-reads its device info, while other
	 * connections restart their session. The camera and light records are marked as displayed
	 * again and bluetoothFailHandled is cleared, so a new Bluetooth failure is reported again.
	 */
	private void retryConnection(View v) {
		if (primaryInfo.getDevice().getConnection() instanceof Wbt01Connection) {
			((Wbt01Connection) primaryInfo.getDevice().getConnection()).readDeviceInfo();
		} else {
			primaryInfo.getDevice().restartConnectionSess();
		}
		bluetoothFailHandled = false;
		if (secondaryInfo != null) {
			secondaryInfo.setDisplayed(true);
		}
		if (tertiaryInfo != null) {
			tertiaryInfo.setDisplayed(true);
		}
		PKApplication.disableViewTemporarily(tvTopErrorMessage, 300);
	}

	/**
	 * The status is read when the user taps, not when the listener is set, and it is passed as the
	 * error code with an empty message.
	 */
	private void onConnectionErrorRetry(IConnection connection, View v) {
		Debug.logVerbose("\u9580\u6a5f__\u9023\u7dda\u7570\u5e38\u63d0\u793a\u8655\u7406 = " + connection.getStatus());
		showConnectionError(connection.getStatus(), "");
	}

	public static BaseFragmentDevice getCurrentFragment() {
		return currentDevice;
	}

	/**
	 * Requests the shared-device detail. The SharedDetailCallbackEvent handler then runs
	 * handleConnectionState again for the selected device.
	 */
	private void onShareRemoveClick(PKDevice pkDevice, View view) {
		showOfflineToast();
		tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDetail(uid, pkDevice.getShareCode(), null);
		PKApplication.disableViewTemporarily(tvTopErrorMessage, 300);
	}

	private void onRetryClick4(View v) {
		showPinDialog();
		PKApplication.disableViewTemporarily(tvTopErrorMessage, 300);
	}

	/**
	 * Flips the stored orientation and publishes it as data point 103. The state stays local if
	 * publishing fails.
	 */
	private void onTuyaDirectionClick(View v) {
		upsideDown = !upsideDown;
		setUpsideDown(upsideDown);
	}

	/**
	 * Asks for clarity 2 while hdEnabled is true and 4 while it is false. setVideoClarity sets
	 * hdEnabled to whether the camera answers "4", so each successful tap toggles the mode.
	 */
	private void onVideoResolutionClick(View v) {
		Debug.logVerbose("\u4e0a\u65b9\u756b\u8cea\u6309\u9215\u4e8b\u4ef6");
		setVideoClarity(hdEnabled ? 2 : 4);
	}

	/**
	 * The sound icon runs the voice-talk and mute toggle, while the speak icon (onSpeakerClick)
	 * runs the microphone toggle.
	 */
	private void onSoundClick(View view) {
		toggleVoiceTalk();
	}

	private void onSpeakerClick(View view) {
		toggleMicrophone();
	}

	/**
	 * Toggles the panel only while control and stream are allowed and bit 0x10 is clear.
	 */
	private void onViewClick(View v){
		if(controlAllowed && streamAllowed && !hasControlBit(0x10)) {
			toggleControlPanel(topControlPanel.isShown());
		}
	}

	/**
	 * Callback for transfer kind 3. Accept 1 sets the cached device to priority 2, and accept 0
	 * clears ownershipPending. The device's switch-owner date is saved whenever the device is
	 * found, so checkOwnerTransfer does not announce the same change twice.
	 */
	private void onManagerTransferListLoaded(int result, BackendRestCmdModel.DeviceListCallbackEvent event) {
		BasicDevice device = PKApplication.findDevice(uid);
		if (device != null) {
			if (result == 0) {
				ownershipPending = false;
			} else if (result == 1) {
				device.setPriority(2);
			}
			TimeUtility.saveSwitchOwnerDate(uid, device.getSwitchOwnerDate());
		}
	}

	public void resetPanelAllowed() {
		panelAllowed = true;
	}

	public boolean isSpecialStatusShown(){
		return false;
	}

	/**
	 * Fits the stream view to the available height and keeps the video's aspect ratio. targetWidth
	 * = videoWidth × availableHeight / videoHeight; for example a 1920×1080 stream in 540 px gives
	 * 960. If that is wider than the background, both sides are scaled by background width /
	 * targetWidth: with a 720 px wide background the factor is 0.75 and the view becomes 720×405.
	 * Otherwise the view is set to 960×540.
	 */
	public final void resizeStreamView(View view, int availableHeight, View background) {
		if (view == null || background == null) {
			Debug.invalidPrecondition();
			return;
		}
		if (!(videoHeight <= 0) && !(videoWidth <= 0)) {
			float targetWidth = videoWidth * (availableHeight / videoHeight);
			if (getActivity() == null) {
				return;
			}
			int screenHeight = background.getHeight();
			int screenWidth = background.getWidth();
			Debug.writeDebug("\u87a2\u5e55Height = " + screenHeight);
			Debug.writeDebug("\u87a2\u5e55Width = " + screenWidth);
			float newHeight;
			float newWidth;
			// Scale down when the stream is wider than the background
			if (Math.round(targetWidth) > screenWidth) {
				float factor = screenWidth / targetWidth;
				newHeight = availableHeight * factor;
				newWidth = factor * targetWidth;
			} else {
				// Zero here means no scaling was needed, and the layout parameters below then use
				// availableHeight and the rounded targetWidth.
				newWidth = 0;
				newHeight = 0;
			}
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = (newHeight > 0) ? Math.round(newHeight) : availableHeight;
			layoutParams.width = (newWidth > 0) ? Math.round(newWidth) : Math.round(targetWidth);
			view.setLayoutParams(layoutParams);
			view.requestLayout();
		}
	}

	/**
	 * Updates the top area for the current page only. Full screen hides the message and the
	 * connection selector. During a call most indicators and stream layers are hidden, and at most
	 * one stream layer is shown, chosen by the secondary connection type.
	 */
	public void refreshTopBar() {
		if (currentDevice != this) {
			return;
		}

		if(fullScreen){
			ViewSetter.setVisibility(tvTopMessage, View.GONE);
			ViewSetter.setVisibility(tbgroupConnectionSelector, View.GONE);
			ViewSetter.setVisibility(frameLayoutSpeace, View.GONE);
		} else {
			ViewSetter.setVisibility(tbgroupConnectionSelector, !inCall && shouldShowConnectionSelector() ? View.VISIBLE : View.INVISIBLE);
			ViewSetter.setVisibility(frameLayoutSpeace, !inCall && shouldShowConnectionSelector() ? View.VISIBLE : View.INVISIBLE);
			updateMessageText();
			ViewSetter.setVisibility(tvTopMessage, View.VISIBLE);
		}

		ViewSetter.setVisibility(imgDeviceStatus, !inCall && isStatusImageShown() ? View.VISIBLE : View.GONE);

		boolean isAvapiStreamActive = !inCall && isAvapiStreamActive();
		boolean isGWellStreamActive = !inCall && isGwellUiShown();
		boolean isTuyaStreamActive = !inCall && isTuyaStreamActive();
		boolean isAnyStreamActive = isAvapiStreamActive || isGWellStreamActive || isTuyaStreamActive;

		ViewSetter.setVisibility(viewBackgroundBlack, isAnyStreamActive ? View.VISIBLE : View.GONE);
		ViewSetter.setVisibility(tutkMonitor, isAvapiStreamActive ? View.VISIBLE : View.GONE);
		ViewSetter.setVisibility(mGWellp2pViewFrameLayout, isGWellStreamActive ? View.VISIBLE : View.GONE);
		ViewSetter.setVisibility(mTuyaCameraVideoLayout, isTuyaStreamActive ? View.VISIBLE : View.GONE);

		ViewSetter.setVisibility(mIvAlarmImage, isCallActive() ? View.VISIBLE : View.GONE);
		ViewSetter.setVisibility(mLottieImgPhoneCall, updatePhoneCallAnimation() ? View.VISIBLE : View.GONE);

		if(!inCall){
			updateTopVideoButtons();
		}

		if(normalIcon == null){
			normalIcon = getResources().getDrawable(2131231194);
			normalIcon.setBounds(0, 0, normalIcon.getMinimumWidth(), normalIcon.getMinimumHeight());
		}
		if(warningIcon == null){
			warningIcon = getResources().getDrawable(2131231238);
			warningIcon.setBounds(0, 0, warningIcon.getMinimumWidth(), warningIcon.getMinimumHeight());
		}
		// A Tuya camera keeps showing its spinner during a call, while other connection types hide
		// it.
		if(secondaryInfo != null && secondaryInfo.getConnection2() instanceof TuyaConnection){
			ViewSetter.setVisibility(pbTopProgressBar, shouldShowProgress() ? View.VISIBLE : View.GONE);
		} else {
			ViewSetter.setVisibility(pbTopProgressBar, !inCall && shouldShowProgress() ? View.VISIBLE : View.GONE);
		}
		// For a GWell doorbell, errorFlag shows the error text, hides the spinner and ends the
		// refresh early. GWell and Tuya devices show only the loading or firmware state, and other
		// devices go through the full error mapping in updateErrorMessage.
		if(primaryInfo != null && primaryInfo.getConnection2() instanceof GWellDoorBellConnection){
			if(errorFlag){
				ViewSetter.setVisibility(tvTopErrorMessage, View.VISIBLE);
				ViewSetter.setVisibility(pbTopProgressBar, View.GONE);
				return;
			}
			ViewSetter.setVisibility(tvTopErrorMessage, !inCall && showLoadingState() ? View.VISIBLE : View.GONE);
		} else if (primaryInfo != null && primaryInfo.getConnection2() instanceof TuyaConnection){
			ViewSetter.setVisibility(tvTopErrorMessage, !inCall && showLoadingState() ? View.VISIBLE : View.GONE);
		} else {
			ViewSetter.setVisibility(tvTopErrorMessage, !inCall && updateErrorMessage() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Detaches the preview listener, stops the preview with no callback and releases the device
	 * instance. tuyaDevice is set to null, so later publishDps calls are skipped.
	 */
	public void releaseCameraResources(){
		if(tuyaCameraP2p != null) {
			tuyaCameraP2p.removeOnP2PCameraListener(p2pCameraListener);
			tuyaCameraP2p.stopPreview(null);
		}
		if(tuyaDevice != null){
			tuyaDevice.unRegisterDevListener();
			tuyaDevice.onDestroy();
			tuyaDevice = null;
		}
	}

	/**
	 * Sets which top buttons appear for the camera type. Everything is hidden first and then shown
	 * per type: GWell gets only the speak button with its talking icon, Avapi gets mirror and flip
	 * except during playback, and Tuya gets resolution, sound, speak and its own flip button. The
	 * zoom icon reflects fullScreen.
	 */
	public void updateTopVideoButtons() {
		if (secondaryInfo != null) {
			ViewSetter.setVisibility(topVideoResolution, View.GONE);
			ViewSetter.setVisibility(topVideoSound, View.GONE);
			ViewSetter.setVisibility(topVideoSpeak, View.GONE);
			if (DeviceDisplayInfo.connectionOf(secondaryInfo) instanceof GWellDoorBellConnection) {
				ViewSetter.setVisibility(screenTurnHorizontal, View.GONE);
				ViewSetter.setVisibility(screenTurnVertical, View.GONE);
				ViewSetter.setVisibility(topVideoSpeak, View.VISIBLE);
				topVideoSpeak.setImageResource(talking ? 2131231477 : 2131231476);
			} else if (DeviceDisplayInfo.connectionOf(secondaryInfo) instanceof PKAvapiConnection) {
				ViewSetter.setVisibility(screenTurnHorizontal, playbackMode ? View.GONE : View.VISIBLE);
				ViewSetter.setVisibility(screenTurnVertical, playbackMode ? View.GONE : View.VISIBLE);
			} else if (DeviceDisplayInfo.connectionOf(secondaryInfo) instanceof TuyaConnection) {
				ViewSetter.setVisibility(topVideoResolution, View.VISIBLE);
				ViewSetter.setVisibility(topVideoSound, View.VISIBLE);
				ViewSetter.setVisibility(topVideoSpeak, View.VISIBLE);
				ViewSetter.setVisibility(tuyaScreenVertical, View.VISIBLE);
				ViewSetter.setVisibility(screenTurnHorizontal, View.GONE);
				ViewSetter.setVisibility(screenTurnVertical, View.GONE);
				topVideoResolution.setImageResource(hdEnabled ? 2131231475 : 2131231474);
			} else {
				Debug.invalidPrecondition();
			}
			ViewSetter.setVisibility(playbackStatus, playbackMode ? View.VISIBLE : View.GONE);
			Glide.with(getActivity()).load(fullScreen ? 2131231213 : 2131231119).into(zoomSwitch);
		}
	}

	/**
	 * Refits the stream view after the top area changes size. Avapi resizing is wrapped in a try
	 * block and failures are logged. GWell is resized directly, and other camera types are left
	 * unchanged.
	 */
	public void resizeOnLayout(int left, int top, int right, int bottom) {
		if (secondaryInfo == null) {
			return;
		}

		Rect r = new Rect(left, top, right, bottom);
		clDeviceControlTopArea.getDrawingRect(r);
		IConnection iConnection = secondaryInfo.getConnection2();
		if (iConnection instanceof PKAvapiConnection) {
			try {
				resizeStreamView(
						tutkMonitor,
						viewBackgroundBlack.getHeight(),
						clDeviceControlTopArea
				);
			} catch (Exception exception) {
				Debug.logError("tutkMonitor resetStreamViewSize Exception = " + exception.getMessage());
			}
		} else if (iConnection instanceof GWellDoorBellConnection) {
			resizeStreamView(
					mGWellp2pViewFrameLayout,
					viewBackgroundBlack.getHeight(),
					clDeviceControlTopArea
			);
		}
	}

	/**
	 * Sets up the top error text and returns whether it should be shown. A priority 0 device never
	 * shows it. Status 1003 shows permission errors, statuses outside 1004–1008 with an unchanged
	 * link show the loading state, and offline shows a generic retry. Otherwise the numeric error
	 * code selects a message: "-42" and "-48" share one, and a code that is not numeric or not
	 * listed becomes 0 and falls through to the status-based text.
	 */
	public boolean updateErrorMessage(){
		if(primaryInfo == null){
			return false;
		}

		PKDevice bD = primaryInfo.getDevice();
		IConnection iConnection = primaryInfo.getConnection2();
		if (bD.getPriority() == 0) {
			return false;
		}

		if(normalIcon == null){
			normalIcon = getResources().getDrawable(2131231194);
			normalIcon.setBounds(0, 0, normalIcon.getMinimumWidth(), normalIcon.getMinimumHeight());
		}
		if(warningIcon == null){
			warningIcon = getResources().getDrawable(2131231238);
			warningIcon.setBounds(0, 0, warningIcon.getMinimumWidth(), warningIcon.getMinimumHeight());
		}

		// Clears the previous click listener so that a stale handler from an earlier state cannot
		// run.
		tvTopErrorMessage.setOnClickListener(null);
		if (iConnection.getStatus() == 1003) {
			loading = false;
			return showPermissionError(bD, iConnection);
		}

		// For PKRdtConnection this compares network links and shows a dialog whenever they differ,
		// so it runs on every pass that reaches this point.
		boolean linkPropertyChanged = checkLinkChanged(iConnection);
		if (iConnection.getStatus() != 1004 && iConnection.getStatus() != 1005 && iConnection.getStatus() != 1006
				&& iConnection.getStatus() != 1007 && iConnection.getStatus() != 1008 && !linkPropertyChanged) {
			return showLoadingState();
		}

		if (!PKApplication.getInstance().isOnline()) {
			tvTopErrorMessage.setText(2131886445);
			tvTopErrorMessage.setCompoundDrawablesRelative(normalIcon, null, null, null);
			tvTopErrorMessage.setOnClickListener( (View v) -> retryConnection(v));
			return true;
		}

		int errorCode = 0;
		try{
			errorCode = Integer.parseInt(iConnection.getErrorCode());
		}catch(Exception e){
			// a non-numeric error code is handled as an unknown error
		}
		Debug.logVerbose("\u8a2d\u5099__\u66f4\u65b0\u932f\u8aa4\u63d0\u793a = " + errorCode);
		String message;
		switch(errorCode){
			case -22:
				message = getString(2131886607);
				break;
			case -48:
			case -42:
				message = getString(2131886608);
				break;
			case -768:
				message = getString(2131886609);
				break;
			case -10008:
			case -10005:
				message = getString(2131886610);
				break;
			case -10006:
				message = getString(2131886611);
				break;
			case -90:
			case -44:
			case -23:
			case -19:
				message = getString(2131886606);
				break;
			case -10016:
			case -10010:
			case -10009:
			case -10004:
			case -10003:
			case -10002:
			case -502:
			case -60:
			case -47:
			case -46:
			case -45:
			case -43:
			case -41:
			case -40:
			case -33:
			case -32:
			case -31:
			case -29:
			case -24:
			case -1:
				message = getString(2131886605);
				break;
			default:
				errorCode = 0;
				message = "";
				break;
		}

		tvTopErrorMessage.setCompoundDrawablesRelative(normalIcon,null,null,null);
		// A mapped code sets errorShown and stops loading. The click handler opens the connection
		// error dialog with the code and message captured here.
		if (message != null && !message.equals("")) {
			errorShown = true;
			loading = false;
			tvTopErrorMessage.setText(getString(2131886445));
			final int finalCode = errorCode;
			final String finalMessage = message;
			tvTopErrorMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Debug.logVerbose("\u9580\u6a5f__\u9023\u7dda\u7570\u5e38\u63d0\u793a\u8655\u7406 = " + finalCode);
					showConnectionError(finalCode, finalMessage);
				}
			});
			return true;
		}
		// Fallback for unmapped codes: status 1007 gets its own text and every other case gets the
		// generic one. The click handler reports the status as it is when tapped.
		loading = false;
		errorShown = true;
		if(iConnection.getStatus() == 1007) {
			tvTopErrorMessage.setText(2131886444);
		} else {
			tvTopErrorMessage.setText(2131886445);
		}
		tvTopErrorMessage.setOnClickListener((View v) -> onConnectionErrorRetry(iConnection, v));
		return true;
	}

	/**
	 * Writes the cached volume back to the music stream and plays the volume-change sound. Nothing
	 * happens without an activity.
	 */
	public void restoreVolume() {
		if(getActivity() != null){
			AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	/**
	 * Always returns true once any early exit is passed, so the permission text is shown. For a
	 * PKRdtConnection with a PIN set but not verified and module firmware below 2.0, a
	 * verification within the last 1000 ms returns false to give it time. Otherwise a timeout
	 * toast is shown once and retryCount is raised so it does not repeat. Shared devices get a
	 * text that requests the share detail, and other devices get a warning icon and the PIN
	 * dialog.
	 */
	public boolean showPermissionError(PKDevice bD, IConnection connection) {
		if(connection instanceof PKRdtConnection && connection.isSetPin() && !connection.isVerified() && retryCount <= 0){
			Double verFirmwareVersionCode = ((PKRdtConnection) connection).exportModuleFwVersionCode();
			if(verFirmwareVersionCode != null && verFirmwareVersionCode < 2.0){
				if(connection.getLatestVerifyConnectionDate() != null &&( (new Date()).getTime() - connection.getLatestVerifyConnectionDate().getTime() < 1000L) ){
					return false;
				}

				ToastWithErrorLog.makeLoggedToast(PKApplication.getInstance(), "Timeout, maybe you can update a new module", connection.getUID(), Toast.LENGTH_LONG).show();
				retryCount++;
			}
		}

		if (bD.isSharedDevice()) {
			tvTopErrorMessage.setCompoundDrawablesRelative(normalIcon, null, null, null);
			tvTopErrorMessage.setText(2131886547);
			tvTopErrorMessage.setOnClickListener(view -> onShareRemoveClick(bD, view));
		} else {
			tvTopErrorMessage.setCompoundDrawablesRelative(warningIcon, null, null, null);
			tvTopErrorMessage.setText(2131886446);
			tvTopErrorMessage.setOnClickListener(view -> onRetryClick4(view));
		}

		return true;
	}

	/**
	 * Sends the mute flag to the camera. On success, the returned data is parsed as muteState and
	 * speakerOn is derived from it, and message 2024 refreshes the sound icons.
	 */
	public void setCameraMute(int flag) {
		if (tuyaCameraP2p == null) {
			return;
		}

		tuyaCameraP2p.setMute(flag, new OperationDelegateCallBack() {
			@Override
			public void onFailure(int sessionId, int requestId, int errCode) {
				messageHandler.sendMessage(MessageUtil.getMessage(2024, 1));
			}

			@Override
			public void onSuccess(int sessionId, int requestId, String data) {
				muteState = Integer.valueOf(data);
				speakerOn = muteState == 1;
				messageHandler.sendMessage(MessageUtil.getMessage(2024, 0));
			}
		});
	}

	/**
	 * Builds the top message from the role text and the remaining share time. Roles come from
	 * priority 0–3 when the feature flag is on. Share mode 0 adds a fixed suffix, mode 1 adds the
	 * expiry date as dd/MM/yyyy, and mode 2 adds an end time rounded down to a quarter hour.
	 * Always returns true when primaryInfo is set.
	 */
	public boolean updateMessageText() {
		if(primaryInfo == null){
			return false;
		}
		BasicDevice baseDevice = primaryInfo.getDevice();
		String expiryMessage = "";
		String ownerMessage;

		if(FeatureAccessPriority.isAppFeatureEnabled()){
			int priority = baseDevice.getPriority();
			if (priority == 0) {
				ownerMessage = "";
			} else if (priority == 1) {
				ownerMessage = getString(2131887433);
			} else if (priority == 2) {
				ownerMessage = getString(2131887434);
			} else if (priority == 3) {
				ownerMessage = getString(2131887435);
			} else {
				Debug.invalidPrecondition();
				ownerMessage = "";
			}
		} else {
			ownerMessage = "";
		}

		if(BuildConfig.flagCopy4){
			if (baseDevice.getPriority() == 0) {
				expiryMessage = getString(2131886442);
			} else if (baseDevice.getPriority() == 2 || baseDevice.getPriority() == 1) {
				ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem mapItem = baseDevice.getSuccessfulResponseSharedDeviceUuidMapItem();
				if (mapItem != null) {
					int shareMode = mapItem.getShareMode();
					if (shareMode == 0) {
						expiryMessage = "/ " + getString(2131887449);
					} else if (shareMode == 1) {
						Date expiryTime = mapItem.exportExpiryTime(TimeZone.getDefault());
						DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
						expiryMessage = "/ " + String.format(getString(2131887470), dateFormat.format(expiryTime));
					} else if (shareMode == 2) {
						if (mapItem.getRemainingControllableMin() == null) {
							Debug.invalidPrecondition();
						} else if (mapItem.getRemainingControllableMin().intValue() > 0) {
							// Round the end of the controllable period down to a quarter hour
							Calendar futureCalendar = Calendar.getInstance();
							// One minute is added before rounding. At 10:07 with 30 minutes left
							// this gives 10:38, and the minute becomes 38 / 15 × 15 = 30, so 10:30
							// is shown. At 10:50 with 20 minutes left it gives 11:11 and shows
							// 11:00.
							futureCalendar.add(Calendar.MINUTE, mapItem.getRemainingControllableMin().intValue() + 1);
							futureCalendar.set(Calendar.MINUTE, (futureCalendar.get(Calendar.MINUTE) / 15) * 15);
							DateFormat timeFormat = new SimpleDateFormat("HH:mm");
							expiryMessage = "/ " + String.format(getString(2131887470), timeFormat.format(futureCalendar.getTime()));
						}
					} else {
						Debug.invalidPrecondition();
					}
				}
			}
		}

		if (tvTopMessage != null) {
			tvTopMessage.setText(String.format("%s%s", ownerMessage, expiryMessage));
		}
		return true;
	}

	/**
	 * Publishes data point 148 as true with the automatic publish mode. Success is only logged and
	 * errors are ignored.
	 */
	public void sendElectricLockCommand() {
		if (tuyaDevice != null) {
			tuyaDevice.publishDps("{\"148\": true}", ThingDevicePublishModeEnum.ThingDevicePublishModeAuto, new IResultCallback() {
				@Override
				public void onSuccess() {
					Debug.logVerbose("Electric-lock 1  triggered.");
				}

				@Override
				public void onError(String code, String error) {
				}
			});
		}
	}

	/**
	 * Decides whether the spinner is shown. For a Tuya camera it is hidden at priority 0, at
	 * status 1003 or after an error, and shown while not connected or not ready. If a connection
	 * exists but p2pReady is false, p2pReady is set and true is still returned, so the spinner
	 * goes away on the next pass. For other devices it follows errorShown and then loading.
	 */
	public boolean shouldShowProgress() {
		if(secondaryInfo != null && secondaryInfo.getConnection2() instanceof TuyaConnection){
			if(secondaryInfo.getDevice().getPriority() == 0){
				return false;
			}
			if(secondaryInfo.getConnection2().getStatus() == 1003) {
				return false;
			}
			if(errorShown){
				return false;
			}
			boolean connected = p2pConnected;
			if(!connected || !p2pReady){
				if(connected){
					p2pReady = true;
				}
				return true;
			}
		}
		if(errorShown) {
			return false;
		}
		if(loading) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the video size used by resizeStreamView. The arguments are given height first, then
	 * width.
	 */
	public final void setVideoRatio(float height, float width) {
		videoHeight = height;
		videoWidth = width;
	}

	/**
	 * Only for an Avapi camera. With control and stream allowed, it returns false at priority 0
	 * and true otherwise. When not allowed, the result comes from the isCameraUnsupported hook.
	 */
	public final boolean isAvapiStreamActive() {
		if (secondaryInfo == null) {
			return false;
		}
		if (!(secondaryInfo.getConnection2() instanceof PKAvapiConnection)) {
			return false;
		}
		if(controlAllowed && streamAllowed){
			BasicDevice device = secondaryInfo.getDevice();
			IConnection iConnection = secondaryInfo.getConnection2();
			if(device.getPriority() == 0){
				return false;
			}
			if(iConnection.getStatus() == 1002){
				iConnection.isVerified();
			}
			return true;
		}
		return isCameraUnsupported();
	}

	/**
	 * panelShown tells which way to go: true slides the panel down and hides it, and false slides
	 * it up and shows it. The 2500 ms auto-hide timer is restarted in both cases.
	 */
	public void toggleControlPanel(boolean panelShown) {
		ViewSetter.setVisibility(topControlPanel, panelShown ? View.GONE : View.VISIBLE);
		final Animation animation = AnimationUtils.loadAnimation(getContext(), panelShown ? R.anim.slide_down : R.anim.slide_up);
		topControlPanel.startAnimation(animation);
		topControlPanel.setLayoutAnimationListener(animationListener);
		panelHandler.removeCallbacks(hidePanelTask);
		panelHandler.postDelayed(hidePanelTask, 2500L);
	}

	/**
	 * Has side effects as well as a result: each call installs the Tuya click handlers. Past the
	 * first two checks secondaryInfo is known to be set, so controlAllowed becomes true and
	 * streamAllowed keeps its value. The result is therefore streamAllowed, or the
	 * isCameraUnsupported hook when streamAllowed is false. With controls disabled it returns true
	 * before installing anything.
	 */
	public final boolean isTuyaStreamActive() {
		if (secondaryInfo == null) {
			return false;
		}
		if (!(secondaryInfo.getConnection2() instanceof TuyaConnection)) {
			return false;
		}

		if (!controlsEnabled) {
			return true;
		}

		mTuyaCameraVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!controlsEnabled){
					return;
				}
				toggleControlPanel(topControlPanel.isShown());
			}
		});

		cameraView.setViewCallback(new AbsVideoViewCallback() {
			@Override
			public void videoViewClick() {
				if(!controlsEnabled){
					return;
				}
				super.videoViewClick();
				if(topControlPanel != null){
					toggleControlPanel(topControlPanel.isShown());
				}
			}
		});

		controlAllowed = hasDevice();
		streamAllowed = hasDevice() && streamAllowed;

		if(controlAllowed && streamAllowed){
			mTuyaCameraVideoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!controlsEnabled){
						return;
					}
					toggleControlPanel(topControlPanel.isShown());
				}
			});

			topVideoResolution.setOnClickListener(v -> onVideoResolutionClick(v));
			topVideoSound.setOnClickListener(v -> onSoundClick(v));
			topVideoSpeak.setOnClickListener(v -> onSpeakerClick(v));
			tuyaScreenVertical.setOnClickListener(v -> onTuyaDirectionClick(v));
			return true;
		}
		return isCameraUnsupported();
	}

	/**
	 * Shows the connection error dialog. The negative button mails a report with the account,
	 * product type, uuid and code. The positive button resets the control state and retries by
	 * connection type: Tuya re-initialises and reconnects, GWell resumes, Wbt01 refreshes from
	 * cache, and others restart the session and show the camera and light again.
	 */
	public void showConnectionError(int errorCode, String message) {
		DialogConnectionError dialog = new DialogConnectionError(context, 2131951905, errorCode, message);
		dialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debug.logVerbose("\u9023\u7dda\u7570\u5e38__\u554f\u984c\u53cd\u994b__\u6839\u64daerrorCode = " + errorCode);
				String subject = context.getString(2131886625);
				String body = "1. USER_ACCOUNT = " + SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().getAccount()
						+ "\n2. DEVICE_TYPE = " + primaryInfo.getDevice().getProductType() + "\n3. UUID = "
						+ primaryInfo.getDevice().getUuid() + "\n4. ERROR_CODE = " + String.valueOf(errorCode);
				MailCenter.getInstance(getActivity()).sendMail(subject, body);
				dialog.dismiss();
			}
		});
		dialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetControlState();
				if (primaryInfo.getConnection2() instanceof TuyaConnection) {
					Debug.logVerbose("Tuya\u9023\u7dda\u7570\u5e38__\u518d\u8a66\u4e00\u6b21");
					initTuyaData();
					startTuyaP2p();
					Debug.logVerbose("BaseFragment__onResumeTuyaCameraConnection()_3");
				} else if (primaryInfo.getConnection2() instanceof GWellDoorBellConnection) {
					Debug.logVerbose("\u6280\u5a01\u9023\u7dda\u7570\u5e38__\u518d\u8a66\u4e00\u6b21");
					resumeDevice();
				} else {
					if (primaryInfo.getDevice().getConnection() instanceof Wbt01Connection) {
						refreshDeviceFromCache();
					} else {
						primaryInfo.getDevice().restartConnectionSess();
					}
					bluetoothFailHandled = false;
					if (secondaryInfo != null) {
						secondaryInfo.setDisplayed(true);
					}
					if (tertiaryInfo != null) {
						tertiaryInfo.setDisplayed(true);
					}
					try {
						PKApplication.disableViewTemporarily(tvTopErrorMessage, 300);
					} catch (Exception e) {
						Debug.logError(e.toString());
					}
				}
				resetControlState();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Top bar first, then the lower area guidelines. Only the current page redraws.
	 */
	public void refreshUi() {
		if (currentDevice != this) {
			return;
		}
		refreshTopBar();
		updateLayoutGuidelines();
	}

	/**
	 * Cannot be cancelled. The positive button opens the Wi-Fi setting page only for WBT01, and
	 * other uuid types just close the dialog.
	 */
	public final void showWbtWifiNotice() {
		DialogMessage dialogMessage = DialogMessage.create();
		dialogMessage.setCancelable(false);
		dialogMessage.setTitleText(getString(2131887784))
				.setMessage(getString(2131886534))
				.setPositiveButton(getString(2131887534), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BasicDevice baseDevice = primaryInfo.getDevice();
						dialogMessage.dismiss();
						if (baseDevice.getUuidType().equals("WBT01")) {
							EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWifiSetting.createWithUid(primaryInfo.getDevice().getUuid())));
						} else if (baseDevice.getUuidType().equals("WBT01_ONLY_BT")) {
							// Bluetooth-only devices have no Wi-Fi setting page
						}
					}
				})
				.setNegativeButton(getString(2131887518), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogMessage.dismiss();
					}
				})
				.showDialog(getChildFragmentManager());
	}

	/**
	 * Works only while the camera session is connecting. It asks for RECORD_AUDIO with code 11
	 * first. With audio support and a product outside productSkipMap, talk starts when speakerOn
	 * is true and stops when it is false. The mute request always sends the opposite of speakerOn:
	 * speakerOn true sends 0, and success then sets speakerOn to false, so each tap toggles it.
	 */
	public void toggleVoiceTalk() {
		if(tuyaCameraP2p != null && tuyaCameraP2p.isConnecting()){
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 11);
				return;
			}

			if (audioSupported) {
				if(productSkipMap.get(primaryInfo.getDevice().getProductType()) == null) {
					if (!speakerOn) {
						stopAudioTalk();
					} else {
						startAudioTalk();
					}
				}
			} else if(speakerOn){
				stopAudioTalk();
			}
			Debug.logVerbose("\u8072\u97f3\u6309\u9215\u4e8b\u4ef6");
			setCameraMute(!speakerOn ? 1 : 0);
		}
	}

	/**
	 * The positive button runs onTransferDecline and the negative button runs onTransferAccept.
	 * The dialog cannot be cancelled, and pendingDialogFlag stays true until one of them is
	 * pressed.
	 */
	public final void showTransferRequestDialog(int what, String requester, String deviceName) {
		DialogMessage dialogMessage = DialogMessage.create();
		pendingDialogFlag = true;
		dialogMessage.setTitleText(getString(2131886345)).setMessage(getString(2131886347, requester, deviceName, getString(2131887434).toUpperCase()))
				.setPositiveButton(getString(2131887530), view -> onTransferDecline(dialogMessage, what, view))
				.setNegativeButton(getString(2131887512), view -> onTransferAccept(dialogMessage, what, requester, view));
		dialogMessage.setCancelable(false);
		dialogMessage.showDialog(getChildFragmentManager());
	}

	/**
	 * Same layout as showTransferRequestDialog, but for transfer kind 1: declining sends the
	 * refusal, and accepting leads to PIN setup and then the permission-management prompt.
	 */
	public final void showManagerTransferDialog(String requester, String deviceName) {
		DialogMessage dialogMessage = DialogMessage.create();
		pendingDialogFlag = true;
		dialogMessage.setTitleText(getString(2131886345)).setMessage(getString(2131886346, requester, deviceName))
				.setPositiveButton(getString(2131887530), view -> onPermissionDecline(dialogMessage, view))
				.setNegativeButton(getString(2131887512), view -> onPermissionAccept(dialogMessage, view));
		dialogMessage.setCancelable(false);
		dialogMessage.showDialog(getChildFragmentManager());
	}

	/**
	 * Loads the device's admin user and asks this user to confirm the owner transfer through
	 * onDeviceUserLoaded.
	 */
	public void requestOwnerTransfer() {
		tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(uid, event -> onDeviceUserLoaded(event));
	}

	public final void showMessageDialog(String title, String msg) {
		DialogMessage dialogMessage = DialogMessage.create();
		dialogMessage.setTitleText(title)
				.setMessage(msg)
				.setNegativeButton(getContext().getString(2131887558), view -> closeDialog(dialogMessage, view))
				.showDialog(getChildFragmentManager());
	}

	/**
	 * Dismissing the dialog in any way sends a decline for what through onTransferFailDismiss.
	 */
	public final void showTransferFailedDialog(int what, String identity) {
		DialogMessage dialogMessage = DialogMessage.create();
		dialogMessage.setTitleText(getString(2131886328)).setMessage(getString(2131886326, identity))
				.setNegativeButton(getString(2131887558), view -> closeTransferFailDialog(dialogMessage, view));
		dialogMessage.setCancelable(false);
		dialogMessage.showDialog(getChildFragmentManager());
		dialogMessage.setDismissListener(dialogInterface -> onTransferFailDismiss(what, dialogInterface));
	}

	/**
	 * pendingDialogFlag is raised before the status is checked. Only "/cancelled" and
	 * "/wait_for_change_pin" build a dialog, and the button of each clears the flag.
	 */
	public final void showTransferStatusDialog(String status, String account) {
		DialogMessage dialogMessage = DialogMessage.create();
		pendingDialogFlag = true;
		if (status.equals("/cancelled")) {
			String title = getString(2131886328);
			String message = getString(2131886327, account);
			dialogMessage.setTitleText(title).setMessage(message).setNegativeButton(getString(2131887558), view -> onCancelledDialogConfirm(dialogMessage, view))
					.showDialog(getChildFragmentManager());
		} else if (status.equals("/wait_for_change_pin")) {
			String title = getString(2131886338);
			String message = getString(2131886337, account);
			dialogMessage.setCancelable(false);
			dialogMessage.setTitleText(title).setMessage(message).setNegativeButton(getString(2131887552), view -> onChangePinClick(dialogMessage, view))
					.showDialog(getChildFragmentManager());
		}
	}

	/**
	 * Does nothing when a PIN dialog is still registered on EventBus, so two dialogs for the same
	 * device are not opened. A successful verification stores the PIN on the device and saves it,
	 * and both outcomes refresh the UI.
	 */
	public final void showPinDialog() {
		if (primaryInfo == null) {
			return;
		}
		if (pinDialog != null && pinDialog.isEventBusRegistered()) {
			return;
		}
		PKDevice device = primaryInfo.getDevice();
		pinDialog = new DialogVerifyPIN(getActivity(), 2131951905, DialogVerifyPIN.MODE_VERIFY);
		pinDialog.bindConnection(device.getUuid(), device.getConnection());
		pinDialog.setOnConnectListener(new DialogVerifyPIN.OnConnectListener() {
			@Override
			public void onFailed() {
				refreshUi();
			}

			@Override
			public void onSucceeded() {
				if (primaryInfo == null) {
					return;
				}
				refreshUi();
				device.setPinCodeLogged(primaryInfo.getConnection2().getPinCode());
				PKApplication.getInstance().saveDevice(device);
			}
		});
		if (!pinDialog.isShowing()) {
			pinDialog.show();
		}
	}

	/**
	 * Adds the GWell video child fragment only once, when the camera is a GWell doorbell and the
	 * ABI is supported. A fragment manager that is not available ends the method quietly.
	 * gwellView is assigned only after the commit, and startStream and detachGwellView use it to
	 * tell whether the view exists.
	 */
	public void setupFragmentLifecycle(FragmentGWellP2PView.ILifecycleChangeListener iLifecycleChangeListener) {
		if (secondaryInfo == null) {
			return;
		}
		if(getContext() == null){
			Debug.invalidPrecondition();
			return;
		}
		if(!(secondaryInfo.getConnection2() instanceof GWellDoorBellConnection)){
			return;
		}

		if(gwellView != null){
			return;
		}
		if(!FeatureAccessPriority.isGWellAbiSupported()){
			ToastWithErrorLog.makeLoggedToast(getContext(),"Doesn't support ChowBell device.", "GWEll device not support", Toast.LENGTH_LONG).show();
			return;
		}
		FragmentGWellP2PView fragmentGWellP2PView = FragmentGWellP2PView.newInstance(((GWellDoorBellConnection) secondaryInfo.getConnection2()).getUID());
		fragmentGWellP2PView.setLifecycleChangeListener(iLifecycleChangeListener);

		FragmentManager fragmentManager;
		try{
			fragmentManager = getChildFragmentManager();
		}catch(IllegalStateException ex){
			Debug.logMessage(ex.getMessage());
			return;
		}

		fragmentGWellP2PView.setClickListener(v -> onViewClick(v));
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(2131362234, fragmentGWellP2PView);
		ft.addToBackStack(null);
		ft.commit();

		gwellView = fragmentGWellP2PView;
	}

	/**
	 * Lets the user open permission management after a PIN setup, or close the prompt.
	 */
	public final void showPermissionManageDialog() {
		DialogMessage dialogMessage = DialogMessage.create();
		dialogMessage.setTitleText(context.getString(2131887421)).setMessage(context.getString(2131886353))
				.setPositiveButton(context.getString(2131887420), view -> onPermissionManageClick(dialogMessage, view))
				.setNegativeButton(context.getString(2131887544), view -> onPermissionManageCancel(dialogMessage, view)).showDialog(getChildFragmentManager());
	}

	public void addControlBit(int bit) {
		controlBits = BitController.setBit(controlBits, bit);
	}

	/**
	 * Works only while the camera session is connecting, and leaves the talk and mute handling to
	 * handleMicTouch.
	 */
	public void toggleMicrophone() {
		if(tuyaCameraP2p != null && tuyaCameraP2p.isConnecting()){
			Debug.logVerbose("\u9ea5\u514b\u98a8\u6309\u9215\u4e8b\u4ef6");
			handleMicTouch();
		}
	}

	/**
	 * accept is 0 to decline, 1 to accept and 2 for an owner request. what selects which
	 * device-list callback runs after an HTTP 201 reply.
	 */
	public final void sendPermissionRequest(int what, int accept, String account) {
		tw.evvedor.model.wrapper.BackendRestCmdModel.requestPermissionTransferByOwner(uid, accept, account, event -> onPermissionTransferResponse(what, accept, event));
	}

	/**
	 * Returns false when there is no selected device. Otherwise it returns checkFirmwareUpdate's
	 * answer for that device.
	 */
	public boolean needsFirmwareUpdate() {
		if (primaryInfo == null) {
			return false;
		}
		if (checkFirmwareUpdate(primaryInfo.getDevice())) {
			return true;
		}
		return false;
	}

	/**
	 * Publishes data point 103 as JSON, for example {"103": true}, with no callback.
	 */
	public final void setUpsideDown(boolean upsideDown) {
		if (tuyaDevice == null) {
			return;
		}
		tuyaDevice.publishDps("{\"103\": " + upsideDown + "}", null);
	}

	/**
	 * Runs only while no earlier check returned true and the gate feature is on. A check made less
	 * than 3000 ms after the last one returns true without asking the device again. Otherwise the
	 * result is stored in firmwareChecking, so after a true result later calls return false until
	 * onDestroyView clears the flag.
	 */
	public final synchronized boolean checkFirmwareUpdate(PKDevice device) {
		if (!firmwareChecking && FeatureAccessPriority.isGateFeatureEnabled(device)) {
			// Results younger than three seconds are reused
			if (lastFirmwareCheck != null && new Date().getTime() - lastFirmwareCheck.getTime() < 3000L) {
				return true;
			}
			Debug.logVerbose("\u958b\u59cb\u97cc\u9ad4\u66f4\u65b0\u6aa2\u67e5");
			firmwareChecking = device.checkFirmwareUpgrade();
			lastFirmwareCheck = new Date();
			return firmwareChecking;
		}
		return false;
	}

	/**
	 * Shows a logged short toast only when the app reports offline and a context is attached.
	 */
	public final void showOfflineToast() {
		Context context = getContext();
		if (!PKApplication.getInstance().isOnline() && context != null) {
			ToastWithErrorLog.makeLoggedToast(context, getString(2131886445), "is Online = " + PKApplication.getInstance().isOnline(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts the stream for the given connection, except for priority 0 devices or disabled
	 * controls. Avapi needs the monitor attached to a window. GWell needs its child view, which is
	 * created on the first call. Tuya builds a fresh session when none is connected.
	 */
	public void startStream(IConnection iConnection) {
		BasicDevice basicDevice = PKApplication.findDevice(iConnection.getUID());
		if(basicDevice != null && basicDevice.getPriority() == 0){
			return;
		}

		if(!controlsEnabled){
			return;
		}

		if (iConnection instanceof PKAvapiConnection) {
			if(tutkMonitor == null || !tutkMonitor.isAttachedToWindow()){
				return;
			}
			((PKAvapiConnection)iConnection).startIPCamStream(getActivity(), tutkMonitor);
			// Bit 0x10 blocks panel toggling until PtIPCamReadyEvent clears it.
			addControlBit(0x10);
			streamStarted = true;
		} else if(iConnection instanceof GWellDoorBellConnection) {
			FragmentGWellP2PView gWellP2PView = gwellView;
			if(gWellP2PView != null){
				if(!gWellP2PView.isAdded()){
					return;
				}
				if(inCall){
					return;
				}

				// An alarm whose source id maps to this camera turns the start into an incoming
				// call. The snapshot is saved as <files dir>/<uid>.jpg, the 20000 ms timeout is
				// started, the ringer alert plays, inCall is set and the stored alarm is cleared
				// so that it is handled only once.
				if(onlineAlarmModel != null && onlineAlarmModel.getAlarmInfo() != null && iConnection.getUID().equals(GWellDoorBellConnection.convertToUID(new DeviceId(onlineAlarmModel.getAlarmInfo().getSrcId())))) {
					if (getContext() == null) {
						Debug.invalidPrecondition();
						return;
					}

					Debug.logVerbose("\u6280\u5a01\u4f86\u96fb\u63a5\u807d__1 = ");
					GWellDoorBellLib.OnlineAlarmInfo onlineAlarmInfo = onlineAlarmModel.getAlarmInfo();
					if (onlineAlarmInfo != null && onlineAlarmInfo.getAlarmCapDir() != null) {
						String absolutePath = getContext().getFilesDir().getAbsolutePath();
						GWellDoorBellConnection gWellConnection = (GWellDoorBellConnection) iConnection;
						String filePath = absolutePath + "/" + gWellConnection.getUID() + ".jpg";
						gWellConnection.getAlarmImage(onlineAlarmModel.getAlarmInfo(), filePath);
					} else {
						Debug.logError("Invalid onlineAlarmInfo");
					}

					Debug.logVerbose("\u6280\u5a01\u4f86\u96fb\u63a5\u807d__2 = ");
					alarmTimeoutTaskHandler.removeCallbacks(alarmTimeoutTask);
					alarmTimeoutTaskHandler.postDelayed(alarmTimeoutTask, 20000L);

					SystemServiceInfo.alertByRingerMode(getActivity());

					Debug.logVerbose("\u6280\u5a01\u4f86\u96fb\u63a5\u807d__3 = " + onlineAlarmModel.getAlarmData());
					inCall = true;
					onlineAlarmModel.clearAlarm();
					onlineAlarmModel.setAlarmData(null);
					onlineAlarmModel.clearAlarmTime();
					return;
				}
				Debug.logVerbose("\u6280\u5a01\u8a2d\u5099\u5f71\u50cf__1 = " + iConnection.getActionResult());
				Debug.logVerbose("\u6280\u5a01\u8a2d\u5099\u5f71\u50cf__1 = " + iConnection.getStatus());
				int actionResult = iConnection.getActionResult();

				// Action results 8010 and 10902015 end the start attempt here.
				if(actionResult == 8010 || actionResult == 10902015){
					return;
				}

				// streamStarted is not set for GWell here. PtIPCamReadyEvent sets it once the
				// first frame is reported.
				loading = true;
				((GWellDoorBellConnection)iConnection).startIPCamStream(getActivity(), gwellView.getP2pView());
				addControlBit(0x10);
			} else {
				// The listener stops the stream when the child pauses, and restarts it on resume
				// only at status 1001 or 1002.
				setupFragmentLifecycle(new FragmentGWellP2PView.ILifecycleChangeListener() {
					@Override
					public void onPause() {
						if(getCurrentDevice() != BaseFragmentDevice.this){
							return;
						}

						if(secondaryInfo == null){
							return;
						}

						if(secondaryInfo.getConnection2() instanceof GWellDoorBellConnection){
							stopIpcStream(secondaryInfo.getConnection2());
						}
					}

					@Override
					public void onResume() {
						if(getCurrentDevice() != BaseFragmentDevice.this){
							return;
						}

						if(secondaryInfo != null && secondaryInfo.getConnection2() instanceof GWellDoorBellConnection
								&& (secondaryInfo.getConnection2().getStatus() == 1001 || secondaryInfo.getConnection2().getStatus() == 1002)){
							startStream(secondaryInfo.getConnection2());
						}
					}
				});
			}
		} else if(iConnection instanceof TuyaConnection){
			inCall = false;

			if(!tuyaBlocked && !previewBlocked){
				// Skips the setup when a session is already connecting and a preview succeeded.
				// Otherwise the device bean is found by uuid, and a missing bean ends the attempt.
				if(tuyaCameraP2p == null || !tuyaCameraP2p.isConnecting() || !p2pConnected){
					if(secondaryInfo == null){
						return;
					}
					DeviceBean deviceBean1 = FamilyManager.getInstance(PKApplication.getInstance()).getDeviceByUuid(secondaryInfo.getDevice().getUuid());
					if(deviceBean1 == null){
						return;
					}
					p2pReady = false;
					deviceBean = deviceBean1;
					tuyaDeviceId = deviceBean1.getDevId();
					Debug.logVerbose("TuyaSDK\u6574\u5408_BaseFragment_\u53d6\u5f97DevId = " + tuyaDeviceId);
					initTuyaData();
					startTuyaP2p();
				}
			} else {
				Debug.logVerbose("TuyaSDK\u6574\u5408_BaseFragment_\u76ee\u524d\u662fTuya\u672c\u8eab\u63a7\u5236\u9875_\u4e0d\u8655\u7406BaseFragmentDevice");
			}
		}
	}

	/**
	 * Shows the Wi-Fi enable notice the first time a WBT device page opens. The flag is cleared
	 * and saved before the dialog is shown, so later visits skip it. Any exception while reading
	 * the stored map is logged.
	 */
	public void checkWbtFlow() {
		if(SharedPreferencesDatabase.getInstance() == null || primaryInfo == null){
			return;
		}

		try{
			if(SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus() == null){
				return;
			}
			if(SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus().get(primaryInfo.getDevice().getUuid()) == null ){
				return;
			}
			if(SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus().get(primaryInfo.getDevice().getUuid()).isShowEnableNotice()){
				Debug.logVerbose("WBT\u65b0\u589e\u6d41\u7a0b\u8abf\u6574_\u7b2c\u4e00\u6b21\u65b0\u589e\u5b8c\u9032\u63a7\u5236\u9801__\u986f\u793a\u958b\u901aWIFI\u8a2d\u5b9a\u63d0\u9192");
				Map<String, WBTDeviceUnEnableWifiState> mapTagWBTDeviceUnEnableWIFIStatus = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();
				mapTagWBTDeviceUnEnableWIFIStatus.get(primaryInfo.getDevice().getUuid()).setShowEnableNotice(false);
				SharedPreferencesDatabase.getInstance().saveMapWBTDeviceUnEnableWIFIStatus(mapTagWBTDeviceUnEnableWIFIStatus);
				showWbtWifiNotice();
			}
		}catch(Exception e){
			Debug.logError(e.toString());
		}
	}

	public void startPlayback(IConnection iConnection, PlaybackPlayingItem item) {
	}

	/**
	 * Takes the DeviceBean whose uuid equals uid, stores its devId and initialises the camera.
	 * Returns false when no bean matches.
	 */
	public boolean checkTuyaDeviceExist(List list) {
		Debug.logVerbose("TuyaSDK\u6574\u5408_BaseFragment_checkTuyaDeviceExist");
		for (DeviceBean bean : (List<DeviceBean>) list) {
			if (bean.getUuid().equals(uid)) {
				deviceBean = bean;
				tuyaDeviceId = bean.getDevId();
				Debug.logVerbose("TuyaSDK\u6574\u5408_BaseFragment_\u53d6\u5f97DevId_2 = " + tuyaDeviceId);
				initTuyaData();
				return true;
			}
		}
		return false;
	}

	/**
	 * Only clears p2pReady and schedules reconnectTask 2000 ms later. Nothing happens while
	 * tuyaBlocked is true.
	 */
	public void retryTuyaConnect() {
		if (!tuyaBlocked) {
			Debug.logVerbose("BaseFragment__\u5617\u8a66Tuya\u91cd\u65b0\u9023\u7dda");
			p2pReady = false;
			reconnectHandler.postDelayed(reconnectTask, 2000L);
		}
	}

	/**
	 * Synchronized with stopTuyaPreview and isStreaming. Child views are removed on the UI thread.
	 */
	public synchronized void releaseCameraListener() {
		if (tuyaCameraP2p != null) {
			tuyaCameraP2p.removeOnP2PCameraListener(p2pCameraListener);
		}
		if(cameraView != null){
			getActivity().runOnUiThread(() -> clearCameraView());
		}
	}

	/**
	 * Starts the preview on a session that already exists. Each early exit sets p2pReady so the
	 * spinner can stop. When tuyaCameraP2p is null only camera is assigned here, so it returns at
	 * the second check. A session that is not connecting schedules a retry instead.
	 */
	public void startTuyaPreview(){
		if (tuyaCameraP2p == null) {
			camera = ThingIPCSdk.getCameraInstance();
			if(camera == null){
				p2pReady = true;
				return;
			}
			if(tuyaCameraP2p == null){
				p2pReady = true;
				return;
			}
		}
		if(!tuyaCameraP2p.isConnecting()){
			p2pReady = true;
			retryTuyaConnect();
			return;
		}

		if(previewBlocked) {
			p2pReady = true;
			return;
		}
		tuyaCameraP2p.registorOnP2PCameraListener(talkbackListener);
		if (cameraView != null) {
			tuyaCameraP2p.generateCameraView(cameraView.createdView());
		}

		Debug.logVerbose("Tuya\u8a2d\u5099\u5f71\u50cf\u4e32\u6d41_start_3");
		tuyaCameraP2p.startPreview(new OperationDelegateCallBack() {
			@Override
			public void onFailure(int sessionId, int requestId, int errCode) {
				Debug.logVerbose("Tuya\u8a2d\u5099\u5f71\u50cf\u4e32\u6d41_Failed_3 = " + errCode);
				streamStarted = false;
				loading = false;
				p2pConnected = false;
				p2pReady = true;
			}

			@Override
			public void onSuccess(int sessionId, int requestId, String data) {
				Debug.logVerbose("Tuya\u8a2d\u5099\u5f71\u50cf\u4e32\u6d41_Success_3");
				loading = false;
				errorShown = false;
				p2pConnected = true;
				p2pReady = true;
				EventBus.getDefault().post(new PtFullScreenEvent(fullScreen, orientationChanged));
				// A ringing doorbell opens the two-way talk once the preview is up
				if(bellRinging) {
					bellRinging = false;
					startAudioTalk();
					setCameraMute(0);
					notificationModel.clear();
				}
			}
		});
	}

	/**
	 * Order matters: busy returns true first, bit 0x8 returns false, and an IP camera with bit
	 * 0x10 returns false. Only then is the firmware checked.
	 */
	public synchronized boolean isStreaming() {
		if (busy) {
			return true;
		}
		if (hasControlBit(0x8)) {
			return false;
		}
		if (primaryInfo != null && primaryInfo.getConnection2() instanceof IViewIPCamConnection && hasControlBit(0x10)) {
			return false;
		}
		if (needsFirmwareUpdate()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the current and maximum music volume on the first call and keeps them. It then writes
	 * the cached volume back when it is not zero.
	 */
	public void raiseVolume() {
		if(getActivity() == null){
			return;
		}
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		if (volume == 0) {
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		if(maxVolume == 0){
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		Debug.logVerbose("\u53d6\u5f97\u76ee\u524d\u624b\u6a5f\u97f3\u6a02\u97f3\u91cf = " + volume);
		Debug.logVerbose("\u53d6\u5f97\u76ee\u524d\u624b\u6a5f\u6700\u5927\u97f3\u6a02\u97f3\u91cf = " + maxVolume);
		if (volume != 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	/**
	 * On success micOn and talking are set and message 2022 shows the talking icons. On failure
	 * both are cleared and the message reports failure.
	 */
	public void startAudioTalk() {
		if (tuyaCameraP2p == null) {
			return;
		}
		tuyaCameraP2p.startAudioTalk(new OperationDelegateCallBack() {
			@Override
			public void onFailure(int sessionId, int requestId, int errCode) {
				Debug.logVerbose("TuyaSDK\u6574\u5408_BaseFragment_\u958b\u555f\u9ea5\u514b\u98a8\u5931\u6557 = " + errCode);
				micOn = false;
				talking = false;
				messageHandler.sendMessage(MessageUtil.getMessage(2022, 1));
			}

			@Override
			public void onSuccess(int sessionId, int requestId, String data) {
				Debug.logVerbose("TuyaSDK\u6574\u5408_BaseFragment_\u958b\u555f\u9ea5\u514b\u98a8\u6210\u529f");
				micOn = true;
				talking = true;
				messageHandler.sendMessage(MessageUtil.getMessage(2022, 0));
			}
		});
	}

	/**
	 * Works only when the camera is a doorbell connection. Without RECORD_AUDIO it requests the
	 * permission with requestCode and returns false, and onRequestPermissionsResult continues for
	 * code 1. Enabling raises the volume and disabling restores it. Returns true only when the
	 * talk request was sent.
	 */
	public boolean setTalkEnabled(boolean enabled, int requestCode) {
		Context context = getContext();
		if(context == null){
			Debug.invalidPrecondition();
			return false;
		}
		if (secondaryInfo != null && secondaryInfo.getConnection2() instanceof IDoorBellConnection) {
			IDoorBellConnection iDoorBellConnection = (IDoorBellConnection) secondaryInfo.getConnection2();

			if(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission_group.MICROPHONE}, requestCode);
				return false;
			}

			iDoorBellConnection.enableTalk(enabled);

			if (enabled) {
				raiseVolume();
			} else {
				restoreVolume();
			}
			return true;
		}
		return false;
	}

	public final boolean verifyIpCamConnection(IConnection connection, String pinCode) {
		// The PIN text is stored as bytes in the platform's default charset.
		connection.setPinCode(pinCode.getBytes());
		// A GWell doorbell at status 1001 or 1002 outside playback, allowed and not yet streaming,
		// starts its stream instead of verifying. Everything else verifies with the stored PIN.
		if (connection instanceof GWellDoorBellConnection
				&& (connection.getStatus() == 1002 || connection.getStatus() == 1001) && !playbackMode && controlAllowed && !streamStarted
				&& FeatureAccessPriority.isGWellAbiSupported()) {
			startStream(connection);
		} else {
			connection.verifyConnection();
		}
		return true;
	}

	public boolean hasDevice() {
		return secondaryInfo != null;
	}

	/**
	 * Statuses 999, 1000 and 1008 do nothing and return false. Status 1001 goes on only for GWell.
	 * Status 1002 or 1003 goes on. Any other status starts a session and returns false. Going on
	 * sets bit 2, verifies with pinCode and refreshes the UI.
	 */
	public final boolean handleConnectionState(DeviceDisplayInfo info, String pinCode) {
		IConnection connection = info.getConnection2();
		if (connection.getStatus() != 999 && connection.getStatus() != 1008 && connection.getStatus() != 1000) {
			if (connection.getStatus() == 1001) {
				if (!(connection instanceof GWellDoorBellConnection)) {
					return false;
				}
			} else if (connection.getStatus() != 1002 && connection.getStatus() != 1003) {
				info.getDevice().startConnectionSess();
				return false;
			}
			addControlBit(2);
			if (connection instanceof IViewIPCamConnection) {
				verifyIpCamConnection(connection, pinCode);
			} else {
				connection.setPinCode(pinCode.getBytes());
				connection.verifyConnection();
			}
			refreshUi();
			return true;
		}
		return false;
	}

	public boolean isCameraUnsupported() {
		return false;
	}

	/**
	 * Only IP camera connections can be stopped. Both stream and talk flags are reset so
	 * updateStream can start again later.
	 */
	public void stopIpcStream(IConnection iConnection) {
		if (!(iConnection instanceof IViewIPCamConnection)) {
			return;
		}

		((IViewIPCamConnection) iConnection).stopIPCamStream();
		streamStarted = false;
		talking = false;
	}

	public boolean isPanelAllowed() {
		return panelAllowed;
	}

	public void onPlaybackStop(IConnection iConnection) {
	}

	public int getProductIndex() {
		return productIndex;
	}

	/**
	 * On failure micOn and talking stay true, because talk is still running.
	 */
	public void stopAudioTalk() {
		if (tuyaCameraP2p == null) {
			return;
		}
		tuyaCameraP2p.stopAudioTalk(new OperationDelegateCallBack() {
			@Override
			public void onFailure(int sessionId, int requestId, int errCode) {
				micOn = true;
				talking = true;
				messageHandler.sendMessage(MessageUtil.getMessage(2023, 1));
			}

			@Override
			public void onSuccess(int sessionId, int requestId, String data) {
				micOn = false;
				talking = false;
				messageHandler.sendMessage(MessageUtil.getMessage(2023, 0));
			}
		});
	}

	/**
	 * The secondary and tertiary records are polled only when their uuid differs from uid. For a
	 * device that is itself a camera, secondaryInfo is the same object as primaryInfo and is
	 * therefore updated once per round.
	 */
	public void refreshDevices() {
		if (currentDevice != this) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 31 && primaryInfo.getDevice() != null && primaryInfo.getDevice().getConnection() instanceof BtWbt01Connection
				&& !EasyPermissions.hasPermissions(PKApplication.getInstance(), bluetoothPermissions)) {
			return;
		}
		updateConnection(primaryInfo);
		if (secondaryInfo != null && !secondaryInfo.getDevice().getUuid().equals(uid)) {
			updateConnection(secondaryInfo);
		}
		if (tertiaryInfo != null && !tertiaryInfo.getDevice().getUuid().equals(uid)) {
			updateConnection(tertiaryInfo);
		}
	}

	public String getActiveDeviceName() {
		if (primaryInfo == null) {
			return "";
		}
		return primaryInfo.getDevice().getDisplayName();
	}

	/**
	 * Moves one device's session forward on each poll, chosen by status. At 1001, an unverified
	 * GWell that is pending is verified. At 1002, a verified connection saves its PIN after a
	 * 1003, and an unverified pending one is verified. At 1003 the record is marked. Offline PKRdt
	 * waits as pending. Statuses other than 1004–1008 start a session, and 1004–1006 restart while
	 * displayed.
	 */
	public void updateConnection(DeviceDisplayInfo deviceDisplayInfo) {
		if(deviceDisplayInfo == null){
			return;
		}

		PKDevice bD = deviceDisplayInfo.getDevice();
		IConnection iConnection = deviceDisplayInfo.getConnection2();
		if (bD.getPriority() == 0) {
			return;
		}
		if (!FeatureAccessPriority.isGWellAbiSupported() && iConnection instanceof GWellDoorBellConnection) {
			return;
		}

		if(iConnection.getStatus() == 1001){
			if (iConnection instanceof GWellDoorBellConnection && !iConnection.isVerified() && deviceDisplayInfo.isPending()) {
				deviceDisplayInfo.setDisplayed(false);
				deviceDisplayInfo.setPending(false);
				reconnectDelay = 800;
				handleConnectionState(deviceDisplayInfo, bD.getPinCode());
			}
		} else if (iConnection.getStatus() == 1002) {
			deviceDisplayInfo.setDisplayed(false);
			reconnectDelay = 1000;
			if (iConnection.isVerified()) {
				if (deviceDisplayInfo.isMarked()) {
					deviceDisplayInfo.setMarked(false);
					bD.setPinCodeLogged(iConnection.getPinCode());
					PKApplication.getInstance().saveDevice(bD);
				}
			} else if(deviceDisplayInfo.isPending()){
				deviceDisplayInfo.setPending(false);
				reconnectDelay = 800;
				handleConnectionState(deviceDisplayInfo, bD.getPinCode());
			}
		} else if (iConnection.getStatus() == 1003) {
			deviceDisplayInfo.setMarked(true);
		} else if (iConnection.getStatus() != 1007 && iConnection.getStatus() != 1008) {
			if (!PKApplication.getInstance().isOnline() && iConnection instanceof PKRdtConnection) {
				deviceDisplayInfo.setDisplayed(false);
				deviceDisplayInfo.setPending(true);
			} else if (iConnection.getStatus() != 1004 && iConnection.getStatus() != 1005 && iConnection.getStatus() != 1006) {
				bD.startConnectionSess();
			} else if (deviceDisplayInfo.isDisplayed()) {
				// The first restart is still displayed, but from the second try on restoreDisplay
				// hides the record. A failed restart hides it as well.
				deviceDisplayInfo.incrementRetryCount();
				deviceDisplayInfo.restoreDisplay();
				if(!bD.restartConnectionSess()){
					deviceDisplayInfo.setDisplayed(false);
				}
			}
		} else if (iConnection instanceof Wbt01Connection && iConnection.getStatus() == 1008) {
			deviceDisplayInfo.setDisplayed(false);
		}
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Brings the stream in line with controlAllowed. It starts when allowed and not yet started,
	 * and stops when disallowed but running. Priority 0 devices, and GWell devices without
	 * ChowBell support, force controlAllowed false, so a running stream is stopped here. In
	 * playback mode a requested or pending item with playbackActive is started.
	 */
	public void updateStream() {
		// Reads only the camera record, so a device without a camera never streams.
		if(currentDevice != this){
			return;
		}

		if (secondaryInfo == null) {
			return;
		}

		if(!controlsEnabled){
			return;
		}

		BasicDevice device = secondaryInfo.getDevice();
		IConnection iConnection = secondaryInfo.getConnection2();

		if (device.getPriority() == 0 || (!FeatureAccessPriority.isGWellAbiSupported() && iConnection instanceof GWellDoorBellConnection)) {
			controlAllowed = false;
			clearControlBit(0x10);
			clearControlBit(0x20);
		}

		// A GWell camera at status 1001 is left for updateConnection to verify first, so nothing
		// is started or stopped here.
		if(iConnection instanceof GWellDoorBellConnection && iConnection.getStatus() == 1001){
			return;
		}

		if (!playbackMode) {
			if (controlAllowed && !streamStarted) {
				startStream(iConnection);
			} else if (!controlAllowed && streamStarted) {
				stopIpcStream(iConnection);
			}
		} else {
			if (controlAllowed && !streamStarted) {
				if ((playingItem != null || pendingPlaybackItem != null) && playbackActive) {
					startPlayback(iConnection, pendingPlaybackItem);
					return;
				}
			}
			if (!controlAllowed && streamStarted) {
				onPlaybackStop(iConnection);
			}
		}
	}

	/**
	 * Returns whether a call was active. Ending it stops the alerts and cancels the
	 * unanswered-call timeout.
	 */
	public final boolean clearPlaybackCheck() {
		if(!inCall) {
			return false;
		}
		inCall = false;
		SystemServiceInfo.stopAlerts();
		if(alarmTimeoutTaskHandler != null && alarmTimeoutTask != null){
			alarmTimeoutTaskHandler.removeCallbacks(alarmTimeoutTask);
		}
		return true;
	}

	/**
	 * Reschedules the poll and updates control bits from the selected device. Priority 0 clears
	 * bits 1, 2 and 8. Status 1002 with a verified connection clears 1 and 2 and closes the PIN
	 * dialog. Statuses outside 1003–1008 set bit 1 and start an online check. 1003–1008 also mark
	 * the record pending, so updateConnection retries it. Unverified connections stop before
	 * isStreaming.
	 */
	public void updateConnectionStatus2() {
		if (currentDevice != this) {
			return;
		}
		if (primaryInfo == null) {
			return;
		}
		PKDevice device = primaryInfo.getDevice();
		IConnection connection = primaryInfo.getConnection2();
		refreshHandler.removeCallbacks(refreshTask);
		if (isResumed()) {
			refreshHandler.postDelayed(refreshTask, reconnectDelay);
		}
		if (device.getPriority() == 0) {
			clearControlBit(1);
			clearControlBit(2);
			clearControlBit(8);
			return;
		}
		if (connection.getStatus() == 1002 && connection.isVerified()) {
			clearControlBit(1);
			clearControlBit(2);
			Dialog dialog = pinDialog;
			if (dialog != null && dialog.isShowing()) {
				pinDialog.dismiss();
			}
		} else if (connection.getStatus() != 1003 && connection.getStatus() != 1004 && connection.getStatus() != 1005
				&& connection.getStatus() != 1006 && connection.getStatus() != 1007 && connection.getStatus() != 1008) {
			addControlBit(1);
			BasicDevice.startOnlineCheck(device, true);
		} else {
			clearControlBit(1);
			clearControlBit(2);
			BasicDevice.startOnlineCheck(device, true);
			primaryInfo.setPending(true);
		}
		if (!connection.isVerified()) {
			return;
		}
		if (shouldSkipAutoStart()) {
			return;
		}
		isStreaming();
	}

	/**
	 * On success the sound icons show speakerOn. On failure a toast says the operation failed and
	 * the icons stay as they were.
	 */
	public void onSpeakerResult(Message msg) {
		if(msg.arg1 == 0) {
			topVideoSound.setImageResource(speakerOn ? 2131231478 : 2131231479);
			btnTuyaVoice.setImageResource(speakerOn ? 2131231618 : 2131231619);
		}else{
			ToastUtil.showToast(context, "operation fail");
		}
	}

	/**
	 * Called from onPause for the current page only. Full screen is left first. With controls
	 * enabled, clearing controlAllowed lets updateStream stop a running stream. It then removes
	 * the GWell child, stops polling, closes the PIN dialog, tears down the Tuya session and
	 * resets the GWell status.
	 */
	public void onPauseCleanup() {
		if(getContext() == null){
			return;
		}
		if(fullScreen){
			fullScreen = false;
		}

		if(!controlsEnabled){
			return;
		}

		controlAllowed = false;
		updateStream();
		detachGwellView();
		refreshHandler.removeCallbacks(refreshTask);

		Dialog dialog = pinDialog;
		if(dialog != null && dialog.isShowing()){
			pinDialog.dismiss();
		}

		if (secondaryInfo != null && secondaryInfo.getConnection2() instanceof TuyaConnection) {
			p2pConnected = false;
			errorShown = false;
			stopTuyaPreview();
		}

		if(primaryInfo != null && primaryInfo.getConnection2() instanceof GWellDoorBellConnection){
			((GWellDoorBellConnection) primaryInfo.getConnection2()).resetStatus();
		}
	}

	/**
	 * Result of starting talk: success shows the talking icons, and failure shows a toast.
	 */
	public void onTalkResult(Message msg) {
		if(msg.arg1 == 0) {
			topVideoSpeak.setImageResource(2131231477);
			imgControlPageBottomMicroPhone.setImageResource(2131231617);
		}else{
			ToastUtil.showToast(context, "operation fail");
		}
	}

	public final boolean isCallActive(){
		if(!inCall){
			return false;
		}
		return true;
	}

	/**
	 * Result of stopping talk: success shows the idle icons, and failure shows a toast.
	 */
	public void onMicResult(Message msg) {
		if(msg.arg1 == 0) {
			topVideoSpeak.setImageResource(2131231476);
			imgControlPageBottomMicroPhone.setImageResource(2131231616);
		}else{
			ToastUtil.showToast(context, "operation fail");
		}
	}

	/**
	 * The selected device is matched first. When the device is itself a camera, info is both
	 * primaryInfo and secondaryInfo, so both updateConnectionStatus2 and updateStream run for the
	 * same event.
	 */
	public void refreshDeviceByUid(String uid) {
		if(primaryInfo == null){
			return;
		}
		DeviceDisplayInfo info = null;
		if (uid.equals(primaryInfo.getDevice().getUuid())) {
			info = primaryInfo;
		} else if (secondaryInfo != null && uid.equals(secondaryInfo.getDevice().getUuid())) {
			info = secondaryInfo;
		} else if (tertiaryInfo != null && uid.equals(tertiaryInfo.getDevice().getUuid())) {
			info = tertiaryInfo;
		}

		if (info != null) {
			updateConnection(info);
			if (info == primaryInfo) {
				updateConnectionStatus2();
			}
			if (info == secondaryInfo) {
				updateStream();
			}
			refreshUi();
		}
	}

	public void updateLayoutGuidelines() {
		if (currentDevice != this) {
			return;
		}

		// Full screen moves both guidelines to the bottom so that the top video area fills the
		// screen. The normal split is 45% and 50%.
		if(fullScreen){
			guidelineBottomOfTopArea.setGuidelinePercent(1.0f);
			guidelineTopOfBottomArea.setGuidelinePercent(1.0f);
			return;
		}
		guidelineBottomOfTopArea.setGuidelinePercent(0.45f);
		guidelineTopOfBottomArea.setGuidelinePercent(0.5f);

		ViewSetter.setVisibility(tvBottomMessage, !inCall && isBottomMessageShown() ? View.VISIBLE : View.GONE);
		ViewSetter.setVisibility(clSpecialStatusArea, !inCall && isSpecialStatusShown() ? View.VISIBLE : View.GONE);
		ViewSetter.setVisibility(clGateControlArea, !inCall && isGateUiShown() ? View.VISIBLE : View.GONE);
		ViewSetter.setVisibility(clPlayBackArea, !inCall && isPlaybackUiShown() ? View.VISIBLE : View.GONE);
		ViewSetter.setVisibility(clPhoneCallArea, isPhoneCallActive() ? View.VISIBLE : View.GONE);
		// The bottom bar is hidden during a call, or when updateBottomButtons returns false, which
		// happens only when there is no camera.
		ViewSetter.setVisibility(llControlPageBottomLayout, inCall || !updateBottomButtons() ? View.GONE : View.VISIBLE);
	}

	public void setupButtons() {
		if(FeatureAccessPriority.isGWellAbiSupported()){
			if(secondaryInfo != null && secondaryInfo.getConnection2() instanceof GWellDoorBellConnection){
				imgControlPageBottomMicroPhone.setOnClickListener(v -> onMicClick(v));
			}
		}
		// setOnClickListener keeps only one listener, so the anonymous listener is the one in
		// effect. It posts the intended talk state as a sticky event before starting or stopping
		// talk.
		if(secondaryInfo != null && secondaryInfo.getConnection2() instanceof TuyaConnection){
			imgControlPageBottomMicroPhone.setOnClickListener(v -> onSpeakClick(v));
			imgControlPageBottomMicroPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Debug.logVerbose("\u8a2d\u5099\u63a7\u5236\u9801__Tuya\u9ea5\u514b\u98a8\u4e8b\u4ef6");
					EventBus.getDefault().postSticky(new EventTuyaBellSpeakEnable(!talking));
					if(!talking){
						startAudioTalk();
					}else{
						stopAudioTalk();
					}
				}
			});
		}
	}

	/**
	 * Ends the call state. For a GWell camera it also cancels the online-alarm notification and
	 * returns to the device list.
	 */
	public final void closeOnlineCall() {
		clearPlaybackCheck();
		if (secondaryInfo != null && secondaryInfo.getConnection2() instanceof GWellDoorBellConnection) {
			new PKNotification().cancelNotification(PKApplication.getInstance(), PKApplication.ONLINE_ALARM_NOTIFICATION_ID, "GWELL", secondaryInfo.getConnection2().getUID());
			EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
			return;
		}
		Debug.invalidPrecondition();
	}

	/**
	 * For a GWell device that is its own camera, the microphone button shows only after the stream
	 * has started and bit 0x10 is clear. For Tuya the bottom audio and direction buttons are
	 * hidden. Returns true whenever a camera exists.
	 */
	public boolean updateBottomButtons() {
		if(secondaryInfo == null){
			return false;
		}

		if(FeatureAccessPriority.isGWellAbiSupported() && secondaryInfo.getConnection2() instanceof GWellDoorBellConnection && primaryInfo == secondaryInfo){
			ViewSetter.setVisibility(imgControlPageBottomMicroPhone, !streamStarted || hasControlBit(0x10) ? View.GONE : View.VISIBLE);
			imgControlPageBottomMicroPhone.setImageResource(talking ? 2131231148 : 2131231147);
		}

		if(secondaryInfo != null && secondaryInfo.getConnection2() instanceof TuyaConnection){
			ViewSetter.setVisibility(btnTuyaDirection, View.GONE);
			ViewSetter.setVisibility(imgControlPageBottomMicroPhone, View.GONE);
			ViewSetter.setVisibility(btnTuyaVoice, View.GONE);
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (currentDevice != this) {
			return;
		}

		// With control and stream allowed, rotation sets fullScreen unless the user switched it by
		// hand, which sets orientationChanged. When not allowed, the activity is locked to
		// portrait.
		if (controlAllowed && streamAllowed) {
			if (orientationChanged) {
				return;
			}
			int orientation = newConfig.orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				fullScreen = true;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				fullScreen = false;
			}
			Debug.logMessage("newConfig.orientation = " + newConfig.orientation);
			refreshUi();
			EventBus.getDefault().post(new PtFullScreenEvent(fullScreen, orientationChanged));
			return;
		}
		if(getActivity() != null){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds the views first, then reads the "Uid" and "Product Index" arguments, with 1 as the
		// default index, and builds the device records. Without arguments the page closes through
		// back navigation.
		rootView = inflater.inflate(2131558520, container, false);
		unbinder = ButterKnife.bind(this, rootView);
		context = inflater.getContext();

		tutkMonitor = (Monitor) rootView.findViewById(2131362889);
		cameraView = (ThingCameraView) rootView.findViewById(2131362008);

		if (getArguments() != null) {
			uid = getArguments().getString("Uid", null);
			productIndex = getArguments().getInt("Product Index", 1);
			loadDeviceState();
		} else {
			Debug.invalidPrecondition();
			getActivity().onBackPressed();
		}
		Debug.logVerbose("BaseFragment__onCreateView() = " + uid);
		return rootView;
	}

	/**
	 * Unbinds the views and ends any call, then resets the busy, firmware and connection flags and
	 * drops the cached icons so they are loaded again. For a Tuya camera it also releases the
	 * listener and the device and cancels any reconnect.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
		clearPlaybackCheck();
		busy = false;
		firmwareChecking = false;
		p2pConnected = false;
		normalIcon = null;
		warningIcon = null;

		if(secondaryInfo != null && secondaryInfo.getConnection2() instanceof TuyaConnection){
			releaseCameraListener();
			releaseCameraResources();
			reconnectHandler.removeCallbacks(reconnectTask);
		}
	}

	@OnClick
	public void onIPCamStreamViewClicked() {
		// Same gate as onViewClick: the panel toggles only while allowed and bit 0x10 is clear.
		if(controlAllowed && streamAllowed && !hasControlBit(0x10)) {
			toggleControlPanel(topControlPanel.isShown());
		}
	}

	/**
	 * Answers an incoming call. A device with a parent goes back to the device list, selects the
	 * parent and waits 2000 ms. Otherwise the call state ends, talk starts and, if that succeeded,
	 * the stream starts, with a 1500 ms wait. The sticky speaker event sent after the wait makes
	 * its handler enable talk again.
	 */
	@OnClick
	public void onImgBtnAcceptPhoneClicked() {
		if(secondaryInfo == null){
			return;
		}
		String uuid = secondaryInfo.getDevice().getUuid();
		String parentUid = PKApplication.getParentDeviceUid(uuid);
		int enableSpeakDelayMs;
		if (parentUid != null && !parentUid.equals("")) {
			int index = PKApplication.getParentProductIndex(uuid);
			EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
			EventBus.getDefault().postSticky(new PtDeviceSelectEvent(parentUid, index));
			enableSpeakDelayMs = 2000;
		} else {
			clearPlaybackCheck();
			if(setTalkEnabled(true, 1)){
				startStream(secondaryInfo.getConnection2());
			}
			enableSpeakDelayMs = 1500;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().postSticky(new EventEnableGwellSpeaker());
			}
		}, enableSpeakDelayMs);
	}

	/**
	 * Rejecting follows the answer path without talk: a device with a parent switches to the
	 * parent, and otherwise the call ends and the live stream resumes.
	 */
	@OnClick
	public void onImgBtnCancelPhoneClicked() {
		if(secondaryInfo == null){
			return;
		}
		String uuid = secondaryInfo.getDevice().getUuid();
		String parentUid = PKApplication.getParentDeviceUid(uuid);
		if (parentUid != null && !parentUid.equals("")) {
			int index = PKApplication.getParentProductIndex(uuid);
			EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
			EventBus.getDefault().postSticky(new PtDeviceSelectEvent(parentUid, index));
		} else {
			clearPlaybackCheck();
			startStream(secondaryInfo.getConnection2());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PtConnectionEvent event) {
		if (getCurrentFragment() != this) {
			return;
		}
		if (!event.getTimeStamp().equals("")) {
			WrapperAnalytics.logDeviceConnectionStatus(event.getUID(), event.getmConnectionSimpleName(), event.getStatus(), event.getMessage(),
					event.getTimeStamp());
		}
		refreshDeviceByUid(event.getUID());
		if (event.getStatus() == 1002) {
			checkOwnerTransfer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (currentDevice == this) {
			onPauseCleanup();
			paused = true;
		}
		if(refreshHandler != null){
			refreshHandler.removeCallbacks(refreshTask);
		}

		if(micOn){
			if(tuyaCameraP2p != null) {
				tuyaCameraP2p.stopAudioTalk(null);
			}
		}

		if (!speakerOn) {
			setCameraMute(1);
		}

		if(volume != 0){
			restoreVolume();
		}
		if(primaryInfo != null){
			if(primaryInfo.getConnection2() instanceof BtWbt01Connection){
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Context context = getContext();
		if(context == null){
			return;
		}

		if(requestCode == 1) {
			DeviceDisplayInfo btWrapper = secondaryInfo;
			if(btWrapper == null){
				return;
			}

			startStream(btWrapper.getConnection2());
			if(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				setTalkEnabled(true, 1);
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (paused) {
			paused = false;
			if(currentDevice == this){
				resumeDevice();
			}
		}

		if(refreshHandler != null){
			refreshHandler.removeCallbacks(refreshTask);
			refreshHandler.postDelayed(refreshTask, reconnectDelay);
		}

		if(secondaryInfo != null){
			if(secondaryInfo.getConnection2() instanceof TuyaConnection){
			}
		}
	}

	@OnClick
	public void onScreenTurnHorizontalClicked() {
		if (secondaryInfo != null && DeviceDisplayInfo.connectionOf(secondaryInfo) instanceof IViewIPCamConnection) {
			((IViewIPCamConnection) DeviceDisplayInfo.connectionOf(secondaryInfo)).mirrorIPCam();
			return;
		}
		Debug.invalidPrecondition();
	}

	@OnClick
	public void onScreenTurnVerticalClicked() {
		if (secondaryInfo != null && DeviceDisplayInfo.connectionOf(secondaryInfo) instanceof IViewIPCamConnection) {
			((IViewIPCamConnection) DeviceDisplayInfo.connectionOf(secondaryInfo)).flipIPCam();
			return;
		}
		Debug.invalidPrecondition();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		try{
			if(secondaryInfo != null) {
				stopIpcStream(secondaryInfo.getConnection2());
			}

			if(primaryInfo != null) {
				stopIpcStream(primaryInfo.getConnection2());
			}
		}catch(Exception ex){
			Debug.logVerbose("IllegalStateException = " + ex.toString());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Builds listeners for the loaded records in order: connection toggles, layout hooks,
		// record views and buttons, then the first-time Wi-Fi notice. The skip map is filled last.
		super.onViewCreated(view, savedInstanceState);

		setupConnectionToggles();
		setupEmptyLayout();
		setupLayoutListener();
		setupRecordViews();
		setupReserved();
		setupEmptyExtra();
		setupButtons();
		checkWbtFlow();

		productSkipMap.put("186", "Chow BELL 2 Pro");
		productSkipMap.put("244", "KaiTron-DoorBell");
	}

	@OnClick
	public void onZoomSwitchClicked() {
		if (controlAllowed && streamAllowed && !hasControlBit(0x10)) {
			fullScreen = !fullScreen;
			orientationChanged = true;
			refreshUi();
			EventBus.getDefault().post(new PtFullScreenEvent(fullScreen, orientationChanged));
		}
	}

	/**
	 * Checks the toggle that matches the main connection mode, 0 for network and 1 for Bluetooth.
	 * The network toggle is always enabled for WBT01 types and otherwise only when the device
	 * supports network connection.
	 */
	public void setupConnectionToggles() {
		if(primaryInfo == null){
			return;
		}

		int connectionModeIndex = primaryInfo.getDevice().getMainConnectionMode();
		if (connectionModeIndex == 0) {
			tbConnectionNet.setChecked(true);
		} else if (connectionModeIndex == 1) {
			tbConnectionBt.setChecked(true);
		} else {
			Debug.invalidPrecondition();
		}

		if(primaryInfo.getDevice().getUuidType().equals("WBT01_ONLY_BT") || primaryInfo.getDevice().getUuidType().equals("WBT01")){
			tbConnectionNet.setEnabled(true);
		} else {
			tbConnectionNet.setEnabled(primaryInfo.getDevice().isSupportNetConnection());
		}
		tbConnectionNet.setOnClickListener(v -> onNetConnectionClick(v));
		tbConnectionBt.setOnClickListener(v -> onBtConnectionClick(v));
	}

	/**
	 * Runs only with a camera view and context and while not connected. A session already
	 * connecting starts its preview directly, unless previewBlocked is set. A session that is not
	 * connecting connects with tuyaDeviceId, and success leads to startTuyaPreview. Failure stores
	 * the callback's sessionId argument in tuyaErrorCode.
	 */
	public void startTuyaP2p() {
		Debug.logVerbose("BaseFragment_onResumeTuyaCameraConnection_\u958b\u59cb = " + tuyaDeviceId);

		if (cameraView != null && context != null && !p2pConnected) {
			cameraView.onResume();
			IThingSmartCameraP2P cameraP2p = tuyaCameraP2p;
			if(cameraP2p != null && cameraView != null){
				if(cameraP2p == null){
					return;
				}

				cameraP2p.registorOnP2PCameraListener(talkbackListener);
				tuyaCameraP2p.generateCameraView(cameraView.createdView());

				if (tuyaCameraP2p.isConnecting() && !previewBlocked) {
					Debug.logVerbose("Tuya\u8a2d\u5099\u5f71\u50cf\u4e32\u6d41_start_4");
					tuyaCameraP2p.startPreview(new OperationDelegateCallBack() {
						@Override
						public void onFailure(int sessionId, int requestId, int errCode) {
							Debug.logVerbose("Tuya\u8a2d\u5099\u5f71\u50cf\u4e32\u6d41_Failed_4 = " + errCode);
							streamStarted = false;
							loading = false;
							p2pConnected = false;
						}

						@Override
						public void onSuccess(int sessionId, int requestId, String data) {
							Debug.logVerbose("Tuya\u8a2d\u5099\u5f71\u50cf\u4e32\u6d41_Success_4");
							loading = false;
							errorShown = false;
							p2pConnected = true;
							p2pReady = true;
							EventBus.getDefault().post(new PtFullScreenEvent(fullScreen, orientationChanged));
						}
					});
				}

				if (!tuyaCameraP2p.isConnecting()) {
					Debug.logVerbose("\u4e00\u73ed\u63a7\u5236\u9801__\u958b\u59cbP2P\u9023\u7dda = " + tuyaDeviceId);
					loading = true;
					tuyaCameraP2p.connect(tuyaDeviceId, new OperationDelegateCallBack() {
						@Override
						public void onFailure(int sessionId, int requestId, int errCode) {
							Debug.logVerbose("Tuya\u9023\u7dda__P2P\u9023\u7dda\u5931\u6557 = " + sessionId);
							tuyaConnected = false;
							loading = false;
							p2pConnected = false;
							tuyaErrorCode = sessionId;
						}

						@Override
						public void onSuccess(int sessionId, int requestId, String data) {
							Debug.logVerbose("Tuya\u9023\u7dda__P2P\u9023\u7dda\u6210\u529f");
							startTuyaPreview();
							p2pReady = true;
						}
					});
				}
			}
		}
	}

	public boolean isBottomMessageShown() {
		return false;
	}

	/**
	 * Only a page with a camera resizes its stream when the top area's bounds change.
	 */
	public void setupLayoutListener() {
		if (secondaryInfo == null) {
			return;
		}
		clDeviceControlTopArea.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
				onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
	}

	/**
	 * Sets currentDevice first so that the guarded calls below act. If the page is not yet
	 * registered on EventBus, it is marked paused and onResume retries. It then updates the title,
	 * allows control and stream for a page with a camera, refreshes from cache, logs context and
	 * checks transfers. With controls enabled it resets loading and, for Tuya, connects now and
	 * schedules a fallback retry.
	 */
	public void resumeDevice() {
		currentDevice = this;
		if (!EventBus.getDefault().isRegistered(this)) {
			paused = true;
			return;
		}
		if (getContext() == null) {
			return;
		}
		if (primaryInfo == null) {
			return;
		}
		EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getActiveDeviceName()));
		setHasOptionsMenu(true);
		controlAllowed = hasDevice();
		streamAllowed = hasDevice();
		updateStream();
		refreshDeviceFromCache();
		WrapperAnalytics.logDeviceControlScroll();
		WrapperCrashlytics.setConnectionInfo(primaryInfo.getConnection2());
		WrapperCrashlytics.setCurrentControlDevice(uid);
		orientationChanged = false;
		tuyaBlocked = false;
		refreshUi();
		checkOwnerTransfer();
		if (!controlsEnabled) {
			return;
		}
		loading = true;
		errorShown = false;
		if (secondaryInfo != null && secondaryInfo.getConnection2() instanceof TuyaConnection) {
			loading = true;
			streamAllowed = true;
			p2pReady = false;
			retryTuyaConnect();
			startTuyaP2p();
		}
		EventBus.getDefault().post(new PtFullScreenEvent(false, true));
	}

	/**
	 * Does nothing while tuyaCameraP2p is null. On success hdEnabled follows whether the camera
	 * answers "4", and failure keeps the current mode.
	 */
	public void setVideoClarity(int videoMode) {
		if (tuyaCameraP2p == null) {
			camera = ThingIPCSdk.getCameraInstance();
		}
		if (tuyaCameraP2p == null) {
			return;
		}

		tuyaCameraP2p.setVideoClarity(videoMode, new OperationDelegateCallBack() {
			@Override
			public void onSuccess(int sessionId, int requestId, String data) {
				hdEnabled = data.equals("4");
			}

			@Override
			public void onFailure(int sessionId, int requestId, int errCode) {
			}
		});
	}

	public void setupEmptyLayout() {
	}

	public boolean shouldSkipAutoStart() {
		return false;
	}

	/**
	 * Also checks the toggle for the current mode as a side effect. The selector is shown only
	 * when the device has a Bluetooth connection.
	 */
	public boolean shouldShowConnectionSelector() {
		if(primaryInfo == null){
			return false;
		}

		int connectionModeIndex = primaryInfo.getDevice().getMainConnectionMode();
		if (connectionModeIndex == 0) {
			ViewSetter.setChecked(tbConnectionNet, true);
		} else if (connectionModeIndex == 1) {
			ViewSetter.setChecked(tbConnectionBt, true);
		} else {
			Debug.invalidPrecondition();
		}

		return primaryInfo.getDevice().getBtConnection() != null;
	}

	public void setupReserved() {
	}

	/**
	 * Shows "Loading..." and returns true while loading or at status 1001. Otherwise a module that
	 * needs a firmware upgrade during a firmware check shows an upgrade link. Tapping the loading
	 * text restarts the session, stops the camera stream and starts it again 1500 ms later, then
	 * resumes the page.
	 */
	public boolean showLoadingState() {
		if (primaryInfo == null) {
			return false;
		}
		IConnection connection = primaryInfo.getConnection2();
		if (!loading && connection.getStatus() != 1001) {
			if (firmwareChecking && connection.isModuleFwNeededUpgrade()) {
				tvTopErrorMessage.setCompoundDrawablesRelative(warningIcon, null, null, null);
				tvTopErrorMessage.setText(2131886565);
				tvTopErrorMessage.setOnClickListener(view -> onFirmwareUpgradeClick(view));
				return true;
			}
			return false;
		}
		errorShown = false;
		tvTopErrorMessage.setText("Loading...");
		tvTopErrorMessage.setCompoundDrawablesRelative(normalIcon, null, null, null);
		tvTopErrorMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Debug.logVerbose("\u9580\u6a5f__Loading\u91cd\u65b0\u6574\u7406");
				loading = true;
				errorShown = false;
				if (primaryInfo.getDevice().getConnection() instanceof Wbt01Connection) {
					((Wbt01Connection) primaryInfo.getDevice().getConnection()).readDeviceInfo();
				} else {
					primaryInfo.getDevice().restartConnectionSess();
				}
				if (secondaryInfo != null) {
					Debug.logVerbose("\u9580\u6a5f__Loading\u91cd\u65b0\u6574\u7406__IPCam\u91cd\u65b0startSess");
					stopIpcStream(secondaryInfo.getConnection2());
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startStream(secondaryInfo.getConnection2());
						}
					}, 1500L);
				}
				resumeDevice();
			}
		});
		return true;
	}

	/**
	 * Rebuilds the three records from the device cache. The selected device starts hidden and
	 * pending. A device that is itself an IP camera is also the secondary record, and priority 0
	 * then disables controls. Otherwise the camera bound at productIndex becomes the secondary,
	 * and the bound LED light the tertiary, both starting displayed. The view models are shared
	 * across the activity. A missing device closes the page.
	 */
	public final void loadDeviceState() {
		PKDevice curDevice = PKApplication.findDevice(uid);
		if (curDevice != null) {
			DeviceDisplayInfo info = primaryInfo = new DeviceDisplayInfo(curDevice, curDevice.getConnection(), false, true);

			secondaryInfo = null;
			if (info.getConnection2() instanceof IViewIPCamConnection) {
				secondaryInfo = primaryInfo;
				if (secondaryInfo.getDevice().getPriority() == 0) {
					controlsEnabled = false;
				}
			} else {
				PKDevice subDevice = PKApplication.findDevice(curDevice.getBindIPCamUid(productIndex));
				if(subDevice != null){
					secondaryInfo = new DeviceDisplayInfo(subDevice, subDevice.getConnection(), true, true);
				}
			}

			tertiaryInfo = null;
			PKDevice subDevice2 = PKApplication.findDevice(curDevice.getBindLedLightUid(productIndex));
			if(subDevice2 != null){
				tertiaryInfo = new DeviceDisplayInfo(subDevice2, subDevice2.getConnection(), true, true);
			}
			onlineAlarmModel = ViewModelProviders.of(getActivity()).get(GWellOnlineAlarmViewModel.class);
			notificationModel = ViewModelProviders.of(getActivity()).get(TuyaNotificationBufferModel.class);
		} else {
			getActivity().onBackPressed();
		}
	}

	public void setupEmptyExtra() {
	}

	/**
	 * Synchronized with isStreaming and releaseCameraListener. Stops talk and preview, removes
	 * listeners and disconnects, ignoring every callback result. p2pConnected is cleared first so
	 * pollers do not treat the session as live.
	 */
	public synchronized void stopTuyaPreview() {
		p2pConnected = false;
		if(tuyaCameraP2p == null){
			return;
		}
		tuyaCameraP2p.stopAudioTalk(null);
		Debug.logVerbose("BaseFragment_\u4e2d\u65b7Tuya\u5f71\u50cf");
		tuyaCameraP2p.stopPreview(new OperationDelegateCallBack() {
			@Override
			public void onFailure(int sessionId, int requestId, int errCode) {
			}

			@Override
			public void onSuccess(int sessionId, int requestId, String data) {
			}
		});
		tuyaCameraP2p.removeOnP2PCameraListener();
		tuyaCameraP2p.disconnect(new OperationDelegateCallBack() {
			@Override
			public void onFailure(int sessionId, int requestId, int errCode) {
			}

			@Override
			public void onSuccess(int sessionId, int requestId, String data) {
			}
		});
	}

	public boolean isStatusImageShown() {
		return false;
	}

	/**
	 * Loads the device bean and creates the device instance for tuyaDeviceId. Without a bean it
	 * only starts the camera's own connection stream. Otherwise it reads p2pType, creates the
	 * camera session once and keeps it, hooks the video surface to the session, registers a
	 * session listener and creates the data point helper for a non-empty id. It also loads the
	 * stored flip state from data point 103.
	 */
	public void initTuyaData() {
		Debug.logVerbose("BaseFragment_initThingData()\u958b\u59cb = " + tuyaDeviceId);
		Debug.logVerbose("BaseFragment_initThingData()\u958b\u59cb = " + deviceBean);

		deviceBean = ThingHomeSdk.getDataInstance().getDeviceBean(tuyaDeviceId);
		tuyaDevice = ThingHomeSdk.newDeviceInstance(tuyaDeviceId);

		if(deviceBean == null){
			if(secondaryInfo != null){
				startStream(secondaryInfo.getDevice().getConnection());
			}
			return;
		}
		Map<String, Object> skills = deviceBean.getSkills();
		if(skills != null && skills.size() != 0){
			p2pType = (Integer) skills.get("p2pType");
		}else{
			p2pType = -1;
		}
		IThingIPCCore core = camera = ThingIPCSdk.getCameraInstance();

		if (tuyaCameraP2p == null) {
			tuyaCameraP2p = core.createCameraP2P(tuyaDeviceId);
			Debug.logVerbose("TuyaSDK\u6574\u5408_BaseFragment_\u5efa\u7acbTuyaCameraP2P_4 = " + tuyaCameraP2p);
		}
		cameraView.setViewCallback(new AbsVideoViewCallback() {
			@Override
			public void onCreated(Object surfaceView) {
				super.onCreated(surfaceView);
				if(tuyaCameraP2p != null){
					tuyaCameraP2p.generateCameraView(surfaceView);
				}
			}
		});
		cameraView.createVideoView(tuyaDeviceId);

		Debug.logVerbose("TuyaSDK\u6574\u5408_BaseFragment_createVideoView = " + cameraView);

		p2pCameraListener = new AbsP2pCameraListener(){
			@Override
			public void onSessionStatusChanged(Object o, int sessionId, int sessionStatus) {
				super.onSessionStatusChanged(o, sessionId, sessionStatus);
			}
		};
		if(tuyaCameraP2p != null){
			tuyaCameraP2p.registerP2PCameraListener(p2pCameraListener);
		}

		if(getActivity() == null){
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cameraView != null) {
					cameraView.createVideoView(tuyaDeviceId);
				}
			}
		});

		if(tuyaDeviceId != null && !tuyaDeviceId.equals("")){
			ipcDpHelper = ThingIPCSdk.createIPCDpHelper(tuyaDeviceId);
		}

		if (deviceBean.getDps().get("103") != null) {
			upsideDown = deviceBean.getDps().get("103").equals("true");
		}
	}

	/**
	 * Shows at most one ownership-transfer dialog, chosen by role and transfer state. It needs a
	 * requester and a logged-in user, no dialog already pending, and connection status 1002. Dates
	 * are saved after a message is shown, so each transfer is announced once.
	 */
	public final void checkOwnerTransfer() {
		PKDevice device = PKApplication.findDevice(uid);
		PKUser pkUser = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
		if (device != null) {
			Debug.logVerbose("\u6b0a\u9650\u8f49\u79fb\u5167\u5bb9_\u8f49\u79fb\u72c0\u614b = " + device.getSwitchOwnerInfo());
			Debug.logVerbose("\u6b0a\u9650\u8f49\u79fb\u5167\u5bb9_\u8981\u8f49\u79fb\u7684\u5c0d\u8c61 = "
					+ device.getSwitchOwnerIdentity());
			Debug.logVerbose("\u6b0a\u9650\u8f49\u79fb\u5167\u5bb9_\u7533\u8acb\u8f49\u79fb\u7684\u5e33\u865f = "
					+ device.getSwitchOwnerRequester());
			Debug.logVerbose("\u6b0a\u9650\u8f49\u79fb\u5167\u5bb9_\u6700\u5f8c\u66f4\u65b0\u6642\u9593 = "
					+ device.getSwitchOwnerDate());
			Debug.logVerbose("\u6b0a\u9650\u8f49\u79fb\u5167\u5bb9_\u76ee\u524downer = " + device.getAdminUser());
			Debug.logVerbose("\u6b0a\u9650\u8f49\u79fb\u5167\u5bb9_\u8f49\u63db\u6210\u529f_\u539f\u5148Owner\u5e33\u865f = "
					+ device.getOriginalAdminUser());
		}
		if (device == null) {
			return;
		}
		if (device.getSwitchOwnerRequester() != null && pkUser != null) {
			ownerAccount = pkUser.getAccount();
			boolean withinPeriod = TimeUtility.isWithinSwitchOwnerPeriod(device.getSwitchOwnerDate(), device.getUuid());
			if (pendingDialogFlag) {
				return;
			}
			if (device.getConnection().getStatus() != 1002) {
				return;
			}
			int priority = device.getPriority();
			// Priority 1 is told once about a completed transfer, either when no date is stored or
			// when the stored date differs from the device's.
			if (priority == 1) {
				if (device.getSwitchOwnerInfo().equals("/succeed")) {
					String title = getContext().getString(2131886336);
					String message = getContext().getString(2131886335, device.getDisplayName(), device.getAdminUser());
					if (TimeUtility.getSwitchOwnerDate(device.getUuid()) == null) {
						showMessageDialog(title, message);
						TimeUtility.saveSwitchOwnerDate(device.getUuid(), device.getSwitchOwnerDate());
					} else if (Long.parseLong(TimeUtility.getSwitchOwnerDate(device.getUuid()))
							!= Long.parseLong(device.getSwitchOwnerDate())) {
						showMessageDialog(title, message);
						TimeUtility.saveSwitchOwnerDate(device.getUuid(), device.getSwitchOwnerDate());
					}
				}
			} else if (priority == 2) {
				// For priority 2, an expired request addressed to this user shows the failure
				// dialog, which declines on dismiss as kind 1.
				if (!withinPeriod) {
					if (device.getSwitchOwnerIdentity().equals(ownerAccount) && device.getSwitchOwnerInfo().equals("/requesting")) {
						showTransferFailedDialog(1, device.getSwitchOwnerIdentity());
					}
				} else if (!device.getSwitchOwnerRequester().equals(ownerAccount) && device.getSwitchOwnerIdentity().equals(ownerAccount)
						&& device.getSwitchOwnerInfo().equals("/requesting")) {
					if (device.getConnection().getStatus() == 1002) {
						showManagerTransferDialog(device.getSwitchOwnerRequester(), device.getDisplayName());
						SharedPreferencesDatabase.getInstance().setDevicePermissionTransferStatus(device.getUuid(), "/requesting");
					}
				} else if (device.getSwitchOwnerRequester().equals(ownerAccount) && device.getSwitchOwnerIdentity().equals(ownerAccount)
						&& device.getSwitchOwnerInfo().equals("/requesting")) {
					// The requester and the target are both this user, so the request is only
					// marked as waiting and no dialog is shown.
					ownershipPending = true;
					SharedPreferencesDatabase.getInstance().setDevicePermissionTransferStatus(device.getUuid(), "/requesting");
				} else if (device.getSwitchOwnerRequester().equals(ownerAccount)
						&& device.getSwitchOwnerInfo().equals("/wait_for_change_pin")
						&& device.getSwitchOwnerIdentity().equals(ownerAccount) && !device.getAdminUser().equals(ownerAccount)) {
					// Cases that reach this point produce at most one dialog: the change-PIN step,
					// a success notice for the former admin, or a cancellation notice. Each runs
					// only while its stored date or status differs from the device's.
					showTransferStatusDialog(device.getSwitchOwnerInfo(), device.getAdminUser());
				} else if (device.getSwitchOwnerRequester().equals(ownerAccount) && !device.getSwitchOwnerIdentity().equals(ownerAccount)
						&& device.getSwitchOwnerInfo().equals("/succeed") && device.getOriginalAdminUser().equals(ownerAccount)) {
					if ((SharedPreferencesDatabase.getInstance().getMapDevicePermissionTransferStatus().get(device.getUuid()) == null
							|| !SharedPreferencesDatabase.getInstance().getMapDevicePermissionTransferStatus().get(device.getUuid()).equals("ownerTransferSucceed"))
							&& (SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(device.getUuid()) == null
							|| !SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(device.getUuid()).equals(device.getSwitchOwnerDate()))) {
						showMessageDialog(getContext().getString(2131886336),
								getContext().getString(2131886335, device.getDisplayName(), device.getAdminUser()));
						SharedPreferencesDatabase.getInstance().setDevicePermissionTransferStatus(device.getUuid(), "ownerTransferSucceed");
					}
				} else if (device.getSwitchOwnerRequester().equals(ownerAccount)
						&& device.getSwitchOwnerInfo().equals("/cancelled") && device.getSwitchOwnerIdentity().equals(ownerAccount)) {
					if (SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(device.getUuid()) == null
							|| !SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(device.getUuid()).equals(device.getSwitchOwnerDate())) {
						showTransferStatusDialog(device.getSwitchOwnerInfo(), device.getAdminUser());
						TimeUtility.saveSwitchOwnerDate(device.getUuid(), device.getSwitchOwnerDate());
					}
				} else if (!device.getSwitchOwnerRequester().equals(ownerAccount) && device.getSwitchOwnerInfo().equals("/succeed")
						&& !device.getSwitchOwnerIdentity().equals(ownerAccount) && device.getOriginalAdminUser().equals(ownerAccount)
						&& (SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(device.getUuid()) == null
						|| !SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(device.getUuid()).equals(device.getSwitchOwnerDate()))) {
					showMessageDialog(getContext().getString(2131886336),
							getContext().getString(2131886335, device.getDisplayName(), device.getAdminUser()));
					TimeUtility.saveSwitchOwnerDate(device.getUuid(), device.getSwitchOwnerDate());
				}
			} else if (priority == 3) {
				// For priority 3, an expired request addressed to this user shows the failure
				// dialog.
				if (!withinPeriod) {
					if (device.getSwitchOwnerIdentity().equals(ownerAccount) && device.getSwitchOwnerInfo().equals("/requesting")) {
						showTransferFailedDialog(1, device.getSwitchOwnerIdentity());
					}
				} else if (!device.getSwitchOwnerRequester().equals(ownerAccount)
						|| !device.getSwitchOwnerInfo().equals("/requesting")
						|| device.getSwitchOwnerIdentity().equals(ownerAccount)) {
					// An owner request from this user that was cancelled is reported once per
					// switch date, and the device keeps priority 3.
					if (device.getSwitchOwnerRequester().equals(ownerAccount)
							&& device.getSwitchOwnerInfo().equals("/cancelled")
							&& !device.getSwitchOwnerIdentity().equals(ownerAccount)) {
						if (SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(device.getUuid()) == null
								|| !SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(device.getUuid()).equals(device.getSwitchOwnerDate())) {
							showTransferStatusDialog(device.getSwitchOwnerInfo(), device.getSwitchOwnerIdentity());
							SharedPreferencesDatabase.getInstance().setManagerCancelOwnerRequest(device.getUuid(), "managerCancelOwnerRequest");
							TimeUtility.saveSwitchOwnerDate(device.getUuid(), device.getSwitchOwnerDate());
						}
						device.setPriority(3);
					} else if (!device.getSwitchOwnerRequester().equals(ownerAccount) && device.getAdminUser().equals(ownerAccount)
							&& !device.getSwitchOwnerIdentity().equals(ownerAccount)
							&& device.getSwitchOwnerInfo().equals("/requesting")) {
						// A request from another user aimed at this admin opens the
						// accept-or-decline dialog as transfer kind 3.
						showTransferRequestDialog(3, device.getSwitchOwnerRequester(), device.getDisplayName());
						SharedPreferencesDatabase.getInstance().setDevicePermissionTransferStatus(device.getUuid(), "/requesting");
					} else {
						device.setPriority(3);
					}
				}
			}
		}
	}

	/**
	 * Changes the device's main connection mode, 0 for network and 1 for Bluetooth, then rebuilds
	 * the records and refreshes. Priority is not changed here.
	 */
	public final void updateDevicePriority(DeviceDisplayInfo deviceDisplayInfo, int connectionMode) {
		deviceDisplayInfo.getDevice().setMainConnectionMode(connectionMode);
		loadDeviceState();
		refreshDeviceFromCache();
		refreshUi();
	}

	/**
	 * A GWell camera hides the mirror and flip buttons, and with ABI support its speak button
	 * toggles talk.
	 */
	public void setupRecordViews() {
		if(secondaryInfo != null && DeviceDisplayInfo.connectionOf(secondaryInfo) instanceof GWellDoorBellConnection){
			screenTurnHorizontal.setVisibility(View.GONE);
			screenTurnVertical.setVisibility(View.GONE);
		}
		if(FeatureAccessPriority.isGWellAbiSupported()){
			if(secondaryInfo != null && secondaryInfo.getConnection2() instanceof GWellDoorBellConnection){
				topVideoSpeak.setOnClickListener(v -> onTalkClick(v));
			}
		}
	}

	/**
	 * After the RECORD_AUDIO check, exactly one of the two blocks runs. With audio support, a mic
	 * that is on mutes unless the product is in the skip map and stops talk, and a mic that is off
	 * unmutes only skip-map products and starts talk. Without audio support, a mic that is on
	 * stops talk, and one that is off mutes, stops talk and starts it again.
	 */
	public final void handleMicTouch() {
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 11);
			return;
		}
		if (audioSupported) {
			if (micOn) {
				if (productSkipMap.get(primaryInfo.getDevice().getProductType()) == null) {
					setCameraMute(1);
				}
				stopAudioTalk();
			} else {
				if (productSkipMap.get(primaryInfo.getDevice().getProductType()) != null) {
					setCameraMute(0);
				}
				startAudioTalk();
			}
		}
		if (!audioSupported) {
			if (micOn) {
				stopAudioTalk();
			} else {
				setCameraMute(1);
				stopAudioTalk();
				startAudioTalk();
			}
		}
	}

	/**
	 * Unlike isAvapiStreamActive, a GWell camera at priority 0 still returns true while control
	 * and stream are allowed.
	 */
	public final boolean isGwellUiShown() {
		if(secondaryInfo == null){
			return false;
		}

		if(!(secondaryInfo.getConnection2() instanceof GWellDoorBellConnection)){
			return false;
		}

		if(controlAllowed && streamAllowed){
			BasicDevice device = secondaryInfo.getDevice();
			IConnection iConnection = secondaryInfo.getConnection2();
			if(device.getPriority() == 0){
				return true;
			}
			if(iConnection.getStatus() == 1002){
				iConnection.isVerified();
			}
			return true;
		}
		return isCameraUnsupported();
	}

	public boolean hasControlBit(int bit) {
		return BitController.hasBit(controlBits, bit);
	}

	/**
	 * Sets bits 1 and 2, puts every record back to its initial display and pending state with its
	 * retry count reset, and marks each record displayed. It then runs refreshTask at once instead
	 * of waiting for reconnectDelay.
	 */
	public final void refreshDeviceFromCache() {
		if (primaryInfo == null) {
			return;
		}
		IConnection connection = primaryInfo.getConnection2();
		Debug.logDebug("uid = " + connection.getUID() + ", connection status = " + connection.getStatus());
		showOfflineToast();
		addControlBit(1);
		addControlBit(2);
		primaryInfo.resetDisplayState();
		primaryInfo.setDisplayed(true);
		if (secondaryInfo != null) {
			secondaryInfo.resetDisplayState();
			secondaryInfo.setDisplayed(true);
		}
		if (tertiaryInfo != null) {
			tertiaryInfo.resetDisplayState();
			tertiaryInfo.setDisplayed(true);
		}
		refreshHandler.post(refreshTask);
	}

	public boolean isGateUiShown() {
		return false;
	}

	/**
	 * Compares the link properties stored when the PKRdt connection was made with the phone's
	 * current ones. A difference shows the link-changed dialog and returns true.
	 */
	public boolean checkLinkChanged(IConnection connection) {
		boolean linkChange = false;
		if (connection instanceof PKRdtConnection) {
			LinkProperties linkProperties = ((PKRdtConnection)connection).getConnectedCellphoneLinkProperties();

			if (linkProperties != null && !linkProperties.equals(PKApplication.getInstance().getCellphoneLinkProperties())) {
				linkChange = true;
			}

			if (linkChange) {
				showMessageDialog(getString(2131887755), getString(2131886562));
			}
		}
		return linkChange;
	}

	/**
	 * Removes the GWell child fragment and its listeners, so no pause or resume callbacks reach
	 * the page after cleanup. gwellView is cleared so the next startStream builds a new one.
	 */
	public final void detachGwellView() {
		if (secondaryInfo == null) {
			return;
		}
		if (getContext() == null) {
			return;
		}
		if (!(secondaryInfo.getConnection2() instanceof GWellDoorBellConnection)) {
			return;
		}
		FragmentManager fragmentManager;
		try {
			fragmentManager = getChildFragmentManager();
		} catch (IllegalStateException ex) {
			Debug.logMessage(ex.getMessage());
			return;
		}
		FragmentGWellP2PView view = gwellView;
		if (view == null) {
			return;
		}
		view.setLifecycleChangeListener(null);
		view.setClickListener(null);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.remove(view);
		ft.commit();
		gwellView = null;
	}

	/**
	 * Starts the call animation when a call begins and cancels it when the call ends. Returns
	 * whether the animation view should be visible.
	 */
	public final boolean updatePhoneCallAnimation(){
		if(!inCall){
			if(mLottieImgPhoneCall.isAnimating()){
				mLottieImgPhoneCall.cancelAnimation();
			}
			return false;
		}
		if(mLottieImgPhoneCall.isAnimating()){
			return true;
		}
		mLottieImgPhoneCall.playAnimation();
		return true;
	}

	public void clearControlBit(int bit) {
		controlBits = BitController.clearBit(controlBits, bit);
	}

	public boolean isPhoneCallActive() {
		return inCall;
	}

	/**
	 * Runs only when both the selected device and a camera exist. It puts the stream and talk
	 * flags back to the state before a connection attempt.
	 */
	public void resetControlState() {
		if(primaryInfo != null && secondaryInfo != null){
			loading = true;
			errorShown = false;
			tuyaErrorCode = 0;
			streamStarted = false;
			talking = false;
		}
	}

	public boolean isPlaybackUiShown() {
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PtDisconnectEvent event) {
		if (getCurrentFragment() != this) {
			return;
		}
		refreshDeviceByUid(event.getUID());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PtUartResponseEvent event) {
		if (getCurrentFragment() != this) {
			return;
		}
		refreshDeviceByUid(event.getUUID());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PtIPCamReadyEvent event) {
		loading = true;
		if (getCurrentFragment() != this) {
			return;
		}
		if (secondaryInfo == null) {
			return;
		}
		if (event.getUid() != null && event.getStreamInfo() != null) {
			if (!event.getUid().equals(secondaryInfo.getDevice().getUuid())) {
				return;
			}
			Debug.logVerbose("\u6280\u5a01\u8a2d\u5099\u5f71\u50cf__\u6536\u5230 PtIPCamReadyEvent");
			resumeDevice();
			clearControlBit(0x10);
			if (!(primaryInfo.getConnection2() instanceof IViewIPCamConnection) && !(secondaryInfo.getConnection2() instanceof IViewIPCamConnection)) {
				if (primaryInfo.getConnection2().getStatus() == 1002) {
					loading = false;
				}
			} else {
				loading = false;
			}
			streamStarted = true;
			setVideoRatio(event.getStreamInfo().height(), event.getStreamInfo().width());
			IConnection iConnection = secondaryInfo.getConnection2();
			if (iConnection instanceof PKAvapiConnection) {
				try {
					resizeStreamView(tutkMonitor, viewBackgroundBlack.getHeight(), clDeviceControlTopArea);
				} catch (Exception exception) {
					Debug.logError("tutkMonitor resetStreamViewSize Exception = " + exception.getMessage());
				}
			} else if (iConnection instanceof GWellDoorBellConnection) {
				resizeStreamView(mGWellp2pViewFrameLayout, viewBackgroundBlack.getHeight(), clDeviceControlTopArea);
				((GWellDoorBellConnection) iConnection).setVideoVolume();
			}
			refreshDeviceByUid(event.getUid());
			EventBus.getDefault().post(new PtFullScreenEvent(fullScreen, orientationChanged));
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BackendRestCmdModel.DeviceListCallbackEvent event) {
		if (getCurrentFragment() != this) {
			return;
		}
		Activity activity = getActivity();
		if (activity == null) {
			Debug.invalidPrecondition();
			return;
		}
		// Leave the page when one of the shown devices was removed from the account
		if (primaryInfo != null && !PKApplication.isDeviceExist(primaryInfo.getDevice().getUuid())) {
			new Handler().postDelayed(() -> checkPrimaryDeviceExists(activity), 3000L);
			return;
		}
		if (secondaryInfo != null && !PKApplication.isDeviceExist(secondaryInfo.getDevice().getUuid())) {
			new Handler().postDelayed(() -> checkSecondaryDeviceExists(activity), 3000L);
			return;
		}
		if (tertiaryInfo != null && !PKApplication.isDeviceExist(tertiaryInfo.getDevice().getUuid())) {
			new Handler().postDelayed(() -> checkTertiaryDeviceExists(activity), 3000L);
			return;
		}
		new Handler().postDelayed(() -> reloadIfDeviceRemoved(), 3000L);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BackendRestCmdModel.SharedDetailCallbackEvent event) {
		if (getCurrentFragment() != this) {
			return;
		}
		if (primaryInfo == null) {
			return;
		}
		if (!event.getUid().equals(primaryInfo.getDevice().getUuid())) {
			return;
		}
		if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
			return;
		}
		imgSpecialStatusImage.setEnabled(true);
		PKDevice device = primaryInfo.getDevice();
		primaryInfo.getConnection2();
		handleConnectionState(primaryInfo, device.getPinCode());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(GWellDoorBellConnection.SetTalkToDoorBellEnabledEvent event) {
		if (getCurrentFragment() != this) {
			return;
		}
		if (secondaryInfo == null) {
			return;
		}
		if (!event.getUid().equals(secondaryInfo.getConnection2().getUID())) {
			return;
		}
		if (!(secondaryInfo.getConnection2() instanceof GWellDoorBellConnection)) {
			Debug.invalidPrecondition();
			return;
		}
		if (event.isSuccess()) {
			talking = event.isTargetEnabled();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(GWellDoorBellConnection.GWellActionResultEvent event) {
		if (getCurrentFragment() != this) {
			return;
		}
		if (secondaryInfo == null) {
			return;
		}
		if (!event.getUid().equals(secondaryInfo.getConnection2().getUID())) {
			return;
		}
		if (!(secondaryInfo.getConnection2() instanceof GWellDoorBellConnection)) {
			Debug.invalidPrecondition();
			return;
		}
		Debug.logVerbose("\u6280\u5a01\u8a2d\u5099\u5f71\u50cf__\u6280\u5a01ActionResult\u72c0\u614b\u63a5\u6536 = = "
				+ secondaryInfo.getConnection2().getStatus() + " ActionResult = " + event.getGWellActionResult());
		int gWellActionResult = event.getGWellActionResult();
		if (gWellActionResult != 4 && gWellActionResult != 8010 && gWellActionResult != 9998
				&& gWellActionResult != 10902015) {
			if (secondaryInfo.getConnection2().getStatus() == 1006) {
				resumeDevice();
				return;
			}
			if (streamStarted && event.getGWellActionResult() == 1) {
				return;
			}
			if (event.getActionInfo().getAction() instanceof DevP2PViewService.StartDoorBellLive
					&& event.getGWellActionResult() != 1) {
				if (event.getGWellActionResult() == 8009) {
					streamStarted = false;
					resumeDevice();
				} else {
					streamStarted = false;
					clearControlBit(0x10);
					secondaryInfo.restoreDisplay();
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(GWellDoorBellConnection.GetAlarmImageEvent event) {
		if (getCurrentFragment() != this) {
			return;
		}
		if (secondaryInfo == null) {
			return;
		}
		if (!event.getUid().equals(secondaryInfo.getConnection2().getUID())) {
			return;
		}
		if (!(secondaryInfo.getConnection2() instanceof GWellDoorBellConnection)) {
			Debug.invalidPrecondition();
			return;
		}
		if (event.getActionResult() == 1 && event.getResponse() != null) {
			if (mIvAlarmImage.getVisibility() != View.VISIBLE) {
				return;
			}
			String imagePath = ((WrapperP2PHandler.GetAlarmImage.ActionResponse) event.getResponse().getResponse()).getImageData();
			Context context = getContext();
			if (context != null && imagePath != null) {
				File file = new File(imagePath);
				try {
					BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
					mIvAlarmImage.setVisibility(View.VISIBLE);
					Glide.with(context).load(BitmapFactory.decodeStream(stream)).into(mIvAlarmImage);
				} catch (FileNotFoundException e) {
					Debug.logError(e.getMessage());
				}
				return;
			}
			Debug.invalidPrecondition();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BtWbt01Connection.BluetoothInitFail fail) {
		if (getCurrentFragment() != this) {
			return;
		}
		if (primaryInfo == null) {
			return;
		}
		if (!fail.getUid().equals(primaryInfo.getDevice().getUuid())) {
			return;
		}
		if (bluetoothFailHandled) {
			return;
		}
		bluetoothFailHandled = true;
		if (primaryInfo != null && primaryInfo.getConnection2() instanceof BtWbt01Connection) {
			primaryInfo.setDisplayed(false);
		}
		int errorCode = fail.getErrorCode();
		if (errorCode == 4097) {
			startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 2);
		} else if (errorCode == 8193) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
		} else if (errorCode == 8194) {
			Fragment fragment = bluetoothDialog;
			if (fragment == null || !fragment.isVisible()) {
				Debug.logError("The device does not support the necessary Bluetooth services.");
				(bluetoothDialog = DialogMessage.create()).setTitleText("The device does not support the necessary Bluetooth services.")
						.setNegativeButton(getString(2131887595), view -> onBluetoothDialogConfirm(view)).showDialog(getChildFragmentManager());
			}
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventTuyaBellSpeakEnable enable) {
		EventBus.getDefault().removeStickyEvent(EventTuyaBellSpeakEnable.class);
		if (enable.getSpeakEnabled()) {
			bellRinging = true;
			notificationModel.setContent("someone is ringing");
		} else {
			bellRinging = false;
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventUpdateGateStatus status) {
		EventBus.getDefault().removeStickyEvent(EventUpdateGateStatus.class);
		if (status.getUuid().equals(primaryInfo.getDevice().getUuid())) {
			Debug.logVerbose("\u56de\u8986\u51fa\u5ee0\u503c__BaseFragmentDevice__\u66f4\u65b0\u9580\u6a5f\u72c0\u614b\u4e8b\u4ef6 = "
					+ status.getStatus());
			primaryInfo.getDevice().setGateState(status.getStatus());
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventEnableGwellSpeaker speaker) {
		EventBus.getDefault().removeStickyEvent(EventEnableGwellSpeaker.class);
		setTalkEnabled(true, 1);
	}

	public static BaseFragmentDevice getCurrentDevice() {
		return currentDevice;
	}

	/**
	 * Display and retry state for one shown device and its connection. The initial displayed and
	 * pending values are kept so resetDisplayState can restore them. marked is set at status 1003
	 * so the PIN is saved once the connection is verified.
	 */
	public static class DeviceDisplayInfo {
		public int retryCount;
		public PKDevice device;
		public IConnection connection;
		public boolean initialDisplay;
		public boolean displayed;
		public boolean initialPending;
		public boolean pending;
		public boolean marked;

		public DeviceDisplayInfo(PKDevice device, IConnection connection, boolean displayed, boolean pending) {
			this.device = device;
			this.connection = connection;
			this.initialDisplay = displayed;
			this.displayed = displayed;
			this.initialPending = pending;
			this.pending = pending;
			this.marked = false;
		}

		/**
		 * Static accessor for the stored connection, same value as getConnection2.
		 */
		public static IConnection connectionOf(DeviceDisplayInfo info) {
			return info.connection;
		}

		public void resetRetryCount() {
			this.retryCount = 0;
		}

		public IConnection getConnection2() {
			return connection;
		}

		public PKDevice getDevice() {
			return device;
		}

		public void incrementRetryCount() {
			this.retryCount++;
		}

		public boolean isDisplayed() {
			return displayed;
		}

		public boolean isPending() {
			return pending;
		}

		public boolean isMarked() {
			return marked;
		}

		/**
		 * Before any retry, displayed returns to its initial value. After one or more
		 * incrementRetryCount calls it stays false. For example, an initially displayed camera
		 * stays visible on its first restart but is hidden once retryCount reaches 1.
		 */
		public void restoreDisplay() {
			if (retryCount >= 1) {
				displayed = false;
				return;
			}
			displayed = initialDisplay;
		}

		/**
		 * Returns displayed and pending to their initial values and sets retryCount back to zero.
		 */
		public void resetDisplayState() {
			displayed = initialDisplay;
			pending = initialPending;
			resetRetryCount();
		}

		public void setDisplayed(boolean displayed) {
			this.displayed = displayed;
		}

		public void setPending(boolean pending) {
			this.pending = pending;
		}

		public void setMarked(boolean marked) {
			this.marked = marked;
		}
	}

	/**
	 * A playback event paired with its list position. Only the position can change after
	 * construction.
	 */
	public static class PlaybackPlayingItem {
		public IPlaybackEvent event;
		public int position;

		public PlaybackPlayingItem(IPlaybackEvent event, int position) {
			this.event = event;
			this.position = position;
		}

		public IPlaybackEvent getEvent() {
			return event;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}
}
