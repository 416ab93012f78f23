/*
 * Gives the app one shared entry point for its server calls: nearly every method passes its
 * arguments, together with a SubscriberListener for the result, straight to the HttpMethods
 * singleton and returns void. A few methods do local work before forwarding. The device-binding
 * methods parse the device ID and look up a key through MyUtils, the version query rewrites each
 * '|'-separated entry, the password notice DES-encrypts two fields, and the email login builds an
 * id from the app id. The class keeps no state apart from its own singleton, and getHttpMode is
 * the only method besides getInstance that returns a value.
 */
package com.p2p.core.P2PSpecial;

import android.util.Log;

import com.cydara.entity.AppNoticeResult;
import com.cydara.entity.AppUpdateResult;
import com.cydara.entity.BannerListResult;
import com.cydara.entity.CloudEventListResult;
import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.DeviceBindedStatusResult;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.ExpiringServiceDetail;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.GetAdvertiseInfoResult;
import com.cydara.entity.GetCountryCodeListResult;
import com.cydara.entity.GetDevicePwdResult;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.GetSharedDeviceInfoResult;
import com.cydara.entity.GetVisitorInformationResult;
import com.cydara.entity.HttpMode;
import com.cydara.entity.HttpResult;
import com.cydara.entity.HttpWXResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.ModifyPermissionResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.PhoneCodeResult;
import com.cydara.entity.SmartDefencePlayableResult;
import com.cydara.entity.SupportAIResult;
import com.cydara.entity.SupportVasResult;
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
import com.cydara.http.HttpMethods;
import com.cydara.http.HttpRegistrant;
import com.cydara.request.MasterDeviceSync;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.utils.DesUtils;
import com.p2p.core.utils.MyUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields, so nothing is cached between calls. Each method fetches
 * HttpMethods.getInstance() when it runs and reports back only through the listener it was given.
 */
public class HttpSend {

    /**
     * Being private, the constructor can only run from inside the class, so the holder's INSTANCE
     * is the only object ever created.
     */
    private HttpSend(){
    }

    /**
     * Uses the holder idiom: the JVM initialises this nested class, and so INSTANCE, only when
     * getInstance first touches it. Class initialisation happens once under the JVM's own lock, so
     * concurrent first callers still share one object without any explicit synchronisation.
     */
    public static class HttpSendHolder
    {
        /**
         * Created during the holder's class initialisation and never reassigned.
         */
        private static final HttpSend INSTANCE = new HttpSend();

        private HttpSendHolder() {
        }
    }

    /**
     * Declared final and static, so it cannot be overridden. Every call returns the same object.
     */
    public static final HttpSend getInstance() {
        return HttpSendHolder.INSTANCE;
    }

    /**
     * Takes an untyped SubscriberListener, so the result type is left to whatever
     * HttpMethods.getWeatherData delivers. No checks on account or password happen here.
     */
    public void login(String account, String password, SubscriberListener listener) {
        HttpMethods.getInstance().getWeatherData(account, password, listener);
    }

    /**
     * Hands the three strings over in the order received and types the listener to HttpResult.
     */
    public void checkEmailVerCode(String account, String password, String email, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getVerifyCode(account, password, email, listener);
    }


