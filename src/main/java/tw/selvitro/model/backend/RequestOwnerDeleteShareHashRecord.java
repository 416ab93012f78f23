package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Send uuid, delete user id array and delete share record hash array.
 */
public class RequestOwnerDeleteShareHashRecord {
    /**
     * Store the uuid of device to remove for allowed information.
     */
    @SerializedName("uuid")
    @NonNull
    protected String uuid;

    /**
     * Store the share record hashes that you want to delete.
     */
    @SerializedName("delete_share_record_hash_array")
    @NonNull
    protected ArrayList<String> deleteShareHashRecordArray;

    /**
     * Store the user ids that you want to delete.
     */
    @SerializedName("delete_user_id_array")
    @NonNull
    protected ArrayList<Integer> deleteUserIdArray;

    /**
     * Both lists are copied, so the caller may reuse or clear its own lists afterwards. Empty
     * lists are sent as empty arrays.
     */
    public RequestOwnerDeleteShareHashRecord(@NonNull String uuid, @NonNull ArrayList<String> deleteShareHashRecordArray, @NonNull ArrayList<Integer> deleteUserIdArray) {
        this.uuid = uuid;
        this.deleteShareHashRecordArray = new ArrayList<>();
        this.deleteShareHashRecordArray.addAll(deleteShareHashRecordArray);
        this.deleteUserIdArray = new ArrayList<>();
        this.deleteUserIdArray.addAll(deleteUserIdArray);
    }

    /**
     * The getters return the internal copies, so changes made through them alter what is
     * serialized.
     */
    @NonNull
    public ArrayList<String> getDeleteShareHashRecordArray() {
        return deleteShareHashRecordArray;
    }

    @NonNull
    public ArrayList<Integer> getDeleteUserIdArray() {
        return deleteUserIdArray;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }
}
