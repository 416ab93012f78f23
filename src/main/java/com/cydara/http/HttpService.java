/*
 * Declares the app's HTTP API as a Retrofit interface. Each method maps to one endpoint path, and
 * Retrofit builds the request from the annotations and returns an RxJava Observable that emits the
 * parsed result type. Most calls are POSTs that carry every argument as a URL query parameter and
 * send an empty body; a few use a form body, a multipart part or a converter-serialized body
 * instead. Paths without a leading slash resolve relative to the base URL's path, while paths
 * starting with a slash resolve from the host root. Several endpoints are reached by more than one
 * method, and those methods differ only in the parameters they send.
 */
package com.cydara.http;

import com.cydara.entity.AccountInfoResult;
import com.cydara.entity.AppNoticeResult;
import com.cydara.entity.AppUpdateResult;
import com.cydara.entity.BannerListResult;
import com.cydara.entity.CheckPhoneVKeyResult;
import com.cydara.entity.CloudEventListResult;
import com.cydara.entity.DevOfflinePushSetResult;
import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.DeviceBindedStatusResult;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.ExpiringServiceDetail;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.GetAccountByPhoneNoResult;
import com.cydara.entity.GetAdvertiseInfoResult;
import com.cydara.entity.GetCountryCodeListResult;
import com.cydara.entity.GetDevicePwdResult;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.GetSharedDeviceInfoResult;
import com.cydara.entity.GetStartInfoResult;
import com.cydara.entity.GetVisitorInformationResult;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.MallUrlResult;
import com.cydara.entity.ModifyLoginPasswordResult;
import com.cydara.entity.ModifyPermissionResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.PhoneCodeResult;
import com.cydara.entity.SmartDefencePlayableResult;
import com.cydara.entity.SupportAIResult;
import com.cydara.entity.SupportVasResult;
import com.cydara.entity.SystemMessageResult;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.UpdateDevicePwdResult;
import com.cydara.entity.UploadPictureResult;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.entity.VasDevicePermissionListResult;
import com.cydara.entity.VasPermissionResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.cydara.entity.WXAccessAndRefreshToken;
import com.cydara.entity.WXSubscribeAccessToken;
import com.cydara.entity.WXSubscribePostReq;
import com.cydara.entity.WeChatInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Each method is implemented by a Retrofit proxy, and calling one only builds the request. Nothing
 * goes over the network until the returned Observable is subscribed, and each subscription sends a
 * fresh request.
 */
public interface HttpService {

    @POST("Users/LoginCheck.ashx")
    Observable<LoginResult> checkLogin(@Query("User") String user, @Query("Pwd") String pwd,
                                              @Query("VersionFlag") String versionFlag, @Query("SessionID2") String sessionID2);

    /**
     * Several Java names differ from the query keys: codeVerifyCode is sent as VerifyCode,
     * ignoreCode as IgnoreSafeWarning and mailLinkEnable as IsValidMail, and the annotation value
     * is what the server receives.
     */
    @POST("Users/RegisterCheck.ashx")
    Observable<HttpResult> checkRegister(@Query("VersionFlag") String versionFlag, @Query("Email") String email, @Query("CountryCode") String countryCode,
                                         @Query("PhoneNO") String phoneNO, @Query("Pwd") String pwd, @Query("RePwd") String rePwd,
                                         @Query("VerifyCode") String codeVerifyCode, @Query("IgnoreSafeWarning") String ignoreCode,
                                         @Query("IsValidMail") String mailLinkEnable, @Query("MailCode") String mailCode);

    /**
     * Sends the same ID and VKey keys that resetPassword sends, along with the phone and code
     * being checked.
     */
    @POST("Password/CheckPhoneVKey.ashx")
    Observable<CheckPhoneVKeyResult> checkPhoneVKey(@Query("ID") String id, @Query("VKey") String vKey, @Query("CountryCode") String countryCode,
                                                    @Query("PhoneNO") String phoneNO, @Query("PhoneVerifyCode") String phoneVerifyCode);

