/*
 * Runs the doorbell Wi-Fi setup screen: it scans nearby networks on a background thread and posts
 * them as a PtWifiRefreshEvent, then pairs the chosen network with a doorbell whose own access
 * point the phone is currently joined to (an SSID starting with "GW_AP_"). Pairing, adding the
 * device and binding the online alarm run as a chain of library actions whose callbacks open the
 * next step, and the last step asks the backend for device info. Backend events handled on the
 * main thread then check the warranty code and register the device, or show an ownership or
 * not-supported dialog. deviceId, devicePassword, wifiAp, setupAction and attemptCount carry state
 * between these steps. A counting dialog stays up while a step runs, and the retry dialog restarts
 * from selectAp.
 */
package tw.evvedor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.landalia.device.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;
import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.events.PtWifiRefreshEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.selvitro.model.wifiApInfo.CellphoneWifiAp;
import tw.selvitro.model.wifiApInfo.GWellWifiAp;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.solbelio.wrapper.DevSetupService;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.WrapperUDPLib;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordAndNameInfo;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.solbelio.wrapper.action.data.DevicePassword;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.ViewModel.DoorbellViewModel;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.ipcam.TCB1;
import tw.lanmeto.action.ActionWithTimer;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.action.data.IActionState;
import tw.lanmeto.log.Debug;

public class FragmentAddNewDoorbellWifi extends BaseFragmentWifiSetting {
    public DoorbellViewModel doorbellViewModel = null;
    public DialogMessageWithImage imageDialog = null;
    public DialogCountingNew countingDialog = null;
    public DialogMessageTemplate retryDialog = null;
    public DialogMessageTemplate notSupportedDialog = null;
    public DialogMessageTemplate ownedDialog = null;
    /**
     * The library action now running. Closing the counting dialog stops it, and its type decides
     * in selectAp and connectWifi whether pairing is skipped.
     */
    public ActionWithTimer setupAction = null;
    /**
     * UID whose owner lookup is outstanding; DeviceUserCallbackEvent for any other UID is ignored.
     */
    public String pendingUid;
    /**
     * Not a counter kept here: onStateChange in pairViaAp overwrites it with the pairing action's
     * latest state code. A value of 3 or more sends later attempts straight to bindAndAddDevice.
     */
    public int attemptCount = 0;
    /**
     * Taken from the doorbell's access point SSID in pairViaAp and read by bindAndAddDevice, so it
     * stays null until pairing has reached that point.
     */
    public DeviceId deviceId;
    /**
     * Built from the view model's device name in pairViaAp; bindAndAddDevice also stops if it is
     * null.
     */
    public DevicePassword devicePassword;
    /**
     * Last network chosen; the retry dialog passes it back to selectAp.
     */
    public IWifiAp wifiAp;

