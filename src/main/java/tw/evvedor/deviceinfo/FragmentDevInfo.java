/*
 * Shows a two-column list of information for one device, keyed by the UID passed to newInstance,
 * and drives that device's firmware checks and upgrades. onStart registers with EventBus and calls
 * refreshDeviceInfo, which asks the connection for fresh data. PtDevInfoUpdateEvent results then
 * trigger checkFirmwareUpgrade and adapter redraws. Adapter item clicks arrive as events and open
 * confirmation, countdown, verifying and result dialogs, while upgrade progress comes back through
 * firmware-state, firmware-finished, UART and OTA status events. Shared flags (moduleFwChecked,
 * deviceFwChecked, otaIdle) and three Handler fields carry state between these callbacks, and
 * onStop and onDestroyView unregister and cancel pending work.
 */
package tw.evvedor.deviceinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydara.entity.HttpResult;
import com.cydara.subscribers.SubscriberListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.backend.RequestAwsNotify;
import tw.selvitro.model.command.PkResetV1;
import tw.selvitro.model.connection.AphcamConnection;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IViewIPCamConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.events.PtDevInfoUpdateEvent;
import tw.selvitro.model.events.PtFirmwareUpdateFinishedEvent;
import tw.selvitro.model.events.PtFirmwareUpdateStateEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.TpnsRestCmdModel;
import tw.selvitro.model.utils.EnableState;
import tw.solbelio.wrapper.DevSetupService;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.evvedor.DevInfoAdapter;
import tw.evvedor.DialogCounting;
import tw.evvedor.DialogMessage;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.ToastWithErrorLog;
import tw.evvedor.devicecontrol.BaseFragmentDevice;
import tw.evvedor.devicecontrol.FragmentDeviceChowCamChowBell;
import tw.evvedor.devicecontrol.FragmentDeviceGate;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

