/*
 * Drives one camera page: it finds the device in the current home, builds the SDK device, P2P, PTZ
 * and render objects, connects, starts the live stream and then loads playback records. SDK
 * callbacks post connection and playback results as numbered messages to uiHandler, which routes
 * them to handleConnectResult, handlePlaybackDays, handlePlaybackList and the toast handlers while
 * the page is visible. The playback chain runs queryRecordDays, handlePlaybackDays,
 * parseRecordInfo and handlePlaybackList, sharing monthDaysMap, dayRecordMap and playbackList
 * keyed by the P2P object's month and day keys. Device data points arrive in devListener and
 * update SD card, motion detection and restore state, which the update methods turn into icons and
 * visibility. The direction pad sends a PTZ move on press and a stop on release.
 */
package tw.evvedor.devicecontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.thingclips.smart.android.camera.sdk.ThingIPCSdk;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCCore;
import com.thingclips.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.thingclips.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.thingclips.smart.camera.ipccamerasdk.bean.MonthDays;
import com.thingclips.smart.camera.middleware.cloud.bean.TimePieceBean;
import com.thingclips.smart.camera.middleware.widget.AbsVideoViewCallback;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.sdk.api.IDevListener;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.enums.ThingDevicePublishModeEnum;
import com.tuyasmart.camera.devicecontrol.model.PTZDirection;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.connection.IViewIPCamConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.evvedor.DialogOneDatePicker;
import tw.evvedor.FragmentChowBellExtension;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.addDeviceTuya.CameraPlaybackTimeAdapter;
import tw.evvedor.addDeviceTuya.RecordInfoBean;
import tw.evvedor.addDeviceTuya.utils.MessageUtil;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.deviceinfo.FragmentTuyaDeviceSetting;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFullScreenEvent;
import tw.evvedor.events.PtMenuPressEvent;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.calrinor.family.FamilyManager;
import tw.calrinor.family.base.utils.ToastUtil;
import tw.lanmeto.log.Debug;

/**
 * Tuya camera control: live view, PTZ and playback.
 */
public class FragmentDeviceTuya extends BaseFragmentDevice {

    // -------- device binding --------
    public boolean sharedDevice = false;

    // -------- playback --------
    public boolean inPlayback = false;
    /**
     * When true, startTuyaPreview refuses to start the live stream and clears controlAllowed.
     */
    public boolean inPlaybackList = false;
    /**
     * Day used for record queries; onViewCreated, dateSetListener and computeDefaultPlaybackDates
     * set it to midnight of a day, and handlePlaybackDays and parseRecordInfo read its year, month
     * and day.
     */
    public Date playbackStartDate = null;
    /**
     * Set together with playbackStartDate; resumeDevice and the playback button fill both when
     * either is null.
     */
    public Date playbackEndDate = null;
    /**
     * Slices shown by playbackAdapter; handlePlaybackList refills it and setupEmptyExtra reads its
     * size for the no-data label.
     */
    public List playbackList;
    /**
     * Record days per month, keyed by the P2P object's month key; queryRecordDays writes it and
     * handlePlaybackDays reads the same key.
     */
    public Map monthDaysMap;
    /**
     * Filtered slices per day, keyed by the P2P object's day key; parseRecordInfo writes or clears
     * it and handlePlaybackList reads it.
     */
    public Map dayRecordMap;
    /**
     * Set once setMute(0) succeeds in playback, so enablePlaybackAudio sends the unmute at most
     * once until a failure clears it again.
     */
    public boolean playbackAudioOn = false;

    /**
     * Taken from the created view; the uiHandler toasts and showLoadingState use it, and
     * startTuyaP2p returns at once while it is null.
     */
    public Context viewContext;
    /**
     * Kept between shows so showDatePicker reuses one picker instead of building a new one each
     * time.
     */
    public DialogOneDatePicker datePicker;

    // -------- recording / motion / video extras --------
    public CameraPlaybackTimeAdapter playbackAdapter;

    public int recordCardStatus = 0;   // SD card status from dp 110, 5 when the value is missing
    /**
     * True while an SD card query is out; checkRecordCardStatus skips publishing until a dp 110
     * reply or onPause clears it.
     */
    public boolean recordCardChecked = false;

    /**
     * Local motion-detection state; the motion button flips it before publishing, and a dp 134
     * reply overwrites it.
     */
    public boolean motionDetectEnabled = false;
    /**
     * True from setMotionDetect until a dp 134 reply; meanwhile the motion button shows its
     * neutral icon and checkMotionDetectStatus does nothing.
     */
    public boolean motionDetectPending = false;

    /**
     * Toggled by the direction button; drives the direction pad's visibility and the button icon,
     * and while the pad is shown the playback-list button ignores clicks.
     */
    public boolean directionControlVisible = false;
    /**
     * Guards checkMirrorSupport against running twice at once.
     */
    public boolean mirrorQueryRunning = false;
    /**
     * True only when the device's cached dps hold non-null values for both 116 and 119; gates the
     * direction button icon in updateBottomButtons.
     */
    public boolean mirrorSupported = false;

    // set once a session timeout has started a reconnect
    public boolean reconnecting;
    // whether the camera takes PTZ commands
    public boolean tuyaPendingFlag = false;

    /**
     * Receives device-level updates once bindListeners registers it; the four status callbacks
     * only store the reported device id in tuyaDeviceId.
     */
    public IDevListener devListener = new IDevListener() {
        @Override
        public void onDevInfoUpdate(String s) {
            tuyaDeviceId = s;
        }

        @Override
        public void onDpUpdate(String devId, String jsonDps) {
            Debug.logVerbose("Tuya控制頁_DP功能監聽 = " + jsonDps);
            // fastjson maps dp ids to values, so the casts below need dp 110 to hold an integer
            // and dps 132, 134 and 150 to hold booleans, or a ClassCastException is thrown.
            Map maprecode = JSON.parseObject(jsonDps, Map.class);
            // dp 110 carries the SD card status. A present key with a null value is stored as 5,
            // which updateLayoutGuidelines treats as "no playback". Clearing recordCardChecked
            // lets the next checkRecordCardStatus publish the query again.
            if (maprecode.containsKey("110")) {
                Debug.logVerbose("Tuya控制頁_Tuya記憶卡檢查成功 = " + maprecode.get("110"));
                if (maprecode.get("110") == null) {
                    recordCardStatus = 5;
                } else {
                    recordCardStatus = (Integer) maprecode.get("110");
                }
                // A status of 1 turns SD recording on and switches the record mode; both methods
                // check the status again themselves before publishing.
                if (recordCardStatus == 1) {
                    setSdCardRecording(true);
                    switchRecordMode();
                }
                recordCardChecked = false;
            }
            // Reply to publishRestoreCommand; the result is only logged.
            if(maprecode.containsKey("132")){
                if((boolean)maprecode.get("132")){
                    Debug.logVerbose("camera restore success");

                }else{
                    Debug.logVerbose("camera restore fail");
                }
            }
            // The reply to setMotionDetect or checkMotionDetectStatus arrives here. Clearing
            // motionDetectPending lets updateBottomButtons show the real on/off icon again.
            if (maprecode.containsKey("134")) {
                Debug.logVerbose("Tuya控制頁_Tuya移動偵測報警狀態 = " + (boolean) maprecode.get("134"));
                if ((boolean) maprecode.get("134")) {
                    motionDetectEnabled = (boolean) maprecode.get("134");
                } else {
                    motionDetectEnabled = false;
                }
                motionDetectPending = false;
            }

            // Replies on dps 150 and 151, set by setSdCardRecording and switchRecordMode, are only
            // logged.
            if (maprecode.containsKey("150")) {
                Debug.logVerbose("Tuya控制頁_Tuya SD卡錄像開關 = " + (boolean) maprecode.get("150"));
                if ((boolean) maprecode.get("150")) {

                } else {

                }
            }
            if (maprecode.containsKey("151")) {
                Debug.logVerbose("Tuya控制頁_Tuya 錄像模式切換結果 = " + (String) maprecode.get("151"));
            }
        }

        @Override
        public void onRemoved(String s) {
            tuyaDeviceId = s;
        }

        @Override
        public void onStatusChanged(String s, boolean b) {
            tuyaDeviceId = s;
        }

        @Override
        public void onNetworkStatusChanged(String s, boolean b) {
            tuyaDeviceId = s;

        }
    };

