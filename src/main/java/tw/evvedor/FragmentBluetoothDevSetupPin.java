/*
 * Runs the PIN step of Bluetooth device setup. It binds the layout, reads the device address from
 * its arguments, resolves an APHCAM from the view model and lets a child pin-code fragment collect
 * the PIN. A click either writes a wrapped new PIN to the device or keeps the old PIN, then asks
 * for the wifi list. Results arrive as EventBus events on the main thread and are routed by action
 * type; a finished wifi-list read posts a switch to the wifi setup fragment. The waiting flag and
 * dialog bracket each pending action, and pinReady holds off clicks until initBluetooth completes.
 */
package tw.evvedor;

import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.bluetooth.device.APHCAM;
import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadDeviceInfoAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.WritePinAction;
import tw.selvitro.viewmodel.APHCAMBluetoothViewModel;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.IActionInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.lanmeto.log.Debug;

public class FragmentBluetoothDevSetupPin extends FragmentBluetoothDevSetup {
    public Unbinder unbinder;
    @BindView(R.id.input_warranty_code)
    public EditText mInputWarrantyCode;
    @BindView(R.id.cl_scan_barcode_view)
    protected ConstraintLayout mClScanBarcodeView;

    /**
     * Set from the "Device Address" argument in onCreateView; every later step returns early while
     * it is null.
     */
    public String deviceAddress = null;
    /**
     * Child fragment found by id in onCreateView; initBluetooth and onViewClicked call it with no
     * null check, so the layout must contain it.
     */
    public FragmentPinCode pinCodeFragment;
    /**
     * Cleared at the start of initBluetooth and set only when it reaches the end, so a failed init
     * leaves clicks ignored.
     */
    public boolean pinReady = false;
    /**
     * Kept in step with the waiting dialog through setWaiting; cancelPendingAction also clears it.
     */
    public boolean waiting = false;

    /**
     * Cancel handler of the waiting dialog: stops the device's in-flight action, then reruns
     * initBluetooth so the PIN fields and pinReady are rebuilt.
     */
    private void cancelPendingAction(DialogInterface dialog) {
        if(aphcamDevice != null) {
            aphcamDevice.cancelInProgressAction();
        }
        waiting = false;
        initBluetooth();//reset Bluetooth
    }

