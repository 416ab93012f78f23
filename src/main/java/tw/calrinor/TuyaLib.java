/*
 * Static entry points wrap the Thing home SDK for login, gateway search and activation, device
 * sharing, home detail loading, push registration and logout. Nearly every method hands the SDK
 * result to a caller-supplied callback through an anonymous adapter, so results arrive
 * asynchronously rather than as return values. loginOrRegister retries once on any error via
 * loginWithCredentials and loginWithUidAndPassword, using the same derived password. The current
 * home held by FamilyManager is shared state: fetchActivatorToken reads its id and initHomeDetail
 * refreshes it, so a current home must be set before either method is useful.
 */
package tw.calrinor;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.thingclips.smart.android.common.utils.L;
import com.thingclips.smart.android.hardware.bean.HgwBean;
import com.thingclips.smart.android.user.api.ILoginCallback;
import com.thingclips.smart.android.user.api.ILogoutCallback;
import com.thingclips.smart.android.user.api.IUidLoginCallback;
import com.thingclips.smart.android.user.bean.User;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.api.IGwSearchListener;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.bean.SharedUserInfoBean;
import com.thingclips.smart.home.sdk.builder.ThingGwActivatorBuilder;
import com.thingclips.smart.home.sdk.callback.IThingHomeResultCallback;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.api.IThingActivator;
import com.thingclips.smart.sdk.api.IThingActivatorGetToken;
import com.thingclips.smart.sdk.api.IThingSmartActivatorListener;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.PauseStateData;

import java.util.List;

import tw.calrinor.family.FamilyManager;

import unnamed.ActivatorPauseStateDispatcher;

public class TuyaLib {
    public static String defaultCode = "486701";
    /**
     * Country code sent with every addDeviceShare call. The field is public and mutable, so a
     * change takes effect on the next share request.
     */
    public static String countryCode = "886";

    // 新增 Tuya local密碼登入
    public static void loginWithCredentials(String location, String phoneNumber, int temp, ILoginCallback loginCallback) {
        // The country code, phone number and temp are passed through unchanged, so the derived
        // password matches the one loginOrRegister tried.
        loginWithUidAndPassword(location, phoneNumber, temp, loginCallback);
    }