    /**
     * Sends the new password twice, as NewPwd and ReNewPwd.
     */
    @POST("Password/ResetPWD.ashx")
    Observable<HttpResult> resetPassword(@Query("ID") String id, @Query("VKey") String vKey, @Query("NewPwd") String newPwd, @Query("ReNewPwd") String reNewPwd);

    @POST("Users/PhoneCheckCode.ashx")
    Observable<HttpResult> checkPhoneCode(@Query("CountryCode") String countryCode, @Query("PhoneNO") String phoneNO);

    /**
     * Submits a code for the same CountryCode and PhoneNO pair that checkPhoneCode takes.
     */
    @POST("Users/PhoneVerifyCodeCheck.ashx")
    Observable<HttpResult> checkPhoneVerifyCode(@Query("CountryCode") String countryCode, @Query("PhoneNO") String phoneNO, @Query("VerifyCode") String verifyCode);

    /**
     * Country code and phone number are numeric types, so Retrofit sends their decimal string
     * form; a number typed with a leading zero, such as 0123, reaches the server as 123. The query
     * keys are lower camel case, unlike those of the .ashx endpoints.
     */
    @POST("Users/v2/msg/mobile")
    Observable<PhoneCodeResult> getPhoneCode(@Query("countryCode") int countryCode, @Query("phoneNumber") long phoneNumber, @Query("type") int type,
                                             @Query("ticket") String ticket, @Query("randstr") String randStr);

    @POST("Users/InitPassword.ashx")
    Observable<HttpResult> initPassword(@Query("Password") String password);

    /**
     * Posts with no query parameters and an empty body.
     */
    @POST("Users/Logout.ashx")
    Observable<HttpResult> logoutUser();

    /**
     * Shares its path with cancelAccountWithPassword; the two differ only in whether a Pwd
     * parameter is sent. The leading slash resolves from the host root, so any path segment in the
     * base URL is dropped.
     */
    @POST("/appinfo/account/cancel")
    Observable<HttpResult> cancelAccount(@Query("ReasonType") int reasonType, @Query("ReasonDesc") String reasonDesc);

    /**
     * Same endpoint as cancelAccount, with Pwd added as the first query parameter.
     */
    @POST("/appinfo/account/cancel")
    Observable<HttpResult> cancelAccountWithPassword(@Query("Pwd") String pwd, @Query("ReasonType") int reasonType, @Query("ReasonDesc") String reasonDesc);

    @POST("Account/IsAccountExisted.ashx")
    Observable<HttpResult> isAccountExisted(@Query("Account") String account);

    /**
     * Each map entry becomes a query parameter named by its key, using the value's string form.
     * Retrofit rejects a null key or value in the map with IllegalArgumentException rather than
     * skipping it.
     */
    @POST("Relationship/LoadDeviceInfo.ashx")
    Observable<LoadDeviceResult> loadDeviceInfo(@QueryMap Map<String, Object> options);

    /**
     * Absolute path, resolved from the host root, unlike the relative Relationship paths around
     * it.
     */
    @POST("/Relationship/V2/GetBindedStatus.ashx")
    Observable<DeviceBindedStatusResult> getDeviceBindedStatus(@Query("DeviceID") String devID);

    /**
     * Builds its query from the map the same way loadDeviceInfo does; the add, modify and delete
     * calls all parse the reply as OptionDeviceResult.
     */
    @POST("Relationship/AddDevice.ashx")
    Observable<OptionDeviceResult> addDevice(@QueryMap Map<String, Object> options);

    @POST("Relationship/ModifyDevice.ashx")
    Observable<OptionDeviceResult> modifyDevice(@QueryMap Map<String, Object> options);

    @POST("Relationship/DeleteDevice.ashx")
    Observable<OptionDeviceResult> deleteDevice(@QueryMap Map<String, Object> options);

    @POST("Relationship/DeleteOwnerInfo.ashx")
    Observable<HttpResult> deleteOwnerInfo(@Query("DeviceID") String deviceID, @Query("PackageOption") String packageOption);

    /**
     * DeviceInfo is a single string, so any structured content must be serialized by the caller;
     * Retrofit URL-encodes it.
     */
    @POST("Relationship/UpgradeDeviceInfo.ashx")
    Observable<OptionDeviceResult> upgradeDeviceInfo(@Query("DeviceInfo") String deviceInfo);

