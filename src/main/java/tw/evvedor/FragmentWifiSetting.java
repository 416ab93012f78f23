/*
 * Walks a device through joining a chosen Wi-Fi access point and reports the result. For most
 * connection types, connectWifi sends the AP with setWifi and opens a countdown dialog; each tick
 * polls the connection status and retries or restarts the session, and the dismissal decides
 * between onSetupSuccess and onSetupFailure. For BtWbt01Connection, connectWifi opens a Bluetooth
 * LE link through the shared WBT01BluetoothViewModel instead, and each
 * BluetoothActionFinishedEvent posted on EventBus starts the next step: reading device info, then
 * certificate status, and, unless that status contains "M=1", fetching a device certificate and
 * policy from the backend and writing them before the AP is sent. Fields such as wifiAp,
 * bluetoothAddress, certificateCreateResponse and policyAttachResponse carry state between these
 * callbacks, so connectWifi must set wifiAp before the Bluetooth steps reach the point of sending
 * it.
 */
package tw.evvedor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.mibezo.AWSIotEndpoint;
import tw.selvitro.model.AwsUserCertificateInfo;
import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.WBTDeviceUnEnableWifiState;
import tw.selvitro.model.backend.RequestAwsPolicy;
import tw.selvitro.model.backend.ResponseAwsDeviceCertificateCreate;
import tw.selvitro.model.backend.ResponseAwsPolicyAttach;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.CheckServiceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.OpenNotificationAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.ConnectWifiAPAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadAwsCertificateAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDebugMode;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDeviceInfoAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsCertificatePem;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsConnectionSetting;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsPrivateKey;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteRunningState;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.selvitro.model.connection.PKConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.wifiApInfo.GWellWifiAp;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PKAvapiWifiAp;
import tw.selvitro.model.wifiApInfo.PKRdtWifiAp;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.evvedor.Utility.TextUtility;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

/**
 * Fields used here without a declaration, such as connection, uid, context and progressLayout, and
 * methods such as startScan, populateSavedAps and showToastError, come from
 * BaseFragmentWifiSetting.
 */
public class FragmentWifiSetting extends BaseFragmentWifiSetting {
    /**
     * At most one countdown dialog is live at a time, because showCountingDialog builds a new one
     * only when this is null or no longer showing.
     */
    public DialogCounting countingDialog = null;
    /**
     * Counts countdown ticks spent away from status 1002 before the timeout is flagged;
     * showCountingDialog resets it to 0 for each new dialog.
     */
    public int retryCount;
    /**
     * Counts ticks at status 1001 after the timeout; it goes back to 0 only after a session
     * restart in onCountdownTick, so it carries over between dialogs.
     */
    public int reconnectCount;
    /**
     * Set only by onSetupSuccess; once true, PtConnectionEvent is handled even while the countdown
     * dialog is still on screen.
     */
    public boolean setupFinished = false;
    /**
     * Becomes true when retryCount reaches getMaxRetryCount(); it switches onCountdownTick into
     * its reconnect branch and lets PtConnectionEvent through while the dialog shows.
     */
    public boolean connectTimedOut = false;

    /**
     * Obtained with ViewModelProviders.of(activity), so the instance is scoped to the host
     * activity rather than to this fragment.
     */
    public WBT01BluetoothViewModel bluetoothViewModel = null;
    /**
     * onViewCreated clears it and connectWifi sets it; the Bluetooth steps, onSetupFailure and the
     * ConnectWifiAPAction branch all resend this same AP with setWifi.
     */
    public IWifiAp wifiAp = null;
    /**
     * Holds the certificate status text read from the device; the ReadAwsCertificateAction branch
     * tests it for the substring "M=1".
     */
    public String md5Info = "";
    public WBT01 wbt01Device = null;
    /**
     * Filled by handlePolicyAttachResult; together with certificateCreateResponse it gates the
     * certificate write in the ReadWifiListAction branch.
     */
    public ResponseAwsPolicyAttach policyAttachResponse = null;
    /**
     * Filled by onDeviceCertificateCreated and cleared by requestDeviceCertificate; while it is
     * non-null, a WriteRunningState event writes the certificate instead of reading device info.
     */
    public ResponseAwsDeviceCertificateCreate certificateCreateResponse = null;
    /**
     * Only tested for null: null means no Wi-Fi list read has been kept since the last
     * requestDeviceCertificate call.
     */
    public BluetoothViewModel.BluetoothActionFinishedEvent actionFinishedEvent = null;
    /**
     * Assigned from the event address in the Bluetooth event handler; later writes and
     * handlePolicyAttachResult depend on it being non-null.
     */
    public String bluetoothAddress = null;

