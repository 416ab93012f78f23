/*
 * Push-notification registration request pairing one or more device uuids with the phone's FCM
 * token, plus the app platform field inherited from RequestAwsAppType. The single-uuid constructor
 * wraps the id in a new one-element list, so the uuid key is a JSON array in both forms.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RequestAwsNotify extends RequestAwsAppType {

    @SerializedName("uuid")
    @NonNull
    protected List<String> uuidList;

    @SerializedName("phone_token")
    @NonNull
    protected String phoneFcmToken;

    public RequestAwsNotify(@NonNull String uuid, @NonNull String phoneFcmToken) {
        uuidList = new ArrayList<>();
        uuidList.add(uuid);
        this.phoneFcmToken = phoneFcmToken;
    }

    @NonNull
    public String getPhoneFcmToken() {
        return phoneFcmToken;
    }

    @NonNull
    public List<String> getUuidList() {
        return uuidList;
    }

    /**
     * The caller's list itself is stored, so later changes to that list also change this request.
     */
    public RequestAwsNotify(@NonNull List<String> uuidList, @NonNull String phoneFcmToken) {
        this.uuidList = uuidList;
        this.phoneFcmToken = phoneFcmToken;
    }


}