    /**
     * Stores the address under the same "Device Address" key that onCreateView reads back.
     */
    public static FragmentBluetoothDevSetupPin newInstance(String addr) {
        Bundle bundle = new Bundle();
        bundle.putString("Device Address", addr);
        FragmentBluetoothDevSetupPin fragment = new FragmentBluetoothDevSetupPin();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean initBluetooth() {
        pinReady = false;
        // On any early return below pinReady stays false, so canSubmit keeps blocking clicks.
        if(!super.initBluetooth()) return false;
        FragmentActivity activity = getActivity();

        if (activity == null || aphcamBluetoothViewModel == null || deviceAddress == null || aphcamDevice == null) {
            Debug.invalidPrecondition();
            return false;
        } else if (aphcamDevice.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            showToastError("Connection interruption !", "");
            activity.onBackPressed();
            return false;
        }

        if ((aphcamDevice.getSuccessfulWifiSetupActions() & 0x40) != 0) {
            //已經read過wifi list代表輸入正確PIN了
            pinCodeFragment.setPinFieldsEnabled(false);
        }

        //check for pin confirmation required
        boolean setPinMode = hasPasswordSet(activity, aphcamDevice);
        // hasPasswordSet also navigates back when device info was never read, in which case
        // set-PIN mode is off.
        pinCodeFragment.setSetPinMode(setPinMode);

        //pre-fill password...
        String prevPin = aphcamDevice.getUserConfirmedWifiPinCode();
        // Restores a PIN confirmed earlier in this setup, for example after a cancel reruns
        // initBluetooth.
        if (prevPin != null) {
            pinCodeFragment.setAllPinText(prevPin);
        }

        pinReady = true;
        return true;
    }

    @Override
    public boolean initWbtBluetooth() {
        FragmentActivity activity = getActivity();
        BluetoothViewModel bluetoothViewModel = this.aphcamBluetoothViewModel;
        if (activity == null || bluetoothViewModel == null) {
            Debug.invalidPrecondition();
            return false;
        }
        // A status of 0 means success; handleStartActionStatus reports the outcome and the method
        // returns whether it was 0.
        int result = bluetoothViewModel.startListening(activity);
        handleStartActionStatus(null, "Init Bluetooth", result);
        return (result == 0);
    }

    /**
     * Passing true shows the dialog with cancelPendingAction as its cancel handler; false
     * dismisses it.
     */
    public void setWaiting(boolean wait) {
        waiting = wait;
        if (wait) {
            showWaitingDialog((dia) -> cancelPendingAction(dia));
        } else {
            dismissWaitingDialog(null);
        }
    }

    // true while the PIN is not ready or an action is still pending
    public boolean canSubmit() {
        return !pinReady || waiting;
    }

    /**
     * Reads hasPwdSet from the device's last successful ReadDeviceInfoAction; when that action or
     * flag is missing it navigates back and returns false.
     */
    public boolean hasPasswordSet(FragmentActivity activity, PKBluetoothDevice device) {
        boolean hasPasswordSet = false;
        ReadDeviceInfoAction readDeviceInfoAction = device.getSuccessfulReadDeviceInfoAction();
        if(readDeviceInfoAction != null && readDeviceInfoAction.getHasPwdSet() != null) {
            hasPasswordSet = readDeviceInfoAction.getHasPwdSet();
        } else {
            Debug.invalidPrecondition();//一定要先read過device info才能出現在這個畫面
            activity.onBackPressed();
            hasPasswordSet = false;
        }
        return hasPasswordSet;
    }

    /**
     * Called with a null event to go straight to the wifi-list read, or with a WritePinAction
     * event, where only result code 1 counts as success. Once the read has started, waiting stays
     * true until onReadWifiListResult; if it fails to start, initBluetooth resets the PIN fields
     * and the dialog closes.
     */
    public final void onWritePinResult(FragmentActivity fragmentActivity, APHCAMBluetoothViewModel _viewModel, String addr,
                                    @Nullable BluetoothViewModel.BluetoothActionFinishedEvent event) {
        if(event != null && event.getResultCode() != 1) {
            showToastError("Unable To Write Pin", "Address = " + event.getAddress());
            setWaiting(false);
            return;
        }

        //read wifi list
        int result = _viewModel.readWifiListForAphcam(fragmentActivity, addr);
        handleStartActionStatus(null, "Read Wifi List", result);
        if(result != 0) {
            initBluetooth();
            setWaiting(false);
            return;
        }
    }

    /**
     * Same shape as onWritePinResult but for the WBT01 view model, and its follow-up is
     * readDeviceInfo2 instead of the wifi-list read.
     */
    public void onWbt01WritePinResult(FragmentActivity fragmentActivity, WBT01BluetoothViewModel _viewModel, String addr,
                                    @Nullable BluetoothViewModel.BluetoothActionFinishedEvent event) {
        if(event != null && event.getResultCode() != 1) {
            showToastError("Unable To Write Pin", "Address = " + event.getAddress());
            setWaiting(false);
            return;
        }

        //read device info
        int result = _viewModel.readDeviceInfo2(fragmentActivity, addr);
        handleStartActionStatus(null, "Read Device Info", result);
        if(result != 0) {
            initBluetooth();
            setWaiting(false);
            return;
        }
    }

    /**
     * Only result code 3 counts as failure; a null event or any other code moves on to the wifi
     * setup fragment for the same address.
     */
    public final void onReadWifiListResult(final FragmentActivity fragmentActivity, APHCAMBluetoothViewModel _viewModel, String addr,
                                        @Nullable BluetoothViewModel.BluetoothActionFinishedEvent event) {
        if(event != null && event.getResultCode() == 3) {
            showToastError("Unable To Read Wifi List", "Address = " + event.getAddress());
            setWaiting(false);
            return;
        }
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothDevSetupWifi.newInstance(addr)));
        setWaiting(false);
    }

    /**
     * Delivered on the main thread while registered between onStart and onStop; the event's action
     * type picks the result handler.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {
        final FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null || aphcamBluetoothViewModel == null || deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }
        IActionInfo actionInfo = event.getActionInfo();

        if (actionInfo instanceof WritePinAction) {
            onWritePinResult(fragmentActivity, aphcamBluetoothViewModel, deviceAddress, event);
        } else if (actionInfo instanceof ReadWifiListAction) {
            onReadWifiListResult(fragmentActivity, aphcamBluetoothViewModel, deviceAddress, event);
        } else {
            Debug.logError("Unknown ActionInfo = " + actionInfo.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dev_bluetooth_pin_instruction, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a repeated onStart from registering twice, which EventBus
        // rejects with an exception.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null if onCreateView never ran; unbinding clears the bound views and the
        // click listener.
        if(unbinder != null) unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The barcode-scan area is hidden on this screen whether or not the checks below pass.
        mClScanBarcodeView.setVisibility(View.GONE);

        if (getActivity() == null
                || aphcamBluetoothViewModel == null
                || deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Only an APHCAM is accepted; any other device type leaves aphcamDevice null, which makes
        // initBluetooth and onViewClicked stop early.
        GattDevice device = aphcamBluetoothViewModel.getGattDevice(deviceAddress);
        if (!(device instanceof APHCAM)) {
            Debug.invalidPrecondition();
            aphcamDevice = null;
            return;
        }
        aphcamDevice = (APHCAM) device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth_device_setup_pin, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Looked up before the argument check, so it is set even when the arguments are missing.
        pinCodeFragment = (FragmentPinCode)getChildFragmentManager().findFragmentById(R.id.fragment_pincode);

        Bundle args = getArguments();
        if(args == null) {
            Debug.invalidPrecondition();
            return view;
        } else {
            deviceAddress = args.getString("Device Address");
        }
        setHasOptionsMenu(true);

        return view;
    }

    @OnClick
    public void onViewClicked() {
        // canSubmit is true while init is unfinished or an action is pending, so this drops clicks
        // before init completes and blocks a double submission.
        if(canSubmit()) return;
        // Raised before the checks so the dialog covers both the write and the wifi-list read that
        // follows it.
        setWaiting(true);

        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity == null || aphcamBluetoothViewModel == null || deviceAddress == null || aphcamDevice == null) {
            Debug.invalidPrecondition();
            return;
        }

        // With this bit set no PIN is written; the null event sends the flow straight to the
        // wifi-list read.
        if ((aphcamDevice.getSuccessfulWifiSetupActions() & 0x40) != 0) {
            //已經read過wifi list代表輸入正確PIN了
            onWritePinResult(fragmentActivity, aphcamBluetoothViewModel, deviceAddress, null);
            return;
        }

        // With a password set, the new PIN is checked, stored on the device object, wrapped and
        // written; the WritePinAction event then continues in onWritePinResult.
        if (hasPasswordSet(fragmentActivity, aphcamDevice)) {
            if (!pinCodeFragment.isNewPinValid() || pinCodeFragment.getNewPin() == null) {
                setWaiting(false);
                return;
            }
            aphcamDevice.setUserConfirmedWifiPinCode(pinCodeFragment.getNewPin());
            String pwd = String.format("tu%stk", pinCodeFragment.getNewPin());//example: 1234 -> tu1234tk
            int result = aphcamBluetoothViewModel.writeDevicePinForAphcam(fragmentActivity, deviceAddress, "cj/6ej0454s/6", pwd);
            handleStartActionStatus(null, "Write Pin", result);
            // A nonzero status means the write never started, so no event will arrive and the
            // dialog has to be closed here.
            if(result != 0) {
                setWaiting(false);
                return;
            }
        } else {
            // Without a password set nothing is written: the old PIN is only kept on the device
            // object, and the flow goes on to the wifi-list read.
            if (!pinCodeFragment.isOldPinValid() || pinCodeFragment.getOldPin() == null) {
                setWaiting(false);
                return;
            }
            aphcamDevice.setUserConfirmedWifiPinCode(pinCodeFragment.getOldPin());
            onWritePinResult(fragmentActivity, aphcamBluetoothViewModel, deviceAddress, null);
            return;
        }

    }
}
