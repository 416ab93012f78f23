package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a QR connect request. All fields are public.
 */
public class ResponseConnectKaitronQRcode {
    /**
     * Keeps "-1" when the response has no "error_code", because Gson uses the implicit no-arg
     * constructor.
     */
    @SerializedName("error_code")
    public String error_code = "-1";

    @SerializedName("userName")
    public String userName;

    @SerializedName("account")
    public String account;

    @SerializedName("email")
    public String email;

    @SerializedName("companyName")
    public String companyName;

    @SerializedName("companyId")
    public String companyId;
}
