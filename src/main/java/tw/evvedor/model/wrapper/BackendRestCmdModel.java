package tw.evvedor.model.wrapper;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.backend.RelaysSetting;
import tw.selvitro.model.backend.RequestAwsDeviceCertificateCreate;
import tw.selvitro.model.backend.RequestAwsNotify;
import tw.selvitro.model.backend.RequestAwsPolicy;
import tw.selvitro.model.backend.RequestAwsUserCertificateCreate;
import tw.selvitro.model.backend.RequestAwsUserCertificateDelete;
import tw.selvitro.model.backend.RequestDeviceHistoricalLoggingGet;
import tw.selvitro.model.backend.RequestInAppExtendMemberUsage;
import tw.selvitro.model.backend.RequestOwnerDeleteShareHashRecord;
import tw.selvitro.model.backend.RequestPermissionTransfer;
import tw.selvitro.model.backend.RequestPurchasedPlanApply;
import tw.selvitro.model.backend.RequestRemoteData;
import tw.selvitro.model.backend.RequestRemoteDelete;
import tw.selvitro.model.backend.RequestRestoreUserPermission;
import tw.selvitro.model.backend.RequestSharedDeviceRecordModify;
import tw.selvitro.model.backend.ResponseAccountIdGet;
import tw.selvitro.model.backend.ResponseDeviceAdd;
import tw.selvitro.model.backend.ResponseDeviceList;
import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.backend.ResponseSharedDetail;
import tw.selvitro.model.backend.ResponseSharedDeviceControllableGet;
import tw.selvitro.model.backend.SharedDeviceInfoBase;
import tw.selvitro.model.billing.WrapperBilling;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.BuildConfig;
import tw.evvedor.DeviceManagerModel;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.product.AutoProduct;
import tw.evvedor.product.ProductFactory;
import tw.calrinor.TuyaLib;
import tw.lanmeto.log.Debug;

/**
 * Every member is static. Extending the shared backend command model lets the enqueueCmd methods
 * and the nested callback and event types be used here by their simple names.
 */
public abstract class BackendRestCmdModel extends tw.selvitro.model.http.BackendRestCmdModel {
    /**
     * Read once, when the class is first loaded, from the app's string resources, so
     * PKApplication.getInstance() must already return the application at that moment. Every toast
     * in this class shows this text through getErrorMessage.
     */
    public static final String defaultErrorMessage = PKApplication.getInstance().getString(R.string.backend_default_error_message);

    /**
     * The backend's last device list: a device built later from its model's proposal takes its
     * display name from it.
     */
    private static ResponseDeviceList lastResponseDeviceList;

    /**
     * Has no fields: its type alone tells subscribers that a shared device's detail request came
     * back 404. postDeviceCancelSharingEvent posts it sticky, so a subscriber that registers after
     * the post still receives it.
     */
    public static class DeviceCancelSharingEvent {
    }

