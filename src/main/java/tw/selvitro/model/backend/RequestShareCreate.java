/*
 * Builds a share-create request. Each shared device becomes a map entry from its uuid to a list
 * holding its priority, share number and scheduler number. Inherited helpers then make the share
 * active all the time in the given time zone, with share mode 0. SharedInfoConvert checks that the
 * pin has six characters, narrows the priority to 1 or 2, and does the export.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import tw.lanmeto.log.Debug;

/**
 * Send the share information with the pin and priority of each shared device.
 */
public class RequestShareCreate extends SharedDeviceInfoForPersonBase
{

	@SerializedName("share_info")
	final String shareInfo;

	@SerializedName("app_type_index")
	final int appTypeIndex;

	@SerializedName("uuid")
	final HashMap<String, ArrayList<Object>> uuid;

	public RequestShareCreate(String shareInfo, int appTypeIndex, @NonNull TimeZone timeZone, ArrayList<SharedInfoConvert> sharedList)
	{

		this.shareInfo = shareInfo;
		this.appTypeIndex = appTypeIndex;

		HashMap<String, ArrayList<Object>> uuidMap = new HashMap<>();
		// A device whose export returns null is left out, and a repeated uuid keeps only its last
		// entry, so the map can hold fewer entries than the list.
		for (int index = 0; index < sharedList.size(); index++) {
			ArrayList<Object> sharedInfo = new SharedInfoConvert(sharedList.get(index).getUuid(), sharedList.get(index).getPin(), sharedList.get(index).getPriority()).exportToArrayList();
			if (sharedInfo != null)
				uuidMap.put(sharedList.get(index).getUuid(), sharedInfo);
		}
		this.uuid = uuidMap;

		super.setActiveAndExpiryToAllTheTime(timeZone);
		super.setTimeZone(timeZone);
		super.setShareMode(0);
	}

	public static class SharedInfoConvert {
		String mUuid;
		String mPin;
		int mPriority;

		public SharedInfoConvert(String uuid, String pin, int priority) {
			// Any other pin length logs the failed precondition and returns early. That leaves
			// mUuid and mPin null and mPriority 0.
			if (pin.length() != 6) {
				Debug.invalidPrecondition();
				return;
			}
			mUuid = uuid;
			mPin = pin;
			// Priority 1 is kept, any other value becomes 2
			mPriority = (priority == 1) ? 1 : 2;
		}

		@Nullable
		public ArrayList<Object> exportToArrayList() {
			BackendSharedPinPriority backendSharedPinPriority = (new SharedDeviceInfoBase.SharedPinPriority(mPin, mPriority)).exportBackendSharedPinPriority();
			if (backendSharedPinPriority == null) {
				return null;
			} else {
				// The element order is priority, then share number, then scheduler number, and
				// this is the value layout sent under each uuid key.
				ArrayList<Object> array = new ArrayList<>();
				array.add(mPriority);
				array.add(backendSharedPinPriority.getShareNumber());
				array.add(backendSharedPinPriority.getSchedulerNumber());
				return array;
			}
		}

		public String getPin() {
			return mPin;
		}

		public int getPriority() {
			return mPriority;
		}

		public String getUuid() {
			return mUuid;
		}
	}
}
