/*
 * Each public method builds one Retrofit call from the BackendDatabase's server agent and pairs it
 * with a new CallbackEvent subclass. That subclass names the operation and carries any key the
 * handler needs back, such as a uid, hash, firmware type or request. Both go through the private
 * enqueue, which records the call in a static map under the class lock, wraps the event in an
 * EventBusHttpCallback, and on completion removes the entry before running the caller's handler.
 * Methods acting for a user first build a Bearer header and return false without sending when none
 * exists. Some completions write results into shared storage before the handler runs.
 */
package tw.selvitro.model.http;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.backend.BackendRestCmd;
import tw.selvitro.model.backend.FunctionOptions;
import tw.selvitro.model.backend.RelaysSetting;
import tw.selvitro.model.backend.RequestAccountIdSet;
import tw.selvitro.model.backend.RequestAskToken;
import tw.selvitro.model.backend.RequestAwsDeviceCertificateCreate;
import tw.selvitro.model.backend.RequestAwsNotify;
import tw.selvitro.model.backend.RequestAwsPolicy;
import tw.selvitro.model.backend.RequestAwsUserCertificateCreate;
import tw.selvitro.model.backend.RequestAwsUserCertificateDelete;
import tw.selvitro.model.backend.RequestConnectKaitronQRcode;
import tw.selvitro.model.backend.RequestCreateChowClockIn;
import tw.selvitro.model.backend.RequestDevModify;
import tw.selvitro.model.backend.RequestDeviceAdd;
import tw.selvitro.model.backend.RequestDeviceDelete;
import tw.selvitro.model.backend.RequestDeviceHistoricalLoggingGet;
import tw.selvitro.model.backend.RequestDisconnectKaitronCompany;
import tw.selvitro.model.backend.RequestEmailModify;
import tw.selvitro.model.backend.RequestForgetAccount;
import tw.selvitro.model.backend.RequestForgetPassword;
import tw.selvitro.model.backend.RequestInAppExtendMemberUsage;
import tw.selvitro.model.backend.RequestOwnerDeleteShareHashRecord;
import tw.selvitro.model.backend.RequestPermissionTransfer;
import tw.selvitro.model.backend.RequestPurchaseVerify;
import tw.selvitro.model.backend.RequestPurchasedPlanApply;
import tw.selvitro.model.backend.RequestQueryClockInHistory;
import tw.selvitro.model.backend.RequestRefreshToken;
import tw.selvitro.model.backend.RequestRegistration;
import tw.selvitro.model.backend.RequestRemoteData;
import tw.selvitro.model.backend.RequestRemoteDelete;
import tw.selvitro.model.backend.RequestRemoteUpdate;
import tw.selvitro.model.backend.RequestResendVerifyMail;
import tw.selvitro.model.backend.RequestRestoreUserPermission;
import tw.selvitro.model.backend.RequestShareCreate;
import tw.selvitro.model.backend.RequestSharedDetail;
import tw.selvitro.model.backend.RequestSharedDeviceRecordModify;
import tw.selvitro.model.backend.ResponseAccountIdGet;
import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.backend.ResponseAskToken;
import tw.selvitro.model.backend.ResponseAwsDeviceCertificateCreate;
import tw.selvitro.model.backend.ResponseAwsNotify;
import tw.selvitro.model.backend.ResponseAwsPolicyAttach;
import tw.selvitro.model.backend.ResponseAwsUserCertificateCreate;
import tw.selvitro.model.backend.ResponseClockInHistory;
import tw.selvitro.model.backend.ResponseConnectKaitronQRcode;
import tw.selvitro.model.backend.ResponseCreateChowClockIn;
import tw.selvitro.model.backend.ResponseDeviceAdd;
import tw.selvitro.model.backend.ResponseDeviceBluetoothInfo;
import tw.selvitro.model.backend.ResponseDeviceHistoricalLoggingGet;
import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.backend.ResponseDeviceList;
import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.backend.ResponseDisconnectKaitronCompany;
import tw.selvitro.model.backend.ResponseForgetAccount;
import tw.selvitro.model.backend.ResponseForgetPassword;
import tw.selvitro.model.backend.ResponseGdprAllInfo;
import tw.selvitro.model.backend.ResponseInAppExtendMemberUsage;
import tw.selvitro.model.backend.ResponseOtaTutk;
import tw.selvitro.model.backend.ResponseOwnerDeleteShareHashRecord;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.backend.ResponsePurchasedPlanApply;
import tw.selvitro.model.backend.ResponseQueryKaitronCompanyList;
import tw.selvitro.model.backend.ResponseQueryUser;
import tw.selvitro.model.backend.ResponseRegistration;
import tw.selvitro.model.backend.ResponseRemoteData;
import tw.selvitro.model.backend.ResponseResendVerifyMail;
import tw.selvitro.model.backend.ResponseRestoreUserPermission;
import tw.selvitro.model.backend.ResponseShareCreate;
import tw.selvitro.model.backend.ResponseShareDeviceToGet;
import tw.selvitro.model.backend.ResponseSharedDetail;
import tw.selvitro.model.backend.ResponseSharedDeviceControllableGet;
import tw.selvitro.model.backend.ResponseSharedDeviceRecordGet;
import tw.selvitro.model.connection.IConnection;
import tw.lanmeto.log.Debug;

/**
 * Client of the backend REST API. Each enqueue method sends one request through the agent of the
 * given BackendDatabase and returns false when it could not be sent. The reply is handed to the
 * callback and posted on EventBus by EventBusHttpCallback. Calls that act for a user send the access
 * token of the stored user.
 */
public class BackendRestCmdModel {
    /**
     * These are type codes sent to the agent's checkFirmware and kept on
     * CheckFirmwareCallbackEvent. Without a product name, the completion in
     * enqueueCmdCheckFirmware stores a successful reply by type only for WIFI (1), APHCAM (2) and
     * WBT (4). PRODUCT (3) has no branch of its own, so its reply is stored only through the
     * product-name path.
     */
    public static final int CHECK_FIRMWARE_TYPE_WIFI = 1;
    public static final int CHECK_FIRMWARE_TYPE_APHCAM = 2;
    public static final int CHECK_FIRMWARE_TYPE_PRODUCT = 3;
    public static final int CHECK_FIRMWARE_TYPE_WBT = 4;

    /**
     * The calls in flight, so that they can be cancelled together.
     */
    @NonNull
    private static Map<EventBusHttpCallback.CallbackEvent, Call> mEnqueueRequestMap = new HashMap<>();

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Events
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * An event about one device.
     */
    public static abstract class TutkDeviceCallbackEvent<T> extends EventBusHttpCallback.CallbackEvent<T> {
        /**
         * The uid named in the request, fixed at construction so a handler knows which device a
         * reply belongs to even when several such calls run at once.
         */
        @NonNull
        private final String mUid;

        /**
         * commandName becomes the base event's name; each device event passes the uid its enqueue
         * method was given.
         */
        public TutkDeviceCallbackEvent(@NonNull String commandName, @NonNull String uid) {
            super(commandName);
            mUid = uid;
        }

        @NonNull
        public String getUid() {
            return mUid;
        }

        /**
         * Adds the uid right after whatever the base class returns, with no separator of its own;
         * every device event below inherits this, so their log lines carry the uid.
         */
        @Override
        public String exportDetailEventInfoForLog() {
            return super.exportDetailEventInfoForLog() + "uid = " + mUid;
        }
    }

    /**
     * Base of the subscribe and unsubscribe events: both keep the RequestAwsNotify that was sent,
     * so a handler can read back which request a reply answers, and they differ only in the event
     * name passed up.
     */
    public static abstract class RequestAwsNotifyCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseAwsNotify> {
        @NonNull
        private final RequestAwsNotify mRequestAwsNotify;

        public RequestAwsNotifyCallbackEvent(@NonNull String eventName, @NonNull RequestAwsNotify requestAwsNotify) {
            super(eventName);
            mRequestAwsNotify = requestAwsNotify;
        }

        @NonNull
        public RequestAwsNotify getRequestAwsNotify() {
            return mRequestAwsNotify;
        }
    }

    /**
     * Every firmware check shares the name "CheckFirmware" and the ResponseOtaTutk reply type, so
     * the stored type code is what tells a WIFI check from a WBT one when both are in flight.
     */
    public static final class CheckFirmwareCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseOtaTutk> {
        private final int mCheckFirmwareType;

        public CheckFirmwareCallbackEvent(int checkFirmwareType) {
            super("CheckFirmware");
            mCheckFirmwareType = checkFirmwareType;
        }

        public int getCheckFirmwareType() {
            return mCheckFirmwareType;
        }
    }

