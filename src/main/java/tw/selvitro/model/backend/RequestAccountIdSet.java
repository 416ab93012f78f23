/*
 * Request body carrying one account id, which Gson serializes under the key gw_id.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class RequestAccountIdSet {

    @SerializedName("gw_id")
    @NonNull
    private String gWellAccountId;

    public RequestAccountIdSet(@NonNull String gWellAccountId) {
        this.gWellAccountId = gWellAccountId;
    }
}
