/*
 * Shows a list of notification switches and applies each change to push subscriptions and stored
 * preferences. onViewCreated creates the shared items list and its adapter. onStart posts the
 * toolbar title, registers on EventBus and rebuilds the rows through refreshNotifyItems; onStop
 * unregisters. A toggled switch arrives as an OnItemSwitchCheckedChangeEvent, is matched to its
 * row by position and title, and then drives Firebase, ThingHomeSdk push, doorbell subscriptions
 * or the keep-alive service. HTTP callback events for token registration, subscribe maps and
 * doorbell notify requests all end in handleCallbackEvent, which checks the response, rebuilds the
 * rows and dismisses the waiting dialog.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.messaging.FirebaseMessaging;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.sdk.api.IThingDataCallback;
import com.thingclips.smart.sdk.bean.push.PushType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.selvitro.model.http.TpnsRestCmdModel;
import tw.selvitro.model.utils.EnableState;
import tw.evvedor.Utility.BuildInfo;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.firebase.WrapperRemoteConfig;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.notify.PKKeepAppLiveService;
import tw.evvedor.notify.PKNotificationSubscriber;
import tw.lanmeto.log.Debug;

public class FragmentNotifyManager extends FragmentBasic {
    Unbinder unbinder;
    /**
     * Raw list of NotifyManagerItem rows, shared by reference with the adapter. It stays null
     * until onViewCreated, and refreshNotifyItems and the switch handler return early while it is
     * null. Switch events index into it by position, so the order in which rows are added matters.
     */
    List items;
    NotifyManagerAdapter adapter;

    @BindView(R.id.ll_alert_info)
    ConstraintLayout mAlertInfo;

    @BindView(R.id.iv_notification_list)
    ListView mIvNotificationList;

    /**
     * Reset to null each time the view is created.
     */
    @Nullable
    Toast toast;

    public FragmentNotifyManager() {
    }

    /**
     * Walks every known device's notification enable state and logs, by uuid, each device whose
     * state was never initialized.
     */
    private void logDeviceNotificationStates(Context context) {
        for (PKDevice device : PKApplication.getDeviceList()) {
            EnableState enableState = new EnableState(device.getDeviceNotificationEnableState());
            // An uninitialized state cannot be compared against its target, so the device is
            // logged as an error and skipped.
            if (!enableState.isInitialized()) {
                Debug.logError(
                        String.format("%s, ! isInitialized", device.getUuid()));
                continue;
            }
            if (enableState.isMeetTarget() == false && enableState.isRunning() == false) {
                String deviceNotificationMessage =
                        String.format(
                                "[%s] target = %s, but not meet.\n",
                                device.getUuid(),
                                enableState.isTargetIsEnable()
                        );

            }
        }
    }

    /**
     * Turns the ThingHomeSdk master push switch on or off. The alarm push type is set to the same
     * value only inside the success callback, so a failed master call leaves the alarm type
     * unchanged and is only logged.
     */
    private void SetPushStatus2(final boolean status) {
        ThingHomeSdk.getPushInstance().setPushStatus(status, new IThingDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

                Debug.logVerbose("Tuya推播總開關_設定狀態 =" + status);
                Debug.logVerbose("Tuya推播總開關_Result =" + result);
                setAlarmPushStatus(status);
            }

            @Override
            public void onError(String errorCode, String message) {
                Debug.logVerbose("Tuya推播總開關_設定失敗 = " + errorCode + "   ____ = " + message);
            }
        });
    }

    /**
     * Sets only the PUSH_ALARM type and is reached only from SetPushStatus2's success path. Both
     * outcomes are just logged; nothing is retried.
     */
    private void setAlarmPushStatus(final boolean status) {
        ThingHomeSdk.getPushInstance().setPushStatusByType(PushType.PUSH_ALARM, status, new IThingDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Debug.logVerbose("Tuya告警推播_設定狀態 = " + status);
            }

            @Override
            public void onError(String errorCode, String message) {
                Debug.logVerbose("Tuya告警推播_設定失敗 = " + errorCode + "   ____ = " + message);
            }
        });
    }

    /**
     * For each device that may be synced and whose connection is a GWellDoorBellConnection, starts
     * adding it and subscribing its notifications, passing its display name and its owner
     * relationship.
     */
    private void syncDoorBellConnections() {
        // [DOORBELL]
        // 如果未支援 door bell 功能，就不啦門鈴訊息。
        if (!FeatureAccessPriority.isGWellAbiSupported()) {
            return;
        }

        List<PKDevice> devices = PKApplication.getDeviceList();
        if (devices == null) {
            return;
        }
        for (PKDevice device : devices) {
            // The null check comes first, so the removal-bit call never runs on null. Devices
            // flagged for backend removal are skipped.
            boolean need = device != null  && !device.isNeedSyncBackendRemoveDeviceBit();
            if (!need) {
                continue;
            }

            // Other connection types have no doorbell subscription, so the cast below runs only
            // after this type check.
            if (!(device.getConnection() instanceof GWellDoorBellConnection)) {
                continue;
            }

            GWellDoorBellConnection doorBell = (GWellDoorBellConnection)device.getConnection();
            doorBell.startAddDeviceAndSubscribeNotify(
                device.getDisplayName(),
                device.getSuccessfulResponseOwnerDeviceUserRelationship(),
                null
            );
        }
    }

    /**
     * Rebuilds every row from scratch, using the system notification permission and stored
     * preferences, then tells the adapter. The order of the adds fixes the positions: 0 receive
     * notifications, 1 alarm/GDPR show name, 2 keep door bell server (only when that row is
     * present).
     */
    private void refreshNotifyItems(Context context) {
        if (adapter == null || items == null) {
            Debug.invalidPrecondition();
            return;
        }

        boolean isSystemNotifyEnabled = SystemServiceInfo.isNotificationEnabled(context);

        EnableState enableState = new EnableState(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState());

        // True when the target and the met state agree. For example, with the target enabled and
        // met the result is true. With the target enabled but not met it is false, so the first
        // row shows off even when system notifications are allowed.
        boolean isMeetTarget = enableState.isTargetIsEnable() == enableState.isMeetTarget();


        // An uninitialized state only triggers a long toast; the rows are still built from
        // whatever the state holds.
        if (!enableState.isInitialized()) {
            ToastWithErrorLog.makeLoggedToast(context, "Please set up notifications", "", android.widget.Toast.LENGTH_LONG).show();
        }

        items.clear();

        items.add(
            new NotifyManagerAdapter.NotifyManagerItem(
                getString(R.string.FragmentNotifyManager_message_receive_notify),
                getString(R.string.FragmentNotifyManager_message_receive_notify_text),
                isSystemNotifyEnabled && isMeetTarget
            )
        );

        // The second row reads the stored GDPR show-name flag but is forced off whenever system
        // notifications are disabled.
        items.add(
            new NotifyManagerAdapter.NotifyManagerItem(
                    getString(R.string.FragmentNotifyManager_alarm_title_before),
                    getString(R.string.FragmentNotifyManager_alarm_title_after),
                    isSystemNotifyEnabled?SharedPreferencesDatabase.getInstance().isGdprShowName():false
            )
        );

        WrapperRemoteConfig.ResponseNotifySettingsGet remoteConfig = WrapperRemoteConfig.getNotifySettings();
        if (remoteConfig != null) {
            remoteConfig.isDefaultSupportFeatureAutoScreenOn();
            if (remoteConfig.getNotSupportSystemAutoScreenOn() != null) {
                boolean isNotifyAutoScreenAllowed = remoteConfig.getNotSupportSystemAutoScreenOn().containsKey(BuildInfo.getManufacturer()) == false;
            }
        }


        // The third row appears only when remote config exists, marks keep-connected as supported
        // by default, and the GWell ABI is supported. Its checked state is the stored
        // keep-connected flag.
        if (remoteConfig != null && remoteConfig.isDefaultSupportFeatureKeepGwellServerConnected()) {
            // [DOORBELL]
            // 如果未支援 door bell 功能，就不啦自動保持連線功能。
            if (FeatureAccessPriority.isGWellAbiSupported()) {

                items.add(
                    new NotifyManagerAdapter.NotifyManagerItem(
                            "Keep door bell server",
                            "",
                            SharedPreferencesDatabase.getInstance().getWithLoadIsKeepGWellServerConnected()
                    )
                );
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the annotated views through ButterKnife into an Unbinder that is released in
     * onDestroyView. setHasOptionsMenu makes onCreateOptionsMenu run so the menu is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notify_manager, container, false);
        unbinder = ButterKnife.bind(this, v);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notify_manager, menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields. A second unbind on the same binding throws, so
        // this must run once per bind.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        // The title is posted sticky, so a toolbar subscriber that registers later still receives
        // it.
        super.onStart();

        // 更新 Toolbar 的標題
        EventBus
            .getDefault()
            .postSticky(
                new PtFragmentTitleUpdate(
                    getString(R.string.FragmentNotifyManager_message_receive_notify)
                )
            );

        // The guard keeps the fragment from registering twice when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The context check comes after registration, so onStop still has a registration to undo
        // even when the refresh is skipped.
        if (getContext() == null) {
            Debug.invalidPrecondition();
            return;
        }

        refreshNotifyItems(getContext());

        logDeviceNotificationStates(getContext());
    }

    /**
     * Unregistering here pairs with onStart, so events are delivered only while the fragment is
     * started.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }
        // A new list and adapter are created for each new view. The rows stay empty until onStart
        // calls refreshNotifyItems.
        items = new ArrayList();
        adapter = new NotifyManagerAdapter(context, items);
        mIvNotificationList.setAdapter(adapter);

        toast = null;
    }

    /**
     * Rejects positions past the end of the list. When system notifications are off, the stored
     * states are rebuilt into the rows, which resets the toggled switch, and the alert banner is
     * shown instead of applying the change. Otherwise the banner is hidden and the change is
     * dispatched by row title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NotifyManagerAdapter.OnItemSwitchCheckedChangeEvent event) {
        if (items == null ||
            items.size() <= event.getPosition()) {
            Debug.invalidPrecondition();
            return;
        }

        Context context = getActivity();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (SystemServiceInfo.isNotificationEnabled(getActivity()) == false) {
            refreshNotifyItems(getActivity());
            mAlertInfo.setVisibility(View.VISIBLE);
            return;
        }

        mAlertInfo.setVisibility(View.GONE);


        final boolean switchChecked = event.isChecked();
        NotifyManagerAdapter.NotifyManagerItem item = (NotifyManagerAdapter.NotifyManagerItem) items.get(event.getPosition());
        // The switch already matches the row, so nothing changed, and subscribe or unsubscribe
        // side effects are not repeated.
        if (item.isEnabled() == switchChecked) {
            return;
        }

        // [START] Check notification enable or not, notify user enable
        if (item.getTitle().equals(getString(R.string.FragmentNotifyManager_message_receive_notify))) {
            if (!(getActivity().getApplication() instanceof PKApplication)) {
                Debug.invalidPrecondition();
                return;
            }

            // Enabling fetches the FCM token and subscribes, subscribes all devices, saves login
            // status true, syncs doorbells, then turns ThingHomeSdk push on. Disabling deletes the
            // FCM token, unsubscribes all devices, saves false and turns push off.
            if (switchChecked) {
                // 綁定 firebase
                PKNotificationSubscriber.fetchFcmTokenAndSubscribe();

                // 綁定所有設備的推播服務
                PKNotificationSubscriber.subscribeAllDevices();

                // 把登入狀態改為 true
                SharedPreferencesDatabase.getInstance().saveIsLoginStatus(true);

                // [DOORBELL]
                syncDoorBellConnections();

                //開啟Tuya推播總開關
                SetPushStatus2(true);

            } else {
                // 解除綁定 firebase
                FirebaseMessaging.getInstance().deleteToken();

                // 解除綁定所有設備的推播服務
                PKNotificationSubscriber.unsubscribeAllDevices();

                // 把登入狀態改為 false
                SharedPreferencesDatabase.getInstance().saveIsLoginStatus(false);

                //關閉Tuya推播總開關
                SetPushStatus2(false);
            }
        }
        // [END] Check notification enable or not, notify user enable


        if (item.getTitle().equals(getString(R.string.FragmentNotifyManager_alarm_title_before))) {
            // The stored flag is written first, so the rebuild below reads the new value back into
            // row 1.
            SharedPreferencesDatabase.getInstance().saveGdprShowName(switchChecked);

            refreshNotifyItems(getActivity());
        }

        // check if notification needs turn on screen
        if (item.getTitle().equals("Turn On Screen for Notifications")) {
            SharedPreferencesDatabase.getInstance().setWithSaveIsTurnOnScreenWhenReceivedNotification(switchChecked);

            refreshNotifyItems(getActivity());
        }


        // The keep-connected row is handled only when the GWell ABI is supported, the same
        // condition under which refreshNotifyItems adds it.
        if (FeatureAccessPriority.isGWellAbiSupported()) {
            // 開啟 GWell 保持連線功能
            if (item.getTitle().equals("Keep door bell server")) {
                // The flag is saved and the rows are rebuilt before the service call, so the row
                // reflects the stored value even if the context check below returns.
                SharedPreferencesDatabase.getInstance().setWithSaveIsKeepGWellServerConnected(switchChecked);
                refreshNotifyItems(getActivity());

                if (getContext() == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                // 如果開啟了保持連線功能，現在就啟動。
                // 如果沒開啟，現在就結束保持連線功能。
                if (switchChecked) {
                    // The keep-alive service starts or stops right away, rather than waiting for
                    // the next app start.
                    PKKeepAppLiveService.startKeepAlive(getContext());
                } else {
                    PKKeepAppLiveService.stopKeepAlive(getContext());
                }
            }
        }
    }

    /**
     * Token registration replies go through the shared response check and row rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final TpnsRestCmdModel.RegistrationTokenCallbackEvent event) {
        handleCallbackEvent(event);
    }


    /**
     * Subscribe-map replies go through the same handling as token replies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final TpnsRestCmdModel.SetSubscribeMapCallbackEvent event) {
        handleCallbackEvent(event);
    }

    // [DOORBELL]
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BackendRestCmdModel.RequestAwsNotifyCallbackEvent event) {
        // GWell: if not modified, call back with 304 http code, ignore it.
        if (event.getResponse() != null && event.getResponse().code() != 304) {
            handleCallbackEvent(event);
        }
    }

    /**
     * Every caller here is a main-thread subscriber. The response is checked with default
     * handling, the rows are rebuilt, and then the waiting dialog is dismissed.
     */
    @AnyThread
    private void handleCallbackEvent(final EventBusHttpCallback.CallbackEvent event) {
        Context context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        HttpURLConnectionModel.checkResponseWithDefault(context, event, null);
        refreshNotifyItems(context);

        dismissWaitingDialog(null);
    }


}