    /**
     * Verifies a store purchase with the backend under the current Revenuecat user id. Without
     * that id nothing is enqueued, only the precondition log is written, and false comes back with
     * no toast. Otherwise the sku's product type, the purchase, the extra string and the build
     * version go into one command.
     */
    public static boolean requestPurchaseVerify(final WrapperBilling.SkuInfo skuInfo, final Purchase purchase, final String extraStr, final tw.selvitro.model.http.BackendRestCmdModel.IPurchaseVerifyCallbackHandleInUIThread callbackInUIThread) {
        final String revenuecatUserId = WrapperBilling.Revenuecat.getRevenuecatUserId();
        if (revenuecatUserId == null) {
            Debug.invalidPrecondition();
            return false;
        }
        boolean o = enqueueCmdPurchaseVerify(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), BuildConfig.buildVersion, skuInfo.getProductType(), purchase, revenuecatUserId, extraStr, callbackInUIThread);
        if (!o) {
            // This toast is shown on the calling thread. Toast.makeText needs a thread with a
            // Looper, so the requests that toast directly like this expect to be called from the
            // main thread, while the ones that post the toast to the main looper can be called
            // from any thread.
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestPurchasedPlanApply(@NonNull final RequestPurchasedPlanApply request, final tw.selvitro.model.http.BackendRestCmdModel.IPurchasedPlanApplyCallbackEventHandleInUIThread callbackHandleInUIThread) {
        // The caller's callback is wrapped so the answer passes through
        // dispatchPurchasedPlanApplyCallback, which skips a null callback. No local state is
        // written from this answer.
        boolean o = enqueueCmdPurchasedPlanApply(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), request, (IPurchasedPlanApplyCallbackEventHandleInUIThread)event -> {
            dispatchPurchasedPlanApplyCallback(callbackHandleInUIThread, event);
        });
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestAllPurchasesInfoGet(final tw.selvitro.model.http.BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread callbackInUIThread) {
        // The callback goes to the enqueue call unwrapped, so nothing in this class reads or
        // stores the purchase records that come back.
        boolean o = enqueueCmdAllPurchasesInfoGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), callbackInUIThread);
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestCheckFirmware(final int buildVersion, final tw.selvitro.model.http.BackendRestCmdModel.ICheckFirmwareCallbackHandleInUIThread callbackInUIThread) {
        // Null is passed where most requests pass the preferences database, so this command is
        // built from the runtime data and the given firmware build version.
        boolean o = enqueueCmdCheckFirmware(PKApplication.getRuntimeData(), null, buildVersion, callbackInUIThread);
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestAskToken(final String account, final String password, final Uri fromNotification, final tw.selvitro.model.http.BackendRestCmdModel.IRefreshTokenCallbackHandleInUIThread callbackInUIThread) {
        // Login by account and password uses the secondary runtime data rather than the primary
        // one. The notification Uri is handed to the token command unchanged, and the null after
        // it fills an argument this call does not use.
        boolean o = enqueueCmdAskToken(PKApplication.getSecondaryRuntimeData(), BuildConfig.buildVersion, account, password, fromNotification, null, callbackInUIThread);
        if (!o){
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestAskKaitronToken(final String deviceUidStr, final String authorStr, final Uri fromNotification, final tw.selvitro.model.http.BackendRestCmdModel.IRefreshTokenCallbackHandleInUIThread callbackInUIThread) {
        // Same token flow as requestAskToken, but the credentials are a device uid string and an
        // author string, and the preferences database is passed as well.
        boolean o = enqueueAskKaitronToken(PKApplication.getSecondaryRuntimeData(), SharedPreferencesDatabase.getInstance(), BuildConfig.buildVersion, deviceUidStr, authorStr, fromNotification, null, callbackInUIThread);
        if (!o){
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestDisconnectKaitronCompany(@NonNull final String uid, final tw.selvitro.model.http.BackendRestCmdModel.IDisconnectKaitronCompanyCallbackHandleInUIThread callbackHandleInUIThread) {
        // The three Kaitron company requests that follow all use the secondary runtime data and
        // the preferences database, and pass the caller's callback straight through without
        // touching local state.
        boolean o = enqueueDisconnectKaitronCompany(PKApplication.getSecondaryRuntimeData(),SharedPreferencesDatabase.getInstance(),uid, callbackHandleInUIThread);
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestQueryKaitronCompanyList(final tw.selvitro.model.http.BackendRestCmdModel.IQueryKaitronCompanyListCallbackHandleInUIThread callbackHandleInUIThread) {
        boolean o = enqueueQueryKaitronCompanyList(PKApplication.getSecondaryRuntimeData(),SharedPreferencesDatabase.getInstance(), callbackHandleInUIThread);
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestConnectKaitronQRcode(@NonNull final String uid, final tw.selvitro.model.http.BackendRestCmdModel.IConnectKaitronQRcodeCallbackHandleInUIThread callbackHandleInUIThread) {
        boolean o = enqueueConnectKaitronQRcode(PKApplication.getSecondaryRuntimeData(),SharedPreferencesDatabase.getInstance(),uid,callbackHandleInUIThread);
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestForgetAccount(@NonNull final String account, final tw.selvitro.model.http.BackendRestCmdModel.IForgetAccountCallbackHandleInUIThread callbackHandleInUIThread) {
        // No preferences database is passed here, only the runtime data, the build version and the
        // account.
        boolean isSuccess = enqueueCmdForgetAccount(PKApplication.getRuntimeData(), BuildConfig.buildVersion, account, callbackHandleInUIThread);
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestForgetPassword(@NonNull final String account, final tw.selvitro.model.http.BackendRestCmdModel.IForgetPasswordCallbackHandleInUIThread callbackHandleInUIThread) {
        boolean isSuccess = enqueueCmdForgetPassword(PKApplication.getRuntimeData(), BuildConfig.buildVersion, account, callbackHandleInUIThread);
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    static public boolean requestRegistration(@NonNull  final String account, @NonNull  final String email, @NonNull final String password, final tw.selvitro.model.http.BackendRestCmdModel.IRequestRegistrationCallbackHandleInUIThread callbackHandleInUIThread) {
        // The account, email and password travel in one registration command together with the
        // preferences database and the build version.
        boolean isSuccess = enqueueCmdRequestRegistration(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), BuildConfig.buildVersion, account, email, password, callbackHandleInUIThread);
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestResendVerifyMail(@NonNull final String account, @NonNull final String id, final tw.selvitro.model.http.BackendRestCmdModel.IResendVerifyMailCallbackHandleInUIThread callback) {
        // The id is sent alongside the account, and no preferences database is involved.
        boolean isSuccess =  enqueueCmdResendAccountVerifyMail(PKApplication.getRuntimeData(), BuildConfig.buildVersion, account, id, callback);

        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
    static public boolean requestRestoreUserPermission(RequestRestoreUserPermission restoreUserPermission, final tw.selvitro.model.http.BackendRestCmdModel.IRestoreUserPermissionCallbackCallbackHandleInUIThread callbackHandleInUIThread) {
        // The wrapper only forwards through dispatchRestoreUserPermissionCallback, which tolerates
        // a null callback.
        boolean isSuccess = enqueueCmdRestoreUserPermission(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), restoreUserPermission, (IRestoreUserPermissionCallbackCallbackHandleInUIThread)event -> {
            dispatchRestoreUserPermissionCallback(callbackHandleInUIThread, event);
        });
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    static public boolean requestExtendDeviceMemberUsage(final RequestInAppExtendMemberUsage requestInAppExtendMemberUsage, final tw.selvitro.model.http.BackendRestCmdModel.IExtendDeviceMemberUsageCallbackHandleInUIThread callbackHandleInUIThread) {
        // The request object is sent as given; the answer is forwarded through
        // dispatchExtendDeviceMemberUsageCallback without being stored.
        boolean isSuccess = enqueueCmdExtendDeviceMemberUsage(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), requestInAppExtendMemberUsage, (IExtendDeviceMemberUsageCallbackHandleInUIThread)event -> {
            dispatchExtendDeviceMemberUsageCallback(callbackHandleInUIThread, event);
        });
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestExportGdprAllInfo(final tw.selvitro.model.http.BackendRestCmdModel.IExportGdprAllInfoCallbackHandleInUIThread callbackHandleInUIThread) {
        // The export is requested for the user held in the preferences database; the answer goes
        // to the callback unwrapped.
        boolean isSuccess = enqueueCmdExportGdprAllInfo(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), callbackHandleInUIThread);
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestModifyUserEmail(final String email, final tw.selvitro.model.http.BackendRestCmdModel.IModifyUserEmailCallbackHandleInUIThread callbackHandleInUIThread) {
        // The new email is sent as given; nothing local is changed when the answer arrives.
        boolean isSuccess = enqueueCmdModifyUserEmail(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), email, callbackHandleInUIThread);
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestDeviceList(final tw.selvitro.model.http.BackendRestCmdModel.IDeviceListCallbackHandleInUIThread callbackInUIThread) {
        // The answer first runs through handleDeviceListCallback, which starts the rebuild of the
        // local device list before the caller sees the event. On failure the toast below is posted
        // to the main looper rather than shown directly.
        boolean o = enqueueCmdDeviceList(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), (IDeviceListCallbackHandleInUIThread)event -> {
            handleDeviceListCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    static public boolean requestModifyDevName(@NonNull final String uid, @NonNull final String deviceNameFromInput, final tw.selvitro.model.http.BackendRestCmdModel.IModifyDevNameCallbackHandleInUIThread callbackInUIThread) {
        // handleModifyDevNameCallback refreshes the stored name of the matching local device
        // before calling back. handleDeviceAddResponse also calls this method, with a null
        // callback, after a device is added.
        boolean o = enqueueCmdModifyDevName(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), uid, deviceNameFromInput, (IModifyDevNameCallbackHandleInUIThread)event -> {
            handleModifyDevNameCallback(callbackInUIThread, event);
        });
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestDeviceInfo(@NonNull final String uid, IDeviceInfoCallbackHandleInUIThread callbackInUIThread) {
        // The callback is handed over unwrapped, so the device info is not stored in this class;
        // the failure toast is posted to the main looper.
        boolean o = enqueueCmdDeviceInfo(PKApplication.getRuntimeData(),SharedPreferencesDatabase.getInstance(),uid,callbackInUIThread);
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    static public boolean requestDeviceMacInfo(@NonNull final String uid, final tw.selvitro.model.http.BackendRestCmdModel.IGetDeviceBluetoothInfoCallbackHandleInUIThread callbackInUIThread) {
        // The answer is forwarded through dispatchGetDeviceBluetoothInfoCallback and not stored
        // here.
        boolean o = enqueueCmdDeviceMACInfo(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), uid, (IGetDeviceBluetoothInfoCallbackHandleInUIThread)event -> {
            dispatchGetDeviceBluetoothInfoCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    static public boolean requestDeviceUser(@NonNull final String uid, IDeviceUserCallbackHandleInUIThread callbackInUIThread) {
        // uid is captured in the lambda because the answer is applied to the local device with
        // that uid, after the owner names from the answer have been saved.
        boolean o = enqueueCmdDeviceUser(PKApplication.getRuntimeData(),SharedPreferencesDatabase.getInstance(),uid,(IDeviceUserCallbackHandleInUIThread)event -> {
            handleDeviceUserCallback(uid, callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    static public boolean requestDeviceDelete(@NonNull final String uid, final tw.selvitro.model.http.BackendRestCmdModel.IDeviceDeleteCallbackHandleInUIThread callbackInUIThread) {
        // The callback goes straight to the enqueue call, so no local device is removed by this
        // class when the answer arrives.
        boolean o = enqueueCmdDeviceDelete(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), uid, callbackInUIThread);
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    static public boolean requestDeviceHistoricalLoggingGet(final RequestDeviceHistoricalLoggingGet requestDeviceHistoricalLoggingGet, final tw.selvitro.model.http.BackendRestCmdModel.IDeviceHistoricalLoggingGetCallbackEventHandleInUIThread callbackHandleInUIThread) {
        // The request object is sent as given and the answer only forwarded through
        // dispatchDeviceHistoricalLoggingGetCallback.
        boolean isSuccess = enqueueCmdDeviceHistoricalLoggingGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), requestDeviceHistoricalLoggingGet, (IDeviceHistoricalLoggingGetCallbackEventHandleInUIThread)event -> {
            dispatchDeviceHistoricalLoggingGetCallback(callbackHandleInUIThread, event);
        });
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestOwnerDeleteShareHashRecord(@NonNull final RequestOwnerDeleteShareHashRecord requestOwnerDeleteShareHashRecord, final tw.selvitro.model.http.BackendRestCmdModel.IOwnerDeleteShareHashRecordCallbackCallbackHandleInUIThread callbackInUIThread) {
        // The answer is forwarded through dispatchOwnerDeleteShareHashRecordCallback; no share
        // record is removed locally here.
        boolean isSuccess = enqueueCmdOwnerDeleteShareHashRecord(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), requestOwnerDeleteShareHashRecord, (IOwnerDeleteShareHashRecordCallbackCallbackHandleInUIThread)event -> {
            dispatchOwnerDeleteShareHashRecordCallback(callbackInUIThread, event);
        });
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestAccountDelete(final tw.selvitro.model.http.BackendRestCmdModel.IAccountDeleteCallbackHandleInUIThread callbackInUIThread) {
        // Unlike most requests in this part, the callback is not wrapped, so nothing local is
        // cleared from the answer in this class.
        boolean o = enqueueCmdAccountDelete(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), callbackInUIThread);
        if (!o){
            Toast.makeText(PKApplication.getInstance(),getErrorMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }
    static public boolean requestAccountIdGet(@NonNull final List productUuid,@NonNull final List accountId, final tw.selvitro.model.http.BackendRestCmdModel.IAccountIdGetCallbackHandleInUIThread callbackInUIThread) {

        // Both lists are raw types and are sent as given. handleAccountIdGetCallback caches a
        // successful answer in the runtime data before the caller is told.
        boolean o = enqueueCmdAccountIdGet(PKApplication.getRuntimeData(),SharedPreferencesDatabase.getInstance(),productUuid,accountId,(IAccountIdGetCallbackHandleInUIThread)event -> {
            handleAccountIdGetCallback(callbackInUIThread, event);
        });
        if (!o){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }
    static public boolean requestAccountIdSet(final String accountId, final tw.selvitro.model.http.BackendRestCmdModel.IAccountIdSetCallbackHandleInUIThread callbackInUIThread) {
        // The account id is sent as given; the callback is passed unwrapped and the failure toast
        // is posted to the main looper.
        boolean o = enqueueCmdAccountIdSet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), accountId, callbackInUIThread);
        if (!o){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }
    static public boolean requestDeviceAdd(@NonNull PKDevice pkDevice, @NonNull PKWarrantyCode pkWarrantyCode, final tw.selvitro.model.http.BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread callbackInUIThread) {
        // The device and warranty code are captured so handleDeviceAddResponse can check the
        // event's uid against the device, copy the warranty's product type and apply the backend's
        // authority before the caller is told.
        boolean o = enqueueCmdDeviceAdd(PKApplication.getRuntimeData(),SharedPreferencesDatabase.getInstance(),pkDevice,pkWarrantyCode,(IDeviceAddCallbackHandleInUIThread)event -> {
            handleDeviceAddResponse(pkDevice,pkWarrantyCode,callbackInUIThread,event);
        });
        if (!o){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;

    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------
     * Door Info
     */
    static public boolean requestRelaysSettingForMode(
            final String deviceName,
            final RelaysTrigger.DoorControlMode doorControllerMode,
            final tw.selvitro.model.http.BackendRestCmdModel.IRelaysSettingSetCallbackHandleInUIThread callbackInUIThread) {
        // Independent mode covers door 1 alone and step-by-step mode covers doors 1 to 4. Any
        // other mode, null included since instanceof is false for null, logs a precondition
        // failure and returns false with no toast.
        final List doorNumList = new ArrayList<Integer>();
        if (doorControllerMode instanceof RelaysTrigger.IndependentControlMode) {
            doorNumList.add(1);
        } else if (doorControllerMode instanceof RelaysTrigger.StepByStepControlMode) {
            doorNumList.add(1);
            doorNumList.add(2);
            doorNumList.add(3);
            doorNumList.add(4);
        } else {
            Debug.invalidPrecondition();
            return false;
        }
        // enqueueRelaysSettingSet converts each listed door and picks the backend mode number from
        // the mode's class.
        final boolean o = enqueueRelaysSettingSet(deviceName, doorControllerMode, doorNumList, callbackInUIThread);
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestRelaysSettingSingleDoor(final String deviceName, final RelaysTrigger.DoorControlMode doorControllerMode, final int doorNum, final tw.selvitro.model.http.BackendRestCmdModel.IRelaysSettingSetCallbackHandleInUIThread callbackInUIThread) {
        // Only the given door is sent. The mode still decides the backend mode number, and if the
        // mode has no convertible setting for that door the sent door list is empty.
        final List doorNumList = new ArrayList<Integer>();
        doorNumList.add(doorNum);
        final boolean o = enqueueRelaysSettingSet(deviceName, doorControllerMode, doorNumList, callbackInUIThread);
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The account is sent as given; the callback is passed unwrapped.
     */
    static public boolean requestQueryUser(final String account, final tw.selvitro.model.http.BackendRestCmdModel.IQueryUserCallbackHandleInUIThread callbackInUIThread) {
        boolean o = enqueueCmdQueryUser(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), account, callbackInUIThread);
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }
    static public boolean requestSharedDeviceControllableGet(final tw.selvitro.model.http.BackendRestCmdModel.ISharedDeviceControllableGetCallbackHandleInUIThread callbackInUIThread) {
        // When flagCopy4 is false this returns false at once, without the toast and without the
        // precondition log that the other shared-device requests write.
        if (!BuildConfig.flagCopy4) {
            return false;
        }

        // handleSharedDeviceControllableGetCallback caches the answer and recomputes the priority
        // of every shared device before the caller is told.
        boolean isSuccess = enqueueCmdSharedDeviceControllableGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), BuildConfig.buildVersion, (ISharedDeviceControllableGetCallbackHandleInUIThread)event -> {
            handleSharedDeviceControllableGetCallback(callbackInUIThread, event);
        });
        if (!isSuccess) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean refreshAccessToken(final Uri fromNotification, final tw.selvitro.model.http.BackendRestCmdModel.IRefreshTokenCallbackHandleInUIThread callbackInUIThread) {
        // Unlike the other requests, a failed enqueue here shows no toast; the caller gets only
        // the boolean. The secondary runtime data is used, as in the login requests.
        Debug.logVerbose("開始更新AccessToken_P3");
        boolean o = enqueueCmdRefreshToken(PKApplication.getSecondaryRuntimeData(), SharedPreferencesDatabase.getInstance(), BuildConfig.buildVersion, fromNotification, null, callbackInUIThread);
        if (!o) return false;
        return true;
    }

    public static boolean requestRemoteGet(final RequestRemoteData request, final tw.selvitro.model.http.BackendRestCmdModel.IRemoteGetCallbackEventHandleInUIThread callbackInUIThread) {
        // The answer is forwarded through dispatchRemoteGetCallback without being stored.
        boolean o = enqueueCmdRemoteGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), request, (IRemoteGetCallbackEventHandleInUIThread)event -> {
            dispatchRemoteGetCallback(callbackInUIThread, event);
        });
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestRemoteUpdate(@NonNull final List list, final tw.selvitro.model.http.BackendRestCmdModel.IRemoteUpdateCallbackEventHandleInUIThread callbackInUIThread) {
        // The raw list is sent as given and must not be null.
        boolean o = enqueueCmdRemoteUpdate(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), list, (IRemoteUpdateCallbackEventHandleInUIThread)event -> {
            dispatchRemoteUpdateCallback(callbackInUIThread, event);
        });
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    public static boolean requestRemoteDelete(final RequestRemoteDelete requestRemoteDelete, final tw.selvitro.model.http.BackendRestCmdModel.IRemoteDeleteCallbackEventHandleInUIThread callbackHandleInUIThread) {
        // The delete request is sent as given; the answer is only forwarded.
        boolean isSuccess = enqueueCmdRemoteDelete(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), requestRemoteDelete, (IRemoteDeleteCallbackEventHandleInUIThread)event -> {
            dispatchRemoteDeleteCallback(callbackHandleInUIThread, event);
        });
        if (!isSuccess) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestSharedDetail(final String dveUuid, final String accountInOrder, final tw.selvitro.model.http.BackendRestCmdModel.ISharedDetailCallbackHandleInUIThread callbackInUIThread) {
        // dveUuid is captured so a valid pin code from the answer is stored under that device, and
        // a 404 answer raises the cancelled-sharing notice and event instead.
        boolean o = enqueueCmdSharedDetail(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), dveUuid, accountInOrder, (ISharedDetailCallbackHandleInUIThread)event -> {
            handleSharedDetailCallback(dveUuid, callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean requestRelaysSettingGet(final String deviceName, final tw.selvitro.model.http.BackendRestCmdModel.IRelaysSettingGetCallbackHandleInUIThread callbackInUIThread) {
        // handleRelaysSettingGetCallback converts the answer into a door control mode and installs
        // it on the local relay trigger before the caller is told.
        boolean o = enqueueCmdRelaysSettingGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceName, (IRelaysSettingGetCallbackHandleInUIThread)event -> {
            handleRelaysSettingGetCallback(callbackInUIThread, event);
        });

        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean requestRelaysSettingDelete(final String deviceName, final tw.selvitro.model.http.BackendRestCmdModel.IRelaysSettingDeleteCallbackHandleInUIThread callbackInUIThread) {
        // handleRelaysSettingDeleteCallback clears the local door control mode after a successful
        // answer, before the caller is told.
        boolean o = enqueueCmdRelaysSettingDelete(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceName, (IRelaysSettingDeleteCallbackHandleInUIThread)event -> {
            handleRelaysSettingDeleteCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean requestSharedDevice(final String deviceName, final TimeZone timeZoneLocation, final ArrayList dayTimeList, final tw.selvitro.model.http.BackendRestCmdModel.ISharedDeviceCallbackHandleInUIThread callbackHandleInUIThread) {

        // With flagCopy4 false this logs a precondition failure and returns false without a toast.
        // Otherwise the time zone and the day-time list go out with the device name and build
        // version.
        if (!BuildConfig.flagCopy4) {
            Debug.invalidPrecondition();
            return false;
        }

        boolean o = enqueueCmdSharedDevice(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceName, BuildConfig.buildVersion, timeZoneLocation, dayTimeList, callbackHandleInUIThread);
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestQueryClockInHistory(int index, int max, String deviceName, long startTime, long endTime, tw.selvitro.model.http.BackendRestCmdModel.IQueryClockInHistoryCallbackHandleInUIThread callbackHandleInUIThread) {
        // The index, max, device name and time range are passed through unchanged; the secondary
        // runtime data is used here.
        boolean result = enqueueQueryClockInHistory(PKApplication.getSecondaryRuntimeData(), SharedPreferencesDatabase.getInstance(), index, max, deviceName, startTime, endTime, callbackHandleInUIThread);
        if (!result) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    static public boolean requestParameterOptionInfoGet(@NonNull final String firmwareVer, final tw.selvitro.model.http.BackendRestCmdModel.IParameterOptionInfoGetCallbackHandleInUIThread callback) {
        // The wrapper stores a non-null body, cast to a Map, in the preferences database before
        // forwarding, so the stored options are current by the time the caller's onFinished runs.
        // With no response or body nothing is stored, but the callback is still called.
        boolean o = enqueueCmdParameterOptionInfoGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), firmwareVer, new IParameterOptionInfoGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(ParameterOptionInfoGetCallbackEvent event) {
                if (event.getResponse() != null && event.getResponse().body() != null) {
                    final Gson gson = new Gson();
                    // The body is serialized with Gson only for this verbose log line; the stored
                    // value is the body object itself.
                    Debug.logVerbose("API__response__U202 = " + gson.toJson(event.getResponse().body()));
                    SharedPreferencesDatabase.getInstance().setParameterOptionInfoFromBackend((Map) event.getResponse().body());
                }
                if (callback != null) {
                    callback.onFinished(event);
                }
            }
        });
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestCreateClockIn(String uid, String pin, long clockInDisable, tw.selvitro.model.http.BackendRestCmdModel.ICreateChowClockInCallbackHandleInUIThread callbackHandleInUIThread) {
        // The uid, pin and clockInDisable value are sent as given, using the secondary runtime
        // data.
        boolean result = enqueueCreateClockIn(PKApplication.getSecondaryRuntimeData(), SharedPreferencesDatabase.getInstance(), uid, pin, clockInDisable, callbackHandleInUIThread);
        if (!result) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------
     Shared Device
     */
    public static boolean requestSharedDeviceToGet(ISharedDeviceToGetCallbackHandleInUIThread callbackHandleInUIThread) {
        // This and the three shared-device record requests below share one rule: with flagCopy4
        // false they log a precondition failure and return false without enqueueing or toasting.
        if (!BuildConfig.flagCopy4) {
            Debug.invalidPrecondition();
            return false;
        }

        boolean result = enqueueCmdSharedDeviceToGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), callbackHandleInUIThread);
        if (!result) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestSharedDeviceRecordGet(String deviceUuid, tw.selvitro.model.http.BackendRestCmdModel.ISharedDeviceRecordGetCallbackHandleInUIThread callbackHandleInUIThread) {
        if (!BuildConfig.flagCopy4) {
            Debug.invalidPrecondition();
            return false;
        }

        // The device uuid picks which share records come back; the callback is passed unwrapped.
        boolean result = enqueueCmdSharedDeviceRecordGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceUuid, callbackHandleInUIThread);
        if (!result) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestSharedDeviceRecordModify(String deviceUuid, RequestSharedDeviceRecordModify args, tw.selvitro.model.http.BackendRestCmdModel.ISharedDeviceRecordModifyCallbackHandleInUIThread callbackHandleInUIThread) {
        if (!BuildConfig.flagCopy4) {
            Debug.invalidPrecondition();
            return false;
        }

        // The modify arguments go with the device uuid in one command; nothing local is changed
        // from the answer here.
        boolean result = enqueueCmdSharedDeviceRecordModify(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceUuid, args, callbackHandleInUIThread);
        if (!result) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestSharedDeviceRecordDelete(String deviceUuid, tw.selvitro.model.http.BackendRestCmdModel.ISharedDeviceRecordDeleteCallbackHandleInUIThread callbackHandleInUIThread) {
        if (!BuildConfig.flagCopy4) {
            Debug.invalidPrecondition();
            return false;
        }

        // Only the device uuid is sent; no local share record is removed by this class.
        boolean result = enqueueCmdSharedDeviceRecordDelete(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceUuid, callbackHandleInUIThread);
        if (!result) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------
     AWS region backend api
     */
    public static boolean requestAwsDeviceCertificateCreate(@NonNull final String deviceUuids,
                                                            @NonNull final BasicDevice.Location awsDeviceLocation,
                                                            IAwsDeviceCertificateCreateCallbackHandleInUIThread callbackInUIThread) {
        Debug.logVerbose("AWS相關__U80__申請DEVICE AWS憑證");
        // The request is built from the device uuid string and the location's longitude, latitude
        // and country, so the location must be non-null. The wrapped answer goes through
        // handleAwsDeviceCertificateCreateCallback, which only logs and forwards.
        boolean o = enqueueCmdAwsDeviceCertificateCreate(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), new RequestAwsDeviceCertificateCreate(deviceUuids,
                awsDeviceLocation.getLongitude(),
                awsDeviceLocation.getLatitude(),
                awsDeviceLocation.getCountry()), (IAwsDeviceCertificateCreateCallbackHandleInUIThread)event -> {
            handleAwsDeviceCertificateCreateCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean requestAwsUserCertificateDelete(@NonNull final RequestAwsUserCertificateDelete request, IAwsUserCertificateDeleteCallbackHandleInUIThread callbackHandleInUIThread) {
        // The request is sent as given; the answer is only forwarded. The failure toast is shown
        // directly, unlike the other AWS requests that post it.
        boolean o = enqueueCmdAwsUserCertificateDelete(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), request, (IAwsUserCertificateDeleteCallbackHandleInUIThread)event -> {
            dispatchAwsUserCertificateDeleteCallback(callbackHandleInUIThread, event);
        });
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestAwsNotifySubscribe(final RequestAwsNotify requestAwsNotify, final IAwsNotifySubscribeCallbackHandleInUIThread callbackInUIThread) {
        Debug.logVerbose("AWS相關__U83__註冊AWS APP推播");

        // The answer is forwarded through dispatchAwsNotifySubscribeCallback; the failure toast is
        // posted to the main looper.
        boolean o = enqueueCmdAwsNotifySubscribe(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), requestAwsNotify, (IAwsNotifySubscribeCallbackHandleInUIThread)event -> {
            dispatchAwsNotifySubscribeCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean requestAwsNotifyUnsubscribe(final RequestAwsNotify requestAwsNotify, final IAwsNotifyUnsubscribeCallbackHandleInUIThread callbackInUIThread) {
        // The same request type as subscribing, sent to the unsubscribe command; the failure toast
        // is shown directly.
        boolean o = enqueueCmdAwsNotifyUnsubscribe(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), requestAwsNotify, (IAwsNotifyUnsubscribeCallbackHandleInUIThread)event -> {
            dispatchAwsNotifyUnsubscribeCallback(callbackInUIThread, event);
        });
        if (!o) {
            Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean requestAwsPolicyAttach(final RequestAwsPolicy requestAwsPolicy, final IAwsPolicyAttachCallbackHandleInUIThread callbackInUIThread) {
        Debug.logVerbose("AWS相關__U81__附加User憑證");

        // Attach and detach below take the same RequestAwsPolicy type and post their failure
        // toasts to the main looper.
        boolean o = enqueueCmdAwsPolicyAttach(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), requestAwsPolicy, (IAwsPolicyAttachCallbackHandleInUIThread)event -> {
            dispatchAwsPolicyAttachCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean requestAwsPolicyDetach(final RequestAwsPolicy requestAwsPolicy, final IAwsPolicyDetachCallbackHandleInUIThread callbackInUIThread) {
        Debug.logVerbose("AWS相關__U82__DETACH__USER憑證");

        // The answer is only forwarded through dispatchAwsPolicyDetachCallback.
        boolean o = enqueueCmdAwsPolicyDetach(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), requestAwsPolicy, (IAwsPolicyDetachCallbackHandleInUIThread)event -> {
            dispatchAwsPolicyDetachCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static boolean requestAwsUserCertificateCreate(final IAwsUserCertificateCreateCallbackHandleInUIThread callbackInUIThread,
                                                          final int buildVersion) {
        Debug.logVerbose("AWS相關__U80__申請USER AWS憑證");
        // A new RequestAwsUserCertificateCreate with no arguments is sent. This is the one request
        // here that passes the application itself ahead of the runtime data.
        boolean o = enqueueCmdAwsUserCertificateCreate(PKApplication.getInstance(), PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), new RequestAwsUserCertificateCreate(), (IAwsUserCertificateCreateCallbackHandleInUIThread)event -> {
            dispatchAwsUserCertificateCreateCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------
    * AutoProduct
    */
    static public boolean requestProposalInfoGet(@NonNull final String deviceName, final tw.selvitro.model.http.BackendRestCmdModel.IProposalInfoGetCallbackHandleInUIThread callback) {
        // An empty device name returns false at once, without a toast and without the callback
        // ever being called.
        if (deviceName.equals("")) return false;
        // With a null callback the answer is dropped. With no response or no body the event is
        // forwarded unchanged.
        boolean o = enqueueCmdProposalInfoGet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceName, new IProposalInfoGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(ProposalInfoGetCallbackEvent event) {
                if (callback != null) {
                    if (event.getResponse() == null || event.getResponse().body() == null) {
                        callback.onFinished(event);
                    } else {
                        // A body must carry both versions: uartVer is dereferenced straight away
                        // and appVer inside the conditions below.
                        String appVer = ((ResponseProposalInfo) event.getResponse().body()).getAppVer();
                        String uartVer = ((ResponseProposalInfo) event.getResponse().body()).getUartVer();
                        String tempUartString = uartVer;
                        // The leading "V" or "v" is stripped before parsing, and only the major and
                        // minor parts are compared. For example, "V2.5" parses to 2.5, and
                        // "3.1.2" parses to 3.1.
                        if(tempUartString.startsWith("V") || tempUartString.startsWith("v")){
                            tempUartString = tempUartString.substring(1, tempUartString.length());
                            // A UART version below 3.0, or an app version containing "1.1.0"
                            // anywhere, replaces the answer with a new event built from the
                            // product number alone, so the caller does not receive this response.
                            // contains is a substring test, so "11.1.0" matches as well. Example:
                            // "V3.2" with app version "2.0.0" parses to 3.2, the test fails and
                            // the original event goes through.
                            if(parseUartVersion(tempUartString)<3.0 || appVer.contains("1.1.0") ){
                                callback.onFinished(new ProposalInfoGetCallbackEvent(event.getProductNum()));
                            }else{
                                callback.onFinished(event);
                            }
                        }else if(parseUartVersion(tempUartString)<3.0 || appVer.contains("1.1.0") ){
                            callback.onFinished(new ProposalInfoGetCallbackEvent(event.getProductNum()));
                        }else{
                            callback.onFinished(event);
                        }
                    }
                }
            }
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Keeps the text up to the second dot, so the float holds only major and minor. Examples:
     * "2.5.1" gives first = 1 and second = 3 and parses "2.5"; "10" has no dot and parses as 10.0.
     * Because the result is a float, "2.10" reads as 2.1. Text that Float.parseFloat rejects, such
     * as "3.x", throws NumberFormatException out of the proposal callback.
     */
    private static float parseUartVersion(String ver) {
        int first = ver.indexOf('.');
        // second stays -1 when there is no first dot, or only one dot, and then the whole string
        // is parsed.
        int second = first < 0 ? -1 : ver.indexOf('.', first + 1);
        return Float.parseFloat(second < 0 ? ver : ver.substring(0, second));
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------
    * API Response CallBackModel
    * */

    public static void handleAwsDeviceCertificateCreateCallback(IAwsDeviceCertificateCreateCallbackHandleInUIThread callbackInUIThread, final AwsDeviceCertificateCreateCallbackEvent event) {
        // Only logs and forwards; no certificate data is stored here.
        Debug.logVerbose("AWS相關__U79__申請DEVICE AWS憑證__Callback");
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void handleSharedDetailResponse(final String uid, final SharedDetailCallbackEvent event) {
        // A successful answer yields a pin priority built from the share number and the scheduler
        // number. Only a pin that PKDevice.isValidPinCode accepts is stored under the uid, and a
        // successful answer never reaches the 404 branch.
        if (HttpURLConnectionModel.checkResponse(event, null) && event.getResponse() != null && event.getResponse().body() != null) {
            SharedDeviceInfoBase.SharedPinPriority sharedPinPriority = new SharedDeviceInfoBase.BackendSharedPinPriority(((ResponseSharedDetail) event.getResponse().body()).getShareNum(), ((ResponseSharedDetail) event.getResponse().body()).getSchedulerNum()).exportSharedPinPriority();
            if (sharedPinPriority != null && PKDevice.isValidPinCode(sharedPinPriority.getPin())) {
                PKApplication.putUuidPinCode(uid, sharedPinPriority.getPin());
            }
            return;
        }
        // The toast text treats a 404 as the share having been cancelled: the user sees a fixed
        // English notice and, 300 ms later, a sticky DeviceCancelSharingEvent is posted. Other
        // failures do nothing here.
        if (event.getResponse() != null && event.getResponse().code() == 404) {
            Toast.makeText(PKApplication.getInstance().getApplicationContext(), "Device has been cancel sharing", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(()-> postDeviceCancelSharingEvent(),300);
        }
    }

    public static void postDeviceCancelSharingEvent() {
        // EventBus keeps a sticky event until it is removed or replaced, and delivers it to
        // subscribers when they register.
        EventBus.getDefault().postSticky(new DeviceCancelSharingEvent());
    }

    public static void handleDeviceAddResponse(final PKDevice pkDevice, final PKWarrantyCode warrantyCode, final IDeviceAddCallbackHandleInUIThread callbackInUIThread, final DeviceAddCallbackEvent event) {
        final String devUuid = event.getUid();
        // A uid mismatch stops everything before any state is written, and the callback is never
        // called in that case.
        if (!pkDevice.getUuid().equals(devUuid)) {
            Debug.invalidPrecondition();
            return;
        }
        // The device-user sync bit and the warranty's product type are set and saved before the
        // answer is checked, so they persist even when the add fails.
        pkDevice.addNeedSyncBackendSyncDeviceUserBit();
        pkDevice.setProductType(warrantyCode.getProductType());

        PKApplication.getInstance().updateDevice(pkDevice);
        // A failure with a throwable reports straight back, leaving priority and the live list
        // untouched.
        if (!HttpURLConnectionModel.checkNoThrowable(event, null)){
            if (callbackInUIThread != null) callbackInUIThread.onFinished(event);
            return;
        }
        if (HttpURLConnectionModel.checkResponse(event, null) && event.getResponse() != null) {
            ResponseDeviceAdd responseDeviceAdd = (ResponseDeviceAdd) event.getResponse().body();
            // An answer without an authority logs a precondition failure and returns without
            // calling the callback. With one, usage and max usage are copied before the priority
            // mapping below.
            if (responseDeviceAdd != null && responseDeviceAdd.getAuthority() != null) {
                pkDevice.setUsage(responseDeviceAdd.getUsage());
                pkDevice.setMaxUsage(responseDeviceAdd.getMaxUsage());
                // backend authority 0/1/2 maps to local priority 3/2/1
                switch (responseDeviceAdd.getAuthority()) {
                    case 0:
                        pkDevice.setPriority(3);
                        break;
                    case 1:
                        pkDevice.setPriority(2);
                        break;
                    case 2:
                        pkDevice.setPriority(1);
                        break;
                }
            } else {
                Debug.invalidPrecondition();
                return;
            }
            // The device is saved, added to the live list, and its display name pushed to the
            // backend with no callback.
            PKApplication.getInstance().updateDevice(pkDevice);
            PKApplication.addDevice(pkDevice);
            requestModifyDevName(pkDevice.getUuid(), pkDevice.getDisplayName(), null);
            if (pkDevice.getProductOrCreate().isRelayTrigger()) {
                Debug.logVerbose("RelaySetting相關__U18__新增設備的時候");
                // report the device-add result once the relay settings have been fetched
                requestRelaysSettingGet(pkDevice.getUuid(), new IRelaysSettingGetCallbackHandleInUIThread() {
                    @Override
                    public void onFinished(RelaysSettingGetCallbackEvent relaysSettingGetEvent) {
                        // The device-add event, not the relay event, is what the caller receives,
                        // and it is delivered whatever the relay fetch returned.
                        if (callbackInUIThread != null) {
                            callbackInUIThread.onFinished(event);
                        }
                    }
                });
            } else {
                if (callbackInUIThread != null) callbackInUIThread.onFinished(event);
            }
        } else {
            // An answer that checkResponse rejects drops the device to priority 0 and saves it; it
            // is not added to the live list.
            pkDevice.setPriority(0);
            PKApplication.getInstance().updateDevice(pkDevice);
            if (callbackInUIThread != null) callbackInUIThread.onFinished(event);
        }
    }

    /**
     * The rebuild is only started here: updateDeviceListFromResponse hands the work to a
     * background executor, so the caller's onFinished can run before the new list is complete.
     */
    public static void handleDeviceListCallback(IDeviceListCallbackHandleInUIThread callbackInUIThread, final DeviceListCallbackEvent event) {
        updateDeviceListFromResponse(event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /**
     * Owner names and the device's user relationship are written first, so the caller reads the
     * updated device.
     */
    public static void handleDeviceUserCallback(final String uid, IDeviceUserCallbackHandleInUIThread callbackInUIThread, final DeviceUserCallbackEvent event) {
        updateDeviceUserFromResponse(uid, event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /**
     * The local device's name is refreshed only after a successful answer with a body.
     */
    public static void handleModifyDevNameCallback(IModifyDevNameCallbackHandleInUIThread callbackInUIThread, final ModifyDevNameCallbackEvent event) {
        updateDeviceNameFromResponse(event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /**
     * Any change to the relay trigger's door mode happens before the caller runs.
     */
    public static void handleRelaysSettingGetCallback(IRelaysSettingGetCallbackHandleInUIThread callbackInUIThread, final RelaysSettingGetCallbackEvent event) {
        updateRelaysSettingFromResponse(event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /**
     * Stores the pin or raises the cancelled-sharing notice, then forwards the event.
     */
    static public void handleSharedDetailCallback(final String uid, ISharedDetailCallbackHandleInUIThread callbackInUIThread, final SharedDetailCallbackEvent event) {
        handleSharedDetailResponse(uid, event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /**
     * updateRelaysSettingSetResponse re-saves the local device only after a successful answer with
     * a body.
     */
    public static void handleRelaysSettingSetCallback(IRelaysSettingSetCallbackHandleInUIThread callbackInUIThread, final RelaysSettingSetCallbackEvent event) {
        updateRelaysSettingSetResponse(event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /**
     * Clears the local door mode on success, then forwards the event.
     */
    public static void handleRelaysSettingDeleteCallback(IRelaysSettingDeleteCallbackHandleInUIThread callbackInUIThread, final RelaysSettingDeleteCallbackEvent event) {
        updateRelaysSettingDeleteResponse(event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /**
     * The runtime-data cache is filled only from a successful answer with a body.
     */
    public static void handleAccountIdGetCallback(IAccountIdGetCallbackHandleInUIThread callbackInUIThread, final AccountIdGetCallbackEvent event) {
        updateAccountIdFromResponse(event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /**
     * Every shared device's priority is recomputed before forwarding, whether or not the answer
     * succeeded.
     */
    public static void handleSharedDeviceControllableGetCallback(ISharedDeviceControllableGetCallbackHandleInUIThread callbackInUIThread, final SharedDeviceControllableGetCallbackEvent event) {
        updateSharedDeviceControllableResponse(event);
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }
    /*------------------------------------------------------------------------------------------------------------------------------------------------
    * API callback dispatch method
     */
    public static void dispatchRestoreUserPermissionCallback(tw.selvitro.model.http.BackendRestCmdModel.IRestoreUserPermissionCallbackCallbackHandleInUIThread callbackInUIThread, final RestoreUserPermissionCallbackEvent event) {
        // The dispatch methods from here on only forward the event to a non-null callback; unlike
        // the handle methods above they write no local state.
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchExtendDeviceMemberUsageCallback(tw.selvitro.model.http.BackendRestCmdModel.IExtendDeviceMemberUsageCallbackHandleInUIThread callbackInUIThread, final ExtendDeviceMemberUsageCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchRemoteGetCallback(IRemoteGetCallbackEventHandleInUIThread callbackInUIThread, final RemoteGetCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchAwsUserCertificateCreateCallback(IAwsUserCertificateCreateCallbackHandleInUIThread callbackInUIThread, final AwsUserCertificateCreateCallbackEvent event) {
        // The one dispatch method that also writes a verbose log line.
        Debug.logVerbose("AWS相關__U80__申請USER AWS憑證__Callback");
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchAwsPolicyDetachCallback(IAwsPolicyDetachCallbackHandleInUIThread callbackInUIThread, final AwsPolicyDetachCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchPurchasedPlanApplyCallback(IPurchasedPlanApplyCallbackEventHandleInUIThread callbackInUIThread, final PurchasedPlanApplyCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchAwsPolicyAttachCallback(IAwsPolicyAttachCallbackHandleInUIThread callbackInUIThread, final AwsPolicyAttachCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchAwsNotifyUnsubscribeCallback(IAwsNotifyUnsubscribeCallbackHandleInUIThread callbackInUIThread, final AwsNotifyUnsubscribeCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchAwsNotifySubscribeCallback(IAwsNotifySubscribeCallbackHandleInUIThread callbackInUIThread, final AwsNotifySubscribeCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchAwsUserCertificateDeleteCallback(IAwsUserCertificateDeleteCallbackHandleInUIThread callbackInUIThread, final AwsUserCertificateDeleteCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchOwnerDeleteShareHashRecordCallback(IOwnerDeleteShareHashRecordCallbackCallbackHandleInUIThread callbackInUIThread, final OwnerDeleteShareHashRecordCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchRemoteDeleteCallback(IRemoteDeleteCallbackEventHandleInUIThread callbackInUIThread, final RemoteDeleteCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchDeviceHistoricalLoggingGetCallback(IDeviceHistoricalLoggingGetCallbackEventHandleInUIThread callbackInUIThread, final DeviceHistoricalLoggingGetCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }
    public static void dispatchRemoteUpdateCallback(IRemoteUpdateCallbackEventHandleInUIThread callbackInUIThread, final RemoteUpdateCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchGetDeviceBluetoothInfoCallback(IGetDeviceBluetoothInfoCallbackHandleInUIThread callbackInUIThread, final GetDeviceBluetoothInfoCallbackEvent event) {
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    public static void dispatchPermissionTransferCallback(IPermissionTransferCallbackHandleInUIThread callbackInUIThread, final PermissionTransferCallbackEvent event) {
        // Used by requestPermissionTransferByOwner; no local priority is changed from the answer.
        if (callbackInUIThread != null) {
            callbackInUIThread.onFinished(event);
        }
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------
    * API update Data method
     */
    public static void updateSharedDeviceControllableResponse(final SharedDeviceControllableGetCallbackEvent event) {
        // The response is passed to the runtime-data cache under the loaded user info before
        // success is checked, so even a failed or null response is handed to the cache.
        // createSharedPkDevice reads this cache later.
        ResponseSharedDeviceControllableGet respSharedDeviceControllableGet = event.getResponseSharedDeviceControllableGet();
        PKApplication.getRuntimeData().putIntoReceivedResponseSharedDeviceControllableGetMap(SharedPreferencesDatabase.getInstance().getWithLoadUserInfo(), respSharedDeviceControllableGet);
        boolean apiExecSuccess = HttpURLConnectionModel.checkResponse(event, null) && event.getResponseSharedDeviceControllableGet() != null;

        // Only devices whose isSharedDevice is true are touched, in either branch.
        ArrayList<PKDevice> devices = DeviceManagerModel.getFilteredDevices(1);
        // On failure every shared device loses its stored controllable item and drops to priority
        // 0, so no online check is started for any of them.
        if (!apiExecSuccess) {
            for (PKDevice device : devices) {
                if (device.isSharedDevice()) {
                    device.removeNeedSyncBackendSyncSharedDeviceControllableBit();
                    device.setSuccessfulResponseSharedDeviceUuidMapItem(null);

                    device.setPriority(0);

                    PKApplication.getInstance().updateDevice(device);
                }
            }

        } else {
            // A device missing from the map gets a null item in updatePriority. A nonzero
            // resulting priority starts an online check, then the device is saved.
            HashMap<String, ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem> deviceToItemHashMap = event.getResponseSharedDeviceControllableGet().getSharedDeviceUuidMapItemHashMap();

            for (PKDevice device : devices) {
                if (device.isSharedDevice()) {
                    device.removeNeedSyncBackendSyncSharedDeviceControllableBit();
                    ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem determineSharedDeviceControllable = deviceToItemHashMap.get(device.getUuid());
                    device.updatePriority(determineSharedDeviceControllable, BuildConfig.buildVersion);
                    if (device.getPriority() != 0) {
                        BasicDevice.startOnlineCheck(device, true);
                    }
                    PKApplication.getInstance().updateDevice(device);
                }
            }
        }
    }

    /**
     * Only a successful answer with a body is cached; a failure leaves the earlier cached value in
     * place.
     */
    public static void updateAccountIdFromResponse(final AccountIdGetCallbackEvent event) {

        if (HttpURLConnectionModel.checkResponse(event, null) && event.getResponse() != null && event.getResponse().body() != null) {
            ResponseAccountIdGet accountIdGet = (ResponseAccountIdGet) event.getResponse().body();
            PKApplication.getRuntimeData().putIntoReceivedResponseAccountIdGetMap(accountIdGet);
        }
    }

    /**
     * Acts only after a successful answer. A device that is missing or is not a relay trigger logs
     * a precondition failure.
     */
    public static void updateRelaysSettingDeleteResponse(final RelaysSettingDeleteCallbackEvent event) {
        if (!HttpURLConnectionModel.checkResponse(event, null)) {
            return;
        }
        PKDevice device = PKApplication.findDevice(event.getUid());
        if (device != null && device.getProductOrCreate().isRelayTrigger()) {
            ((tw.evvedor.product.accessories.RelaysTrigger) device.getProductOrCreate()).clearDoorControlMode();
        } else {
            Debug.invalidPrecondition();
        }
    }

    /**
     * Requires a successful answer with a body; a device not found locally is skipped silently.
     */
    public static void updateRelaysSettingSetResponse(final RelaysSettingSetCallbackEvent event) {
        if (event.getResponse() == null || !event.getResponse().isSuccessful() || event.getResponse().body() == null) {
            return;
        }
        PKDevice device = PKApplication.findDevice(event.getUid());
        if (device == null) {
            return;
        }

        PKApplication.getInstance().updateDevice(device);
    }

    /**
     * The backend answer becomes a door control mode first. A missing or unknown relay mode, or a
     * failed answer, leaves the local device untouched.
     */
    public static void updateRelaysSettingFromResponse(final RelaysSettingGetCallbackEvent event) {
        if (event.getResponse() == null || !event.getResponse().isSuccessful() || event.getResponse().body() == null) {
            return;
        }
        RelaysTrigger.DoorControlMode doorControlMode = relaysSettingToDoorControlMode((RelaysSetting) event.getResponse().body());
        if (doorControlMode == null) {
            return;
        }
        PKDevice device = PKApplication.findDevice(event.getUid());
        if (device != null && device.getProductOrCreate().isRelayTrigger()) {
            RelaysTrigger relaysTrigger = (tw.evvedor.product.accessories.RelaysTrigger) device.getProductOrCreate();
            if (relaysTrigger == null) {
                return;
            }
            // When the old and new modes are the same kind, each door's local name, type, camera,
            // LED light and wireless sensor are copied onto the new settings, so the local values
            // win over the backend's. Step-by-step compares doors 1 to 4, and a door missing on
            // either side is skipped by copyDoorSetting.
            RelaysTrigger.DoorControlMode mergedMode = relaysTrigger.getDoorControlMode();
            if (mergedMode instanceof RelaysTrigger.IndependentControlMode
                    && doorControlMode instanceof RelaysTrigger.IndependentControlMode) {
                copyDoorSetting(((RelaysTrigger.IndependentControlMode) mergedMode).getDoorSetting(),
                        ((RelaysTrigger.IndependentControlMode) doorControlMode).getDoorSetting());
            } else if (mergedMode instanceof RelaysTrigger.StepByStepControlMode
                    && doorControlMode instanceof RelaysTrigger.StepByStepControlMode) {
                for (int i = 1; i <= 4; ++i) {
                    copyDoorSetting(mergedMode.getDoorSetting(i), doorControlMode.getDoorSetting(i));
                }
            } else if (!(doorControlMode instanceof RelaysTrigger.IndependentControlMode)
                    && doorControlMode instanceof RelaysTrigger.StepByStepControlMode) {
                for (int i = 1; i <= 4; ++i) {
                    doorControlMode.getDoorSetting(i);
                }
            }
            // The backend-built mode replaces the local one whenever the device is a relay
            // trigger; when the kinds differ nothing is copied from the old mode.
            relaysTrigger.setDoorControlMode(doorControlMode);
        }
    }

    /**
     * Overwrites five fields of target from source; the enable state and every other field of
     * target stay as they were. Null on either side does nothing.
     */
    public static void copyDoorSetting(RelaysTrigger.DoorSetting source, RelaysTrigger.DoorSetting target) {
        if (source == null || target == null) {
            return;
        }
        target.setDoorName(source.getDoorName());
        target.setDoorType(source.getDoorType());
        target.setBindIPCamUID(source.getBindIPCamUID());
        target.setBindLedLightUID(source.getBindLedLightUID());
        target.setWirelessSensorId(source.getWirelessSensorId());
    }

    /**
     * Maps the backend's relay mode number to a new mode object, or null when the number is
     * missing or unknown.
     */
    public static @Nullable
    RelaysTrigger.DoorControlMode relaysSettingToDoorControlMode(@NonNull final RelaysSetting relaysSetting) {
        if (relaysSetting.getRelayMode() == null) {
            return null;
        }
        final int relayMode = relaysSetting.getRelayMode();
        switch (relayMode) {
            case 0: {
                // Mode 0 builds an independent mode from door 1 only.
                return RelaysTrigger.IndependentControlMode.newInstance(
                        toDoorSetting(relaysSetting, 1),
                        0,
                        0
                );
            }
            case 1: {
                return RelaysTrigger.StepByStepControlMode.newInstance(
                        toDoorSetting(relaysSetting, 1),
                        toDoorSetting(relaysSetting, 2),
                        toDoorSetting(relaysSetting, 3),
                        toDoorSetting(relaysSetting, 4),
                        0
                );
            }
        }
        // Any other mode number gives null, which updateRelaysSettingFromResponse treats as
        // nothing to apply.
        return null;
    }

    /**
     * Uses the first entry whose index equals doorNum. A missing list, a missing entry or a
     * disabled entry (enable 0) gives null, so disabled doors drop out of the local mode.
     */
    public static @Nullable
    RelaysTrigger.DoorSetting toDoorSetting(@NonNull final RelaysSetting relaysSetting, final int doorNum) {
        final ArrayList<RelaysSetting.DoorSetting> doorSettingList = relaysSetting.getDoorSetting();
        if (doorSettingList == null) {
            return null;
        }
        RelaysSetting.DoorSetting doorSetting = null;
        for (RelaysSetting.DoorSetting d : doorSettingList) {
            if (d.getIndex() == doorNum) {
                doorSetting = d;
                break;
            }
        }
        if (doorSetting == null || doorSetting.getEnable() == 0) {
            return null;
        }
        String type;
        // The match is case-sensitive: "Garage" maps but "garage" falls to the default branch,
        // which logs an error and returns null.
        switch (doorSetting.getDoorType()) {
            case "Garage":
                type = "GARAGE_GATE";
                break;
            case "Swing":
                type = "SWING_GATE";
                break;
            case "Sliding":
                type = "SLIDING_GATE";
                break;
            default: {
                Debug.logError("Unknown RelaysTrigger door type, door type = " + doorSetting.getDoorType());
                return null;
            }
        }
        // enable is nonzero by this point, so the flag passed is true. Apart from name and type
        // only the camera uid is carried over; the LED light and wireless sensor bindings are not.
        RelaysTrigger.DoorSetting doorSetting2 = new RelaysTrigger.DoorSetting(doorSetting.getDoorName(), type, doorSetting.getEnable() == 0 ? false : true);
        doorSetting2.setBindIPCamUID(doorSetting.getBindIPCamUID());
        return doorSetting2;
    }

    /**
     * Null when the mode has no setting for doorNum; otherwise the converted backend entry for
     * that door.
     */
    public static @Nullable
    RelaysSetting.DoorSetting getBackendDoorSetting(@NonNull RelaysTrigger.DoorControlMode doorControlMode, final int doorNum) {
        RelaysTrigger.DoorSetting doorSetting = doorControlMode.getDoorSetting(doorNum);
        return doorSetting == null ? null : toBackendDoorSetting(doorSetting, doorNum);
    }

    public static @Nullable
    RelaysSetting.DoorSetting toBackendDoorSetting(@NonNull final RelaysTrigger.DoorSetting doorSetting, final int doorNum) {
        String type;
        switch (doorSetting.getDoorType()) {
            case "GARAGE_GATE":
                type = "Garage";
                break;
            case "SWING_GATE":
                type = "Swing";
                break;
            case "SLIDING_GATE":
                type = "Sliding";
                break;
            default: {
                Debug.invalidPrecondition();
                return null;
            }
        }
        // A missing camera binding is sent as an empty string.
        String IPCamUid = doorSetting.getBindIPCamUID() == null ? "" : doorSetting.getBindIPCamUID();
        return new RelaysSetting.DoorSetting(doorSetting.isEnable(), type, doorSetting.getDoorName(), IPCamUid, doorNum);
    }

    /**
     * Mode numbers match relaysSettingToDoorControlMode: 0 for independent, 1 for step-by-step. A
     * null door number aborts with false before anything is sent, while doors without a
     * convertible setting are left out. Example: step-by-step with doors 1 and 3 set and
     * doorNumList 1 to 4 sends two entries, indices 1 and 3. No toast is shown here; the callers
     * show it.
     */
    public static boolean enqueueRelaysSettingSet(final String deviceName, final RelaysTrigger.DoorControlMode doorControllerMode, final List doorNumList, final tw.selvitro.model.http.BackendRestCmdModel.IRelaysSettingSetCallbackHandleInUIThread callbackInUIThread) {
        final ArrayList<RelaysSetting.DoorSetting> doorSettingList = new ArrayList<RelaysSetting.DoorSetting>();
        int mode;
        if (doorControllerMode instanceof RelaysTrigger.IndependentControlMode) {
            mode = 0;
        } else if (doorControllerMode instanceof RelaysTrigger.StepByStepControlMode) {
            mode = 1;
        } else {
            Debug.invalidPrecondition();
            return false;
        }
        for (Object doorNumObj : doorNumList) {
            if (doorNumObj == null) {
                Debug.invalidPrecondition();
                return false;
            }
            // Casting an Object to int unboxes through Integer, so the list must hold Integers;
            // any other element type throws ClassCastException.
            int doorNum = (int) doorNumObj;
            RelaysSetting.DoorSetting doorSetting = getBackendDoorSetting(doorControllerMode, doorNum);
            if (doorSetting != null) {
                doorSettingList.add(doorSetting);
            }
        }
        // The answer passes through handleRelaysSettingSetCallback, which re-saves the device
        // before the caller is told.
        boolean o = enqueueCmdRelaysSettingSet(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), deviceName, mode, doorSettingList, (IRelaysSettingSetCallbackHandleInUIThread)event -> {
            handleRelaysSettingSetCallback(callbackInUIThread, event);
        });
        return o;
    }

    /**
     * A failed answer, or one without a body, returns before anything is cleared, so the current
     * list stays as it is.
     */
    public static void updateDeviceListFromResponse(final DeviceListCallbackEvent event) {

        if (!HttpURLConnectionModel.checkResponse(event, null) || event.getResponse() == null || event.getResponse().body() == null) {
            return;
        }
        // orphan is a copy taken before the live list is cleared. Matched devices from it are
        // re-added with the backend's data, and for shared devices it supplies local-only fields.
        // A local device that no backend list names is not re-added, so it drops out of the live
        // list.
        final ArrayList<PKDevice> orphan = PKApplication.getInstance().copyDeviceList(PKApplication.getDeviceList(), true);
        final ArrayList<PKDevice> pkDeviceList = PKApplication.getDeviceList();
        // The clear happens on the calling thread, before the background rebuild, so the live list
        // is empty until the executor adds devices back.
        if (pkDeviceList != null) {
            pkDeviceList.clear();
        }
        // The synced flag is set before the rebuild has run.
        PKApplication.setDeviceListSynced(true);
        final ResponseDeviceList responseDeviceList = (ResponseDeviceList) event.getResponse().body();
        // Kept for the proposal-info callbacks in syncDevicesWithPriority, which apply names after
        // this method has returned.
        lastResponseDeviceList = responseDeviceList;

        PKApplication.refreshTempUuidMap();
        Debug.logVerbose("U3摬完__目前手邊暫存UUID數量 = " + PKApplication.getTempUuidMap().size());
        // Each call creates its own single-thread executor. The rebuild, display names included,
        // runs off the main thread.
        Executor deviceBuildExecutor = Executors.newSingleThreadExecutor();

        // Work inside this runnable reads responseDeviceList and orphan, which are captured as
        // final locals.
        deviceBuildExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // sync admin_devices and user_devices
                syncBackendDevices(responseDeviceList.getAdminDevices(), orphan, 3);
                // User devices get priority 2 against the same orphan list; each call removes
                // matched entries only from its own backend list.
                syncBackendDevices(responseDeviceList.getUserDevices(), orphan, 2);

                // sync shareDevices
                syncShareDevices(responseDeviceList.getShareDevices(), orphan);
                // Names are applied before the save, which tells the device list to redraw.
                applyDeviceNames(responseDeviceList);
                // Saved only when the live list exists; the save follows the name pass so the
                // stored list carries the backend's names.
                if (PKApplication.getDeviceList() != null) {
                    PKApplication.saveDeviceList(PKApplication.getDeviceList());
                }
            }
        });
    }

    /**
     * For each local device every backend name entry is scanned, so a uuid listed twice ends with
     * the later name, and a device with no entry keeps its current name.
     */
    private static void applyDeviceNames(final ResponseDeviceList responseDeviceList) {
        final ArrayList<PKDevice> devList = PKApplication.getDeviceList();
        if (devList == null) {
            return;
        }
        for (PKDevice pkdevice : devList) {
            for (ResponseDeviceList.DeviceName deviceName : responseDeviceList.getDeviceNames()) {
                if (deviceName.getUuid().equals(pkdevice.getUuid())) {
                    pkdevice.setDeviceName(deviceName.getDisplayName());
                }
            }
        }
    }

    /**
     * Owner names are stored for the admin, share and generic users before the device lookup, so
     * they are kept even when the device is no longer local. The admin user must be present, since
     * its fields are read directly.
     */
    public static void updateDeviceUserFromResponse(final String uid, final DeviceUserCallbackEvent event) {
        if (!HttpURLConnectionModel.checkResponse(event, null) || event.getResponse() == null || event.getResponse().body() == null) {
            return;
        }
        final ResponseDeviceUser responseDeviceUser = (ResponseDeviceUser) event.getResponse().body();
        ResponseDeviceUser.User user = responseDeviceUser.getAdminUser();
        SharedPreferencesDatabase.getInstance().setDeviceOwner(user.id, user.account);
        for (ResponseDeviceUser.User user2 : responseDeviceUser.getShareUsers()) {
            SharedPreferencesDatabase.getInstance().setDeviceOwner(user2.id, user2.account);
        }
        for (ResponseDeviceUser.User user2 : responseDeviceUser.getGenericUsers()) {
            SharedPreferencesDatabase.getInstance().setDeviceOwner(user2.id, user2.account);
        }
        final PKDevice pkDevice = PKApplication.findDevice(uid);
        if (pkDevice == null) {
            //pkDevice can not find (may be device had deleted) so useless
            return;
        }
        // The sync bit is cleared only once the answer has been applied to an existing device.
        pkDevice.removeNeedSyncBackendSyncDeviceUserBit();
        pkDevice.setSuccessfulResponseOwnerDeviceUserRelationship(responseDeviceUser.exportOwnerDeviceUserRelationship(pkDevice.getUuid()));
    }

    /**
     * Requires a successful answer with a body; a device not found locally logs a precondition
     * failure.
     */
    public static void updateDeviceNameFromResponse(final ModifyDevNameCallbackEvent event) {
        if (!HttpURLConnectionModel.checkResponse(event, null) || event.getResponse() == null || event.getResponse().body() == null) {
            return;
        }
        final PKDevice pkDevice = PKApplication.findDevice(event.getUid());
        if (pkDevice == null) {
            Debug.invalidPrecondition();
            return;
        }
        PKApplication.getInstance().updateDeviceName(pkDevice);
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------
     Shared Device 內部所使用之方法
     */

    public static void syncBackendDevices(final ArrayList<ResponseDeviceList.Device> adminDevices, final ArrayList<PKDevice> orphan, final int priority) {
        // Admin and user devices use the same logic; only the priority argument differs.
        syncDevicesWithPriority(adminDevices, orphan, priority);
    }

    /**
     * Consumes backendDeviceDataList1: entries matched to a local device, and entries for local
     * devices waiting for backend removal, are removed from it, so whatever remains afterwards is
     * treated as new and created. A null or empty list does nothing.
     */
    public static void syncDevicesWithPriority(final ArrayList<ResponseDeviceList.Device> backendDeviceDataList1, final ArrayList<PKDevice> originPkDeviceList1, final int priority) {
        if (backendDeviceDataList1 == null) return;
        if (backendDeviceDataList1.size() <= 0) {
            return;
        }
        // update to exists PKDevice
        if (originPkDeviceList1 != null) {
            if (originPkDeviceList1.size() > 0) {
                Map<String, ResponseDeviceList.Device> unsupportedDeviceMap = new HashMap<>();
                for (PKDevice pkDevice : originPkDeviceList1) {
                    // A device waiting for backend removal keeps its backend entry from being
                    // applied or recreated, and the device itself is not re-added.
                    if (pkDevice.isNeedSyncBackendRemoveDeviceBit()) {
                        for (int j = backendDeviceDataList1.size() - 1; j >= 0; j--) {
                            if (backendDeviceDataList1.get(j).getUuid().equals(pkDevice.getUuid())) {
                                backendDeviceDataList1.remove(j);
                            }
                        }
                        continue;
                    }
                    for (int i = 0; i < backendDeviceDataList1.size(); i++) {
                        final ResponseDeviceList.Device backendDeviceData = backendDeviceDataList1.get(i);
                        // The product comes from ProductFactory when it knows the backend entry,
                        // or else from a proposal cached locally under the uuid.
                        IProduct productFactory = ProductFactory.createPkProduct(backendDeviceData);
                        ResponseProposalInfo proposalInfo = (ResponseProposalInfo) SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal().get(backendDeviceData.getUuid());
                        if (productFactory == null) {
                            // With neither source the entry is logged once per uuid through
                            // unsupportedDeviceMap, although the same entry is met again for each
                            // local device, and skipped; it stays in the list and reaches the
                            // creation pass below.
                            if (proposalInfo == null) {
                                if (!unsupportedDeviceMap.containsKey(backendDeviceData.getUuid())) {
                                    unsupportedDeviceMap.put(backendDeviceData.getUuid(), backendDeviceData);
                                    Debug.logError(backendDeviceData.getUuid() + " Device[ " + backendDeviceData.getProduct() + " ] is not supported, sync device fail!");
                                }
                                continue;
                            }
                        }

                        // A cached proposal replaces the local device's product with an auto
                        // product built from it, even when ProductFactory also knows the entry.
                        if (proposalInfo != null) {
                            if (backendDeviceData.getUuid().equals(pkDevice.getUuid())) {
                                pkDevice.setProductAndType(PKApplication.createAutoProduct(backendDeviceData.getUuid(), proposalInfo));
                            }
                        }
                        // The priority is recorded for each backend uuid visited, whether or not
                        // it matches this local device.
                        PKApplication.putUuidPriority(backendDeviceDataList1.get(i).getUuid(), priority);
                        if (backendDeviceData.getUuid().equals(pkDevice.getUuid())) {
                            pkDevice.setPriority(priority);
                            // An owner whose switch-owner info equals "/wait_for_change_pin" is
                            // held at 2 instead of 3. Example: the admin list gives 3, the info
                            // matches, and the device ends at priority 2.
                            if (pkDevice.getSwitchOwnerInfo() != null && priority == 3 && pkDevice.getSwitchOwnerInfo().equals("/wait_for_change_pin")) {
                                pkDevice.setPriority(2);
                            }
                            pkDevice.setIsSharedDevice(false);
                            // The backend fields are written into the existing device, which is
                            // then put back into the live list that updateDeviceListFromResponse
                            // cleared.
                            backendDeviceData.updateIntoDevice(pkDevice);

                            PKApplication.addDevice(pkDevice);

                            // Removing the matched entry keeps it out of the creation pass below.
                            backendDeviceDataList1.remove(i);
                        }
                    }
                }
            }
        }

        // 若backend傳下來新增的device
        if (backendDeviceDataList1.size() > 0) {
            // Nothing is appended to this builder, so the error log after the loop is skipped.
            StringBuilder backendDataUid = new StringBuilder();

            for (ResponseDeviceList.Device backendDeviceData : backendDeviceDataList1) {

                IProduct productFactory = ProductFactory.createPkProduct(backendDeviceData);
                ResponseProposalInfo proposalInfo = (ResponseProposalInfo) SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal().get(backendDeviceData.getUuid());
                // ProductFactory is tried first, then a locally cached proposal, and the proposal
                // request last.
                if (productFactory != null) {
                    createPkDevice(backendDeviceData, productFactory, priority);
                } else if (proposalInfo != null) {
                    createPkDevice(backendDeviceData, new AutoProduct(proposalInfo), priority);
                } else if (proposalInfo == null) {
                    // On this async path the device is created later, inside the callback. That
                    // happens after this pass and after the list has been saved, so the device takes
                    // its name from the backend's list and the list is saved again once it holds
                    // the device, and only if the request succeeds. An
                    // empty product name makes the request return false without ever calling the
                    // callback.
                    requestProposalInfoGet(backendDeviceData.getProduct(), new IProposalInfoGetCallbackHandleInUIThread() {
                        @Override
                        public void onFinished(ProposalInfoGetCallbackEvent event) {
                            if (event.getResponse() != null && event.getResponse().body() != null) {
                                ResponseProposalInfo responseProposalInfo = (ResponseProposalInfo) event.getResponse().body();
                                IProduct unknownProduct = PKApplication.createAutoProduct(backendDeviceData.getUuid(), responseProposalInfo);
                                createDevice(backendDeviceData, unknownProduct, priority);
                                applyDeviceNames(lastResponseDeviceList);
                                PKApplication.saveDeviceList(PKApplication.getDeviceList());
                            } else {
                                Debug.logError(backendDeviceData.getUuid() + " Device[ " + backendDeviceData.getProduct() + " ] is not supported, sync device fail!");
                            }
                        }
                    });
                }

                // The priority is recorded at once, even for a device that will exist only once
                // its proposal request answers.
                PKApplication.putUuidPriority(backendDeviceData.getUuid(), priority);
            }
            if (!backendDataUid.toString().equals("")) {
                Debug.logError("Create PKDevice without pin code via backend data, backendDataUidStr = " + backendDataUid);
            }
        }
    }


    /**
     * Delegates to the synchronized createPkDevice; the proposal callback above calls this name.
     */
    public static void createDevice(ResponseDeviceList.Device deviceData, IProduct productFactory, int priority) {
        createPkDevice(deviceData, productFactory, priority);
    }

    /**
     * static synchronized, so this method and createSharedPkDevice lock the same class object, and
     * devices built on the rebuild thread and in proposal callbacks are never created at the same
     * time.
     */
    synchronized public static void createPkDevice(ResponseDeviceList.Device deviceData, IProduct productFactory, int priority) {
        deviceData.getUuid();

        PKApplication myApp = PKApplication.getInstance();
        if (myApp == null) {
            Debug.logError("Invalid Application");
            return;
        }

        String displayName = productFactory.getDefaultName(myApp);
        // The second constructor argument joins uuid characters 0 to 4 and 15 to 19 with "...", so
        // the uuid must be at least 20 characters long or substring throws. Example:
        // "ABCDEFGHIJKLMNOPQRST" gives "ABCDE...PQRST". The product's default name is passed as
        // the display name.
        PKDevice pkDevice = new PKDevice(deviceData.getUuidType(),
                (deviceData.getUuid().substring(0, 5) + "..." + deviceData.getUuid().substring(15, 20)),
                productFactory,
                deviceData.getUuid(), "", priority, deviceData.getRegionCode(), displayName,
                deviceData.getLatitude(), deviceData.getLongitude());
        pkDevice.setPriority(priority);
        pkDevice.setIsSharedDevice(false);
        deviceData.updateIntoDevice(pkDevice);

        // uuid types "7", "8", "9" and "TUYA" get TuyaLib.defaultCode as their logged pin code;
        // the comparisons are exact, so "tuya" does not match.
        if (deviceData.getUuidType().equals("7")|| deviceData.getUuidType().equals("8") ||  deviceData.getUuidType().equals("9") ||deviceData.getUuidType().equals("TUYA")) {
            pkDevice.setPinCodeLogged(TuyaLib.defaultCode);
        }
        // A new device is marked for a device-user sync.
        pkDevice.addNeedSyncBackendSyncDeviceUserBit();

        // The same "/wait_for_change_pin" rule as the update path: priority 3 becomes 2.
        if (pkDevice.getSwitchOwnerInfo() != null && priority == 3 && pkDevice.getSwitchOwnerInfo().equals("/wait_for_change_pin")) {
            pkDevice.setPriority(2);
        }

        pkDevice.setProductType(deviceData.getProductType());
        pkDevice.setUsagePurchasePlanExpiryDate(deviceData.getUsagePurchasePlanExpiryTime());

        // Adding to the live list is the last step, after every field above is set.
        PKApplication.addDevice(pkDevice);
        Debug.recordError("[Sync Device] " + pkDevice.getUuid() + ",  server: O, Local: X, wait push: X");
    }

    public static void syncShareDevices(final ArrayList<ResponseDeviceList.ShareDevice> shareDevices, final ArrayList<PKDevice> orphan) {
        // Delegates with the same orphan list that the admin and user passes used.
        syncShareDeviceList(shareDevices, orphan);
    }

    /**
     * Unlike syncDevicesWithPriority, each share entry produces a new device object; a local
     * device with the same uuid only lends its settings through createSharedPkDevice. The backend
     * list is not modified.
     */
    public static void syncShareDeviceList(final ArrayList<ResponseDeviceList.ShareDevice> shareDeviceList, final ArrayList<PKDevice> originPkDeviceList) {
        if (shareDeviceList == null) {
            return;
        }

        if (shareDeviceList.size() <= 0) {
            return;
        }

        for (ResponseDeviceList.ShareDevice backendShareDeviceData : shareDeviceList) {

            final ResponseDeviceList.Device deviceInfo = backendShareDeviceData.getDeviceInfo();
            IProduct productFactory = ProductFactory.createPkProduct(deviceInfo);
            ResponseProposalInfo proposalInfo = (ResponseProposalInfo) SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal().get(deviceInfo.getUuid());
            if (productFactory != null) {
                createSharedPkDevice(backendShareDeviceData, originPkDeviceList, productFactory);
            } else if (proposalInfo != null) {
                createSharedPkDevice(backendShareDeviceData, originPkDeviceList, new AutoProduct(proposalInfo));
            } else if (proposalInfo == null) {
                // Same deferred creation as for admin and user devices, but this callback saves
                // the list without applying the backend's names first.
                requestProposalInfoGet(deviceInfo.getProduct(), new IProposalInfoGetCallbackHandleInUIThread() {
                    @Override
                    public void onFinished(ProposalInfoGetCallbackEvent event) {
                        if (event.getResponse() != null && event.getResponse().body() != null) {
                            ResponseProposalInfo responseProposalInfo = (ResponseProposalInfo) event.getResponse().body();
                            IProduct unknownProduct = PKApplication.createAutoProduct(deviceInfo.getUuid(), responseProposalInfo);
                            createSharedDevice(backendShareDeviceData, originPkDeviceList, unknownProduct);
                            PKApplication.saveDeviceList(PKApplication.getDeviceList());
                        } else {
                            Debug.logError(deviceInfo.getUuid() + " Device[ " + deviceInfo.getProduct() + " ] is not supported, sync device fail!");
                        }
                    }
                });
            }
        }
    }

    public static void createSharedDevice(ResponseDeviceList.ShareDevice backendShareDeviceData, ArrayList<PKDevice> originPkDeviceList, IProduct productFactory) {
        createSharedPkDevice(backendShareDeviceData, originPkDeviceList, productFactory);
    }

    /**
     * Builds a device for one share entry, keeping settings from an earlier local copy when one
     * exists.
     */
    synchronized public static void createSharedPkDevice(ResponseDeviceList.ShareDevice shareDevice, ArrayList<PKDevice> originDevList, IProduct productFactory) {
        PKApplication myApp = PKApplication.getInstance();
        if (myApp == null) {
            Debug.logError("Invalid Application");
            return;
        }
        // The starting priority is 0 when flagCopy4 is set and 2 otherwise; an earlier local copy
        // or the cached controllable answer may replace it below.
        int priority = BuildConfig.flagCopy4 ? 0 : 2;
        boolean existSameShareDevice = false;

        String displayName = productFactory.getDefaultName(myApp);
        ResponseDeviceList.Device deviceInfo = shareDevice.getDeviceInfo();
        // The share hash is stored as the device's sub type.
        String displayOnServer = shareDevice.getHash();

        PKDevice newPkDev = new PKDevice(deviceInfo.getUuidType(),
                (deviceInfo.getUuid().substring(0, 5) + "..." + deviceInfo.getUuid().substring(15, 20)),
                productFactory,
                deviceInfo.getUuid(), "", priority, deviceInfo.getRegionCode(), displayName,
                deviceInfo.getLatitude(), deviceInfo.getLongitude());
        // The recorded uuid priority is 1 for a TuyaConnection regardless of the flag; other
        // devices record the starting priority. Example: flagCopy4 set and not Tuya records 0.
        int registeredPriority = newPkDev.getConnection() instanceof TuyaConnection ? 1 : priority;
        PKApplication.putUuidPriority(newPkDev.getUuid(), registeredPriority);

        newPkDev.setIsSharedDevice(true);
        newPkDev.setSharedGroupId(shareDevice.getGroupmodel());
        newPkDev.setDeviceSubType(displayOnServer);
        // The controllable-sync bit is set for a new share and cleared below when an earlier copy
        // or a cached answer exists.
        newPkDev.addNeedSyncBackendSyncSharedDeviceControllableBit();
        deviceInfo.updateIntoDevice(newPkDev);

        if (originDevList != null) {
            // The first local device with the same uuid lends its door-1 camera and LED bindings,
            // notification state, push tokens, a non-empty pin, a matching product object, its
            // controllable item, priority and notify config; the search stops there.
            for (PKDevice pkDevice : originDevList) {
                if (newPkDev.getUuid().equals(pkDevice.getUuid())) {
                    newPkDev.setBindIPCamUid(pkDevice.getBindIPCamUid(1), 1);
                    newPkDev.setBindLedLightUid(pkDevice.getBindLedLightUid(1), 1);
                    newPkDev.setDeviceNotificationEnableState(pkDevice.getDeviceNotificationEnableState());
                    newPkDev.setRegistrationFcmToken(pkDevice.getRegistrationFcmToken());
                    newPkDev.setRegistrationJpushToken(pkDevice.getRegistrationJpushToken());
                    if(pkDevice.getPinCode() != null && !pkDevice.getPinCode().isEmpty()) {
                        newPkDev.setPinCodeLogged(pkDevice.getPinCode());
                    }
                    // The old product object is kept only when its name matches the new one's;
                    // when the names differ, the newly built product stays.
                    if(pkDevice.getProductOrCreate()!=null && newPkDev.getProductOrCreate().getProductName().equals(pkDevice.getProductName())){
                        newPkDev.setProductAndType(pkDevice.getProductOrCreate());
                    }
                    newPkDev.removeNeedSyncBackendSyncSharedDeviceControllableBit();
                    ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem sharedDevItem = pkDevice.getSuccessfulResponseSharedDeviceUuidMapItem();
                    if (sharedDevItem != null) {
                        newPkDev.setSuccessfulResponseSharedDeviceUuidMapItem(sharedDevItem);
                    }
                    newPkDev.setPriority(pkDevice.getPriority());
                    // The notify config is copied entry by entry, with keys cast to String and
                    // values to Integer.
                    for (Map.Entry entry : (Set<Map.Entry>) pkDevice.getNotifyConfig().entrySet()){
                        newPkDev.putNotifyConfig((String) entry.getKey(), (Integer) entry.getValue());
                    }
                    existSameShareDevice = true;
                    break;
                }
            }
        }

        // A cached controllable answer, if present, overrides the priority set so far through
        // updatePriority, with a null item when this uuid is absent from it.
        ResponseSharedDeviceControllableGet respSharedDeviceControllableGet = PKApplication.getRuntimeData().getReceivedResponseSharedDeviceControllable(SharedPreferencesDatabase.getInstance().getWithLoadUserInfo());
        if (respSharedDeviceControllableGet != null) {
            HashMap<String, ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem> deviceToItemHashMap = respSharedDeviceControllableGet.getSharedDeviceUuidMapItemHashMap();
            newPkDev.removeNeedSyncBackendSyncSharedDeviceControllableBit();
            ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem determineSharedDeviceControllable = deviceToItemHashMap.get(newPkDev.getUuid());

            newPkDev.updatePriority(determineSharedDeviceControllable, BuildConfig.buildVersion);
        }

        // Only a share with no earlier local copy gets the device-user sync bit and the sync log
        // line.
        if (!existSameShareDevice) {
            newPkDev.addNeedSyncBackendSyncDeviceUserBit();
            Debug.recordError("[Sync Device] " + newPkDev.getUuid() + ",  server: O, Local: X, wait push: X");
        }

        PKApplication.addDevice(newPkDev);
    }

    /**
     * Returns the string loaded at class initialization; it does not change afterwards.
     */
    public static String getErrorMessage() {
        return defaultErrorMessage;
    }

    public static boolean requestPermissionTransferByOwner(String uuid, Integer targetPriority, String targetAccount, IPermissionTransferCallbackHandleInUIThread callbackInUIThread) {
        // The uuid, target priority and target account are packed into one
        // RequestPermissionTransfer as given; the answer is only forwarded.
        boolean o = enqueueBackendPermissionTransferByOwner(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), new RequestPermissionTransfer(uuid, targetPriority, targetAccount), (IPermissionTransferCallbackHandleInUIThread)event -> {
            dispatchPermissionTransferCallback(callbackInUIThread, event);
        });
        if (!o) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PKApplication.getInstance(), getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public static void initEnqueueRequestMap() {
        // Qualified with the parent class on purpose: this class declares a static method of the
        // same name, which hides the parent's, so an unqualified call here would call itself
        // without end.
        tw.selvitro.model.http.BackendRestCmdModel.initEnqueueRequestMap();
    }

    public static void cancelAllEnqueueRequesting() {
        // Same reason as initEnqueueRequestMap: the qualified name reaches the parent's method,
        // not this one.
        tw.selvitro.model.http.BackendRestCmdModel.cancelAllEnqueueRequesting();
    }
}
