/*
 * Turns application calls into HTTP requests through one shared instance. Each request method
 * first refreshes a shared ServiceHub for a server mark and the language tag read from context,
 * then asks the hub for a base path and rebuilds the Retrofit HttpService on it. It then wraps the
 * caller's SubscriberListener in a ProgressSubscriber and hands an HttpService observable to
 * HttpSender.subscribeWithProgress. When no base path is available, the listener gets code
 * "30401002" with an HTTP_NO_SERVICE throwable and nothing is sent. setContext must run before the
 * first request, and the methods after prepareService run the same sequence through two shared
 * helpers.
 */
package com.cydara.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydara.entity.AppNoticeResult;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.HttpMode;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.OptionType;
import com.cydara.entity.UploadPictureResult;
import com.cydara.entity.WXAccessAndRefreshToken;
import com.cydara.entity.WXSubscribeAccessToken;
import com.cydara.entity.WXSubscribePostReq;
import com.cydara.entity.WeChatInfo;
import com.cydara.request.MasterDeviceSync;
import com.cydara.subscribers.HttpResultFunc;
import com.cydara.subscribers.ProgressSubscriber;
import com.cydara.subscribers.SubscriberListener;
import com.cydara.utils.DeviceInfoCastUtils;
import com.cydara.utils.HttpUtils;
import com.cydara.utils.MD5;
import com.cydara.utils.SHA;

import io.reactivex.Observable;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The implicit public constructor stays usable, so code that calls new HttpMethods() gets a
 * separate object with its own hub, service and md5, not the shared one that getInstance returns.
 */
public class HttpMethods {

    /**
     * Holder idiom: the JVM initialises HttpMethodsHolder, and so creates the single instance, on
     * first access to the holder, and class initialisation is thread-safe, so no locking is
     * needed. Because the holder and its instance field are public, callers can reach the same
     * object directly as well as through either getInstance.
     */
    public static class HttpMethodsHolder
    {
        public static final HttpMethods instance = new HttpMethods();
        public static HttpMethods getInstance() {
            return instance;
        }
    }
    /**
     * Delegates to the holder, so the shared instance is created on the first call here or on the
     * first direct use of HttpMethodsHolder, whichever comes first.
     */
    public static HttpMethods getInstance()
    {
        return HttpMethodsHolder.getInstance();
    }

    /**
     * Static accessor for an instance's md5 field; it returns the same MD5 object that every
     * request method of that instance passes passwords, keys and verify values through.
     */
    public static MD5 getMd5(HttpMethods methods) {
        return methods.md5;
    }

    /**
     * Replaced by createService each time isServiceReady finds a base path, so it always reflects
     * the most recently selected path; it is null until the first request gets past the service
     * check.
     */
    public HttpService httpService;
    /**
     * Read by every request through HttpUtils.getLanguageTag, both for the hub and, in
     * getAppNotice, for a request field; it is only assigned by setContext, so that call has to
     * come before the first request.
     */
    public Context context;
    /**
     * Created by updateServiceHub and replaced whenever a request uses a different mark or
     * language, so it stays null until the first request and changes each time requests alternate
     * between marks such as 0 and 6.
     */
    public ServiceHub serviceHub;
    /**
     * One object shared by every request method; each value this class sends in digested form goes
     * through digestString on it, either directly as an argument or, in signedRequest, inside a
     * concatenation.
     */
    public MD5 md5 = new MD5();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns whichever hub the most recent request left in place, or null before any request; a
     * caller holding the result can find it stale once a request with another mark or language has
     * replaced the field.
     */
    public ServiceHub getServiceHub() {
        return serviceHub;
    }

    /** A failed request marks the current base path as tried, so the next selection moves on; a success starts over. */
    public class RequestTracker {
        /**
         * Works on whatever hub serviceHub holds at call time, which may be newer than the hub
         * that served the finished request if a request with another mark ran in between.
         */
        public void onRequestSucceeded() {
            serviceHub.resetPaths();
        }

        /**
         * Like onRequestSucceeded, this needs serviceHub to be non-null, which only holds after
         * some request has called updateServiceHub.
         */
        public void onRequestFailed() {
            serviceHub.markCurrentAsRuned();
        }
    }

    /**
     * An inner, non-static class, so its methods reach this instance's serviceHub field; being
     * final, the same tracker object is handed out by every getRequestTracker call.
     */
    public final RequestTracker requestTracker = new RequestTracker();

    public RequestTracker getRequestTracker() {
        return requestTracker;
    }

    /**
     * Sets the base URL on the shared HttpSender before asking it for its Retrofit, then builds a
     * new HttpService from that Retrofit. isServiceReady calls this on every request, so the
     * service object is rebuilt even when the selected base path has not changed.
     */
    public final void createService(String baseUrl)
    {
        //设置基础url
        HttpSender.getInstance().setBaseUrl(baseUrl);
        httpService = HttpSender.getInstance().getRetrofit().create(HttpService.class);
    }
    /**
     * Rebuilds the hub only when there is none, its language is null or empty, the language
     * differs, or the mark differs; a change in postMode or timeout alone keeps the old hub.
     * Example: getUserInfo() builds a hub from (0, lang, 0, 0); a following loadDeviceList passes
     * (0, lang, 1, 8) and keeps that hub, while getCloudInfo with mark 6 replaces it. Any postMode
     * other than 0 or 1 leaves the current hub untouched.
     */
    public final void updateServiceHub(int mark, String language, int postMode, int timeout)
    {
        if( serviceHub == null || serviceHub.getLanguage() == null || serviceHub.getLanguage().equals("") || !serviceHub.getLanguage().equals(language) || serviceHub.getMark() != mark)
        {
            // postMode 0 uses the two-argument constructor, so the timeout argument is dropped;
            // this is why the 8 that modifyDevice passes has no effect on the hub it builds.
            if( postMode == 0 )
            {
                serviceHub = new ServiceHub(mark, language);
            }
            else if( postMode == 1 )
            {
                serviceHub = new ServiceHub(mark, language, postMode, timeout);
            }
        }
    }
    /**
     * Precondition: updateServiceHub has already run, because selectBasePath is called on
     * serviceHub with no null check. A null base path returns false and leaves httpService as it
     * was; otherwise httpService is rebuilt on that path before true is returned, and the caller
     * then builds its observable from the new service.
     */
    public final boolean isServiceReady()
    {
        String basePath = serviceHub.selectBasePath();
        if( basePath == null)
            return false;
        createService(basePath);
        return true;
    }

