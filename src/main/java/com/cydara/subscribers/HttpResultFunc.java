/*
 * Checks each HTTP result passing through an RxJava mapping step. A code that
 * HttpUtils.isErrorCode lists is counted as a failed request and thrown as ApiException; any other
 * result passes through unchanged. In mode 1, a result with code "0" is cast to LoginResult, and
 * its user and session are saved in HttpRegistrant along with a derived hex secret key.
 */
package com.cydara.subscribers;

import android.text.TextUtils;

import com.cydara.entity.HttpResult;
import com.cydara.entity.LoginResult;
import com.cydara.http.HttpMethods;
import com.cydara.http.HttpRegistrant;
import com.cydara.utils.ApiException;
import com.cydara.utils.HttpUtils;

import io.reactivex.functions.Function;

public class HttpResultFunc<T extends HttpResult> implements Function<T, T> {
    public int mode;
    public HttpResultFunc(int mode) {
        this.mode = mode;
    }

    @Override
    public T apply(T httpResult) {
        if (HttpUtils.isErrorCode(httpResult.getError_code())) {

            // The failure is recorded before the throw, since nothing after it runs.
            HttpMethods.getInstance().getRequestTracker().onRequestFailed();
            throw new ApiException(Integer.valueOf(httpResult.getError_code()).intValue());
        }
        if (mode == 1 && httpResult.getError_code().equals("0")) {
            LoginResult result = (LoginResult)httpResult;
            HttpRegistrant.getInstance().saveUserSession(result.getUserID(), result.getSessionID());
            HttpRegistrant.getInstance().setToLogin(true);
            String secretKey = "";
            // Without all four fields an empty key is stored, and each field must parse as an int.
            // Example: user 10, session 255 and codes 1 and 2 give
            // "0000000a000000ff0000000100000002".
            if (!TextUtils.isEmpty(result.getSessionID()) && !TextUtils.isEmpty(result.getP2PVerifyCode1())
                    && !TextUtils.isEmpty(result.getP2PVerifyCode2()) && !TextUtils.isEmpty(result.getUserID())) {
                int uID = Integer.parseInt(result.getUserID());
                int sID = Integer.parseInt(result.getSessionID());
                int key = Integer.parseInt(result.getP2PVerifyCode1());
                int key2 = Integer.parseInt(result.getP2PVerifyCode2());
                secretKey = HttpUtils.toHex8(uID) + HttpUtils.toHex8(sID) + HttpUtils.toHex8(key) + HttpUtils.toHex8(key2);

            }

            HttpRegistrant.getInstance().setSecretKey(secretKey);
        }

        return httpResult;
    }
}
