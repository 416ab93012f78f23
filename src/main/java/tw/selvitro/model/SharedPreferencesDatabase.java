/*
 * Keeps app settings and per-device state in two Android SharedPreferences stores. Maps and lists
 * are saved as Gson JSON strings, and flags and numbers are saved directly. mPreferences is wiped
 * by clearAllKey and clearUserInfo, while no method here clears mSavedWhenLogoutPreferences, so
 * keys written there outlive those calls. Each value is mirrored in a nullable field. Cache-first
 * getters return that field once it is set; the other getters re-read and re-parse storage on
 * every call and replace the field. Most methods are synchronized on the instance, and writes use
 * apply, except clearAllKey, which commits.
 */
package tw.selvitro.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selvitro.model.backend.FunctionOptions;
import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.backend.ResponseQueryKaitronCompanyList;
import tw.selvitro.model.firebase.WrapperCrashlytics;
import tw.selvitro.model.utils.EnableState;
import tw.lanmeto.log.Debug;

public class SharedPreferencesDatabase {

    /**
     * Keys for both stores. The same key string can live in both files: PREF_UUID_TPNS and
     * PREF_UUID_TPNS_JPUSH are read from mPreferences by the deprecated loaders but written to
     * mSavedWhenLogoutPreferences by the save methods. Changing a key value leaves data already
     * stored under the old string unreachable.
     */
    private static final String PREF_LOCAL_RC_NAME_LIST = "remote_name";
    private static final String PREF_TOKEN = "registration_id";
    private static final String PREF_DEVICE_BIND_IPCAM = "bind_ipcam_uuid";
    private static final String PREF_WARRANTY_LIST = "WarrantyList";
    private static final String PREF_DEVICE_SORT = "sorted_device_list";
    private static final String PREF_MAP_WIDGET_ID_BIND_DEVICE_UNICODE = "map_widget_id_bind_device_unicode";
    private static final String PREF_MAP_WIDGET_ID_TO_REMOTE_VIEWS_TYPE = "map_widget_id_remote_views_type";
    private static final String PREF_MAP_WIDGET_ENABLE_STATUS = "map_widget_enable_status";
    private static final String PREF_CLOCK_IN_GUIDE_STATUS = "clock_in_guide_status";
    private static final String PREF_LIST_WIDGET_ITEM_INFO = "list_widget_item_info";
    private static final String PREF_USER_INFO = "user_info";
    private static final String PREF_IS_LOGIN = "is_login";
    private static final String PREF_AUTO_LOGIN = "auto_login";
    private static final String PREF_GOOGLE_SERVICE = "google_service";
    private static final String PREF_LOCATION_SERVICE = "location_service";
    private static final String PREF_SKIP_README = "skip_readme";
    private static final String PREF_SAVE_PERSONAL_PICTURE = "savePersonalPic";
    private static final String PREF_UUID_TPNS = "UUID";
    private static final String PREF_UUID_TPNS_JPUSH = "UUID_JPUSH";
    private static final String PREF_DEVICE_PERMISSION_TRANSFER_STATUS = "permission_transfer_status";
    private static final String PREF_PERMISSION_TRANSFER_TIME_EMP = "time_stamp";
    private static final String PREF_DEVICE_PERMISSION_TRANSFER_CANCEL_OWNER_REQUEST = "manager_cancel_owner_request";
    private static final String PREF_LATEST_REGISTERED_FCM_TOKEN = "latest_registered_fcm_token";
    private static final String PREF_TURN_ON_SCREEN_WHEN_RECEIVED_NOTIFICATION = "turn_on_screen_when_received_notification";
    private static final String PREF_KEEP_GWELL_SERVER_CONNECTED = "keep_gwell_server_connected";
    private static final String PREF_APP_NOTIFICATION_ENABLE_STATE = "tutk_notification_enable_state";
    private static final String PREF_GDPR_APPROVED_VERSION = "gdpr_approved_version";
    private static final String PREF_GDPR_SHOW_NAME = "gdpr_show_name";
    private static final String PREF_CHOW_BELL_EXT_TYPE_LIST = "CHOW_BELL_EXT_TYPE";
    private static final String PREF_NEED_SHOW_GUIDE_VIEW_20201015 = "need_show_guide_view_20201015";
    private static final String PREF_FEAT_WIDGET_IS_ENABLE = "feat_widget_is_enable";
    private static final String PREF_LIST_CLOCK_IN_COMPANY = "list_clock_in_company";
    private static final String PREF_IS_ENABLE_CLOCK_IN = "is_enable_clock_in";
    private static final String PREF_IS_SET_CLOCKIN_MAINPAGE = "is_set_clockin_mainpage";
    private static final String PREF_WBT_DEVICE_UNENABLE_WIFI_STATUS = "wbt_device_unenable_wifi";
    private static final String PREF_AUTO_PROPOSAL_INFO = "auto_proposal_info";
    private static final String PREF_AUTO_PROPOSAL_INFO_VER = "auto_proposal_version";
    private static final String PREF_AUTO_PROPOSAL_PARAMETER_OPTION = "auto_proposal_parameter_option";
    private static final String PREF_AWS_IOT_CLIENT_ID = "aws_iot_client_id";
    private static final String PREF_AWS_USER_CERTIFICATE_ARN_MAP_JSON = "aws_user_certificate_arn_map_json";
    private static final String PREF_SUPPORT_FEATURE_TUYA_DEVICE = "support_feature_tuya_device";
    private static final String PREF_TUYA_TWO_WAY_TALK_RESULT = "tuya_two_way_talk_result";
    private static final String PREF_TUYABELL_IS_FIRST_TIME = "tuya_bell_is_first_time";
    private static final String PREF_HAS_BOUGHT_REMOTE_PRODUCT = "has_bought_remote_product";

    public static final String PREF_USER_PREVIOUS_ACCOUNT = "previous_user_account";

    /**
     * Main store. clearAllKey and clearUserInfo erase every key in it, including user info, the
     * widget item list, tokens, the per-device flag maps and the product-info maps.
     */
    @NonNull
    protected SharedPreferences mPreferences;
    /**
     * Second store for values that must survive those clears, such as login status, widget
     * bindings and enable states, remote names, push UUIDs and clock-in settings. Nothing in this
     * class clears it as a whole.
     */
    @NonNull
    protected SharedPreferences mSavedWhenLogoutPreferences;
    /**
     * clearUserInfo is the only clearing method that also resets a cached field. After
     * clearAllKey, cache-first getters such as the GDPR version or the permission-transfer maps
     * keep returning values loaded before the clear.
     */
    @Nullable
    private PKUser mUserInfo = null;
    @Nullable
    private Integer mGdprApprovedVersion = null;
    @Nullable
    private String mLatestRegisteredFcmToken = null;
    @Nullable
    private Integer mAppNotificationEnableState = null;
    @Nullable
    private Bitmap mPersonalPicture = null;
    @Nullable
    private List<PKWarrantyCode> mWarrantyList = null;
    /**
     * These three maps are cache-first. Each setter writes the whole cached map, so a setter
     * called before its getter starts from an empty map, and the stored JSON is then replaced by
     * one holding only the new entry.
     */
    @Nullable
    private Map<String, String> mMapManagerCancelOwnerRequestStatus = null;
    @Nullable
    private Map<String, String> mMapDevicePermissionTransferStatus = null;
    @Nullable
    private Map<String, String> mMapLocalDeviceEpochTime = null;
    /**
     * Holds the list exactly as passed to the setter, while storage keeps only trimmed copies of
     * its items.
     */
    @Nullable
    private List<BasicDisplayDeviceItem> mSortedDeviceUUIDList = null;
    @Nullable
    private Boolean mIsTurnOnScreenWhenReceivedNotification = null;
    @Nullable
    private Boolean mIsKeepGWellServerConnected = null;
    @Nullable
    private Boolean mIsEnableClockIn = null;
    @Nullable
    private Boolean mIsSetClockInMainPage = null;
    @Nullable
    private Integer mNeedShowGuideView20201015 = null;
    @Nullable
    private List<ItemGWellExtension> mGWellExtList = null;
    @Nullable
    private List<ResponseQueryKaitronCompanyList> mListClockInCompany = null;
    /**
     * The product info, version and option maps are rebuilt from storage by their getters on each
     * call, and their setters load through those getters before writing, so stored entries are
     * kept.
     */
    @Nullable
    private Map<String, ResponseProposalInfo> mMapResponseProductInfo = null;
    @Nullable
    private Map<String, String> mMapPropductVersion = null;
    @Nullable
    private Map<String, FunctionOptions> mMapParameterOption = null;
    /**
     * Filled once by the getter or set by the setter. After that, storage is not read again by
     * this instance.
     */
    @Nullable
    private Map<String, AwsUserCertificateInfo> mAwsUserCertificateArnMap = null;
    /**
     * These flag maps are refilled only by their getters. Their setters create an empty map when
     * the field is null instead of reading storage.
     */
    @Nullable
    private Map<String, Boolean> mMapIsSupportTuyaDevice = null;
    @Nullable
    private Map<String, Boolean> mMapIsTwoWaySpeakTuyaBell = null;
    @Nullable
    private Map<String, Boolean> mMapIsFirstTimeEnterTuyaBell = null;
    @Nullable
    private Map<String, Boolean> mMapHasBoughtRemoteProduct = null;
    @Nullable
    private Map<String, String> mMapBindIPCamUIDList = null;
    @Nullable
    private Map<String, Boolean> mMapClockInGuideStatus = null;

