/*
 * Reply extending the users-add reply with a group id read from the group_id key.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseSharedGroupCreate extends ResponseSharedGroupUsersAdd {
    @SerializedName("group_id")
    protected Integer groupId;

    public Integer getGroupId() {
        return groupId;
    }
}
