package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Send the uuid and serialNum for remote delete.
 */
public class RequestRemoteDelete {
	/**
	 * Store the uuid of delete remote.
	 */
	@Expose
	@SerializedName("uuid")
	private String uuid;
	/**
	 * Store the serial number of delete remote.
	 */
	@Expose
	@SerializedName("serial_num")
	private ArrayList<String> serialNum;

	public RequestRemoteDelete(String uuid, ArrayList<String> serialNum) {
		this.uuid = uuid;
		this.serialNum = serialNum;
	}
}
