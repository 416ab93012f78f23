/*
 * Holds the activation and expiry time strings returned after applying a purchased plan, unparsed;
 * activeTime is read from the activate_time key.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponsePurchasedPlanApply {
    @SerializedName("activate_time")
    private String activeTime;
    @SerializedName("expiry_time")
    private String expiryTime;

    public String getActiveTime() {
        return activeTime;
    }

    public String getExpiryTime() {
        return expiryTime;
    }
}
