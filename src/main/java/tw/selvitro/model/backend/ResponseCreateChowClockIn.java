/*
 * Response to creating a clock-in. The device, user and company ids and the app and server times
 * are exposed both as public fields and through getters.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseCreateChowClockIn {
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("appTime")
    public long appTime;
    @SerializedName("serverTime")
    public long serverTime;
    @SerializedName("userId")
    public String userId;
    /**
     * A String here, while ResponseClockInHistory maps the same key to an int.
     */
    @SerializedName("tmtUserId")
    public String tmtUserId;
    @SerializedName("companyId")
    public String companyId;


    public long getAppTime() {
        return appTime;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getTmtUserId() {
        return tmtUserId;
    }

    public String getUserId() {
        return userId;
    }
}
