/*
 * Lets the user choose or type the Wi-Fi network a Bluetooth-connected APHCAM camera should join,
 * then follows the camera onto that network until it is registered. connectWifiAp sends the
 * network over Bluetooth, and a successful result leads to startDeviceSession, which opens a
 * session to the camera by its UID. Bus events then verify that session, read device info, set the
 * video mode, fetch backend info, register the device and finally shut down the camera daemon over
 * Bluetooth. The connected, searching and waiting flags gate new actions through isBusy, while a
 * 60-second countdown dialog covers the whole waiting phase.
 */
package tw.evvedor;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.bluetooth.device.APHCAM;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ConnectWifiAPAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadDeviceInfoAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ShutdownDaemonAction;
import tw.selvitro.model.connection.AphcamConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.selvitro.viewmodel.APHCAMBluetoothViewModel;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.IActionInfo;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.PKWarrantyCode;
import tw.lanmeto.log.Debug;

public class FragmentBluetoothDevSetupWifi extends FragmentBluetoothDevSetup {

    /**
     * Delay in milliseconds before the "searching" message from showWaitMessage closes itself.
     */
    private static final int MESSAGE_DISMISS = 2000;
    @BindView(R.id.et_wifi_input) EditText mEtWifiInput;
    @BindView(R.id.tv_wifi_searching) LinearLayout mWifiSearching;
    @BindView(R.id.sp_wifi_select) Spinner mSpWifiSelect;
    @BindView(R.id.img_show_hide_wifi_spinner) ImageView mImgShowHideWifiSpinner;
    @BindView(R.id.sp_security_level) Spinner mSpSecurityLevel;
    @BindView(R.id.img_show_hide_security_level_spinner) ImageView mImgShowHideSecuritySpinner;
    @BindView(R.id.group_security_level) Group mGroupSecurityLevel;
    @BindView(R.id.et_password_input) EditText mEtPassword;
    @BindView(R.id.img_show_hide_password) ImageView mImgShowHidePassword;

    public Unbinder unbinder;

    /**
     * Read from the "Device Address" argument in onCreateView. Every handler that talks to the
     * device returns early while it is null.
     */
    public String deviceAddress = null;
    /**
     * Set true only at the end of a successful initBluetooth. While it is false, isBusy blocks
     * scans and connects.
     */
    public boolean connected = false;
    public boolean searching = false;
    public boolean waiting = false;

    public Context context;

    /**
     * Makes the video mode setup and the backend info request in the UART handler run once per
     * session. startDeviceSession resets it.
     */
    public boolean ipCamModeSet = false;
    /**
     * Counts device-info read timeouts after the session is verified. More than 3 ends the wait.
     */
    public int retryCount = 0;
    public DialogCounting countingDialog;
    /**
     * Counts countdown ticks before onCountdownTick starts checking the connection. It is reset
     * only while lanSearchInfo is null.
     */
    public int countdownTicks = 0;
    /**
     * Last remaining second reported by the countdown. It is set to 60 when the dialog opens, and
     * a value of 0 at dismissal means the countdown ran out.
     */
    public int countdownSeconds = -1;
    /**
     * Identifies the camera on the network once startDeviceSession has its UID. Both bus handlers
     * drop events whose UID does not match it.
     */
    public LanSearchInfo lanSearchInfo = null;
    public DialogMessage messageDialog = null;
    public Handler dismissHandler = new Handler();
    public Runnable dismissRunnable = () -> dismissDialog();

    public boolean passwordVisible = false;
    /**
     * Holds the spinner entries from buildWifiNames, so its size is the scanned AP count plus one.
     */
    public ArrayList wifiList;
    public IWifiAp selectedAp = null;
    public ArrayList<String> wifiNames = null;
    public ArrayAdapter wifiAdapter = null;
    public ArrayList<String> securityNames = null;
    public ArrayAdapter securityAdapter = null;
    public ArrayList securityLevels;