public class FragmentDevInfo extends Fragment {
    /**
     * OTA timeout in seconds; it is copied into otaTimeoutSeconds, which sizes otaTimer.
     */
    private static final int TIME_UPGRADE = 600;
    public String deviceUid = null; // Device UID
    public PKDevice device = null;
    /**
     * Read from the "Product Index" argument in onCreate, defaulting to 1, and handed to
     * DevInfoAdapter.
     */
    public int productIndex = 1;
    /**
     * Stays -1 unless onCreateView finds that the current device fragment is a FragmentDeviceGate
     * (1) or a FragmentDeviceChowCamChowBell (2); the value is passed to the adapter.
     */
    public int controlIndex = -1;
    public boolean otaRunning = false;
    /**
     * Once true, checkModuleFirmware returns false without doing any work. Only
     * refreshDeviceInfo(true) resets it, so the module check finishes at most once per forced
     * refresh.
     */
    public boolean moduleFwChecked = false;
    /**
     * Once true, checkDeviceFirmware returns false at once; like the module flag, only
     * refreshDeviceInfo(true) clears it.
     */
    public boolean deviceFwChecked = false;
    /**
     * Starts true; the first OTA status 1 seen while true starts otaTimer and sets it false, and
     * status 16 sets it true again. While it is true, an incoming status 16 is ignored.
     */
    public boolean otaIdle = true;
    public Context context = null;
    public RecyclerView recyclerView = null;
    public DevInfoAdapter adapter = null;
    /**
     * Cached from the device in onCreateView. timeSyncRunnable, readDeviceInfoDelayed and the OTA
     * status handler use this copy rather than looking the device up again.
     */
    public IConnection deviceConnection = null;
    public Handler timeSyncHandler = new Handler();
    // periodically syncs the time of IP cams while the connection is established
    public Runnable timeSyncRunnable = new Runnable() {
        @Override
        public void run() {
            PKDevice device = PKApplication.getDevice(deviceUid);
            if (device == null) {
                Debug.traceCaller();
                return;
            }
            // Removing pending posts first keeps at most one scheduled run, even when onCreateView
            // and refreshDeviceInfo both post this runnable.
            timeSyncHandler.removeCallbacks(timeSyncRunnable);
            // Any status other than 1002 ends the cycle; it resumes only when refreshDeviceInfo or
            // onCreateView posts the runnable again.
            if (deviceConnection.getStatus() != 1002) {
                return;
            }
            if (deviceConnection instanceof IViewIPCamConnection) {
                IViewIPCamConnection camConnection = (IViewIPCamConnection) deviceConnection;
                camConnection.syncTimeConfig();
                // Re-arms itself every 5,000 ms; other connection types get no further runs.
                timeSyncHandler.postDelayed(timeSyncRunnable, 5000);
            }
        }
    };
    public ProgressBar progressBar;
    public Handler closeHandler = new Handler();
    /**
     * Posted 3,000 ms after a successful type 3 finish. It does nothing if the completion dialog
     * is already gone; otherwise it closes the dialog and leaves the page through the back action.
     */
    public Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            if (upgradeCompleteDialog == null || !upgradeCompleteDialog.isVisible()) return;
            upgradeCompleteDialog.dismissAllowingStateLoss();
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };
    public DialogMessage gateFwWarningDialog;
    public DialogMessage moduleFwWarningDialog;
    public DialogCounting upgradingDialog;
    public DialogCounting verifyingDialog;
    public DialogCounting otaCountdownDialog;
    public DialogMessage restartDialog;
    public DialogMessage upgradeCompleteDialog;
    public DialogMessage upgradeFailedDialog;
    public DialogMessage mcuUpgradeFailedDialog;
    public Handler gateStatusHandler = new Handler();
    /**
     * onCreateView runs this once directly to request the gate status; onDestroyView removes any
     * pending post of it.
     */
    public Runnable gateStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (device == null) return;
            device.readGateStatus();
        }
    };
    public int otaTimeoutSeconds = TIME_UPGRADE;
    /**
     * Built once with the fragment from otaTimeoutSeconds, so 600 s gives a 600,000 ms countdown
     * ticking every 1,000 ms. Changing otaTimeoutSeconds later does not affect it. onStop and
     * onDestroyView cancel it, and the next first status 1 after the page returns starts it again.
     */
    public CountDownTimer otaTimer = new CountDownTimer(otaTimeoutSeconds * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time. For example, 597,400 ms gives 597, a
            // multiple of 3, so a device info read is scheduled 500 ms later; this polls the
            // device roughly every third second of the countdown.
            long sec = millisUntilFinished / 1000;
            Debug.w("OTA time remaining: " + sec);
            if (sec % 3 == 0) {
                Debug.w("OTA 讀取設備資訊2");
                readDeviceInfoDelayed(500);
            }
        }

        @Override
        public void onFinish() {
            // Reached only if 600 s pass without a status that cancels the timer. The countdown
            // dialog closes, one more read is scheduled after 1,000 ms, and the toast uses the
            // same string resource as the failure dialog's title. otaIdle stays false here, so a
            // later status 1 schedules reads instead of starting this timer again.
            Debug.w("OTA Timeout");
            if (otaCountdownDialog != null) {
                otaCountdownDialog.dismiss();
            }
            readDeviceInfoDelayed(1000);
            otaRunning = false;
            Toast toast = Toast.makeText(getContext(), 2131886486, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    };

    public FragmentDevInfo() {
        // Required empty public constructor
    }

    /**
     * Returns null when the UID is unknown or the device has no connection, so callers must check
     * the result before adding the fragment. The argument keys "Uid" and "Product Index" must
     * match the ones onCreate reads.
     */
    public static FragmentDevInfo newInstance(String deviceUID, int index) {
        PKDevice device = PKApplication.getDevice(deviceUID);
        if (device == null || device.getConnection() == null) {
            Debug.traceCaller();
            return null;
        }

        FragmentDevInfo fragment = new FragmentDevInfo();
        Bundle args = new Bundle();
        args.putString("Uid", deviceUID);
        args.putInt("Product Index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the device's connection for fresh data and, for some connection types, re-runs
     * subscriptions. With bCheckFwUpdate true, it first wipes the cached firmware state on the
     * fragment, the device and the connection, so the next PtDevInfoUpdateEvent runs both firmware
     * checks from scratch. onStart calls it with false and the refresh menu item with true.
     */
    public void refreshDeviceInfo(boolean bCheckFwUpdate) {
        final PKDevice pkDevice = PKApplication.getDevice(deviceUid);
        if (pkDevice == null) {
            Debug.traceCaller();
            return;
        }
        final IConnection connection = pkDevice.getConnection();
        if (connection == null) {
            Debug.traceCaller();
            return;
        }

        // Remove-then-post restarts the time sync cycle with exactly one pending run.
        timeSyncHandler.removeCallbacks(timeSyncRunnable);
        timeSyncHandler.post(timeSyncRunnable);

        if (bCheckFwUpdate) {
            moduleFwChecked = false;
            connection.clearIsModuleFwNeededUpgrade();
            connection.clearFwVersion();
            deviceFwChecked = false;
            pkDevice.clearFirmwareUpdatable();
            connection.clearDeviceInfo();
        }

        if (connection instanceof Wbt01Connection) {
            Wbt01Connection wbt01Connection = (Wbt01Connection) connection;
            // For Wbt01, the session is restarted and the notification subscription is requested
            // again for this single UID, using the token from TpnsRestCmdModel.
            wbt01Connection.restartSess();

            ArrayList<String> devUidArray = new ArrayList<>();
            devUidArray.add(wbt01Connection.getUID());
            RequestAwsNotify reqAwsNotify = new RequestAwsNotify(devUidArray, TpnsRestCmdModel.getFcmToken());

            tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsNotifySubscribe(reqAwsNotify, new BackendRestCmdModel.IAwsNotifySubscribeCallbackHandleInUIThread() {
                @Override
                public void onFinished(BackendRestCmdModel.AwsNotifySubscribeCallbackEvent event) {

                    // Codes 200, 201 and 304 all count as subscribed: the device's notification
                    // enable state gets its target bit set and its running bit cleared, and the
                    // whole list is redrawn. Any other code is shown in a logged toast; a missing
                    // response is only logged.
                    if (event.getResponse() != null && (event.getResponse().code() == 201
                            || event.getResponse().code() == 200
                            || event.getResponse().code() == 304)) {
                        Debug.w("設備資訊頁__U83 註冊推播完成 = " + deviceUid);
                        pkDevice.setDeviceNotificationEnableState(new EnableState.Builder(pkDevice.getDeviceNotificationEnableState())
                                .setEnableStateMeetTargetBit(true)
                                .setEnableStateRunningBit(false)
                                .build()
                                .getEnableStateValue());
                        adapter.notifyDataSetChanged();
                    } else if (event.getResponse() != null) {
                        Debug.w("設備資訊頁__U83 註冊推播失敗 = " + event.getResponse().code());
                        ToastWithErrorLog.makeLoggedToast(context, "Register Notification Error = " + event.getResponse().code(), "", Toast.LENGTH_LONG).show();
                    } else {
                        Debug.error("Register Notification Error by no response content");
                    }
                }
            });
        }

        // Every connection type gets a device info read; the branches below add type-specific
        // work.
        connection.readDeviceInfo();

        if (connection instanceof PKRdtConnection) {
            // Board info is requested on a separate thread one second after the device info read.
            // If the sleep is interrupted, the stack trace is printed and the read still happens.
            new Thread(
                    () -> {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ((PKRdtConnection) connection).readBoardInfo();
                    }
            ).start();
        } else if (connection instanceof GWellDoorBellConnection) {
            GWellDoorBellConnection gwellConnection = (GWellDoorBellConnection) connection;

            // The add-device and notify subscription is retried on a forced refresh or when the
            // last attempt did not succeed. Both callbacks post an update event, and if the call
            // reports that it could not start, the event is posted directly. A retry therefore
            // always ends in at least one update event.
            boolean bNeedToRetryCheckDdns = bCheckFwUpdate || !gwellConnection.isNotifySuccess();
            if (bNeedToRetryCheckDdns && !gwellConnection.startAddDeviceAndSubscribeNotify(
                    pkDevice.getDisplayName(),
                    pkDevice.getSuccessfulResponseOwnerDeviceUserRelationship(),
                    new GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void>() {
                        @Override
                        public void onResponse(IActionInfo iActionInfo, IActionResponse iActionResponse, int i) {
                            postDevInfoUpdate(connection);
                        }

                        @Override
                        public void onFailure(IActionInfo iActionInfo, Throwable throwable) {
                            postDevInfoUpdate(connection);
                        }

                    }
            )) {
                // 無法啟動 gwellConnection.startAddDeviceAndSubscribeNotify 時，自行發送 PtDevInfoUpdateEvent
                postDevInfoUpdate(connection);
            }

            // Same pattern for the library-level binding, retried when forced or when the library
            // is not connected. onStart, onError and onNext each post an update event, so one
            // binding can trigger more than one firmware check pass.
            bNeedToRetryCheckDdns = bCheckFwUpdate || !GWellDoorBellLib.isConnected();
            if (bNeedToRetryCheckDdns && !GWellDoorBellLib.bindDeviceListener(
                    new SubscriberListener<HttpResult>() {
                        @Override
                        public void onStart() {
                            postDevInfoUpdate(connection);
                        }

                        @Override
                        public void onError(String errorType, Throwable e) {
                            postDevInfoUpdate(connection);
                        }

                        @Override
                        public void onNext(HttpResult httpResult) {
                            postDevInfoUpdate(connection);
                        }
                    }
            )) {
                // 無法啟動 GWellDoorBellLib.bindDeviceListener 時，自行發送 PtDevInfoUpdateEvent
                postDevInfoUpdate(connection);
            }
        }
    }

    /**
     * Type 0 makes this fragment's own handler run checkFirmwareUpgrade and redraw the whole list,
     * provided the fragment is registered at that moment.
     */
    public final void postDevInfoUpdate(IConnection connection) {
        EventBus.getDefault().post(new PtDevInfoUpdateEvent(connection.getUID(), 0));
    }

    /**
     * Creates a Handler on the calling thread's Looper, so callers must run on a Looper thread, as
     * the main-thread callbacks here do. The post is not kept in a field, so onStop and
     * onDestroyView do not cancel it; the read goes through the cached deviceConnection.
     */
    public final void readDeviceInfoDelayed(int sleepTimeMillis) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceConnection.readDeviceInfo();
            }
        }, sleepTimeMillis);

    }

    /**
     * Shown when a UART response contains "ACK MCU OTA". A dialog already on screen is left alone,
     * and nothing is shown before onCreateView sets context. The dialog cannot be cancelled; only
     * the type 3 finished-event path dismisses it.
     */
    public final void showVerifyingDialog() {
        if (verifyingDialog != null) {
            if (verifyingDialog.isShowing()) return;
        }

        if (context == null) {
            Debug.traceCaller();
            return;
        }

        verifyingDialog = new DialogCounting(context, 2131951905, 2131886527);
        verifyingDialog.setContentView(2131558496);
        verifyingDialog.setCancelable(false);
        verifyingDialog.show();
    }

    /**
     * Same guards as the verifying dialog. It stays up until a PtFirmwareUpdateFinishedEvent for
     * this device dismisses it.
     */
    public final void showUpgradingDialog() {
        if (upgradingDialog != null) {
            if (upgradingDialog.isShowing()) return;
        }

        if (context == null) {
            Debug.traceCaller();
            return;
        }

        upgradingDialog = new DialogCounting(context, 2131951905, 2131886564);
        upgradingDialog.setContentView(2131558496);
        upgradingDialog.setCancelable(false);
        upgradingDialog.show();
    }

    /**
     * Offers retry or cancel after a module upgrade fails. Retry calls startModuleFirmwareUpgrade
     * again and reopens this dialog if that fails, so the user stays here until a start succeeds
     * or they cancel.
     */
    public final void showUpgradeFailedDialog() {
        if (upgradeFailedDialog != null && upgradeFailedDialog.isVisible()) return;

        if (context == null) {
            Debug.traceCaller();
            return;
        }

        upgradeFailedDialog = DialogMessage.create();
        upgradeFailedDialog.setTitleText(getString(2131886486))
                .setPositiveButton(getString(2131886562), view -> onUpgradeFailedRetry(view))
                .setNegativeButton(getString(2131887518), view -> onUpgradeFailedCancel(view))
                .showDialog(getChildFragmentManager());
        upgradeFailedDialog.setCancelable(false);
    }

    private void onUpgradeFailedRetry(View view) {
        upgradeFailedDialog.dismissAllowingStateLoss();
        PKDevice device = PKApplication.getDevice(deviceUid);
        if (device == null) {
            Debug.traceCaller();
            return;
        }

        if (device.startModuleFirmwareUpgrade()) {
            showUpgradingDialog();
        } else {
            showUpgradeFailedDialog();
        }
    }

    /**
     * Cancel sends a synchronous PkResetV1 over UART and only then stops the session, so the reset
     * goes out while the session is still open; PtDeviceAddEvent follows.
     */
    private void onUpgradeFailedCancel(View view) {
        upgradeFailedDialog.dismissAllowingStateLoss();
        IConnection connection = PKApplication.getConnection(deviceUid);
        if (connection == null) {
            Debug.traceCaller();
            return;
        }

        connection.sendUartCmdSync(new PkResetV1());
        connection.stopSess();

        // trigger user to add this device again under device manager.
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    /**
     * Shown after a successful type 1 finish; its single button dismisses the dialog and posts
     * PtDeviceAddEvent.
     */
    public final void showRestartDialog() {
        if (restartDialog != null && restartDialog.isVisible()) return;

        if (context == null) {
            Debug.traceCaller();
            return;
        }

        restartDialog = DialogMessage.create();
        restartDialog.setTitleText(getString(2131886563))
                .setPositiveButton(getString(2131887595), view -> onRestartClicked(view))
                .showDialog(getChildFragmentManager());
        restartDialog.setCancelable(false);
    }

    private void onRestartClicked(View view) {
        restartDialog.dismissAllowingStateLoss();

        // trigger user to add this device again under device manager.
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    /**
     * Reached from the adapter's module upgrade item. Wbt01 connections go through a warning
     * dialog and start only on confirm. Aphcam and all other connections start at once, stopping
     * time sync and showing the upgrading dialog on success. Only the generic branch shows the
     * failure dialog when the start fails; an Aphcam start failure shows nothing.
     */
    public final void upgradeModuleFirmware() {
        PKDevice pkDevice = PKApplication.getDevice(deviceUid);
        if (pkDevice == null) {
            Debug.traceCaller();
            return;
        }
        if (pkDevice.getConnection() instanceof Wbt01Connection) {
            showModuleFwWarningDialog();
        } else if (pkDevice.getConnection() instanceof AphcamConnection) {
            if (pkDevice.startModuleFirmwareUpgrade()) {
                timeSyncHandler.removeCallbacks(timeSyncRunnable);
                showUpgradingDialog();
            }
        } else if (pkDevice.startModuleFirmwareUpgrade()) {
            timeSyncHandler.removeCallbacks(timeSyncRunnable);
            showUpgradingDialog();
        } else {
            showUpgradeFailedDialog();
        }
    }

    public final void showModuleFwWarningDialog() {
        if (moduleFwWarningDialog != null && moduleFwWarningDialog.isVisible()) return;

        if (context == null) {
            Debug.traceCaller();
            return;
        }

        moduleFwWarningDialog = DialogMessage.create();
        moduleFwWarningDialog.setTitleText(getString(2131886568))
                .setMessage(getString(2131886567))
                .setPositiveButton(getString(2131887590), view -> onModuleFwWarningConfirmed(view))
                .setNegativeButton(context.getString(2131887580), view -> onModuleFwWarningCancelled(view))
                .showDialog(getChildFragmentManager());
    }

    /**
     * Time sync is stopped before the upgrade starts. The countdown dialog appears before the
     * start call, and the call's result is ignored. Progress is then tracked only through OTA
     * status events, beginning with a device info read after 1,000 ms.
     */
    private void onModuleFwWarningConfirmed(View view) {
        timeSyncHandler.removeCallbacks(timeSyncRunnable);
        moduleFwWarningDialog.dismissAllowingStateLoss();

        PKDevice pkDevice = PKApplication.getDevice(deviceUid);
        if (pkDevice == null || pkDevice.getConnection() == null) {
            Debug.traceCaller();
            return;
        }

        showOtaCountdownDialog();

        pkDevice.startModuleFirmwareUpgrade();
        Debug.w("OTA 讀取設備資訊1");
        readDeviceInfoDelayed(1000);
    }

    /**
     * Left alone if already showing. OTA statuses 16 and 0, any unrecognised status, a timer
     * timeout and the MCU failure dialog all close it.
     */
    public final void showOtaCountdownDialog() {
        if (otaCountdownDialog != null) {
            if (otaCountdownDialog.isShowing()) return;
        }

        if (context == null) {
            Debug.traceCaller();
            return;
        }

        otaCountdownDialog = new DialogCounting(context, 2131951905, 2131887170);
        otaCountdownDialog.setContentView(2131558496);
        otaCountdownDialog.setCancelable(false);
        otaCountdownDialog.show();
    }

    private void onModuleFwWarningCancelled(View view){
        moduleFwWarningDialog.dismissAllowingStateLoss();
    }

    /**
     * Confirmation step for the gate firmware upgrade, opened when the adapter's gate upgrade item
     * is clicked.
     */
    public final void showGateFwWarningDialog() {
        if (gateFwWarningDialog != null && gateFwWarningDialog.isVisible()) return;

        if (context == null) {
            Debug.traceCaller();
            return;
        }
        gateFwWarningDialog = DialogMessage.create();
        gateFwWarningDialog.setTitleText(getString(2131886529))
                .setMessage(getString(2131886528))
                .setPositiveButton(getString(2131886309), view -> onGateFwWarningConfirmed(view))
                .setNegativeButton(context.getString(2131887518), view -> onGateFwWarningCancelled(view))
                .showDialog(getChildFragmentManager());
    }

    /**
     * A start that fails at once opens the MCU failure dialog; a start that succeeds is followed
     * through UART, update-state and finished events.
     */
    private void onGateFwWarningConfirmed(View view) {
        timeSyncHandler.removeCallbacks(timeSyncRunnable);
        gateFwWarningDialog.dismissAllowingStateLoss();
        PKDevice pkDevice = PKApplication.getDevice(deviceUid);
        if (pkDevice == null || pkDevice.getConnection() == null) {
            Debug.traceCaller();
            return;
        }

        if (!pkDevice.startFirmwareUpdate()) {
            showMcuUpgradeFailedDialog();
        }
    }

    private void onGateFwWarningCancelled(View view){
        gateFwWarningDialog.dismissAllowingStateLoss();
    }

    /**
     * Each call builds and shows a new dialog without checking for one already visible. It also
     * closes the OTA countdown dialog if one exists.
     */
    public final void showMcuUpgradeFailedDialog() {
        if (otaCountdownDialog != null) otaCountdownDialog.dismiss();
        mcuUpgradeFailedDialog = DialogMessage.create();
        mcuUpgradeFailedDialog.setTitleText(getString(2131886526))
                .setPositiveButton(getString(2131886562), view -> onMcuUpgradeRetry(view))
                .setNegativeButton(getString(2131887518), view -> onMcuUpgradeCancel(view))
                .showDialog(getChildFragmentManager());
    }

    /**
     * Retry reopens this same dialog if the start fails again.
     */
    private void onMcuUpgradeRetry(View view) {
        mcuUpgradeFailedDialog.dismissAllowingStateLoss();
        PKDevice pkDevice = PKApplication.getDevice(deviceUid);
        if (pkDevice == null || pkDevice.getConnection() == null) {
            Debug.traceCaller();
            return;
        }

        if (!pkDevice.startFirmwareUpdate()) {
            showMcuUpgradeFailedDialog();
        }
    }

    private void onMcuUpgradeCancel(View view) {
        mcuUpgradeFailedDialog.dismissAllowingStateLoss();
        // trigger user to add this device again under device manager.
        EventBus.getDefault().post(new PtDeviceAddEvent());
    }

    /**
     * Message-only dialog with no buttons; on the type 3 success path, closeRunnable closes it
     * three seconds after it appears.
     */
    public final void showUpgradeCompleteDialog() {
        if (upgradeCompleteDialog != null && upgradeCompleteDialog.isVisible()) return;

        if (context == null) {
            Debug.traceCaller();
            return;
        }

        upgradeCompleteDialog = DialogMessage.create();
        upgradeCompleteDialog.setMessage(getString(2131886530))
                .showDialog(getChildFragmentManager());
    }

    /**
     * Reads the UID and product index from the arguments; without arguments, deviceUid stays null.
     * An unknown device makes the activity go back, but the method continues after that call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            Debug.traceCaller();
            return;
        }
        deviceUid = getArguments().getString("Uid");
        productIndex = getArguments().getInt("Product Index", 1);
        PKDevice device = PKApplication.getDevice(deviceUid);
        if (device == null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131623945, menu);
    }

    /**
     * context is captured here and serves as the guard for every show dialog method. If the device
     * is gone, the bare view is returned without list or adapter setup, after asking the activity
     * to go back. Time sync starts here, and onStart's refreshDeviceInfo restarts it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = inflater.getContext();

        View view = inflater.inflate(2131558519, container, false);

        if (BaseFragmentDevice.getCurrentDevice() instanceof FragmentDeviceGate)
            controlIndex = 1;
        else if (BaseFragmentDevice.getCurrentDevice() instanceof FragmentDeviceChowCamChowBell)
            controlIndex = 2;

        PKDevice dev = PKApplication.getDevice(deviceUid);
        device = dev;
        if (dev == null) {
            Debug.traceCaller();
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return view;
        }
        deviceConnection = dev.getConnection();

        timeSyncHandler.post(timeSyncRunnable);

        progressBar = (ProgressBar) view.findViewById(2131362629);

        recyclerView = (RecyclerView) view.findViewById(2131362113);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        adapter = new DevInfoAdapter(context, deviceUid, productIndex, controlIndex, getChildFragmentManager());
        recyclerView.setAdapter(adapter);

        gateStatusRunnable.run();
        // Enables onCreateOptionsMenu so the refresh item appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gateStatusHandler.removeCallbacks(gateStatusRunnable);
        closeHandler.removeCallbacks(closeRunnable);
        if (otaTimer != null) {
            otaTimer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtDevInfoUpdateEvent event) {
        if (!deviceUid.equals(event.getUuid())) {
            return;
        }

        switch (event.getType()) {
            case 0:
            case 2:
                checkFirmwareUpgrade();
                adapter.notifyDataSetChanged();
                break;

            case 1:
                refreshBoardInfoItem();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here, with a forced firmware re-check; every item still
        // reaches the superclass.
        int id = item.getItemId();
        if (id == 2131361877) {
            refreshDeviceInfo(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an already registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshDeviceInfo(false);

        // Posted as sticky, so a title subscriber receives it even if it registers after this
        // post.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getResources().getString(2131887628)));

    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, events posted while the page is stopped are not delivered here.
        // Time sync and otaTimer are also stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        timeSyncHandler.removeCallbacks(timeSyncRunnable);
        if (otaTimer != null) {
            otaTimer.cancel();
        }
    }

    /**
     * Runs the module check first, and the device check only when the module check did not return
     * true. Example: on the first update event with no module upgrade pending, checkModuleFirmware
     * gets true from the device, sets moduleFwChecked and returns true, so the device check waits.
     * On the next event, moduleFwChecked short-circuits the module check and checkDeviceFirmware
     * runs.
     */
    public final synchronized void checkFirmwareUpgrade() {
        PKDevice pkDevice = PKApplication.getDevice(deviceUid);
        if (pkDevice == null || pkDevice.getConnection() == null) {
            Debug.traceCaller();
            return;
        }

        if (moduleFwChecked || !checkModuleFirmware(pkDevice)) {
            checkDeviceFirmware(pkDevice);
        }
    }

    /**
     * Returns true only when pkDevice.checkFirmwareUpgrade() returns true, which also marks the
     * check done. If the device already reports an update, the flag is set and only the firmware
     * row is redrawn. A false result leaves the flag clear, so the next update event tries again.
     * The caller ignores the return value.
     */
    public final synchronized boolean checkDeviceFirmware(PKDevice pkDevice) {
        if (deviceFwChecked) {
            return false;
        }

        if (pkDevice.isFirmwareUpdatable()) {
            deviceFwChecked = true;
            refreshDeviceFwItem();
            return false;
        }

        deviceFwChecked = pkDevice.checkFirmwareUpgrade();

        return deviceFwChecked;
    }

    /**
     * Returns true only when checkModuleFirmwareUpgrade() returns true; that result holds back the
     * device check for this pass. A connection already flagged as needing an upgrade marks the
     * check done, redraws the module row and returns false, so the device check runs in the same
     * pass.
     */
    public final synchronized boolean checkModuleFirmware(PKDevice pkDevice) {
        if (moduleFwChecked) {
            return false;
        }

        if (pkDevice.getConnection().isModuleFwNeededUpgrade()) {
            moduleFwChecked = true;
            refreshModuleFwItem();
            return false;
        }

        Debug.w("開始韌體更新檢查");

        moduleFwChecked = pkDevice.checkModuleFirmwareUpgrade();

        return moduleFwChecked;
    }

    /**
     * indexOfItem finds rows by string resource id. Here a result of 0 or below skips the redraw,
     * while the helpers below redraw any index from 0 up.
     */
    public final void refreshLowBatteryItem() {
        int posOfNoticeLowBattery= adapter.indexOfItem(2131886466);
        if (posOfNoticeLowBattery>0)
        {
            adapter.notifyItemChanged(posOfNoticeLowBattery);
        }

    }

    /**
     * A negative index skips the redraw.
     */
    public final void refreshDeviceFwItem() {
        int posOfNoticePkFwUpgrade= adapter.indexOfItem(2131886470);
        if (posOfNoticePkFwUpgrade>=0)
        {
            adapter.notifyItemChanged(posOfNoticePkFwUpgrade);
        }

    }

    public final void refreshModuleFwItem() {
        int posOfNoticeModuleFwUpgrade= adapter.indexOfItem(2131886495);
        if (posOfNoticeModuleFwUpgrade>=0)
        {
            adapter.notifyItemChanged(posOfNoticeModuleFwUpgrade);
        }

    }

    /**
     * Called for update events of type 1, which redraw only this row.
     */
    public final void refreshBoardInfoItem() {

        int posOfBoardInfo=  adapter.indexOfItem(2131886492);
        if (posOfBoardInfo>=0)
        {
            adapter.notifyItemChanged(posOfBoardInfo);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DevInfoAdapter.UpgradeModuleFwItemClickedEvent event) {
        upgradeModuleFirmware();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DevInfoAdapter.UpgradeGateFwItemClickedEvent event) {
        showGateFwWarningDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtFirmwareUpdateStateEvent event) {
        if (event.getStateCode() == 2) {
            if (verifyingDialog != null) {
                verifyingDialog.setMessageResId(2131886531);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtFirmwareUpdateFinishedEvent event) {
        if (!deviceUid.equals(event.getDeviceUid())) {
            return;
        }

        if (upgradingDialog != null) upgradingDialog.dismiss();

        switch (event.getFirmwareType()) {
            case 1: {
                if (event.getResultCode() == 0) {
                    showRestartDialog();
                } else {
                    showUpgradeFailedDialog();
                }
                break;
            }
            case 2: {
                if (event.getResultCode() == 0) {
                    // trigger user to add this device again under device manager.
                    EventBus.getDefault().post(new PtDeviceAddEvent());


                } else {
                    ToastWithErrorLog.makeLoggedToast(context, "Cannot start to upgrade, " + event.getResponse(),
                            "Cannot start to upgrade APHCAM", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 3: {
                int resultCode = event.getResultCode();
                if (resultCode == 0) {
                    Debug.w("設備資訊頁面事件 = PtFirmwareUpdateFinishedEvent.RESULT_CODE_SUCCESS");
                    // Success shows the completion dialog, clears the updatable flag and schedules
                    // closeRunnable after 3,000 ms, but only when a verifying dialog exists.
                    // Without one, meaning no "ACK MCU OTA" response was seen, a success result
                    // does nothing. Code -11 shows the MCU failure dialog; other codes do nothing.
                    if (verifyingDialog != null) {
                        verifyingDialog.dismiss();
                        showUpgradeCompleteDialog();
                        device.clearFirmwareUpdatable();
                        closeHandler.postDelayed(closeRunnable, 3000);
                    }
                } else if (resultCode == -11) {
                    Debug.w("設備資訊頁面事件 = PtFirmwareUpdateFinishedEvent.RESULT_CODE_FAIL_UNKNOWN_ISSUE");
                    if (verifyingDialog != null) verifyingDialog.dismiss();
                    showMcuUpgradeFailedDialog();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        if (device == null) return;

        Debug.w("設備資訊頁 UART response = " + event.getCommand());

        if (device.isLowBattery()) {
            refreshLowBatteryItem();
        }
        if (event.getCommand().contains("ACK MCU OTA")) {
            showVerifyingDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Wbt01Connection.AwsOTAStatusChangedEvent event) {
        Debug.w("收到 OTA shadow狀態 = " + event.getStatus());

        // While idle, a 16 returns before the switch and before checkFirmwareUpgrade, so it
        // neither closes the page nor triggers a check.
        if (otaIdle) {
            if (16 == event.getStatus()) {
                return;
            }
        }

        switch (event.getStatus()) {
            case 16: {
                if (otaCountdownDialog != null) {
                    otaCountdownDialog.dismiss();
                }
                otaRunning = false;
                if (otaTimer != null) {
                    otaTimer.cancel();
                }
                otaIdle = true;
                deviceConnection.clearIsModuleFwNeededUpgrade();
                Toast toast = Toast.makeText(getContext(), 2131886563, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            }
            case 1:
                showOtaCountdownDialog();
                otaRunning = true;
                if (otaIdle) {
                    Debug.w("OTA 開始倒數Timer");
                    otaIdle = false;
                    otaTimer.start();
                } else {
                    Debug.w("OTA 讀取設備資訊");
                    readDeviceInfoDelayed(1500);
                }
                break;
            case 0: {
                if (otaCountdownDialog != null) otaCountdownDialog.dismiss();
                EventBus.getDefault().post(new PtFirmwareUpdateFinishedEvent(deviceUid, 3, false, 0));
                otaRunning = false;
                if (otaTimer != null) {
                    otaTimer.cancel();
                }
                break;
            }
            default:
                if (otaCountdownDialog != null) {
                    otaCountdownDialog.dismiss();
                }
                otaRunning = false;
                if (otaTimer != null) {
                    otaTimer.cancel();
                }
                Toast toast = Toast.makeText(getContext(), getString(2131886486) + " " + event.getStatus(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
        }
        // Runs after every status that gets past the idle check, including 16 after the back
        // action has been requested.
        checkFirmwareUpgrade();
    }
}
