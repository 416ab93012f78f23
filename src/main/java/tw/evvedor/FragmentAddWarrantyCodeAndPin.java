/*
 * Runs the add-device flow that follows entry of a warranty code and PIN. Connection and UART
 * events arrive through EventBus on the main thread and move one session forward: connection
 * verification, PIN delivery, reading device info, then registering the device. The fields
 * addingDevice, verifyingUid, pendingPin and retryCount are shared across the handlers; they drop
 * events for another uid or an outdated PIN, and they block a second add while one is running,
 * until resetState clears them. If no product is found locally, the backend is asked for product
 * info, and that info must pass a version check before createDeviceFromConnection registers the
 * device. Backend add errors lead either to an owner lookup or to an error dialog.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.AutoProduct;
import tw.lanmeto.log.Debug;

public class FragmentAddWarrantyCodeAndPin extends BaseFragmentAddWarrantyCodeAndPin {

    /**
     * Counts timeouts on a verified connection since the last resetState. A fourth timeout (a
     * count above 3) abandons the attempt, and resetState sets the count back to 0.
     */
    public int retryCount = 0;

    /**
     * Last device created or found. addDeviceFromConnection and the dialog's Retry button add it
     * again instead of building a new one.
     */
    public PKDevice device;
    /**
     * When true, onDestroy leaves the session running and keeps the PIN on the connection. It is
     * set only after the backend accepts the add and just before switching to the device list.
     */
    public boolean keepSession = false;
    /**
     * Guard for one add at a time. While it is true, every event handler returns at once.
     * resetState and showErrorDialog clear it.
     */
    public boolean addingDevice = false;
    /**
     * Whether the PIN digits are shown; each tap on the show/hide icon flips it.
     */
    public boolean codeVisible = false;

    /**
     * Uid for which status 1002 has already triggered verifyConnection. Repeated 1002 events for
     * the same uid then do nothing until resetState sets this back to null.
     */
    public String verifyingUid = null;
    /**
     * Uid of the pending owner lookup. DeviceUserCallbackEvent replies for any other uid are
     * ignored.
     */
    public String ownerUid;

    /**
     * The error dialog currently shown, if any. showErrorDialog uses it to avoid stacking dialogs,
     * and onDestroyView dismisses it.
     */
    public DialogMessage messageDialog = null;

    /**
     * Stores the uid and the LAN-search name in the fragment arguments under these literal keys.
     * Any reader must use the same strings.
     */
    public static FragmentAddWarrantyCodeAndPin newInstance(String uid, String lanSearchDeviceName) {
        Bundle args = new Bundle();
        args.putString("Uid", uid);
        args.putString("Lan Search Device Name", lanSearchDeviceName);

        FragmentAddWarrantyCodeAndPin fragment = new FragmentAddWarrantyCodeAndPin();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes null as the last argument. The result can be null, which addDeviceFromConnection
     * checks for.
     */
    public PKDevice createDevice(Context context, IConnection connection, String modelCode) {
        return DeviceManagerModel.addOrUpdateDevice(context, connection, modelCode, null);
    }

    /**
     * Override point. Returning false makes both event handlers skip the check that the
     * connection's PIN equals pendingPin.
     */
    public boolean requiresPinCheck() {
        return true;
    }

    @Override
    public void onVerifiedConnection() {
        addDeviceFromConnection();
    }

    @Override
    public void updateUi() {
        // Sets the show/hide listener on the new-PIN icon when the connection needs PIN setup, and
        // on the old-PIN icon otherwise. resetState calls this again, and setOnClickListener
        // replaces the earlier listener rather than adding another.
        if (pinCodeFragment.needsPinSetup(connection)) {
            showHidePinView.setOnClickListener(view -> {
                // XOR with true flips the flag: false becomes true and true becomes false. Both
                // icons share this one flag.
                codeVisible ^= true;
                pinCodeFragment.toggleNewPinVisibility(codeVisible);
            });
        } else {
            oldPinShowHideView.setOnClickListener(view -> {
                codeVisible ^= true;
                pinCodeFragment.toggleOldPinVisibility(codeVisible);
            });
        }
        pinCodeFragment.showPinSection(connection);
    }

    /**
     * Ignores the LAN name and hands the device straight to addDevice.
     */
    public void onDeviceFound(PKDevice device, String lanSearchDeviceName) {
        addDevice(device);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (messageDialog != null && messageDialog.isVisible()) {
            // dismissAllowingStateLoss avoids the exception a normal dismiss throws after the
            // fragment's state has been saved.
            messageDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Synchronized, with the flag set before any other work, so a second call returns immediately.
     * Unlike createDeviceFromConnection, it passes no result callback to PKApplication.addDevice.
     */
    public final synchronized void addDevice(PKDevice device) {
        if (addingDevice) {
            //Already adding device, do nothing
            return;
        }
        addingDevice = true;

        if (getContext() == null) {
            Debug.invalidPrecondition();
            return;
        }

        this.device = device;
        PKApplication.addDevice(this.device, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtConnectionEvent event) {
        Debug.logVerbose("[PtConnectionEvent] Uid = " + event.getUID() + ", Type = " + event.getType());

        // The checks run in this order: an add in progress, a different uid, no connection, a PIN
        // that no longer matches pendingPin, no context. Only an event that passes all of them
        // reaches the status switch.
        if (addingDevice) {
            return;
        }

        String uid = event.getUID();
        if (deviceUid == null || !deviceUid.equals(uid)) {
            //Not current connection device
            return;
        }
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (requiresPinCheck() && (pendingPin == null || !pendingPin.equals(connection.getPinCode()))) {
            //Not current pin
            return;
        }
        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }
        Debug.logVerbose("[PtConnectionEvent] connection.getStatus() = " + connection.getStatus());
        switch (connection.getStatus()) {
            // These statuses do nothing, but they must stay listed here. Otherwise the default
            // branch would show an error toast and reset the attempt.
            case -1:
                break;

            case 1000:
            case 1001:
                break;

            case 1002:
                //Verify only once per uid
                if (verifyingUid == null || !verifyingUid.equals(uid)) {
                    verifyingUid = uid;
                    this.connection.verifyConnection();
                }
                break;

            case 1003:
                // Shows the failure text, then resets so the user can enter the PIN again.
                pinCodeFragment.setStatusText(getString(R.string.a_951_olddevfail));
                resetState();
                break;

            case 1006:
                // Only a PKAvapiConnection in newPinMode gets a new session. Any other case is
                // reported and reset inside restartSession.
                restartSession(this.connection, this.pendingPin);
                break;

            default:
                // Any unlisted status code is shown with its number and logged, and then the
                // attempt is reset.
                ToastWithErrorLog.makeLoggedToast(context, "Connection Status: " + connection.getStatus(), "uid = " + deviceUid, Toast.LENGTH_LONG).show();
                resetState();
                break;
        }
    }

    public void keepSessionAlive() {
        keepSession = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unless keepSessionAlive was called first, the session is stopped here and the PIN is
        // removed from the connection.
        if (connection != null && !keepSession) {
            connection.stopSess();
            connection.setPinCode(null); //Always delete PIN
        }
    }

    /**
     * Clears every per-attempt field and then refreshes the PIN UI, so the next events are handled
     * as a fresh attempt.
     */
    public void resetState() {
        addingDevice = false;
        verifyingUid = null;
        pendingPin = null;
        retryCount = 0;
        updateUi();
        setWaitingState(false);
    }

    /**
     * The pin argument is not read. The decision rests only on the connection type and newPinMode.
     */
    public void restartSession(IConnection connection, String pin) {
        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (connection instanceof PKAvapiConnection &&
                newPinMode) {
            connection.startSess();
        } else {
            ToastWithErrorLog.makeLoggedToast(context, "Connection Status: 1006", "uid = " + deviceUid, Toast.LENGTH_LONG).show();
            resetState();
        }
    }

    public void addDeviceFromConnection() {
        if (addingDevice) {
            return;
        }

        // A device stored by an earlier pass is reused directly, skipping product lookup.
        if (device != null) {
            addDevice(device);
            return;
        }

        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }
        String lanSearchDeviceName = this.lanSearchDeviceName;
        if (lanSearchDeviceName == null) {
            Debug.invalidPrecondition();
            return;
        }
        // For a known LAN device name, the name itself is used as the model code.
        if (LanSearchModel.isKnownLanDevice(lanSearchDeviceName)) {
            PKDevice device = createDevice(context, connection, lanSearchDeviceName);
            if (device == null) {
                // A null device with a UART listener present returns without logging. Without a
                // listener the call is logged as an error. In both cases nothing is reset.
                if (connection.getUartListener() != null) {
                    return;
                }
                Debug.logError("Invalid add device behavior, uid = " + connection.getUID() + ", lanSearchDeviceName = " + lanSearchDeviceName);
                return;
            }
            onDeviceFound(device, lanSearchDeviceName);
            return;
        }

        // Here sessionStarted ends up true only if parseProduct finds a product for the model code
        // parsed from the device info.
        sessionStarted = false;
        warrantyCodeText = DeviceManagerModel.parseModelCode(connection.getDeviceInfo());
        pinCodeText = DeviceManagerModel.parseSuffix(connection.getDeviceInfo());
        if (DeviceManagerModel.parseProduct(getContext(), connection, warrantyCodeText) != null) {
            sessionStarted = true;
        }

        if (sessionStarted) {
            addDevice(createDevice(context, connection, warrantyCodeText));
        } else if (hasProductInfo(deviceUid)) {
            // The cached product-info map entry for deviceUid is cast to ResponseProposalInfo and
            // wrapped in an AutoProduct.
            AutoProduct autoProduct = new AutoProduct(
                    ((ResponseProposalInfo) SharedPreferencesDatabase.getInstance()
                            .getMapProductInfoFromLocal()
                            .get(deviceUid)));
            device = DeviceManagerModel.addDeviceWithProduct(getContext(), connection, autoProduct, null);
            addDevice(device);
        } else {
            //Product info comes back as ProposalInfoGetCallbackEvent
            PKApplication.requestProposalInfo(deviceUid, warrantyCodeText, pinCodeText);
        }
    }

    /**
     * If the device is already saved, the PIN is recorded on it first. The PIN is then handed over
     * as getBytes() output, which uses the platform default charset, and verification starts.
     */
    public void sendPinCode(IConnection connection, String pinCode) {
        PKDevice device = PKApplication.getDevice(connection.getUID());
        if (device != null) {
            device.setPinCodeLogged(pinCode);
            PKApplication.getInstance().saveDevice(device);
        }

        connection.setPinCode(pinCode.getBytes());
        connection.verifyConnection();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        Debug.logVerbose(String.format("[PtUartResponseEvent] Cmd = %s, Uid = %s, Type = %s, isTimeOut = %s",
                event.getCommand(), event.getUUID(), event.getType(), event.isTimeOut()));

        // Same filters as the connection handler, with two more: waitingForConnection must be true
        // and lanSearchDeviceName must be present. Type 1 is exempt from the PIN match because its
        // branch is the one that gives pendingPin to the connection.
        if (addingDevice) {
            return;
        }

        String uid = event.getUUID();
        if (deviceUid == null || !deviceUid.equals(uid)) {
            //Not current connection device
            return;
        }
        if (!waitingForConnection) {
            //Not waiting for connection
            return;
        }
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (lanSearchDeviceName == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (requiresPinCheck() && event.getType() != 1 &&
                (pendingPin == null || !pendingPin.equals(connection.getPinCode()))) {
            //Not current pin
            return;
        }

        Context context;
        switch (event.getType()) {
            case 0:
                // Device info is read only once the connection is verified and its status is 1002.
                if (connection.isVerified() &&
                        connection.getStatus() == 1002) {
                    connection.readDeviceInfo();
                }
                break;

            case 1:
                if (pendingPin == null) {
                    Debug.invalidPrecondition();
                    return;
                }
                sendPinCode(connection, pendingPin);
                break;

            case 2:
                context = getContext();
                if (context == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                // Example: on a verified connection, timeouts raise retryCount to 1, 2 and 3, and
                // each retries verification. The fourth makes it 4, which is over 3, so it toasts,
                // resets and stops the session. A timeout before verification resets immediately.
                if (event.isTimeOut()) {
                    if (connection.isVerified()) {
                        retryCount++;
                        if (retryCount > 3) {
                            ToastWithErrorLog.makeLoggedToast(context,
                                    "The device maybe not yet open wifi function, please try again",
                                    "uid = " + uid, Toast.LENGTH_SHORT).show();

                            resetState();
                            connection.stopSess();
                        } else {
                            connection.verifyConnection();
                        }
                    } else {
                        ToastWithErrorLog.makeLoggedToast(context, context.getString(R.string.a_774_conn_timeout), "uid = " + uid, Toast.LENGTH_SHORT).show();
                        resetState();
                    }
                } else if (connection.isVerified() &&
                        connection.isSetPin()) {
                    addDeviceFromConnection();
                }
                break;

            default:
                //Ignore unknown event
                break;
        }
    }

    /**
     * The dialog ignores touches outside it, so the user must pick either Back to list or Retry.
     */
    public void showErrorDialog(String message) {
        //Prevent multiple dialog pop up
        if (messageDialog != null && messageDialog.isVisible()) {
            return;
        }

        //Allow retrying addDevice
        addingDevice = false;

        messageDialog = DialogMessage.create();
        messageDialog.setTouchOutsideCancelable(false);
        messageDialog.setTitleText(getString(R.string.common_error)).setMessage(message)
                .setPositiveButton(getString(R.string.common_back_product_list), view -> onGoToDeviceList(view))
                .setNeutralButton(getString(R.string.dilaog_retry), view -> {
                    onAddDeviceRetry(view);
                })
                .showDialog(getChildFragmentManager());
    }

    private void onGoToDeviceList(View view) {
        // Dismisses the dialog first, then asks the host through EventBus to switch to the device
        // list.
        messageDialog.dismissAllowingStateLoss();
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
    }

    private void onAddDeviceRetry(View view) {
        messageDialog.dismissAllowingStateLoss();
        // Retry re-adds the stored device. With none stored, it only records the precondition
        // failure.
        if (device != null) {
            addDevice(device);
        } else {
            Debug.invalidPrecondition();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceAddCallbackEvent _deviceAddCallbackEvent) {
        // Error codes -1136 and -1102 are handled here and return true without a reset. -1136
        // starts the owner lookup; -1102 shows a cannot-find dialog. Every other error, throwable
        // or unknown-host failure resets state and returns false so the default handling also
        // runs.
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), _deviceAddCallbackEvent, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
            @Override
            public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent callbackEvent, Response httpResponse, String url, int i) {
                if (callbackEvent.getErrorResponseBody() != null) {
                    switch (callbackEvent.getErrorResponseBody().getErrorCode()) {
                        case -1136:
                            handleOwnerCheck(null);
                            return true;
                        case -1102:
                            showErrorDialog(getString(R.string.error_cannot_find_this_device));
                            return true;
                        default:
                            break;
                    }
                }
                resetState();
                return false;
            }

            @Override
            public boolean onThrowable(EventBusHttpCallback.CallbackEvent callbackEvent, Throwable throwable, String url, int i) {
                resetState();
                return false;
            }

            @Override
            public boolean onUnknownHostException(EventBusHttpCallback.CallbackEvent callbackEvent, Throwable throwable, String url, int i) {
                resetState();
                return false;
            }
        })) {
            return;
        }

        // On success the session is kept for the next screen, then the view switches to the device
        // list.
        keepSessionAlive();
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
    }

    /**
     * Works in two passes. A null event with a known deviceUid records ownerUid, requests the
     * device user and returns; the reply then calls this again through the DeviceUserCallbackEvent
     * handler. If deviceUid is null, no request is made and the dialog appears with an empty
     * owner.
     */
    public void handleOwnerCheck(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        if (deviceUid != null && event == null) {
            ownerUid = deviceUid;
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(deviceUid, null);
            return;
        }
        String owner = "";
        // The owner account is read only when the event's uid matches both deviceUid and ownerUid
        // and the body has an admin user. Otherwise "" is logged.
        if (event != null &&
                event.getUid().equals(deviceUid) &&
                event.getUid().equals(ownerUid) &&
                event.getResponse() != null &&
                event.getResponse().body() != null &&
                ((ResponseDeviceUser) event.getResponse().body()).getAdminUser() != null) {
            owner = ((ResponseDeviceUser) event.getResponse().body()).getAdminUser().account;
        }
        Debug.logSimple(deviceUid + ", already has owner, owner = " + owner);
        showErrorDialog(getString(R.string.error_someone_had_added_this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        // Runs the default response check but continues whatever it returns, so the "already
        // added" dialog always follows.
        if (!event.getUid().equals(ownerUid)) {
            return;
        }

        HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null);
        handleOwnerCheck(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.ProposalInfoGetCallbackEvent event) {
        // Thresholds: uart below 3.0 or app below 1.2 is rejected. For example, appVer "1.1.9"
        // gives 1.1 and is rejected; uartVer "v2.9" gives 2.9 and is rejected.
        if (event.getResponse() != null && event.getResponse().body() != null) {
            String appVer = ((ResponseProposalInfo) event.getResponse().body()).getAppVer();
            String uartVer = ((ResponseProposalInfo) event.getResponse().body()).getUartVer();

            // Only the first three characters of appVer are parsed, so "1.25.0" becomes 1.2. A
            // leading V or v is stripped from uartVer and only its major and minor parts are
            // parsed, so "V3.1" and "V3.1.2" become 3.1.
            try {
            float nowAppVer = Float.parseFloat(appVer.substring(0, 3));
            float nowUartVer = 0;
            if (uartVer.startsWith("V") || uartVer.startsWith("v"))
                uartVer = uartVer.substring(1, uartVer.length());
            // Finds the second dot, searching from just past the first. For "3.1.2" the first dot
            // is at index 1 and the second at 3, giving "3.1". For "3", both searches return -1,
            // so the whole string is parsed.
            int minorEnd = uartVer.indexOf('.', uartVer.indexOf('.') + 1);
            nowUartVer = Float.parseFloat(minorEnd < 0 ? uartVer : uartVer.substring(0, minorEnd));

            //Unsupported firmware or app version, treat as no product info
            if (nowUartVer < 3.0 || nowAppVer < 1.2) {
                event = new BackendRestCmdModel.ProposalInfoGetCallbackEvent(event.getProductNum());
            }
            } catch (NumberFormatException | NullPointerException | IndexOutOfBoundsException e) {
                //Unreadable version, treat as no product info
                event = new BackendRestCmdModel.ProposalInfoGetCallbackEvent(event.getProductNum());
            }
        }

        // With usable info, a product is built and the device registered. Otherwise the handler
        // only logs and leaves all state as it is.
        if (event.getResponse() != null && event.getResponse().body() != null) {
            ResponseProposalInfo responseProposalInfo = ((ResponseProposalInfo) event.getResponse().body());

            product = PKApplication.createProduct(deviceUid, responseProposalInfo);
            createDeviceFromConnection(connection);
        } else {
            if (device != null)
                Debug.logError(device.getUuid() + " Device[ " + event.getProductNum() + " ] is not supported, add device failed!");
            else
                Debug.logError("Device[ " + event.getProductNum() + " ] is not supported, add device failed!");
            Debug.logVerbose("自動化提案號__U40__無資料或失敗");
        }
    }

    /**
     * Sets addingDevice without checking it first. The product field must already be set. The PIN
     * and MAC address are copied onto the new device, and the device is stored so Retry can reuse
     * it.
     */
    public final void createDeviceFromConnection(IConnection connection) {
        addingDevice = true;
        PKDevice device = DeviceManagerModel.addDeviceWithProduct(getContext(), connection,
                product, null);
        device.setPinCodeLogged(connection.getPinCode());
        String btAddress = connection.getMacAddress();
        device.setBtAddress(btAddress);
        this.device = device;
        PKApplication.addDevice(device, this::handleDeviceAddResult);
    }

    private void handleDeviceAddResult(BackendRestCmdModel.DeviceAddCallbackEvent event) {
        // Failed responses get only the default handling. Success marks the application as having
        // added a device.
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
            return;
        }

        PKApplication.getInstance().setDeviceAdded(true);
    }
}
