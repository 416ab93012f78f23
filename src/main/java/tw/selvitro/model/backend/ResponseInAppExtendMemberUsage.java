/*
 * Carries the activation and expiry times returned for an in-app membership extension, kept as raw
 * JSON strings with no parsing or validation; the setters overwrite them the same way.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseInAppExtendMemberUsage {

    @SerializedName("activate_time")
    private String activateTime;
    @SerializedName("expiry_time")
    private String expiryTime;

    public String getActivateTime() {
        return activateTime;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setActivateTime(String activateTime) {
        this.activateTime = activateTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

}
