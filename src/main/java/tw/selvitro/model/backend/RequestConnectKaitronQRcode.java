/*
 * Request body carrying a single connect token string, serialized under the JSON key connectToken.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestConnectKaitronQRcode {

    @SerializedName("connectToken")
    protected String connectToken;

    public RequestConnectKaitronQRcode(String connectToken) {
        this.connectToken = connectToken;
    }
}
