package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Request api server to make sure your email address is correct, then to resend an existed verification mail.
 */
public class RequestResendVerifyMail {
    /**
     * Store your user account used to login.
     */
    @SerializedName("account")
    final String account;

    /**
     * Store your email address.
     */
    @SerializedName("email")
    final String email;

    /**
     * Store the app type index.
     */
    @SerializedName("app_type_index")
    final int app_type_index;

    /**
     * The argument order is account, email, then index, unlike the forget requests that take the
     * index first. The two adjacent Strings still compile when swapped.
     */
    public RequestResendVerifyMail(String account, String email, int app_type_index) {
        this.account = account;
        this.email = email;
        this.app_type_index = app_type_index;
    }

    public String getAccount() {
        return account;
    }

    public int getApp_type_index() {
        return app_type_index;
    }

    public String getEmail() {
        return email;
    }
}