    /**
     * saveRemoteName starts from an empty map when this is null, removeRemoteName loads the stored
     * JSON in that case, and getMapLocalRemoteName replaces it on every call.
     */
    private Map<String, String> mMapLocalRemoteName = null;
    // 存放Widget相關設置
    private Map<String, Boolean> mMapWidgetEnableStatus = null;
    /**
     * Keyed by widget id. Gson writes the ids as JSON object keys in string form, and the
     * Map<Integer, String> type token parses them back into Integer.
     */
    private Map<Integer, String> mMapWidgetIdBindDevice = null;
    private Map<Integer, Integer> mMapWidgetIDToViewType = null;
    @Nullable
    private ArrayList<WidgetItem> mListWidgetItemInfo = null;

    @Nullable
    private Map<String, WBTDeviceUnEnableWifiState> mMapWBTDeviceUnEnableWifiStatus = null;

    /**
     * Written by saveIsEnableWidget and overwritten from storage by each loadIsEnableWidgetFeature
     * call, so the stored boolean is what callers get.
     */
    private boolean mIsEnableWidget = false;

    /**
     * Only takes both stores from the caller and reads nothing. Every field starts null or false
     * and is filled on the first save or load.
     */
    public SharedPreferencesDatabase(@NonNull SharedPreferences preferences,
                                     @NonNull SharedPreferences savedWhenLogoutPreferences) {
        mPreferences = preferences;
        mSavedWhenLogoutPreferences = savedWhenLogoutPreferences;
    }

