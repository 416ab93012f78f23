/*
 * Shows a two-column grid of settings for one camera or doorbell device and keeps that grid in
 * step with the device's data points (DPs). onViewCreated looks up the device bean, fills the
 * fields from the bean's cached DPs, registers a listener and then builds the adapter. The
 * adapter's list of label strings is also kept as settingItems, so any method can refresh one card
 * by finding its label. A tap either publishes DP JSON or calls a cloud API, and the replies come
 * back through deviceListener, which rewrites the shared fields and refreshes the matching card.
 * SD card formatting is a chain of DP writes and dialogs, moved forward by replies on DPs 110 and
 * 117 and by a 3-second poller.
 */
package tw.evvedor.deviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.thingclips.smart.android.camera.sdk.ThingIPCSdk;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCDpHelper;
import com.thingclips.smart.android.device.enums.TimerDeviceTypeEnum;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.sdk.api.IDevListener;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.api.IThingDataCallback;
import com.thingclips.smart.sdk.api.IThingDevice;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.TimerTask;
import com.thingclips.smart.sdk.enums.ThingDevicePublishModeEnum;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.selvitro.model.connection.IConnection;
import tw.evvedor.DialogFormattingWaiting;
import tw.evvedor.DialogMessage;
import tw.evvedor.DialogMessageTemplate;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

/**
 * Fragment for one device, found through the uid in its arguments. All state is kept in public
 * fields: the inner adapter reads them, and both the listener callbacks and the publish methods
 * write them.
 */
public class FragmentTuyaDeviceSetting extends Fragment {

    /**
     * When true, the grid shows the block meant for priority 3 devices instead of the two-way
     * speak and SD card items, and the title and menu icon change. Only the Boolean constructor
     * sets it. It is not stored in the arguments bundle.
     */
    public boolean isShareMode = false;
    /**
     * Same list object as the adapter's items. It holds resolved label strings, not resource ids,
     * so indexOf on a label gives the position passed to notifyItemChanged.
     */
    public ArrayList settingItems;
    /**
     * Created in onViewCreated. Every card refresh in this class goes through this field.
     */
    public TuyaDeviceSettingAdapter settingAdapter;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    public Unbinder unbinder = null;

    @BindView(R.id.rvTuyaDeviceSetting)
    RecyclerView rvTuyaDeviceSetting;

    /**
     * Device uid read from the "Uid" argument. It is also the key for the per-device two-way speak
     * preference.
     */
    public String uid = null;

    /**
     * First set from the inflater in onCreateView, then overwritten by the adapter constructor and
     * by onCreateViewHolder. Every label and message string is resolved through it.
     */
    public Context context = null;

    public PKDevice device = null;

    /**
     * Copied from the device in onCreate and handed to the adapter, which writes it back here.
     */
    public IConnection connection = null;

    /**
     * Passed to the adapter constructor, which stores it back into this field. No other code in
     * this class reads it.
     */
    public int settingMode = 1;

    /**
     * Loaded per uid from shared preferences in loadDpState. It decides which of the two subtitles
     * the two-way speak card shows.
     */
    public boolean isTwoWaySpeakEnabled = false;


    //For Bell : 通話音量
    public int volumeScale = 6;
    /**
     * Subtitle of the call volume card, built as volumeScale times ten plus a percent sign. For
     * example, 6 gives "60%" and 10 gives "100%". It stays empty until loadDpState or
     * publishVolumeScale sets it.
     */
    public String volumeText = "";


    /**
     * Static, so every instance shares it. It is rebuilt on each DP 109 capacity report and shown
     * as the message of the format prompt.
     */
    public static String formatPromptText;
    /**
     * Static. It holds the capacity line shown in the result dialog once formatting reaches 100.
     */
    public static String formatResultText;

    /**
     * Second publish path, created from the same devId. Volume and calibration writes go through
     * both this helper and iotDevice when it exists.
     */
    public IThingIPCDpHelper ipcDpHelper;

    //For Camera: SD card 格式化檢查結果
    public int sdCardStatus = 5;

    //For Camera : SD Card 格式化狀態
    public int formatProgress = 0;

    //For Camera : 寄送警報通知給帳號註冊人 (Ｍotion)
    public boolean isMotionEnabled = true;

    //For Bell : 寄送警報通知給帳號註冊人 (Sound)
    public int soundMode = 0;

    //For Camera : 夜光狀態
    public boolean isNightLightOn = false;

    //For Bell : 設備啟用狀態
    public boolean isDeviceSwitchOn = false;

    //For Camera : 離線寄送錄影通知
    public boolean isOfflineReminderOn = false;

    //For Camera : 離線通知狀態
    public boolean isOfflineNotificationOn = false;

    //For Camera : 離線補充錄影狀態
    public boolean isAutoRestoreOn = false;

    //For Camera : 錄影模式
    public String recordModeText = "";
    /**
     * Numeric twin of recordModeText. cycleRecordMode reads it to step 0 to 1, 1 to 2, and 2 back
     * to 0.
     */
    public int recordModeValue = 0;

    //For Camera : 麥克風開關
    public boolean isMicEnabled = false;

    //For Camera : 偵測排程數量
    public int timerCount = 0;

    //For Camera : SD Card 容量
    public double sdTotalGb = 0.0;
    /**
     * sdTotalGb and sdUsedGb come from DP 109 after scaling. The SD card card shows them as
     * used/total with one decimal place.
     */
    public double sdUsedGb = 0.0;

    // For Camera : Formatting functions
    public DialogMessage formatDialog = null;
    /**
     * Final confirmation before formatting. showRestoreConfirm returns early while a previous copy
     * is still visible.
     */
    public DialogMessage restoreDialog = null;
    /**
     * Progress dialog shown while a format runs. It is closed when the device reports -2001, -2000
     * or 100, after six retries at progress 0, and in onDestroyView.
     */
    public DialogFormattingWaiting waitingDialog = null;

    /**
     * Cloud device id. It is taken from deviceBean and then rewritten by each non-DP listener
     * callback.
     */
    public String devId = null;
    /**
     * Null when no device bean was found or after onDestroyView. Every publish method returns
     * early when this is null, so taps then do nothing.
     */
    public IThingDevice iotDevice;
    /**
     * Runs formatPoller after a 3000 ms delay.
     */
    public Handler handler = new Handler();
    public DeviceBean deviceBean;
    /**
     * Counts how many polls in a row have seen progress 0. Once it reaches 6, the next such poll
     * gives up.
     */
    public int retryCount = 0;
    /**
     * Set by a tap on the SD card card. The next DP 110 reply with status 1 then opens the format
     * prompt once and clears this flag.
     */
    public boolean pendingFormat = false;

