/*
 * Scans QR codes with the embedded ZXing scanner and sends each scanned text to the backend to
 * look up the device's Bluetooth MAC. It then drives a WBT01 connection through the
 * activity-scoped Bluetooth view model. The MAC is reformatted, stale connection data is wiped,
 * and a connect is started. Each finished action then arrives as a BluetoothActionFinishedEvent
 * that starts the next action, until a successful non-lock mode change opens the PIN setup page.
 * `processing` blocks new scans while an attempt runs, and failed steps clear it together with the
 * waiting dialog.
 */
package tw.evvedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.CheckServiceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.OpenNotificationAction;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.wbt01.FragmentBluetoothWBT01SetupScan;
import tw.evvedor.wbt01.FragmentBluetoothWBTSetupPin;
import tw.lanmeto.log.Debug;

public class FragmentAddWBTDeviceQRcodePage extends FragmentBluetoothDevSetup {

    /**
     * Created in onCreateView; the fragment's pause, resume and destroy callbacks are forwarded to
     * it.
     */
    public CaptureManager captureManager;

    /**
     * Static, so every instance shares the source set by the latest newInstance call; exitScan
     * reads it to choose where to go.
     */
    public static FragmentAddNewDeviceHome.DialogSource dialogSource;
    public Bundle savedInstanceState;
    public Button scanButton;
    public WBT01BluetoothViewModel viewModel = null;
    /**
     * Reset to null in onViewCreated and passed to each showStartActionError call.
     */
    public WBT01 wbt01Device2 = null;
    /**
     * Holds the colon-separated MAC after a lookup; Bluetooth events for any other address end the
     * attempt.
     */
    public String macAddress = null;
    /**
     * True while a scan is being resolved or a connection is under way; later scans are ignored
     * while it is set.
     */
    public boolean processing = false;
    public Activity hostActivity = null;
    public DecoratedBarcodeView barcodeView;

    public static FragmentAddWBTDeviceQRcodePage newInstance(FragmentAddNewDeviceHome.DialogSource source) {
        // Stored before the fragment is created, so the value applies to every instance, including
        // ones already on screen.
        dialogSource = source;
        return new FragmentAddWBTDeviceQRcodePage();
    }

    private void onScanButtonClick(View view) {
        exitScan();
    }

    /**
     * Ends the attempt in progress, as each failed step below does.
     */
    private void clearPendingState() {
        processing = false;
        dismissWaitingDialog(null);
    }

    /**
     * Walks the back stack from the top looking for an entry named after the setup-scan class, and
     * passes the result along with the switch event.
     */
    public final void exitScan() {
        clearPendingState();
        // Whether the setup scan page is already on the back stack
        boolean backToParent = false;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            for (int i = count - 1; i >= 0; i--) {
                if ("tw.evvedor.wbt01.FragmentBluetoothWBT01SetupScan".equals(getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName())) {
                    backToParent = true;
                    break;
                }
            }
        }