    @POST("api/deviceinfo/position.ashx")
    Observable<HttpResult> uploadPositionInfo(@Query("PositionInfo") String positionInfo);

    /**
     * VersionList travels as one URL-encoded string.
     */
    @POST("api/Device/GetUpgInfo.ashx")
    Observable<DeviceVersionUpdateInfoResult> getDeviceUpgradeInfo(@Query("VersionList") String versionList);

    @POST("Relationship/BindOwner.ashx")
    Observable<DeviceBindMasterResult> bindOwner(@QueryMap Map<String, Object> options);

    /**
     * Absolute path like getDeviceBindedStatus; the reply is parsed as UpdateDevicePwdResult.
     */
    @POST("/Relationship/SwitchOwner.ashx")
    Observable<UpdateDevicePwdResult> switchOwner(@QueryMap Map<String, Object> options);

    @POST("Relationship/LockDeviceBindOwner.ashx")
    Observable<LockDeviceBindMasterResult> lockDeviceBindOwner(@Query("DeviceID") String devID);

    /**
     * One-argument overload; the two-argument getDevicePassword posts to a different endpoint.
     */
    @POST("Relationship/GetDevPwd.ashx")
    Observable<GetDevicePwdResult> getDevicePassword(@Query("DeviceID") String deviceID);

    @POST("Users/ModifyPwd.ashx")
    Observable<ModifyLoginPasswordResult> modifyLoginPassword(@Query("OldPwd") String oldPwd, @Query("Pwd") String newPwd, @Query("RePwd") String repPwd);

    @POST("Users/ModifyNickname.ashx")
    Observable<HttpResult> modifyNickname(@Query("NickName") String nickName);

    /**
     * First of three methods posting to Relationship/GetShareLink.ashx; this one sends only
     * DeviceID and Permission.
     */
    @POST("Relationship/GetShareLink.ashx")
    Observable<GetInviteCodeResult> getShareLinkByPermission(@Query("DeviceID") String deviceID, @Query("Permission") String permission);

    /**
     * Adds FixedPermission to the two parameters that getShareLinkByPermission sends.
     */
    @POST("Relationship/GetShareLink.ashx")
    Observable<GetInviteCodeResult> getShareLink(@Query("DeviceID") String deviceID, @Query("Permission") String permission, @Query("FixedPermission") String fixedPermission);

    /**
     * Extension is marked encoded, so Retrofit inserts it into the URL exactly as given. The
     * caller must percent-encode it, because a raw & or = in the value would split or corrupt the
     * query.
     */
    @POST("Relationship/GetShareLink.ashx")
    Observable<GetInviteCodeResult> getShareLinkWithExtension(@Query("DeviceID") String deviceID, @Query("Permission") String permission, @Query("GuestID") String guestID,
                                                              @Query("GuestRemark") String guestRemark, @Query("AppendMsg") String appendMsg,
                                                              @Query(value = "Extension", encoded = true) String extension, @Query("FixedPermission") String fixedPermission);

    @POST("Relationship/GetSharedDevInfo.ashx")
    Observable<GetSharedDeviceInfoResult> getSharedDeviceInfo(@Query("InviteCode") String inviteCode, @Query("ModifyTime") String modifyTime);

    @POST("Relationship/GetGuestInfo.ashx")
    Observable<GetVisitorInformationResult> getGuestInfo(@Query("DeviceID") String deviceID, @Query("GuestAccount") String guestAccount);

    /**
     * Single-argument overload; the two-argument getGuestList posts to a different endpoint.
     */
    @POST("Relationship/GetGuestList.ashx")
    Observable<GetGuestListResult> getGuestList(@Query("DeviceID") String deviceID);

    @POST("Relationship/DeleteGuestInfo.ashx")
    Observable<HttpResult> deleteGuestInfo(@Query("DeviceID") String deviceID, @Query("GuestID") String guestID);

    @POST("Relationship/ModifyGuestRemarkname.ashx")
    Observable<HttpResult> modifyGuestRemarkName(@Query("DeviceID") String deviceID, @Query("GuestID") String guestID, @Query("RemarkName") String remarkName);

