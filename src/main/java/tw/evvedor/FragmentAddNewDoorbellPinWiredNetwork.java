/*
 * Drives adding a wired-network doorbell. It takes a new or existing PIN from the embedded PIN
 * fragment and applies it to the doorbell connection. It then registers the device locally after a
 * warranty-code check. When the backend device-add result arrives on the main thread, it runs the
 * setup service's add-device and online-alarm binding steps in order and then switches to the
 * device list. isProcessing keeps the bind path from running twice, setupTimer holds the running
 * setup action so resetState can stop it, and deviceHasPin picks both the PIN form and whether an
 * initial PIN is set or the existing one verified.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.solbelio.wrapper.DevSetupService;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordAndNameInfo;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.solbelio.wrapper.action.data.DevicePassword;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.ipcam.TCB1;
import tw.lanmeto.action.ActionWithTimer;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

public class FragmentAddNewDoorbellPinWiredNetwork extends FragmentAddWarrantyCodeAndPin {
    /**
     * Toggled by the pin_show button and pushed to the PIN fragment; starts hidden.
     */
    public boolean passwordVisible = false;
    /**
     * Read from the "Device Has Pin" argument; true means the user enters the existing PIN, with
     * no confirmation field, and the connection is verified rather than given an initial PIN.
     */
    public boolean deviceHasPin;
    /**
     * Passed with the PIN to setInitPin; a null argument makes onViewCreated leave the screen.
     */
    public String ipAddress;
    /**
     * Set when the bind path starts and, in this class, cleared only by resetState, so repeated
     * sendPinCode or addDeviceFromConnection calls are ignored until then.
     */
    public boolean isProcessing;
    /**
     * Holds the running setup-service action, first addDevice and then bindOnlineAlarmDefault;
     * resetState stops it if it is still running and drops it.
     */
    public ActionWithTimer setupTimer = null;
    /**
     * Kept so showWarningDialog does not open a second dialog while one is visible.
     */
    public DialogMessageTemplate warningDialog = null;

    @Override
    public void onViewClicked(View view) {
        final int viewID = view.getId();

        switch (viewID) {
            case R.id.btnNext: {
                final Context context = getContext();

                // The context is needed for the toast and the connection for every PIN step; if
                // either is missing, a precondition failure is logged and nothing happens.
                if (context == null || connection == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                // A new PIN must be valid unless the device already has one
                if (!pinCodeFragment.isNewPinValid() && !deviceHasPin) return;

                pinCodeFragment.setStatusText(null);

                // A connection that is already verified with its PIN set skips re-applying the PIN
                // and goes straight to the verified-connection handling.
                if (connection.isVerified() && connection.isSetPin()) {
                    setWaitingState(true);
                    onVerifiedConnection();
                    return;
                }

                // For connection status 1001 the user gets a long toast asking them to wait, with
                // the UID logged, and the click does nothing else.
                if (connection.getStatus() == 1001) {
                    Debug.needTodoWith("確認UI, 連線中 稍後再試");
                    ToastWithErrorLog.makeLoggedToast(context, getString(R.string.yage_connecting_wait), "uid = " + connection.getUID(), Toast.LENGTH_LONG).show();
                    return;
                }

                // The warranty code is checked only when its input view is shown; a failed check
                // stops here.
                if (mWarrantyView.getVisibility() == View.VISIBLE) {
                    if (!verifyWarrantyCode())
                        return;
                }


                String pincode;
                // With an existing PIN the old-PIN field is read, otherwise the new one; a null
                // value aborts before any waiting state is shown.
                if (deviceHasPin) {
                    pincode = pinCodeFragment.getOldPin();
                } else {
                    pincode = pinCodeFragment.getNewPin();
                }
                if (pincode == null) return;
                if (!ensureConnected(connection)) return;

                setWaitingState(true);

                SharedPreferencesDatabase.getInstance().saveWarrantyList();
                applyPin(connection, pincode);

                return;
            }

            case R.id.pin_show: {
                passwordVisible = !passwordVisible;
                pinCodeFragment.setPinVisible(passwordVisible);
                return;
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final IConnection connection = this.connection;

        // Clears any PIN left on a doorbell connection, so the PIN entered on this screen is the
        // one applied.
        if (connection instanceof GWellDoorBellConnection) {
            connection.setPinCode(null);
        }

        if (getArguments() != null) {
            deviceHasPin = getArguments().getBoolean("Device Has Pin");
            ipAddress = getArguments().getString("IP Address", null);

            // A missing IP address backs out of the screen at once, but super.onViewCreated still
            // runs afterwards.
            if (ipAddress == null) {
                getActivity().onBackPressed();
            }
        } else {
            Debug.invalidPrecondition();
        }

        // deviceHasPin and ipAddress are set before the base setup runs, so the base setup can
        // already read them.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void updateUi() {
        // New-PIN mode shows the confirmation field; existing-PIN mode turns set-PIN mode off and
        // hides it.
        if (!deviceHasPin) {
            pinCodeFragment.setSetPinMode(true);
            pinCodeFragment.setConfirmPinVisible(true);
        } else {
            pinCodeFragment.setSetPinMode(false);
            pinCodeFragment.setConfirmPinVisible(false);
        }
    }

    @Override
    public void applyPin(IConnection connection, String pinCode) {
        final IConnection connection1 = connection;
        final String pinCode1 = pinCode;

        // Only doorbell connections are supported; any other type logs a precondition failure.
        if (!(connection1 instanceof GWellDoorBellConnection)) {
            Debug.invalidPrecondition();
            return;
        }

        // Device info and the stored PIN are cleared and the PIN is kept in pendingPin, so
        // verification starts from a clean connection state.
        connection1.clearDeviceInfo();

        connection1.setPinCode(null);

        pendingPin = pinCode1;

        // Example: deviceHasPin false gives newPinMode true, so the PIN and ipAddress go to
        // setInitPin; deviceHasPin true stores the PIN's bytes in the platform default charset on
        // the connection and verifies it.
        newPinMode = isInitPinRequired(connection1);
        if (newPinMode) {
            ((GWellDoorBellConnection)connection1).setInitPin(pinCode1, ipAddress);
        } else {
            connection1.setPinCode(pinCode1.getBytes());
            connection1.verifyConnection();
        }

    }

    /**
     * Always reports success, so the btnNext path never stops at this check.
     */
    @Override
    public boolean ensureConnected(IConnection connection) {
        return true;
    }

    @Override
    public PKDevice createDevice(Context context, IConnection connection, String deviceID) {
        PKDevice device;
        IConnection connection1 = connection;

        if (!(connection1 instanceof GWellDoorBellConnection)) {
            Debug.invalidPrecondition();
            return null;
        }

        // Registers or updates the device under the fixed model name "TCB1"; a non-doorbell
        // connection yields null.
        device = DeviceManagerModel.addOrUpdateDevice(context, connection1, "TCB1", null);

        return device;
    }

    /**
     * Depends only on deviceHasPin; the connection argument is not consulted.
     */
    public boolean isInitPinRequired(IConnection connection) {
        return !deviceHasPin;
    }

    @Override
    public void resetState() {
        super.resetState();

        // Stops any setup action still running, then clears the timer and the processing flag so
        // the bind path can run again.
        if (setupTimer != null && setupTimer.isRunning())
            setupTimer.stop();

        setupTimer = null;
        isProcessing = false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceAddCallbackEvent cmdEvent) {
        // The custom handler handles two backend error codes itself: -1136 hands off to the owner
        // check and -1102 shows the device-occupied error. Other errors fall back to the default
        // handling, and a false result from the check ends the method.
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), cmdEvent, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
            @Override
            public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent callbackEvent, retrofit2.Response response, String errMessage, int fromCmd) {
                if (callbackEvent.getErrorResponseBody() != null) {
                    final int errCode = callbackEvent.getErrorResponseBody().getErrorCode();

                    if (errCode == -1136) {
                        handleOwnerCheck(null);
                        return true;
                    } else
                    if (errCode == -1102) {
                        showErrorDialog(getString(R.string.error_occupied));
                        return true;
                    }
                }
                return false;
            }
        }))
            return;

        // On success the device-user request is issued with its callback, and vendor setup starts
        // right after it.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(deviceUid, response -> handleUserCallback(response));
        startDeviceSetup();
    }

    @Override
    public void addDeviceFromConnection() {
        // Same guarded entry as sendPinCode: only the first call before resetState reaches
        // verifyWarrantyAndBind.
        if (isProcessing) return;
        isProcessing = true;
        verifyWarrantyAndBind();
    }

    private void startDeviceSetup() {
        final Context context = getContext();
        final DevSetupService setupService = GWellDoorBellLib.getSetupService();

        if (setupService == null || context == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (!(connection instanceof GWellDoorBellConnection)) {
            Debug.invalidPrecondition();
            return;
        }

        final DeviceId deviceId = GWellDoorBellConnection.convertToDeviceId(connection.getUID());
        // The device password wraps the PIN code
        final DevicePassword devicePassword = new DevicePassword(String.format("tu%stk", connection.getPinCode()));

        // A UID that cannot be converted to a device id stops setup before any service call.
        if (deviceId == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The device gets the model's default name for the current context.
        final String deviceName = TCB1.exportDefaultName(context);

        // Setup runs as two chained steps that each replace setupTimer: addDevice, then, on result
        // code 1, bindOnlineAlarmDefault with an empty array. Any other code or a failure resets
        // state and shows an error dialog with an empty message.
        setupTimer = setupService.addDevice(new DeviceIdAndPasswordAndNameInfo(deviceId, devicePassword, deviceName), new GWellActionCallback<DeviceIdAndPasswordAndNameInfo, DevSetupService.AddDevice.ActionState, Void>() {
            @Override
            public void onFailure(IActionInfo iActionInfo, Throwable t) {
                // Callbacks may arrive after the fragment has left its activity, so they return
                // without touching the UI.
                if (getActivity() == null) return;

                resetState();
                showErrorDialog("");
            }

            @Override
            public void onResponse(IActionInfo<DeviceIdAndPasswordAndNameInfo> iActionInfo, IActionResponse<Void> response, int resultCode) {
                if (resultCode != 1) {
                    resetState();
                    showErrorDialog("");
                    return;
                }

                setupTimer = setupService.bindOnlineAlarmDefault(new DevSetupService.BindOnlineAlarm.ActionInfoDefault(deviceId, devicePassword, new String[0]), new GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void>() {
                    @Override
                    public void onFailure(IActionInfo iActionInfo, Throwable throwable) {
                        // The failure is logged with the device id even when the fragment is
                        // detached.
                        Debug.logError("gwell device id = " + deviceId + throwable.getMessage());
                        if (getActivity() == null) return;

                        resetState();
                        showErrorDialog("");
                    }

                    @Override
                    public void onResponse(IActionInfo<DeviceIdAndPasswordInfo> iActionInfo, IActionResponse<Void> response, int resultCode) {
                        if (getActivity() == null) return;

                        if (resultCode != 1) {
                            resetState();
                            showErrorDialog("");
                            return;
                        }

                        // Only when both steps succeed is state reset and the session kept alive;
                        // the device list is then shown through EventBus.
                        resetState();
                        keepSessionAlive();
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
                    }
                });
            }
        });
    }

    /**
     * Applies only the default response check; the user list in the event is not used here.
     */
    private void handleUserCallback(BackendRestCmdModel.DeviceUserCallbackEvent cmdEvent) {
        HttpURLConnectionModel.checkResponseWithDefault(getContext(), cmdEvent, null);
    }

    @Override
    public void sendPinCode(IConnection connection, String pinCode) {
        // The connection and PIN arguments are ignored; verifyWarrantyAndBind reads the PIN
        // already set on the connection.
        if (isProcessing) return;
        isProcessing = true;
        verifyWarrantyAndBind();
    }

    private void verifyWarrantyAndBind() {
        // The UID and the LAN-search device name are both required; the name is the model passed
        // to addOrUpdateDevice below.
        if (deviceUid == null || lanSearchDeviceName == null) {
            Debug.invalidPrecondition();
            return;
        }

        IConnection connection = this.connection;

        if (!(connection instanceof GWellDoorBellConnection)) {
            Debug.invalidPrecondition();
            return;
        }

        ((GWellDoorBellConnection) connection).setWifiSetupSuccess();
        connection.verifyConnection();
        connection.setUartListener(null);

        PKDevice device = DeviceManagerModel.addOrUpdateDevice(getContext(), connection, lanSearchDeviceName, null);

        if (device == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (!connection.isVerified()) {
            resetState();
        }

        // The stored device found by UID gets the connection's current PIN, so it matches the PIN
        // just applied.
        PKDevice device1 = PKApplication.findDeviceByUid(connection.getUID());
        if (device1 != null) {
            device1.setPinCode(connection.getPinCode());
            PKApplication.getInstance().updateDevice(device1);
        }

        if (getContext() == null || deviceUid == null || this.connection == null || lanSearchDeviceName == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The saved warranty code must be valid, and its product type, formatted as two uppercase
        // hex digits, must map to a nonzero image type; for example, product type 10 becomes "0A".
        // Any failure, including a parse exception, resets state and shows the warning dialog.
        PKWarrantyCode warrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(deviceUid);
        boolean isValid = PKWarrantyCode.isValidWarrantyCode(SharedPreferencesDatabase.getInstance(), warrantyCode);

        if (!isValid) {
            Debug.logError(deviceUid + " is not support warrantyCode, warrantyCode = " + warrantyCode.getProductType());
            resetState();
            showWarningDialog();
            return;
        }

        try {
            int res = tw.evvedor.model.wrapper.PKWarrantyCode.getImageTypeFromModel(String.format("%02X", Integer.valueOf(warrantyCode.getProductType())));
            if (res == 0) {
                Debug.logError(deviceUid + " is not support warrantyCode, warrantyCode = " + warrantyCode.getProductType());
                resetState();
                showWarningDialog();
                return;
            }
        } catch (Exception e) {
            Debug.logError(e.getMessage());
            resetState();
            showWarningDialog();
            return;
        }

        // Reached only when every warranty check passes.
        PKApplication.addDevice(device, null);
    }

    /**
     * Returns early while a warning dialog is visible, so repeated failures show one dialog;
     * touching outside does not dismiss it.
     */
    private void showWarningDialog() {
        if (warningDialog != null && warningDialog.isVisible()) return;
        warningDialog = DialogMessage.create();
        warningDialog.setTouchOutsideCancelable(false);
        warningDialog.setTitleText(getString(R.string.yage_verify_warranty_title))
                .setPositiveButton(getString(R.string.ok), view -> onWarningConfirmed(view))
                .showDialog(getChildFragmentManager());
    }

    /**
     * Confirming leaves this flow for the device list, the same screen a successful setup opens.
     */
    private void onWarningConfirmed(View view) {
        warningDialog.dismissAllowingStateLoss();
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
    }

    /**
     * Packs the arguments read later: onViewCreated reads the PIN flag and IP address, and the UID
     * and device name are stored under their own keys.
     */
    public static FragmentAddNewDoorbellPinWiredNetwork newInstance(String deviceId, String deviceName, boolean hasPin, String ipAddress) {
        final FragmentAddNewDoorbellPinWiredNetwork fragment = new FragmentAddNewDoorbellPinWiredNetwork();
        final Bundle args = new Bundle();

        args.putString("Uid", deviceId);
        args.putString("Lan Search Device Name", deviceName);
        args.putBoolean("Device Has Pin", hasPin);
        args.putString("IP Address", ipAddress);

        fragment.setArguments(args);
        return fragment;
    }
}
