/*
 * Subscribes and unsubscribes devices for push notifications with the backend that matches each
 * device's connection type. ConnectionFactory.getNetIotSolutionType splits devices: type 1 goes to
 * TpnsRestCmdModel, type 3 to AwsSnsCmdModel, and other types are skipped. The all-device methods
 * first save the wanted on/off target in the app notification enable state, marked as running and
 * not yet met, then hand a copy of the device list to the list methods. fetchFcmTokenAndSubscribe
 * gets the current FCM token asynchronously and subscribes all devices once it succeeds.
 */
package tw.evvedor.notify;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.connection.ConnectionFactory;
import tw.selvitro.model.http.TpnsRestCmdModel;
import tw.selvitro.model.utils.EnableState;
import tw.evvedor.PKApplication;
import tw.evvedor.model.wrapper.AwsSnsCmdModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class PKNotificationSubscriber extends tw.selvitro.model.notify.PKNotificationSubscriber {
    /**
     * Loads the latest stored FCM token into the shared preferences store, then calls
     * registerTpns.
     */
    public static void reloadFcmToken() {
        TpnsRestCmdModel.loadLatestFcmToken(SharedPreferencesDatabase.getInstance());
        tw.evvedor.model.wrapper.TpnsRestCmdModel.registerTpns();
    }

    /**
     * All Device ON
     */
    public static void subscribeAllDevices() {
        // With a null device list, the enable state is left unchanged and nothing is subscribed.
        List registeredDevices = PKApplication.getDeviceList();

        if (registeredDevices == null) {
            Debug.logMessage("no device can subscribe notify");
            return;
        }
        // Starts from the stored state value: sets the target bit on, clears the met bit and sets
        // the running bit, then saves it before any subscription call is made.
        SharedPreferencesDatabase.getInstance().setWithSaveAppNotificationEnableState(new EnableState.Builder(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState()).setEnableStateTargetBit(true).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(true).build().getEnableStateValue());

        // The shallow copy means later changes to the application's list do not affect this
        // iteration.
        List deviceList = new ArrayList<>(registeredDevices);
        Debug.logVerbose("AWS相關__開始註冊所有設備推播 = " + deviceList.size());
        subscribeDevices(deviceList);
    }

    /**
     * The raw list is cast unchecked, so every element must be a BasicDevice or iteration throws
     * ClassCastException. A group with no devices causes no backend call.
     */
    public static void subscribeDevices(List deviceList_) {
        List tutkList = new ArrayList<>();
        List awsList = new ArrayList<>();
        for (BasicDevice device : (List<BasicDevice>) deviceList_) {
            int connectionType = ConnectionFactory.getNetIotSolutionType(device.getNetConnection());
            switch (connectionType) {
                case 1:
                    tutkList.add(device);
                    break;
                case 3:
                    awsList.add(device);
                    break;
                default:
                    break;
            }
        }

        if (tutkList.size() > 0) {
            Debug.logVerbose("TUTK相關__PKApplication__開始訂閱推播 = " + tutkList.size());
            tw.evvedor.model.wrapper.TpnsRestCmdModel.subscribeAllNotify(tutkList);
        }
        if (awsList.size() > 0) {
            Debug.logVerbose("AWS相關__PKApplication__開始訂閱推播 = " + awsList.size());
            AwsSnsCmdModel.subscribeUids(awsList);
        }
    }


    /**
     * All Device OFF
     */
    public static void unsubscribeAllDevices() {
        List registeredDevices = PKApplication.getDeviceList();
        if (registeredDevices == null) {
            Debug.logMessage("no device can subscribe notify");
            return;
        }
        // Same as the enable path, but with the target bit off.
        SharedPreferencesDatabase.getInstance().setWithSaveAppNotificationEnableState(new EnableState.Builder(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState()).setEnableStateTargetBit(false).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(true).build().getEnableStateValue());
        List deviceList = new ArrayList<>(registeredDevices);
        unsubscribeDevices(deviceList);
    }

    /**
     * Mirrors subscribeDevices with the unsubscribe calls for each backend.
     */
    public static void unsubscribeDevices(List deviceList_) {
        List tutkList = new ArrayList<>();
        List awsList = new ArrayList<>();
        for (BasicDevice device : (List<BasicDevice>) deviceList_) {
            int connectionType = ConnectionFactory.getNetIotSolutionType(device.getNetConnection());
            switch (connectionType) {
                case 1:
                    tutkList.add(device);
                    break;
                case 3:
                    awsList.add(device);
                    break;
                default:
                    break;
            }
        }

        if (tutkList.size() > 0) {
            tw.evvedor.model.wrapper.TpnsRestCmdModel.unsubscribeAllNotify(tutkList);
        }
        if (awsList.size() > 0) {
            AwsSnsCmdModel.unsubscribeUids(awsList);
        }
    }

    /**
     * Type 1 uses the single-device subscribe call; type 3 wraps the device in a one-item list for
     * the AWS call.
     */
    public static void subscribeDevice(BasicDevice device_) {
        int connectionType = ConnectionFactory.getNetIotSolutionType(device_.getNetConnection());
        switch (connectionType) {
            case 1:
                tw.evvedor.model.wrapper.TpnsRestCmdModel.subscribeNotify(device_);
                break;
            case 3:
                AwsSnsCmdModel.subscribeUids(Collections.singletonList(device_));
            default:
                break;
        }
    }

    public static void fetchFcmTokenAndSubscribe() {
        FirebaseMessaging
                .getInstance()
                .getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    // Runs when the token task finishes. On success, the new token is reported
                    // first, then the stored token is reloaded and re-registered, then all devices
                    // are subscribed. On failure, only the stored token is reloaded and
                    // re-registered, and no subscription runs.
                    @Override
                    public void onComplete(Task<String> task_) {
                        if (task_.isSuccessful()) {
                            Debug.logVerbose("FCM 推播令牌獲取成功 : = " + task_.getResult());
                            tw.selvitro.model.notify.PKNotificationSubscriber.onFCMTokenChanged(SharedPreferencesDatabase.getInstance(), PKApplication.getInstance(), TpnsRestCmdModel.mRegisterTokenType, task_.getResult(), null);
                            reloadFcmToken();
                            subscribeAllDevices();
                        } else {
                            Debug.logError("FCM 推播令牌獲取失敗 : 使用手邊舊有令牌");
                            reloadFcmToken();
                        }
                    }
                });
    }
}
