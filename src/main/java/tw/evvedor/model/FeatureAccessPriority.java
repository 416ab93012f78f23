/*
 * Decides whether features are switched on from build flags, boolean resources and the device's
 * priority level. Most device checks first filter by the kind of connection, then call
 * isFeatureEnabledForPriority. That method lets a privileged user through and otherwise reads the
 * resource boolean matching priority 3, 2 or 1. A user is privileged when their id appears in the
 * privileged_developer_id integer array. The PKApplication instance supplies the resources, and
 * the checks that read it return false when it is null.
 */
package tw.evvedor.model;

import android.content.Context;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.connection.IGateConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.evvedor.BuildConfig;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.Utility.BuildInfo;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class FeatureAccessPriority {

    /**
     * Process-wide flag so the unsupported-ABI error is recorded once rather than on every call to
     * isGWellAbiSupported.
     */
    public static boolean loggedUnsupportedAbi = false;

    public static boolean isUserInPrivilegedList(Context context, PKUser user) {
        // A null user, or an id of 1 or lower, is never privileged, whatever the array holds.
        if (user == null) {
            // do nothing
        } else if (Integer.valueOf(user.getId()) <= 1) {
            // do nothing
        } else {
            // Entries of 0 or below are reported as an invalid precondition and skipped; the first
            // matching id returns true.
            for (int privilegedUserId : context.getResources().getIntArray(R.array.privileged_developer_id)) {
                if (privilegedUserId <= 0) {
                    Debug.invalidPrecondition();
                } else if (privilegedUserId == user.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isFeatureEnabledForPriority(PKDevice device, int p3ID, int p2ID, int p1ID) {
        Context context = PKApplication.getInstance();
        if (context == null) {
            Debug.invalidPrecondition();
            return false;
        }

        // Privileged users skip the priority switch, so this returns true even for a priority with
        // no case, and before the device is read.
        if (isUserInPrivilegedList(context, SharedPreferencesDatabase.getInstance().getWithLoadUserInfo())) {
            return true;
        }

        boolean ret = false;
        // Priority picks which resource id is read; for example, priority 2 returns the boolean at
        // p2ID. Any other priority, 0 included, gives false.
        switch (device.getPriority()) {
            case 3:
                ret = context.getResources().getBoolean(p3ID);
                break;

            case 2:
                ret = context.getResources().getBoolean(p2ID);
                break;

            case 1:
                ret = context.getResources().getBoolean(p1ID);
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }



    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    //
    // public functions
    //
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    public static boolean isAppFeatureEnabled() {
        Context context = PKApplication.getInstance();
        if (context == null) {
            Debug.invalidPrecondition();
            return false;
        }

        return context.getResources().getBoolean(R.bool.feature_app);
    }

    public static boolean isBuildFeatureEnabled() {
        // Comes from the generated BuildConfig, so it is fixed per build and needs no Context.
        return BuildConfig.flagCopy5;
    }

    public static boolean isDeviceFeatureEnabled(PKDevice device) {
        return isFeatureEnabledForPriority(device, R.bool.feature_device_p3, R.bool.feature_device_p2, R.bool.feature_device_p1);
    }

    public static boolean isNonTuyaFeatureEnabled(PKDevice device) {
        // A null device passes this filter and goes on to the priority lookup; a Tuya connection
        // is turned away before any resource is read.
        if (device == null) {
            // do nothing
        } else if (device.getConnection() instanceof TuyaConnection) {
            return false;
        }

        return isFeatureEnabledForPriority(device, R.bool.feature_non_tuya_p3, R.bool.feature_non_tuya_p2, R.bool.feature_non_tuya_p1);
    }

    public static boolean isNonTuyaSecondFeatureEnabled(PKDevice device) {
        // Same Tuya filter as isNonTuyaFeatureEnabled, checked against its own set of resource
        // ids.
        if (device == null) {
            // do nothing
        } else if (device.getConnection() instanceof TuyaConnection) {
            return false;
        }

        return isFeatureEnabledForPriority(device, R.bool.feature_non_tuya_s_p3, R.bool.feature_non_tuya_s_p2, R.bool.feature_non_tuya_s_p1);
    }

    public static boolean isNonTuyaThirdFeatureEnabled(PKDevice device) {
        if (device == null) {
            // do nothing
        } else if (device.getConnection() instanceof TuyaConnection) {
            return false;
        }

        return isFeatureEnabledForPriority(device, R.bool.feature_non_tuya_t_p3, R.bool.feature_non_tuya_t_p2, R.bool.feature_non_tuya_t_p1);
    }

    public static boolean isGateDeviceFeatureEnabled(PKDevice device) {
        // Any gate connection qualifies here, Tuya ones included, unlike isGateFeatureEnabled; the
        // device must be non-null because its connection is read directly.
        if (!(device.getConnection() instanceof IGateConnection)) {
            return false;
        }

        return isFeatureEnabledForPriority(device, R.bool.feature_gate_sub_device_p3, R.bool.feature_gate_sub_device_p2, R.bool.feature_gate_sub_device_p1);
    }

    public static boolean isGateFeatureEnabled(PKDevice device) {
        // Both tests must pass: the connection must be a gate connection and must not be a Tuya
        // one.
        if (!(device.getConnection() instanceof IGateConnection)) {
            return false;
        } else if (device.getConnection() instanceof TuyaConnection) {
            return false;
        }

        return isFeatureEnabledForPriority(device, R.bool.feature_gate_p3, R.bool.feature_gate_p2, R.bool.feature_gate_p1);
    }

    public static boolean isCurrentUserPrivileged() {
        PKApplication application = PKApplication.getInstance();
        if (application == null) {
            Debug.invalidPrecondition();
            return false;
        }

        return isUserInPrivilegedList(application, SharedPreferencesDatabase.getInstance().getWithLoadUserInfo());
    }

    public static boolean isGWellAbiSupported() {
        // The build flag is checked before the ABI, so a build without it never records the ABI.
        if (!BuildConfig.flagCopy2) {
            // 版本不支援 GWell 設備
            return false;
        }

        String abi = BuildInfo.getPrimaryAbi();
        // Only these three ARM ABIs pass; any other primary ABI, such as x86, fails.
        if (abi.equals("arm64-v8a") || abi.equals("armeabi-v7a") || abi.equals("armeabi")) {
            return true;
        } else {
            // The flag is set before recording, so later calls with the same ABI return false
            // quietly.
            if (!loggedUnsupportedAbi) {
                loggedUnsupportedAbi = true;

                // 上報並記錄此ABI目前不支援GWell連網功能
                Debug.recordError("not support GWell device, abi = " + abi);
            }

            return false;
        }
    }

}
