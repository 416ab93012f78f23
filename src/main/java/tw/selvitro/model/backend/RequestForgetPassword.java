package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Send your account that you has registered with your email address let the system send the verification code with your corresponding account.
 */
public class RequestForgetPassword {
    /**
     * Store your account that has already registered.
     */
    @SerializedName("account")
    final String account;

    /**
     * Store the app type index.
     */
    @SerializedName("app_type_index")
    final int app_type_index;

    /**
     * Identifies the user by account rather than by email. The app type index is sent with it as
     * "app_type_index".
     */
    public RequestForgetPassword(int app_type_index, String account) {
        this.account = account;
        this.app_type_index = app_type_index;
    }
}
