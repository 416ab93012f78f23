/*
 * Gson-mapped reply holding an optional dynamic link string and an optional string-to-string map
 * read from error_identity. Both stay null when absent, and the group-create reply extends it.
 */
package tw.selvitro.model.backend;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ResponseSharedGroupUsersAdd {

    @SerializedName("dynamic_link")
    @Nullable
    protected String dynamicLink;

    @SerializedName("error_identity")
    @Nullable
    protected Map<String, String> errorIdentity;

    @Nullable
    public String getDynamicLink() {
        return dynamicLink;
    }

    @Nullable
    public Map<String, String> getErrorIdentity() {
        return errorIdentity;
    }
}
