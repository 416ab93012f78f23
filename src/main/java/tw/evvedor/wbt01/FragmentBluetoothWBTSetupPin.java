/*
 * Runs the PIN step of adding a WBT01 over Bluetooth, then carries the device through backend
 * registration and cloud certificate setup. A click in onViewClicked either unlocks the device
 * with the old PIN or starts a mode change to write a new one. Each finished Bluetooth action
 * comes back through the BluetoothActionFinishedEvent handler, which starts the next action: stop
 * running state, write PIN, read device info, fetch backend info, then request a device
 * certificate and read the Wi‑Fi list side by side, then write the certificate files. Backend
 * callbacks and Bluetooth events meet through shared fields, so the certificate write begins only
 * once both the Wi‑Fi list is read and the policy is attached, whichever finishes last. Depending
 * on uuid type, the flow then moves to the Wi‑Fi setup page, or for type "6" resolves a product,
 * adds the device and opens a naming dialog.
 */
package tw.evvedor.wbt01;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.mibezo.AWSIotEndpoint;
import tw.selvitro.model.AwsUserCertificateInfo;
import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.WBTDeviceUnEnableWifiState;
import tw.selvitro.model.backend.RequestAwsPolicy;
import tw.selvitro.model.backend.ResponseAwsDeviceCertificateCreate;
import tw.selvitro.model.backend.ResponseAwsPolicyAttach;
import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.WritePinAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDeviceInfoAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsCertificatePem;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsConnectionSetting;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsPrivateKey;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteRunningState;
import tw.selvitro.model.connection.ConnectionFactory;
import tw.selvitro.model.connection.IBtConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.IActionInfo;
import tw.evvedor.DeviceManagerModel;
import tw.evvedor.DialogDeviceNameEditor;
import tw.evvedor.DialogMessageTemplate;
import tw.evvedor.FragmentBarcodeScanPage;
import tw.evvedor.FragmentBluetoothDevSetupPin;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentPinCode;
import tw.evvedor.LanSearchInfo;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.AutoProduct;
import tw.lanmeto.log.Debug;

public class FragmentBluetoothWBTSetupPin extends FragmentBluetoothDevSetupPin {

    /**
     * Holds the backend reply to the policy attach request. createDeviceCertificate resets it to
     * null, and the ReadWifiList branch needs it non-null before it writes the certificate.
     */
    public ResponseAwsPolicyAttach mAwsPolicyAttachResponse = null;
    public ResponseAwsDeviceCertificateCreate mCertificateCreateResponse = null;
    /**
     * Holds the finished ReadWifiListAction event. A non-null value means the Wi‑Fi list has been
     * read, which lets the policy callback start the certificate write. AWS write events are
     * ignored while it is null.
     */
    public BluetoothViewModel.BluetoothActionFinishedEvent mLastActionEvent = null;
    /**
     * Backend device info for the current uid. It is cleared on each ReadDeviceInfoAction, and its
     * uuid type later chooses between the Wi‑Fi page and the LAN path.
     */
    public ResponseDeviceInfo mDeviceInfoResponse = null;
    /**
     * Set in onViewClicked. When a WriteRunningState with running mode off finishes, true means
     * the new PIN is written and false means device info is read straight away.
     */
    public boolean writePin = false;
    /**
     * Non-empty only after backend info came back without a product type. In that case the barcode
     * entry is shown, and isWarrantyCodeValid checks the typed code against this uid's warranty.
     */
    public String barcodeUid = "";
    // for user to show hide pincode
    public boolean pinTextVisible = false;
    /**
     * Set in onDeviceInfoReadFromBackend to whether parseProduct recognised the model.
     */
    public boolean isKnownDevice = false;
    /**
     * The PKDevice being added. addDeviceWithPin and onOpenNotificationInNormalRunningMode both
     * need it to be non-null.
     */
    public PKDevice device;
    public ImageView mImgShowHidePinCode;
    public ImageView mImgOldPingShowHide;
    /**
     * Model code and suffix parsed from the device info read result. They are sent with a proposal
     * request when no product is found.
     */
    public String model = "";
    public String suffix = "";
    /**
     * Product built from a proposal reply. On a later pass through onDeviceInfoReadFromBackend it
     * is reused, so the proposal is not requested again.
     */
    public IProduct mProposalProduct = null;
    public Context mContext;
    /**
     * Built in prepareLanSearchInfo. Connections are exported from it, and addDevice looks up the
     * PKDevice by its uid.
     */
    public LanSearchInfo mLanSearchInfo = null;