    /**
     * Declares the two checked exceptions that signedRequest can raise and does not catch them, so
     * callers must handle or rethrow them. The seven strings are passed to signedRequest in
     * exactly the order of this method's parameters.
     */
    public void ThirdLogin(String openid, String nikeName, String avatarURL, String token, String refresh_token, String userType, String expire, SubscriberListener listener)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        HttpMethods.getInstance().signedRequest(openid,
                nikeName,
                avatarURL,
                token,
                refresh_token,
                userType,
                expire,
                listener);
    }

    /**
     * Calls the same signedRequest as ThirdLogin, using its argument order. An empty string takes
     * the refresh_token position, "1" takes the userType position, and the refresh_token value
     * takes the expire position.
     */
    public void WeChatLogin(String openid, String nikeName, String avatarURL, String token, String refresh_token, SubscriberListener listener)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        HttpMethods.getInstance().signedRequest(openid,
                nikeName,
                avatarURL,
                token,
                "",
                "1",refresh_token,
                listener);
    }

    /**
     * Sends no password or token, only an id built from the email and a fixed type.
     */
    public void SpecialEmailLogin(String email, SubscriberListener listener) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Plain string concatenation with no separator: an app id "A1" and email "x" give "A1x". A
        // null email is appended as the text "null" rather than failing.
        String openid = HttpRegistrant.getInstance().getAppId() + email;
        // Relative to ThirdLogin's parameter order, "3" sits in the openid position, the built id
        // in the nickname position and "3" again in the userType position. The remaining positions
        // are empty strings.
        HttpMethods.getInstance().signedRequest("3",
                openid,
                "",
                "",
                "",
                "3","",
                listener);
    }

    /**
     * The order sent differs from the parameter order: code, email, countryCode, phone, password
     * twice, phoneCode, countryPre, nickName, emailCode. Changing this order means matching
     * registerUser's signature, which the compiler cannot check because every argument is a
     * String.
     */
    public void register(String account, String password, String email, String phone,
                         String code, String nickName, String countryCode,
                         String countryPre, String phoneCode, String emailCode,
                         SubscriberListener listener) {
        HttpMethods.getInstance().registerUser(code, email, countryCode, phone, password, password, phoneCode, countryPre, nickName, emailCode, listener);
    }

    public void checkAccountExist(String account, SubscriberListener listener) {
        HttpMethods.getInstance().getDeviceUpdate(account, listener);
    }

    public void getAccountByPhoneNO(String account, String nationId, SubscriberListener listener) {
        HttpMethods.getInstance().loadDeviceById(account, nationId, listener);
    }

    public void sendEmail(String emailcode, SubscriberListener listener) {
        HttpMethods.getInstance().getRegion(emailcode, listener);
    }

    public void verifyPhoneCode(String account, String password, String email, SubscriberListener listener) {
        HttpMethods.getInstance().getDeviceSetting(account, password, email, listener);
    }

    public void getPhoneCode(String number, String nationId, SubscriberListener listener) {
        HttpMethods.getInstance().getDeviceToken(number, nationId, listener);
    }

    /**
     * Sends the same updateDeviceSync request as modifyDevice, so adding and modifying a device
     * differ only in the DeviceSync contents the caller prepares.
     */
    public void addDevice(DeviceSync device, SubscriberListener<OptionDeviceResult> listener) {
        HttpMethods.getInstance().updateDeviceSync(device, listener);
    }

    /**
     * Makes one addDevice call per element, in list order, all sharing the same listener, so
     * results cannot be matched to devices by listener alone. An empty list makes no call, and a
     * null list throws NullPointerException at the loop.
     */
    public void addDevices(List<DeviceSync> devices, SubscriberListener<OptionDeviceResult> listener) {
        for (DeviceSync device : devices) {
            this.addDevice(device, listener);
        }
    }

    public void initPassword(String userid, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getDeviceByHashedId(userid, listener);
    }

    public void resetPwd(String password, String confirmpassword, String account, String userid, SubscriberListener listener) {
        HttpMethods.getInstance().registerAccount(password, confirmpassword, account, userid, listener);
    }

    public void exit_application(SubscriberListener listener) {
        HttpMethods.getInstance().getNotificationList(listener);
    }


    /**
     * The int sort is passed through without any range check.
     */
    public void accountCancel(String userAccount, int sort, String videPath, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getCaptureImage(userAccount, sort, videPath, listener);
    }

    public void modifyNikeName(String account, String oldpassword, String newpassword, SubscriberListener listener) {
        HttpMethods.getInstance().getDeviceRemote(account, oldpassword, newpassword, listener);
    }


    public void unBindALiPush(SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getRoomList(listener);
    }

    public void setAccountInfo(String nickname, String gender, String country, String height, String date, String account, String retreatPassword, String email, SubscriberListener listener) {
        HttpMethods.getInstance().setParams(nickname, gender, country, height, date, account, retreatPassword, email, listener);
    }


    public void getLogoStartInfo(String language, SubscriberListener listener) {
        HttpMethods.getInstance().getDeviceCapabilities(language, listener);
    }


    /**
     * Paging values page and rows go through unchanged, so any base or limit rules belong to
     * loadDeviceList.
     */
    public void readDevice(String userid, int page, int rows, String language, int sort, SubscriberListener<LoadDeviceResult> listener) {
        HttpMethods.getInstance().loadDeviceList(userid, page, rows, language, sort, listener);
    }

    public void deleteDevice(String deviceid, String userid, SubscriberListener<OptionDeviceResult> listener) {
        HttpMethods.getInstance().getDeviceModifyList(deviceid, userid, listener);
    }

    /**
     * Identical to addDevice, which also calls updateDeviceSync.
     */
    public void modifyDevice(DeviceSync device, SubscriberListener<OptionDeviceResult> listener) {
        HttpMethods.getInstance().updateDeviceSync(device, listener);
    }

    /**
     * Passes the page index and per-page count in that order to getPagedRecords. Nothing here
     * validates zero or negative values.
     */
    public void getAlarmMessage(int pagerIndex, int max_count_per_page, SubscriberListener listener) {
        HttpMethods.getInstance().getPagedRecords(pagerIndex, max_count_per_page, listener);
    }

    public void getAlarmRecordList(String userid, int index, int size, SubscriberListener listener) {
        HttpMethods.getInstance().getRecordList(userid, index, size, listener);
    }

    public void getAccountInfo(SubscriberListener listener) {
        HttpMethods.getInstance().getParams(listener);
    }

    public void getMallUrl(String account, SubscriberListener listener) {
        HttpMethods.getInstance().getUserInfo(account, listener);
    }

    public void setStoreId(String store_Id, SubscriberListener listener) {
        HttpMethods.getInstance().getTimeline(store_Id, listener);
    }

    public void getSystemMessage(String userid, int index, int size, SubscriberListener listener) {
        HttpMethods.getInstance().getLogs(userid, index, size, listener);
    }

    public void getSystemMessageByMsgId(String userid, String lastId, int index, int size, SubscriberListener listener) {
        HttpMethods.getInstance().getHistoryRecords(userid, lastId, index, size, listener);
    }

    /**
     * Variant without an NVR flag; it forwards false in that position and otherwise matches the
     * four-argument overload.
     */
    public void deviceBindMaster(MasterDeviceSync device, int type, SubscriberListener<DeviceBindMasterResult> listener) {
        // Integer.parseInt accepts only a decimal int. An ID such as "1234567" gives 1234567,
        // while a non-numeric ID, a null or one above 2147483647 throws NumberFormatException
        // here, before any request is made.
        int did = Integer.parseInt(device.getDeviceSync().getDeviceID());
        // The parsed int is turned into a long by MyUtils.getDeviceEntryInfo and sent alongside
        // the device. The request therefore depends on the ID being numeric.
        long key = MyUtils.getDeviceEntryInfo(did);
        HttpMethods.getInstance().syncDeviceWithOptions(device, key, type, false, listener);
    }

    /**
     * Same steps as the overload above, but the caller's isNVR value is forwarded instead of
     * false.
     */
    public void deviceBindMaster(MasterDeviceSync device, int type, boolean isNVR, SubscriberListener<DeviceBindMasterResult> listener) {
        int did = Integer.parseInt(device.getDeviceSync().getDeviceID());
        long key = MyUtils.getDeviceEntryInfo(did);
        HttpMethods.getInstance().syncDeviceWithOptions(device, key, type, isNVR, listener);
    }

    /**
     * Derives the key the same way as deviceBindMaster, with the same NumberFormatException on a
     * non-int ID, and sends it through syncMasterDevice instead.
     */
    public void updateDevicePassword(MasterDeviceSync device, int type, SubscriberListener<UpdateDevicePwdResult> listener) {
        int did = Integer.parseInt(device.getDeviceSync().getDeviceID());
        long key = MyUtils.getDeviceEntryInfo(did);
        HttpMethods.getInstance().syncMasterDevice(device, key, type, listener);
    }

    public void lockDeviceBindMaster(String mode, SubscriberListener<LockDeviceBindMasterResult> listener) {
        HttpMethods.getInstance().getDeviceCount(mode, listener);
    }

    /**
     * Takes an untyped listener, so the result type is decided by getFirmwareInfo.
     */
    public void getDeviceList(String userid, SubscriberListener listener) {
        HttpMethods.getInstance().getFirmwareInfo(userid, listener);
    }

    public void getDevicePwd(String deviceId, SubscriberListener<GetDevicePwdResult> listener) {
        HttpMethods.getInstance().getDevicePwd(deviceId, listener);
    }

    /**
     * The long time and int number are forwarded untouched, in the order sort, time, number,
     * areacode, phone number.
     */
    public void getPhoneCodeNew(int sort, long time, int number, String areacode, String verifyPhoneNumber, SubscriberListener<PhoneCodeResult> listener) {
        HttpMethods.getInstance().queryLogs(sort, time, number, areacode, verifyPhoneNumber, listener);
    }

    public void getCheckPhoneVKey(String account, String password, String code, String source, String activeType, SubscriberListener listener) {
        HttpMethods.getInstance().queryDevices(account, password, code, source, activeType, listener);
    }

    public void uploadLocation(String equip, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getServerInfo(equip, listener);
    }

    /**
     * Passes the file argument as a String; no file access happens here.
     */
    public void uploadImage(String file, SubscriberListener<UploadPictureResult> listener) {
        HttpMethods.getInstance().uploadPicture(file, listener);
    }

    /**
     * Forwards all seven feedback strings in parameter order to submitFeedbackInfo.
     */
    public void addFeedback(String eventValue, String rom, String language, String devsn, String deviceType, String value, String email, SubscriberListener<FeedbackInfoResult> listener) {
        HttpMethods.getInstance().submitFeedbackInfo(eventValue, rom, language, devsn, deviceType, value, email, listener);
    }

    public void appUpdate(SubscriberListener<AppUpdateResult> listener) {
        HttpMethods.getInstance().getCountryList(listener);
    }

    public void getAdvertiseInfo(SubscriberListener<GetAdvertiseInfoResult> listener) {
        HttpMethods.getInstance().getUserInfo(listener);
    }

    public void getCountryCodeList(SubscriberListener<GetCountryCodeListResult> listener) {
        HttpMethods.getInstance().getNoticeList(listener);
    }


    public void getInviteCode(String owner, String deviceid, SubscriberListener<GetInviteCodeResult> listener) {
        HttpMethods.getInstance().getInviteCode(owner, deviceid, listener);
    }

    /**
     * Forwards unitId, code and period in that order and reuses GetInviteCodeResult, the result
     * type getInviteCode also uses.
     */
    public void getInviteCodeByMode(String unitId, String code, String period, SubscriberListener<GetInviteCodeResult> listener) {
        HttpMethods.getInstance().getDeviceEvents(unitId, code, period, listener);
    }

    public void getGuestList(String unitID, SubscriberListener<GetGuestListResult> listener) {
        HttpMethods.getInstance().getGuestList(unitID, listener);
    }

    public void getVisitorInformation(String code, String supplier, SubscriberListener<GetVisitorInformationResult> listener) {
        HttpMethods.getInstance().getDeviceRecord(code, supplier, listener);
    }

    public void getBannerList(SubscriberListener<BannerListResult> listener) {
        HttpMethods.getInstance().getCloudInfo(listener);
    }

    public void getDeviceBindedStatus(String deviceID, SubscriberListener<DeviceBindedStatusResult> listener) {
        HttpMethods.getInstance().getDeviceBindedStatus(deviceID, listener);
    }


    public void deleteGuestInfo(String did, String guestId, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getAlarmDetail(did, guestId, listener);
    }

    /**
     * Each entry is converted by MyUtils.getBitProcessingVersion before sending. For "a|b" the
     * parts are ["a","b"], giving conv(a) + "|" + conv(b).
     */
    public void getDeviceVersionUpdateInfo(String devices, SubscriberListener<DeviceVersionUpdateInfoResult> listener) {
        // Convert each '|'-separated version and join them again with '|'
        String[] versions = devices.split("\\|");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < versions.length; i++) {
            // Both branches append the converted entry; only the non-last branch adds a separator,
            // so the result has no trailing bar. A single part such as "a" gives just conv(a).
            if (i == versions.length - 1) {
                sb.append(MyUtils.getBitProcessingVersion(versions[i]));
            } else {
                sb.append(MyUtils.getBitProcessingVersion(versions[i]));
                sb.append("|");
            }
        }
        // The rebuilt string goes out as one request, so a failure inside getBitProcessingVersion
        // stops the whole call before anything is sent.
        HttpMethods.getInstance().getDeviceVersionUpdate(sb.toString(), listener);
    }

    public void deleteCloudEvent(String deviceId, String eventId, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getSceneList(deviceId, eventId, listener);
    }

    public void cacheNetwork(String deviceId, String type, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getDeviceKey(deviceId, type, listener);
    }

    /**
     * The begin, end and offTime longs and the int type are passed through without checking that
     * begin precedes end.
     */
    public void getCloudEventList(String did, long begin, long end, long offTime, int type, SubscriberListener<VasBaseResult<CloudEventListResult>> listener) {
        HttpMethods.getInstance().getHistoryData(did, begin, end, offTime, type, listener);
    }

    /**
     * The result arrives wrapped as VasBaseResult<String>, the same shape getPlaybackDownloadUrl
     * uses.
     */
    public void getEventPlayUrl(String eventId, String number, String deviceId, SubscriberListener<VasBaseResult<String>> listener) {
        HttpMethods.getInstance().getAlarmSettings(eventId, number, deviceId, listener);
    }

    /**
     * sort1 must parse as a decimal int. For "5" the request goes out with 5.
     */
    public void openDeviceAuthorityManagement(String sort1, SubscriberListener<HttpResult> listener) {
        try {
            HttpMethods.getInstance().getMessageById(Integer.parseInt(sort1), listener);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void sendEmailVercode(String type, String number, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getDeviceGroup(type, number, listener);
    }

    public void getSharedDeviceInfo(String deviceId, String number, SubscriberListener<GetSharedDeviceInfoResult> listener) {
        HttpMethods.getInstance().getOwnerInfo(deviceId, number, listener);
    }

    public void modifyPermission(String id, String number1, String number2, SubscriberListener<ModifyPermissionResult> listener) {
        HttpMethods.getInstance().modifyDevice(id, number1, number2, listener);
    }

    /**
     * Only operator and password are encrypted; account is sent as given.
     */
    public void serverNotifySetPwd(String account, String operator, String password, SubscriberListener<HttpResult> listener) {
        try {
            // Both fields use DesUtils.encryptDES with the same key string, and each result
            // replaces the local parameter before the request is built.
            operator = DesUtils.encryptDES(operator, "DES_KEY_PLACEHOLDER");
            password = DesUtils.encryptDES(password, "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs only the method name, not the account or either encrypted value.
        Log.d("HttpSend", "serverNotifySetPwd");
        HttpMethods.getInstance().shareDevice(account, operator, password, listener);
    }

    public void modifyLoginPassword(String userAccount, String originalPassword, String newPassword, SubscriberListener listener) {
        HttpMethods.getInstance().getDeviceAccess(userAccount, originalPassword, newPassword, listener);
    }

    /**
     * Forwards seven strings in parameter order, and the result shares GetInviteCodeResult with
     * the invite-code calls.
     */
    public void shareByPhoneOrEmail(String unitId, String account, String number1, String number2, String password, String realName, String startTime, SubscriberListener<GetInviteCodeResult> listener) {
        HttpMethods.getInstance().createRecord(unitId, account, number1, number2, password, realName, startTime, listener);
    }

    public void deleteMasterInfo(String deviceId, String inviteCode, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getDeviceFirmware(deviceId, inviteCode, listener);
    }

    public void modifyVisitorRemarkName(String deviceId, String code, String key, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().setDeviceRemote(deviceId, code, key, listener);
    }

    public void noteMonitorEvent(String secCode, String thunToken, String code, String ofAndOn, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().bindDevice(secCode, thunToken, code, ofAndOn, listener);
    }


    /**
     * The listener expects a list of playback entries wrapped in VasBaseResult. The equip, date
     * and version strings are passed without formatting.
     */
    public void getPlaybackList(String equip, String date, String version, SubscriberListener<VasBaseResult<List<VasPlayBackListResult>>> listener) {
        HttpMethods.getInstance().getSmsCode(equip, date, version, listener);
    }


    public void getCloudMsgDetail(String deviceId, SubscriberListener<VasBaseResult<VasCloudAlarmResult>> listener) {
        HttpMethods.getInstance().getDeviceSummary(deviceId, listener);
    }

    /**
     * Takes no arguments besides the listener, and the result is a string-to-string map inside
     * VasBaseResult.
     */
    public void getCloudSkin(SubscriberListener<VasBaseResult<Map<String, String>>> listener) {
        HttpMethods.getInstance().getPlaybackInfo(listener);
    }

    public void getPermission(String deviceID, String token, SubscriberListener<VasBaseResult<VasPermissionResult>> listener) {
        HttpMethods.getInstance().getDeviceDetail(deviceID, token, listener);
    }


    /**
     * sessionId and sort are both Strings here and go to getTimezoneInfo unchanged.
     */
    public void getSmartDefencePlayableDate(String sessionId, String sort, SubscriberListener<VasBaseResult<List<SmartDefencePlayableResult>>> listener) {
        HttpMethods.getInstance().getTimezoneInfo(sessionId, sort, listener);
    }


    public void getPlaybackDownloadUrl(String number, String repeatedPassword, String deviceId, SubscriberListener<VasBaseResult<String>> listener) {
        HttpMethods.getInstance().getAccountInfo(number, repeatedPassword, deviceId, listener);
    }

    /**
     * The result is a list of VasCloudAlarmResult wrapped in VasBaseResult, while
     * getCloudMsgDetail receives a single one for a device.
     */
    public void loadCloudMsgList(String deviceId, String content, SubscriberListener<VasBaseResult<List<VasCloudAlarmResult>>> listener) {
        HttpMethods.getInstance().getSceneDetail(deviceId, content, listener);
    }

    public void queryAllDeviceVasPermission(String deviceId, SubscriberListener<VasBaseResult<VasDevicePermissionListResult>> listener) {
        HttpMethods.getInstance().getDeviceLog(deviceId, listener);
    }

    public void clearCloudMsgList(SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getCurrentUser(listener);
    }

    /**
     * ids is one String, so joining several ids is the caller's job.
     */
    public void removeCloudMsgById(String ids, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getOwnDevice(ids, listener);
    }

    /**
     * Same map-shaped VasBaseResult as getCloudSkin, but scoped by deviceId.
     */
    public void queryCardConfig(String deviceId, SubscriberListener<VasBaseResult<Map<String, String>>> listener) {
        HttpMethods.getInstance().getVersionUpdate(deviceId, listener);
    }

    /**
     * The date string is forwarded without parsing, so its format is whatever
     * queryPlaybackableList expects.
     */
    public void queryPlaybackableList(String deviceId, String date, SubscriberListener<VasBaseResult<List<VasPlaybackableResult>>> listener) {
        HttpMethods.getInstance().queryPlaybackableList(deviceId, date, listener);
    }


    /**
     * Returns synchronously, with no listener, whatever HttpMode HttpMethods currently reports.
     */
    public HttpMode getHttpMode() {
        return HttpMethods.getInstance().getHttpMode();
    }

    /**
     * Takes no listener, so the caller gets no result back from this call.
     */
    public void openDebugMode(String code) {
        HttpMethods.getInstance().logError(code);
    }

    /**
     * Takes no arguments and just calls resetSession.
     */
    public void closeDebugMode() {
        HttpMethods.getInstance().resetSession();
    }

    /**
     * Like openDebugMode, but forwards the code to logInfo.
     */
    public void openAddedServerDebugMode(String code) {
        HttpMethods.getInstance().logInfo(code);
    }

    public void cancelShare(String inviteCode, String deviceID, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getDeviceFeature(inviteCode, deviceID, listener);
    }

    /**
     * Forwards all nine strings in parameter order to submitAccountInfo. Because every argument is
     * a String, a reordering here would still compile.
     */
    public void bindThirdPush(String deviceId, String appId, String pushToken, String packageName, String busValue, String deviceToken, String eventValue, String number, String extraValue, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().submitAccountInfo(deviceId, appId, pushToken, packageName, busValue, deviceToken, eventValue, number, extraValue, listener);
    }

    public void bindALiPush(String eventValue, String packageName, String deviceId, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getLoginInfo(eventValue, packageName, deviceId, listener);
    }

    public void cancelReceivePush(String number, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getOwnIcon(number, listener);
    }

    /**
     * Passes code, number and sky in that order to bindWxEmail.
     */
    public void bindEmailAndInitPwd(String code, String number, String sky, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().bindWxEmail(code, number, sky, listener);
    }

    /**
     * Like bindEmailAndInitPwd, but with a password between number and sky, sent to getTokenBind.
     */
    public void bindPhoneAndInitPwd(String code, String number, String password, String sky, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getTokenBind(code, number, password, sky, listener);
    }

    public void deleteBindDeviceAccount(String number, String username, String account, SubscriberListener listener) {
        HttpMethods.getInstance().getDeviceSchedule(number, username, account, listener);
    }

    /**
     * Takes an untyped listener, so the result type is decided by HttpMethods.addDevice.
     */
    public void setBindDeviceAccount(String username, String number1, String number2, String number3, String number4, SubscriberListener listener) {
        HttpMethods.getInstance().addDevice(username, number1, number2, number3, number4, listener);
    }

    public void getBindDeviceAccountList(String equip, String username, SubscriberListener listener) {
        HttpMethods.getInstance().getDevicePair(equip, username, listener);
    }


    /**
     * All three strings go to refreshWeChatToken unchanged, and the result is typed as
     * WXAccessAndRefreshToken, the type getWXAccessToken also uses.
     */
    public void refreshWXToken(String appid, String grantType, String refreshToken, SubscriberListener<WXAccessAndRefreshToken> listener) {
        /**
         * 刷新或续期access_token使用
         */
        HttpMethods.getInstance().refreshWeChatToken(appid, grantType, refreshToken, listener);
    }

    /**
     * The app secret and code are passed in parameter order with grant_type last.
     */
    public void getWXAccessToken(String appid, String secret, String code, String grant_type, SubscriberListener<WXAccessAndRefreshToken> listener) {
        /**
         * 通过code获取access_token
         */
        HttpMethods.getInstance().getWeChatToken(appid, secret, code, grant_type, listener);
    }

    /**
     * The token and openid are passed in that order, and the result is typed as WeChatInfo.
     */
    public void getWeChatUserInfo(String access_token, String openid, SubscriberListener<WeChatInfo> listener) {
        /**
         * 获取个人信息
         */
        HttpMethods.getInstance().getWeChatInfo(access_token, openid, listener);
    }


    /**
     * Returns a separate WXSubscribeAccessToken type rather than the WXAccessAndRefreshToken used
     * by the other token calls.
     */
    public void getWXSubscribeAccessToken(String appId, String appSecret, String grantType, SubscriberListener<WXSubscribeAccessToken> listener) {
        /**
         * 获取公众号AccessToken
         */
        HttpMethods.getInstance().getWeChatAccess(appId, appSecret, grantType, listener);
    }

    /**
     * The body object is passed as is, with no serialisation or checks here.
     */
    public void postSubscribeToUser(String token, WXSubscribePostReq body, SubscriberListener<HttpWXResult> listener) {
        /**
         * 发送微信推送消息
         */
        HttpMethods.getInstance().postWeChatSubscribe(token, body, listener);
    }

    /**
     * The listener uses raw VasBaseResult without a type argument, and the int remark is forwarded
     * unchanged.
     */
    public void receiveFreeEventPackage(String busValue, String deviceId, int remark, String packageName, SubscriberListener<VasBaseResult> listener) {
        HttpMethods.getInstance().submitFeedback(busValue, deviceId, remark, packageName, listener);
    }

    public void modifyUserNickname(String modifyPermission_take, SubscriberListener<HttpResult> listener) {
        HttpMethods.getInstance().getDeviceStatus(modifyPermission_take, listener);
    }


    /**
     * Unlike most methods here, the listener comes before the device id, and the same order is
     * kept for getDeviceCapture. A debug log entry is written with only the method name.
     */
    public void getSupportVas(SubscriberListener<SupportVasResult> listener, String did) {
        Log.d("HttpSend", "getSupportVas");
        HttpMethods.getInstance().getDeviceCapture(listener, did);
    }

    /**
     * Same listener-first order as getSupportVas; the call goes to getBannerList with the device
     * id second.
     */
    public void getSupportAI(SubscriberListener<SupportAIResult> listener, String did) {
        HttpMethods.getInstance().getBannerList(listener, did);
    }

    /**
     * The language string is the only input, and the result is an ExpiringServiceDetail wrapped in
     * VasBaseResult.
     */
    public void getExpiringServiceDetail(String lang, SubscriberListener<VasBaseResult<ExpiringServiceDetail>> listener) {
        HttpMethods.getInstance().getAlarmRecord(lang, listener);
    }

    /**
     * Forwards the device id to getAppNotice and types the listener to AppNoticeResult.
     */
    public void getAppNotice(String did, SubscriberListener<AppNoticeResult> listener) {
        HttpMethods.getInstance().getAppNotice(did, listener);
    }
}