    /**
     * Result of the owner lookup made after a successful add. The flow moves on through
     * PtDeviceAddEvent whatever the response says.
     */
    private void onOwnerCheckDone(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null);
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    /**
     * Confirming the ownership warning ends this screen's flow by posting PtDeviceAddEvent.
     */
    private void onOwnedConfirmClick(final View view) {
        ownedDialog.dismissAllowingStateLoss();
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    private void onNotSupportedConfirmClick(final View view) {
        notSupportedDialog.dismissAllowingStateLoss();
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    private void onImageDialogClick(final View view) {
        imageDialog.dismissAllowingStateLoss();
    }

    /**
     * Runs on any dismissal, including those made by showRetryDialog, showOwnedDialog and the
     * event handlers, so every such call also stops the running setup action.
     */
    private void onCountingDismiss(DialogInterface di) {
        if (setupAction != null)
            setupAction.stop();
    }

    /**
     * Retry goes back through selectAp with the same network, so the choice between pairing and
     * adding depends on attemptCount and setupAction as they stand now.
     */
    private void onRetryClick2(final View view) {
        if (wifiAp == null) {
            Debug.invalidPrecondition();
            return;
        }
        retryDialog.dismissAllowingStateLoss();
        selectAp(wifiAp);
    }

    private void onRetryCancelClick(final View view) {
        retryDialog.dismissAllowingStateLoss();
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    /**
     * Called on the worker thread started by scanWifi. Entries with a null or empty SSID, and the
     * doorbell access point the phone is joined to, are dropped. The map keyed by SSID keeps only
     * the last result per name; for example, two scan results both named "Home" give one entry.
     * List order follows the HashMap, and the event is posted even when the list is empty.
     */
    private void collectWifiAps(final Context context) {
        // Null when the phone is not on a "GW_AP_" network; equals(null) is then false, so nothing
        // is excluded.
        String apSsid = getGwApSsid(context);
        List<ScanResult> scanResults = WifiUtils.getInstance().init(context).getScanResults();
        final Map<String, IWifiAp> hashSet = new HashMap<>();
        if (scanResults != null && scanResults.size() != 0) {
            for (final ScanResult scanResult : scanResults) {
                if (scanResult.SSID == null || scanResult.SSID.isEmpty() || scanResult.SSID.equals(apSsid)) {
                    continue;
                }
                hashSet.put(scanResult.SSID, new CellphoneWifiAp(scanResult.SSID, scanResult));
            }
        }
        final ArrayList<IWifiAp> rs = new ArrayList<>(hashSet.values());
        EventBus.getDefault().post(new PtWifiRefreshEvent(rs));
    }

    /**
     * Stores the UID and the fixed name "TCB1" in the arguments under the keys "Uid" and "Lan
     * Search Device Name".
     */
    public static FragmentAddNewDoorbellWifi createWithUid(String uid) {
        final Bundle bundle = new Bundle();
        bundle.putString("Uid", uid);
        bundle.putString("Lan Search Device Name", "TCB1");
        FragmentAddNewDoorbellWifi fragment = new FragmentAddNewDoorbellWifi();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refreshWifiList() {
        startScan();
    }

    @Override
    public void scanWifi() {
        final Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The scan read and the list building run off the calling thread, and results come back
        // only through EventBus.
        new Thread(() -> collectWifiAps(context)).start();
    }

    /**
     * Same routing as selectAp; the code argument is not used.
     */
    @Override
    public void connectWifi(IWifiAp wifiAp, int code) {
        this.wifiAp = wifiAp;
        showCountingDialog();
        // An add step already started, or a pairing state code of 3 or more, means the device is
        // taken as already on the network, so pairing is skipped.
        if (setupAction instanceof DevSetupService.AddDevice || attemptCount >= 3) {
            bindAndAddDevice();
        } else {
            pairViaAp(wifiAp);
        }
    }

    /**
     * Last step, reached from the device-info handler once the warranty code has passed. It marks
     * the Wi-Fi setup as done on the doorbell connection, verifies the connection and clears its
     * UART listener. It then picks the model name from the stored warranty product type and
     * registers the resulting device. A product type other than the two checked leaves device
     * null, and nothing is registered.
     */
    public final void completeDeviceRegistration() {
        if (uid == null || deviceName == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (!(connection instanceof GWellDoorBellConnection)) {
            Debug.invalidPrecondition();
            return;
        }

        ((GWellDoorBellConnection)connection).setWifiSetupSuccess();
        connection.verifyConnection();
        connection.setUartListener(null);
        PKWarrantyCode code = SharedPreferencesDatabase.getInstance().getWarranty(uid);

        PKDevice device = null;
        if (code.getProductType().equals("195")) {
            device = DeviceManagerModel.addOrUpdateDevice(context, connection, "TCB1", null);
        } else if (code.getProductType().equals("194")) {
            device = DeviceManagerModel.addOrUpdateDevice(context, connection, "TCB2", null);
        }

        if (device == null) {
            Debug.invalidPrecondition();
            return;
        }
        PKApplication.registerDevice(device, null);
    }

    /**
     * Returns the current SSID only if it starts with "GW_AP_"; for example "GW_AP_12345" is
     * returned, while "HomeNet" or "GW_A" give null. The SSID lookup is passed this fragment and
     * request code 1 so that it can ask for permission.
     */
    public final String getGwApSsid(Context context) {
        String apSsid = SystemServiceInfo.getSsidOrRequestPermission(this, context, 1);
        // The length check keeps substring from throwing on SSIDs shorter than the prefix.
        if (apSsid == null || apSsid.length() < "GW_AP_".length()) {
            return null;
        }

        if (!"GW_AP_".equals(apSsid.substring(0, "GW_AP_".length())))
            return null;

        return apSsid;
    }

    /**
     * Closes the counting dialog first and will not open a second copy while one is visible;
     * outside touches do not cancel it.
     */
    public final void showOwnedDialog(String message) {
        if (countingDialog != null && countingDialog.isShowing()) {
            countingDialog.dismiss();
        }

        if (ownedDialog != null && ownedDialog.isVisible())
            return;

        ownedDialog = DialogMessage.create();
        ownedDialog.setTouchOutsideCancelable(false);
        ownedDialog
                .setTitleText(getString(R.string.warning))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), this::onOwnedConfirmClick)
                .showDialog(getChildFragmentManager());
    }

    /**
     * Works in two phases. With a null event and a known UID it records pendingUid and asks the
     * backend for the device user with no callback; the reply comes back as a
     * DeviceUserCallbackEvent, whose handler calls this again with the event. In the second phase
     * the admin account is read only for logging, and the already-owner dialog is shown in every
     * case.
     */
    public final void checkOwner(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        if (uid != null && event == null) {
            pendingUid = uid;
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(uid, null);
            return;
        }

        String owner = "";
        // The owner name is used only when the event matches both the current UID and pendingUid
        // and the body has an admin user; otherwise it stays "".
        if (event != null && event.getUid().equals(uid) && event.getUid().equals(pendingUid) && event.getResponse() != null && event.getResponse().body() != null &&
                ((ResponseDeviceUser) event.getResponse().body()).getAdminUser() != null) {
            owner = ((ResponseDeviceUser) event.getResponse().body()).getAdminUser().account;
        }
        Debug.logSimple(uid + ", already has owner, owner = " + owner);
        showOwnedDialog(getString(R.string.deviceAdd_error_alreadyOwner));
    }

    public final void showNotSupportedDialog() {
        if (notSupportedDialog != null && notSupportedDialog.isVisible())
            return;

        notSupportedDialog = DialogMessage.create();
        notSupportedDialog.setTouchOutsideCancelable(false);
        notSupportedDialog
                .setTitleText(getString(R.string.dialog_doorbell_wifi_notSupported))
                .setPositiveButton(getString(R.string.ok), this::onNotSupportedConfirmClick)
                .showDialog(getChildFragmentManager());
    }

    /**
     * Handles the backend add-device result. The custom handler claims two error codes: -1136
     * starts the owner lookup and -1102 shows the already-owned dialog. Returning true marks an
     * error as handled, and any other error is left to the default handling. When the check
     * passes, the device user is requested, and onOwnerCheckDone then posts PtDeviceAddEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceAddCallbackEvent event) {
        if (countingDialog != null && countingDialog.isShowing()) {
            countingDialog.dismiss();
        }

        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
            @Override
            public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String message, int errorCode) {
                // Without an error body there is no code to match, so the default handling deals
                // with it.
                if (event.getErrorResponseBody() == null)
                    return  false;
                int resultCode = event.getErrorResponseBody().getErrorCode();
                if (resultCode == -1136) {
                    checkOwner(null);
                    return true;
                } else if (resultCode == -1102) {
                    showOwnedDialog(getString(R.string.deviceAdd_error_alreadyOwned));
                    return true;
                }
                return false;
            }
        }))
            return;
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(uid, this::onOwnerCheckDone);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        // Only the reply to the lookup started by checkOwner is handled.
        if (!event.getUid().equals(pendingUid)) {
            return;
        }
        HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null);
        checkOwner(event);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to the activity, so the device name read in pairViaAp is the
        // one shared with other fragments of that activity.
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null)
            doorbellViewModel = ViewModelProviders.of(fragmentActivity).get(DoorbellViewModel.class);
        else
            Debug.invalidPrecondition();
    }

    /**
     * Shown when the phone is not joined to a "GW_AP_" network. Its button only closes it, so the
     * user must pick a network again.
     */
    public final void showImageDialog() {
        if (imageDialog != null && imageDialog.isVisible())
            return;

        imageDialog = DialogMessageWithImage.newWithImage(R.drawable.ic_setup_doorbell_image);
        imageDialog
                .setTitleText(getString(R.string.doorbell_wifiSetting_title))
                .setMessage(getString(R.string.doorbell_wifiSetting_title_no_ap))
                .setShowCancelIcon(false)
                .setPositiveButton(getString(R.string.got_it), this::onImageDialogClick)
                .showDialog(getChildFragmentManager());
    }

    /**
     * Only one counting dialog at a time. It cannot be cancelled, so it closes only through the
     * dismiss calls in this class, and its dismiss listener then stops setupAction.
     */
    public final void showCountingDialog() {
        if (countingDialog != null && countingDialog.isShowing())
            return;
        countingDialog = new DialogCountingNew(context, R.style.DoorBellDialog,
                R.string.gwell_doorbell_cant_connect_server, 31);
        countingDialog.setCancellable(false);
        countingDialog.setOnDismissListener(this::onCountingDismiss);
        countingDialog.show();
    }

    /**
     * Replaces the counting dialog with a retry or cancel choice and does not stack a second retry
     * dialog.
     */
    public final void showRetryDialog() {
        if (countingDialog != null && countingDialog.isShowing()) {
            countingDialog.dismiss();
        }

        if (retryDialog != null && retryDialog.isVisible())
            return;

        retryDialog = DialogMessage.create();
        retryDialog
                .setTitleText(getString(R.string.warning))
                .setMessage(getString(R.string.deviceAdd_error_tryAgain))
                .setPositiveButton(getString(R.string.retry), this::onRetryClick2)
                .setNegativeButton(getString(R.string.dialog_cancel), this::onRetryCancelClick)
                .showDialog(getChildFragmentManager());
    }

    /**
     * Derives the device ID from the access point SSID and the UID from that ID, sets the PIN code
     * and password from the device name, and starts the library's pair-via-AP action with the
     * chosen network's credentials. Each failed precondition returns early with no dialog, except
     * a missing "GW_AP_" network, which shows the image dialog. A successful pairing goes on to
     * bindAndAddDevice.
     */
    public final void pairViaAp(IWifiAp wifiAp) {
        this.wifiAp = wifiAp;
        final Context context = getContext();
        final DevSetupService setupService = GWellDoorBellLib.getSetupService();
        if (setupService == null || context == null) {
            Debug.invalidPrecondition();
            return;
        }
        String ssid = getGwApSsid(context);
        if (ssid == null) {
            setupAction = null;
            showImageDialog();
            return;
        }

        // Index 6 is the length of "GW_AP_"; for example "GW_AP_12345" gives the ID "12345".
        deviceId = new DeviceId(ssid.substring(6));
        String uid = GWellDoorBellConnection.convertToUID(deviceId);
        if (uid == null) {
            Debug.invalidPrecondition();
            return;
        }
        // A UID derived from the SSID that differs from the current one is logged and then
        // adopted, so later backend requests and event filters use the device the phone is
        // actually joined to.
        if (!uid.equals(this.uid)) {
            Debug.logError("Invalid change uid, uid = " + uid + ", mUid = " + this.uid);
            this.uid = uid;
        }

        if (!(connection instanceof GWellDoorBellConnection)) {
            Debug.invalidPrecondition();
            return;
        }
        if (doorbellViewModel == null) {
            Debug.invalidPrecondition();
            return;
        }
        String deviceName = doorbellViewModel.getDeviceName();
        if (deviceName == null) {
            Debug.invalidPrecondition();
            return;
        }
        // The password comes from the device name; for example the name "abc" gives "tuabctk".
        // bindAndAddDevice reuses this same password.
        connection.setPinCode(deviceName.getBytes());
        devicePassword = new DevicePassword(String.format("tu%stk", deviceName));

        // Makes sure the action info always receives a non-null password string.
        if (this.wifiAp.getPassword() == null)
            this.wifiAp.setPassword("");

        // The action counts as valid only while the application reports itself online.
        WrapperUDPLib.PairWifiViaApMode.ActionInfo info = new WrapperUDPLib.PairWifiViaApMode.ActionInfo(deviceId, devicePassword, this.wifiAp.getSsid(), this.wifiAp.getPassword()) {
            @Override
            public boolean isValid() {
                return PKApplication.getInstance().isOnline();
            }
        };
        if (info.getApPrefix() == null) {
            Debug.invalidPrecondition();
            return;
        }

        // A failure, or a response whose behavior code is not 1, opens the retry dialog; success
        // continues to bindAndAddDevice. Each state change copies the action's state code into
        // attemptCount.
        final GWellActionCallback<WrapperUDPLib.PairWifiViaApMode.ActionInfo,
                DevSetupService.PairWifiViaApMode.ActionState, Void> gWellActionCallback = new GWellActionCallback<WrapperUDPLib.PairWifiViaApMode.ActionInfo, DevSetupService.PairWifiViaApMode.ActionState, Void>() {
            @Override
            public void onFailure(IActionInfo info, Throwable throwable) {
                showRetryDialog();
            }

            @Override
            public void onResponse(IActionInfo info, IActionResponse response, int behaviorCode) {
                // 1 means the action finished successfully
                if (behaviorCode != 1) {
                    showRetryDialog();
                    return;
                }
                bindAndAddDevice();
            }

            @Override
            public void onStateChange(IActionInfo info, IActionState state) {
                super.onStateChange(info, state);
                attemptCount = ((DevSetupService.PairWifiViaApMode.ActionState) state.getState()).getStateCode();
            }
        };
        // Both fine and coarse location must already be granted; otherwise the method returns
        // without starting the action.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Debug.invalidPrecondition();
            return;
        }
        // Keeping the action lets the counting dialog stop it, and lets selectAp check its type.
        setupAction = setupService.pairWifiViaAp(context, info, gWellActionCallback);
    }

    /**
     * Chains three steps, each started from the previous step's success callback: add the device
     * with a default name, bind the online alarm with an empty string array, then request device
     * info, whose answer arrives as DeviceInfoCallbackEvent. Any failure or non-1 behavior code
     * opens the retry dialog. It needs deviceId and devicePassword from an earlier pairViaAp,
     * copied into locals so the callbacks all use the same values.
     */
    public final void bindAndAddDevice() {
        final Context context = getContext();
        final DevSetupService setupService = GWellDoorBellLib.getSetupService();
        final DeviceId id = deviceId;
        final DevicePassword password = devicePassword;
        if (setupService == null || context == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (id == null || password == null) {
            Debug.invalidPrecondition();
            return;
        }
        String name = TCB1.exportDefaultName(context);
        final GWellActionCallback<DeviceIdAndPasswordAndNameInfo, DevSetupService.AddDevice.ActionState, Void> gWellActionCallback = new GWellActionCallback<DeviceIdAndPasswordAndNameInfo, DevSetupService.AddDevice.ActionState, Void>() {
            @Override
            public void onFailure(IActionInfo info, Throwable throwable) {
                showRetryDialog();
            }

            @Override
            public void onResponse(IActionInfo info, IActionResponse response, int behaviorCode) {
                if (behaviorCode != 1) {
                    showRetryDialog();
                    return;
                }



                // setupAction now holds the bind action, so closing the counting dialog stops this
                // step instead.
                setupAction = setupService.bindOnlineAlarmDefault(new DevSetupService.BindOnlineAlarm.ActionInfoDefault(id, password, new String[] {}),
                        new GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void>() {
                            @Override
                            public void onFailure(IActionInfo info, Throwable throwable) {
                                Debug.logError("gwell device id = " + id + throwable.getMessage());
                                showRetryDialog();
                            }

                            @Override
                            public void onResponse(IActionInfo info, IActionResponse response, int behaviorCode) {
                                if (behaviorCode != 1) {
                                    showRetryDialog();
                                    return;
                                }

                                // With no callback here, the reply is delivered as the
                                // DeviceInfoCallbackEvent handled below.
                                tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(uid, null);
                            }
                        });
            }
        };
        // If the returned action is a DevSetupService.AddDevice, later retries through selectAp
        // skip pairing for as long as it stays current.
        setupAction = setupService.addDevice(new DeviceIdAndPasswordAndNameInfo(id, password, name), gWellActionCallback);
    }

    public void selectAp(IWifiAp wifiAp) {
        this.wifiAp = wifiAp;
        showCountingDialog();
        if (setupAction instanceof DevSetupService.AddDevice || attemptCount >= 3)
            bindAndAddDevice();
        else
            pairViaAp(wifiAp);
    }

    @Override
    public String getFragmentTitle() {
        return String.format(getString(R.string.t2_idx_title), getString(R.string.doorbell_name));
    }

    @Override
    public IWifiAp createWifiAp(String ssid, String pass) {
        return GWellWifiAp.exportDefaultHideSsidAp(ssid, pass);
    }

    /**
     * Final backend check. Events for other UIDs are ignored, and a failed response just closes
     * the counting dialog. The stored warranty code must pass isCodeValid and map to an image type
     * other than 0; otherwise the not-supported dialog is shown. Only then does registration go
     * ahead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceInfoCallbackEvent event) {
        if (getContext() == null ||
                uid == null ||
                connection == null ||
                deviceName == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (!uid.equals(event.getUid())) {
            return;
        }
        if (!HttpURLConnectionModel.checkNoThrowableWithDefault(context, event, null)) {
            if (countingDialog != null && countingDialog.isShowing()) {
                countingDialog.dismiss();
            }
            return;
        }

        PKWarrantyCode code = SharedPreferencesDatabase.getInstance().getWarranty(uid);

        if (!tw.evvedor.model.wrapper.PKWarrantyCode.isCodeValid(code)) {
            Debug.logError(uid + " is not support warrantyCode, warrantyCode = " + code.getProductType());
            if (countingDialog != null && countingDialog.isShowing()) {
                countingDialog.dismiss();
            }
            showNotSupportedDialog();
            return;
        }
        try {
            // The decimal product type is formatted as two hex digits before the lookup; for
            // example "26" becomes "1A". A non-numeric type throws NumberFormatException, which
            // the catch below turns into the not-supported dialog.
            int imageType = tw.evvedor.model.wrapper.PKWarrantyCode.getImageTypeFromModel(String.format("%02X", Integer.valueOf(code.getProductType())));
            if (imageType == 0) {
                Debug.logError(uid + " is not support warrantyCode, warrantyCode = " + code.getProductType());
                if (countingDialog != null && countingDialog.isShowing()) {
                    countingDialog.dismiss();
                }
                showNotSupportedDialog();
                return;
            }
        } catch (Exception e) {
            Debug.logError(e.getMessage());
            if (countingDialog != null && countingDialog.isShowing()) {
                countingDialog.dismiss();
            }
            showNotSupportedDialog();
            return;
        }
        completeDeviceRegistration();
    }


}
