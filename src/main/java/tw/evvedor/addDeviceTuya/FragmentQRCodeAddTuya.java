/*
 * Runs QR-code pairing of a Tuya camera. The fragment is created with a Wi-Fi SSID, a password and
 * an activator token, and asks the Tuya SDK for a pairing QR code for the camera to scan while a
 * 100-second timer runs. When the SDK reports activation, the fragment reloads the current home.
 * It then registers the device with the app backend once device info for that uuid has been seen,
 * either already recorded in scannedUids or arriving later as a DeviceInfoCallbackEvent.
 * Registration maps the warranty product type to a device type, checks that the backend admin is
 * absent or is the current user, adds the device, and then offers a rename dialog before switching
 * to the device list. A timeout or SDK error 1006 offers a retry, which fetches a new token and
 * restarts activation.
 */
package tw.evvedor.addDeviceTuya;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.builder.ThingCameraActivatorBuilder;
import com.thingclips.smart.home.sdk.callback.IThingHomeResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.api.IThingActivatorGetToken;
import com.thingclips.smart.sdk.api.IThingCameraDevActivator;
import com.thingclips.smart.sdk.api.IThingSmartCameraActivatorListener;
import com.thingclips.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.evvedor.DeviceManagerModel;
import tw.evvedor.DialogCountingNew;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.EventTuyaOnlineCheck;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.calrinor.family.base.utils.QRCodeUtil;
import tw.lanmeto.log.Debug;

/**
 * The fragment is its own IThingSmartCameraActivatorListener, so the SDK's QR, success and error
 * callbacks arrive in onQRCodeSuccess, onActiveSuccess and onError on this instance.
 */
public class FragmentQRCodeAddTuya extends FragmentBasic implements IThingSmartCameraActivatorListener {
    public Unbinder unbinder = null;
    public String wifiSsid = "";
    public String wifiPassword = "";
    /**
     * Starts as the token passed in the arguments; fetchTuyaToken replaces it before a retry, and
     * startQrCodeActivator reads it each time it runs.
     */
    public String tuyaToken = "";
    /**
     * Set from the activated DeviceBean in onActiveSuccess; the registration and rename steps all
     * look the device up by this uuid.
     */
    public String deviceUuid = "";
    /**
     * Tuya device id from activation; addDeviceToPowertech stores it in the device's gate version
     * field.
     */
    public String deviceId = "";

    public DialogMessage messageDialog = null;
    public DialogDeviceName deviceNameDialog = null;
    public DialogCountingNew countingDialog = null;

    /**
     * Uids for which a DeviceInfoCallbackEvent has arrived. It is created in onViewCreated, so it
     * is null before the view exists. onActiveSuccess registers at once only if its uuid is
     * already in this list.
     */
    public List scannedUids;
    /**
     * Captured from the inflater in onCreateView and used for dialogs, toasts and
     * addOrUpdateDevice.
     */
    public Context context;

    @BindView(R.id.img_tuya_qrcode)
    ImageView imgTuyaQrcode;
    @BindView(R.id.lottier_tuya_scan)
    LottieAnimationView lottieTuyaScan;
    @BindView(R.id.btn_prompt_heard)
    Button btnPromptHeard;


    /**
     * Replaced on every startQrCodeActivator call; onDestroy and a failed token fetch stop and
     * destroy the current one.
     */
    public IThingCameraDevActivator cameraActivator;


    /**
     * Lets onMessageEvent call addDeviceToPowertech at most once per fragment instance;
     * onActiveSuccess can still call it directly.
     */
    public boolean pairingStarted = false;
    /**
     * 100000 ms total with 1000 ms ticks, about 100 seconds for the camera to scan and join. Each
     * tick logs whole seconds left, e.g. 42500 ms logs 42. When it finishes, the failure dialog is
     * shown. onDestroy sets it to null, after which startQrCodeActivator no longer restarts it.
     */
    public CountDownTimer pairingTimer = new CountDownTimer(100000, 1000) {

        public void onTick(long millisUntilFinished) {
            Debug.logVerbose("Pairing time remaining: " + millisUntilFinished / 1000);
        }

        public void onFinish() {
            showFailureDialog();
        }
    };

