/*
 * Runs PIN entry for one IConnection, plus a warranty code check when the stored warranty for the
 * device uid is not valid. newInstance passes uid and model name as arguments and the connection
 * as a field. When no connection was passed, ensureDevice resolves one from PKApplication, and it
 * leaves the screen when the status is neither 1002 nor 1003. The submit button validates input,
 * stores the PIN, turns inProgress on and sends the PIN. Between onStart and onStop, EventBus
 * delivers UART responses and connection events, which act only for this uid and drive
 * verifyConnection() and readDeviceInfo().
 */
package tw.evvedor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.ThreadMode;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.evvedor.model.wrapper.PKWarrantyCode;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

/**
 * Takes an optional warranty code and a PIN for the device identified by "Uid". Authorization then
 * proceeds through PtUartResponseEvent and PtConnectionEvent callbacks.
 */
public class FragmentWarrantyCodeAndPin extends FragmentBasic
{
    public EditText mInputWarrantyCode;
    public ConstraintLayout mWarrantyView;

    public Context context = null;
    public FragmentPinCode pinCodeFragment;
    /**
     * Counts type 2 responses that find the connection verified while still at status 1002.
     */
    public int wrongAttempts = 0;
    /**
     * Set by connect() when the model name is non-empty, so that path runs only once.
     * onViewCreated clears it for each new view.
     */
    public boolean connectRequested = false;
    /**
     * Held as a field, not in the arguments. A fragment recreated through the empty constructor
     * therefore starts with null here, and ensureDevice() looks the connection up by uid.
     */
    public IConnection device = null;
    public String uid = null;
    public String modelName = null;
    /**
     * The PIN last submitted. The UART handler treats null as no submission pending. It is cleared
     * after a type 0 response and in onViewCreated.
     */
    public String pinCode = null;
    /**
     * Mirrors the waiting dialog and gates onMessageEvent(PtUartResponseEvent): responses that
     * arrive while it is false are ignored.
     */
    public boolean inProgress = false;

    public Unbinder unbinder;

    public FragmentWarrantyCodeAndPin() { }

    public static FragmentWarrantyCodeAndPin newInstance(String setDeviceUid, String setDeviceModelName, IConnection setDevice) {
        Bundle args = new Bundle();
        args.putString("Uid", setDeviceUid);
        args.putString("Model Name", setDeviceModelName);
        FragmentWarrantyCodeAndPin fragment = new FragmentWarrantyCodeAndPin();
        fragment.device = setDevice;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warranty_code_and_pin, container, false);
        unbinder = ButterKnife.bind(this, view);

        setHasOptionsMenu(true);
        // Looked up by layout id in the child fragment manager. Every later PIN step goes through
        // this reference, so the cast requires a FragmentPinCode.
        pinCodeFragment = (FragmentPinCode) getChildFragmentManager().findFragmentById(R.id.fragment_pin_code);
        context = getContext();
        // Without arguments, uid and modelName stay null, and onViewCreated then returns before
        // touching the views.
        if (getArguments() != null) {
            uid = getArguments().getString("Uid", null);
            modelName = getArguments().getString("Model Name", null);
        } else {
            Debug.trace();
        }
        // Runs after the arguments are read because it looks up the connection by uid and
        // modelName.
        ensureDevice();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_warranty_code_and_pin, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (context == null || modelName == null) {
            Debug.trace();
            return;
        }

        pinCodeFragment.showPinSection(device);
        // Each new view starts with no pending PIN and lets connect() request again.
        pinCode = null;
        connectRequested = false;

