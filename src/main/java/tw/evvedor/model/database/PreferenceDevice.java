/*
 * Stores one paired device as a Room row keyed by uuid and converts between that row and the
 * in-memory PKDevice. fromPkDevice copies a live device's fields into a new row. For relay-trigger
 * products it saves door-control settings, and for other products it saves bound camera and light
 * uids; it also checks the pin against the device's connection. toPkDevice reverses this: it
 * rebuilds the product from its name or from locally cached product info, then restores the same
 * fields. The two converters pair fields one to one, so a field added to one direction must be
 * added to the other or it is lost across a save and reload.
 */
package tw.evvedor.model.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.LinkedHashMap;
import java.util.Map;

import tw.selvitro.model.backend.ResponseProposalInfo;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.selvitro.model.utils.EnableState;
import tw.evvedor.PKDevice;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.AutoProduct;
import tw.evvedor.product.ProductFactory;
import tw.lanmeto.log.Debug;

/**
 * With no table name given, Room names the table after the class, which is the PreferenceDevice
 * name the DAO queries use.
 */
@Entity
public class PreferenceDevice {
    /**
     * As the primary key, inserting a row whose uuid already exists is a conflict, which the DAO
     * resolves by replacement.
     */
    @PrimaryKey
    @NonNull
    public String uuid;
    public String productName = null;
    public String awsEndpointStr = null;
    public String pinCode = null;
    /**
     * Holds what fromPkDevice reads from getDeviceInfo and what toPkDevice hands back to
     * updateDeviceInfo; secondaryAddress likewise carries the display name.
     */
    public String primaryAddress;
    public String secondaryAddress = null;
    public String channelOneValue = null;
    public String channelTwoValue = null;
    /**
     * The converters map these two flags to isGateExtFinished and isDoorBellExtFinished
     * respectively.
     */
    public boolean deviceEnabled = false;
    public boolean connectedState = false;

    /**
     * The door fields are filled only for relay-trigger products; for other products they keep
     * these defaults, and the channel values are filled instead.
     */
    public int doorControlModeType = 0;
    public RelaysTrigger.DoorSetting door1Setting = null;
    public RelaysTrigger.DoorSetting door2Setting = null;
    public RelaysTrigger.DoorSetting door3Setting = null;
    public RelaysTrigger.DoorSetting door4Setting = null;
    /**
     * Holds the device serial number, as set by fromPkDevice.
     */
    public String ownerId = null;
    public String place = null;
    public String latitude = null;
    public String longitude = null;

    public String uuidType = null;

    public String productType = null;
    public int priority;
    public int deviceModeValue;

    /**
     * Zero means never initialised; toPkDevice then derives a default state instead of copying
     * this value.
     */
    public int deviceNotificationEnableState;
    /**
     * fromPkDevice always writes 0 to both sync bits; toPkDevice turns a non-zero add bit into a
     * pending add, otherwise a non-zero remove bit into a pending remove.
     */
    public int needSyncAddDeviceBit;
    public int needSyncRemoveDeviceBit;

    public int needSyncBackendOperation;
    /**
     * Stored as an int because isSharedDevice is written as 1 or 0; on reading, any non-zero value
     * means shared.
     */
    public int sharedDeviceFlag;
    // nullable
    public String btAddress = null;
    // nullable
    public LinkedHashMap productInfoMap = null;

    public String registrationFcmToken;
    public String registrationJpushToken;