    /**
     * Requests a new token first; its success callback restarts activation with a new QR code, so
     * the dialog can close right away.
     */
    private void onRetryClicked(View v) {
        fetchTuyaToken();
        messageDialog.dismiss();
        if (messageDialog != null) messageDialog.dismiss();
    }

    /**
     * Leaves the pairing screen through back navigation.
     */
    private void onCancelClicked(View v) {
        if (messageDialog != null) messageDialog.dismiss();
        getActivity().onBackPressed();
    }

    /**
     * These static forwarders let the anonymous callbacks reach this instance's fields and methods
     * through an explicit instance argument.
     */
    public static void addDeviceToPowertechFor(FragmentQRCodeAddTuya instance) {
        instance.addDeviceToPowertech();
    }

    public static String getDeviceUuidOf(FragmentQRCodeAddTuya instance) {
        return instance.deviceUuid;
    }

    public static void showAdminRequiredDialogFor(FragmentQRCodeAddTuya instance) {
        instance.showAdminRequiredDialog();
    }

    public static String setTuyaTokenFor(FragmentQRCodeAddTuya instance, String tuyaToken) {
        return instance.tuyaToken = tuyaToken;
    }

    public static void startQrCodeActivatorFor(FragmentQRCodeAddTuya instance) {
        instance.startQrCodeActivator();
    }

    public static IThingCameraDevActivator getCameraActivator(FragmentQRCodeAddTuya instance) {
        return instance.cameraActivator;
    }

    public static Context getHostContext(FragmentQRCodeAddTuya instance) {
        return instance.context;
    }

    /**
     * Dismiss handler for the counting dialog; it does nothing.
     */
    public static void doNothingOnDismiss(DialogInterface dialogInterface){}

    public static DialogCountingNew getCountingDialog(FragmentQRCodeAddTuya instance) {
        return instance.countingDialog;
    }

    public static String getDeviceIdOf(FragmentQRCodeAddTuya instance) {
        return instance.deviceId;
    }

    public static void showDeviceNameDialogFor(FragmentQRCodeAddTuya instance) {
        instance.showDeviceNameDialog();
    }

