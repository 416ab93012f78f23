/*
 * Walks the user through setting up Wi-Fi on a WBT01 Bluetooth device and then registering it as a
 * device of the app. A Read Debug Mode action runs first and stores the module firmware version; a
 * Wi-Fi list read follows, and its result fills the AP spinner. Finished Bluetooth actions arrive
 * through EventBus in onMessageEvent, filtered by deviceAddress, and each type advances the flow.
 * After a Wi-Fi connect or a skip, requestDeviceInfo asks the backend about the device UID, builds
 * a PKDevice and switches the device to normal mode. When a running-mode write finishes,
 * notifications are opened, the device is added with its confirmed PIN, an AWS shadow subscription
 * is made after a one-second delay, and the naming dialog is shown.
 */
package tw.evvedor.wbt01;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.OnClick;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttSubscriptionStatusCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.selvitro.model.WBTDeviceUnEnableWifiState;
import tw.selvitro.model.backend.ResponseAwsDeviceCertificateCreate;
import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ConnectWifiAPAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDebugMode;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDeviceInfoAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteRunningState;
import tw.selvitro.model.connection.ConnectionFactory;
import tw.selvitro.model.connection.IBtConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.IActionInfo;
import tw.evvedor.DeviceManagerModel;
import tw.evvedor.DialogDeviceNameEditor;
import tw.evvedor.DialogMessageTemplate;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.LanSearchInfo;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.ToastWithErrorLog;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.PKWarrantyCode;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.AutoProduct;
import tw.evvedor.setupdevicewifi.BaseFragmentDevSetupWifi;
import tw.lanmeto.log.Debug;

public class FragmentBluetoothWBTSetupWifi extends BaseFragmentDevSetupWifi {

    /**
     * Set only by newInstance or setDeviceCertificate and not stored in the arguments Bundle, so a
     * fragment the system recreates through the empty constructor has null here, and onViewCreated
     * then leaves the screen. Its endpoint becomes the LanSearchInfo description in
     * requestDeviceInfo.
     */
    public ResponseAwsDeviceCertificateCreate deviceCertificate = null;
    /**
     * The PKDevice built by requestDeviceInfo or by the proposal-info handler; later steps set its
     * PIN on it and use its UUID as the key of the stored Wi-Fi state.
     */
    public PKDevice currentDevice;
    /**
     * Holds the last successful Wi-Fi list event; it is cleared each time a new Read Debug Mode
     * sequence starts in onSkipSetupRequested.
     */
    public BluetoothViewModel.BluetoothActionFinishedEvent finishedActionEvent = null;
    /**
     * True once the user takes the skip button. requestDeviceInfo reads it to choose the default
     * connection mode, and the add-result handlers read it to choose the saved state; each of
     * these clears it after use, and initBluetooth clears it too.
     */
    public boolean skipWifiSetup = false;

    /**
     * Replaced by the version that ReadDebugMode reports, and reset to "2.0" when none is
     * reported; it is parsed with Double.valueOf to choose the security list.
     */
    public String moduleFwVersion = "2.0";

    /**
     * The address is stored under the "Device Address" key that onViewCreated reads back. The
     * certificate is passed by field, not by Bundle.
     */
    public static FragmentBluetoothWBTSetupWifi newInstance(String deviceAddress, ResponseAwsDeviceCertificateCreate deviceCertificate) {
        Bundle args = new Bundle();
        args.putString("Device Address", deviceAddress);

        FragmentBluetoothWBTSetupWifi fragment = new FragmentBluetoothWBTSetupWifi();
        fragment.setArguments(args);
        fragment.setDeviceCertificate(deviceCertificate);
        return fragment;
    }

    public FragmentBluetoothWBTSetupWifi() {
        // Required empty public constructor
    }

    public void setDeviceCertificate(ResponseAwsDeviceCertificateCreate deviceCertificate) {
        this.deviceCertificate = deviceCertificate;
    }