    /**
     * Returns null when the application has no connection for uid or that connection is not
     * verified, so callers must check the result. The bundle stores the connection's own UID
     * rather than the string passed in.
     */
    public static FragmentWifiSetting createWithUid(String uid) {
        FragmentWifiSetting f = new FragmentWifiSetting();
        IConnection connection = PKApplication.getConnection(uid);
        if (connection == null || connection.isVerified() == false)
            return null;
        Bundle bundle = new Bundle();
        bundle.putString("Uid", connection.getUID());
        bundle.putString("Lan Search Device Name", null);

        f.setArguments(bundle);
        return f;
    }

    /**
     * Same checks and null result as createWithUid, with the firmware version added to the
     * arguments under "fw_version".
     */
    public static FragmentWifiSetting createWithUidAndFwVersion(String uid, String fwVersion) {
        FragmentWifiSetting f = new FragmentWifiSetting();
        IConnection connection = PKApplication.getConnection(uid);
        if (connection == null || connection.isVerified() == false)
            return null;
        Bundle bundle = new Bundle();
        bundle.putString("Uid", connection.getUID());
        bundle.putString("Lan Search Device Name", null);
        bundle.putString("fw_version", fwVersion);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public void refreshWifiList() {
        if (connection != null && connection.getStatus() == 1002) {
            startScan();
        }
        if (!isConnectionReady()) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
        }
    }

    @Override
    public void scanWifi() {
        if (connection == null) {
            Debug.trace();
            return;
        }
        isConnectionReady();
        if (connection.getStatus() != 1002)
            return;
        connection.listWifiAp();
    }

    @Override
    public void connectWifi(IWifiAp ap, int securityType) {
        this.wifiAp = ap;
        wifiAp.setSecurityType(securityType);
        if (wifiAp.getPassword() == null) {
            Debug.trace();
            return;
        }
        if (wifiAp.getSsid().isEmpty()) {
            Toast.makeText(FragmentWifiSetting.this.context, getString(R.string.MSG_NO_WIFI_AP_BEEN_SELECTED), Toast.LENGTH_SHORT).show();
            return;
        }
        if (connection == null) {
            Debug.trace();
            return;
        }
        isConnectionReady();
        if (connection.getStatus() != 1002)
            return;
        // For this connection type the AP is not sent here; the Bluetooth connect starts the event
        // chain, whose later steps call setWifi once the certificate state is known.
        if (connection instanceof BtWbt01Connection) {
            if (getActivity() == null)
                return;
            BasicDevice basicDevice = PKApplication.getDevice(connection.getUID());
            if (basicDevice == null) {
                Debug.trace();
                return;
            }
            String userBtAddress = basicDevice.getBtAddress();

            if (userBtAddress == null) {
                Debug.trace();
                return;
            }

            if(bluetoothViewModel == null)
            {
                bluetoothViewModel = ViewModelProviders.of(getActivity()).get(WBT01BluetoothViewModel.class);
            }

            Debug.w("WBT處理流程__WIFI設定頁__步驟0__開始連線藍芽設備 = "
                    + userBtAddress);
            // An address of exactly six colon-separated parts, such as "AA:BB:CC:DD:EE:FF", is
            // used as is; more than six parts goes through trimBtAddress, and any other form
            // through formatBtAddress. A thrown exception is only logged or toasted.
            if (userBtAddress.contains(":") && userBtAddress.split(":").length == 6) {
                try {
                    bluetoothViewModel.connectDevice(getActivity(), userBtAddress, BluetoothDevice.TRANSPORT_LE);
                }
                catch (Exception e){
                    Debug.error("Is not a valid Bluetooth address = "
                            + userBtAddress);
                }
            } else if (userBtAddress.contains(":") && userBtAddress.split(":").length > 6) {
                try {
                    bluetoothViewModel.connectDevice(getActivity(), TextUtility.trimBtAddress(userBtAddress), BluetoothDevice.TRANSPORT_LE);
                }
                catch (Exception e){
                    showToastError("BluetoothAddress error","Is not a valid Bluetooth address = "
                            + userBtAddress);
                }
            } else {
                try {
                    bluetoothViewModel.connectDevice(getActivity(), TextUtility.formatBtAddress(userBtAddress), BluetoothDevice.TRANSPORT_LE);
                }
                catch (Exception e){
                    showToastError("BluetoothAddress error","Is not a valid Bluetooth address = "
                            + userBtAddress);
                }
            }
        } else
            connection.setWifi(ap);
        // Runs for both paths, including when the Bluetooth connect threw, so the countdown always
        // starts once the checks above pass.
        showCountingDialog();
    }

