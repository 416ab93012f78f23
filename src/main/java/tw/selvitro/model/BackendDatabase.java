/*
 * Keeps in-memory state for one backend host. It owns the REST command built from the host and
 * mock flag, caches the latest backend responses under keys such as user id, device id or list
 * type, and records pending sync work split into high and low priority maps. Getters hand out the
 * live maps, so callers read and change them directly. This class itself never removes entries; a
 * later put with the same key replaces the earlier value.
 */
package tw.selvitro.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import tw.selvitro.model.backend.BackendRestCmd;
import tw.selvitro.model.backend.ResponseAccountIdGet;
import tw.selvitro.model.backend.ResponseGetDeviceGroup;
import tw.selvitro.model.backend.ResponseOtaTutk;
import tw.selvitro.model.backend.ResponseSharedDeviceControllableGet;
import tw.selvitro.model.backend.ResponseSharedGroupInfoGet;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.lanmeto.log.Debug;

public class BackendDatabase {
    private @NonNull String backendHost;
    /**
     * Created once in the constructor; getBackendServerAgent returns its agent.
     */
    private @NonNull BackendRestCmd backendRestCmd;
    ///////////////////////////////////////////////////////////////////////////
    // BACKEND REST RESULT                                                   //
    ///////////////////////////////////////////////////////////////////////////

    // OTA Firmware Upgrade
    private @Nullable ResponseOtaTutk successfulResponseOtaFwWifi = null;
    /**
     * Like the Wi-Fi slot above, each of these holds the last response stored for one firmware
     * kind; it is null until its setter runs, and a setter can store null again.
     */
    private @Nullable ResponseOtaTutk successfulResponseOtaFwAPHCAM = null;
    private @Nullable ResponseOtaTutk successfulResponseOtaFwWBT = null;

    // Shared Group Service
    private @NonNull Map<Integer, ResponseSharedGroupInfoGet> receivedResponseSharedGroupInfoGetMap = new HashMap<>();

    /**
     * Outer key is the user id given to putIntoReceivedResponseSharedGroupIdGetMap; the inner map,
     * which may be null, holds that user's device groups.
     */
    private @NonNull Map<String, Map<String, ResponseGetDeviceGroup>> receivedResponseSharedGroupIdGetMap = new HashMap<>();

    /**
     * The key is user.getId().toString(), and a null response can be stored, so a get returns null
     * both when nothing was stored and when null was.
     */
    private @NonNull Map<String, ResponseSharedDeviceControllableGet> receivedResponseSharedDeviceControllableGetMap = new HashMap<>(); // keyed by user id

    /**
     * A later response carrying the same user id replaces that user's mapping, while mappings from
     * earlier responses for other users stay.
     */
    private @NonNull Map<String, ResponseAccountIdGet.IdMapping> receivedResponseAccountIdGetMap = new HashMap<>();
    /**
     * Keyed by CheckFirmwareInfo's backend device id, so objects with the same id share one entry.
     */
    private @NonNull Map<String, ResponseOtaTutk> successfulResponseOtaFwProductMap = new HashMap<>();
    // Entries waiting to be synced with the backend
    private @NonNull Map<String, String> needSyncDeviceInfoHighPriorityMap = new HashMap<>();
    /**
     * These device maps, like the info map above, are used as sets: each put stores the product id
     * as both key and value, so repeated puts for one product leave a single entry.
     */
    private @NonNull Map<String, String> needSyncDeviceUserHighPriorityMap = new HashMap<>();
    private @NonNull Map<String, String> needSyncDeviceUserLowPriorityMap = new HashMap<>();
    /**
     * Unlike the set-style maps, these map product id to user id; putting ("p1","u1") then
     * ("p1","u2") leaves only p1 mapped to u2.
     */
    private @NonNull Map<String, String> needSyncSharedDetailHighPriorityMap = new HashMap<>();
    private @NonNull Map<String, String> needSyncSharedDetailLowPriorityMap = new HashMap<>();

    private @NonNull Map<String, String> needSyncRelaysSettingHighPriorityMap = new HashMap<>();

    /**
     * Set-style as well: key and value are both the sdkApp passed in.
     */
    private @NonNull Map<Integer, Integer> needSyncCheckFirmwareLowPriorityMap = new HashMap<>();

