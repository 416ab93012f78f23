/*
 * Holds the user record returned by a user query: id, account, email, language, username and an
 * app type index kept as a string.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseQueryUser {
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
    private String appTypeIndex;

    public String getAccount() {
        return account;
    }

    public String getAppTypeIndex() {
        return appTypeIndex;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Unboxes the Integer id to int, so a response without id throws NullPointerException here.
     */
    public int getId() {
        return id;
    }

    /**
     * Unlike getId, returns the boxed value, which may be null.
     */
    public Integer getLanguage() {
        return language;
    }

    public String getUsername() {
        return username;
    }
}
