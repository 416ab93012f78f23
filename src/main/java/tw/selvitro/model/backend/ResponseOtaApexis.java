package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the camera module's OTA check.
 */
public class ResponseOtaApexis {
    @Expose
    @SerializedName("fw_url")
    private String fwUrl;

    public String getFwUrl() {
        return fwUrl;
    }
}
