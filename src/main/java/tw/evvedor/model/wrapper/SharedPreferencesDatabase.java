/*
 * Keeps a lazily created singleton over two SharedPreferences files. The main file holds the
 * account map and the device list. A second file holds the previous user account and the billing
 * sync queue. Accounts are parsed once into a JSONObject cache, seeded with fixed entries when
 * absent or unparsable, changed by setDeviceOwner and written back by saveAccounts. Device lists
 * round-trip through Gson, and saveDevList copies each relay trigger's door mode into flat
 * PKDevice fields so that loadDevList can rebuild it. Every instance method except getAccount is
 * synchronized.
 */
package tw.evvedor.model.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.selvitro.model.ItemGWellExtension;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.model.billing.WrapperBilling;
import tw.lanmeto.log.Debug;

public class SharedPreferencesDatabase extends tw.selvitro.model.SharedPreferencesDatabase {
	/**
	 * Built on the first getInstance call; resetInstance nulls it so the next call builds a fresh
	 * instance, dropping the cached accounts and billing list.
	 */
	public static SharedPreferencesDatabase sInstance = null;

	/**
	 * Cache mapping id strings (fixed ids such as "0001", or a device uuid as 7-digit hex) to
	 * owner names; null until loadAccounts runs.
	 */
	public JSONObject accounts= null;

	/**
	 * Once non-null, getBillingNeedSyncList returns this object without rereading preferences.
	 */
	public List billingNeedSyncList = null;

	public static SharedPreferencesDatabase getInstance(){
		if(sInstance == null) {
			Context context = PKApplication.getInstance();

			// Same file name Android's default shared preferences use, so both read and write one
			// store.
			String sharedPreferenceName = context.getPackageName() + "_preferences";
			int sharedPreferenceMode = Context.MODE_PRIVATE;
			SharedPreferences preferences = context.getSharedPreferences(sharedPreferenceName, sharedPreferenceMode);

			sharedPreferenceName = "saved_when_logout_preferences";
			sharedPreferenceMode = Context.MODE_PRIVATE;
			SharedPreferences savedWhenLogoutPreferences = context.getSharedPreferences(sharedPreferenceName, sharedPreferenceMode);

			sInstance = new SharedPreferencesDatabase(preferences, savedWhenLogoutPreferences);
		}

		return sInstance;
	}

	public SharedPreferencesDatabase(SharedPreferences preferences, SharedPreferences savedWhenLogoutPreferences) {
		super(preferences, savedWhenLogoutPreferences);
	}

	public static void resetInstance(){
		sInstance = null;
	}

	/**
	 * Returns null for a null id or for an id missing from the map; JSONObject.getString throws
	 * for a missing key and that exception is swallowed below.
	 */
	public String getAccount(String id){
		String account= null;
		if (id== null)
			return account;

		if(accounts== null){ // 讀取使用者帳號資料
			accounts= loadAccounts();
		}

		try {
			account= accounts.getString(id);
		} catch (JSONException e) {
			// 查無此帳號
		}
		return account;
	}

	public synchronized String getPreviousUserAccount() {
		return mSavedWhenLogoutPreferences.getString("previous_user_account", "");
	}

	public synchronized List getBillingNeedSyncList() {
		if (billingNeedSyncList != null) return billingNeedSyncList;

		// No stored string gives an empty list; otherwise items come back as
		// WrapperBilling.BillingNeedSyncItem.
		String billingNeedSyncListStr = mSavedWhenLogoutPreferences.getString("billing_need_sync_list", null);
		if (billingNeedSyncListStr == null) {
			billingNeedSyncList = new ArrayList();
		}
		else {
			Gson gson = new Gson();
			Type typeToken = new TypeToken<List<WrapperBilling.BillingNeedSyncItem>>(){}.getType();
			billingNeedSyncList = gson.fromJson(billingNeedSyncListStr, typeToken);
		}

		return billingNeedSyncList;
	}