    /**
     * Stores the address under the "Device Address" key, which onViewCreated reads back.
     */
    public static FragmentBluetoothWBTSetupPin newInstance4(String addr) {
        Bundle args = new Bundle();
        args.putString("Device Address", addr);

        FragmentBluetoothWBTSetupPin fragment = new FragmentBluetoothWBTSetupPin();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Backend callback for adding the device. It finds the registered PKDevice by uid, sets
     * connection mode 1, attaches a Bluetooth connection that carries the PIN, and stores a fresh
     * Wi‑Fi state entry for its uuid with three false flags, replacing any earlier entry. The
     * waiting dialog is closed and the naming dialog opened only when the connection ends up as an
     * IBtConnection.
     */
    private void addDevice(String pinCode, BackendRestCmdModel.DeviceAddCallbackEvent event) {
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
            return;
        }

        PKDevice device = PKApplication.getDeviceByUid(mLanSearchInfo.getUid());
        device.setDefaultConnectionMode(1);

        // An address such as "00:11:22:33:44:55" is 17 characters long. Any other length keeps
        // whatever address the device already had.
        if (deviceAddress != null && deviceAddress.length() == 17) {
            device.setBtAddress(deviceAddress);
        }

        if (device.exportBtAddressWithValidFormat() != null) {
            IConnection conn = ConnectionFactory.createBtConnection(PKApplication.getAppContext(), PKApplication.getBluetoothManager(), SharedPreferencesDatabase.getInstance(), device.getUuid(), device.getUuidType(), device.exportBtAddressWithValidFormat());
            if (conn != null) {
                // getBytes() with no argument uses the platform default charset.
                conn.setPinCode(pinCode.getBytes());
                device.setBtConnection(conn);
            }
        }

        if (device.getBtConnection() instanceof IBtConnection) {
            Map<String, WBTDeviceUnEnableWifiState> mapTagWBTDeviceUnEnableWIFIStatus = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();
            WBTDeviceUnEnableWifiState wbtDeviceUnEnableWifiState = new WBTDeviceUnEnableWifiState(device.getUuid(), false, false, false);
            mapTagWBTDeviceUnEnableWIFIStatus.put(device.getUuid(), wbtDeviceUnEnableWifiState);
            SharedPreferencesDatabase.getInstance().saveMapWBTDeviceUnEnableWIFIStatus(mapTagWBTDeviceUnEnableWIFIStatus);

            setWaiting(false);
            // 顯示命名視窗
            showDeviceNameDialog(device);
        }
    }

    /**
     * Runs when the waiting dialog is dismissed (setWaiting(true) passes it in). It stops the
     * running action and schedules a disconnect with a delay of 5 * 60 * 1000 = 300000. It then
     * calls initBluetooth to rebuild the PIN page, which sends the user back if the connection has
     * dropped.
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {
        if (wbt01Device != null) {
            wbt01Device.cancelInProgressAction();
            wbt01Device.startDisconnectGatt(null, 5 * 60 * 1000);
        }

        initBluetooth();
    }

    /**
     * Second half of the join with the Wi‑Fi list read. If mLastActionEvent is already set, the
     * list was read first, so the certificate write starts here. Otherwise the ReadWifiListAction
     * branch starts it later. A non-zero result means the action did not start, so the dialog
     * closes.
     */
    private void onAwsPolicyAttachedCallback(Activity activity, BackendRestCmdModel.AwsPolicyAttachCallbackEvent event) {

        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
            return;
        }

        mAwsPolicyAttachResponse = (ResponseAwsPolicyAttach) event.getResponse().body();