        // Example: a non-empty model name with a stored warranty that fails isCodeValid shows the
        // warranty input. An empty model name or a valid stored code hides it. onViewClicked
        // checks this visibility to decide whether the typed code must be validated.
        if (!TextUtils.isEmpty(modelName) && !PKWarrantyCode.isCodeValid(SharedPreferencesDatabase.getInstance().getWarranty(uid))) {
            mWarrantyView.setVisibility(View.VISIBLE);
        }
        else {
            mWarrantyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session ends and a null PIN is passed to the connection only when the fragment
        // itself is destroyed, not when only its view is.
        if (device != null) {
            device.stopSess();
            device.setPinCode((byte[])null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeated on every start. A null connection is resolved again, and goBack() is called
        // when the status is neither 1002 nor 1003.
        ensureDevice();

        pinCodeFragment.showPinSection(device);

        // onStart() can run more than once, so registration is checked first. onStop() mirrors this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only refreshes the PIN section for the given connection. context and modelName are not used.
     */
    public void requestPin(Context context, IConnection device, String modelName) {
        pinCodeFragment.showPinSection(device);
    }

    public final void setInProgress(boolean progress) {
        inProgress = progress;
        if (inProgress) {
            // The waiting dialog gets no cancel listener.
            showWaitingDialog((DialogInterface.OnCancelListener) null);
        } else {
            dismissWaitingDialog(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {

        Debug.logDebug(String.format("[PtUartResponseEvent] Cmd = %s, Uid = %s, Type = %s", event.getCommand(), event.getUUID(), String.valueOf(event.getType())));

        // Drops responses for other devices, and any response that arrives before a submission
        // turns inProgress on.
        if (!inProgress || !event.getUUID().equals(uid)) {
            return;
        }

        if (context == null || device == null || modelName == null) {
            Debug.trace();
            return;
        }

        if (event.getType() == 0) {
            if (pinCode == null) {
                // Not in this process.
                return;
            }

            // At status 1002 the flow moves on by posting PtConnectionEvent type 1 for this uid.
            // While this fragment is registered, onMessageEvent(PtConnectionEvent) receives it and
            // calls verifyConnection(). A BtWbt01Connection also reads its device information.
            if (device.getStatus() == 1002) {
                EventBus.getDefault().post(new PtConnectionEvent(uid, 1));
                pinCode = null;

                if (device instanceof tw.selvitro.model.connection.BtWbt01Connection) {
                    device.readDeviceInfo();
                }

                EventBus.getDefault().post(new PtConnectionEvent(uid, 1));
            }
            else {
                // For any other status, the waiting state is cleared and pin_code_set_not_correct
                // is shown so the user can try again.
                setInProgress(false);
                pinCodeFragment.setStatusText(getString(R.string.pin_code_set_not_correct));
                pinCode = null;
            }
        }
        else if (event.getType() == 1) {
            if (pinCode == null) {
                Debug.trace();
                return;
            }

            // Type 1: the PIN is saved on the holder, if there is one, before it is used as the
            // password for verifyConnection().
            PKDevice holder = PKApplication.getDevice(uid);

            if (holder != null)
            {
                holder.setPinCodeLogged(pinCode);
                PKApplication.getInstance().updateDevice(holder);
            }

            // String.getBytes() uses the platform default charset, which is UTF-8 on Android. A
            // PIN of 1234 is therefore sent as the four bytes 0x31 0x32 0x33 0x34.
            device.setPinCode(pinCode.getBytes());
            device.verifyConnection();
        }
        else if (event.getType() == 2) {
            // Example with the connection verified at status 1002: responses one to three each
            // call readDeviceInfo() again. The fourth raises wrongAttempts to 4, shows
            // connect_fail and leaves the screen.
            if (device.isVerified()) {
                if (device.getStatus() == 1002) {
                    ++wrongAttempts;

                    // Give up after more than three attempts to read the device information
                    if (wrongAttempts > 3) {
                        Debug.error(uid + " can not get device information");
                        setInProgress(false);
                        MainActivity.showMessage(context.getResources().getString(R.string.connect_fail));
                        goBack();
                    }
                    else {
                        device.readDeviceInfo();
                    }
                }
                else {
                    // A verified connection at any other status shows a logged toast and leaves
                    // the screen.
                    ToastWithErrorLog.makeLoggedToast(
                            context,
                            "Connection is abnormal, please try again",
                            "",
                            1).show();
                    goBack();
                }
            }
            // Not authorized: start the connection flow
            else {
                // Unverified at status 1002, connect() refreshes the PIN section, only once per
                // view when the model name is non-empty.
                if (device.getStatus() == 1002) {
                    connect(context, device, modelName);
                }
            }
        }
    }

    /**
     * Resolves the connection in this order: the one already held, then the one owned by the
     * registered PKDevice for uid, then a new LAN connection built from uid and modelName.
     */
    public final void ensureDevice()
    {
        if (device == null)
        {
            PKDevice holder = PKApplication.getDevice(uid);
            if (holder != null) {
                device = holder.getConnection();
            }
            else {
                device = PKApplication.createLanNetConnection(uid, modelName, null);
            }
        }

        // The PIN flow continues only for statuses 1002 and 1003. Any other status calls goBack().
        boolean result = device.getStatus() == 1002 || device.getStatus() == 1003;
        if (!result) {
            Debug.trace();
            goBack();
        }
    }

    /**
     * Checks the typed code against the stored warranty for uid through
     * PKWarrantyCode.decodeCodeForModel. On failure it also clears the waiting state and shows
     * code_not_correct. On success it clears the status text.
     */
    public final boolean validateWarrantyCode() {
        if (uid == null) {
            Debug.trace();
            return false;
        }

        // Warranty Code
        if (!PKWarrantyCode.decodeCodeForModel(SharedPreferencesDatabase.getInstance().getWarranty(uid), mInputWarrantyCode.getText().toString())) {
            setInProgress(false);
            pinCodeFragment.setStatusText(getString(R.string.code_not_correct));
            return false;
        }

        pinCodeFragment.setStatusText(null);
        return true;
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Order matters here. The warranty code is checked only when its section is visible.
            // resolvePinCode() then stores the PIN in the field the UART handler reads. inProgress
            // is set before sending so that replies to this PIN pass the handler's gate.
            case R.id.btn_submit_pin_code:

                if (device == null) {
                    Debug.trace();
                    return;
                }

                pinCodeFragment.setStatusText(null);

                if (mWarrantyView.getVisibility() == View.VISIBLE && !validateWarrantyCode()) {
                    return;
                }

                // This local shadows the field but holds the same value. Null means the child
                // fragment rejected the input.
                String pinCode = resolvePinCode(device);
                if (pinCode == null) {
                    return;
                }

                setInProgress(true);

                sendPinCode(device, pinCode);

                break;
            case R.id.btn_scan_warranty_code:

                // forSupportFragment routes the scan result back to this fragment's
                // onActivityResult().
                IntentIntegrator scanIntegrator = IntentIntegrator.forSupportFragment(this);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.initiateScan();

                break;
            default:
                Debug.trace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, and null
        // contents means the scan was cancelled. A scanned code fills the input and is validated
        // at once.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result == null || result.getContents() == null) {
            return;
        }

        mInputWarrantyCode.setText(result.getContents());
        validateWarrantyCode();
    }

    /**
     * Requires status 1002 or 1003. With an empty or null model name, the PIN section is refreshed
     * on every call. Otherwise connectRequested lets only the first call through until
     * onViewCreated clears it.
     */
    public final void connect(Context context, final IConnection device, String modelName) {
        if (device.getStatus() != 1002 && device.getStatus() != 1003) {
            Debug.trace();
            return;
        }

        if (TextUtils.isEmpty(modelName)) {
            requestPin(context, device, modelName);
            return;
        }

        // Only request the connection once
        if (connectRequested) {
            Debug.trace();
            return;
        }

        connectRequested = true;

        requestPin(context, device, modelName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PtConnectionEvent event) {
        Debug.logDebug(String.format("[PtConnectionEvent] Uid = %s, Type = %s", event.getUID(), String.valueOf(event.getType())));

        // This local shadows the field and holds the event's id, which is compared with this.uid
        // below.
        String uid = event.getUID();

        if (uid == null || modelName == null) {
            Debug.trace();
            return;
        }

        if (!uid.equals(this.uid)) {
            return;
        }

        // Resolves a missing connection the same way ensureDevice() does, but without the status
        // check or goBack().
        if (device == null) {
            PKDevice holder = PKApplication.getDevice(uid);
            if (holder != null) {
                device = holder.getConnection();
            }
            else {
                device = PKApplication.createLanNetConnection(uid, modelName, null);
            }
        }

        int stage = device.getStatus();

        // For stages 1002 and 1003, event types 1 and 2 trigger verifyConnection(). Stages 1004 to 1006
        // only show the stage, and other stages are ignored.
        if (stage >= 1002 && stage <= 1006) {
            if (stage == 1002 || stage == 1003) {

                if (event.getType() == 1
                        ||
                        event.getType() == 2) {
                    device.verifyConnection();
                }

                return;
            }

            MainActivity.showMessage("Connection Status: " + device.getStatus());
        }
    }

    /**
     * Picks the new-PIN or old-PIN input according to needsPinSetup(device). When validation fails
     * it returns null and leaves the field pinCode unchanged.
     */
    public final String resolvePinCode(IConnection device) {
        if (pinCodeFragment.needsPinSetup(device)) {
            if (!pinCodeFragment.isNewPinValid()) {
                return null;
            }

            pinCode = pinCodeFragment.getNewPin();
        }
        else {
            if (!pinCodeFragment.isOldPinValid()) {
                return null;
            }

            pinCode = pinCodeFragment.getOldPin();
        }
        return pinCode;
    }

    /**
     * Must make the same needsPinSetup choice as resolvePinCode(). In the setup case only
     * setNewPin() is called here. Otherwise the PIN bytes are set and verifyConnection() is called
     * directly.
     */
    public final void sendPinCode(IConnection device, String pinCode) {
        if (pinCodeFragment.needsPinSetup(device)) {
            device.setNewPin(pinCode);
        }
        else {
            device.setPinCode(pinCode.getBytes());
            device.verifyConnection();
        }
    }
}
