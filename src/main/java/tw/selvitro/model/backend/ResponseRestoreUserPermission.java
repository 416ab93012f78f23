/*
 * Lists the share-record hashes whose permissions could not be restored; the getter returns null
 * when the key is absent.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseRestoreUserPermission {
    @SerializedName("restore_failed_share_record_hash_array")
    private ArrayList<String> restoreFailedHashList;

    public ArrayList<String> getRestoreFailedHashList() {
        return restoreFailedHashList;
    }
}
