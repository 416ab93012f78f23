/*
 * Response mapping user ids to gw ids. It wraps the "user" array as a list of IdMapping pairs, and
 * every level may be null.
 */
package tw.selvitro.model.backend;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseAccountIdGet
{
    /**
     * Null when the response has no "user" key, so callers check before iterating.
     */
    @SerializedName("user")
    @Nullable
    private List<IdMapping> idMappingList;

    public ResponseAccountIdGet(@Nullable List<IdMapping> idMappingList)
    {
        this.idMappingList = idMappingList;
    }

    @Nullable
    public List<IdMapping> getIdMappingList()
    {
        return idMappingList;
    }

    /**
     * One pair from the "user" array. Either id can be null independently.
     */
    public static class IdMapping
    {
        @SerializedName("user_id")
        @Nullable
        private String userId;

        @SerializedName("gw_id")
        @Nullable
        private String gWellAccountId;

        public IdMapping(@Nullable String userId, @Nullable String gWellAccountId)
        {
            this.userId = userId;
            this.gWellAccountId = gWellAccountId;
        }

        @Nullable
        public String getUserId()
        {
            return userId;
        }

        @Nullable
        public String getgWellAccountId()
        {
            return gWellAccountId;
        }
    }
}