        // The ChowBT source switches to the setup scan page with argument 10; any other source
        // posts a sticky cancel event tagged WBT.
        if (dialogSource == FragmentAddNewDeviceHome.DialogSource.ChowBT) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBT01SetupScan.newInstance(10), backToParent));
        } else {
            EventBus.getDefault().postSticky(new FragmentAddNewDeviceHome.EventCancelQRCodeScan(FragmentAddNewDeviceHome.DialogSource.WBT));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.logVerbose("QRCode掃描頁_onActivityResult()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bluetooth_qrcode_scan, container, false);
        this.savedInstanceState = savedInstanceState;

        barcodeView = rootView.findViewById(R.id.zxing_barcode_scanner);

        hostActivity = getActivity();

        CameraSettings settings = new CameraSettings();

        // Camera id 0 is requested before the CaptureManager is set up.
        settings.setRequestedCameraId(0);

        barcodeView.getBarcodeView().setCameraSettings(settings);

        captureManager = new CaptureManager(getActivity(), barcodeView);
        // This intent is never started; it only configures the CaptureManager for QR-only
        // decoding.
        Intent qrCodeIntent = new Intent("com.google.zxing.client.android.SCAN");
        qrCodeIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        captureManager.initializeFromIntent(qrCodeIntent, savedInstanceState);

        captureManager.decode();

        barcodeView.getCameraSettings().setFocusMode(CameraSettings.FocusMode.AUTO);

        // Continuous decoding calls barcodeResult for every scan, which is why the `processing`
        // flag filters repeats.
        barcodeView.decodeContinuous( new BarcodeCallback() {
            @Override
            public void possibleResultPoints(List resultPoints) {

            }

            @Override
            public void barcodeResult(BarcodeResult result) {


                Debug.logVerbose("QRCode掃描結果 = " + result.toString());

                // A scan that arrives while busy is ignored. If the waiting dialog has been closed
                // meanwhile, the flag is cleared so the next scan goes through.
                if (processing) {
                    if (!waitingDialog.isShowing()) {
                        processing = false;
                    }
                    return;
                } else {
                    processing = true;
                }

                showWaitingDialog(null);

                BackendRestCmdModel.IGetDeviceBluetoothInfoCallbackHandleInUIThread callback = new BackendRestCmdModel.IGetDeviceBluetoothInfoCallbackHandleInUIThread() {
                    @Override
                    public void onFinished(BackendRestCmdModel.GetDeviceBluetoothInfoCallbackEvent action) {

                        // The error handler clears state and returns false, so the method then
                        // shows the "can't find device" toast (or logs it) and returns.
                        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), action, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
                            @Override
                            public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String errorMessage, int code) {
                                processing = false;
                                dismissWaitingDialog(null);
                                return false;
                            }
                        })) {
                            if (PKApplication.getInstance() != null) {
                                Toast.makeText(PKApplication.getInstance().getContext(), "Can't find device from backend!", Toast.LENGTH_SHORT).show();
                            } else {
                                Debug.logError("Can't find device from backend!");
                            }
                            processing = false;
                            dismissWaitingDialog(null);
                            return;
                        }

                        if (action == null) {
                            processing = false;
                            dismissWaitingDialog(null);
                            return;
                        }

                        if (action.getResponse() == null) {
                            processing = false;
                            dismissWaitingDialog(null);
                            return;
                        }

                        // With an error body only the dialog is dismissed and `processing` stays
                        // set, so scans are ignored until one finds the dialog closed.
                        if (action.getResponse().errorBody() != null) {
                            dismissWaitingDialog(null);
                            return;
                        }
                        if (action.getResponse().body() != null) {

                            macAddress = action.getResponse().body().getBtMACAddress();

                            // A MAC shorter than 12 characters is rejected, exactly 12 is
                            // formatted, and anything longer is rejected in the else branch below.
                            if (macAddress == null || macAddress.length() < 12) {
                                processing = false;
                                dismissWaitingDialog(null);
                                return;
                            }

                            if (macAddress.length() == 12) {

                                // Format as colon-separated MAC address
                                StringBuilder macBuilder = new StringBuilder();

                                // A colon goes before every even index except 0; for example,
                                // "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6".
                                char[] cArray = macAddress.toUpperCase().toCharArray();
                                for (int j = 0; j < cArray.length; j++) {
                                    if (j % 2 == 0 && j != 0) {
                                        macBuilder.append(":");
                                    }
                                    macBuilder.append(cArray[j]);
                                }
                                macAddress = macBuilder.toString();
                                // Any stale connection data for this address is wiped before a new
                                // connect is started.
                                viewModel.wipeConnectionData(macAddress);
                                int connectResult;

                                if (hostActivity == null) {
                                    processing = false;
                                    dismissWaitingDialog(null);
                                    return;
                                } else {
                                    connectResult = viewModel.connectDevice(hostActivity, macAddress, 2);
                                }

                                // The start result is passed to connectWbt01Device, and
                                // `processing` stays true until a later Bluetooth event ends the
                                // attempt.
                                connectWbt01Device("Connect Device", connectResult);

                                processing = true;

                            } else {

                                processing = false;
                                dismissWaitingDialog(null);
                                return;
                            }
                        } else {
                            processing = false;
                            dismissWaitingDialog(null);
                        }
                    }
                };

                // The raw scanned text is the lookup key; the callback above handles the reply on
                // the UI thread.
                tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceMacInfo(result.toString(), callback);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GattDevice.EventGattDeviceDisconnect event) {

        // A GATT disconnect ends the attempt and shows the event's message as an error toast.
        Debug.logVerbose("收到GattDevice 斷線事件");

        processing = false;
        dismissWaitingDialog(null);
        String message = event.getMessage();
        showToastError(message, "");
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.scanButton = view.findViewById(R.id.scan_button);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so the same view model instance is shared with other
            // fragments of that activity.
            viewModel = ViewModelProviders.of(activity).get(WBT01BluetoothViewModel.class);

            wbt01Device2 = null;
        } else {
            Debug.logError("InvalidPrecondition, fragmentActivity = null");
        }

        scanButton.setOnClickListener(this::onScanButtonClick);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent msg) {
        FragmentActivity activity = getActivity();

        // Without an activity or view model no action can proceed, so the attempt ends.
        if ((activity == null) || (viewModel == null)) {
            Debug.logError("InvalidPrecondition, null exception");
            processing = false;
            dismissWaitingDialog(null);
            return;
        }

        // Only events for the address being set up are handled; others end the attempt.
        if (this.macAddress == null || !this.macAddress.equals(msg.getAddress())) {
            Debug.needTodo();
            processing = false;
            dismissWaitingDialog(null);
            return;
        }

        GattDevice gattWBTDevice = viewModel.getGattDeviceByMode(msg.getAddress());

        // When no GATT device exists for the address, it is disconnected, state is cleared and the
        // scan page is exited.
        if (gattWBTDevice == null) {
            Debug.logError("InvalidPrecondition, gattWBTDevice export error");
            viewModel.disconnectGatt(activity, msg.getAddress());
            processing = false;
            dismissWaitingDialog(null);
            exitScan();
            return;
        }

        // Any result other than 1 ends the attempt with a toast and a disconnect, except for a
        // mode change, whose results are checked below.
        if (msg.getResultCode() != 1
                && !(msg.getActionInfo() instanceof ChangeOperationModeAction)) {
            showToastError("Unable To [" + msg.getActionInfo().getClass().getSimpleName() + "]", "Address = " + msg.getAddress());
            viewModel.disconnectGatt(activity, macAddress);
            viewModel.disconnectGatt(activity, macAddress);
            processing = false;
            dismissWaitingDialog(null);
            return;
        }

        // A nonzero start result from the next action triggers the disconnect at the end.
        int result = 0;

        if (msg.getActionInfo() instanceof ConnectGattCallbackHandler) {
            ((WBT01) gattWBTDevice).clearSuccessfulChangeOperationModeAction();
            result = viewModel.checkService(activity, msg.getAddress());
            showStartActionError("Check Service", result, wbt01Device2);

        } else if (msg.getActionInfo() instanceof CheckServiceAction) {
            result = viewModel.disconnectDevice(activity, msg.getAddress());
            showStartActionError("Open Notification", result, wbt01Device2);

        } else if (msg.getActionInfo() instanceof OpenNotificationAction) {
            result = viewModel.discoverServices(activity, msg.getAddress());
            showStartActionError("Unlock Device", result, wbt01Device2);

        } else if (msg.getActionInfo() instanceof ChangeOperationModeAction) {
            boolean isLockMode = ((ChangeOperationModeAction) msg.getActionInfo()).isLockMode();
            // Lock-mode replies change nothing here. A non-lock reply with result 1 or 2 opens the
            // PIN page for the address; any other result is logged, and both cases end the
            // attempt.
            if (!isLockMode) {
                if ((msg.getResultCode() == 1)
                    || (msg.getResultCode() == 2)) {

                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(
                            FragmentBluetoothWBTSetupPin.newInstance4(msg.getAddress())));

                } else {
                    Debug.logError("ChangeOperationModeAction Fail, action result = " + msg.getResultCode()
                            + ", Address = " + msg.getAddress());
                }
                processing = false;
                dismissWaitingDialog(null);
            }
        }

        if (result != 0) {
            viewModel.disconnectGatt(activity, msg.getAddress());
        }
    }
}
