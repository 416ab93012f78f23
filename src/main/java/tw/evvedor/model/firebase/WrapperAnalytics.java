/*
 * Builds Firebase Analytics parameters for the signed-in user and sends named events. addUserInfo
 * is the shared step: it loads the stored user, returns null for accounts listed in an integer
 * array resource, and otherwise adds the account name and id to the Bundle. The methods that send
 * events first load the user themselves and return quietly when nobody is signed in. They then
 * return again when addUserInfo yields null, so denied accounts produce no event. Other methods
 * assemble Bundles of device, command or result fields, and the touchUserInfo variants only run
 * addUserInfo and discard its result.
 */
package tw.evvedor.model.firebase;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.product.IProduct;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

/**
 * Stateless holder of static methods, so nothing is kept between calls.
 */
public class WrapperAnalytics {

    /**
     * Each push registration id goes under its own key, and a null argument is stored as a null
     * string value.
     */
    public static void putDeviceUids(String uidFcm, String uidJpush) {
        Bundle params = new Bundle();
        params.putString("udid_fcm", uidFcm);
        params.putString("udid_jpush", uidJpush);
    }

    public static void logUser(PKUser user) {
    }

    public static void initAnalytics() {
        PKApplication.getInstance();
    }

    public static void logDeviceCount() {
        // getDevices is checked for null before its size is taken.
        if (PKApplication.getDevices() != null) {
            int dev = PKApplication.getDevices().size();
        }
    }

    /**
     * Append account and account-id info to the returned Bundle.
     * This method will forbid the appending for account-ids listed in the denied array.
     *
     * @param bundle Origin Bundle to append.
     * @return The Bundle with account info, the origin Bundle if the user is not logged-in, or null if the account-id is denied.
     */
    public static Bundle addUserInfo(@NonNull Bundle bundle) {
        // The stored user is loaded on every call. A null result means nobody is signed in, and
        // the caller's Bundle is handed back untouched.
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            Debug.logError("Invalid user");
            return bundle;
        }

        Resources resources = PKApplication.getAppContext().getResources();
        // The deny list is read from resources, so it is changed by editing the array rather than
        // this method.
        final int[] DENIED_LOG_ANALYTICS_ACCOUNT_ID_ARRAY = resources.getIntArray(R.array.denied_log_analytics_account_id_array);
        for (int id : DENIED_LOG_ANALYTICS_ACCOUNT_ID_ARRAY) {
            // Ids of zero or below are reported as a broken precondition and skipped, so they can
            // never deny an account.
            if (id <= 0) {
                Debug.invalidPrecondition();
                continue;
            }

            // A match ends the scan and the null return tells callers to drop the event. For
            // example, with entries {0, 57} and user id 57, the 0 is reported and skipped, then 57
            // matches and null comes back.
            if (id == user.getId()) {
                return null;
            }
        }

