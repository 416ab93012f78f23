package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Send the correct information to let the backend update the account information successfully.
 */
public class RequestEmailModify {
    /**
     * Store the email address of your account.
     */
    @SerializedName("email")
    final String email;

    /**
     * Only the new email is sent, under the key "email".
     */
    public RequestEmailModify(String email) {
        this.email = email;
    }
}
