/*
 * Response to adding a device, extending DeviceInfoBase with authority, maximum usage and current
 * usage. All are optional.
 */
package tw.selvitro.model.backend;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ResponseDeviceAdd extends DeviceInfoBase {

    /* Optional */
    @SerializedName("authority")
    protected Integer authority;

    @SerializedName("max_usage")
    protected Integer maxUsage;

    @SerializedName("usage")
    protected Integer usage;

    @Nullable
    public Integer getAuthority() {
        return authority;
    }

    @Nullable
    public Integer getMaxUsage() {
        return maxUsage;
    }

    @Nullable
    public Integer getUsage() {
        return usage;
    }
}