        if (mLastActionEvent != null) {
            int result = wbt01BluetoothViewModel.writeAwsDeviceCertificate(activity, deviceAddress, mCertificateCreateResponse);
            connectWbt01Device("Setting AWS Config", result);
            if (result != 0) {
                setWaiting(false);
            }
        }
    }

    /**
     * Once the user certificate exists for the endpoint, the flow continues with the same policy
     * attach that is used when one already existed.
     */
    private void onAwsUserCertificateCreate(Activity activity, String endpoint, String uid, BackendRestCmdModel.AwsUserCertificateCreateCallbackEvent event) {

        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
            return;
        }

        attachAwsPolicy(activity, endpoint, uid);
    }

    /**
     * Keeps the certificate reply for the later write and for the Wi‑Fi page. If AWSIotEndpoint
     * already knows the endpoint, the policy is attached directly. Otherwise a user certificate is
     * created first and its callback attaches the policy. The current device count is sent with
     * that request.
     */
    private void onAwsDeviceCertificateCreate(String uid, Activity activity, BackendRestCmdModel.AwsDeviceCertificateCreateCallbackEvent event) {

        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
            return;
        }

        mCertificateCreateResponse = (ResponseAwsDeviceCertificateCreate) event.getResponse().body();

        String awsEndPoint = mCertificateCreateResponse.getEndpoint();
        if(AWSIotEndpoint.getEndpoint(awsEndPoint) != null){
            Debug.v("Already have user Certificate, start to attach policy, uid = " + uid );
            attachAwsPolicy(activity, awsEndPoint, uid);
        }else{
            Debug.v("Not yet have user Certificate, start to create user Certificate, uid = " + uid );
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsUserCertificateCreate((e) -> onAwsUserCertificateCreate(activity, awsEndPoint, uid, e), PKApplication.getDeviceList().size());
        }
    }

    /**
     * Continues after notifications open in normal running mode; the result code is not checked.
     * It needs a Bluetooth connection exported from mLanSearchInfo and a resolved device. It
     * stores the confirmed PIN, the address and connection mode 1, then registers the device with
     * the backend.
     */
    private void onOpenNotificationInNormalRunningMode(IActionInfo info, int result) {
        IConnection netConn = LanSearchModel.exportLanDeviceBtConnection(mLanSearchInfo);
        if (netConn == null) {
            Debug.trace();
            return;
        }

        if (device == null) {
            return;
        }

        // store pin code and bt address for use
        device.setPinCodeLogged(wbt01Device.getUserConfirmedWifiPinCode());
        device.setBtAddress(deviceAddress);
        device.setDefaultConnectionMode(1);

        addDeviceWithPin();
    }


    /**
     * Backend reply to a ReadDeviceInfoAction. It checks that the warranty has a product type that
     * maps to an image type and that the uuid type is "5" or "6". It then starts certificate
     * creation with the uid read from the device. Any failed check ends the flow, either on the
     * barcode entry or by leaving the page.
     */
    private void onDeviceInfoCallback(FragmentActivity activity, String uid, BackendRestCmdModel.DeviceInfoCallbackEvent event) {

        Response response = event.getResponse();
        if (HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null) && response != null && response.body() instanceof ResponseDeviceInfo) {

            PKWarrantyCode warranty = SharedPreferencesDatabase.getInstance().getWarranty(uid);
            // A missing product type sends the user to barcode entry. The flow resumes only when
            // the user submits again with a valid warranty code.
            if(warranty.getProductType() == null || warranty.getProductType().equals("")){
                FirebaseCrashlytics.getInstance().recordException(new Throwable("WBT新增流程__warrantyCode.getProductType為空__設備UID = " + warranty.getUuid()));
                barcodeUid = uid;
                Toast.makeText(activity, "ProductType is empty , UID = " +  uid , Toast.LENGTH_SHORT).show();
                mClScanBarcodeView.setVisibility(View.VISIBLE);
                pinCodeFragment.setViewVisible(false);
                setWaiting(false);
                Debug.w("WarrantyCode辨識失敗__Uid = " + barcodeUid);
                return;
            }
            barcodeUid = "";
            // The product type is parsed as a decimal integer and written as two uppercase hex
            // digits. For example, "26" becomes 26 and then "1A", and "5" becomes "05". A
            // non-numeric value throws NumberFormatException.
            String modelCode = String.format("%02X", Integer.valueOf(warranty.getProductType()));
            int modelMapImageType = tw.evvedor.model.wrapper.PKWarrantyCode.getImageTypeFromModel(modelCode);
            Debug.w("WBT新增流程__透過後台取得設備資訊__modelMapImageType = " + modelMapImageType);
            // An image type of 0 means the model code matched nothing, so the flow stops here.
            if (modelMapImageType == 0) {
                showToastError(getString(R.string.dialog_bluetooth_uuid_title), uid + ", invalid product type = " + warranty.getProductType());
                getActivity().onBackPressed();
                return;
            }

            Debug.w("WBT新增流程__讀取設備資訊__uid = " + uid);
            mDeviceInfoResponse = (ResponseDeviceInfo) response.body();
            String uuidType = mDeviceInfoResponse.getUuidType();
            // Both accepted types continue the same way here. They differ only in
            // onAwsConfigWritten.
            switch (uuidType){
                case "5":
                    break;
                case "6":
                    break;
                default:
                    showToastError(getString(R.string.dialog_bluetooth_uuid_title), uid + ", invalid WBT01 uuid type = " + mDeviceInfoResponse.getUuidType());
                    getActivity().onBackPressed();
                    return;
            }
            
            // Certificate creation runs only if a successful device info read holds a uid.
            // Otherwise nothing further starts and the waiting state is left as it is.
            if (wbt01Device.getSuccessfulReadDeviceInfoAction() != null && wbt01Device.getSuccessfulReadDeviceInfoAction().getDevUid() != null) {
                createDeviceCertificate((wbt01Device.getSuccessfulReadDeviceInfoAction().getDevUid()));
            }
        } else {
            // On failure, a toast shows the HTTP code and backend error code when an error body is
            // present, and the page is left in either case.
            if (event.getErrorResponseBody() != null) {
                Toast.makeText(activity, response.code() + ": " + "Error = " + " " + event.getErrorResponseBody().getErrorCode(), Toast.LENGTH_SHORT).show();
            }
            getActivity().onBackPressed();
        }
    }

    /**
     * Both static accessors return the same pinCodeFragment. The anonymous click listeners in
     * initBluetooth reach it through them.
     */
    public static FragmentPinCode getOldPinCodeFragment(FragmentBluetoothWBTSetupPin fragment) {
        return fragment.pinCodeFragment;
    }

    public static FragmentPinCode getPinCodeFragment(FragmentBluetoothWBTSetupPin fragment) {
        return fragment.pinCodeFragment;
    }

    /**
     * Needs wbt01Device and device to be set. The PIN is read once, so the backend callback
     * attaches the same value that was logged on the device.
     */
    public final void addDeviceWithPin() {
        String wifiPinCode = wbt01Device.getUserConfirmedWifiPinCode();

        device.setPinCodeLogged(wifiPinCode);

        PKApplication.addDevice(device, (e) -> addDevice(wifiPinCode, e));
    }

    /**
     * Returns false when no barcode uid is pending, and also when the typed code is empty or fails
     * decodeCodeForModel against that uid's warranty. In the failing case the status message is
     * shown and the PIN view is made visible.
     */
    public boolean isWarrantyCodeValid() {
        boolean valid = true;
        if(barcodeUid != null && !barcodeUid.equals("")){
            PKWarrantyCode warrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(barcodeUid);
            if(mInputWarrantyCode.getText().toString().length() == 0 || !tw.evvedor.model.wrapper.PKWarrantyCode.decodeCodeForModel(warrantyCode, mInputWarrantyCode.getText().toString())){
                pinCodeFragment.setStatusText(getString(R.string.msg_invalid_warranty));
                pinCodeFragment.setViewVisible(true);
                pinCodeFragment.showStatusMessage(getString(R.string.msg_invalid_warranty));
                valid = false;
            }else{
                pinCodeFragment.setStatusText(null);
            }
        }else{
            Debug.trace();
            valid = false;
        }

        return valid;
    }

    /**
     * Looks up the stored user certificate ARN for the endpoint. If that endpoint has no entry,
     * the exception is caught, an error is logged, and the waiting dialog closes, so the policy is
     * never attached.
     */
    public final void attachAwsPolicy(Activity activity, String endpoint, String uid) {
        AwsUserCertificateInfo awsUserCertificateInfo = (AwsUserCertificateInfo) SharedPreferencesDatabase.getInstance().getWithLoadAwsUserCertificateArnMap().get(endpoint);
        try {
            RequestAwsPolicy request = new RequestAwsPolicy(awsUserCertificateInfo.getCertificateArn(), endpoint,uid);
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsPolicyAttach(request, (e) -> onAwsPolicyAttachedCallback(activity, e));
        } catch (Exception e) {
            Debug.logError("AwsUserCertificationInfo on a null object reference , UID = "  + uid );
            setWaiting(false);
        }
    }

    /**
     * Starts the backend certificate request and the Bluetooth Wi‑Fi list read at the same time.
     * Which one finishes first decides which handler starts the certificate write.
     */
    public final void createDeviceCertificate(String uid) {
        Activity activity = getActivity();
        if (activity == null) {
            Debug.trace();
            return;
        }

        final String address = deviceAddress;

        // Clears the three join fields so results from an earlier attempt cannot satisfy this
        // run's join.
        mLastActionEvent = null;
        mCertificateCreateResponse = null;
        mAwsPolicyAttachResponse = null;

        // request device certificate.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsDeviceCertificateCreate(uid, PKApplication.getCurrentLocation(), (e) -> onAwsDeviceCertificateCreate(uid, activity, e));

        // request Wifi list, after write Wifi info to module, continue writing certificate files.
        int res = wbt01BluetoothViewModel.readWifiList2(activity, address);

        connectWbt01Device("Read Wifi List", res);
        if (res != 0) {
            setWaiting(false);
        }
    }

    /**
     * Called for each finished event of the three AWS write action types, once mLastActionEvent is
     * set. Result code 3 shows an error. Otherwise uuid type "5" moves to the Wi‑Fi setup page
     * with the certificate reply, and type "6" takes the LAN path through prepareLanSearchInfo.
     */
    public final void onAwsConfigWritten(String address, BluetoothViewModel.BluetoothActionFinishedEvent event) {
        if (event.getResultCode() == 3) {
            showToastError("Unable To Read Wifi List", "Address = " + event.getAddress());
            setWaiting(false);
        } else {
            if (mDeviceInfoResponse == null) {
                setWaiting(false);
                return;
            }
            setWaiting(false);

            String uuidType = mDeviceInfoResponse.getUuidType();
            switch (uuidType) {
                case "5":
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBTSetupWifi.newInstance(address,mCertificateCreateResponse)));
                    break;
                case "6":
                    prepareLanSearchInfo();
                    break;
            }


        }
    }

    /**
     * Opens the name editor in mode 1 using the activity context kept in onViewCreated. Its
     * dismiss listener moves the user to the device manager page.
     */
    public final void showDeviceNameDialog(PKDevice device) {

        DialogMessageTemplate dialog = DialogDeviceNameEditor.create(mContext, device, 1);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // done dismissing the name editor, switch to device manager page
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
            }
        });
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * Builds LanSearchInfo from the successful device info read. The uid, type label and formatted
     * Bluetooth address become its title, and the certificate endpoint, when present, becomes its
     * description. It applies the warranty fix-up, then asks the backend for device info.
     */
    public final void prepareLanSearchInfo() {
        if (wbt01Device == null) {
            Debug.trace();
            return;
        }
        ReadDeviceInfoAction action = wbt01Device.getSuccessfulReadDeviceInfoAction();
        if (action == null) {
            Debug.trace();
            return;
        }

        String btAddr = action.getDevBtAddress();
        String uid = action.getDevUid();

        mLanSearchInfo = new LanSearchInfo(uid, "WBT01", LanSearchInfo.resIdForType(3));
        if (mCertificateCreateResponse != null) {
            mLanSearchInfo.setDescription(mCertificateCreateResponse.getEndpoint());
        }
        mLanSearchInfo.setTitle(BasicDevice.exportBtAddressWithValidFormat(btAddr));
        tw.evvedor.model.wrapper.PKWarrantyCode.fixWarrantyCodeFromInfo(mLanSearchInfo);

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(uid, (e) -> onDeviceInfoReadFromBackend(uid, action, e));
    }

    /**
     * Backend reply for the LAN path. A product is chosen in this order: one parseProduct
     * recognises, then a proposal stored locally for the uid, then mProposalProduct. If none
     * exists, a proposal is requested and the ProposalInfoGetCallbackEvent handler continues. With
     * a device in hand, the module is switched to normal mode.
     */
    private void onDeviceInfoReadFromBackend(String uid, ReadDeviceInfoAction action, BackendRestCmdModel.DeviceInfoCallbackEvent event) {
        Response<ResponseDeviceInfo> response = event.getResponse();
        if (HttpURLConnectionModel.checkResponse(event, null) && response != null && response.body() instanceof ResponseDeviceInfo) {
            // find wifi connection
            IConnection netConn = LanSearchModel.exportLanDeviceNetConnection(mLanSearchInfo);
            if (netConn == null) {
                Debug.trace();
                return;
            }
            // clear gatt callback
            netConn.setUartListener(null);

            model = DeviceManagerModel.parseModelCode(action.getReadDeviceInfoResult());
            suffix = DeviceManagerModel.parseSuffix(action.getReadDeviceInfoResult());
            IProduct product = DeviceManagerModel.parseProduct(getContext(), netConn, model);
            isKnownDevice = product != null;
            if (isKnownDevice) {
                // known device, add device or update device info
                device = DeviceManagerModel.addOrUpdateDevice(getContext(), netConn, action.getReadDeviceInfoResult(), null);
            } else {
                if (hasLocalProductInfo(uid)) {
                    // 第二順位查 SharedPreference-MapProductInfoFromLocal
                    Map<String, ResponseProposalInfo> mapProductInfoFromLocal = SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal();
                    ResponseProposalInfo info = mapProductInfoFromLocal.get(uid);
                    IProduct proposalProduct = new AutoProduct(info);
                    device = DeviceManagerModel.addDeviceWithProduct(getContext(), netConn, proposalProduct, null);
                } else {
                    // 都沒有找到有效的 PK Device options
                    if (mProposalProduct == null) {
                        // 沒有在清單上的要自動化提案
                        PKApplication.requestProposalInfo(uid, model, suffix);
                        return;
                    } else {
                        device = DeviceManagerModel.addDeviceWithProduct(getContext(), netConn, mProposalProduct, null);
                    }
                }
            } // endif: isKnownDevice

            if (device == null) {
                Debug.logInfo("不支援這設備, connection.getDeviceInfo() = " + netConn.getDeviceInfo());

                // The page is left only when a waiting dialog exists.
                if (waitingDialog != null) {
                    waitingDialog.dismiss();

                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            } else {
                int result = wbt01BluetoothViewModel.switchToNormalMode(getActivity(), deviceAddress);
                connectWbt01Device("Shut down Daemon of WBT01", result);
            }
        } else {
            Debug.logInfo("後台讀不到設備資訊1. 不支援2. 把UUID顯示固定的提示框告知 = ");
            showToastError(getString(R.string.dialog_unsupport_device_title), uid);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Resets and rebuilds the PIN page. pinReady stays false until every step below has passed. If
     * the connection state is not 2, the user is sent back.
     */
    @Override
    public boolean initBluetooth() {
        pinReady = false;

        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null || deviceAddress == null || wbt01Device == null) {
            Debug.trace();
            return false;
        }

        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(String.format(getString(R.string.fragment_title_setup_pin), getString(R.string.device_wbt))));

        if (wbt01Device.getConnectionState() != 2) {
            showToastError("Connection interruption !", "");
            waiting = false;
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            activity.onBackPressed();
            return false;
        }

        // When bit 0x40 is set in the successful Wi‑Fi setup actions, the old PIN field is hidden,
        // and onViewClicked skips straight to onWbt01WritePinResult.
        if ((wbt01Device.getSuccessfulWifiSetupActions() & 0x40) != 0) {
            pinCodeFragment.setOldPinVisible(false);
        }

        // hasPasswordSet decides both the set-PIN mode and which eye icon is shown.
        pinCodeFragment.setSetPinMode(hasPasswordSet(activity, wbt01Device));

        if (hasPasswordSet(activity, wbt01Device)) {
            mImgShowHidePinCode.setVisibility(View.VISIBLE);
        } else {
            mImgOldPingShowHide.setVisibility(View.VISIBLE);
        }

        pinCodeFragment.setViewVisible(true);

        // Fills in a previously confirmed PIN, such as after the waiting dialog was dismissed.
        if (wbt01Device.getUserConfirmedWifiPinCode() != null) {
            pinCodeFragment.setAllPinText(wbt01Device.getUserConfirmedWifiPinCode());
        }

        // setOnClickListener replaces any earlier listener, so calling initBluetooth again does
        // not stack handlers.
        mImgShowHidePinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinTextVisible = !pinTextVisible;
                FragmentBluetoothWBTSetupPin.getOldPinCodeFragment(FragmentBluetoothWBTSetupPin.this).toggleNewPinVisibility(pinTextVisible);
            }
        });

        mImgOldPingShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinTextVisible = !pinTextVisible;
                FragmentBluetoothWBTSetupPin.getPinCodeFragment(FragmentBluetoothWBTSetupPin.this).toggleOldPinVisibility(pinTextVisible);
            }
        });

        pinReady = true;

        return true;
    }

    /**
     * A start result of 0 counts as success. handleStartActionStatus is given the result either
     * way.
     */
    @Override
    public boolean initWbtBluetooth() {
        FragmentActivity activity = getActivity();
        if (activity != null && wbt01BluetoothViewModel != null) {
            int result = wbt01BluetoothViewModel.startListening(activity);

            handleStartActionStatus(null, "Init WBT Bluetooth", result);

            return result == 0;
        }
        Debug.trace();
        return false;
    }

    /**
     * Turning waiting on also installs onDialogDismissed, so a user who cancels the dialog stops
     * the action and reloads the page.
     */
    @Override
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
        if (waiting) {
            showWaitingDialog((e) -> onDialogDismissed(e));
        } else {
            dismissWaitingDialog(null);
        }
    }

    @Override
    public boolean hasPasswordSet(FragmentActivity activity, PKBluetoothDevice bluetooth) {
        return bluetooth.getSuccessfulChangeOperationModeAction() != null && bluetooth.getSuccessfulChangeOperationModeAction().getDevicePassword().equals("YVCNJG");
    }

    /**
     * Schedules the disconnect with a delay instead of disconnecting at once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wbt01Device != null) {
            wbt01Device.startDisconnectGatt(null, 5 * 60 * 1000);
        }
    }

    /**
     * Moves the setup chain forward on the main thread. Events for other addresses are ignored.
     * ReadWifiList and ChangeOperationMode events are handled whatever their result code. All
     * other actions continue only with result code 1, and any other code closes the dialog, drops
     * the connection data and leaves the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {

        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null || deviceAddress == null || wbt01Device == null) {
            Debug.trace();
            return;
        }

        if (!deviceAddress.equals(event.getAddress())) {
            return;
        }

        int result = 0;

        if (event.getResultCode() == 1 || event.getActionInfo() instanceof ReadWifiListAction || event.getActionInfo() instanceof ChangeOperationModeAction) {
            // some actions don't depend on state transition to reach successful.
            if (event.getActionInfo() instanceof ChangeOperationModeAction) {
                ChangeOperationModeAction mode = (ChangeOperationModeAction) event.getActionInfo();
                if (!mode.isLockMode()) {
                    // In unlocked mode, code 1 stops the running state, and codes 2 and 4 only
                    // show a status and stop waiting. Any other code leaves result 0 and starts
                    // nothing.
                    switch (event.getResultCode()) {
                        case 1:
                            result = wbt01BluetoothViewModel.stopRunningState(activity, event.getAddress());
                            connectWbt01Device("Change Operation Mode", result);
                            break;
                        case 2:
                            pinCodeFragment.setStatusText(getString(R.string.fragment_setup_pin_wifi_cant_read_dont_know_pin));
                            setWaiting(false);
                            result = 0;
                            break;
                        case 4:
                            pinCodeFragment.setStatusText(getString(R.string.fragment_setup_pin_wifi_cant_read_list));
                            setWaiting(false);
                            result = 0;
                            break;
                    }
                } else {
                    result = 0;
                }
            } else if (event.getActionInfo() instanceof WriteRunningState) {
                if (!((WriteRunningState) event.getActionInfo()).getRunningMode()) {
                    // The new PIN is written under the fixed literal that hasPasswordSet checks
                    // for. The WritePinAction branch then reads device info.
                    if (writePin) {
                        wbt01Device.setUserConfirmedWifiPinCode(pinCodeFragment.getNewPin());

                        // Formatting with "%s" gives the same text, or "null" for a null PIN.
                        String spin = String.format("%s", pinCodeFragment.getNewPin());

                        result = wbt01BluetoothViewModel.writeWbtDevicePin(activity, deviceAddress, "YVCNJG", spin);
                        connectWbt01Device("Write Pin", result);
                    } else {
                        result = wbt01BluetoothViewModel.readDeviceInfo2(activity, event.getAddress());
                        connectWbt01Device("Read Device info", result);
                    }
                } else if (((WriteRunningState) event.getActionInfo()).getRunningMode()) {

                    // In running mode the flow continues in the notification callback, not through
                    // this handler.
                    wbt01Device.startOpenNotification(wbt01Device.exportNotificationCharacteristicsInNormalMode(),
                            (info, resCode) -> onOpenNotificationInNormalRunningMode(info, resCode));
                    result = 0;
                }
            } else if (event.getActionInfo() instanceof WritePinAction) {
                result = wbt01BluetoothViewModel.readDeviceInfo2(activity, event.getAddress());
                connectWbt01Device("Read Device info", result);
            } else if (event.getActionInfo() instanceof ReadDeviceInfoAction) {
                final String uid = ((ReadDeviceInfoAction) event.getActionInfo()).getDevUid();
                // Cleared so onAwsConfigWritten cannot act on info left over from an earlier uid.
                mDeviceInfoResponse = null;

                tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(uid, e -> onDeviceInfoCallback(activity, uid, e));
                result = 0;

            } else if (event.getActionInfo() instanceof ReadWifiListAction) {

                result = 0;
                // The Wi‑Fi list is read. The certificate is written now only if the backend
                // certificate and policy replies have both arrived. Otherwise
                // onAwsPolicyAttachedCallback writes it later using mLastActionEvent.
                if (mCertificateCreateResponse != null && mAwsPolicyAttachResponse != null) {
                    result = wbt01BluetoothViewModel.writeAwsDeviceCertificate(activity, event.getAddress(), mCertificateCreateResponse);
                    connectWbt01Device("Setting AWS Config", result);
                }

                mLastActionEvent = event;

            } else if (event.getActionInfo() instanceof WriteAwsConnectionSetting
                    || event.getActionInfo() instanceof WriteAwsCertificatePem
                    || event.getActionInfo() instanceof WriteAwsPrivateKey) {

                if (mLastActionEvent == null) {
                    Debug.trace();
                    return;
                }

                onAwsConfigWritten(deviceAddress, event);
                return;
            }
        } else {
            // Failure path: the flag is cleared and the dialog dismissed directly, so the dismiss
            // listener's disconnect and reload do not get a say before the page is left.
            waiting = false;
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }

            if (wbt01Device.getConnectionState() != 2) {
                showToastError("Connection interruption !", "");
                activity.onBackPressed();
            } else {
                showToastError("Unable To [" + event.getActionInfo().getClass().getSimpleName() + "]", "Address = " + event.getAddress());

                wbt01BluetoothViewModel.disconnectGatt(activity, deviceAddress);
                wbt01BluetoothViewModel.wipeConnectionData(deviceAddress);
                activity.onBackPressed();
            }
            return;
        }

        // A non-zero result means the next action was not started, so the waiting dialog closes.
        if (result != 0) {
            setWaiting(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is checked.
        // Unregistering in onStop means events posted while the page is hidden are not delivered,
        // apart from sticky ones.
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
     * Opens the scanner page. Its result comes back as a sticky GetBarCodeResultEvent.
     */
    @OnClick
    public void onViewBarcodeScanClicked() {
        Debug.w("BarCode按鈕點擊 進入掃描頁");
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBarcodeScanPage.newInstance()));
    }

    /**
     * Handles submit. The warranty check comes first while barcode entry is visible. Without a
     * password set, it either jumps to onWbt01WritePinResult or unlocks with the old PIN and
     * writePin false. With a password set, it either jumps there or starts the mode change with
     * the new PIN and writePin true. Every path that starts nothing ends with setWaiting(false).
     */
    @Override
    @OnClick
    public void onViewClicked() {
        // Returns at once whenever canSubmit() is true.
        if (canSubmit()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null || deviceAddress == null || wbt01Device == null) {
            Debug.trace();
            return;
        }
        if (mClScanBarcodeView.getVisibility() == View.VISIBLE && !isWarrantyCodeValid()) {
            Debug.w("BarCode下一步__A 輸入Barcode有誤 直接return掉");
            setWaiting(false);
            return;
        }

        if (mClScanBarcodeView.getVisibility() == View.VISIBLE && isWarrantyCodeValid()) {
            mClScanBarcodeView.setVisibility(View.GONE);
            pinCodeFragment.setViewVisible(true);
        }

        // The dialog is shown before any action starts, so the user cannot submit again while it
        // runs.
        setWaiting(true);

        if (!hasPasswordSet(activity, wbt01Device)) {
            if (wbt01Device.getSuccessfulChangeOperationModeAction() != null) {
                onWbt01WritePinResult(activity, wbt01BluetoothViewModel, deviceAddress, null);
            } else if (!pinCodeFragment.isOldPinValid() || pinCodeFragment.getOldPin() == null) {
                setWaiting(false);
            } else {

                wbt01Device.setUserConfirmedWifiPinCode(pinCodeFragment.getOldPin());

                writePin = false;
                int result = wbt01BluetoothViewModel.writeWifiCredentials(activity, deviceAddress, pinCodeFragment.getOldPin());
                connectWbt01Device("Unlock Device", result);
                if (result != 0) {
                    setWaiting(false);
                }
            }
        } else {
            if ((wbt01Device.getSuccessfulWifiSetupActions() & 0x40) != 0) {
                onWbt01WritePinResult(activity, wbt01BluetoothViewModel, deviceAddress, null);
            } else if (!pinCodeFragment.isNewPinValid() || pinCodeFragment.getNewPin() == null) {
                setWaiting(false);
            } else {
                Debug.w("AWS相關__設定PIN碼__03_1開始解鎖設備");
                wbt01Device.setUserConfirmedWifiPinCode(pinCodeFragment.getNewPin());

                writePin = true;

                int result = wbt01BluetoothViewModel.discoverServices(activity, deviceAddress);
                connectWbt01Device("Change Operation Mode", result);
                if (result != 0) {
                    setWaiting(false);
                }
            }
        }
    }

    /**
     * Reads the address argument and gets the Bluetooth view model scoped to the activity, so the
     * GATT device and its action history are shared with the activity's other pages. The eye icons
     * are taken from the child PIN fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mClScanBarcodeView.setVisibility(View.GONE);
        pinCodeFragment = (FragmentPinCode) getChildFragmentManager().findFragmentById(R.id.newPinFragment);
        Debug.w("進入WBT PIN碼驗證頁___mFragmentPinCode = " + pinCodeFragment);
        FragmentActivity activity = getActivity();
        if (getArguments() == null || activity == null) {
            Debug.trace();
            return;
        }

        wbt01BluetoothViewModel = ViewModelProviders.of(activity).get(WBT01BluetoothViewModel.class);
        if (wbt01BluetoothViewModel == null) {
            return;
        }

        deviceAddress = getArguments().getString("Device Address");
        GattDevice gatt = wbt01BluetoothViewModel.getGattDevice(deviceAddress);
        // For anything other than a WBT01, wbt01Device stays null, and initBluetooth and the
        // event handlers then return early.
        if (!(gatt instanceof WBT01)) {
            Debug.trace();
            wbt01Device = null;
            return;
        }
        mImgShowHidePinCode = pinCodeFragment.mImgShowHidePinCode;
        mImgOldPingShowHide = pinCodeFragment.mImgOldPingShowHide;

        wbt01Device = (WBT01) gatt;

        mContext = activity;
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentBarcodeScanPage.GetBarCodeResultEvent event) {
        EventBus.getDefault().removeStickyEvent(FragmentBarcodeScanPage.GetBarCodeResultEvent.class);
        Debug.w("收到BarCode掃描結果Event");
        mInputWarrantyCode.setText(event.getBarCode());

    }

    /**
     * Reply to the proposal request made in onDeviceInfoReadFromBackend. A usable product adds the
     * device and registers it with the PIN. A missing reply only logs which uid or product number
     * failed, and the waiting state is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.ProposalInfoGetCallbackEvent event) {
        if (event.getResponse() != null && event.getResponse().body() != null) {
            ResponseProposalInfo proposalInfo = (ResponseProposalInfo) event.getResponse().body();

            final IConnection netConn = LanSearchModel.exportLanDeviceBtConnection(mLanSearchInfo);
            if (netConn == null) {
                Debug.trace();
                return;
            }
            mProposalProduct = PKApplication.createProposalProduct(netConn.getUID(), proposalInfo);

            if (mProposalProduct != null) {
                // clear gatt callback
                netConn.setUartListener(null);

                device = DeviceManagerModel.addDeviceWithProduct(getContext(), netConn, mProposalProduct, null);
                addDeviceWithPin();
            }

        } else {
            // Failed to retrieve hardware product number by proposal
            Debug.w("自動化提案號__U40__無資料或失敗");
            if (device != null) {
                Debug.logError(device.getUuid() + " Device[ " + event.getProductNum() + " ] is not supported, add device failed!");
            } else if (mLanSearchInfo != null) {
                Debug.logError(mLanSearchInfo.getUid() + " Device[ " + event.getProductNum() + " ] is not supported, add device failed!");
            } else {
                Debug.logError("Device[ " + event.getProductNum() + " ] is not supported, add device failed!");
            }
        }
    }

    /**
     * True when a locally stored proposal exists for the uid. A key mapped to null counts as no
     * entry.
     */
    public boolean hasLocalProductInfo(String uid) {
        Map<String, ResponseProposalInfo> mapProductInfoFromLocal = SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal();
        ResponseProposalInfo info = mapProductInfoFromLocal.get(uid);
        return info != null;
    }
}