    /**
     * Mark 0 with postMode 0. The retry listener calls this whole method again with the same
     * arguments, so a retry repeats the hub update and base-path selection instead of resending
     * through the previous service object.
     */
    public void getTokenBind(String account, String phoneFlag, String pwd, String smsCode, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getTokenBind(account, phoneFlag, pwd, smsCode, listener);
            }
        });
        // pwd leaves this method only as md5.digestString output; account, phoneFlag and smsCode
        // are passed to bindWxMobile unchanged and in that order.
        final String pathHex = md5.digestString(pwd);//MD5加密

        // Most requests in this class map their observable through HttpResultFunc with argument 0;
        // the ones that pass 1 or 2, or subscribe a typed observable with no mapping, are noted
        // where they occur.
        Observable observable = httpService.bindWxMobile(account, phoneFlag, pathHex, smsCode).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Same sequence as getTokenBind with mark 0; only pwd is digested, while mail and type go to
     * bindWxEmail as given.
     */
    public void bindWxEmail(String mail, String pwd, String type, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                bindWxEmail(mail, pwd, type, listener);
            }
        });
        Observable observable = httpService.bindWxEmail(mail, md5.digestString(pwd), type).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6. In this class, every request on mark 6, this one included, is built without a retry
     * listener, and every request on any other mark sets one. imgUrlId and the two dates go to
     * getVideoDownloadUrl in parameter order.
     */
    public void getAccountInfo(String imgUrlId, String startDate, String endDate, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getVideoDownloadUrl(imgUrlId, startDate, endDate).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6, so a hub left by a mark 0 request is replaced here. remotePassword is passed as
     * given, with no digest, together with remoteName and messageParam.
     */
    public void getLoginInfo(String remoteName, String remotePassword, String messageParam, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.bindRemoteAccount(remoteName, remotePassword, messageParam).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Takes no input beyond the listener; the request comes from getSkin, is mapped with
     * HttpResultFunc(0) and, being on mark 6, has no retry.
     */
    public void getPlaybackInfo(SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getSkin().map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * messageId stays an int for openAuthority; the retry listener captures it, so a retry asks
     * for the same id again.
     */
    public void getMessageById(int messageId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getMessageById(messageId, listener);
            }
        });
        Observable observable = httpService.openAuthority(messageId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * This overload takes only the listener and sends getBootAdvertise; getUserInfo(String,
     * listener) further down is a separate request built through prepareService and send.
     */
    public void getUserInfo(SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getUserInfo(listener);
            }
        });
        Observable observable = httpService.getBootAdvertise().map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry. Each switch between mark 0 and mark 6 requests constructs a new
     * ServiceHub, so interleaved calls do not carry hub state from one mark over to the other.
     */
    public void getCloudInfo(SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getBannerList().map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * No HttpResultFunc here: the typed Observable<WXAccessAndRefreshToken> is subscribed as
     * returned, so the listener receives that entity and not a mapped result.
     */
    public void refreshWeChatToken(String appid, String refreshToken, String grantType, final SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                refreshWeChatToken(appid, refreshToken, grantType, listener);
            }
        });
        // A new map is built on each call and each retry; HashMap accepts null values, so a null
        // argument still produces its key with a null value.
        Map<String, String> map = new HashMap<>();
        map.put("appid", appid);
        map.put("grant_type", grantType);
        map.put("refresh_token", refreshToken);

        Observable<WXAccessAndRefreshToken> observable = httpService.refreshWxToken(map);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * token and item go straight to subscribeTemplateMessage; unlike refreshWeChatToken,
     * getWeChatToken, getWeChatInfo and getWeChatAccess, this result is mapped with
     * HttpResultFunc(0).
     */
    public void postWeChatSubscribe(String token, WXSubscribePostReq item, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                postWeChatSubscribe(token, item, listener);
            }
        });
        Observable observable = httpService.subscribeTemplateMessage(token, item).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Builds the same kind of map as refreshWeChatToken, but with secret and code in place of
     * refresh_token, and likewise subscribes the unmapped WXAccessAndRefreshToken observable.
     */
    public void getWeChatToken(String code, String appid, String secret, String grantType, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getWeChatToken(code, appid, secret, grantType, listener);
            }
        });
        Map<String, String> map = new HashMap<>();
        map.put("appid", appid);
        map.put("secret", secret);
        map.put("code", code);
        map.put("grant_type", grantType);

        Observable<WXAccessAndRefreshToken> observable = httpService.getWxAccessAndRefreshToken(map);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * The operation name "GetParam" is fixed here, and setParams sends "SetParam" to the
     * neighbouring updateSafeSet endpoint.
     */
    public void getParams(SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getParams(listener);
            }
        });

        Observable observable = httpService.getSafeSet("GetParam").map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Arguments are reordered for updateSafeSet: deviceId and remarkName come before masterKey,
     * password is digested, and param1 to param4 follow unchanged after the fixed "SetParam".
     */
    public void setParams(String masterKey, String deviceId, String remarkName, String password, String param1, String param2, String param3, String param4, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                setParams(masterKey, deviceId, remarkName, password, param1, param2, param3, param4, listener);
            }
        });

        Observable observable = httpService.updateSafeSet("SetParam", deviceId, remarkName, masterKey, md5.digestString(password), param1, param2, param3, param4).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * The two int times are turned into decimal strings, e.g. 1700 and 1600 become "1700" and
     * "1600". The String overload getOwnerInfo(inviteCode, modifyTime, listener) below sends to
     * the same getSharedDeviceInfo endpoint through send.
     */
    public void getOwnerInfo(int currentTime, int startTime, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getOwnerInfo(currentTime, startTime, listener);
            }
        });
        Observable observable = httpService.getSharedDeviceInfo(String.valueOf(currentTime), String.valueOf(startTime)).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * masterId, keyId and timestamp keep their numeric types; only startTime and endTime arrive as
     * strings, and all five go to getPhoneCode in parameter order.
     */
    public void queryLogs(int masterId, long keyId, int timestamp, String startTime, String endTime, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                queryLogs(masterId, keyId, timestamp, startTime, endTime, listener);
            }
        });

        Observable observable = httpService.getPhoneCode(masterId, keyId, timestamp, startTime, endTime).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId is declared final, while most other methods capture effectively final parameters;
     * since Java 8, both forms can be used inside the anonymous retry class.
     */
    public void getOwnIcon(final String deviceId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getOwnIcon(deviceId, listener);
            }
        });
        Observable observable = httpService.cancelReceivePush(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId and deviceName go to deleteGuestInfo in that order; mark 0, mapped with
     * HttpResultFunc(0), and retried through this method.
     */
    public void getAlarmDetail(String deviceId, String deviceName, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getAlarmDetail(deviceId, deviceName, listener);
            }
        });
        Observable observable = httpService.deleteGuestInfo(deviceId, deviceName).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Listener-only request on mark 0; the observable comes from getCountryCodeList.
     */
    public void getNoticeList(SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getNoticeList(listener);
            }
        });
        Observable observable = httpService.getCountryCodeList().map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 1 with postMode 1 and timeout 8, so the hub is built with the four-argument
     * constructor. The language tag is read twice, once for the hub and once for the lang entry in
     * the map below.
     */
    public void getAppNotice(String userId, SubscriberListener listener){
        updateServiceHub(1, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getAppNotice(userId, listener);
            }
        });
        // osType is stored as the Integer 2 in a Map<String, Object>, while userId and lang are
        // strings; the typed AppNoticeResult observable is subscribed without HttpResultFunc.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("lang", HttpUtils.getLanguageTag(context));
        map.put("osType", 2);

        Observable<AppNoticeResult> observable = httpService.getPublicNotice(map);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * password goes to resetPassword as given, with no digest; idType, email and code are passed
     * before it in order.
     */
    public void registerAccount(String idType, String email, String code, String password, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                registerAccount(idType, email, code, password, listener);
            }
        });
        Observable observable = httpService.resetPassword(idType, email, code, password).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * password and confirmPassword are each passed through digestString separately before
     * checkRegister; the other eight strings keep their positions and values.
     */
    public void registerUser(String param1, String param2, String param3, String param4, String password, String confirmPassword, String param7, String param8, String param9, String param10, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                registerUser(param1, param2, param3, param4, password, confirmPassword, param7, param8, param9, param10, listener);
            }
        });
        Observable observable = httpService.checkRegister(param1, param2, param3, param4, md5.digestString(password), md5.digestString(confirmPassword), param7, param8, param9, param10).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6, no retry; areaCode, phone and imgVerifyCode go to getPlaybackVideo in parameter
     * order.
     */
    public void getSmsCode(String areaCode, String phone, String imgVerifyCode, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getPlaybackVideo(areaCode, phone, imgVerifyCode).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * languageTag here is the caller's argument, sent to getDevicePassword, and can differ from
     * the tag read from context to pick the hub.
     */
    public void getDeviceTags(String deviceId, String languageTag, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceTags(deviceId, languageTag, listener);
            }
        });
        Observable observable = httpService.getDevicePassword(deviceId, languageTag).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Same shape as getDeviceTags, sending deviceId and the caller's languageTag to
     * searchBindAccount.
     */
    public void getDevicePair(String deviceId, String languageTag, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDevicePair(deviceId, languageTag, listener);
            }
        });
        Observable observable = httpService.searchBindAccount(deviceId, languageTag).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Sends deviceId to isAccountExisted, the same endpoint that checkAccount calls with an
     * account string.
     */
    public void getDeviceUpdate(String deviceId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceUpdate(deviceId, listener);
            }
        });
        Observable observable = httpService.isAccountExisted(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; deviceId is forwarded to getDeviceConfig and the result is mapped with
     * HttpResultFunc(0).
     */
    public void getVersionUpdate(String deviceId, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SREVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getDeviceConfig(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * opCode stays an int; accountId, opType, opCode and opContent go to receiveFreeEventPackage
     * in order on mark 6.
     */
    public void submitFeedback(String accountId, String opType, int opCode, String opContent, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.receiveFreeEventPackage(accountId, opType, opCode, opContent).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Builds its query from a map so that lastId can be left out. A lastId of 0 adds no entry:
     * lastId 0 gives four keys, lastId 42 gives five. startTime, endTime and lastId are boxed as
     * Long, and size as Integer.
     */
    public void getHistoryData(String deviceId, long startTime, long endTime, long lastId, int size, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SREVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Map<String, Object> map = new HashMap<>();
        map.put("device_id", deviceId);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        if( lastId != 0L )
            map.put("lastId", lastId);
        map.put("size", size);
        Observable observable = httpService.getCloudEventList(map).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; deviceId alone goes to getMessageDetail.
     */
    public void getDeviceSummary(String deviceId, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getMessageDetail(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; deviceId and deviceInfo go to getPackagePermission in that order.
     */
    public void getDeviceDetail(String deviceId, String deviceInfo, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getPackagePermission(deviceId, deviceInfo).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * data is digested before checkMailCode, while id and type are sent as given; the retry passes
     * the original data, which is digested again.
     */
    public void getVerifyCode(String data, String id, String type, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getVerifyCode(data, id, type, listener);
            }
        });
        final String pathHex = md5.digestString(data);//MD5加密
        Observable observable = httpService.checkMailCode(pathHex, id, type).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    //    微信获取用户信息
    public void getWeChatInfo(String aid, String pid, SubscriberListener listener){
        // aid and pid become the access_token and openid entries of the map, and the typed
        // WeChatInfo observable is subscribed without HttpResultFunc.
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getWeChatInfo(aid, pid, listener);
            }
        });
        Map<String, String> map = new HashMap<>();
        map.put("access_token", aid);
        map.put("openid", pid);
        Observable<WeChatInfo> observable = httpService.getWeChatUserInfo(map);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    //    获取微信信息
    public void getWeChatAccess(String aid, String pid, String secret, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getWeChatAccess(aid, pid, secret, listener);
            }
        });
        // The map keys do not follow the parameter names: aid is stored as grant_type, pid as
        // appid and secret as secret. The unmapped WXSubscribeAccessToken observable is what
        // reaches the listener.
        Map<String, String> map = new HashMap<>();
        map.put("grant_type", aid);
        map.put("appid", pid);
        map.put("secret", secret);
        Observable<WXSubscribeAccessToken> observable = httpService.getWxAccessToken(map);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 4 with postMode 1 and timeout 8; uId goes to getDeviceUpgradeInfo, and the typed
     * DeviceVersionUpdateInfoResult observable is subscribed without mapping.
     */
    public void getDeviceVersionUpdate(String uId, SubscriberListener listener){
        updateServiceHub(4, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceVersionUpdate(uId, listener);
            }
        });
        Observable<DeviceVersionUpdateInfoResult> observable = httpService.getDeviceUpgradeInfo(uId);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 5, postMode 1, timeout 8, and no arguments beyond the listener; the checkAppUpgrade
     * result is mapped with HttpResultFunc(0).
     */
    public void getCountryList(SubscriberListener listener){
        updateServiceHub(5, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getCountryList(listener);
            }
        });
        Observable observable = httpService.checkAppUpgrade().map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    //问题反馈接口
    public void submitFeedbackInfo(String imgPath, String categ, String category, final String title, String contact, final String content, String phone, SubscriberListener listener){
        // Mark 1, as in getAppNotice, so the two share a hub when called in turn under the same
        // language. addFeedback gets null as its first argument, then the seven strings in order,
        // and the typed FeedbackInfoResult is not mapped.
        updateServiceHub(1, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                submitFeedbackInfo(imgPath, categ, category, title, contact, content, phone, listener);
            }
        });
        Observable<FeedbackInfoResult> observable = httpService.addFeedback(null, imgPath, categ, category, title, contact, content, phone);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; deviceId goes to getVasDeviceInfo.
     */
    public void getAlarmRecord(String deviceId, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getVasDeviceInfo(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 0 with postMode 1 and timeout 8. Because updateServiceHub compares only mark and
     * language, an existing mark 0 hub built with postMode 0 is kept. The paging values go under
     * capitalised keys, with requestCount, myUpgradeFlag and notReturnDeleted boxed as Integer.
     */
    public void loadDeviceList( String preDeviceId, int requestCount, int myUpgradeFlag, String upgCheckList,int notReturnDeleted, SubscriberListener subscriberListener ) {
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String,Object> maps = new HashMap<>();
        maps.put("PreDeviceID", preDeviceId);
        maps.put("RequestCount", requestCount);
        maps.put("MyUpgradeFlag", myUpgradeFlag);
        maps.put("UpgCheckList", upgCheckList);
        maps.put("NotReturnDeleted",notReturnDeleted);

        // The typed LoadDeviceResult observable is built before the subscriber and is not mapped;
        // the retry rebuilds the map from the same captured arguments.
        Observable<LoadDeviceResult> observable = httpService.loadDeviceInfo(maps);
        final ProgressSubscriber progressSubscriber = new ProgressSubscriber(subscriberListener);
        progressSubscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                loadDeviceList(preDeviceId, requestCount, myUpgradeFlag, upgCheckList, notReturnDeleted, subscriberListener);
            }
        });
        HttpSender.getInstance().subscribeWithProgress(observable, progressSubscriber);
    }

    /**
     * Copies seven getters of sync into the map. The retry captures sync itself, so a retry calls
     * those getters again and sends whatever they return at that moment.
     */
    public void updateDeviceSync( DeviceSync sync, SubscriberListener subscriberListener ) {
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String, Object> deviceSync = new HashMap<>();
        deviceSync.put("ModifyTime", sync.getModifyTime());
        deviceSync.put("DeviceInfoVersion", sync.getDeviceInfoVersion());
        deviceSync.put("GroupID", sync.getGroupID());
        deviceSync.put("DeviceID", sync.getDeviceID());
        deviceSync.put("Permission", sync.getPermission());
        deviceSync.put("SecretKey", sync.getSecretKey());
        deviceSync.put("RemarkName", sync.getRemarkName());

        Observable<OptionDeviceResult> observable = httpService.modifyDevice(deviceSync);
        final ProgressSubscriber progressSubscriber = new ProgressSubscriber(subscriberListener);
        progressSubscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                updateDeviceSync(sync, subscriberListener);
            }
        });
        HttpSender.getInstance().subscribeWithProgress(observable, progressSubscriber);
    }

    /**
     * Builds the same seven keys as updateDeviceSync but sends them to addDevice; the two maps are
     * built by separate code, so a key added to one does not appear in the other.
     */
    public void addDeviceSync( DeviceSync sync, SubscriberListener subscriberListener ) {
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String, Object> deviceSync = new HashMap<>();
        deviceSync.put("ModifyTime", sync.getModifyTime());
        deviceSync.put("DeviceInfoVersion", sync.getDeviceInfoVersion());
        deviceSync.put("GroupID", sync.getGroupID());
        deviceSync.put("DeviceID", sync.getDeviceID());
        deviceSync.put("Permission", sync.getPermission());
        deviceSync.put("SecretKey", sync.getSecretKey());
        deviceSync.put("RemarkName", sync.getRemarkName());

        Observable<OptionDeviceResult> observable = httpService.addDevice(deviceSync);
        final ProgressSubscriber progressSubscriber = new ProgressSubscriber(subscriberListener);
        progressSubscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                addDeviceSync(sync, subscriberListener);
            }
        });
        HttpSender.getInstance().subscribeWithProgress(observable, progressSubscriber);
    }

    /**
     * Merges two levels of input: GuestKey comes from sync, the other entries from
     * sync.getDeviceSync(), plus keyId as KeyID and isSupport as IsSupport. getDeviceSync() must
     * return non-null, because its getters are called with no check.
     */
    public void syncMasterDevice( final MasterDeviceSync sync,  long keyId, int isSupport, SubscriberListener subscriberListener ) {
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String, Object> deviceSync = new HashMap<>();
        DeviceSync deviceSync1 = sync.getDeviceSync();
        deviceSync.put("DeviceID", deviceSync1.getDeviceID());
        deviceSync.put("ModifyTime", deviceSync1.getModifyTime());
        deviceSync.put("DeviceInfoVersion", deviceSync1.getDeviceInfoVersion());
        deviceSync.put("GroupID", deviceSync1.getGroupID());
        deviceSync.put("Permission", deviceSync1.getPermission());
        deviceSync.put("SecretKey", deviceSync1.getSecretKey());
        deviceSync.put("GuestKey", sync.getGuestKey());
        deviceSync.put("RemarkName", deviceSync1.getRemarkName());
        deviceSync.put("KeyID", keyId);
        deviceSync.put("IsSupport", isSupport);
        final ProgressSubscriber progressSubscriber = new ProgressSubscriber(subscriberListener);
        progressSubscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                syncMasterDevice(sync, keyId, isSupport, subscriberListener);
            }
        });
        Observable observable = httpService.switchOwner(deviceSync).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, progressSubscriber);
    }

    /**
     * Extends the syncMasterDevice map with CustomID from getOptionType and MacAddr from
     * getExtraNote, then adds optional keys: BindWay "4G" only when needProductKey is true, and
     * each configBit entry only when its source is non-empty. With needProductKey false and both
     * extras empty, twelve keys are sent; with all three present, fifteen.
     */
    public void syncDeviceWithOptions(final MasterDeviceSync sync, long keyId, int isSupport, boolean needProductKey, SubscriberListener subscriberListener ) {
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String, Object> deviceSync = new HashMap<>();
        DeviceSync deviceSync1 = sync.getDeviceSync();
        deviceSync.put("DeviceID", deviceSync1.getDeviceID());
        deviceSync.put("ModifyTime", deviceSync1.getModifyTime());
        deviceSync.put("DeviceInfoVersion", deviceSync1.getDeviceInfoVersion());
        deviceSync.put("GroupID", deviceSync1.getGroupID());
        deviceSync.put("Permission", deviceSync1.getPermission());
        deviceSync.put("SecretKey", deviceSync1.getSecretKey());
        deviceSync.put("GuestKey", sync.getGuestKey());
        deviceSync.put("RemarkName", deviceSync1.getRemarkName());
        deviceSync.put("KeyID", keyId);
        deviceSync.put("CustomID", sync.getOptionType());
        deviceSync.put("MacAddr", sync.getExtraNote());
        deviceSync.put("IsSupport", isSupport);
        if( needProductKey )
            deviceSync.put("BindWay", "4G");
        String configBit0Ret = sync.getExtraData();
        // TextUtils.isEmpty is true for null as well as "", so in both cases the key is left out
        // instead of being sent empty.
        if( !TextUtils.isEmpty(configBit0Ret) )
            deviceSync.put("configBit0Ret", configBit0Ret);
        String configBit1Ret = sync.getSyncAlarm();
        if( !TextUtils.isEmpty(configBit1Ret) )
            deviceSync.put("configBit1Ret", configBit1Ret);
        final ProgressSubscriber progressSubscriber = new ProgressSubscriber(subscriberListener);
        progressSubscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                syncDeviceWithOptions(sync, keyId, isSupport, needProductKey, subscriberListener);
            }
        });
        Observable observable = httpService.bindOwner(deviceSync).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, progressSubscriber);
    }

    /**
     * pageIndex and pageSize stay ints for setDeviceOfflinePush, mapped with HttpResultFunc(0) on
     * mark 0.
     */
    public void getPagedRecords(int pageIndex, int pageSize, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getPagedRecords(pageIndex, pageSize, listener);
            }
        });
        Observable observable = httpService.setDeviceOfflinePush(pageIndex, pageSize).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * pageNo and pageSize are converted with String.valueOf, e.g. 2 and 20 become "2" and "20",
     * before getAlarmRecordsFromIndex.
     */
    public void getRecordList(String deviceId, int pageNo, int pageSize, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getRecordList(deviceId, pageNo, pageSize, listener);
            }
        });
        Observable observable = httpService.getAlarmRecordsFromIndex(deviceId, String.valueOf(pageNo), String.valueOf(pageSize)).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Chooses the endpoint from vk: a null or empty vk calls cancelAccount(vc, vd), and any other
     * vk is digested and sent with cancelAccountWithPassword. The retry captures the original vk,
     * so it makes the same choice again.
     */
    public void getCaptureImage(String vk, int vc, String vd, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getCaptureImage(vk, vc, vd, listener);
            }
        });
        Observable observable;
        if (TextUtils.isEmpty(vk)) {
            observable = httpService.cancelAccount(vc, vd).map(new HttpResultFunc<>(0));
        } else {
            observable = httpService.cancelAccountWithPassword(md5.digestString(vk), vc, vd).map(new HttpResultFunc<>(0));
        }
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceType and deviceLanguage go to sendMail; getRegion uses the same endpoint with a fixed
     * "1" as the second argument.
     */
    public void getDeviceGroup(String deviceType, String deviceLanguage, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceGroup(deviceType, deviceLanguage, listener);
            }
        });
        Observable observable = httpService.sendMail(deviceType, deviceLanguage).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId alone goes to searchBindDevice, mapped with HttpResultFunc(0) and retried through
     * this method.
     */
    public void getFirmwareInfo(String deviceId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getFirmwareInfo(deviceId, listener);
            }
        });
        Observable observable = httpService.searchBindDevice(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * The only request in this class mapped with HttpResultFunc(2); logoutUser takes no arguments,
     * so only the listener is captured for retry.
     */
    public void getNotificationList(final SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getNotificationList(listener);
            }
        });
        Observable observable = httpService.logoutUser().map(new HttpResultFunc<>(2));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId and name go to bindWxPhone; the final modifiers only matter for capture by the
     * anonymous retry class.
     */
    public void getDevicePermission(final String deviceId, String name, final SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDevicePermission(deviceId, name, listener);
            }
        });
        Observable observable = httpService.bindWxPhone(deviceId, name).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId, id and remoteName go to modifyBindAccountNickname in parameter order on mark 0.
     */
    public void getDeviceRemote(String deviceId, String id, String remoteName, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceRemote(deviceId, id, remoteName, listener);
            }
        });
        Observable observable = httpService.modifyBindAccountNickname(deviceId, id, remoteName).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId and id go to checkPhoneCode in that order, mapped with HttpResultFunc(0).
     */
    public void getDeviceToken(String deviceId, String id, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceToken(deviceId, id, listener);
            }
        });
        Observable observable = httpService.checkPhoneCode(deviceId, id).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceLanguage is the only value sent to lockDeviceBindOwner; the hub still uses the tag
     * from context.
     */
    public void getDeviceCount(String deviceLanguage, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceCount(deviceLanguage, listener);
            }
        });
        Observable observable = httpService.lockDeviceBindOwner(deviceLanguage).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId alone goes to modifyNickname, mapped with HttpResultFunc(0) and retried through
     * this method.
     */
    public void getDeviceStatus(String deviceId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceStatus(deviceId, listener);
            }
        });
        Observable observable = httpService.modifyNickname(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Calls the two-argument httpService.getGuestList; the getGuestList(deviceId, listener) method
     * further down calls its one-argument form through send.
     */
    public void getGroupInfo(String deviceId, String remarkName, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getGroupInfo(deviceId, remarkName, listener);
            }
        });
        Observable observable = httpService.getGuestList(deviceId, remarkName).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceIdDev, modify and result go to modifyGuestRemarkName in parameter order on mark 0.
     */
    public void setDeviceRemote(String deviceIdDev, String modify, String result, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                setDeviceRemote(deviceIdDev, modify, result, listener);
            }
        });
        Observable observable = httpService.modifyGuestRemarkName(deviceIdDev, modify, result).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId and remarkName go to getAccountByEmail in that order, with no digest on either.
     */
    public void getDeviceOwner(String deviceId, String remarkName, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceOwner(deviceId, remarkName, listener);
            }
        });
        Observable observable = httpService.getAccountByEmail(deviceId, remarkName).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId and remarkName go to deleteOwnerInfo in that order, mapped with HttpResultFunc(0).
     */
    public void getDeviceFirmware(String deviceId, String remarkName, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceFirmware(deviceId, remarkName, listener);
            }
        });
        Observable observable = httpService.deleteOwnerInfo(deviceId, remarkName).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId alone goes to getDeviceTimerList on mark 0 with a retry listener.
     */
    public void getGroupList(String deviceId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getGroupList(deviceId, listener);
            }
        });
        Observable observable = httpService.getDeviceTimerList(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; the three strings go in a map keyed device_id, alarmId and timezone to
     * playCloudEvent.
     */
    public void getAlarmSettings(String deviceId, String alarmId, String timezone, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Map<String, String> map = new HashMap<>();
        map.put("device_id", deviceId);
        map.put("alarmId", alarmId);
        map.put("timezone", timezone);

        Observable observable = httpService.playCloudEvent(map).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * remarkName is digested before cacheDeviceWifi, while deviceId is sent as given.
     */
    public void getDeviceKey(String deviceId, String remarkName, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceKey(deviceId, remarkName, listener);
            }
        });
        Observable observable = httpService.cacheDeviceWifi(deviceId, md5.digestString(remarkName)).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * accountNo and accountType go to getGuestInfo in that order on mark 0.
     */
    public void getDeviceRecord(String accountNo, String accountType, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceRecord(accountNo, accountType, listener);
            }
        });
        Observable observable = httpService.getGuestInfo(accountNo, accountType).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * The map keys do not follow the parameter names: guestKey is sent as MasterKey and guestWord
     * as GuestKey, and neither is digested.
     */
    public void shareDevice(String deviceId, String guestKey, String guestWord, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                shareDevice(deviceId, guestKey, guestWord, listener);
            }
        });
        Map<String, String> map = new HashMap<>();
        map.put("DeviceID", deviceId);
        map.put("MasterKey", guestKey);
        map.put("GuestKey", guestWord);

        Observable observable = httpService.setExtranetPassword(map).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * The listener comes first in this signature and deviceId second, the reverse of most methods
     * here, as in getDeviceCapture; mark 6 with no retry.
     */
    public void getBannerList(SubscriberListener listener, String deviceId){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getDeviceAiSupport(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6, listener-only, no retry; the observable comes from cancelAliDevice.
     */
    public void getRoomList(SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.cancelAliDevice().map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6, listener-only, no retry; the observable comes from deleteAllMessages.
     */
    public void getCurrentUser(SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.deleteAllMessages().map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Listener first, then param, which goes to getSupportedVasDevices on mark 6 without retry.
     */
    public void getDeviceCapture(SubscriberListener listener, String param){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getSupportedVasDevices(param).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; sceneId and category go to getMessageList in that order.
     */
    public void getSceneDetail(String sceneId, String category, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getMessageList(sceneId, category).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; deviceId and eventId go to getVkCallback in that order.
     */
    public void getDeviceCameraList(String deviceId, String eventId, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getVkCallback(deviceId, eventId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; eventId goes to the endpoint of the same name.
     */
    public void getCloudEventDetail(String eventId, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.getCloudEventDetail(eventId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; deviceId goes to the endpoint of the same name.
     */
    public void queryDeviceService(String deviceId, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.queryDeviceService(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Reorders arguments for getStoreRecommendInfo: id, then timestamp, then status, with both
     * ints as decimal strings. For status 1 and timestamp 300, it sends id, "300", "1".
     */
    public void getLogs(String id, int status, int timestamp, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if (!isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getLogs(id, status, timestamp, listener);
            }
        });
        Observable observable = httpService.getStoreRecommendInfo(id, String.valueOf(timestamp), String.valueOf(status)).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId alone goes to deleteMessage on mark 0 with a retry listener.
     */
    public void getOwnDevice(String deviceId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if (!isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getOwnDevice(deviceId, listener);
            }
        });
        Observable observable = httpService.deleteMessage(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * deviceId alone goes to the endpoint of the same name, mapped with HttpResultFunc(0).
     */
    public void getDeviceInfo(String deviceId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceInfo(deviceId, listener);
            }
        });
        Observable observable = httpService.getDeviceInfo(deviceId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Uses isAccountExisted, the same endpoint as getDeviceUpdate, passing account as its only
     * value.
     */
    public void checkAccount(String account, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                checkAccount(account, listener);
            }
        });
        Observable observable = httpService.isAccountExisted(account).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * account alone goes to the endpoint of the same name on mark 0.
     */
    public void queryAccount(String account, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                queryAccount(account, listener);
            }
        });
        Observable observable = httpService.queryAccount(account).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * param alone goes to querySettings, mapped with HttpResultFunc(0) and retried through this
     * method.
     */
    public void querySettings(String param, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                querySettings(param, listener);
            }
        });
        Observable observable = httpService.querySettings(param).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * password is sent only as its digest; the retry passes the original and digests it again.
     */
    public void verifyPassword(String password, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                verifyPassword(password, listener);
            }
        });
        Observable observable = httpService.verifyPassword(md5.digestString(password)).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * All seven strings go to getShareLinkWithExtension in parameter order, with password not
     * digested.
     */
    public void createRecord(String videoId, String startTime, String endTime, String inputId, String deviceId, String account, String password, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                createRecord(videoId, startTime, endTime, inputId, deviceId, account, password, listener);
            }
        });
        Observable observable = httpService.getShareLinkWithExtension(videoId, startTime, endTime, inputId, deviceId, account, password).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * getStoreRecommendInfoByIndex receives pageSize before pageIndex, both as strings: pageIndex
     * 1 with pageSize 20 sends key, value, "20", "1".
     */
    public void getHistoryRecords(String key, String value, int pageIndex, int pageSize, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getHistoryRecords(key, value, pageIndex, pageSize, listener);
            }
        });
        Observable observable = httpService.getStoreRecommendInfoByIndex(key, value, String.valueOf(pageSize), String.valueOf(pageIndex)).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * vasAccount, account and deviceType go to removeBindAccount in parameter order on mark 0.
     */
    public void getDeviceSchedule(String vasAccount, String account, String deviceType, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceSchedule(vasAccount, account, deviceType, listener);
            }
        });
        Observable observable = httpService.removeBindAccount(vasAccount, account, deviceType).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Each of the three arguments is digested separately before modifyLoginPassword, so none is
     * sent as given.
     */
    public void getDeviceAccess(String key, String value, String deviceType, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceAccess(key, value, deviceType, listener);
            }
        });
        Observable observable = httpService.modifyLoginPassword(md5.digestString(key), md5.digestString(value), md5.digestString(deviceType)).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * All five strings go to bindAccount in parameter order, with password not digested.
     */
    public void addDevice(String macAddr, String country, String type, String username, String password, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                addDevice(macAddr, country, type, username, password, listener);
            }
        });
        Observable observable = httpService.bindAccount(macAddr, country, type, username, password).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * The five strings go to updateAccount unchanged and in order.
     */
    public void updateAccount(String param1, String param2, String param3, String param4, String param5, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                updateAccount(param1, param2, param3, param4, param5, listener);
            }
        });
        Observable observable = httpService.updateAccount(param1, param2, param3, param4, param5).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Inserts a fixed "1" between param4 and param5, so uploadPushParam receives ten values from
     * nine arguments.
     */
    public void submitAccountInfo(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                submitAccountInfo(param1, param2, param3, param4, param5, param6, param7, param8, param9, listener);
            }
        });
        Observable observable = httpService.uploadPushParam(param1, param2, param3, param4, "1", param5, param6, param7, param8, param9).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * messageId goes to deleteAlarmBeans as given, mapped with HttpResultFunc(0).
     */
    public void getHeartPeriod(String messageId, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getHeartPeriod(messageId, listener);
            }
        });
        Observable observable = httpService.deleteAlarmBeans(messageId).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 3 with postMode 1 and timeout 8; serverIp goes to uploadPositionInfo, and the typed
     * Observable<HttpResult> is subscribed without HttpResultFunc.
     */
    public void getServerInfo(String serverIp, SubscriberListener listener){
        updateServiceHub(3, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getServerInfo(serverIp, listener);
            }
        });
        Observable<HttpResult> observable = httpService.uploadPositionInfo(serverIp);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 0 with postMode 1. DeviceInfoCastUtils.toSyncString turns type and the raw list into
     * the single argument of upgradeDeviceInfo, and a retry repeats that conversion on the same
     * list object.
     */
    public void getDeviceOptions(List data, OptionType type, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final Observable<OptionDeviceResult> observable = httpService.upgradeDeviceInfo(DeviceInfoCastUtils.toSyncString(type, data));
        final ProgressSubscriber subscriber = new ProgressSubscriber(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceOptions(data, type, listener);
            }
        });
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * logInfo, logError and resetSession only reach HttpSender and touch neither the hub nor
     * httpService; logInfo and logError pass "0" with the content.
     */
    public void logInfo(String content){
        HttpSender.getInstance().saveAddedDebugHost("0", content);
    }

    public void logError(String content){
        // Pairs with logInfo: this one goes to saveDebugHost and logInfo to saveAddedDebugHost.
        HttpSender.getInstance().saveDebugHost("0", content);

    }

    /**
     * Calls both savers with "1" and empty content, in the order saveDebugHost then
     * saveAddedDebugHost.
     */
    public void resetSession(){
        HttpSender.getInstance().saveDebugHost("1", "");
        HttpSender.getInstance().saveAddedDebugHost("1", "");
    }

    /**
     * Returns whatever HttpSender.loadMode gives; nothing in this class keeps its own copy.
     */
    public HttpMode getHttpMode(){
        return HttpSender.getInstance().loadMode();
    }

    //APP上传图片
    public void uploadPicture(String filePath, SubscriberListener listener){
        // The file is checked before the hub is touched. When it is missing, the method logs and
        // returns without calling the listener, so the caller gets no callback at all.
        File pictureFile = new File(filePath);
        if(!pictureFile.exists()){
            Log.e("HttpMethods","file not exists");
            return;
        }
        // Mark 2 with postMode 1 and timeout 8.
        updateServiceHub(2, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                uploadPicture(filePath, listener);
            }
        });
        // The part is named "aImage" with file name "imageFile" and type application/octet-stream;
        // okhttp3 reads the file only when the body is written, so it must still exist at send
        // time.
        MultipartBody.Part body =  MultipartBody.Part.createFormData("aImage", "imageFile", RequestBody.create(MediaType.parse("application/octet-stream"), pictureFile));
        // The first uploadPicture argument is passed as null; the typed UploadPictureResult is
        // subscribed without mapping.
        Observable<UploadPictureResult> observable = httpService.uploadPicture(null, body);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * The throws clause also covers the retry: the override below compiles only because
     * OnRetryListener.retry declares a checked exception that includes NoSuchAlgorithmException.
     */
    public void signedRequest( String token, String verify, String lang, String serialNo, String extra1, String extra2, String extra3, SubscriberListener listener ) throws NoSuchAlgorithmException {
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() throws NoSuchAlgorithmException {
                signedRequest(token, verify, lang, serialNo, extra1, extra2, extra3, listener);
            }
        });

        // verify is hashed once here, and the result is used twice below: as a request value of
        // its own and inside the string that md5 digests.
        String verifyHash = SHA.sha256Hex(verify);
        String param1;
        String param2;
        String param3;

        // "2".equals(token) is null-safe, so a null token takes the first branch. For token "2",
        // lang, serialNo and extra1 pass through unchanged. For any other token, each field ends
        // up "" or null: "en" becomes "", "" stays "", and null stays null.
        if (!"2".equals(token)) {
            // types other than "2" send the optional fields cleared
            if (!TextUtils.isEmpty(lang)) {
                param1 = "";
            } else {
                param1 = lang;
            }
            param2 = !TextUtils.isEmpty(serialNo) ? "" : serialNo;
            if (!TextUtils.isEmpty(extra1)) {
                param3 = "";
            } else {
                param3 = extra1;
            }
        } else {
            param1 = lang;
            param2 = serialNo;
            param3 = extra1;
        }

        // The signature is the digest of verifyHash + extra2 + verifyHash: for verifyHash "h" and
        // extra2 "x", md5 digests "hxh". The result is mapped with HttpResultFunc(1), and "1" is a
        // fixed argument.
        Observable observable = httpService.thirdPartyLogin(token, extra2, verifyHash, md5.digestString(verifyHash + extra2 + verifyHash), param1, param2, param3, "1", extra3).map(new HttpResultFunc<>(1));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * postMode 0, so the timeout of 8 is dropped by updateServiceHub and the two-argument hub
     * constructor is used.
     */
    public void modifyDevice( String alarmBeans, String messageParam, String json, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                modifyDevice(alarmBeans, messageParam, json, listener);
            }
        });
        Observable observable = httpService.modifyPermission(alarmBeans, messageParam, json).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; the four strings go to reportMessageMonitor in parameter order.
     */
    public void bindDevice(String opCode, String type, String updateType, String bundle, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.reportMessageMonitor(opCode, type, updateType, bundle).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * key, value and title go to getShareInfo unchanged and in order, on mark 0 with a retry
     * listener.
     */
    public void getDeviceCloud(String key, String value, String title, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceCloud(key, value, title, listener);
            }
        });
        Observable observable = httpService.getShareInfo(key, value, title).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; timezone and deviceId go in a map keyed timezone and device_id.
     */
    public void getTimezoneInfo(String timezone, String deviceId, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Map<String, String> map = new HashMap<>();
        map.put("timezone", timezone);
        map.put("device_id", deviceId);
        Observable observable = httpService.getSmartDefenceEvents(map).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 6 with no retry; key and value go to deleteCloudEvent.
     */
    public void getSceneList(String key, String value, SubscriberListener listener){
        updateServiceHub(6, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        Observable observable = httpService.deleteCloudEvent(key, value).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    public void getWeatherData(String wx, String info, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        // id is the same reference as wx; the retry passes it back in, so a retry runs the
        // leading-zero conversion below on the original string again.
        final String id = wx;
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getWeatherData(id, info, listener);
            }
        });

        String userId;
        // wx must be non-empty, since charAt(0) runs first. 0x80000000 is the int minimum, so
        // OR-ing sets the sign bit: "0123" parses to 123, and 123 | 0x80000000 = -2147483525, sent
        // as "-2147483525". "123" has no leading zero and is sent unchanged.
        try {
            // numeric ids with a leading zero are sent with the high bit set
            userId = wx.charAt(0) == '0' && HttpUtils.isNumeric(wx) ? String.valueOf(Integer.parseInt(wx) | 0x80000000) : wx;
        }
        catch (NumberFormatException e) {
            // Reached when parseInt rejects a value that HttpUtils.isNumeric accepted, such as one
            // beyond int range; the method returns without calling the listener or sending
            // anything.
            e.printStackTrace();
            return;
        }

        // info is sent only as its digest, followed by two fixed "1" values, and the result is
        // mapped with HttpResultFunc(1).
        Observable observable = httpService.checkLogin(userId, md5.digestString(info), "1", "1").map(new HttpResultFunc<>(1));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    /**
     * Mark 0 with postMode 1 and timeout 8; modifyTime and deviceId go in a map to deleteDevice,
     * and the typed OptionDeviceResult is subscribed unmapped.
     */
    public void getDeviceModifyList(String deviceId, String modifyTime, SubscriberListener listener) {
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 1, 8);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String,Object> maps = new HashMap<>();
        maps.put("ModifyTime", modifyTime);
        maps.put("DeviceID", deviceId);

        Observable<OptionDeviceResult> observable = httpService.deleteDevice(maps);
        final ProgressSubscriber progressSubscriber = new ProgressSubscriber(listener);
        progressSubscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceModifyList(deviceId, modifyTime, listener);
            }
        });
        HttpSender.getInstance().subscribeWithProgress(observable, progressSubscriber);
    }

    /**
     * deviceId, channel and index go to getShareLink in parameter order, mapped with
     * HttpResultFunc(0).
     */
    public void getDeviceEvents(String deviceId, String channel, String index, SubscriberListener listener){
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if( !isServiceReady()){
            listener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void retry() {
                getDeviceEvents(deviceId, channel, index, listener);
            }
        });
        Observable observable = httpService.getShareLink(deviceId, channel, index).map(new HttpResultFunc<>(0));
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }



    /** Picks the base path, as each request does; without one the listener gets HTTP_NO_SERVICE. */
    public boolean prepareService(SubscriberListener listener) {
        // Always uses mark 0 with postMode 0, so every request built through this helper shares
        // the mark 0 hub and replaces one left by a mark 6 request.
        updateServiceHub(0, HttpUtils.getLanguageTag(context), 0, 0);
        if (!isServiceReady()) {
            listener.onError("30401002", new Throwable("HTTP_NO_SERVICE"));
            return false;
        }
        return true;
    }

    /**
     * Selects no base path itself: the observable passed in was built from httpService, so callers
     * must have had prepareService return true just before. Each call creates its own subscriber.
     */
    public void send(Observable observable, SubscriberListener listener, ProgressSubscriber.OnRetryListener retryListener) {
        final ProgressSubscriber subscriber = new ProgressSubscriber<>(listener);
        subscriber.setOnRetryListener(retryListener);
        HttpSender.getInstance().subscribeWithProgress(observable, subscriber);
    }

    public void getRegion(String email, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // Calls sendMail with email and a fixed "1", the same endpoint that getDeviceGroup calls
        // with two caller values; the lambda becomes the retry listener and re-runs
        // prepareService.
        send((httpService.sendMail(email, "1")).map(new HttpResultFunc<>(0)), listener, () -> getRegion(email, listener));
    }

    public void getDeviceSetting(String countryCode, String phone, String verifyCode, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // countryCode, phone and verifyCode go to checkPhoneVerifyCode in parameter order.
        send((httpService.checkPhoneVerifyCode(countryCode, phone, verifyCode)).map(new HttpResultFunc<>(0)), listener, () -> getDeviceSetting(countryCode, phone, verifyCode, listener));
    }

    public void getDeviceByHashedId(String password, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // password is sent only as its digest through initPassword; a retry digests the original
        // again.
        send((httpService.initPassword(md5.digestString(password))).map(new HttpResultFunc<>(0)), listener, () -> getDeviceByHashedId(password, listener));
    }

    public void getDeviceCapabilities(String sellerId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // sellerId alone goes to getStartInfo, mapped with HttpResultFunc(0).
        send((httpService.getStartInfo(sellerId)).map(new HttpResultFunc<>(0)), listener, () -> getDeviceCapabilities(sellerId, listener));
    }

    public void getUserInfo(String storeId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // This overload sends storeId to getMallUrl and shares nothing with getUserInfo(listener)
        // except the name.
        send((httpService.getMallUrl(storeId)).map(new HttpResultFunc<>(0)), listener, () -> getUserInfo(storeId, listener));
    }

    public void getTimeline(String storeId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // storeId alone goes to setStoreId; the retry re-runs this overload.
        send((httpService.setStoreId(storeId)).map(new HttpResultFunc<>(0)), listener, () -> getTimeline(storeId, listener));
    }

    public void getDevicePwd(String deviceId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // Calls the one-argument getDevicePassword, while getDeviceTags calls a two-argument form
        // with a language tag.
        send((httpService.getDevicePassword(deviceId)).map(new HttpResultFunc<>(0)), listener, () -> getDevicePwd(deviceId, listener));
    }

    public void queryDevices(String id, String vKey, String countryCode, String phone, String phoneVerifyCode, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // All five strings go to checkPhoneVKey in parameter order.
        send((httpService.checkPhoneVKey(id, vKey, countryCode, phone, phoneVerifyCode)).map(new HttpResultFunc<>(0)), listener, () -> queryDevices(id, vKey, countryCode, phone, phoneVerifyCode, listener));
    }

    public void getInviteCode(String permission, String deviceId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // Arguments are swapped: getShareLinkByPermission receives deviceId first and permission
        // second.
        send((httpService.getShareLinkByPermission(deviceId, permission)).map(new HttpResultFunc<>(0)), listener, () -> getInviteCode(permission, deviceId, listener));
    }

    public void getGuestList(String deviceId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // Calls the one-argument httpService.getGuestList, unlike getGroupInfo's two-argument
        // call.
        send((httpService.getGuestList(deviceId)).map(new HttpResultFunc<>(0)), listener, () -> getGuestList(deviceId, listener));
    }

    public void getDeviceBindedStatus(String deviceId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // deviceId alone goes to the endpoint of the same name.
        send((httpService.getDeviceBindedStatus(deviceId)).map(new HttpResultFunc<>(0)), listener, () -> getDeviceBindedStatus(deviceId, listener));
    }

    public void getOwnerInfo(String inviteCode, String modifyTime, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // Sends to the same getSharedDeviceInfo endpoint as the int overload above, but with
        // caller strings and no conversion.
        send((httpService.getSharedDeviceInfo(inviteCode, modifyTime)).map(new HttpResultFunc<>(0)), listener, () -> getOwnerInfo(inviteCode, modifyTime, listener));
    }

    public void getDeviceLog(String deviceId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // deviceId alone goes to getDevicePermissionList.
        send((httpService.getDevicePermissionList(deviceId)).map(new HttpResultFunc<>(0)), listener, () -> getDeviceLog(deviceId, listener));
    }

    public void queryPlaybackableList(String deviceId, String timezone, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // deviceId and timezone go to getPlaybackableList in that order.
        send((httpService.getPlaybackableList(deviceId, timezone)).map(new HttpResultFunc<>(0)), listener, () -> queryPlaybackableList(deviceId, timezone, listener));
    }

    public void getDeviceFeature(String guestId, String deviceId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // Arguments are swapped: cancelShare receives deviceId first and guestId second.
        send((httpService.cancelShare(deviceId, guestId)).map(new HttpResultFunc<>(0)), listener, () -> getDeviceFeature(guestId, deviceId, listener));
    }

    public void loadDeviceById(String account, String nationId, SubscriberListener listener) {
        if (!prepareService(listener)) {
            return;
        }
        // Arguments are swapped: getAccountByPhoneNo receives nationId first and account second.
        send((httpService.getAccountByPhoneNo(nationId, account)).map(new HttpResultFunc<>(0)), listener, () -> loadDeviceById(account, nationId, listener));
    }
}