    /**
     * The mock flag only shapes the REST command built here; it is not kept as a field.
     */
    public BackendDatabase(@NonNull String backendHost, boolean backendRestMock) {
        this.backendHost = backendHost;
        this.backendRestCmd = new BackendRestCmd(backendHost, backendRestMock);
    }

    public @NonNull String getBackendHost() {
        return backendHost;
    }

    /**
     * Fetches the agent from the command on each call instead of keeping a reference here.
     */
    public @NonNull BackendRestCmd.iBackendRest getBackendServerAgent() {
        return backendRestCmd.getAgent();
    }

    /**
     * This and the other map getters return the fields themselves, so removing an entry through
     * them changes this database's state for all callers.
     */
    public @NonNull Map<Integer, Integer> getNeedSyncCheckFirmwareLowPriorityMap() {
        return needSyncCheckFirmwareLowPriorityMap;
    }

    public @NonNull Map<String, String> getNeedSyncDeviceInfoHighPriorityMap() {
        return needSyncDeviceInfoHighPriorityMap;
    }

    public @NonNull Map<String, String> getNeedSyncDeviceUserHighPriorityMap() {
        return needSyncDeviceUserHighPriorityMap;
    }

    public @NonNull Map<String, String> getNeedSyncDeviceUserLowPriorityMap() {
        return needSyncDeviceUserLowPriorityMap;
    }

    public @NonNull Map<String, String> getNeedSyncRelaysSettingHighPriorityMap() {
        return needSyncRelaysSettingHighPriorityMap;
    }

    public @NonNull Map<String, String> getNeedSyncSharedDetailHighPriorityMap() {
        return needSyncSharedDetailHighPriorityMap;
    }

    public @NonNull Map<String, String> getNeedSyncSharedDetailLowPriorityMap() {
        return needSyncSharedDetailLowPriorityMap;
    }

    public @NonNull Map<String, ResponseAccountIdGet.IdMapping> getReceivedResponseAccountIdGetMap() {
        return receivedResponseAccountIdGetMap;
    }

    /**
     * Mirrors the put method, which refuses a null user or id, by returning null for those instead
     * of looking anything up.
     */
    public @Nullable ResponseSharedDeviceControllableGet getReceivedResponseSharedDeviceControllable(@Nullable PKUser user) {
        if(user == null || user.getId() == null)
            return null;

        return receivedResponseSharedDeviceControllableGetMap.get(user.getId().toString());
    }

    public @NonNull Map<String, Map<String, ResponseGetDeviceGroup>> getReceivedResponseSharedGroupIdGetMap() {
        return receivedResponseSharedGroupIdGetMap;
    }

    public @NonNull Map<Integer, ResponseSharedGroupInfoGet> getReceivedResponseSharedGroupInfoGetMap() {
        return receivedResponseSharedGroupInfoGetMap;
    }
    public @Nullable ResponseOtaTutk getSuccessfulResponseOtaFwAPHCAM() {
        return successfulResponseOtaFwAPHCAM;
    }

    public @Nullable ResponseOtaTutk getSuccessfulResponseOtaFwProduct(@NonNull BackendRestCmdModel.CheckFirmwareInfo checkFirmwareInfo) {
        return successfulResponseOtaFwProductMap.get(checkFirmwareInfo.getBackendDeviceId());
    }

    public @Nullable ResponseOtaTutk getSuccessfulResponseOtaFwWBT() {
        return successfulResponseOtaFwWBT;
    }

    public @Nullable ResponseOtaTutk getSuccessfulResponseOtaFwWifi() {
        return successfulResponseOtaFwWifi;
    }

    /**
     * Calling this twice with 5 leaves one entry, 5 mapped to 5.
     */
    public void putIntoNeedSyncCheckFirmwareLowPriorityMap(int sdkApp) {
        needSyncCheckFirmwareLowPriorityMap.put(sdkApp, sdkApp);
    }

    public void putIntoNeedSyncDeviceInfoHighPriorityMap(@NonNull String deviceProductId) {
        needSyncDeviceInfoHighPriorityMap.put(deviceProductId, deviceProductId);
    }

    public void putIntoNeedSyncDeviceUserHighPriorityMap(@NonNull String deviceProductId) {
        needSyncDeviceUserHighPriorityMap.put(deviceProductId, deviceProductId);
    }