    /**
     * Public no-argument constructor needed by the framework to re-create the fragment;
     * newInstance uses the two-argument form and also stores the uuid in the arguments.
     */
    public FragmentDeviceTuya() {
    }

    public FragmentDeviceTuya(String uuid, int productIndex) {
        super(uuid, productIndex);
    }

    /**
     * The product index is always 1 here; isSharedDevice goes into the arguments, which
     * onViewCreated reads into sharedDevice.
     */
    public static FragmentDeviceTuya newInstance(String deviceUUID, boolean isSharedDevice) {
        Bundle args = new Bundle();
        args.putString("Uid", deviceUUID);
        args.putInt("Product Index", 1);
        args.putBoolean("isSharedDevice", isSharedDevice);

        FragmentDeviceTuya fragment = new FragmentDeviceTuya(deviceUUID, 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collections are created before the view exists, so setupEmptyExtra and later SDK
        // callbacks find them non-null.
        playbackList = new ArrayList<>();
        monthDaysMap = new HashMap<>();
        dayRecordMap = new HashMap<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated first, so both door bell items keep their inflated visibility when
        // the device info is missing.
        inflater.inflate(2131623940, menu);
        DeviceDisplayInfo ddi = primaryInfo;
        if (ddi == null) return;

        BasicDevice basicDevice = ddi.getDevice();
        if (basicDevice == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Product types "194" and "195" count as door bells; only for them are the two extra menu
        // items shown.
        boolean isDoorBell = false;
        String productType = basicDevice.getProductType();
        if (productType != null) {
            productType = basicDevice.getProductType();
            if (productType.equals("195") || productType.equals("194")) {
                isDoorBell = true;
            }
        }

        menu.findItem(2131361861).setVisible(isDoorBell);
        menu.findItem(2131361852).setVisible(isDoorBell);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // primaryInfo must be set here; its device is used by the first three cases.
        PKDevice dev = primaryInfo.getDevice();
        switch (item.getItemId()) {
            case 2131361874:
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentTuyaDeviceSetting.newInstance(dev, false)));
                break;
            case 2131361879:
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDevInfo.newInstance(uid, productIndex)));
                break;
            case 2131361852:
                // The extension page opens only for type DOOR_BELL_PRO; any other type does
                // nothing on this item.
                switch (dev.getType()) {
                    case "DOOR_BELL_PRO":
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentChowBellExtension.newInstance(dev.getUuid())));
                        break;
                }
                break;
            // Any other item is passed on as a PtMenuPressEvent carrying this page's uid.
            default:
                EventBus.getDefault().post(new PtMenuPressEvent(item.getItemId(), uid));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Debug.logVerbose("Tuya控制頁__onCreateView = " + uid);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored for toasts and dialogs raised later from SDK callbacks, after the view exists.
        viewContext = view.getContext();
        // A date picker that the system built again after a rotation is this page's picker, with this page's listener.
        if (datePicker == null) datePicker = (DialogOneDatePicker) getChildFragmentManager().findFragmentByTag("Datepickerdialog");
        if (datePicker != null) datePicker.setOnDateSetListener(dateSetListener);
        // Missing arguments leave sharedDevice false, so loadHomeDevices searches the home's own
        // device list.
        if (getArguments() != null) {
            sharedDevice = getArguments().getBoolean("isSharedDevice", false);
        }

        DeviceDisplayInfo ddi2 = secondaryInfo;
        if (ddi2 == null) {
        } else {
            PKDevice dev2 = ddi2.getDevice();
            // A secondary device with priority 0 disables controls and ends setup here, so no SDK
            // objects or listeners are created for this page.
            if (dev2.getPriority() == 0) {
                controlsEnabled = false;
                return;
            }
        }

        // The playback button starts disabled; updateLayoutGuidelines enables it once connected
        // and the card status is not 5.
        imgPlaybackRecord.setEnabled(false);
        // Record queries default to midnight today, with start and end on the same instant.
        playbackStartDate = startOfDay(Calendar.getInstance()).getTime();
        playbackEndDate = playbackStartDate;
        // Allows the next retryTuyaConnect to schedule a reconnect.
        p2pReady = true;

        // Order matters: loadHomeDevices sets tuyaDeviceId and deviceBean, which bindListeners
        // needs to build tuyaDevice and register devListener, and the check methods return early
        // without them.
        loadHomeDevices();
        checkRecordCardStatus();
        checkMirrorSupport();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.logVerbose("Tuya控制頁__onResume()");
        // Resets and redraws the playback list items when the page returns in playback.
        if (inPlayback) {
            refreshPlaybackView();
        }
        if (!controlsEnabled) {
            return;
        }
        // Re-arms the reconnect gate, unless onViewCreated disabled the controls.
        p2pReady = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cameraView != null) {
            cameraView.onPause();
        }

        // Playback is stopped only when this page is the current device.
        if (BaseFragmentDevice.getCurrentDevice() == this) {
            onPauseCleanup();
        }

        if (talking) {
            tuyaCameraP2p.stopAudioTalk(null);
        }
        // With the mic off the camera is muted through setCameraMute(1); startTuyaPreview unmutes
        // with 0 for ring notifications.
        if (!micOn) {
            setCameraMute(1);
        }

        // Marking the page disconnected and loading makes shouldShowProgress and showLoadingState
        // show the loading state when it comes back.
        p2pConnected = false;
        loading = true;

        stopTuyaPreview();
        // Lets checkRecordCardStatus query the SD card again after the next connect.
        recordCardChecked = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new PtFullScreenEvent(false, true));
        releaseCameraResources();
    }

    @Override
    public void resumeDevice() {
        EventBus.getDefault().post(new PtFullScreenEvent(false, false));
        super.resumeDevice();
        Debug.logVerbose("Tuya控制頁__onSelected() = " + uid);
        if (!controlsEnabled) {
            return;
        }

        tuyaBlocked = true;
        // Today's range is filled only when a date is missing, so a day chosen earlier in the
        // picker is kept.
        if (playbackStartDate == null || playbackEndDate == null) {
            computeDefaultPlaybackDates();
        }
        refreshPlaybackView();
    }

    // Click Event
    public final void bindListeners() {
        // bindListeners needs playbackAdapter already built by setupEmptyExtra, because its last
        // line sets the adapter's item listener. The retry button hides the retry area and
        // restarts the connection.
        imgTuyaRetry.setOnClickListener(view -> {
            runHideRetryArea();
            startTuyaP2p();
            Debug.logVerbose("Tuya控制頁_onResumeTuyaCameraConnection()_1");
        });
        // tuyaDevice is built only when loadHomeDevices found the device; methods that check
        // tuyaDevice for null then return early.
        if (deviceBean != null) {
            tuyaDevice = ThingHomeSdk.newDeviceInstance(deviceBean.getDevId());
            tuyaDevice.registerDevListener(devListener);
        }
        topVideoResolution.setOnClickListener(view -> {
            Debug.logVerbose("上方畫質按鈕事件");
            // Requests the other quality: while hdEnabled, which queryVideoClarity sets on a reply
            // of "4", it asks for 2, otherwise for 4.
            setVideoClarity(hdEnabled ? 2 : 4);
        });
        topVideoSound.setOnClickListener(view -> toggleVoiceTalk());
        topVideoSpeak.setOnClickListener(view -> toggleMicrophone());
        imgPlaybackRecord.setOnClickListener(view -> {
            Debug.logVerbose("回放列表按鈕");
            // The playback date picker does not open while the direction pad is shown.
            if (bottomareaTuyaDirectionControl.isShown()) {
                return;
            }
            if (playbackStartDate == null || playbackEndDate == null) {
                computeDefaultPlaybackDates();
            }
            showDatePicker();
        });
        btnTuyaVoice.setOnClickListener(view -> {
            // The voice and direction buttons ignore clicks until the live preview has succeeded
            // and set p2pConnected.
            if (!p2pConnected) {
                return;
            }
            toggleVoiceTalk();
        });
        btnTuyaDirection.setOnClickListener(view -> {
            Debug.logVerbose("鏡頭方向區顯示");
            if (!p2pConnected) {
                return;
            }
            directionControlVisible = !directionControlVisible;
            bottomareaTuyaDirectionControl.setVisibility(directionControlVisible ? View.VISIBLE : View.GONE);
        });
        imgControlPageBottomMicroPhone.setOnClickListener(view -> toggleMicrophone());
        imgControlPageBottomMotionDetect.setOnClickListener(view -> {
            Debug.logVerbose("移動偵測按鈕");
            if (!p2pConnected) {
                return;
            }

            // Shared devices may not change motion detection; a centered toast is shown and
            // nothing is sent.
            if (sharedDevice) {
                Toast sharedDeviceToast = Toast.makeText(getContext(), 2131887397, Toast.LENGTH_SHORT);
                sharedDeviceToast.setGravity(Gravity.CENTER, 0, 0);
                sharedDeviceToast.show();
                return;
            }
            // The state flips locally before the publish so the toast shows the new value; the dp
            // 134 reply later confirms or overwrites it.
            motionDetectEnabled = !motionDetectEnabled;
            Toast toast = Toast.makeText(getContext(), motionDetectEnabled ? 2131886954 : 2131886953, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            setMotionDetect(motionDetectEnabled);
        });
        btnTuyaDirectionRestore.setOnLongClickListener(view -> {
            publishRestoreCommand();
            // Returning false leaves the long click unconsumed.
            return false;
        });
        // Each direction view handles its own press and release; see onDirectionUpTouch.
        viewTuyaDirectionUp.setOnTouchListener((view, event) -> onDirectionUpTouch(event));
        viewTuyaDirectionDown.setOnTouchListener((view, event) -> onDirectionDownTouch(event));
        viewTuyaDirectionLeft.setOnTouchListener((view, event) -> onDirectionLeftTouch(event));
        viewTuyaDirectionRight.setOnTouchListener((view, event) -> onDirectionRightTouch(event));
        // Back to live: leaves playback, stops it, rebuilds the SDK objects with initTuyaData and
        // reconnects through startTuyaP2p.
        imgControlPageBottomLive.setOnClickListener(view -> {
            inPlayback = false;
            p2pConnected = false;
            stopPlayback();
            refreshPlaybackView();
            initTuyaData();
            startTuyaP2p();
            Debug.logVerbose("Tuya控制頁_onResumeTuyaCameraConnection()_2");
        });
        // Playback list items report an action code that playbackStartAction maps to stop, start,
        // pause or resume.
        playbackAdapter.setOnTimeItemListener((bean, action) -> playbackStartAction(bean, action));
    }

    // -------- UI refresh --------
    @Override
    public void refreshTopBar() {
        super.refreshTopBar();
    }

    @Override
    public void updateLayoutGuidelines() {
        super.updateLayoutGuidelines();
        ViewSetter.setVisibilityIfChanged(bottomareaTuyaDirectionControl, directionControlVisible ? View.VISIBLE : View.GONE);
        int priority = primaryInfo.getDevice().getPriority();

        // Playback shows for priority 3, or for a shared device with any non-zero priority; for
        // example a shared device with priority 2 shows it, an own device with priority 2 hides
        // it.
        boolean showPlayback = (priority == 3);
        if (!showPlayback && primaryInfo.getDevice().isSharedDevice()) {
            showPlayback = (primaryInfo.getDevice().getPriority() != 0);
        }

        clPlayBackArea.setVisibility(showPlayback ? View.VISIBLE : View.GONE);
        imgPlaybackRecord.setVisibility(showPlayback ? View.VISIBLE : View.GONE);
        llControlPageBottomLayout.setVisibility(showPlayback ? View.VISIBLE : View.GONE);

        // Shared with priority 1 first passes the check above, then loses the playback area and
        // button here while the bottom layout stays visible and the bottom message shows a fixed
        // text.
        if (primaryInfo.getDevice().isSharedDevice() && primaryInfo.getDevice().getPriority() == 1) {
            clPlayBackArea.setVisibility(View.GONE);
            imgPlaybackRecord.setVisibility(View.GONE);
            tvBottomMessage.setVisibility(View.VISIBLE);
            tvBottomMessage.setText(2131886572);
        }

        // The SD card state below is applied only while connected; a status of 5, also stored when
        // dp 110 arrives with a null value, disables the playback button and shows the card
        // message.
        if (!p2pConnected) {
            return;
        }

        if (recordCardStatus == 5) {
            tvPlaybackMsg.setVisibility(View.VISIBLE);
            tvPlaybackMsg.setText(getString(2131887718));
            imgPlaybackRecord.setEnabled(false);
        } else {
            tvPlaybackMsg.setVisibility(View.GONE);
            tvPlaybackMsg.setText("");
            imgPlaybackRecord.setEnabled(true);
        }
    }

    @Override
    public boolean updateBottomButtons() {
        super.updateBottomButtons();

        // The direction icon tracks the pad only when mirror control is supported; otherwise the
        // icon is left as it is.
        if (mirrorSupported) {
            btnTuyaDirection.setImageResource(directionControlVisible ? 2131231615 : 2131231614);
        }

        // DOME1 and DOME2 show the direction button and BULLET1 hides it; any other product name
        // leaves its visibility unchanged, though playback hides it below.
        switch (secondaryInfo.getDevice().getProductName()) {
            case "DOME1":
            case "DOME2":
                ViewSetter.setVisibilityIfChanged(btnTuyaDirection, View.VISIBLE);
                break;
            case "BULLET1":
                ViewSetter.setVisibilityIfChanged(btnTuyaDirection, View.GONE);
                break;
        }

        ViewSetter.setVisibilityIfChanged(imgControlPageBottomMicroPhone, View.VISIBLE);
        ViewSetter.setVisibilityIfChanged(btnTuyaVoice, View.VISIBLE);
        ViewSetter.setVisibilityIfChanged(imgControlPageBottomMotionDetect, View.VISIBLE);

        // A pending motion request or the app being offline shows the neutral icon rather than the
        // on or off icon.
        if (motionDetectPending || !PKApplication.getInstance().isOnline()) {
            imgControlPageBottomMotionDetect.setImageResource(2131231124);
        } else {
            imgControlPageBottomMotionDetect.setImageResource(motionDetectEnabled ? // motion detect on/off
                    2131231123 : 2131231122);
        }

        // Playback hides the live-only controls and shows the back-to-live button; these calls
        // override the VISIBLE settings made above.
        if (inPlayback) {
            ViewSetter.setVisibilityIfChanged(imgControlPageBottomMicroPhone, View.GONE);
            ViewSetter.setVisibilityIfChanged(btnTuyaVoice, View.GONE);
            ViewSetter.setVisibilityIfChanged(imgControlPageBottomMotionDetect, View.GONE);
            ViewSetter.setVisibilityIfChanged(imgControlPageBottomLive, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(btnTuyaDirection, View.GONE);
        } else {
            ViewSetter.setVisibilityIfChanged(imgControlPageBottomLive, View.GONE);
        }
        return true;
    }

    @Override
    public void updateTopVideoButtons() {
        super.updateTopVideoButtons();
        // Quality, sound and speak act on the live stream only, so they are hidden during
        // playback.
        if (inPlayback) {
            ViewSetter.setVisibilityIfChanged(topVideoResolution, View.GONE);
            ViewSetter.setVisibilityIfChanged(topVideoSound, View.GONE);
            ViewSetter.setVisibilityIfChanged(topVideoSpeak, View.GONE);
        } else {
            ViewSetter.setVisibilityIfChanged(topVideoResolution, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(topVideoSound, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(topVideoSpeak, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(tuyaScreenVertical, View.VISIBLE);
        }
        // The quality icon follows hdEnabled in both modes.
        topVideoResolution.setImageResource(hdEnabled ? 2131231475 : 2131231474);
    }

    @Override
    public void setupRecordViews() {
        // Both orientation buttons stay hidden on this page.
        screenTurnHorizontal.setVisibility(View.GONE);
        screenTurnVertical.setVisibility(View.GONE);
    }

    /**
     * The adapter and list are built only for IViewIPCamConnection devices. The no-data label
     * follows the list size, here and as each day's list arrives.
     */
    @Override
    public void setupEmptyExtra() {
        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }
        DeviceDisplayInfo ddi3 = secondaryInfo;
        if (ddi3 != null && ddi3.getConnection2() instanceof IViewIPCamConnection) {
            if (playbackList.size() == 0) {
                ViewSetter.setVisibilityIfChanged(tvNoPlaybackData, View.VISIBLE); // if there's no playback records
            } else {
                ViewSetter.setVisibilityIfChanged(tvNoPlaybackData, View.GONE); // has playback records
            }
            playbackAdapter = new CameraPlaybackTimeAdapter(context, playbackList);
            rvPlayBack.setLayoutManager(new LinearLayoutManager(context));
            rvPlayBack.setAdapter(playbackAdapter);
        }
    }

    @Override
    public boolean hasDevice() {
        // The page counts as having a device only after the live preview succeeded and set
        // p2pConnected.
        return p2pConnected;
    }

    @Override
    public boolean isCameraUnsupported() {
        return true;
    }

    /**
     * Reads the current home from FamilyManager and searches its shared or own device list
     * according to sharedDevice; without a home the page gets no SDK objects.
     */
    public final void loadHomeDevices() {
        Debug.logVerbose("Tuya控制頁__初始化mCameraP2P開始 = " + tuyaDeviceId);
        homeBean = FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHome();
        if (homeBean == null) return;

        if (sharedDevice) {
            List<DeviceBean> sharedDevices = homeBean.getSharedDeviceList();

            checkTuyaDeviceExists(sharedDevices);
        } else {
            List<DeviceBean> ownDevices = homeBean.getDeviceList();
            checkTuyaDeviceExists(ownDevices);
        }

    }

    /** Takes this page's device from the home's list by uuid and builds its SDK objects. */
    public final void checkTuyaDeviceExists(List<DeviceBean> devices) {
        // A null list or no uuid match leaves tuyaDeviceId unchanged and builds nothing.
        if (devices == null) return;
        for (DeviceBean bean : devices) {
            // The first device whose uuid equals this page's uid wins.
            if (uid != null && uid.equals(bean.getUuid())) {
                tuyaDeviceId = bean.getDevId();
                initTuyaData();
                return;
            }
        }
    }

    // -------- SDK lifecycle helpers --------
    @Override
    public void initTuyaData() {
        // Rebuilds each SDK object for tuyaDeviceId; it runs again on return to live, so the P2P
        // object, render callback and session listener are replaced each time.
        if (tuyaDeviceId == null) return;

        deviceBean = ThingHomeSdk.getDataInstance().getDeviceBean(tuyaDeviceId);
        camera = ThingIPCSdk.getCameraInstance();

        ptzControl = ThingIPCSdk.getPTZInstance(tuyaDeviceId);
        // tuyaPendingFlag records whether the device reports support for the ptz_control dp code.
        tuyaPendingFlag = ptzControl.querySupportByDPCode("ptz_control");
        Debug.logVerbose("Tuya控制頁_是否支援PTZ控制 = " + tuyaPendingFlag);

        // Cleared first, so a missing camera core leaves tuyaCameraP2p null and the P2P callers
        // that check for null return early.
        tuyaCameraP2p = null;
        if (camera != null) {
            tuyaCameraP2p = camera.createCameraP2P(tuyaDeviceId);
            Debug.logVerbose("Tuya控制頁_initThingData()_建立CameraP2P = " + tuyaDeviceId);
        }

        // The render view is handed to the P2P object only once the video view reports it was
        // created, and only if the P2P object exists at that moment.
        cameraView.setViewCallback(new AbsVideoViewCallback() {
            @Override
            public void onCreated(Object o) {
                super.onCreated(o);
                if (tuyaCameraP2p != null) {
                    tuyaCameraP2p.generateCameraView(o);
                    Debug.logVerbose("Tuya控制頁_initThingData()_渲染视图容器设置回调 = " + tuyaDeviceId);
                }
            }
        });

        cameraView.createVideoView(tuyaDeviceId);
        Debug.logVerbose("Tuya控制頁_initThingData()_构造渲染视图 = " + tuyaDeviceId);

        p2pCameraListener = new AbsP2pCameraListener() {
            @Override
            public void onSessionStatusChanged(Object o, int sessionId, int sessionStatus) {
                super.onSessionStatusChanged(o, sessionId, sessionStatus);
                Debug.logVerbose("Tuya控制頁_AbsP2pCameraListener_連線超時 = " + sessionStatus);
                // Statuses -3 and -105 start a reconnect; reconnecting, set here, keeps further
                // such statuses from starting another connect while it is true. Either result is
                // posted as message 2033, where 0 starts the preview and 1 shows the error.
                if (sessionStatus == -3 || sessionStatus == -105) {
                    if (!reconnecting) {
                        reconnecting = true;
                        Debug.logVerbose("Tuya控制頁_initThingData()_連線超時 = " + tuyaDeviceId);
                        tuyaCameraP2p.connect(tuyaDeviceId, new OperationDelegateCallBack() {
                            @Override
                            public void onSuccess(int i1, int i2, String s) {
                                uiHandler.sendMessage(MessageUtil.getMessage(2033, 0));
                            }

                            @Override
                            public void onFailure(int i1, int i2, int i3) {
                                uiHandler.sendMessage(MessageUtil.getMessage(2033, 1));
                            }
                        });
                    }
                }
            }
        };

        // The same listener is registered again in startTuyaP2p.
        if (tuyaCameraP2p != null) {
            tuyaCameraP2p.registerP2PCameraListener(p2pCameraListener);
            Debug.logVerbose("Tuya控制頁_initThingData()_注册 P2P 监听 = " + tuyaDeviceId);
        }

        ipcDpHelper = ThingIPCSdk.createIPCDpHelper(tuyaDeviceId);

        // Product types "186" and "244" are stored as two-way capable and enable audio; any other
        // type takes the flag saved earlier for this uuid. primaryInfo's product type must not be
        // null here.
        if (primaryInfo.getDevice().getProductType().equals("186") || primaryInfo.getDevice().getProductType().equals("244")) {
            SharedPreferencesDatabase.getInstance().saveIsTwoWaySpeakTuyaBell(primaryInfo.getDevice().getUuid(), true);
            audioSupported = true;
        } else {
            audioSupported = SharedPreferencesDatabase.getInstance().getIsTwoWaySpeakTuyaBellFlag(primaryInfo.getDevice().getUuid());
        }
    }

    /**
     * Opens the P2P session. On success it runs the SD card, motion and mirror checks and posts
     * 2033 with 0, which starts the preview through handleConnectResult; camera must already be
     * set by initTuyaData when tuyaCameraP2p is null.
     */
    public final void connectTuyaP2P() {
        Debug.logVerbose("Tuya控制頁__開始P2P連線_devId = " + tuyaDeviceId);
        Debug.logVerbose("Tuya控制頁__開始P2P連線_p2p = " + tuyaCameraP2p);
        if (tuyaDeviceId == null) {
            return;
        }
        if (tuyaCameraP2p == null) {
            tuyaCameraP2p = camera.createCameraP2P(tuyaDeviceId);
        }

        tuyaCameraP2p.connect(tuyaDeviceId, new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {
                Debug.logVerbose("Tuya控制頁__P2P連線成功");
                onP2PConnected();
                checkRecordCardStatus();
                checkMotionDetectStatus();
                checkMirrorSupport();
                uiHandler.sendMessage(MessageUtil.getMessage(2033, 0));
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errorCode) {
                Debug.logVerbose("Tuya控制頁__P2P連線失敗 = " + sessionId + " i1 = " + requestId + " i2 = " + errorCode);
                p2pConnected = false;
                controlAllowed = false;

                // Error code -3 starts another connect at once, and the error is still handled
                // below.
                if (errorCode == -3) {
                    connectTuyaP2P();
                }
                // A session id of -10004 skips the error message, so no error state is shown for
                // it; the connection status is updated on every failure, which needs primaryInfo's
                // connection to be a TuyaConnection.
                if (sessionId != -10004) {
                    uiHandler.sendMessage(MessageUtil.getMessage(2033, errorCode));
                }
                ((TuyaConnection) primaryInfo.getConnection2()).updateConnectionStatus(sessionId, "");
            }
        });

    }

    /**
     * Starts the live stream only when the P2P object exists, reports connecting and the playback
     * list is not open; a P2P object that reports not connecting schedules a delayed reconnect
     * instead.
     */
    @Override
    public void startTuyaPreview() {
        Debug.logVerbose("Tuya控制頁_preView()開始 = " + tuyaCameraP2p);
        if (tuyaCameraP2p == null) {
            return;
        }

        if (!tuyaCameraP2p.isConnecting()) {
            retryTuyaConnect();
            controlAllowed = false;
            return;
        }

        if (inPlaybackList) {
            Debug.logVerbose("Tuya控制頁_Tuya設備影像串流_目前為回放列表狀態");
            controlAllowed = false;
            return;
        }

        Debug.logVerbose("Tuya控制頁_Tuya設備影像串流_start_2");
        // On success the page turns connected, refreshes quality, hides the retry area, loads the
        // day's playback records and handles a pending ring notification.
        tuyaCameraP2p.startPreview(new OperationDelegateCallBack() {

            @Override
            public void onSuccess(int sessionId, int requestId, String data) {
                Debug.logVerbose("Tuya控制頁_Tuya設備影像串流_成功_2");
                controlAllowed = false;
                loading = false;
                errorShown = false;
                p2pConnected = true;
                streamStarted = true;
                streamAllowed = true;

                onPreviewStarted();
                ((TuyaConnection) primaryInfo.getDevice().getConnection()).updateConnectionStatus(1002, "Connected");

                queryVideoClarity();

                // Any local MP4 recording is stopped when the live stream starts.
                stopLocalRecording();

                runHideRetryArea();
                EventBus.getDefault().post(new PtFullScreenEvent(fullScreen, orientationChanged));
                // Starts the playback chain for playbackStartDate's month; see queryRecordDays.
                queryRecordDays(playbackStartDate, playbackEndDate);

                // Ring or knock texts in the pending notification start two-way talk and unmute
                // the camera; the notification is cleared whether or not it matched, and
                // getContent must not return null.
                if (!notificationModel.getContent().equals("")) {
                    Debug.logVerbose("Tuya控制頁_Tuya推播跳頁__檢查是否須啟動麥克風 = " + notificationModel.getContent());
                    if (notificationModel.getContent().contains("someone is ringing") || notificationModel.getContent().contains("someone is knocking") || notificationModel.getContent().contains("门铃")) {
                        notificationModel.clear();
                        startAudioTalk();
                        setCameraMute(0);
                    }
                    notificationModel.clear();
                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errorCode) {
                // The error is shown and a new connect is attempted at once.
                Debug.logVerbose("Tuya控制頁_Tuya設備影像串流_失敗_2 = " + sessionId + " requestId = " + requestId + " errCode = " + errorCode);
                uiHandler.sendMessage(MessageUtil.getMessage(2033, errorCode));
                connectTuyaP2P();
            }
        });
    }

    /**
     * p2pReady lets only one reconnect be scheduled at a time: it is cleared here and set again by
     * onViewCreated and onResume; the task runs after 2000 ms.
     */
    @Override
    public synchronized void retryTuyaConnect() {
        if (p2pReady) {
            Debug.logVerbose("Tuya控制頁_嘗試Tuya設備重新連線");
            p2pReady = false;
            reconnectHandler.postDelayed(reconnectTask, 2000L);
        }
    }

    @Override
    public void releaseCameraResources() {
        // tuyaDevice is unregistered, destroyed and set to null, so bindListeners builds a new one
        // next time.
        if (tuyaDevice != null) {
            tuyaDevice.unRegisterDevListener();
            tuyaDevice.onDestroy();
            tuyaDevice = null;
        }
        releaseCameraListener();
    }

    // -------- internal helpers --------


    public final void publishRestoreCommand() {
        // Publishes dp 132 as true; the reply arrives in devListener, which logs success or
        // failure. tuyaDevice must be non-null here.
        tuyaDevice.publishDps("{\"132\": " + true + "}", ThingDevicePublishModeEnum.ThingDevicePublishModeAuto, new IResultCallback() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Asks the device to report dp 110 by publishing it with a null value; the concatenation
     * yields the JSON {"110": null}, and the reply arrives in devListener.onDpUpdate.
     */
    public final void checkRecordCardStatus() {
        // One query at a time: recordCardChecked is set before the publish and cleared by the dp
        // 110 reply or by onPause.
        if (recordCardChecked) return;

        if (tuyaDevice != null && deviceBean != null) {
            Debug.logVerbose("Tuya控制頁__檢查記憶卡狀態 = " + tuyaDeviceId);
            recordCardChecked = true;
            tuyaDevice.publishDps("{\"110\": " + null + "}", new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Debug.logVerbose("Tuya控制頁_Tuya記憶卡檢查_onError = " + code);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    /**
     * Decides mirror support from the cached data points without asking the device; it needs the
     * P2P object, tuyaDevice and deviceBean, and otherwise leaves mirrorSupported unchanged.
     */
    public final void checkMirrorSupport() {
        if (mirrorQueryRunning || tuyaCameraP2p == null || tuyaDevice == null || deviceBean == null) return;

        mirrorQueryRunning = true;
        mirrorSupported = true;

        if(deviceBean.getDps().get("116") == null || deviceBean.getDps().get("119") == null) {
            mirrorSupported = false;
        }

        Debug.logVerbose("Tuya控制頁__檢查是否支援鏡頭控制 = " + mirrorSupported);
        mirrorQueryRunning = false;

    }

    /**
     * Reads dp 134 from the cached device data and publishes that same value back, which marks a
     * request pending until the dp 134 reply; a device without dp 134 sends nothing.
     */
    public final void checkMotionDetectStatus() {
        if (motionDetectPending || tuyaCameraP2p == null || deviceBean == null) return;
        if (deviceBean.getDps().get("134") != null) { // 134 = alarm message (移動偵測報警狀態)
            // Compares the value's text, so Boolean true and the string "true" both count as
            // enabled.
            motionDetectEnabled = deviceBean.getDps().get("134").toString().equals("true");
            setMotionDetect(motionDetectEnabled);
        } else {
            Debug.logVerbose("Tuya控制頁_設備不支援移動偵測報警");
            motionDetectPending = false;
        }
    }

    /**
     * Creates the P2P object if missing, then reads the current quality: a reply of "4" sets
     * hdEnabled, any other reply clears it, and a failure leaves it unchanged.
     */
    public final void queryVideoClarity() {
        if (tuyaCameraP2p == null) {
            IThingIPCCore ipcCore = ThingIPCSdk.getCameraInstance();
            if (ipcCore != null && tuyaCameraP2p == null) {
                tuyaCameraP2p = ipcCore.createCameraP2P(tuyaDeviceId);
            }
        }
        tuyaCameraP2p.getVideoClarity(new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int i, int i1, String s) {
                hdEnabled = s.equals("4");
            }

            @Override
            public void onFailure(int i, int i1, int i2) {

            }
        });
    }

    /**
     * Creates the P2P object if missing, then stops any local MP4 recording; both results are
     * ignored.
     */
    public final void stopLocalRecording() {
        if (tuyaCameraP2p == null) {
            IThingIPCCore ipcCore = ThingIPCSdk.getCameraInstance();
            if (ipcCore != null) {
                tuyaCameraP2p = ipcCore.createCameraP2P(tuyaDeviceId);
            }
        }
        tuyaCameraP2p.stopRecordLocalMp4(new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int i, int i1, String s) {

            }

            @Override
            public void onFailure(int i, int i1, int i2) {

            }
        });
    }

    /**
     * Asks which days of startDate's month have recordings; Calendar months are zero-based, so
     * March gives 2 and is sent as 3. The reply goes into monthDaysMap under the P2P object's
     * month key and message 2035 triggers handlePlaybackDays.
     */
    public final void queryRecordDays(Date startDate, Date endDate) {
        if (tuyaCameraP2p == null) return;
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DATE);
        tuyaCameraP2p.queryRecordDaysByMonth(year, month, new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String content) {
                MonthDays monthDays = JSON.parseObject(content, MonthDays.class);
                if (monthDays != null) {
                    if (tuyaCameraP2p != null) {
                        monthDaysMap.put(tuyaCameraP2p.getMonthKey(), monthDays.getDataDays());
                        uiHandler.sendMessage(MessageUtil.getMessage(2035, 0));
                    }
                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {
                uiHandler.sendMessage(MessageUtil.getMessage(2035, 1));
            }
        });
    }

    /**
     * Unmutes playback audio once: success sets playbackAudioOn and posts 2024 with 0, failure
     * clears it and posts 2024 with 1; nothing happens without a P2P object.
     */
    public final void enablePlaybackAudio() {
        if (!playbackAudioOn) {
            if (tuyaCameraP2p != null) {
                tuyaCameraP2p.setMute(0, new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int i, int i1, String s) {
                        Debug.logVerbose("Tuya控制頁_啟用回放錄像聲音結果 = " + s);
                        playbackAudioOn = true;
                        uiHandler.sendMessage(MessageUtil.getMessage(2024, 0));
                    }

                    @Override
                    public void onFailure(int i, int i1, int i2) {
                        playbackAudioOn = false;
                        uiHandler.sendMessage(MessageUtil.getMessage(2024, 1));
                    }
                });
            }
        }
    }

    /**
     * Publishes the string "1" on dp 151 only when the card status is 1 and the device reports dp
     * 151; deviceBean must be non-null.
     */
    public final void switchRecordMode() {
        if (tuyaDevice == null) return;
        if (recordCardStatus != 1) return;
        if (deviceBean.getDps().get("151") != null) {
            tuyaDevice.publishDps("{\"151\": \"1\"}", null);
        }
    }

    /**
     * Marks the request pending before publishing, so the motion icon stays neutral until the dp
     * 134 reply clears the flag; the JSON is {"134": true} or {"134": false}.
     */
    public final void setMotionDetect(boolean enabled) {
        if (tuyaDevice == null) return;
        motionDetectPending = true;
        tuyaDevice.publishDps("{\"134\": " + enabled + "}", null);
    }

    /**
     * Status 0 sends nothing, status 1 sends the requested value and any other status forces
     * false; for example status 5 with enabled true publishes {"150": false}. Nothing is sent when
     * the device lacks dp 150.
     */
    public final void setSdCardRecording(boolean enabled) {
        if (tuyaDevice == null) return;
        if (recordCardStatus == 0) return;
        if (recordCardStatus != 1) {
            enabled = false; // recording stays off unless the card status is 1
        }
        if (deviceBean.getDps().get("150") != null) {
            tuyaDevice.publishDps("{\"150\": " + enabled + "}", null);
        }
    }

    /**
     * Publishes the direction's dp value on ptz_control; ResultCallback only logs the outcome.
     */
    public final void sendPtzControl(PTZDirection direction) {
        if (ptzControl == null) return;
        ptzControl.publishDps("ptz_control", direction.getDpValue(), new ResultCallback("ptzControl"));
    }

    /**
     * Publishes ptz_stop as true to end the movement started by sendPtzControl.
     */
    public final void stopPtzMovement() {
        if (ptzControl == null) return;
        ptzControl.publishDps("ptz_stop", true, new ResultCallback("ptzStop"));
    }

    /**
     * Press shows the up-pressed pad image and starts moving, release restores the neutral image
     * and stops. Returning true consumes the down event so the view keeps receiving the release;
     * other actions such as moves change nothing.
     */
    private boolean onDirectionUpTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                btnTuyaDirectionControl.setImageResource(2131230922);
                sendPtzControl(PTZDirection.UP);
                break;
            case MotionEvent.ACTION_UP:
                btnTuyaDirectionControl.setImageResource(2131230918);
                stopPtzMovement();
                break;
        }
        return true;
    }

    /**
     * Same press-and-release pattern as onDirectionUpTouch, moving down.
     */
    private boolean onDirectionDownTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                btnTuyaDirectionControl.setImageResource(2131230919);
                sendPtzControl(PTZDirection.DOWN);
                break;
            case MotionEvent.ACTION_UP:
                btnTuyaDirectionControl.setImageResource(2131230918);
                stopPtzMovement();
                break;
        }
        return true;
    }

    /**
     * Same press-and-release pattern as onDirectionUpTouch, moving left.
     */
    private boolean onDirectionLeftTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                btnTuyaDirectionControl.setImageResource(2131230920);
                sendPtzControl(PTZDirection.LEFT);
                break;
            case MotionEvent.ACTION_UP:
                btnTuyaDirectionControl.setImageResource(2131230918);
                stopPtzMovement();
                break;
        }
        return true;
    }

    /**
     * Same press-and-release pattern as onDirectionUpTouch, moving right.
     */
    private boolean onDirectionRightTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                btnTuyaDirectionControl.setImageResource(2131230921);
                sendPtzControl(PTZDirection.RIGHT);
                break;
            case MotionEvent.ACTION_UP:
                btnTuyaDirectionControl.setImageResource(2131230918);
                stopPtzMovement();
                break;
        }
        return true;
    }

    /**
     * Turns one day's slice reply into dayRecordMap and posts the result. A count of 0 posts 2046
     * with 1 and stops; an empty item list clears dayRecordMap; otherwise the kept slices go under
     * the P2P object's day key. Both non-zero paths then post 2045 with 0; a null parse result
     * posts nothing.
     */
    public final void parseRecordInfo(String jsonData) {
        RecordInfoBean recordInfoBean = JSON.parseObject(jsonData.toString(), RecordInfoBean.class);
        Debug.logVerbose("Tuya控制頁_解析回放資料1 = " + new Gson().toJson(recordInfoBean));
        if (recordInfoBean == null) return; // Check data
        if (recordInfoBean.getCount() == 0) {
            uiHandler.sendMessage(MessageUtil.getMessage(2046, 1));
            return;
        } else {
            List<TimePieceBean> slice = recordInfoBean.getItems();
            if (slice == null || slice.size() == 0) {
                dayRecordMap.clear();
            } else {
                // 選擇要撈的日期資料
                Calendar calendarTemp = Calendar.getInstance();
                calendarTemp.setTime(playbackStartDate);
                Debug.logVerbose("Tuya控制頁_選擇要撈的日期__年 = " + calendarTemp.get(Calendar.YEAR) + " 月 = " + (calendarTemp.get(Calendar.MONTH) + 1) + " 日 = " + calendarTemp.get(Calendar.DATE));
                List<TimePieceBean> data = new ArrayList<>();
                // A slice is kept only when the adapter's formatting of its start time is a
                // substring of the current day key, so slices from other days are dropped.
                for (int i = 0; i < slice.size(); i++) {
                    String key = playbackAdapter.formatDate(slice.get(i).getStartTimeInMillisecond()); // change Date to String
                    if (tuyaCameraP2p != null && tuyaCameraP2p.getDayKey().contains(key)) {
                        data.add((TimePieceBean) slice.get(i));
                    }
                }
                Debug.logVerbose("Tuya控制頁_解析回放資料結果 = " + data.size());
                if (tuyaCameraP2p != null) {
                    dayRecordMap.put(tuyaCameraP2p.getDayKey(), data);
                }
            }
        }
        uiHandler.sendMessage(MessageUtil.getMessage(2045, 0));
    }


    /**
     * Every action marks the page as in playback and not connected, stop included, before the P2P
     * check; codes outside 0 to 3 do nothing more.
     */
    private void playbackStartAction(TimePieceBean timePieceBean, int action) {
        p2pConnected = false;
        inPlayback = true;
        if (tuyaCameraP2p == null) {
            return;
        }
        switch (action) {
            case 0:
                stopPlayback();
                break;
            case 1:
                // The slice's start is passed both as the range start and as the first play
                // position, so playback begins at the slice's beginning.
                startPlayBackAt(timePieceBean.getStartTime(), timePieceBean.getEndTime(), timePieceBean.getStartTime());
                break;
            case 2:
                pausePlayback();
                break;
            case 3:
                resumePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * The first callback unmutes audio once playback starts; the second refreshes the list on
     * success while the page is still attached to an activity.
     */
    public final void startPlayBackAt(int startTime, int endTime, int beginTime) {
        if (tuyaCameraP2p == null) {
            return;
        }

        tuyaCameraP2p.startPlayBack(startTime, endTime, beginTime, new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {
             enablePlaybackAudio();
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {

            }
        }, new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {
                if(getActivity() == null) {
                    return;
                }
                refreshPlaybackView();
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {

            }
        });
    }

    /**
     * Resumes paused playback on the P2P object; results are ignored.
     */
    public final void resumePlayback() {
        if (tuyaCameraP2p == null) {
            return;
        }

        tuyaCameraP2p.resumePlayBack(new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {

            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {

            }
        });
    }

    /**
     * Pauses playback on the P2P object; results are ignored.
     */
    public final void pausePlayback() {
        if (tuyaCameraP2p == null) {
            return;
        }

        tuyaCameraP2p.pausePlayBack(new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {

            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {

            }
        });
    }

    /**
     * Stops playback; called on return to live, on unselect and for action 0, with results
     * ignored.
     */
    public final void stopPlayback() {
        if (tuyaCameraP2p == null) return;
        tuyaCameraP2p.stopPlayBack(new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {

            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {

            }
        });
    }

    /**
     * Posts the adapter reset and redraw to the UI thread, so any thread may call it; a detached
     * page or a missing adapter does nothing.
     */
    public final synchronized void refreshPlaybackView() {
        if (getActivity() == null || playbackAdapter == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playbackAdapter.resetPlayItems();
                playbackAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Logs PTZ publish results under the given method name.
     */
    public class ResultCallback implements IResultCallback {
        public final String methodName;

        public ResultCallback(String methodName) {
            this.methodName = methodName;
        }

        @Override
        public void onError(String s, String s1) {
            Debug.logVerbose("Tuya控制頁_PTZ_methon = " + methodName);
            Debug.logVerbose("Tuya控制頁_PTZ_失敗 = " + s1);
            Debug.logVerbose("Tuya控制頁_PTZ_失敗_code = " + s);
        }

        @Override
        public void onSuccess() {
            Debug.logVerbose("Tuya控制頁_PTZ_成功");
        }
    }

    /**
     * The picker's month is zero-based like Calendar.MONTH and is passed through unchanged. Kept, so that
     * onViewCreated hands it to a picker that the system built again after a rotation.
     */
    public final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int dayOfMonth) {
            // Builds the picked day at midnight; startOfDay changes startCal itself, so the
            // record-day query below also receives midnight.
            Calendar startCal = Calendar.getInstance();
            startCal.set(Calendar.YEAR, year);
            startCal.set(Calendar.MONTH, month);
            startCal.set(Calendar.DATE, dayOfMonth);
            playbackStartDate = startOfDay(startCal).getTime();
            playbackEndDate = playbackStartDate;
            // Reloads record days for the picked month, which leads on to the day's slices through
            // handlePlaybackDays.
            queryRecordDays(startCal.getTime(), startCal.getTime());
        }
    };

    /**
     * A new picker starts at playbackStartDate and carries dateSetListener.
     */
    public final void showDatePicker() {
        if (datePicker != null) {
            datePicker.showPicker(getChildFragmentManager());
            return;
        }
        // A picker built earlier is reused with its listener and start date.
        datePicker = new DialogOneDatePicker(getContext(), playbackStartDate, dateSetListener);
        datePicker.showPicker(getChildFragmentManager());
    }

    /**
     * Sets hour, minute and second of the given calendar to 00:00:00 and returns that same
     * calendar, so the caller's calendar changes too.
     */
    public final Calendar startOfDay(Calendar c) {
        Calendar start = Calendar.getInstance();
        start.setTime(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 00);
        c.set(Calendar.SECOND, 00);
        return c;
    }

    /**
     * Same as startOfDay, but sets 23:59:59 on the given calendar.
     */
    public final Calendar endOfDay(Calendar c) {
        Calendar start = Calendar.getInstance();
        start.setTime(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c;
    }

    /**
     * Both bounds come from one calendar: getTime takes the end at 23:59:59 before startOfDay
     * moves the calendar to 00:00:00, so end is tonight and start is this morning of the same day.
     */
    public final void computeDefaultPlaybackDates() {
        Calendar calStart = Calendar.getInstance();
        playbackEndDate = endOfDay(calStart).getTime();
        calStart.add(Calendar.DAY_OF_YEAR, 0);
        playbackStartDate = startOfDay(calStart).getTime();
    }


    /**
     * Built with the no-argument constructor, so it runs on the thread that created the fragment.
     * Messages arriving while the page is not visible are dropped, so a connect or playback result
     * received then is lost.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!FragmentDeviceTuya.this.isVisible()) {
                return;
            }
            switch (msg.what) {
                case 2033:
                    handleConnectResult(msg);
                    break;
                case 2035:
                    handlePlaybackDays(msg);
                    break;
                case 2045:
                case 2046:
                    handlePlaybackList(msg);
                    break;
                case 2017:
                    handleSnapshotResult(msg);
                    break;
                case 2018:
                    ToastUtil.showToast(viewContext, "record start fail");
                    break;
                case 2019:
                    ToastUtil.showToast(viewContext, "record start success");
                    break;
                case 2020:
                    handleRecordResult(msg);
                    break;
                case 2022:
                    onTalkResult(msg);
                    break;
                case 2023:
                    onMicResult(msg);
                    break;
                case 2024: // 打開回放音效
                    onSpeakerResult(msg);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * msg.obj must hold an Integer: 0 starts the preview, any other value is kept as tuyaErrorCode
     * and shown through showLoadingState.
     */
    public final synchronized void handleConnectResult(Message msg) {
        errorShown = false;
        int connectStatus = (int) msg.obj;
        if (connectStatus == 0) { // 連線成功
            Debug.logVerbose("Tuya控制頁__開始preView()");
            startTuyaPreview();
        } else {
            controlAllowed = false;
            p2pConnected = false;
            loading = false;
            errorShown = true;
            tuyaErrorCode = (int) msg.obj;
            showLoadingState();
        }

    }

    /**
     * arg1 of 0 shows the success toast; any other value shows the failure toast.
     */
    public final void handleSnapshotResult(Message msg) {
        if (msg.arg1 == 0) {
            ToastUtil.showToast(viewContext, "snapshot success");
        } else {
            ToastUtil.showToast(viewContext, "operation fail");
        }
    }

    public final void handleRecordResult(Message msg) {
        if (msg.arg1 == 0) {
            ToastUtil.showToast(viewContext, "record success");
        } else {
            ToastUtil.showToast(viewContext, "operation fail");
        }

    }

    /**
     * Hides the retry area on the UI thread; does nothing when the page is detached.
     */
    public final void runHideRetryArea() {
        if(getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(this::hideRetryArea);
    }

    private void hideRetryArea() {
        if (areaTuyaRetry == null) return;
        areaTuyaRetry.setVisibility(View.GONE);
    }

    public final void onP2PConnected() {

    }

    public final void onPreviewStarted() {
    }

    /**
     * No spinner for a priority-0 secondary device; otherwise loading shows it, and without
     * loading it shows only when there is no error, no connection, no visible retry area and no
     * playback.
     */
    @Override
    public boolean shouldShowProgress() {
        DeviceDisplayInfo ddi = secondaryInfo;
        if (ddi != null) {
            if (ddi.getDevice().getPriority() == 0) {
                return false;
            }
        }
        if (loading) {
            return true;
        }
        return !errorShown && !p2pConnected && !areaTuyaRetry.isShown() && !inPlayback;
    }

    /**
     * for unselecting
     */
    @Override
    public void onPauseCleanup() {
        Debug.logVerbose("Tuya控制頁_unSelected() = " + uid);
        // Leaves playback when the page is unselected; nothing is done when controls were
        // disabled.
        if (!controlsEnabled) {
            return;
        }
        if (inPlayback) {
            inPlayback = false;
            stopPlayback();
        }
    }

    /**
     * Second step of the playback chain: on arg1 0 it reads the month's record days from
     * monthDaysMap; an empty month clears the list, otherwise the slices for playbackStartDate's
     * day are requested and parsed, and a failed request posts an empty 2046. playbackAdapter must
     * be non-null.
     */
    public final void handlePlaybackDays(Message msg) {
        if (tuyaCameraP2p == null) return;
        if (msg.arg1 == 0) {
            List<String> recordDays = (List<String>) monthDaysMap.get(tuyaCameraP2p.getMonthKey());
            Debug.logVerbose("Tuya控制頁_處理回放列表__日期資料 = " + new Gson().toJson(recordDays));
            if (recordDays == null || recordDays.size() == 0) {
                playbackList.clear();
                playbackAdapter.notifyDataSetChanged();
                return;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(playbackStartDate);
            int year = calendar.get(Calendar.YEAR);
            // Month converted to 1-based as in queryRecordDays.
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DATE);

            tuyaCameraP2p.queryRecordTimeSliceByDay(year, month, date, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int i, int i1, String jsonData) {
                    Debug.logVerbose("Tuya控制頁_取得指定日回放紀錄 = " + jsonData);
                    parseRecordInfo(jsonData);
                }

                @Override
                public void onFailure(int i, int i1, int i2) {
                    uiHandler.sendEmptyMessage(2046);
                }
            });
        }
    }

    /**
     * Last step: arg1 0 copies the current day's slices from dayRecordMap in reverse order, so
     * stored A, B, C shows as C, B, A; any other arg1 empties the list. The no-data label then
     * follows the list size, and tuyaCameraP2p must be non-null on the first path.
     */
    public final void handlePlaybackList(Message msg) {
        if (msg.arg1 == 0) { // has playback records
            playbackList.clear();
            List<TimePieceBean> daySlices = (List<TimePieceBean>) dayRecordMap.get(tuyaCameraP2p.getDayKey());
            if (daySlices != null) {
                playbackList.addAll(daySlices);
                Collections.reverse(playbackList);
            }
            playbackAdapter.resetPlayItems();
        } else { // has no record
            playbackList.clear();
        }
        playbackAdapter.notifyDataSetChanged();
        ViewSetter.setVisibilityIfChanged(tvNoPlaybackData, playbackList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true when it set a top message: the connection error, whose tap shows details for
     * tuyaErrorCode, or Loading..., whose tap restarts the connection; Loading is not shown in
     * playbackMode.
     */
    @Override
    public synchronized boolean showLoadingState() {
        if (errorShown) {
            Debug.logVerbose("Tuya控制頁__連線異常提示");
            tvTopErrorMessage.setText(viewContext.getString(2131886445));
            tvTopErrorMessage.setCompoundDrawablesRelative(normalIcon, null, null, null);
            tvTopErrorMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConnectionError(tuyaErrorCode, "");
                }
            });
            return true;
        } else if (loading && !playbackMode) {
            tvTopErrorMessage.setText("Loading...");
            tvTopErrorMessage.setCompoundDrawablesRelative(normalIcon, null, null, null);
            tvTopErrorMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.logVerbose("Tuya控制頁_Tuya設備__Loading重新整理");
                    startTuyaP2p();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resumes the render view, registers the P2P listener again and rebinds the created view, then
     * previews if the P2P object reports connecting or connects otherwise. Nothing happens before
     * the view and its context exist, or without a P2P object.
     */
    @Override
    public void startTuyaP2p() {
        Debug.logVerbose("Tuya控制頁__onResumeTuyaCameraConnection_開始 = " + tuyaDeviceId);
        if (cameraView == null || viewContext == null){
            return;
        }
        cameraView.onResume();
        if (tuyaCameraP2p != null) {
            tuyaCameraP2p.registerP2PCameraListener(p2pCameraListener);
            tuyaCameraP2p.generateCameraView(cameraView.createdView());
            if (tuyaCameraP2p.isConnecting()) {
              startTuyaPreview();// start streaming
            }
            if (!tuyaCameraP2p.isConnecting()) {
                connectTuyaP2P();
            }
        }
    }
}