    /**
     * Each precondition failure returns early, so wbt01Device stays unset and later handlers bail
     * out on it. The device must already hold a finished Wi-Fi list read before the Read Debug
     * Mode sequence is started.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (getArguments() == null) {
            Debug.invalidPrecondition();
            return;
        }


        deviceAddress = getArguments().getString("Device Address");
        if (deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The view model is scoped to the activity, so this fragment shares the GattDevice
        // instances the activity already tracks.
        wbt01BluetoothViewModel = ViewModelProviders.of(activity).get(WBT01BluetoothViewModel.class);
        if (wbt01BluetoothViewModel == null) {
            return;
        }

        GattDevice gattDevice = ((WBT01BluetoothViewModel)wbt01BluetoothViewModel).getGattDevice(deviceAddress);
        if (!(gattDevice instanceof WBT01)) {
            Debug.invalidPrecondition();
            wbt01Device = null;
            return;
        } else {
            wbt01Device = (WBT01)gattDevice;
            if (wbt01Device.getFinishedReadWifiListAction() == null) {
                Debug.invalidPrecondition();

                return;
            }
        }

        // Starts Read Debug Mode before the certificate check, so a missing certificate still
        // leaves one Bluetooth action in flight as the activity goes back.
        onSkipSetupRequested();

        if (deviceCertificate == null) {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
            return;
        }


    }

    /**
     * Submit handler. If a LanSearchInfo already exists and the device already completed Wi-Fi
     * setup, it skips straight to the backend lookup. Otherwise it validates the form and writes
     * either a manually typed AP or the selected one to the device.
     */
    @OnClick
    public void onViewClicked() {
        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null || deviceAddress == null || wbt01Device == null) {
            Debug.invalidPrecondition();
            releaseBluetoothViewModels();
            return;
        }

        // lanSearchInfo is only set inside requestDeviceInfo, so this shortcut applies on a
        // repeated submit after an earlier run got that far.
        if (lanSearchInfo != null && hasSuccessfulWifiSetup(wbt01Device)) {
            setCountdownVisible(true);

            requestDeviceInfo(activity);
            return;
        }