    //format progress 3秒監聽
    public Runnable formatPoller = new Runnable() {
        // Posted 3 s after each DP 117 reply other than -2001, -2000 or 100. It removes itself
        // first, so no second copy is left queued. At 100 it sends nothing. At 0 it publishes 117
        // with the retry number, 1 through 6; on the seventh run that sees 0 it closes the waiting
        // dialog and stops. Any other progress publishes 117 as null to ask again. The device's
        // next reply posts this runnable again, so polling lasts only while the device keeps
        // answering.
        @Override
        public void run() {
            handler.removeCallbacks(formatPoller);

            if (formatProgress == 100) {
                return;
            }

            if (formatProgress == 0) {
                if (retryCount >= 6) {
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }
                    return;
                }
                retryCount += 1;
                iotDevice.publishDps("{\"117\": " + retryCount + "}", null);
            } else {
                iotDevice.publishDps("{\"117\": null}", null);
            }
        }
    };

    /**
     * Receives every DP report for this device. Each key is optional in a report. A key that is
     * present with a null value falls back to a default, and the card whose label matches is
     * refreshed.
     */
    public IDevListener deviceListener = new IDevListener() {
        @Override
        public void onDpUpdate(String devId, String dpStr) {
            Debug.logVerbose("Tuya設定頁_DP功能監聽 = " + dpStr);

            // fastjson turns the report into a map from DP id to value. The casts below expect
            // Boolean for switch values and Integer for the DP 110 status and DP 117 progress.
            Map<String, Object> map = JSON.parseObject(dpStr, Map.class);

            //For Camera : 隱私模式
            if (map.containsKey("101")) {
                // A reported null counts as off, the same as false.
                if (map.get("101") != null) {
                    isDeviceSwitchOn = (Boolean) map.get("101");
                } else {
                    isDeviceSwitchOn = false;
                }

                // Refreshes the device switch card. DP 103 below only updates its field, because
                // no card shows the night light.
                settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_device_switch)));
            }

            //For Camera : 夜光狀態
            if (map.containsKey("103")) {
                if (map.get("103") != null) {
                    isNightLightOn = (Boolean) map.get("103");
                } else {
                    isNightLightOn = false;
                }
            }

            //For Camera : 寄送警報通知給帳號註冊人 (Motion)
            if (map.containsKey("104")) {
                if (map.get("104") != null) {
                    isMotionEnabled = (Boolean) map.get("104");
                } else {
                    isMotionEnabled = false;
                }

                // Refreshes the motion card. That label only exists in the priority 3 share-mode
                // block.
                settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_motion)));
            }

            //For Camera : 麥克風開關
            if (map.containsKey("105")) {
                if (map.get("105") != null) {
                    isMicEnabled = (Boolean) map.get("105");
                } else {
                    isMicEnabled = false;
                }

                settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_mic_switch)));
            }

            // For Camera : 錄影模式
            if (map.containsKey("106")) {

                if (map.get("106") != null) {
                    // The value goes through String.valueOf, so a number 1 and a string "1" both
                    // select human mode. Any other number leaves both fields unchanged, but the
                    // card is still refreshed.
                    int recordMode = Integer.parseInt(String.valueOf(map.get("106")));
                    switch (recordMode) {
                        case 0:
                            recordModeText = context.getString(R.string.str_tuya_camera_record_mod_event);
                            recordModeValue = 0;
                            break;
                        case 1:
                            recordModeText = context.getString(R.string.str_tuya_camera_record_mod_human);
                            recordModeValue = 1;
                            break;
                        case 2:
                            recordModeText = context.getString(R.string.str_tuya_camera_record_mod_stop);
                            recordModeValue = 2;
                            break;
                    }
                }else{
                    // A null record mode falls back to event mode with value 0.
                    recordModeText = context.getString(R.string.str_tuya_camera_record_mod_event);
                    recordModeValue = 0;
                }

                settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_record_mod)));
            }

            //For Camera : 寄送警報通知給帳號註冊人 (Sound)
            if (map.containsKey("108")) {
                if (map.get("108") != null) {
                    // The sound card shows on only for 0, so any other number displays as off.
                    soundMode = Integer.parseInt(String.valueOf(map.get("108")));
                } else {
                    // A null report counts as 1, which the card shows as off.
                    soundMode = 1;
                }
                settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_doorbell_sound)));
            }

            //For Camera : SDcard  check
            if (map.containsKey("109")) {
                if (map.get("109") != null) {
                    // DP 109 is a string holding two numbers joined by "|", with the total first
                    // and the used amount second. split takes a regex, so the bar has to be
                    // escaped.
                    String sdCardStorage = (String) map.get("109");
                    List<String> sdCardStorageStringList = Arrays.asList(sdCardStorage.split("\\|"));
                    Debug.logVerbose("SDCard capacity : " + sdCardStorageStringList);
                    // Each raw number is divided by 1024 twice. For example, "31457280|1048576"
                    // gives a total of 30.0 and a used amount of 1.0. The pattern "##0.0" prints
                    // at least one whole digit and exactly one decimal.
                    sdTotalGb = Double.parseDouble(sdCardStorageStringList.get(0)) / 1024.0 / 1024.0;
                    sdUsedGb = Double.parseDouble(sdCardStorageStringList.get(1)) / 1024.0 / 1024.0;
                    NumberFormat formatter = new DecimalFormat("##0.0");

                    // Both format texts are rebuilt on every capacity report, so the dialogs show
                    // the latest values received before they open.
                    formatPromptText = String.format(context.getString(R.string.str_tuya_camera_sdcard_message), formatter.format(sdUsedGb), formatter.format(sdTotalGb));
                    formatResultText = context.getString(R.string.str_tuya_camera_sdcard_available) + " " + formatter.format(sdUsedGb) + "GB/" + formatter.format(sdTotalGb) + "GB";
                    settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_sdcard_check)));
                } else {
                    Debug.logVerbose("SDCard capacity get failed");
                }
            }

            //For Camera :  DP功能監聽  (SD Card 格式化後檢查)
            if (map.containsKey("110")) {

                // A null status becomes 5, which leads to the status-failed toast below.
                if (map.get("110") == null) {
                    sdCardStatus = 5;
                } else {
                    sdCardStatus = (Integer) map.get("110");
                }

                Debug.logVerbose("Tuya記憶卡檢查結果 = " + sdCardStatus);

                // Status 1 drives the format flow, 4 shows the formatting message and 5 shows the
                // failure toast. Any other status does nothing here.
                if (sdCardStatus != 2) {

                    switch (sdCardStatus) {

                        case 1:

                            // For priority 3, status 1 opens the format prompt only after a tap
                            // has set pendingFormat, so a report that arrives without a tap opens
                            // nothing. Lower priorities get a permission toast on every status 1
                            // report.
                            if (device.getPriority() == 3) {
                                if (pendingFormat) {
                                    pendingFormat = false;
                                    showFormatPrompt();
                                }
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.str_camera_permission_constraint, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            break;

                        case 2:
                            showMessage(context.getString(R.string.str_tuya_camera_sdcard_check), "");
                            break;

                        case 4:
                            showMessage(context.getString(R.string.str_tuya_camera_sdcard_check), context.getString(R.string.str_tuya_camera_formatting_message));
                            break;

                        case 5:
                            // Toast centred on screen; status 5 is also the default whenever DP
                            // 110 is missing or null.
                            Toast toast = Toast.makeText(getContext(), R.string.str_camera_status_get_fialed, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            break;
                    }
                }
            }

            //For Camera : SD Card 格式化
            if (map.containsKey("117")) {

                if (map.get("117") != null) {
                    // Progress is cast straight to Integer. The special values are handled below,
                    // and every other value keeps the poll running.
                    formatProgress = (Integer) map.get("117");
                    Debug.logVerbose("sdcard formatting 監聽 = " + formatProgress);

                    switch (formatProgress) {

                        // On -2001 polling stops, the waiting dialog closes, and the first format
                        // dialog is shown again. Its format button starts another attempt through
                        // confirmFormat.
                        case -2001:
                            Debug.logVerbose("format failed");
                            handler.removeCallbacks(formatPoller);
                            if (waitingDialog != null) {
                                waitingDialog.dismiss();
                            }
                            showFormatConfirm();
                            break;

                        // On -2000 the flow ends without a result dialog; only polling and the
                        // waiting dialog are stopped.
                        case -2000:
                            Debug.logVerbose("already formatted");
                            handler.removeCallbacks(formatPoller);
                            if (waitingDialog != null) {
                                waitingDialog.dismiss();
                            }
                            break;

                        // At 100, publishing 109 as null asks the device for its capacity again.
                        // showFormatResult then closes the waiting dialog and shows
                        // formatResultText as it stands at that moment.
                        case 100:
                            Debug.logVerbose("format succeeded");
                            handler.removeCallbacks(formatPoller);
                            iotDevice.publishDps("{\"109\": null}", null);

                            showFormatResult();
                            break;

                        default:
                            // Every other value goes here, including 0 and partial percentages
                            // such as 45. It schedules the next poll 3 s later, and formatPoller
                            // decides whether to retry or to just ask again.
                            handler.postDelayed(formatPoller, 3000L);
                            Debug.logVerbose("format progress :\u3000" + formatProgress + "%");
                            break;
                    }
                }
            }

            //For Camera : 相機校正
            if (map.containsKey("132")) {

                // The calibration result is only logged. No card or dialog shows it.
                Boolean result = (Boolean) map.get("132");

                if (result) {
                    Debug.logVerbose("camera restore success");
                } else {
                    Debug.logVerbose("camera restore fail");
                }

            }

            //For Camera : 離線補充錄影
            if (map.containsKey("134")) {

                if (map.get("134") != null) {
                    // A null value counts as off. The auto restore card is then refreshed by its
                    // label.
                    isAutoRestoreOn = (Boolean) map.get("134");
                } else {
                    isAutoRestoreOn = false;
                }

                settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_auto_restore)));
            }

        }

        @Override
        public void onRemoved(String devId) {
            // These four callbacks only record the device id they receive. No card changes.
            FragmentTuyaDeviceSetting.this.devId = devId;
        }

        @Override
        public void onStatusChanged(String devId, boolean online) {
            FragmentTuyaDeviceSetting.this.devId = devId;
        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
            FragmentTuyaDeviceSetting.this.devId = devId;
        }

        @Override
        public void onDevInfoUpdate(String devId) {
            FragmentTuyaDeviceSetting.this.devId = devId;
        }
    };

    /**
     * Returns null both for a null device and for a device whose connection is missing or not
     * verified, so callers have to handle null. The uid and the page-name resource id go into the
     * arguments, while isShareMode goes only to the constructor.
     */
    public static FragmentTuyaDeviceSetting newInstance(PKDevice device, Boolean isShareMode) {
        FragmentTuyaDeviceSetting fragment = null;
        if (device == null) {
            Debug.invalidPrecondition();
            return null;
        }

        if (device.getConnection() != null && device.getConnection().isVerified()) {
            fragment = new FragmentTuyaDeviceSetting(isShareMode);
            Bundle args = new Bundle();
            args.putString("Uid", device.getUuid());
            args.putInt("Page Name", R.string.str_device_setting);
            fragment.setArguments(args);
        }
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Finds the device through the uid argument. If the arguments, the device or the
        // connection are missing, it steps back with onBackPressed.
        super.onCreate(savedInstanceState);

        //取得上個畫面傳來的

        if (getArguments() != null) {
            uid = getArguments().getString("Uid");
        } else {
            // Without arguments, uid stays null and device is set to null below, so the null
            // device check returns before the connection is read.
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }

        if (getArguments() != null) {
            // The application holds PKDevice instances keyed by uid. An unknown uid gives null and
            // a step back.
            device = PKApplication.getPkDevice(uid);
        } else {
            device = null;
        }

        Debug.logVerbose("進入設備相關設定頁__DevicePriority = " + (device != null ? device.getPriority() : null));

        if (device == null) {
            getActivity().onBackPressed();
            return;
        }

        connection = device.getConnection();
        // A missing connection also steps back. No code runs after this check.
        if (connection == null) {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The same menu serves both modes. Only the submit item's icon tells the two apart.
        inflater.inflate(R.menu.menu_sharing_detail, menu);

        MenuItem submitItem = menu.findItem(R.id.shoppingCartDescription_menuItem_submit);
        if (isShareMode) {
            submitItem.setIcon(R.drawable.ic_group_add_white_24dp);
        } else {
            submitItem.setIcon(R.drawable.ic_more_vert_white_24dp);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater's context becomes the fragment-wide context used to resolve labels and
        // dialog text.
        context = inflater.getContext();

        View view = inflater.inflate(R.layout.fragment_tuya_deviceinfo_other, container, false);
        // Binds rvTuyaDeviceSetting. The returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        if (!isShareMode) {
            // Posted as sticky so that a title view subscribing later still receives the latest
            // title.
            EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getResources().getString(R.string.str_device_setting)));
        } else {
            EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getResources().getString(R.string.str_sharing_device)));
        }

        if (device != null) {
            device.getProductOrCreate();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poller is removed first so that no publish is scheduled after the device is
        // destroyed. The listener is unregistered before onDestroy, and the field is set to null
        // so later publish calls return early. Unbinding comes last.
        handler.removeCallbacks(formatPoller);
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        if (iotDevice != null) {
            iotDevice.unRegisterDevListener();
            iotDevice.onDestroy();
            iotDevice = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {

            case R.id.shoppingCartDescription_menuItem_submit:

                if (!isShareMode) {
                    // Outside share mode, the menu opens a new instance of this fragment in share
                    // mode through EventBus.
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(newInstance(device, Boolean.TRUE)));
                } else {
                    // In share mode the same item just returns to the previous screen.
                    getActivity().onBackPressed();
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Priority 3 looks the device up among owned devices. Every other priority looks it up
        // among shared devices.
        if (device.getPriority() == 3) {
            deviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getDeviceByUuid(uid);
        } else {
            deviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getSharedDeviceByUuid(uid);
        }

        // applyDeviceStatus runs before the listener is registered and before loadDpState.
        // loadDpState overwrites most of the same fields, but the sdCardStatus default set here
        // survives.
        if (deviceBean != null) {
            ipcDpHelper = ThingIPCSdk.createIPCDpHelper(deviceBean.getDevId());
            devId = deviceBean.getDevId();
            applyDeviceStatus();
            iotDevice = ThingHomeSdk.newDeviceInstance(deviceBean.getDevId());
            iotDevice.registerDevListener(deviceListener);
        } else {
            Debug.logError("mTuyaDeviceBean is null. Cannot retrieve devId");
        }

        // Also starts the timer list and offline notification requests. Their callbacks refresh
        // cards through settingAdapter, which is created just below.
        loadDpState();

        settingAdapter = createAdapter();
        // Two cards per row.
        rvTuyaDeviceSetting.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvTuyaDeviceSetting.setAdapter(settingAdapter);
    }

    public TuyaDeviceSettingAdapter createAdapter() {
        // The arguments are fragment fields, which the adapter constructor writes straight back.
        return new TuyaDeviceSettingAdapter(uid, device, connection, settingMode, getContext());
    }


    //點選event（格式判斷）
    public class TuyaDeviceSettingAdapter extends RecyclerView.Adapter<TuyaDeviceSettingAdapter.ViewHolder> {

        /**
         * Label strings in display order. This list is also exposed as settingItems.
         */
        public ArrayList items;
        /**
         * Maps a resource id to a Boolean. This constructor sets every built id to true.
         */
        public HashMap enabledItems;

        /**
         * Copies its arguments back into the fragment fields first, because buildItemIds and
         * filterEnabledItems read isShareMode, device and context from there. It then publishes
         * the finished list as settingItems.
         */
        public TuyaDeviceSettingAdapter(String uid, PKDevice device, IConnection connection, int mode, Context context) {
            FragmentTuyaDeviceSetting.this.uid = uid;
            FragmentTuyaDeviceSetting.this.device = device;
            FragmentTuyaDeviceSetting.this.connection = connection;
            FragmentTuyaDeviceSetting.this.context = context;
            FragmentTuyaDeviceSetting.this.settingMode = mode;

            ArrayList defaultItems = buildItemIds();
            enabledItems = new HashMap();
            for (Integer item : (ArrayList<Integer>) defaultItems) {
                enabledItems.put(item, true);
            }

            items = filterEnabledItems(defaultItems, enabledItems);
            FragmentTuyaDeviceSetting.this.settingItems = items;
        }

        /**
         * Keeps the ids, in their original order, that are present in the map and mapped to true,
         * and turns each one into its label with context.getString. An id that is absent, null or
         * false is dropped. With every id true, the output is every label.
         */
        public final ArrayList filterEnabledItems(ArrayList defaultItems, HashMap enabledItems) {
            ArrayList filteredItems = new ArrayList<>();
            for (Integer item : (ArrayList<Integer>) defaultItems) {
                if (!enabledItems.containsKey(item)) {
                    continue;
                }
                Boolean isOpen = (Boolean) enabledItems.get(item);
                if ((isOpen != null) && isOpen) {
                    filteredItems.add(context.getString((int) item));
                }
            }
            return filteredItems;
        }


        /**
         * Outside share mode: a TUYACam gets two-way speak plus SD card, a TUYABell gets call
         * volume plus SD card, and any other type gets only the SD card item. In share mode only
         * priority 3 adds items. For example, a TUYACam with product type "188" gets eight items:
         * motion, sound, offline notification, mic, auto restore, record mode, detection frequency
         * and calibrate. Share mode with another priority yields an empty grid.
         */
        public ArrayList buildItemIds() {
            //所有設定都塞入，接著從Enabled這裡去opt
            ArrayList itemIds = new ArrayList<>();

            if (!isShareMode) {

                //隨設備變換，類別Camera:雙向語音，類別Bell:通話音量

                if (device.getType().equals("TUYACam")) {
                    itemIds.add(R.string.str_tuya_camera_twoway_speak);        // Tuya:Camera
                } else if (device.getType().equals("TUYABell")) {
                    itemIds.add(R.string.str_tuya_doorbell_call);              // Tuya:Bell
                }

                itemIds.add(R.string.str_tuya_camera_sdcard_check);            // Tuya:Camera & Bell
            }

            //管理者身分，設置區塊
            if (device.getPriority() == 3 && isShareMode) {

                if (device.getType().equals("TUYACam")) {

                    itemIds.add(R.string.str_tuya_camera_motion);        // Tuya:Camera

                    itemIds.add(R.string.str_tuya_doorbell_sound);      // Tuya:Camera

                    itemIds.add(R.string.str_tuya_camera_offline_notification);  // Tuya:Camera

                    // The mic item depends only on this product type.
                    if (device.getProductType().equals("188")) {
                        itemIds.add(R.string.str_tuya_camera_mic_switch);     // Tuya:Camera
                    }

                    itemIds.add(R.string.str_tuya_camera_auto_restore);  // Tuya:Camera

                    itemIds.add(R.string.str_tuya_camera_record_mod);    // Tuya:Camera

                    itemIds.add(R.string.str_tuya_camera_occlusion_detection_frequency); // Tuya:Camera


                    // Calibrate is added for either of these two product types.
                    if (device.getProductType().equals("188")
                            || device.getProductType().equals("189")) {
                        itemIds.add(R.string.str_tuya_device_calibrate);                // Tuya:Camera
                    }

                } else if (device.getType().equals("TUYABell")) {
                    // The doorbell block reuses the camera labels for offline notification, auto
                    // restore, record mode and detection frequency, so the same bind branches
                    // serve both device types.
                    itemIds.add(R.string.str_tuya_device_switch);    // Tuya:Bell

                    itemIds.add(R.string.str_tuya_camera_offline_notification);  // Tuya:Bell

                    itemIds.add(R.string.str_tuya_camera_auto_restore);             // Tuya:Bell

                    itemIds.add(R.string.str_tuya_camera_record_mod);

                    itemIds.add(R.string.str_tuya_camera_occlusion_detection_frequency);


                }

            }

            return itemIds;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Replaces the fragment context with the parent's context, which binding then uses for
            // strings and colours.
            context = parent.getContext();
            View mItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_settingitem, parent, false);

            return new ViewHolder(mItem);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Holders are recycled, so every view property is reset first. The branch whose label
            // matches then sets the icon, subtitle and click handler. Labels are compared as text,
            // so an item whose label matches none of the branches keeps the loading subtitle and
            // has no click handler.
            String settingItem = (String) items.get(position);
            holder.titleView.setText(settingItem);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.blackDefault));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(context.getString(R.string.str_loading));
            holder.subtitleView.setTextColor(context.getResources().getColor(R.color.colorGrayDark));
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(null);
            holder.itemView.setEnabled(true);
            holder.itemView.setOnClickListener(null);

            if (!settingItem.equals(R.string.str_loading)) {
                holder.progressBar.setVisibility(View.GONE);
            }

            //Camera :語音功能
            if (settingItem.equals(context.getString(R.string.str_tuya_camera_twoway_speak))) {

                holder.imageView.setImageResource(R.drawable.round_record_voice_over_24px);
                holder.imageView.setVisibility(View.VISIBLE);

                // The subtitle shows which of the two speak modes is active. Tapping flips the
                // stored flag.
                if (isTwoWaySpeakEnabled) {
                    holder.subtitleView.setText(context.getString(R.string.str_tuya_camera_twoway_speak_local));
                } else {
                    holder.subtitleView.setText(context.getString(R.string.str_tuya_camera_twoway_speak_jdonvif));
                }

                holder.itemView.setOnClickListener(v -> toggleTwoWaySpeak(v));
            }

            //Bell : 通話音量
            if (settingItem.equals(context.getString(R.string.str_tuya_doorbell_call))) {

                holder.imageView.setImageResource(R.drawable.round_record_voice_over_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                // Shows the text built from the last volume level, for example "80%" for 8.
                holder.subtitleView.setText(volumeText);

                holder.itemView.setOnClickListener(v -> cycleVolumeScale(v));
            }


            //Camera : SD Card 格式化，顯示狀態（內容容量）
            if (settingItem.equals(context.getString(R.string.str_tuya_camera_sdcard_check))) {

                holder.imageView.setImageResource(R.drawable.sd_storage_24px);
                holder.imageView.setVisibility(View.VISIBLE);

                // A tap asks the device for a fresh SD card status. The format prompt appears only
                // when that reply arrives.
                holder.itemView.setOnClickListener(v -> startFormat(v));

                //顯示SD卡容量
                NumberFormat formatter = new DecimalFormat("##0.0");
                // Shows used over total, for example "1.0GB/30.0GB". Before any DP 109 report it
                // reads "0.0GB/0.0GB".
                String formatSdStorage = String.format("%sGB/%sGB", formatter.format(sdUsedGb), formatter.format(sdTotalGb));
                holder.subtitleView.setText(formatSdStorage);
            }


            //Camera :　寄送警報通知給帳號註冊人(Motion模式)
            if (settingItem.equals(context.getString(R.string.str_tuya_camera_motion))) {

                holder.imageView.setImageResource(R.drawable.round_directions_run_24px);
                holder.imageView.setVisibility(View.VISIBLE);

                //根據開關顯示文字
                holder.subtitleView.setText(isMotionEnabled ? R.string.on : R.string.off);
                holder.itemView.setOnClickListener(v -> toggleMotionEnabled(v));
            }


            //寄送警報通知給帳號註冊人(Sound模式)
            if (settingItem.equals(context.getString(R.string.str_tuya_doorbell_sound))) {

                holder.imageView.setImageResource(R.drawable.round_notifications_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                // soundMode 0 means on. Any other value is shown as off.
                holder.subtitleView.setText((soundMode == 0) ? R.string.on : R.string.off);

                holder.itemView.setOnClickListener(v -> toggleSoundMode(v));
            }


            //Bell : 隱私模式
            if (settingItem.equals(context.getString(R.string.str_tuya_device_switch))) {

                holder.imageView.setImageResource(R.drawable.round_power_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                // Bound to the DP 101 device switch state.
                holder.subtitleView.setText(isDeviceSwitchOn ? R.string.on : R.string.off);

                holder.itemView.setOnClickListener(v -> toggleDeviceSwitch(v));
            }

            //Camera : 離線通知
            if (settingItem.equals(context.getString(R.string.str_tuya_camera_offline_notification))) {
                holder.imageView.setImageResource(R.drawable.bell_pushoffline_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                // This state comes from the cloud function list request, not from a DP.
                holder.subtitleView.setText(isOfflineNotificationOn ? R.string.on : R.string.off);

                holder.itemView.setOnClickListener(v -> toggleOfflineNotification(v));
            }

            //Camera : 麥克風開關
            if (settingItem.equals(context.getString(R.string.str_tuya_camera_mic_switch))) {
                holder.imageView.setImageResource(R.drawable.round_mic_off_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                // The mic card's icon stays the same whatever the switch state is.
                holder.subtitleView.setText(isMicEnabled ? R.string.on : R.string.off);
                holder.itemView.setOnClickListener(v -> toggleMicEnabled(v));
            }

            //Camera : 離線補充錄影
            if (settingItem.equals(context.getString(R.string.str_tuya_camera_auto_restore))) {
                holder.imageView.setImageResource(R.drawable.round_drive_eta_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                // Bound to DP 134.
                holder.subtitleView.setText(isAutoRestoreOn ? R.string.on : R.string.off);
                holder.itemView.setOnClickListener(v -> toggleAutoRestore(v));
            }

            //Camera : 錄影模式
            if (settingItem.equals(context.getString(R.string.str_tuya_camera_record_mod))) {
                holder.imageView.setImageResource(R.drawable.record_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                // Empty until a DP 106 value of 0, 1 or 2 has been loaded or reported.
                holder.subtitleView.setText(recordModeText);
                holder.itemView.setOnClickListener(v -> cycleRecordMode(v));
            }

            //Camera : 偵測提醒
            if (settingItem.equals(context.getString(R.string.str_tuya_camera_occlusion_detection_frequency))) {
                holder.imageView.setImageResource(R.drawable.alarm_on_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                String sub;
                // A count of zero shows the empty-schedule text. Any other count is shown as a
                // plain number.
                if (timerCount == 0) {
                    sub = context.getString(R.string.str_tuya_camera_timer_empty);
                } else {
                    sub = Integer.toString(timerCount);
                }

                holder.subtitleView.setText(sub);
                holder.itemView.setOnClickListener(v -> openDetectionSchedule(v));
            }

            //Camera : 校正
            if (settingItem.equals(context.getString(R.string.str_tuya_device_calibrate))) {

                holder.imageView.setImageResource(R.drawable.round_settings_24px);
                holder.imageView.setVisibility(View.VISIBLE);
                // The calibrate card has a greyed title and no subtitle, because it triggers an
                // action rather than showing a state.
                holder.titleView.setTextColor(context.getResources().getColor(R.color.colorGrayDark));
                holder.subtitleView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> runCalibrate(v));
            }

        }

        private void toggleTwoWaySpeak(View v) {
            // Inverts the current flag. setTwoWaySpeak saves it and refreshes the card.
            setTwoWaySpeak(!isTwoWaySpeakEnabled);
        }

        /**
         * Steps the volume 2 to 4 to 6 to 8 to 10 and back to 2. Any other level, for example 5
         * read from DP 160, matches no case, so the tap does nothing.
         */
        private void cycleVolumeScale(View v) {
            switch (volumeScale) {
                case 2:
                    publishVolumeScale(4);
                    break;
                case 4:
                    publishVolumeScale(6);
                    break;
                case 6:
                    publishVolumeScale(8);
                    break;
                case 8:
                    publishVolumeScale(10);
                    break;
                case 10:
                    publishVolumeScale(2);
                    break;
            }
        }

        private void toggleMotionEnabled(View v) {
            publishMotionEnabled(!isMotionEnabled);
        }

        private void toggleSoundMode(View v) {
            // When soundMode is 0 (shown as on) this passes false, which publishes "1". Any other
            // value passes true, which publishes "0".
            publishSoundMode(soundMode != 0);
        }

        private void toggleDeviceSwitch(View v) {
            publishDeviceSwitch(!isDeviceSwitchOn);
        }

        private void toggleOfflineNotification(View v) {
            // The switch is not written directly. loadOfflineReminder first reads the device's
            // configuration and writes the switch only if it allows offline reminders.
            loadOfflineReminder(!isOfflineNotificationOn);
        }


        private void toggleMicEnabled(View v) {
            publishMicEnabled(!isMicEnabled);
        }

        private void toggleAutoRestore(View v) {
            publishAutoRestore(!isAutoRestoreOn);
        }

        private void cycleRecordMode(View v) {
            // Cycles the record mode 0 to 1 to 2 to 0. The new mode is published and displayed
            // right away.
            switch (recordModeValue) {
                case 0:
                    publishRecordMode(1);
                    break;
                case 1:
                    publishRecordMode(2);
                    break;
                case 2:
                    publishRecordMode(0);
                    break;
            }
        }

        private void openDetectionSchedule(View v) {
            // Opens the schedule screen through EventBus. The count shown here is only reloaded
            // when loadDpState runs again.
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManageTuyaDetectionSchedule.newInstance(device)));
        }

        private void runCalibrate(View v) {
            publishCalibrate();
        }

        private void startFormat(View v) {
            // The flag must be set before the status request, because the DP 110 reply checks it
            // to decide whether to open the format prompt.
            pendingFormat = true;
            clearSdCardCheck();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public ProgressBar progressBar;
            public TextView titleView;
            public TextView subtitleView;

            /**
             * Looks up the four views of card_settingitem once per holder so binding does not
             * search for them again.
             */
            public ViewHolder(View itemView) {

                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                titleView = itemView.findViewById(R.id.card_title);
                subtitleView = itemView.findViewById(R.id.card_subTitle);
                progressBar = itemView.findViewById(R.id.progressBar);
            }

        }
    }

    /**
     * Saves the chosen flag under the uid. Product type "186" then forces both the preference and
     * the field back to true, so on that product the mode cannot be switched off.
     */
    public final void setTwoWaySpeak(boolean flag) {

        if (flag) {
            SharedPreferencesDatabase.getInstance().saveIsTwoWaySpeakTuyaBell(uid, true);
            isTwoWaySpeakEnabled = true;
        } else {
            SharedPreferencesDatabase.getInstance().saveIsTwoWaySpeakTuyaBell(uid, false);
            isTwoWaySpeakEnabled = false;
        }

        if (device.getProductType().equals("186")) {
            SharedPreferencesDatabase.getInstance().saveIsTwoWaySpeakTuyaBell(uid, true);
            isTwoWaySpeakEnabled = true;
        }

        // The card position is looked up by label in the shared list.
        settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_twoway_speak)));
    }


    public final void publishMotionEnabled(boolean flag) {
        if (iotDevice == null) {
            return;
        }
        // The Boolean is joined straight into the JSON, giving for example {"104": true}.
        iotDevice.publishDps("{\"104\": " + flag + "}", null); // ON/OFF
    }


    /**
     * The sound mode is sent as a JSON string, "0" for on and "1" for off. The card changes only
     * when the DP report comes back.
     */
    public final void publishSoundMode(boolean isON) {
        if (iotDevice == null) {
            return;
        }

        if (isON) {
            iotDevice.publishDps("{\"108\": \"0\"}", null);
        } else {
            iotDevice.publishDps("{\"108\": \"1\"}", null);
        }
    }


    public final void publishDeviceSwitch(boolean flag) {
        if (iotDevice == null) {
            return;
        }

        // The card changes only when the DP 101 report comes back through the listener.
        iotDevice.publishDps("{\"101\": " + flag + "}", null);
    }


    /**
     * Sends DP 160 through iotDevice and, when present, ipcDpHelper too. Errors are ignored and
     * success only logs the bean's cached value. The local level and text change right away,
     * without waiting for either callback.
     */
    public final void publishVolumeScale(final int vol) {
        if (iotDevice == null) {
            return;
        }
        iotDevice.publishDps("{\"160\": " + vol + "}", ThingDevicePublishModeEnum.ThingDevicePublishModeAuto, new IResultCallback() {
            @Override
            public void onSuccess() {
                Debug.logVerbose("TuyaBell volume scale : " + deviceBean.getDps().get("160"));
            }

            @Override
            public void onError(String code, String error) {
            }
        });

        if (ipcDpHelper != null) {
            ipcDpHelper.publishDps("{\"160\": " + vol + "}", ThingDevicePublishModeEnum.ThingDevicePublishModeAuto, new IResultCallback() {
                @Override
                public void onSuccess() {
                    Debug.logVerbose("TuyaBell volume scale : " + deviceBean.getDps().get("160"));
                }

                @Override
                public void onError(String code, String error) {
                }
            });
        }

        volumeScale = vol;
        volumeText = (vol * 10) + "%";
        settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_doorbell_call)));
    }


    /**
     * Asks the cloud for the offline-notification function state. A result such as
     * [{"enabled":true}] sets the flag to true. An empty array, bad JSON or a missing "enabled"
     * field sets it to false. The whole grid is then refreshed.
     */
    public final void loadOfflineNotificationStatus() {
        Map<String, Object> postData = new HashMap<>();
        postData.put("functionType", 2); //  Offline notification
        postData.put("devId", deviceBean.getDevId());
        ThingHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.quick.function.list", "1.0", postData, String.class, new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Debug.logVerbose("OfflineNotificationStatus : " + result);

                JSONObject configJsonObject = null;
                try {
                    JSONArray configArray = new JSONArray(result);
                    configJsonObject = configArray.optJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (configJsonObject == null) {
                    isOfflineNotificationOn = false;
                } else {
                    isOfflineNotificationOn = configJsonObject.optBoolean("enabled");
                }
                Debug.logVerbose("mOfflineNotificationStatus : " + isOfflineNotificationOn);
                settingAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String code, String error) {
                Debug.logVerbose("Error : " + code + " , Error message " + error);
            }
        });

    }


    /**
     * Writes the offline-notification switch through the cloud API. The field and card change only
     * when the call succeeds. Errors are just logged.
     */
    public final void setOfflineNotificationSwitch(boolean enable) {

        Map<String, Object> postData = new HashMap<>();
        postData.put("enable", enable);
        postData.put("devId", deviceBean.getDevId());
        postData.put("dpId", 0);
        postData.put("functionType", 2);

        ThingHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.quick.function.switch", "1.0", postData, String.class, new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Debug.logVerbose("setOfflineNotification onSuccess : " + result);
                isOfflineNotificationOn = enable;
                settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_offline_notification)));

            }

            @Override
            public void onError(String errorCode, String error) {
                Debug.logVerbose("Error : " + errorCode + " error message " + error);
            }
        });
    }


    /**
     * Reads the device's dynamic configuration first. Only when it reports offlineReminder as true
     * is the switch written with toEnable, and turning it on also shows the restore notice. When
     * offlineReminder is false or missing, the tap has no visible effect.
     */
    public final void loadOfflineReminder(boolean toEnable) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("entityType", 1);
        postData.put("entityId", deviceBean.getDevId());
        ThingHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.dynamic.configuration", "1.0", postData, String.class, new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Debug.logVerbose("OfflineNotificationIsAble : " + result);

                JSONObject configJsonObject = null;
                try {
                    configJsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A parse failure leaves the object null, which counts the same as offlineReminder
                // being false.
                isOfflineReminderOn = configJsonObject != null && configJsonObject.optBoolean("offlineReminder");

                if (isOfflineReminderOn) {
                    setOfflineNotificationSwitch(toEnable);
                    if (toEnable) {
                        showCameraRestoreDialog();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Debug.logVerbose("Error : " + errorCode + " error message " + errorMessage);
            }
        });
    }


    public final void publishAutoRestore(boolean flag) {
        if (iotDevice == null) {
            return;
        }
        // The card changes when the DP 134 report comes back.
        iotDevice.publishDps("{\"134\": " + flag + "}", null);
    }


    public final void publishMicEnabled(boolean flag) {
        if (iotDevice == null) {
            return;
        }
        // Turning the mic off also shows a centred toast.
        iotDevice.publishDps("{\"105\": " + flag + "}", null);
        if (!flag) {
            Toast toast = Toast.makeText(getContext(), R.string.str_tuya_camera_mic_switch_getback, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /**
     * The mode is published as a JSON string "0", "1" or "2", and the text and value change right
     * away. Any other mode publishes nothing, but the card is still refreshed.
     */
    public final void publishRecordMode(int mode) {
        if (iotDevice == null) {
            return;
        }

        switch (mode) {
            case 0:
                iotDevice.publishDps("{\"106\": \"0\"}", null);
                recordModeText = context.getString(R.string.str_tuya_camera_record_mod_event);
                recordModeValue = 0;
                break;
            case 1:
                iotDevice.publishDps("{\"106\": \"1\"}", null);
                recordModeText = context.getString(R.string.str_tuya_camera_record_mod_human);
                recordModeValue = 1;
                break;
            case 2:
                iotDevice.publishDps("{\"106\": \"2\"}", null);
                recordModeText = context.getString(R.string.str_tuya_camera_record_mod_stop);
                recordModeValue = 2;
                break;
        }

        settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_record_mod)));
    }


    /**
     * Sends calibration as DP 132 true through both publish paths. The listener only logs the
     * result.
     */
    public final void publishCalibrate() {
        if (iotDevice == null) {
            return;
        }
        iotDevice.publishDps("{\"132\": true}", ThingDevicePublishModeEnum.ThingDevicePublishModeAuto, new IResultCallback() {
            @Override
            public void onSuccess() {
                Debug.logVerbose("雲台校正__onSuccess");

            }

            @Override
            public void onError(String oError, String eError) {
                Debug.logVerbose("雲台校正__oError = " + oError + "  ___ = " + eError);
            }
        });

        if (ipcDpHelper != null) {
            ipcDpHelper.publishDps("{\"132\": true}", ThingDevicePublishModeEnum.ThingDevicePublishModeAuto, new IResultCallback() {
                @Override
                public void onSuccess() {
                    Debug.logVerbose("雲台校正__onSuccess");

                }

                @Override
                public void onError(String oError, String eError) {
                    Debug.logVerbose("雲台校正__oError = " + oError + "  ___ = " + eError);
                }
            });
        }
    }

    /**
     * Loads the timers of the given task type and shows how many there are on the detection
     * frequency card. Errors are only logged and the count stays as it was.
     */
    public void loadTimerList(String taskType, String devId) {

        ThingHomeSdk.getTimerInstance().getTimerList(taskType, devId, TimerDeviceTypeEnum.DEVICE, new IThingDataCallback<TimerTask>() {
            @Override
            public void onSuccess(TimerTask timerTask) {
                Debug.logVerbose("TimeTask :" + timerTask.getTimerList());
                timerCount = timerTask.getTimerList().size();
                settingAdapter.notifyItemChanged(settingItems.indexOf(context.getString(R.string.str_tuya_camera_occlusion_detection_frequency)));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Debug.logVerbose("getDetectionScheduleList error! " + errorCode + "|" + errorMessage);
            }

        });
    }


    /**
     * Publishing DP 110 as null makes the device report its SD card status. The listener's DP 110
     * branch then drives the format flow.
     */
    public final void clearSdCardCheck() {          //請求清除檢查結果之dp

        if (iotDevice == null) {
            return;
        }

        iotDevice.publishDps("{\"110\": null}", null);

    }

    /**
     * Publishing DP 109 as null makes the device report its capacity, which rebuilds both format
     * texts.
     */
    public final void clearSdCapacity() {          //請求SD卡容量之dp

        if (iotDevice == null) {
            return;
        }

        iotDevice.publishDps("{\"109\": null}", null);

    }

    // For Camera : 透過Dialog 顯示訊息
    public final void showMessage(String title, String message) {
        // The dialog is created first but shown only while the fragment is attached, because it
        // needs the child fragment manager.
        final DialogMessage dialog = DialogMessage.create();

        if (isAdded()) {
            dialog.setTitleText(title).setMessage(message).setPositiveButton(context.getString(R.string.str_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissAllowingStateLoss();
                }
            });

            dialog.showDialog(getChildFragmentManager());
        }
    }


    // For Camera : FormatSD Card  (DialogMessage)
    public final void showFormatConfirm() {

        // Cancel is wired to the positive button and format to the negative one. Format restarts
        // the request directly through confirmFormat.
        if (isAdded()) {
            final DialogMessage message = DialogMessage.create();
            message.setTitleText(context.getString(R.string.str_tuya_camera_format_sdcard))
                    .setMessage(context.getString(R.string.str_tuya_camera_format_sdcard_message))
                    .setPositiveButton(context.getString(R.string.str_device_store_bell_cancel), view -> dismissMessage(message, view))
                    .setNegativeButton(context.getString(R.string.str_device_store_bell_format), view -> confirmFormat(view));

            message.showDialog(getChildFragmentManager());
        }
    }

    /**
     * Closes the waiting dialog before showing the result. The OK button closes the result dialog.
     */
    public final void showFormatResult() {
        if (isAdded()) {
            final DialogMessage message = DialogMessage.create();
            message.setTitleText(context.getString(R.string.str_device_store_bell_format_result))
                    .setMessage(formatResultText)
                    .setPositiveButton(context.getString(R.string.str_ok), view -> dismissMessageIfPresent(message, view));

            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }

            message.showDialog(getChildFragmentManager());
        }

    }

    // For Camera : 等待緩衝視窗
    public final void showWaiting(final DialogInterface.OnCancelListener onCancelListener) {

        // A new waiting dialog always replaces the field, but it is shown only while the fragment
        // is attached. Every caller here passes a null cancel listener.
        waitingDialog = new DialogFormattingWaiting(context, R.style.StyleDialog_Fullscreen_Progressbar);

        if (isAdded()) {
            waitingDialog.setOnCancelListener(dialog -> notifyCancel(onCancelListener, dialog));
            waitingDialog.show();
        }
    }

    /**
     * Informational notice shown after offline notification has been switched on. No button is set
     * on it.
     */
    public final void showCameraRestoreDialog() {
        if (isAdded()) {
            final DialogMessageTemplate dialog = DialogMessage.create();
            dialog.setTitleText(context.getString(R.string.str_tuya_camera_offline_notification))
                    .setMessage(context.getString(R.string.str_tuya_camera_prompt_toset));
            dialog.showDialog(getChildFragmentManager());
        }
    }

    // For Camera : 格式化再次確定
    public final void showFormatPrompt() {

        // A format prompt that is already visible is kept, so a repeated status 1 report does not
        // stack a second one.
        if (formatDialog != null && formatDialog.isVisible()) {
            return;
        }

        if (isAdded()) {
            formatDialog = DialogMessage.create();
            formatDialog.setTitleText(context.getString(R.string.str_tuya_camera_format_confirmation))
                    .setMessage(formatPromptText)
                    .setPositiveButton(context.getString(R.string.str_device_store_bell_cancel), view -> dismissFormatPrompt(view))
                    .setNegativeButton(context.getString(R.string.str_device_store_bell_format), view -> retryFormat(view));

            formatDialog.showDialog(getChildFragmentManager());
        }
    }

    // For Camera : 格式化最終確定

    public final void showRestoreConfirm() {

        // Same guard as the format prompt: only one visible final confirmation at a time.
        if (restoreDialog != null && restoreDialog.isVisible()) {
            return;
        }

        restoreDialog = DialogMessage.create();

        if (isAdded()) {
            restoreDialog.setTitleText(context.getString(R.string.str_tuya_camera_restore_confirmation))
                    .setPositiveButton(context.getString(R.string.str_device_store_bell_cancel), view -> dismissRestoreDialog(view))
                    .setNegativeButton(context.getString(R.string.str_device_store_bell_okay), view -> cancelRestoreDialog(view))
                    .showDialog(getChildFragmentManager());
        }
    }

    /**
     * Load dp info from deviceBean
     */
    public final void loadDpState() {

        // Seeds fields from the bean's cached DPs. Switch values must read as "true" in text, and
        // anything else, including a missing DP, counts as off. Volume is cast to Integer, and a
        // missing volume gives 6 and "60%". A record mode other than 0, 1 or 2 leaves its fields
        // unchanged. Because this runs after applyDeviceStatus, its values win for every DP it
        // reads.
        if (deviceBean != null) {

            // Bell fragment 隱私模式
            if (deviceBean.getDps().get("101") != null && deviceBean.getDps().get("101").toString().equals("true")) {
                isDeviceSwitchOn = true;
            } else {
                isDeviceSwitchOn = false;
            }

            // Bell fragment 通話音量
            if (deviceBean.getDps().get("160") != null) {
                volumeScale = (Integer) deviceBean.getDps().get("160");
                volumeText = (volumeScale * 10) + "%";
            } else {
                volumeScale = 6;
                volumeText = "60%";
            }

            //Camera fragment : 警報通知給註冊人(或權限者)(Motion)
            if (deviceBean.getDps().get("104") != null && deviceBean.getDps().get("104").toString().equals("true")) {
                isMotionEnabled = true;
            } else {
                isMotionEnabled = false;
            }

            //Bell fragment : 警報通知給註冊人(或權限者)(Sound)
            if (deviceBean.getDps().get("108") != null && deviceBean.getDps().get("108").toString().equals("1")) {
                // Text "1" is stored as 1 (shown off). Anything else, including a missing DP 108,
                // is stored as 0 (shown on).
                soundMode = 1;
            } else {
                soundMode = 0;
            }

            //Camera fragment : 夜光模式
            if (deviceBean.getDps().get("103") != null && deviceBean.getDps().get("103").toString().equals("true")) {
                isNightLightOn = true;
            } else {
                isNightLightOn = false;
            }

            //Camera fragment : 麥克風開關
            if (deviceBean.getDps().get("105") != null && deviceBean.getDps().get("105").toString().equals("true")) {
                isMicEnabled = true;
            } else {
                isMicEnabled = false;
            }

            //Camera fragment : 離線補充錄影
            if (deviceBean.getDps().get("134") != null && deviceBean.getDps().get("134").toString().equals("true")) {
                isAutoRestoreOn = true;
            } else {
                isAutoRestoreOn = false;
            }

            // Camera fragment : 錄影模式
            if (deviceBean.getDps().get("106") != null && deviceBean.getDps().get("106").toString().equals("0")) {

                recordModeText = context.getString(R.string.str_tuya_camera_record_mod_event);
                recordModeValue = 0;

            } else if (deviceBean.getDps().get("106") != null && deviceBean.getDps().get("106").toString().equals("1")) {

                recordModeText = context.getString(R.string.str_tuya_camera_record_mod_human);
                recordModeValue = 1;

            } else if (deviceBean.getDps().get("106") != null && deviceBean.getDps().get("106").toString().equals("2")) {

                recordModeText = context.getString(R.string.str_tuya_camera_record_mod_stop);
                recordModeValue = 2;
            }

            // A cached capacity is not parsed here. Asking the device again means the listener
            // rebuilds the texts from a fresh report.
            if (deviceBean.getDps().get("109") != null) {
                clearSdCapacity();
            }

        }

        //取得Tuya Bell 是否開啟雙向語音
        isTwoWaySpeakEnabled = SharedPreferencesDatabase.getInstance().getIsTwoWaySpeakTuyaBellFlag(uid);

        // Both cloud requests need a device id, so they are skipped when no bean was found.
        if (deviceBean != null) {
            //取得時間任務數量
            loadTimerList("MotionSchedule", deviceBean.getDevId());

            //取得離線通知狀態
            loadOfflineNotificationStatus();
        }

    }


    /**
     * Apply default values for dps missing from deviceBean
     */
    public final void applyDeviceStatus() {
        // Sets defaults for DPs missing from the bean. Of these fields, only sdCardStatus is not
        // overwritten later by loadDpState.
        if (deviceBean != null) {

            if (deviceBean.getDps().get("101") == null) {
                isDeviceSwitchOn = false;
            }

            if (deviceBean.getDps().get("104") == null) {
                isMotionEnabled = false;
            }

            if (deviceBean.getDps().get("108") == null) {
                soundMode = 1;
            }

            if (deviceBean.getDps().get("103") == null) {
                isNightLightOn = false;
            }

            if (deviceBean.getDps().get("105") == null) {
                isMicEnabled = false;
            }

            if (deviceBean.getDps().get("134") == null) {
                isAutoRestoreOn = false;
            }

            if (deviceBean.getDps().get("110") == null) {
                sdCardStatus = 5;
            }

        }

    }


    /**
     * For sdCard : 格式化確認
     */
    private void confirmFormat(View v) {
        // Starts the format directly, skipping the prompt and the final confirmation. It is used
        // by the dialog shown after a -2001 failure.
        resetFormatState();
        showWaiting(null);
    }

    /**
     * For sdCard : 關閉格式化最終確認視窗
     */
    private void dismissRestoreDialog(View v) {
        // Closes the final confirmation without formatting.
        if (restoreDialog != null) {
            restoreDialog.dismiss();
        }
    }

    /**
     * For sdCard : 執行格式化並關閉最終確認視窗
     */
    private void cancelRestoreDialog(View v) {
        // Sends the format request, shows the waiting dialog and then closes the final
        // confirmation.
        resetFormatState();
        showWaiting(null);
        if (restoreDialog != null) {
            restoreDialog.dismiss();
        }
    }

    /**
     * Static so a lambda can close the given dialog. The clicked view is ignored.
     */
    public static void dismissMessage(DialogMessage dialog, View v) {
        dialog.dismiss();
    }

    public static void dismissMessageIfPresent(DialogMessage dialog, View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Passes the dialog to the listener only when one was given.
     */
    public static void notifyCancel(DialogInterface.OnCancelListener listener, DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }

    /**
     * For sdCard : 關閉格式化提示視窗
     */
    private void dismissFormatPrompt(View v) {
        // Closes the first format prompt without formatting.
        if (formatDialog != null) {
            formatDialog.dismiss();
        }
    }

    /**
     * For sdCard : 顯示最終確認視窗並關閉格式化提示視窗
     */
    private void retryFormat(View v) {
        // Opens the final confirmation before closing this prompt, so the user never sees a moment
        // with neither dialog.
        showRestoreConfirm();
        formatDialog.dismiss();
    }


    /**
     * For sdCard : 送出格式化請求
     */
    public void resetFormatState() {

        // DP 111 true starts the format and DP 117 null asks for progress. The first progress
        // reply puts the listener into its polling loop.
        if (iotDevice == null) {
            return;
        }

        iotDevice.publishDps("{\"111\": true}", null);
        iotDevice.publishDps("{\"117\": null}", null);
    }


    /**
     * Public no-argument constructor, as the platform requires for recreating fragments. An
     * instance made this way starts with isShareMode false.
     */
    public FragmentTuyaDeviceSetting() {
    }


    /**
     * The Boolean is unboxed on assignment, so passing null would throw a NullPointerException.
     */
    public FragmentTuyaDeviceSetting(Boolean isShareMode) {
        this.isShareMode = isShareMode;
    }

}
