package tw.evvedor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import unnamed.AppEventBus;
import unnamed.BaseFragment;
import unnamed.BleDevice;
import unnamed.ConnectionStateEvent;
import unnamed.Device;
import unnamed.DeviceBindingHelper;
import unnamed.DeviceHolder;
import unnamed.Logger;
import unnamed.RequestPinEvent;
import unnamed.ScanIntegrator;
import unnamed.ScanResult;
import unnamed.StringUtils;
import unnamed.Subscribe;
import unnamed.ToastCompat;
import unnamed.UartResponseEvent;
import unnamed.WarrantyHelper;
import unnamed.WarrantyValidator;

/**
 * Takes an optional warranty code and a PIN for the device identified by "Uid". Authorization then
 * proceeds through UartResponseEvent and ConnectionStateEvent callbacks.
 */
public class FragmentWarrantyCodeAndPin extends BaseFragment
{
    public EditText mInputWarrantyCode;
    public ConstraintLayout mWarrantyView;

    public Context context = null;
    public FragmentPinCode pinCodeFragment;
    public int wrongAttempts = 0;
    public boolean connectRequested = false;
    public Device device = null;
    public String uid = null;
    public String modelName = null;
    public String pinCode = null;
    public boolean inProgress = false;

    public Unbinder unbinder;

    public FragmentWarrantyCodeAndPin() { }

    /**
     * The device is kept in a field, not in args. If the fragment is recreated, device is null,
     * and ensureDevice() finds or creates it from uid and the model name.
     */
    public static FragmentWarrantyCodeAndPin newInstance(String setDeviceUid, String setDeviceModelName, Device setDevice) {
        Bundle args = new Bundle();
        // These keys must match the reads in onCreateView.
        args.putString("Uid", setDeviceUid);
        args.putString("Model Name", setDeviceModelName);
        FragmentWarrantyCodeAndPin fragment = new FragmentWarrantyCodeAndPin();
        fragment.device = setDevice;
        fragment.m(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warranty_code_and_pin, container, false);
        unbinder = ButterKnife.bind(this, view);

        f(true);
        pinCodeFragment = (FragmentPinCode) k().findFragmentById(R.id.fragment_pin_code);
        context = l();
        if (j() != null) {
            uid = j().getString("Uid", null);
            modelName = j().getString("Model Name", null);
        } else {
            Logger.trace();
        }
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
            Logger.trace();
            return;
        }

        pinCodeFragment.setDevice(device);
        pinCode = null;
        connectRequested = false;

