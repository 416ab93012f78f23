package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Send UUID for connecting with backend.
 */
public class RequestDeviceInfo {
    @SerializedName("uuid")
    final String uuid;

    /**
     * The uuid is sent unchanged under the JSON key "uuid".
     */
    public RequestDeviceInfo(String uuid) {
        this.uuid = uuid;
    }
}