    /**
     * Stores the address under the same "Device Address" key that onCreateView reads back.
     */
    public static FragmentBluetoothDevSetupWifi newInstance(String address) {
        Bundle bundle = new Bundle();
        bundle.putString("Device Address", address);

        FragmentBluetoothDevSetupWifi instance = new FragmentBluetoothDevSetupWifi();
        instance.setArguments(bundle);
        return instance;
    }

    public FragmentBluetoothDevSetupWifi() {
        wifiNames = null;
        wifiAdapter = null;
        securityNames = null;
        securityAdapter = null;
    }

    @Override
    public boolean initBluetooth() {
        // Cleared first, so any early return below leaves the fragment reported as busy.
        connected = false;
        if (!super.initBluetooth()) {
            return false;
        }

        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null || deviceAddress == null) {
            Debug.invalidPrecondition();
            return false;
        }

        if (aphcamDevice == null) {
            Debug.invalidPrecondition();
            return false;
        }

        int connectionState = aphcamDevice.getConnectionState();
        // A link that is no longer connected ends this screen: the user gets a toast and is sent
        // back.
        if (connectionState != BluetoothProfile.STATE_CONNECTED) {
            showToastError("Connection interruption !", "");
            activity.onBackPressed();
            return false;
        }

        connected = true;
        return true;
    }

    private void dismissDialog() {
        // The isVisible check avoids dismissing a dialog that was never shown or is already
        // closed. Allowing state loss lets this run from the delayed runnable even after the state
        // has been saved.
        if (messageDialog != null && messageDialog.isVisible()) {
            messageDialog.dismissAllowingStateLoss();
        }
    }

    public final void showWaitMessage() {
        // Only one message is shown at a time. It closes itself after MESSAGE_DISMISS, and its
        // dismiss listener removes the pending runnable so a manual close does not leave it
        // queued.
        if (messageDialog == null || !messageDialog.isVisible()) {
            messageDialog = DialogMessage.create();
            messageDialog.setTitleText(getString(R.string.apcam_searching_wifi).replace("\n", ""));
            messageDialog.setWidthRatio(0.7f);
            messageDialog.setDismissListener((dialog) -> onMessageDismissed(dialog));
            messageDialog.showDialog(getChildFragmentManager());
            dismissHandler.postDelayed(dismissRunnable, MESSAGE_DISMISS);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bluetooth_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The scan menu item starts a fresh Wi-Fi list read. scanWifi ignores it while the
        // fragment is busy.
        if (itemId == R.id.action_scan_wifi) {
            scanWifi();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setup_wifi, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = inflater.getContext();

        // Without arguments no address or adapters are created. The view is still returned, and
        // later handlers see a null deviceAddress.
        Bundle arguments = getArguments();
        if (arguments == null) {
            Debug.invalidPrecondition();
            return view;
        }

        deviceAddress = arguments.getString("Device Address");
        wifiList = new ArrayList();
        wifiNames = new ArrayList<String>();
        securityNames = new ArrayList<String>();
        // The adapters are backed by wifiNames and securityNames, so refreshWifiAdapter and
        // refreshSecurityAdapter update the spinners by refilling those lists in place.
        wifiAdapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, wifiNames);
        securityAdapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, securityNames);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null || deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The view model may hold any kind of GATT device. Only an APHCAM is accepted, and
        // anything else leaves aphcamDevice null, which later checks treat as a failed
        // precondition.
        GattDevice gattDevice = aphcamBluetoothViewModel.getGattDevice(deviceAddress);
        if (!(gattDevice instanceof APHCAM)) {
            Debug.invalidPrecondition();
            aphcamDevice = null;
            return;
        }
        aphcamDevice = (APHCAM) gattDevice;

        // Fills the spinner right away from a Wi-Fi list the device already finished reading,
        // without starting a new scan.
        ReadWifiListAction action = aphcamDevice.getFinishedReadWifiListAction();
        if (action == null) {
            Debug.invalidPrecondition();
            return;
        }
        onWifiListRead(activity, aphcamBluetoothViewModel, deviceAddress, action);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered guard keeps a repeated onStart from registering twice. Events reach the
        // @Subscribe handlers only between onStart and onStop.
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
        // Views are unbound here, and any device action still running is cancelled so it does not
        // carry on after the view is gone.
        unbinder.unbind();

        if (aphcamDevice != null) {
            aphcamDevice.cancelInProgressAction();
        }
    }

    public final void setSearching(boolean searching) {
        this.searching = searching;
        mWifiSearching.setVisibility(searching ? View.VISIBLE : View.GONE);
    }

    public final void setWaiting(boolean waiting) {
        this.waiting = waiting;
        if (waiting) {
            // A new countdown is built only if none is on screen, so repeated calls keep the
            // running one. It runs 60 seconds and cannot be cancelled by the user.
            if (countingDialog == null || !countingDialog.isShowing()) {
                countdownSeconds = 60;
                countingDialog = new DialogCounting(context, R.style.HiddenTitleDialogStyle, R.string.advanced_settings_apply_setting_wait, 60);
                countingDialog.setOnCancelListener((dialog) -> onCountingCanceled(dialog));
                countingDialog.setOnDismissListener((dialog) -> onCountingDismissed(dialog));
                countingDialog.setListener((secs) -> onCountdownTick(secs));
                countingDialog.show();
                countingDialog.setCancelable(false);
            }
        } else {
            countingDialog.dismiss();
        }
    }

    // Strongest signal first
    public static int compareBySignal(IWifiAp o1, IWifiAp o2) {
        // Sorts in descending order. With 80 and 45, the result is 45 - 80 = -35, so the 80% AP
        // comes first.
        return o2.getSignalPercentage() - o1.getSignalPercentage();
    }

    public final ArrayList getSecurityLevels() {
        // Returns the field when it is set. Otherwise a new list is built on each call, and index
        // 0 ("INVALID") is the entry the spinner resets to when a scanned AP is picked.
        if (securityLevels != null) {
            return securityLevels;
        }

        ArrayList levelList = new ArrayList();
        levelList.add("INVALID");
        levelList.add("OPEN");
        levelList.add("WEP");
        levelList.add("WPA TKIP");
        levelList.add("WPA AES");
        levelList.add("WPA2 TKIP");
        levelList.add("WPA2 AES");
        levelList.add("WPA PSK TKIP");
        levelList.add("WPA PSK AES");
        levelList.add("WPA2 PSK TKIP");
        levelList.add("WPA2 PSK AES");
        return levelList;
    }

    public final ArrayAdapter refreshSecurityAdapter(ArrayList securityLevels) {
        securityNames.clear();
        securityNames.addAll(securityLevels);
        securityAdapter.notifyDataSetChanged();
        return securityAdapter;
    }

    // The last entry lets the user type a hidden SSID
    public final ArrayList buildWifiNames(List<IWifiAp> wifiApList) {
        ArrayList nameList = new ArrayList();
        // The names follow the sorted AP order, so spinner position i matches wifiApList.get(i)
        // for every position except the extra last one.
        for (int i = 0; i < wifiApList.size(); i++) {
            nameList.add(wifiApList.get(i).getSsid());
        }
        nameList.add(getString(R.string.other_wifi_network));
        return nameList;
    }

    public final ArrayAdapter refreshWifiAdapter(ArrayList wifiNames) {
        this.wifiNames.clear();
        this.wifiNames.addAll(wifiNames);
        wifiAdapter.notifyDataSetChanged();
        return wifiAdapter;
    }

    public final void cancelAction() {
        // Does nothing until a device is resolved. Otherwise it stops the running Bluetooth action
        // and clears any actions queued behind it.
        if (aphcamDevice != null) {
            aphcamDevice.cancelInProgressAction();
            PKApplication.clearPendingActions();
        }
    }

    public final void connectWifiAp(IWifiAp ap) {
        if (isBusy()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null || deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The countdown opens before the request starts. A non-zero start status is reported
        // through handleStartActionStatus and closes the countdown again, while a zero status
        // leaves it open until the result event arrives.
        setWaiting(true);
        int status = aphcamBluetoothViewModel.connectWifiApForAphcam(activity, deviceAddress, ap);
        handleStartActionStatus(null, "Connect Wifi AP", status);
        if (status != 0) {
            setWaiting(false);
        }
    }

    public final void scanWifi() {
        if (isBusy()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null || deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Works like connectWifiAp: the searching indicator is shown first and hidden again only
        // when the read could not be started.
        setSearching(true);
        int status = aphcamBluetoothViewModel.readWifiListForAphcam(activity, deviceAddress);
        handleStartActionStatus(null, "Read Wifi List", status);
        if (status != 0) {
            setSearching(false);
        }
    }

    public final boolean isBusy() {
        // Any one of these blocks a new scan or connect: no confirmed Bluetooth link, a scan in
        // progress, or a connect or session in progress.
        return !connected || searching || waiting;
    }

    // All required wifi setup actions have succeeded
    public final boolean isWifiSetupDone(APHCAM aphcam) {
        int successfulActions = aphcam.getSuccessfulWifiSetupActions();
        // Bits 0, 1, 2 and 4 must all be set. For example, 0x1F & 0x17 = 0x17 gives true, while
        // 0x07 & 0x17 = 0x07 gives false.
        return (successfulActions & 0x17) == 0x17;
    }

    public final void startDeviceSession(FragmentActivity activity) {
        // When offline, the countdown is replaced by a short message, but the session setup still
        // continues below. With waiting now false, the bus handlers ignore its events.
        if (!PKApplication.getNetworkState().isOnline()) {
            setWaiting(false);
            showWaitMessage();
        }

        if (aphcamDevice == null) {
            Debug.invalidPrecondition();
            return;
        }

        ReadDeviceInfoAction action = aphcamDevice.getSuccessfulReadDeviceInfoAction();
        if (action == null) {
            Debug.invalidPrecondition();
            return;
        }

        String uid = action.getDevUid();
        if (uid == null) {
            Debug.invalidPrecondition();
            return;
        }
        // The UID read over Bluetooth becomes the key that connection lookups and event filters
        // use from now on.
        lanSearchInfo = new LanSearchInfo(uid, "APHCAM", LanSearchInfo.resIdForType(3));
        PKWarrantyCode.fixWarrantyCodeFromInfo(lanSearchInfo);

        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The session starts only when initIOTCRDT returns a non-negative value. The pin code the
        // user confirmed is sent as the session's pin.
        if (PKApplication.getNetworkState().initIOTCRDT() >= 0) {
            if (aphcamDevice.getUserConfirmedWifiPinCode() == null) {
                Debug.invalidPrecondition();
                return;
            }
            connection.setUartListener(null);
            connection.setPinCode(aphcamDevice.getUserConfirmedWifiPinCode().getBytes());
            connection.startSess();
        }

        // Fresh counters for the new session, so retries and the one-time video mode setup start
        // over.
        retryCount = 0;
        ipCamModeSet = false;
    }

    /**
     * These static accessors give the anonymous spinner listener read and write access to the
     * selection state. The setters return the value they stored.
     */
    public static boolean isPasswordVisible(FragmentBluetoothDevSetupWifi instance) {
        return instance.passwordVisible;
    }

    public static boolean setPasswordVisible(FragmentBluetoothDevSetupWifi instance, boolean visible) {
        instance.passwordVisible = visible;
        return visible;
    }

    public static IWifiAp getSelectedAp(FragmentBluetoothDevSetupWifi instance) {
        return instance.selectedAp;
    }

    public static IWifiAp setSelectedAp(FragmentBluetoothDevSetupWifi instance, IWifiAp ap) {
        instance.selectedAp = ap;
        return ap;
    }

    @OnClick(R.id.btn_setup_wifi)
    public void onViewClicked() {
        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null || deviceAddress == null || aphcamDevice == null) {
            Debug.invalidPrecondition();
            // A missing activity, view model, address or device releases the Bluetooth view models
            // instead of starting anything.
            releaseBluetoothViewModels();
            return;
        }

        // When the device already reports every Wi-Fi setup step as done and a UID is known, the
        // Wi-Fi step is skipped and only the network session is opened again.
        if (lanSearchInfo != null && isWifiSetupDone(aphcamDevice)) {
            setWaiting(true);
            startDeviceSession(activity);
            return;
        }

        // A null selection means the "other network" entry is active, so the SSID comes from the
        // text field.
        if (selectedAp == null) {
            if (mEtWifiInput.getText().toString().isEmpty()) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "Please input wifi ssid.", "", Toast.LENGTH_LONG, 1).show();
                return;
            }
            String wifiSsid = mEtWifiInput.getText().toString();
            String wifiPwd = mEtPassword.getText().toString();
            // An empty password is allowed, and any other password needs at least 8 characters.
            // For example, "abc1234" (7) is rejected and "abc12345" is accepted.
            if (!wifiPwd.isEmpty() && wifiPwd.length() < 8) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "Invalid password (please length larger than 8).", "", Toast.LENGTH_LONG, 1).show();
                return;
            }
            PkBluetoothWifiAp hideAp = PkBluetoothWifiAp.exportDefaultHideSsidAp(wifiSsid, wifiPwd);
            if (hideAp == null) {
                Debug.invalidPrecondition();
                return;
            }
            connectWifiAp(hideAp);
        } else {
            String wifiPwd = mEtPassword.getText().toString();
            if (!wifiPwd.isEmpty() && wifiPwd.length() < 8) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "Invalid password (please length larger than 8).", "", Toast.LENGTH_LONG, 1).show();
                return;
            }
            // The typed password is stored on the selected AP object itself before it is sent.
            selectedAp.setPassword(wifiPwd);
            connectWifiAp(selectedAp);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {
        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null || deviceAddress == null) {
            Debug.invalidPrecondition();
            return;
        }

        IActionInfo action = event.getActionInfo();
        // Routes each finished Bluetooth action by its type. Any other action type is only logged.
        if (action instanceof ReadWifiListAction) {
            onWifiListRead(activity, aphcamBluetoothViewModel, deviceAddress, (ReadWifiListAction) event.getActionInfo());
        } else if (action instanceof ConnectWifiAPAction) {
            onConnectWifiFinished(activity, aphcamBluetoothViewModel, deviceAddress, event);
        } else if (action instanceof ShutdownDaemonAction) {
            onDaemonShutdown(activity, aphcamBluetoothViewModel, deviceAddress, event);
        } else {
            Debug.logError("Unknown ActionInfo = " + action.getClass().getSimpleName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtConnectionEvent event) {
        Debug.logVerbose(String.format("[PtConnectionEvent] Uid = %s, Type = %s", event.getUID(), String.valueOf(event.getType())));

        String uid = event.getUID();
        // Events for other cameras, or events arriving after the wait has ended, are ignored.
        if (lanSearchInfo == null || !lanSearchInfo.getUid().equals(uid)) {
            return;
        }
        if (!waiting) {
            return;
        }

        if (aphcamDevice == null) {
            return;
        }

        // The connection is looked up again from lanSearchInfo on each event, so no connection
        // reference is kept between events.
        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Status 1002 leads to verification only for event types 1 and 2. Status 1003 is only
        // reported. Any status above 1003, 1006 included, restarts the session. Lower statuses do
        // nothing.
        if (connection.getStatus() == 1002) {
            if (event.getType() == 1 || event.getType() == 2) {
                connection.verifyConnection();
            }
        } else if (connection.getStatus() == 1003) {
            showToastError("Connection Status: " + connection.getStatus(),"UID = " + uid);
        } else if (connection.getStatus() == 1006) {
            connection.restartSess();
        } else if (connection.getStatus() > 1003) {
            connection.restartSess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        Debug.logVerbose(String.format("[PtUartResponseEvent] Cmd = %s, Uid = %s, Type = %s", event.getCommand(), event.getUUID(), String.valueOf(event.getType())));
        String uuid = event.getUUID();
        // Filtered the same way as the connection events: the UID must match lanSearchInfo and a
        // wait must be in progress.
        if (lanSearchInfo == null || !lanSearchInfo.getUid().equals(uuid)) {
            return;
        }
        if (!waiting) {
            return;
        }
        // The device name is captured now so the asynchronous backend callback below can pass it
        // on.
        String address = lanSearchInfo.getLanSearchDeviceName();
        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Type 0 moves the session forward: it reads device info once verified and verifies the
        // connection otherwise. Type 2 carries the result of the info read. Other types are
        // ignored.
        switch (event.getType()) {
            case 0:
                if (connection.isVerified()) {
                    connection.readDeviceInfo();
                } else {
                    connection.verifyConnection();
                }
                break;
            case 2:
                if (event.isTimeOut()) {
                    if (connection.isVerified()) {
                        // After verification, timeouts 1 to 3 each retry the info read, and the
                        // fourth gives up. Before verification, the first timeout ends the wait.
                        retryCount++;
                        if (retryCount > 3) {
                            showToastError(getString(R.string.error_device_is_invalid), uuid + " can not get device information");
                            setWaiting(false);
                        } else {
                            connection.readDeviceInfo();
                        }
                    } else {
                        showToastError(getString(R.string.error_device_is_invalid), "");
                        setWaiting(false);
                    }
                } else {
                    if (connection.isVerified()) {
                        Context context = getContext();
                        if (context == null) {
                            Debug.invalidPrecondition();
                            return;
                        }
                        // Later type-2 responses in the same session return here, so the video
                        // mode is set and the backend request is sent at most once.
                        if (ipCamModeSet) {
                            return;
                        }
                        ipCamModeSet = true;

                        if (!(connection instanceof AphcamConnection)) {
                            Debug.invalidPrecondition();
                            return;
                        }
                        ((AphcamConnection) connection).setDefaultIPCamVideoMode();

                        // The backend lookup runs asynchronously, and its result continues in
                        // onDeviceInfoReceived with the same connection and device name.
                        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(uuid, (response) -> onDeviceInfoReceived(connection, address, response));
                    }
                }
                break;
        }
    }

    @OnClick(R.id.img_show_hide_password)
    public void onShowHidePasswordClicked() {
        // Flips between showing and hiding the password. The icon follows the new state.
        passwordVisible = !passwordVisible;
        SystemServiceInfo.setPasswordVisible(mEtPassword, passwordVisible);
        mImgShowHidePassword.setImageResource(passwordVisible ? R.drawable.ic_show_password : R.drawable.ic_hide_password);
    }

    @OnClick(R.id.img_show_hide_wifi_spinner)
    public void onShowHideWifiSpinnerClicked() {
        // The icons beside the spinners open the dropdowns just as tapping the spinners would.
        mSpWifiSelect.performClick();
    }

    @OnClick(R.id.img_show_hide_security_level_spinner)
    public void onShowHideSecurityLevelSpinnerClicked() {
        mSpSecurityLevel.performClick();
    }

    private void onCountingCanceled(DialogInterface dialogInterface) {
        cancelAction();
    }

    // When the countdown has run out without a connection, give up and leave
    private void onCountingDismissed(DialogInterface dialogInterface) {
        // Clearing waiting here makes the bus handlers ignore any session events still arriving
        // after the dialog closes.
        waiting = false;

        // Acts only when the countdown reached 0 after a session was started. A session still at
        // status 1002 keeps the user on this screen. Otherwise an unknown-host message is shown
        // and the screen is left.
        if (countdownSeconds == 0 && lanSearchInfo != null) {
            IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
            if (connection == null) {
                Debug.invalidPrecondition();
                return;
            }

            if (connection.getStatus() == 1002) {
                return;
            }
            ToastWithErrorLog.makeLoggedToast(getContext(), HttpURLConnectionModel.unknownHostMessage, "", Toast.LENGTH_LONG).show();
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    // After the first ten ticks, restart the session whenever the connection has dropped
    private int onCountdownTick(int secs) {
        // The return value is always 0.
        countdownSeconds = secs;
        if (lanSearchInfo == null) {
            countdownTicks = 0;
            return 0;
        }

        // The first ten ticks only count. After that, every tick checks the status and starts the
        // session again when it is above 1003.
        if (countdownTicks < 10) {
            countdownTicks++;
            return 0;
        }

        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(lanSearchInfo);
        if (connection == null) {
            return 0;
        }

        Debug.logVerbose(String.format("secs = %s, connection(Uid = %s, status = %s)", String.valueOf(secs), connection.getUID(), String.valueOf(connection.getStatus())));
        if (connection.getStatus() > 1003) {
            connection.startSess();
        }
        return 0;
    }

    private void onDeviceAdded(BackendRestCmdModel.DeviceAddCallbackEvent event) {
        // A failed add request ends the wait. A successful one shuts down the camera daemon over
        // Bluetooth, and that action's result arrives in onDaemonShutdown.
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
            setWaiting(false);
        } else {
            shutDownAphcamDaemon(deviceAddress);
        }
    }

    private void onDeviceInfoReceived(IConnection connection, String address, BackendRestCmdModel.DeviceInfoCallbackEvent event) {
        Response<ResponseDeviceInfo> response = event.getResponse();
        // When the backend answer failed or has no device-info body, a LanSearchInfo is built from
        // the connection's UID and passed to fixWarrantyCodeFromInfo. Registration goes ahead
        // below either way.
        if (!HttpURLConnectionModel.checkResponse(event, null) || response == null || !(response.body() instanceof ResponseDeviceInfo)) {
            LanSearchInfo res = new LanSearchInfo(connection.getUID(), address, LanSearchInfo.resIdForType(3));
            PKWarrantyCode.fixWarrantyCodeFromInfo(res);
        }

        // The connection stops sending UART responses here, so the handler above gets no more
        // events from this session.
        connection.setUartListener(null);

        PKDevice repaired = DeviceManagerModel.addOrUpdateDevice(getContext(), connection, address, null);
        if (repaired == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The registration result comes back asynchronously to onDeviceAdded.
        PKApplication.registerDeviceCallback(repaired, (result) -> onDeviceAdded(result));
    }

    private void onMessageDismissed(DialogInterface dialogInterface) {
        // Removes the queued auto-dismiss so it cannot fire after the message has already closed.
        dismissHandler.removeCallbacks(dismissRunnable);
    }

    public final void onWifiListRead(FragmentActivity activity, APHCAMBluetoothViewModel viewModel, String deviceAddress, ReadWifiListAction action) {
        List<IWifiAp> wifiApList = action.getWifiAPInfoList();
        // Sorts the device's list in place, strongest first, so spinner positions and wifiApList
        // indices stay aligned.
        Collections.sort(wifiApList, (o1, o2) -> compareBySignal(o1, o2));
        mWifiSearching.setVisibility(View.GONE);
        wifiList = buildWifiNames(wifiApList);
        mSpWifiSelect.setAdapter(refreshWifiAdapter(wifiList));
        mSpWifiSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the extra "other network" entry added by buildWifiNames.
                // Choosing it switches to manual entry with no AP selected and an empty, editable
                // password.
                if (position == getWifiList(FragmentBluetoothDevSetupWifi.this).size() - 1) {
                    mSpWifiSelect.setVisibility(View.INVISIBLE);
                    ArrayList securityLevels = getSecurityLevelsOf(FragmentBluetoothDevSetupWifi.this);
                    if (securityLevels != null && securityLevels.size() > 0) {
                        mGroupSecurityLevel.setVisibility(View.VISIBLE);
                    }
                    mEtWifiInput.setVisibility(View.VISIBLE);
                    setSelectedAp(FragmentBluetoothDevSetupWifi.this, null);
                    mEtPassword.setText("");
                    mEtPassword.setEnabled(true);
                    mImgShowHidePassword.setEnabled(true);
                    SystemServiceInfo.setPasswordVisible(mEtPassword, isPasswordVisible(FragmentBluetoothDevSetupWifi.this));
                    mEtWifiInput.setText("");
                    mEtWifiInput.setHint("SSID");
                    mEtWifiInput.requestFocus();
                } else {
                    mSpWifiSelect.setVisibility(View.VISIBLE);
                    mGroupSecurityLevel.setVisibility(View.GONE);
                    mEtWifiInput.setVisibility(View.GONE);
                    // The password typed for the AP being left is saved on that AP first, so
                    // switching back to it restores the text.
                    if (getSelectedAp(FragmentBluetoothDevSetupWifi.this) != null) {
                        getSelectedAp(FragmentBluetoothDevSetupWifi.this).setPassword(mEtPassword.getText().toString());
                    }
                    setSelectedAp(FragmentBluetoothDevSetupWifi.this, wifiApList.get(position));
                    mEtPassword.setText(getSelectedAp(FragmentBluetoothDevSetupWifi.this).getPassword() != null
                            ? getSelectedAp(FragmentBluetoothDevSetupWifi.this).getPassword() : "");
                    // Open networks get a disabled password field and toggle. The password is
                    // hidden again after every pick of a scanned AP.
                    mEtPassword.setEnabled(!getSelectedAp(FragmentBluetoothDevSetupWifi.this).isOpenWifi());
                    setPasswordVisible(FragmentBluetoothDevSetupWifi.this, false);
                    mImgShowHidePassword.setImageResource(R.drawable.ic_hide_password);
                    mImgShowHidePassword.setEnabled(!getSelectedAp(FragmentBluetoothDevSetupWifi.this).isOpenWifi());
                    SystemServiceInfo.setPasswordVisible(mEtPassword, isPasswordVisible(FragmentBluetoothDevSetupWifi.this));
                    if (!getSelectedAp(FragmentBluetoothDevSetupWifi.this).isOpenWifi()) {
                        mEtPassword.requestFocus();
                    }
                    mEtWifiInput.setText("");
                    mSpSecurityLevel.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayList securityLevels = getSecurityLevels();
        // Fills the security level spinner. Choosing a level only hides the keyboard, and the
        // choice is not read back elsewhere.
        if (securityLevels != null && securityLevels.size() > 0) {
            mSpSecurityLevel.setAdapter(refreshSecurityAdapter(securityLevels));
            mSpSecurityLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    hideKeyboard();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Ends the searching state started by scanWifi, or by an earlier scan when the list comes
        // from onViewCreated.
        setSearching(false);
    }

    public static ArrayList getWifiList(FragmentBluetoothDevSetupWifi instance) {
        return instance.wifiList;
    }

    public static ArrayList getSecurityLevelsOf(FragmentBluetoothDevSetupWifi instance) {
        return instance.getSecurityLevels();
    }

    public final void onConnectWifiFinished(FragmentActivity activity, APHCAMBluetoothViewModel viewModel, String deviceAddress, BluetoothViewModel.BluetoothActionFinishedEvent event) {
        // Any result code other than 1 is treated as failure, and the message adds the SSID when
        // the action carries one. On success the flow moves on to the network session.
        if (event.getResultCode() != 1) {
            String message = "Unable To Connect Wifi AP";
            if (event.getActionInfo() instanceof ConnectWifiAPAction) {
                ConnectWifiAPAction wifiAPAction = (ConnectWifiAPAction) event.getActionInfo();
                IWifiAp wifiAp = wifiAPAction.getWifiAPInfo();
                if (wifiAp != null) {
                    message += ", SSID = " + wifiAp.getSsid();
                }
            }

            showToastError(message,"Address = " + event.getAddress());
            setWaiting(false);
        } else {
            startDeviceSession(activity);
        }
    }

    public final void onDaemonShutdown(FragmentActivity activity, APHCAMBluetoothViewModel viewModel, String deviceAddress, BluetoothViewModel.BluetoothActionFinishedEvent event) {
        // A failed shutdown is only reported. In both cases the countdown is closed, which runs
        // onCountingDismissed, and the Bluetooth view models are released.
        if (event.getResultCode() != 1) {
            showToastError("Unable To Shutdown Daemon","Address = " + event.getAddress());
        }
        countingDialog.dismiss();
        releaseBluetoothViewModels();
    }
}
