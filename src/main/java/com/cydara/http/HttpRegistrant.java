/*
 * Stores the HTTP layer's app identity and user login state in shared preferences through one
 * shared instance. init must run first: it sets the context that every other method hands to
 * SharedPrefreUtils, saves the app config, then starts HttpSender, whose addCommonParams reads
 * most of these same keys for each request.
 */
package com.cydara.http;

import android.content.Context;
import android.text.TextUtils;

import com.cydara.utils.SharedPrefreUtils;

public class HttpRegistrant {
    public Context context;
    public static final HttpRegistrant getInstance() {
        return HttpRegistrantHolder.getInstance();
    }
    public static class HttpRegistrantHolder {
        /**
         * Built when the holder class is first loaded, so the instance is created on the first
         * getInstance call, and class initialization keeps it to one.
         */
        public static final HttpRegistrant instance = new HttpRegistrant();

        public static HttpRegistrant getInstance() {
            return HttpRegistrantHolder.instance;

        }
    }

    public String getAppId() {
        return SharedPrefreUtils.getInstance().getStringPref(context, "HTTP_APPID");
    }

    public void init(Context context, String appId, String appToken, String appVersionCode) {
        // Assigned before saveConfig, which reads and writes preferences with this context.
        this.context = context;
        saveConfig(appId, appToken, appVersionCode);
        HttpSender.getInstance().init(context);
    }

    public final void saveConfig(String appId, String appToken, String appVersionCode) {
        String oldAppId = SharedPrefreUtils.getInstance().getStringPref(context, "HTTP_APPID");
        String oldAppToken = SharedPrefreUtils.getInstance().getStringPref(context, "HTTP_APPTOKEN");
        SharedPrefreUtils.getInstance().putStringPref(context, "APP_VERSION", appVersionCode);
        // Writes only when the stored value is empty or differs, so afterwards the stored id
        // equals appId either way; an equal value is just not rewritten.
        if(TextUtils.isEmpty(oldAppId) || !oldAppId.equals(appId)) {
            SharedPrefreUtils.getInstance().putStringPref(context, "HTTP_APPID", appId);
        }
        if(TextUtils.isEmpty(oldAppToken) || !oldAppToken.equals(appToken)) {
            SharedPrefreUtils.getInstance().putStringPref(context, "HTTP_APPTOKEN", appToken);
        }
    }

    public void setToLogin(boolean isToLogin) {
        SharedPrefreUtils.getInstance().putBooleanPref(context, "IS_TO_LOGIN", isToLogin);
    }

    public void saveUserSession(String userId, String userSession) {
        SharedPrefreUtils.getInstance().putStringPref(context, "HTTP_USERID", userId);
        SharedPrefreUtils.getInstance().putStringPref(context, "HTTP_SESSIONID", userSession);
    }

    public void setToken(String token) {
        SharedPrefreUtils.getInstance().putStringPref(context, "TOKEN", token);
    }

    public void setSecretKey(String secretKey) {
        SharedPrefreUtils.getInstance().putStringPref(context, "SECRET_KEY", secretKey);
    }
}
