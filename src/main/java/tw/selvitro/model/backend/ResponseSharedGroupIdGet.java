/*
 * Gson-mapped reply listing group ids in three JSON arrays: default, expired and regular. Each
 * list is returned exactly as parsed, and it stays null when its key is absent.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseSharedGroupIdGet {
    @SerializedName("default_group_id")
    protected List<Integer> defaultGroupId;

    @SerializedName("expired_group_id")
    protected List<Integer> expiredGroupId;

    @SerializedName("group_id")
    protected List<Integer> groupId;

    public List<Integer> getDefaultGroupId() {
        return defaultGroupId;
    }

    public List<Integer> getExpiredGroupId() {
        return expiredGroupId;
    }

    public List<Integer> getGroupId() {
        return groupId;
    }
}