        // currentWifiAp is null exactly when the spinner's last, manual SSID entry was chosen in
        // onWifiListRead.
        if(currentWifiAp == null) {
            if (mEtWifiInput.getText().toString().isEmpty()) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "Please input wifi ssid.", "", 1, 1).show();
                return;
            }
            String wifiSsid = mEtWifiInput.getText().toString();
            String wifPassword = mEtPassword.getText().toString();
            // Manual entry always requires a password, because no AP info is known to mark the
            // network as open.
            if (wifPassword.isEmpty()) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "The password cannot be empty.", "", 1, 1).show();
                return;
            }

            //建立手動輸入的 IWifiAP
            IWifiAp ap = PkBluetoothWifiAp.exportDefaultHideSsidAp(wifiSsid, wifPassword);
            if (ap == null) {
                Debug.invalidPrecondition();
                return;
            }

            // securityLevel comes from the security spinner, which onWifiListRead makes visible
            // only for manual entry.
            ap.setSecurityType(securityLevel);

            connectWifiAp(ap, securityLevel);

        }else{

            String wifPassword = mEtPassword.getText().toString();
            // A listed AP may go without a password only if it reports itself as open.
            if (wifPassword.isEmpty() && !currentWifiAp.isOpenWifi()) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "The password cannot be empty.", "", 1, 1).show();
                return;
            }

            //更新密碼
            currentWifiAp.setPassword(wifPassword);

            // The typed password and the current security level are written back into the listed
            // AP object, so they stay with it if the user selects it again.
            currentWifiAp.setSecurityType(securityLevel);

            connectWifiAp(currentWifiAp,securityLevel);

        }

    }

    /**
     * Skip button. It shows the countdown, marks the skip, and goes straight to the backend lookup
     * without writing any Wi-Fi settings to the device.
     */
    @OnClick
    public void onWBTSkipWifiClicked() {
        if (isSetupBlocked()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            Debug.invalidPrecondition();
            return;
        }

        setCountdownVisible(true);
        skipWifiSetup = true;
        requestDeviceInfo(activity);
    }

    /**
     * Restarts the read sequence: Read Debug Mode first, then, in onMessageEvent, a Wi-Fi list
     * read. The spinner shows the searching state until onWifiListRead turns it off.
     */
    @Override
    public void onSkipSetupRequested() {
        if (isSetupBlocked()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null || deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }

        setWifiSearching(true);

        // Clearing the stored list event marks that no list from this new sequence has arrived
        // yet.
        finishedActionEvent = null;

        String actionDescription = "Read Debug Mode";
        connectWbt01Device(actionDescription, ((WBT01BluetoothViewModel)wbt01BluetoothViewModel).readDebugMode(activity, deviceAddress));
    }

    /**
     * Cancels whatever the device is doing. A Wi-Fi connect in progress also needs an explicit
     * interrupt sent to the device, because cancelling the local action alone does not stop it.
     */
    @Override
    public void onSetupSkipped() {
        if (wbt01Device != null) {
            // 連線 WIFI AP 中需一併中斷
            if (wbt01Device.getInProgressAction() instanceof ConnectWifiAPAction) {
                wbt01Device.cancelInProgressAction();
                wbt01Device.startInterruptConnectWifiAP(null);
            } else {
                wbt01Device.cancelInProgressAction();
            }
        }
    }

    /**
     * Returns false and leaves wifiCheckRequested false if base setup fails, a precondition is
     * missing, or the device is no longer connected. In the disconnected case the countdown is
     * dismissed and the activity goes back.
     */
    @Override
    public boolean initBluetooth() {
        wifiCheckRequested = false;
        if (!super.initBluetooth()) {
            return false;
        }

        // The title is posted as a sticky event, so a subscriber that registers later still
        // receives it.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(String.format(getString(R.string.wbt_setup), getString(R.string.facility))));

        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null || deviceAddress == null || wbt01Device == null) {
            Debug.invalidPrecondition();

            return false;
        }

        int connectionState = wbt01Device.getConnectionState();
        if (connectionState != BluetoothProfile.STATE_CONNECTED) {
            showToastError("Connection interruption !", "");

            countdownShowing = false;
            if (countdownDialog != null) {
                countdownDialog.dismiss();
            }
            activity.onBackPressed();
            return false;
        }

        // Set only after the connection check passes, so a failed init never leaves a Wi-Fi check
        // marked as requested.
        wifiCheckRequested = true;

        //顯示跳過WIFI設定按鈕
        tvWbtSkipWifiSetup.setVisibility(View.VISIBLE);

        // A fresh init always starts without a pending skip, whatever an earlier run left behind.
        skipWifiSetup = false;

        onSkipSetupRequested();

        return true;
    }

    @Override
    public boolean initWbtBluetooth() {
        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null) {
            Debug.invalidPrecondition();
            return false;
        }
        // startListening reports success as 0; any other status goes through
        // handleStartActionStatus and makes this method return false.
        int startResult = wbt01BluetoothViewModel.startListening(activity);
        handleStartActionStatus(null, "Init WBT Bluetooth", startResult);
        return startResult == 0;
    }

    /**
     * Events reach this fragment only between onStart and onStop; a Bluetooth action that finishes
     * while stopped is not delivered here.
     */
    @Override
    public void onStart() {
        super.onStart();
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
     * Releases the activity-scoped view model's Bluetooth listening only when the fragment is
     * destroyed, not when its view is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wbt01BluetoothViewModel != null && getActivity() != null) {
            wbt01BluetoothViewModel.stopAndRelease(getActivity(), PKApplication.getBluetoothController());

        }
    }

    /**
     * Cancels any running device action when the view goes away, so no action finishes against
     * widgets that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (wbt01Device != null) {
            wbt01Device.cancelInProgressAction();
        }
    }

    /**
     * Central dispatcher for finished Bluetooth actions. Events for other addresses are ignored.
     * Result code 1 means success; any other code dismisses the countdown and either leaves the
     * screen, if the link dropped, or only logs the failed action name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint({"SetTextI18n", "CheckResult"})
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (deviceAddress == null || !deviceAddress.equals(event.getAddress())) {
            return;
        }

        if (event.getResultCode() != 1) {
            countdownShowing = false;
            if (countdownDialog != null) {
                countdownDialog.dismiss();
            }

            if (wbt01Device.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
                // Device was disconnected
                showToastError("Connection interruption !", "");
                activity.onBackPressed();
            } else {
                Debug.logError("Unable To [" + event.getActionInfo().getClass().getSimpleName() + "], Please Try Again, Address = " + event.getAddress() + " ActionResult = " + event.getResultCode());
            }
            return;
        }

        // Wi-Fi list done: the event is kept, any Wi-Fi connect on the device is interrupted, and
        // the list is shown.
        if (event.getActionInfo() instanceof ReadWifiListAction) {

            finishedActionEvent = event;

            if(wbt01Device != null){

                Debug.logVerbose("先B102 C=0，中斷WIFI AP連線");

                wbt01Device.startInterruptConnectWifiAP(null);
            }

            onWifiListRead(activity, (WBT01BluetoothViewModel)wbt01BluetoothViewModel, event.getAddress(), (ReadWifiListAction)(event.getActionInfo()));
        }else if (event.getActionInfo() instanceof ReadDebugMode) {

            //韌體版本防呆
            String moduleFwVer = ((ReadDebugMode) (event.getActionInfo())).getModuleFwVersion();
            // A missing firmware version falls back to "2.0", so the later Double.valueOf parse
            // always receives a value.
            if(moduleFwVer != null){
                moduleFwVersion = moduleFwVer;
            }else{
                moduleFwVersion = "2.0";
            }
            ((WBT01BluetoothViewModel)wbt01BluetoothViewModel).readWifiList2(activity, deviceAddress);

        } else if (event.getActionInfo() instanceof ConnectWifiAPAction) {
            onConnectWifiFinished(activity, (WBT01BluetoothViewModel)wbt01BluetoothViewModel, event.getAddress(), event);
        } else if (event.getActionInfo() instanceof WriteRunningState) {

            // Only a write that turned running mode on continues; notifications are opened on the
            // normal-mode characteristics, and their callback starts the PIN-based device add.
            if (((WriteRunningState) (event.getActionInfo())).getRunningMode()) {

                // Copied into a local before the lambda so the callback uses this instance.
                WBT01 wbt01Device = this.wbt01Device;

                wbt01Device.startOpenNotification(wbt01Device.exportNotificationCharacteristicsInNormalMode(), (actionInfo, errorCode) -> {

                    connectWithPinCode(actionInfo,errorCode);

                });

            }
        }
    }

    /**
     * Sorts the APs strongest first, fills the SSID spinner, and wires its selection handling.
     * Spinner positions before the last are used directly as indexes into the sorted apList, so
     * deviceList must keep the same order with the manual entry at the end. The security spinner
     * is filled from the firmware-dependent list.
     */
    public void onWifiListRead(FragmentActivity activity, WBT01BluetoothViewModel bluetoothViewModel, String address, ReadWifiListAction actionInfo) {
        List<IWifiAp> apList = actionInfo.getWifiAPInfoList();

        // The sort works in place on the list the action holds.
        Collections.sort(apList, (apItem, tempApItem) -> compareBySignal(apItem, tempApItem));

        mWifiSearching.setVisibility(View.GONE);

        deviceList = buildSsidList(apList);

        mSpWifiSelect.setAdapter(replaceWifiApItems(deviceList));

        mSpWifiSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The last spinner position switches to manual SSID entry. Any other position selects
            // the AP at that index and loads its stored password and security type.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {


                // 最後一項為手動輸入 SSID
                if (position == deviceList.size() - 1) {
                    mSpWifiSelect.setVisibility(View.INVISIBLE);

                    // The security group is shown only when this firmware version offers at least
                    // one security option.
                    ArrayList tempSecurityList = buildSecurityList(Double.valueOf(moduleFwVersion));

                    if (tempSecurityList != null && tempSecurityList.size() > 0) {

                        mGroupSecurityLevel.setVisibility(View.VISIBLE);
                    }

                    mEtWifiInput.setVisibility(View.VISIBLE);

                    // Nulling the selected AP sends onViewClicked down its manual-entry path.
                    currentWifiAp = null;


                    mEtPassword.setText("");

                    mEtPassword.setEnabled(true);
                    mImgShowHidePassword.setEnabled(true);
                    SystemServiceInfo.setPasswordVisible(mEtPassword, passwordVisible);

                    mEtWifiInput.setText("");
                    mEtWifiInput.setHint("SSID");
                    mEtWifiInput.requestFocus();

                } else {

                    mSpWifiSelect.setVisibility(View.VISIBLE);
                    mGroupSecurityLevel.setVisibility(View.GONE);

                    mEtWifiInput.setVisibility(View.GONE);

                    // Saves what was typed for the previously selected AP before switching, so
                    // going back to it restores that password.
                    if (currentWifiAp != null) {
                        currentWifiAp.setPassword(mEtPassword.getText().toString());
                    }

                    currentWifiAp = apList.get(position);

                    mEtPassword.setText(currentWifiAp.getPassword() != null ? currentWifiAp.getPassword() : "");

                    //開放式加密狀態下關閉密碼欄
                    mEtPassword.setEnabled(!currentWifiAp.isOpenWifi());
                    mImgShowHidePassword.setEnabled(!currentWifiAp.isOpenWifi());



                    // Each new selection starts with the password hidden, whatever the toggle
                    // state was before.
                    passwordVisible = false;
                    mImgShowHidePassword.setImageResource(R.drawable.ic_eye_off);
                    SystemServiceInfo.setPasswordVisible(mEtPassword, passwordVisible);

                    if (!currentWifiAp.isOpenWifi()) {

                        mEtPassword.requestFocus();
                    }

                    // A listed AP's own security type replaces any manual choice; onViewClicked
                    // then writes this value back onto the AP.
                    securityLevel = apList.get(position).getSecurityType();

                    Debug.logVerbose("自動WIFI AP , securityLevel = " + securityLevel);

                    mEtWifiInput.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Built again after the listener is set up; the security spinner is only given an adapter
        // and listener when the list is not empty.
        spareList = buildSecurityList(Double.valueOf(moduleFwVersion));

        //加密狀態選單設定
        if(spareList != null && spareList.size() > 0){

            mSpSecurityLevel.setAdapter(replaceSecurityLevelItems(spareList));
            mSpSecurityLevel.setOnItemSelectedListener(securityLevelSelectedListener);
        }

        setWifiSearching(false);


    }

    /**
     * Comparator for descending signal strength. With signals 40 and 80, compare(40-AP, 80-AP)
     * gives 80 - 40 = 40, which is positive, so the 80% AP sorts first.
     */
    public static int compareBySignal(IWifiAp apItem, IWifiAp tempApItem) {
        //依照訊號高低排列
        return tempApItem.getSignalPercentage() - apItem.getSignalPercentage();
    }

    /**
     * Sends a fresh PkBluetoothWifiAp built from the SSID, password and given security type,
     * rather than the spinner's AP object, to the device through writeWifiSetting, with the
     * countdown shown.
     */
    public void connectWifiAp(IWifiAp apItem, int securityType) {
        if (isSetupBlocked()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null || deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }

        setCountdownVisible(true);

        PkBluetoothWifiAp bluetoothApInfo = PkBluetoothWifiAp.exportDefaultHideSsidAp(apItem.getSsid(), apItem.getPassword());
        bluetoothApInfo.setSecurityType(securityType);

        String actionDescription = "Connect Wifi AP";
        connectWbt01Device(actionDescription, ((WBT01BluetoothViewModel) wbt01BluetoothViewModel).writeWifiSetting(activity, deviceAddress, bluetoothApInfo));
    }


    /**
     * Looks up the device UID on the backend and, on success, builds the PKDevice, attaches a new
     * Bluetooth connection, picks the default connection mode and asks the device to switch to
     * normal mode. If no product is known yet, it requests proposal info and stops; the
     * ProposalInfoGetCallbackEvent handler continues from there.
     */
    public void requestDeviceInfo(FragmentActivity activity) {
        // Offline only hides the countdown and shows a message; execution goes on to the lookup
        // below.
        if (!PKApplication.getInstance().isOnline()) {
            setCountdownVisible(false);
            showMessageDialog();
        }

        if (wbt01Device == null) {
            Debug.invalidPrecondition();
            return;
        }


        // The UID comes from a device-info read that already succeeded; without one, nothing can
        // be looked up.
        ReadDeviceInfoAction readDeviceInfoAction = wbt01Device.getSuccessfulReadDeviceInfoAction();
        if (readDeviceInfoAction == null) {
            Debug.invalidPrecondition();
            return;
        }

        String deviceUid = readDeviceInfoAction.getDevUid();
        // lanSearchInfo is assigned before the backend call, so the callback and later handlers
        // build their connections from this UID.
        LanSearchInfo foundLanSearchInfo = new LanSearchInfo(deviceUid, "WBT01", LanSearchInfo.resIdForType(3));
        lanSearchInfo = foundLanSearchInfo;
        foundLanSearchInfo.setDescription(deviceCertificate.getEndpoint());
        PKWarrantyCode.fixWarrantyCodeFromInfo(foundLanSearchInfo);

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(deviceUid, event -> {
            Response<ResponseDeviceInfo> response = event.getResponse();

            // 後台有讀到這個設備
            if (HttpURLConnectionModel.checkResponse(event, null) && response != null && response.body() instanceof ResponseDeviceInfo) {
                // The net connection is derived from lanSearchInfo. Its UART listener is cleared
                // before the device is registered.
                IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
                if (connection == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                connection.setUartListener(null);


                // Both values are parsed from the same raw device-info result and stored in fields
                // that the proposal-info request below also uses.
                ssid = DeviceManagerModel.parseModelCode(readDeviceInfoAction.getReadDeviceInfoResult());
                wifiPassword = DeviceManagerModel.parseSuffix(readDeviceInfoAction.getReadDeviceInfoResult());

                // Three ways to get a product, tried in order: one parsed from the model code,
                // then a proposal stored locally under this UID, then the product already fetched.
                boolean hasValidProduct = DeviceManagerModel.parseProduct(getContext(), connection, ssid) != null;
                wifiConnected = hasValidProduct;
                PKDevice device;
                if (hasValidProduct) {
                    device = DeviceManagerModel.addOrUpdateDevice(getContext(), connection, readDeviceInfoAction.getReadDeviceInfoResult(), null);
                    currentDevice = device;
                } else {
                    if (hasProductInfo(deviceUid)) {
                        Map<String, ResponseProposalInfo> infoMap = SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal();
                        ResponseProposalInfo proposalInfo = infoMap.get(deviceUid);
                        AutoProduct autoProduct = new AutoProduct(proposalInfo);
                        device = DeviceManagerModel.addDeviceWithProduct(getContext(), connection, autoProduct, null);
                        currentDevice = device;
                    } else {
                        // With no product yet, the proposal request is made and this callback
                        // ends; the proposal handler sets product and, for a skip, calls
                        // requestDeviceInfo again.
                        if (product == null) {
                            PKApplication.requestProposalInfo(deviceUid, ssid, wifiPassword);
                            return;
                        }
                        device = DeviceManagerModel.addDeviceWithProduct(getContext(), connection, product, null);
                        currentDevice = device;
                    }

                }
                // No device could be made from the product; the screen goes back only if a
                // countdown dialog exists.
                if (device == null) {
                    Debug.needTodoWith("不支援這設備, connection.getDeviceInfo() = " + connection.getDeviceInfo());
                    if (countdownDialog != null) {
                        countdownDialog.dismiss();
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                    return;
                }
                // The device takes the PIN the user confirmed on the WBT01 and the Bluetooth
                // address this fragment was opened with.
                device.setPinCodeLogged(wbt01Device.getUserConfirmedWifiPinCode());
                device.setBtAddress(deviceAddress);

                //建立藍芽連接
                IConnection btCnn = ConnectionFactory.createBtConnection(PKApplication.getInstance(),PKApplication.getBtManager(),SharedPreferencesDatabase.getInstance(),
                        device.getUuid(),device.getUuidType(),device.exportBtAddressWithValidFormat());
                // The Bluetooth connection is made from the device's UUID, UUID type and a
                // formatted Bluetooth address.
                device.setBtConnection(btCnn);



                // After a skip, product types "193" and "243" clear the skip and default to mode
                // 0; any other product type defaults to mode 1. Without a skip, the default is
                // mode 0.
                if (skipWifiSetup) {
                    if(event.getResponse().body().getProductType().equals("193") || event.getResponse().body().getProductType().equals("243")) {
                        skipWifiSetup = false;
                        device.setDefaultConnectionMode(0);
                    }else{
                        device.setDefaultConnectionMode(1);
                    }


                } else {
                    device.setDefaultConnectionMode(0);
                }



                currentDevice = device;

                String actionDescription = "Change to normal mode of WBT01";

                // The switch is sent through connectWbt01Device like the other actions.
                connectWbt01Device(actionDescription, ((WBT01BluetoothViewModel)wbt01BluetoothViewModel).switchToNormalMode(getActivity(), deviceAddress));
                return;
            }

            // Reached when the backend check fails, the response is null, or its body is not
            // device info; the UID is shown with the unsupported message and the activity goes
            // back.
            Debug.needTodoWith("後台讀不到設備資訊1. 不支援2. 把UUID顯示固定的提示框告知 = ");
            showToastError(getString(R.string.unsupported), deviceUid);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        pollCount = 0;
    }

    /**
     * On failure it shows a message that includes the SSID when the action carries one, and hides
     * the countdown. On success it moves on to the backend lookup.
     */
    public final void onConnectWifiFinished(FragmentActivity activity, WBT01BluetoothViewModel bluetoothViewModel, String address, BluetoothViewModel.BluetoothActionFinishedEvent event) {
        if (event.getResultCode() != 1) {
            String message = "Unable To Connect Wifi AP";
            if (event.getActionInfo() instanceof ConnectWifiAPAction) {
                IWifiAp wifiAP = ((ConnectWifiAPAction) event.getActionInfo()).getWifiAPInfo();
                if (wifiAP != null) {
                    message += ", SSID = " + wifiAP.getSsid();
                }
            }
            showToastError(message, "Address = " + event.getAddress());
            setCountdownVisible(false);
            return;
        }

        requestDeviceInfo(activity);
    }

    /**
     * Registers currentDevice with the app using the PIN confirmed on the WBT01;
     * handleDeviceAddResult receives the result. lanSearchInfo and currentDevice must already be
     * set.
     */
    public final void requestDeviceAddWithPin() {
        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
        String pinCode = wbt01Device.getUserConfirmedWifiPinCode();

        currentDevice.setPinCodeLogged(pinCode);
        PKApplication.addDevice(currentDevice, event -> handleDeviceAddResult(connection, pinCode, event));
    }

    /**
     * After a successful add, it looks the device up by the connection's UID, sets the PIN on its
     * net connection, records the Bluetooth address and builds a Bluetooth connection. It then
     * starts a Bluetooth session, saves the Wi-Fi state, and after one second subscribes to the
     * shadow.
     */
    private void handleDeviceAddResult(IConnection connection, String pinCode, BackendRestCmdModel.DeviceAddCallbackEvent addCallbackEvent) {

        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), addCallbackEvent, null)) {
            setCountdownVisible(false);
            return;
        }

        PKDevice device = PKApplication.getDeviceByUid(connection.getUID());
        Map<String, WBTDeviceUnEnableWifiState> mapTagWBTDeviceUnEnableWIFIStatus = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();

        device.getConnection().setPinCode(pinCode.getBytes());

        //記錄WBTBtAddress
        if(deviceAddress != null && deviceAddress.length() == 17){
            // Only a 17-character address is stored, which matches the colon-separated
            // "AA:BB:CC:DD:EE:FF" form.
            device.setBtAddress(deviceAddress);
        }
        // A new Bluetooth connection replaces the existing one only when the address formats, and
        // only if creation returns one.
        if(device.exportBtAddressWithValidFormat() != null){
            IConnection btConnection = ConnectionFactory.createBtConnection(PKApplication.getInstance(),PKApplication.getBtManager(),SharedPreferencesDatabase.getInstance(),device.getUuid(),device.getUuidType(),device.exportBtAddressWithValidFormat());
            if(btConnection != null){
                btConnection.setPinCode(pinCode.getBytes());
                device.setBtConnection(btConnection);
            }
        }



        // The session is started and state saved only for an IBtConnection; the delayed step below
        // runs either way.
        if(device.getBtConnection() instanceof IBtConnection){
            device.getBtConnection().setPinCode(pinCode.getBytes());
            device.getBtConnection().startSess();

            //儲存跳過設定狀態
            WBTDeviceUnEnableWifiState unEnableWifiState;

            // The skip flag is consumed here. A skip also sets the main connection mode to 1 and
            // saves the all-true state, keyed by currentDevice's UUID.
            if (skipWifiSetup) {
                skipWifiSetup = false;
                device.setMainConnectionMode(1);

                unEnableWifiState = new WBTDeviceUnEnableWifiState(currentDevice.getUuid(), true, true, true);

            }else{


                unEnableWifiState = new WBTDeviceUnEnableWifiState(currentDevice.getUuid(),false,true,false);
            }

            mapTagWBTDeviceUnEnableWIFIStatus.put(currentDevice.getUuid(),unEnableWifiState);


            // The whole map is read, updated for this UUID and written back, so entries for other
            // devices are kept.
            SharedPreferencesDatabase.getInstance().saveMapWBTDeviceUnEnableWIFIStatus(mapTagWBTDeviceUnEnableWIFIStatus);




            Debug.logVerbose("WBT新增流程調整__儲存WBT_WIFI開通狀態數量 = " + mapTagWBTDeviceUnEnableWIFIStatus.size());
        }

        // Handler() binds to the current thread's Looper; the shadow subscription runs 1000 ms
        // after the add result.
        new Handler().postDelayed(() -> subscribeShadowAndFinish(connection,device), 1000);

    }


    /**
     * Subscribes to the AWS shadow-get topic; on success it re-reads device info over that
     * connection. The countdown is hidden and the naming dialog shown right away, without waiting
     * for the subscription result.
     */
    private void subscribeShadowAfterAdd(IConnection connection,PKDevice device){
        ((Wbt01Connection) connection).subscribeAwsMQTTShadowGet(new AWSIotMqttSubscriptionStatusCallback() {

            @Override
            public void onSuccess() {
                ((Wbt01Connection) connection).readDeviceInfo(true);
            }

            @Override
            public void onFailure(Throwable exception) {
            }
        });
        setCountdownVisible(false);
        showDeviceNameDialog(device);
    }

    /**
     * Add result for the PIN path started by connectWithPinCode. Unlike handleDeviceAddResult, it
     * keeps the device's existing Bluetooth connection, and it skips the session and state-saving
     * step when the device is missing.
     */
    private void handleDeviceAddCallback(IConnection connection, String pinCode, BackendRestCmdModel.DeviceAddCallbackEvent addCallbackEvent){

        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), addCallbackEvent, null)) {
            setCountdownVisible(false);
            return;
        }

        PKDevice device = PKApplication.getDeviceByUid(connection.getUID());
        Map<String, WBTDeviceUnEnableWifiState> mapTagWBTDeviceUnEnableWIFIStatus = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();

        // Same skip handling as in handleDeviceAddResult: a skip consumes the flag, sets main
        // connection mode 1 and saves the all-true state.
        if(device !=null && device.getBtConnection() instanceof IBtConnection){

            device.getBtConnection().setPinCode(pinCode.getBytes());
            device.getBtConnection().startSess();

            WBTDeviceUnEnableWifiState unEnableWifiState;

            if (skipWifiSetup) {

                skipWifiSetup = false;

                device.setMainConnectionMode(1);

                unEnableWifiState = new WBTDeviceUnEnableWifiState(currentDevice.getUuid(), true, true, true);

            }else{


                unEnableWifiState = new WBTDeviceUnEnableWifiState(currentDevice.getUuid(),false,true,false);
            }

            mapTagWBTDeviceUnEnableWIFIStatus.put(currentDevice.getUuid(),unEnableWifiState);
            SharedPreferencesDatabase.getInstance().saveMapWBTDeviceUnEnableWIFIStatus(mapTagWBTDeviceUnEnableWIFIStatus);

            Debug.logVerbose("WBT新增流程調整__儲存WBT_WIFI開通狀態數量 = " + mapTagWBTDeviceUnEnableWIFIStatus.size());
        }

        // Runs subscribeShadowAfterAdd 1000 ms later, on the looper of the thread that delivered
        // the add result.
        new Handler().postDelayed(() -> subscribeShadowAfterAdd(connection,device), 1000);
    }

    /**
     * Same as subscribeShadowAfterAdd, except that a failed subscription is also logged. The
     * dialog still appears right away, whatever the outcome.
     */
    private void subscribeShadowAndFinish(IConnection connection, PKDevice device) {

        ((Wbt01Connection) connection).subscribeAwsMQTTShadowGet(new AWSIotMqttSubscriptionStatusCallback() {

            @Override
            public void onSuccess() {
                ((Wbt01Connection) connection).readDeviceInfo(true);

            }

            @Override
            public void onFailure(Throwable exception) {
                Debug.logVerbose("Fail");
            }
        });

        setCountdownVisible(false);

        showDeviceNameDialog(device);
    }

    /**
     * Dismissing the naming dialog, however it closes, posts a switch to the devices fragment. If
     * the fragment is no longer attached, the dialog is not shown, so no switch happens.
     */
    public final void showDeviceNameDialog(PKDevice device) {
        DialogMessageTemplate dialog = DialogDeviceNameEditor.create(context, device, 1);

        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
            }
        });
        if (!isAdded()) return;
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * Continues requestDeviceInfo once proposal info arrives. It builds product for the
     * connection's UID; a pending skip re-runs requestDeviceInfo, and otherwise the device is
     * added with the PIN directly. A missing response or body only logs, using whichever ID is
     * known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.ProposalInfoGetCallbackEvent event) {

       if (event.getResponse() != null && event.getResponse().body() != null) {

            ResponseProposalInfo responseProposalInfo = (ResponseProposalInfo) event.getResponse().body();

            IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);

            // The product is kept in the field, so a re-run of requestDeviceInfo finds it when no
            // parsed or locally stored product exists.
            product = PKApplication.createProduct(connection.getUID(), responseProposalInfo);

            // The skip path re-runs the lookup so that connection mode and normal-mode switching
            // happen there.
            if (skipWifiSetup) {
                requestDeviceInfo(getActivity());
                return;
            }

            currentDevice = DeviceManagerModel.addDeviceWithProduct(getContext(), connection, product, null);

            requestDeviceAddWithPin();

        } else {
            if (currentDevice != null) {
                Debug.logError(currentDevice.getUuid() + " Device[ " + event.getProductNum() + " ] is not supported, add device failed!");
            } else if (lanSearchInfo != null) {
                Debug.logError( lanSearchInfo.getUid() + " Device[ " + event.getProductNum() + " ] is not supported, add device failed!");
            } else   {
                Debug.logError("Device[ " + event.getProductNum() + " ] is not supported, add device failed!");
            }

           Debug.logVerbose("自動化提案號__U40__無資料或失敗");
        }

    }


    //直接連線密碼程序
    private void connectWithPinCode(IActionInfo actionInfo, int errorCode){

        // Runs when notifications have been opened after running mode was turned on. It puts the
        // confirmed PIN on the device and on a net connection built from lanSearchInfo, resets
        // that connection's status, and adds the device, with handleDeviceAddCallback receiving
        // the result.
        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (wbt01Device.getUserConfirmedWifiPinCode() == null) {
            Debug.invalidPrecondition();
            return;
        }

        String wbtPinCode = wbt01Device.getUserConfirmedWifiPinCode();
        currentDevice.setPinCodeLogged(wbtPinCode);
        connection.setPinCode(wbtPinCode.getBytes());
        // The status is reset after the PIN is set, so the connection starts again with the new
        // PIN.
        connection.resetStatus();

        String pinCode = wbt01Device.getUserConfirmedWifiPinCode();
        currentDevice.setPinCodeLogged(pinCode);

        // The PIN is read a second time here and passed to the callback, which also sets it on the
        // Bluetooth connection.
        PKApplication.addDevice(currentDevice, event -> handleDeviceAddCallback(connection, pinCode, event));
    }
}