    public void putIntoNeedSyncDeviceUserLowPriorityMap(@NonNull String deviceProductId) {
        needSyncDeviceUserLowPriorityMap.put(deviceProductId, deviceProductId);
    }

    public void putIntoNeedSyncRelaysSettingHighPriorityMap(@NonNull String deviceProductId) {
        needSyncRelaysSettingHighPriorityMap.put(deviceProductId, deviceProductId);
    }

    public void putIntoNeedSyncSharedDetailHighPriorityMap(@NonNull String productId, @NonNull String userId) {
        needSyncSharedDetailHighPriorityMap.put(productId, userId);
    }

    public void putIntoNeedSyncSharedDetailLowPriorityMap(@NonNull String productId, @NonNull String userId) {
        needSyncSharedDetailLowPriorityMap.put(productId, userId);
    }

    /**
     * A null response is reported through Debug.invalidPrecondition and otherwise ignored. For a
     * list holding mappings for users "a" and "b", two entries are stored; a later list with only
     * "a" replaces just a's entry.
     */
    public void putIntoReceivedResponseAccountIdGetMap(@Nullable ResponseAccountIdGet responseAccountIdGet) {
        if(responseAccountIdGet == null){
            Debug.invalidPrecondition();
            return;
        }
        // The null test runs before size() so a response without a list adds nothing instead of
        // throwing.
        if (responseAccountIdGet.getIdMappingList() != null && responseAccountIdGet.getIdMappingList().size() > 0) {
            for (ResponseAccountIdGet.IdMapping idMapping : responseAccountIdGet.getIdMappingList()) {
                receivedResponseAccountIdGetMap.put(idMapping.getUserId(), idMapping);
            }
        }
    }

    /**
     * A null user or id is reported and nothing is stored; a null response, by contrast, is stored
     * as-is under the user's key.
     */
    public void putIntoReceivedResponseSharedDeviceControllableGetMap(@Nullable PKUser user, @Nullable ResponseSharedDeviceControllableGet responseSharedDeviceControllableGet) {
        if(user == null || user.getId() == null){
            Debug.invalidPrecondition();
            return;
        }
        receivedResponseSharedDeviceControllableGetMap.put(user.getId().toString(), responseSharedDeviceControllableGet);
    }

    /**
     * The inner map is not checked, so passing null leaves the user id present with a null value.
     */
    public void putIntoReceivedResponseSharedGroupIdGetMap(@NonNull String userId, @Nullable Map<String, ResponseGetDeviceGroup> responseGetDeviceGroupMap) {
        receivedResponseSharedGroupIdGetMap.put(userId, responseGetDeviceGroupMap);
    }

    /**
     * The list type number is the key; a null response is stored and later reads as null.
     */
    public void putIntoReceivedResponseSharedGroupInfoGetMap(int listType, @Nullable ResponseSharedGroupInfoGet responseSharedGroupInfoGet) {
        receivedResponseSharedGroupInfoGetMap.put(listType, responseSharedGroupInfoGet);
    }

    /**
     * A null response is stored too, replacing any earlier result for the same backend device id.
     */
    public void putIntoSuccessfulResponseOtaFwProductMap(@NonNull BackendRestCmdModel.CheckFirmwareInfo checkFirmwareInfo, @Nullable ResponseOtaTutk responseOtaTutk) {
        successfulResponseOtaFwProductMap.put(checkFirmwareInfo.getBackendDeviceId(), responseOtaTutk);
    }

    /**
     * These setters overwrite the slot with no check, so passing null clears the stored result.
     */
    public void setSuccessfulResponseOtaFwAPHCAM(@Nullable ResponseOtaTutk successfulResponseOtaFwAPHCAM) {
        this.successfulResponseOtaFwAPHCAM = successfulResponseOtaFwAPHCAM;
    }

    public void setSuccessfulResponseOtaFwWBT(@Nullable ResponseOtaTutk successfulResponseOtaFwWBT) {
        this.successfulResponseOtaFwWBT = successfulResponseOtaFwWBT;
    }

    public void setSuccessfulResponseOtaFwWifi(@Nullable ResponseOtaTutk successfulResponseOtaFwWifi) {
        this.successfulResponseOtaFwWifi = successfulResponseOtaFwWifi;
    }
}
