/*
 * Gson fills the three fields from the JSON keys named in @SerializedName, and the getters hand
 * them back; no setter exists.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a 4xx backend reply, decoded by EventBusHttpCallback.
 */
public class ErrorResponseBody {
    /**
     * A reply without error_code leaves this at 0, so a code of 0 can't be told apart from a
     * missing one.
     */
    @Expose
    @SerializedName("error_code")
    private int errorCode;

    @Expose
    @SerializedName("error")
    private String error;

    @Expose
    @SerializedName("email")
    private String email;

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "ErrorResponseBody{error_code=" + errorCode + ", error=" + error + ", email=" + email + "}";
    }
}
