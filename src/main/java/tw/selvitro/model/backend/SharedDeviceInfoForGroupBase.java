/*
 * Adds the group name from the backend's group_name field to a shared-device record. A missing
 * name reads as an empty string.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class SharedDeviceInfoForGroupBase extends SharedDeviceInfoBase {
    @SerializedName("group_name")
    protected String groupName;

    public String getGroupName() {
        if (groupName == null) {
            return "";
        }
        return groupName;
    }
}
