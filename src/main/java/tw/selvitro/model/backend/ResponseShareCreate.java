/*
 * Holds the result of creating a share: a map of failed entries, a map of duplicate entries with
 * their share details, a dynamic link, an account and a use flag. Map keys come straight from the
 * JSON objects, and the getters return the maps as parsed, or null when a key is absent.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ResponseShareCreate {
    @SerializedName("failed_uuid")
    private HashMap<String, String> failedUuid;
    @SerializedName("duplicate_uuid")
    private HashMap<String, SharedDeviceInfo> duplicate_uuid;
    @SerializedName("dynamic_link")
    private String dynamic_link;
    /**
     * account has no getter in this class.
     */
    @SerializedName("account")
    private String account;
    @SerializedName("is_use")
    private boolean isUse;

    /**
     * Reads the is_use key; a missing key reads as false.
     */
    public boolean isUserEnable() {
        return isUse;
    }

    /**
     * Share details for one entry of the duplicate map; times stay as raw strings and authority is
     * boxed, so any of them may be null.
     */
    public class SharedDeviceInfo {
        @SerializedName("authority")
        private Integer authority;
        @SerializedName("scheduler_number")
        private String scheduler_number;
        @SerializedName("share_number")
        private String share_number;
        @SerializedName("active_time")
        private String active_time;
        @SerializedName("expiry_time")
        private String expiry_time;
        @SerializedName("sharer")
        private String sharer;

        public String getActiveTime() {
            return active_time;
        }

        public Integer getAuthority() {
            return authority;
        }

        public String getExpiryTime() {
            return expiry_time;
        }

        public String getSchedulerNumber() {
            return scheduler_number;
        }

        public String getShareNumber() {
            return share_number;
        }

        public String getSharer() {
            return sharer;
        }
    }

    public HashMap<String, SharedDeviceInfo> getDuplicateUuid() {
        return this.duplicate_uuid;
    }

    public String getDynamicLink() {
        return dynamic_link;
    }

    public HashMap<String, String> getFailedUuid() {
        return failedUuid;
    }
}