        // The warranty field shows only when a model name is set and uid's warranty info is not
        // yet verified. onViewClicked checks the code only while the field is visible.
        if (!StringUtils.isEmpty(modelName) && !WarrantyValidator.isVerified(WarrantyHelper.getWarrantyInfo(uid))) {
            mWarrantyView.setVisibility(View.VISIBLE);
        }
        else {
            mWarrantyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void Q() {
        super.Q();
        unbinder.unbind();
    }

    @Override
    public void O() {
        super.O();
        if (device != null) {
            device.stop();
            device.setPassword((byte[])null);
        }
    }

    @Override
    public void U() {
        super.U();
        ensureDevice();

        pinCodeFragment.setDevice(device);

        // U() can run more than once, so registration is checked first. V() mirrors this.
        if (!AppEventBus.getDefault().isRegistered(this)) {
            AppEventBus.getDefault().register(this);
        }
    }

    @Override
    public void V() {
        super.V();

        if (AppEventBus.getDefault().isRegistered(this)) {
            AppEventBus.getDefault().unregister(this);
        }
    }

    public void requestPin(Context context, Device device, String modelName) {
        PKApplication.prepareConnection();
        AppEventBus.getDefault().post(new RequestPinEvent());
    }

    public final void setInProgress(boolean progress) {
        inProgress = progress;
        if (inProgress) {
            showProgress((DialogInterface.OnCancelListener) null);
        } else {
            hideProgress();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UartResponseEvent event) {

        Logger.debug(String.format("[PtUartResponseEvent] Cmd = %s, Uid = %s, Type = %s", event.getCommand(), event.getUid(), String.valueOf(event.getType())));

        // Events are ignored unless a submit is in progress and the uid is this device's.
        if (!inProgress || !event.getUid().equals(uid)) {
            return;
        }

        if (context == null || device == null || modelName == null) {
            Logger.trace();
            return;
        }

        if (event.getType() == 0) {
            // A non-null pinCode marks that this screen submitted a PIN. Without one, the event
            // belongs to another flow.
            if (pinCode == null) {
                // Not in this process.
                return;
            }

            if (device.isConnected()) {
                AppEventBus.getDefault().post(new ConnectionStateEvent(uid, 1));
                pinCode = null;

                if (device instanceof BleDevice) {
                    device.requestDeviceInfo();
                }

                AppEventBus.getDefault().post(new ConnectionStateEvent(uid, 1));
            }
            else {
                // End progress before showing the error so the user can retry.
                setInProgress(false);
                pinCodeFragment.showError(a(R.string.pin_code_set_not_correct));
                pinCode = null;
            }
        }
        else if (event.getType() == 1) {
            if (pinCode == null) {
                Logger.trace();
                return;
            }

            // Type 1: the PIN is saved on the holder, if there is one, before it is used as the
            // password for authorize().
            DeviceHolder holder = PKApplication.findDeviceHolder(uid);

            if (holder != null)
            {
                holder.setPinCode(pinCode);
                PKApplication.getDeviceStore().save(holder);
            }

            device.setPassword(pinCode.getBytes());
            device.authorize();
        }
        else if (event.getType() == 2) {
            if (event.isAuthorized()) {
                if (device.isConnected()) {
                    // wrongAttempts is never reset here, so it counts across submits for this
                    // fragment's lifetime. Attempts 1 to 3 request device info again, and the 4th
                    // gives up.
                    ++wrongAttempts;

                    // Give up after more than three attempts to read the device information
                    if (wrongAttempts > 3) {
                        Logger.error(uid + " can not get device information");
                        setInProgress(false);
                        MainActivity.showMessage(context.getResources().getString(R.string.connect_fail));
                        goBack();
                    }
                    else {
                        device.requestDeviceInfo();
                    }
                }
                else {
                    ToastCompat.makeText(
                            context,
                            "Connection is abnormal, please try again",
                            "",
                            1).show();
                    goBack();
                }
            }
            // Not authorized: start the connection flow
            else {
                // Connects only when unauthorized and connected. A disconnected device is ignored.
                if (device.isConnected()) {
                    connect(context, device, modelName);
                }
            }
        }
    }

    public final void ensureDevice()
    {
        if (device == null)
        {
            DeviceHolder holder = PKApplication.findDeviceHolder(uid);
            if (holder != null) {
                device = holder.getDevice();
            }
            else {
                device = PKApplication.createDevice(uid, modelName);
            }
        }

        // Only stages 1002 and 1003 are accepted. Any other stage leaves through goBack().
        boolean result = device.getStage() == 1002 || device.getStage() == 1003;
        if (!result) {
            Logger.trace();
            goBack();
        }
    }

    public final boolean validateWarrantyCode() {
        // With no uid there is no warranty info to check, so the code is rejected.
        if (uid == null) {
            Logger.trace();
            return false;
        }

        // Warranty Code
        if (!WarrantyValidator.isValid(WarrantyHelper.getWarrantyInfo(uid), mInputWarrantyCode.getText().toString())) {
            setInProgress(false);
            pinCodeFragment.showError(a(R.string.code_not_correct));
            return false;
        }

        pinCodeFragment.showError(null);
        return true;
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_pin_code:

                if (device == null) {
                    Logger.trace();
                    return;
                }

                pinCodeFragment.showError(null);

                // The && short-circuits, so validation runs only while the warranty view is
                // visible.
                if (mWarrantyView.getVisibility() == View.VISIBLE && !validateWarrantyCode()) {
                    return;
                }

                // This local shadows the field. resolvePinCode also stores the PIN in the field,
                // and the UartResponseEvent handling depends on that.
                String pinCode = resolvePinCode(device);
                if (pinCode == null) {
                    return;
                }

                // Progress must be on before sending, because responses are dropped while
                // inProgress is false.
                setInProgress(true);

                WarrantyHelper.refresh();
                sendPinCode(device, pinCode);

                break;
            case R.id.btn_scan_warranty_code:

                ScanIntegrator scanIntegrator = ScanIntegrator.forFragment(this);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.initiateScan();

                break;
            default:
                Logger.trace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScanResult result = ScanIntegrator.parseActivityResult(requestCode, resultCode, data);

        // A null result or null contents leaves the field unchanged.
        if (result == null || result.getContents() == null) {
            return;
        }

        mInputWarrantyCode.setText(result.getContents());
        validateWarrantyCode();
    }

    public final void connect(Context context, final Device device, String modelName) {
        if (!DeviceBindingHelper.checkDevice(context, device, modelName, null)) {
            Logger.trace();
            return;
        }

        // An empty model name goes through requestPin, which is not guarded by connectRequested.
        if (StringUtils.isEmpty(modelName)) {
            requestPin(context, device, modelName);
            return;
        }

        // Only request the connection once
        if (connectRequested) {
            Logger.trace();
            return;
        }

        // onViewCreated resets connectRequested, so there is at most one request per view
        // creation.
        connectRequested = true;

        PKApplication.prepareConnection();
        AppEventBus.getDefault().post(new RequestPinEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ConnectionStateEvent event) {
        Logger.debug(String.format("[PtConnectionEvent] Uid = %s, Type = %s", event.getUid(), String.valueOf(event.getType())));

        String uid = event.getUid();

        if (uid == null || modelName == null) {
            Logger.trace();
            return;
        }

        if (!uid.equals(this.uid)) {
            return;
        }

        if (device == null) {
            DeviceHolder holder = PKApplication.findDeviceHolder(uid);
            if (holder != null) {
                device = holder.getDevice();
            }
            else {
                device = PKApplication.createDevice(uid, modelName);
            }
        }

        int stage = device.getStage();

        // For stages 1002 and 1003, event types 1 and 2 trigger authorize(). Stages 1004 to 1006
        // only show the stage, and other stages are ignored.
        if (stage >= 1002 && stage <= 1006) {
            if (stage == 1002 || stage == 1003) {

                if (event.getType() == 1
                        ||
                        event.getType() == 2) {
                    device.authorize();
                }

                return;
            }

            MainActivity.showMessage("Connection Status: " + device.getStage());
        }
    }

    /**
     * Returns null when the form's check fails. On success it also stores the PIN in the pinCode
     * field.
     */
    public final String resolvePinCode(Device device) {
        if (pinCodeFragment.requiresNewPin(device)) {
            if (!pinCodeFragment.checkNewPin()) {
                return null;
            }

            pinCode = pinCodeFragment.getNewPin();
        }
        else {
            if (!pinCodeFragment.checkPin()) {
                return null;
            }

            pinCode = pinCodeFragment.getPin();
        }
        return pinCode;
    }

    public final void sendPinCode(Device device, String pinCode) {
        // This takes the same requiresNewPin branch as resolvePinCode, so the PIN checked there is
        // the one sent here.
        if (pinCodeFragment.requiresNewPin(device)) {
            device.setNewPin(pinCode);
        }
        else {
            device.setPassword(pinCode.getBytes());
            device.authorize();
        }
    }
}
