/*
 * Lists the share-record hashes and user ids that an owner's delete request failed on; either
 * getter returns null when its key is absent from the response.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseOwnerDeleteShareHashRecord {
    @SerializedName("delete_share_record_failed_hash_array")
    private ArrayList<String> deleteShareRecordFailedHashArray;
    @SerializedName("delete_user_failed_id_array")
    private ArrayList<Integer> deleteUserFailedIdArray;

    public ArrayList<String> getDeleteShareRecordFailedHashArray() {
        return deleteShareRecordFailedHashArray;
    }

    public ArrayList<Integer> getDeleteUserFailedIdArray() {
        return deleteUserFailedIdArray;
    }
}