    /**
     * Returns null for a null device, or for one without a uuid, which is also flagged through
     * Debug.invalidPrecondition. Otherwise builds a fresh row, so nothing from an earlier row of
     * the same uuid carries over.
     */
    public static PreferenceDevice fromPkDevice(PKDevice pkDevice) {
        if (pkDevice == null)
            return null;

        String uuid = pkDevice.getUuid();

        if (uuid == null) {
            Debug.invalidPrecondition();
            return null;
        }

        PreferenceDevice preferenceDevice = new PreferenceDevice(uuid);

        preferenceDevice.setProductName(pkDevice.getProductName());
        preferenceDevice.setAwsEndpointStr(pkDevice.getAwsEndpointStr());
        preferenceDevice.setDeviceModeValue(pkDevice.getDefaultConnectionMode());

        // A null pin is not copied and leaves pinCode null; the connection check below may still
        // fill it.
        if (pkDevice.getPinCode() != null)
            preferenceDevice.setPinCode(pkDevice.getPinCode());

        preferenceDevice.setPrimaryAddress(pkDevice.getDeviceInfo());
        preferenceDevice.setSecondaryAddress(pkDevice.getDisplayName());
        preferenceDevice.setNeedSyncBackendOperation(pkDevice.getNeedSyncBackendOperation());
        preferenceDevice.setPriority(pkDevice.getPriority());

        preferenceDevice.setSharedDeviceFlag(pkDevice.isSharedDevice() ? 1 : 0);

        preferenceDevice.setBtAddress(pkDevice.getBtAddress());

        // Relay-trigger products export their current DoorControlMode as a type number plus four
        // door settings through the factory; other products store the camera and LED light uids
        // bound on channel 1.
        if (pkDevice.getProductOrCreate().isRelayTrigger()) {
            tw.evvedor.product.accessories.RelaysTrigger product = (tw.evvedor.product.accessories.RelaysTrigger)pkDevice.getProductOrCreate();
            RelaysTrigger.DoorControlMode doorControlMode = product.getDoorControlMode();
            preferenceDevice.setDoorControlModeType(RelaysTrigger.DoorControlModeFactory.exportDoorControlModeType(doorControlMode));
            preferenceDevice.setDoor1Setting(RelaysTrigger.DoorControlModeFactory.exportDoor1Setting(doorControlMode));
            preferenceDevice.setDoor2Setting(RelaysTrigger.DoorControlModeFactory.exportDoor2Setting(doorControlMode));
            preferenceDevice.setDoor3Setting(RelaysTrigger.DoorControlModeFactory.exportDoor3Setting(doorControlMode));
            preferenceDevice.setDoor4Setting(RelaysTrigger.DoorControlModeFactory.exportDoor4Setting(doorControlMode));
        } else {
            // Only channel index 1 is saved, so bindings on any other channel are not kept in the
            // row.
            preferenceDevice.setChannelOneValue(pkDevice.getBindIPCamUid(1));
            preferenceDevice.setChannelTwoValue(pkDevice.getBindLedLightUid(1));
        }

        preferenceDevice.setDeviceEnabled(pkDevice.isGateExtFinished());
        preferenceDevice.setConnectedState(pkDevice.isDoorBellExtFinished());

        // 1003: connection status for which the pin check is skipped
        if(pkDevice.getConnection() != null && pkDevice.getConnection().isSetPin() && pkDevice.getConnection().getStatus() != 1003) {
            if (pkDevice.getPinCode() == null || pkDevice.getPinCode().equals("")) {
                SharedPreferencesDatabase.getInstance().logEWithUserInfo("Invalid Pin (maybe just remove device and re-add device)");

                if (pkDevice.getConnection().getPinCode() != null && pkDevice.getConnection().getPinCode().length() > 0) {
                    preferenceDevice.setPinCode(pkDevice.getConnection().getPinCode());
                    // Also pushes the recovered pin to the live device, so the device and the
                    // saved row hold the same pin.
                    pkDevice.setPinCodeLogged(pkDevice.getConnection().getPinCode());
                }
            } else if (!pkDevice.getPinCode().equals(pkDevice.getConnection().getPinCode())) {
                SharedPreferencesDatabase.getInstance().logEWithUserInfo("Invalid Pin (device & connection not sync)");
            }
        }

        preferenceDevice.setOwnerId(pkDevice.getSerialNo());
        preferenceDevice.setPlace(pkDevice.getPlace());
        preferenceDevice.setLatitude(pkDevice.getLatitude());
        preferenceDevice.setLongitude(pkDevice.getLongitude());
        preferenceDevice.setUuidType(pkDevice.getUuidType());
        preferenceDevice.setProductType(pkDevice.getProductType());
        // The device's notify config is kept in productInfoMap and restored through
        // setNotifyConfig.
        preferenceDevice.setProductInfoMap(pkDevice.getNotifyConfig());
        preferenceDevice.setDeviceNotificationEnableState(pkDevice.getDeviceNotificationEnableState());
        preferenceDevice.setRegistrationFcmToken(pkDevice.getRegistrationFcmToken());
        preferenceDevice.setRegistrationJpushToken(pkDevice.getRegistrationJpushToken());

        // A row built from a live device starts with no pending add or remove sync.
        preferenceDevice.setNeedSyncRemoveDeviceBit(0);
        preferenceDevice.setNeedSyncAddDeviceBit(0);

        return preferenceDevice;
    }

