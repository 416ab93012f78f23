package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Send the uuid and the action for modify the owner permission.
 */
public class RequestPermissionTransfer {
    /**
     * Store the uuid of device.
     */
    @SerializedName("uuid")
    protected String uuid;

    /**
     * Store the action of permission modify.
     */
    @SerializedName("action")
    protected Integer action;

    /**
     * Store the account of permission modify to other.
     */
    @SerializedName("new_owner_account")
    protected String newOwnerAccount;

    /**
     * newOwnerAccount may be null. With Gson's default settings, a null field is left out of the
     * JSON.
     */
    public RequestPermissionTransfer(@NonNull String uuid, int action, @Nullable String newOwnerAccount) {
        this.uuid = uuid;
        this.action = action;
        this.newOwnerAccount = newOwnerAccount;
    }

    /**
     * Unboxes the stored Integer. The constructor always sets it, so this never sees null.
     */
    public int getAction() {
        return action;
    }

    public String getNewOwnerAccount() {
        return newOwnerAccount;
    }

    public String getUuid() {
        return uuid;
    }
}
