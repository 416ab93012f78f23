/*
 * Holds the account names and email address the backend returns for a forgotten-password request,
 * filled from JSON by Gson through the field annotations.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseForgetPassword {
    @Expose
    @SerializedName("account_list")
    private ArrayList<String> accountList;

    @Expose
    @SerializedName("email")
    private String email;

    public ArrayList<String> getAccountList() {
        // A missing account_list gives a fresh empty list on each call, so callers can loop
        // without a null check, but items added to it are not kept.
        return accountList == null ? new ArrayList<>() : accountList;
    }

    public String getEmail() {
        return email;
    }

}
