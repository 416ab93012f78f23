/*
 * Response reporting a device's group id. The field is boxed, so a missing "group_id" reads as
 * null.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class ResponseCheckDeviceHasGroupId
{
    @SerializedName("group_id")
    protected Integer groupId;

    public Integer getGroupId()
    {
        return this.groupId;
    }
}