    /**
     * Expects a non-null row. Returns null when ProductFactory does not recognise the product name
     * and no cached product info exists for this uuid. For example, a name the factory rejects but
     * with a cached entry yields an AutoProduct built from that entry.
     */
    public static PKDevice toPkDevice(PreferenceDevice preferenceDevice) {
        String uuid = preferenceDevice.getUuid();

        String productName = preferenceDevice.getProductName();
        IProduct pkProduct = ProductFactory.createPkProduct(productName);

        // The local product-info map is keyed by device uuid.
        Map<String, ResponseProposalInfo> mapProductInfoFromLocal = SharedPreferencesDatabase.getInstance().getMapProductInfoFromLocal();
        ResponseProposalInfo deviceProductInfo = mapProductInfoFromLocal.get(uuid);

        if (pkProduct == null && deviceProductInfo == null) {
            Debug.logError(uuid + " Device[ " + productName + " ] is not supported, allocInstance fail!");
            return null;
        }

        if (pkProduct == null) {
            pkProduct = new AutoProduct(deviceProductInfo);
        }

        // The constructor takes the uuid type, owner id, product, pin, priority, place, display
        // name and location; the remaining fields are applied through setters below.
        PKDevice pkDevice = new PKDevice(
                    preferenceDevice.getUuidType(), preferenceDevice.getOwnerId(), pkProduct,
                    uuid, preferenceDevice.getPinCode2(), preferenceDevice.getPriority(),
                    preferenceDevice.getPlace(), preferenceDevice.getSecondaryAddress(), preferenceDevice.getLatitude(), preferenceDevice.getLongitude()
                );

        pkDevice.setRelaysTriggerDoorControlModeType(preferenceDevice.getDoorControlModeType());
        pkDevice.setRelaysTriggerDoor1Setting(preferenceDevice.getDoor1Setting());
        pkDevice.setRelaysTriggerDoor2Setting(preferenceDevice.getDoor2Setting());
        pkDevice.setRelaysTriggerDoor3Setting(preferenceDevice.getDoor3Setting());
        pkDevice.setRelaysTriggerDoor4Setting(preferenceDevice.getDoor4Setting());
        pkDevice.setProductType(preferenceDevice.getProductType());
        pkDevice.setNeedSyncBackendOperation(preferenceDevice.getNeedSyncBackendOperation());

        // Add wins over remove: if both bits are non-zero, only the pending add is restored.
        if (preferenceDevice.getNeedSyncAddDeviceBit() != 0)
            pkDevice.addNeedSyncBackendAddDeviceBit();
        else if (preferenceDevice.getNeedSyncRemoveDeviceBit() != 0)
            pkDevice.addNeedSyncBackendRemoveDeviceBit();

        pkDevice.setPriority(preferenceDevice.getPriority());

        pkDevice.setIsSharedDevice(preferenceDevice.getSharedDeviceFlag() != 0);
        pkDevice.setBtAddress(preferenceDevice.getBtAddress());

        if (pkDevice.getProductOrCreate().isRelayTrigger()) {
            RelaysTrigger product = (tw.evvedor.product.accessories.RelaysTrigger)pkDevice.getProductOrCreate();

            // Rebuilds the mode from the type and four settings saved by fromPkDevice; when the
            // factory returns null, the product keeps its existing mode.
            RelaysTrigger.DoorControlMode doorControlMode = RelaysTrigger.DoorControlModeFactory.createDoorControlMode(
                    preferenceDevice.getDoorControlModeType(),
                    preferenceDevice.getDoor1Setting(), preferenceDevice.getDoor2Setting(),
                    preferenceDevice.getDoor3Setting(), preferenceDevice.getDoor4Setting(),
                    0, 0
                );

            if (doorControlMode != null)
                product.setDoorControlMode(doorControlMode);
        } else {
            // Only channel 1 bindings are restored, matching what fromPkDevice saved.
            pkDevice.setBindIPCamUid(preferenceDevice.getChannelOneValue(), 1);
            pkDevice.setBindLedLightUid(preferenceDevice.getChannelTwoValue(), 1);
        }

        pkDevice.setGateExtFinished(preferenceDevice.isDeviceEnabled());
        pkDevice.setDoorBellExtFinished(preferenceDevice.isConnectedState());
        pkDevice.setNotifyConfig(preferenceDevice.getProductInfoMap());
        // Restores the value fromPkDevice read from getDeviceInfo.
        pkDevice.updateDeviceInfo(preferenceDevice.getPrimaryAddress(), false);

        int enableStateValue = preferenceDevice.getDeviceNotificationEnableState();

        // On zero, an error is logged and a state is built from the device's current value, with
        // the target bit set and the meet-target and running bits cleared.
        if (enableStateValue != 0) {
            pkDevice.setDeviceNotificationEnableState(enableStateValue);
        } else {
            Debug.logError(pkDevice.getUuid() + ", Not init DeviceNotificationEnableState");

            EnableState enableState = new EnableState.Builder(pkDevice.getDeviceNotificationEnableState())
                    .setEnableStateTargetBit(true).setEnableStateMeetTargetBit(false).setEnableStateRunningBit(false)
                    .build();

            pkDevice.setDeviceNotificationEnableState(enableState.getEnableStateValue());
        }

        pkDevice.setRegistrationFcmToken(preferenceDevice.getRegistrationFcmToken());
        pkDevice.setRegistrationJpushToken(preferenceDevice.getRegistrationJpushToken());

        pkDevice.setAwsEndpointStr(preferenceDevice.getAwsEndpointStr());
        pkDevice.setDefaultConnectionMode(preferenceDevice.getDeviceModeValue());

        return pkDevice;
    }

