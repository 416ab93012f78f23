package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Send the uuid and serialNum for update remote.
 */
public class RequestRemoteUpdate {
	/**
	 * Store the uuid of update remote.
	 */
	@SerializedName("uuid")
	@NonNull
	private String uuid;

	/**
	 * Store the serial number of update remote.
	 */
	@SerializedName("serial_num")
	@NonNull
	private String serialNum;

	/**
	 * Store the name of remote.
	 */
	@SerializedName("name")
	private String name;

	/**
	 * Store the remote data of remote.
	 */
	@SerializedName("remote_data")
	private RemoteData remoteData;

	/**
	 * remoteData may be null, and with Gson's default settings it is then omitted. The name can
	 * still be replaced through setName before serializing.
	 */
	public RequestRemoteUpdate(String uuid, @NonNull String serialNum, String name,@Nullable RemoteData remoteData) {
		this.uuid = uuid;
		this.serialNum = serialNum;
		this.name = name;
		this.remoteData = remoteData;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This is the nested payload under "remote_data". Its serial key is "serial_number", which is
	 * distinct from the outer "serial_num".
	 */
	public static class RemoteData {
		/**
		 * Store the serial number of remote.
		 */
		@Expose
		@SerializedName("serial_number")
		private String serial_number;

		/**
		 * Store the type of remote.
		 */
		@Expose
		@SerializedName("type")
		private String type;

		/**
		 * Store the name of function a.
		 */
		@Expose
		@SerializedName("function_a")
		private String function_a;

		/**
		 * Store the name of function b.
		 */
		@Expose
		@SerializedName("function_b")
		private String function_b;

		/**
		 * Store the name of function c.
		 */
		@Expose
		@SerializedName("function_c")
		private String function_c;

		/**
		 * Store the name of function d.
		 */
		@Expose
		@SerializedName("function_d")
		private String function_d;

		/**
		 * All six values are stored as given. Only the four function names can be changed
		 * afterwards; the serial number and type stay fixed.
		 */
		public RemoteData(String serial_number, String type,
		                  String function_a,String function_b,String function_c,String function_d){
			this.serial_number = serial_number;
			this.type = type;
			this.function_a = function_a;
			this.function_b = function_b;
			this.function_c = function_c;
			this.function_d = function_d;
		}

		public String getFunction_a() {
			return function_a;
		}

		public String getFunction_b() {
			return function_b;
		}

		public String getFunction_c() {
			return function_c;
		}

		public String getFunction_d() {
			return function_d;
		}

		public String getSerial_number() {
			return serial_number;
		}

		public String getType() {
			return type;
		}

		public void setFunction_a(String function_a) {
			this.function_a = function_a;
		}

		public void setFunction_b(String function_b) {
			this.function_b = function_b;
		}

		public void setFunction_c(String function_c) {
			this.function_c = function_c;
		}

		public void setFunction_d(String function_d) {
			this.function_d = function_d;
		}
	}
}