    @POST("Relationship/ModifyPermission.ashx")
    Observable<ModifyPermissionResult> modifyPermission(@Query("DeviceID") String deviceID, @Query("GuestID") String guestID, @Query("Permission") String permission);

    @POST("Users/SendMail.ashx")
    Observable<HttpResult> sendMail(@Query("Email") String email, @Query("SendType") String sendType);

    /**
     * The Java parameter pwd is sent under the key UserPwd.
     */
    @POST("Users/MailCodeCheck.ashx")
    Observable<HttpResult> checkMailCode(@Query("UserPwd") String pwd, @Query("Email") String email, @Query("MailCode") String mailCode);

    /**
     * All five Account/Bind methods send Account, and all of them except searchBindDevice also
     * send DevID.
     */
    @POST("Account/Bind/BindAccountEx.ashx")
    Observable<HttpResult> bindAccount(@Query("Account") String account, @Query("DevID") String devID, @Query("BindAccount") String bindAccount,
                                       @Query("Level") String level, @Query("NickName") String nickName);

    @POST("Account/Bind/SearchBindAccountEx.ashx")
    Observable<HttpResult> searchBindAccount(@Query("Account") String account, @Query("DevID") String devID);

    @POST("Account/Bind/ModifyNickname.ashx")
    Observable<HttpResult> modifyBindAccountNickname(@Query("Account") String account, @Query("DevID") String devID, @Query("NickName") String nickName);

    @POST("Account/Bind/SearchBindDev.ashx")
    Observable<HttpResult> searchBindDevice(@Query("Account") String account);

    @POST("Account/Bind/RemoveBindEx.ashx")
    Observable<HttpResult> removeBindAccount(@Query("Account") String account, @Query("DevID") String devID, @Query("BindAccount") String bindAccount);

    /**
     * Same endpoint as getAlarmRecordsFromIndex but without MsgIndex. PageSize is a string, so the
     * caller formats the number.
     */
    @POST("Alarm/AlarmRecordEx.ashx")
    Observable<HttpResult> getAlarmRecords(@Query("PageSize") String pageSize, @Query("Option") String option);

    /**
     * Adds MsgIndex ahead of PageSize and Option; all paging values travel as strings.
     */
    @POST("Alarm/AlarmRecordEx.ashx")
    Observable<HttpResult> getAlarmRecordsFromIndex(@Query("MsgIndex") String msgIndex, @Query("PageSize") String pageSize, @Query("Option") String option);

    @POST("Users/GetCountryCodeList.ashx")
    Observable<GetCountryCodeListResult> getCountryCodeList();

    @POST("Password/GetAccountByPhoneNO.ashx")
    Observable<GetAccountByPhoneNoResult> getAccountByPhoneNo(@Query("CountryCode") String countryCode, @Query("PhoneNO") String phoneNO);

    /**
     * One-argument overload; the two-argument getAccountByEmail posts to a different path with
     * different parameters.
     */
    @POST("Password/GetAccountByEmail.ashx")
    Observable<HttpResult> getAccountByEmail(@Query("Email") String email);

    @POST("api/app/checkupgrade.ashx")
    Observable<AppUpdateResult> checkAppUpgrade();

    @POST("AppInfo/getappstartinfo.ashx")
    Observable<GetStartInfoResult> getStartInfo(@Query("SellerID") String sellerID);

    /**
     * Eight lower-case or camel-case keys: sessionID is sent as sessionid and userID as userId.
     */
    @POST("api/feedback/addFeedback")
    Observable<FeedbackInfoResult> addFeedback(@Query("sessionid") String sessionID, @Query("email") String email,
                                               @Query("content") String content, @Query("url") String url,
                                               @Query("type") String type, @Query("appVersion") String appVersion,
                                               @Query("userId") String userID, @Query("phoneType") String phoneType);

    @GET("api/notice/getPubNotice")
    Observable<AppNoticeResult> getPublicNotice(@QueryMap Map<String, Object> map);

