/*
 * Wraps the error code returned when a verification email is resent; the constructor also lets
 * callers build one with a chosen code.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseResendVerifyMail {
    @Expose
    @SerializedName("error_code")
    private int mErrorCoce;

    public ResponseResendVerifyMail(int errorCode) {
        this.mErrorCoce = errorCode;
    }

    public int getErrorCoce() {
        return mErrorCoce;
    }
}