    /**
     * Keeps the address that was requested; the completion in enqueueCmdModifyUserEmail writes its
     * own captured copy to storage, so this field is only for handlers to read.
     */
    public static final class ModifyUserEmailCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        @NonNull
        private final String mEmailAddress;

        public ModifyUserEmailCallbackEvent(@NonNull String emailAddress) {
            super("ModifyUserEmail");
            mEmailAddress = emailAddress;
        }

        @NonNull
        public String getEmailAddress() {
            return mEmailAddress;
        }
    }

    public static final class ProposalInfoGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseProposalInfo> {
        @NonNull
        private final String mProductNum;

        /**
         * Built from the deviceName argument of enqueueCmdProposalInfoGet, which is both sent in
         * the request and kept here under the product-number name.
         */
        public ProposalInfoGetCallbackEvent(@NonNull String productNum) {
            super("ProposalInfoGet");
            mProductNum = productNum;
        }

        @NonNull
        public String getProductNum() {
            return mProductNum;
        }
    }

    /**
     * The account may be null: enqueueCmdRefreshToken passes the stored user's getAccount(), and
     * enqueueAskKaitronToken puts a device uid in the account slot.
     */
    public static final class RefreshTokenCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseAskToken> {
        @Nullable
        private final String mUserAccount;

        public RefreshTokenCallbackEvent(@Nullable String userAccount) {
            super("RefreshToken");
            mUserAccount = userAccount;
        }

        @Nullable
        public String getUserAccount() {
            return mUserAccount;
        }
    }

    public static final class SharedDeviceControllableGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<HashMap<String, ArrayList<Object>>> {
        /**
         * Not sent to the backend; held only so the getter below can decode the raw map in the
         * format the caller asked for.
         */
        private final int mBackendDataFormat;

        public SharedDeviceControllableGetCallbackEvent(int backendDataFormat) {
            super("SharedDeviceControllableGet");
            mBackendDataFormat = backendDataFormat;
        }

        /**
         * Decodes afresh on every call, from the body of the stored response using
         * mBackendDataFormat, and returns null while no response is attached; callers wanting one
         * decoded object should keep the result rather than call again.
         */
        @Nullable
        public ResponseSharedDeviceControllableGet getResponseSharedDeviceControllableGet() {
            return (getResponse() == null) ? null : ResponseSharedDeviceControllableGet.convertFromResponseBody(getResponse().body(), mBackendDataFormat);
        }
    }

    /**
     * Keeps the hash given to enqueueCmdSharedDeviceRecordGet, the same value that is sent, so the
     * handler can tell which record a reply belongs to.
     */
    public static final class SharedDeviceRecordGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseSharedDeviceRecordGet> {
        @NonNull
        private final String mHash;

        public SharedDeviceRecordGetCallbackEvent(@NonNull String hash) {
            super("SharedDeviceRecordGet");
            mHash = hash;
        }

        @NonNull
        public String getHash() {
            return mHash;
        }
    }

    public static final class SharedDeviceToGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<HashMap<String, HashMap<String, Object>>> {
        public SharedDeviceToGetCallbackEvent() {
            super("SharedDeviceToGet");
        }

        /**
         * Decodes on demand like the controllable getter, but with no format argument; the raw
         * body is a map of string-keyed maps.
         */
        @Nullable
        public ResponseShareDeviceToGet getResponseShareDeviceToGet() {
            return (getResponse() == null) ? null : ResponseShareDeviceToGet.convertFromResponseBody(getResponse().body());
        }
    }

    /**
     * Events whose reply is Void carry no body, so their handlers judge success from the response
     * status alone; this one and the other Void events below work that way.
     */
    public static final class AccountDeleteCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public AccountDeleteCallbackEvent() {
            super("AccountDelete");
        }
    }
    /**
     * Each handler interface takes the concrete event class; the enqueue methods call it from a
     * lambda that ignores the argument it receives and passes their own typed event, so handlers
     * need no cast.
     */
    public interface IAccountDeleteCallbackHandleInUIThread {
        void onFinished(AccountDeleteCallbackEvent event);
    }

    /**
     * Built with no argument, so nothing in it ties a reply to its request; two lookups in flight
     * can only be told apart by which event object each handler was given.
     */
    public static final class AccountIdGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseAccountIdGet> {
        public AccountIdGetCallbackEvent() {
            super("AccountIdGet");
        }
    }
    public interface IAccountIdGetCallbackHandleInUIThread {
        void onFinished(AccountIdGetCallbackEvent event);
    }

    public static final class AccountIdSetCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public AccountIdSetCallbackEvent() {
            super("AccountIdSet");
        }
    }
    public interface IAccountIdSetCallbackHandleInUIThread {
        void onFinished(AccountIdSetCallbackEvent event);
    }

    /**
     * The reply is a list, so Gson decodes it from a JSON array.
     */
    public static final class AllPurchasesInfoGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<List<ResponseAllPurchasesInfoGet>> {
        public AllPurchasesInfoGetCallbackEvent() {
            super("AllPurchasesInfoGet");
        }
    }
    public interface IAllPurchasesInfoGetCallbackHandleInUIThread {
        void onFinished(AllPurchasesInfoGetCallbackEvent event);
    }

    public static final class AwsDeviceCertificateCreateCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseAwsDeviceCertificateCreate> {
        public AwsDeviceCertificateCreateCallbackEvent() {
            super("AwsDeviceCertificateCreate");
        }
    }
    public interface IAwsDeviceCertificateCreateCallbackHandleInUIThread {
        void onFinished(AwsDeviceCertificateCreateCallbackEvent event);
    }

    /**
     * Constructed with the same request object that enqueueCmdAwsNotifySubscribe sends.
     */
    public static final class AwsNotifySubscribeCallbackEvent extends RequestAwsNotifyCallbackEvent {
        public AwsNotifySubscribeCallbackEvent(@NonNull RequestAwsNotify requestAwsNotify) {
            super("AwsNotifySubscribe", requestAwsNotify);
        }
    }
    public interface IAwsNotifySubscribeCallbackHandleInUIThread {
        void onFinished(AwsNotifySubscribeCallbackEvent event);
    }

    public static final class AwsNotifyUnsubscribeCallbackEvent extends RequestAwsNotifyCallbackEvent {
        public AwsNotifyUnsubscribeCallbackEvent(@NonNull RequestAwsNotify requestAwsNotify) {
            super("AwsNotifyUnsubscribe", requestAwsNotify);
        }
    }
    public interface IAwsNotifyUnsubscribeCallbackHandleInUIThread {
        void onFinished(AwsNotifyUnsubscribeCallbackEvent event);
    }

    public static final class AwsPolicyAttachCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseAwsPolicyAttach> {
        public AwsPolicyAttachCallbackEvent() {
            super("AwsPolicyAttach");
        }
    }
    public interface IAwsPolicyAttachCallbackHandleInUIThread {
        void onFinished(AwsPolicyAttachCallbackEvent event);
    }

    public static final class AwsPolicyDetachCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public AwsPolicyDetachCallbackEvent() {
            super("AwsPolicyDetach");
        }
    }
    public interface IAwsPolicyDetachCallbackHandleInUIThread {
        void onFinished(AwsPolicyDetachCallbackEvent event);
    }

    public static final class AwsUserCertificateCreateCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseAwsUserCertificateCreate> {
        public AwsUserCertificateCreateCallbackEvent() {
            super("AwsUserCertificateCreate");
        }
    }
    public interface IAwsUserCertificateCreateCallbackHandleInUIThread {
        void onFinished(AwsUserCertificateCreateCallbackEvent event);
    }

    public static final class AwsUserCertificateDeleteCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public AwsUserCertificateDeleteCallbackEvent() {
            super("AwsUserCertificateDelete");
        }
    }
    public interface IAwsUserCertificateDeleteCallbackHandleInUIThread {
        void onFinished(AwsUserCertificateDeleteCallbackEvent event);
    }

    public static final class ConnectKaitronQRcodeCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseConnectKaitronQRcode> {
        public ConnectKaitronQRcodeCallbackEvent() {
            super("ConnectKaitronQRcode");
        }
    }
    public interface IConnectKaitronQRcodeCallbackHandleInUIThread {
        void onFinished(ConnectKaitronQRcodeCallbackEvent event);
    }

    public static final class CreateChowClockInCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseCreateChowClockIn> {
        public CreateChowClockInCallbackEvent() {
            super("CreateChowClockIn");
        }
    }
    public interface ICreateChowClockInCallbackHandleInUIThread {
        void onFinished(CreateChowClockInCallbackEvent event);
    }

    /**
     * Keyed by the device's uuid, which enqueueCmdDeviceAdd also puts first in the request.
     */
    public static final class DeviceAddCallbackEvent extends TutkDeviceCallbackEvent<ResponseDeviceAdd> {
        public DeviceAddCallbackEvent(@NonNull String uid) {
            super("DeviceAdd", uid);
        }
    }
    public interface IDeviceAddCallbackHandleInUIThread {
        void onFinished(DeviceAddCallbackEvent event);
    }

    /**
     * A Void reply with the uid kept, so a handler knows which device the delete concerned.
     */
    public static final class DeviceDeleteCallbackEvent extends TutkDeviceCallbackEvent<Void> {
        public DeviceDeleteCallbackEvent(@NonNull String uid) {
            super("DeviceDelete", uid);
        }
    }
    public interface IDeviceDeleteCallbackHandleInUIThread {
        void onFinished(DeviceDeleteCallbackEvent event);
    }

    public static final class DeviceHistoricalLoggingGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseDeviceHistoricalLoggingGet> {
        public DeviceHistoricalLoggingGetCallbackEvent() {
            super("DeviceHistoricalLoggingGet");
        }
    }
    public interface IDeviceHistoricalLoggingGetCallbackEventHandleInUIThread {
        void onFinished(DeviceHistoricalLoggingGetCallbackEvent event);
    }

    /**
     * The completion in enqueueCmdDeviceInfo reads this event's body to copy the product type into
     * the stored warranty before any handler runs.
     */
    public static final class DeviceInfoCallbackEvent extends TutkDeviceCallbackEvent<ResponseDeviceInfo> {
        public DeviceInfoCallbackEvent(@NonNull String uid) {
            super("DeviceInfo", uid);
        }
    }
    public interface IDeviceInfoCallbackHandleInUIThread {
        void onFinished(DeviceInfoCallbackEvent event);
    }

    public static final class DeviceListCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseDeviceList> {
        public DeviceListCallbackEvent() {
            super("DeviceList");
        }
    }
    public interface IDeviceListCallbackHandleInUIThread {
        void onFinished(DeviceListCallbackEvent event);
    }

    public static final class DeviceUserCallbackEvent extends TutkDeviceCallbackEvent<ResponseDeviceUser> {
        public DeviceUserCallbackEvent(@NonNull String uid) {
            super("DeviceUser", uid);
        }
    }
    public interface IDeviceUserCallbackHandleInUIThread {
        void onFinished(DeviceUserCallbackEvent event);
    }

    public static final class DisconnectKaitronCompanyCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseDisconnectKaitronCompany> {
        public DisconnectKaitronCompanyCallbackEvent() {
            super("DisconnectKaitronCompany");
        }
    }
    public interface IDisconnectKaitronCompanyCallbackHandleInUIThread {
        void onFinished(DisconnectKaitronCompanyCallbackEvent event);
    }

    public static final class ExportGdprAllInfoCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseGdprAllInfo> {
        public ExportGdprAllInfoCallbackEvent() {
            super("ExportGdprAllInfo");
        }
    }
    public interface IExportGdprAllInfoCallbackHandleInUIThread {
        void onFinished(ExportGdprAllInfoCallbackEvent event);
    }

    public static final class ExtendDeviceMemberUsageCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseInAppExtendMemberUsage> {
        public ExtendDeviceMemberUsageCallbackEvent() {
            super("ExtendDeviceMemberUsage");
        }
    }
    public interface IExtendDeviceMemberUsageCallbackHandleInUIThread {
        void onFinished(ExtendDeviceMemberUsageCallbackEvent event);
    }

    public static final class ForgetAccountCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseForgetAccount> {
        public ForgetAccountCallbackEvent() {
            super("ForgetAccount");
        }
    }
    public interface IForgetAccountCallbackHandleInUIThread {
        void onFinished(ForgetAccountCallbackEvent event);
    }

    public static final class ForgetPasswordCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseForgetPassword> {
        public ForgetPasswordCallbackEvent() {
            super("ForgetPassword");
        }
    }
    public interface IForgetPasswordCallbackHandleInUIThread {
        void onFinished(ForgetPasswordCallbackEvent event);
    }

    public static final class GetDeviceBluetoothInfoCallbackEvent extends TutkDeviceCallbackEvent<ResponseDeviceBluetoothInfo> {
        public GetDeviceBluetoothInfoCallbackEvent(@NonNull String uid) {
            super("GetDeviceBluetoothInfo", uid);
        }
    }
    public interface IGetDeviceBluetoothInfoCallbackHandleInUIThread {
        void onFinished(GetDeviceBluetoothInfoCallbackEvent event);
    }

    /**
     * A rename reply decodes as ResponseDeviceInfo, the same body type as DeviceInfoCallbackEvent,
     * but no storage update follows it.
     */
    public static final class ModifyDevNameCallbackEvent extends TutkDeviceCallbackEvent<ResponseDeviceInfo> {
        public ModifyDevNameCallbackEvent(@NonNull String uid) {
            super("ModifyDevName", uid);
        }
    }
    public interface IModifyDevNameCallbackHandleInUIThread {
        void onFinished(ModifyDevNameCallbackEvent event);
    }

    public static final class OwnerDeleteShareHashRecordCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseOwnerDeleteShareHashRecord> {
        public OwnerDeleteShareHashRecordCallbackEvent() {
            super("OwnerDeleteShareHashRecord");
        }
    }
    public interface IOwnerDeleteShareHashRecordCallbackCallbackHandleInUIThread {
        void onFinished(OwnerDeleteShareHashRecordCallbackEvent event);
    }

    /**
     * The reply is a map from string key to FunctionOptions; each entry's level string turns into
     * bits through getFunctionLevelInteger.
     */
    public static final class ParameterOptionInfoGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<Map<String, FunctionOptions>> {
        public ParameterOptionInfoGetCallbackEvent() {
            super("ParameterOptionInfoGet");
        }
    }
    public interface IParameterOptionInfoGetCallbackHandleInUIThread {
        void onFinished(ParameterOptionInfoGetCallbackEvent event);
    }

    public static final class PermissionTransferCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public PermissionTransferCallbackEvent() {
            super("PermissionTransfer");
        }
    }
    public interface IPermissionTransferCallbackHandleInUIThread {
        void onFinished(PermissionTransferCallbackEvent event);
    }

    public static final class PurchaseVerifyCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public PurchaseVerifyCallbackEvent() {
            super("PurchaseVerify");
        }
    }
    public interface IPurchaseVerifyCallbackHandleInUIThread {
        void onFinished(PurchaseVerifyCallbackEvent event);
    }

    public static final class PurchasedPlanApplyCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponsePurchasedPlanApply> {
        public PurchasedPlanApplyCallbackEvent() {
            super("PurchasedPlanApply");
        }
    }
    public interface IPurchasedPlanApplyCallbackEventHandleInUIThread {
        void onFinished(PurchasedPlanApplyCallbackEvent event);
    }

    /**
     * Both list replies here decode from a JSON array into their element types.
     */
    public static final class QueryClockInHistoryCallbackEvent extends EventBusHttpCallback.CallbackEvent<List<ResponseClockInHistory>> {
        public QueryClockInHistoryCallbackEvent() {
            super("QueryClockInHistory");
        }
    }
    public interface IQueryClockInHistoryCallbackHandleInUIThread {
        void onFinished(QueryClockInHistoryCallbackEvent event);
    }

    public static final class QueryKaitronCompanyListCallbackEvent extends EventBusHttpCallback.CallbackEvent<List<ResponseQueryKaitronCompanyList>> {
        public QueryKaitronCompanyListCallbackEvent() {
            super("QueryKaitronCompanyList");
        }
    }
    public interface IQueryKaitronCompanyListCallbackHandleInUIThread {
        void onFinished(QueryKaitronCompanyListCallbackEvent event);
    }

    public static final class QueryUserCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseQueryUser> {
        public QueryUserCallbackEvent() {
            super("QueryUser");
        }
    }
    public interface IQueryUserCallbackHandleInUIThread {
        void onFinished(QueryUserCallbackEvent event);
    }

    public static final class RelaysSettingDeleteCallbackEvent extends TutkDeviceCallbackEvent<Void> {
        public RelaysSettingDeleteCallbackEvent(@NonNull String uid) {
            super("RelaysSettingDelete", uid);
        }
    }
    public interface IRelaysSettingDeleteCallbackHandleInUIThread {
        void onFinished(RelaysSettingDeleteCallbackEvent event);
    }

    /**
     * Both the get and the set reply decode to RelaysSetting, so a set handler reads the same
     * shape a get returns.
     */
    public static final class RelaysSettingGetCallbackEvent extends TutkDeviceCallbackEvent<RelaysSetting> {
        public RelaysSettingGetCallbackEvent(@NonNull String uid) {
            super("RelaysSettingGet", uid);
        }
    }
    public interface IRelaysSettingGetCallbackHandleInUIThread {
        void onFinished(RelaysSettingGetCallbackEvent event);
    }

    public static final class RelaysSettingSetCallbackEvent extends TutkDeviceCallbackEvent<RelaysSetting> {
        public RelaysSettingSetCallbackEvent(@NonNull String uid) {
            super("RelaysSettingSet", uid);
        }
    }
    public interface IRelaysSettingSetCallbackHandleInUIThread {
        void onFinished(RelaysSettingSetCallbackEvent event);
    }

    public static final class RemoteDeleteCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public RemoteDeleteCallbackEvent() {
            super("RemoteDelete");
        }
    }
    public interface IRemoteDeleteCallbackEventHandleInUIThread {
        void onFinished(RemoteDeleteCallbackEvent event);
    }

    /**
     * RemoteGet returns a list while RemoteUpdate and RemoteDelete return nothing, so only the get
     * carries data to a handler.
     */
    public static final class RemoteGetCallbackEvent extends EventBusHttpCallback.CallbackEvent<List<ResponseRemoteData>> {
        public RemoteGetCallbackEvent() {
            super("RemoteGet");
        }
    }
    public interface IRemoteGetCallbackEventHandleInUIThread {
        void onFinished(RemoteGetCallbackEvent event);
    }

    public static final class RemoteUpdateCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public RemoteUpdateCallbackEvent() {
            super("RemoteUpdate");
        }
    }
    public interface IRemoteUpdateCallbackEventHandleInUIThread {
        void onFinished(RemoteUpdateCallbackEvent event);
    }

    public static final class RequestRegistrationCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseRegistration> {
        public RequestRegistrationCallbackEvent() {
            super("RequestRegistration");
        }
    }
    public interface IRequestRegistrationCallbackHandleInUIThread {
        void onFinished(RequestRegistrationCallbackEvent event);
    }

    public static final class ResendAccountVerifyMailCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseResendVerifyMail> {
        public ResendAccountVerifyMailCallbackEvent() {
            super("ResendAccountVerifyMail");
        }
    }
    public interface IResendVerifyMailCallbackHandleInUIThread {
        void onFinished(ResendAccountVerifyMailCallbackEvent event);
    }

    public static final class RestoreUserPermissionCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseRestoreUserPermission> {
        public RestoreUserPermissionCallbackEvent() {
            super("RestoreUserPermission");
        }
    }
    public interface IRestoreUserPermissionCallbackCallbackHandleInUIThread {
        void onFinished(RestoreUserPermissionCallbackEvent event);
    }

    /**
     * Keeps the uid but not the hash that enqueueCmdSharedDetail also sends.
     */
    public static final class SharedDetailCallbackEvent extends TutkDeviceCallbackEvent<ResponseSharedDetail> {
        public SharedDetailCallbackEvent(@NonNull String uid) {
            super("SharedDetail", uid);
        }
    }
    public interface ISharedDetailCallbackHandleInUIThread {
        void onFinished(SharedDetailCallbackEvent event);
    }

    public static final class SharedDeviceCallbackEvent extends EventBusHttpCallback.CallbackEvent<ResponseShareCreate> {
        public SharedDeviceCallbackEvent() {
            super("SharedDevice");
        }
    }
    public interface ISharedDeviceCallbackHandleInUIThread {
        void onFinished(SharedDeviceCallbackEvent event);
    }

    public static final class SharedDeviceRecordDeleteCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public SharedDeviceRecordDeleteCallbackEvent() {
            super("SharedDeviceRecordDelete");
        }
    }
    public interface ISharedDeviceRecordDeleteCallbackHandleInUIThread {
        void onFinished(SharedDeviceRecordDeleteCallbackEvent event);
    }

    public static final class SharedDeviceRecordModifyCallbackEvent extends EventBusHttpCallback.CallbackEvent<Void> {
        public SharedDeviceRecordModifyCallbackEvent() {
            super("SharedDeviceRecordModify");
        }
    }
    public interface ISharedDeviceRecordModifyCallbackHandleInUIThread {
        void onFinished(SharedDeviceRecordModifyCallbackEvent event);
    }

    /**
     * Handlers for the events declared earlier that carry extra data: a firmware type, email,
     * product number, account, data format or hash.
     */
    public interface ICheckFirmwareCallbackHandleInUIThread {
        void onFinished(CheckFirmwareCallbackEvent event);
    }

    public interface IModifyUserEmailCallbackHandleInUIThread {
        void onFinished(ModifyUserEmailCallbackEvent event);
    }

    public interface IProposalInfoGetCallbackHandleInUIThread {
        void onFinished(ProposalInfoGetCallbackEvent event);
    }

    public interface IRefreshTokenCallbackHandleInUIThread {
        void onFinished(RefreshTokenCallbackEvent event);
    }

    public interface ISharedDeviceControllableGetCallbackHandleInUIThread {
        void onFinished(SharedDeviceControllableGetCallbackEvent event);
    }

    public interface ISharedDeviceRecordGetCallbackHandleInUIThread {
        void onFinished(SharedDeviceRecordGetCallbackEvent event);
    }

    public interface ISharedDeviceToGetCallbackHandleInUIThread {
        void onFinished(SharedDeviceToGetCallbackEvent event);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Firmware check
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Names the product whose firmware is checked; its backend device id keys the stored results.
     */
    public static class CheckFirmwareInfo {
        @NonNull
        private final String mProductName;

        /**
         * Accepts any non-null name without checks; createInstance adds the null guards.
         */
        public CheckFirmwareInfo(@NonNull String productName) {
            mProductName = productName;
        }

        /**
         * Returns null when either argument is null; the connection is only checked, never stored,
         * so the instance depends solely on the product name.
         */
        @Nullable
        public static CheckFirmwareInfo createInstance(@Nullable IConnection connection, @Nullable String productName) {
            if (connection == null || productName == null) {
                return null;
            }
            return new CheckFirmwareInfo(productName);
        }

        /**
         * The product name doubles as the id: new CheckFirmwareInfo("A").getBackendDeviceId()
         * returns "A".
         */
        @NonNull
        public String getBackendDeviceId() {
            return mProductName;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Request bookkeeping
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static void initEnqueueRequestMap() {
        // Swaps in a new map instead of cancelling: calls still running finish normally, and their
        // completions try to remove from the new map, where they are absent.
        synchronized (BackendRestCmdModel.class) {
            mEnqueueRequestMap = new HashMap<>();
        }
    }

    /**
     * Cancels every call recorded by enqueue and empties the map; calls sent afterwards are
     * recorded in the emptied map as usual.
     */
    public static void cancelAllEnqueueRequesting() {
        List<Call> calls;
        // The lock covers only the copy and the clear; the cancel() calls run after it is
        // released, so the class lock that every completion also takes is not held while calling
        // into Retrofit. Clearing first means the completions of cancelled calls remove nothing.
        synchronized (BackendRestCmdModel.class) {
            calls = new ArrayList<>(mEnqueueRequestMap.values());
            mEnqueueRequestMap.clear();
        }
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * Sends the call. The event is filled in, handed to the handler and posted by
     * EventBusHttpCallback.
     */
    private static <T> boolean enqueue(@NonNull Call<T> call, @NonNull EventBusHttpCallback.CallbackEvent<T> event, @Nullable EventBusHttpCallback.ICallbackHandleInUIThread handler) {
        // The call is recorded before it is sent; if the put came after call.enqueue, a completion
        // arriving first would remove nothing and the later put would leave an entry nothing
        // removes. Every read or write of the map in this class happens under this same class
        // lock.
        synchronized (BackendRestCmdModel.class) {
            mEnqueueRequestMap.put(event, call);
        }
        // The wrapper always drops the map entry first and only then runs the handler, which may
        // be null; so a handler that calls cancelAllEnqueueRequesting no longer finds its own call
        // there.
        call.enqueue(new EventBusHttpCallback<T>(event, finishedEvent -> {
            synchronized (BackendRestCmdModel.class) {
                mEnqueueRequestMap.remove(finishedEvent);
            }
            if (handler != null) {
                handler.onFinished(finishedEvent);
            }
        }));
        // Always true once the call is handed over; a false from a public method comes only from
        // its own checks before reaching here.
        return true;
    }

    /**
     * The authorization header of the stored user, or null when no user has an access token.
     */
    @Nullable
    private static String exportAuthorization(@Nullable SharedPreferencesDatabase sharedPreferencesDatabase) {
        // Asks the database for the user on every call and caches nothing. A token "abc" yields
        // "Bearer abc"; a null database, user or token yields null, and the callers then send
        // nothing.
        PKUser user = (sharedPreferencesDatabase == null) ? null : sharedPreferencesDatabase.getWithLoadUserInfo();
        if (user == null || user.getAccessToken() == null) {
            return null;
        }
        return "Bearer " + user.getAccessToken();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Account
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean enqueueCmdAskToken(@NonNull BackendDatabase backendDatabase, @NonNull Integer appTypeIndex, @NonNull String account, @NonNull String password,
                                             @Nullable Uri uri, @Nullable Uri uriGroup, @Nullable IRefreshTokenCallbackHandleInUIThread callbackInUIThread) {
        // Unlike the refresh, nothing is saved on success: the tokens reach only the event, and
        // the caller must store them itself. No authorization header is sent.
        RefreshTokenCallbackEvent event = new RefreshTokenCallbackEvent(account);
        return enqueue(backendDatabase.getBackendServerAgent().askToken(new RequestAskToken(appTypeIndex, account, password, uri, uriGroup)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueAskKaitronToken(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull Integer appTypeIndex,
                                                 @NonNull String deviceUidStr, @NonNull String authorStr, @Nullable Uri uri, @Nullable Uri uriGroup, @Nullable IRefreshTokenCallbackHandleInUIThread callbackInUIThread) {
        // Reuses the token request with the device uid in the account slot and authorStr as the
        // password, so the event's account is the uid.
        return enqueueCmdAskToken(backendDatabase, appTypeIndex, deviceUidStr, authorStr, uri, uriGroup, callbackInUIThread);
    }

    /**
     * Sends the stored user's refresh token. On success the stored user takes the new tokens before
     * the callback runs.
     */
    public static boolean enqueueCmdRefreshToken(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull Integer appTypeIndex,
                                                 @Nullable Uri uri, @Nullable Uri uriGroup, @Nullable IRefreshTokenCallbackHandleInUIThread callbackInUIThread) {
        // Read once to build the request; the completion fetches the user again instead of reusing
        // this one.
        PKUser user = sharedPreferencesDatabase.getWithLoadUserInfo();
        if (user == null || user.getRefreshToken() == null) {
            // Nothing to refresh: the caller still hears of it, with no event (the splash then opens login).
            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished(null);
            }
            // By now the handler has already been called with null, so the caller sees both the
            // null event and this false.
            return false;
        }
        // The event keeps getAccount() of the stored user, which may be null.
        RefreshTokenCallbackEvent event = new RefreshTokenCallbackEvent(user.getAccount());
        // The request carries the stored email, not the account, beside the refresh token and app
        // type.
        return enqueue(backendDatabase.getBackendServerAgent().askToken(new RequestRefreshToken(appTypeIndex, user.getEmail(), user.getRefreshToken(), uri, uriGroup)), event, e -> {
            // A reply counts only if it is 2xx with a body; a failed refresh leaves the stored
            // tokens as they were.
            if (event.getResponse() != null && event.getResponse().isSuccessful() && event.getResponse().body() != null) {
                ResponseAskToken responseAskToken = event.getResponse().body();
                // Fetched again at completion rather than reusing the user read before sending; if
                // none is returned then, nothing is written.
                PKUser storedUser = sharedPreferencesDatabase.getWithLoadUserInfo();
                if (storedUser != null) {
                    // All three token values come straight from the reply; a missing expires_in is
                    // passed as null.
                    storedUser.setToken(responseAskToken.getAccessToken(), responseAskToken.getRefreshToken(), responseAskToken.getExpiresIn());
                    // The time is taken when the reply is handled, in milliseconds since the
                    // epoch, not when the request left.
                    storedUser.setLatestUpdateAccessTokenTime(System.currentTimeMillis());
                    sharedPreferencesDatabase.setWithSaveUserInfo(storedUser);
                }
            }
            // Runs on failure as well, with the event, so the handler can read the response or its
            // absence itself.
            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished(event);
            }
        });
    }

    public static boolean enqueueCmdRequestRegistration(@NonNull BackendDatabase backendDatabase, @Nullable SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull Integer appTypeIndex,
                                                        @NonNull String account, @NonNull String email, @NonNull String password, @Nullable IRequestRegistrationCallbackHandleInUIThread callbackInUIThread) {
        RequestRegistrationCallbackEvent event = new RequestRegistrationCallbackEvent();
        // The request takes email before account, the reverse of this method's parameter order;
        // registration sends no token.
        return enqueue(backendDatabase.getBackendServerAgent().registration(new RequestRegistration(appTypeIndex, email, account, password)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdForgetAccount(@NonNull BackendDatabase backendDatabase, @NonNull Integer appTypeIndex, @NonNull String email, @Nullable IForgetAccountCallbackHandleInUIThread callbackInUIThread) {
        ForgetAccountCallbackEvent event = new ForgetAccountCallbackEvent();
        // Sends only the app type and email, with no authorization header.
        return enqueue(backendDatabase.getBackendServerAgent().forgetAccount(new RequestForgetAccount(appTypeIndex, email)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdForgetPassword(@NonNull BackendDatabase backendDatabase, @NonNull Integer appTypeIndex, @NonNull String account, @Nullable IForgetPasswordCallbackHandleInUIThread callbackInUIThread) {
        ForgetPasswordCallbackEvent event = new ForgetPasswordCallbackEvent();
        // Identified by account rather than email, again with no header.
        return enqueue(backendDatabase.getBackendServerAgent().forgetPassword(new RequestForgetPassword(appTypeIndex, account)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdResendAccountVerifyMail(@NonNull BackendDatabase backendDatabase, @NonNull Integer appTypeIndex, @NonNull String account, @NonNull String email,
                                                            @Nullable IResendVerifyMailCallbackHandleInUIThread callbackInUIThread) {
        ResendAccountVerifyMailCallbackEvent event = new ResendAccountVerifyMailCallbackEvent();
        // RequestResendVerifyMail takes the app type last, after account and email, unlike the
        // other account requests here.
        return enqueue(backendDatabase.getBackendServerAgent().resendVerifyMail(new RequestResendVerifyMail(account, email, appTypeIndex)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    /**
     * Asks who owns the given access token, which need not be stored yet.
     */
    public static boolean enqueueCmdQueryUser(@NonNull BackendDatabase backendDatabase, @Nullable SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String accessToken,
                                              @Nullable IQueryUserCallbackHandleInUIThread callbackInUIThread) {
        QueryUserCallbackEvent event = new QueryUserCallbackEvent();
        // The header is built from the given token, not from storage, so a token not yet saved,
        // such as one just returned by askToken, can be checked.
        return enqueue(backendDatabase.getBackendServerAgent().queryUser("Bearer " + accessToken), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdModifyUserEmail(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String email,
                                                    @Nullable IModifyUserEmailCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        // Like every authorized method here, it returns false before building anything and never
        // calls the handler, unlike the refresh path, which calls it with null.
        if (authorization == null) {
            return false;
        }
        ModifyUserEmailCallbackEvent event = new ModifyUserEmailCallbackEvent(email);
        // The completion is always installed, with or without a caller handler, because the stored
        // email must follow a successful change.
        return enqueue(backendDatabase.getBackendServerAgent().modifyUserEmail(authorization, new RequestEmailModify(email)), event, e -> {
            // The stored user takes the new address before the callback and the subscribers run.
            PKUser storedUser = sharedPreferencesDatabase.getWithLoadUserInfo();
            // Success is the status alone, since the body is Void; the new address is the one
            // captured when the request was built, not anything read from the reply.
            if (event.getResponse() != null && event.getResponse().isSuccessful() && storedUser != null) {
                storedUser.setEmail(email);
                sharedPreferencesDatabase.setWithSaveUserInfo(storedUser);
            }
            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished(event);
            }
        });
    }

    public static boolean enqueueCmdAccountDelete(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @Nullable IAccountDeleteCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AccountDeleteCallbackEvent event = new AccountDeleteCallbackEvent();
        // Whatever the reply, this method leaves the stored user untouched.
        return enqueue(backendDatabase.getBackendServerAgent().accountDelete(authorization), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdAccountIdGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull List productUuid, @NonNull List accountId,
                                                 @Nullable IAccountIdGetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        // The raw lists may hold any element type; each becomes its String.valueOf form in the
        // same order, so Integer 42 becomes "42" and a null element becomes "null".
        List<String> productUuidList = new ArrayList<>();
        for (Object uuid : productUuid) {
            productUuidList.add(String.valueOf(uuid));
        }
        List<String> accountIdList = new ArrayList<>();
        for (Object id : accountId) {
            accountIdList.add(String.valueOf(id));
        }
        AccountIdGetCallbackEvent event = new AccountIdGetCallbackEvent();
        // Both string lists go to the agent as separate arguments, each keeping its order.
        return enqueue(backendDatabase.getBackendServerAgent().accountIdGet(authorization, productUuidList, accountIdList), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdAccountIdSet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String accountId,
                                                 @Nullable IAccountIdSetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AccountIdSetCallbackEvent event = new AccountIdSetCallbackEvent();
        // The id travels in a RequestAccountIdSet body with a Void reply, so a handler judges
        // success from the status only.
        return enqueue(backendDatabase.getBackendServerAgent().accountIdSet(authorization, new RequestAccountIdSet(accountId)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdExportGdprAllInfo(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @Nullable IExportGdprAllInfoCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        ExportGdprAllInfoCallbackEvent event = new ExportGdprAllInfoCallbackEvent();
        // Asks for the data in one ResponseGdprAllInfo; nothing is written locally.
        return enqueue(backendDatabase.getBackendServerAgent().exportGdprAllInfo(authorization), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Devices
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean enqueueCmdDeviceList(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @Nullable IDeviceListCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        DeviceListCallbackEvent event = new DeviceListCallbackEvent();
        // The event carries no uid, since the reply is a single ResponseDeviceList.
        return enqueue(backendDatabase.getBackendServerAgent().deviceList(authorization), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdDeviceAdd(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull BasicDevice device,
                                              @NonNull PKWarrantyCode warrantyCode, @Nullable IDeviceAddCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        // Only uuid, place, coordinates, warranty product type and Bluetooth address are filled,
        // and the other slots are null; the product type goes as a decimal string, so 5 becomes
        // "5".
        RequestDeviceAdd request = new RequestDeviceAdd(device.getUuid(), null, device.getPlace(), device.getLatitude(), device.getLongitude(), null,
                String.valueOf(warrantyCode.getProductType()), null, null, device.getBtAddress());
        DeviceAddCallbackEvent event = new DeviceAddCallbackEvent(device.getUuid());
        return enqueue(backendDatabase.getBackendServerAgent().deviceAdd(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdDeviceInfo(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid,
                                               @Nullable IDeviceInfoCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        DeviceInfoCallbackEvent event = new DeviceInfoCallbackEvent(uid);
        // The completion is always installed because the warranty update must happen even when no
        // handler is given.
        return enqueue(backendDatabase.getBackendServerAgent().deviceInfo(authorization, uid), event, e -> {
            // The backend's product type of the unit is its warranty code's: the add screens and the
            // LAN search read it from there once the info has come.
            ResponseDeviceInfo info = (event.getResponse() == null) ? null : event.getResponse().body();
            // Retrofit's body() is null for a non-2xx reply, so a body here already means success;
            // a null or empty product type leaves the stored warranty as it was.
            if (info != null && info.getProductType() != null && !info.getProductType().isEmpty()) {
                sharedPreferencesDatabase.getWarranty(uid).setProductType(info.getProductType());
                // saveWarrantyList follows the setter so that the change is written out.
                sharedPreferencesDatabase.saveWarrantyList();
            }
            // The handler runs whether or not the warranty was updated.
            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished(event);
            }
        });
    }

    public static boolean enqueueCmdDeviceMACInfo(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid,
                                                  @Nullable IGetDeviceBluetoothInfoCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        GetDeviceBluetoothInfoCallbackEvent event = new GetDeviceBluetoothInfoCallbackEvent(uid);
        // The reply decodes to ResponseDeviceBluetoothInfo, and the event keeps the uid.
        return enqueue(backendDatabase.getBackendServerAgent().deviceBluetoothInfo(authorization, uid), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdDeviceUser(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid,
                                               @Nullable IDeviceUserCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        DeviceUserCallbackEvent event = new DeviceUserCallbackEvent(uid);
        // The uid travels as a plain argument and is also kept on the event.
        return enqueue(backendDatabase.getBackendServerAgent().deviceUser(authorization, uid), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdDeviceDelete(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid,
                                                 @Nullable IDeviceDeleteCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        DeviceDeleteCallbackEvent event = new DeviceDeleteCallbackEvent(uid);
        // The uid goes in a RequestDeviceDelete body; the reply is Void, so success is the status,
        // and nothing local is removed here.
        return enqueue(backendDatabase.getBackendServerAgent().deviceDelete(authorization, new RequestDeviceDelete(uid)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdModifyDevName(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid, @NonNull String deviceName,
                                                  @Nullable IModifyDevNameCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        ModifyDevNameCallbackEvent event = new ModifyDevNameCallbackEvent(uid);
        // The uid is a separate argument while the new name travels in RequestDevModify; the reply
        // decodes as device info but, unlike enqueueCmdDeviceInfo, updates no warranty.
        return enqueue(backendDatabase.getBackendServerAgent().deviceModify(authorization, uid, new RequestDevModify(deviceName)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdDeviceHistoricalLoggingGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestDeviceHistoricalLoggingGet request,
                                                               @Nullable IDeviceHistoricalLoggingGetCallbackEventHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        DeviceHistoricalLoggingGetCallbackEvent event = new DeviceHistoricalLoggingGetCallbackEvent();
        // The caller builds the whole query; the event has no uid, so a handler needing the device
        // must keep it itself.
        return enqueue(backendDatabase.getBackendServerAgent().deviceHistoricalLoggingGet(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueBackendPermissionTransferByOwner(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestPermissionTransfer request,
                                                                  @Nullable IPermissionTransferCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        PermissionTransferCallbackEvent event = new PermissionTransferCallbackEvent();
        // Passes the caller's transfer request unchanged; the Void reply leaves success to the
        // status.
        return enqueue(backendDatabase.getBackendServerAgent().permissionTransfer(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdCheckFirmware(@NonNull BackendDatabase backendDatabase, @Nullable IConnection connection, int checkFirmwareType,
                                                  @Nullable ICheckFirmwareCallbackHandleInUIThread callbackInUIThread) {
        // Without a product name, a successful reply is stored by type.
        return enqueueCmdCheckFirmware(backendDatabase, connection, checkFirmwareType, callbackInUIThread, null);
    }

    /**
     * Asks for the latest firmware of the given type. A successful reply is kept in the
     * BackendDatabase before the callback runs: by type, or by product when a product name is given.
     */
    public static boolean enqueueCmdCheckFirmware(@NonNull BackendDatabase backendDatabase, @Nullable IConnection connection, int checkFirmwareType,
                                                  @Nullable ICheckFirmwareCallbackHandleInUIThread callbackInUIThread, @Nullable String productName) {
        // No authorization is read, so this runs even with no stored user.
        CheckFirmwareCallbackEvent event = new CheckFirmwareCallbackEvent(checkFirmwareType);
        return enqueue(backendDatabase.getBackendServerAgent().checkFirmware(checkFirmwareType, productName), event, e -> {
            // Only a 2xx reply with a body is stored; any other outcome stores nothing but still
            // reaches the handler.
            ResponseOtaTutk responseOtaTutk = (event.getResponse() != null && event.getResponse().isSuccessful()) ? event.getResponse().body() : null;
            if (responseOtaTutk != null) {
                // A product name takes priority: type 1 with product "X" goes to the product map
                // under a CheckFirmwareInfo for "X", not to the WIFI slot.
                if (productName != null) {
                    // Built directly, not through createInstance, so this path needs no
                    // connection.
                    backendDatabase.putIntoSuccessfulResponseOtaFwProductMap(new CheckFirmwareInfo(productName), responseOtaTutk);
                } else if (checkFirmwareType == CHECK_FIRMWARE_TYPE_WIFI) {
                    backendDatabase.setSuccessfulResponseOtaFwWifi(responseOtaTutk);
                } else if (checkFirmwareType == CHECK_FIRMWARE_TYPE_APHCAM) {
                    backendDatabase.setSuccessfulResponseOtaFwAPHCAM(responseOtaTutk);
                } else if (checkFirmwareType == CHECK_FIRMWARE_TYPE_WBT) {
                    backendDatabase.setSuccessfulResponseOtaFwWBT(responseOtaTutk);
                }
            }
            // The handler runs after storage, so it can read the stored reply from BackendDatabase
            // at once.
            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished(event);
            }
        });
    }

    public static boolean enqueueCmdProposalInfoGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String deviceName,
                                                    @Nullable IProposalInfoGetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        ProposalInfoGetCallbackEvent event = new ProposalInfoGetCallbackEvent(deviceName);
        // Nothing is stored on completion; the proposal reaches only the event.
        return enqueue(backendDatabase.getBackendServerAgent().proposalInfoGet(authorization, deviceName), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdParameterOptionInfoGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String firmwareVer,
                                                           @Nullable IParameterOptionInfoGetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        ParameterOptionInfoGetCallbackEvent event = new ParameterOptionInfoGetCallbackEvent();
        // The firmware version is the only query argument; the returned map is not cached here, so
        // each call asks again.
        return enqueue(backendDatabase.getBackendServerAgent().parameterOptionInfoGet(authorization, firmwareVer), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdRelaysSettingGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid,
                                                     @Nullable IRelaysSettingGetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        RelaysSettingGetCallbackEvent event = new RelaysSettingGetCallbackEvent(uid);
        // The reply is handed over without being stored.
        return enqueue(backendDatabase.getBackendServerAgent().relaysSettingGet(authorization, uid), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdRelaysSettingSet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid, int doorMode,
                                                     @NonNull ArrayList<RelaysSetting.DoorSetting> doorSettingList, @Nullable IRelaysSettingSetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        RelaysSettingSetCallbackEvent event = new RelaysSettingSetCallbackEvent(uid);
        // doorMode and the door list are packed into one RelaysSetting body, the same type the get
        // reply decodes to.
        return enqueue(backendDatabase.getBackendServerAgent().relaysSettingSet(authorization, uid, new RelaysSetting(doorMode, doorSettingList)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdRelaysSettingDelete(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid,
                                                        @Nullable IRelaysSettingDeleteCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        RelaysSettingDeleteCallbackEvent event = new RelaysSettingDeleteCallbackEvent(uid);
        // The reply is Void, so only the status reports success.
        return enqueue(backendDatabase.getBackendServerAgent().relaysSettingDelete(authorization, uid), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Remotes
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean enqueueCmdRemoteGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestRemoteData request,
                                              @Nullable IRemoteGetCallbackEventHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        RemoteGetCallbackEvent event = new RemoteGetCallbackEvent();
        // The caller's RequestRemoteData selects what comes back as a list of ResponseRemoteData.
        return enqueue(backendDatabase.getBackendServerAgent().remoteGet(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdRemoteUpdate(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull List requestList,
                                                 @Nullable IRemoteUpdateCallbackEventHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        List<RequestRemoteUpdate> remoteUpdateList = new ArrayList<>();
        // Each element is cast after the header check but before anything is sent or recorded; an
        // element of another type throws ClassCastException, and no request goes out.
        for (Object request : requestList) {
            remoteUpdateList.add((RequestRemoteUpdate) request);
        }
        RemoteUpdateCallbackEvent event = new RemoteUpdateCallbackEvent();
        return enqueue(backendDatabase.getBackendServerAgent().remoteUpdate(authorization, remoteUpdateList), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdRemoteDelete(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestRemoteDelete request,
                                                 @Nullable IRemoteDeleteCallbackEventHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        RemoteDeleteCallbackEvent event = new RemoteDeleteCallbackEvent();
        // Passes the caller's delete request through; success shows only in the status.
        return enqueue(backendDatabase.getBackendServerAgent().remoteDelete(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Shares
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean enqueueCmdSharedDetail(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String uid, @NonNull String hash,
                                                 @Nullable ISharedDetailCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        SharedDetailCallbackEvent event = new SharedDetailCallbackEvent(uid);
        // The uid is a separate argument and the hash goes in a RequestSharedDetail body; the
        // event keeps only the uid, so handlers must track the hash themselves.
        return enqueue(backendDatabase.getBackendServerAgent().sharedDetail(authorization, uid, new RequestSharedDetail(hash)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    /**
     * Shares devices with the given account; each entry of the list names a device, its pin and priority.
     */
    public static boolean enqueueCmdSharedDevice(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String shareInfo, @NonNull Integer appTypeIndex,
                                                 @NonNull TimeZone timeZone, @NonNull ArrayList sharedList, @Nullable ISharedDeviceCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        ArrayList<RequestShareCreate.SharedInfoConvert> sharedInfoList = new ArrayList<>();
        for (Object sharedInfo : sharedList) {
            // The same cast as the remote update: every element must be a
            // RequestShareCreate.SharedInfoConvert, or a ClassCastException ends the method before
            // sending.
            sharedInfoList.add((RequestShareCreate.SharedInfoConvert) sharedInfo);
        }
        SharedDeviceCallbackEvent event = new SharedDeviceCallbackEvent();
        // One body bundles the shareInfo string, app type, time zone and converted entries.
        return enqueue(backendDatabase.getBackendServerAgent().sharedDevice(authorization, new RequestShareCreate(shareInfo, appTypeIndex, timeZone, sharedInfoList)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdSharedDeviceControllableGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull Integer backendDataFormat,
                                                                @Nullable ISharedDeviceControllableGetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        SharedDeviceControllableGetCallbackEvent event = new SharedDeviceControllableGetCallbackEvent(backendDataFormat);
        // backendDataFormat is not sent; only the event keeps it, for decoding the raw reply when
        // a handler asks.
        return enqueue(backendDatabase.getBackendServerAgent().sharedDeviceControllableGet(authorization), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdSharedDeviceToGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @Nullable ISharedDeviceToGetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        SharedDeviceToGetCallbackEvent event = new SharedDeviceToGetCallbackEvent();
        // The raw map reply is decoded only when a handler calls getResponseShareDeviceToGet.
        return enqueue(backendDatabase.getBackendServerAgent().sharedDeviceToGet(authorization), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdSharedDeviceRecordGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String hash,
                                                          @Nullable ISharedDeviceRecordGetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        SharedDeviceRecordGetCallbackEvent event = new SharedDeviceRecordGetCallbackEvent(hash);
        // The hash selects the record and is kept on the event.
        return enqueue(backendDatabase.getBackendServerAgent().sharedDeviceRecordGet(authorization, hash), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdSharedDeviceRecordModify(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String hash,
                                                             @NonNull RequestSharedDeviceRecordModify request, @Nullable ISharedDeviceRecordModifyCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        SharedDeviceRecordModifyCallbackEvent event = new SharedDeviceRecordModifyCallbackEvent();
        // The hash and the caller's modification travel as separate arguments; the Void reply
        // reports success through the status.
        return enqueue(backendDatabase.getBackendServerAgent().sharedDeviceRecordModify(authorization, hash, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdSharedDeviceRecordDelete(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String hash,
                                                             @Nullable ISharedDeviceRecordDeleteCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        SharedDeviceRecordDeleteCallbackEvent event = new SharedDeviceRecordDeleteCallbackEvent();
        // Deletes the record named by hash; nothing local changes.
        return enqueue(backendDatabase.getBackendServerAgent().sharedDeviceRecordDelete(authorization, hash), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdOwnerDeleteShareHashRecord(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestOwnerDeleteShareHashRecord request,
                                                               @Nullable IOwnerDeleteShareHashRecordCallbackCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        OwnerDeleteShareHashRecordCallbackEvent event = new OwnerDeleteShareHashRecordCallbackEvent();
        // Unlike the hash-based delete above, the caller's request object names what to delete.
        return enqueue(backendDatabase.getBackendServerAgent().ownerDeleteShareHashRecord(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdRestoreUserPermission(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestRestoreUserPermission request,
                                                          @Nullable IRestoreUserPermissionCallbackCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        RestoreUserPermissionCallbackEvent event = new RestoreUserPermissionCallbackEvent();
        // The caller's request is passed unchanged; the reply decodes to
        // ResponseRestoreUserPermission.
        return enqueue(backendDatabase.getBackendServerAgent().restoreUserPermission(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// AWS
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean enqueueCmdAwsDeviceCertificateCreate(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestAwsDeviceCertificateCreate request,
                                                               @Nullable IAwsDeviceCertificateCreateCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AwsDeviceCertificateCreateCallbackEvent event = new AwsDeviceCertificateCreateCallbackEvent();
        // The device certificate reply is only handed over, unlike the user certificate below,
        // which is stored.
        return enqueue(backendDatabase.getBackendServerAgent().awsDeviceCertificateCreate(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdAwsUserCertificateCreate(@NonNull Context context, @NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase,
                                                             @NonNull RequestAwsUserCertificateCreate request, @Nullable IAwsUserCertificateCreateCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AwsUserCertificateCreateCallbackEvent event = new AwsUserCertificateCreateCallbackEvent();
        // The completion is always installed, since the certificate must be stored even when no
        // handler is given.
        return enqueue(backendDatabase.getBackendServerAgent().awsUserCertificateCreate(authorization, request), event, e -> {
            // The user certificate is kept under its endpoint, where each device's policy attach looks up its ARN.
            ResponseAwsUserCertificateCreate created = (event.getResponse() == null) ? null : event.getResponse().body();
            // A body means a 2xx reply, since Retrofit leaves body() null otherwise; a failed call
            // stores nothing.
            if (created != null) {
                // The ARN map is read from storage, changed in memory, then written back whole by
                // the save call.
                Map<String, tw.selvitro.model.AwsUserCertificateInfo> certificates = sharedPreferencesDatabase.getWithLoadAwsUserCertificateArnMap();
                // Keyed by endpoint, so a second certificate for the same endpoint replaces the
                // first in the saved map.
                certificates.put(created.getEndpoint(), new tw.selvitro.model.AwsUserCertificateInfo(created.getEndpoint(), created.getUserCertificateArn()));
                sharedPreferencesDatabase.setWithSaveAwsUserCertificateArnMap(certificates);
                // Kept in the keystore that each WBT01 connection loads for this endpoint.
                tw.mibezo.AWSIotEndpoint.initWithBackgroundCertificate(context, created.getEndpoint(), tw.selvitro.model.connection.Wbt01Connection.DEFAULT_AWS_REGION_STR, false,
                        created.getCertificatePem(), created.getPrivateKey(), context.getFilesDir().getPath(), sharedPreferencesDatabase.loadAWSClientId());
            }
            // The handler runs only after the ARN map is saved and the endpoint has been set up
            // with the new certificate.
            if (callbackInUIThread != null) {
                callbackInUIThread.onFinished(event);
            }
        });
    }

    public static boolean enqueueCmdAwsUserCertificateDelete(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestAwsUserCertificateDelete request,
                                                             @Nullable IAwsUserCertificateDeleteCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AwsUserCertificateDeleteCallbackEvent event = new AwsUserCertificateDeleteCallbackEvent();
        // Removes the certificate on the backend only; the ARN map written by the create path
        // keeps its entry.
        return enqueue(backendDatabase.getBackendServerAgent().awsUserCertificateDelete(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdAwsPolicyAttach(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestAwsPolicy request,
                                                    @Nullable IAwsPolicyAttachCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AwsPolicyAttachCallbackEvent event = new AwsPolicyAttachCallbackEvent();
        // Attach and detach send the same RequestAwsPolicy type; attach returns a
        // ResponseAwsPolicyAttach, detach a Void.
        return enqueue(backendDatabase.getBackendServerAgent().awsPolicyAttach(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdAwsPolicyDetach(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestAwsPolicy request,
                                                    @Nullable IAwsPolicyDetachCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AwsPolicyDetachCallbackEvent event = new AwsPolicyDetachCallbackEvent();
        return enqueue(backendDatabase.getBackendServerAgent().awsPolicyDetach(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdAwsNotifySubscribe(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestAwsNotify request,
                                                       @Nullable IAwsNotifySubscribeCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        // Subscribe and unsubscribe send the same RequestAwsNotify type, and each event keeps the
        // object that was sent.
        AwsNotifySubscribeCallbackEvent event = new AwsNotifySubscribeCallbackEvent(request);
        return enqueue(backendDatabase.getBackendServerAgent().awsNotifySubscribe(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdAwsNotifyUnsubscribe(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestAwsNotify request,
                                                         @Nullable IAwsNotifyUnsubscribeCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AwsNotifyUnsubscribeCallbackEvent event = new AwsNotifyUnsubscribeCallbackEvent(request);
        return enqueue(backendDatabase.getBackendServerAgent().awsNotifyUnsubscribe(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Purchases
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Hands a store purchase to the backend, which records it for the user.
     */
    public static boolean enqueueCmdPurchaseVerify(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull Integer appTypeIndex, int productType,
                                                   @NonNull Purchase purchase, @NonNull String revenueCatId, @Nullable String uuid, @Nullable IPurchaseVerifyCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        // The sent fields come from the store purchase: its package name, purchase token, only the
        // first SKU, and order id. These go along with the fixed Android platform code, the
        // product type, revenueCatId and the optional uuid.
        RequestPurchaseVerify request = new RequestPurchaseVerify(appTypeIndex, RequestPurchaseVerify.APP_ANDROID, productType, purchase.getPackageName(), purchase.getPurchaseToken(),
                purchase.getSkus().get(0), revenueCatId, uuid, purchase.getOrderId());
        PurchaseVerifyCallbackEvent event = new PurchaseVerifyCallbackEvent();
        return enqueue(backendDatabase.getBackendServerAgent().purchaseVerify(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdAllPurchasesInfoGet(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @Nullable IAllPurchasesInfoGetCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        AllPurchasesInfoGetCallbackEvent event = new AllPurchasesInfoGetCallbackEvent();
        // The reply decodes to a list of ResponseAllPurchasesInfoGet and is passed on unchanged.
        return enqueue(backendDatabase.getBackendServerAgent().allPurchasesInfoGet(authorization), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdPurchasedPlanApply(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestPurchasedPlanApply request,
                                                       @Nullable IPurchasedPlanApplyCallbackEventHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        PurchasedPlanApplyCallbackEvent event = new PurchasedPlanApplyCallbackEvent();
        // Sends the caller's request as built; nothing local changes on completion.
        return enqueue(backendDatabase.getBackendServerAgent().purchasedPlanApply(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCmdExtendDeviceMemberUsage(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull RequestInAppExtendMemberUsage request,
                                                            @Nullable IExtendDeviceMemberUsageCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        ExtendDeviceMemberUsageCallbackEvent event = new ExtendDeviceMemberUsageCallbackEvent();
        // The caller builds the request; the ResponseInAppExtendMemberUsage reply is not stored
        // here.
        return enqueue(backendDatabase.getBackendServerAgent().extendDeviceMemberUsage(authorization, request), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Companies and clock-in
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean enqueueQueryKaitronCompanyList(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @Nullable IQueryKaitronCompanyListCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        QueryKaitronCompanyListCallbackEvent event = new QueryKaitronCompanyListCallbackEvent();
        // Takes no argument beyond the header; the reply is a list.
        return enqueue(backendDatabase.getBackendServerAgent().queryKaitronCompanyList(authorization), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueConnectKaitronQRcode(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String connectToken,
                                                      @Nullable IConnectKaitronQRcodeCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        ConnectKaitronQRcodeCallbackEvent event = new ConnectKaitronQRcodeCallbackEvent();
        // The connect token goes in a RequestConnectKaitronQRcode body.
        return enqueue(backendDatabase.getBackendServerAgent().connectKaitronQRcode(authorization, new RequestConnectKaitronQRcode(connectToken)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueDisconnectKaitronCompany(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String companyId,
                                                          @Nullable IDisconnectKaitronCompanyCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        DisconnectKaitronCompanyCallbackEvent event = new DisconnectKaitronCompanyCallbackEvent();
        // The company id goes in a RequestDisconnectKaitronCompany body.
        return enqueue(backendDatabase.getBackendServerAgent().disconnectKaitronCompany(authorization, new RequestDisconnectKaitronCompany(companyId)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueCreateClockIn(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String companyId, @NonNull String deviceId,
                                               long timestamp, @Nullable ICreateChowClockInCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        CreateChowClockInCallbackEvent event = new CreateChowClockInCallbackEvent();
        // Company id, device id and the caller's timestamp are sent as given; this method neither
        // reads nor changes the clock.
        return enqueue(backendDatabase.getBackendServerAgent().createClockIn(authorization, new RequestCreateChowClockIn(companyId, deviceId, timestamp)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }

    public static boolean enqueueQueryClockInHistory(@NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, int limit, int skip, @NonNull String companyId,
                                                     long startTime, long endTime, @Nullable IQueryClockInHistoryCallbackHandleInUIThread callbackInUIThread) {
        String authorization = exportAuthorization(sharedPreferencesDatabase);
        if (authorization == null) {
            return false;
        }
        QueryClockInHistoryCallbackEvent event = new QueryClockInHistoryCallbackEvent();
        // limit and skip go unchanged, with the company id and time range, into one
        // RequestQueryClockInHistory; no paging is done here.
        return enqueue(backendDatabase.getBackendServerAgent().queryClockInHistory(authorization, new RequestQueryClockInHistory(limit, skip, companyId, startTime, endTime)), event,
                (callbackInUIThread == null) ? null : e -> callbackInUIThread.onFinished(event));
    }
}
