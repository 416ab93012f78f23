/*
 * Holds a Gson-parsed backend reply with two string fields, a scheduler number and a share number.
 * They are exposed read-only through getters and stay null when missing from the JSON.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseSharedDetail {

    //編號
    @SerializedName("scheduler_number")
    @Expose
    private String scheduler_number;

    //分享編號
    @SerializedName("share_number")
    @Expose
    private String share_number;

    public String getSchedulerNum() {
        return scheduler_number;
    }

    public String getShareNum() {
        return share_number;
    }
}