    /**
     * Ten string parameters, including the isInland and isDebug flags, so each flag is sent in
     * whatever text form the caller chooses. Several Java names are shortened forms of their query
     * keys, and passing null for any of them leaves that key out.
     */
    @POST("Users/UploadPushParam.ashx")
    Observable<HttpResult> uploadPushParam(@Query("isInland") String isInland, @Query("GeTuiID") String geTuiID, @Query("MeiZuID") String mzID, @Query("AliID") String aliID, @Query("isDebug") String isDebug,
                                           @Query("Brand") String brand, @Query("XingeID") String xgID, @Query("XingeVip") String xgVip, @Query("JgID") String jgID, @Query("GoogleID") String googleID);

    /**
     * DeviceID is an int here, unlike the String device ids of most calls, and is sent in decimal
     * form.
     */
    @POST("Relationship/SetDevOffinePush.ashx")
    Observable<DevOfflinePushSetResult> setDeviceOfflinePush(@Query("DeviceID") int devID, @Query("Type") int type);

    @POST("Relationship/CancelReceivePush.ashx")
    Observable<HttpResult> cancelReceivePush(@Query("DeviceID") String devID);

    /**
     * The path has no .ashx suffix and the keys are lower case, matching the vas endpoints below.
     */
    @POST("vas/push/bindalidevid")
    Observable<HttpResult> bindAliDevice(@Query("deviceToken") String deviceToken, @Query("fuserid") String fuserid, @Query("isDebug") String isDebug);

    @POST("vas/push/cancelalidevid")
    Observable<HttpResult> cancelAliDevice();

    /**
     * Absolute vas path whose map holds String values, while getCloudEventList takes Object values
     * that Retrofit converts to their string form.
     */
    @GET("/vas/ja/v2/vas/app/event/play")
    Observable<VasBaseResult<String>> playCloudEvent(@QueryMap Map<String, String> options);

    @GET("/vas/ja/v1/vas/video/eventList")
    Observable<VasBaseResult<List<SmartDefencePlayableResult>>> getSmartDefenceEvents(@QueryMap Map<String, String> options);

    /**
     * Relative path, so it resolves against the base URL's path; the typed payload comes wrapped
     * in VasBaseResult.
     */
    @GET("vas/ja/v2/vas/app/event/list")
    Observable<VasBaseResult<CloudEventListResult>> getCloudEventList(@QueryMap Map<String, Object> options);

    /**
     * ids is a single string, so several ids must be joined by the caller before the call.
     */
    @POST("/vas/ja/v2/vas/app/event/delete")
    Observable<HttpResult> deleteCloudEvent(@Query("device_id") String deviceId, @Query("ids") String ids);


    @FormUrlEncoded
    @POST("vas/ja/v2/vas/ai/getDeviceAISupportItem")
    Observable<SupportAIResult> getDeviceAiSupport(@Field("devices") String sn);

    /**
     * date and timezone are strings passed through unchanged apart from URL encoding.
     */
    @POST("vas/ja/v1/vas/video/play")
    Observable<VasBaseResult<List<VasPlayBackListResult>>> getPlaybackVideo(@Query("device_id") String deviceID, @Query("date") String date, @Query("timezone") String timeZone);

    @POST("vas/ja/v1/vas/video/list")
    Observable<VasBaseResult<List<VasPlaybackableResult>>> getPlaybackableList(@Query("device_id") String deviceID, @Query("timezone") String timezone);

    /**
     * begin and end are strings; the payload is the URL string inside VasBaseResult.
     */
    @POST("vas/ja/v1/vas/video/downloadUrl")
    Observable<VasBaseResult<String>> getVideoDownloadUrl(@Query("device_id") String deviceId, @Query("begin") String begin, @Query("end") String end);

    /**
     * Sends the key deviceId in camel case, while the neighbouring vas calls send device_id.
     */
    @GET("vas/ja/v1/vas/service/getExpiringServiceDetail")
    Observable<VasBaseResult<ExpiringServiceDetail>> getExpiringServiceDetail(@Query("deviceId") String deviceId);

    /**
     * The payload is a string-to-string map with no parameters sent.
     */
    @GET("/vas/ja/v2/vas/skin/getSkin")
    Observable<VasBaseResult<Map<String, String>>> getSkin();

