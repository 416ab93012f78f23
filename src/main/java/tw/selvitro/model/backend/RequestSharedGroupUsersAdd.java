/*
 * Body for adding users to a shared group: the app type index plus the list of identities to add,
 * both stored as given.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestSharedGroupUsersAdd
{
    @SerializedName("app_type_index")
    protected Integer appTypeIndex;

    @SerializedName("share_identity")
    protected List<String> shareIdentity;

    public RequestSharedGroupUsersAdd(final Integer appTypeIndex,
                                      final List<String> shareIdentity)
    {
        this.appTypeIndex = appTypeIndex;
        this.shareIdentity = shareIdentity;
    }
}
