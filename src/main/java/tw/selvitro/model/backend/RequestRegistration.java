package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Send your account to register with your email address.
 */
public class RequestRegistration {
    /**
     * Store your email address, it should be send to the address that you can get the mail.
     */
    @SerializedName("email")
    final String email;

    /**
     * Store your user account that you want the system to create.
     */
    @SerializedName("account")
    final String account;

    /**
     * Store your password.
     */
    @SerializedName("password")
    final String password;

    /**
     * Store the app type index.
     */
    @SerializedName("app_type_index")
    final int app_type_index;

    /**
     * Store the language id, see {@link RequestLanguageSet}.
     * In default, set the language as the system language.
     */
    @SerializedName("language")
    final int language;

    public RequestRegistration(int app_type_index, String email, String account, String password) {
        this.email = email;
        this.account = account;
        this.password = password;
        this.app_type_index = app_type_index;
        // The language is taken from the device's default locale at construction. A locale whose
        // code does not exactly match a supported one is sent as English (0).
        RequestLanguageSet requestLanguageSet = new RequestLanguageSet(Locale.getDefault().getLanguage());
        this.language = requestLanguageSet.getLanguage();
    }
}
