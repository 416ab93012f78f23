package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Send the hash of a share to get its setting information.
 */
public class RequestSharedDetail {
    /**
     * Store the hash of shared key, to retrieve it.
     */
    @SerializedName("hash")
    final String hash;

    /**
     * The hash alone identifies the share whose settings are requested.
     */
    public RequestSharedDetail(String hash) {
        this.hash = hash;
    }
}