    @GET("vas/ja/v2/vas/app/devconfig/query")
    Observable<VasBaseResult<Map<String, String>>> getDeviceConfig(@Query("device_id") String deviceId);

    /**
     * Same form-body shape as getDeviceAiSupport, with the list sent under devices, but posted to
     * the device support endpoint.
     */
    @FormUrlEncoded
    @POST("vas/ja/v2/vas/device/support")
    Observable<SupportVasResult> getSupportedVasDevices(@Field("devices") String sn);

    @POST("vas/ja/v1/vas/package/permission")
    Observable<VasBaseResult<VasPermissionResult>> getPackagePermission(@Query("device_id") String deviceID, @Query("type") String type);

    @POST("vas/ja/v1/vas/package/deviceown")
    Observable<VasBaseResult<VasDevicePermissionListResult>> getDevicePermissionList(@Query("device_id") String deviceID);

    /**
     * osType is an int taken from the phoneType argument, and packageName is sent as
     * appPackageName.
     */
    @POST("/vas/ja/v2/vas/coupon/receiveFreeEventPackage")
    Observable<VasBaseResult> receiveFreeEventPackage(@Query("device_id") String deviceId, @Query("timezone") String timeZone, @Query("osType") int phoneType, @Query("appPackageName") String packageName);

    @GET("vas/ja/v2/vas/banner/getBannerList")
    Observable<BannerListResult> getBannerList();

    /**
     * read is sent as a string, so the caller picks its text form.
     */
    @POST("vas/ja/v1/vas/msg/list")
    Observable<VasBaseResult<List<VasCloudAlarmResult>>> getMessageList(@Query("msgid") String msgId, @Query("read") String isRead);

    @POST("vas/ja/v1/vas/msg/detail")
    Observable<VasBaseResult<VasCloudAlarmResult>> getMessageDetail(@Query("msgid") String msgId);

    @POST("vas/ja/v1/vas/msg/delete")
    Observable<HttpResult> deleteMessage(@Query("msgItem") String msgItem);

    /**
     * Takes no parameters, so every call sends an identical request.
     */
    @POST("vas/ja/v1/vas/msg/deleteAll")
    Observable<HttpResult> deleteAllMessages();

    /**
     * All four values are strings, including n_timestamp.
     */
    @POST("vas/ja/v1/vas/msg/monitor")
    Observable<HttpResult> reportMessageMonitor(@Query("device_id") String deviceId, @Query("notice_type") String noticeType,
                                                 @Query("message") String message, @Query("n_timestamp") String nTimestamp);

    @POST("AppInfo/SetStoreID.ashx")
    Observable<HttpResult> setStoreId(@Query("StoreID") String storeID);

    /**
     * Same endpoint as getStoreRecommendInfoByIndex, without the Index parameter.
     */
    @POST("business/seller/recommendinfo.ashx")
    Observable<SystemMessageResult> getStoreRecommendInfo(@Query("StoreID") String storeID, @Query("Option") String option, @Query("PageSize") String pageSize);

    @POST("business/seller/recommendinfo.ashx")
    Observable<SystemMessageResult> getStoreRecommendInfoByIndex(@Query("StoreID") String storeID, @Query("Index") String index, @Query("Option") String option, @Query("PageSize") String pageSize);

    /**
     * Absolute path with no parameters.
     */
    @POST("/appinfo/BootDiagram/IsShow.ashx")
    Observable<GetAdvertiseInfoResult> getBootAdvertise();

    @POST("Relationship/CancelShare.ashx")
    Observable<HttpResult> cancelShare(@Query("DeviceID") String deviceId, @Query("GuestID") String guestId);

    /**
     * WifiInfo is one string that the caller serializes.
     */
    @POST("Relationship/cacheNetwork.ashx")
    Observable<HttpResult> cacheDeviceWifi(@Query("DeviceID") String deviceId, @Query("WifiInfo") String wifiInfo);

    /**
     * Posts to the same endpoint as updateSafeSet but sends only the option, under the key Opion,
     * and parses the reply as AccountInfoResult.
     */
    @POST("Users/UpdateSafeSet.ashx")
    Observable<AccountInfoResult> getSafeSet(@Query("Opion") String option);

