/*
 * Static helpers that attach device, connection and user details to Firebase Crashlytics as custom
 * keys and the user id, so later crash reports carry them. Each call overwrites the keys it
 * writes, and this class keeps no state of its own.
 */
package tw.selvitro.model.firebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.connection.IConnection;

public class WrapperCrashlytics {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //// Public Method
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static void setCellphoneInfo(@NonNull String api, @NonNull String abi, @NonNull String manufacturer) {
        FirebaseCrashlytics.getInstance().setCustomKey("cellphoneApi", api);
        FirebaseCrashlytics.getInstance().setCustomKey("cellphoneAbi", abi);
        FirebaseCrashlytics.getInstance().setCustomKey("cellphoneManufacturer", manufacturer);
    }

    public static void setConnectionInfo(@Nullable IConnection connection) {
        if (connection == null) {
            return;
        }

        // The mode is recorded only when the status is 1002; any other status records "Unknown",
        // while the device info is still written.
        String modeStr = "Unknown";
        // 1002: connected status
        if (connection.getStatus() == 1002) {
            modeStr = String.valueOf(connection.getMode());
        }
        // The key appends the UID with no separator, so each connection gets its own key; for
        // example, UID "A1" gives the key "Connection InfoA1".
        FirebaseCrashlytics.getInstance().setCustomKey("Connection Info" + connection.getUID(), String.format("Mode = %s, Device Info = %s", modeStr, connection.getDeviceInfo()));
    }

    public static void setCurrentControlDevice(@Nullable String devUUID) {
        // A null UUID is stored as an empty string.
        if (devUUID == null) {
            devUUID = "";
        }

        FirebaseCrashlytics.getInstance().setCustomKey("UUID", devUUID);
    }

    public static void setDeviceNum(int devNum) {
        FirebaseCrashlytics.getInstance().setCustomKey("DeviceNum", devNum);
    }

    public static void setGattDeviceList(String gattDeviceList) {
        FirebaseCrashlytics.getInstance().setCustomKey("gattDeviceList", "");
        FirebaseCrashlytics.getInstance().setCustomKey("gattDeviceList", gattDeviceList);
    }

    public static void setUserInfo(@Nullable PKUser user) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // With no user, the id becomes "Invalid user", AccountId becomes -1 and Account an empty
        // string; a user whose id is null still gets AccountId -1.
        firebaseCrashlytics.setUserId(user == null ? "Invalid user" : user.getAccount());
        firebaseCrashlytics.setCustomKey("AccountId", (user == null || user.getId() == null) ? -1 : user.getId().intValue());
        firebaseCrashlytics.setCustomKey("Account", (user == null || user.getAccount() == null) ? "" : user.getAccount());
    }
}
