package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Send uuid, action and restore share record hash array.
 */
public class RequestRestoreUserPermission {
	/**
	 * Store the restore allowed type to restore.
	 */
	public static final String RESTORE_TYPE_RESTRICTED_PERMISSION = "restore_restricted_permissions";

	/**
	 * Store the uuid of device to restore.
	 */
	@SerializedName("uuid")
	@NonNull
	protected String uuid;

	/**
	 * Store the action of permission restore.
	 */
	@SerializedName("action")
	@NonNull
	protected String action;

	/**
	 * Store the share record hashes that you want to restore.
	 */
	@SerializedName("restore_share_record_hash_array")
	@NonNull
	protected ArrayList<String> restorePermissionHashArray;

	/**
	 * action is a string such as RESTORE_TYPE_RESTRICTED_PERMISSION. The hash list is copied, so
	 * the caller's list may change afterwards, while the getter returns the internal copy.
	 */
	public RequestRestoreUserPermission(@NonNull String uuid, @NonNull String action, @NonNull ArrayList<String> restorePermissionHashArray) {
		this.uuid = uuid;
		this.action = action;
		this.restorePermissionHashArray = new ArrayList<>();
		this.restorePermissionHashArray.addAll(restorePermissionHashArray);
	}

	@NonNull
	public String getAction() {
		return action;
	}

	@NonNull
	public ArrayList<String> getRestorePermissionHashArray() {
		return restorePermissionHashArray;
	}

	@NonNull
	public String getUuid() {
		return uuid;
	}
}