    public final void showCountingDialog() {
        // Calling this while a dialog is showing does nothing, so the Bluetooth steps can call it
        // repeatedly without restarting the countdown or resetting retryCount.
        if(countingDialog == null || !countingDialog.isShowing())
        {
            connectTimedOut = false;
            retryCount = 0;
            countingDialog = new DialogCounting(this.context, R.style.CountingDialogStyle,
                    R.string.SETTING_DEVICE_WIFI_CONNECTION_WILL_TAKE_30_SECONDS_TO_WAIT, 60);
            countingDialog.setListener(new DialogCounting.IOnCountDownListener() {
                @Override
                public int onTick2(int secs) {
                    return onCountdownTick(secs);
                }
            });
            // Every dismissal, including those done by onSetupSuccess and onDestroyView, goes
            // through onCountingDismissed.
            countingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onCountingDismissed(dialog);
                }
            });
            // Back presses and outside touches cannot close the dialog, so it ends only when code
            // dismisses it.
            countingDialog.setCancelable(false);
            countingDialog.show();
        }
    }

    public final void showErrorMessage() {
        DialogMessage dlg = DialogMessage.create();
        dlg.setAutoDismissDelay(1000);
        dlg.setMessage(getString(R.string.MSG_CANT_CONNECT_TO_MODULE)).showDialog(getChildFragmentManager());
        dlg.setAutoDismissDelay(1000);
    }

    public int getMaxRetryCount() {
        // With retryCount starting at 0, the timeout is flagged on the tick after the count
        // reaches this limit: the 6th tick away from status 1002 by default, or the 16th for
        // PKRdtConnection.
        if (connection instanceof PKRdtConnection)
            return 15;
        return 5;
    }

    public boolean startConnectDevice() {
        Debug.w("startConnectDevice");
        // Returns false when the application has no device for uid; otherwise it returns whatever
        // startConnectionSess reports.
        BasicDevice device = PKApplication.getDevice(uid);
        if (device == null) {
            Debug.trace();
            return false;
        }
        return device.startConnectionSess();
    }

    public boolean reconnectDevice() {
        Debug.w("startReconnectDevice");
        BasicDevice device = PKApplication.getDevice(uid);
        if (device == null) {
            Debug.trace();
            return false;
        }
        // Unlike startConnectDevice, this uses restartConnectionSess on the same device lookup.
        return device.restartConnectionSess();
    }

    /**
     * Called on each tick of the counting dialog.
     */
    private int onCountdownTick(int result) {
        // Before the timeout, each tick at status 1002 makes a PKRdtConnection clear its firmware
        // version and reread board info, and other statuses count toward the retry limit. After
        // the timeout, the handler keeps restarting or starting sessions. The return value is
        // always 0.
        Debug.w(String.format("secs = %s, connection(Uid = %s, status = %s)", result, connection.getUID(), connection.getStatus()));
        if (!connectTimedOut) {
            if (connection.getStatus() == 1002) {
                if (connection instanceof PKRdtConnection) {
                    connection.clearFwVersion();
                    ((PKRdtConnection) connection).readBoardInfo();
                }
            } else {
                if (retryCount >= getMaxRetryCount()) {
                    connectTimedOut = true;
                    // When the limit is reached, a PKConnection has its stored SSID cleared.
                    if (connection instanceof PKConnection) {
                        ((PKConnection) connection).clearWifiSsid();
                    }
                } else {
                    retryCount++;
                }
            }
        } else {
            // Status 1001 after the timeout restarts the session every 12th tick: the counter
            // climbs from 0 to 11, and the next tick sees 11 > 10, restarts, and resets.
            if (connection.getStatus() == 1001) {
                if (reconnectCount > 10) {
                    reconnectDevice();
                    reconnectCount = 0;
                } else {
                    reconnectCount++;
                }
            } else if (connection.getStatus() != 1002) {
                // Any status other than 1001, 1002 and 1003 starts a new session on every tick.
                if (connection.getStatus() != 1003) {
                    startConnectDevice();
                }
            }
        }
        return 0;
    }

    private void onCountingDismissed(DialogInterface dialog) {
        if (connection == null) {
            Debug.trace();
            return;
        }
        // The outcome depends only on the status at the moment of dismissal. Before success is
        // reported, an RDT connection rereads board info and an AVAPI connection relists access
        // points.
        if (connection.getStatus() == 1002) {
            if (connection instanceof PKRdtConnection) {
                connection.clearFwVersion();
                ((PKRdtConnection) connection).readBoardInfo();
            }
            else if (connection instanceof PKAvapiConnection) {
                connection.listWifiAp();
            }
            onSetupSuccess();
        } else {
            onSetupFailure();
        }
    }

    public void onSetupSuccess() {
        // Set before the dialog is dismissed, so PtConnectionEvent handling stops waiting on the
        // dialog from here on.
        setupFinished = true;
        if (countingDialog != null && countingDialog.isShowing())
            countingDialog.dismiss();
        if (connection != null)
            connection.clearDeviceInfo();

        Debug.w("WIFI設定成功___1");

        PKDevice localDevice = PKApplication.getDevice(connection.getUID());

        // Entries in this saved map are keyed by the device UUID. A set skip flag means the Wi-Fi
        // step had been skipped; clearing and saving it makes mode 0 the main connection, with the
        // PIN copied from the Bluetooth connection before that connection's session starts.
        Map<String, WBTDeviceUnEnableWifiState> mapTempWifiStatus = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();

        if (null!=mapTempWifiStatus.get(localDevice.getUuid()) &&
                mapTempWifiStatus.get(localDevice.getUuid()).ismIsSkip()) {

            mapTempWifiStatus.get(localDevice.getUuid()).setmIsSkip(false);//disable skip.
            SharedPreferencesDatabase.getInstance().saveMapWBTDeviceUnEnableWIFIStatus(mapTempWifiStatus);

            localDevice.setMainConnectionMode(0);
            localDevice.getConnection().setPinCode(localDevice.getBtConnection().getPinCode().getBytes());
            localDevice.getConnection().startSess();
            PKApplication.getInstance().updateDevice(localDevice);
            Debug.w("WIFI設定成功___2");
        }
        else {
            Debug.w("WIFI設定成功___3");
            PKApplication.getInstance().setNeedRefresh(true);
            // Without a skip flag, the device list is marked for refresh and becomes the current
            // fragment.
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
        }
    }

    public void onSetupFailure() {
        Debug.w("WIFI設定失敗___1");

        // Uses the same skip-flag handling as onSetupSuccess, but does not dismiss the dialog or
        // change fragments.
        PKDevice localDevice = PKApplication.getDevice(connection.getUID());

        Map<String, WBTDeviceUnEnableWifiState> mapTempWifiStatus = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();

        if (null!=mapTempWifiStatus.get(localDevice.getUuid()) &&
                mapTempWifiStatus.get(localDevice.getUuid()).ismIsSkip()) {

            mapTempWifiStatus.get(localDevice.getUuid()).setmIsSkip(false);//disable skip.
            SharedPreferencesDatabase.getInstance().saveMapWBTDeviceUnEnableWIFIStatus(mapTempWifiStatus);

            localDevice.setMainConnectionMode(0);
            localDevice.getConnection().setPinCode(localDevice.getBtConnection().getPinCode().getBytes());
            localDevice.getConnection().startSess();
            PKApplication.getInstance().updateDevice(localDevice);
            Debug.w("WIFI設定失敗___2");
        }
        else {
            Debug.w("WIFI設定失敗___3");
            // Without a skip flag, the same AP is sent again, so the device keeps trying while the
            // countdown continues.
            connection.setWifi(wifiAp);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The application's current connection for uid replaces the inherited one only when one
        // exists; otherwise the inherited value stays.
        IConnection deviceUserConnection = PKApplication.getConnection(this.uid);
        if (deviceUserConnection != null)
            this.connection = deviceUserConnection;

        FragmentActivity activity = getActivity();
        if(activity != null) {
            bluetoothViewModel = ViewModelProviders.of(activity).get(WBT01BluetoothViewModel.class);
        }
        else
            Debug.trace();

        bluetoothViewModel.startListening(activity);

        // Cleared so that an AP from an earlier view cannot be resent before connectWifi picks a
        // new one.
        wifiAp = null;
        Map<String, WBTDeviceUnEnableWifiState> mapSaveWifiPWD_Status = SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();
        // This lookup uses the fragment's uid as its key. Only when an entry exists is Bluetooth
        // discovery prepared, and any non-zero flag result also shows the generic cannot-connect
        // message.
        if (null != mapSaveWifiPWD_Status && null != mapSaveWifiPWD_Status.get(uid)) {

            int blueToothFlags = bluetoothViewModel.prepareDiscovery(activity);
            showStartActionError("Init Bluetooth", blueToothFlags, null);
            if (blueToothFlags != 0)
                showErrorMessage();
        }
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.TITLE_CONNECT_DEVICE_TO_YOUR_WIFI_AP);
    }

    @Override
    public IWifiAp createWifiAp(String ssid, String password) {
        // The AP class follows the connection class. Anything else, including a null connection
        // (for which instanceof is false), gives null.
        IWifiAp wifiAp;
        if (connection instanceof PKRdtConnection)
            wifiAp = PKRdtWifiAp.exportDefaultHideSsidAp(ssid, password);
        else if (connection instanceof PKAvapiConnection)
            wifiAp = PKAvapiWifiAp.exportDefaultHideSsidAp(ssid, password);
        else if (connection instanceof GWellDoorBellConnection)
            wifiAp = GWellWifiAp.exportDefaultHideSsidAp(ssid, password);
        else if (connection instanceof Wbt01Connection || connection instanceof BtWbt01Connection)
            wifiAp = PkBluetoothWifiAp.exportDefaultHideSsidAp(ssid, password);
        else {
            Debug.trace();
            return null;
        }
        return wifiAp;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtDisconnectEvent event) {
        // Events for other UIDs are ignored, and so is any event while the countdown dialog is
        // showing; otherwise a scan restarts when the progress layout is visible.
        if (connection == null) {
            Debug.trace();
            return;
        }
        Debug.w(String.format("PtDisconnectEvent event(Uid = %s, type = %s), connection(Uid = %s, status = %s)", event.getUID(), event.getType(), connection.getUID(), String.valueOf(connection.getStatus())));
        if (!connection.getUID().equals(event.getUID()))
            return;
        if (countingDialog != null && countingDialog.isShowing())
            return;
        if (progressLayout.getVisibility() == View.VISIBLE)
            startScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtConnectionEvent event) {
        if (connection == null) {
            Debug.trace();
            return;
        }
        Debug.w(String.format("PtConnectionEvent event(Uid = %s, type = %s), connection(Uid = %s, status = %s)", event.getUID(), event.getType(), connection.getUID(), String.valueOf(connection.getStatus())));
        if (!connection.getUID().equals(event.getUID()))
            return;
        // Until setup finishes, the countdown's tick handler owns status changes, so events are
        // ignored while the dialog shows and the timeout has not been flagged.
        if (!setupFinished) {
            if (countingDialog != null && countingDialog.isShowing() && !connectTimedOut)
                return;
        }
        // Statuses 1000 and 1001 are ignored, 1002 reports success and rescans, 1006 may start a
        // session through isConnectionReady, and any other status restarts the session.
        switch (connection.getStatus()) {
            case 1000:
            case 1001:
                break;
            case 1002:
                if (countingDialog != null) {
                    onSetupSuccess();
                } else {
                    onSetupSuccess();
                }
                if (progressLayout.getVisibility() == View.VISIBLE)
                    startScan();
                break;
            case 1006:
                Debug.w("syncConnectionToConnected.");
                isConnectionReady();
                break;
            default:
                reconnectDevice();
                break;
        }
    }

    public boolean isConnectionReady() {
        // True only at status 1002 with a verified connection. At any other status the result of
        // startConnectDevice is returned, so true can also mean a session start was accepted.
        if (connection == null) {
            Debug.trace();
            return false;
        }
        if (connection.getStatus() != 1002) {
            return startConnectDevice();
        }
        if (!connection.isVerified()) {
            Debug.trace();
            return false;
        }
        return true;
    }

    public void onWifiApChanged(IWifiAp wifiAp) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the dialog here keeps it from outliving the view; the dismissal still runs
        // onCountingDismissed, which reports success or failure.
        if (countingDialog != null && countingDialog.isShowing())
            countingDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {
        Debug.w("WBT處理流程__藍芽ActionCallback__A");
        // Handles one finished Bluetooth action at a time and starts the next one based on its
        // type. Events are dropped when the device has no Bluetooth address or when the address
        // does not match the event.
        if(connection == null || bluetoothViewModel == null) {
            Debug.trace();
            return;
        }
        PKDevice basicDevice = PKApplication.getDevice(connection.getUID());
        GattDevice bleDevice = bluetoothViewModel.getGattDevice(event.getAddress());

        if (basicDevice == null) {
            Debug.trace();
        } else {
            // bluetoothAddress is assigned from the event before the address match below, so a
            // non-matching event still overwrites it.
            bluetoothAddress = "";
            if (basicDevice.getBtAddress() != null)
                bluetoothAddress = event.getAddress();
            else
                return;

            // A stored address without colons is passed through formatBtAddress before comparing;
            // an address with colons is compared as stored.
            if (basicDevice.getBtAddress().contains(":") == false) {
                String userBtAddress = TextUtility.formatBtAddress(basicDevice.getBtAddress());
                if (!userBtAddress.equals(event.getAddress()))
                    return;
            }
            else {
                if (!basicDevice.getBtAddress().equals(event.getAddress()))
                    return;
            }

            if (event.getActionInfo() instanceof ConnectGattCallbackHandler) {
                // After the GATT link comes up, any recorded successful mode change on the WBT01
                // is cleared and the two-argument connectDevice is called on the same address.
                if(bleDevice != null) {
                    ((WBT01) bleDevice).clearSuccessfulChangeOperationModeAction();
                    Debug.w("WBT處理流程__WIFI設定頁__步驟1__CheckService = ");
                    bluetoothViewModel.connectDevice(getActivity(), event.getAddress());
                }
            }
            else if (event.getActionInfo() instanceof CheckServiceAction) {
                Debug.w("WBT處理流程__WIFI設定頁__步驟2__openNotification = "
                        + basicDevice.getPinCode());
                bluetoothViewModel.disconnectDevice(getActivity(), event.getAddress());
            }
            else if (event.getActionInfo() instanceof OpenNotificationAction) {
                Debug.w("WBT處理流程__WIFI設定頁__步驟3_1_UnlockDevice = "
                        + basicDevice.getPinCode());
                bluetoothViewModel.discoverServices(getActivity(), event.getAddress());
            }
            else if (event.getActionInfo() instanceof CheckServiceAction) {
                Debug.w("WBT處理流程__WIFI設定頁__步驟3_2_UnlockDevice = "
                        + basicDevice.getPinCode());
                bluetoothViewModel.writeWifiCredentials(getActivity(), bluetoothAddress, basicDevice.getPinCode());
            }
            else if (event.getActionInfo() instanceof ChangeOperationModeAction) {
                // Only a switch out of lock mode leads on to stopping the running state; a
                // lock-mode result ends the chain here.
                if (((ChangeOperationModeAction) event.getActionInfo()).isLockMode() == false) {                    //To Factory Mode
                    Debug.w("WBT處理流程__WIFI設定頁__步驟4__ChangeToFactoryMode = ");
                    bluetoothViewModel.stopRunningState(getActivity(), event.getAddress());
                }
            }
            else if (event.getActionInfo() instanceof WriteRunningState) {
                // A pending device certificate takes priority. Otherwise, a non-running mode
                // resets md5Info and reads device info, and a running mode rediscovers services.
                if(certificateCreateResponse != null) {
                    Debug.w("WBT處理流程__WIFI設定頁__步驟7.1B__寫憑證 = "
                            + basicDevice.getUuid());
                    bluetoothViewModel.writeAwsDeviceCertificate(getActivity(), bluetoothAddress, certificateCreateResponse);
                }
                else
                    if (((WriteRunningState) event.getActionInfo()).getRunningMode() == false) {
                        md5Info = "";
                        Debug.w("WBT處理流程__WIFI設定頁__步驟5__ReadDeviceInfo = ");
                        bluetoothViewModel.readDeviceInfo2(getActivity(), event.getAddress());
                    }
                    else {
                        bluetoothViewModel.discoverServices(getActivity(), event.getAddress());
                    }
            }
            else if (event.getActionInfo() instanceof ReadDeviceInfoAction) {
                Debug.w("WBT處理流程__WIFI設定頁__步驟6__ReadAwsCertificate = ");
                bluetoothViewModel.readAwsCertificatePem(getActivity(), bluetoothAddress);
            }
            else if (event.getActionInfo() instanceof ReadAwsCertificateAction) {
                // The dialog is ensured before branching. Status text containing "M=1" sends the
                // AP at once; any other text starts a fresh certificate request, whose result
                // comes back through the write branches below.
                md5Info = ((ReadAwsCertificateAction) event.getActionInfo()).getReadAWSCertificateStatsResult();
                showCountingDialog();
                Debug.w("WBT處理流程__WIFI設定頁__步驟7__讀到設備MD5資訊 = "
                        + md5Info);
                if(md5Info.contains("M=1"))
                {
                    Debug.w("WBT處理流程__WIFI設定頁__步驟7__直接設定WIFI AP = "
                            + wifiAp.getSsid()
                            + ",  SecurityType = "
                            + wifiAp.getSecurityType());
                    connection.setWifi(wifiAp);
                }
                else
                {
                    Debug.w("WBT處理流程__WIFI設定頁__步驟7__重寫憑證 = "
                            + basicDevice.getUuid());
                    requestDeviceCertificate(basicDevice.getUuid(), bluetoothAddress);
                }
            }
            else if (event.getActionInfo() instanceof ReadWifiListAction) {
                // Writes the certificate only when both backend responses have arrived. The event
                // is kept, and the Wi-Fi list is read once more only when no read was kept before,
                // so the read started here does not start another.
                if(certificateCreateResponse != null && policyAttachResponse != null) {
                    bluetoothViewModel.writeAwsDeviceCertificate(getActivity(), event.getAddress(), certificateCreateResponse);
                }
                if (actionFinishedEvent == null)
                    bluetoothViewModel.readWifiList2(getActivity(), bluetoothAddress);
                actionFinishedEvent = event;
            }
            else if (event.getActionInfo() instanceof ReadDebugMode) {
                String moduleFwVersion = ((ReadDebugMode) event.getActionInfo()).getModuleFwVersion();
                // A null module firmware version is treated as "2.0" when saved APs are filled in.
                if (moduleFwVersion == null)
                    moduleFwVersion = "2.0";
                populateSavedAps(moduleFwVersion, connection);
            }
            else if (event.getActionInfo() instanceof WriteAwsConnectionSetting
                    || event.getActionInfo() instanceof WriteAwsCertificatePem
                    || event.getActionInfo() instanceof WriteAwsPrivateKey) {
                Debug.w("WBT處理流程__WIFI設定頁__步驟8__憑證寫入相關狀態返回 = "
                        + basicDevice.getUuid());
                // Only a private-key write with result code 1 sends the AP. A connection-setting
                // result is only logged, a certificate write result of any code requests a new
                // certificate, and a private-key result with another code leads to nothing.
                if(event.getResultCode() == 1
                && event.getActionInfo() instanceof WriteAwsPrivateKey) {
                    Debug.w("WBT處理流程__WIFI設定頁__步驟8.1__憑證寫入完成 = "
                            + basicDevice.getUuid());
                    connection.setWifi(wifiAp);
                    showCountingDialog();
                }
                else if(event.getActionInfo() instanceof WriteAwsConnectionSetting) {
                    Debug.w("WBT處理流程__WIFI設定頁__步驟8__憑證寫入狀態返回Error_1");
                }
                else if(event.getActionInfo() instanceof WriteAwsCertificatePem) {
                    Debug.w("WBT處理流程__WIFI設定頁__步驟8__憑證寫入狀態返回Error_2");
                    requestDeviceCertificate(basicDevice.getUuid(), bluetoothAddress);
                }
            }
            else if (event.getActionInfo() instanceof ConnectWifiAPAction) {
                Debug.w("WBT處理流程__WIFI設定頁__步驟9__完成WIFI AP設定 = "
                        + event.getResultCode());
                // Result code 1 counts as success. Any other code runs onSetupFailure and then
                // sends the AP once more.
                if(event.getResultCode() == 1){
                    Debug.w("WBT處理流程__WIFI設定頁__步驟9__success");
                    onSetupSuccess();
                }
                else
                {
                    Debug.w("WBT處理流程__WIFI設定頁__步驟9__timeout");
                    onSetupFailure();
                    connection.setWifi(wifiAp);
                }
            }
        }
    }

    //Wait for Server Certificate return.
    public final void requestDeviceCertificate(String deviceUUID, String wbtBluetoothAddress) {
        // Nothing is requested without a host activity. The three fields are cleared first so that
        // the write gates wait for responses to this request only.
        final Activity activity = getActivity();
        if (activity == null) {
            Debug.trace();
            return;
        }
        certificateCreateResponse = null;
        actionFinishedEvent = null;
        policyAttachResponse = null;

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsDeviceCertificateCreate(deviceUUID, PKApplication.getUserToken(), (BackendRestCmdModel.AwsDeviceCertificateCreateCallbackEvent event ) -> {
            this.onDeviceCertificateCreated(deviceUUID, activity, wbtBluetoothAddress, event);
        });
    }

    private void onDeviceCertificateCreated(String deviceUUID, Activity activity, String wbtBluetoothAddress, BackendRestCmdModel.AwsDeviceCertificateCreateCallbackEvent event) {
        // Stops without writing anything when the shared response check fails or the response or
        // its body is null. Whether a user certificate must be created first depends only on
        // whether AWSIotEndpoint knows the returned endpoint; both paths end in attachAwsPolicy.
        if (HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null) == false)
            return;

        if (event.getResponse() == null)
            return;
        if (event.getResponse().body() == null) {
            return;
        }

        certificateCreateResponse = event.getResponse().body();
        String usedEndPoint = certificateCreateResponse.getEndpoint();

        AWSIotEndpoint awsIotEndpoint = AWSIotEndpoint.getEndpoint(usedEndPoint);
        if (awsIotEndpoint != null) {
            Debug.v("Already have user Certificate, start to attach policy, uid = " + deviceUUID);
            attachAwsPolicy(activity, usedEndPoint, deviceUUID, wbtBluetoothAddress);
        } else {
            Debug.v("Not yet have user Certificate, start to create user Certificate, uid = " + deviceUUID);
            // The current device list size is passed with the user certificate request, and the
            // result is handled by onUserCertificateCreated.
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsUserCertificateCreate((BackendRestCmdModel.AwsUserCertificateCreateCallbackEvent userCreateEvent) -> {
                this.onUserCertificateCreated(activity, usedEndPoint, deviceUUID, wbtBluetoothAddress, userCreateEvent);
            }, PKApplication.getDeviceList().size());
        }
    }

    private void onUserCertificateCreated(Activity activity, String usedEndPoint, String deviceUUID, String wbtBluetoothAddress, BackendRestCmdModel.AwsUserCertificateCreateCallbackEvent event) {
        if (HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null) == false)
            return;
        // Reached only after the response check passes; attachAwsPolicy then looks up the saved
        // certificate info for this endpoint.
        attachAwsPolicy(activity, usedEndPoint, deviceUUID, wbtBluetoothAddress);
    }

    public final void attachAwsPolicy(Activity activity, String usedEndPoint, String deviceUUID, String wbtBluetoothAddress) {
        // The policy request needs the saved user certificate ARN for this endpoint; without an
        // entry, the flow stops here and no certificate is written.
        AwsUserCertificateInfo awsUserCertificateInfo = SharedPreferencesDatabase.getInstance().getWithLoadAwsUserCertificateArnMap().get(usedEndPoint);
        if (awsUserCertificateInfo == null)
            return;
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsPolicyAttach(
                new RequestAwsPolicy(awsUserCertificateInfo.getCertificateArn(), usedEndPoint, deviceUUID),
                (BackendRestCmdModel.AwsPolicyAttachCallbackEvent event) -> {
                    this.handlePolicyAttachResult(activity, event);
                });
    }

    private void handlePolicyAttachResult(Activity activity, BackendRestCmdModel.AwsPolicyAttachCallbackEvent event) {
        // The write targets the field bluetoothAddress rather than the address passed to
        // requestDeviceCertificate. It needs the device certificate response already stored, and
        // its outcome returns as a write event to the Bluetooth handler.
        if (HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null) == false)
            return;

        if (event.getResponse() == null
                || bluetoothAddress == null
                || bluetoothViewModel == null
                || certificateCreateResponse == null)
            return;
        Debug.w("WBT處理流程__WIFI設定頁__步驟7.1A__開始寫憑證 = "
                + bluetoothAddress);
        policyAttachResponse = event.getResponse().body();
        bluetoothViewModel.writeAwsDeviceCertificate(activity, bluetoothAddress, certificateCreateResponse);
    }
}
