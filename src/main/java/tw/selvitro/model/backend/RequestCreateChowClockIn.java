/*
 * Clock-in request body tying a company id and a device id to a timestamp, serialized as
 * companyId, deviceId and timestamp; the caller chooses the timestamp's unit.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestCreateChowClockIn {

    @SerializedName("companyId")
    protected String companyId;

    @SerializedName("deviceId")
    protected String deviceId;

    @SerializedName("timestamp")
    protected long timestamp;

    public RequestCreateChowClockIn(String companyId, String deviceId, long timestamp) {
        this.companyId = companyId;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
    }
}