    /**
     * Nine parameters on the UpdateSafeSet endpoint. The key is spelled Opion in both methods, and
     * changing that spelling would change the parameter the server receives.
     */
    @POST("Users/UpdateSafeSet.ashx")
    Observable<HttpResult> updateSafeSet(@Query("Opion") String option, @Query("Email") String email, @Query("CountryCode") String countryCode,
                                         @Query("PhoneNO") String PhoneNO, @Query("UserPwd") String pwd, @Query("BindFlag") String bindFlag,
                                         @Query("PhoneCheckCode") String checkCode, @Query("IsValidMail") String isValidMail, @Query("MailCode") String mailCode);

    /**
     * stoID is sent as StoreID.
     */
    @POST("AppInfo/getstorelinks.ashx")
    Observable<MallUrlResult> getMallUrl(@Query("StoreID") String stoID);

    /**
     * Absolute path; each map entry becomes a string query parameter.
     */
    @POST("/Relationship/extranet/setPwd")
    Observable<HttpResult> setExtranetPassword(@QueryMap Map<String, String> map);

    /**
     * Sends nine query parameters in all; userAccound goes out as User and stoID as StoreID.
     */
    @POST("Users/ThirdLogin.ashx")
    Observable<ThirdPartyLoginResult> thirdPartyLogin(@Query("Option") String option, @Query("PlatformType") String platformType, @Query("UnionID") String unionID,
                                                      @Query("Sign") String sign, @Query("User") String userAccound, @Query("UserPwd") String userPwd, @Query("StoreID") String stoID,
                                                      @Query("SessionID2") String sessionID2, @Query("NickName") String nickName);

    @POST("Users/WX/BindMobile")
    Observable<HttpResult> bindWxMobile(@Query("CountryCode") String countryCode, @Query("PhoneNO") String phoneNO, @Query("Pwd") String pwd, @Query("ValidCode") String validCode);

    @POST("Users/WX/BindEmail")
    Observable<HttpResult> bindWxEmail(@Query("Email") String email, @Query("Pwd") String pwd, @Query("ValidCode") String validCode);

    /**
     * Adds the static header url_name:wx to the request. Only the three sns calls and the two
     * cgi-bin calls carry it; no other method here sets a header.
     */
    @GET("sns/oauth2/access_token")
    @Headers({"url_name:wx"})
    Observable<WXAccessAndRefreshToken> getWxAccessAndRefreshToken(@QueryMap Map<String, String> options);

    /**
     * Carries the same header as the token call; the map supplies all query parameters.
     */
    @GET("sns/userinfo")
    @Headers({"url_name:wx"})
    Observable<WeChatInfo> getWeChatUserInfo(@QueryMap Map<String, String> options);

    @GET("sns/oauth2/refresh_token")
    @Headers({"url_name:wx"})
    Observable<WXAccessAndRefreshToken> refreshWxToken(@QueryMap Map<String, String> options);

    /**
     * The int device id is sent in decimal form.
     */
    @POST("Relationship/OpenAuthority.ashx")
    Observable<HttpResult> openAuthority(@Query("DeviceID") int deviceId);

    /**
     * Multipart POST: the given part is written into the body exactly as the caller built it,
     * including its own headers and file name, while ftag stays in the URL query.
     */
    @POST("res/pic/upload")
    @Multipart
    Observable<UploadPictureResult> uploadPicture(@Query("ftag") String type, @Part MultipartBody.Part part);

    /**
     * Carries the url_name:wx header like the sns calls.
     */
    @GET("cgi-bin/token")
    @Headers({"url_name:wx"})
    Observable<WXSubscribeAccessToken> getWxAccessToken(@QueryMap Map<String, String> params);

    /**
     * Mixes a query parameter with a request body: the Retrofit converter serializes reqBody into
     * the POST body, while access_token stays in the URL.
     */
    @POST("cgi-bin/message/template/subscribe")
    @Headers({"url_name:wx"})
    Observable<HttpResult> subscribeTemplateMessage(@Query("access_token") String accessToken, @Body WXSubscribePostReq reqBody);
    /**
     * Three string parameters; remotePassword is sent as RemotePwd.
     */
    @POST("Account/BindRemoteAccount.ashx")
    Observable<HttpResult> bindRemoteAccount(@Query("RemoteName") String remoteName, @Query("RemotePwd") String remotePassword, @Query("Message") String message);




