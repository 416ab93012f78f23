/*
 * Body for removing a user from a shared group, identified by account and email, with an optional
 * app type index.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class RequestSharedGroupUserDelete
{
    @SerializedName("account")
    protected String account;

    @SerializedName("email")
    protected String email;

    /**
     * Boxed and nullable, so a caller can leave the app type out entirely.
     */
    @SerializedName("app_type_index")
    @Nullable
    protected Integer appTypeIndex;

    public RequestSharedGroupUserDelete(final @NonNull String account,
                          final @NonNull String email,
                          final @Nullable Integer appTypeIndex)
    {
        this.account = account;
        this.email = email;
        this.appTypeIndex = appTypeIndex;
    }
}
