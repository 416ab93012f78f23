/*
 * Holds the group id returned when a default shared group is created, or null if the key is
 * absent.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseSharedDefaultGroupCreate {
    @SerializedName("group_id")
    protected Integer groupId;

    public Integer getGroupId() {
        return groupId;
    }
}