	public final synchronized JSONObject loadAccounts() {
		if(accounts!= null){ // 已經讀過資料了
			return accounts;
		}

		String accountStr= mPreferences.getString("ACCOUNTS", null);

		if(accountStr!= null){
			try {
				accounts= new JSONObject(accountStr);

				// 轉換格式
				// convert '0003' to P9999999 (APP帳號)
				if(accounts.has("0003")){
					// Old key migration: the "0003" entry is dropped whatever its value and
					// "P9999999" is set to "APP"; this stays in memory until saveAccounts runs.
					accounts.remove("0003");
					accounts.put("P9999999", "APP");
				}

			} catch (JSONException e) {
				Debug.logError(e.toString());
				// A parse failure discards the stored string in memory, so the defaults below
				// replace it.
				accounts= null;
			}
		}

		if(accounts== null){ // 尚無帳號資料, 建立預設帳號
			// Default map holds four entries and is not persisted until saveAccounts is called.
			accounts= new JSONObject();

			try {
				// 建立APP帳號
				accounts.put("P9999999", "APP");

				// 建立SYSTEM帳號
				accounts.put("0001", "SYSTEM");

				// 建立過電流, 光敏電阻等特殊裝置帳號
				accounts.put("-001", "Overcurrent");
				accounts.put("-002", "Photocell");
			} catch (JSONException e) {
				// Literal keys with string values are not expected to make put throw, so reaching
				// here is reported as a broken precondition.
				Debug.invalidPrecondition();
			}
		}
		
		return accounts;
	}

	/**
	 * Returns null when nothing is stored under "DevList". On an exception it returns whatever
	 * devList held at that point: null if Gson failed, or the partly processed list if rebuilding
	 * a door mode failed.
	 */
	public synchronized ArrayList loadDevList(boolean bShowLog){
		// get value from mPreferences
		String devListString= mPreferences.getString("DevList", null);

		// check value
		if(devListString== null){
			return null;
		}
		ArrayList devList= null;

		try {
			Gson gson = new Gson();
			Type typeToken = new TypeToken<ArrayList<PKDevice>>(){}.getType();
			devList = gson.fromJson(devListString, typeToken);

			if (devList != null) {
				for (PKDevice pkDevice : (ArrayList<PKDevice>) devList) {
					if (pkDevice == null) {
						continue;
					}

					// The door mode object is not serialised itself; it is rebuilt from the five
					// flat fields saveDevList wrote. A null result keeps the product's current
					// mode.
					if (pkDevice.getProductOrCreate().isRelayTrigger()) {
						RelaysTrigger relaysTrigger = (tw.evvedor.product.accessories.RelaysTrigger) pkDevice.getProductOrCreate();
						RelaysTrigger.DoorControlMode doorControlMode = RelaysTrigger.DoorControlModeFactory.createDoorControlMode(
								pkDevice.getRelaysTriggerDoorControlModeType(),
								pkDevice.getRelaysTriggerDoor1Setting(),
								pkDevice.getRelaysTriggerDoor2Setting(),
								pkDevice.getRelaysTriggerDoor3Setting(),
								pkDevice.getRelaysTriggerDoor4Setting(),
								0, 0
						);

						if (doorControlMode == null) continue;

						relaysTrigger.setDoorControlMode(doorControlMode);
					}
				}
			}
		} catch (Exception e) {
			if (bShowLog) {
				logEWithUserInfo(e.toString());
			}
		}

		return devList;
	}

	/**
	 * Does nothing if the accounts were never loaded; apply() writes in the background and reports
	 * no result.
	 */
	public final synchronized void saveAccounts() {
		if (accounts== null)
			return;

		SharedPreferences.Editor editor= mPreferences.edit();
		editor.putString("ACCOUNTS", accounts.toString());
		editor.apply();
	}

	// 透過遠端註冊的設備, 在本機建立對應使用者的帳號資料
	// 此功能會產生本機的 (uuid)(使用者id)字典
	public synchronized boolean setDeviceOwner(Integer devUuid, String userId) {
		// validation
		if(devUuid== null || userId== null){
			Debug.logMessage("Maybe is no owner for the device.");
			return false;
		}

		// 檢查是否需要讀取帳戶資料
		if(accounts== null){
			accounts= loadAccounts();
		}

		// 檢查該設備已經存在帳戶資料
		String udidKey= String.format("%07X", devUuid);
		String accountValue= getAccount(udidKey);
		// Same owner already stored: nothing is written. A different owner is overwritten below.
		if(accountValue!= null){
			if(accountValue.equals(userId))
				return true;
		}

		// 更新帳號
		try {
			accounts.put(udidKey, userId);
		} catch (JSONException e) {
			Debug.logError(e.toString());
			return false;
		}

		// 儲存帳號
		saveAccounts();

		return true;
	}


