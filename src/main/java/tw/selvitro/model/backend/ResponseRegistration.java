/*
 * Holds the user record returned after registration; only account, email and id have getters.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseRegistration {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("account")
    private String account;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("language")
    private Integer language;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("app_type_index")
    private Integer appTypeIndex;

    public String getAccount() {
        return account;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Unboxing means a missing id throws NullPointerException instead of returning 0.
     */
    public int getId() {
        return id;
    }
}
