/*
 * Adds per-person sharing fields from the backend to a shared-device record. These are expiry and
 * use flags, the shared account, the sharer, authority, a hash and the share mode. The share-mode
 * setter stores 1 (range time) or 2 (fixed time) as given and changes any other value to 0 (all
 * the time).
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class SharedDeviceInfoForPersonBase extends SharedDeviceInfoBase {

    @SerializedName("is_expired")
    protected Boolean isExpired;

    @SerializedName("is_use")
    protected Boolean isUse;

    @SerializedName("share_account")
    protected String share_account;

    @SerializedName("sharer")
    protected String sharer;

    @SerializedName("authority")
    protected Integer authority;


    @SerializedName("hash")
    protected String hash;

    @SerializedName("share_mode")
    protected Integer shareMode;

    public void setShareMode(Integer shareMode) {
        if (shareMode == SHARE_MODE_RANGE_TIME || shareMode == SHARE_MODE_FIX_TIME) {
            this.shareMode = shareMode;
        } else {
            this.shareMode = SHARE_MODE_ALL_THE_TIME;
        }
    }
}