	// 儲存 GWell 擴充裝置的類型
	public synchronized void setGWellExtType(String device_id, int extType){
		// device_id must be non-null because equals is called on it. A matching entry has its type
		// updated in place; otherwise a new entry is appended.
		List mGWellExtList= getGWellExtList();
		if(mGWellExtList!= null){
			boolean idFound= false;
			for(int i=0; i< mGWellExtList.size(); i++){
				if(device_id.equals(((ItemGWellExtension)mGWellExtList.get(i)).getChowBellUid())){
					idFound= true;
					((ItemGWellExtension)mGWellExtList.get(i)).setExtType(extType);
					break;
				}
			}

			if(idFound== false){
				mGWellExtList.add(new ItemGWellExtension(device_id, extType));
			}
		} else{
			mGWellExtList= new ArrayList();
			mGWellExtList.add(new ItemGWellExtension(device_id, extType));
		}

		Gson gson = new Gson();
		ArrayList list= new ArrayList(mGWellExtList);
		String insertString = gson.toJson(list);

		// The whole list is serialised to JSON and handed to the inherited setter on each call.
		setChowBellExtType(insertString);
	}

	public synchronized void saveDevList(ArrayList devList) {
		SharedPreferences.Editor editor = mPreferences.edit();

		// A null or empty list stores null under "DevList", which SharedPreferences treats as
		// removing the key, so the next loadDevList returns null.
		if (devList != null && devList.size() > 0) {
			for (Object item : devList) {
				PKDevice pkDevice = (PKDevice) item;

				if (pkDevice == null) {
					continue;
				}

				// Flattens the door mode into the five PKDevice fields before Gson runs;
				// loadDevList reverses this.
				if (pkDevice.getProductOrCreate().isRelayTrigger()) {
					RelaysTrigger.DoorControlMode doorControlMode = ((tw.evvedor.product.accessories.RelaysTrigger) pkDevice.getProductOrCreate()).getDoorControlMode();
					pkDevice.setRelaysTriggerDoorControlModeType(RelaysTrigger.DoorControlModeFactory.exportDoorControlModeType(doorControlMode))
							.setRelaysTriggerDoor1Setting(RelaysTrigger.DoorControlModeFactory.exportDoor1Setting(doorControlMode))
							.setRelaysTriggerDoor2Setting(RelaysTrigger.DoorControlModeFactory.exportDoor2Setting(doorControlMode))
							.setRelaysTriggerDoor3Setting(RelaysTrigger.DoorControlModeFactory.exportDoor3Setting(doorControlMode))
							.setRelaysTriggerDoor4Setting(RelaysTrigger.DoorControlModeFactory.exportDoor4Setting(doorControlMode));
				}

				// A connection that requires a PIN but has an empty device PIN is only logged; the
				// device is still saved.
				if (pkDevice.getConnection() != null && pkDevice.getConnection().isSetPin()) {
					if (pkDevice.getPinCode() == null || pkDevice.getPinCode().equals("")) {
						logEWithUserInfo("Invalid Pin, connection pin = " + pkDevice.getConnection().getPinCode());
					}
				}
			}

			Gson gson = new Gson();
			ArrayList list= new ArrayList(devList);

			String insertString = gson.toJson(list);

			// writing to mPreferences
			editor.putString("DevList", insertString);
		} else {
			editor.putString("DevList", null);
		}

		// commit() writes synchronously and returns false on failure; the failure is logged only
		// when there was a list to save.
		if(editor.commit()== false){ // 儲存失敗
			if(devList!= null && devList.size()> 0){
				logEWithUserInfo("Cannot save to preference");
			}
		}
	}

	public synchronized void setPreviousUserAccount(String account) {
		SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
		editor.putString("previous_user_account", account);

		// Do NOT use commit()
		editor.apply();
	}

	/**
	 * The caller's list becomes the cache as-is, not a copy, and it must be non-null because the
	 * ArrayList copy below throws on null.
	 */
	public synchronized void setBillingNeedSyncList(List billingNeedSyncList) {
		this.billingNeedSyncList = billingNeedSyncList;

		SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
		Gson gson = new Gson();
		ArrayList list = new ArrayList(this.billingNeedSyncList);
		String insertString = gson.toJson(list);
		editor.putString("billing_need_sync_list", insertString);

		// Do NOT use commit()
		editor.apply();
	}
}