    /**
     * Wipes mPreferences synchronously with commit and returns whether the write succeeded. No
     * in-memory field is reset, so cache-first getters keep returning values loaded before the
     * clear until the object is recreated.
     */
    public synchronized boolean clearAllKey() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Removes only the copy in mPreferences. The UUID that saveUdidForTpnsFcm wrote under the same
     * key in mSavedWhenLogoutPreferences stays.
     */
    public synchronized void clearTpnsUuidToDeprecatedPrefs() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(PREF_UUID_TPNS);
        editor.apply();
    }

    /**
     * Same as clearTpnsUuidToDeprecatedPrefs for the second key: the value saved by
     * saveUdidForTpnsJpush in the other store is untouched.
     */
    public synchronized void clearTpnsJpushUuidToDeprecatedPrefs() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(PREF_UUID_TPNS_JPUSH);
        editor.apply();
    }

    /**
     * Removes the stored order but leaves mSortedDeviceUUIDList.
     * getWithLoadSortedDeviceDisplayItemList keeps returning the cached list until a new list is
     * saved or the object is recreated.
     */
    public synchronized void clearSortedDeviceList() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(PREF_DEVICE_SORT);
        editor.apply();
    }

    /**
     * Stores an empty JSON object rather than removing the key, so getMapProductInfoFromLocal
     * later reads an empty map instead of finding no key.
     */
    public synchronized void clearMapAutoProductInfo() {
        Map<String, ResponseProposalInfo> mListAutoProductInfo =  getMapProductInfoFromLocal();
        // The returned map is the mMapResponseProductInfo field itself, so clearing it also
        // empties the cache.
        mListAutoProductInfo.clear();
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, ResponseProposalInfo> mListAutoProductInfoToSP =  new HashMap<>(mListAutoProductInfo);
        editor.putString(PREF_AUTO_PROPOSAL_INFO,new Gson().toJson(mListAutoProductInfoToSP));
        editor.apply();
    }

    /**
     * Re-reads the filtered map, drops the entry for UID and writes the rest back. Entries
     * rejected by the getter's null checks are removed from storage too. A UID that is not present
     * still causes a rewrite.
     */
    public synchronized void deleteAutoProductInfoFromUid(@NonNull String UID){
        Map<String, ResponseProposalInfo> mListAutoProductInfo =  getMapProductInfoFromLocal();
        mListAutoProductInfo.remove(UID);
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, ResponseProposalInfo> tempMap =  new HashMap<>(mListAutoProductInfo);
        editor.putString(PREF_AUTO_PROPOSAL_INFO,new Gson().toJson(tempMap));
        editor.apply();
    }

    /**
     * Caches the user, then writes its JSON and passes it to WrapperCrashlytics.setUserInfo. A
     * null user removes the stored key, since putString with null acts as remove in
     * SharedPreferences.
     */
    public synchronized void setWithSaveUserInfo(@Nullable PKUser userInfo) {
        mUserInfo = userInfo;
        SharedPreferences.Editor editor = mPreferences.edit();
        if (mUserInfo != null) {
            try {
                editor.putString(PREF_USER_INFO, new Gson().toJson(mUserInfo));
                // 記錄使用者資訊到Crashlytics
                WrapperCrashlytics.setUserInfo(mUserInfo);
            } catch (Exception e) {
                // Reached if serialization or WrapperCrashlytics.setUserInfo throws. The stored
                // entry is removed, but mUserInfo still holds the user, so getWithLoadUserInfo
                // returns it for the life of this object.
                editor.putString(PREF_USER_INFO, null);
            }
        } else {
            editor.putString(PREF_USER_INFO, null);
        }
        editor.apply();
    }

    // Clears the whole preference file, not only the user info
    public synchronized void clearUserInfo() {
        // mUserInfo is reset, so getWithLoadUserInfo returns no user after this call.
        mUserInfo = null;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(PREF_USER_INFO);
        editor.clear();
        editor.apply();
    }

    /**
     * Caches the given list as passed. Storage gets copies of each item holding only uid and
     * productIndex. A null or empty list removes the key.
     */
    public synchronized void setWithSaveSortedDeviceDisplayItemList(@Nullable List<BasicDisplayDeviceItem> sortedDeviceUUIDList) {
        mSortedDeviceUUIDList = sortedDeviceUUIDList;
        SharedPreferences.Editor editor = mPreferences.edit();
        if (mSortedDeviceUUIDList != null && mSortedDeviceUUIDList.size() > 0) {
            List<BasicDisplayDeviceItem> list = new ArrayList<>();
            for (BasicDisplayDeviceItem item : mSortedDeviceUUIDList) {
                // Only these two properties survive a reload from storage. Any other state on the
                // items is kept only in the cached list for the life of this object.
                list.add(new BasicDisplayDeviceItem(item.getUid(), item.getProductIndex()));
            }
            try {
                editor.putString(PREF_DEVICE_SORT, new Gson().toJson(new ArrayList<>(list)));
            } catch (Exception e) {
                // On a serialization error the method returns before apply. Storage keeps the
                // previous order while the cache already holds the new list.
                Debug.logError(e.toString());
                return;
            }
        } else {
            editor.remove(PREF_DEVICE_SORT);
        }
        editor.apply();
    }

    /**
     * Reloads the map from storage first, so stored entries are kept, then adds or replaces the
     * status for widgetItemId.
     */
    public synchronized void saveWidgetEnableStatus(String widgetItemId, boolean status) {
        mMapWidgetEnableStatus = getMapWidgetEnableStatus();
        mMapWidgetEnableStatus.put(widgetItemId, status);
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_MAP_WIDGET_ENABLE_STATUS, new Gson().toJson(mMapWidgetEnableStatus));
        editor.apply();
    }

    /**
     * Re-parses the JSON on each call, so every call returns a new map instance. An empty HashMap
     * is cached and returned when nothing is stored.
     */
    public synchronized Map<String, Boolean> getMapWidgetEnableStatus() {
        String json = mSavedWhenLogoutPreferences.getString(PREF_MAP_WIDGET_ENABLE_STATUS, null);
        if (json != null) {
            mMapWidgetEnableStatus = new Gson().fromJson(json, new TypeToken<Map<String, Boolean>>() {}.getType());
        } else {
            mMapWidgetEnableStatus = new HashMap<>();
        }
        return mMapWidgetEnableStatus;
    }

    /**
     * When the cache is null, the map is seeded with keys "1" to "4" set to false instead of being
     * read from storage. Stored statuses under other keys are then replaced unless
     * getMapClockInGuideStatus ran earlier on this instance.
     */
    public synchronized void saveClockInGuideStatus(String companyId, Boolean status) {
        if (mMapClockInGuideStatus == null) {
            mMapClockInGuideStatus = new HashMap<>();
            mMapClockInGuideStatus.put("1",false);
            mMapClockInGuideStatus.put("2",false);
            mMapClockInGuideStatus.put("3",false);
            mMapClockInGuideStatus.put("4",false);
        }
        // Example: with a null cache, saveClockInGuideStatus("2", true) stores keys "1", "3" and
        // "4" as false and "2" as true. A later call for "7" adds a fifth key.
        mMapClockInGuideStatus.put(companyId, status);
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_CLOCK_IN_GUIDE_STATUS, new Gson().toJson(mMapClockInGuideStatus));
        editor.apply();
    }

    /**
     * Builds the same four default keys only when nothing is stored. Stored JSON is returned as
     * saved, without adding missing default keys.
     */
    public synchronized Map<String, Boolean> getMapClockInGuideStatus() {
        String json = mSavedWhenLogoutPreferences.getString(PREF_CLOCK_IN_GUIDE_STATUS, null);
        if (json != null) {
            mMapClockInGuideStatus = new Gson().fromJson(json, new TypeToken<Map<String, Boolean>>() {}.getType());
        } else {
            mMapClockInGuideStatus = new HashMap<>();
            mMapClockInGuideStatus.put("1",false);
            mMapClockInGuideStatus.put("2",false);
            mMapClockInGuideStatus.put("3",false);
            mMapClockInGuideStatus.put("4",false);
        }
        return mMapClockInGuideStatus;
    }

    /**
     * Writes an empty JSON object rather than removing the key, so getMapWidgetEnableStatus
     * returns an empty map afterwards.
     */
    public synchronized void clearMapWidgetItemStatus() {
        mMapWidgetEnableStatus = getMapWidgetEnableStatus();
        mMapWidgetEnableStatus.clear();
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_MAP_WIDGET_ENABLE_STATUS, new Gson().toJson(mMapWidgetEnableStatus));
        editor.apply();
    }


    // 清除已存放的Widget
    public synchronized void clearMapWidgetIdBindDevice() {
        // Reloading first makes the field and the stored JSON the same map before both are
        // emptied.
        mMapWidgetIdBindDevice = getMapWidgetIdBindDevice();
        mMapWidgetIdBindDevice.clear();
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_MAP_WIDGET_ID_BIND_DEVICE_UNICODE, new Gson().toJson(mMapWidgetIdBindDevice));
        editor.apply();
    }

    /**
     * This list lives in mPreferences, unlike the widget maps, so clearAllKey and clearUserInfo
     * also erase it while widget bindings and enable states remain.
     */
    public synchronized void clearListWidgetItemInfo() {
        mListWidgetItemInfo = getListWidgetItem();
        mListWidgetItemInfo.clear();
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_LIST_WIDGET_ITEM_INFO, new Gson().toJson(mListWidgetItemInfo));
        editor.apply();
    }

    // 刪除一個已存放的Widget
    public synchronized void deleteWidgetIDBindDevice(int widgetId) {
        // Returns without writing when nothing is stored or the id has no binding. The int id is
        // boxed to Integer, which matches the keys Gson produced from the type token.
        mMapWidgetIdBindDevice = getMapWidgetIdBindDevice();
        if (mMapWidgetIdBindDevice.size() <= 0) {
            return;
        }
        if (mMapWidgetIdBindDevice.get(widgetId) != null) {
            mMapWidgetIdBindDevice.remove(widgetId);
            SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
            editor.putString(PREF_MAP_WIDGET_ID_BIND_DEVICE_UNICODE, new Gson().toJson(mMapWidgetIdBindDevice));
            editor.apply();
        }
    }

    // 刪除一個Widget的ViewType
    public synchronized void deleteWidgetIDToViewType(int widgetId) {
        // Same flow as deleteWidgetIDBindDevice, for the map from widget id to view type. Storage
        // is rewritten only when the id was present.
        mMapWidgetIDToViewType = getMapWidgetIdToViewType();
        if (mMapWidgetIDToViewType.size() <= 0) {
            return;
        }
        if (mMapWidgetIDToViewType.get(widgetId) != null) {
            mMapWidgetIDToViewType.remove(widgetId);
            SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
            editor.putString(PREF_MAP_WIDGET_ID_TO_REMOTE_VIEWS_TYPE, new Gson().toJson(mMapWidgetIDToViewType));
            editor.apply();
        }
    }

    /**
     * Reloads, then adds or replaces the binding for widgetId. Two widgets may be bound to the
     * same unicode, since only the id is a key.
     */
    public synchronized void saveWidgetIDBindDevice(int widgetId, String unicode) {
        mMapWidgetIdBindDevice = getMapWidgetIdBindDevice();
        mMapWidgetIdBindDevice.put(widgetId, unicode);
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_MAP_WIDGET_ID_BIND_DEVICE_UNICODE, new Gson().toJson(mMapWidgetIdBindDevice));
        editor.apply();
    }

    /**
     * Merges into the cached map without reloading. When the cache is null, only the passed
     * entries are stored, replacing what was saved under this key. A null map throws
     * NullPointerException from putAll.
     */
    public synchronized void saveMapWidgetIDBindDevice(Map<Integer, String> map) {
        if (mMapWidgetIdBindDevice == null) {
            mMapWidgetIdBindDevice = new HashMap<>();
        }
        mMapWidgetIdBindDevice.putAll(map);
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_MAP_WIDGET_ID_BIND_DEVICE_UNICODE, new Gson().toJson(mMapWidgetIdBindDevice));
        editor.apply();
    }

    /**
     * Reloads, then sets the view type for widgetId, replacing any earlier type for that id.
     */
    public synchronized void saveWidgetIDToViewType(int widgetId, int type) {
        mMapWidgetIDToViewType = getMapWidgetIdToViewType();
        mMapWidgetIDToViewType.put(widgetId, type);
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_MAP_WIDGET_ID_TO_REMOTE_VIEWS_TYPE, new Gson().toJson(mMapWidgetIDToViewType));
        editor.apply();
    }

    /**
     * Upserts by uniCode: the first stored item with an equal code is replaced in place and the
     * list is written; otherwise the item is appended. Example: stored codes [A, B] and an item
     * with code B give [A, new B]; code C gives [A, B, C].
     */
    public synchronized void saveSingleWidgetItemToList(WidgetItem widgetItem) {
        mListWidgetItemInfo = getListWidgetItem();
        // getListWidgetItem returns null only when the stored JSON itself parses to null.
        if (mListWidgetItemInfo == null) {
            mListWidgetItemInfo = new ArrayList<>();
        }
        for (int i=0; i<mListWidgetItemInfo.size(); i++) {
            // equals is called on each stored item's uniCode, so stored items must have a non-null
            // code, and the new item's code is compared with each of them.
            if (mListWidgetItemInfo.get(i).getUniCode().equals(widgetItem.getUniCode())) {
                Debug.logVerbose("Widget相關_替換手邊已存在WidgetItem內容 = " + widgetItem.getUniCode());
                mListWidgetItemInfo.set(i, widgetItem);
                // 存入 SharedPreferences
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(PREF_LIST_WIDGET_ITEM_INFO, new Gson().toJson(mListWidgetItemInfo));
                editor.apply();
                return;
            }
        }
        mListWidgetItemInfo.add(widgetItem);
        // 存入 SharedPreferences
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_LIST_WIDGET_ITEM_INFO, new Gson().toJson(mListWidgetItemInfo));
        editor.apply();
    }

    public synchronized void saveListWidgetItem(ArrayList<WidgetItem> widgetItems) {
        // The cache may be stale or unloaded here. Its contents are discarded, so the stored list
        // becomes exactly widgetItems.
        if (mListWidgetItemInfo == null) {
            mListWidgetItemInfo = new ArrayList<>();
        }
        // The items are copied before the field is cleared, so passing the very list last
        // returned by getListWidgetItem keeps its contents.
        ArrayList<WidgetItem> items = new ArrayList<>(widgetItems);
        mListWidgetItemInfo.clear();
        mListWidgetItemInfo.addAll(items);
        // 存入 SharedPreferences
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_LIST_WIDGET_ITEM_INFO, new Gson().toJson(mListWidgetItemInfo));
        editor.apply();
    }

    /**
     * Re-reads mPreferences on each call and replaces the cache, so a list returned earlier is no
     * longer the one later loads or saves use.
     */
    @NonNull
    public synchronized ArrayList<WidgetItem> getListWidgetItem() {
        String json = mPreferences.getString(PREF_LIST_WIDGET_ITEM_INFO, null);
        if (json != null) {
            mListWidgetItemInfo = new Gson().fromJson(json, new TypeToken<ArrayList<WidgetItem>>() {}.getType());
        } else {
            mListWidgetItemInfo = new ArrayList<>();
        }
        return mListWidgetItemInfo;
    }

    /**
     * When no earlier call has loaded mMapLocalRemoteName, the map starts empty and the stored
     * JSON is replaced by a map holding only this uid. Calling getMapLocalRemoteName first keeps
     * the stored names.
     */
    public synchronized void saveRemoteName(String uid, String name) {
        if (mMapLocalRemoteName == null) {
            mMapLocalRemoteName = new HashMap<>();
        }
        mMapLocalRemoteName.put(uid, name);
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_LOCAL_RC_NAME_LIST, new Gson().toJson(mMapLocalRemoteName));
        editor.apply();
    }

    /**
     * Unlike saveRemoteName, this loads stored names when the cache is null, using an empty-string
     * default instead of null. Storage is rewritten only when uid is present.
     */
    public synchronized void removeRemoteName(String uid) {
        if (mMapLocalRemoteName == null) {
            String json = mSavedWhenLogoutPreferences.getString(PREF_LOCAL_RC_NAME_LIST, "");
            if (!json.isEmpty()) {
                Type type = new TypeToken<HashMap<String, String>>(){}.getType();
                mMapLocalRemoteName = new Gson().fromJson(json, type);
            } else {
                mMapLocalRemoteName = new HashMap<>();
            }
        }
        if (mMapLocalRemoteName.containsKey(uid)) {
            mMapLocalRemoteName.remove(uid);
            SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
            editor.putString(PREF_LOCAL_RC_NAME_LIST, new Gson().toJson(mMapLocalRemoteName));
            editor.apply();
        }
    }

    /**
     * Always re-parses storage and replaces the cache that saveRemoteName and removeRemoteName
     * build on.
     */
    public synchronized Map<String, String> getMapLocalRemoteName() {
        String json = mSavedWhenLogoutPreferences.getString(PREF_LOCAL_RC_NAME_LIST, null);
        if (json != null) {
            mMapLocalRemoteName = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        } else {
            mMapLocalRemoteName = new HashMap<>();
        }
        return mMapLocalRemoteName;
    }

    /**
     * Returns false when nothing is stored. When JSON exists but has no entry for uid, unboxing
     * the null Boolean throws NullPointerException, which is caught and printed, and false is
     * returned. A stored true returns true.
     */
    public synchronized boolean getHasBoughtRemoteProduct(String uid) {
        String json = mPreferences.getString(PREF_HAS_BOUGHT_REMOTE_PRODUCT, null);
        if (json != null) {
            mMapHasBoughtRemoteProduct = new Gson().fromJson(json, new TypeToken<Map<String, Boolean>>() {}.getType());
            try {
                return mMapHasBoughtRemoteProduct.get(uid);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            mMapHasBoughtRemoteProduct = new HashMap<>();
        }
        return false;
    }

    /**
     * Writes the cached map, which only getHasBoughtRemoteProduct refills from storage. With a
     * null cache, entries stored for other uids are replaced by this single one.
     */
    public synchronized void saveHasBoughtRemoteProduct(String uid, Boolean hasBought) {
        if (mMapHasBoughtRemoteProduct == null) {
            mMapHasBoughtRemoteProduct = new HashMap<>();
        }
        mMapHasBoughtRemoteProduct.put(uid, hasBought);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_HAS_BOUGHT_REMOTE_PRODUCT, new Gson().toJson(mMapHasBoughtRemoteProduct));
        editor.apply();
    }

    /**
     * All data sits under the single map key "tuya". Absent JSON yields false, and JSON without
     * that key yields false through the same caught unboxing as getHasBoughtRemoteProduct.
     */
    public synchronized boolean getIsSupportTuyaDevice() {
        String supportFeatureTuyaDeviceString = mPreferences.getString(PREF_SUPPORT_FEATURE_TUYA_DEVICE, null);
        if (supportFeatureTuyaDeviceString != null) {
            mMapIsSupportTuyaDevice = new Gson().fromJson(supportFeatureTuyaDeviceString, new TypeToken<Map<String, Boolean>>() {}.getType());
            try {
                return mMapIsSupportTuyaDevice.get("tuya");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            mMapIsSupportTuyaDevice = new HashMap<>();
        }
        return false;
    }

    /**
     * Only the one key "tuya" is ever written, so starting from an empty cache loses no other
     * entry.
     */
    public synchronized void saveIsSupportTuyaDevice(Boolean isSupport) {
        if (mMapIsSupportTuyaDevice == null) {
            mMapIsSupportTuyaDevice = new HashMap<>();
        }
        mMapIsSupportTuyaDevice.put("tuya", isSupport);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_SUPPORT_FEATURE_TUYA_DEVICE, new Gson().toJson(mMapIsSupportTuyaDevice));
        editor.apply();
    }

    /**
     * Unlike the other flag getters, finding nothing stored writes uid=false at once through
     * saveIsTwoWaySpeakTuyaBell before returning false, so the stored key exists afterwards.
     */
    public synchronized boolean getIsTwoWaySpeakTuyaBellFlag(String uid) {
        String isTuyaTwoWayTalkString = mPreferences.getString(PREF_TUYA_TWO_WAY_TALK_RESULT, null);
        if (isTuyaTwoWayTalkString != null) {
            mMapIsTwoWaySpeakTuyaBell = new Gson().fromJson(isTuyaTwoWayTalkString, new TypeToken<Map<String, Boolean>>() {}.getType());
            try {
                return mMapIsTwoWaySpeakTuyaBell.get(uid);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            mMapIsTwoWaySpeakTuyaBell = new HashMap<>();
            // The nested synchronized call re-enters the lock this thread already holds, and it
            // reuses the empty map just created.
            saveIsTwoWaySpeakTuyaBell(uid,false);
        }
        return false;
    }

    public synchronized void saveIsTwoWaySpeakTuyaBell(String uid, Boolean isTwoWayTalkFlag) {
        if (mMapIsTwoWaySpeakTuyaBell == null) {
            mMapIsTwoWaySpeakTuyaBell = new HashMap<>();
        }
        mMapIsTwoWaySpeakTuyaBell.put(uid, isTwoWayTalkFlag);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_TUYA_TWO_WAY_TALK_RESULT, new Gson().toJson(mMapIsTwoWaySpeakTuyaBell));
        editor.apply();
    }

    /**
     * Defaults differ by case. Nothing stored returns true. JSON stored without this uid returns
     * false through the caught unboxing. A stored entry returns its value. Example: after
     * saveIsFirstTimeEnterTuyaBell("a", false), a call for "b" returns false, not true.
     */
    public synchronized boolean getIsFirstTimeEnterTuyaBellFlag(String uid) {
        String isFirstTimeEnterTuyaBell = mPreferences.getString(PREF_TUYABELL_IS_FIRST_TIME, null);
        if (isFirstTimeEnterTuyaBell != null) {
            mMapIsFirstTimeEnterTuyaBell = new Gson().fromJson(isFirstTimeEnterTuyaBell, new TypeToken<Map<String, Boolean>>() {}.getType());
            try {
                return mMapIsFirstTimeEnterTuyaBell.get(uid);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            mMapIsFirstTimeEnterTuyaBell = new HashMap<>();
            return true;
        }
        return false;
    }

    /**
     * Same cache rule as the other flag setters: with a null cache, the stored map is replaced by
     * one holding only uid.
     */
    public synchronized void saveIsFirstTimeEnterTuyaBell(String uid, Boolean isFirstTimeEnterTuyaBell) {
        if (mMapIsFirstTimeEnterTuyaBell == null) {
            mMapIsFirstTimeEnterTuyaBell = new HashMap<>();
        }
        mMapIsFirstTimeEnterTuyaBell.put(uid, isFirstTimeEnterTuyaBell);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_TUYABELL_IS_FIRST_TIME, new Gson().toJson(mMapIsFirstTimeEnterTuyaBell));
        editor.apply();
    }

    /**
     * Reads from mPreferences, not from the store saveUdidForTpnsFcm writes to, so it returns only
     * a value still left under this key in the main file.
     */
    @Deprecated
    public synchronized String loadTpnsUuidFromDeprecatedPrefs() {
        return mPreferences.getString(PREF_UUID_TPNS, null);
    }

    @Deprecated
    public synchronized String loadTpnsJpushUuidFromDeprecatedPrefs() {
        // old JPush Uuid is depreciated, we should not use it anymore
        return mPreferences.getString(PREF_UUID_TPNS_JPUSH, null);
    }

    /**
     * Written to mSavedWhenLogoutPreferences, so the UUID survives clearAllKey. loadUdidForTpnsFcm
     * reads it back from the same store.
     */
    public synchronized void saveUdidForTpnsFcm(String tpnsUUID) {
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_UUID_TPNS, tpnsUUID);
        editor.apply();
    }

    /**
     * The token goes to mPreferences under PREF_TOKEN and is erased by clearAllKey, unlike the
     * UUIDs saved beside it.
     */
    public synchronized void saveTpnsRefreshToken(String tpnsToken) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_TOKEN, tpnsToken);
        editor.apply();
    }


    /**
     * Same store and lifetime as saveUdidForTpnsFcm, under the second key. loadUdidForTpnsJpush
     * reads it back.
     */
    public synchronized void saveUdidForTpnsJpush(String tpnsUUID) {
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putString(PREF_UUID_TPNS_JPUSH, tpnsUUID);
        editor.apply();
    }

    public synchronized String loadUdidForTpnsJpush() {
        return mSavedWhenLogoutPreferences.getString(PREF_UUID_TPNS_JPUSH, null);
    }

    public synchronized String loadUdidForTpnsFcm() {
        return mSavedWhenLogoutPreferences.getString(PREF_UUID_TPNS, null);
    }

    public synchronized String loadTpnsRefreshToken() {
        return mPreferences.getString(PREF_TOKEN, null);
    }

    /**
     * Kept in mPreferences, so clearAllKey erases it, and loadAWSClientId then returns its
     * empty-string default.
     */
    public synchronized void setAWSClientId(@NonNull String clientId){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_AWS_IOT_CLIENT_ID, clientId);
        editor.apply();
    }

    @NonNull
    public synchronized String loadAWSClientId() {
        return mPreferences.getString(PREF_AWS_IOT_CLIENT_ID, "");
    }

    /**
     * Adds to the cached map without reading storage. With a null cache, the map stored under
     * PREF_PERMISSION_TRANSFER_TIME_EMP is replaced by one holding only this uid. Calling
     * getMapLocalDeviceEpochTime first fills the cache.
     */
    public synchronized void setDeviceEpochTimeStamp(String uid, String deviceEpochTimeStamp) {
        if (mMapLocalDeviceEpochTime == null) {
            mMapLocalDeviceEpochTime = new HashMap<>();
        }
        mMapLocalDeviceEpochTime.put(uid, deviceEpochTimeStamp);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_PERMISSION_TRANSFER_TIME_EMP, new Gson().toJson(mMapLocalDeviceEpochTime));
        editor.apply();
    }


    /**
     * Same pattern as setDeviceEpochTimeStamp: puts into the cache, creating an empty one if null,
     * and writes the whole cache.
     */
    public synchronized void setManagerCancelOwnerRequest(String uid, String status) {
        if (mMapManagerCancelOwnerRequestStatus == null) {
            mMapManagerCancelOwnerRequestStatus = new HashMap<>();
        }
        mMapManagerCancelOwnerRequestStatus.put(uid, status);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_DEVICE_PERMISSION_TRANSFER_CANCEL_OWNER_REQUEST, new Gson().toJson(mMapManagerCancelOwnerRequestStatus));
        editor.apply();
    }

    /**
     * Cache-first. Once filled, storage is not read again, so a clearAllKey is not seen. The
     * returned map is the cache itself, and edits made to it are written by the next setter call.
     */
    @NonNull
    public synchronized Map<String, String> getMapManagerCancelOwnerRequestStatus() {
        if (mMapManagerCancelOwnerRequestStatus != null) {
            return mMapManagerCancelOwnerRequestStatus;
        }
        String json = mPreferences.getString(PREF_DEVICE_PERMISSION_TRANSFER_CANCEL_OWNER_REQUEST, null);
        if (json != null) {
            mMapManagerCancelOwnerRequestStatus = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        } else {
            mMapManagerCancelOwnerRequestStatus = new HashMap<>();
        }
        return mMapManagerCancelOwnerRequestStatus;
    }

    /**
     * Same pattern as setManagerCancelOwnerRequest, stored under
     * PREF_DEVICE_PERMISSION_TRANSFER_STATUS.
     */
    public synchronized void setDevicePermissionTransferStatus(String uid, String status) {
        if (mMapDevicePermissionTransferStatus == null) {
            mMapDevicePermissionTransferStatus = new HashMap<>();
        }
        mMapDevicePermissionTransferStatus.put(uid, status);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_DEVICE_PERMISSION_TRANSFER_STATUS, new Gson().toJson(mMapDevicePermissionTransferStatus));
        editor.apply();
    }

    /**
     * Cache-first like getMapManagerCancelOwnerRequestStatus, and the caller gets the live cached
     * map.
     */
    @NonNull
    public synchronized Map<String, String> getMapDevicePermissionTransferStatus() {
        if (mMapDevicePermissionTransferStatus != null) {
            return mMapDevicePermissionTransferStatus;
        }
        String json = mPreferences.getString(PREF_DEVICE_PERMISSION_TRANSFER_STATUS, null);
        if (json != null) {
            mMapDevicePermissionTransferStatus = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        } else {
            mMapDevicePermissionTransferStatus = new HashMap<>();
        }
        return mMapDevicePermissionTransferStatus;
    }

    /**
     * Cache-first. setDeviceEpochTimeStamp writes through the map returned here once it is loaded.
     */
    @NonNull
    public synchronized Map<String, String> getMapLocalDeviceEpochTime() {
        if (mMapLocalDeviceEpochTime != null) {
            return mMapLocalDeviceEpochTime;
        }
        String json = mPreferences.getString(PREF_PERMISSION_TRANSFER_TIME_EMP, null);
        if (json != null) {
            mMapLocalDeviceEpochTime = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        } else {
            mMapLocalDeviceEpochTime = new HashMap<>();
        }
        return mMapLocalDeviceEpochTime;
    }

    /**
     * Cache-first. Returns null when nothing is stored or parsing fails. Once any list is cached,
     * even an empty one passed to the setter, storage is not read again.
     */
    @Nullable
    public synchronized List<BasicDisplayDeviceItem> getWithLoadSortedDeviceDisplayItemList() {
        if (mSortedDeviceUUIDList != null) {
            return mSortedDeviceUUIDList;
        }
        String json = mPreferences.getString(PREF_DEVICE_SORT, null);
        if (json == null) {
            // The field is null here, so null is returned and nothing is cached. The next call
            // reads storage again.
            return mSortedDeviceUUIDList;
        }
        try {
            mSortedDeviceUUIDList = new Gson().fromJson(json, new TypeToken<ArrayList<BasicDisplayDeviceItem>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSortedDeviceUUIDList;
    }

    /**
     * Plain flags in mPreferences with no cache: each load reads storage, the location, Google,
     * auto-login and skip-readme flags default to false, and clearAllKey erases them all.
     */
    public synchronized void saveLocationService(boolean enable) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_LOCATION_SERVICE, enable);
        editor.apply();
    }

    public synchronized boolean loadLocationService() {
        return mPreferences.getBoolean(PREF_LOCATION_SERVICE, false);
    }

    public synchronized void saveGoogleService(boolean enable) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_GOOGLE_SERVICE, enable);
        editor.apply();
    }

    public synchronized boolean loadGoogleService() {
        return mPreferences.getBoolean(PREF_GOOGLE_SERVICE, false);
    }

    /**
     * Login status is kept in mSavedWhenLogoutPreferences, so clearAllKey and clearUserInfo leave
     * it as it was. Only saveIsLoginStatus changes it.
     */
    public synchronized void saveIsLoginStatus(boolean enable) {
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putBoolean(PREF_IS_LOGIN, enable);
        editor.apply();
    }

    public synchronized boolean loadIsLoginStatus() {
        return mSavedWhenLogoutPreferences.getBoolean(PREF_IS_LOGIN, false);
    }

    public synchronized void saveGdprShowName(boolean enable) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_GDPR_SHOW_NAME, enable);
        editor.apply();
    }

    /**
     * Defaults to true when never saved, unlike the other flags here. It is a single read with no
     * cache.
     */
    public boolean isGdprShowName() {
        return mPreferences.getBoolean(PREF_GDPR_SHOW_NAME, true);
    }

    public synchronized void saveAutoLoginFlag(boolean enable) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_AUTO_LOGIN, enable);
        editor.apply();
    }

    public synchronized boolean loadAutoLoginFlag() {
        return mPreferences.getBoolean(PREF_AUTO_LOGIN, false);
    }

    public synchronized void saveSkipReadMe(boolean enable) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_SKIP_README, enable);
        editor.apply();
    }

    public synchronized boolean loadSkipReadme() {
        return mPreferences.getBoolean(PREF_SKIP_README, false);
    }

    /**
     * Prefixes the message with the id of the cached or loaded user, or with nothing when there is
     * none. Example: id 42 and "timeout" give "User ID = 42, timeout"; no user gives "User ID = ,
     * timeout".
     */
    public void logEWithUserInfo(@NonNull String log) {
        PKUser userInfo = getWithLoadUserInfo();
        Debug.logErrorAt(String.format("User ID = %s, %s", (userInfo != null ? userInfo.getId() + "" : ""), log), 1);
    }

    /**
     * Cache-first. A stored user whose id is null is discarded and null is returned. A decode
     * error, including JSON that parses to null, is logged, leaves the cache null and returns
     * null. Not synchronized, unlike the setter.
     */
    @Nullable
    public PKUser getWithLoadUserInfo() {
        if (mUserInfo != null) {
            return mUserInfo;
        }
        String json = mPreferences.getString(PREF_USER_INFO, null);
        if (json == null) {
            return null;
        }
        try {
            mUserInfo = new Gson().fromJson(json, new TypeToken<PKUser>(){}.getType());
            // WrapperCrashlytics.setUserInfo gets the user only when it has an id. This runs on
            // the first load after each new instance.
            if (mUserInfo.getId() != null) {
                // 記錄使用者資訊到Crashlytics
                WrapperCrashlytics.setUserInfo(mUserInfo);
            } else {
                mUserInfo = null;
            }
        } catch (Exception e) {
            Debug.logError("Cannot decode user info, exception = " + e.toString());
        }
        return mUserInfo;
    }

    /**
     * Writes the in-memory list, which getWarranty may have extended. A null or empty list removes
     * the key. Changes to warranty codes reach storage only when this runs.
     */
    public synchronized void saveWarrantyList() {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (mWarrantyList != null && mWarrantyList.size() > 0) {
            editor.putString(PREF_WARRANTY_LIST, new Gson().toJson(new ArrayList<>((mWarrantyList))));
        } else {
            editor.putString(PREF_WARRANTY_LIST, null);
        }
        editor.apply();
    }

    /**
     * Replaces the cache only when JSON exists; with nothing stored, the current list is kept.
     * Codes without a uuid are dropped. A parse failure is logged through logEWithUserInfo and
     * leaves the cache as the empty list created before parsing.
     */
    public synchronized void loadWarrantyList() {
        String json = mPreferences.getString(PREF_WARRANTY_LIST, null);
        if (json == null) {
            return;
        }
        mWarrantyList = new ArrayList<>();
        try {
            ArrayList<PKWarrantyCode> warrantyCodes = new Gson().fromJson(json, new TypeToken<ArrayList<PKWarrantyCode>>(){}.getType());
            for (PKWarrantyCode warrantyCode : warrantyCodes) {
                if (warrantyCode.getUuid() != null) {
                    mWarrantyList.add(warrantyCode);
                }
            }
        } catch (Exception e) {
            logEWithUserInfo(e.toString());
        }
    }

    /**
     * Drops both the cache and the stored key. getWarrantyList afterwards yields a new empty list.
     */
    public synchronized void clearWarrantyList() {
        mWarrantyList = null;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_WARRANTY_LIST, null);
        editor.apply();
    }

    /**
     * Never returns null. The returned list is the cache itself, so edits to it are written by the
     * next saveWarrantyList. Not synchronized.
     */
    public List<PKWarrantyCode> getWarrantyList() {
        if (mWarrantyList == null) {
            mWarrantyList = new ArrayList<>();
        }
        return mWarrantyList;
    }

    /**
     * Linear search by uuid. On a miss, a new code built from UUID is appended to the cache only
     * and stored by the next saveWarrantyList. Each cached code must have a non-null uuid, which
     * loadWarrantyList ensures for the ones it loads.
     */
    @NonNull
    public PKWarrantyCode getWarranty(String UUID) {
        if (mWarrantyList == null) {
            mWarrantyList = new ArrayList<>();
        }
        for (PKWarrantyCode warrantyCode : mWarrantyList) {
            if (warrantyCode.getUuid().equals(UUID)) {
                return warrantyCode;
            }
        }
        PKWarrantyCode newCode = new PKWarrantyCode(UUID);
        mWarrantyList.add(newCode);
        return newCode;
    }

    /**
     * Re-reads on each call and replaces the cache that the save and delete methods work on.
     */
    @NonNull
    public synchronized Map<Integer, String> getMapWidgetIdBindDevice() {
        String json = mSavedWhenLogoutPreferences.getString(PREF_MAP_WIDGET_ID_BIND_DEVICE_UNICODE, null);
        if (json != null) {
            mMapWidgetIdBindDevice = new Gson().fromJson(json, new TypeToken<Map<Integer, String>>() {
            }.getType());
        } else {
            mMapWidgetIdBindDevice = new HashMap<>();
        }
        return mMapWidgetIdBindDevice;
    }

    /**
     * Same as getMapWidgetIdBindDevice, with Integer values holding the view type per widget id.
     */
    @NonNull
    public synchronized Map<Integer, Integer> getMapWidgetIdToViewType() {
        String json = mSavedWhenLogoutPreferences.getString(PREF_MAP_WIDGET_ID_TO_REMOTE_VIEWS_TYPE, null);
        if (json != null) {
            mMapWidgetIDToViewType = new Gson().fromJson(json, new TypeToken<Map<Integer, Integer>>() {
            }.getType());
        } else {
            mMapWidgetIDToViewType = new HashMap<>();
        }
        return mMapWidgetIDToViewType;
    }

    /**
     * Decodes the stored Base64 text to bytes and then to a Bitmap. A decode exception is logged
     * and the picture from the last successful load is returned. The setter never updates this
     * cache. Bytes that are not an image make BitmapFactory return null, which is cached.
     */
    @Nullable
    public synchronized Bitmap getWithLoadPersonalPicture() {
        String json = mPreferences.getString(PREF_SAVE_PERSONAL_PICTURE, null);
        if (json == null) {
            return null;
        }
        try {
            byte[] decodedString = Base64.decode(json, Base64.DEFAULT);
            mPersonalPicture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
            Debug.logError("Cannot decode picture, exception = " + e.toString());
        }
        return mPersonalPicture;
    }

    /**
     * A null picture removes the key. Otherwise the picture is compressed to JPEG at quality 80
     * and stored as Base64 text, so alpha is dropped and each save re-encodes the image.
     */
    public synchronized void setWithSavePersonalPicture(@Nullable Bitmap picture) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (picture == null) {
            editor.putString(PREF_SAVE_PERSONAL_PICTURE, null);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] b = baos.toByteArray();
            String temp = Base64.encodeToString(b, Base64.DEFAULT);
            editor.putString(PREF_SAVE_PERSONAL_PICTURE, temp);
        }
        editor.apply();
    }

    /**
     * Caches the token and stores it. A null token removes the key and clears the cache, so the
     * next get reads storage again.
     */
    public synchronized void setWithSaveLatestRegisteredFcmToken(@Nullable String latestRegisteredFcmToken) {
        mLatestRegisteredFcmToken = latestRegisteredFcmToken;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_LATEST_REGISTERED_FCM_TOKEN, mLatestRegisteredFcmToken);
        editor.apply();
    }

    /**
     * Cache-first, but a stored null is cached as null, so each call re-reads storage until a
     * token is present.
     */
    @Nullable
    public synchronized String getWithLoadLatestRegisteredFcmToken() {
        if (mLatestRegisteredFcmToken != null) {
            return mLatestRegisteredFcmToken;
        }
        return mLatestRegisteredFcmToken = mPreferences.getString(PREF_LATEST_REGISTERED_FCM_TOKEN, null);
    }

    /**
     * After the first save or load, this instance no longer reads storage for the flag; the getter
     * defaults to false and caches even that default.
     */
    public synchronized void setWithSaveIsTurnOnScreenWhenReceivedNotification(boolean isTurnOnScreenWhenReceivedNotification) {
        mIsTurnOnScreenWhenReceivedNotification = isTurnOnScreenWhenReceivedNotification;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_TURN_ON_SCREEN_WHEN_RECEIVED_NOTIFICATION, mIsTurnOnScreenWhenReceivedNotification);
        editor.apply();
    }

    public synchronized boolean getWithLoadIsTurnOnScreenWhenReceivedNotification() {
        if (mIsTurnOnScreenWhenReceivedNotification != null) {
            return mIsTurnOnScreenWhenReceivedNotification;
        }
        return mIsTurnOnScreenWhenReceivedNotification = mPreferences.getBoolean(PREF_TURN_ON_SCREEN_WHEN_RECEIVED_NOTIFICATION, false);
    }

    /**
     * Same cache rule as the screen-on flag: the value is cached, and storage is read at most once
     * by the getter.
     */
    public synchronized void setWithSaveIsKeepGWellServerConnected(boolean isKeepGWellServerConnected) {
        mIsKeepGWellServerConnected = isKeepGWellServerConnected;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_KEEP_GWELL_SERVER_CONNECTED, mIsKeepGWellServerConnected);
        editor.apply();
    }

    public synchronized boolean getWithLoadIsKeepGWellServerConnected() {
        if (mIsKeepGWellServerConnected != null) {
            return mIsKeepGWellServerConnected;
        }
        return mIsKeepGWellServerConnected = mPreferences.getBoolean(PREF_KEEP_GWELL_SERVER_CONNECTED, false);
    }

    /**
     * Stores and caches the raw value. Only the getter's first load passes the stored value
     * through EnableState.setEnableStateRunningBit.
     */
    public synchronized void setWithSaveAppNotificationEnableState(int enableState) {
        mAppNotificationEnableState = enableState;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREF_APP_NOTIFICATION_ENABLE_STATE, enableState);
        editor.apply();
    }

    /**
     * On the first load, the stored int, default 0, goes through
     * EnableState.setEnableStateRunningBit with false, and that result is cached. A value set by
     * the setter in this instance is returned unchanged.
     */
    public synchronized int getWithLoadAppNotificationEnableState() {
        if (mAppNotificationEnableState != null) {
            return mAppNotificationEnableState;
        }
        return mAppNotificationEnableState = EnableState.setEnableStateRunningBit(mPreferences.getInt(PREF_APP_NOTIFICATION_ENABLE_STATE, 0), false);
    }

    /**
     * 記錄用戶GDPR已同意版號全域SharedPref
     *
     * @param approvedVersion 已同意版號
     */
    public synchronized void setWithSaveGdprApprovedVersion(int approvedVersion) {
        mGdprApprovedVersion = approvedVersion;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREF_GDPR_APPROVED_VERSION, mGdprApprovedVersion);
        editor.apply();
    }

    /**
     * 讀取到已同意GDPR版號並回傳
     *
     * @return 已同意GDPR版號, 版號為0代表從未同意過
     */
    public synchronized int getWithLoadGdprApprovedVersion() {
        if (mGdprApprovedVersion != null) {
            return mGdprApprovedVersion;
        }
        return mGdprApprovedVersion = mPreferences.getInt(PREF_GDPR_APPROVED_VERSION, 0);
    }

    /**
     * Stores the caller's string as is, under the key that getGWellExtList parses as a JSON array.
     * The cached list is not reset here, so a list already loaded stays for the life of the
     * object.
     */
    public synchronized void setChowBellExtType(@NonNull String extType){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_CHOW_BELL_EXT_TYPE_LIST,extType);
        editor.apply();
    }

    /**
     * Cache-first. Returns null when nothing is stored; otherwise returns the extensions that have
     * a chowBellUid. A parse failure prints the trace and caches and returns the list built so
     * far, usually empty.
     */
    public synchronized List<ItemGWellExtension> getGWellExtList(){
        if (mGWellExtList != null) {
            return mGWellExtList;
        }
        String json = mPreferences.getString(PREF_CHOW_BELL_EXT_TYPE_LIST, null);
        if (json == null) {
            return mGWellExtList;
        }
        mGWellExtList = new ArrayList<>();
        try {
            ArrayList<ItemGWellExtension> GWellExtensions = new Gson().fromJson(json, new TypeToken<ArrayList<ItemGWellExtension>>() {
            }.getType());
            for (ItemGWellExtension ext : GWellExtensions){
                if (ext.getChowBellUid() != null) {
                    mGWellExtList.add(ext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mGWellExtList;
    }

    /**
     * Stored and cached as an int. The getter defaults to 0 when it was never saved and caches
     * that default.
     */
    public synchronized void setWithSaveNeedShowGuideView20201015(int needShowGuideView){
        mNeedShowGuideView20201015 = needShowGuideView;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREF_NEED_SHOW_GUIDE_VIEW_20201015, mNeedShowGuideView20201015);
        editor.apply();
    }

    public synchronized int getWithLoadNeedShowGuideView20201015(){
        if (mNeedShowGuideView20201015 != null) {
            return mNeedShowGuideView20201015;
        }
        return mNeedShowGuideView20201015 = mPreferences.getInt(PREF_NEED_SHOW_GUIDE_VIEW_20201015, 0);
    }

    /**
     * Kept in mSavedWhenLogoutPreferences, so it survives clearAllKey. loadIsEnableWidgetFeature
     * reads storage on every call.
     */
    public synchronized void saveIsEnableWidget(boolean enable){
        mIsEnableWidget = enable;
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putBoolean(PREF_FEAT_WIDGET_IS_ENABLE, mIsEnableWidget);
        editor.apply();
    }

    public synchronized boolean loadIsEnableWidgetFeature(){
        return mIsEnableWidget = mSavedWhenLogoutPreferences.getBoolean(PREF_FEAT_WIDGET_IS_ENABLE, false);
    }

    /**
     * Although annotated non-null, a null or empty list removes the stored key. The cache holds
     * the caller's list itself, not a copy.
     */
    public synchronized void saveListClockInCompany(@NonNull List<ResponseQueryKaitronCompanyList> kaitronListItem){
        mListClockInCompany = kaitronListItem;
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        if (mListClockInCompany != null && mListClockInCompany.size() > 0) {
            editor.putString(PREF_LIST_CLOCK_IN_COMPANY, new Gson().toJson(new ArrayList<>(mListClockInCompany)));
        } else {
            editor.putString(PREF_LIST_CLOCK_IN_COMPANY, null);
        }
        editor.apply();
    }


    /**
     * Cache-first, and null when nothing is stored. Only companies with both companyId and account
     * are kept. On a parse failure a new empty list is returned, while the cache keeps the list
     * started above, so the next call returns that one.
     */
    public synchronized List<ResponseQueryKaitronCompanyList> loadListClockInCompany(){
        if (mListClockInCompany != null) {
            return mListClockInCompany;
        }
        String json = mSavedWhenLogoutPreferences.getString(PREF_LIST_CLOCK_IN_COMPANY, null);
        if (json == null) {
            return mListClockInCompany;
        }
        mListClockInCompany = new ArrayList<>();
        try {
            ArrayList<ResponseQueryKaitronCompanyList> listClockInCompany = new Gson().fromJson(json, new TypeToken<ArrayList<ResponseQueryKaitronCompanyList>>() {
            }.getType());
            for (ResponseQueryKaitronCompanyList kaitronItem : listClockInCompany){
                if (kaitronItem.getCompanyId() != null && kaitronItem.getAccount() != null) {
                    mListClockInCompany.add(kaitronItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return mListClockInCompany;
    }

    /**
     * Cached here, but loadIsEnableClockIn reads storage on each call and overwrites the cache
     * with what it finds.
     */
    public synchronized void saveIsEnableClockIn(boolean enableClockIn){
        mIsEnableClockIn = enableClockIn;
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putBoolean(PREF_IS_ENABLE_CLOCK_IN, mIsEnableClockIn);
        editor.apply();
    }

    public synchronized boolean loadIsEnableClockIn(){
        return mIsEnableClockIn = mSavedWhenLogoutPreferences.getBoolean(PREF_IS_ENABLE_CLOCK_IN, false);
    }

    /**
     * Same store and reload rule as saveIsEnableClockIn; the default when nothing is saved is
     * false.
     */
    public synchronized void saveIsSetClockInMainPage(boolean setClockinIsMainpage){
        mIsSetClockInMainPage = setClockinIsMainpage;
        SharedPreferences.Editor editor = mSavedWhenLogoutPreferences.edit();
        editor.putBoolean(PREF_IS_SET_CLOCKIN_MAINPAGE, mIsSetClockInMainPage);
        editor.apply();
    }

    public synchronized boolean loadIsSetClockInMainPage(){
        return mIsSetClockInMainPage = mSavedWhenLogoutPreferences.getBoolean(PREF_IS_SET_CLOCKIN_MAINPAGE, false);
    }

    /**
     * Caches the caller's map itself and stores a copy. A null map throws NullPointerException
     * from the HashMap copy constructor, after the cache has already been set to null.
     */
    public synchronized void saveMapWBTDeviceUnEnableWIFIStatus(Map<String, WBTDeviceUnEnableWifiState> listWBTStateInfo){
        mMapWBTDeviceUnEnableWifiStatus = listWBTStateInfo;
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, WBTDeviceUnEnableWifiState> mMapWBTDeviceUnEnableWifiForSP =  new HashMap<>(listWBTStateInfo);
        editor.putString(PREF_WBT_DEVICE_UNENABLE_WIFI_STATUS,new Gson().toJson(mMapWBTDeviceUnEnableWifiForSP));
        editor.apply();
    }

    /**
     * Re-reads on each call and keeps only entries whose value has a wbtDeviceUUID. Rejected
     * entries are left out of the returned map but stay in storage until the next save.
     */
    public synchronized Map<String, WBTDeviceUnEnableWifiState> getMapTagWBTDeviceUnEnableWIFIStatus(){
        String json = mPreferences.getString(PREF_WBT_DEVICE_UNENABLE_WIFI_STATUS, null);
        if (json != null){
            Map<String, WBTDeviceUnEnableWifiState> mWBTTempList = new HashMap<>();
            mMapWBTDeviceUnEnableWifiStatus = new Gson().fromJson(json, new TypeToken<Map<String, WBTDeviceUnEnableWifiState>>(){}.getType());
            if (mMapWBTDeviceUnEnableWifiStatus.size() >= 1){
                for (Map.Entry<String, WBTDeviceUnEnableWifiState> stateItem : mMapWBTDeviceUnEnableWifiStatus.entrySet()){
                    WBTDeviceUnEnableWifiState item = stateItem.getValue();
                    if(item.getWbtDeviceUUID() !=null)
                        mWBTTempList.put(stateItem.getKey(),item);
                }
            }
            mMapWBTDeviceUnEnableWifiStatus = mWBTTempList;
        } else {
            mMapWBTDeviceUnEnableWifiStatus = new HashMap<>();
        }
        return mMapWBTDeviceUnEnableWifiStatus;
    }

    /**
     * Re-reads on each call. Values may be null, since setDeviceBindIPCamUID accepts a null
     * slaveUid.
     */
    public synchronized Map<String, String> getDeviceBindIPCamUIDList(){
        String json = mPreferences.getString(PREF_DEVICE_BIND_IPCAM, null);
        if (json != null){
            mMapBindIPCamUIDList = new Gson().fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
        } else {
            mMapBindIPCamUIDList = new HashMap<>();
        }
        return mMapBindIPCamUIDList;
    }

    /**
     * Reloads, then maps primaryUid to slaveUid, replacing an earlier binding for the same
     * primary. A copy of the reloaded map is what gets serialized.
     */
    public synchronized void setDeviceBindIPCamUID(@NonNull String primaryUid, @Nullable String slaveUid) {
        mMapBindIPCamUIDList = getDeviceBindIPCamUIDList();
        mMapBindIPCamUIDList.put(primaryUid, slaveUid);
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, String> mIPCamBindListToSP =  new HashMap<>(mMapBindIPCamUIDList);
        editor.putString(PREF_DEVICE_BIND_IPCAM, new Gson().toJson(mIPCamBindListToSP));
        editor.apply();
    }

    /**
     * Replaces the whole stored option map with newOptionMap. The loaded map is cleared and
     * refilled, so options missing from newOptionMap are removed.
     */
    public synchronized void setParameterOptionInfoFromBackend(@NonNull Map<String, FunctionOptions> newOptionMap) {
        Map<String, FunctionOptions> mListParameterOption =  getMapParameterOptionFromLocal();
        mListParameterOption.clear();
        mListParameterOption.putAll(newOptionMap);
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, FunctionOptions> tempMap =  new HashMap<>(mListParameterOption);
        editor.putString(PREF_AUTO_PROPOSAL_PARAMETER_OPTION,new Gson().toJson(tempMap));
        editor.apply();
    }

    /**
     * Re-reads on each call. An entry counts as valid only when its funName is non-null.
     */
    public synchronized Map<String, FunctionOptions> getMapParameterOptionFromLocal() {
        String json = mPreferences.getString(PREF_AUTO_PROPOSAL_PARAMETER_OPTION, null);
        if (json != null){
            Map<String, FunctionOptions> mOptionListTemp = new HashMap<>();
            mMapParameterOption = new Gson().fromJson(json, new TypeToken<Map<String, FunctionOptions>>(){}.getType());
            if (mMapParameterOption.size() >= 1){
                for (Map.Entry<String, FunctionOptions> funcWithOption : mMapParameterOption.entrySet()){
                    FunctionOptions functionOptions = funcWithOption.getValue();
                    if (functionOptions.getFunName() != null)
                        mOptionListTemp.put(funcWithOption.getKey(),functionOptions);
                }
            }
            // A single invalid entry discards all stored options
            if(mMapParameterOption.size() == mOptionListTemp.size())
                mMapParameterOption = mOptionListTemp;
            else
                mMapParameterOption = new HashMap<>();
        } else {
            mMapParameterOption = new HashMap<>();
        }
        return mMapParameterOption;
    }

    /**
     * Reloads the version map and sets productUID to productVer. Versions are plain strings and
     * are not filtered on load.
     */
    public synchronized void setResponseProductVersionFromBackend(@NonNull String productUID, @NonNull String productVer) {
        Map<String, String> mListVerInfo =  getMapProductVersionFromLocal();
        mListVerInfo.put(productUID,productVer);
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, String> tempMap =  new HashMap<>(mListVerInfo);
        editor.putString(PREF_AUTO_PROPOSAL_INFO_VER,new Gson().toJson(tempMap));
        editor.apply();
    }

    /**
     * Reloads the filtered info map, sets the entry and writes the map back, which also drops
     * stored entries the filter rejected.
     */
    public synchronized void setResponseProductInfoFromBackend(@NonNull String productUID, @NonNull ResponseProposalInfo newProductInfo) {
        Map<String, ResponseProposalInfo> mListAutoProductInfo =  getMapProductInfoFromLocal();
        mListAutoProductInfo.put(productUID, newProductInfo);
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, ResponseProposalInfo> tempMap =  new HashMap<>(mListAutoProductInfo);
        editor.putString(PREF_AUTO_PROPOSAL_INFO,new Gson().toJson(tempMap));
        editor.apply();
    }

    public synchronized Map<String, String> getMapProductVersionFromLocal() {
        String json = mPreferences.getString(PREF_AUTO_PROPOSAL_INFO_VER, null);
        if (json != null){
            mMapPropductVersion = new Gson().fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
        } else {
            mMapPropductVersion = new HashMap<>();
        }
        return mMapPropductVersion;
    }

    /**
     * Unlike getMapParameterOptionFromLocal, invalid entries are dropped one by one. An entry is
     * kept only when proposalType, funcSet and paramSet are all non-null. Example: stored A valid
     * and B with a null funcSet returns a map with only A.
     */
    public synchronized Map<String, ResponseProposalInfo> getMapProductInfoFromLocal() {
        String json = mPreferences.getString(PREF_AUTO_PROPOSAL_INFO, null);
        if (json != null){
            Map<String, ResponseProposalInfo> mAutoInfoListTemp = new HashMap<>();
            mMapResponseProductInfo = new Gson().fromJson(json, new TypeToken<Map<String, ResponseProposalInfo>>(){}.getType());
            if (mMapResponseProductInfo.size() >= 1){
                for (Map.Entry<String, ResponseProposalInfo> proposalItem : mMapResponseProductInfo.entrySet()){
                    ResponseProposalInfo autoProductInfo = proposalItem.getValue();
                    if (autoProductInfo.getProposalType() !=null && autoProductInfo.getFuncSet() !=null && autoProductInfo.getParamSet() !=null)
                        mAutoInfoListTemp.put(proposalItem.getKey(),autoProductInfo);
                }
            }
            mMapResponseProductInfo = mAutoInfoListTemp;
        } else {
            mMapResponseProductInfo = new HashMap<>();
        }
        return mMapResponseProductInfo;
    }

    /**
     * Caches the caller's map itself and stores a copy. A null map throws NullPointerException
     * from the copy constructor after the cache is set to null.
     */
    public synchronized void setWithSaveAwsUserCertificateArnMap(Map<String, AwsUserCertificateInfo> awsUserCertificateArnMap) {
        mAwsUserCertificateArnMap = awsUserCertificateArnMap;
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, AwsUserCertificateInfo> awsUserCertificateInfoMapToSP =  new HashMap<>(awsUserCertificateArnMap);
        editor.putString(PREF_AWS_USER_CERTIFICATE_ARN_MAP_JSON,new Gson().toJson(awsUserCertificateInfoMapToSP));
        editor.apply();
    }

    /**
     * Cache-first: after the first load or save, storage is not re-read. Entries are kept only
     * when certificateArn, endpointStr and attachedPolicyUidMap are all non-null, and the filtered
     * map becomes the cache.
     */
    @NonNull
    public synchronized Map<String, AwsUserCertificateInfo> getWithLoadAwsUserCertificateArnMap() {
        if (mAwsUserCertificateArnMap != null) {
            return mAwsUserCertificateArnMap;
        }
        String json = mPreferences.getString(PREF_AWS_USER_CERTIFICATE_ARN_MAP_JSON, null);
        if (json != null){
            Map<String, AwsUserCertificateInfo> awsUserCertificateArnMapTemp = new HashMap<>();
            mAwsUserCertificateArnMap = new Gson().fromJson(json, new TypeToken<Map<String, AwsUserCertificateInfo>>(){}.getType());
            if (mAwsUserCertificateArnMap.size() >= 1){
                for (Map.Entry<String, AwsUserCertificateInfo> proposalItem : mAwsUserCertificateArnMap.entrySet()){
                    AwsUserCertificateInfo certificateInfo = proposalItem.getValue();
                    if (certificateInfo.getCertificateArn() != null && certificateInfo.getEndpointStr() != null && certificateInfo.getAttachedPolicyUidMap() != null) {
                        awsUserCertificateArnMapTemp.put(proposalItem.getKey(), certificateInfo);
                    }
                }
            }
            mAwsUserCertificateArnMap = awsUserCertificateArnMapTemp;
        } else {
            mAwsUserCertificateArnMap = new HashMap<>();
        }
        return mAwsUserCertificateArnMap;
    }
}
