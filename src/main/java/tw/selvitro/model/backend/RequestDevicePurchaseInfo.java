/*
 * Holds a list of device uuids for a purchase-info request, sent by Gson under uuid_array; the
 * caller's list is kept by reference.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestDevicePurchaseInfo {
    @SerializedName("uuid_array")
    @NonNull
    protected List<String> uuidList;

    public RequestDevicePurchaseInfo(@NonNull List<String> uuidList) {
        this.uuidList = uuidList;
    }

    @NonNull
    public List<String> getUuidList() {
        return uuidList;
    }
}
