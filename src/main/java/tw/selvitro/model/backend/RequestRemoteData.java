/*
 * Holds device uuids sent under uuid_array. The list is stored by reference, so later edits by the
 * caller change what is sent.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RequestRemoteData {
    @SerializedName("uuid_array")
    @NonNull
    private ArrayList<String> uuidArray;

    public RequestRemoteData(@NonNull ArrayList<String> uuidArray) {
        this.uuidArray = uuidArray;
    }
}
