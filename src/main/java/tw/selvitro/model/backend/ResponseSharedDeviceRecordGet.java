/*
 * Gson-mapped record of one shared device for a person, adding a uuid to the fields inherited from
 * SharedDeviceInfoForPersonBase. The export overrides delegate unchanged to the base methods,
 * which return Date, FixTime list and TimeZone forms. The getters hand back the raw parsed values
 * unchanged.
 */
package tw.selvitro.model.backend;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ResponseSharedDeviceRecordGet extends SharedDeviceInfoForPersonBase {
    @SerializedName("uuid")
    protected String uuid;

    @Override
    @Nullable
    public Date exportActiveTime() {
        return super.exportActiveTime();
    }

    @Override
    @Nullable
    public Date exportExpiryTime() {
        return super.exportExpiryTime();
    }

    @Override
    @Nullable
    public List<SharedDeviceInfoBase.FixTime> exportFixTime() {
        return super.exportFixTime();
    }

    @Override
    @Nullable
    public TimeZone exportTimeZone() {
        return super.exportTimeZone();
    }

    // public Getter
    public String getActiveTime() {
        return this.activeTime;
    }
    public Integer getAuthority() {
        return this.authority;
    }

    public String getExpiryTime() {
        return this.expiryTime;
    }

    /**
     * Raw fix-time strings; exportFixTime gives the parsed FixTime list.
     */
    public List<String> getFixTime() {
        return this.fixTime;
    }

    public String getSchedulerNumber() {
        return this.schedulerNumber;
    }

    public Integer getShareMode() {
        return this.shareMode;
    }

    public String getShare_account() {
        return this.share_account;
    }

    public String getShare_number() {
        return this.share_number;
    }

    public String getSharer() {
        return this.sharer;
    }

    /**
     * Time zone kept as the raw Double from the reply; exportTimeZone gives a TimeZone object.
     */
    public Double getTimeZone() {
        return this.timeZone;
    }

    public Boolean getUse() {
        return this.isUse;
    }

    public String getUuid() {
        return this.uuid;
    }
}