    /**
     * Room can build rows through this constructor because its parameter name matches the uuid
     * field; every other field starts at its declared default.
     */
    public PreferenceDevice(String uuid) {
        this.uuid = uuid;
    }

    public String getAwsEndpointStr() {
        return awsEndpointStr;
    }

    public int getDeviceModeValue() {
        return deviceModeValue;
    }

    public void setAwsEndpointStr(String awsEndpointStr) {
        this.awsEndpointStr = awsEndpointStr;
    }

    public void setDeviceModeValue(int deviceModeValue) {
        this.deviceModeValue = deviceModeValue;
    }

    /**
     * Returns pinCode; this is the class's only pin getter, and toPkDevice passes it to the
     * PKDevice constructor.
     */
    public String getPinCode2() {
        return pinCode;
    }

    public String getPrimaryAddress() {
        return primaryAddress;
    }

    public void setPrimaryAddress(String primaryAddress) {
        this.primaryAddress = primaryAddress;
    }

    public String getSecondaryAddress() {
        return secondaryAddress;
    }

    public void setSecondaryAddress(String secondaryAddress) {
        this.secondaryAddress = secondaryAddress;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getNeedSyncBackendOperation() {
        return needSyncBackendOperation;
    }

    public void setNeedSyncBackendOperation(int needSyncBackendOperation) {
        this.needSyncBackendOperation = needSyncBackendOperation;
    }

    public int getNeedSyncRemoveDeviceBit() {
        return needSyncRemoveDeviceBit;
    }

    public void setNeedSyncRemoveDeviceBit(int needSyncRemoveDeviceBit) {
        this.needSyncRemoveDeviceBit = needSyncRemoveDeviceBit;
    }

    public int getNeedSyncAddDeviceBit() {
        return needSyncAddDeviceBit;
    }

    public void setNeedSyncAddDeviceBit(int needSyncAddDeviceBit) {
        this.needSyncAddDeviceBit = needSyncAddDeviceBit;
    }

    public int getSharedDeviceFlag() {
        return sharedDeviceFlag;
    }

    public void setSharedDeviceFlag(int sharedDeviceFlag) {
        this.sharedDeviceFlag = sharedDeviceFlag;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getBtAddress() {
        return btAddress;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    /**
     * Returns the raw notify-config map saved from the device; it may be null.
     */
    public LinkedHashMap getProductInfoMap() {
        return productInfoMap;
    }

    public void setProductInfoMap(LinkedHashMap productInfoMap) {
        this.productInfoMap = productInfoMap;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getDeviceNotificationEnableState() {
        return deviceNotificationEnableState;
    }

    public void setDeviceNotificationEnableState(int deviceNotificationEnableState) {
        this.deviceNotificationEnableState = deviceNotificationEnableState;
    }

    public String getRegistrationFcmToken() {
        return registrationFcmToken;
    }

    public void setRegistrationFcmToken(String registrationFcmToken) {
        this.registrationFcmToken = registrationFcmToken;
    }

    public String getRegistrationJpushToken() {
        return registrationJpushToken;
    }

    public void setRegistrationJpushToken(String registrationJpushToken) {
        this.registrationJpushToken = registrationJpushToken;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getChannelOneValue() {
        return channelOneValue;
    }

    public void setChannelOneValue(String channelOneValue) {
        this.channelOneValue = channelOneValue;
    }

    public String getChannelTwoValue() {
        return channelTwoValue;
    }

    public void setChannelTwoValue(String channelTwoValue) {
        this.channelTwoValue = channelTwoValue;
    }

    public String getUuid() {
        return uuid;
    }

    public RelaysTrigger.DoorSetting getDoor1Setting() {
        return door1Setting;
    }

    public void setDoor1Setting(RelaysTrigger.DoorSetting door1Setting) {
        this.door1Setting = door1Setting;
    }

    public RelaysTrigger.DoorSetting getDoor2Setting() {
        return door2Setting;
    }

    public void setDoor2Setting(RelaysTrigger.DoorSetting door2Setting) {
        this.door2Setting = door2Setting;
    }

    public RelaysTrigger.DoorSetting getDoor3Setting() {
        return door3Setting;
    }

    public void setDoor3Setting(RelaysTrigger.DoorSetting door3Setting) {
        this.door3Setting = door3Setting;
    }

    public RelaysTrigger.DoorSetting getDoor4Setting() {
        return door4Setting;
    }

    public void setDoor4Setting(RelaysTrigger.DoorSetting door4Setting) {
        this.door4Setting = door4Setting;
    }

    public int getDoorControlModeType() {
        return doorControlModeType;
    }

    public void setDoorControlModeType(int doorControlModeType) {
        this.doorControlModeType = doorControlModeType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUuidType() {
        return uuidType;
    }

    public void setUuidType(String uuidType) {
        this.uuidType = uuidType;
    }

    public boolean isDeviceEnabled() {
        return deviceEnabled;
    }

    public void setDeviceEnabled(boolean deviceEnabled) {
        this.deviceEnabled = deviceEnabled;
    }

    public boolean isConnectedState() {
        return connectedState;
    }

    public void setConnectedState(boolean connectedState) {
        this.connectedState = connectedState;
    }
}