    // 新增 Tuya gateway device activator
    public static IThingActivator createGwActivator(String token, long timeout, Context context, HgwBean hgwBean, IThingSmartActivatorListener Listener) {
        // Builds the gateway activation but does not start it; the returned IThingActivator is the
        // only handle to it. Pause-state events go to ActivatorPauseStateDispatcher, with this
        // wrapper as the listener, and never reach Listener. Success, error and step events are
        // forwarded unchanged.
        ThingGwActivatorBuilder builder = new ThingGwActivatorBuilder()
                .setToken(token)
                .setTimeOut(timeout)
                .setContext(context)
                .setHgwBean(hgwBean)
                .setListener(new IThingSmartActivatorListener() {
                    @Override
                    public void onActivatorStatePauseCallback(PauseStateData pauseStateData) {
                        ActivatorPauseStateDispatcher.dispatchPauseState(this, pauseStateData);
                    }

                    @Override
                    public void onActiveSuccess(DeviceBean devResp) {
                        Listener.onActiveSuccess(devResp);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Listener.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onStep(String step, Object data) {
                        Listener.onStep(step, data);
                    }
                });

        return ThingHomeSdk.getActivatorInstance().newGwActivator(builder);
    }

    // 新增 Tuya歸檔裝置
    /**
     *
     * @param DevId DeviceBean.DevId
     * @param HomeId 家庭 ID
     * @param listener 結果回呼
     */
    public static void disableDeviceShare(String DevId, long HomeId, IResultCallback listener) {

        // Both outcomes of disabling the share are forwarded unchanged, so listener must be
        // non-null.
        ThingHomeSdk.getDeviceShareInstance().disableDevShare(DevId, HomeId, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                listener.onError(code, error);
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }
        });
    }

    // 新增 Tuya gateway 搜尋
    public static void searchGateways(IGwSearchListener listener) {
        // Each gateway the SDK reports on the local network is logged and then forwarded to
        // listener. The wrapper overrides only onDevFind.
        ThingHomeSdk.getActivatorInstance().newThingGwActivator().newSearcher()
                .registerGwSearchListener(new IGwSearchListener() {
            @Override
            public void onDevFind(HgwBean hgwBean) {
                Log.v("DebugLog:", "Tuya相關__Tuya有線新增找到網路上設備");
                listener.onDevFind(hgwBean);
            }


        });
    }

    // 新增 Tuya取得家庭詳細資料
    public static void loadHomeDetail(long Id, IThingHomeResultCallback homeResultCallback) {
        // A fresh home instance is made for the id on each call, and the HomeBean from
        // getHomeDetail is passed through as is. initHomeDetail relies on this to refresh
        // FamilyManager.
        ThingHomeSdk.newHomeInstance(Id).getHomeDetail(new IThingHomeResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                homeResultCallback.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(HomeBean homeBean) {
                homeResultCallback.onSuccess(homeBean);
            }
        });
    }

    // 新增 Tuya 分享人清單
    public static void queryShareUserList(String devId , IThingResultCallback iThingResultCallback) {
        // The result list goes to the raw-typed callback, so callers receive a List of
        // SharedUserInfoBean even though the parameter is untyped.
        ThingHomeSdk.getDeviceShareInstance().queryDevShareUserList(devId,  new IThingResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onSuccess(List<SharedUserInfoBean> list) {
                iThingResultCallback.onSuccess(list);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                iThingResultCallback.onError(errorCode, errorMessage);
            }
        });

    }

    // 新增 Tuya _獲取配網 token
    public static void fetchActivatorToken(Application application, IThingActivatorGetToken getToken) {
        // The token is requested for the home FamilyManager currently holds, so that home must be
        // set first. A failure logs the code before it is forwarded.
        ThingHomeSdk.getActivatorInstance().getActivatorToken(FamilyManager.getInstance(application).getCurrentHomeId(),
                new IThingActivatorGetToken() {
                    @Override
                    public void onSuccess(String token) {
                        getToken.onSuccess(token);
                    }

                    @Override
                    public void onFailure(String code, String error) {
                        L.e("Tuya相關__QrCodeConfigActivity", code);
                        getToken.onFailure(code, error);
                    }
                });

    }

    // 檢查是否已登入 Tuya
    public static boolean isTuyaLoggedIn() {
        Log.v("DebugLog", "Tuya相關__qoo閃退相關__isLoginTuya__1");
        // A null user instance counts as logged out. Otherwise isLogin is called twice, once for
        // the log line and once for the return value.
        if (ThingHomeSdk.getUserInstance() == null) {
            Log.v("DebugLog", "Tuya相關__qoo閃退相關__isLoginTuya__2");
            return false;
        } else {
            Log.v("DebugLog", "Tuya相關__qoo閃退相關__isLoginTuya__3 = " + ThingHomeSdk.getUserInstance().isLogin());
            return ThingHomeSdk.getUserInstance().isLogin();
        }

    }

    // 新增註冊登入Tuya，失敗時改用 loginWithCredentials 再試一次
    public static void loginOrRegister(String countryCode, String phoneNumber, int temp, ILoginCallback loginCallback) {
        // The password is the first five characters of phoneNumber followed by temp, with dots
        // padding a shorter number. For example, "abc" with temp 7 gives "abc..7", and "abcdefgh"
        // with temp 42 gives "abcde42". loginWithUidAndPassword repeats this rule, so the two must
        // change together.
        int length = phoneNumber.length();
        String password;
        if (length < 5) {
            int Differ = 5 - phoneNumber.length();
            StringBuilder additional = new StringBuilder();
            for (int i = 0; i < Differ; i++) {
                additional.append(".");
            }
            password = phoneNumber + additional + temp;
        } else {
            password = phoneNumber.substring(0, 5) + temp;
        }

        Log.v("DebugLog", "Tuya相關__帳號 = " + phoneNumber);
        // The countryCode parameter shadows the static field, so the field is not used here.
        ThingHomeSdk.getUserInstance().loginOrRegisterWithUid(countryCode, phoneNumber, password, true, new IUidLoginCallback() {
            @Override
            public void onSuccess(User user, long userId) {
                // The user is saved to the SDK only when a callback was given; with a null
                // loginCallback a successful login is not saved.
                if (loginCallback != null) {
                    Log.v("DebugLog", "Tuya相關__qoo閃退相關__saveUser = " + user.getUid());
                    ThingHomeSdk.getUserInstance().saveUser(user);
                    loginCallback.onSuccess(user);
                }

            }

            @Override
            public void onError(String code, String error) {
                // Any error triggers exactly one retry through loginWithCredentials. The retry's
                // success or error is what reaches loginCallback, so the first failure is never
                // reported.
                loginWithCredentials(countryCode, phoneNumber, temp, loginCallback);
            }
        });

    }

    // Tuyalogout2
    public static void logout2(ILogoutCallback logoutCallback) {
        // Both logout outcomes are forwarded unchanged to logoutCallback.
        ThingHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                logoutCallback.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess() {
                logoutCallback.onSuccess();
            }
        });
    }

    // Tuya onDestroy
    public static void destroy() {
        ThingHomeSdk.onDestroy();
    }

    // 新增 查詢分享裝置的來源資訊
    public static void queryShareDevInfo(String devId, IThingResultCallback iThingResultCallback) {
        // Looks up the source of the share for devId and passes the single SharedUserInfoBean
        // through.
        ThingHomeSdk.getDeviceShareInstance().queryShareDevFromInfo(devId, new IThingResultCallback<SharedUserInfoBean>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                iThingResultCallback.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(SharedUserInfoBean sharedUserInfoBean) {
                iThingResultCallback.onSuccess(sharedUserInfoBean);
            }
        });

    }

    // 已登入時才向 Tuya 註冊 FCM 推播 token
    public static void registerPushDevice(String pushToken, IResultCallback registerCallback) {
        // When no user is logged in, the method returns without calling registerCallback, so the
        // caller gets neither success nor error.
        if (!ThingHomeSdk.getUserInstance().isLogin()) {
            return;
        }
        Log.v("DebugLog:", "Tuya相關__Tuya後台推播token註冊 = " + pushToken);
        // The token is registered under the "FCM" push provider. Both outcomes are logged with the
        // token or the error before they are forwarded.
        ThingHomeSdk.getPushInstance().registerDevice(pushToken, "FCM", new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.v("DebugLog:", "Tuya相關__Tuya後台推播token註冊失敗 = " + errorCode + "  ___- = " + errorMsg);
                registerCallback.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess() {
                Log.v("DebugLog:", "Tuya相關__Tuya後台推播token註冊成功 = " + pushToken);
                registerCallback.onSuccess();
            }
        });
    }

    // 移除收到的裝置分享
    public static void removeReceivedDevShare2(String shareId, IResultCallback removeCallback) {
        // shareId identifies one received device share, and the SDK result is forwarded unchanged.
        ThingHomeSdk.getDeviceShareInstance().removeReceivedDevShare(shareId, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                removeCallback.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess() {
                removeCallback.onSuccess();
            }
        });
    }

    /**
     * Removes a received user share by its numeric id, whereas removeReceivedDevShare2 takes a
     * single device share id.
     */
    public static void removeReceivedUserShare2(long userShareId, IResultCallback removeCallback) {
        ThingHomeSdk.getDeviceShareInstance().removeReceivedUserShare(userShareId, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                removeCallback.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess() {
                removeCallback.onSuccess();
            }
        });
    }

    // Tuya removeDevice2
    public static void removeDevice2(DeviceBean deviceBean, IResultCallback devCallback) {
        // The device instance is looked up by the bean's devId, so deviceBean must be non-null.
        // The remove result is forwarded unchanged.
        ThingHomeSdk.newDeviceInstance(deviceBean.getDevId()).removeDevice(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                devCallback.onError(code, error);
            }

            @Override
            public void onSuccess() {
                devCallback.onSuccess();
            }
        });
    }

    // login TY local密碼模式
    public static void loginWithUidAndPassword(String location, String phoneNumber, int temp, ILoginCallback loginCallback) {
        // Uses the same password rule as loginOrRegister: the first five characters, dot-padded,
        // then temp. For example, "12" with temp 3 gives "12...3".
        int length = phoneNumber.length();
        String password;
        if (length < 5) {
            int differ = 5 - phoneNumber.length();
            StringBuilder additional = new StringBuilder();
            for (int i = 0; i < differ; i++) {
                additional.append(".");
            }
            password = phoneNumber + additional + temp;
        } else {
            password = phoneNumber.substring(0, 5) + temp;
        }

        // Unlike loginOrRegister, an error here goes to loginCallback instead of being retried,
        // which ends the retry chain.
        ThingHomeSdk.getUserInstance().loginOrRegisterWithUid(location, phoneNumber, password, true, new IUidLoginCallback() {
            @Override
            public void onSuccess(User user, long userId) {
                if (loginCallback != null) {
                    Log.v("DebugLog", "Tuya相關__qoo閃退相關__saveUser");
                    ThingHomeSdk.getUserInstance().saveUser(user);
                    loginCallback.onSuccess(user);
                }
            }

            @Override
            public void onError(String code, String error) {
                if (loginCallback != null) {
                    loginCallback.onError(code, error);
                }
            }
        });


    }

    // 新增 Tuya分享裝置 將被分享人加入清單中
    public static void addDeviceShare(long homeId, String phoneNumber, List uidList, ITuyaShareDeviceResultCallback iTuyaShareDeviceResultCallback) {
        // uidList must hold at least one String, because its first element is cast and reported as
        // the uid for both outcomes. The share is sent with the static countryCode.
        ThingHomeSdk.getDeviceShareInstance().addShareWithHomeId(homeId, countryCode, phoneNumber, uidList, new IThingResultCallback<SharedUserInfoBean>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                iTuyaShareDeviceResultCallback.onError(errorCode, errorMessage, (String) uidList.get(0));
            }

            @Override
            public void onSuccess(SharedUserInfoBean sharedUserInfoBean) {
                iTuyaShareDeviceResultCallback.onShareSuccess(sharedUserInfoBean, (String) uidList.get(0));
            }
        });
    }

    // 新增 Tuya 分享裝置callback
    public interface ITuyaShareDeviceResultCallback {
        /**
         * uid is the first entry of the uidList passed to addDeviceShare, which lets callers match
         * each result to its request.
         */
        void onShareSuccess(SharedUserInfoBean shareTuyaModel, String uid);

        void onError(String errorCode, String errorMessage, String uid);
    }

    //static homedetail
    public static void initHomeDetail(Application application) {
        // Returns quietly, with no request made, when the application is null or FamilyManager has
        // no current home.
        if (application == null) {
            return;
        }
        HomeBean currentHome = FamilyManager.getInstance(application).getCurrentHome();
        if (currentHome == null) {
            return;
        }

        // On success the fetched HomeBean replaces the current home in FamilyManager. A failure is
        // only logged, and the stored home stays as it was.
        loadHomeDetail(currentHome.getHomeId(), new IThingHomeResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.v("DebugLog:", "TuyaLib_初始化Homedetail_失敗 " + errorCode + "   ______ = " + errorMsg);
            }

            @Override
            public void onSuccess(HomeBean homeBean) {
                Log.v("DebugLog:", "TuyaLib_初始化Homedetail完成 ");
                FamilyManager.getInstance(application).setCurrentHome(homeBean);
            }
        });
    }
}
