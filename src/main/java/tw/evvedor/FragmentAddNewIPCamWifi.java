/*
 * Handles the last stage of adding an IP camera over Wi-Fi. Once the inherited Wi-Fi setup
 * succeeds, it asks the backend for device info, stores or updates the device locally, fixes its
 * warranty code when the info is incomplete, and opens the device. An add-device callback event
 * clears `processing` and returns to the device manager page. Backend error -1136 starts an owner
 * lookup tracked by `pendingUid`, which ends in the owner dialog, and a setup failure shows a
 * notice dialog. On both dialogs, confirm replays the access point kept in `wifiAp2` and cancel
 * leaves for the device manager.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.selvitro.model.connection.IpsConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.PKWarrantyCode;
import tw.lanmeto.log.Debug;

public class FragmentAddNewIPCamWifi extends FragmentWifiSetting {
    /**
     * Uid with a device-user request outstanding; DeviceUserCallbackEvent replies for any other
     * uid are ignored.
     */
    public String pendingUid;
    /**
     * Guards openDevice against re-entry; only the DeviceAddCallbackEvent handler sets it back to
     * false.
     */
    public boolean processing = false;
    public DialogMessage notifyDialog = null;
    /**
     * Last access point handed to onWifiApChanged before setup finished, kept so either dialog's
     * confirm button can retry with it.
     */
    public IWifiAp wifiAp2;
    public DialogMessage ownerDialog = null;

    /**
     * Synchronized and flag-checked, so repeated calls are dropped until an add-device callback
     * clears `processing`.
     */
    public final synchronized void openDevice(PKDevice device) {
        if (processing) {
            return;
        }

        // Set before the context check, so the flag is raised even when the method returns early.
        processing = true;

        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        PKApplication.startDevice(device, true, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceAddCallbackEvent event) {
        processing = false;

        if (!HttpURLConnectionModel.checkNoThrowable(event, null)) {
            if (countingDialog != null && countingDialog.isShowing()) {
                countingDialog.dismiss();
            }
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
            return;
        }

        // On an error response the custom handler maps -1136 to an owner lookup and -1102 to a
        // message dialog; for these and any other failure the method returns here, staying on this
        // page.
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
            @Override
            public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String errorMessage, int errorCode) {
                if (event.getErrorResponseBody() != null) {
                    if (event.getErrorResponseBody().getErrorCode() == -1136) {
                        // A null event makes checkOwner record the uid as pending and request its
                        // device user instead of showing the dialog.
                        handleUserCallback(FragmentAddNewIPCamWifi.this, null);
                        return true;
                    } else if (event.getErrorResponseBody().getErrorCode() == -1102) {
                        showMessage(FragmentAddNewIPCamWifi.this, getString(2131887437));
                        return true;
                    }
                }
                return false;
            }
        })) {
            return;
        }


        if (countingDialog != null && countingDialog.isShowing()) {
            countingDialog.dismiss();
        }
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceInfoCallbackEvent event) {
        Context context = getContext();

        if(context != null && uid != null && connection != null && deviceName != null && event.getResponse() != null) {
            // The UART listener is cleared before the device is added or updated; if that returns
            // null and a listener is set again by then, the method returns without logging.
            connection.setUartListener(null);
            PKDevice device = DeviceManagerModel.addOrUpdateDevice(context, connection, deviceName, null);

            if (device != null) {

                // The warranty code is fixed in three cases: the default check fails, the response
                // is unsuccessful (codes other than 404 are also logged), or the body has an empty
                // product type or serial id. The device is opened in every case.
                if (HttpURLConnectionModel.checkNoThrowableWithDefault(context, event, null)) {
                    if (!HttpURLConnectionModel.checkResponse(event, null)){
                        if(event.getResponse() != null) {
                            if (event.getResponse().code() != 404){
                                Debug.logError("Received known response, need double check, response code = " + event.getResponse().code());
                            }
                        }
                        PKWarrantyCode.fixWarrantyCodeForUid(uid, deviceName);
                    }
                    // response不為null,而且productType,serailId可能為空
                    else if(event.getResponse().body().getProductType().equals("") || event.getResponse().body().getSerialId().equals("")){
                        PKWarrantyCode.fixWarrantyCodeForUid(uid, deviceName);
                    }
                } else {
                    PKWarrantyCode.fixWarrantyCodeForUid(uid, deviceName);
                }
                // Hands off to openDevice, whose add-device reply arrives at the handler above.
                openDevice(device);
                return;
            } else {
                if (connection.getUartListener() != null) {
                    return;
                }
            }

            Debug.invalidPrecondition();
            return;
        }

        Debug.invalidPrecondition();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        // Replies for any uid other than the pending one are dropped. Because checkOwner receives
        // a non-null event, this path always ends in the owner dialog.
        if (!event.getUid().equals(pendingUid)) {
            return;
        }

        HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null);
        checkOwner(event);
    }

    @Override
    public int getMaxRetryCount() {
        // IP connections get 25 retries; other connection types keep the parent's count.
        if (connection instanceof IpsConnection) {
            return 25;
        }

        return super.getMaxRetryCount();
    }

    @Override
    public void onSetupSuccess() {
        // The device-info reply is handled by the DeviceInfoCallbackEvent subscriber.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(uid, null);
    }

    @Override
    public void onSetupFailure() {
        showNotifyDialog();
    }

    @Override
    public boolean startConnectDevice() {
        // Returns false and logs when there is no connection; otherwise starts a session and
        // reports true.
        if (connection == null) {
            Debug.invalidPrecondition();
            return false;
        }

        connection.startSess();

        return true;
    }

    @Override
    public boolean reconnectDevice() {
        if (connection == null) {
            Debug.invalidPrecondition();
            return false;
        }

        connection.restartSess();

        return true;
    }

    @Override
    public void onWifiApChanged(IWifiAp wifiAp) {
        // After setup has finished, a changed access point only re-requests device info. Before
        // that, the access point is stored for dialog retries and setup runs through the parent.
        if (setupFinished) {
            onSetupSuccess();
        } else {
            wifiAp2 = wifiAp;
            super.onWifiApChanged(wifiAp);
        }
    }

    @Override
    public void refreshWifiList() {
        // A scan starts only when the connection status is 1002; independently, a connection that
        // is not ready sends the user back to the device manager.
        if (connection != null && connection.getStatus() == 1002) {
            startScan();
        }

        if (!isConnectionReady()) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Visible dialogs are dismissed allowing state loss because the view is already being torn
        // down.
        if (notifyDialog != null && notifyDialog.isVisible()) {
            notifyDialog.dismissAllowingStateLoss();
        }
        if (ownerDialog != null && ownerDialog.isVisible()) {
            ownerDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public String getFragmentTitle() {
        // The IP camera string fills the placeholder in the setup title.
        return String.format(getString(R.string.setup_device_title), getString(R.string.ip_camera));
    }

    /**
     * Stores the uid and device name in the arguments bundle under the keys "Uid" and "Lan Search
     * Device Name".
     */
    public static FragmentAddNewIPCamWifi newInstance(String uid, String lanSearchDeviceName) {
        Bundle arguments = new Bundle();
        arguments.putString("Uid", uid);
        arguments.putString("Lan Search Device Name", lanSearchDeviceName);

        FragmentAddNewIPCamWifi fragment = new FragmentAddNewIPCamWifi();
        fragment.setArguments(arguments);

        return fragment;
    }

    private void onOwnerDialogCancel(View v) {
        ownerDialog.dismiss();
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
    }

    private  void onOwnerDialogConfirm(View v) {
        // Without a stored access point there is nothing to retry, so the dialog only closes and
        // logs.
        if (wifiAp2 == null) {
            ownerDialog.dismiss();
            Debug.invalidPrecondition();
            return;
        }

        ownerDialog.dismiss();
        onWifiApChanged(wifiAp2);
    }

    private void onNotifyDialogConfirm(View v) {
        if (wifiAp2 == null) {
            notifyDialog.dismiss();
            Debug.invalidPrecondition();
            return;
        }

        notifyDialog.dismiss();
        onWifiApChanged(wifiAp2);
    }

    private void onNotifyDialogCancel(View v) {
        notifyDialog.dismiss();
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
    }

    /**
     * Does nothing while the dialog is visible. Confirm retries with `wifiAp2`, and the "don't
     * bind" button leaves for the device manager.
     */
    public final void showNotifyDialog() {
        if (notifyDialog != null && notifyDialog.isVisible()) {
            return;
        }


        notifyDialog = DialogMessage.create();
        notifyDialog.setTitleText(getString(R.string.notice))
                .setMessage(getString(R.string.warranty_register_fail_change_wifi_password))
                .setPositiveButton(getString(R.string.confirm), this::onNotifyDialogConfirm)
                .setNegativeButton(getString(R.string.dont_bind), this::onNotifyDialogCancel)
                .showDialog(getChildFragmentManager());
    }

    public final void showMessageDialog(String message) {
        if (ownerDialog != null && ownerDialog.isVisible()) {
            return;
        }

        // Touching outside cannot dismiss this dialog. Its positive button is labelled cancel and
        // leaves; the neutral button confirms and retries with `wifiAp2`.
        ownerDialog = DialogMessage.create();
        ownerDialog.setTouchOutsideCancelable(false);
        ownerDialog.setTitleText(getString(R.string.notice))
                .setMessage(message)
                .setPositiveButton(getString(R.string.cancel), this::onOwnerDialogCancel)
                .setNeutralButton(getString(R.string.confirm), this::onOwnerDialogConfirm)
                .showDialog(getChildFragmentManager());
    }

    public final void checkOwner(BackendRestCmdModel.DeviceUserCallbackEvent event) {
        // Runs in two passes. With a uid and a null event it records `pendingUid` and requests the
        // device user. The reply calls back with a non-null event, and any non-null event, or a
        // null uid, shows the owner dialog.
        if (uid == null || event != null) {
            String owner = "";
            // The owner account is logged only when the event matches both uid and pendingUid and
            // carries an admin user; otherwise it logs an empty string.
            if (event != null && event.getUid().equals(uid) && event.getUid().equals(pendingUid)
                    && event.getResponse() != null && event.getResponse().body() != null
                    && event.getResponse().body().getAdminUser() != null) {
                owner = event.getResponse().body().getAdminUser().account;
            }

            Debug.logSimple(uid + ", already has owner, owner = " + owner);
            showMessageDialog(getString(R.string.register_failed_IPcam_owner));
            return;
        }

        pendingUid = uid;
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(pendingUid, null);
    }

    /**
     * Static wrappers let the anonymous error handler in the add-device callback reach these
     * instance methods.
     */
    public static void handleUserCallback(FragmentAddNewIPCamWifi thisObj, BackendRestCmdModel.DeviceUserCallbackEvent event) {
        thisObj.checkOwner(event);
    }

    public static void showMessage(FragmentAddNewIPCamWifi thisObj, String message) {
        thisObj.showMessageDialog(message);
    }
}
