/*
 * Device removal request carrying only the device uuid under the JSON key uuid.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestDeviceDelete {
    @SerializedName("uuid")
    final String uuid;

    public RequestDeviceDelete(String uuid) {
        this.uuid = uuid;
    }
}