        bundle.putString("account", user.getAccount());
        // The id is stored as text, so 57 becomes "57".
        bundle.putString("account_id", "" + user.getId());
        return bundle;
    }

    public static void logDeviceConnectionStatus(String deviceID, String productName, int connectionConstant, String devInfoString, String key) {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        // A fresh Bundle is passed, so addUserInfo either fills it or returns null for a denied
        // account. The user fetched above is still needed for the id in the message.
        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        // With deviceID "A1", user id 57, productName "Lock", connectionConstant 2, devInfoString
        // "ok" and key "k", the value reads "uid = A1, user = 57, connectionClass = Lock, status =
        // 2, message =ok, timeStampk".
        params.putString("device_connection_status", "uid = " + deviceID + ", user = " + user.getId() + ", connectionClass = " + productName + ", status = " + connectionConstant + ", message =" + devInfoString + ", timeStamp"  + key);
    }

    public static void logDeviceCommand(String udid, String command) {
        // No user check runs first here. A signed-out user therefore gets "Invalid user" logged by
        // addUserInfo and a Bundle holding only the command fields.
        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        params.putString("cmd", command);
        params.putString("uid_and_cmd", "uid = " + udid + ", cmd = " + command);
    }

    /**
     * Runs addUserInfo only for its effects: reading the stored user and logging an error when
     * none is found. The Bundle is discarded.
     */
    public static void touchUserInfo() {
        addUserInfo(new Bundle());
    }

    public static void logProductUid(IProduct product, String string) {
        // Both arguments are required, and a missing one is reported through Debug before anything
        // is built.
        if (product == null || string == null) {
            Debug.invalidPrecondition();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("product_name", product.getProductName());
        bundle.putString("uid", string);
    }

    public static void touchUserInfoAlt() {
        addUserInfo(new Bundle());
    }

    public static void touchUserInfoAltTwo() {
        addUserInfo(new Bundle());
    }

    public static void logSuccess(boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("is_success", success + "");
    }

    public static void logReadFunction(String data, String devicesName) {
        // devicesName is required, but data may be null and is stored as such.
        if (devicesName == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "READ FUNCTION");
        // The fixed cmd and uart_version pair marks a read-function record, while logRpCommand
        // uses "RP" with "2.0".
        bundle.putString("uart_version", "1.0");
        bundle.putString("data", data);
        bundle.putString("device_info", devicesName);
    }

    public static void logRpCommand(String operation, String devicesName) {
        if (devicesName == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "RP");
        bundle.putString("uart_version", "2.0");
        bundle.putString("data", operation);
        bundle.putString("device_info", devicesName);
    }


    public static void logProductUidCheck(IProduct product, String string) {
        if (product == null || string == null) {
            Debug.invalidPrecondition();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("product_name", product.getProductName());
        bundle.putString("uid", string);
    }

    public static void logSuccessFlag(boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("is_success", success + "");
    }

    public static void touchUserInfoThird() {
        addUserInfo(new Bundle());
    }

    public static void touchUserInfoFourth() {
        addUserInfo(new Bundle());
    }

    public static void touchUserInfoFifth() {
        addUserInfo(new Bundle());
    }

    public static void logDeviceControlScroll() {
        // Checking the user here returns silently when signed out, so addUserInfo is reached only
        // with a user and its "Invalid user" error is not logged. addUserInfo then loads the user
        // again.
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        // Null here means the account is on the deny list, so no event is sent.
        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        // The application context keeps the analytics instance independent of any activity.
        // logEvent sends the event name with the Bundle as its parameters.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("device_control_scroll", params);
    }

    public static void logEnterDeviceList() {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }
        // The device count is sent as text, so 3 devices gives "3".
        params.putString("dev_quantity", "" + PKApplication.getDevices().size());

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("enter_device_list", params);
    }

    public static void logEnterPurchaseIftttPage() {
        // Uses the same gate as logDeviceControlScroll: signed-out and denied users send nothing,
        // and the event carries only account and account_id.
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("enter_purchase_ifttt_page", params);
    }

    public static void logEnterPurchaseRecordPage() {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("enter_purchase_record_page", params);
    }

    public static void logEnterPurchaseSharePage() {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("enter_purchase_share_page", params);
    }

    public static void logEnterSharePage() {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("enter_share_page", params);
    }

    public static void logUserPurchaseRecordFail() {
        // Record and share purchase outcomes each have their own fail and success event names, not
        // one event with a result field.
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("user_purchase_record_fail", params);
    }

    public static void logUserPurchaseRecordSuccess() {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("user_purchase_record_success", params);
    }

    public static void logUserPurchaseShareFail() {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("user_purchase_share_fail", params);
    }

    public static void logUserPurchaseShareSuccess() {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("user_purchase_share_success", params);
    }

    public static void logUserShareDevice(String result) {
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (user == null) {
            return;
        }

        Bundle params = addUserInfo(new Bundle());
        if (params == null) {
            return;
        }

        // The result is added after the user info, so it travels alongside account and account_id
        // in the one event.
        params.putString("share_device_result", result);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PKApplication.getAppContext());
        firebaseAnalytics.logEvent("user_share_device", params);
    }
}