    /**
     * After naming, switches to a new device list fragment. It also posts a sticky
     * EventTuyaOnlineCheck, which EventBus keeps and delivers to subscribers that register later.
     */
    public static void onDeviceNameDialogDismissed(DialogInterface dialogInterface) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
        EventBus.getDefault().postSticky(new EventTuyaOnlineCheck());
    }

    public static void onAdminDialogDismissed(DialogInterface dialogInterface) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
    }

    public static CountDownTimer getPairingTimer(FragmentQRCodeAddTuya instance) {
        return instance.pairingTimer;
    }

    public static void showFailureDialogFor(FragmentQRCodeAddTuya instance) {
        instance.showFailureDialog();
    }

    /**
     * Only dismisses when the dialog is still showing; the clicked view is ignored.
     */
    public static void dismissMessageIfVisible(DialogMessage messageDialog, View v) {
        if (messageDialog.isVisible()) {
            messageDialog.dismiss();
        }
    }

    /**
     * These argument keys must match the ones onCreate reads.
     */
    public static FragmentQRCodeAddTuya newInstance(String ssid, String psw, String tuyaToken) {
        Bundle arguments = new Bundle();
        arguments.putString("wifi ssid", ssid);
        arguments.putString("wifi pw", psw);
        arguments.putString("tuya token", tuyaToken);

        FragmentQRCodeAddTuya fragment = new FragmentQRCodeAddTuya();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Renames the device in three places: the local PKDevice, the Tuya cloud device found by
     * deviceUuid in the current family, and a queued backend command. Both Tuya callbacks are
     * empty, so a cloud failure does not stop the other two steps.
     */
    private void renameDevice2(PKDevice pkd, String newName) {
        pkd.setDeviceName(newName);
        ThingHomeSdk.newDeviceInstance(FamilyManager.getInstance(PKApplication.getInstance()).getDeviceByUuid(deviceUuid).getDevId()).renameDevice(newName, new IResultCallback() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess() {

            }
        });
        BackendRestCmdModel.enqueueCmdModifyDevName(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceUuid, newName, null);
        deviceNameDialog.dismiss();
    }

    /**
     * Returns early while a name dialog is already visible, so repeated registration callbacks
     * open only one.
     */
    public final void showDeviceNameDialog() {
        if (deviceNameDialog != null && deviceNameDialog.isVisible()) {
            return;
        }

        // addDeviceToPowertech must already have added the device to the app; otherwise the
        // failure is flagged and no dialog appears.
        PKDevice pkDevice = PKApplication.getDevice(deviceUuid);
        if(pkDevice == null){
            Debug.logVerbose("TAG UUID = " +deviceUuid);
            Debug.invalidPrecondition();
            return;
        }
        // The dialog is prefilled with the device's current display name.
        deviceNameDialog = DialogDeviceName.newInstance(context, pkDevice.getDisplayName());
        deviceNameDialog.setDismissListener(d -> {
            onDeviceNameDialogDismissed(d);
        });

        deviceNameDialog.setConfirmListener((newName) -> {
            renameDevice2(pkDevice, newName);
        });

        deviceNameDialog.showDialog(getChildFragmentManager());
    }

    /**
     * Any exception while building or showing the dialog is only logged, for example getString
     * failing because the fragment is no longer attached.
     */
    public final void showAdminRequiredDialog() {
        try {
            DialogMessage adminRequirdDialog = DialogMessage.create();

            adminRequirdDialog.setDismissListener(d -> {
                onAdminDialogDismissed(d);
            });

            // Confirm just closes the dialog; the dismiss listener above then switches to the
            // device list.
            adminRequirdDialog.setMessage(getString(R.string.DialogControl_Tittle_ManagarRequired)).setPositiveButton(getString(R.string.Confirm), v -> {
                dismissMessageIfVisible(adminRequirdDialog, v);
            }).showDialog(getChildFragmentManager());
        } catch (Exception e) {
            Debug.logInvalidPrecondition(e.getMessage());
        }
    }

    /**
     * Skips when the failure dialog is already visible, since both the timer and onError can
     * request it.
     */
    public final void showFailureDialog() {
        if (messageDialog != null && messageDialog.isVisible()) {
            return;
        }
        messageDialog = DialogMessage.create();
        messageDialog.setTitleText(getString(R.string.tuya_qrcode_failure_message_title)).setMessage(getString(R.string.tuya_qrcode_failure_message)).setPositiveButton(getString(R.string.TryAgain), (v) -> {
            onRetryClicked(v);
        }).setNegativeButton(getString(R.string.Cancel), (v) -> {
            onCancelClicked(v);
        }).showDialog(getChildFragmentManager());
    }

    @Override
    public void onActiveSuccess(DeviceBean deviceBean) {
        Debug.logVerbose("新增塗鴉設備至Tuya後台成功__uuid = " + deviceBean.getUuid());
        Debug.logVerbose("新增塗鴉設備至Tuya後台成功__deviceId = " + deviceBean.getDevId());
        Debug.logVerbose("新增塗鴉設備至Tuya後台成功__productId = " + deviceBean.getProductId());

        deviceUuid = deviceBean.getUuid();
        deviceId = deviceBean.getDevId();

        TuyaLib.loadHomeDetail(FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHomeId(), new IThingHomeResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Debug.logVerbose("新增塗鴉設備後台成功_初始化Homedetail失敗 = " + errorCode + "____" + errorMsg);
            }

            @Override
            public void onSuccess(HomeBean bean) {
                FamilyManager.getInstance(PKApplication.getInstance()).setCurrentHome(bean);
                // Stops the timeout now that the device is active, so the failure dialog cannot
                // appear during registration.
                if (getPairingTimer(FragmentQRCodeAddTuya.this) != null) getPairingTimer(FragmentQRCodeAddTuya.this).cancel();
                // Registers at once if a device-info event for this uuid was already recorded.
                // Otherwise it requests device info with no callback, and registration then starts
                // in onMessageEvent when a DeviceInfoCallbackEvent arrives.
                if(scannedUids.contains(getDeviceUuidOf(FragmentQRCodeAddTuya.this))){
                    FragmentQRCodeAddTuya.addDeviceToPowertechFor(FragmentQRCodeAddTuya.this);
                }else{
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(getDeviceUuidOf(FragmentQRCodeAddTuya.this), null);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            Debug.invalidPrecondition();
        } else {
            wifiSsid = getArguments().getString("wifi ssid");
            wifiPassword = getArguments().getString("wifi pw");
            tuyaToken = getArguments().getString("tuya token");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_close, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_tuya_qrcode, container, false);
        context = inflater.getContext();
        unbinder = ButterKnife.bind(this, view);
        if (Settings.System.canWrite(getContext())) {
            Settings.System.putInt(
                    getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255);
        }
        return view;
    }

    /**
     * Registers the activated device with the app backend. It derives the type from the warranty,
     * checks the admin through device info, adds the device locally and remotely, and finally
     * opens the rename dialog.
     */
    public final void addDeviceToPowertech() {
        String deviceType = "TUYA";
        String deviceName = "Unknow";

        Debug.logVerbose("開始QRCode新增塗鴉設備至Powertech後台");
        // Requires onActiveSuccess to have set deviceUuid.
        if (deviceUuid == null || deviceUuid.isEmpty()) {
            Debug.invalidPrecondition();
            return;
        }

        // The warranty record stored for this uuid decides the device type and default name.
        PKWarrantyCode pkWarrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(deviceUuid);
        if (tw.evvedor.model.wrapper.PKWarrantyCode.isCodeValid(pkWarrantyCode)) {
            // Several product type codes share one type, e.g. "245" gives DOME2. Any other code
            // leaves deviceName as "Unknow", which ends the flow below.
            switch (pkWarrantyCode.getProductType()) {
                case "186":
                case "187":
                case "244":
                    deviceType = "TuyaBell";
                    deviceName = "TuyaBell";
                    break;
                case "188":
                case "245":
                    deviceType = "DOME2";
                    deviceName = "DOME2";
                    break;
                case "189":
                case "246":
                    deviceType = "DOME1";
                    deviceName = "DOME1";
                    break;
                case "190":
                case "247":
                    deviceType = "BULLET1";
                    deviceName = "BULLET1";
                    break;
                default:
                    break;
            }
        }else{
            // With no valid warranty code the flow only logs and returns.
            Debug.logError(deviceUuid + " is not support warrantyCode, warrantyCode = " + pkWarrantyCode.getProductType());
            return;
        }

        // An unrecognised product type closes the counting dialog, shows the product type in a
        // toast and navigates back.
        if(deviceName.equals("Unknow")){
            countingDialog.dismiss();
            Toast.makeText(getContext(), context.getString(R.string.UnknownWarrantyCode) + ", product_type = " + pkWarrantyCode.getProductType(), Toast.LENGTH_SHORT).show();
            goBack();
            return;
        }

        // Only a TuyaConnection can be registered; any other result flags the failure and stops.
        IConnection connection = LanSearchModel.resolveConnection(deviceUuid, deviceType);

        if (!(connection instanceof TuyaConnection)) {
            Debug.invalidPrecondition();
            return;
        }

        // Effectively final copy so the callback below can read the chosen name.
        String finalDeviceName = deviceName;
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(deviceUuid, new BackendRestCmdModel.IDeviceInfoCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.DeviceInfoCallbackEvent event) {
                Response<ResponseDeviceInfo> response = event.getResponse();

                // The empty branches drop failed responses and bodies of another type; only a
                // ResponseDeviceInfo body continues.
                if (!HttpURLConnectionModel.checkResponse(event, null)) ;
                else if (!(response != null && response.body() instanceof ResponseDeviceInfo))
                    ;
                else if (event.getResponse() != null && (event.getResponse().body() != null)) {
                    ResponseDeviceInfo responseDeviceInfo = (ResponseDeviceInfo) event.getResponse().body();

                    PKUser pkUser = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();

                    // Continues only when the device has no admin, or its admin is the current
                    // user's account. Another admin leads to the admin-required dialog instead.
                    if (responseDeviceInfo.getAdminUser() == null || responseDeviceInfo.getAdminUser().equals(pkUser.getAccount())) {
                        // Tuya devices are added with the library's default pin code, which is
                        // also recorded as the logged-in pin.
                        connection.setPinCode(TuyaLib.defaultCode.getBytes());
                        PKDevice pKDevice = DeviceManagerModel.addOrUpdateDevice(getHostContext(FragmentQRCodeAddTuya.this), connection, finalDeviceName, null);

                        if (pKDevice == null) {
                            Debug.invalidPrecondition();
                        } else {
                            Debug.logVerbose("U4新增塗鴉_pkDevice = " + new Gson().toJson(pKDevice));
                            pKDevice.setPinCodeLogged(TuyaLib.defaultCode);
                            // The gate version field carries the Tuya device id from activation.
                            pKDevice.setGateVersion(getDeviceIdOf(FragmentQRCodeAddTuya.this));

                            BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread callback = new BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread() {
                                @Override
                                public void onFinished(BackendRestCmdModel.DeviceAddCallbackEvent event) {
                                    Debug.logVerbose("新增塗鴉設備至powertech後台成功 = " + event.getUid());
                                    if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(),
                                            event, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
                                                @Override
                                                public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String errMsg, int errCode) {
                                                    if (event.getErrorResponseBody() != null) {
                                                        switch (event.getErrorResponseBody().getErrorCode()) {
                                                            case -1102:
                                                                return true;
                                                            case -1136:
                                                                FragmentQRCodeAddTuya.showAdminRequiredDialogFor(FragmentQRCodeAddTuya.this);
                                                                return true;
                                                        }
                                                    }
                                                    return false;
                                                }
                                            }
                                    )) ;
                                    else if (event.getResponse() != null && event.getResponse().body() != null) {
                                        // A 404 only closes the counting dialog. Any other
                                        // response closes it, reinitialises home detail and opens
                                        // the rename dialog.
                                        if (event.getResponse().code() == 404) {
                                            FragmentQRCodeAddTuya.getCountingDialog(FragmentQRCodeAddTuya.this).dismiss();
                                            return;
                                        } else {
                                            FragmentQRCodeAddTuya.getCountingDialog(FragmentQRCodeAddTuya.this).dismiss();
                                            TuyaLib.initHomeDetail(PKApplication.getInstance());
                                            showDeviceNameDialogFor(FragmentQRCodeAddTuya.this);
                                        }
                                    }
                                }
                            };
                            // Sends the locally created device to the backend; the callback above
                            // handles the result on the UI thread.
                            PKApplication.addDevice(pKDevice, callback);
                        }
                    } else {
                        if (responseDeviceInfo.getAdminUser() != null) {
                            FragmentQRCodeAddTuya.showAdminRequiredDialogFor(FragmentQRCodeAddTuya.this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraActivator != null) {
            cameraActivator.stop();
            cameraActivator.onDestroy();
        }

        if (unbinder != null) {
            unbinder.unbind();
        }

        if (pairingTimer != null) {
            pairingTimer.cancel();
            pairingTimer = null;
        }

    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        Debug.logVerbose("配网失败__HomeID = " + errorMsg);
        if (pairingTimer != null) pairingTimer.cancel();
        if (countingDialog != null) countingDialog.dismiss();
        switch (errorCode) {
            case "1006":
                showFailureDialog();
                break;
            default:
                break;
        }
        Toast.makeText(context, errorCode + ", " + errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceInfoCallbackEvent event) {
        if (!HttpURLConnectionModel.checkNoThrowableWithDefault(context, event, null)) {
            return;
        }

        if (!HttpURLConnectionModel.checkResponse(event, null)) {
            if (event.getResponse() != null) {
                int respnseCode = event.getResponse().code();
                if (respnseCode != 404) {
                    Debug.logError("Received known response, need double check, response code = " +
                            event.getResponse().code());
                }
            }
        }
        String deviceUuid = event.getUid();
        scannedUids.add(deviceUuid);
        if(!pairingStarted){
            pairingStarted = true;
            addDeviceToPowertech();
        }

    }


    @Override
    public void onPause() {
        if (pairingTimer != null) pairingTimer.cancel();
        super.onPause();

    }

    @Override
    public void onQRCodeSuccess(String qr) {
        try {
            Bitmap mBitmap = QRCodeUtil.createQrCodeBitmap(qr, 300);
            if(imgTuyaQrcode == null){
                return;
            }
            imgTuyaQrcode.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @OnClick()
    public void onViewClicked() {
        countingDialog = new DialogCountingNew(context, R.style.DialogCountingDefaultIcon, R.string.tuya_couting_message, 51);
        countingDialog.setCancellable(false);
        countingDialog.setOnDismissListener((v)->{
            doNothingOnDismiss(v);
        });
        countingDialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // scannedUids is created before activation starts, so the success callback finds a list to
        // check.
        scannedUids = new ArrayList();
        startQrCodeActivator();
    }

    /**
     * Builds a new activator from the current token, password and SSID with this fragment as
     * listener. It requests the QR code, which arrives in onQRCodeSuccess, then starts activation
     * and restarts the 100-second timer from zero.
     */
    public final void startQrCodeActivator() {
        ThingCameraActivatorBuilder builder = new ThingCameraActivatorBuilder()
                .setToken(tuyaToken)
                .setPassword(wifiPassword)
                .setSsid(wifiSsid)
                .setListener(this);
        cameraActivator = ThingHomeSdk.getActivatorInstance().newCameraDevActivator(builder);
        cameraActivator.createQRCode();
        cameraActivator.start();
        if (pairingTimer != null) {
            pairingTimer.cancel();
            pairingTimer.start();
        }
    }

    /**
     * On failure, stops and destroys the current activator without creating a new one, so pairing
     * is no longer running. On success, stores the token and restarts activation, which also
     * produces a new QR code.
     */
    public final void fetchTuyaToken() {
        Debug.logVerbose("進入塗鴉新增首頁__HomeID B = " + FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHomeId());
        TuyaLib.fetchActivatorToken(PKApplication.getInstance(), new IThingActivatorGetToken() {
            @Override
            public void onFailure(String errorCode, String msg) {
                Debug.logVerbose("TuyaQRCode新增__取得Token 失敗" + errorCode+ "  _____msg = " + msg);
                if(FragmentQRCodeAddTuya.getCameraActivator(FragmentQRCodeAddTuya.this) != null){
                    FragmentQRCodeAddTuya.getCameraActivator(FragmentQRCodeAddTuya.this).stop();
                    FragmentQRCodeAddTuya.getCameraActivator(FragmentQRCodeAddTuya.this).onDestroy();
                }
            }

            @Override
            public void onSuccess(String token) {
                Debug.logVerbose("進入塗鴉新增首頁__取得塗鴉後台Token");
                setTuyaTokenFor(FragmentQRCodeAddTuya.this, token);
                startQrCodeActivatorFor(FragmentQRCodeAddTuya.this);
            }
        });
    }
}
