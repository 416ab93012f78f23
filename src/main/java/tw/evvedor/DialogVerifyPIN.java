/*
 * Runs a device PIN dialog whose mode picks the flow: checking the PIN before a reset, change or
 * new PIN, verifying a connection with a typed PIN, or setting a PIN during account setup. show()
 * registers the dialog on the EventBus and lays out the views for the mode. The button handlers
 * check input locally and either act at once or ask the connection to verify, after which
 * onMessageEvent reacts to device responses for the bound UUID. A reset starts pollRunnable on
 * handler, which waits for the RESTORE response counter to move before opening the gate parameter
 * page. Dismissing stops polling and unregisters; bindConnection must run before show() or any
 * click.
 */
package tw.evvedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.Utility.ButtonEffectUtility;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.Utility.TextUtility;
import tw.evvedor.Utility.TimeUtility;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.evvedor.events.PtParameterRefreshEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class DialogVerifyPIN extends Dialog {

    /**
     * Mode values passed to the constructor; show() picks the title and visible layouts from them,
     * and the click and event handlers branch on them.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_CREATE = 1;
    public static int MODE_VERIFY = 2;
    public static int MODE_RESET = 3;
    public static int MODE_CHANGE = 4;
    public static int MODE_ACCOUNT_SETUP = 5;

    public Context context = null;
    public IConnection connection = null;

    /**
     * Outcome callback: refreshVerifyState and onMessageEvent call onSucceeded or onFailed on it
     * when it is set, and skip it when it is null.
     */
    public abstract static class OnConnectListener {
        public abstract void onSucceeded();
        public abstract void onFailed();
    }
    /**
     * PIN submitted by onConfirmClicked and awaiting the device's answer; show() clears it, and
     * onMessageEvent only judges a plain or timed-out response while it is non-null.
     */
    public String pendingPin;
    public String deviceUuid = null;
    public String deviceName;
    public int mode = MODE_DEFAULT;

    public Animation shakeAnimation;

    public TextView titleView;
    public TextView errorInfoView;
    public EditText pinInput;
    public EditText newPinInput;
    public EditText confirmPinInput;
    public ConstraintLayout pinSetupLayout;
    public ConstraintLayout newPinLayout;
    public ConstraintLayout verifyLayout;
    public Button actionButton;
    public Button confirmButton;
    public ImageView pinToggleIcon;
    public ImageView newPinToggleIcon;

    public final int maxPollCount = 5000;
    public int pollDelay = 1000;
    public int retryDelay = 1000;
    /**
     * lastSeenEvents counts RESTORE responses from non-relay devices and pollCount counts the ones
     * pollRunnable has handled; both wrap to 0 by the same rule, so they stay comparable, and
     * show() resets neither.
     */
    public int lastSeenEvents = 0;
    public int pollCount = 0;
    public String lastCommand = null;

    public boolean pinVisible = false;
    public boolean newPinVisible = false;

    public OnConnectListener connectListener = null;

    /**
     * The layout is inflated here, so every view field is set before show(); the shake animation
     * is loaded once and reused for each input error.
     */
    public DialogVerifyPIN(Context context, int themeResId, int mode) {
        super(context, themeResId);
        this.mode = mode;
        this.context = context;
        this.shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_anim);
        initViews();
    }

    /**
     * Must run before any click or device event, since the handlers read connection and
     * deviceUuid, and the titles use deviceName looked up from the UUID.
     */
    public void bindConnection(String uuid, IConnection conn) {
        deviceUuid = uuid;
        connection = conn;
        deviceName = PKApplication.getDeviceName(uuid);
    }

    public void setOnConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    public final void initViews() {
        View root = LayoutInflater.from(context).inflate(
                R.layout.layout_setting_dialog_verifypin, null);
        setContentView(root);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to the
        // content.
        getWindow().setLayout(-1, -2);

        pinSetupLayout = (ConstraintLayout) root.findViewById(R.id.verifypin_dialog_layout1);
        newPinLayout = (ConstraintLayout) root.findViewById(R.id.verifypin_dialog_layout2);
        verifyLayout = (ConstraintLayout) root.findViewById(R.id.verifypin_dialog_layout3);
        titleView = (TextView) root.findViewById(R.id.verifypin_dialog_textView1);
        errorInfoView = (TextView) root.findViewById(R.id.errorinfo);
        pinInput = (EditText) root.findViewById(R.id.verifypin_dialog_editText1);
        newPinInput = (EditText) root.findViewById(R.id.verifypin_dialog_editText2);
        confirmPinInput = (EditText) root.findViewById(R.id.verifypin_dialog_editText3);
        TextUtility.showSoftKeyboard(pinInput);
        pinToggleIcon = (ImageView) root.findViewById(R.id.show_hide_btn1);
        newPinToggleIcon = (ImageView) root.findViewById(R.id.show_hide_btn2);
        ButtonEffectUtility.applyClickEffect(pinToggleIcon);
        ButtonEffectUtility.applyClickEffect(newPinToggleIcon);

        actionButton = (Button) root.findViewById(R.id.verifyPin_dialog_btnOk);
        actionButton.setOnClickListener(view -> onVerifyPinClicked(view));

        confirmButton = (Button) root.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(view -> onConfirmClicked(view));

        pinToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinVisible = !pinVisible;
                SystemServiceInfo.setPasswordVisible(pinInput, pinVisible);
                pinToggleIcon.setImageResource(pinVisible ? R.drawable.glasses_on : R.drawable.glasses_off);
            }
        });

        // One toggle controls both the new and confirm fields, so they always show or hide
        // together.
        newPinToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPinVisible = !newPinVisible;
                SystemServiceInfo.setPasswordVisible(newPinInput, newPinVisible);
                SystemServiceInfo.setPasswordVisible(confirmPinInput, newPinVisible);
                newPinToggleIcon.setImageResource(newPinVisible ? R.drawable.glasses_on : R.drawable.glasses_off);
            }
        });
    }

    /**
     * Checks the typed PIN against the code the connection already holds, with no device round
     * trip. A correct PIN either starts a reset or, in other modes, swaps to the new-PIN layout
     * with the confirm button and hides the clicked button.
     */
    private void onVerifyPinClicked(View view) {
        errorInfoView.setVisibility(View.GONE);
        String input = pinInput.getText().toString();
        // Exactly six characters are required; five or seven both fail here.
        if (input.length() != 6) {
            errorInfoView.setVisibility(View.VISIBLE);
            errorInfoView.setText(context.getString(R.string.msg_at_least_6_chars));
            view.startAnimation(shakeAnimation);
            return;
        }
        if (input.equals(connection.getPinCode())) {
            if (mode == MODE_RESET) {
                PKDevice pkDevice = PKApplication.getDevice(deviceUuid);
                // With no stored device for the UUID the reset cannot run, so the dialog closes
                // and posts PtDeviceAddEvent.
                if (pkDevice == null) {
                    dismiss();
                    EventBus.getDefault().post(new PtDeviceAddEvent());
                    return;
                }
                // No polling starts when restoreDefault returns false, and the dialog stays as it
                // is.
                if (!pkDevice.restoreDefault()) {
                    return;
                }
                // Polling starts after retryDelay ms; pollRunnable keeps rescheduling itself until
                // a RESTORE response has been counted.
                handler.postDelayed(pollRunnable, retryDelay);
                return;
            }
            titleView.setText(context.getString(R.string.fragment_connect_please_create_pin, deviceName));
            verifyLayout.setVisibility(View.GONE);
            pinSetupLayout.setVisibility(View.VISIBLE);
            newPinLayout.setVisibility(View.VISIBLE);
            pinSetupLayout.requestFocus();
            confirmButton.setText(context.getString(R.string.dialog_confirm_pin));
            confirmButton.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            return;
        }
        errorInfoView.setVisibility(View.VISIBLE);
        errorInfoView.setText(context.getString(R.string.msg_invalid_pin_code));
        pinInput.setText("");
        view.startAnimation(shakeAnimation);
    }

    /**
     * Handles two screens, told apart by whether the new-PIN layout is showing: setting a new PIN,
     * or checking the single PIN field for change or connection verify.
     */
    private void onConfirmClicked(View view) {
        errorInfoView.setVisibility(View.GONE);
        if (pinSetupLayout.getVisibility() == View.VISIBLE) {
            String newPin = newPinInput.getText().toString();
            String confirmPin = confirmPinInput.getText().toString();
            // Both fields must be six characters and equal; the new PIN goes to the connection and
            // is kept in pendingPin for onMessageEvent.
            if (newPin.length() == 6 && confirmPin.length() == 6 && newPin.equals(confirmPin)) {
                connection.setNewPin(newPin);
                pendingPin = newPin;
                BasicDevice basicDevice = PKApplication.getDevice(deviceUuid);
                // Only account setup with a device at priority 2 goes on to request a permission
                // transfer, with action 1 and the device's switch-owner identity.
                if (mode == MODE_ACCOUNT_SETUP && basicDevice.getPriority() == 2) {
                    requestPermissionTransfer(basicDevice.getPriority(),
                            1,
                            basicDevice.getSwitchOwnerIdentity());
                    return;
                }
                return;
            }
            errorInfoView.setVisibility(View.VISIBLE);
            // Both checks run, so the later text wins: "12345" against "123456" first sets the
            // length message, then the mismatch message overwrites it.
            if (newPin.length() != 6) {
                errorInfoView.setText(context.getString(R.string.msg_at_least_6_chars));
            }
            if (!newPin.equals(confirmPin)) {
                errorInfoView.setText(context.getString(R.string.msg_pin_match));
            }
            view.startAnimation(shakeAnimation);
            return;
        }

        String pin = pinInput.getText().toString();
        if (pin.length() != 6) {
            errorInfoView.setVisibility(View.VISIBLE);
            errorInfoView.setText(context.getString(R.string.msg_at_least_6_chars));
            view.startAnimation(shakeAnimation);
            return;
        }

        // Change mode only compares against the stored code; on a match it flags the device as
        // restoring default and posts a parameter refresh instead of contacting the device.
        if (mode == MODE_CHANGE) {
            if (pin.equals(connection.getPinCode())) {
                PKApplication.getDevice(deviceUuid).setRestoringDefault(true);
                EventBus.getDefault().post(new PtParameterRefreshEvent());
                dismiss();
            } else {
                errorInfoView.setVisibility(View.VISIBLE);
                errorInfoView.setText(context.getString(R.string.msg_invalid_pin_code));
                pinInput.setText("");
                view.startAnimation(shakeAnimation);
            }
            return;
        }

        // Other modes hand the PIN to the connection as bytes in the platform default charset and
        // ask it to verify; pendingPin marks that an answer is awaited.
        pendingPin = pin;
        connection.setPinCode(pin.getBytes());
        connection.verifyConnection();
        // Stays open until the device answers: onMessageEvent closes it on success and shows the
        // error on failure.
    }

    /**
     * Syncs the layout with the connection state and returns true only when the connection is
     * verified and a PIN is set. Verified without a PIN switches to the create-PIN screen; not
     * verified shows the enter-PIN title for the mode. In both false cases the listener hears
     * onFailed.
     */
    public boolean refreshVerifyState() {
        if (connection.isVerified()) {
            if (connection.isSetPin()) {
                if (connectListener != null) {
                    connectListener.onSucceeded();
                }
                return true;
            }
            titleView.setText(context.getString(R.string.fragment_connect_please_create_pin,
                    context.getString(R.string.gateway)));
            confirmButton.setText(context.getString(R.string.dialog_confirm_pin));
            actionButton.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.GONE);
            if (connectListener != null) {
                connectListener.onFailed();
            }
            return false;
        }

        if (mode == MODE_VERIFY) {
            titleView.setText(context.getString(R.string.verify_pin, deviceName, deviceName));
        } else {
            titleView.setText(context.getString(R.string.msg_enter_pin_to_switch_network,
                    context.getString(R.string.gateway)));
        }
        pinSetupLayout.setVisibility(View.GONE);
        newPinLayout.setVisibility(View.GONE);
        if (connectListener != null) {
            connectListener.onFailed();
        }
        return false;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Only a PKRdtConnection in verify mode gets a fresh verifyConnection call on cancel;
        // other connections and modes just close.
        if (mode == MODE_VERIFY && connection != null && (connection instanceof PKRdtConnection)) {
            connection.verifyConnection();
        }
    }

    @Override
    public void show() {
        // Cleared before the registration check, so each show starts with no answer awaited.
        pendingPin = null;
        // A registered dialog counts as already showing: a second show() before dismiss does
        // nothing and does not reapply the layout.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
        // The dismiss listener undoes this registration and stops polling, pairing each show with
        // one unregister.
        setOnDismissListener(dialog -> onDialogDismissed(dialog));

        // Create and reset share the check-PIN screen with actionButton, whose click runs
        // onVerifyPinClicked.
        if (mode == MODE_CREATE || mode == MODE_RESET) {
            if (mode == MODE_CREATE) {
                titleView.setText(context.getString(R.string.dialog_title_create_pin, deviceName));
            }
            if (mode == MODE_RESET) {
                titleView.setText(context.getString(R.string.verifypin_dialog_reset_pin, deviceName));
            }
            newPinLayout.setVisibility(View.GONE);
            pinSetupLayout.setVisibility(View.GONE);
            actionButton.setText(context.getString(R.string.dialog_confirm_btn_ok));
            actionButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }

        // Verify mode uses confirmButton, so its click goes through onConfirmClicked and the
        // device verification path.
        if (mode == MODE_VERIFY) {
            titleView.setText(context.getString(R.string.verify_pin, deviceName, deviceName));
            actionButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        if (mode == MODE_CHANGE) {
            titleView.setText(context.getString(R.string.verifypin_dialog_change_pin, deviceName));
            newPinLayout.setVisibility(View.GONE);
            pinSetupLayout.setVisibility(View.GONE);
        }
        // Account setup opens straight on the new-PIN screen, so onConfirmClicked takes its
        // new-PIN branch.
        if (mode == MODE_ACCOUNT_SETUP) {
            titleView.setText(context.getString(R.string.fragment_connect_please_create_pin, deviceName));
            verifyLayout.setVisibility(View.GONE);
            pinSetupLayout.setVisibility(View.VISIBLE);
            newPinLayout.setVisibility(View.VISIBLE);
            pinSetupLayout.requestFocus();
            actionButton.setVisibility(View.GONE);
            confirmButton.setText(context.getString(R.string.connect_ap_ssid_setting_confirm));
            confirmButton.setVisibility(View.VISIBLE);
        }

        // Inputs and errors are cleared each time the dialog opens, so a reused dialog shows no
        // old PIN.
        errorInfoView.setVisibility(View.GONE);
        pinInput.setText("");
        newPinInput.setText("");
        confirmPinInput.setText("");

        Context activityContext = this.context;
        // The context must be an Activity, since the cast throws otherwise; the window is not
        // shown while that activity is finishing.
        if (!((Activity) activityContext).isFinishing()) {
            super.show();
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        handler.removeCallbacks(pollRunnable);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the backend to transfer permission for this device; priority is carried to the response
     * handler to pick the follow-up.
     */
    public final void requestPermissionTransfer(int priority, int action, String targetUuid) {
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestPermissionTransferByOwner(deviceUuid, action, targetUuid,
                callback -> onPermissionTransferResponse(priority, callback));
    }

    /**
     * Only a 201 response continues. Priority 2 then reloads the device list and sets the stored
     * device to priority 3, priority 3 reloads it and sets priority 2, and other priorities stop
     * here.
     */
    private void onPermissionTransferResponse(int priority, BackendRestCmdModel.PermissionTransferCallbackEvent evt) {
        if (getContext() == null) {
            return;
        }
        if (evt.getResponse().code() != 201) {
            return;
        }
        if (priority == 2) {
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(callback -> markOwnerSucceededIfPresent(callback));
            return;
        }
        if (priority == 3) {
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(callback -> markOwnerSucceeded(callback));
        }
    }

    /**
     * Runs after the device list reloads: records "/succeed" as the switch-owner info and saves
     * the switch-owner date for the UUID.
     */
    private void markOwnerSucceeded(BackendRestCmdModel.DeviceListCallbackEvent evt) {
        BasicDevice basicDevice = PKApplication.getDevice(deviceUuid);
        basicDevice.setPriority(2);
        basicDevice.setSwitchOwnerInfo("/succeed");
        TimeUtility.saveDeviceEpochTime(deviceUuid, basicDevice.getSwitchOwnerDate());
    }

    /**
     * Same steps as markOwnerSucceeded but setting priority 3, and it returns quietly when the
     * device is no longer stored.
     */
    private void markOwnerSucceededIfPresent(BackendRestCmdModel.DeviceListCallbackEvent evt) {
        BasicDevice basicDevice = PKApplication.getDevice(deviceUuid);
        if (basicDevice == null) {
            return;
        }
        basicDevice.setPriority(3);
        basicDevice.setSwitchOwnerInfo("/succeed");
        TimeUtility.saveDeviceEpochTime(deviceUuid, basicDevice.getSwitchOwnerDate());
    }

    /**
     * Delivered on the main thread, so it may update views; responses for other UUIDs are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        if (!event.getUUID().equals(deviceUuid)) {
            return;
        }
        // Typed, non-timeout responses are handled here; type 0 or a timeout falls through to the
        // pending-PIN check below.
        if (event.getType() != 0 && !event.isTimeOut()) {
            // Type 1 accepts pendingPin: it is stored as the logged PIN, the device is saved, the
            // PIN is copied to every non-null connection, and the bound connection re-verifies
            // with it before the dialog closes.
            if (event.getType() == 1) {
                PKDevice pkDevice = PKApplication.getDevice(deviceUuid);
                if (pkDevice != null) {
                    pkDevice.setPinCodeLogged(pendingPin);
                    PKApplication.getInstance().saveDevice(pkDevice);
                    for (IConnection conn : pkDevice.getAllConnection()) {
                        if (conn != null) {
                            conn.setPinCode(pendingPin.getBytes());
                        }
                    }
                }
                EventBus.getDefault().unregister(this);
                connection.setPinCode(pendingPin.getBytes());
                connection.verifyConnection();
                dismiss();
                return;
            }

            String command = event.getCommand();
            // Any other typed response matters only if its command contains RESTORE.
            if (!command.contains("RESTORE")) {
                return;
            }
            PKDevice device = PKApplication.getDevice(deviceUuid);
            if (device == null) {
                Debug.invalidPrecondition();
                return;
            }
            // Relay-trigger devices skip the counter and instead ask the backend to delete their
            // relay settings, answered through deleteCallback.
            if (!device.getProductOrCreate().isRelayTrigger()) {
                // Counts the RESTORE responses; pollRunnable compares against this counter
                lastCommand = command;
                lastSeenEvents++;
                // A response arriving at 5000 goes to 5001 and is reset to 0 at once, the same
                // step pollCount takes, so the two counters stay in 0 to 5000.
                if (lastSeenEvents > 5000) {
                    lastSeenEvents = 0;
                }
                return;
            }

            tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingDelete(deviceUuid, deleteCallback);
            return;
        }

        // With a PIN awaiting an answer, the connection's verified state decides: success
        // notifies, unregisters, closes and posts a connection event with 1; failure shows the
        // invalid-PIN error and clears pendingPin, so later responses are ignored until the next
        // submit.
        if (pendingPin != null) {
            if (connection.isVerified()) {
                if (connectListener != null) {
                    connectListener.onSucceeded();
                }
                EventBus.getDefault().unregister(this);
                dismiss();
                EventBus.getDefault().post(new PtConnectionEvent(deviceUuid, 1));
                return;
            }
            if (connectListener != null) {
                connectListener.onFailed();
            }
            errorInfoView.setVisibility(View.VISIBLE);
            errorInfoView.setText(context.getString(R.string.msg_invalid_pin_code));
            pinInput.setText("");
            confirmButton.startAnimation(shakeAnimation);
            pendingPin = null;
        }
    }

    /**
     * Only a response passing checkResponseWithDefault clears the device's pending command,
     * re-enables auto status updates, posts PtDeviceAddEvent and closes.
     */
    private void onRelaysDeleteResponse(BackendRestCmdModel.RelaysSettingDeleteCallbackEvent evt) {
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), evt, null)) {
            return;
        }
        PKApplication.getDevice(deviceUuid).setAutoUpdateStatus(true);
        PKApplication.getDevice(deviceUuid).setPendingCmd(false);
        EventBus.getDefault().post(new PtDeviceAddEvent());
        dismiss();
    }

    /**
     * Kept in a field so the same handler instance is passed to every relay-settings delete
     * request.
     */
    public BackendRestCmdModel.IRelaysSettingDeleteCallbackHandleInUIThread deleteCallback = event -> onRelaysDeleteResponse(event);

    /**
     * True from a registering show() until a type 1 response or dismiss unregisters the dialog.
     */
    public boolean isEventBusRegistered() {
        return EventBus.getDefault().isRegistered(this);
    }

    // Re-checks until a new RESTORE response has arrived, then opens the gate parameter page
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy, so only the one posted below stays pending.
            handler.removeCallbacks(pollRunnable);
            // Example: with both counters at 0, a RESTORE response lifts lastSeenEvents to 1, so
            // this run moves pollCount to 1, opens the gate page and closes; with no response it
            // retries after retryDelay ms.
            if (lastSeenEvents != pollCount) {
                pollCount++;
                if (pollCount > 5000) {
                    pollCount = 0;
                }
                PKDevice device = PKApplication.getDevice(deviceUuid);
                if (device != null) {
                    device.setAutoUpdateStatus(true);
                    device.setPendingCmd(false);
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentGateParameter.newInstance(device)));
                } else {
                    Debug.invalidPrecondition();
                }
                dismiss();
                return;
            }
            handler.postDelayed(pollRunnable, retryDelay);
        }
    };
    /**
     * Created on the thread that builds the dialog, where pollRunnable then runs; the no-argument
     * Handler constructor needs that thread to have a Looper.
     */
    public Handler handler = new Handler();
}
