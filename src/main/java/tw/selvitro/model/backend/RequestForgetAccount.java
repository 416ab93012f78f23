package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Send your email address that you has registered let the system send the email with your account.
 */
public class RequestForgetAccount {
    /**
     * Store your email address that has already registered.
     */
    @SerializedName("email")
    final String email;

    /**
     * Store the app type index.
     */
    @SerializedName("app_type_index")
    final int app_type_index;

    /**
     * The app type index comes before the email here, while RequestResendVerifyMail takes it last.
     */
    public RequestForgetAccount(int app_type_index, String email) {
        this.email = email;
        this.app_type_index = app_type_index;
    }
}