    /**
     * GET whose reply is read as the generic HttpResult.
     */
    @GET("vas/ja/v2/vas/app/device/info")
    Observable<HttpResult> getVasDeviceInfo(@Query("device_id") String deviceId);

    /**
     * Posts DeviceID and Name to Relationship/GetDevicePermission.ashx and parses the reply as the
     * generic HttpResult.
     */
    @POST("Relationship/GetDevicePermission.ashx")
    Observable<HttpResult> bindWxPhone(@Query("DeviceID") String deviceId, @Query("Name") String name);

    /**
     * Posts DeviceID to Relationship/GetGroupList.ashx.
     */
    @POST("Relationship/GetGroupList.ashx")
    Observable<HttpResult> getDeviceTimerList(@Query("DeviceID") String deviceId);

    /**
     * Sends both device_id and event_id as GET query parameters.
     */
    @GET("vas/ja/v2/vas/app/device/camera/list")
    Observable<HttpResult> getVkCallback(@Query("device_id") String deviceId, @Query("event_id") String eventId);

    @GET("vas/ja/v2/vas/app/event/detail")
    Observable<HttpResult> getCloudEventDetail(@Query("event_id") String eventId);

    @GET("vas/ja/v2/vas/app/device/service")
    Observable<HttpResult> queryDeviceService(@Query("device_id") String deviceId);

    @POST("Relationship/GetDeviceInfo.ashx")
    Observable<HttpResult> getDeviceInfo(@Query("DeviceID") String deviceId);

    @POST("Account/QueryAccount.ashx")
    Observable<HttpResult> queryAccount(@Query("Account") String account);

    @POST("Users/QuerySettings.ashx")
    Observable<HttpResult> querySettings(@Query("Param") String param);

    @POST("Users/VerifyPassword.ashx")
    Observable<HttpResult> verifyPassword(@Query("Pwd") String pwd);

    /**
     * Five positional string parameters, Param1 to Param5, whose meaning is fixed by argument
     * order alone.
     */
    @POST("Users/UpdateAccount.ashx")
    Observable<HttpResult> updateAccount(@Query("Param1") String param1, @Query("Param2") String param2, @Query("Param3") String param3,
                                         @Query("Param4") String param4, @Query("Param5") String param5);


    /**
     * Posts MsgID to Alarm/GetHeartPeriod.ashx.
     */
    @POST("Alarm/GetHeartPeriod.ashx")
    Observable<HttpResult> deleteAlarmBeans(@Query("MsgID") String messageId);

    /**
     * Sends Key, Value and Title as three separate query parameters.
     */
    @POST("Relationship/GetDeviceCloud.ashx")
    Observable<HttpResult> getShareInfo(@Query("Key") String key, @Query("Value") String value, @Query("Title") String title);

    /**
     * Two-argument overload that posts to Relationship/GetDeviceTags.ashx rather than the path of
     * the one-argument getDevicePassword; Java picks the endpoint by argument count.
     */
    @POST("Relationship/GetDeviceTags.ashx")
    Observable<GetDevicePwdResult> getDevicePassword(@Query("DeviceID") String deviceID, @Query("Language") String language);

    /**
     * Two-argument overload that posts to Relationship/GetGroupInfo.ashx with RemarkName, unlike
     * the one-argument getGuestList.
     */
    @POST("Relationship/GetGroupInfo.ashx")
    Observable<GetGuestListResult> getGuestList(@Query("DeviceID") String deviceID, @Query("RemarkName") String remarkName);

    /**
     * Two-argument overload that posts DeviceID and RemarkName to
     * Relationship/GetDeviceOwner.ashx, unlike the one-argument getAccountByEmail.
     */
    @POST("Relationship/GetDeviceOwner.ashx")
    Observable<HttpResult> getAccountByEmail(@Query("DeviceID") String deviceID, @Query("RemarkName") String remarkName);
}
